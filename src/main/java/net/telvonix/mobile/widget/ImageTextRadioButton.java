/*
 * Compound button that inflates an image and a text view into a LinearLayout, then marks itself
 * clickable and focusable so it takes taps and focus as one unit. The setters forward directly to
 * the two child views, so they need the constructor to have run outside edit mode.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telvonix.mobile.R;

public class ImageTextRadioButton extends LinearLayout
{
	private ImageView imgView;
	private TextView textView;

	public ImageTextRadioButton(Context context)
	{
		this(context,null);
	}
	public ImageTextRadioButton(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		if(!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.image_text_radiobutton_layout, this, true);
			imgView = (ImageView) findViewById(R.id.btn_imageview);
			textView = (TextView) findViewById(R.id.btn_textview);
			setClickable(true);
			setFocusable(true);
		}
	}
	public void setImgResource(int resId)
	{
		imgView.setImageResource(resId);
	}
	public void setText(String text)
	{
		textView.setText(text);
	}
	public void setTextColor(int color)
	{
		textView.setTextColor(color);
	}
	/**
	 * Passed to TextView.setTextSize(float), which treats the value as scaled pixels.
	 */
	public void setTextSize(float size)
	{
		textView.setTextSize(size);
	}
}
