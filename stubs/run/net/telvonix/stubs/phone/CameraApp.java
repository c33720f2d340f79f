/*
 * Stand-in for the phone's camera app and its media store, which Robolectric does not have. An app that
 * targets an old SDK hands the camera a file:// EXTRA_OUTPUT; the system first has the media store scan
 * that file (content://media "scan_file"), then the camera writes the picture there and answers
 * RESULT_OK. Runs and tests only.
 */
package net.telvonix.stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Usage:
 * <pre>
 * CameraApp camera = CameraApp.install();          // content://media answers from now on
 * ... the app starts ACTION_IMAGE_CAPTURE for a result ...
 * File photo = camera.takePicture(activity);       // written to EXTRA_OUTPUT, RESULT_OK delivered
 * </pre>
 */
public class CameraApp extends ContentProvider {

    /** Registers the media store under its authority "media". */
    public static CameraApp install() {
        return Robolectric.setupContentProvider(CameraApp.class, MediaStore.AUTHORITY);
    }

    /**
     * Answers the last picture request the activity started: writes a JPEG picture to its EXTRA_OUTPUT
     * file and returns RESULT_OK to the activity. Returns the picture file.
     */
    public File takePicture(Activity activity) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new IllegalStateException("no picture was asked for");
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        try {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        return file;
    }

    /** "scan_file": the file (arg) is known to the store; its address stays the file itself. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("scan_file".equals(method)) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
