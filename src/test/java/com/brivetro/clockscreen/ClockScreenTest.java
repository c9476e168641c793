/*
 * Checks what a first start of the wallpaper stores and draws on a 480 x 800 screen. Once the
 * service and its engine exist, the preferences hold the version code and the first entry of each
 * picker. A single frame then shows the colour of every default picture, from the background and
 * strips to the case, both date cards and all three hands.
 */
package com.brivetro.clockscreen;

import static com.brivetro.clockscreen.Frames.assertShows;
import static com.brivetro.clockscreen.Frames.frame;
import static com.brivetro.clockscreen.Frames.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ClockScreenTest {

    @Test
    public void firstStartStoresTheDefaultsAndAFrameDrawsEveryPart() {
        ClockScreen service = Robolectric.setupService(ClockScreen.class);
        WallpaperService.Engine engine = service.onCreateEngine();

        assertEquals("103", prefs().getString(ClockScreen.PREF_VERSION_CODE, null));
        for (String picker : new String[] {ClockScreen.PREF_BACKGROUND, ClockScreen.PREF_CLOCK_ARROW_MH,
                ClockScreen.PREF_CLOCK_ARROW_S, ClockScreen.PREF_CLOCK_BACKGROUND,
                ClockScreen.PREF_CLOCK_DIGITS, ClockScreen.PREF_CASE, ClockScreen.PREF_DATE}) {
            assertEquals(picker, "0", prefs().getString(picker, null));
        }
        // The fallback is true, so this passes only if false was actually stored, not if the key
        // is missing.
        assertFalse(prefs().getBoolean(ClockScreen.PREF_GLASS_ENABLE, true));

        assertShows(frame(service, engine), true, R.drawable.bnp_1, R.drawable.bn_1,
                R.drawable.cl_b_l_d_1, R.drawable.di_l_d_1, R.drawable.ca_l_d_1, R.drawable.da_ca_d_1,
                R.drawable.da_di_d_1, R.drawable.we_di_d_1, R.drawable.ar_h_l_d_1,
                R.drawable.ar_m_l_d_1, R.drawable.ar_s_l_d_1);
    }
}
