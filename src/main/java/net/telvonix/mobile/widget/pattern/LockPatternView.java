/*
 * Tracks a finger over a 3x3 grid and turns the cells it crosses into an ordered pattern.
 * onTouchEvent feeds each touch point, including batched historical points, to startIfHit, which
 * starts a pattern once a point lands on a cell and then passes points to detectAndAddHit; that
 * method fills mPattern and the parallel mSelected grid, inserting a skipped middle cell. The
 * listener hears the start, each added cell, the finished pattern on lift and a clear on cancel,
 * receiving copies of mPattern. onDraw renders lines, cells and arrows from this state, using
 * attribute drawables or painted fallbacks.
 */
package net.telvonix.mobile.widget.pattern;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.R;

/**
 * 3x3 手势密码绘制控件。手指依次划过的点组成手势，抬起手指时通过 OnPatternListener 通知。
 * 各点及连线的图片可由布局属性(styleable LockPatternView)指定，未指定时用画笔画圆和线。
 */
public class LockPatternView extends View {

    /**
     * 九宫格中的一个点
     */
    public static class Cell {
        /**
         * Row and column are 0 to 2; the view builds one Cell per position in mCells and reuses
         * it, so a position always yields the same instance.
         */
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * 显示模式：Correct 正常/正确(绿色)，Wrong 错误(红色)
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * 手势绘制过程的回调
     */
    public interface OnPatternListener {
        /** 手指按到第一个点，开始绘制 */
        void onPatternStart();

        /** 绘制被取消，手势已清空 */
        void onPatternCleared();

        /** 新加入一个点 */
        void onPatternCellAdded(List<Cell> pattern);

        /** 手指抬起，手势绘制完成 */
        void onPatternDetected(List<Cell> pattern);
    }

    // aspect 属性的取值
    private static final int ASPECT_SQUARE = 0;      // 宽高取小者，正方形
    private static final int ASPECT_LOCK_WIDTH = 1;  // 宽度固定，高度不超过宽度
    private static final int ASPECT_LOCK_HEIGHT = 2; // 高度固定，宽度不超过高度

    /**
     * Indexed [row][column]; filled once in the constructor and handed out by hitCell.
     */
    private final Cell[][] mCells = new Cell[3][3];
    /**
     * Mirrors mPattern for a constant-time already-used check; resetPattern clears both together.
     */
    private final boolean[][] mSelected = new boolean[3][3];
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);

    private OnPatternListener mOnPatternListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    /**
     * True from the first hit cell until lift or cancel; it gates the line to the finger and the
     * end-of-stroke callbacks.
     */
    private boolean mPatternInProgress = false;
    private boolean mTactileFeedbackEnabled = false;
    /**
     * Last finger position, the end of the line drawn from the last selected cell while a stroke
     * is in progress.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    private int mAspect = ASPECT_SQUARE;
    private int mLineColor;
    private Drawable mBtnNormal;
    private Drawable mBtnTouched;
    private Drawable mCircleNormal;
    private Drawable mCircleGreen;
    private Drawable mCircleRed;
    private Drawable mArrowGreenUp;
    private Drawable mArrowRedUp;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int COLOR_NORMAL = 0xFFBDBDBD;
    private static final int COLOR_GREEN = 0xFF3FB44A;
    private static final int COLOR_RED = 0xFFE53935;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mCells[i][j] = new Cell(i, j);
            }
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
        // Any value other than lock_width or lock_height, including a missing attribute, gives a
        // square view.
        String aspect = a.getString(R.styleable.LockPatternView_aspect);
        if ("lock_width".equals(aspect)) {
            mAspect = ASPECT_LOCK_WIDTH;
        } else if ("lock_height".equals(aspect)) {
            mAspect = ASPECT_LOCK_HEIGHT;
        } else {
            mAspect = ASPECT_SQUARE;
        }
        mLineColor = a.getColor(R.styleable.LockPatternView_line, 0x993FB44A);
        mBtnNormal = a.getDrawable(R.styleable.LockPatternView_btnNormal);
        mBtnTouched = a.getDrawable(R.styleable.LockPatternView_btnTouched);
        mCircleNormal = a.getDrawable(R.styleable.LockPatternView_circleNormal);
        mCircleGreen = a.getDrawable(R.styleable.LockPatternView_circleGreen);
        mCircleRed = a.getDrawable(R.styleable.LockPatternView_circleRed);
        mArrowGreenUp = a.getDrawable(R.styleable.LockPatternView_arrowGreenUp);
        mArrowRedUp = a.getDrawable(R.styleable.LockPatternView_arrowRedUp);
        a.recycle();

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    /**
     * 加入点时是否震动
     */
    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * 设置显示模式，Wrong 时已画的点和线显示为红色
     */
    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /**
     * 清空已画的手势
     */
    public void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mSelected[i][j] = false;
            }
        }
        // Clearing also returns to Correct mode, which is how a delayed clear ends the red error
        // display.
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default is 300dp, 600px on a density-2 screen. With an exact 700px width and an at-most
        // 400px height, square mode gives 400x400, lock_width gives 700x400 and lock_height gives
        // 400x400.
        int defaultSize = (int) (300 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        switch (mAspect) {
            case ASPECT_LOCK_WIDTH:
                height = Math.min(width, height);
                break;
            case ASPECT_LOCK_HEIGHT:
                width = Math.min(width, height);
                break;
            default:
                width = height = Math.min(width, height);
                break;
        }
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        // Each column gets a third of the width inside the padding: 390px with 15px side padding
        // gives 120px cells.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerXForColumn(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerYForRow(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * 坐标落在某点的圆内(半径为格子边长的 1/3)时返回该点，否则返回 null
     */
    private Cell hitCell(float x, float y) {
        // The hit radius is a third of the smaller cell side, 40px for 120px cells, so touches in
        // the gaps between cells select nothing.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float dx = x - centerXForColumn(j);
                float dy = y - centerYForRow(i);
                // Squared distances avoid a square root; since centers are at least one cell apart
                // and radii a third of a cell, the circles never overlap.
                if (dx * dx + dy * dy <= radius * radius) {
                    return mCells[i][j];
                }
            }
        }
        return null;
    }

    /**
     * 检测坐标处的点，未选过则加入手势；与上一点连线正中跳过的点一并加入
     */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = hitCell(x, y);
        // An already-selected cell returns null, so sliding back over it neither repeats it nor
        // adds a middle cell.
        if (cell == null || mSelected[cell.row][cell.column]) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Both steps even means the target is two cells away in a straight or diagonal line:
            // from (0,0) to (2,2) the middle is (1,1), from (0,2) to (0,0) it is (0,1). A jump
            // such as (0,0) to (2,1) has an odd step and adds no middle.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = mCells[last.row + dRow / 2][last.column + dColumn / 2];
                if (!mSelected[middle.row][middle.column]) {
                    // The skipped middle is added before the target, keeping the pattern in
                    // crossing order, and triggers its own onPatternCellAdded.
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        if (mTactileFeedbackEnabled) {
            // The flags make the vibration happen even when the view or system setting has haptic
            // feedback turned off.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCell(Cell cell) {
        mSelected[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // Listeners get a copy, so a kept list does not change as more cells are added.
            mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the touch unconsumed and the pattern untouched.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts from an empty pattern, which also removes a pattern left on
                // screen from the previous stroke.
                resetPattern();
                mInProgressX = x;
                mInProgressY = y;
                startIfHit(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical points are positions batched into this one event; checking them keeps
                // a fast swipe from skipping a cell between two reported positions.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    startIfHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                startIfHit(x, y);
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting without ever reaching a cell reports nothing.
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    // Unlike lift, cancel discards the pattern before telling the listener.
                    resetPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * 第一个点被划到时通知开始绘制
     */
    private void startIfHit(float x, float y) {
        // Before the first hit, points off the grid are ignored, so a stroke may begin anywhere
        // and starts when it reaches a cell.
        boolean started = mPatternInProgress;
        if (!started && hitCell(x, y) == null) {
            return;
        }
        if (!started) {
            mPatternInProgress = true;
            // A new stroke draws in Correct colors even if Wrong mode was still showing.
            mDisplayMode = DisplayMode.Correct;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        detectAndAddHit(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = mDisplayMode == DisplayMode.Wrong;
        // Cells use the smaller side, so a non-square view still gets round rings and circles.
        float cellSize = Math.min(cellWidth(), cellHeight());

        // 连线
        if (!mPattern.isEmpty()) {
            mLinePaint.setColor(wrong ? COLOR_RED : mLineColor);
            mLinePaint.setStrokeWidth(cellSize / 12f);
            for (int i = 1; i < mPattern.size(); i++) {
                Cell from = mPattern.get(i - 1);
                Cell to = mPattern.get(i);
                canvas.drawLine(centerXForColumn(from.column), centerYForRow(from.row),
                        centerXForColumn(to.column), centerYForRow(to.row), mLinePaint);
            }
            // The line to the finger is drawn only during a stroke; after lift only the segments
            // between cells remain.
            if (mPatternInProgress) {
                Cell last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerXForColumn(last.column), centerYForRow(last.row),
                        mInProgressX, mInProgressY, mLinePaint);
            }
        }

        // 各点
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                drawCell(canvas, i, j, mSelected[i][j], wrong, cellSize);
            }
        }

        // 箭头：已选各点指向下一点
        Drawable arrow = wrong ? mArrowRedUp : mArrowGreenUp;
        if (arrow != null) {
            for (int i = 0; i < mPattern.size() - 1; i++) {
                Cell from = mPattern.get(i);
                Cell to = mPattern.get(i + 1);
                float cx = centerXForColumn(from.column);
                float cy = centerYForRow(from.row);
                float dx = centerXForColumn(to.column) - cx;
                float dy = centerYForRow(to.row) - cy;
                // 图片箭头朝上，旋转到连线方向
                float degrees = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90f;
                canvas.save();
                canvas.rotate(degrees, cx, cy);
                drawCentered(canvas, arrow, cx, cy, cellSize);
                canvas.restore();
            }
        }
    }

    private void drawCell(Canvas canvas, int row, int column, boolean selected, boolean wrong, float cellSize) {
        float cx = centerXForColumn(column);
        float cy = centerYForRow(row);
        // Unselected cells are gray whatever the mode; selected ones follow the display mode.
        int color = !selected ? COLOR_NORMAL : (wrong ? COLOR_RED : COLOR_GREEN);

        // 外圈
        Drawable btn = selected ? mBtnTouched : mBtnNormal;
        if (btn != null) {
            drawCentered(canvas, btn, cx, cy, cellSize);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(cellSize / 30f);
            mPaint.setColor(color);
            // The painted ring has the same radius as hitCell's touch circle, so it outlines the
            // touch area.
            canvas.drawCircle(cx, cy, cellSize / 3f, mPaint);
        }

        // 中心圆点
        Drawable circle = !selected ? mCircleNormal : (wrong ? mCircleRed : mCircleGreen);
        if (circle != null) {
            drawCentered(canvas, circle, cx, cy, cellSize);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(color);
            canvas.drawCircle(cx, cy, selected ? cellSize / 8f : cellSize / 16f, mPaint);
        }
    }

    /**
     * 按图片原尺寸居中画在格子里，超出格子时等比缩小
     */
    private void drawCentered(Canvas canvas, Drawable drawable, float cx, float cy, float cellSize) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size, such as a plain color, is sized to the whole cell.
        if (w <= 0 || h <= 0) {
            w = h = (int) cellSize;
        }
        // Only shrinks, never enlarges: a 200x100 image in a 120px cell scales by 0.6 to 120x60,
        // while an 80px image keeps its size.
        float scale = Math.min(1f, cellSize / Math.max(w, h));
        int halfW = (int) (w * scale / 2);
        int halfH = (int) (h * scale / 2);
        drawable.setBounds((int) cx - halfW, (int) cy - halfH, (int) cx + halfW, (int) cy + halfH);
        drawable.draw(canvas);
    }
}
