/*
 * Checks the utility classes one at a time on a Robolectric device: zip hashing, the stored user
 * id, the data-report and analytics calls, JSON to map, and object preferences. Each test starts
 * with a cleared prefs handle and a built AppActivity, whose static instance serves as the
 * context. The SDK calls are checked through what they log under their tags.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.prefs.serial.ObjectPrefs;
import org.cocos2dx.javascript.akinter.InitDataUtil;
import org.cocos2dx.javascript.akinter.localInfoUtil;
import org.cocos2dx.javascript.host.Device;
import org.cocos2dx.javascript.utils.DataReportUtil;
import org.cocos2dx.javascript.utils.FireBaseLoggerUtils;
import org.cocos2dx.javascript.utils.JsonUtil;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void launch() {
        ObjectPrefs.prefs = null; // a new process starts without the handle
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void zipCheckNeedsTheWholeFile() throws Exception {
        String sha1 = "a9993e364706816aba3e25717850c26c9cd0d89d"; // SHA-1 of "abc"
        File zip = folder.newFile("game.zip");
        Files.write(zip.toPath(), "abc".getBytes());
        // Passes only when the file's whole content hashes to the given SHA-1; a truncated file, a
        // missing path and a directory all fail.
        assertTrue(InitDataUtil.getZipIsComplete(zip.getPath(), sha1));
        Files.write(zip.toPath(), "ab".getBytes());
        assertFalse(InitDataUtil.getZipIsComplete(zip.getPath(), sha1));
        assertFalse(InitDataUtil.getZipIsComplete(new File(folder.getRoot(), "missing.zip").getPath(), sha1));
        assertFalse(InitDataUtil.getZipIsComplete(folder.getRoot().getPath(), sha1));
    }

    @Test
    public void userIdIsMadeOnceAndKept() {
        // The first call creates the id and stores it under user_id; the second call returns the
        // stored one.
        String id = localInfoUtil.getUserid();
        assertEquals(id, AppActivity.me.getSharedPreferences("SharedPrefencedUtils", Context.MODE_PRIVATE).getString("user_id", null));
        assertEquals(id, localInfoUtil.getUserid());
    }

    @Test
    public void dataReportsReachTheSdkWithTheirPairs() {
        // With no pairs the params map is null, so the log reads open null.
        DataReportUtil.DataReport0("open");
        DataReportUtil.DataReport1("level", "id", "3");
        // The key item appears twice and the map keeps the later value, coin, so three pairs
        // become two, in an order the regex below accepts either way.
        DataReportUtil.DataReport3("shop", "item", "gem", "count", "2", "item", "coin");
        DataReportUtil.DataReport5("end", "a", "1", "b", "2", "c", "3", "d", "4", "e", "5");
        List<String> reports = Device.logs("DataReport");
        assertEquals(Arrays.asList("open null", "level {id=3}", "end {a=1, b=2, c=3, d=4, e=5}"), Arrays.asList(reports.get(0), reports.get(1), reports.get(3)));
        assertTrue(reports.get(2), reports.get(2).matches("shop \\{(count=2, item=coin|item=coin, count=2)}"));
    }

    @Test
    public void firebaseStringEventsCarryTheirKey() {
        FireBaseLoggerUtils.loggerStringEvent("win", "level", "4");
        // A null key leaves the Bundle out, so only the event name is logged.
        FireBaseLoggerUtils.loggerStringEvent("lose", null, "4");
        assertEquals(Arrays.asList("win Bundle[{level=4}]", "lose"), Device.logs("FirebaseAnalytics"));
    }

    @Test
    public void jsonBecomesAMapOfItsTopLevelKeys() {
        Map<String, Object> map = JsonUtil.getMapForJson("{\"coins\":5,\"name\":\"kim\",\"list\":[1,2]}");
        // Values keep their JSON types, numbers as Integer and arrays as JSONArray, and malformed
        // input gives null.
        assertEquals(5, map.get("coins"));
        assertEquals("kim", map.get("name"));
        assertEquals(2, ((JSONArray) map.get("list")).length());
        assertEquals(3, map.size());
        assertNull(JsonUtil.getMapForJson("{coins:"));
    }

    @Test
    public void objectPrefsSaveAndLoad() throws Exception {
        ObjectPrefs.saveObject(AppActivity.me, "scores", new int[] {3, 1, 4});
        assertTrue(Arrays.equals(new int[] {3, 1, 4}, (int[]) ObjectPrefs.loadObject(AppActivity.me, "scores")));
        // Saving null leaves the stored array in place, and an unknown key loads as null.
        ObjectPrefs.saveObject(AppActivity.me, "scores", null);
        assertTrue(Arrays.equals(new int[] {3, 1, 4}, (int[]) ObjectPrefs.loadObject(AppActivity.me, "scores")));
        assertNull(ObjectPrefs.loadObject(AppActivity.me, "missing"));
    }

    @Test
    public void objectPrefsLogsAnSdkEvent() {
        // The event name gains an SDK prefix, the key carries the message, and a device field
        // joins brand, model and release with slashes.
        ObjectPrefs.logEvent(AppActivity.me, "Crash", "load", "disk full");
        String event = Device.logs("FirebaseAnalytics").get(0);
        assertTrue(event, event.startsWith("SDKCrash Bundle[{") && event.contains("load=disk full"));
        assertTrue(event, event.contains("device=" + Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE));
    }
}
