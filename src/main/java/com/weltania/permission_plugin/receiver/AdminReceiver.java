/*
 * Handles a restore-permissions broadcast that lists package names, and grants each listed package
 * every permission it requests. The broadcast is ignored unless it has the expected action and a
 * non-empty list. Grants run only when the delegated scope list contains the permission-grant
 * scope, and a toast reports the outcome.
 */
package com.weltania.permission_plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.weltania.permission_plugin.DelegationHelper;
import com.weltania.permission_plugin.PermissionGranter;
import com.weltania.permission_plugin.R;

import java.util.ArrayList;

public class AdminReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.getAction() == null
                || !intent.getAction().equals("weltania.stopapp.freeze.restore_permissions.action")) {
            return;
        }

        // A missing or empty package list means there is nothing to restore.
        if (intent.getStringArrayListExtra("weltania.stopapp.freeze.restore_permissions.extra") == null
                || intent.getStringArrayListExtra("weltania.stopapp.freeze.restore_permissions.extra").isEmpty()) {
            return;
        }

        Log.d("web", "喵");

        DelegationHelper helper = new DelegationHelper(context);
        PermissionGranter granter = new PermissionGranter(context);

        PackageManager pm = context.getPackageManager();

        ArrayList<String> packageNameList = intent.getStringArrayListExtra("weltania.stopapp.freeze.restore_permissions.extra");

        // Without the scope no grant is tried; the user gets a toast and the broadcast is dropped.
        if (!helper.getDelegatedScopes().contains("delegation-permission-grant")) {
            Toast.makeText(context, R.string.not_grant_permission, Toast.LENGTH_SHORT).show();
            return;
        }

        for (String packageName : packageNameList) {
            PackageInfo info;
            try {
                info = pm.getPackageInfo(packageName,
                        PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }

            // A package that requests no permissions has a null array here, so it is skipped.
            if (info == null || info.requestedPermissions == null) {
                continue;
            }

            for (String permission : info.requestedPermissions) {
                // Each grant is tried on its own, so one failure does not stop the rest; if a
                // package requests three permissions and the second fails, the first and third are
                // still granted.
                try {
                    granter.grantPermission(packageName, permission);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This toast shows after the loop even when some packages were skipped or some grants
        // failed.
        Toast.makeText(context, R.string.stopapp_link, Toast.LENGTH_SHORT).show();

    }
}
