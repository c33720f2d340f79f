/*
 * Activity for the end date that shows the choose_date layout; ViewUtils.inject reads the
 * ContentView annotation to set that layout and bind views, so it must follow super.onCreate.
 */
package net.telvonix.mobile;

import android.app.Activity;
import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.choose_date)
public class ChooseEndDateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);
    }
}
