/*
 * A horizontal scroll view that keeps the AtdResultDetailActivity it is inflated in. Every
 * constructor casts its Context to that activity, so using it anywhere else throws
 * ClassCastException. Touch handling is left to the superclass.
 */
package net.telvonix.mobile.activity.query;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动视图，持有所在的 AtdResultDetailActivity
 */
public class CHTableScrollView extends HorizontalScrollView {
	
	
	/**
	 * Set by every constructor from the Context cast.
	 */
	AtdResultDetailActivity activity;

	public CHTableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (AtdResultDetailActivity) context;
	}

	public CHTableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (AtdResultDetailActivity) context;
	}

	public CHTableScrollView(Context context) {
		super(context);
		activity = (AtdResultDetailActivity) context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	// 滚动变化不做处理
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

}
