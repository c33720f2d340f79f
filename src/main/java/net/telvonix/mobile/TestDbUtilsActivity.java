/*
 * A test screen with four buttons, of which only add_button does anything: it creates or opens the
 * xUtils DbUtils database "mobile.db3" in a "gis" folder on external storage. The delete, update
 * and query handlers have empty bodies. onCreate turns off xUtils info-level logging before
 * injecting the views.
 */
package net.telvonix.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.telvonix.mobile.download.BusinessDataDownloader;

@ContentView(R.layout.activity_testdbutils)
public class TestDbUtilsActivity extends Activity{
	
	@ViewInject(R.id.add_button)
	private Button add_button;
	@ViewInject(R.id.delete_button)
	private Button delete_button;
	@ViewInject(R.id.update_button)
	private Button update_button;
	@ViewInject(R.id.query_button)
	private Button query_button;
	
	
	BusinessDataDownloader downloader ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static flag, so info-level xUtils logging stays off for the whole process, not just
		// this screen.
		LogUtils.allowI = false;
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.add_button)
	public void add_user(View view){
		try {
			// The returned DbUtils instance is not kept; failures such as unavailable storage are
			// only printed.
			DbUtils.create(this, Environment.getExternalStorageDirectory().getPath()+"/gis/" ,"mobile.db3");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@OnClick(R.id.delete_button)
	public void delete_user(View view){
	}
	@OnClick(R.id.update_button)
	public void update_user(View view){
	}
	@OnClick(R.id.query_button)
	public void query_user(View view){
	}
}
