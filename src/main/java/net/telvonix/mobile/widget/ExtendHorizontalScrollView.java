/*
 * Shows an adapter's items in one horizontal row inside a scroll view and reports taps by adapter
 * position. initDatas can be called again after the data changes; it reuses one row container and
 * rebuilds its children.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.telvonix.adapter.PhotoFilmViewAdapter;

/**
 * 横向滚动条带：把适配器的每一项排成一行，点击某项回调其位置。
 */
public class ExtendHorizontalScrollView extends HorizontalScrollView {

    /**
     * 点击第 position 项时回调。
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private LinearLayout mContainer;
    private OnItemClickListener mOnItemClickListener;

    public ExtendHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 清空后按适配器顺序重新排出所有项，位置与适配器的位置一一对应。
     */
    public void initDatas(PhotoFilmViewAdapter adapter) {
        // A HorizontalScrollView accepts only one direct child, so the row is created once and
        // reused on later calls.
        if (mContainer == null) {
            mContainer = new LinearLayout(getContext());
            mContainer.setOrientation(LinearLayout.HORIZONTAL);
            addView(mContainer);
        }
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A null convert view asks the adapter for a new view rather than a recycled one.
            View view = adapter.getView(i, null, mContainer);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setOnItemClickListener must
                    // run before any item can be tapped.
                    mOnItemClickListener.onClick(v, position);
                }
            });
            mContainer.addView(view);
        }
    }
}
