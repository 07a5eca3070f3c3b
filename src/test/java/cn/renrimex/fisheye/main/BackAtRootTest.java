/*
 * Checks that back on the main screen, started as the app's root, moves the task to the background
 * instead of finishing the activity.
 */
package cn.renrimex.fisheye.main;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renrimex.fisheye.AppStart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackAtRootTest {

    @Test
    public void backOnTheRootMainScreenMovesTheTaskToTheBackground() throws Exception {
        Activity main = AppStart.startApp();
        // Calls onKeyDown directly with a back key-down event.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
