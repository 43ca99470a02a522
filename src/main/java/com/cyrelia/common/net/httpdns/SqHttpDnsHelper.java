/*
 * Sets up the SqHttpDns client from the multi-config settings and keeps it in step with the
 * installed app. initHttpDns reads the HttpDns block and returns early when it is missing or
 * invalid. Otherwise it builds the base parameters and config, initialises the SqHttpDns
 * singleton, and clears cached DNS server data when the app version name has changed. It then
 * protects the main host and starts an asynchronous config pull. buildDnsHost separately feeds
 * each non-empty API host into the protect and pre-resolve lists, and the last seen version name
 * is kept in shared preferences under a fixed key.
 */
package com.cyrelia.common.net.httpdns;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.sq.tools.network.httpdns.SqHttpDns;
import com.sq.tools.network.httpdns.SqHttpDnsConfig;
import com.sq.tools.network.httpdns.util.HttpDnsUtil;
import com.sq.tools.network.httpdns.util.VolleyRequest;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.exception.BuglessReporter;
import com.cyrelia.common.net.SqHttpUtil;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.util.SQContextWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SqHttpDnsHelper {

    public static final String TAG = "【DNS】";

    /**
     * volatile so the double-checked locking in getInstance cannot hand out a partly constructed
     * instance to another thread.
     */
    private static volatile SqHttpDnsHelper sInstance = null;

    private SqHttpDnsHelper() {

    }

    /**
     * The unsynchronized check skips locking once the instance exists; the second check inside the
     * lock stops two racing threads from each creating one.
     */
    public static SqHttpDnsHelper getInstance() {
        if (sInstance == null) {
            synchronized (SqHttpDnsHelper.class) {
                if (sInstance == null) {
                    sInstance = new SqHttpDnsHelper();
                }
            }
        }
        return sInstance;
    }

    public void initHttpDns() {
        MultiConfigBean.HttpDnsBean data = SqSdkCommonDataRam.getInstance().getMultiConfig().httpDns;
        // With no config or one that fails is37Valid, nothing below runs: the global switch is not
        // set, init is not called and no pull starts.
        if (data == null || !data.is37Valid()) {
            SqLogUtil.w(TAG + "没有配置dns参数, 不启用");
            return;
        }

        // Enabled unless the system-property switch read by getGlobalDisable is on.
        SqHttpDns.getInstance().setGlobalEnable(!getGlobalDisable());

        Context context = SQContextWrapper.getApplicationContext();

        // An empty stored device id falls back to the Android ID for the dev entry.
        String devId = DevManager.getDev();
        if (TextUtils.isEmpty(devId)) {
            devId = DevManager.getAndroidId();
        }
        // Base parameters handed to init together with the config; gwversion is the installed
        // package's numeric version code as a string.
        Map<String, String> baseInfoMap = new HashMap<>();
        SqWanConfigBean wanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        baseInfoMap.put("pid", wanConfigBean.getPartner());
        baseInfoMap.put("gid", wanConfigBean.getGameId());
        baseInfoMap.put("refer", wanConfigBean.getRefer());
        baseInfoMap.put("dev", devId);
        baseInfoMap.put("sversion", SqSdkCommonDataRam.getInstance().getSqInfo().sdkVersion);
        baseInfoMap.put("gwversion", String.valueOf(AppUtils.getAppVersionCode(context, context.getPackageName())));

        // Routes the library's asynchronous tasks onto ThreadHelper's executor.
        SqHttpDns.getInstance().setExecutor(runnable -> ThreadHelper.getInstance().execute(runnable));
        SqHttpDnsConfig dnsConfig = new SqHttpDnsConfig.Builder()
                .setSecretInfo(data.httpDnsAppId, data.httpDnsAppKey)
                .setTimeOut(5000)
                .setDnsServerIps(data.getIps())
                .setDnsServerHost(data.httpDnsHost)
                .enable(data.enable)
                .build();

        SqHttpDns.getInstance().init(context, dnsConfig, baseInfoMap, new VolleyRequest(SqHttpUtil.getInstance()));

        SqHttpDns.getInstance().setExceptionReporter(new BuglessReporter());

        // 版本升级的时候, 清缓存!
        if (isNewVersion()) {
            // The new version name is stored before clearing, so the clear happens once per
            // upgrade rather than on every start.
            saveCurrentVersion();
            SqHttpDns.getInstance().clearDnsServer();
        }

        // 3、添加主域名到黑名单
        SqHttpDns.getInstance().addProtectMainHost(SqSdkCommonDataRam.getInstance().getMultiConfig().host);

        // 4、拉取dns配置
        pullDnsConfig();
    }

    // 解析需要接管的域名集合, 拉取dns的时候调用
    public void buildDnsHost() {
        // The HashSet removes duplicates, so two API URLs on the same host give one entry in each
        // list.
        HashSet<String> domainSet = new HashSet<>();

        Map<String, String> apiMap = UrlSqPlatform.getAllApis();
        if (apiMap != null) {
            Collection<String> apiCol = apiMap.values();
            for (String api : apiCol) {
                // URLs whose host comes back empty are skipped.
                String host = HttpDnsUtil.getHost(api);
                if (!TextUtils.isEmpty(host)) {
                    domainSet.add(host);
                }
            }
        }

        // 动态域名保护
        SqHttpDns.getInstance().setProtectHosts(new ArrayList(domainSet));

        // 域名预加载
        SqHttpDns.getInstance().setPreResolveHosts(new ArrayList(domainSet));
    }


    public void pullDnsConfig() {
        // Runs the library pull on ThreadHelper, so initHttpDns returns without waiting for it.
        ThreadHelper.getInstance().execute(() -> SqHttpDns.getInstance().pullDnsConfig());
    }

    // 在sp中缓存版本号用于清缓存
    private static final String KEY_LAST_VERSION_NAME = "DNS_LAST_VERSION_NAME";

    /**
     * True only when a stored version name exists and differs from the current one, ignoring case:
     * stored 1.2.0 against current 1.3.0 gives true, and a first run gives false after saving the
     * current name.
     */
    private boolean isNewVersion() {
        String lastVersion = getLastVersion();
        if (TextUtils.isEmpty(lastVersion)) {
            // 首次运行时记录当前版本, 以便之后能识别升级
            saveCurrentVersion();
            return false;
        }
        String curVersion = AppUtils.getAppVersionName(SQContextWrapper.getApplicationContext());
        return !lastVersion.equalsIgnoreCase(curVersion);
    }

    private String getLastVersion() {
        return SpUtils.getInstance().getString("sq_prefs_sea", KEY_LAST_VERSION_NAME, null);
    }

    private void saveCurrentVersion() {
        Context context = SQContextWrapper.getApplicationContext();
        String curVersion = AppUtils.getAppVersionName(context);
        SpUtils.getInstance().putString("sq_prefs_sea", KEY_LAST_VERSION_NAME, curVersion, true);
    }


    /**
     * Log.isLoggable reads the log.tag.cyrelia.httpdns.disable system property, so setting it to
     * DEBUG or lower turns HttpDns off.
     */
    private boolean getGlobalDisable() {
        if (Log.isLoggable("cyrelia.httpdns.disable", Log.DEBUG)) {
            SqLogUtil.w(TAG + "全局关闭HttpDns功能");
            return true;
        } else {
            return false;
        }
    }
}
