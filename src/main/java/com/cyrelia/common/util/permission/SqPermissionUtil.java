/*
 * Sorts the wanted permissions into granted and missing, and answers at once when none is missing.
 * Otherwise it asks the activity for the missing ones and keeps the callback and the granted list
 * in static fields. The activity's result must reach onRequestPermissionsResult, which adds what
 * the user allowed to that list and answers once. Only one request waits at a time: a later
 * request replaces the stored callback and list.
 */
package com.cyrelia.common.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions through the activity; the answer comes back through
 * {@link #onRequestPermissionsResult}. Permissions already granted are answered at once.
 */
public class SqPermissionUtil {

    /**
     * The request code the activity's result must carry; results with any other code are ignored.
     */
    public static final int REQUEST_CODE = 3701;

    /**
     * Set only while the system dialog is open, and cleared before answering, so one result
     * answers only once.
     */
    private static OnPermissionCallback sPending;
    private static List<String> sGranted;

    private final Activity mActivity;
    private List<String> mPermissions = new ArrayList<>();

    private SqPermissionUtil(Activity activity) {
        mActivity = activity;
    }

    public static SqPermissionUtil with(Activity activity) {
        return new SqPermissionUtil(activity);
    }

    public SqPermissionUtil permissions(List<String> permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        // A null activity or an empty list returns without ever calling the callback.
        if (mActivity == null || mPermissions.isEmpty()) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (String permission : mPermissions) {
            (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? granted : asked).add(permission);
        }
        if (asked.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        sPending = callback;
        sGranted = granted;
        mActivity.requestPermissions(asked.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Answers the pending request; other request codes are not this util's.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionCallback callback = sPending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        sPending = null;
        List<String> granted = sGranted;
        // all starts false when the arrays differ in length, so 2 permissions with 1 result gives
        // all=false even if that result is a grant.
        boolean all = grantResults.length == permissions.length;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                all = false;
            }
        }
        // When nothing was granted, before or now, the callback is not called at all.
        if (!granted.isEmpty()) {
            callback.onGranted(granted, all);
        }
    }
}
