/*
 * Runs a portrait camera preview and feeds single preview frames to a QR code reader until one
 * decodes, then finishes with the decoded text. The camera opens only once the preview surface
 * exists, either straight from onResume or later from surfaceCreated, and is released in onPause.
 * Frames are requested one at a time, and a frame that fails to decode asks for the next. Without
 * continuous picture focus, a handler loop triggers autofocus repeatedly while the camera is open.
 */
package net.telvonix.mobile.widget.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import net.telvonix.mobile.R;

/**
 * 二维码扫描：相机预览，逐帧识别，识别出的文字放在 extra "result" 中以 RESULT_OK 返回；
 * 取消或打不开相机时返回 RESULT_CANCELED。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    // 不支持连续对焦时，每隔这么久对焦一次（毫秒）
    private static final long AUTO_FOCUS_INTERVAL = 2000L;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Tracks whether the preview surface is alive, so onResume knows whether it can open the
     * camera at once.
     */
    private boolean hasSurface = false;
    private final QRCodeReader reader = new QRCodeReader();
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 预览按竖屏旋转 90 度
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        Button cancelBtn = (Button) findViewById(R.id.btn_cancel_scan);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            // The camera then opens from surfaceCreated.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        if (!hasSurface) {
            // With a live surface the callback stays registered, so surfaceDestroyed can still
            // clear hasSurface.
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            // 没有相机、相机被占用或预览面不可用
            cameraFailed();
            return;
        }
        // Matches the portrait lock set in onCreate.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        boolean continuous = focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        if (continuous) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.startPreview();
        // The autofocus loop starts only after startPreview, because autoFocus needs a running
        // preview.
        if (!continuous) {
            handler.post(autoFocusRun);
        }
        // Delivers one frame to onPreviewFrame; the callback must be set again for each further
        // frame.
        camera.setOneShotPreviewCallback(this);
    }

    private void cameraFailed() {
        // A camera that opened before setPreviewDisplay failed is released here.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void closeCamera() {
        // Stops the autofocus loop first, so no run stays queued after the camera is released.
        handler.removeCallbacks(autoFocusRun);
        if (camera != null) {
            // Clears any pending one-shot frame request before the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private final Runnable autoFocusRun = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        // Rescheduled whatever the outcome, so focusing repeats every
                        // AUTO_FOCUS_INTERVAL until closeCamera removes it.
                        handler.postDelayed(autoFocusRun, AUTO_FOCUS_INTERVAL);
                    }
                });
            }
        }
    };

    /**
     * 预览帧为 NV21，前 width*height 字节即亮度，交给 zxing 识别；没识别出就等下一帧。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(bitmap);
            returnResult(result.getText());
        } catch (ReaderException e) {
            // No code in this frame; ask for the next one.
            cam.setOneShotPreviewCallback(this);
        } finally {
            // Reset after every attempt so no state from this frame carries into the next.
            reader.reset();
        }
    }

    private void returnResult(String text) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Callers read the decoded text from the extra "result".
        bundle.putString("result", text);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guarded so a repeated create while already marked alive does not open a second camera.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated before opening the camera.
        hasSurface = false;
    }
}
