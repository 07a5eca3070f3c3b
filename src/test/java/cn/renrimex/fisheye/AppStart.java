/*
 * The app's start under Robolectric: starts the camera stand-in (stubs/, camera.CameraServer) and
 * points the app at it, launches the manifest's launcher activity, plays the phone's part (external
 * storage mounted, the permissions the app asks for granted when it asks), lets the splash go on to
 * the main screen and writes a screenshot of it to target/main-screen.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
package cn.renrimex.fisheye;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import camera.CameraServer;
import cn.renrimex.fisheye.data.camera.CameraApiFactory;
import obnevia.ShadowNativeITM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Starts the launcher activity, waits out the splash and returns the screen it opened. */
    public static Activity startApp() throws Exception {
        launch();
        return start(nextScreen());
    }

    /** Starts the manifest's launcher activity with the camera stand-in and external storage mounted. */
    public static Activity launch() throws Exception {
        CameraServer.shared();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Robolectric keeps the app's static fields from test to test, and with them the player that
     * CameraApiFactory made for an earlier test, threads and all, and the screens that earlier
     * tests left open. A test that plays calls this first, so that it gets a new player, as a new
     * process would: the old player's thread ends, so that a late camera answer to an old screen
     * starts nothing, and what it may have started since the app's start stops.
     */
    public static void newPlayer() throws InterruptedException {
        CameraApiFactory old = ReflectionHelpers.getStaticField(CameraApiFactory.class, "instance");
        if (old != null) {
            Looper looper = ReflectionHelpers.<Handler>getField(old, "handler").getLooper();
            looper.quit();
            looper.getThread().join();
            ShadowNativeITM.reset();
        }
        ReflectionHelpers.setStaticField(CameraApiFactory.class, "instance", null);
    }

    /** Runs the main thread until the app starts another activity, for ten seconds at most. */
    public static Intent nextScreen() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor("another screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                // the system's permission dialog is no screen of the app
                while (next[0] != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction())) {
                    next[0] = shadowOf(app).getNextStartedActivity();
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Runs the main thread until the condition holds, for ten seconds at most. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Builds and shows the activity the intent names, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        grantAsked(activity);
        return activity;
    }

    /** The phone's part: grants the permissions the activity last asked for and hands back the result. */
    public static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        Activity screen = startApp();
        File file = new File("target/main-screen.png");
        screenshot(screen, file);
        System.out.println(screen.getClass().getSimpleName() + " shown; screenshot: " + file.getAbsolutePath());
    }
}
