/*
 * Checks how the main screen handles denied storage permissions. One test builds MainActivity
 * directly to see the start-up request for read and write with code 100, denies it, and follows
 * the dialog to the app's settings page. The other denies read storage, taps local files, and
 * follows request 7 through a denial, a rationale and a grant until FileActivity opens. denyAsked,
 * okOnDialog and assertAppSettings share the steps of answering a request, confirming a dialog and
 * checking the settings intent.
 */
package cn.renrimex.fisheye.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.file.FileActivity;
import cn.renrimex.fisheye.lsx.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Storage permissions as the main screen asks for them: the batch at start and request 7 for local files. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one permission that the local-files test withholds and then asks for.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** The phone's part when the user says no to the last request. */
    private static void denyAsked(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that the shown dialog's message names the given text, presses its OK and returns what it started. */
    private Intent okOnDialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Uses contains, so the message only has to include the given text.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so that anything the click posted has started before the record is read; the
        // result is null if nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertAppSettings(Intent intent) {
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page must be the one for the app's own package.
        assertEquals("package:cn.renrimex.fisheye.lsx", intent.getData().toString());
    }

    @Test
    public void storageDeniedAtStartLeadsToTheAppSettings() throws Exception {
        AppStart.launch();
        // Built here rather than by AppStart.start, whose phone grants what the screen asks.
        Activity main = Robolectric.buildActivity(MainActivity.class, AppStart.nextScreen()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Start-up asks for read and write together under code 100.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{READ, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        denyAsked(main);
        assertAppSettings(okOnDialog(main.getString(R.string.permission_granted)));
    }

    @Test
    public void localFilesOpenOnceStorageIsGrantedAndADenialLeadsToTheAppSettings() throws Exception {
        Activity main = AppStart.startApp();
        // With read storage denied, the local-files button has to ask for it first.
        shadowOf(app).denyPermissions(READ);

        main.findViewById(R.id.btn_local_file).performClick();
        // The local-files request is made with code 7.
        assertEquals(7, shadowOf(main).getLastRequestedPermission().requestCode);
        denyAsked(main);
        assertAppSettings(okOnDialog("Read storage"));

        // After a denial the system asks the app to explain first; OK asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        main.findViewById(R.id.btn_local_file).performClick();
        okOnDialog("Read storage");
        assertEquals(7, shadowOf(main).getLastRequestedPermission().requestCode);
        // Once this request is granted, the screen that starts must be FileActivity with
        // remote_file_source 0.
        AppStart.grantAsked(main);
        Intent files = shadowOf(app).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(0, files.getIntExtra("remote_file_source", -1));
    }
}
