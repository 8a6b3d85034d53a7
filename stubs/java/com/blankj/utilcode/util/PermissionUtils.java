// Stand-in for AndroidUtilCode 1.23 PermissionUtils: reports which permissions the app holds (no system dialog is shown).
package com.blankj.utilcode.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PermissionUtils {
    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);
        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    private final List<String> permissions;
    private FullCallback callback;
    private OnRationaleListener rationale;

    private PermissionUtils(String... permissions) { this.permissions = Arrays.asList(permissions); }

    public static PermissionUtils permission(String... permissions) { return new PermissionUtils(permissions); }
    public PermissionUtils callback(FullCallback callback) { this.callback = callback; return this; }
    public PermissionUtils rationale(OnRationaleListener listener) { rationale = listener; return this; }

    /** Checks each permission; with some missing, the rationale listener may ask to check again before onDenied. */
    public void request() {
        List<String> denied = check();
        if (!denied.isEmpty() && rationale != null) rationale.rationale(again -> { if (again) report(check()); else report(denied); });
        else report(denied);
    }

    private List<String> check() {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) if (ContextCompat.checkSelfPermission(Utils.getApp(), p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        return denied;
    }

    private void report(List<String> denied) {
        if (callback == null) return;
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        // onDenied always gets an empty denied-forever list here, while the library fills it with
        // the permissions refused with "don't ask again".
        if (denied.isEmpty()) callback.onGranted(granted);
        else callback.onDenied(Collections.emptyList(), denied);
    }

    public static void launchAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + Utils.getApp().getPackageName()));
        Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
