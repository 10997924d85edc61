/*
 * Hosts the game. It loads the native "game" library once when the class initializes, and hands
 * itself to PlatformAndroid in onCreate. It routes photo results back: a camera capture or an
 * album pick goes on to be cropped, and the cropped bitmap goes on to be saved. Results other than
 * RESULT_OK are dropped before any routing.
 */
package com.pinkmtvvip.texaspoker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.lanrovio.common.PlatformAndroid;

import java.io.File;

public class AppActivity extends Activity {
    static {
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformAndroid.getInstance().setUp(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        PlatformAndroid platform = PlatformAndroid.getInstance();
        switch (requestCode) {
            case PlatformAndroid.ACTIVITY_REQUEST_TAG_CAPTURE_PHOTO:
                // The capture result brings no URI, so the photo is read from the fixed temporary
                // name in the public DCIM folder.
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                platform.startPhotoZoom(Uri.fromFile(new File(path, PlatformAndroid.CAPTURE_PHOTO_TEMP_NAME)));
                break;
            case PlatformAndroid.ACTIVITY_REQUEST_TAG_CHOOSE_PHOTO:
                platform.startPhotoZoom(data.getData());
                break;
            case PlatformAndroid.ACTIVITY_REQUEST_TAG_PHOTO_ZOOM:
                platform.saveBitMap((Bitmap) data.getParcelableExtra("data"));
                break;
        }
    }
}
