/*
 * Shows a cancel/OK checklist of an app's permissions and grants the ones the user checks, working
 * with a presenter that loads the items and performs the grants. The activity only goes ahead when
 * it was started with the show-app-info action and a package name, and when the delegated scope
 * list contains the permission-grant scope. Otherwise it finishes at once, first asking the
 * delegation package to add the delegation when one is available. The presenter links itself back
 * through setPresenter, and it calls showPermissions, showToast and dismissView.
 */
package com.weltania.permission_plugin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.weltania.permission_plugin.DelegationHelper;
import com.weltania.permission_plugin.MultiChoiceDialog;
import com.weltania.permission_plugin.PermissionContract;
import com.weltania.permission_plugin.PermissionItem;
import com.weltania.permission_plugin.PermissionPresenterImpl;
import com.weltania.permission_plugin.R;

import java.util.List;

public class PermissionActivity extends Activity implements PermissionContract.PermissionView {

    private MultiChoiceDialog dialog;

    private PermissionContract.PermissionPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DelegationHelper helper = new DelegationHelper(this);

        String action = getIntent() != null ? getIntent().getAction() : null;
        // Any other launch action, or none, means the dialog is not shown and the activity
        // finishes below.
        boolean shouldShowDialog = action != null && action.equals(Intent.ACTION_SHOW_APP_INFO);

        // Without the scope the dialog is never shown, even when the action matched.
        if (!helper.getDelegatedScopes().contains("delegation-permission-grant")) {
            shouldShowDialog = false;
            if (helper.isDelegationAvailable()) {
                String pkg = helper.getDelegationPackage();
                // Opens the delegation package's screen in its own task, so the user can grant the
                // scope there while this activity finishes.
                Intent intent = new Intent("android.app.develop.action.ADD_APP_DELEGATION")
                        .setPackage(pkg)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                showToast(getString(R.string.not_grant_permission));
            } else {
                showToast(getString(R.string.center_app_not_installed));
            }
        }

        // Names the app whose permissions are listed and granted; without it there is nothing to
        // show.
        String packageName = getIntent().getStringExtra(Intent.EXTRA_PACKAGE_NAME);
        if (packageName == null) {
            shouldShowDialog = false;
        }

        if (!shouldShowDialog) {
            finish();
            return;
        }

        // the presenter registers itself through setPresenter
        new PermissionPresenterImpl(this, this);

        // The presenter field is filled during the constructor call above, so it must come before
        // this use.
        presenter.setPackageName(packageName);

        // The dialog must exist before loading, because showPermissions drops any items that
        // arrive while the dialog is null.
        showDialog();
        presenter.loadPermissions();
    }

    private void showDialog() {
        dialog = new MultiChoiceDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setCancelable(false);
        dialog.setNegativeButton(android.R.string.cancel, this::onCancelClicked);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
        // The button is fetched after show(), and its listener is replaced, so pressing OK only
        // starts the grant and leaves the dialog open until dismissView closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        presenter.grantPermissions(dialog.getSelectedItems());
    }

    /**
     * Cancelling ignores the current selection and grants nothing.
     */
    private void onCancelClicked(DialogInterface dialog, List selectedItems) {
        finish();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dismissView() {
        dialog.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is still null when onCreate finished early, so release only runs when one
        // was created.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void showPermissions(List<PermissionItem> items) {
        if (dialog == null) {
            // dialog not created
            return;
        }

        // An empty list only raises a toast and leaves the dialog open with no rows.
        if (items.size() == 0) {
            showToast(getString(R.string.app_permission_size_zero));
        } else {
            dialog.setItems(items);
        }
    }

    @Override
    public void setPresenter(PermissionContract.PermissionPresenter presenter) {
        this.presenter = presenter;
    }
}
