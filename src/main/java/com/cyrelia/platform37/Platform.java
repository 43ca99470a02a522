/*
 * A singleton facade between the game and the SDK: each public flow reports its end to a
 * SqResultListener as a type number, a code (0 on success) and a Bundle. The types are 0 init, 1
 * login, 2 pay, 3 account switch login, 4 share, 5 logout, 6 ad and 7 review. Failures carry a
 * message under KEY_PLATFORM_ERROR_MESSAGE. init must run first, because it stores the listener
 * that login, changeAccount and pay answer through and sets the activity in SqAtyRef. Payment
 * chains the server order, the Google Iap plugin and server verification.
 */
package com.cyrelia.platform37;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.data.share.IShareMedia;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.ShareImageBean;
import com.cyrelia.common.data.share.SharePlatformType;
import com.cyrelia.common.data.share.ShareWebBean;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.httpdns.SqHttpDnsHelper;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.route.FunctionRouterManager;
import com.cyrelia.common.ui.dialog.SqWebDialog;
import com.cyrelia.common.ui.dialog.TipDialog;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqLanguageUtil;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.common.util.permission.SqPermissionUtil;
import com.cyrelia.function.feature.SqPerformFeature;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.function.init.business.PlatformInit;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.http.CombineOrderHttpHelper;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.id.PurchaseId;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.cyrelia.platform37.pay.SqProductDetail;
import com.cyrelia.platform37.user.SqUserInfo;
import com.cyrelia.plugin.PluginManager;
import com.cyrelia.push.sdk.firebase.SqFirebaseMessagingService;
import com.privoza.login.SqLoginManager;
import com.privoza.login.base.ILoginListener;
import com.privoza.login.websocket.SqWs;
import com.privoza.official.function.init.business.ChannelInit;
import com.sq.channel.base.R;
import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.SqLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The platform hub: every game call lands here and is answered through the game's
 * {@link SqResultListener}.
 */
public class Platform {

    private static final Platform sInstance = new Platform();

    public static Platform getInstance() {
        return sInstance;
    }

    private final SqSdkAgent mSdkAgent = new SqSdkAgent();
    /**
     * Set only by init; login, changeAccount and pay answer through it, so they need init first.
     */
    private SqResultListener mResultListener;

    private Platform() {
    }

    /**
     * Activation and update, HttpDNS, channel activation with the agreement and permissions, then
     * the WebSocket; answers type 0.
     */
    public void init(Activity activity, String appKey, SqResultListener listener) {
        // Stored before the steps start, so this field is already set whenever a later flow
        // answers.
        mResultListener = listener;
        // Later flows read the activity from SqAtyRef rather than taking one.
        SqAtyRef.getInstance().setActivity(activity);
        SqSdkCommonDataRam.getInstance().setAppKey(appKey);
        Context context = activity.getApplicationContext();
        EventReporter.getInstance().init(context);
        // Registered before the init steps run, so a tapped push in the launch intent is handled
        // even if init fails.
        watchResumes(activity);
        // Runs in order: PlatformInit, then on success HttpDNS and ChannelInit, then on that
        // success the WebSocket and the answer. The first failure answers type 0 and nothing after
        // it runs.
        new PlatformInit().init(new SdkInitListener() {
            @Override
            public void onInitSuccess() {
                SqHttpDnsHelper.getInstance().initHttpDns();
                new ChannelInit().init(new SdkInitListener() {
                    @Override
                    public void onInitSuccess() {
                        SqWs.getInstance().init(context);
                        // Type 0 with code 0 is the init success.
                        listener.onResult(0, 0, new Bundle());
                    }

                    @Override
                    public void onInitFail(SqInitError error) {
                        fail(listener, error);
                    }
                });
            }

            @Override
            public void onInitFail(SqInitError error) {
                fail(listener, error);
            }
        });
    }

    private static void fail(SqResultListener listener, SqInitError error) {
        SqLogUtil.e("【Init】初始化失败 " + error);
        // The game gets the failure's code, not its step type; an activation refused with server
        // state 500 answers (0, 500, message).
        listener.onResult(0, error.code, errorBundle(error.msg));
    }

    /**
     * Every failure answer in this class is built here, so the game always finds the message under
     * the same key.
     */
    static Bundle errorBundle(String message) {
        Bundle data = new Bundle();
        data.putString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE, message);
        return data;
    }

    /**
     * The activity got a new intent: it becomes the activity's intent, and a tapped push message
     * in it is handled.
     */
    public void onNewIntent(Intent intent) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity != null && intent != null) {
            // Set before the push handling, so the activity passed on already carries the new
            // intent.
            activity.setIntent(intent);
            SqFirebaseMessagingService.notifyActivityResume(activity);
        }
    }

    /**
     * Handles a tapped push message in the intent of the activity shown now and of each activity
     * that resumes later.
     */
    private static void watchResumes(Activity activity) {
        Application app = activity.getApplication();
        // Unregistering first means a second init does not add the hook twice and handle each
        // resume twice.
        app.unregisterActivityLifecycleCallbacks(RESUME_HOOK);
        app.registerActivityLifecycleCallbacks(RESUME_HOOK);
        // Handles the activity at hand directly, since the hook only sees resumes that happen
        // after registration.
        SqFirebaseMessagingService.notifyActivityResume(activity);
    }

    /**
     * Static, so it is shared across init calls; being registered on the Application, it sees
     * every activity's resume, not just the host's.
     */
    private static final Application.ActivityLifecycleCallbacks RESUME_HOOK = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            SqFirebaseMessagingService.notifyActivityResume(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Logs in (auto login with the last user first); answers type 1 with token and user id.
     */
    public void login() {
        // Type 1, with auto login allowed.
        login(true, 1);
    }

    /**
     * Logs out (type 5), then logs in without auto login (type 3).
     */
    public void changeAccount() {
        // The local logout and the type 5 answer come before the new login, so the game sees the
        // logout even if the login then fails or is cancelled.
        UserInfoManager.getInstance().logout();
        EventReporter.getInstance().logout();
        mResultListener.onResult(5, 0, new Bundle());
        login(false, 3);
    }

    /**
     * Shared by login and changeAccount; type is the number the answer carries. On success the
     * bundle holds the token and uid, and on failure the SqLoginError's code and msg.
     */
    private void login(boolean autoLogin, int type) {
        SqLoginManager.getInstance().login(SqAtyRef.getInstance().getActivity(), autoLogin, new ILoginListener() {
            @Override
            public void onSuccess(LoginContext ctx, UserInfo userInfo, boolean isAutoReg) {
                Bundle data = new Bundle();
                data.putString(BundleConstants.KeyBundle.KEY_PLATFORM_TOKEN, userInfo.token);
                data.putString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID, userInfo.uid);
                mResultListener.onResult(type, 0, data);
            }

            @Override
            public void onFail(LoginContext ctx, LoginType loginType, SqLoginError error) {
                mResultListener.onResult(type, error.code, errorBundle(error.msg));
            }
        });
    }

    /** Pay answers: cancelled by the player, no user logged in, a failure that came with no code. */
    static final int PAY_CANCEL = 1000;
    /**
     * These are the same numbers as SqLoginError's CANCEL, NOT_SUPPORT and ERROR_THIRD; only the
     * answer type, 2 here, tells them apart.
     */
    static final int PAY_NOT_LOGGED_IN = 1001;
    static final int PAY_FAIL = 1002;

    /**
     * Pays for the game's order: the server's order, then Google Play Billing (product, purchase),
     * then verify on the server and consume; answers type 2, on success with the game's order id
     * under "dext".
     */
    public void pay(SqPayBean bean) {
        // Checked before any request, so a logged-out user never creates a server order.
        if (UserInfoManager.getInstance().getCurrentUser() == null) {
            mResultListener.onResult(2, PAY_NOT_LOGGED_IN, errorBundle("not logged in"));
            return;
        }
        // The Google plugin must be registered under its desc, since every step below calls it.
        Iap iap = PluginManager.getInstance().getPlugin(Iap.class, PayType.GOOGLE.desc);
        // Steps in order: server order, plugin init, product lookup, purchase. Every failure after
        // the server order goes through purchased.onFail, so the game gets one type 2 answer.
        CombineOrderHttpHelper.createOrder(bean, PayType.GOOGLE, new CombineOrderHttpHelper.Callback<CombineOrderId>() {
            @Override
            public void onSuccess(CombineOrderId orderId) {
                // Built once per order, so failures before and during the purchase answer through
                // the same callback with the same ids.
                Iap.PurchaseCallback purchased = purchaseCallback(iap, orderId, bean.getOrderId());
                iap.init(SQContextWrapper.getApplicationContext(), new Iap.InitCallback() {
                    @Override
                    public void onSuccess(String name) {
                        iap.getProductDetail(bean.getProductId(), new Iap.ProductDetailCallback() {
                            @Override
                            public void onSuccess(String sku, Iap.Product product) {
                                // The server's order id goes with the purchase; the same id is
                                // later sent to verify.
                                iap.purchase(SqAtyRef.getInstance().getActivity(), product, orderId, purchased);
                            }

                            @Override
                            public void onFail(String sku, int code, String message) {
                                // Reuses the purchase failure path, where a code of 0 becomes
                                // PAY_FAIL.
                                purchased.onFail(sku, code, message);
                            }
                        });
                    }

                    @Override
                    public void onFail(String name, int code, String message) {
                        purchased.onFail(name, code, message);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed create answers with CombineOrderHttpHelper's 1005 or 1006.
                mResultListener.onResult(2, code, errorBundle(msg));
            }
        });
    }

    /**
     * The store's answer for the order: a purchase is verified on the server, answered, then
     * consumed (GoogleIap logs the outcome); a failure or cancel is answered.
     */
    Iap.PurchaseCallback purchaseCallback(Iap iap, CombineOrderId orderId, String gameOrderId) {
        return new Iap.PurchaseCallback() {
            @Override
            public void onSuccess(String message, Iap.Purchase purchase) {
                // iap.type() names the store, so verify picks the matching token builder.
                CombineOrderHttpHelper.verify(iap.type(), orderId, purchase, new CombineOrderHttpHelper.Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        Bundle result = new Bundle();
                        // The game gets its own order id back under dext, not the server's.
                        result.putString("dext", gameOrderId);
                        // Answered before consume, so a consume failure cannot change the game's
                        // success; both consume callbacks do nothing here.
                        mResultListener.onResult(2, 0, result);
                        iap.consume(purchase, new Iap.ConsumeCallback() {
                            @Override
                            public void onSuccess(String message, PurchaseId purchaseId) {
                            }

                            @Override
                            public void onFail(String message, int code, String detail) {
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // A failed verify answers failure, and the purchase is not consumed.
                        mResultListener.onResult(2, code, errorBundle(msg));
                    }
                });
            }

            @Override
            public void onFail(String message, int code, String detail) {
                // onFail(msg, 0, "timeout") answers (2, 1002, "timeout"), while a nonzero code is
                // passed through. The game sees detail, not message.
                mResultListener.onResult(2, code != 0 ? code : PAY_FAIL, errorBundle(detail));
            }

            @Override
            public void onCancel(String message) {
                // Always code 1000 with fixed text, whatever message the store gave.
                mResultListener.onResult(2, PAY_CANCEL, errorBundle("cancel"));
            }
        };
    }

    /**
     * The store's details of the products, by product id (products the store lacks are left out),
     * or the failure.
     */
    public void queryProductDetails(List<String> productIds, SqSimpleCallback<Map<String, SqProductDetail>> callback) {
        // Each query inits the plugin first, then asks for all the ids in one call.
        Iap iap = PluginManager.getInstance().getPlugin(Iap.class, PayType.GOOGLE.desc);
        iap.init(SQContextWrapper.getApplicationContext(), new Iap.InitCallback() {
            @Override
            public void onSuccess(String name) {
                iap.getProductDetails(productIds, new Iap.ProductDetailsCallback() {
                    @Override
                    public void onSuccess(String message, List<Iap.Product> products, List<String> invalidSkus) {
                        // Keyed by sku; invalidSkus is not passed on, so a missing id is simply
                        // absent, and a duplicate sku keeps the last product.
                        Map<String, SqProductDetail> details = new HashMap<>();
                        for (Iap.Product product : products) {
                            SqProductDetail detail = new SqProductDetail();
                            detail.productId = product.sku();
                            detail.name = product.name();
                            detail.desc = product.description();
                            detail.price = product.price();
                            detail.priceStr = product.priceStr();
                            detail.currency = product.currency();
                            details.put(detail.productId, detail);
                        }
                        callback.onSuccess(details);
                    }

                    @Override
                    public void onFail(String message, int code, String detail) {
                        // The store's code and detail pass through unchanged, including a code of
                        // 0.
                        callback.onFailed(code, detail);
                    }
                });
            }

            @Override
            public void onFail(String name, int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * The current user, or null when logged out.
     */
    public SqUserInfo getUserInfo() {
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        // A user with no type gets an empty type name.
        return user == null ? null : new SqUserInfo(user.uid, user.type != null ? user.type.name : "");
    }

    /**
     * Shows the SDK's web page with the URL (and the SDK's parameters) on the current activity.
     */
    public void openActionWebView(String url) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity != null) {
            // With no current activity nothing is shown and the caller is not told.
            SqWebDialog.show(activity, url);
        }
    }

    /**
     * Runs an SDK function by name ({@link FunctionRouterManager}); the data's values go as strings.
     */
    public void callDynamicFunction(String type, Map<String, Object> data, SqSimpleCallback<Object> cb) {
        Bundle bundle = new Bundle();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // String.valueOf turns each value into text, so numbers arrive as digits and a
                // null value as "null".
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A null cb stays null through internal.
        FunctionRouterManager.getInstance().call(SqAtyRef.getInstance().getActivity(), type, bundle, internal(cb));
    }

    /**
     * Performs one of {@link PerformFeature.PerformFeatureType}.
     */
    @SuppressWarnings("deprecation")
    public void performFeature(Activity activity, String type, Bundle data, SqSimpleCallback<Bundle> cb) {
        Map<String, Object> param = new HashMap<>();
        if (data != null) {
            for (String key : data.keySet()) {
                // Bundle.get is deprecated, hence the suppression; here the values keep their
                // types, unlike in callDynamicFunction.
                param.put(key, data.get(key));
            }
        }
        SqPerformFeature.getInstance().performFeature(activity, type, param, internal(cb));
    }

    private static <T> SqSimpleInternalCallback<T> internal(SqSimpleCallback<T> cb) {
        // Wraps the game's callback in the SDK's internal type; null in gives null out.
        return cb == null ? null : new SqSimpleInternalCallback<T>() {
            @Override
            public void onSuccess(T data) {
                cb.onSuccess(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                cb.onFailed(code, msg);
            }
        };
    }

    /**
     * Starts the platform app's share screen with the link or the picture; answers type 4 (a
     * missing platform, type, media or app fails).
     */
    public void share(SharePlatformType platform, ShareContentType type, IShareMedia media, SqResultListener listener) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        // Any missing input, including no current activity, answers type 4 with -1 before anything
        // starts.
        if (platform == null || type == null || media == null || activity == null) {
            listener.onResult(4, -1, errorBundle("Nothing to share"));
            return;
        }
        // If the platform's app is not installed, it fails without trying.
        if (!AppUtils.isAppExist(activity, platform.packageName)) {
            listener.onResult(4, -1, errorBundle(platform + " is not installed"));
            return;
        }
        try {
            // setPackage sends the intent straight to that app, with no chooser.
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.packageName);
            if (type == ShareContentType.LINK) {
                // The cast expects media to match type; a mismatch throws ClassCastException,
                // which the catch turns into a type 4 failure.
                ShareWebBean web = (ShareWebBean) media;
                intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                        .putExtra(Intent.EXTRA_TEXT, web.getWebPageUrl());
            } else {
                // Every picture share overwrites this one fixed file in the cache.
                File file = new File(activity.getCacheDir(), "sy37_share/share.png");
                // The folder may not exist yet on the first picture share.
                file.getParentFile().mkdirs();
                // The stream closes before the URI is built, so the file is complete when the
                // other app reads it.
                try (OutputStream out = new FileOutputStream(file)) {
                    ((ShareImageBean) media).getImage().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // getUriForFile throws unless a FileProvider with this authority that covers the
                // cache path is declared; the catch then answers failure.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".sy37.fileprovider", file);
                // The read grant lets the receiving app open the content URI.
                intent.setType("image/png").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(intent);
            // Success means the share screen started, not that the user shared.
            listener.onResult(4, 0, new Bundle());
        } catch (Exception e) {
            SqLogUtil.e("【Share】" + e);
            listener.onResult(4, -1, errorBundle(String.valueOf(e)));
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The host's permission results must arrive here for SqPermissionUtil's pending request to
        // be answered.
        SqPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void manageAccount() {
        openActionWebView(UrlSqPlatform.MANAGE_ACCOUNT);
    }

    public void showGameHallHome() {
        openActionWebView(UrlSqPlatform.GAME_HALL_HOME);
    }

    public void showGameHallBanner() {
        openActionWebView(UrlSqPlatform.GAME_HALL_BANNER);
    }

    public void showGameHallBoard(String boardId) {
        // The board id goes into the board URL as its board_id parameter.
        openActionWebView(UrlUtil.constructUrlParam(UrlSqPlatform.GAME_HALL_BOARD, Collections.singletonMap("board_id", boardId)));
    }

    public SqSdkAgent getSdkAgent() {
        return mSdkAgent;
    }

    /**
     * Reports the game's own event with its description.
     */
    public void track(String eventName, String describe, Map<String, Object> params) {
        // Copies params so the caller's map is not changed; event_describe replaces any entry of
        // that name.
        Map<String, Object> map = params != null ? new HashMap<>(params) : new HashMap<>();
        map.put("event_describe", describe);
        EventReporter.getInstance().report(eventName, map);
    }

    /**
     * Keeps the locale the SDK speaks; null goes back to the device's. True when one was set.
     */
    public boolean setSdkLanguage(Locale locale) {
        SqLanguageUtil.setSdkLocale(locale);
        // The result only says whether a locale was given; null resets the locale and returns
        // false.
        return locale != null;
    }

    public Context attachBaseContext(Context base) {
        // Returns the base context wrapped by SqLanguageUtil.
        return SqLanguageUtil.wrap(base);
    }

    /**
     * Opens the store listing; type 7 success when something handled it.
     */
    public void startAppReview(Activity activity, SqResultListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Checks that some app handles the link before starting it, so the no-store case answers
        // code 1 instead of throwing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            listener.onResult(7, 0, new Bundle());
        } else {
            listener.onResult(7, 1, errorBundle("no store app"));
        }
    }

    /**
     * No ad network is part of the project: type 6 fails.
     */
    public void showRewardedAd(Activity activity, Bundle data, SqResultListener listener) {
        // Always fails at once with code 1, whatever the data.
        listener.onResult(6, 1, errorBundle("no ad"));
    }

    public void showExitDialog(ExitCallback callback) {
        // Uses the activity from SqAtyRef, not a passed one; the sure button answers onExit with
        // an empty bundle, and cancel answers onCancel.
        TipDialog.showTipDialog(SqAtyRef.getInstance().getActivity(),
                SqResUtilEx.getStringById(R.string.sy37_str_exit_title),
                SqResUtilEx.getStringById(R.string.sy37_str_exit_text),
                SqResUtilEx.getStringById(R.string.sy37_str_exit_cancel),
                SqResUtilEx.getStringById(R.string.sy37_str_exit_sure),
                new TipDialog.TipButtonListener() {
                    @Override
                    public void onSureButtonClick(DialogFragment dialog) {
                        callback.onExit(new Bundle());
                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {
                        callback.onCancel();
                    }
                });
    }

    /**
     * Closes the SDK's own top dialog when one shows and may be closed.
     */
    public void onBackPressed() {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        // Walks from the last added fragment down, so the topmost dialog is tried first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // A dialog that cannot be cancelled is skipped, so a cancelable one beneath it closes
            // instead.
            if (fragments.get(i) instanceof DialogFragment && ((DialogFragment) fragments.get(i)).isCancelable()) {
                ((DialogFragment) fragments.get(i)).dismissAllowingStateLoss();
                // At most one dialog closes per press, and the caller is not told whether one did.
                return;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing activity results go to the Google plugin; with no plugin they are dropped.
        Iap iap = PluginManager.getInstance().getPlugin(Iap.class, PayType.GOOGLE.desc);
        if (iap != null) {
            iap.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRestart() {
        // These three hooks only log.
        SqLogUtil.d("onRestart");
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SqLogUtil.d("onWindowFocusChanged " + hasFocus);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SqLogUtil.d("onConfigurationChanged " + newConfig);
    }
}
