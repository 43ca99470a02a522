/*
 * Converts the bridge's JSON texts to and from Android bundles and Gson models, builds the
 * {"code","message"} failure text, and writes bytes into the app's files directory. The parse
 * helpers never throw on bad input: jsonToBundle and parse log the error and fall back to empty
 * results, so callers always get a usable object.
 */
package com.sy.gamesdk.basic;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON and file helpers of the game bridge.
 */
public class SQSDKUtils {

    private SQSDKUtils() {
    }

    /**
     * The bundle's entries as a JSON object; an absent bundle gives "{}".
     */
    public static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // JSONObject.wrap turns nested bundle values such as arrays and collections
                    // into JSON values before put.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    // a value JSON can't hold is left out
                }
            }
        }
        return json.toString();
    }

    /**
     * A JSON object's entries as strings, numbers and booleans; bad JSON gives an empty bundle.
     */
    public static Bundle jsonToBundle(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                // Integer is tested before Long and Number so whole numbers keep their width. For
                // example, {"n":3,"big":5000000000,"r":1.5} gives putInt 3, putLong 5000000000 and
                // putDouble 1.5.
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    // Nested objects, arrays and JSONObject.NULL end up here and are stored as
                    // their string form.
                    bundle.putString(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            SQLog.e("SQSDKUtils", "jsonToBundle: " + e);
        }
        return bundle;
    }

    public static String generateFailJson(int code, String message) {
        try {
            // Code 7 with message "x" gives {"code":7,"message":"x"}. A null message makes put
            // remove the key, giving {"code":7}.
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * The file of that name under the app's files folder, its folders made.
     */
    public static File getFileSavePath(Context context, String fileName) throws IOException {
        File file = new File(context.getFilesDir(), fileName);
        File parent = file.getParentFile();
        // The folder check comes first, so an existing folder (where mkdirs returns false) is not
        // reported as an error. The parent is never null because the file is built under
        // getFilesDir.
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot make " + parent);
        }
        return file;
    }

    public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
        // An existing file is overwritten, not appended to. try-with-resources closes the stream
        // even when write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * A game model from JSON whose names are its field names; bad or absent JSON gives an empty one.
     */
    public static <T> T parse(String json, Class<T> type) {
        try {
            T model = new Gson().fromJson(json, type);
            // Gson returns null for a null or empty text, so that case falls through to a fresh
            // instance just as a parse error does.
            if (model != null) {
                return model;
            }
        } catch (Exception e) {
            SQLog.e("SQSDKUtils", "parse " + type.getSimpleName() + ": " + e);
        }
        try {
            // Uses the no-argument constructor, so every field keeps its default value.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A type without an accessible no-argument constructor ends here as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public static String toJson(Object model) {
        return new Gson().toJson(model);
    }
}
