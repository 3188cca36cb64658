/*
 * Converts a PushMessage to and from org.json objects so that string fields holding JSON appear as
 * nested objects. toJsonObject serializes the message with Gson, then swaps each string value that
 * parses as a JSON object for that object. fromJsonObject reverses this by turning nested objects
 * back into strings before Gson reads the whole object, so those fields stay strings on
 * PushMessage.
 */
package com.oplus.feed.feature.opush.utils;

import com.google.gson.Gson;
import com.oplus.feed.feature.opush.data.PushMessage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMessageHelper {
    public static JSONObject toJsonObject(PushMessage pushMessage) throws Exception {
        JSONObject jsonObject = new JSONObject(new Gson().toJson(pushMessage));
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof String) {
                try {
                    // A value such as {"a":1} becomes a nested object, while "hello" or "[1]"
                    // throws JSONException and stays a plain string.
                    JSONObject jo = new JSONObject(String.valueOf(value));
                    jsonObject.put(key, jo);
                } catch (JSONException e) {
                    // Not a JSON object; keep the plain string value.
                }
            }
        }
        return jsonObject;
    }

    public static PushMessage fromJsonObject(JSONObject response) throws Exception {
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = response.get(key);
            if (value instanceof JSONObject) {
                // Only JSONObject values are turned back into strings; arrays, numbers and
                // booleans reach Gson unchanged.
                response.put(key, value.toString());
            }
        }
        return new Gson().fromJson(response.toString(), PushMessage.class);
    }
}
