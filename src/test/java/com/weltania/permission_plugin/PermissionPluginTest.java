/*
 * Robolectric tests that drive PermissionActivity and the restore broadcast against a fake profile
 * owner and an installed package that requests four permissions. A tryout scope() call grants this
 * app the permission-grant scope where a test needs it. Each test then opens the activity or sends
 * the broadcast and checks the dialog rows, the grant state recorded in the shadow manager, the
 * latest toast and whether the activity finishes.
 */
package com.weltania.permission_plugin;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.content.pm.*;
import android.support.v7.widget.RecyclerView;

import com.weltania.permission_plugin.activity.PermissionActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PermissionPluginTest.DelegateShadow.class)
public class PermissionPluginTest {

    /**
     * setUp installs this as profile owner, and scope() delegates from it.
     */
    private static final ComponentName OWNER = new ComponentName("com.example.owner", ".Admin");
    private static final String APP = "com.example.app";

    // Robolectric refuses the null admin that Android takes from a delegate
    @Implements(DevicePolicyManager.class)
    public static class DelegateShadow extends ShadowDevicePolicyManager {
        @Implementation
        protected boolean setPermissionGrantState(ComponentName admin, String pkg, String permission, int state) {
            // Forwarding with OWNER lets the shadow record the grant under the target package,
            // which granted() reads back.
            return super.setPermissionGrantState(OWNER, pkg, permission, state);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    private PermissionActivity activity;

    @Before
    public void setUp() {
        shadowOf(dpm).setProfileOwner(OWNER);
        // Registered with the default protection level, which is normal, so the presenter leaves
        // INTERNET out of the list.
        PermissionInfo internet = new PermissionInfo();
        internet.name = INTERNET;
        shadowOf(app.getPackageManager()).addPermissionInfo(internet);
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        // unknown, held, not held, normal
        info.requestedPermissions = new String[] {"com.example.X", READ_CONTACTS, WRITE_CALENDAR, INTERNET};
        // Flags line up with permissions by index, so only READ_CONTACTS starts held, and its row
        // starts checked.
        info.requestedPermissionsFlags = new int[] {0, PackageInfo.REQUESTED_PERMISSION_GRANTED, 0, 0};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void scope() {
        // Without this call the tests expect the missing-scope path instead of the dialog.
        dpm.setDelegatedScopes(OWNER, app.getPackageName(), Arrays.asList("delegation-permission-grant"));
    }

    private MultiChoiceDialog open(String packageName) {
        activity = Robolectric.buildActivity(PermissionActivity.class,
                new Intent(Intent.ACTION_SHOW_APP_INFO).putExtra(Intent.EXTRA_PACKAGE_NAME, packageName)).setup().get();
        // Idles the main looper so work queued during setup runs before the latest dialog is
        // fetched.
        ShadowLooper.idleMainLooper();
        return (MultiChoiceDialog) ShadowDialog.getLatestDialog();
    }

    private static RecyclerView list(MultiChoiceDialog dialog) {
        // The dialog's view is the RecyclerView set in the MultiChoiceDialog constructor.
        return (RecyclerView) shadowOf(dialog).getView();
    }

    private boolean granted(String permission) {
        return shadowOf(dpm).isPermissionGranted(APP, permission);
    }

    private void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogListsRuntimePermissionsTapsToggleThemOkGrants() {
        scope();
        MultiChoiceDialog dialog = open(APP);
        // Two rows remain, READ_CONTACTS and then WRITE_CALENDAR; the unknown permission and
        // normal INTERNET are dropped.
        assertEquals(2, list(dialog).getChildCount());
        assertTrue(shadowOf(list(dialog)).innerText()
                .matches("read your contacts Allows .* add or modify calendar .* Allows .*"));

        // uncheck the held one, check the other
        list(dialog).getChildAt(0).performClick();
        list(dialog).getChildAt(1).performClick();
        dialog.getButton(MultiChoiceDialog.BUTTON_POSITIVE).performClick();
        // Only checked items reach grantPermissions, so READ_CONTACTS, unchecked by the first
        // click, is not granted through the shadow manager.
        assertTrue(granted(WRITE_CALENDAR) && !granted(READ_CONTACTS));
        assertToast(R.string.grant_success);
        assertTrue(activity.isFinishing());

        // A package that is not installed yields an empty list, which the test expects to be
        // reported with the zero-size toast.
        open("com.example.none");
        assertToast(R.string.app_permission_size_zero);
    }

    @Test
    public void cancelFinishesAndGrantsNothing() {
        scope();
        open(APP).getButton(MultiChoiceDialog.BUTTON_NEGATIVE).performClick();
        // Lets work queued by the cancel click run before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing() && !granted(READ_CONTACTS));
    }

    @Test
    public void withoutScopeStartsCenterAppOrToastsItMissing() {
        open(APP);
        assertToast(R.string.center_app_not_installed);

        // The same action string that DelegationHelper resolves, so before this resolver is added
        // getDelegationPackage returns null.
        Intent delegation = new Intent("android.app.develop.action.ADD_APP_DELEGATION");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(delegation,
                ShadowResolveInfo.newResolveInfo("Center", "com.example.center"));
        open(APP);
        // filterEquals compares action, package and the other filter fields but ignores extras.
        assertTrue(shadowOf(activity).getNextStartedActivity().filterEquals(delegation.setPackage("com.example.center")));
        assertToast(R.string.not_grant_permission);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreGrantsRequestedPermissionsWithScope() {
        // Lists a package that is not installed before APP, so the restore path has to get past
        // it.
        Intent intent = new Intent("weltania.stopapp.freeze.restore_permissions.action").putStringArrayListExtra(
                "weltania.stopapp.freeze.restore_permissions.extra",
                new ArrayList<>(Arrays.asList("com.example.none", APP)));
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // Without the scope nothing is granted and the not-granted toast is shown.
        assertToast(R.string.not_grant_permission);
        assertFalse(granted(READ_CONTACTS));

        scope();
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // The test expects INTERNET to be granted here too, although the dialog never lists it, so
        // restore is not limited to dangerous permissions.
        assertTrue(granted(WRITE_CALENDAR) && granted(INTERNET));
        assertToast(R.string.stopapp_link);
    }
}
