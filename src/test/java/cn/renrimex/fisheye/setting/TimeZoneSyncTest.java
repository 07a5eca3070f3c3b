package cn.renrimex.fisheye.setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.data.remote.impl.SettingsPresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Nothing in the app calls syncTimeZone yet, so it runs through the presenter's public call. */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneSyncTest {
    private CameraServer camera;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        camera = CameraServer.shared();
        camera.reset();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private String sync(String zoneId) throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
        camera.params().remove("tz");
        new SettingsPresenter(null, false).syncTimeZone();
        AppStart.waitFor("the camera's time", () -> camera.params().get("tz") != null);
        return camera.params().get("tz");
    }

    @Test
    public void sendsTheZoneWithItsSignInvertedAndTheLocalTime() throws Exception {
        assertEquals("GMT+05:00", sync("GMT-05:00"));
        assertEquals("GMT-08:00", sync("GMT+08:00"));
        SimpleDateFormat local = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss", Locale.US);
        long sent = local.parse(camera.params().get("daytime")).getTime();
        assertTrue(camera.params().get("daytime"), Math.abs(System.currentTimeMillis() - sent) < 10000);
    }
}
