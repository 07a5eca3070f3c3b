/*
 * Checks DownloadService as the remote file list and direct calls use it. The cases are one photo
 * downloaded from edit mode, seven large photos at once, the same video queued twice and
 * downloaded again after its copy is deleted, and a download when the device address refuses
 * connections. Each test resets the camera and the player, mounts storage, and watches the
 * notification manager. finished() tells completed downloads apart from progress notifications.
 * Saved files are compared byte for byte with the copies under camera.root().
 */
package cn.renrimex.fisheye.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.data.bean.TaskInfo;
import cn.renrimex.fisheye.file.RemoteFilesTest;
import cn.renrimex.fisheye.logging.StorageUtils;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.record.RecordActivity;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading the camera's files into the app's own folders. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private CameraServer camera;
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        camera = CameraServer.shared();
        camera.reset();
        AppStart.newPlayer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Shadow of the app's notification manager, which finished() reads.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notifications of finished downloads (a progress one is ongoing, whatever its text). */
    private List<Notification> finished() {
        List<Notification> done = new ArrayList<>();
        for (Notification n : notifications.getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            // A finished download has the finish text and no ongoing flag, so a progress
            // notification is skipped even when its text matches.
            if (text != null && text.toString().equals(app.getString(R.string.download_finish))
                    && (n.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
                done.add(n);
            }
        }
        return done;
    }

    @Test
    public void downloadFromEditModeSavesThePhotoAndNotifiesWithPlayback() throws Exception {
        AppCompatActivity files = RemoteFilesTest.openRemoteFiles();
        // Opening the remote file list has started DownloadService.
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        RecyclerView list = RemoteFilesTest.shownList(files);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The name shown in the row is also the file name on the camera and in the local image
        // folder.
        String name = ((TextView) first.itemView.findViewById(R.id.tv_file_name)).getText().toString();
        first.itemView.performLongClick();
        Menu menu = ((Toolbar) files.findViewById(R.id.toolbar)).getMenu();
        // The menu changes only after the long click's work has run, so the wait idles the main
        // looper until download is visible.
        AppStart.waitFor("edit mode", () -> menu.findItem(R.id.action_download).isVisible());
        menu.performIdentifierAction(R.id.action_download, 0);

        AppStart.waitFor("the finished notification", () -> finished().size() == 1);
        File saved = new File(StorageUtils.getImageDirectory(), name);
        assertArrayEquals(Files.readAllBytes(new File(camera.root(), "jpeg/" + name).toPath()),
                Files.readAllBytes(saved.toPath()));
        Notification done = finished().get(0);
        assertEquals(name, done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent play = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(RecordActivity.class.getName(), play.getComponent().getClassName());
        // Tapping the notification opens RecordActivity with the saved path and a source extra of
        // 2.
        assertEquals(saved.getPath(), play.getStringExtra("playPath"));
        assertEquals(2, play.getIntExtra("playSource", 0));
        assertFalse(menu.findItem(R.id.action_download).isVisible()); // the file is no longer selected
    }

    @Test
    public void sevenSelectedFilesAllLandWholeWithAtMostFiveOpen() throws Exception {
        // The seven newest photos, made large enough for their downloads to overlap.
        String[] names = new File(camera.root(), "jpeg").list();
        // Sorted so that the last seven names are the ones taken; with fewer than seven names,
        // subList would throw.
        Arrays.sort(names);
        List<String> newest = Arrays.asList(names).subList(names.length - 7, names.length);
        Random random = new Random(7);
        for (String name : newest) {
            // 2 << 20 is 2097152 bytes of random data; the fixed seed writes the same data on
            // every run.
            byte[] data = new byte[2 << 20];
            random.nextBytes(data);
            Files.write(new File(camera.root(), "jpeg/" + name).toPath(), data);
        }
        AppCompatActivity files = RemoteFilesTest.openRemoteFiles();
        RecyclerView list = RemoteFilesTest.shownList(files);
        // Rows 0 to 6 must be these seven photos, because the check below reads only the names in
        // newest.
        for (int i = 0; i < 7; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performLongClick();
        }
        Menu menu = ((Toolbar) files.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_download, 0);

        AppStart.waitFor("seven finished notifications", () -> finished().size() == 7);
        for (String name : newest) {
            assertArrayEquals(name, Files.readAllBytes(new File(camera.root(), "jpeg/" + name).toPath()),
                    Files.readAllBytes(new File(StorageUtils.getImageDirectory(), name).toPath()));
        }
        // Seven requests means each file was fetched once, with no retry or duplicate;
        // mostOpenDownloads is the highest number of downloads open at the same time.
        assertEquals(7, camera.downloads().size()); // each file requested once
        assertTrue("open at once: " + camera.mostOpenDownloads(), camera.mostOpenDownloads() <= 5);
    }

    @Test
    public void aFileDownloadedAgainAfterItsCopyIsDeletedIsWholeAndAQueuedOneIsRefused() throws Exception {
        String name = "REC_20240501_120000.avi";
        // 1 << 20 is 1048576, plus 500000 gives 1548576 bytes of seeded random data.
        byte[] whole = new byte[(1 << 20) + 500000];
        new Random(1).nextBytes(whole);
        Files.write(new File(camera.root(), "video/" + name).toPath(), whole);
        File local = new File(StorageUtils.getVideoDirectory(), name);

        // Built and created directly, without going through the file list.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.addTask(task(name, local));
        // The second add arrives while the first task still exists, so it is refused with a toast
        // that names the file.
        service.addTask(task(name, local));
        assertEquals(app.getString(R.string.download_task_exist) + ": " + name, ShadowToast.getTextOfLatestToast());
        AppStart.waitFor("the finished notification", () -> finished().size() == 1);
        assertArrayEquals(whole, Files.readAllBytes(local.toPath()));

        // Once the local copy is removed, the same task is accepted again; the byte comparison
        // below would fail on a partial or appended copy.
        assertTrue(local.delete());
        service.addTask(task(name, local));
        AppStart.waitFor("the second finished notification", () -> finished().size() == 2);
        assertArrayEquals(whole, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void aFailedDownloadShowsWhyAndTheAppGoesOn() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // Collects errors that RxJava would pass to its default handler. The test requires none,
        // and the finally block restores the default.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        // Nothing is expected to answer on loopback port 9, so the download cannot connect.
        System.setProperty("fisheye.device", "http://127.0.0.1:9/"); // the camera stopped
        try {
            DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
            // Any file of the camera's video folder will do, since the request fails before it
            // reaches the file.
            String name = new File(camera.root(), "video").list()[0];
            service.addTask(task(name, new File(StorageUtils.getVideoDirectory(), name)));
            String message = app.getString(R.string.api_error_connection_fails);
            AppStart.waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            // Restores the camera's address for later tests.
            System.setProperty("fisheye.device", camera.url());
            RxJavaPlugins.reset();
        }
    }

    /** The task the remote file list makes for a video of the camera's "video" folder. */
    private static TaskInfo task(String name, File local) {
        TaskInfo task = new TaskInfo();
        task.setFileName(name);
        // A relative remote path under sdcard/video, paired with the local path the file is saved
        // to.
        task.setFileRemotePath("sdcard/video/" + name);
        task.setFileLocalSavePath(local.getPath());
        task.setFileType(0);
        return task;
    }
}
