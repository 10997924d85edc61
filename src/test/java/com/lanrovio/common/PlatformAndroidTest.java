/*
 * Robolectric tests that drive PlatformAndroid through a real AppActivity and check what comes out
 * of it. They look at started activities, broadcasts, permission requests, dialog items, saved
 * files, recorder state and log lines under the "game" tag. Tests read those log lines as calls
 * the game heard. Before each test, WeChat is installed and the activity is built, so the
 * activity's onCreate has already run setUp on the platform. Results are fed back through the
 * activity's shadow, which sends them into AppActivity.onActivityResult.
 */
package com.lanrovio.common;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;

import com.pinkmtvvip.texaspoker.AppActivity;
import com.pinkmtvvip.texaspoker.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlatformAndroidTest {
    /**
     * Taken before the activity exists. The tests rely on it being the object that
     * AppActivity.onCreate sets up.
     */
    private final PlatformAndroid platform = PlatformAndroid.getInstance();
    private AppActivity activity;
    /**
     * Pops started activities in order, and delivers results back to the activity.
     */
    private ShadowActivity started;

    @Before
    public void launchWithWeChatInstalled() throws Exception {
        // The signature string is read by reflection from the SDK's WX_APP_SIGNATURE field.
        // Installing must happen before the activity is built, so that setup already sees the
        // package.
        install("com.tencent.mm", (String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        started = shadowOf(activity);
    }

    private void install(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the package name and one signature are set. Tests that never check the signature
        // pass any string.
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private boolean gameHeard(String call) {
        // True when a log line under tag "game" equals call exactly, arguments included, e.g.
        // "nativePaymentEnd(gold_100, )".
        return ShadowLog.getLogsForTag("game").stream().anyMatch(item -> item.msg.equals(call));
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private MediaRecorder recorder() {
        // Reads PlatformAndroid's private mRecorder field, then that object's own mRecorder field.
        // Null at either step means no recorder was set up.
        Object recoder = ReflectionHelpers.getField(platform, "mRecorder");
        return recoder == null ? null : (MediaRecorder) ReflectionHelpers.getField(recoder, "mRecorder");
    }

    @Test
    public void startReachesTheGameAndRegistersWithWeChat() {
        // nativeInit() in the game log shows that activity setup reached the game.
        assertTrue(gameHeard("nativeInit()"));
        // The first broadcast must be the WeChat registration, and its content must carry
        // AppConfig.APP_ID.
        Intent register = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("weixin://registerapp?appid=" + AppConfig.APP_ID, register.getStringExtra("_mmessage_content"));
    }

    @Test
    public void recordVoiceWithPermissionRecordsIntoTheFileUntilEnd() {
        // With the permission granted up front, the call records at once instead of asking.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        platform.startRecordVoide("voice.amr");
        ShadowMediaRecorder recording = shadowOf(recorder());
        assertEquals("voice.amr", recording.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        platform.endRecordVoide();
        // After end, the same MediaRecorder must be released, not just stopped.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
    }

    @Test
    public void recordVoiceRecordsNothingWithoutPermissionOrOnMiuiWithTheOpIgnored() {
        // Without RECORD_AUDIO, the call must request it and create no recorder.
        platform.startRecordVoide("voice.amr");
        assertEquals(RECORD_AUDIO, started.getLastRequestedPermission().requestedPermissions[0]);
        assertNull(recorder());
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        // Second case: the permission is granted, but the MIUI version property is set and the
        // record-audio app op is ignored. No recorder is expected here either.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        activity.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_RECORD_AUDIO,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        platform.startRecordVoide("voice.amr");
        assertNull(recorder());
    }

    @Test
    public void sendSmsOpensTheComposer() {
        platform.sendSMS("10086", "hello");
        Intent sms = started.getNextStartedActivity();
        // The number is expected in an smsto: URI and the text in the sms_body extra.
        assertEquals(Uri.parse("smsto:10086"), sms.getData());
        assertEquals("hello", sms.getStringExtra("sms_body"));
    }

    @Test
    public void buyEndsWithTheGameHearingTheProduct() {
        platform.buyWithId("gold_100", "order-1", "http://localhost");
        // The second argument is expected to be empty.
        assertTrue(gameHeard("nativePaymentEnd(gold_100, )"));
    }

    /** The device's media provider, which scans the capture file of an app targeting below 30. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void takePhotoByCameraCropsAndSavesTheCapture() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage and this provider registered under MediaStore.AUTHORITY let the camera
        // path run.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        String savePath = new File(activity.getFilesDir(), "head.jpg").getPath();
        platform.toTakePhoto(savePath);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 0 is the camera and item 1 the album.
        assertEquals("Album", dialog.getItems()[1]);
        dialog.clickOnItem(0);
        // The camera answers OK with an empty intent, and the crop must then target the DCIM
        // temporary file.
        started.receiveResult(started.getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Intent crop = started.getNextStartedActivity();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertEquals(Uri.fromFile(new File(dcim, PlatformAndroid.CAPTURE_PHOTO_TEMP_NAME)), crop.getData());
        // The crop returns a 200×200 bitmap in "data". It must be written to savePath at that
        // width and reported to the game with the path.
        started.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(200, 200)));
        assertEquals(200, BitmapFactory.decodeFile(savePath).getWidth());
        assertTrue(gameHeard("nativeTakePhotoResult(" + savePath + ")"));
    }

    @Test
    public void takePhotoByAlbumNeedsStorageAndCropsOnlyAPick() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        platform.toTakePhoto("head.jpg");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(0);
        // While storage is unmounted, neither item 0 nor item 1 may start anything.
        dialog.clickOnItem(1);
        assertNull(started.getNextStartedActivity());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.clickOnItem(1);
        Intent pick = started.getNextStartedActivity();
        // A canceled pick must start no crop. An OK pick must be cropped with the picked URI as
        // data.
        started.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(started.getNextStartedActivity());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        started.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, started.getNextStartedActivity().getData());
    }

    @Test
    public void updateOpensTheStorePage() {
        platform.downloadApkFile("http://localhost/game.apk");
        // The download URL is not opened; the store page for the app's own package is opened
        // instead.
        assertEquals(Uri.parse("market://details?id=com.pinkmtvvip.texaspoker"), started.getNextStartedActivity().getData());
    }

    @Test
    public void shareLinkWithWxSendsAWebPage() {
        platform.shareWithWx(1, "Poker", "Join me", "assets/share_icon.png", "http://localhost/invite");
        Intent sent = started.getNextStartedActivity();
        // Extras are the WeChat SDK's serialized message keys; scene 1 with a link must carry the
        // URL and some thumbnail bytes.
        assertEquals("http://localhost/invite", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertNotNull(sent.getByteArrayExtra("_wxobject_thumbdata"));
    }

    @Test
    public void shareImageToWxSendsTheImageWithAScaledThumbnail() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        bitmap(400, 300).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        platform.ShareImageToWx(0, "Poker", "Score", image.getPath(), image.getPath());
        Intent sent = started.getNextStartedActivity();
        assertNotNull(sent.getByteArrayExtra("_wximageobject_imageData"));
        byte[] thumbData = sent.getByteArrayExtra("_wxobject_thumbdata");
        Bitmap thumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
        // A 400×300 image must give a 141×106 thumbnail. The test compares areas, 14946 pixels,
        // which keeps close to the 4:3 shape.
        assertEquals(141 * 106, thumb.getWidth() * thumb.getHeight());
    }

    @Test
    public void isWxInstallFollowsThePackage() {
        assertTrue(platform.isWxInstall());
        // The answer must follow the package manager at each call, not a value stored at setup.
        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
        assertFalse(platform.isWxInstall());
    }

    @Test
    public void versionComesFromTheManifest() {
        assertEquals("V1.0.0", platform.getVersionName());
    }

    @Test
    public void facebookSharingReachesTheAppOnlyWhenItIsInstalled() {
        // Scene 0 maps to Facebook and scene 1 to Messenger. Scene 2 matches neither, so it fails
        // even with both apps installed.
        checkFacebookShares(0, "com.facebook.katana");
        checkFacebookShares(1, "com.facebook.orca");
        assertFalse(platform.shareLinkToFB(2, "http://localhost/invite", "Win", "#poker"));
    }

    private void checkFacebookShares(int scene, String packageName) {
        // Before the app is installed, every call must return false and start nothing.
        assertFalse(platform.isFbInstall(scene));
        assertFalse(platform.shareLinkToFB(scene, "http://localhost/invite", "Win", "#poker"));
        assertFalse(platform.sharePhotoToFb(scene, "/sdcard/shot.jpg"));
        assertNull(started.getNextStartedActivity());
        // Any signature works, since FacebookManager only checks that the package exists.
        install(packageName, "00");
        assertTrue(platform.isFbInstall(scene));
        assertTrue(platform.shareLinkToFB(scene, "http://localhost/invite", "Win", "#poker"));
        Intent link = started.getNextStartedActivity();
        assertEquals(packageName, link.getPackage());
        assertEquals("Win #poker\nhttp://localhost/invite", link.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(platform.sharePhotoToFb(scene, "/sdcard/shot.jpg"));
        Intent photo = started.getNextStartedActivity();
        assertEquals(packageName, photo.getPackage());
        assertEquals(Uri.parse("file:///sdcard/shot.jpg"), photo.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
