/*
 * A Robolectric test of choosing a language. Home's language row opens the language screen, and
 * choosing a row stores the language type, finishes home and starts a new MainActivity task whose
 * resources use the chosen locale. Opening the screen again shows the stored choice marked.
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.rennonor.vpn.ui.activity.LanguageActivity;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.config.AppConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LanguageTest extends HomeTestBase {
    private static int mark(Activity language, int id) {
        // This gives the drawable resource the row's mark shows, which is either the selected or
        // the unselected radio.
        return shadowOf(((ImageView) language.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chosenLanguageIsStoredMarkedAndTheAppRestartsInIt() {
        MainActivity main = launchHomeKept();
        main.findViewById(R.id.ll_language).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), started.getComponent().getClassName());
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, started).setup().get();
        // Nothing chosen yet: the row of the system's language is marked.
        assertEquals(R.drawable.ic_radio_selected, mark(language, R.id.iv_english_done));

        language.findViewById(R.id.cl_cn_td).performClick();
        // Row cl_cn_td stores language type 2, which the restarted home shows as locale zh_TW.
        assertEquals(2, AppConfiguration.getLanguageType(language));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly these two, so the old task is cleared and the new home stands
        // alone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // Only create is run, which is enough to read the configuration, and the activity is
        // destroyed right after so it does not outlive the check.
        ActivityController<MainActivity> restarted = Robolectric.buildActivity(MainActivity.class, restart).create();
        assertEquals("zh_TW", restarted.get().getResources().getConfiguration().getLocales().get(0).toString());
        restarted.destroy();

        // The same intent opens the screen anew, which now has to read the stored choice.
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class, started).setup().get();
        assertEquals(R.drawable.ic_radio_selected, mark(again, R.id.iv_cn_td_done));
        assertEquals(R.drawable.ic_radio_unselect, mark(again, R.id.iv_english_done));
    }
}
