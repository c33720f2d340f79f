/*
 * Draws a two-state toggle entirely on the canvas. onMeasure sizes it from two dimension
 * resources, and onDraw paints a pill-shaped track and a round knob whose color and side follow
 * isChecked(). A tap goes through CompoundButton's toggle into the overridden setChecked, which
 * forces the repaint.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import net.telvonix.mobile.R;

/**
 * 开关按钮：点击切换开/关，开为绿色底、滑块在右，关为灰色底、滑块在左。
 * 状态与监听沿用 CompoundButton 的 setChecked / setOnCheckedChangeListener。
 */
public class SwitchButton extends CompoundButton {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable is needed so a tap reaches CompoundButton's performClick, which flips the
        // checked state.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * 状态改变时重画（没有状态图片，父类不会自己刷新）。
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getResources().getDimensionPixelSize(R.dimen.switch_button_width);
        int height = getResources().getDimensionPixelSize(R.dimen.switch_button_height);
        // resolveSize keeps the resource size unless the parent limits it: with a 50px width
        // resource and an at-most 40px spec, the width becomes 40.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;

        // 底
        paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFCCCCCC);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 滑块
        float inset = h / 15;
        // With h = 30 the radius is 15 and the inset 2, so the knob has radius 13 and its center
        // sits at x = 15 when off or w - 15 when on.
        float cx = isChecked() ? w - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - inset, paint);
    }
}
