/*
 * Stores and reads typed values in SharedPreferences files named by an account argument, with
 * optional encryption. A plain value lives under its key. An encrypted one is turned into JSON
 * with Gson, passed with the key to SqAesUtil.encrypt, and kept as a string under the key plus
 * "sqsdk_encode". Getters try that encrypted entry first and use the plain entry when it is absent
 * or cannot be decrypted or parsed, and plain writes delete the encrypted entry so it cannot
 * shadow them. A lazily created singleton and a public constructor share this logic, and both need
 * getContext to resolve a context before any read or write.
 */
package com.sq.sdk.tool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAesUtil;
import com.cyrelia.common.util.SqAtyRef;

public class SpUtils {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile SpUtils sInstance;
    /**
     * Null for the singleton until setContext runs or getContext resolves one. Every getter and
     * setter calls getContext before reading this field directly, and that call fills it.
     */
    private Context mContext;

    /**
     * The first call creates the instance through the private constructor, so the singleton starts
     * without a context and depends on getContext's fallback or on setContext.
     */
    public static SpUtils getInstance() {
        if (sInstance == null) {
            synchronized (SpUtils.class) {
                if (sInstance == null) {
                    sInstance = new SpUtils();
                }
            }
        }
        return sInstance;
    }

    private SpUtils() {
    }

    /**
     * Builds a separate instance bound to the given context; it does not replace or affect the
     * singleton.
     */
    public SpUtils(Context context) {
        mContext = context;
    }

    /**
     * Overwrites the cached context, including one that getContext already resolved.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Fallback order is the explicit context, then the application context, then the current
     * activity's application context. A non-null result is cached. Getters return their default
     * and setters do nothing while this is null.
     */
    public Context getContext() {
        if (mContext != null) {
            return mContext;
        }

        // While the field is still null, each call retries these lookups, so a context that
        // becomes available later is picked up.
        mContext = SQContextWrapper.getApplicationContext();
        if (mContext == null && SqAtyRef.getInstance().getActivity() != null) {
            mContext = SqAtyRef.getInstance().getActivity().getApplicationContext();
        }

        return mContext;
    }

    /**
     * Every getter follows the same path: resolve the context, open the file named by account, try
     * the encrypted entry, then fall back to the plain entry. Without a default argument, this one
     * returns false.
     */
    public boolean getBoolean(String account, String key) {
        if (getContext() == null) {
            return false;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return false;
        }

        // 优先获取解密后的值
        String encrypt = sp.getString(key + "sqsdk_encode", "");
        if (!TextUtils.isEmpty(encrypt)) {
            // An empty or missing encrypted entry skips decryption entirely. A decryption or parse
            // failure returns null and also falls through to the plain value.
            Object decryptValue = safeDecrypt(key, encrypt, "Boolean");
            if (decryptValue != null) {
                // The cast matches the "Boolean" tag, for which safeDecrypt returns a Boolean.
                return (Boolean) decryptValue;
            }
        }

        // 其次获取明文形式的值
        return sp.getBoolean(key, false);
    }

    /**
     * Gives null when nothing is stored or no context can be resolved.
     */
    public String getString(String account, String key) {
        if (getContext() == null) {
            return null;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return null;
        }

        // 优先获取解密后的值
        String encrypt = sp.getString(key + "sqsdk_encode", "");
        if (!TextUtils.isEmpty(encrypt)) {
            // If the encrypted JSON is "null", as putString(account, key, null, true) writes, Gson
            // returns null for it and the plain entry is used instead.
            Object decryptValue = safeDecrypt(key, encrypt, "String");
            if (decryptValue != null) {
                return (String) decryptValue;
            }
        }

        // 其次获取明文形式的值
        return sp.getString(key, null);
    }

    /**
     * Without a default, -1 is returned both for a missing context and for a missing value, so a
     * stored -1 cannot be told apart from either.
     */
    public Integer getInt(String account, String key) {
        if (getContext() == null) {
            return -1;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return -1;
        }

        // 优先获取解密后的值
        String encrypt = sp.getString(key + "sqsdk_encode", "");
        if (!TextUtils.isEmpty(encrypt)) {
            // The "Int" tag parses with Integer.parseInt. An entry written by another put method,
            // such as "true" from putBoolean, throws there, is logged, and the plain value is
            // used.
            Object decryptValue = safeDecrypt(key, encrypt, "Int");
            if (decryptValue != null) {
                return (Integer) decryptValue;
            }
        }

        // 其次获取明文形式的值
        return sp.getInt(key, -1);
    }

    /**
     * Same read path as the two-argument form, with the caller's default returned on every miss.
     */
    public boolean getBoolean(String account, String key, boolean defaultValue) {
        if (getContext() == null) {
            return defaultValue;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return defaultValue;
        }

        // 优先获取解密后的值
        String encrypt = sp.getString(key + "sqsdk_encode", "");
        if (!TextUtils.isEmpty(encrypt)) {
            Object decryptValue = safeDecrypt(key, encrypt, "Boolean");
            if (decryptValue != null) {
                return (Boolean) decryptValue;
            }
        }

        // 其次获取明文形式的值
        return sp.getBoolean(key, defaultValue);
    }

    public String getString(String account, String key, String defaultValue) {
        if (getContext() == null) {
            return defaultValue;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return defaultValue;
        }

        // 优先获取解密后的值
        String encrypt = sp.getString(key + "sqsdk_encode", "");
        if (!TextUtils.isEmpty(encrypt)) {
            Object decryptValue = safeDecrypt(key, encrypt, "String");
            if (decryptValue != null) {
                return (String) decryptValue;
            }
        }

        // 其次获取明文形式的值
        return sp.getString(key, defaultValue);
    }

    public Integer getInt(String account, String key, int defaultValue) {
        if (getContext() == null) {
            return defaultValue;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return defaultValue;
        }

        // 优先获取解密后的值
        String encrypt = sp.getString(key + "sqsdk_encode", "");
        if (!TextUtils.isEmpty(encrypt)) {
            Object decryptValue = safeDecrypt(key, encrypt, "Int");
            if (decryptValue != null) {
                return (Integer) decryptValue;
            }
        }

        // 其次获取明文形式的值
        return sp.getInt(key, defaultValue);
    }

    /**
     * Longs and floats only have getters that take a default.
     */
    public Long getLong(String account, String key, long defaultValue) {
        if (getContext() == null) {
            return defaultValue;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return defaultValue;
        }

        // 优先获取解密后的值
        String encrypt = sp.getString(key + "sqsdk_encode", "");
        if (!TextUtils.isEmpty(encrypt)) {
            Object decryptValue = safeDecrypt(key, encrypt, "Long");
            if (decryptValue != null) {
                return (Long) decryptValue;
            }
        }

        // 其次获取明文形式的值
        return sp.getLong(key, defaultValue);
    }

    public Float getFloat(String account, String key, float defaultValue) {
        if (getContext() == null) {
            return defaultValue;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return defaultValue;
        }

        // 优先获取解密后的值
        String encrypt = sp.getString(key + "sqsdk_encode", "");
        if (!TextUtils.isEmpty(encrypt)) {
            Object decryptValue = safeDecrypt(key, encrypt, "Float");
            if (decryptValue != null) {
                return (Float) decryptValue;
            }
        }

        // 其次获取明文形式的值
        return sp.getFloat(key, defaultValue);
    }

    /**
     * With isEncrypt, only the encrypted entry is written, and any plain entry under key stays in
     * place; reads prefer the encrypted one. If encryption gives null or empty text, the plain
     * value is written instead.
     */
    public void putBoolean(String account, String key, boolean value, boolean isEncrypt) {
        if (getContext() == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }

        if (isEncrypt) {
            String encryptText = safeEncrypt(key, value);
            if (encryptText == null || TextUtils.isEmpty(encryptText)) {
                sp.edit().putBoolean(key, value).apply();
                return;
            }
            sp.edit().putString(key + "sqsdk_encode", encryptText).apply();
        } else {
            // Removing the encrypted entry in the same edit is required: getters read it first, so
            // a leftover encrypted value would hide the new plain one.
            sp.edit().remove(key + "sqsdk_encode").putBoolean(key, value).apply();
        }
    }

    /**
     * Strings are JSON-quoted before encryption, for example abc becomes "abc"; safeDecrypt's Gson
     * fromJson removes the quotes and escapes again.
     */
    public void putString(String account, String key, String value, boolean isEncrypt) {
        if (getContext() == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }

        if (isEncrypt) {
            String encryptText = safeEncrypt(key, value);
            if (encryptText == null || TextUtils.isEmpty(encryptText)) {
                sp.edit().putString(key, value).apply();
                return;
            }
            sp.edit().putString(key + "sqsdk_encode", encryptText).apply();
        } else {
            sp.edit().remove(key + "sqsdk_encode").putString(key, value).apply();
        }
    }

    /**
     * Example: 42 is encoded as the JSON text 42 before encryption and read back with
     * Integer.parseInt.
     */
    public void putInt(String account, String key, int value, boolean isEncrypt) {
        if (getContext() == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }

        if (isEncrypt) {
            String encryptText = safeEncrypt(key, value);
            if (encryptText == null || TextUtils.isEmpty(encryptText)) {
                sp.edit().putInt(key, value).apply();
                return;
            }
            sp.edit().putString(key + "sqsdk_encode", encryptText).apply();
        } else {
            sp.edit().remove(key + "sqsdk_encode").putInt(key, value).apply();
        }
    }

    public void putLong(String account, String key, long value, boolean isEncrypt) {
        if (getContext() == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }

        if (isEncrypt) {
            String encryptText = safeEncrypt(key, value);
            if (encryptText == null || TextUtils.isEmpty(encryptText)) {
                sp.edit().putLong(key, value).apply();
                return;
            }
            sp.edit().putString(key + "sqsdk_encode", encryptText).apply();
        } else {
            sp.edit().remove(key + "sqsdk_encode").putLong(key, value).apply();
        }
    }

    /**
     * Gson's default settings reject NaN and infinite floats. safeEncrypt catches that and returns
     * null, so such values are stored in plain form.
     */
    public void putFloat(String account, String key, float value, boolean isEncrypt) {
        if (getContext() == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(account, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }

        if (isEncrypt) {
            String encryptText = safeEncrypt(key, value);
            if (encryptText == null || TextUtils.isEmpty(encryptText)) {
                sp.edit().putFloat(key, value).apply();
                return;
            }
            sp.edit().putString(key + "sqsdk_encode", encryptText).apply();
        } else {
            sp.edit().remove(key + "sqsdk_encode").putFloat(key, value).apply();
        }
    }

    // ------------------------------- 安全加密/解密实现 -------------------------------

    /**
     * 安全加密方法
     *
     * @param key   键
     * @param value 原始值
     * @return 加密后的字符串，失败返回null
     */
    private String safeEncrypt(String key, Object value) {
        try {
            // A new Gson is built on each call, and the preference key is the second argument to
            // encrypt; safeDecrypt passes the same key to decrypt.
            Gson gson = new Gson();
            String jsonValue = gson.toJson(value);
            SqAesUtil aes = SqAesUtil.getInstance();
            return aes.encrypt(jsonValue, key);
        } catch (Exception e) {
            // Only the exception class and message are logged, never the value being stored.
            SqLogUtil.e(String.format("Failed to safeEncrypt. code = %s, message = %s",
                    e.getClass().getSimpleName(), e.getMessage()));
            return null;
        }
    }

    /**
     * 安全解密方法
     *
     * @param key           键
     * @param encryptedText 加密文本
     * @param type          类型标识
     * @return 解密后的值，失败返回null
     */
    private Object safeDecrypt(String key, String encryptedText, String type) {
        try {
            // An empty decryption result counts as a failure and is logged at info level rather
            // than as an error.
            String jsonString = SqAesUtil.getInstance().decrypt(encryptedText, key);
            if (TextUtils.isEmpty(jsonString)) {
                SqLogUtil.i("[SpUtils] " + ("key = " + key + " 解密失败"));
                return null;
            }

            // Each tag reverses what safeEncrypt's Gson produced. Boolean.parseBoolean never
            // throws and gives false for any text other than true, ignoring case. Numbers parse
            // the bare JSON number text, and strings need Gson to remove quotes and escapes. Any
            // other tag returns the raw JSON.
            switch (type) {
                case "Boolean":
                    return Boolean.parseBoolean(jsonString);
                case "String":
                    return new Gson().fromJson(jsonString, String.class);
                case "Int":
                    return Integer.parseInt(jsonString);
                case "Long":
                    return Long.parseLong(jsonString);
                case "Float":
                    return Float.parseFloat(jsonString);
                default:
                    return jsonString;
            }
        } catch (Exception e) {
            // Parse errors such as NumberFormatException end up here and give null, which sends
            // the caller on to the plain value.
            SqLogUtil.e(String.format("Failed to safeDecrypt. code = %s, message = %s",
                    e.getClass().getSimpleName(), e.getMessage()));
            return null;
        }
    }
}
