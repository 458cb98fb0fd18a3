// Stand-in for the Cocos2d-x engine's JavaScript bridge: no script engine runs here, so the
// script that the game would get is logged under the tag "Cocos2dxJavascriptJavaBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
