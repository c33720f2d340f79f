/*
 * Full-screen torch screen that opens the camera with the flash in TORCH mode as soon as it is
 * created, and lets a button switch the light off and on by releasing and reopening the camera.
 * The static kaiguan flag is inverted: false means the camera is held and the torch is lit, and
 * true means it has been released. onStop and the back key release the camera when the screen goes
 * away.
 */
package net.telvonix.mobile.activity.temp;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;

public class LightActivity extends BaseActivity {
	private Button lightBtn = null;
	private Camera camera = null;
	private Camera.Parameters parameters = null;
	/**
	 * Public and static, so every instance of this screen shares one value.
	 */
	public static boolean kaiguan = true;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 // requestWindowFeature has to come before setContentView, which is called further down.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(
				 WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				 WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		 //设置屏幕长亮,适用于只在此页面点亮屏幕
		 getWindow().setFlags(
				 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		 setContentView(R.layout.activity_light);
		 initCamera();
		 initTitleView("手电筒");
		 lightBtn = (Button) findViewById(R.id.btn_light);

		 lightBtn.setOnClickListener(new Mybutton());

	 }

	private void initCamera(){
        camera = Camera.open();
        parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		// Preview is started after the torch mode is applied, the same order the button uses when
		// it relights.
		camera.startPreview();
		kaiguan = false;
    }
	private void releaseCamera(){
        if(camera != null){
            camera.release();
        }
        camera = null;
        // Resets the flag so that a later tap reopens the camera instead of trying to turn off one
        // that was released.
        kaiguan = true;
    }

	@Override
	protected void onStop() {
		releaseCamera();
		super.onStop();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag=true;

        // Back is consumed here: flag stays true, so the key goes no further, and the activity
        // finishes itself, first releasing the camera if the torch was lit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(kaiguan){
        		finish();
        	}else if(!kaiguan){
        		if(camera != null){
                    camera.release();
                }
                camera = null;
                finish();
                kaiguan = true;
        	}
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    class Mybutton implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// Light is off: open a fresh camera and relight it. If any step throws, the partly
			// opened camera is released and kaiguan stays true, so the next tap tries again.
			if(kaiguan){
				try{
					camera = Camera.open();
			        parameters = camera.getParameters();
			        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					camera.startPreview();
					kaiguan = false;
					lightBtn.setBackgroundResource(R.drawable.light_on);
				}catch(Exception e){
					e.printStackTrace();
					if (camera != null) {
						camera.release();
						camera = null;
					}
				}

			}else if (camera != null && parameters != null){
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
				camera.release();
				kaiguan = true;
                lightBtn.setBackgroundResource(R.drawable.light_off);
			}
		}
    }
}
