/* Stand-in helper written for this app (part of the RongCloud IM stand-in): JSON coding of the built-in
   message bodies below. */
package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class Codec {
    /** Pairs of key and value; null values are left out. */
    static byte[] encode(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                Object v = keyValues[i + 1];
                if (v != null) o.put((String) keyValues[i], v instanceof Uri ? v.toString() : v);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    static JSONObject decode(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static String string(JSONObject o, String key) {
        return o.has(key) ? o.optString(key) : null;
    }

    static Uri uri(JSONObject o, String key) {
        return o.has(key) ? Uri.parse(o.optString(key)) : null;
    }
}
