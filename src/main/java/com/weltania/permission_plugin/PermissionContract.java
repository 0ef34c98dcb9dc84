/*
 * Declares the two roles for listing and granting a package's permissions: the view shows results,
 * toasts and dismissal, and the presenter loads or grants for a package it is given.
 */
package com.weltania.permission_plugin;

import java.util.List;

public interface PermissionContract {

    interface PermissionView {
        void showToast(String msg);
        void dismissView();
        void showPermissions(List<PermissionItem> items);
        void setPresenter(PermissionPresenter presenter);
    }

    interface PermissionPresenter {
        void setPackageName(String packageName);
        void loadPermissions();
        void grantPermissions(List<PermissionItem> items);
        void release();
    }
}
