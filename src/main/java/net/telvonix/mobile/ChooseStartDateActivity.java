/*
 * Activity for the start date, built the same way: the ContentView annotation names choose_date,
 * and ViewUtils.inject applies it once super.onCreate has run.
 */
package net.telvonix.mobile;

import android.app.Activity;
import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.choose_date)
public class ChooseStartDateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
    }
}
