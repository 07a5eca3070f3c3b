/*
 * Checks how HelpActivity and MainActivity react to back. The back key, the toolbar's back view
 * and the home menu item each finish HelpActivity, while any other key is left unhandled and the
 * screen stays open. MainActivity gets back after it is marked as not the task root.
 */
package cn.renrimex.fisheye;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import cn.renrimex.fisheye.help.HelpActivity;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Creates, starts and resumes a new HelpActivity. Each route needs its own screen, because one
     * that is already finishing would pass the next check whatever that route did.
     */
    private static HelpActivity help() {
        return Robolectric.setupActivity(HelpActivity.class);
    }

    @Test
    public void everyBackRouteLeavesAScreenWithoutPresenter() {
        HelpActivity byKey = help();
        // True means the back key was consumed, not passed on to the default handling.
        assertTrue(byKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(byKey.isFinishing());

        HelpActivity byToolbar = help();
        byToolbar.findViewById(R.id.back).performClick();
        assertTrue(byToolbar.isFinishing());

        HelpActivity byHome = help();
        byHome.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(byHome.isFinishing());
    }

    @Test
    public void otherKeysGoToTheDefaultHandling() {
        HelpActivity activity = help();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesThroughThePresenter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // Not the task root, so the assertion below expects back to finish the screen; CentralTest
        // covers the task-root case, where the task moves back instead.
        shadow.setIsTaskRoot(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
