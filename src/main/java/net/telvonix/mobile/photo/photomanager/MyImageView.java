/*
 * ImageView that positions its image with a matrix. initImg records the image size, and
 * layoutToCenter fits and centres the image, running again on every size change.
 */
package net.telvonix.mobile.photo.photomanager;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * 浏览大图用的 ImageView：图片按比例缩放到整张可见，并居中显示。
 */
public class MyImageView extends ImageView {

    private int imageWidth = 0;
    private int imageHeight = 0;

    public MyImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 记下图片的宽高，并按当前大小排好图片。
     */
    public void initImg(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        layoutToCenter();
    }

    /**
     * 把图片缩放到能整张放进本控件，并移到中间。控件还没有大小时按屏幕大小计算。
     */
    public void layoutToCenter() {
        // Until initImg has given a size, nothing is positioned.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // Before the first layout the view has zero size, so GalleryAty's static screen size
        // stands in.
        int viewWidth = getWidth() > 0 ? getWidth() : GalleryAty.screenWidth;
        int viewHeight = getHeight() > 0 ? getHeight() : GalleryAty.screenHeight;
        // Example: a 2000x1000 image in a 1000x1000 view gives min(0.5, 1.0) = 0.5, so the image
        // is 1000x500 and moves down 250 to centre it.
        float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - imageWidth * scale) / 2, (viewHeight - imageHeight * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutToCenter();
    }
}
