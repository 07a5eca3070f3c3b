package cn.renrimex.fisheye.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.lsx.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's language spinner and its "中文 | English" label. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String helpText(Activity main) {
        return ((TextView) main.findViewById(R.id.help)).getText().toString();
    }

    /** The app's own restart of the main screen after a language change, started as the system would. */
    private Activity rebuiltMain() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        return AppStart.start(restart);
    }

    /** Whether anything the app started since is the main screen again; empties the record. */
    private boolean mainRestartedAgain() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean restarted = false;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            restarted |= started.getComponent() != null
                    && MainActivity.class.getName().equals(started.getComponent().getClassName());
        }
        return restarted;
    }

    /** Colour of the label's Chinese half (at 0) or English half (at 5). */
    private static int colourAt(Activity main, int index) {
        Spanned label = (Spanned) ((TextView) main.findViewById(R.id.language)).getText();
        return label.getSpans(index, index + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void spinnerAppliesAChangedLanguageOnceAndTheNextStartAppliesItAgain() throws Exception {
        Activity main = AppStart.startApp();
        assertEquals("Help", helpText(main));
        ((Spinner) main.findViewById(R.id.sp_language)).setSelection(2);
        main = rebuiltMain();
        assertEquals("說明", helpText(main));
        assertEquals(2, ((Spinner) main.findViewById(R.id.sp_language)).getSelectedItemPosition());
        // The rebuilt screen's own spinner selection names the applied language: no second rebuild.
        assertFalse(mainRestartedAgain());

        // A new start begins in the system's language; the saved one is applied again.
        Resources resources = app.getResources();
        Configuration system = new Configuration(resources.getConfiguration());
        system.locale = Locale.US;
        resources.updateConfiguration(system, resources.getDisplayMetrics());
        assertEquals("說明", helpText(AppStart.startApp()));
    }

    @Test
    public void labelCyclesSimplifiedTraditionalEnglishAndMarksTheLanguage() throws Exception {
        int marked = app.getResources().getColor(R.color.languageText_pressed);
        int plain = app.getResources().getColor(R.color.languageText);
        Activity main = AppStart.startApp();

        main.findViewById(R.id.language).performClick();
        main = rebuiltMain();
        assertEquals("帮助", helpText(main));
        assertEquals(marked, colourAt(main, 0));
        assertEquals(plain, colourAt(main, 5));

        main.findViewById(R.id.language).performClick();
        main = rebuiltMain();
        assertEquals("說明", helpText(main));

        main.findViewById(R.id.language).performClick();
        main = rebuiltMain();
        assertEquals("Help", helpText(main));
        assertEquals(plain, colourAt(main, 0));
        assertEquals(marked, colourAt(main, 5));
    }
}
