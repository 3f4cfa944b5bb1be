/*
 * Runs a permission request as a chain. request sorts the wanted permissions into runtime ones not
 * yet granted and all-files access. It asks for the runtime ones through a headless
 * RequestFragment and, on a full grant, calls itself again from the start. Once only all-files
 * access is missing, it stores a retry in pendingSystemRequest and opens the system settings
 * screen. The callback fires only on a pass that finds nothing missing, so a denial at any step
 * ends the chain with a toast.
 */
package com.eltavik.xingxiang.photo.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions and goes on once all are granted. All-files access is granted on a system
 * screen, started with request code 1025, which BaseActivity and BaseFragment route to
 * onSystemPermissionBack; the request goes on from there.
 */
public final class PermissionUtils {

    public static final int SYSTEM_PERMISSION_REQUEST_CODE = 1025;
    private static final String DENIED_TIP = "权限被拒绝，无法使用该功能";

    // The request waiting for the all-files screen to come back.
    private static Runnable pendingSystemRequest;

    public interface PermissionCallback {
        void onGranted();
    }

    public static void requestPermissions(FragmentActivity activity, PermissionCallback callback, String... permissions) {
        request(activity, null, callback, permissions);
    }

    public static void requestPermissions(Fragment fragment, PermissionCallback callback, String... permissions) {
        request(fragment.requireActivity(), fragment, callback, permissions);
    }

    private static void request(FragmentActivity activity, Fragment fragment, PermissionCallback callback, String[] permissions) {
        List<String> missing = new ArrayList<>();
        boolean needAllFiles = false;
        for (String permission : permissions) {
            // From Android 11, all-files access is a special grant that cannot be requested at
            // runtime, so its state is read from isExternalStorageManager instead of
            // checkSelfPermission.
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                needAllFiles = !Environment.isExternalStorageManager();
            } else if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                // Below Android 11, the same need is covered by the ordinary write permission,
                // which is requested at runtime.
                addIfDenied(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, missing);
            } else {
                addIfDenied(activity, permission, missing);
            }
        }
        if (!missing.isEmpty()) {
            RequestFragment requestFragment = new RequestFragment();
            requestFragment.permissions = missing.toArray(new String[0]);
            // Retries the whole list, not just what was missing. A grant of the runtime
            // permissions therefore leads on to the all-files step if that is still needed, and
            // the callback runs once because each pass takes only one branch.
            requestFragment.onAllGranted = () -> request(activity, fragment, callback, permissions);
            // commitNow attaches the fragment synchronously, so its onCreate starts the system
            // dialog right away.
            activity.getSupportFragmentManager().beginTransaction().add(requestFragment, RequestFragment.TAG).commitNow();
        } else if (needAllFiles) {
            // Only one retry is held. A second all-files request made before the screen returns
            // replaces the first, and the first callback never runs. The grant is checked again on
            // return because the user may leave the screen without granting.
            pendingSystemRequest = () -> {
                if (Environment.isExternalStorageManager()) {
                    request(activity, fragment, callback, permissions);
                } else {
                    Toast.makeText(activity, DENIED_TIP, Toast.LENGTH_SHORT).show();
                }
            };
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            // Starting the screen from the fragment sends the result to the fragment's
            // onActivityResult instead of the activity's.
            if (fragment != null) {
                fragment.startActivityForResult(intent, SYSTEM_PERMISSION_REQUEST_CODE);
            } else {
                activity.startActivityForResult(intent, SYSTEM_PERMISSION_REQUEST_CODE);
            }
        } else {
            // Nothing is missing, which includes an empty permissions list, so the callback runs
            // at once on the calling thread.
            callback.onGranted();
        }
    }

    /**
     * Goes on with the request that opened the all-files screen, now that the screen is back.
     */
    public static void onSystemPermissionBack() {
        // The field is cleared before running, so a retry that stores a new pending request keeps
        // it, and a repeated call does nothing.
        Runnable pending = pendingSystemRequest;
        pendingSystemRequest = null;
        if (pending != null) {
            pending.run();
        }
    }

    private static void addIfDenied(FragmentActivity activity, String permission, List<String> missing) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            missing.add(permission);
        }
    }

    /**
     * Asks for the runtime permissions and removes itself once the user has answered.
     */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "PermissionUtils";
        private static final int REQUEST_CODE = 1024;

        /**
         * Set by request before the fragment is added. They live only in memory, so a fragment
         * recreated by the system has neither.
         */
        String[] permissions;
        Runnable onAllGranted;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing to ask.
                getParentFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            // The fragment removes itself on every answer, whether the user grants or denies.
            getParentFragmentManager().beginTransaction().remove(this).commit();
            // One denial among several is enough to stop. The chain ends here and the callback
            // never runs.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(requireContext(), DENIED_TIP, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The result arrays are empty when the request is interrupted; then neither the retry
            // nor the toast runs.
            if (grantResults.length > 0) {
                onAllGranted.run();
            }
        }
    }
}
