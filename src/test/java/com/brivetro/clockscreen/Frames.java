package com.brivetro.clockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Does the host's part for the tests: Robolectric gives a wallpaper engine no surface to lock. */
final class Frames {

    private Frames() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ClockScreen.PREFERENCES,
                Context.MODE_PRIVATE);
    }

    /** Stores settings as the settings screen does: lists as decimal strings, switches as booleans. */
    static void set(Object... keysAndValues) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.commit();
    }

    /** Draws one frame through the engine's own onDraw into a bitmap of the screen's size. */
    static Bitmap frame(ClockScreen service, WallpaperService.Engine engine) {
        Bitmap frame = Bitmap.createBitmap((int) service.width_canvas, (int) service.height_canvas_o,
                Bitmap.Config.ARGB_8888);
        try {
            Method onDraw = engine.getClass().getDeclaredMethod("onDraw", Canvas.class);
            onDraw.setAccessible(true);
            onDraw.invoke(engine, new Canvas(frame));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return frame;
    }

    /** The colour of a placeholder picture: its first opaque pixel. */
    static int colour(int drawable) {
        Bitmap picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                drawable);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (picture.getPixel(x, y) >>> 24 == 0xFF) {
                    return picture.getPixel(x, y);
                }
            }
        }
        throw new AssertionError("no opaque pixel");
    }

    /** Whether the frame shows the picture's colour anywhere. */
    static boolean shows(Bitmap frame, int drawable) {
        int colour = colour(drawable);
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        for (int pixel : pixels) {
            if (pixel == colour) {
                return true;
            }
        }
        return false;
    }

    /** Asserts that the frame shows, or does not show, each picture's colour. */
    static void assertShows(Bitmap frame, boolean shown, int... pictures) {
        for (int picture : pictures) {
            Assert.assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(picture),
                    shown, shows(frame, picture));
        }
    }
}
