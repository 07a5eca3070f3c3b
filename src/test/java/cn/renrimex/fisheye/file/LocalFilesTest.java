/*
 * Drives the local files screen under Robolectric, reached by the main screen's local-files button
 * after the image and video directories are seeded. Before each test, openFromMain resets the
 * shared CameraServer, starts the app, and writes two small JPEGs with different modification
 * times, an empty PNG and an empty AVI. It then starts the requested screen into the files field,
 * which every helper and test reads. The helpers reuse RemoteFilesTest's nameAt and shownList to
 * lay rows out before reading them, and wrap the options menu and the share chooser. The tests
 * cover list order, opening, selection in edit mode, sharing, deleting, back handling, pull to
 * refresh and the column count on rotation.
 */
package cn.renrimex.fisheye.file;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.logging.StorageUtils;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.record.RecordActivity;

import static cn.renrimex.fisheye.file.RemoteFilesTest.nameAt;
import static cn.renrimex.fisheye.file.RemoteFilesTest.shownList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local files screen, from the main screen's "local files". */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * The application whose record of started activities shared() reads the chooser from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both are written in openFromMain; newer has the later modification time, so the list is
     * expected to show it first.
     */
    private File older, newer;
    private AppCompatActivity files;

    /**
     * Writes a real 8x8 JPEG so that a thumbnail can be decoded. The modification time is set only
     * after try-with-resources has closed the stream, so the write cannot overwrite it.
     */
    private static File photo(String name, long modified) throws Exception {
        File file = new File(StorageUtils.getImageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Resets the shared camera server before starting the app, so each test begins from the same
     * camera state.
     */
    @Before
    public void openFromMain() throws Exception {
        CameraServer.shared().reset();
        Activity main = AppStart.startApp();
        // IMG_9 gets the older time and IMG_1 the newer one. Name order and time order disagree,
        // so the expected order of IMG_1 then IMG_9 can only come from sorting by time.
        older = photo("IMG_9.jpg", 1000000000000L);
        newer = photo("IMG_1.jpg", 1100000000000L);
        // The PNG and AVI are empty. The photo tab is then expected to count only the two JPEGs,
        // and the video tab gets one row to open.
        assertTrue(new File(StorageUtils.getImageDirectory(), "note.png").createNewFile());
        assertTrue(new File(StorageUtils.getVideoDirectory(), "1_VID.avi").createNewFile());
        main.findViewById(R.id.btn_local_file).performClick();
        // Starts the screen that the click asked for, as the system would, and keeps it for all
        // the helpers.
        files = (AppCompatActivity) AppStart.start(AppStart.nextScreen());
    }

    /**
     * Reads visibility from the menu Robolectric holds for the activity, so the result reflects
     * the menu's last preparation; this is why the tests idle the main looper before asking.
     */
    private boolean shown(int item) {
        return shadowOf(files).getOptionsMenu().findItem(item).isVisible();
    }

    /**
     * nameAt is called only for its side effect: it scrolls to the position and lays the list out,
     * so that a bound view holder exists there. Without it, findViewHolderForAdapterPosition may
     * return null.
     */
    private RecyclerView.ViewHolder at(RecyclerView list, int position) {
        nameAt(list, position);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Taps the row and returns the intent of the screen it asked for, without starting that
     * screen.
     */
    private Intent opened(RecyclerView list, int position) throws Exception {
        at(list, position).itemView.performClick();
        return AppStart.nextScreen();
    }

    /**
     * Clicks share, checks that the app wrapped its intent in a chooser, and returns the wrapped
     * send intent from EXTRA_INTENT.
     */
    private Intent shared() {
        shadowOf(files).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void photosAndVideosListOpenSelectShareDeleteAndBackLeavesEditMode() throws Exception {
        assertEquals(files.getString(R.string.file_local), ((TextView) files.findViewById(R.id.tv_title)).getText().toString());
        TabLayout tabs = files.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(files.getString(R.string.file_video), tabs.getTabAt(1).getText().toString());
        // The photo tab shows first; its path label ending in /jpeg ties the page to the image
        // directory.
        final RecyclerView list = shownList(files);
        assertTrue(((TextView) RemoteFilesTest.pageOf(files).findViewById(R.id.tv_path)).getText().toString()
                .endsWith("/jpeg"));
        // Two rows: the empty note.png is not counted among the photos.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(newer.getName(), nameAt(list, 0));
        assertEquals(older.getName(), nameAt(list, 1));
        // Glide loads thumbnails asynchronously, so the test polls until the first row's image is
        // a GlideDrawable.
        AppStart.waitFor("a thumbnail", () -> ((ImageView) at(list, 0).itemView.findViewById(R.id.iv_litimg))
                .getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable);

        Intent play = opened(list, 0);
        assertEquals(RecordActivity.class.getName(), play.getComponent().getClassName());
        // A local photo opens with playSource 2, while the video tab at the end expects 1.
        assertEquals(2, play.getIntExtra("playSource", 0));
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("playPath"));
        assertEquals(newer.getName(), play.getStringExtra("filename"));

        // A long press enters edit mode and marks the item; there a tap selects too.
        at(list, 0).itemView.performLongClick();
        // The menu is prepared again on the main looper, so the looper is idled before visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Edit mode on local files offers delete and share but no download.
        assertTrue(shown(R.id.action_del) && shown(R.id.action_share) && !shown(R.id.action_download));
        ImageView mark = at(list, 0).itemView.findViewById(R.id.iv_icon);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(R.drawable.file_check, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // With one item selected, share sends a single stream that carries the JPEG type.
        Intent one = shared();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("image/jpeg", one.getType());
        assertEquals(Uri.fromFile(newer), one.getParcelableExtra(Intent.EXTRA_STREAM));
        // In edit mode a tap adds the older photo to the selection instead of opening it.
        at(list, 1).itemView.performClick();
        // With two items selected, share switches to SEND_MULTIPLE with a wildcard type and two
        // URIs.
        Intent both = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, both.getAction());
        assertEquals("*/*", both.getType());
        ArrayList<Uri> uris = both.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());

        // Back leaves edit mode first.
        files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The delete action is hidden and the activity is not finishing, so back only left edit
        // mode.
        assertFalse(shown(R.id.action_del) || files.isFinishing());

        // A fresh long press re-enters edit mode with only the older photo selected, so delete
        // removes just that photo.
        at(list, 1).itemView.performLongClick();
        shadowOf(files).clickMenuItem(R.id.action_del);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(files.getString(R.string.gallery_del_image),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion completes asynchronously, so the test waits for one remaining row and for edit
        // mode to end before checking the file.
        AppStart.waitFor("the photo deleted", () -> list.getAdapter().getItemCount() == 1 && !shown(R.id.action_del));
        assertFalse(older.exists());
        assertEquals(newer.getName(), nameAt(list, 0));

        // Switches to the video tab and opens its single row.
        tabs.getTabAt(1).select();
        RecyclerView videos = shownList(files);
        assertEquals(1, opened(videos, 0).getIntExtra("playSource", 0));
    }

    @Test
    public void pullShowsANewPhotoFirstAndRotationSwitchesBetweenThreeAndFiveColumns() throws Exception {
        RecyclerView list = shownList(files);
        SwipeRefreshLayout refresh = RemoteFilesTest.pageOf(files).findViewById(R.id.refresh_layout);
        // A SwipeRefreshLayout that is still refreshing ignores pulls, so the first load's spinner
        // must stop first.
        AppStart.waitFor("the spinner stopped", () -> !refresh.isRefreshing());
        // A third photo, later than both, created after the first load, so only the refresh can
        // show it.
        File newest = photo("IMG_5.jpg", 1200000000000L);
        RemoteFilesTest.pull(refresh);
        AppStart.waitFor("the new photo", () -> list.getAdapter().getItemCount() == 3 && !refresh.isRefreshing());
        assertEquals(newest.getName(), nameAt(list, 0));

        // Photos taken in bursts share their second, here three to a second: all are still listed.
        for (int i = 0; i < 37; i++) {
            // 37 empty JPEGs join the 3 photos, giving 40 in all.
            assertTrue(new File(StorageUtils.getImageDirectory(), "IMG_B" + i + ".jpg").createNewFile());
        }
        // All 40 JPEGs get times spread over three seconds: i % 3 * 1000 gives offsets of 0, 1000
        // and 2000 ms, so 14, 13 and 13 files share those times. For example, i = 4 gets
        // 1300000001000.
        File[] burst = new File(StorageUtils.getImageDirectory()).listFiles((dir, name) -> name.endsWith(".jpg"));
        for (int i = 0; i < burst.length; i++) {
            burst[i].setLastModified(1300000000000L + i % 3 * 1000);
        }
        RemoteFilesTest.pull(refresh);
        // The list must then hold all 40, with none dropped for sharing a time.
        AppStart.waitFor("the bursts", () -> list.getAdapter().getItemCount() == 40 && !refresh.isRefreshing());

        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // Three columns in portrait, five in landscape, then three again.
        assertEquals(3, grid.getSpanCount());
        rotate("+land");
        assertEquals(5, grid.getSpanCount());
        rotate("+port");
        assertEquals(3, grid.getSpanCount());
    }

    /**
     * Sets Robolectric's qualifiers and passes the new configuration straight to
     * onConfigurationChanged. The activity is not recreated, so the same GridLayoutManager is
     * checked afterwards.
     */
    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        files.onConfigurationChanged(files.getResources().getConfiguration());
    }
}
