/*
 * Adapts a game-facing interface, in which most calls take a JSON string, to the singleton
 * `Platform` SDK. Each entry point parses its JSON into a request model, converts it with
 * `SQOverseasConvert` when the platform needs its own bean, and forwards it to
 * `Platform.getInstance()` or its SDK agent. Asynchronous results return through one shared
 * listener that wraps the callback. `getAppConfig` and `getUserInfo` instead both return their
 * JSON and push the same string to the callback. `performFeature` is the one generic path: it
 * turns a JSON object into a map, calls a named platform function and serialises whatever result
 * type comes back.
 */
package com.sy.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sy.gamesdk.basic.ISQBusinessCallback;
import com.sy.gamesdk.basic.ISQBusinessSDK;
import com.sy.gamesdk.basic.SQLog;
import com.sy.gamesdk.basic.SQSDKUtils;
import com.sy.gamesdk.basic.common.IGameInvokeHandler;
import com.sy.gamesdk.basic.common.model.request.SQInitInfo;
import com.sy.gamesdk.basic.common.model.request.SQPayInfo;
import com.sy.gamesdk.basic.common.model.request.SQPerformFeatureInfo;
import com.sy.gamesdk.basic.common.model.request.SQRoleInfo;
import com.sy.gamesdk.basic.common.model.request.SQShareInfo;
import com.sy.gamesdk.basic.common.model.response.PerformFeatureFailBean;
import com.sy.gamesdk.basic.common.model.response.PerformFeatureSuccessBean;
import com.sy.gamesdk.basic.overseas.model.request.SQCustomEventInfo;
import com.sy.gamesdk.basic.overseas.model.request.SQGameHallBoardInfo;
import com.sy.gamesdk.basic.overseas.model.request.SQLocaleInfo;
import com.sy.gamesdk.basic.overseas.model.response.SQUserBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.SharePlatformType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.platform37.PerformFeature;
import com.cyrelia.platform37.Platform;
import com.cyrelia.platform37.SqSimpleCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQOverseasSDKImpl implements ISQBusinessSDK {

    /**
     * Captured once at construction and reused for init, feature calls, file paths, ads, review,
     * and window and configuration events.
     */
    private final Activity mActivity;
    /**
     * Built from the game's invoke handler; results reported here directly, or by the listener,
     * all pass through this object.
     */
    private final ISQBusinessCallback mCallback;
    /**
     * Shared by init, share, ads, review, exit, age-icon and product queries, so their
     * asynchronous results reach the same `mCallback`.
     */
    private final SQOverseasListener mGlobalListener;

    public SQOverseasSDKImpl(Activity activity, IGameInvokeHandler gameInvokeHandler) {
        this.mActivity = activity;
        // The callback must exist before the listener, because the listener is constructed around
        // it.
        this.mCallback = new SQOverseasCallback(gameInvokeHandler);
        this.mGlobalListener = new SQOverseasListener(this.mCallback);
    }

    @Override
    public void init(String json) {
        final SQInitInfo info = SQInitInfo.parseJson(json);
        // Only `appKey` from the parsed info is used; the shared listener is handed to the
        // platform here.
        Platform.getInstance().init(mActivity, info.appKey, mGlobalListener);
    }

    @Override
    public void login(String json) {
        // The JSON argument is ignored, as it also is in changeAccount, manageAccount, the
        // game-hall home and banner calls, and the lifecycle milestone calls.
        Platform.getInstance().login();
    }

    @Override
    public void changeAccount(String json) {
        Platform.getInstance().changeAccount();
    }

    @Override
    public void pay(String json) {
        Platform.getInstance().pay(SQOverseasConvert.convertPayInfoToSqPayBean(SQPayInfo.parseJson(json)));
    }

    @Override
    public void share(String json) {
        final SQShareInfo info = SQShareInfo.parseJson(json);
        // Three separate conversions of the same info pick the target platform, the content type
        // and the media payload.
        final SharePlatformType sharePlatformType = SQOverseasConvert.convertSQSharePlatformToSharePlatformType(info.sharePlatform);
        final ShareContentType shareContentType = SQOverseasConvert.convertSQShareTypeToShareContentType(info.shareType);
        final IShareMedia shareMedia = SQOverseasConvert.convertSQShareInfoToShareMedia(info);
        Platform.getInstance().share(sharePlatformType, shareContentType, shareMedia, mGlobalListener);
    }

    @Override
    public void createRole(String json) {
        // Create, level-up, login, logout and tutorial all convert the role JSON identically and
        // differ only in the agent event they fire.
        Platform.getInstance().getSdkAgent().roleCreated(SQOverseasConvert.convertRoleInfoToRoleInfoBean(SQRoleInfo.parseJson(json)));
    }

    @Override
    public void upgradeRole(String json) {
        Platform.getInstance().getSdkAgent().roleLevelUp(SQOverseasConvert.convertRoleInfoToRoleInfoBean(SQRoleInfo.parseJson(json)));
    }

    @Override
    public void submitRole(String json) {
        Platform.getInstance().getSdkAgent().roleLogin(SQOverseasConvert.convertRoleInfoToRoleInfoBean(SQRoleInfo.parseJson(json)));
    }

    @Override
    public void openWebUrl(String json) {
        // Only the `url` field of the converted web info is used.
        Platform.getInstance().openActionWebView(SQOverseasConvert.convertJsonToWebUrlInfo(json).url);
    }

    @Override
    public String getAppConfig() {
        // The config is read from the `SqSdkCommonDataRam` singleton at call time, so a call made
        // before it is filled yields whatever that object holds then.
        String configJsonStr = SQOverseasConvert.convertSqWanConfigBeanToSQAppConfigBean(SqSdkCommonDataRam.getInstance().getSqWanConfig()).toString();
        // The same string goes to the callback and to the direct return value.
        mCallback.onGetConfig(configJsonStr);
        return configJsonStr;
    }

    @Override
    public void getAgeAppropriateIcon() {
        // The result arrives through the listener's dedicated age-appropriate callback; no extra
        // data is sent.
        Platform.getInstance().performFeature(mActivity, PerformFeature.PerformFeatureType.AGE_APPROPRIATE_CONFIG, null, mGlobalListener.mAgeAppropriateCallback);
    }

    @Override
    public void showAgeAppropriateDialog(String json) {
        // JSON ignored and a null callback passed, so no result of showing the dialog is reported
        // back.
        Platform.getInstance().performFeature(mActivity, PerformFeature.PerformFeatureType.SHOW_AGE_APPROPRIATE, null, null);
    }

    @Override
    public void performFeature(String json) {
        final SQPerformFeatureInfo info = SQPerformFeatureInfo.parseJson(json);
        // The map stays empty when `info.data` is null or not a JSON object, and the platform call
        // is still made with it.
        HashMap<String, Object> data = new HashMap<>();
        if (info.data != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(info.data);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // `opt` keeps values as org.json types, so nested objects stay `JSONObject`,
                    // arrays stay `JSONArray` and a JSON null becomes `JSONObject.NULL`. For
                    // example, `{"a":1,"b":[2]}` gives `a`→1 and `b`→a `JSONArray`.
                    data.put(key, jsonObject.opt(key));
                }
            } catch (JSONException e) {
                // Parsing fails before any key is copied, so the map is left empty and only the
                // stack trace records the error.
                e.printStackTrace();
            }
        }
        Platform.getInstance().callDynamicFunction(info.type, data, new SqSimpleCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (mCallback == null) {
                    return;
                }

                final PerformFeatureSuccessBean performFeatureSuccessBean = new PerformFeatureSuccessBean();
                // The request type is echoed back so the game can match the result to the call
                // that produced it.
                performFeatureSuccessBean.type = info.type;

                // String results pass through unchanged, Bundles are converted to JSON, and
                // org.json objects and arrays use their own `toString`.
                if (o instanceof String) {
                    performFeatureSuccessBean.data = (String) o;
                } else if (o instanceof Bundle) {
                    performFeatureSuccessBean.data = SQSDKUtils.bundleToJson((Bundle) o);
                } else if (o instanceof JSONObject) {
                    performFeatureSuccessBean.data = o.toString();
                } else if (o instanceof JSONArray) {
                    performFeatureSuccessBean.data = o.toString();
                } else {
                    // Other result types must provide their own toUnityJson() serializer
                    Class<?> klass = o.getClass();
                    try {
                        // `getDeclaredMethod` looks only at methods declared on the result's exact
                        // class, not inherited ones, and the method must take no arguments and
                        // return a String for the cast to succeed.
                        Method method = klass.getDeclaredMethod("toUnityJson");
                        performFeatureSuccessBean.data = (String) method.invoke(o);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        // Thrown from inside `onSuccess`, so neither a success nor a failure bean
                        // reaches the game for this call.
                        throw new IllegalArgumentException(klass.getName() + " class does not implement the toUnityJson method! ");
                    }
                }

                mCallback.onPerformFeatureSuccess(performFeatureSuccessBean);
            }

            @Override
            public void onFailed(int code, String msg) {
                if (mCallback == null) {
                    return;
                }

                final PerformFeatureFailBean performFeatureFailBean = new PerformFeatureFailBean();
                performFeatureFailBean.type = info.type;
                // The platform's code and message are passed to the game unchanged.
                performFeatureFailBean.code = code;
                performFeatureFailBean.msg = msg;
                mCallback.onPerformFeatureFail(performFeatureFailBean);
            }
        });
    }

    @Override
    public String writeBytesToFile(String fileName, byte[] bytes) {
        try {
            // The save location is resolved from the activity and the given file name.
            final File filePath = SQSDKUtils.getFileSavePath(mActivity, fileName);
            SQSDKUtils.writeBytesToFile(filePath, bytes);
            return filePath.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            // An empty string, rather than null, tells the caller the write failed.
            return "";
        }
    }

    @Override
    public void nativeLog(String msg) {
        SQLog.i("NativeLog", msg);
    }

    @Override
    public void manageAccount(String json) {
        Platform.getInstance().manageAccount();
    }

    @Override
    public void openCustomerService(String json) {
        // Opens a fixed customer-service URL constant; the JSON is not read.
        Platform.getInstance().openActionWebView(UrlSqPlatform.CUSTOMER_SERVICE_V3);
    }

    @Override
    public void showRewardedAd(String json) {
        // The whole JSON is turned into a Bundle, so each of its keys becomes an ad parameter.
        Platform.getInstance().showRewardedAd(this.mActivity, SQSDKUtils.jsonToBundle(json), this.mGlobalListener);
    }

    @Override
    public void reportCustomEvent(String json) {
        final SQCustomEventInfo info = SQCustomEventInfo.parseJson(json);
        // Name, description and parameters are forwarded exactly as parsed.
        Platform.getInstance().track(info.eventName, info.eventDescribe, info.eventParams);
    }

    @Override
    public void showGameHallHome(String json) {
        Platform.getInstance().showGameHallHome();
    }

    @Override
    public void showGameHallBanner(String json) {
        Platform.getInstance().showGameHallBanner();
    }

    @Override
    public void showGameHallBoard(String json) {
        final SQGameHallBoardInfo info = SQGameHallBoardInfo.parseJson(json);
        Platform.getInstance().showGameHallBoard(info.boardId);
    }

    @Override
    public boolean setSDKLanguage(String json) {
        final SQLocaleInfo info = SQLocaleInfo.parseJson(json);
        Locale locale = null;
        // If info or language is null the locale stays null and null is passed on. For example,
        // `{"language":"en"}` with no country builds `Locale("en", "")`.
        if (info != null && info.language != null) {
            if (info.country == null) {
                info.country = "";
            }
            locale = new Locale(info.language, info.country);
        }
        // The boolean result comes straight from the platform.
        return Platform.getInstance().setSdkLanguage(locale);
    }

    @Override
    public void startAppReview(String json) {
        Platform.getInstance().startAppReview(mActivity, mGlobalListener);
    }

    @Override
    public void gameInitStart(String json) {
        // Game-progress milestones ignore the JSON and just signal the agent, in whatever order
        // the game calls them.
        Platform.getInstance().getSdkAgent().gameInit();
    }

    @Override
    public void gameInitSuccess(String json) {
        Platform.getInstance().getSdkAgent().gameInitSuccess();
    }

    @Override
    public void gameSplashScreenStart(String json) {
        Platform.getInstance().getSdkAgent().gameSplashScreenStart();
    }

    @Override
    public void gameSplashScreenSuccess(String json) {
        Platform.getInstance().getSdkAgent().gameSplashScreenSuccess();
    }

    @Override
    public void gameHotfixStart(String json) {
        Platform.getInstance().getSdkAgent().gameHotfixStart();
    }

    @Override
    public void gameHotfixSuccess(String json) {
        Platform.getInstance().getSdkAgent().gameHotfixSuccess();
    }

    @Override
    public void gameServerPageSuccess(String json) {
        // Server-page and role-page "success" map to agent calls without a success suffix.
        Platform.getInstance().getSdkAgent().gameServerPage();
    }

    @Override
    public void gameRolePageSuccess(String json) {
        Platform.getInstance().getSdkAgent().gameRolePage();
    }

    @Override
    public void roleLogout(String json) {
        Platform.getInstance().getSdkAgent().roleLogout(SQOverseasConvert.convertRoleInfoToRoleInfoBean(SQRoleInfo.parseJson(json)));
    }

    @Override
    public void completeTutorial(String json) {
        Platform.getInstance().getSdkAgent().completeTutorial(SQOverseasConvert.convertRoleInfoToRoleInfoBean(SQRoleInfo.parseJson(json)));
    }

    @Override
    public String getUserInfo() {
        SQUserBean sqUserBean = SQOverseasConvert.convertSqUserInfoToSQUserBean(Platform.getInstance().getUserInfo());
        // A null converted user gives an empty string, which is sent to the callback and returned,
        // so both paths see the same value.
        if (sqUserBean == null) {
            mCallback.onGetUserInfo("");
            return "";
        }
        // `String.valueOf` turns whatever `toJson` returns into text; a null would become the text
        // "null".
        String jsonStr = String.valueOf(sqUserBean.toJson());
        mCallback.onGetUserInfo(jsonStr);
        return jsonStr;
    }

    @Override
    public void queryProductDetails(String json) {
        // The JSON is converted to a list of product ids, and the details arrive through the
        // listener's product-details callback.
        final List<String> productIds = SQOverseasConvert.convertJsonToStringArray(json);
        Platform.getInstance().queryProductDetails(productIds, mGlobalListener.mQueryProductDetailsCallback);
    }

    @Override
    public Context attachBaseContext(Context context) {
        // Returns the platform's context, so the host should use this return value in place of the
        // one it passed in.
        return Platform.getInstance().attachBaseContext(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Activity results, permission results, new intents, restarts and back presses are
        // forwarded without change.
        Platform.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Platform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Platform.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        Platform.getInstance().onRestart();
    }

    @Override
    public void onBackPressed() {
        Platform.getInstance().onBackPressed();
    }

    @Override
    public void showExitDialog(String json) {
        // The player's choice in the exit dialog is reported through the listener's exit callback.
        Platform.getInstance().showExitDialog(mGlobalListener.mExitCallback);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Window-focus and configuration events are forwarded together with the stored activity.
        Platform.getInstance().onWindowFocusChanged(mActivity, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Platform.getInstance().onConfigurationChanged(mActivity, newConfig);
    }
}
