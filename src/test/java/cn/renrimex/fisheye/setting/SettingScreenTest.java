package cn.renrimex.fisheye.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.preview.PreviewActivity;
import io.reactivex.plugins.RxJavaPlugins;
import obnevia.ShadowNativeITM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    private CameraServer camera;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Spinners report a selection only when it changes, as on a phone.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        camera = CameraServer.shared();
        camera.reset();
        AppStart.newPlayer();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private List<String> paramWrites() {
        List<String> writes = new ArrayList<>();
        for (String query : camera.requests()) {
            if (query.contains("command=set_params")) {
                writes.add(query.replace("command=set_params&user=admin&pwd=admin&", ""));
            }
        }
        return writes;
    }

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    private static int position(Activity screen, int id) {
        return ((Spinner) screen.findViewById(id)).getSelectedItemPosition();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A finger on the switch: the press state is on while the click runs. */
    private static void tap(CompoundButton button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    /** Waits until the camera's parameters are shown (the firmware line). */
    private static Activity loaded(Activity settings) throws Exception {
        AppStart.waitFor("the camera's values", () -> text(settings, R.id.version).startsWith("Firmware: "));
        return settings;
    }

    private void waitForMessage(String message) throws Exception {
        AppStart.waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void settingsShowTheCameraAndLocalValuesAndSendEachChangeAlone() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("Fisheye_sp", Context.MODE_PRIVATE);
        prefs.edit().putInt("setting_resolution_key", 0).commit();
        camera.params().put("fwver", "V2.0.7");
        camera.params().put("hdwidth", "1920");
        camera.params().put("recordbitrate", "12288");
        camera.params().put("aecomp", "138");
        camera.params().put("flipmirror", "2");
        camera.params().put("osdenable", "1");
        camera.params().put("sdcard", "1");
        Activity preview = AppStart.start(new Intent(app, PreviewActivity.class));
        shadowOf(preview).clickMenuItem(R.id.action_setting);
        Activity settings = loaded(AppStart.start(AppStart.nextScreen()));

        assertTrue(text(settings, R.id.version).startsWith("Firmware: V2.0.7\nAPP: V"));
        assertFalse(checked(settings, R.id.switch_hardware));
        assertTrue(checked(settings, R.id.switch_preview_hd));
        assertTrue(checked(settings, R.id.switch_show_time));
        assertEquals("12288", text(settings, R.id.edit_bitrate));
        assertEquals(2, position(settings, R.id.sp_bitrate));
        assertEquals(3, position(settings, R.id.sp_aecomp));
        assertEquals(2, position(settings, R.id.sp_flip));
        assertEquals("SD card", text(settings, R.id.format_sdcard));

        ((Spinner) settings.findViewById(R.id.sp_aecomp)).setSelection(4);
        waitForMessage("Done");
        // Neither the spinners' first layout nor the loaded values were sent back.
        assertEquals("[aecomp=148]", paramWrites().toString());
        assertEquals("148", camera.params().get("aecomp"));
        // The write is followed by a fresh read of the camera's values.
        AppStart.waitFor("the values read again after the write", () -> {
            String log = String.join("\n", camera.requests());
            return log.lastIndexOf("command=get_params") > log.lastIndexOf("command=set_params");
        });

        assertFalse(ShadowNativeITM.isHardwareDecoder());
        tap((CompoundButton) settings.findViewById(R.id.switch_hardware));
        waitForMessage("Done");
        assertTrue(ShadowNativeITM.isHardwareDecoder());
        assertTrue(prefs.getBoolean("setting_hardware_key", false));
        tap((CompoundButton) settings.findViewById(R.id.switch_preview_hd));
        waitForMessage("Done");
        assertEquals(1, prefs.getInt("setting_resolution_key", 0));
        assertEquals(1, paramWrites().size());
    }

    @Test
    public void lowResolutionBitrateStepsAndTheRestartMessage() throws Exception {
        camera.params().put("hdwidth", "1280");
        camera.params().put("recordbitrate", "8192");
        camera.params().put("fileduration", "5");
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        Activity settings = loaded(screen.get());
        assertEquals(2, position(settings, R.id.sp_bitrate));

        ((Spinner) settings.findViewById(R.id.sp_bitrate)).setSelection(3);
        waitForMessage("Saved. The camera restarts to apply the change.");
        assertEquals("[recordbitrate=9216]", paramWrites().toString());
        AppStart.waitFor("the reloaded bitrate", () -> "9216".equals(text(settings, R.id.edit_bitrate)));
        assertEquals(3, position(settings, R.id.sp_bitrate));

        // The camera's file length changed meanwhile, to one between two items: back on the
        // screen, it is shown and not sent back.
        camera.params().put("fileduration", "4");
        screen.pause().resume();
        AppStart.waitFor("the new file length", () -> position(settings, R.id.sp_remote_record_file_duration) == 1);

        // A new bitrate picked, and the screen closed (its presenter let go of it, as onDestroy
        // does) before the pick is handled: the camera's answer shows nothing, and nothing fails.
        List<Throwable> uncaught = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(uncaught::add);
        try {
            ((Spinner) settings.findViewById(R.id.sp_bitrate)).setSelection(1);
            ReflectionHelpers.<BasePresenter<?>>getField(settings, "presenter").release();
            AppStart.waitFor("the second write", () -> paramWrites().contains("recordbitrate=7168"));
            Thread.sleep(300); // the answer reaches the main thread
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(uncaught.toString(), uncaught.isEmpty());
            assertEquals("[recordbitrate=9216, recordbitrate=7168]", paramWrites().toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void sdCardLineNamesTheStateAndOnlyAMissingCardDisablesIt() throws Exception {
        String[][] cases = {{"513", "SD card"}, {"256", "SD card: formatting…"}, {"512", "SD card: full"},
                {"4", "SD card: error"}, {"0", "SD card: not inserted"}};
        for (String[] state : cases) {
            camera.params().put("sdcard", state[0]);
            Activity settings = loaded(AppStart.start(new Intent(app, SettingActivity.class)));
            assertEquals(state[1], text(settings, R.id.format_sdcard));
            assertEquals(state[0], !"0".equals(state[0]), settings.findViewById(R.id.format_sdcard).isEnabled());
        }
    }
}
