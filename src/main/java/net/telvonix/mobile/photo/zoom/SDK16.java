/*
 * Runs a Runnable on a view's next animation frame through the API level 16 call.
 */
package net.telvonix.mobile.photo.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16
{
	public static void postOnAnimation(View v, Runnable r)
	{
		v.postOnAnimation(r);
	}
}
