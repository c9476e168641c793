package com.brivetro.clockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host, Robolectric, as a user does, and writes the wallpaper's frame to
 * target/clockscreen.png: mvn -q test -Dtest=ClockScreenPreview [-Dwidth=480 -Dheight=800]
 * [-Dpref_theme=3 -Dpref_clock_align=1 ...]. Not one of the tests: its name keeps it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockScreenPreview {

    @Test
    public void start() throws IOException {
        int width = Integer.getInteger("width", 480);
        int height = Integer.getInteger("height", 800);
        RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi");

        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher asked for: " + intent.getAction() + " "
                + intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The live-wallpaper preview: an engine with a surface of the screen's size, made visible.
        ClockScreen service = Robolectric.setupService(ClockScreen.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);

        // The preview's Settings button: each setting given on the command line, through its preference.
        ClockScreenSettings settings = Robolectric.setupActivity(ClockScreenSettings.class);
        apply(settings.getPreferenceScreen());

        File png = new File("target/clockscreen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Frames.frame(service, engine).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        engine.onVisibilityChanged(false);
        System.out.println("Wallpaper frame (" + width + " x " + height + "): " + png.getAbsolutePath());
    }

    private static void apply(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                apply((PreferenceGroup) preference);
                continue;
            }
            String value = System.getProperty(preference.getKey());
            if (value == null) {
                continue;
            }
            System.out.println("Setting " + preference.getKey() + " = " + value);
            if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue(value);
            } else {
                ((CheckBoxPreference) preference).setChecked(Boolean.parseBoolean(value));
            }
        }
    }
}
