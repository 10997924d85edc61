package com.pinkmtvvip.texaspoker;

import com.lanrovio.common.PlatformAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does and plays the game's part: calls a few platform methods and prints the answers. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        PlatformAndroid platform = PlatformAndroid.getInstance();
        System.out.println("getVersionName: " + platform.getVersionName());
        System.out.println("isWxInstall: " + platform.isWxInstall());
        platform.buyWithId("gold_100", "order-1", "http://localhost");
    }
}
