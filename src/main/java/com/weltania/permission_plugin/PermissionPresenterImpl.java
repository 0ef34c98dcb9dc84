/*
 * Lists the dangerous permissions a package requests, each checked when already held, and grants a
 * chosen list through PermissionGranter. The constructor registers this presenter with the view.
 * setPackageName must come before loadPermissions or grantPermissions, since both read that field.
 * All results go out through the view, either a list or a toast followed by dismissal, and release
 * drops that view.
 */
package com.weltania.permission_plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionPresenterImpl implements PermissionContract.PermissionPresenter {

    private Context context;

    private PermissionContract.PermissionView view;

    private String packageName;

    public PermissionPresenterImpl(Context context, PermissionContract.PermissionView view) {
        this.context = context;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void loadPermissions() {
        PackageManager pm = context.getPackageManager();
        List<PermissionItem> items = new ArrayList<>();
        String[] permissions;
        try {
            permissions = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is treated like one requesting nothing, so the view gets an empty
            // list.
            permissions = null;
        }

        // requestedPermissions is also null for an installed package that requests no permissions.
        for (String permission : permissions != null ? permissions : new String[0]) {
            try {
                // Permissions unknown to the system throw and are skipped.
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                // Masking keeps only the base protection level, so a dangerous permission with
                // extra flags still matches, while normal ones such as INTERNET and signature ones
                // are left out.
                if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                    items.add(new PermissionItem(permission, info.loadLabel(pm), info.loadDescription(pm),
                            pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // unknown to the system
            }
        }

        view.showPermissions(items);
    }

    @Override
    public void grantPermissions(List<PermissionItem> items) {
        PermissionGranter granter = new PermissionGranter(context);
        // Starts true and ANDs each result, so a single failure shows the failure toast and an
        // empty list counts as success. The &= operator does not short-circuit, so every item is
        // still attempted after a failure.
        boolean granted = true;
        for (PermissionItem item : items) {
            granted &= granter.grantPermission(packageName, item.getName());
        }

        view.showToast(context.getString(granted ? R.string.grant_success : R.string.grant_failure));
        // Dismissal follows either toast.
        view.dismissView();
    }

    @Override
    public void release() {
        view = null;
    }
}
