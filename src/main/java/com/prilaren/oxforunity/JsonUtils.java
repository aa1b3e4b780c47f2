/*
 * putString, putBoolean and putInt all pass their value to one private put that catches
 * JSONException and logs it under the JsonUtils tag. Callers building a message for Unity
 * therefore need no try block, and a key that fails is simply missing from the message.
 */
package com.prilaren.oxforunity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts values into the JSON messages sent to Unity. A value that JSON cannot hold is logged and
 * left out rather than thrown.
 */
class JsonUtils {

    private static final String TAG = "JsonUtils";

    static void putString(JSONObject jsonObject, String key, String value) {
        put(jsonObject, key, value);
    }

    static void putBoolean(JSONObject jsonObject, String key, boolean value) {
        put(jsonObject, key, value);
    }

    static void putInt(JSONObject jsonObject, String key, int value) {
        put(jsonObject, key, value);
    }

    private static void put(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to put " + key, e);
        }
    }
}
