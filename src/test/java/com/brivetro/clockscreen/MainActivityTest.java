/*
 * Checks where the launcher activity sends the user: each start fires one activity intent and
 * finishes at once. On the default SDK it asks for the live-wallpaper preview of this app's
 * ClockScreen component. With SDK_INT forced to 15 it tries the wallpaper chooser first and then a
 * Nook action. When Robolectric is told to check activities, an intent that nothing resolves
 * cannot start, and the activity shows the can't-load toast instead.
 */
package com.brivetro.clockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensThePreviewOfThisWallpaperElseShowsTheCantLoadToastAndCloses() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName wallpaper = intent.getParcelableExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // flattenToShortString gives the package, a slash, then the class name relative to the
        // package.
        assertEquals("com.brivetro.clockscreen/.ClockScreen", wallpaper.flattenToShortString());
        assertTrue(activity.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        // From here on, starting an activity that nothing resolves fails, which is the case for
        // this intent here.
        shadowOf(app).checkActivities(true);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(app.getString(R.string.wallpaper_cant_load), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void olderAndroidOpensTheChooserElseTheNookActionElseTheCantLoadToast() {
        int sdk = Build.VERSION.SDK_INT;
        // 15 is one below the API level that added ACTION_CHANGE_LIVE_WALLPAPER; the real value is
        // restored in finally because SDK_INT is a static seen by later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Without activity checks the chooser is started even though nothing resolves it.
            assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", startedAction());

            shadowOf(app).checkActivities(true);
            Activity activity = Robolectric.setupActivity(MainActivity.class);
            assertEquals(app.getString(R.string.wallpaper_cant_load), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());

            ComponentName nook = new ComponentName("com.bn.nook", "com.bn.nook.Wallpapers");
            IntentFilter filter = new IntentFilter("com.bn.nook.CHANGE_WALLPAPER");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(nook);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(nook, filter);
            // The Nook activity needs the DEFAULT category because implicit starts only match
            // filters that have it; the chooser still does not resolve, so this action is the one
            // started.
            assertEquals("com.bn.nook.CHANGE_WALLPAPER", startedAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Each call launches a fresh MainActivity and returns the action of the one intent it started.
     */
    private static String startedAction() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getAction();
    }
}
