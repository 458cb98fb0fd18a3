/*
 * Saves any serializable object under a key in one private shared preferences file as Base64 text
 * of its Java serialization, reads it back the same way, and sends an analytics event carrying
 * device details. Both storage methods lazily open the same file into the static field, so they
 * may be called in any order.
 */
package app.prefs.serial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectPrefs {
    /**
     * Null until the first loadObject or saveObject call assigns it.
     */
    public static SharedPreferences prefs;

    // Objects are stored as Base64-encoded Java serialization output.
    public static Object loadObject(Context context, String key) throws IOException, ClassNotFoundException {
        if (prefs == null) {
            prefs = context.getSharedPreferences("SharedPrefencedUtils", Context.MODE_PRIVATE);
        }
        String s = prefs.getString(key, "");
        // A missing key returns the empty default, so absent and empty values both give null.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        byte[] stringToBytes = Base64.decode(s.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream stream = new ByteArrayInputStream(stringToBytes);
        ObjectInputStream os = new ObjectInputStream(stream);
        Object obj = os.readObject();
        stream.close();
        os.close();
        return obj;
    }

    public static void saveObject(Context context, String key, Object obj) throws IOException {
        // A null object writes nothing, leaving any earlier value under the key unchanged.
        if (obj == null) {
            return;
        }
        ByteArrayOutputStream ops = new ByteArrayOutputStream();
        ObjectOutputStream op = new ObjectOutputStream(ops);
        op.writeObject(obj);
        String string = new String(Base64.encode(ops.toByteArray(), Base64.DEFAULT));
        ops.close();
        op.close();
        if (prefs == null) {
            prefs = context.getSharedPreferences("SharedPrefencedUtils", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, string);
        // Writes synchronously; the boolean result is not checked.
        editor.commit();
    }

    public static void logEvent(Context context, String eventType, String log, String errorDescription) {
        String device = Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
        Bundle bundle = new Bundle();
        // The caller's log string is used as the bundle key.
        bundle.putString(log, errorDescription);
        bundle.putString("device", device);
        // For example, type "Error" logs the event "SDKError".
        FirebaseAnalytics.getInstance(context).logEvent("SDK" + eventType, bundle);
    }
}
