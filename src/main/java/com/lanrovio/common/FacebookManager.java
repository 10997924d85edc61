/*
 * Sends link text or a local photo to the Facebook or Messenger app through an ACTION_SEND intent
 * bound to that app's package. Each public share method builds its intent and passes it to share.
 * share first asks the package manager whether the target is installed and starts the activity
 * only if it is, so a false return means nothing was launched. The class holds no state beyond its
 * eagerly created shared instance.
 */
package com.lanrovio.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class FacebookManager {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    private static FacebookManager sInstance = new FacebookManager();

    public static FacebookManager getsInstance() {
        return sInstance;
    }

    public boolean shareLinkToFB(String contentUrl, String quote, String hashTag, Activity activity) {
        return share(FACEBOOK_PACKAGE, linkIntent(contentUrl, quote, hashTag), activity);
    }

    public boolean shareLinkToFBMessager(String contentUrl, String quote, String hashTag, Activity activity) {
        return share(MESSENGER_PACKAGE, linkIntent(contentUrl, quote, hashTag), activity);
    }

    public boolean sharePhotoToFacebook(String photoPath, Activity activity) {
        return share(FACEBOOK_PACKAGE, photoIntent(photoPath), activity);
    }

    public boolean sharePhotoToFBMessager(String photoPath, Activity activity) {
        return share(MESSENGER_PACKAGE, photoIntent(photoPath), activity);
    }

    public boolean isFbInstall(Activity activity) {
        return isInstalled(FACEBOOK_PACKAGE, activity);
    }

    public boolean isFbMessagerInstall(Activity activity) {
        return isInstalled(MESSENGER_PACKAGE, activity);
    }

    private Intent linkIntent(String contentUrl, String quote, String hashTag) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, quote + " " + hashTag + "\n" + contentUrl);
    }

    private Intent photoIntent(String photoPath) {
        return new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
    }

    private boolean share(String packageName, Intent intent, Activity activity) {
        if (!isInstalled(packageName, activity)) {
            return false;
        }
        // setPackage limits resolution to the checked app, so no chooser is shown.
        activity.startActivity(intent.setPackage(packageName));
        return true;
    }

    private boolean isInstalled(String packageName, Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
