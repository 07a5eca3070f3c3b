/*
 * Drives CentralActivity with one empty photo file and one empty video file in the app's storage
 * folders. It covers switching between the photo and video lists, entering edit mode by long
 * click, deleting through the menu after a permission request, how back is handled, and the Wi-Fi
 * settings offer when the device address does not answer. Each test gets a new activity from the
 * @Before method. The helpers press views, send back, read menu visibility and confirm the latest
 * dialog, and each one idles the main looper so that posted work runs before the next check.
 */
package cn.renrimex.fisheye.central;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.logging.StorageUtils;
import cn.renrimex.fisheye.lsx.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CentralActivity, the launch screen of the CentralCamera360Config variant, started as that variant starts it. */
@RunWith(RobolectricTestRunner.class)
public class CentralTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made in setUp so that the delete test can check that only the video goes.
     */
    private File photo;
    private File video;
    private AppCompatActivity central;

    @Before
    public void startWithOnePhotoAndOneVideo() throws Exception {
        // Set before the folders are looked up and the activity starts, so both see mounted
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo = new File(StorageUtils.getImageDirectory(), "IMG_1.jpg");
        video = new File(StorageUtils.getVideoDirectory(), "1_VID.avi");
        // createNewFile returns false for a file that already exists, so this also fails if a file
        // was left over. Because && short-circuits, the video is not created when the photo fails.
        assertTrue(photo.createNewFile() && video.createNewFile());
        // Started directly by intent through AppStart.start, which also grants any permission the
        // screen asks for.
        central = (AppCompatActivity) AppStart.start(new Intent(app, CentralActivity.class));
    }

    /** The list the tagged fragment shows, once it has rows. */
    private RecyclerView shownList(final String tag) throws Exception {
        final RecyclerView[] list = new RecyclerView[1];
        AppStart.waitFor(tag + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looked up again on each poll. The wait ends only when the list is visible and
                // has at least one laid-out row, so a hidden or still empty list keeps it waiting.
                list[0] = (RecyclerView) central.getSupportFragmentManager().findFragmentByTag(tag)
                        .getView().findViewById(R.id.recycler_file);
                return list[0].isShown() && list[0].getChildCount() > 0;
            }
        });
        return list[0];
    }

    private static String folderOf(RecyclerView list) {
        // The label two levels above the list is the page's folder path; this relies on that
        // layout nesting.
        View page = (View) list.getParent().getParent();
        return ((TextView) page.findViewById(R.id.tv_path)).getText().toString();
    }

    private int itemColor(int id) {
        // The colour of the item's label shows which bottom item is chosen.
        return ((TextView) central.findViewById(id).findViewById(R.id.tv_bottom)).getCurrentTextColor();
    }

    private void press(int id) {
        central.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        central.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean[] menu() {
        Menu menu = shadowOf(central).getOptionsMenu();
        // Order is delete, share, download; the tests read this array as indexes 0, 1 and 2.
        return new boolean[]{menu.findItem(R.id.action_del).isVisible(),
                menu.findItem(R.id.action_share).isVisible(), menu.findItem(R.id.action_download).isVisible()};
    }

    private AlertDialog confirm() {
        // Presses the positive button of the latest dialog and runs what it posted. The dialog is
        // returned so that its message and state can be checked afterwards.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void photoAndVideoItemsSwitchTheListsAndMarkTheChosenItem() throws Exception {
        int chosen = central.getResources().getColor(R.color.main_bottom_item_color_select);
        int plain = central.getResources().getColor(R.color.main_bottom_item_color);
        // The photo list shows first; its path label ends in /jpeg, and the video list's ends in
        // /video.
        assertTrue(folderOf(shownList("photoFragment")).endsWith("/jpeg"));
        assertEquals("Photos", ((TextView) central.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(chosen, itemColor(R.id.file_photo));
        assertEquals(plain, itemColor(R.id.file_video));
        assertEquals("Videos", ((TextView) central.findViewById(R.id.file_video).findViewById(R.id.tv_bottom)).getText().toString());

        press(R.id.file_video);
        assertTrue(folderOf(shownList("videoFragment")).endsWith("/video"));
        // The photo fragment stays in the manager but is hidden while the videos show.
        assertFalse(central.getSupportFragmentManager().findFragmentByTag("photoFragment").getView().isShown());
        assertEquals("Videos", ((TextView) central.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(plain, itemColor(R.id.file_photo));
        assertEquals(chosen, itemColor(R.id.file_video));

        press(R.id.file_photo);
        assertTrue(shownList("photoFragment").isShown());
        assertEquals(chosen, itemColor(R.id.file_photo));
        assertEquals(plain, itemColor(R.id.file_video));
    }

    @Test
    public void menuActsOnTheShownListAndBackLeavesEditModeBeforeTheTaskGoesBack() throws Exception {
        // Long-clicking the first row enters edit mode: delete and share show, download stays
        // hidden.
        shownList("photoFragment").getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu()[0] && menu()[1] && !menu()[2]);

        // The first back only leaves edit mode; the task does not move back.
        back();
        assertFalse(menu()[0] || menu()[1]);
        assertFalse(shadowOf(central).isTaskMovedToBack());

        press(R.id.file_video);
        // Switching lists leaves delete hidden, so edit mode does not carry over to the other
        // list.
        assertFalse(menu()[0]);
        shownList("videoFragment").getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Denied, so deleting must first ask for write access; the request code is read after the
        // dialog is confirmed.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(central).clickMenuItem(R.id.action_del);
        assertEquals(central.getString(R.string.gallery_del_video), message(confirm()));
        assertEquals(8, shadowOf(central).getLastRequestedPermission().requestCode);
        // Grants the permission and hands the result back. The deletion then runs and edit mode
        // ends, which is the signal the wait watches for.
        AppStart.grantAsked(central);
        AppStart.waitFor("the video deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !menu()[0];
            }
        });
        assertFalse(video.exists());
        assertTrue(photo.exists());

        // With no edit mode left, back moves the task behind others instead of finishing the
        // activity.
        back();
        assertTrue(shadowOf(central).isTaskMovedToBack());
        assertFalse(central.isFinishing());
    }

    @Test
    public void enterDeviceOffersTheWifiSettingsWhenTheCameraDoesNotAnswer() throws Exception {
        // Nothing is expected to answer on loopback port 9, so the device call fails. setProperty
        // returns the earlier value, which the finally block restores for later tests.
        String device = System.setProperty("fisheye.device", "http://127.0.0.1:9/");
        try {
            press(R.id.enter_device);
            AppStart.waitFor("the Wi-Fi dialog", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            AlertDialog dialog = confirm();
            assertEquals(central.getString(R.string.main_open_wifi_setting), message(dialog));
            // Confirming starts the system Wi-Fi settings and closes the dialog.
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            assertFalse(dialog.isShowing());
        } finally {
            if (device == null) {
                System.clearProperty("fisheye.device");
            } else {
                System.setProperty("fisheye.device", device);
            }
        }
    }
}
