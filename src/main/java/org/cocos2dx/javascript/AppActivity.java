/*
 * Entry activity that publishes itself in a static field, then starts the install receiver.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.javascript.akinter.InstallReceiver;

public class AppActivity extends Activity {
    public static AppActivity me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the receiver starts; the tests read it as their context.
        me = this;
        InstallReceiver.startInstallReceiver();
    }
}
