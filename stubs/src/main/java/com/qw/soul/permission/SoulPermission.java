// Stand-in for the SoulPermission library (not served here): checks permissions with ContextCompat
// and asks for the missing ones through the top Activity's result registry.
package com.qw.soul.permission;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks each permission and, when none is missing, reports them all as granted; otherwise it asks
 * for the missing ones once, through the top activity's result registry under a new key, and
 * unregisters on the answer. The top activity must therefore be a ComponentActivity.
 */
public class SoulPermission {
    private static final SoulPermission INSTANCE = new SoulPermission();
    private int requests;

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    private static Permission[] beans(List<String> names) {
        Permission[] result = new Permission[names.size()];
        for (int i = 0; i < result.length; i++) result[i] = new Permission(names.get(i));
        return result;
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        ComponentActivity activity = (ComponentActivity) ActivityUtils.getTopActivity();
        List<String> all = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String name : permissions.names) {
            all.add(name);
            if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) missing.add(name);
        }
        if (missing.isEmpty()) {
            listener.onAllPermissionOk(beans(all));
            return;
        }
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("soul_permission_" + requests++,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> refused = new ArrayList<>();
                    for (String name : missing) {
                        if (!Boolean.TRUE.equals(result.get(name))) refused.add(name);
                    }
                    if (refused.isEmpty()) listener.onAllPermissionOk(beans(all));
                    else listener.onPermissionDenied(beans(refused));
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }
}
