/*
 * Robolectric test of the preview screen's remote record button against the shared camera server.
 * The camera is first set to report that it is recording, and the button must show this once the
 * preview opens. Each click is then checked on two sides at once: the button's selected state and
 * the camera's "recordstate" parameter, and the camera's count of stop_record requests confirms
 * one stop. openPreview() reaches the preview the way a user does, through the main screen's
 * connect button.
 */
package cn.renrimex.fisheye.preview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;

import static org.junit.Assert.assertEquals;

/** The preview screen's remote record button drives the camera's recording. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRecordTest {
    private CameraServer camera;

    @Before
    public void setUp() throws Exception {
        // The server is shared, so reset() clears the parameters and counts left by earlier tests.
        camera = CameraServer.shared();
        camera.reset();
        AppStart.newPlayer();
    }

    /** Main screen, "connect camera", then the preview screen it opens. */
    public static Activity openPreview() throws Exception {
        Activity main = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.enter_device).performClick();
        // Starts whatever intent the connect click queued, which is the preview screen.
        return AppStart.start(AppStart.nextScreen());
    }

    private void clickAndWait(final View button, final boolean selected, final String state) throws Exception {
        button.performClick();
        AppStart.waitFor("record state " + state, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold together: the button's selection and the camera's reported record
                // state, so a button that changes without the camera changing does not pass.
                return button.isSelected() == selected && state.equals(camera.params().get("recordstate"));
            }
        });
    }

    @Test
    public void buttonShowsAndTogglesTheCameraRecording() throws Exception {
        // The camera says it is recording before the screen opens, so the button must pick this up
        // from the camera.
        camera.params().put("recordstate", "1");
        final View button = openPreview().findViewById(R.id.btn_remote_record);
        AppStart.waitFor("the camera's recording shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isSelected();
            }
        });
        clickAndWait(button, false, "0");
        // Stopping sends exactly one stop_record request.
        assertEquals(1, camera.count("stop_record"));
        clickAndWait(button, true, "1");
    }
}
