/*
 * Keeps the user's consent flags by key in one shared instance, saves them as JSON in shared
 * preferences and notifies registered listeners after each change. The constructor restores the
 * saved map before anything can read it. Each setter updates the map, rewrites the cache and then
 * notifies, in that order. checkUserConsent lets a true value under the all key grant every other
 * key.
 */
package com.cyrelia.common.privacy;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.tool.logger.SQLog;
import com.cyrelia.common.util.JsonUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class SdkPrivacy {
    public interface Key {
        String KEY_ALL = "all";
        String KEY_SDK = "sdk_privacy";
        String KEY_MEDIA_REPORT = "media_report";
        String KEY_ADVERTISEMENT = "advertisement";
    }

    public interface OnConsentUpdateListener {
        void onConsentUpdate();
    }

    private volatile static SdkPrivacy sInstance;

    private final static String SP_KEY_PRIVACY = "privacy_map";

    /**
     * Keys are the Key constants or any string a caller supplies; a key not in the map counts as
     * not consented.
     */
    private final Map<String, Boolean> mConsentMap = new ConcurrentHashMap<>();

    protected final Set<OnConsentUpdateListener> mOnConsentUpdateListeners = new CopyOnWriteArraySet<>();

    public static SdkPrivacy getInstance() {
        if (sInstance == null) {
            synchronized (SdkPrivacy.class) {
                if (sInstance == null) {
                    sInstance = new SdkPrivacy();
                }
            }
        }
        return sInstance;
    }

    private SdkPrivacy() {
        restoreFromCache();
        if (!mConsentMap.isEmpty()) {
            SQLog.i("存在缓存的协议状态: " + mConsentMap);
            updateConsentInformation();
        }
    }

    /**
     * Returns the live map itself, so changes made through it are neither saved nor announced to
     * listeners.
     */
    public Map<String, Boolean> getConsentMap() {
        return mConsentMap;
    }

    public void setAllUserConsent() {
        setUserConsent(Key.KEY_ALL, true);
    }

    public void setUserConsent(Map<String, Boolean> consentMap) {
        if (consentMap == null || consentMap.isEmpty()) {
            return;
        }
        SQLog.i("更新协议状态: " + consentMap);
        // putAll merges: keys not in the argument keep their earlier values.
        mConsentMap.putAll(consentMap);
        saveToCache();
        updateConsentInformation();
    }

    public void setUserConsent(String key, boolean allow) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SQLog.i("更新协议状态: " + key + "=" + allow);
        mConsentMap.put(key, allow);
        saveToCache();
        updateConsentInformation();
    }

    /**
     * all=true grants every key; otherwise a missing key means false.
     */
    public boolean checkUserConsent(String key) {
        // 全局状态
        if (isAllConsent()) {
            return true;
        }
        Boolean value = mConsentMap.get(key);
        return value != null ? value : false;
    }

    public boolean isAllConsent() {
        Boolean value = mConsentMap.get(Key.KEY_ALL);
        return value != null ? value : false;
    }

    public void registerConsentUpdateListener(OnConsentUpdateListener listener) {
        mOnConsentUpdateListeners.add(listener);
    }

    private void updateConsentInformation() {
        // CopyOnWriteArraySet allows registration during this loop without an exception; a
        // listener added mid-loop is not called this round, and listeners run on the caller's
        // thread.
        for (OnConsentUpdateListener listener : mOnConsentUpdateListeners) {
            if (listener != null) {
                listener.onConsentUpdate();
            }
        }
    }

    private void saveToCache() {
        JSONObject object = JsonUtil.mapToJson(mConsentMap);
        String json = object.toString();
        // The whole map is rewritten on every change, not just the key that changed.
        SpUtils.getInstance().putString("sq_prefs_sea", SP_KEY_PRIVACY, json, false);
    }

    private void restoreFromCache() {
        String json = SpUtils.getInstance().getString("sq_prefs_sea", SP_KEY_PRIVACY);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // A parse error ends restoring at that point; entries already read stay in the map.
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values that cannot be read as a boolean are restored as false.
                boolean value = object.optBoolean(key, false);
                mConsentMap.put(key, value);
            }
        } catch (Exception e) {
            //ignore
        }
    }
}
