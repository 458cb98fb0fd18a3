/*
 * Gathers device and player identifiers and delivers each to the game's JavaScript through
 * window.JniCtl callbacks evaluated on the Cocos2d-x GL thread. getGgId fetches the advertising id
 * on a background thread, getRandomUdidAndPackName sends a fresh random UUID, and getlocalInfo
 * sends language, country, a persisted user id and the top task's package name as one JSON string.
 */
package org.cocos2dx.javascript.akinter;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.utils.SharedPrefencedUtil;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class localInfoUtil {
    /**
     * getGoogleAdId returns its value directly, so the work runs on a new thread. Any exception is
     * logged, and JavaScript then gets no GgIdCallBack.
     */
    public static void getGgId(){
        new Thread(() -> {
            try {
        String googleId = AdvertisingIdClient.getGoogleAdId(AppActivity.me);
        Log.i("akinter", "GoogleId:"+googleId);
                GgIdCallBack(googleId);
            } catch (Exception e) {
                Log.i("akinter", "error:"+e.toString());
            }
        }).start();

    }



    public static String getUUID(){
        return UUID.randomUUID().toString();
    }


    /**
     * Generates a new id on every call and does not store it, so repeated calls send different
     * values.
     */
    public static void getRandomUdidAndPackName(){
        String udid = getUUID();
        udidCallBack(udid);
        Log.i("akinter", "udid:"+udid);
    }

    /**
     * Returns the value stored under user_id. The first time, or whenever the stored value is
     * empty, it creates a random UUID and saves it, so later calls return the same value.
     */
    public static String getUserid(){
        String user_id = SharedPrefencedUtil.getString(AppActivity.me,"user_id");
        if(TextUtils.isEmpty(user_id)){
            user_id = getUUID();
            SharedPrefencedUtil.putString(AppActivity.me,"user_id",user_id);
        }
        Log.i("llh", "googleId:"+user_id);
        return user_id;
    }

    public static void getlocalInfo(){
        Locale locale;
        // From API 24 the first entry of the configuration's locale list is used; older versions
        // read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = AppActivity.me.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = AppActivity.me.getResources().getConfiguration().locale;
        }
        ActivityManager manager = (ActivityManager) AppActivity.me.getSystemService(Context.ACTIVITY_SERVICE);
//获取当前最新启动的Activity
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        String pkgName = cn.getPackageName();


        // The argument order must match placeInfoCallBack: language first, then country.
        placeInfoCallBack(locale.getLanguage(),locale.getCountry(),getUserid(),pkgName);
        Log.i("akinter", "getlocalInfo:"+locale.getLanguage());
    }

    public static void udidCallBack(String udid) {
        Log.i("xh","udidCallBack s");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The id is inserted between single quotes, so JavaScript receives it as a string
                // literal.
                Cocos2dxJavascriptJavaBridge.evalString("window.JniCtl.udidCallBack('" + udid + "')");
                Log.i("xh","udidCallBack e");
            }
        });

    }

    public static void GgIdCallBack(String info) {
        Log.i("xh","GgIdCallBack s");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The advertising id is inserted between single quotes, so JavaScript receives it
                // as a string literal.
                Cocos2dxJavascriptJavaBridge.evalString("window.JniCtl.GgIdCallBack('" + info + "')");
                Log.i("xh","GgIdCallBack e");
            }
        });

    }


    public static void placeInfoCallBack(String lang,String country,String user_id,String pkgName) {
        Log.i("xh","placeInfoCallBack s");
        // Uses ToTsBean's four-string constructor, whereas InitDataUtil builds it from arrays.
        // Both forms are serialized by the same Gson helper into one JSON string.
        final String jsonStr = InitDataUtil.toJsonStr(new ToTsBean(lang,country,user_id,pkgName));
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.JniCtl.placeInfoCallBack('" + jsonStr + "')");
                Log.i("xh","placeInfoCallBack e");
            }
        });

    }
}
