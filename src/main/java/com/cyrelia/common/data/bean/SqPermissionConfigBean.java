/*
 * Keeps the server's permission config in a static instance that save replaces, and answers
 * whether permissions are asked before or after the agreement. On a first start it also records
 * the permission list in preferences.
 */
package com.cyrelia.common.data.bean;

import com.cyrelia.common.util.SqAppFlagUtil;
import com.google.gson.annotations.SerializedName;
import com.sq.sdk.tool.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Which permissions the first start asks for, and whether before or after the agreement.
 */
public class SqPermissionConfigBean {

    /**
     * Not final: save swaps in a new instance, so callers should fetch it through getInstance each
     * time and not keep an old reference.
     */
    private static SqPermissionConfigBean sInstance = new SqPermissionConfigBean();

    @SerializedName("permissions")
    private List<String> permissions;
    /**
     * "before" or "after" the agreement; anything else asks nothing.
     */
    @SerializedName("position")
    private String position;

    public static SqPermissionConfigBean getInstance() {
        return sInstance;
    }

    public static void save(SqPermissionConfigBean bean) {
        // A null bean becomes an empty one, whose null position makes both checks false.
        sInstance = bean != null ? bean : new SqPermissionConfigBean();
    }

    public List<String> getPermissions() {
        return permissions != null ? permissions : new ArrayList<>();
    }

    public boolean canShowAgreementBefore() {
        // Needs both the exact, case-sensitive position and at least one permission, so "before"
        // with an empty list gives false.
        return "before".equals(position) && !getPermissions().isEmpty();
    }

    public boolean canShowAgreementAfter() {
        return "after".equals(position) && !getPermissions().isEmpty();
    }

    /**
     * Keeps, on the first start, which permissions that start asked for.
     */
    public void saveIfFirstOpen() {
        if (SqAppFlagUtil.isFirstOpen()) {
            // Stored as the list's toString, e.g. "[a, b]", or "[]" when there are no permissions.
            SpUtils.getInstance().putString("sq_prefs_sea", "first_open_permissions", getPermissions().toString(), false);
        }
    }
}
