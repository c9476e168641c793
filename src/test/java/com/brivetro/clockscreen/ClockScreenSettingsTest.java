/*
 * Opens the settings screen beside a running wallpaper engine and checks that both use the same
 * shared preferences, so a choice made on the screen appears in the next frame. choose selects a
 * list entry by index through its ListPreference, which stores the entry's value the way a tap on
 * the screen would, rather than writing the preference directly.
 */
package com.brivetro.clockscreen;

import static com.brivetro.clockscreen.Frames.assertShows;
import static com.brivetro.clockscreen.Frames.frame;
import static com.brivetro.clockscreen.Frames.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ClockScreenSettingsTest {

    private ClockScreen service;
    private WallpaperService.Engine engine;
    private ClockScreenSettings settings;

    @Before
    public void startWallpaperAndOpenSettings() {
        service = Robolectric.setupService(ClockScreen.class);
        engine = service.onCreateEngine();
        settings = Robolectric.setupActivity(ClockScreenSettings.class);
    }

    private void choose(String key, int index) {
        ((ListPreference) settings.findPreference(key)).setValueIndex(index);
    }

    @Test
    public void editsTheWallpapersPreferencesAndTheRunningWallpaperDrawsTheChange() {
        assertEquals(ClockScreen.PREFERENCES, settings.getPreferenceManager().getSharedPreferencesName());
        for (String key : new String[] {ClockScreen.PREF_THEME, ClockScreen.PREF_THEME_NIGHT,
                ClockScreen.PREF_NIGHT, ClockScreen.PREF_NIGHT_PIC_NIGHT, ClockScreen.PREF_NIGHT_PIC_DAY,
                ClockScreen.PREF_BACKGROUND, ClockScreen.PREF_BACKGROUND_PERSPECTIVE_ENABLE,
                ClockScreen.PREF_BACKGROUND_ROTATION_ENABLE, ClockScreen.PREF_CASE,
                ClockScreen.PREF_CLOCK_BACKGROUND, ClockScreen.PREF_GLASS, ClockScreen.PREF_GLASS_ENABLE,
                ClockScreen.PREF_CLOCK_DIGITS, ClockScreen.PREF_CLOCK_ARROW_MH,
                ClockScreen.PREF_CLOCK_ARROW_S, ClockScreen.PREF_ARROW_SEC_MOVE,
                ClockScreen.PREF_CLOCK_ALIGN, ClockScreen.PREF_CLOCK_SCALE, ClockScreen.PREF_DATE,
                ClockScreen.PREF_DATE_ENABLE, ClockScreen.PREF_WEEK_ENABLE}) {
            assertNotNull(key, settings.findPreference(key));
            // Each key must have a preference on the screen and must already hold a stored value
            // before anything is chosen.
            assertTrue(key, prefs().contains(key));
        }
        // Before the choice, background index 3, whose picture is bnp_4, is not drawn.
        assertShows(frame(service, engine), false, R.drawable.bnp_4);

        choose(ClockScreen.PREF_BACKGROUND, 3);

        // Choosing index 3 stores the string "3".
        assertEquals("3", prefs().getString(ClockScreen.PREF_BACKGROUND, null));
        assertShows(frame(service, engine), true, R.drawable.bnp_4);
    }

    @Test
    public void choosingAThemeWritesItsPresetAndTheWallpaperDrawsIt() {
        // Choosing index 2 of the theme list is expected to rewrite seven pickers at once.
        choose(ClockScreen.PREF_THEME, 2);

        String[][] preset = {{ClockScreen.PREF_BACKGROUND, "2"}, {ClockScreen.PREF_CLOCK_ARROW_MH, "2"},
                {ClockScreen.PREF_CLOCK_ARROW_S, "2"}, {ClockScreen.PREF_CLOCK_BACKGROUND, "2"},
                {ClockScreen.PREF_CLOCK_DIGITS, "2"}, {ClockScreen.PREF_CASE, "1"},
                {ClockScreen.PREF_DATE, "4"}};
        for (String[] pick : preset) {
            assertEquals(pick[0], pick[1], prefs().getString(pick[0], null));
        }
        // The frame must show every picture of the preset, such as background "2" as bnp_3 and
        // date style "4" as the numbered-5 date and weekday cards.
        assertShows(frame(service, engine), true, R.drawable.bnp_3, R.drawable.cl_b_d_3,
                R.drawable.di_d_3, R.drawable.ca_d_3, R.drawable.ar_h_d_3, R.drawable.ar_m_d_3,
                R.drawable.ar_s_d_3, R.drawable.da_ca_d_5, R.drawable.we_ca_d_5);
    }
}
