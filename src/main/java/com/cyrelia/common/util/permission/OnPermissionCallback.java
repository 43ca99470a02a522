/*
 * A single callback that receives the granted permissions together with a flag.
 */
package com.cyrelia.common.util.permission;

import java.util.List;

/**
 * Told which of the asked permissions are granted.
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);
}
