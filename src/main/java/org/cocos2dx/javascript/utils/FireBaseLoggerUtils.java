/*
 * Sends one Firebase Analytics event through the instance for AppActivity.me, carrying either no
 * parameters or a single string parameter, and logs each call.
 */
package org.cocos2dx.javascript.utils;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.javascript.AppActivity;

public class FireBaseLoggerUtils {

    public static void loggerStringEvent(String eventName, String key, String value) {
        // Only a null key sends the event without a bundle; a null value with a non-null key still
        // goes into the bundle.
        if (key == null) {
            Log.i("kestrelwood", "有调用空类型string打点，参数为" + eventName);
            FirebaseAnalytics.getInstance(AppActivity.me).logEvent(eventName, null);
        } else {
            Log.i("kestrelwood", "有调用非空类型string打点，参数为" + eventName + key + value);
            Bundle params = new Bundle();
            params.putString(key, value);
            FirebaseAnalytics.getInstance(AppActivity.me).logEvent(eventName, params);
        }
    }
}
