/*
 * Tests how each wallpaper setting changes what the engine draws on a 480 x 800 screen. Each test
 * gets a fresh service and engine from startWallpaper and stores settings with Frames.set the way
 * the settings screen does. It then draws a frame with draw() and checks pixels at known places or
 * the service fields that the frame computed. A picture counts as drawn when its placeholder
 * colour appears anywhere in the frame, so single-pixel checks are placed where only one picture
 * can show. The last test drives the engine's own frame loop on the main looper instead of calling
 * onDraw directly.
 */
package com.brivetro.clockscreen;

import static com.brivetro.clockscreen.Frames.assertShows;
import static com.brivetro.clockscreen.Frames.colour;
import static com.brivetro.clockscreen.Frames.frame;
import static com.brivetro.clockscreen.Frames.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;

/**
 * Night pictures and theme, layout, hands, date cards and the frame loop on a 480 x 800 screen:
 * status bar 25 px, clock centre at (240, 412), scale 0.6.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ClockScreenOptionsTest {

    /**
     * Half of the 480 px screen width.
     */
    private static final int CENTRE_X = 240;
    /**
     * The 25 px status bar plus half of the 775 px below it: 25 + 387.5 = 412.5, taken as 412.
     */
    private static final int CENTRE_Y = 412;
    /** 180 of the face's 400 px, scaled by 0.6: on the face, outside the digits and the hands' reach. */
    private static final int FACE_RADIUS = 108;

    private ClockScreen service;
    private WallpaperService.Engine engine;

    @Before
    public void startWallpaper() {
        service = Robolectric.setupService(ClockScreen.class);
        engine = service.onCreateEngine();
    }

    /**
     * Each call draws a new frame with the settings stored at that moment, so a set() made before
     * it shows up in that frame.
     */
    private Bitmap draw() {
        return frame(service, engine);
    }

    /**
     * HOUR_OF_DAY with midnight's 0 turned into 24, so the result runs from 1 to 24 and hour + 1
     * from 2 to 25.
     */
    private static int hourNow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour == 0 ? 24 : hour;
    }

    @Test
    public void nightPicturesAreDrawnFromTheNightStartUntilTheDayStart() {
        // Traced at 14:30: a night start of 14 with a day start of 0 puts 14:30 inside the night
        // stretch, so the night art is expected.
        int hour = hourNow();
        set(ClockScreen.PREF_NIGHT, true, ClockScreen.PREF_NIGHT_PIC_NIGHT, hour,
                ClockScreen.PREF_NIGHT_PIC_DAY, 0);
        Bitmap night = draw();
        assertTrue(service.night_enable);
        assertShows(night, true, R.drawable.cl_b_l_n_1, R.drawable.di_l_n_1, R.drawable.ca_l_n_1,
                R.drawable.ar_h_l_n_1, R.drawable.ar_m_l_n_1, R.drawable.ar_s_l_n_1, R.drawable.da_ca_n_1);
        // The day versions of the background, face and hour hand must not show anywhere in the
        // frame.
        assertShows(night, false, R.drawable.bnp_1, R.drawable.cl_b_l_d_1, R.drawable.ar_h_l_d_1);

        set(ClockScreen.PREF_NIGHT_PIC_NIGHT, hour + 1, ClockScreen.PREF_NIGHT_PIC_DAY, hour + 1);
        // At 14:30, with both starts at 15, the day start still lies ahead, so the test still
        // expects night.
        draw();
        assertTrue("before the day start", service.night_enable);

        set(ClockScreen.PREF_NIGHT_PIC_NIGHT, hour + 1, ClockScreen.PREF_NIGHT_PIC_DAY, hour);
        // With the night start at 15 and the day start at 14, at 14:30 the day start has passed
        // and the night start has not, so the day art returns.
        Bitmap day = draw();
        assertFalse("from the day start on", service.night_enable);
        assertShows(day, true, R.drawable.bnp_1, R.drawable.cl_b_l_d_1, R.drawable.ar_h_l_d_1);

        set(ClockScreen.PREF_NIGHT, false, ClockScreen.PREF_NIGHT_PIC_NIGHT, hour,
                ClockScreen.PREF_NIGHT_PIC_DAY, 0);
        // These hours gave night in the first case, so a day result here comes from the switch
        // alone.
        draw();
        assertFalse("without night pictures", service.night_enable);
    }

    @Test
    public void nightThemeBuildsTheWholeWallpaperFromTheNightArtDarkened() {
        set(ClockScreen.PREF_THEME_NIGHT, true, ClockScreen.PREF_NIGHT, true,
                ClockScreen.PREF_NIGHT_PIC_NIGHT, hourNow(), ClockScreen.PREF_NIGHT_PIC_DAY, 0);
        // The night window is set to cover the current hour as well, so night_enable staying false
        // shows that the theme does not go through that switch.
        Bitmap frame = draw();

        assertShows(frame, true, R.drawable.cl_b_l_n_1, R.drawable.di_l_n_1, R.drawable.ca_l_n_1,
                R.drawable.ar_h_l_n_1, R.drawable.ar_m_l_n_1, R.drawable.ar_s_l_n_1, R.drawable.da_ca_n_1);
        // The day picture and its strips are both gone, so the night theme replaces the background
        // as well as the clock.
        assertShows(frame, false, R.drawable.bnp_1, R.drawable.bn_1, R.drawable.cl_b_l_d_1);
        assertFalse("the night theme never switches pictures", service.night_enable);
        assertNull(service.b_back_night);
    }

    @Test
    public void alignmentMovesTheClockAndTheSizesShrinkIt() {
        int face = colour(R.drawable.cl_b_l_d_1);
        // By default the face shows 108 px below the centre worked out in CENTRE_Y.
        assertEquals(face, draw().getPixel(CENTRE_X, CENTRE_Y + FACE_RADIUS));
        // Top and bottom put a square of the screen's width against that edge of the area below
        // the status bar: its centre is half the width from the edge.
        set(ClockScreen.PREF_CLOCK_ALIGN, 1);
        Bitmap top = draw();
        // Top: the new centre is 25 + 240 = 265, so the face point moves to y 373.
        assertEquals(face, top.getPixel(CENTRE_X, 25 + 240 + FACE_RADIUS));
        assertNotEquals(face, top.getPixel(CENTRE_X, CENTRE_Y + FACE_RADIUS));
        set(ClockScreen.PREF_CLOCK_ALIGN, 2);
        // Bottom: the centre is 800 - 240 = 560, and the face point 108 px above it is at y 452.
        assertEquals(face, draw().getPixel(CENTRE_X, 800 - 240 - FACE_RADIUS));

        set(ClockScreen.PREF_CLOCK_ALIGN, 0);
        // Each size multiplies the default 0.6 by 1, 0.9, 0.7 or 0.5; for example, size 2 gives
        // 0.42.
        float[] scales = {0.6f, 0.6f * 0.9f, 0.6f * 0.7f, 0.6f * 0.5f};
        for (int size = 0; size < scales.length; size++) {
            set(ClockScreen.PREF_CLOCK_SCALE, size);
            draw();
            assertEquals("size " + size, scales[size], service.mScale, 0.0001f);
        }
        // The loop leaves size 3, scale 0.3: the face radius becomes 180 x 0.3 = 54 px, so the
        // point 108 px below the centre is off the face.
        assertNotEquals(face, draw().getPixel(CENTRE_X, CENTRE_Y + FACE_RADIUS));
    }

    @Test
    public void perspectiveShadesTheBackground() {
        // Between two strips, on the picture, where the gradient is part way to black.
        set(ClockScreen.PREF_BACKGROUND_PERSPECTIVE_ENABLE, false);
        assertEquals(colour(R.drawable.bnp_1), draw().getPixel(10, 222));
        set(ClockScreen.PREF_BACKGROUND_PERSPECTIVE_ENABLE, true);
        // Any shading at all changes the exact colour, so a mismatch is enough to show the
        // gradient.
        assertNotEquals(colour(R.drawable.bnp_1), draw().getPixel(10, 222));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void landscapeMirrorsHorizontalStripsUnlessTheBackgroundRotates() {
        set(ClockScreen.PREF_BACKGROUND_PERSPECTIVE_ENABLE, false);
        // Perspective is off so that the strip and picture colours checked below are not shaded.
        Bitmap frame = draw();
        // The picture is 400 px wide at the centre; strips 80 px wide with a 20 px band start at
        // x 400 and go right, their mirror images end at 400 and go left.
        int strip = colour(R.drawable.bn_l_1);
        int picture = colour(R.drawable.bnp_l_1);
        // x 410 and 390 lie 10 px either side of 400, inside the band and its mirror; 430 and 370
        // lie 30 px out, past the band, on the picture.
        assertEquals(strip, frame.getPixel(410, 100));
        assertEquals(strip, frame.getPixel(390, 100));
        assertEquals(picture, frame.getPixel(430, 100));
        assertEquals(picture, frame.getPixel(370, 100));
        assertShows(frame, false, R.drawable.bn_1);

        set(ClockScreen.PREF_BACKGROUND_ROTATION_ENABLE, true);
        frame = draw();
        assertShows(frame, true, R.drawable.bn_1, R.drawable.bnp_1);
        assertShows(frame, false, R.drawable.bn_l_1, R.drawable.bnp_l_1);
    }

    @Test
    public void handsSweepOrTickAndGlassCoversThem() {
        // move 0 expects fractional angles that sweep, move 1 whole steps that tick.
        for (int move = 0; move < 2; move++) {
            set(ClockScreen.PREF_ARROW_SEC_MOVE, move);
            Calendar before;
            Calendar after;
            // Draws again until the second read before and after the draw is the same, so the time
            // the frame used matches the fields read below.
            do {
                before = Calendar.getInstance();
                draw();
                after = Calendar.getInstance();
            } while (before.get(Calendar.SECOND) != after.get(Calendar.SECOND));
            // HOUR is the 12-hour field, 0 to 11, so a full turn of the hour hand is 12 x 30 = 360
            // degrees.
            int hour = after.get(Calendar.HOUR);
            int minute = after.get(Calendar.MINUTE);
            int second = after.get(Calendar.SECOND);
            if (move == 0) {
                // Traced at 3:20:15: the hour is 3 x 30 + 20 x 0.5 = 100, the minute 20 x 6 + 15 x
                // 0.1 = 121.5, and the second anywhere from 90 to just under 96, since it moves
                // within the second.
                assertEquals(hour * 30 + minute * 0.5f, service.angle_hour, 0.0001f);
                assertEquals(minute * 6 + second * 0.1f, service.angle_min, 0.0001f);
                assertTrue(service.angle_sec >= second * 6 && service.angle_sec < second * 6 + 6);
            } else {
                // Ticking at 3:21:15, minute / 2 is integer division: the hour is 90 + 10 = 100,
                // the minute 126 and the second exactly 90.
                assertEquals(hour * 30 + minute / 2, service.angle_hour, 0f);
                assertEquals(minute * 6, service.angle_min, 0f);
                assertEquals(second * 6, service.angle_sec, 0f);
            }
        }

        int face = colour(R.drawable.cl_b_l_d_1);
        assertEquals(face, draw().getPixel(CENTRE_X, CENTRE_Y + FACE_RADIUS));
        set(ClockScreen.PREF_GLASS_ENABLE, true);
        // Glass drawn over this point changes its colour.
        assertNotEquals(face, draw().getPixel(CENTRE_X, CENTRE_Y + FACE_RADIUS));
    }

    @Test
    public void dateAndWeekdayCardsAreDrawnWhenOnAndRebuiltWhenTheDayChanges() {
        // Cards 42 px wide, 66 px right and left of the centre; their edge shows the card itself.
        int dateX = CENTRE_X + 66;
        int weekX = CENTRE_X - 66;
        // 18 px above the centre the card's edge shows, while the centre itself shows the digits.
        int edgeY = CENTRE_Y - 18;
        int face = colour(R.drawable.cl_b_l_d_1);
        Bitmap frame = draw();
        assertEquals(colour(R.drawable.da_ca_d_1), frame.getPixel(dateX, edgeY));
        assertEquals(colour(R.drawable.da_di_d_1), frame.getPixel(dateX, CENTRE_Y));
        assertEquals(colour(R.drawable.da_ca_d_1), frame.getPixel(weekX, edgeY));
        assertEquals(colour(R.drawable.we_di_d_1), frame.getPixel(weekX, CENTRE_Y));

        set(ClockScreen.PREF_DATE_ENABLE, false);
        frame = draw();
        assertEquals(face, frame.getPixel(dateX, edgeY));
        assertEquals(colour(R.drawable.da_ca_d_1), frame.getPixel(weekX, edgeY));
        set(ClockScreen.PREF_DATE_ENABLE, true, ClockScreen.PREF_WEEK_ENABLE, false);
        frame = draw();
        assertEquals(colour(R.drawable.da_ca_d_1), frame.getPixel(dateX, edgeY));
        assertEquals(face, frame.getPixel(weekX, edgeY));

        // Styles 4 and 5 give the weekday its own card.
        set(ClockScreen.PREF_WEEK_ENABLE, true, ClockScreen.PREF_DATE, 4);
        frame = draw();
        assertEquals(colour(R.drawable.da_ca_d_5), frame.getPixel(dateX, edgeY));
        assertEquals(colour(R.drawable.we_ca_d_5), frame.getPixel(weekX, edgeY));

        // On the same day a second draw must keep the very same card bitmap.
        Bitmap card = service.b_date;
        draw();
        assertSame(card, service.b_date);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // today % 28 + 1 is a valid day from 1 to 28 that never equals today; 28 gives 1 and 15
        // gives 16, so the next draw sees a changed day.
        service.mDate = today % 28 + 1;
        draw();
        // The mismatch forces a new card, and mDate is set back to the real day.
        assertNotSame(card, service.b_date);
        assertEquals(today, service.mDate);
    }

    @Test
    public void framesRepeatWhileVisibleAndStopWhenHiddenSurfaceGoneOrDestroyed() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        engine.onVisibilityChanged(true);
        // Robolectric gives the engine no surface: each frame finds no canvas and the loop goes on.
        for (int frame = 0; frame < 3; frame++) {
            // Each frame is queued 40 ms after the current time, 25 frames a second, and running
            // it queues the next one.
            assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 40), looper.getNextScheduledTaskTime());
            looper.idleFor(Duration.ofMillis(40));
        }
        engine.onVisibilityChanged(false);
        // Duration.ZERO means nothing is queued: hiding the engine cancels the pending frame.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
        assertEquals("a hidden engine draws once", Duration.ZERO, looper.getNextScheduledTaskTime());

        engine.onVisibilityChanged(true);
        // Becoming visible queues a frame, and losing the surface has to drop it.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        looper.idleFor(Duration.ofMillis(40));

        engine.onVisibilityChanged(true);
        // Destroying the engine also has to drop the frame queued by becoming visible.
        engine.onDestroy();
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        set(ClockScreen.PREF_CLOCK_SCALE, 1);
        assertFalse("a destroyed engine no longer listens", service.pref_engine_reinit);
    }
}
