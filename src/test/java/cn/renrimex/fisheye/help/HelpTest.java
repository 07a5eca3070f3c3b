/*
 * Opens help from the main screen's help button, checks that the requested intent targets
 * HelpActivity and starts it. It then checks the title and that the ScrollView under base_content
 * shows the help_content string.
 */
package cn.renrimex.fisheye.help;

import android.app.Activity;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.lsx.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void mainScreensHelpShowsTheHelpText() throws Exception {
        Activity main = AppStart.startApp();
        main.findViewById(R.id.help).performClick();
        Intent opened = AppStart.nextScreen();
        assertEquals(HelpActivity.class.getName(), opened.getComponent().getClassName());
        Activity help = AppStart.start(opened);
        assertEquals("Help", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
        // The help text is found by position: the first child of base_content, then that
        // ScrollView's first child.
        ScrollView content = (ScrollView) ((android.view.ViewGroup) help.findViewById(R.id.base_content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_content), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
