/*
 * Requests Android runtime permissions and routes the results either to a listener or to a dialog
 * that opens the app's settings screen. A single permission is requested by its index in
 * PERMISSIONS, and that index is also its request code. The storage pair is requested together
 * under code 100. The activity's onRequestPermissionsResult is expected to pass results to
 * onPermissionsResult, which tells the two kinds apart by that code.
 */
package cn.renrimex.fisheye.logging;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import cn.renrimex.fisheye.lsx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {

    /**
     * Receives the request code whose permissions are held, either at once when nothing needs
     * asking or after the system reports a grant.
     */
    public interface OnPermissionGrantedListener {
        void onGranted(int requestCode);
    }

    private static final String TAG = PermissionUtils.class.getSimpleName();


    /**
     * Order matters: each entry's index is its request code, and the same index picks the
     * permission's display name from R.array.permissions. For example, code 4 asks for CAMERA.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Only these two are checked by getUngrantedPermissions and requested by requestPermissions.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks only the storage pair and splits the missing ones by the rationale flag. With
     * shouldRationale false it returns those for which the system shows no rationale, which covers
     * permissions never asked and those denied with do-not-ask-again. With true it returns those
     * the user has denied before. An empty list means both are granted or all fall in the other
     * group; null is returned after a toast when the permission check throws.
     */
    public static ArrayList<String> getUngrantedPermissions(Activity activity, boolean shouldRationale) {
        ArrayList<String> ungrantedPermissionsList = new ArrayList();
        for (int i = 0; i < STORAGE_PERMISSIONS.length; i++) {
            String permission = STORAGE_PERMISSIONS[i];
            int permissionState;
            try {
                permissionState = ActivityCompat.checkSelfPermission(activity, permission);
            } catch (RuntimeException e) {
                Toast.makeText(activity, R.string.permission_please_open, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "RuntimeException:" + e.getMessage());
                return null;
            }
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + permission);
                // For a given state, each missing permission is collected by exactly one of the
                // two calls with opposite flags, so requestPermissions sees it in one list or the
                // other.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    Log.d(TAG, "shouldShowRequestPermissionRationale if");
                    if (shouldRationale) {
                        ungrantedPermissionsList.add(permission);
                    }


                } else {
                    if (!shouldRationale) {
                        ungrantedPermissionsList.add(permission);
                    }

                    Log.d(TAG, "shouldShowRequestPermissionRationale else");
                }
            }
        }

        return ungrantedPermissionsList;
    }

    /**
     * Looks up the permission by index and calls the listener at once when it is already held.
     * Otherwise it asks for the permission, going through a rationale dialog when the system says
     * one should be shown. Out-of-range codes and a null activity return without any callback. The
     * result of a request arrives later in onPermissionsResult with the same code.
     */
    public static void requestPermission(final Activity activity, int requestCode, OnPermissionGrantedListener listener) {
        if (activity == null) {
            return;
        }

        Log.i(TAG, "请求权限的请求码:" + requestCode);
        // Rejecting codes outside the array keeps PERMISSIONS[requestCode] from throwing.
        if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
            Log.w(TAG, "非法权限请求码:" + requestCode);
            return;
        }

        String permission = PERMISSIONS[requestCode];
        int permissionState;
        try {
            permissionState = ActivityCompat.checkSelfPermission(activity, permission);
        } catch (RuntimeException e) {
            Toast.makeText(activity, R.string.permissions_lack, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "RuntimeException:" + e.getMessage());
            return;
        }
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Log.i(TAG, "requestPermission shouldShowRequestPermissionRationale");
                showRationaleAndRequest(activity, requestCode, permission);
            } else {
                Log.d(TAG, "requestCameraPermission else");
                // No rationale is due, either on a first request or after do-not-ask-again; in the
                // latter case the system answers with a denial and shows no prompt.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            Log.d(TAG, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            if (listener != null) {
                listener.onGranted(requestCode);
            }
        }
    }

    /**
     * Shows the permission's name from R.array.permissions and requests the permission only if the
     * user presses OK; after Cancel no request is made, so no result callback follows. The names
     * array needs an entry at every index used here.
     */
    private static void showRationaleAndRequest(Activity activity, int requestCode, String permission) {
        String[] permissionNames = activity.getResources().getStringArray(R.array.permissions);
        String msg = "Rationale: " + permissionNames[requestCode];

        showMessageDialog(activity, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                Log.d(TAG, "showMessageOKCancel requestPermissions:" + permission);

            }
        });
    }

    /**
     * Dispatches a permission result by request code. Code 100 goes to handleGrantResults, a valid
     * index is checked as a single-permission result, and any other code only logs and shows a
     * toast. On the single path the listener fires only for exactly one granted result; otherwise
     * a dialog offers the app's settings page.
     */
    public static void onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, OnPermissionGrantedListener listener) {
        if (activity == null) {
            return;
        }

        Log.d(TAG, "requestPermissionsResult requestCode:" + requestCode);
        if (requestCode == STORAGE_REQUEST_CODE) {
            handleGrantResults(activity, permissions, grantResults, listener);
        } else {
            if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
                Log.w(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);
                Toast.makeText(activity, "illegal requestCode:" + requestCode, Toast.LENGTH_SHORT).show();
            } else {
                Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ",permissions:" + permissions.toString() + ",grantResults:" + grantResults.toString() + ",length:" + grantResults.length);
                // Requires exactly one result because requestPermission asks for one permission
                // per code.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");
                    listener.onGranted(requestCode);
                } else {
                    Log.i(TAG, "onRequestPermissionsResult PERMISSION NOT GRANTED");

                    String[] permissionNames = activity.getResources().getStringArray(R.array.permissions);
                    String msg = "Result" + permissionNames[requestCode];
                    showSettingsDialog(activity, msg);
                }
            }
        }
    }

    /**
     * Lies outside the index range 0 to 8 of PERMISSIONS, so results for the storage pair are
     * never taken for a single-permission code.
     */
    private static final int STORAGE_REQUEST_CODE = 100;

    /**
     * Requests the missing storage permissions under code 100. Those without a rationale are asked
     * for directly, and the rationale dialog is shown for the others only when that first list is
     * empty. When both lists are empty the listener is called at once with 100. A null list means
     * the check failed and a toast was already shown.
     */
    public static void requestPermissions(Activity activity, OnPermissionGrantedListener listener) {

        final List<String> permissionsList = PermissionUtils.getUngrantedPermissions(activity, false);
        final List<String> shouldRationalePermissionsList =
                PermissionUtils.getUngrantedPermissions(activity, true);

        if (permissionsList == null || shouldRationalePermissionsList == null) {
            return;
        }

        Log.d(TAG, "requestMultiPermissions permissionsList:" + permissionsList.size() +
                ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(activity,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    STORAGE_REQUEST_CODE);
            Log.d(TAG, "showMessageOKCancel requestPermissions");
        } else if (shouldRationalePermissionsList.size() > 0) {
            String message = activity.getResources().getString(R.string.permission_should_open);
            showMessageDialog(activity, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity,
                            shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]),
                            STORAGE_REQUEST_CODE);
                    Log.d(TAG, "showMessageOKCancel requestPermissions");
                }
            });
        } else {
            if (listener != null) {
                listener.onGranted(STORAGE_REQUEST_CODE);
            }
        }
    }

    /**
     * OK opens this app's page in system settings, addressed by a package: URI, where the user can
     * grant permissions by hand; Cancel only closes the dialog.
     */
    private static void showSettingsDialog(Activity activity, String msg) {
        showMessageDialog(activity, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d(TAG, "getPackageName(): " + activity.getPackageName());
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The dialog is shown immediately, and because the Cancel button has no listener, pressing it
     * only dismisses the dialog.
     */
    private static void showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Checks a multi-permission result from the storage request. permissions and grantResults are
     * read at the same index, so they must be the same length.
     */
    private static void handleGrantResults(Activity activity, String[] permissions, int[] grantResults,
                                           OnPermissionGrantedListener listener) {
        if (activity == null) {
            return;
        }

        Log.d(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        ArrayList<String> notGrantedPermissions = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            Log.d(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] +
                    ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            // A single denial routes to the settings dialog. The listener fires only when every
            // result is granted; empty result arrays (an interrupted request) lead to the dialog
            // too, as on the single-permission path.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permissions[i]);
            }
        }

        if (notGrantedPermissions.size() == 0 && grantResults.length > 0) {
            if (listener != null) {
                listener.onGranted(STORAGE_REQUEST_CODE);
            }
        } else {
            String message = activity.getResources().getString(R.string.permission_granted);
            showSettingsDialog(activity, message);
        }
    }
}
