/*
 * Draws a red dot at a given point, with the current value in a rounded yellow box beside it. Each
 * setter stores its value and calls invalidate. onDraw then measures the text and places the box
 * on whichever side fits inside the view.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 曲线上的取值提示：在 (startX, startY) 处画一个点，旁边用小框显示数值。
 * 加入与曲线同样大小的覆盖层（FrameLayout），坐标即曲线视图中的触摸点坐标。
 */
public class PopupView extends View {

    private float startX;
    private float startY;
    private String value = "";
    private Paint textPaint;
    private Paint boxPaint;
    private Paint dotPaint;
    private float density;

    public PopupView(Context context) {
        super(context);
        // Sizes are given in dp and multiplied by density, so the look matches across screens.
        density = context.getResources().getDisplayMetrics().density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
        boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(0xFFFFF8C0);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.RED);
    }

    public void setStartX(float startX) {
        this.startX = startX;
        invalidate();
    }

    public void setStartY(float startY) {
        this.startY = startY;
        invalidate();
    }

    public void setValue(String value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 4 * density;
        float textWidth = textPaint.measureText(value);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float boxWidth = textWidth + pad * 2;
        float boxHeight = textHeight + pad * 2;

        // 框放在点的右上方；右边或上边放不下时移到另一侧
        float left = startX + pad;
        // Example: density 2 (pad 8 px), a view 300 px wide, startX 280 and text 60 px wide (box
        // 76 px). left would be 288 and the box would end at 364, so it moves to 280 - 8 - 76 =
        // 196.
        if (left + boxWidth > getWidth()) {
            left = startX - pad - boxWidth;
        }
        float top = startY - pad - boxHeight;
        if (top < 0) {
            top = startY + pad;
        }

        canvas.drawCircle(startX, startY, 3 * density, dotPaint);
        canvas.drawRoundRect(new RectF(left, top, left + boxWidth, top + boxHeight), pad, pad, boxPaint);
        // The baseline is top + pad - ascent. ascent is negative, so the top of the text sits pad
        // below the top of the box.
        canvas.drawText(value, left + pad, top + pad - fm.ascent, textPaint);
    }
}
