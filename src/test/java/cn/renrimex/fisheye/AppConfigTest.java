package cn.renrimex.fisheye;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.renrimex.fisheye.appconfig.AppConfig;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;
import cn.renrimex.fisheye.start.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void thisBuildChoosesTheLsxVariant() {
        assertEquals(AppConfig.AppType.APP_TYPE_LSX, AppConfig.resolveAppType());
        AppConfig config = AppConfig.getInstance();
        assertEquals(R.mipmap.logo_lsx, config.getLogo());
        assertEquals(R.mipmap.image_start_lsx, config.getStartImage());
        assertEquals(R.mipmap.main_lsx, config.getMainImage());
        assertEquals("LSX", config.getName());

        config.launch(Robolectric.buildActivity(StartActivity.class).create().get());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
