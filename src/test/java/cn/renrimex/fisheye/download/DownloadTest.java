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
import java.util.Arrays;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.data.bean.TaskInfo;
import cn.renrimex.fisheye.file.RemoteFilesTest;
import cn.renrimex.fisheye.logging.StorageUtils;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.record.RecordActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: downloading the camera's files into the app's own folders. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private CameraServer camera;
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        camera = CameraServer.shared();
        camera.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification finished() {
        for (Notification n : notifications.getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && text.toString().equals(app.getString(R.string.download_finish))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void downloadFromEditModeSavesThePhotoAndNotifiesWithPlayback() throws Exception {
        AppCompatActivity files = RemoteFilesTest.openRemoteFiles();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        RecyclerView list = RemoteFilesTest.shownList(files);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        String name = ((TextView) first.itemView.findViewById(R.id.tv_file_name)).getText().toString();
        first.itemView.performLongClick();
        Menu menu = ((Toolbar) files.findViewById(R.id.toolbar)).getMenu();
        AppStart.waitFor("edit mode", () -> menu.findItem(R.id.action_download).isVisible());
        menu.performIdentifierAction(R.id.action_download, 0);

        AppStart.waitFor("the finished notification", () -> finished() != null);
        File saved = new File(StorageUtils.getImageDirectory(), name);
        assertArrayEquals(Files.readAllBytes(new File(camera.root(), "jpeg/" + name).toPath()),
                Files.readAllBytes(saved.toPath()));
        assertEquals(name, finished().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent play = shadowOf(finished().contentIntent).getSavedIntent();
        assertEquals(RecordActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(saved.getPath(), play.getStringExtra("playPath"));
        assertEquals(2, play.getIntExtra("playSource", 0));
        assertFalse(menu.findItem(R.id.action_download).isVisible()); // the file is no longer selected
    }

    @Test
    public void stoppedDownloadResumesWhereItEndedAndAQueuedOneIsRefused() throws Exception {
        String name = new File(camera.root(), "video").list()[0];
        byte[] whole = Files.readAllBytes(new File(camera.root(), "video/" + name).toPath());
        File local = new File(StorageUtils.getVideoDirectory(), name);
        // What a stopped download left: its first 1000 bytes (marked here) and its records.
        byte[] head = new byte[1000];
        Arrays.fill(head, (byte) 7);
        Files.write(local.toPath(), head);
        app.getSharedPreferences("Fisheye_sp", Context.MODE_PRIVATE).edit()
                .putLong("sdcard/video/" + name, whole.length).putLong(local.getPath(), 1000).commit();

        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.addTask(task(name, local));
        service.addTask(task(name, local));
        assertEquals(app.getString(R.string.download_task_exist) + ": " + name, ShadowToast.getTextOfLatestToast());

        AppStart.waitFor("the finished notification", () -> finished() != null);
        byte[] got = Files.readAllBytes(local.toPath());
        assertEquals(whole.length, got.length);
        assertArrayEquals(head, Arrays.copyOf(got, 1000)); // not fetched again
        assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), Arrays.copyOfRange(got, 1000, got.length));
        assertTrue(finished().contentIntent != null);
    }

    /** The task the remote file list makes for a video of the camera's "video" folder. */
    private static TaskInfo task(String name, File local) {
        TaskInfo task = new TaskInfo();
        task.setFileName(name);
        task.setFileRemotePath("sdcard/video/" + name);
        task.setFileLocalSavePath(local.getPath());
        task.setFileType(0);
        return task;
    }
}
