/*
 * Base activity that checks every touch before the views receive it and closes itself on a
 * rightward swipe. The down position is stored. On release, a move of more than 100 pixels to the
 * right that also exceeds the vertical drift finishes the activity with a slide animation.
 * Subclasses can turn the check off through isTouch.
 */
package net.telvonix.mobile;

import android.app.Activity;
import android.view.MotionEvent;

public class FlipActivity extends Activity {
	protected boolean isTouch;
	private float xFirst;
	private float yFirst;

	public FlipActivity() {
		isTouch = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
		if (isTouch) {
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xFirst = evt.getX();
				yFirst = evt.getY();
				break;
			case MotionEvent.ACTION_UP:
				// For example, down at (50, 200) and up at (180, 240) gives 130 to the right
				// against 40 of drift, so the activity finishes.
				float xSecond = evt.getX();
				float ySecond = evt.getY();
				// a rightward swipe closes the activity
				if (xSecond - xFirst > 100.0F
						&& xSecond - xFirst > Math.abs(ySecond - yFirst)) {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					// Returning false without calling super keeps the up event from the child
					// views, so no click fires under the swipe.
					return false;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(evt);
	}
}
