package com.pinkmtvvip.texaspoker;

public class AppConfig {
    // placeholder: the app's WeChat AppID is not given
    public static final String APP_ID = "wx0000000000000000";
}
