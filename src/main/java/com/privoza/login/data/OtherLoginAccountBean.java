/*
 * Remembers which third-party accounts have logged in on this device, in three lists for fb, gp
 * and line, stored as one JSON object under ACCOUNT_SP in the "sq_prefs_sea" preferences. Every
 * public method first reads the whole object through getAccountBean. The save methods add the
 * account if it is absent and write all three lists back through saveAccountBean. The isNew
 * methods only report whether the account is absent. No bean is kept between calls, so the stored
 * string is the only shared state.
 */
package com.privoza.login.data;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginAccountBean {

    private static final String ACCOUNT_SP = "account_sp";

    /**
     * The save methods add an account only when it is absent, so a list has no duplicates unless
     * the stored JSON already had them.
     */
    private ArrayList<String> fb;
    private ArrayList<String> gp;
    private ArrayList<String> line;

    public OtherLoginAccountBean() {
        this.fb = new ArrayList<>();
        this.gp = new ArrayList<>();
        this.line = new ArrayList<>();
    }

    /**
     * Rebuilds a bean from the stored JSON. A missing or empty string gives three empty lists, and
     * a missing key leaves just that list empty. On a JSONException, entries read before the error
     * are kept and the remaining lists stay empty.
     */
    private static OtherLoginAccountBean getAccountBean() {
        OtherLoginAccountBean bean = new OtherLoginAccountBean();
        String jsonStr = SpUtils.getInstance().getString("sq_prefs_sea", ACCOUNT_SP);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject object = new JSONObject(jsonStr);
                if (object.has("fb")) {
                    JSONArray fbArray = object.getJSONArray("fb");
                    for (int i = 0; i < fbArray.length(); i++) {
                        bean.fb.add(fbArray.getString(i));
                    }
                }
                if (object.has("gp")) {
                    JSONArray gpArray = object.getJSONArray("gp");
                    for (int i = 0; i < gpArray.length(); i++) {
                        bean.gp.add(gpArray.getString(i));
                    }
                }
                if (object.has("line")) {
                    JSONArray lineArray = object.getJSONArray("line");
                    for (int i = 0; i < lineArray.length(); i++) {
                        bean.line.add(lineArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Writes all three lists, including empty ones, and replaces the previous stored string. For
     * example, gp ["a"] with the other lists empty is stored as {"fb":[],"gp":["a"],"line":[]}.
     */
    private static void saveAccountBean(OtherLoginAccountBean bean) {
        JSONArray fbArray = new JSONArray();
        if (bean.fb != null && bean.fb.size() > 0) {
            for (String account : bean.fb) {
                fbArray.put(account);
            }
        }
        JSONArray gpArray = new JSONArray();
        if (bean.gp != null && bean.gp.size() > 0) {
            for (String account : bean.gp) {
                gpArray.put(account);
            }
        }

        JSONArray lineArray = new JSONArray();
        if (bean.line != null && bean.line.size() > 0) {
            for (String account : bean.line) {
                lineArray.put(account);
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("fb", fbArray);
            object.put("gp", gpArray);
            object.put("line", lineArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SpUtils.getInstance().putString("sq_prefs_sea", ACCOUNT_SP, object.toString(), true);
    }

    /**
     * Read-modify-write of the whole object. Saving an account that is already stored leaves the
     * list unchanged but still rewrites the string.
     */
    public static void saveGpAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        ArrayList<String> gp = bean.gp;
        if (!gp.contains(account)) {
            gp.add(account);
        }
        saveAccountBean(bean);
    }


    public static void saveFbAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        ArrayList<String> fb = bean.fb;
        if (!fb.contains(account)) {
            fb.add(account);
        }
        saveAccountBean(bean);
    }

    public static void saveLineAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        ArrayList<String> line = bean.line;
        if (!line.contains(account)) {
            line.add(account);
        }
        saveAccountBean(bean);
    }

    /**
     * True when the account is not among the stored gp accounts. With stored gp ["a"], "b" gives
     * true and "a" gives false. The fb and line checks below work the same way on their own lists.
     */
    public static boolean isNewGpAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        ArrayList<String> gp = bean.gp;
        return gp == null || !gp.contains(account);
    }

    public static boolean isNewFbAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        ArrayList<String> fb = bean.fb;
        return fb == null || !fb.contains(account);
    }

    public static boolean isNewLineAccount(String account) {
        OtherLoginAccountBean bean = getAccountBean();
        ArrayList<String> line = bean.line;
        return line == null || !line.contains(account);
    }
}
