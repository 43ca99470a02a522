/*
 * Holds the SDK's in-memory data as a lazily created singleton. The first getInstance call reads
 * the settings file from assets and parses it twice, once for the game's settings and once for SDK
 * facts, and both stay fixed afterwards. The multi config and app key start empty or null and are
 * set later.
 */
package com.cyrelia.common.data.external;

import android.content.Context;

import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.util.SQContextWrapper;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's data held in memory: the settings file (loaded once, when first asked for), the app
 * key, and the multi config that activation hands out.
 */
public class SqSdkCommonDataRam {

    /**
     * The settings file under the app's assets.
     */
    public static final String CONFIG_FILE = "sq_sdk_config.json";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SqSdkCommonDataRam sInstance;

    private final SqWanConfigBean mSqWanConfig;
    private final SqInfoBean mSqInfo;
    /**
     * Starts as an empty bean so getMultiConfig never returns null, and setMultiConfig keeps that
     * rule.
     */
    private MultiConfigBean mMultiConfig = new MultiConfigBean();
    /**
     * Null until setAppKey is called.
     */
    private String mAppKey;

    public static SqSdkCommonDataRam getInstance() {
        if (sInstance == null) {
            synchronized (SqSdkCommonDataRam.class) {
                if (sInstance == null) {
                    sInstance = new SqSdkCommonDataRam(SQContextWrapper.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private SqSdkCommonDataRam(Context context) {
        String json;
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            // Reads in blocks of up to 1024 chars and appends each until read signals the end of
            // the stream.
            for (int n; (n = reader.read(buffer)) > 0; ) {
                builder.append(buffer, 0, n);
            }
            json = builder.toString();
        } catch (Exception e) {
            // A missing or unreadable file makes getInstance throw IllegalStateException;
            // sInstance stays null, so the next call tries again.
            throw new IllegalStateException("Missing settings file assets/" + CONFIG_FILE, e);
        }
        Gson gson = new Gson();
        // Both beans come from the same top-level JSON, and each picks up only the keys its own
        // fields name.
        mSqWanConfig = gson.fromJson(json, SqWanConfigBean.class);
        mSqInfo = gson.fromJson(json, SqInfoBean.class);
    }

    public SqWanConfigBean getSqWanConfig() {
        return mSqWanConfig;
    }

    public SqInfoBean getSqInfo() {
        return mSqInfo;
    }

    public MultiConfigBean getMultiConfig() {
        return mMultiConfig;
    }

    public void setMultiConfig(MultiConfigBean multiConfig) {
        mMultiConfig = multiConfig != null ? multiConfig : new MultiConfigBean();
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }
}
