/*
 * Sets up the whole device first: mock ad server, Play Store referrer, ad-id service, installed
 * apps and the task on top. It then starts AppActivity, fires each call in turn and prints the
 * results returned directly. It ends only after the install report and the two asynchronous
 * callbacks have arrived, or after ten seconds, and then stops the server.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import app.prefs.serial.ObjectPrefs;
import okhttp3.mockwebserver.MockWebServer;
import org.cocos2dx.javascript.akinter.InitDataUtil;
import org.cocos2dx.javascript.akinter.localInfoUtil;
import org.cocos2dx.javascript.host.AdServer;
import org.cocos2dx.javascript.host.Device;
import org.cocos2dx.javascript.utils.DataReportUtil;
import org.cocos2dx.javascript.utils.FireBaseLoggerUtils;
import org.cocos2dx.javascript.utils.JsonUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app on a Robolectric device, as the host would, and makes one call of each method as
 * the game's scripts do. Run: mvn -q test -Dtest=StartApp [-Dreferrer=… -Dinstalled=pkg,pkg
 * -Dpackages=file -DadId=… -Dsha1=…]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends every Log line, from the app and the stubs alike, to the console so the run can be
        // followed.
        ShadowLog.stream = System.out;
        MockWebServer adServer = new MockWebServer();
        adServer.setDispatcher(new AdServer(System.getProperty("packages", "stubs/ad-packages.json"), 30));
        adServer.start();
        System.setProperty("ads.server", adServer.url("/").toString());
        // The click time is sixty seconds before the install time, both in seconds since the
        // epoch.
        Device.playStoreReferrer(System.getProperty("referrer", "US>>en>>g-1>>u-1>>101>>com.example.puzzle>>sig"),
                System.currentTimeMillis() / 1000 - 60, System.currentTimeMillis() / 1000, false);
        Device.adIdService(System.getProperty("adId", "38400000-8cf0-11bd-b23e-10b96e40000d"));
        // Comma-separated package names; each becomes a launcher app, by default only
        // com.example.racer.
        for (String app : System.getProperty("installed", "com.example.racer").split(",")) {
            Device.launcherApp(app);
        }
        Device.appOnTop();

        Robolectric.buildActivity(AppActivity.class).setup();
        Context me = AppActivity.me;
        localInfoUtil.getlocalInfo();
        localInfoUtil.getRandomUdidAndPackName();
        // The stored id is passed to the ad request below, so the request carries this device's
        // own user id.
        String userId = localInfoUtil.getUserid();
        System.out.println("getUserid: " + userId);
        localInfoUtil.getGgId();
        InitDataUtil.getFromhttp("7", "1080x1920", "US", "en", "g-1", userId, "120", "3");
        System.out.println("getZipIsComplete(stubs/ad-packages.json): " + InitDataUtil.getZipIsComplete("stubs/ad-packages.json", System.getProperty("sha1", "")));
        DataReportUtil.DataReport3("level_end", "level", "3", "stars", "2", "time", "95");
        FireBaseLoggerUtils.loggerStringEvent("level_up", "level", "4");
        System.out.println("getMapForJson: " + JsonUtil.getMapForJson("{\"coins\":5,\"items\":[\"gem\"]}"));
        ObjectPrefs.saveObject(me, "best", new ArrayList<>(Arrays.asList(3, 1, 4)));
        System.out.println("loadObject: " + ObjectPrefs.loadObject(me, "best"));
        ObjectPrefs.logEvent(me, "Load", "best", "read back");

        // Waits for the install flag and for both the nativebackToc and GgIdCallBack scripts,
        // giving up after ten seconds; the server is shut down in both cases.
        Device.idleUntil(() -> me.getSharedPreferences("SharedPrefencedUtils", Context.MODE_PRIVATE).getBoolean("CallRecSuccess", false)
                && Device.scripts().stream().filter(s -> s.contains("nativebackToc") || s.contains("GgIdCallBack")).count() == 2);
        adServer.shutdown();
    }
}
