/*
 * Runs the install report, ad request, ad-id and local-info paths end to end on a Robolectric
 * device against a mock ad server. What the game would receive is read from the logged bridge
 * scripts. Before each test the shared prefs handle is cleared, the server is started with the
 * stub package list and a backshowAkInterTime of 30, and OkHttpManager is pointed at it. Each test
 * then builds AppActivity, triggers one call and waits on the main looper for a pref, a script or
 * a log.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.prefs.serial.ObjectPrefs;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import org.cocos2dx.javascript.akinter.InitDataUtil;
import org.cocos2dx.javascript.akinter.localInfoUtil;
import org.cocos2dx.javascript.host.AdServer;
import org.cocos2dx.javascript.host.Device;
import org.cocos2dx.javascript.utils.OkHttpManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AkinterTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void host() throws Exception {
        ObjectPrefs.prefs = null; // a new process starts without the handle
        server.setDispatcher(new AdServer("stubs/ad-packages.json", 30));
        server.start();
        // Set before any call, since the shared client reads this property on every request.
        System.setProperty("ads.server", server.url("/").toString());
        Device.appOnTop();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static SharedPreferences prefs() {
        return AppActivity.me.getSharedPreferences("SharedPrefencedUtils", Context.MODE_PRIVATE);
    }

    /**
     * Waits up to ten seconds for a script calling window.JniCtl.<callback> and returns the text
     * between the opening quote and the last two characters, so window.JniCtl.udidCallBack('abc')
     * gives abc; gives null if no such script came.
     */
    private static String answer(String callback) throws InterruptedException {
        String call = "window.JniCtl." + callback + "('";
        Device.idleUntil(() -> Device.scripts().stream().anyMatch(script -> script.startsWith(call)));
        String script = Device.scripts().stream().filter(s -> s.startsWith(call)).findFirst().orElse(null);
        return script == null ? null : script.substring(call.length(), script.length() - 2);
    }

    /**
     * True once the server has seen a request and the shared client has no call running; false if
     * no request arrives within ten seconds, which is how the referrer test shows that nothing was
     * posted.
     */
    private boolean settled() throws InterruptedException {
        return Device.idleUntil(() -> server.getRequestCount() > 0 && OkHttpManager.getInstance().dispatcher().runningCallsCount() == 0);
    }

    @Test
    public void startReportsTheInstall() throws Exception {
        // The seven >>-separated fields become country, lang, google_id, user_id, ad_id, pkg_name
        // and sign, followed by the two timestamps and the instant flag.
        Device.playStoreReferrer("US>>en>>g-1>>u-1>>101>>com.example.puzzle>>sig", 1700000000L, 1700000100L, true);
        Robolectric.buildActivity(AppActivity.class).setup();
        // The flag turns true only after the report, so the request is already recorded when it is
        // taken.
        assertTrue(Device.idleUntil(() -> prefs().getBoolean("CallRecSuccess", false)));
        RecordedRequest request = server.takeRequest();
        assertEquals("/index.php/adInstall", request.getPath());
        assertEquals("{country=US, lang=en, google_id=g-1, user_id=u-1, ad_id=101, pkg_name=com.example.puzzle, sign=sig, "
                + "referrerClickTime=1700000000, appInstallTime=1700000100, instantExperienceLaunched=true}", AdServer.formFields(request).toString());
    }

    @Test
    public void startPostsNothingForAnotherReferrer() throws Exception {
        // An eighth >> field is enough for the app to post nothing, as the two asserts below
        // check.
        Device.playStoreReferrer("US>>en>>g-1>>u-1>>101>>com.example.puzzle>>sig>>v2", 1L, 2L, false);
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(settled());
        assertFalse(prefs().getBoolean("CallRecSuccess", false));
    }

    @Test
    public void adRequestListsPackagesNotInstalledFirst() throws Exception {
        // Only puzzle, index 1, is installed, so it moves behind racer and farm, and its ad id 101
        // and index move with it.
        Device.launcherApp("com.example.puzzle");
        Robolectric.buildActivity(AppActivity.class).setup();
        InitDataUtil.getFromhttp("7", "1080x1920", "US", "en", "g-1", "u-1", "120", "3");
        JSONObject answer = new JSONObject(answer("nativebackToc"));
        assertEquals("[\"com.example.racer\",\"com.example.farm\",\"com.example.puzzle\"]", answer.getJSONArray("pckNListArray").toString());
        assertEquals("[\"102\",\"103\",\"101\"]", answer.getJSONArray("adIdListArray").toString());
        assertEquals("[\"2\",\"3\",\"1\"]", answer.getJSONArray("indexListArray").toString());
        assertEquals(30, answer.getInt("backshowAkInterTime"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/index.php/adRequest", request.getPath());
        // Besides the eight arguments, the form carries the app's own package and genre=1.
        assertEquals("{ad_palace_id=7, screen_size=1080x1920, country=US, lang=en, google_id=g-1, user_id=u-1, life_time=120, level=3, "
                + "pkg_name=org.cocos2dx.javascript, genre=1}", AdServer.formFields(request).toString());
    }

    @Test
    public void adRequestWithoutSuccessGivesNoCallback() throws Exception {
        // A queue dispatcher replaces AdServer and serves the one body below, whose msg is error
        // instead of success.
        server.setDispatcher(new QueueDispatcher());
        server.enqueue(new MockResponse().setBody("{\"msg\":\"error\",\"data\":{\"backshowAkInterTime\":30,\"packageList\":[]}}"));
        Robolectric.buildActivity(AppActivity.class).setup();
        InitDataUtil.getFromhttp("7", "1080x1920", "US", "en", "g-1", "u-1", "120", "3");
        assertTrue(settled());
        assertTrue(Device.scripts().isEmpty());
    }

    @Test
    public void adIdComesFromPlayServices() throws Exception {
        // Registers the binder that AdvertisingIdClient binds to; the id comes back unchanged in
        // GgIdCallBack.
        Device.adIdService("38400000-8cf0-11bd-b23e-10b96e40000d");
        Robolectric.buildActivity(AppActivity.class).setup();
        localInfoUtil.getGgId();
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", answer("GgIdCallBack"));
    }

    @Test
    public void adIdWithoutPlayServicesGivesNoCallback() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        localInfoUtil.getGgId();
        // Without that service, the failure shows up only as an error: log under akinter.
        assertTrue(Device.idleUntil(() -> Device.logs("akinter").stream().anyMatch(log -> log.startsWith("error:"))));
        assertTrue(Device.scripts().isEmpty());
    }

    @Test
    public void udidIsFreshEachTime() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Two calls make two scripts; the first must parse as a UUID and print back identically,
        // and the two scripts must differ.
        localInfoUtil.getRandomUdidAndPackName();
        localInfoUtil.getRandomUdidAndPackName();
        String first = answer("udidCallBack");
        assertEquals(first, UUID.fromString(first).toString());
        assertNotEquals(Device.scripts().get(0), Device.scripts().get(1));
    }

    @Test
    @Config(qualifiers = "de-rAT")
    public void localInfoNamesPlaceUserAndPackage() throws Exception {
        // Under the de-AT qualifiers, lang and country come from the locale, user_id matches the
        // stored pref and pkgName is the app's package.
        Robolectric.buildActivity(AppActivity.class).setup();
        localInfoUtil.getlocalInfo();
        JSONObject info = new JSONObject(answer("placeInfoCallBack"));
        assertEquals("de", info.getString("lang"));
        assertEquals("AT", info.getString("country"));
        assertEquals(prefs().getString("user_id", null), info.getString("user_id"));
        assertEquals("org.cocos2dx.javascript", info.getString("pkgName"));
    }
}
