package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.utility.SharedPreference;

/**
 * Some vendors stop background services unless the app is allowed to auto start in their own
 * settings screen. This finds that screen and remembers whether the user was sent there.
 */
public class AutoStartChecker {
    private static final String KEY_AUTO_START_ENABLED = "KEY_AUTO_START_ENABLED";
    private static final String KEY_AUTO_START_DIALOG_SHOWN = "KEY_AUTO_START_DIALOG_SHOWN";

    private static final ComponentName[] AUTO_START_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
    };

    /**
     * The vendor screen that opens on this device, or null when there is none.
     */
    private static Intent findAutoStartIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (ComponentName component : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(component);
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * True when the device has no such screen or the user has already been sent to it.
     */
    public static boolean isAutoStartEnabled(Context context) {
        return findAutoStartIntent(context) == null
                || SharedPreference.getBoolean(context, KEY_AUTO_START_ENABLED, false);
    }

    public static boolean shouldShowEnableAutoStart(Context context) {
        return !isAutoStartEnabled(context);
    }

    /**
     * The toolbar warning is used until the explanation has been shown once; after that only the
     * drawer entry remains.
     */
    public static boolean shouldShowWarningIcon(Context context) {
        return !SharedPreference.getBoolean(context, KEY_AUTO_START_DIALOG_SHOWN, false);
    }

    /**
     * Explains the setting; the positive button opens the vendor screen and then calls callback,
     * which may be null.
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        SharedPreference.setBoolean(context, KEY_AUTO_START_DIALOG_SHOWN, true);
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.button_settings)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> {
                    Intent intent = findAutoStartIntent(context);
                    if (intent != null) {
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            SharedPreference.setBoolean(context, KEY_AUTO_START_ENABLED, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onClick(dialog, which);
                    }
                })
                .show();
    }
}
