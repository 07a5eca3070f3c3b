/*
 * Robolectric tests that drive the preview screen from the main screen's connect button and check
 * the live picture, snapshots, local recording, confirmation dialogs and the play controls. Every
 * test first resets the shared camera server and player, and then calls open(), which keeps an
 * ActivityController so a test can pause, resume or recreate the screen. Helpers reach private
 * state by reflection: the play fragment's renderer, to see frames arrive, and the screen's
 * presenter and sound player. Clicks made through click() and confirm() run the main looper until
 * it is idle, so their results can be asserted on the next line.
 */
package cn.renrimex.fisheye.preview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.file.FileActivity;
import cn.renrimex.fisheye.logging.StorageUtils;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;
import io.reactivex.plugins.RxJavaPlugins;
import obnevia.NativeITM;
import obnevia.ShadowNativeITM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The preview screen: live view, snapshot, local recording, play controls. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {
    /**
     * Controller for the screen under test; recreate() swaps its activity, so each test reassigns
     * screen afterwards.
     */
    private ActivityController<PreviewActivity> preview;
    private PreviewActivity screen;

    @Before
    public void setUp() throws Exception {
        // Snapshots and recordings are written under external storage, so it is reported as
        // mounted before any screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraServer camera = CameraServer.shared();
        camera.reset();
        AppStart.newPlayer();
        // The camera reports a 640x480 picture, which is why open() waits for 640-wide frames and
        // a snapshot is 480 high.
        camera.params().put("sdwidth", "640");
        camera.params().put("sdheight", "480");
    }

    /** Main's "connect camera" opens the preview; returns once live frames reach its renderer. */
    private void open() throws Exception {
        Activity main = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Clears the intents the main screen started while it came up, so the next queued intent
        // is the one the connect click starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.enter_device).performClick();
        // setup() takes the screen through create, start and resume, and the controller is kept so
        // later steps can pause, resume or recreate the same screen.
        preview = Robolectric.buildActivity(PreviewActivity.class, AppStart.nextScreen()).setup();
        screen = preview.get();
        waitForFrame(640);
    }

    private Object renderer() {
        // Reflection path: the fragment tagged "PlayFragment", then its presenter field, then that
        // presenter's renderer field.
        return getField(getField(screen.getSupportFragmentManager().findFragmentByTag("PlayFragment"), "presenter"), "renderer");
    }

    /** Waits for a new frame of the width to reach the renderer. */
    private void waitForFrame(int width) throws Exception {
        // Keeps the reference of the current Y plane. A frame counts as new only when the renderer
        // holds a different array, so a frame already in place before a pause or recreate cannot
        // satisfy the wait.
        Object before = getField(renderer(), "yuvY");
        AppStart.waitFor("a frame " + width + " wide", () ->
                (int) getField(renderer(), "frameWidth") == width && getField(renderer(), "yuvY") != before);
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Runs the main looper until it is idle, so work posted by the click has finished before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        // Sends only ACTION_DOWN straight to onKeyDown, which is enough for the screen's back
        // handling checked by the tests.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean played(int sound) {
        // Reads the screen's soundPlayer, then its SoundPool, and asks the Robolectric shadow
        // whether that sound resource was played.
        return shadowOf((SoundPool) getField(getField(screen, "soundPlayer"), "soundPool")).wasResourcePlayed(sound);
    }

    private void waitForToast(int message) throws Exception {
        // Compares the latest toast with the resolved string text, not with the resource id.
        AppStart.waitFor(screen.getString(message), () -> screen.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Recording waits for the screen's own params, which may come after the first frame. */
    private void startRecording() throws Exception {
        AppStart.waitFor("the camera's params", () -> getField(getField(screen, "presenter"), "recordParams") != null);
        click(R.id.btn_record);
        // The record button's selected state is what this file treats as the recording indicator.
        AppStart.waitFor("recording", () -> view(R.id.btn_record).isSelected());
    }

    @Test
    public void liveViewPlaysAtTheCamerasSizeKeepsItsAspectAndStopsOnPause() throws Exception {
        open();
        // A second listener, on the SDK's copy slot, gets the same live frames.
        int[] copied = new int[1];
        // The one-element array lets the lambda store the width it receives.
        NativeITM.setCopyUpdateDataInterface((width, height, y, u, v) -> copied[0] = width);
        AppStart.waitFor("a frame for the copy listener", () -> copied[0] == 640);
        // The copy slot is cleared as soon as the check passes.
        NativeITM.setCopyUpdateDataInterface(null);
        ViewGroup.LayoutParams picture = ((ViewGroup) view(R.id.group_play)).getChildAt(0).getLayoutParams();
        // The screen's first child must be sized 4:3, for example 640 wide by 480 high, because
        // 640*3 == 480*4.
        AppStart.waitFor("a 4:3 picture", () -> picture.width > 0 && picture.width * 3 == picture.height * 4);
        preview.pause();
        AppStart.waitFor("the stream stopped", () -> !NativeITM.IsPlay());
        // The test sets resolution index 0 while the screen is paused and expects frames 1920 wide
        // after resume, with a 16:9 picture, for example 1920x1080.
        screen.getSharedPreferences("Fisheye_sp", Context.MODE_PRIVATE).edit().putInt("setting_resolution_key", 0).commit();
        preview.resume();
        waitForFrame(1920);
        AppStart.waitFor("a 16:9 picture", () -> picture.width * 9 == picture.height * 16);
    }

    @Test
    public void snapshotIsSavedWithItsSoundOrFailsWithItsMessage() throws Exception {
        open();
        click(R.id.btn_snapshot);
        waitForToast(R.string.preview_snapshot_success);
        File folder = new File(StorageUtils.getImageDirectory());
        File[] pictures = folder.listFiles();
        // Exactly one picture is expected in the image folder, and its height of 480 matches the
        // sdheight set in setUp.
        assertEquals(1, pictures.length);
        assertEquals(480, ImageIO.read(pictures[0]).getHeight());
        assertTrue(played(R.raw.snapshot_voice));

        // the photo folder cannot be made
        assertTrue(pictures[0].delete() && folder.delete() && folder.createNewFile());
        click(R.id.btn_snapshot);
        waitForToast(R.string.preview_snapshot_fail);

        // The screen closed (its presenter let go of it, as onDestroy does) while a snapshot is
        // taken: the photo is still saved, and nothing fails.
        assertTrue(folder.delete() && folder.mkdir());
        List<Throwable> uncaught = new ArrayList<>();
        // Errors that RxJava cannot deliver go into the list instead of the default handler, so a
        // failure after release() shows up in the assertion.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        try {
            view(R.id.btn_snapshot).performClick();
            ((BasePresenter<?>) getField(screen, "presenter")).release();
            AppStart.waitFor("the photo", () -> folder.listFiles().length == 1);
            Thread.sleep(300); // the capture's answer reaches the main thread
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            // Restores RxJava's default error handling so the captured handler does not leak into
            // other tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void localRecordingWritesAVideoBlinksAndPlaysItsSounds() throws Exception {
        open();
        View dot = view(R.id.dot);
        startRecording();
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The blinking dot must have an animation attached while recording.
        assertNotNull(dot.getAnimation());
        assertTrue(played(R.raw.record_open));

        click(R.id.btn_record);
        AppStart.waitFor("stopped", () -> !view(R.id.btn_record).isSelected());
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertTrue(played(R.raw.record_close));
        // Stopping leaves exactly one video file in the video folder.
        assertEquals(1, new File(StorageUtils.getVideoDirectory()).listFiles().length);
    }

    @Test
    public void whileRecordingRemoteFilesAndBackAskFirstAndRecreationShowsTheTruth() throws Exception {
        open();
        startRecording();
        click(R.id.btn_remote_file);
        // No activity is started before the dialog is confirmed, so the click only asked.
        assertNull(shadowOf(screen).getNextStartedActivity());
        confirm();
        Intent files = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), files.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check. The expected source value is 1.
        assertEquals(1, files.getIntExtra("remote_file_source", -1));

        // the stream, and with it the recording, stops while the screen is rebuilt
        preview.recreate();
        screen = preview.get();
        waitForFrame(640);
        // After recreate the record button is no longer selected, because the rebuilt screen shows
        // the state that actually holds.
        assertFalse(view(R.id.btn_record).isSelected());
        startRecording();

        back();
        // Back while recording only asks, so the screen is not finishing until the dialog is
        // confirmed.
        assertFalse(screen.isFinishing());
        confirm();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fullScreenAudioAndViewModeControls() throws Exception {
        open();
        // Audio must be on before the test turns it off.
        AppStart.waitFor("sound on", ShadowNativeITM::isPlayAudioOpen);
        click(R.id.btn_full_screen);
        assertEquals(View.GONE, view(R.id.ly_menu).getVisibility());
        assertFalse(screen.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, view(R.id.layout_horizontal).getVisibility());
        // Full screen hides the menu and action bar, shows the horizontal layout and asks for
        // sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());

        // Here back leaves full screen instead of closing the screen.
        back();
        assertEquals(View.VISIBLE, view(R.id.ly_menu).getVisibility());
        assertTrue(screen.getSupportActionBar().isShowing());
        assertFalse(screen.isFinishing());

        click(R.id.btn_audio);
        assertFalse(view(R.id.btn_audio).isSelected());
        AppStart.waitFor("sound off", () -> !ShadowNativeITM.isPlayAudioOpen());
        preview.recreate();
        screen = preview.get();
        waitForFrame(640);
        // The test waits for two new frames in a row, so the rebuilt screen has kept playing
        // before audio is checked.
        waitForFrame(640);
        // Both the button and the native audio flag must still be off after recreate.
        assertFalse(view(R.id.btn_audio).isSelected() || ShadowNativeITM.isPlayAudioOpen());

        click(R.id.btn_1r);
        click(R.id.btn_side);
        for (int mode : new int[]{R.id.btn_fisheye, R.id.btn_1r, R.id.btn_cylinder, R.id.btn_2r,
                R.id.btn_4r, R.id.btn_bowl, R.id.btn_cruise, R.id.btn_side}) {
            // After 1r and then side are clicked, only the side button of the eight modes is
            // selected, so picking a mode clears the one picked before.
            assertEquals(mode == R.id.btn_side, view(mode).isSelected());
        }
    }
}
