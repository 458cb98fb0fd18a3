/*
 * Turns a JSON object string into a map of its top-level keys only; nested objects and arrays stay
 * as org.json values and are not converted.
 */
package org.cocos2dx.javascript.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {

    public static Map<String, Object> getMapForJson(String jsonStr) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
            Iterator<String> keyIter = jsonObj.keys();
            String key;
            Map<String, Object> valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                valueMap.put(key, jsonObj.get(key));
            }
            return valueMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
