// Stand-in for XXPermissions: checks and requests permissions through the platform, so the granted
// permissions of the device (or of Robolectric) decide. Runtime permissions are requested through the
// activity's result registry; REQUEST_INSTALL_PACKAGES and MANAGE_EXTERNAL_STORAGE open their settings
// screen and are checked again on return. A context without a ComponentActivity behind it gets the
// current state at once, without a request.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

    private static final AtomicInteger requestCount = new AtomicInteger();

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private ActivityResultLauncher<?> launcher;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (!permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Opens the system settings page of this app. */
    public static void startPermissionActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        Activity activity = findActivity(context);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike XXPermissions, which in debug builds checks that each requested permission is
     * declared in the manifest and throws if one is not, this stub requests whatever names it is
     * given.
     */
    public void request(OnPermissionCallback callback) {
        List<String> runtime = new ArrayList<>();
        List<String> special = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                (settingsIntent(permission) == null ? runtime : special).add(permission);
            }
        }
        Activity activity = findActivity(context);
        if (activity instanceof ComponentActivity && !(runtime.isEmpty() && special.isEmpty())) {
            next((ComponentActivity) activity, runtime, special, callback);
        } else {
            deliver(activity, callback);
        }
    }

    /** Asks for the runtime permissions first, then opens the settings of each special one in turn. */
    private void next(ComponentActivity activity, List<String> runtime, List<String> special,
                      OnPermissionCallback callback) {
        String key = "XXPermissions#" + requestCount.incrementAndGet();
        if (!runtime.isEmpty()) {
            ActivityResultLauncher<String[]> asking = activity.getActivityResultRegistry().register(key,
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        launcher.unregister();
                        next(activity, new ArrayList<>(), special, callback);
                    });
            launcher = asking;
            asking.launch(runtime.toArray(new String[0]));
        } else if (!special.isEmpty()) {
            ActivityResultLauncher<Intent> opening = activity.getActivityResultRegistry().register(key,
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                        launcher.unregister();
                        next(activity, runtime, special.subList(1, special.size()), callback);
                    });
            launcher = opening;
            opening.launch(settingsIntent(special.get(0)));
        } else {
            deliver(activity, callback);
        }
    }

    private void deliver(Activity activity, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (isGranted(context, permission) ? granted : denied).add(permission);
        }
        // A partial grant is told twice, as the library does: onDenied with the refused ones, then
        // onGranted(granted, false) with the ones granted.
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        boolean never = false;
        for (String permission : denied) {
            if (activity != null && settingsIntent(permission) == null
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                never = true;
            }
        }
        callback.onDenied(denied, never);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
    }

    private static boolean isGranted(Context context, String permission) {
        if (Permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The settings screen that grants a special permission; null for a runtime permission. */
    private Intent settingsIntent(String permission) {
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        if (Permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        }
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
