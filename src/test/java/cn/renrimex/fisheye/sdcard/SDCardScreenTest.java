/*
 * Robolectric tests of the SD card screen, which draws capacity and format progress as text in the
 * centre of a CirclePercentView. centreText() captures that text by drawing the view onto a canvas
 * that keeps the last string passed to drawText. waitForCentre() moves the main looper on 200 ms
 * at each poll, records every change of text in shown, and stops when the wanted text appears.
 * setUp resets the shared camera and sets the animation duration scale to 0, and tearDown sets it
 * back to 1. One test formats through to the end, and the other ends in failure through error bits
 * from the camera or no answer at all.
 */
package cn.renrimex.fisheye.sdcard;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.data.remote.ErrorPathTest;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.setting.SettingActivity;
import cn.renrimex.fisheye.widget.CirclePercentView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDCardScreenTest {
    private CameraServer camera;
    private final Application app = RuntimeEnvironment.getApplication();
    /** Every centre text drawn while waiting, in order. */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() {
        camera = CameraServer.shared();
        camera.reset();
        // Animations off, as in the phone's developer options: the circle shows each value at once.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
    }

    @After
    public void tearDown() {
        // Sets the global animation scale back to 1 so later tests animate as usual.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 1f));
    }

    /** The text the circle draws in its centre. */
    private static String centreText(CirclePercentView circle) {
        final String[] text = new String[1];
        // A 1x1 bitmap is enough, because only the drawText calls matter. If several texts are
        // drawn, the last one is kept, and if none is drawn the result is null.
        circle.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String drawn, float x, float y, Paint paint) {
                text[0] = drawn;
            }
        });
        return text[0];
    }

    /** Waits for the circle to show the text; the main clock moves on too (the delayed reload). */
    private void waitForCentre(CirclePercentView circle, String what, Predicate<String> wanted) throws Exception {
        AppStart.waitFor(what, () -> {
            // Each poll moves the main looper clock on 200 ms, so delayed work, such as the reload
            // after a format, can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String text = centreText(circle);
            // A text is added only when it differs from the last one recorded, so shown holds the
            // sequence of distinct texts.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
            return wanted.test(text);
        });
    }

    private static void confirmFormat(Activity sdcard) {
        sdcard.findViewById(R.id.format_sdcard).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms through the positive button of the dialog that the format click opened.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sdCardLineOpensCapacityAndFormatRunsToFinished() throws Exception {
        Activity settings = AppStart.start(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.format_sdcard).performClick();
        // The settings line opens the SD card screen, whose intent is taken from the queue and
        // started.
        Activity sdcard = AppStart.start(AppStart.nextScreen());
        CirclePercentView circle = sdcard.findViewById(R.id.circlePercentView);
        // 30436 MB with 21504 free: used over total.
        waitForCentre(circle, "the capacity", "8.7GB/29.7GB"::equals);

        confirmFormat(sdcard);
        waitForCentre(circle, "the end of the format", "Format finished"::equals);
        waitForCentre(circle, "the capacity after the format", "0.0MB/29.7GB"::equals);
        boolean percentShown = false;
        for (String text : shown) {
            // The pattern takes only whole percentages from 1 to 99 with ".0%", for example
            // "Formatting 42.0%". The |= keeps the flag true once any recorded text matches.
            percentShown |= text.matches("Formatting [1-9][0-9]?\\.0%");
        }
        assertTrue(shown.toString(), percentShown);
        // The format must reach the camera as a set_params request with format=1.
        assertTrue(camera.requests().toString(), camera.requests().contains("command=set_params&user=admin&pwd=admin&format=1"));
    }

    @Test
    public void formatEndsInFailedWhenTheCameraReportsTheErrorBit() throws Exception {
        Activity sdcard = AppStart.start(new Intent(app, SDCardActivity.class));
        CirclePercentView circle = sdcard.findViewById(R.id.circlePercentView);
        confirmFormat(sdcard);
        waitForCentre(circle, "the format's progress", text -> text.startsWith("Formatting"));
        // The card fails: error bit plus the format-error detail bit.
        camera.params().put("sdcard", String.valueOf(0x100 | 0x02 | 0x08));
        waitForCentre(circle, "the failure", "Format failed"::equals);
        // The test notes how many times the progress was polled when the failure showed.
        long polls = camera.count("get_format_percent");
        Thread.sleep(1500); // more than one polling period: polling has stopped
        // The count is unchanged after the wait, so no further progress request was sent.
        assertEquals(polls, camera.count("get_format_percent"));
        assertEquals("Format failed", centreText(circle));

        // A new card formats, and the camera stops answering while it runs: the format failed.
        camera.params().put("sdcard", "1");
        confirmFormat(sdcard);
        waitForCentre(circle, "the second format's progress", text -> text.startsWith("Formatting"));
        // Requests go to a local port where the camera no longer answers, while the format is
        // running.
        ErrorPathTest.pointAt("http://127.0.0.1:9/");
        try {
            waitForCentre(circle, "the failure without an answer", "Format failed"::equals);
        } finally {
            // The camera's own URL is restored even when the wait fails, so later tests reach the
            // camera again.
            ErrorPathTest.pointAt(camera.url());
        }
    }
}
