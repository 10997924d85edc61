/*
 * Bridges a native game engine to Android features: voice recording, in-app purchase, taking,
 * choosing and cropping photos, WeChat and Facebook sharing, store updates and version lookup. One
 * eagerly created instance holds the host Activity given to setUp, and nearly every method uses
 * that Activity, so setUp must run first. setUp also creates the WeChat API object that the WeChat
 * methods use. Results go back to the engine through native methods: nativePaymentEnd from the
 * purchase listener, and nativeTakePhotoResult once saveBitMap has written a picture to the path
 * that toTakePhoto stored.
 */
package com.lanrovio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.pinkmtvvip.texaspoker.AppConfig;
import com.pinkmtvvip.texaspoker.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrovio.common.iab.InAppBilling;
import com.lanrovio.common.iab.gp.GPPurchase;
import com.lanrovio.common.utils.MIUIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlatformAndroid {
    /**
     * Created at class load, and the constructor is private, so getInstance always returns this
     * one object; the purchase listener reaches the native callbacks through it.
     */
    private static PlatformAndroid instance = new PlatformAndroid();

    /**
     * Request codes passed to startActivityForResult so the Activity's result handling can tell
     * the camera, gallery, crop and payment flows apart.
     */
    public static final int ACTIVITY_REQUEST_TAG_CAPTURE_PHOTO = 1;
    public static final int ACTIVITY_REQUEST_TAG_CHOOSE_PHOTO = 2;
    public static final int ACTIVITY_REQUEST_TAG_PHOTO_ZOOM = 3;
    public static final int ACTIVITY_REQUEST_TAG_PAYMENT = 4;

    /**
     * File name inside the public DCIM directory where the camera app is told to write the
     * full-size capture.
     */
    public static final String CAPTURE_PHOTO_TEMP_NAME = "yc_temp.png";
    /**
     * Target path for the final picture; toTakePhoto sets it and saveBitMap reads it, so it stays
     * null until toTakePhoto has run.
     */
    public String savePhotoDFilePath;
    /**
     * Non-null only between a started recording and endRecordVoide, which is how startRecordVoide
     * detects a recording in progress.
     */
    private YCAudioRecoder mRecorder;

    private Activity mContex = null;

    boolean m_bRecordPermssionGranted = false;
    boolean isRecordering = false;

    /**
     * Assigned in registWx during setUp; the share methods and isWxInstall dereference it.
     */
    private IWXAPI wxApi;

    private PlatformAndroid() {
    }

    public static PlatformAndroid getInstance() {
        return instance;
    }

    /**
     * The Activity is stored before registWx runs, because registWx passes mContex to the WeChat
     * factory.
     */
    public void setUp(Activity contex) {
        mContex = contex;
        nativeInit();
        registWx();
    }

    public void startRecordVoide(String fileName) {
        Log.d("startRecordVoide", "录音开始");
        int permission = ContextCompat.checkSelfPermission(mContex,android.Manifest.permission.RECORD_AUDIO);
        // Without the permission, this only asks for it (request code 1) and returns, so the
        // caller must call again once it is granted.
        if(permission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(mContex,new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        else
        {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT )
            {
                // On MIUI the app-op mode is checked separately from the runtime permission;
                // MODE_IGNORED returns silently without recording.
                if(MIUIUtils.isMIUI()) {
                    AppOpsManager appOpsManager = (AppOpsManager) mContex.getSystemService(Context.APP_OPS_SERVICE);
                    int mode = appOpsManager.checkOp(AppOpsManager.OPSTR_RECORD_AUDIO, android.os.Process.myUid(), mContex.getPackageName());
                    if (mode == AppOpsManager.MODE_IGNORED) {
                        return;
                    }
                }
            }
        }
        Log.d("startRecordVoide1", "录音开始");
        // A second start while recording is ignored, and the file name passed with it is dropped.
        if (mRecorder == null) {
            mRecorder = new YCAudioRecoder();
            mRecorder.initRecoder();
            mRecorder.startRecord(fileName);
        }
    }

    public void endRecordVoide() {
        Log.d("endRecordVoide", "录音结束");
        // The recorder is cleared even when none exists, so the next start always builds a fresh
        // recorder.
        if (mRecorder != null)
            mRecorder.stopRecord();
        mRecorder = null;
    }

    public void sendSMS(String phoneNum, String text) {
        // The smsto URI fills in the recipient and sms_body fills in the text; the messaging app
        // still needs the user to send it.
        Uri smsToUri = Uri.parse("smsto:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", text);
        mContex.startActivityForResult(intent, 1);
    }

    public void buyWithId(String productId, String orderId, String webServer) {
        // The listener is set before purchase so the purchase outcome reaches the native side
        // through nativePaymentEnd.
        GPPurchase.getsInstance().setPurchaseListener(_purchaseListener);
        GPPurchase.getsInstance().purchase(productId, orderId);
    }

    InAppBilling.IPurchaseListener _purchaseListener = new InAppBilling.IPurchaseListener() {
        @Override
        public void purchaseSuccessed(String productId) {
            // Success and failure make the same call with an empty result string, so these
            // arguments alone do not show the native side which outcome happened.
            PlatformAndroid.getInstance().nativePaymentEnd(productId, "");
        }

        @Override
        public void purchaseFailed(String productId, int errorCode) {
            PlatformAndroid.getInstance().nativePaymentEnd(productId, "");
        }
    };

    private void popBuyWindow(String orderRequest) {
        LayoutInflater layoutInflater = (LayoutInflater) mContex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the payment layout and loads the order URL into its WebView, then shows it in a
        // focusable popup anchored below the window's decor view.
        View popView = layoutInflater.inflate(R.layout.payment_layout, null, true);
        ViewGroup root = (ViewGroup) mContex.getWindow().getDecorView();
        WebView webView = popView.findViewById(R.id.paymentwebView);
        webView.loadUrl(orderRequest);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // A background drawable together with outside touch makes a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(root);
    }

// 拍照部分--------------------------------------------------------------------

    public void toTakePhoto(String savePath) {
        // Stored before the dialog appears, so saveBitMap knows where to write once the camera or
        // crop result comes back.
        savePhotoDFilePath = savePath;
        // The dialog is built inside runOnUiThread, so this method can be called from a non-UI
        // thread.
        mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder choseDialog = new AlertDialog.Builder(mContex);
                choseDialog.setTitle("");
                // Labels come from the native text table by key; list position 0 (camera) and 1
                // (album) match the cases in the switch below.
                String[] aryList = {nativeGetTextById("platform_picture_form_camera"), nativeGetTextById("platform_picture_form_album")};
                choseDialog.setItems(aryList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choseHeadImageFromCameraCapture();
                                break;
                            case 1:
                                choseHeadImageFromGallery();
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    public void startPhotoZoom(Uri uri) {
        // Crop intent with a 1:1 aspect ratio and 200x200 output; return-data asks for the cropped
        // bitmap in the result extras, the form that saveBitMap takes.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        mContex.startActivityForResult(intent, ACTIVITY_REQUEST_TAG_PHOTO_ZOOM);

    }

    private void choseHeadImageFromCameraCapture() {
        String state = Environment.getExternalStorageState();
        // Does nothing when external storage is not mounted, so no result ever reaches the native
        // side in that case.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = new File(path, CAPTURE_PHOTO_TEMP_NAME);
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to DCIM/yc_temp.png instead of
            // returning only a small thumbnail.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            mContex.startActivityForResult(intentFromCapture, ACTIVITY_REQUEST_TAG_CAPTURE_PHOTO);
        }
    }

    public void UpdateApp() {
        String packageName = mContex.getApplication().getPackageName();
        // The market scheme opens the store app's page for this package.
        String webUrl = "market://details?id=" + packageName;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(webUrl));
        mContex.startActivity(intent);//打开应用商店页面

    }

    public void saveBitMap(Bitmap bitmap) {
        File file = new File(savePhotoDFilePath);
        // The old file is deleted before the null check, so a null bitmap leaves no file and sends
        // no native callback.
        if (file.exists()) {
            file.delete();
        }
        if (null == bitmap)
            return;
        try {
            FileOutputStream out = new FileOutputStream(savePhotoDFilePath);
            // Written as JPEG at quality 60 whatever extension the path has; the native side is
            // told only after the write, and an IOException just prints the trace.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            nativeTakePhotoResult(savePhotoDFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //调用图库
    private void choseHeadImageFromGallery() {
        String storage = Environment.getExternalStorageState();
        if (storage.equals(Environment.MEDIA_MOUNTED)) {
            // ACTION_PICK over external images lets the user choose an existing picture; the
            // choice returns under ACTIVITY_REQUEST_TAG_CHOOSE_PHOTO.
            Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
            intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mContex.startActivityForResult(intentFromGallery, ACTIVITY_REQUEST_TAG_CHOOSE_PHOTO);
        }
    }

    public void shareWithWx(int scene, String title, String desc, String imagePath, String url) {
        Bitmap image;
        try {
            // Assets are opened relative to the asset root, so a path such as "assets/share.png"
            // becomes "share.png".
            imagePath = imagePath.replace("assets/", "");
            InputStream in = mContex.getAssets().open(imagePath);
            image = BitmapFactory.decodeStream(in);
            in.close();
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.description = desc;
            msg.setThumbImage(image);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg.mediaObject = webpage;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A timestamp-based transaction string gives each request its own identifier.
            req.transaction = "depu" + System.currentTimeMillis();
            req.message = msg;
            req.scene = scene;
            wxApi.sendReq(req);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void ShareImageToWx(int scene, String title, String desc, String filePath, String thumbImagePath) {

        Bitmap thumbBitmap = BitmapFactory.decodeFile(thumbImagePath);
        //需要计算压缩的比率
        double ratio = Math.sqrt(15000. / thumbBitmap.getHeight() / thumbBitmap.getWidth());

        Log.d("ShareImageToWx", "scale = " + ratio);
        //压缩图片
        Bitmap thum = Bitmap.createScaledBitmap(thumbBitmap, (int) (thumbBitmap.getWidth() * ratio), (int) (thumbBitmap.getHeight() * ratio), true);

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = desc;
        msg.setThumbImage(thum);
        //对缩略图进行压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The scaled thumbnail is encoded at full JPEG quality into thumbData, and the unscaled
        // bitmap is recycled because only the scaled copy is needed from here on.
        thum.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        thumbBitmap.recycle();

        msg.thumbData = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The full image is decoded from filePath and becomes the message body, while the scaled
        // bitmap is only the preview.
        Bitmap shareImage = BitmapFactory.decodeFile(filePath);
        WXImageObject imageObject = new WXImageObject(shareImage);
        shareImage.recycle();
        msg.mediaObject = imageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = "depu_" + System.currentTimeMillis();
        req.scene = scene;

        wxApi.sendReq(req);
    }

    /**
     * 跳转到应用商店进行更新，urlString 未使用
     */
    public void downloadApkFile(String urlString) {
        // Delegates entirely to UpdateApp, so the store page opens instead of any download.
        UpdateApp();
    }

    /**
     * 安装并打开apk文件
     */
    private void installAndOpenApk(File file) {
        Log.e("OpenFile", file.getName());
        Intent intent = new Intent();
        // 会开起新的Task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        mContex.startActivity(intent);
        mContex.finish();
    }

    private void registWx() {
        // Must run during setUp, before any share call or isWxInstall, since those use wxApi.
        wxApi = WXAPIFactory.createWXAPI(mContex, AppConfig.APP_ID, true);
        wxApi.registerApp(AppConfig.APP_ID);
    }

    /**
     * Implemented on the native side: nativePaymentEnd and nativeTakePhotoResult carry results
     * back to the engine, and nativeGetTextById supplies the text for a key.
     */
    private native void nativeInit();

    public native void nativePaymentEnd(String productId, String result);

    public native String nativeGetWebServerAddress();

    public native void nativeDestory();

    public native void nativeTakePhotoResult(String filePath);

    public native String nativeGetTextById(String id);

    //获取游戏版本号

    public String getVersionName() {
        PackageInfo pInfo = null;
        //获取包管理器
        PackageManager mPackageManager = mContex.getPackageManager();
        //获取包信息
        try {
            pInfo = mPackageManager.getPackageInfo(mContex.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Prefixes the package's versionName with "V", so "1.4.2" is returned as "V1.4.2".
        return "V" + pInfo.versionName;
    }

    public boolean isWxInstall() {
        // Needs registWx to have run in setUp, since wxApi is null until then.
        return wxApi.isWXAppInstalled();
    }

    public boolean shareLinkToFB(int scene, String contentUrl, String quote, String hashTag) {
        // Scene 0 shares to the Facebook feed and 1 to Messenger; any other scene returns false
        // without calling the manager.
        if (scene == 0) {
            return FacebookManager.getsInstance().shareLinkToFB(contentUrl, quote, hashTag, mContex);
        } else if (scene == 1) {
            return FacebookManager.getsInstance().shareLinkToFBMessager(contentUrl, quote, hashTag, mContex);
        }
        return false;
    }

    public boolean sharePhotoToFb(int scene, String photoPath) {
        // Same scene mapping as shareLinkToFB: 0 for the feed, 1 for Messenger, anything else
        // returns false.
        if (scene == 0) {
            return FacebookManager.getsInstance().sharePhotoToFacebook(photoPath, mContex);
        } else if (scene == 1) {
            return FacebookManager.getsInstance().sharePhotoToFBMessager(photoPath, mContex);
        }
        return false;
    }

    public boolean isFbInstall(int scene) {
        // Checks the Facebook app for scene 0 and Messenger for scene 1; any other value reports
        // false.
        if (scene == 0){
            return FacebookManager.getsInstance().isFbInstall(mContex);
        } else if (scene == 1) {
            return FacebookManager.getsInstance().isFbMessagerInstall(mContex);
        }
        return false;
    }
}
