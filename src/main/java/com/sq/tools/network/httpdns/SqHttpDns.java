/*
 * Resolves hosts for OkHttp from answers fetched over HTTP. init loads the saved answers from
 * SharedPreferences. pullDnsConfig queries the DNS servers on the executor, merges each reply into
 * mAnswers and writes the map back to disk. lookup serves a host from mAnswers only when HttpDNS
 * is on and the host is taken over; otherwise it falls back to Dns.SYSTEM. init and setExecutor
 * must come before pullDnsConfig.
 */
package com.sq.tools.network.httpdns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tools.network.httpdns.util.VolleyRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import okhttp3.Dns;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HttpDNS client and OkHttp's {@link Dns}: asks the configured DNS server over HTTP for the
 * addresses of the hosts it takes over (the protected hosts, never a protected main host) and
 * keeps the answers, also on disk. Every other host, and a taken-over host without an answer, is
 * resolved by the system.
 */
public class SqHttpDns implements Dns {

    private static final String TAG = "【HttpDns】";
    private static final String SP_NAME = "sq_http_dns";
    private static final String KEY_ANSWERS = "answers";
    private static final SqHttpDns sInstance = new SqHttpDns();

    /**
     * Where the client's caught exceptions are reported.
     */
    public interface ExceptionReporter {
        void report(Throwable e, String msg);
    }

    /**
     * Maps each host to its addresses. lookup reads it on OkHttp's threads while resolve writes it
     * on the executor, hence the concurrent map; a put replaces one host's list and leaves the
     * others.
     */
    private final Map<String, List<InetAddress>> mAnswers = new ConcurrentHashMap<>();
    /**
     * Hosts that are never taken over, even when also protected, and that are left out of
     * pre-resolve queries.
     */
    private final Set<String> mMainHosts = ConcurrentHashMap.newKeySet();
    /**
     * The setters replace these lists whole and do not copy them, so a caller's later changes to a
     * list show through.
     */
    private volatile List<String> mProtectHosts = new ArrayList<>();
    private volatile List<String> mPreResolveHosts = new ArrayList<>();
    private volatile boolean mGlobalEnable = true;
    private volatile SqHttpDnsConfig mConfig;
    private Context mContext;
    private Map<String, String> mBaseInfo;
    private VolleyRequest mRequest;
    private Executor mExecutor;
    private ExceptionReporter mReporter;

    public static SqHttpDns getInstance() {
        return sInstance;
    }

    private SqHttpDns() {
    }

    public void setGlobalEnable(boolean enable) {
        mGlobalEnable = enable;
    }

    public void setExecutor(Executor executor) {
        mExecutor = executor;
    }

    public void setExceptionReporter(ExceptionReporter reporter) {
        mReporter = reporter;
    }

    /**
     * Takes the config, the device fields sent with every query and the way to send it, and
     * loads the answers kept on disk.
     */
    public void init(Context context, SqHttpDnsConfig config, Map<String, String> baseInfo, VolleyRequest request) {
        mContext = context;
        mBaseInfo = baseInfo;
        mRequest = request;
        mConfig = config;
        try {
            // The saved form is one JSON object that maps each host to an array of address
            // strings, as save writes it; a missing key yields an empty object.
            JSONObject saved = new JSONObject(prefs().getString(KEY_ANSWERS, "{}"));
            for (Iterator<String> it = saved.keys(); it.hasNext(); ) {
                String host = it.next();
                mAnswers.put(host, toAddresses(host, saved.getJSONArray(host)));
            }
        } catch (Exception e) {
            SqLogUtil.w(TAG + "缓存读取失败: " + e);
        }
    }

    /**
     * Forgets every answer, in memory and on disk.
     */
    public void clearDnsServer() {
        mAnswers.clear();
        prefs().edit().remove(KEY_ANSWERS).apply();
    }

    public void addProtectMainHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            mMainHosts.add(host);
        }
    }

    public void setProtectHosts(List<String> hosts) {
        mProtectHosts = hosts;
    }

    public void setPreResolveHosts(List<String> hosts) {
        mPreResolveHosts = hosts;
    }

    /**
     * Asks the DNS server, in the background, for the pre-resolve hosts (main hosts left out) and
     * keeps the answers.
     */
    public void pullDnsConfig() {
        List<String> hosts = new ArrayList<>(mPreResolveHosts);
        // The copy keeps removeAll from changing the caller's list. For example, pre-resolve hosts
        // [a, b, m] with main host m query a,b.
        hosts.removeAll(mMainHosts);
        mExecutor.execute(() -> resolve(hosts));
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (isTakenOver(hostname)) {
            List<InetAddress> answer = mAnswers.get(hostname);
            // A host without an answer falls through to the system, so a cleared cache or a failed
            // query loses only HttpDNS, not resolution.
            if (answer != null) {
                SqLogUtil.d(TAG + hostname + " -> " + answer);
                return answer;
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }

    private boolean isTakenOver(String host) {
        // The config is read once into a local, so a concurrent init cannot swap it between the
        // null check and the field reads.
        SqHttpDnsConfig config = mConfig;
        return mGlobalEnable && config != null && config.enable
                && mProtectHosts.contains(host) && !mMainHosts.contains(host);
    }

    /**
     * Tries each DNS server (ips first, then host) until one answers.
     */
    private void resolve(List<String> hosts) {
        SqHttpDnsConfig config = mConfig;
        if (!mGlobalEnable || config == null || !config.enable || hosts.isEmpty()) {
            return;
        }
        List<String> servers = new ArrayList<>(config.dnsServerIps);
        if (!TextUtils.isEmpty(config.dnsServerHost)) {
            servers.add(config.dnsServerHost);
        }
        Map<String, String> params = new HashMap<>(mBaseInfo);
        // All hosts go in one query; for example, [a.com, b.com] becomes host=a.com,b.com.
        String host = TextUtils.join(",", hosts);
        String time = String.valueOf(System.currentTimeMillis());
        params.put("appid", config.appId);
        params.put("host", host);
        params.put("t", time);
        // The sign is the hex MD5 of appId, host, t and appKey joined without separators; t is the
        // current time in milliseconds.
        params.put("sign", ByteString.encodeUtf8(config.appId + host + time + config.appKey).md5().hex());
        // This stays the reported error only when there are no servers; otherwise the last
        // server's exception replaces it.
        Exception failure = new UnknownHostException("no DNS server");
        for (String server : servers) {
            try {
                JSONObject reply = new JSONObject(mRequest.post("http://" + server + "/httpdns/resolve", params, config.timeOut));
                // A reply whose state is not 1 counts as a failure, and the loop moves on to the
                // next server.
                if (reply.optInt("state") != 1) {
                    throw new IllegalStateException(server + ": " + reply.optString("msg"));
                }
                JSONObject data = reply.getJSONObject("data");
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String name = it.next();
                    // If one host's array fails to convert, hosts already put stay in memory,
                    // nothing is saved, and the next server is tried.
                    mAnswers.put(name, toAddresses(name, data.getJSONArray(name)));
                }
                save();
                SqLogUtil.i(TAG + "解析完成: " + data);
                // The first server that answers ends the loop; later servers are not asked.
                return;
            } catch (Exception e) {
                failure = e;
            }
        }
        SqLogUtil.w(TAG + "解析失败: " + failure);
        if (mReporter != null) {
            mReporter.report(failure, TAG + "解析失败: " + host);
        }
    }

    private static List<InetAddress> toAddresses(String host, JSONArray ips) throws Exception {
        List<InetAddress> addresses = new ArrayList<>();
        for (int i = 0; i < ips.length(); i++) {
            // getByName parses each string, and getByAddress pairs its bytes with host, so the
            // address carries the queried name.
            addresses.add(InetAddress.getByAddress(host, InetAddress.getByName(ips.getString(i)).getAddress()));
        }
        return addresses;
    }

    /**
     * Writes the whole map, not only the new reply, in the form init reads; apply stores it
     * asynchronously.
     */
    private void save() throws Exception {
        JSONObject saved = new JSONObject();
        for (Map.Entry<String, List<InetAddress>> e : mAnswers.entrySet()) {
            JSONArray ips = new JSONArray();
            for (InetAddress address : e.getValue()) {
                ips.put(address.getHostAddress());
            }
            saved.put(e.getKey(), ips);
        }
        prefs().edit().putString(KEY_ANSWERS, saved.toString()).apply();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
