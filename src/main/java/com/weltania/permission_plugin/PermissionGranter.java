/*
 * Grants one runtime permission to another package through DevicePolicyManager and returns the
 * platform's success flag; callers loop over permissions themselves.
 */
package com.weltania.permission_plugin;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

public class PermissionGranter {

    private DevicePolicyManager dpm;

    /**
     * The manager is looked up once and reused for every grant.
     */
    public PermissionGranter(Context context) {
        dpm = context.getSystemService(DevicePolicyManager.class);
    }

    // a delegate of the scope passes no admin
    public boolean grantPermission(String packageName, String permission) {
        return dpm.setPermissionGrantState(null, packageName, permission,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
    }
}
