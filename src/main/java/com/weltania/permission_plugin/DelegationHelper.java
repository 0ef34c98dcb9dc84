/*
 * Reports which device-policy scopes have been delegated to this app, and finds a package with an
 * activity for the add-delegation action. Delegation counts as available whenever such an activity
 * resolves, whether or not any scope is held.
 */
package com.weltania.permission_plugin;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class DelegationHelper {

    private Context context;

    public DelegationHelper(Context context) {
        this.context = context;
    }

    public List<String> getDelegatedScopes() {
        // The admin is null because this app asks as the delegate about its own package.
        return context.getSystemService(DevicePolicyManager.class).getDelegatedScopes(null, context.getPackageName());
    }

    public String getDelegationPackage() {
        ResolveInfo info = context.getPackageManager()
                .resolveActivity(new Intent("android.app.develop.action.ADD_APP_DELEGATION"), 0);
        // Null when no activity resolves the action.
        return info != null ? info.activityInfo.packageName : null;
    }

    public boolean isDelegationAvailable() {
        return getDelegationPackage() != null;
    }
}
