/*
 * Builds outgoing URLs and shared request parameters for web pages and in-app pay pages.
 * constructWebUrlParam and constructInlinePayUrlParam gather config, device and current-user
 * values into a map and pass it to constructUrlParam. constructUrlParam merges the map into the
 * URL's query through OkHttp's HttpUrl, and falls back to plain string joining in
 * constructUrlParamForce when the URL is empty or will not parse. getCommonParam returns a similar
 * map for callers that attach parameters themselves, and buildWebUrl fills a format template and
 * appends a raw query string.
 */
package com.cyrelia.common.other;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.DeviceUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqLanguageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public class UrlUtil {

    /**
     * Both patterns start with ^ and end in .*, so find() works as a prefix test: http or https
     * followed by the host and path prefix matches, whatever comes after.
     */
    private static final Pattern CUSTOMER_SERVICE_URL_PATTERN_1 = Pattern.compile("^https?://user\\.support-one\\.example/service.*");
    private static final Pattern CUSTOMER_SERVICE_URL_PATTERN_2 = Pattern.compile("^https?://www\\.support-two\\.example/(wap/)?CustomerService.*");

    /**
     * 判断是否是客服的URL
     *
     * @param url url
     * @return true：是
     */
    public static boolean isCustomerServiceUrl(String url) {
        // Null or empty input returns false before any matcher runs, so neither matcher ever
        // receives null.
        boolean result = url != null && !url.isEmpty();
        return result && (CUSTOMER_SERVICE_URL_PATTERN_1.matcher(url).find()
                || CUSTOMER_SERVICE_URL_PATTERN_2.matcher(url).find());
    }

    /**
     * 拼接网页跳转的URL，加上一些默认信息
     *
     * @param context context
     * @param url     原始URL
     * @return 拼接后的URL
     */
    public static String constructWebUrlParam(Context context, String url) {
        SqWanConfigBean sqWanBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfoBean = SqSdkCommonDataRam.getInstance().getSqInfo();
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();

        // With no logged-in user the token is an empty string, not null, so the token key is still
        // sent with an empty value.
        String token = userInfo != null ? userInfo.token : "";

        // HashMap keeps no fixed key order, so callers should not rely on the order of the query
        // parameters in the result.
        Map<String, String> params = new HashMap<>();
        params.put("pid", sqWanBean.getPartner());
        params.put("gid", sqWanBean.getGameId());
        params.put("refer", sqWanBean.getRefer());
        params.put("dev", DevManager.getDev());
        params.put("version", AppUtils.getAppVersionName(context));
        params.put("sversion", sqInfoBean.sdkVersion);
        params.put("locale", SqLanguageUtil.getLanguageAndCountry(context));
        // Seconds since the epoch by integer division, e.g. 1700000000123 ms becomes 1700000000.
        long time = System.currentTimeMillis() / 1000;
        params.put("time", time + "");
        params.put("token", token);
        // When the URL parses, keys already in its query are replaced rather than duplicated,
        // because constructUrlParam uses setQueryParameter.
        String paramsUrl = constructUrlParam(url, params);
        SqLogUtil.e("web Url: " + paramsUrl);
        return paramsUrl;
    }


    /**
     * 拼接支付SDK跳转的URL，加上一些默认信息
     *
     * @param context       context
     * @param url           原始URL
     * @param product_id    商品ID
     * @param ouid          订单号
     * @return 拼接后的URL
     */
    public static String constructInlinePayUrlParam(Context context, String url, String product_id, String ouid) {
        // Sends the same base parameters as constructWebUrlParam plus the product, order and
        // device identifiers, so a change to a shared key must be made in both methods.
        SqWanConfigBean sqWanBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfoBean = SqSdkCommonDataRam.getInstance().getSqInfo();
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();

        String token = userInfo != null ? userInfo.token : "";

        Map<String, String> params = new HashMap<>();
        params.put("pid", sqWanBean.getPartner());
        params.put("gid", sqWanBean.getGameId());
        params.put("refer", sqWanBean.getRefer());
        params.put("dev", DevManager.getDev());
        params.put("version", AppUtils.getAppVersionName(context));
        params.put("sversion", sqInfoBean.sdkVersion);
        params.put("locale", SqLanguageUtil.getLanguageAndCountry(context));
        long time = System.currentTimeMillis() / 1000;
        params.put("time", time + "");
        params.put("token", token);
        params.put("product_id", product_id);
        // The order number passed as ouid is sent under the key moid.
        params.put("moid", ouid);
        params.put("package_name", context.getPackageName());
        params.put("android_id", DevManager.getAndroidId());
        params.put("afid", DevManager.getAfId());
        String paramsUrl = constructUrlParam(url, params);
        SqLogUtil.e("InlinePay Url: " + paramsUrl);
        return paramsUrl;
    }


    /**
     * 强制拼接url参数
     * （此方法已过时，请使用constructUrlParam方法）
     */
    @Deprecated
    private static String constructUrlParamForce(String url, Map<String, String> params) {
        // Null params return the URL unchanged; each entry becomes key=value with no
        // percent-encoding, joined by &, and the trailing & is trimmed.
        if (params != null) {
            String pStr = "";
            for (String key : params.keySet()) {
                pStr += key + "=" + params.get(key) + "&";
            }
            if (pStr.endsWith("&")) {
                pStr = pStr.substring(0, pStr.length() - 1);
            }
            if (!TextUtils.isEmpty(pStr)) {
                // Uses & when the URL already has a ?, otherwise starts a query, e.g. page?x=1
                // plus {y=2} gives page?x=1&y=2, and page plus {y=2} gives page?y=2.
                url += (url.contains("?") ? "&" : "?") + pStr;
            }
        }
        return url;
    }

    /**
     * 拼接url参数
     *
     * @param url    url
     * @param params 参数
     * @return url
     */
    public static String constructUrlParam(String url, Map<String, String> params) {
        // Nothing to add, so the URL comes back as given, including null.
        if (params == null || params.isEmpty()) {
            return url;
        }

        // HttpUrl cannot parse an empty URL, so these go straight to the string fallback, with
        // null turned into an empty base.
        if (url == null || url.isEmpty()) {
            // 强制转换
            return constructUrlParamForce(url == null ? "" : url, params);
        }

        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, such
        // as a relative path or a custom scheme; those also use the string fallback.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // 强制转换
            return constructUrlParamForce(url, params);
        }
        HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
        for (String key : params.keySet()) {
            // Null keys are skipped because setQueryParameter needs a name; it removes any
            // existing values for the key first, so the map overrides the URL's own query.
            if (key != null) {
                httpUrlBuilder.setQueryParameter(key, params.get(key));
            }
        }
        // build() re-serializes with OkHttp's encoding, so values holding spaces or & are
        // percent-encoded on this path.
        return httpUrlBuilder.build().toString();
    }

    /**
     * 获取url拼接的公共参数
     *
     * @param context context
     * @return 公共参数
     */
    public static Map<String, String> getCommonParam(Context context) {

        // Builds a new map on each call; unlike the web URL methods it sends the numeric version
        // code as version and includes no token.
        SqWanConfigBean sqWanBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfoBean = SqSdkCommonDataRam.getInstance().getSqInfo();
        TimeZone timeZone = TimeZone.getDefault();
        Map<String, String> paramsMap = new HashMap<>();
        int versionCode = AppUtils.getAppVersionCode(context, context.getPackageName());
        paramsMap.put("pid", sqWanBean.getPartner());
        paramsMap.put("gid", sqWanBean.getGameId());
        paramsMap.put("refer", sqWanBean.getRefer());
        paramsMap.put("dev", DevManager.getDev());
        paramsMap.put("android_id", DevManager.getAndroidId());
        paramsMap.put("gaid", DevManager.getGaid());
        paramsMap.put("afid", DevManager.getAfId());
        paramsMap.put("version", String.valueOf(versionCode));
        paramsMap.put("sversion", sqInfoBean.sdkVersion);
        paramsMap.put("os", DeviceUtils.getOS());
        paramsMap.put("over", DeviceUtils.getOver());
        paramsMap.put("brand", DeviceUtils.getBrand());
        long time = System.currentTimeMillis() / 1000;
        paramsMap.put("time", String.valueOf(time));
        // Raw offset in seconds, ignoring daylight saving, e.g. UTC+8 gives 28800000 ms / 1000 =
        // 28800.
        paramsMap.put("timezone", timeZone.getRawOffset() / 1000 + "");
        paramsMap.put("locale", SqLanguageUtil.getLanguageAndCountry(context));
        paramsMap.put("country_code", SqLanguageUtil.getCountry(context));
        paramsMap.put("uname", UserInfo.getUname(UserInfoManager.getInstance().getCurrentUser()));
        // Role and server values are sent under two sets of keys, the d-prefixed and the plain
        // ones, and all eight are empty strings when no role is selected.
        RoleInfoBean roleInfoBean = UserInfoManager.getInstance().getCurrentRoleInfo();
        paramsMap.put("drid", roleInfoBean != null ? roleInfoBean.getRoleId() : "");
        paramsMap.put("drname", roleInfoBean != null ? roleInfoBean.getRoleName() : "");
        paramsMap.put("dsid", roleInfoBean != null ? roleInfoBean.getServerId() : "");
        paramsMap.put("dsname", roleInfoBean != null ? roleInfoBean.getServerName() : "");
        paramsMap.put("role_id", roleInfoBean != null ? roleInfoBean.getRoleId() : "");
        paramsMap.put("role_name", roleInfoBean != null ? roleInfoBean.getRoleName() : "");
        paramsMap.put("server_id", roleInfoBean != null ? roleInfoBean.getServerId() : "");
        paramsMap.put("server_name", roleInfoBean != null ? roleInfoBean.getServerName() : "");
        return paramsMap;
    }

    public static String buildWebUrl(String template, String userName, String params) {
        // template needs a format specifier that String.format fills with userName before parsing.
        Uri.Builder uriBuilder = Uri.parse(String.format(template, userName)).buildUpon();

        // params must not be null; an empty string skips parsing and returns the filled template.
        if (!params.isEmpty()) {
            try {
                String[] paramPairs = params.split("&");
                for (String pair : paramPairs) {
                    // Limit 2 keeps any further = in the value, e.g. a=b=c gives key a and value
                    // b=c; pairs without = are dropped.
                    String[] keyValue = pair.split("=", 2);
                    if (keyValue.length == 2) {
                        // appendQueryParameter encodes key and value and keeps repeats, so a key
                        // given twice appears twice.
                        uriBuilder.appendQueryParameter(keyValue[0], keyValue[1]);
                    }
                }
            } catch (Exception e) {
                SqLogUtil.e("buildWebUrl: Failed to parse params - " + e.getMessage());
                // 如果解析失败，回退到原始拼接方式
                return uriBuilder.appendEncodedPath("?" + params).build().toString();
            }
        }

        return uriBuilder.build().toString();
    }

}
