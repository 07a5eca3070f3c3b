/*
 * Launches the app as the system would and checks the splash screen. StartActivity shows its start
 * image, and after at least two seconds it finishes and opens MainActivity, which shows its main
 * image and the version text. Images are compared by the resource id they were loaded from.
 */
package cn.renrimex.fisheye;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;
import cn.renrimex.fisheye.start.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric records the id a drawable was created from, so the checks compare resource ids
     * rather than pixels.
     */
    private static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void splashOpensTheMainScreenAfterItsDelay() throws Exception {
        // Taken before launch, so the elapsed time checked below covers the whole splash delay;
        // nextScreen runs the main looper until the splash starts the next activity.
        long started = System.currentTimeMillis();
        Activity splash = AppStart.launch();
        assertTrue(splash instanceof StartActivity);
        assertEquals(R.mipmap.image_start_lsx,
                resourceOf(((ImageView) splash.findViewById(R.id.imageView)).getDrawable()));
        Activity main = AppStart.start(AppStart.nextScreen());
        assertTrue(System.currentTimeMillis() - started >= 2000);
        assertTrue(splash.isFinishing());
        assertTrue(main instanceof MainActivity);
        assertEquals(R.mipmap.main_lsx, resourceOf(((ImageView) main.findViewById(R.id.iv_main)).getDrawable()));
        assertEquals("V1.0.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
    }
}
