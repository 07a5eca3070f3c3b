package cn.renrimex.fisheye.help;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.lsx.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void mainScreensHelpShowsTheHelpTextAndBackReturns() throws Exception {
        Activity main = AppStart.startApp();
        main.findViewById(R.id.help).performClick();
        Intent opened = AppStart.nextScreen();
        assertEquals(HelpActivity.class.getName(), opened.getComponent().getClassName());
        Activity help = AppStart.start(opened);
        assertEquals("Help", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
        ScrollView content = (ScrollView) ((android.view.ViewGroup) help.findViewById(R.id.base_content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_content), ((TextView) content.getChildAt(0)).getText().toString());

        help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());
        assertFalse(main.isFinishing());
    }
}
