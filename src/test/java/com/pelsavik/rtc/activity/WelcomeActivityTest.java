/*
 * Checks WelcomeActivity's routing. On a first start it shows a dialog whose confirm button
 * requests the overlay setting and five runtime permissions. When all are granted it goes to
 * LoginActivity; when they are refused it closes with a toast. With permissions already granted it
 * skips the dialog and routes by the saved login: to LoginActivity once the expiry time has
 * passed, otherwise to TabMainActivity.
 */
package com.pelsavik.rtc.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.RTCApplication;
import com.pelsavik.rtc.TabMainActivity;
import com.pelsavik.rtc.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestSupport {
    /**
     * The order matters, because the requested permissions are compared with this array as lists.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Shows the permission dialog, confirms it and answers the permission request as the user.
     */
    private WelcomeActivity confirmPermissions(boolean grant) {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_confirm).performClick();
        // Confirming starts two activities, in this order: the overlay settings screen, then the
        // runtime permission request.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // For a grant, the shadow application and the overlay flag are updated before the result
        // callback. Any permission check made while handling the result then agrees with the
        // result array.
        if (grant) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
            ShadowSettings.setCanDrawOverlays(true);
        }
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, results);
        return activity;
    }

    @Test
    public void firstStartAsksForPermissionsAndRoutesToLogin() {
        WelcomeActivity activity = confirmPermissions(true);
        started(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        WelcomeActivity activity = confirmPermissions(false);
        assertEquals("请给应用赋予全部权限，否则无法使用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedStartRoutesBySavedLogin() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        PreferencesUtil.putString("loginAccount", "13800000001");
        PreferencesUtil.putString("loginToken", "token1");
        // An expiry one second in the past makes the saved login stale.
        PreferencesUtil.putLong("loginExpireTime", System.currentTimeMillis() - 1000);

        WelcomeActivity expired = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        started(expired, LoginActivity.class);
        // An expired login goes to LoginActivity without the permission dialog and leaves
        // RTCApplication.token null.
        assertNull(RTCApplication.token);

        // An expiry a minute ahead is valid, so the saved token is loaded into
        // RTCApplication.token and the tabs open.
        PreferencesUtil.putLong("loginExpireTime", System.currentTimeMillis() + 60000);
        WelcomeActivity valid = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        started(valid, TabMainActivity.class);
        assertEquals("token1", RTCApplication.token);
        assertTrue(valid.isFinishing());
    }
}
