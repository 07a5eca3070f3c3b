/*
 * Drives the camera's file screen against the CameraServer test camera, reached from the preview
 * screen, and also calls RemoteFilePresenterImpl directly once. setUp resets the shared camera,
 * prepares a player through AppStart and marks external storage as mounted. openRemoteFiles binds
 * a DownloadService that the test builds itself, then opens preview and the remote files.
 * shownList, pageOf and nameAt find the current tab's RecyclerView and lay it out so rows can be
 * read, and pull with endSpinnerAnimation fakes a finger pulling down. The static helpers are
 * shared with LocalFilesTest.
 */
package cn.renrimex.fisheye.file;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import camera.CameraServer;
import com.google.gson.Gson;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.data.bean.RemoteFileGroup;
import cn.renrimex.fisheye.data.remote.ErrorPathTest;
import cn.renrimex.fisheye.download.DownloadService;
import cn.renrimex.fisheye.file.remote.RemoteFilePresenterImpl;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.preview.RemoteRecordTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's files, from the preview screen's "remote files" button. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFilesTest {
    /**
     * The shared camera server. Tests read its root directory to compare the list with the files
     * on disk, and change its params to make it fail.
     */
    private CameraServer camera;

    @Before
    public void setUp() throws Exception {
        camera = CameraServer.shared();
        camera.reset();
        AppStart.newPlayer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Main screen, "connect camera", the preview screen, then its "remote files" button. */
    public static AppCompatActivity openRemoteFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service the file screen binds, as the system would hand it over.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // The binder returned by onBind is what the screen's bindService connection receives for
        // this component name.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        RemoteRecordTest.openPreview().findViewById(R.id.btn_remote_file).performClick();
        // Starts the screen that the remote-files click requested.
        return (AppCompatActivity) AppStart.start(AppStart.nextScreen());
    }

    /** The list of the tab on screen, once its first page is shown. */
    public static RecyclerView shownList(final AppCompatActivity files) throws Exception {
        // A one-element array lets the anonymous Callable hand the list it found to the return
        // below.
        final RecyclerView[] list = new RecyclerView[1];
        AppStart.waitFor("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list[0] = pageOf(files).findViewById(R.id.recycler_file);
                // Ready once the adapter is set and at least one row is laid out, so an empty tab
                // never passes this wait.
                return list[0].getAdapter() != null && list[0].getChildCount() > 0;
            }
        });
        return list[0];
    }

    /**
     * Gets the current tab's fragment from FileFragmentPagerAdapter.getFragment and returns its
     * root view. Lookups by id then stay inside that tab rather than hitting another tab's view
     * with the same id.
     */
    static android.view.View pageOf(AppCompatActivity files) {
        android.support.v4.view.ViewPager pager = files.findViewById(R.id.vp_content);
        return ((FileFragmentPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
    }

    /**
     * A scroll takes effect only after a layout pass, so this measures and lays out at the current
     * size to bind the holder before reading its name. If no row exists at that position, holder
     * is null and this throws.
     */
    static String nameAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, list.getWidth(), list.getHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_file_name)).getText().toString();
    }

    /** The camera's photos, newest first. */
    private String[] photosNewestFirst() {
        // Sorts the camera's jpeg folder by name and reverses it; the tests expect the screen to
        // list photos in this same order.
        String[] names = new File(camera.root(), "jpeg").list();
        Arrays.sort(names);
        String[] newest = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            newest[i] = names[names.length - 1 - i];
        }
        return newest;
    }

    @Test
    public void tabsListPagesSelectAndDeleteTheCameraFiles() throws Exception {
        final AppCompatActivity files = openRemoteFiles();
        TabLayout tabs = files.findViewById(R.id.tab_layout);
        // The camera screen has four tabs, the last of them for emergency files.
        assertEquals(4, tabs.getTabCount());
        assertEquals(files.getString(R.string.file_emergency), tabs.getTabAt(3).getText().toString());

        final RecyclerView list = shownList(files);
        final String[] photos = photosNewestFirst();
        // The first page holds 40 files, and the adapter adds one footer row after them.
        assertEquals(40 + 1, list.getAdapter().getItemCount()); // a page and the footer
        assertEquals(photos[0], nameAt(list, 0));
        assertEquals(photos[39], nameAt(list, 39));

        // Scrolling to the footer loads the next page.
        list.scrollToPosition(40);
        // The count reaching every photo plus the footer shows that the remaining files were
        // appended.
        AppStart.waitFor("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == photos.length + 1;
            }
        });
        assertEquals(photos[40], nameAt(list, 40));

        // A long press selects and enters edit mode; delete asks, then removes it on the camera.
        list.scrollToPosition(0);
        // Laid out again after scrolling back, so that row 0 has a holder to press.
        list.measure(0, 0);
        list.layout(0, 0, list.getWidth(), list.getHeight());
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Reads the toolbar's menu: remote edit mode offers delete and download but not share.
        Menu menu = ((Toolbar) files.findViewById(R.id.toolbar)).getMenu();
        AppStart.waitFor("edit mode", () -> menu.findItem(R.id.action_del).isVisible());
        assertTrue(menu.findItem(R.id.action_download).isVisible());
        assertFalse(menu.findItem(R.id.action_share).isVisible());
        menu.performIdentifierAction(R.id.action_del, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the file deleted", () -> list.getAdapter().getItemCount() == photos.length);
        // The file is gone from the camera's own folder, and the next photo has moved to the top.
        assertFalse(new File(camera.root(), "jpeg/" + photos[0]).exists());
        assertEquals(photos[1], nameAt(list, 0));
        assertFalse(menu.findItem(R.id.action_del).isVisible());

        // The camera refuses the first of two deletes (that photo already left its card): the
        // other photo stays on the camera, and the list keeps both.
        assertTrue(new File(camera.root(), "jpeg/" + photos[1]).delete());
        // The long press selects row 0 (photos[1], already removed on disk) and the tap adds row 1
        // (photos[2]).
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clears the recorded toasts, so only this delete's message can satisfy the wait.
        ShadowToast.reset();
        menu.performIdentifierAction(R.id.action_del, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor("the refusal", () -> ShadowToast.showedToast(files.getString(R.string.api_error_unknown)));
        assertTrue(new File(camera.root(), "jpeg/" + photos[2]).exists());
        assertEquals(photos.length, list.getAdapter().getItemCount());
    }

    /** The camera may answer a page past its last file with no file. */
    @Test
    public void anEmptyPageAfterTheLastFileAddsNothing() {
        // The presenter gets a null first argument. The test has no assertions and passes if
        // neither onFiles call throws.
        RemoteFilePresenterImpl presenter = new RemoteFilePresenterImpl(null, 1, "jpeg", 3);
        Gson gson = new Gson();
        // The first call passes true with one file; the second passes false with an empty
        // fileList, which must be taken without error.
        presenter.onFiles(gson.fromJson("{\"parentPath\":\"sdcard/jpeg\",\"fileList\":[{\"fileName\":\"IMG_1.jpg\"}]}",
                RemoteFileGroup.class), true);
        presenter.onFiles(gson.fromJson("{\"parentPath\":\"sdcard/jpeg\",\"fileList\":[]}", RemoteFileGroup.class), false);
    }

    @Test
    public void pullToRefreshShowsTheCameraNowAndEndsTheSpinner() throws Exception {
        AppCompatActivity files = openRemoteFiles();
        final RecyclerView list = shownList(files);
        final SwipeRefreshLayout refresh = pageOf(files).findViewById(R.id.refresh_layout);
        AppStart.waitFor("the spinner stopped", () -> !refresh.isRefreshing());

        // A photo the camera took since: a refresh shows it first.
        File newest = new File(camera.root(), "jpeg/IMG_20240501_235900.jpg");
        // Copies an existing photo, so the new file has real content under a name the refresh is
        // expected to list first.
        java.nio.file.Files.copy(new File(camera.root(), "jpeg/" + photosNewestFirst()[1]).toPath(), newest.toPath());
        pull(refresh);
        AppStart.waitFor("the new photo", () -> nameAt(list, 0).equals(newest.getName()) && !refresh.isRefreshing());

        // The card taken out: a refresh shows the camera has none. The screen's other pages and
        // loads may still be answered after it, each with its own message.
        camera.params().put("sdcard", "0");
        // Clears earlier toasts, so the wait below can only match one shown after this pull.
        ShadowToast.reset();
        pull(refresh);
        AppStart.waitFor("the no-card message", () -> ShadowToast.showedToast(files.getString(R.string.api_error_no_exist))
                && !refresh.isRefreshing());

        // The camera stopped: a refresh says it could not be reached.
        ErrorPathTest.pointAt("http://127.0.0.1:9/");
        // The finally block points the app back at the camera's URL, so later tests reach it even
        // if the wait fails.
        try {
            ShadowToast.reset();
            pull(refresh);
            AppStart.waitFor("the connection message", () -> ShadowToast.showedToast(files.getString(R.string.api_error_connection_fails))
                    && !refresh.isRefreshing());
        } finally {
            ErrorPathTest.pointAt(camera.url());
        }
    }

    @Test
    public void aCameraVideoPlaysWithItsOwnLength() throws Exception {
        AppCompatActivity files = openRemoteFiles();
        ((android.support.v4.view.ViewPager) files.findViewById(R.id.vp_content)).setCurrentItem(1);
        RecyclerView list = shownList(files);
        String name = nameAt(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView length = AppStart.start(AppStart.nextScreen()).findViewById(R.id.tv_file_duration);
        // Reads the video file's header as ASCII and takes its duration= value in milliseconds.
        // For example, duration=7000 gives 7000 / 1000 = 7 and the label 00:07.
        Matcher head = Pattern.compile("duration=(\\d+)").matcher(new String(
                java.nio.file.Files.readAllBytes(new File(camera.root(), "video/" + name).toPath()), "US-ASCII"));
        assertTrue(head.find());
        String own = String.format("00:%02d", Long.parseLong(head.group(1)) / 1000);
        AppStart.waitFor("the video's own length " + own, () -> own.equals(length.getText().toString()));
    }

    /** A finger pulling the list down from its top. */
    static void pull(SwipeRefreshLayout refresh) throws Exception {
        endSpinnerAnimation(refresh); // the last one's, which returned the spinner
        long t = android.os.SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 660; y += 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 660, 0));
        // Ends the animation this pull started; SwipeRefreshLayout calls its refresh listener when
        // the spinner's move into place finishes.
        endSpinnerAnimation(refresh);
    }

    /** Robolectric draws no frames, so the end of the spinner's animation is signalled as a frame would. */
    private static void endSpinnerAnimation(SwipeRefreshLayout refresh) throws Exception {
        // View.onAnimationEnd is protected, so it is reached by reflection. Children are matched
        // on the simple name CircleImageView, the spinner's view.
        java.lang.reflect.Method end = android.view.View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(refresh.getChildAt(i));
            }
        }
    }
}
