// Stand-ins for what the device that hosts the app would give it under Robolectric: the Play
// Store's install-referrer service, Google Play services' ad-id service, other launcher apps and
// the running task; and its main looper. Each answers from the values it is given.
package org.cocos2dx.javascript.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class Device {

    /** The Play Store with its install-referrer service, answering with the given referrer. */
    public static void playStoreReferrer(String referrer, long clickSeconds, long installSeconds, boolean instant) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.setLongVersionCode(80837300);
        shadowOf(application().getPackageManager()).installPackage(playStore);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        service(new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        details.putLong("referrer_click_timestamp_seconds", clickSeconds);
                        details.putLong("install_begin_timestamp_seconds", installSeconds);
                        details.putBoolean("google_play_instant", instant);
                        return details;
                    }
                });
    }

    /** Google Play services' ad-id service, answering with the given id. */
    public static void adIdService(String adId) {
        service(new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        if (code != 1) {
                            return false;
                        }
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        reply.writeString(adId);
                        return true;
                    }
                });
    }

    /** Another app with a launcher entry. */
    public static void launcherApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(application().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** AppActivity's task on top, as when the game runs. */
    public static void appOnTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(application(), AppActivity.class);
        ActivityManager manager = (ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Lets the main looper run until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The messages logged under a tag so far. */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The scripts that the game has been given so far. */
    public static List<String> scripts() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    private static void service(Intent intent, ComponentName component, IBinder binder) {
        shadowOf(application().getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application().getPackageManager()).addIntentFilterForService(component, new IntentFilter(intent.getAction()));
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }
}
