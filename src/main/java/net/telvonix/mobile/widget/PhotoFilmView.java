/*
 * Horizontal strip of online users backed by an ExtendHorizontalScrollView, with left and right
 * arrow images that scroll it. setPhotoFilmViewAdapter hands the list to a PhotoFilmViewAdapter
 * and shows the strip only when the list is non-empty. It also keeps the list, so tapping an item
 * opens FastLoginActivity with that user's name. The setter uses the scroll view and photoLL, so
 * the three-argument constructor must have run outside edit mode.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.telvonix.adapter.PhotoFilmViewAdapter;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.login.FastLoginActivity;
import net.telvonix.mobile.entity.OnlineUser;

public class PhotoFilmView extends FrameLayout implements View.OnClickListener {


	private ImageView left_button;
	private ImageView right_btton;

	private ExtendHorizontalScrollView photo_roll_view;
	private LinearLayout container_layout;

	/**
	 * The same list given to the adapter; the position from an item click indexes into it.
	 */
	private List<OnlineUser> mDatas;
	
	private LinearLayout photoLL;

	private Context mContext;

	public ExtendHorizontalScrollView getExtendHorizontalScrollView() {
		return photo_roll_view;
	}
	
	private PhotoFilmViewAdapter photoFilmViewAdapter;

	public void setPhotoFilmViewAdapter(Context context,List<OnlineUser> datas) {
		mDatas = datas;
		photoFilmViewAdapter = new PhotoFilmViewAdapter(context, datas);
		photo_roll_view.initDatas(photoFilmViewAdapter);
		// INVISIBLE keeps the strip's space in the layout when there are no users.
		if(null == mDatas || mDatas.isEmpty()){
			photoLL.setVisibility(View.INVISIBLE);
		}else{
			photoLL.setVisibility(View.VISIBLE);
		}
	}
	
	public PhotoFilmView(Context context) {
		this(context, null);
		mContext = context;
	}

	public PhotoFilmView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	public PhotoFilmView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if (!isInEditMode()) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.photo_film, this, true);
			photoLL = (LinearLayout) findViewById(R.id.photoLL);
			left_button = (ImageView) findViewById(R.id.left_button);
			left_button.setVisibility(View.VISIBLE);
			right_btton = (ImageView) findViewById(R.id.right_btton);
			left_button.setVisibility(View.VISIBLE);
			photo_roll_view = (ExtendHorizontalScrollView) findViewById(R.id.photo_roll_view);
			left_button.setOnClickListener(this);
			right_btton.setOnClickListener(this);
			// The tapped position is used directly as an index into mDatas, so the scroll view's
			// positions must follow the list order. The user name is passed under the "username"
			// extra.
			photo_roll_view.setOnItemClickListener(new ExtendHorizontalScrollView.OnItemClickListener() {
				@Override
				public void onClick(View view, int position) {
					if(null == mDatas || mDatas.isEmpty()){
						return;
					}
					Intent intent = new Intent(mContext,FastLoginActivity.class);
					intent.putExtra("username", mDatas.get(position).getUserName());
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * One handler serves both arrows, told apart by view id. arrowScroll moves focus and scrolls
	 * in the given direction.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			photo_roll_view.arrowScroll(View.FOCUS_LEFT);
			break;
		case R.id.right_btton:
			photo_roll_view.arrowScroll(View.FOCUS_RIGHT);
			break;
		default:
			break;
		}
	}

}
