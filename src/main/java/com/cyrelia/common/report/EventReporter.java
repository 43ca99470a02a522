/*
 * Fans analytics calls out to a list of reporters, which the constructor fills with one reporter,
 * and enriches every event before sending it. init initializes each reporter and only then sets
 * super properties built from device, network, config and app data, including a per-process
 * session id. report only logs events in debuggable builds; otherwise it adds user and role fields
 * (except for some event keys), an event time, a cp_test flag and device identifiers, then hands
 * the same map to every reporter. The other methods forward state changes or wrap report with
 * fixed event names.
 */
package com.cyrelia.common.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.DeviceUtils;
import com.sq.sdk.tool.util.RandomUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tools.report.event.IEventReporter;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.report.thinkingdata.ThinkingDataReporter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqLanguageUtil;
import com.cyrelia.common.util.SqNwkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class EventReporter implements IEventReporter {
    private static volatile EventReporter sInstance;
    private final List<IEventReporter> mReporters = new ArrayList<>();
    private final String mSession;

    private EventReporter() {
        // The first 10 characters of a random UUID followed by the current millis, e.g. 3f2a9c1e-4
        // plus 1700000000123; it stays the same for the life of this singleton.
        mSession = UUID.randomUUID().toString().substring(0, 10) + System.currentTimeMillis();
        mReporters.add(new ThinkingDataReporter());
    }

    public static EventReporter getInstance() {
        if (sInstance == null) {
            synchronized (EventReporter.class) {
                if (sInstance == null) {
                    sInstance = new EventReporter();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        for (IEventReporter reporter : mReporters) {
            reporter.init(context);
        }
        // Super properties are computed once here, so ip, network_type and request_id keep their
        // init-time values for later events unless setSuperProperties is called again.
        setSuperProperties(createSuperProperties());
    }

    @Override
    public void setAccountId(String accountId) {
        for (IEventReporter reporter : mReporters) {
            reporter.setAccountId(accountId);
        }
    }

    private Map<String, Object> createSuperProperties() {
        final Context context = SQContextWrapper.getApplicationContext();
        Map<String, Object> superProperties = new HashMap<>();
        SqWanConfigBean wanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfoBean = SqSdkCommonDataRam.getInstance().getSqInfo();
        int versionCode = AppUtils.getAppVersionCode(context, context.getPackageName());
        // country and country_code hold the same value.
        superProperties.put("country", SqLanguageUtil.getCountry(context));
        superProperties.put("country_code", SqLanguageUtil.getCountry(context));
        // The zone ID string, unlike the offset in seconds that UrlUtil.getCommonParam sends under
        // the same name.
        superProperties.put("timezone", TimeZone.getDefault().getID());
        superProperties.put("ip", SqNwkUtil.getIPAddress(context));
        superProperties.put("network_type", SqNwkUtil.getNetType(context));
        superProperties.put("os", DeviceUtils.getOS());
        superProperties.put("os_version", DeviceUtils.getOver());
        superProperties.put("phone_brand", DeviceUtils.getBrand());
        superProperties.put("phone_model", DeviceUtils.getModel());

        superProperties.put("dpi", DeviceUtils.getDensity(context));
        superProperties.put("screen_width", DeviceUtils.getWpixels(context));
        superProperties.put("screen_height", DeviceUtils.getHpixels(context));
        superProperties.put("ram", DeviceUtils.getRamTotal(context));
        superProperties.put("sd_memory", DeviceUtils.getMemoryInfo(context));
        superProperties.put("sim", String.valueOf(DeviceUtils.getSimCount(context)));
        superProperties.put("isSimulator", DeviceUtils.isEmulator(context));
        // Stored as 1 or 0 rather than as a boolean.
        superProperties.put("isProxy", SqNwkUtil.vpnActive(context) ? 1 : 0);
        superProperties.put("gid", wanConfigBean.getGameId());
        superProperties.put("refer", wanConfigBean.getRefer());
        superProperties.put("pid", wanConfigBean.getPartner());
        superProperties.put("version", String.valueOf(versionCode));
        superProperties.put("apk_name", context.getPackageName());
        superProperties.put("game_name", AppUtils.getAppLabel(context, context.getPackageName()));
        superProperties.put("sversion", sqInfoBean.sdkVersion);
        superProperties.put("cpu_hardware", Build.HARDWARE);
        superProperties.put("cpu_Ghz", DeviceUtils.getMaxCPU());
        superProperties.put("cpu_core", DeviceUtils.availableProcessors());
        // Holds the primary ABI string, e.g. arm64-v8a, not a boolean, despite the key.
        superProperties.put("cpu_is_x86", Build.CPU_ABI);
        superProperties.put("last_open_phone_ts", DeviceUtils.getBootTime());
        superProperties.put("process_session", mSession);
        // One request id is made at init and shared by every later event through the super
        // properties.
        superProperties.put("request_id", generateRequestId());
        return superProperties;
    }

    /**
     * Does the same as setAccountId; logout passes null to clear the account on every reporter.
     */
    public void login(String uid) {
        for (IEventReporter reporter : mReporters) {
            reporter.setAccountId(uid);
        }
    }

    public void logout() {
        for (IEventReporter reporter : mReporters) {
            reporter.setAccountId(null);
        }
    }

    @Override
    public void setSuperProperties(Map<String, Object> map) {
        for (IEventReporter reporter : mReporters) {
            reporter.setSuperProperties(map);
        }
    }

    @Override
    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        for (IEventReporter reporter : mReporters) {
            reporter.setDynamicSuperPropertiesTracker(tracker);
        }
    }

    @Override
    public void report(String key, Map<String, Object> map) {
        // FLAG_DEBUGGABLE on the app's own ApplicationInfo decides: in debuggable builds the event
        // is logged and then dropped, never forwarded.
        int debugFlag = (SQContextWrapper.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        if (debugFlag != 0) {
            SqLogUtil.v("【Report Debug】触发上报" + key + (map != null ? ", params=" + map : ""));
            return;
        }
        SqLogUtil.v("【Report】触发上报" + key + (map != null ? ", params=" + map : ""));
        // game_init_invoke and keys starting with enc_ or dec_ skip user and role fields; key must
        // be non-null here.
        if(!key.equals("game_init_invoke") && !key.startsWith("enc_") && !key.startsWith("dec_")) {
            map = addUserInfo(map);
        }
        // Order matters: uid, role fields, event_date and cp_test use putIfAbsent so caller values
        // win, while addDeviceInfo runs last with put, so dev, afid, gaid and android_id overwrite
        // any caller values.
        map = addEventDate(map);
        map = addCPTestEvents(map);
        map = addDeviceInfo(map);
        for (IEventReporter reporter : mReporters) {
            // The same map instance, possibly the caller's own map changed in place, goes to every
            // reporter.
            reporter.report(key, map);
        }
    }

    @Override
    public void flush() {
        for (IEventReporter reporter : mReporters) {
            reporter.flush();
        }
    }

    @Override
    public void setUserConsent(Map<String, Boolean> consentMap) {
        for (IEventReporter reporter : mReporters) {
            reporter.setUserConsent(consentMap);
        }
    }

    /**
     * 添加设备标识参数
     */
    private Map<String, Object> addDeviceInfo(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("dev", DevManager.getDev());
        params.put("afid", DevManager.getAfId());
        params.put("gaid", DevManager.getGaid());
        params.put("android_id", DevManager.getAndroidId());
        return params;
    }

    private Map<String, Object> addEventDate(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Milliseconds, e.g. 1700000000123, unlike the seconds UrlUtil puts in time.
        putIfAbsent(params, "event_date", System.currentTimeMillis());
        return params;
    }

    private Map<String, Object> addUserInfo(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        UserInfo currentUser = UserInfoManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            putIfAbsent(params, "uid", currentUser.uid);
        }
        RoleInfoBean currentRoleInfo = UserInfoManager.getInstance().getCurrentRoleInfo();
        if (currentRoleInfo != null) {
            putIfAbsent(params, "role_id", currentRoleInfo.getRoleId());
            putIfAbsent(params, "role_name", currentRoleInfo.getRoleName());
            putIfAbsent(params, "role_level", currentRoleInfo.getRoleLevel());
            putIfAbsent(params, "vip_level", currentRoleInfo.getVipLevel());
            putIfAbsent(params, "server_id", currentRoleInfo.getServerId());
            putIfAbsent(params, "server_name", currentRoleInfo.getServerName());
        }
        return params;
    }

    private Map<String, Object> addCPTestEvents(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Read on every event; when not disabled, cp_test is the string true.
        boolean cpTestDisabled = SqSdkCommonDataRam.getInstance().getMultiConfig().cpTestEventsDisabled;
        if (!cpTestDisabled) {
            putIfAbsent(params, "cp_test", "true");
        }
        return params;
    }

    private String generateRequestId() {
        StringBuilder builder = new StringBuilder();
        // Format android-pid-millis-random, e.g. android-1234-1700000000123 followed by
        // RandomUtils.randomData(16).
        builder.append("android-").append(Process.myPid()).append("-")
                .append(System.currentTimeMillis()).append("-").append(RandomUtils.randomData(16));
        return builder.toString();
    }

    private void putIfAbsent(Map<String, Object> params, String key, Object value) {
        // containsKey is used, so a key already mapped to null is also left alone.
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }

    /**
     * A null map is accepted, because each add step in report creates a HashMap.
     */
    public void report(String action) {
        report(action, null);
    }

    public void reportAppStart() {
        report("app_start");
    }

    public void reportBtnClick(String btn_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("btn_id", btn_id);
        report("sdk_btn_click", params);
    }

    public void reportBtnClick(String btn_id, String page) {
        Map<String, Object> params = new HashMap<>();
        params.put("btn_id", btn_id);
        params.put("page", page);
        report("sdk_btn_click", params);
    }

    /**
     * A caller's map is reused: btn_id is overwritten and report adds its fields to that same map.
     */
    public void reportBtnClick(String btn_id, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("btn_id", btn_id);
        report("sdk_btn_click", params);
    }

    public void reportWebShow(String name, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("view_name", name);
        report("sdk_webview_show", params);
    }

    public void reportPageShow(String pageName) {
        // Passes null, which the two-argument version replaces with a new map.
        reportPageShow(pageName, null);
    }

    public void reportPageShow(String pageName, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("page_name", pageName);
        report("sdk_page_show", params);
    }
}
