/*
 * Detects MIUI by reading the ro.miui.ui.version.name property through reflection on the hidden
 * SystemProperties class. An empty value or any exception yields false.
 */
package com.lanrovio.common.utils;

import android.text.TextUtils;

public class MIUIUtils {
    public static boolean isMIUI() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object name = properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty((String) name);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
