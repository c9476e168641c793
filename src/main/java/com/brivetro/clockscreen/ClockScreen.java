/*
 * Live wallpaper service that draws an analog clock over a picture background and redraws it about
 * every 40 ms while visible. The engine reads user choices from a private preferences file and
 * decodes the matching drawables. It bakes the fixed layers (background tiles, perspective
 * gradient, clock face, digits, case) into one full-screen bitmap, plus a darker night copy when
 * automatic night switching is on. Each frame copies that bitmap to the screen and then draws the
 * date and weekday cards, the hands and the glass over it. Setup runs in a fixed order
 * (preferences, screen metrics, fixed layers and scale, hand pivots, then night layers) because
 * each step reads fields the one before it set. A preference change only raises a flag, and the
 * next frame rebuilds everything before it draws.
 */
package com.brivetro.clockscreen;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Calendar;

/**
 * Holds every setting, bitmap and computed position as outer-class fields, so the inner engine's
 * methods share them directly instead of passing them around.
 */
public class ClockScreen extends WallpaperService {

	/**
	 * Keys into the preference file named by PREFERENCES. List-style choices are stored as decimal
	 * strings and parsed with Integer.parseInt, so a stored value that is not an integer makes the
	 * parse throw.
	 */
	public static final String PREF_THEME = "pref_theme";
	public static final String PREF_THEME_NIGHT = "pref_theme_night";
	public static final String PREF_NIGHT = "pref_night";
	public static final String PREF_NIGHT_PIC_NIGHT = "pref_night_pic_night";
	public static final String PREF_NIGHT_PIC_DAY = "pref_night_pic_day";
	public static final String PREF_BACKGROUND = "pref_background";
	public static final String PREF_BACKGROUND_PERSPECTIVE_ENABLE = "pref_background_perspective_enable";
	public static final String PREF_BACKGROUND_ROTATION_ENABLE = "pref_background_rotation_enable";
	public static final String PREF_CASE = "pref_case";
	public static final String PREF_CLOCK_BACKGROUND = "pref_clock_background";
	public static final String PREF_GLASS = "pref_glass";
	public static final String PREF_GLASS_ENABLE = "pref_glass_enable";
	public static final String PREF_CLOCK_DIGITS = "pref_clock_digits";
	public static final String PREF_CLOCK_ARROW_MH = "pref_clock_arrow_mh";
	public static final String PREF_CLOCK_ARROW_S = "pref_clock_arrow_s";
	public static final String PREF_ARROW_SEC_MOVE = "pref_arrow_sec_move";
	public static final String PREF_CLOCK_ALIGN = "pref_clock_align";
	public static final String PREF_CLOCK_SCALE = "pref_clock_scale";
	public static final String PREF_DATE = "pref_date";
	public static final String PREF_DATE_ENABLE = "pref_date_enable";
	public static final String PREF_WEEK_ENABLE = "pref_week_enable";
	public static final String PREF_RATEIT = "pref_rateit";
	/**
	 * Name of the private SharedPreferences file that the engine reads, seeds on first run and
	 * listens to.
	 */
	public static final String PREFERENCES = "com.brivetro.clockscreen";
	public static final String PREF_VERSION_CODE = "pref_version_code";

	/**
	 * Version string written into PREF_VERSION_CODE when the constructor seeds the default
	 * settings.
	 */
	final String pref_version_code = "103";

	/**
	 * When true, every day/night drawable pair resolves to its night variant and the baked
	 * background gets a translucent black overlay; when false, the day variants are used.
	 */
	boolean pref_theme_night = true; // day/night theme
	/**
	 * Enables switching to the night copy of the background and hands by hour. It only has an
	 * effect when pref_theme_night is false.
	 */
	boolean pref_night = false; // day/night pictures
	/**
	 * Hour of day (0–23 as parsed, default 22) from which the night pictures are shown; compared
	 * in onNightInit.
	 */
	int pref_night_pic_night;
	/**
	 * Hour of day (default 6) before which the night pictures are still shown; compared in
	 * onNightInit.
	 */
	int pref_night_pic_day;
	int pref_background;
	boolean pref_background_perspective_enable = true;
	boolean pref_background_rotation_enable = false;
	int pref_case;
	boolean pref_glass_enable;
	int pref_glass;
	int pref_clock_background;
	int pref_clock_digits;
	boolean pref_date_enable;
	boolean pref_week_enable;
	int pref_clock_arrow_mh;
	int pref_clock_arrow_s;
	/**
	 * 0 gives hands that sweep smoothly using milliseconds and seconds; any other value gives
	 * hands that jump once per unit. The preference default read in onPreferencesInit is "1",
	 * which gives the stepped hands.
	 */
	int pref_arrow_sec_move = 0;
	int pref_clock_align;
	/**
	 * 0 keeps the size derived from the screen; 1, 2 and 3 shrink the clock further by factors
	 * 0.9, 0.7 and 0.5 in onBitmapLoad.
	 */
	int pref_clock_scale;
	/**
	 * Set by the preference listener and checked at the start of each onDraw. Doing the rebuild
	 * there keeps bitmap work on the drawing path instead of inside the listener callback.
	 */
	boolean pref_engine_reinit = false;
	int pref_theme;
	int pref_date;

	// bitmaps
	Bitmap b_cache;
	/**
	 * Full-screen composite (display width by full display height) of the background picture,
	 * gradient, clock face, digits and case; it is drawn at 0,0 every frame.
	 */
	Bitmap b_back;
	/**
	 * Darkened copy of b_back with the night clock parts painted on. It exists only when
	 * pref_night is on and pref_theme_night is off.
	 */
	Bitmap b_back_night;
	/**
	 * Scratch bitmap for the background picture and its tile. It is recycled and nulled after each
	 * use, so it holds no meaning between calls.
	 */
	Bitmap b_backimage;
	Bitmap b_arrow_hour;
	Bitmap b_arrow_hour_night;
	Bitmap b_arrow_min;
	Bitmap b_arrow_min_night;
	Bitmap b_arrow_sec;
	Bitmap b_arrow_sec_night;
	Bitmap b_glass;
	Bitmap b_date;
	Bitmap b_date_night;
	Bitmap b_week;
	Bitmap b_week_night;

	// paint
	Paint p_text;
	Paint p_arrow;
	Paint p_glass;

	// canvas
	Canvas c_back;
	Canvas c_back_night;

	// arrow pivots
	float x_t_sec_night;
	float y_t_sec_night;
	float x_t_min_night;
	float y_t_min_night;
	float x_t_hour_night;
	float y_t_hour_night;
	/**
	 * Hand pivots in each hand bitmap's own coordinates: half its width and height, computed with
	 * integer division before being stored as float.
	 */
	float x_t_sec;
	float y_t_sec;
	float x_t_min;
	float y_t_min;
	float x_t_hour;
	float y_t_hour;
	float x_d_sec_night;
	float y_d_sec_night;
	float x_d_min_night;
	float y_d_min_night;
	float x_d_hour_night;
	float y_d_hour_night;
	/**
	 * Top-left screen offsets that put each hand's pivot on the clock centre; applied after
	 * rotation by postTranslate in onArrowDraw.
	 */
	float x_d_sec;
	float y_d_sec;
	float x_d_min;
	float y_d_min;
	float x_d_hour;
	float y_d_hour;

	// clock digital
	float x_d_digits;
	float y_d_digits;

	// date week
	float x_d_date;
	float y_d_date;
	float x_d_week;
	float y_d_week;

	// clock case
	float x_d_case;
	float y_d_case;

	// clock background
	float x_d_cl_back;
	float y_d_cl_back;

	// back
	float x_d_back;
	float y_d_back;

	// glass
	float x_d_glass;
	float y_d_glass;

	// clock
	float width_canvas;
	/**
	 * Display height minus the assumed status bar height; used to centre the clock in the area
	 * below the bar.
	 */
	float height_canvas;
	/**
	 * Full display height; used for the background bitmap size and the gradient span, which cover
	 * the status bar as well.
	 */
	float height_canvas_o;
	/**
	 * Surface area passed to lockCanvas; set from the width and height given to onSurfaceChanged.
	 */
	Rect mScreenRect;
	Calendar mCalendar;
	/**
	 * Status bar allowance in pixels, ceil(25 × density). For example, a density of 2.0 gives 50,
	 * and every vertical clock position adds it back.
	 */
	int mStatBarHeight;
	/**
	 * Vertical shift of the clock centre chosen by pref_clock_align: negative moves it up,
	 * positive moves it down, 0 keeps it centred.
	 */
	float mAlignOffset;

	// arrow angles
	float angle_sec;
	float angle_min;
	float angle_hour;

	// screen size
	float mMinSize;
	/**
	 * Shrink factor for all clock bitmaps, reset to 1 in onEngineInit and reduced in onBitmapLoad.
	 * Bitmaps are only rescaled when it is below 1, so they are never enlarged.
	 */
	float mScale = 1f;
	float scale_backimage = 1f;
	/**
	 * Horizontal distance, before mScale, from the clock centre to the date card (right) and the
	 * weekday card (left). onEngineInit sets it to 110.
	 */
	float date_width_offset = 100f;

	// other
	boolean mPortret;
	/**
	 * Result of onNightInit for the current frame; it selects between the day and night
	 * background, hands and date cards.
	 */
	boolean night_enable = false;
	int v_fps;
	int v_fps_show;
	long v_fps_time_current;
	long v_fps_time_elapsed;
	/**
	 * Day of month and day of week used when the date cards were last built. onDateDraw compares
	 * the current day against mDate to decide when to rebuild the cards.
	 */
	int mDate;
	int mWeek;

	int mCurentDate;

	@Override
	public Engine onCreateEngine() {
		return new ClockScreenEngine();
	}

	/**
	 * Drives the wallpaper: it owns the redraw loop, reacts to surface and visibility events, and
	 * rebuilds all bitmaps when preferences change.
	 */
	private class ClockScreenEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Tracks visibility so that draw() only schedules the next frame while the wallpaper is
		 * shown.
		 */
		private boolean mVisible = false;
		/**
		 * Handler bound to the looper of the thread that constructs the engine; redraws are posted
		 * to it, so drawing and rebuilding run on that thread.
		 */
		private final Handler mHandler = new Handler();
		/**
		 * Posted with a delay by draw(); each run draws one frame and schedules the next, forming
		 * the animation loop.
		 */
		private final Runnable mUpdateDisplay = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		
		private SharedPreferences pref;

		/**
		 * Registers as listener before possibly seeding defaults, then builds all bitmaps once
		 * with onEngineInit. The surface rectangle is set later, in onSurfaceChanged.
		 */
		public ClockScreenEngine() {
			pref = ClockScreen.this.getSharedPreferences(PREFERENCES,
					MODE_PRIVATE);
			pref.registerOnSharedPreferenceChangeListener(this);
			// The literal passed as default also serves as the marker compared against below.
			String mVersion = pref.getString(PREF_VERSION_CODE,
					"net");
			// Inside this branch the version code and the theme-driven keys (background, hands,
			// clock background, digits, case, date) are written as "0", glass is disabled, and
			// everything is committed in one step.
			if (mVersion == "net") {
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PREF_VERSION_CODE, pref_version_code);
				editor.putString(PREF_BACKGROUND, String.valueOf(0));
				editor.putString(PREF_CLOCK_ARROW_MH, String.valueOf(0));
				editor.putString(PREF_CLOCK_ARROW_S, String.valueOf(0));
				editor.putString(PREF_CLOCK_BACKGROUND, String.valueOf(0));
				editor.putString(PREF_CLOCK_DIGITS, String.valueOf(0));
				editor.putString(PREF_CASE, String.valueOf(0));
				editor.putString(PREF_DATE, String.valueOf(0));
				editor.putBoolean(PREF_GLASS_ENABLE, false);
				editor.commit();
			}
			// Loads preferences and builds every bitmap now, so the fields are filled even before
			// the first surface change.
			onEngineInit();
		}

		/**
		 * Full rebuild. It reloads all preferences, measures the display, then builds the day
		 * layers, hand pivots and, if needed, the night layers. It runs from the constructor, on
		 * each surface change and whenever a preference change has set pref_engine_reinit.
		 */
		private void onEngineInit() {
			mScale = 1f;
			scale_backimage = 1f;
			date_width_offset = 110f;
			// The key "zero" matches no preference, and initall = true reloads every key except
			// PREF_THEME, whose branch does not test initall. reinit = false keeps this load from
			// raising the rebuild flag again.
			onPreferencesInit(pref, "zero", false, true);
			Resources res = getResources();
			// Reads the physical display size rather than the surface size passed to
			// onSurfaceChanged, so all layout follows the display.
			Display display = ((WindowManager) ClockScreen.this
					.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			width_canvas = display.getWidth();
			height_canvas = display.getHeight();
			height_canvas_o = display.getHeight();
			// For example, a density of 1.5 gives ceil(37.5) = 38 pixels subtracted from the
			// usable height.
			mStatBarHeight = (int) Math.ceil(25 * res.getDisplayMetrics().density);
			height_canvas -= mStatBarHeight;
			// mMinSize is the shorter usable side; with a 480×800 display and a 38 px bar it is
			// 480 (portrait). onBitmapLoad scales the clock from it.
			if (width_canvas < height_canvas) {
				mPortret = true;
				mMinSize = width_canvas;
			} else {
				mPortret = false;
				mMinSize = height_canvas;
			}
			// </------------------------ INITIALISATION [ BITMAPS
			// [----------------------->

			p_text = new Paint(Paint.ANTI_ALIAS_FLAG);
			p_text.setTextSize(25);
			p_text.setColor(Color.WHITE);

			p_arrow = new Paint();
			p_arrow.setFilterBitmap(true);
			
			// Night state is decided before the bitmaps load. onBitmapLoad must come before
			// onPivot (which needs the new hand bitmaps and mAlignOffset) and before
			// onBitmapNightLoad (which needs c_back_night and the clock positions).
			onNightInit();
			onBitmapLoad();
			onPivot();
			// Same condition under which onBackInit and onBackInitLand create c_back_night, so the
			// night load always has a canvas to paint on.
			if (pref_night & !pref_theme_night) {
				onBitmapNightLoad();
			}
			// Cleared last, so a rebuild requested while this method ran does not repeat on the
			// next frame.
			pref_engine_reinit = false;
		}

		// </------------------------ INITIALISATION ]--------------------]>

		private void onPivot() {
			// Each hand rotates about its bitmap centre; then its top-left is shifted so that the
			// centre lands at the clock centre (screen centre + status bar + align offset). For
			// example, a 40×400 hand on a 480-wide screen gets x_d = 240 − 20 = 220.
			x_t_sec = b_arrow_sec.getWidth() / 2;
			y_t_sec = b_arrow_sec.getHeight() / 2;

			x_t_min = b_arrow_min.getWidth() / 2;
			y_t_min = b_arrow_min.getHeight() / 2;

			x_t_hour = b_arrow_hour.getWidth() / 2;
			y_t_hour = b_arrow_hour.getHeight() / 2;

			// The clock centre used here matches the centre used for the clock face in
			// onBitmapLoad, so the hands turn about the face's middle.
			x_d_sec = width_canvas / 2 - x_t_sec;
			y_d_sec = height_canvas / 2 - y_t_sec + mStatBarHeight
					+ mAlignOffset;

			x_d_min = width_canvas / 2 - x_t_min;
			y_d_min = height_canvas / 2 - y_t_min + mStatBarHeight
					+ mAlignOffset;

			x_d_hour = width_canvas / 2 - x_t_hour;
			y_d_hour = height_canvas / 2 - y_t_hour + mStatBarHeight
					+ mAlignOffset;
		}

		/**
		 * Same computation as onPivot, applied to the night hand bitmaps; onBitmapNightLoad calls
		 * it after those bitmaps are loaded and scaled.
		 */
		private void onPivotNight() {
			x_t_sec_night = b_arrow_sec_night.getWidth() / 2;
			y_t_sec_night = b_arrow_sec_night.getHeight() / 2;

			x_t_min_night = b_arrow_min_night.getWidth() / 2;
			y_t_min_night = b_arrow_min_night.getHeight() / 2;

			x_t_hour_night = b_arrow_hour_night.getWidth() / 2;
			y_t_hour_night = b_arrow_hour_night.getHeight() / 2;

			x_d_sec_night = width_canvas / 2 - x_t_sec_night;
			y_d_sec_night = height_canvas / 2 - y_t_sec_night + mStatBarHeight
					+ mAlignOffset;

			x_d_min_night = width_canvas / 2 - x_t_min_night;
			y_d_min_night = height_canvas / 2 - y_t_min_night + mStatBarHeight
					+ mAlignOffset;

			x_d_hour_night = width_canvas / 2 - x_t_hour_night;
			y_d_hour_night = height_canvas / 2 - y_t_hour_night + mStatBarHeight
					+ mAlignOffset;
		}

		// </------------------------LOAD BITMAPS FUNC'S ]--------------------]>

		private void onBackInitLand(Paint p_grad, float mAlignBack) {
			// Landscape background used when background rotation is off. The centre picture is
			// scaled to the full display height; the matching tile is repeated outward to both
			// sides, a gradient and an optional dark overlay go on top, and the night copy is
			// taken at the end. mAlignBack is not read here.
			final Resources res = getResources();
			if (b_back != null) {
				b_back.recycle();
				b_back = null;
			}
			if (b_back_night != null) {
				b_back_night.recycle();
				b_back_night = null;
			}
			// The composite is display width by full display height and starts black, so any area
			// the pictures do not reach stays black.
			b_back = Bitmap.createBitmap((int) width_canvas,
					(int) height_canvas_o, Bitmap.Config.ARGB_8888);
			b_back.eraseColor(Color.BLACK);
			if (c_back != null) {
				c_back = null;
			}
			c_back = new Canvas(b_back);
			if (c_back_night != null) {
				c_back_night = null;
			}
			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}
			// pref_background values 0–10 pick pictures 1–11; any other value, including
			// negatives, falls to picture 12.
			if (pref_background == 0) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_1).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 1) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_2).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 2) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_3).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 3) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_4).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 4) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_5).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 5) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_6).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 6) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_7).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 7) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_8).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 8) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_9).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 9) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_10).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 10) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_11).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_12)
						.copy(Bitmap.Config.ARGB_8888, true);
			}
			// One factor scales both the centre picture and the tile. For example, an 800 px tall
			// display and a 1000 px tall picture give 0.8.
			scale_backimage = height_canvas_o / b_backimage.getHeight();
			b_backimage = Bitmap.createScaledBitmap(b_backimage,
					(int) (b_backimage.getWidth() * scale_backimage),
					(int) (b_backimage.getHeight() * scale_backimage), true);
			// The centre picture is centred horizontally at the top of the composite.
			x_d_back = width_canvas / 2 - b_backimage.getWidth() / 2;
			y_d_back = 0;
			c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			// horizontal
			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}
			if (pref_background == 0) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_1).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 1) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_2).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 2) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_3).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 3) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_4).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 4) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_5).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 5) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_6).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 6) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_7).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 7) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_8).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 8) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_9).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 9) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_10)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 10) {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_11)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_12)
						.copy(Bitmap.Config.ARGB_8888, true);
			}
			// The tile uses the same factor as the centre picture, so its height matches and the
			// seams line up.
			b_backimage = Bitmap.createScaledBitmap(b_backimage,
					(int) (b_backimage.getWidth() * scale_backimage),
					(int) (b_backimage.getHeight() * scale_backimage), true);
			// Number of tiles for the right half: half the screen width divided by half a tile
			// width (integer division). For example, an 800 px screen and 200 px tiles give
			// ceil(400/100) = 4 tiles, at x = 400, 500, 600 and 700.
			int i_back = (int) Math.ceil((width_canvas / 2)
					/ (b_backimage.getWidth() / 2));
			for (int i = 0; i < i_back; i++) {
				// Each tile starts half a tile further right than the previous one, so
				// neighbouring copies overlap by half their width.
				x_d_back = width_canvas / 2
						+ (b_backimage.getWidth() * i) / 2;
				y_d_back = 0;
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			// Mirrors the tile horizontally so that the left side is a reflection of the right.
			Matrix matrix_flip = new Matrix();
			matrix_flip.preScale(-1, 1);
			b_backimage = Bitmap.createBitmap(b_backimage, 0, 0,
					b_backimage.getWidth(), b_backimage.getHeight(),
					matrix_flip, true);
			i_back = (int) Math.ceil((width_canvas / 2)
					/ (b_backimage.getWidth() / 2));
			for (int i = 0; i < i_back; i++) {
				// Left tiles end at the centre and step outward by half a tile. With the numbers
				// above they start at x = 200, 100, 0 and −100.
				x_d_back = width_canvas / 2
						- (b_backimage.getWidth() * i) / 2
						- b_backimage.getWidth();
				y_d_back = 0;
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			// rect
			if (pref_background_perspective_enable) {
				// The gradient paint built in onBitmapLoad darkens the edges over the whole
				// composite, including the status bar area.
				c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_grad);
			}
			Paint p_night = new Paint();
			// Black with alpha 0x99 (153 of 255), laid over the composite to darken it.
			p_night.setColor(0x99000000);
			if (pref_theme_night == true) {
				c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_night);
			}
			// A separate darkened copy is kept only for automatic night switching in the day
			// theme; with the night theme, b_back itself already carries the overlay.
			if (pref_night & !pref_theme_night) {
				// copy(…, true) gives a mutable bitmap, which the Canvas below needs in order to
				// draw on it.
				b_back_night = Bitmap.createBitmap(b_back).copy(
						Bitmap.Config.ARGB_8888, true);
				c_back_night = new Canvas(b_back_night);
				c_back_night.drawRect(0, 0, width_canvas, height_canvas_o,
						p_night);
			}

			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}
		}

		/**
		 * Portrait background, also used in landscape when rotation is on. The centre picture is
		 * scaled to the screen width and centred on the clock centre (including mAlignBack); the
		 * tile is stacked downward, and a vertically flipped tile is stacked upward.
		 */
		private void onBackInit(Paint p_grad, float mAlignBack) {
			final Resources res = getResources();
			if (b_back != null) {
				b_back.recycle();
				b_back = null;
			}
			if (b_back_night != null) {
				b_back_night.recycle();
				b_back_night = null;
			}
			// As in the landscape method, the composite covers the full display height and starts
			// black.
			b_back = Bitmap.createBitmap((int) width_canvas,
					(int) height_canvas_o, Bitmap.Config.ARGB_8888);
			b_back.eraseColor(Color.BLACK);
			if (c_back != null) {
				c_back = null;
			}
			if (c_back_night != null) {
				c_back_night = null;
			}
			c_back = new Canvas(b_back);
			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}
			if (pref_background == 0) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_1)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 1) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_2)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 2) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_3)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 3) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_4)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 4) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_5)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 5) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_6)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 6) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_7)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 7) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_8)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 8) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_9)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 9) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_10)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 10) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_11)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bnp_12)
						.copy(Bitmap.Config.ARGB_8888, true);
			}
			// Scale chosen so that the picture fills the screen width exactly. For example, a 480
			// px screen and a 600 px picture give 0.8.
			scale_backimage = width_canvas / b_backimage.getWidth();
			b_backimage = Bitmap.createScaledBitmap(b_backimage,
					(int) (b_backimage.getWidth() * scale_backimage),
					(int) (b_backimage.getHeight() * scale_backimage), true);
			x_d_back = 0;
			// The picture's centre is placed on the clock centre, so it moves together with the
			// clock when the align option shifts it.
			y_d_back = height_canvas / 2 - b_backimage.getHeight() / 2
					+ mStatBarHeight + mAlignBack;
			c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}
			if (pref_background == 0) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_1)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 1) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_2)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 2) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_3)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 3) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_4)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 4) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_5)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 5) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_6)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 6) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_7)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 7) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_8)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 8) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_9)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 9) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_10)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 10) {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_11)
						.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				b_backimage = BitmapFactory.decodeResource(res, R.drawable.bn_12)
						.copy(Bitmap.Config.ARGB_8888, true);
			}
			// The tile reuses the centre picture's factor, so its width also matches the screen.
			b_backimage = Bitmap.createScaledBitmap(b_backimage, 
					(int) (b_backimage.getWidth() * scale_backimage), 
					(int) (b_backimage.getHeight() * scale_backimage), true);
			// Tile count below the centre: the distance from the centre to the bottom divided by
			// half a tile height. For example, a full height of 800, an align offset of −135 and
			// 100 px tiles give ceil(535/50) = 11.
			int i_back = (int) Math.ceil(((height_canvas_o / 2) - mAlignBack)
					/ (b_backimage.getHeight() / 2));
			for (int i = 0; i < i_back; i++) {
				// Each tile starts half a tile lower than the previous one, beginning at the clock
				// centre.
				y_d_back = height_canvas / 2
						+ (b_backimage.getHeight() * i) / 2 + mStatBarHeight
						+ mAlignBack;
				x_d_back = 0;
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			// Flips the tile vertically for the copies above the centre.
			Matrix matrix_flip = new Matrix();
			matrix_flip.preScale(1, -1);
			b_backimage = Bitmap.createBitmap(b_backimage, 0, 0,
					b_backimage.getWidth(), b_backimage.getHeight(),
					matrix_flip, true);
			// Tile count above the centre. With the numbers above, ceil(265/50) = 6 copies, each
			// ending half a tile higher than the last.
			i_back = (int) Math.ceil(((height_canvas_o / 2) + mAlignBack)
					/ (b_backimage.getHeight() / 2));
			for (int i = 0; i < i_back; i++) {
				y_d_back = height_canvas / 2
						- (b_backimage.getHeight() * i) / 2
						- b_backimage.getHeight() + mStatBarHeight + mAlignBack;
				x_d_back = 0;
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			// rect
			if (pref_background_perspective_enable) {
				c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_grad);
			}
			Paint p_night = new Paint();
			p_night.setColor(0x99000000);
			if (pref_theme_night == true) {
				c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_night);
			}
			// As in the landscape method, the night copy is taken after the gradient, and darkened
			// once more, only for automatic night switching in the day theme.
			if (pref_night & !pref_theme_night) {
				b_back_night = Bitmap.createBitmap(b_back).copy(
						Bitmap.Config.ARGB_8888, true);
				c_back_night = new Canvas(b_back_night);
				c_back_night.drawRect(0, 0, width_canvas, height_canvas_o,
						p_night);
			}
			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}
		}

		/**
		 * Paints the night clock face, digits and case onto c_back_night at the positions
		 * onBitmapLoad computed for the day parts, then loads and scales the night hands, builds
		 * the night date cards and computes the night pivots. It must run after onBitmapLoad, and
		 * only when c_back_night exists.
		 */
		private void onBitmapNightLoad() {
			final Resources res = getResources();
			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}
			// Night versions only; pref_clock_background 0–6 pick distinct images and any other
			// value falls to the last one.
			if (pref_clock_background == 0) {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_l_n_1);
			} else if (pref_clock_background == 1) {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_n_2);
			} else if (pref_clock_background == 2) {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_n_3);
			} else if (pref_clock_background == 3) {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_n_4);
			} else if (pref_clock_background == 4) {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_n_5);
			} else if (pref_clock_background == 5) {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_n_6);
			} else if (pref_clock_background == 6) {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_n_7);
			} else {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_n_8);
			}
			// mScale is already final here because onBitmapLoad computed it.
			if (mScale < 1.0f) {
				b_cache = Bitmap
						.createScaledBitmap(b_cache,
								(int) (b_cache.getWidth() * mScale),
								(int) (b_cache.getHeight() * mScale), true);
			}
			// Uses x_d_cl_back and y_d_cl_back from onBitmapLoad, so the night face lands where
			// the day face was drawn.
			c_back_night.drawBitmap(b_cache, x_d_cl_back, y_d_cl_back, null);
			// digital
			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}
			if (pref_clock_digits == 0) {
				b_cache = BitmapFactory
						.decodeResource(res, R.drawable.di_l_n_1);
			} else if (pref_clock_digits == 1) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_2);
			} else if (pref_clock_digits == 2) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_3);
			} else if (pref_clock_digits == 3) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_4);
			} else if (pref_clock_digits == 4) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_5);
			} else if (pref_clock_digits == 5) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_6);
			} else if (pref_clock_digits == 6) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_7);
			} else {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_8);
			}
			if (mScale < 1.0f) {
				b_cache = Bitmap
						.createScaledBitmap(b_cache,
								(int) (b_cache.getWidth() * mScale),
								(int) (b_cache.getHeight() * mScale), true);
			}
			c_back_night.drawBitmap(b_cache, x_d_digits,
					y_d_digits, null);
			// case
			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}
			// The case choice has six outcomes: 0–4 are distinct and any other value falls to the
			// last image.
			if (pref_case == 0) {
				b_cache = BitmapFactory
						.decodeResource(res, R.drawable.ca_l_n_1);
			} else if (pref_case == 1) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_3);
			} else if (pref_case == 2) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_5);
			} else if (pref_case == 3) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_6);
			} else if (pref_case == 4) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_7);
			} else {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_8);
			}
			if (mScale < 1.0f) {
				b_cache = Bitmap
						.createScaledBitmap(b_cache,
								(int) (b_cache.getWidth() * mScale),
								(int) (b_cache.getHeight() * mScale), true);
			}
			c_back_night.drawBitmap(b_cache, x_d_case,
					y_d_case, null);
			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}
			// arrows
			if (b_arrow_sec_night != null) {
				// The three night hands are always loaded together below, so a non-null second
				// hand is taken to mean the other two are set as well.
				b_arrow_hour_night.recycle();
				b_arrow_hour_night = null;
				b_arrow_min_night.recycle();
				b_arrow_min_night = null;
				b_arrow_sec_night.recycle();
				b_arrow_sec_night = null;
			}
			// The second hand and the minute/hour pair come from separate preferences, so styles
			// can be mixed.
			if (pref_clock_arrow_s == 0) {
				b_arrow_sec_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_l_n_1);
			} else if (pref_clock_arrow_s == 1) {
				b_arrow_sec_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_n_2);
			} else if (pref_clock_arrow_s == 2) {
				b_arrow_sec_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_n_3);
			} else if (pref_clock_arrow_s == 3) {
				b_arrow_sec_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_n_4);
			} else if (pref_clock_arrow_s == 4) {
				b_arrow_sec_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_n_5);
			} else if (pref_clock_arrow_s == 5) {
				b_arrow_sec_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_n_6);
			} else if (pref_clock_arrow_s == 6) {
				b_arrow_sec_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_n_7);
			} else {
				b_arrow_sec_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_n_8);
			}
			if (pref_clock_arrow_mh == 0) {
				b_arrow_min_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_l_n_1);
				b_arrow_hour_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_l_n_1);
			} else if (pref_clock_arrow_mh == 1) {
				b_arrow_min_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_n_2);
				b_arrow_hour_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_n_2);
			} else if (pref_clock_arrow_mh == 2) {
				b_arrow_min_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_n_3);
				b_arrow_hour_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_n_3);
			} else if (pref_clock_arrow_mh == 3) {
				b_arrow_min_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_n_4);
				b_arrow_hour_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_n_4);
			} else if (pref_clock_arrow_mh == 4) {
				b_arrow_min_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_n_5);
				b_arrow_hour_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_n_5);
			} else if (pref_clock_arrow_mh == 5) {
				b_arrow_min_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_n_6);
				b_arrow_hour_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_n_6);
			} else if (pref_clock_arrow_mh == 6) {
				b_arrow_min_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_n_7);
				b_arrow_hour_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_n_7);
			} else {
				b_arrow_min_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_n_8);
				b_arrow_hour_night = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_n_8);
			}
			// Scaling happens before onPivotNight so that the pivots use the final sizes.
			if (mScale < 1.0f) {
				b_arrow_sec_night = Bitmap.createScaledBitmap(b_arrow_sec_night,
						(int) (b_arrow_sec_night.getWidth() * mScale),
						(int) (b_arrow_sec_night.getHeight() * mScale), true);
				b_arrow_min_night = Bitmap.createScaledBitmap(b_arrow_min_night,
						(int) (b_arrow_min_night.getWidth() * mScale),
						(int) (b_arrow_min_night.getHeight() * mScale), true);
				b_arrow_hour_night = Bitmap.createScaledBitmap(b_arrow_hour_night,
						(int) (b_arrow_hour_night.getWidth() * mScale),
						(int) (b_arrow_hour_night.getHeight() * mScale), true);
			}
			// Date
			onDateNightLoad(mScale);
			// Pivots
			onPivotNight();
		}

		/**
		 * Builds the day layers. It picks the clock face by theme, derives mScale and
		 * mAlignOffset, builds the background with a matching gradient, draws the face, digits and
		 * case onto c_back at the clock centre, and loads the glass, hands and date cards.
		 * Positions computed here are reused by the night load and by onPivot.
		 */
		private void onBitmapLoad() {
			final Resources res = getResources();
			// Local gradient paint; its shader is chosen below from the align option and
			// orientation, then passed to the background builder.
			Paint p_grad = new Paint();
			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}
			// The clock face is decoded first because landscape alignment needs its unscaled
			// height before mScale is applied to the bitmap.
			if (pref_clock_background == 0) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_l_n_1);
				} else {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_l_d_1);
				}
			} else if (pref_clock_background == 1) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_n_2);
				} else {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_d_2);
				}
			} else if (pref_clock_background == 2) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_n_3);
				} else {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_d_3);
				}
			} else if (pref_clock_background == 3) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_n_4);
				} else {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_d_4);
				}
			} else if (pref_clock_background == 4) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_n_5);
				} else {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_d_5);
				}
			} else if (pref_clock_background == 5) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_n_6);
				} else {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_d_6);
				}
			} else if (pref_clock_background == 6) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_n_7);
				} else {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_d_7);
				}
			} else {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_n_8);
				} else {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.cl_b_d_8);
				}
			}
			// Clocks are designed for an 800 px short side and are shrunk on smaller screens. For
			// example, mMinSize 480 gives mScale 0.6; on screens of 800 or more mScale stays 1.
			if (mMinSize < 800) {
				mScale = mMinSize / 800;
			}
			// The user size option multiplies in. For example, 0.6 × 0.7 = 0.42 for option 2;
			// option 0 or any other value leaves it unchanged.
			if (pref_clock_scale == 1) {
				mScale *= 0.9f;
			} else if (pref_clock_scale == 2) {
				mScale *= 0.7f;
			} else if (pref_clock_scale == 3) {
				mScale *= 0.5f;
			}
			// Size of the clock along the vertical axis. In portrait this is the screen width; in
			// landscape it is the face height times mScale.
			float mMinSizeCache = mMinSize;
			if (!mPortret) {
				mMinSizeCache = b_cache.getHeight() * mScale;
			}
			// Align 1 moves the clock up until its top meets the top of the usable area. For
			// example, usable height 750 and clock size 480 give −(375 − 240) = −135, so the
			// centre sits at 375 − 135 + 50 = 290 and the top at 50, just below a 50 px bar.
			if (pref_clock_align == 1) {
				mAlignOffset = -(height_canvas / 2 - ((mMinSizeCache / 2)));
				p_grad.setShader(null);
				// A vertical gradient over the full height with six evenly spaced colour stops,
				// clear around the upper middle and dark at both ends.
				p_grad.setShader(new LinearGradient(0, 0, 0,
						height_canvas_o, new int[] { Color.BLACK, 0x11000000,
								0x00000000, 0x55000000, 0xAA000000, Color.BLACK },
								null, Shader.TileMode.CLAMP));
			} else if (pref_clock_align == 2) {
				// Align 2 mirrors align 1: the clock moves down until its bottom meets the bottom
				// of the screen, and the gradient's clear band moves down to match.
				mAlignOffset = height_canvas / 2 - ((mMinSizeCache / 2));
				p_grad.setShader(null);
				p_grad.setShader(new LinearGradient(0, 0, 0,
						height_canvas_o, new int[] { Color.BLACK, 0xAA000000,
								0x55000000, 0x00000000, 0x11000000, Color.BLACK },
								null, Shader.TileMode.CLAMP));
			} else {
				// Any other align value keeps the clock centred with no offset.
				mAlignOffset = 0;
				p_grad.setShader(null);
				p_grad.setShader(new LinearGradient(0, 0, 0,
						height_canvas_o, new int[] { Color.BLACK, 0x99000000,
								0x00000000, 0x00000000, 0x33000000, Color.BLACK },
								null, Shader.TileMode.CLAMP));
			}
			// for land
			if ((!pref_background_rotation_enable) & (!mPortret)) {
				// In landscape without rotation, a horizontal gradient replaces the vertical one
				// and darkens the left and right edges of the side tiles.
				p_grad.setShader(null);
				p_grad.setShader(new LinearGradient(0, 0, width_canvas, 0,
						new int[] { Color.BLACK, 0x55000000,
								0x00000000, 0x00000000, 0x55000000, Color.BLACK },
								null, Shader.TileMode.CLAMP));
			}
			// Landscape without rotation uses the height-fitted, side-tiled background; every
			// other case uses the width-fitted, vertically tiled one.
			if ((!pref_background_rotation_enable) & (!mPortret)) {
				onBackInitLand(p_grad, mAlignOffset);
			} else {
				onBackInit(p_grad, mAlignOffset);
			}
			// The face is scaled only after the background is built, because the landscape size
			// above needed its unscaled height times mScale.
			if (mScale < 1.0f) {
				b_cache = Bitmap
						.createScaledBitmap(b_cache,
								(int) (b_cache.getWidth() * mScale),
								(int) (b_cache.getHeight() * mScale), true);
			}
			// The face is centred on the clock centre: screen centre, plus the status bar, plus
			// the align offset.
			x_d_cl_back = width_canvas / 2 - b_cache.getWidth() / 2;
			y_d_cl_back = height_canvas / 2 - b_cache.getHeight() / 2 + mAlignOffset
					+ mStatBarHeight;
			c_back.drawBitmap(b_cache, x_d_cl_back,
					y_d_cl_back, null);
			// digital
			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}
			// Digits follow the same pattern as the face: 0–6 pick distinct styles, any other
			// value picks the last, and the theme picks the day or night set.
			if (pref_clock_digits == 0) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.di_l_n_1);
				} else {
					b_cache = BitmapFactory.decodeResource(res,
							R.drawable.di_l_d_1);
				}
			} else if (pref_clock_digits == 1) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_2);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_d_2);
				}
			} else if (pref_clock_digits == 2) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_3);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_d_3);
				}
			} else if (pref_clock_digits == 3) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_4);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_d_4);
				}
			} else if (pref_clock_digits == 4) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_5);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_d_5);
				}
			} else if (pref_clock_digits == 5) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_6);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_d_6);
				}
			} else if (pref_clock_digits == 6) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_7);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_d_7);
				}
			} else {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_n_8);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.di_d_8);
				}
			}
			if (mScale < 1.0f) {
				b_cache = Bitmap
						.createScaledBitmap(b_cache,
								(int) (b_cache.getWidth() * mScale),
								(int) (b_cache.getHeight() * mScale), true);
			}
			// The digits are centred on the same point as the face.
			x_d_digits = width_canvas / 2 - b_cache.getWidth() / 2;
			y_d_digits = height_canvas / 2 - b_cache.getHeight() / 2
					+ mAlignOffset + mStatBarHeight;
			c_back.drawBitmap(b_cache, x_d_digits,
					y_d_digits, null);
			// case
			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}
			// The case has six outcomes as in the night load, each with a day and a night image.
			if (pref_case == 0) {
				if (pref_theme_night) {
					b_cache = BitmapFactory
							.decodeResource(res, R.drawable.ca_l_n_1);
				} else {
					b_cache = BitmapFactory
							.decodeResource(res, R.drawable.ca_l_d_1);
				}
			} else if (pref_case == 1) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_3);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_d_3);
				}
			} else if (pref_case == 2) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_5);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_d_5);
				}
			} else if (pref_case == 3) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_6);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_d_6);
				}
			} else if (pref_case == 4) {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_7);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_d_7);
				}
			} else {
				if (pref_theme_night) {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_n_8);
				} else {
					b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_d_8);
				}
			}
			if (mScale < 1.0f) {
				b_cache = Bitmap
						.createScaledBitmap(b_cache,
								(int) (b_cache.getWidth() * mScale),
								(int) (b_cache.getHeight() * mScale), true);
			}
			x_d_case = width_canvas / 2 - b_cache.getWidth() / 2;
			y_d_case = height_canvas / 2 - b_cache.getHeight() / 2
					+ mAlignOffset + mStatBarHeight;
			c_back.drawBitmap(b_cache, x_d_case, y_d_case, null);
			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}
			// The glass is kept as a separate bitmap instead of being baked in, because
			// onArrowDraw draws it over the hands each frame when enabled.
			if (pref_glass == 0) {
				b_glass = BitmapFactory.decodeResource(res, R.drawable.gl_1);
			} else if (pref_glass == 1) {
				b_glass = BitmapFactory.decodeResource(res, R.drawable.gl_2);
			} else {
				b_glass = BitmapFactory.decodeResource(res, R.drawable.gl_3);
			}
			if (mScale < 1.0f) {
				b_glass = Bitmap
						.createScaledBitmap(b_glass,
								(int) (b_glass.getWidth() * mScale),
								(int) (b_glass.getHeight() * mScale), true);
			}
			// The glass is centred on the clock centre, the same point the hands turn around.
			x_d_glass = width_canvas / 2 - b_glass.getWidth() / 2;
			y_d_glass = height_canvas / 2 - b_glass.getHeight() / 2
					+ mStatBarHeight + mAlignOffset;
			// Arrows
			if (b_arrow_sec != null) {
				// Frees the previous hands before loading new ones; only the second hand is
				// checked, since the three are always set together.
				b_arrow_hour.recycle();
				b_arrow_hour = null;
				b_arrow_min.recycle();
				b_arrow_min = null;
				b_arrow_sec.recycle();
				b_arrow_sec = null;
			}
			// The second-hand style has 8 outcomes (0–6 distinct, any other value the last), each
			// with a day and a night image.
			if (pref_clock_arrow_s == 0) {
				if (pref_theme_night) {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_l_n_1);
				} else {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_l_d_1);
				}
			} else if (pref_clock_arrow_s == 1) {
				if (pref_theme_night) {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_n_2);
				} else {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_d_2);
				}
			} else if (pref_clock_arrow_s == 2) {
				if (pref_theme_night) {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_n_3);
				} else {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_d_3);
				}
			} else if (pref_clock_arrow_s == 3) {
				if (pref_theme_night) {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_n_4);
				} else {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_d_4);
				}
			} else if (pref_clock_arrow_s == 4) {
				if (pref_theme_night) {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_n_5);
				} else {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_d_5);
				}
			} else if (pref_clock_arrow_s == 5) {
				if (pref_theme_night) {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_n_6);
				} else {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_d_6);
				}
			} else if (pref_clock_arrow_s == 6) {
				if (pref_theme_night) {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_n_7);
				} else {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_d_7);
				}
			} else {
				if (pref_theme_night) {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_n_8);
				} else {
					b_arrow_sec = BitmapFactory.decodeResource(res,
							R.drawable.ar_s_d_8);
				}
			}
			// One preference picks both the minute and hour hands so that they match.
			if (pref_clock_arrow_mh == 0) {
				if (pref_theme_night) {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_l_n_1);
				} else {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_l_d_1);
				}

				if (pref_theme_night) {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_l_n_1);
				} else {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_l_d_1);
				}
			} else if (pref_clock_arrow_mh == 1) {
				if (pref_theme_night) {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_n_2);
				} else {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_d_2);
				}

				if (pref_theme_night) {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_n_2);
				} else {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_d_2);
				}
			} else if (pref_clock_arrow_mh == 2) {
				if (pref_theme_night) {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_n_3);
				} else {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_d_3);
				}

				if (pref_theme_night) {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_n_3);
				} else {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_d_3);
				}
			} else if (pref_clock_arrow_mh == 3) {
				if (pref_theme_night) {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_n_4);
				} else {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_d_4);
				}

				if (pref_theme_night) {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_n_4);
				} else {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_d_4);
				}
			} else if (pref_clock_arrow_mh == 4) {
				if (pref_theme_night) {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_n_5);
				} else {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_d_5);
				}

				if (pref_theme_night) {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_n_5);
				} else {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_d_5);
				}
			} else if (pref_clock_arrow_mh == 5) {
				if (pref_theme_night) {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_n_6);
				} else {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_d_6);
				}

				if (pref_theme_night) {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_n_6);
				} else {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_d_6);
				}
			} else if (pref_clock_arrow_mh == 6) {
				if (pref_theme_night) {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_n_7);
				} else {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_d_7);
				}

				if (pref_theme_night) {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_n_7);
				} else {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_d_7);
				}
			} else {
				if (pref_theme_night) {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_n_8);
				} else {
					b_arrow_min = BitmapFactory.decodeResource(res,
							R.drawable.ar_m_d_8);
				}
				if (pref_theme_night) {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_n_8);
				} else {
					b_arrow_hour = BitmapFactory.decodeResource(res,
							R.drawable.ar_h_d_8);
				}
			}
			// Hands are scaled before onPivot runs, so the pivots use the scaled sizes.
			if (mScale < 1.0f) {
				b_arrow_sec = Bitmap.createScaledBitmap(b_arrow_sec, (int) (b_arrow_sec
						.getWidth() * mScale), (int) (b_arrow_sec.getHeight() * mScale),
						true);
				b_arrow_min = Bitmap.createScaledBitmap(b_arrow_min, (int) (b_arrow_min
						.getWidth() * mScale), (int) (b_arrow_min.getHeight() * mScale),
						true);
				b_arrow_hour = Bitmap.createScaledBitmap(b_arrow_hour, (int) (b_arrow_hour
						.getWidth() * mScale), (int) (b_arrow_hour.getHeight() * mScale),
						true);
			}
			// Date
			onDateLoad(mScale);
			// Asks the runtime to collect the many decoded and replaced bitmaps left over from the
			// rebuild.
			System.gc();
		}

		/**
		 * Builds the night date and weekday cards. It decodes a mutable card, cuts a 50×50 cell
		 * for today from a digit or weekday sheet, draws it onto the card, then scales the cards
		 * by mScaleDate. Screen positions come from onDateLoad.
		 */
		private void onDateNightLoad(float mScaleDate) {
			Bitmap b_date_dig;
			Bitmap b_week_day;
			if (b_date_night != null) {
				b_date_night.recycle();
				b_date_night = null;
			}
			if (b_week_night != null) {
				b_week_night.recycle();
				b_week_night = null;
			}
			// pref_date 0–3 reuse a copy of the date card as the weekday card; 4 and any other
			// value load separate weekday cards. Each style has its own digit sheets.
			if (pref_date == 0) {
				b_date_night = BitmapFactory
						.decodeResource(getResources(), R.drawable.da_ca_n_1)
						.copy(Bitmap.Config.ARGB_8888, true);
				// The weekday card must be its own mutable bitmap, because the weekday cell is
				// drawn onto it separately from the date cell.
				b_week_night = Bitmap.createBitmap(b_date_night).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_1);
			} else if (pref_date == 1) {
				b_date_night = BitmapFactory
						.decodeResource(getResources(), R.drawable.da_ca_n_2)
						.copy(Bitmap.Config.ARGB_8888, true);
				b_week_night = Bitmap.createBitmap(b_date_night).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_n_2);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_n_2);
			} else if (pref_date == 2) {
				b_date_night = BitmapFactory
						.decodeResource(getResources(), R.drawable.da_ca_n_3)
						.copy(Bitmap.Config.ARGB_8888, true);
				b_week_night = Bitmap.createBitmap(b_date_night).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_1);
			} else if (pref_date == 3) {
				b_date_night = BitmapFactory
						.decodeResource(getResources(), R.drawable.da_ca_n_4)
						.copy(Bitmap.Config.ARGB_8888, true);
				b_week_night = Bitmap.createBitmap(b_date_night).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_n_2);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_n_2);
			} else if (pref_date == 4) {
				b_date_night = BitmapFactory
						.decodeResource(getResources(), R.drawable.da_ca_n_5)
						.copy(Bitmap.Config.ARGB_8888, true);
				b_week_night = BitmapFactory
						.decodeResource(getResources(), R.drawable.we_ca_n_5)
						.copy(Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_1);
			} else { 
				b_date_night = BitmapFactory
						.decodeResource(getResources(), R.drawable.da_ca_n_6)
						.copy(Bitmap.Config.ARGB_8888, true);
				b_week_night = BitmapFactory
						.decodeResource(getResources(), R.drawable.we_ca_n_6)
						.copy(Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_n_2);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_n_2);
			}
			Canvas c_date = new Canvas(b_date_night);
			Canvas c_week = new Canvas(b_week_night);
			// Reads the current date here so the cards show today; mDate is what onDateDraw later
			// compares against.
			Calendar mCalendar = Calendar.getInstance();
			mDate = mCalendar.get(Calendar.DAY_OF_MONTH);
			mWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
			int mWidth = 50;
			// The digit sheet is a grid of 50 px cells, ten per row. The column is (day − 1) mod
			// 10; for day 15 that is 4, so the cell starts at x = 200.
			int mLeftSrc = (mDate - 1) % 10 * mWidth;
			// The row works out to (day − 1) div 10. For day 15 that is (15 − 4) / 10 = 1, so y =
			// 50; day 10 gives (10 − 9) / 10 = 0 and day 31 gives 3, so y = 150.
			int mTopSrc = (mDate - ((mDate - 1) % 10))
					/ 10 * mWidth;
			int mRightSrc = mLeftSrc + mWidth;
			int mBottomSrc = mTopSrc + mWidth;
			// The weekday sheet is a single row of 50 px cells indexed by DAY_OF_WEEK − 1;
			// Calendar numbers Sunday 1 through Saturday 7, so Sunday is column 0.
			int mLeftSrcW = (mWeek - 1) * mWidth;
			int mTopSrcW = 0;
			int mRightSrcW = mLeftSrcW + mWidth;
			int mBottomSrcW = mTopSrcW + mWidth;
			// The target cell is 50×50, with its top-left at half the card width minus 25 on both
			// axes. Both offsets come from the card's width.
			int mLeftDst = (b_date_night.getWidth() / 2) - 25;
			int mTopDst = b_date_night.getWidth() / 2 - 25;
			int mRightDst = mLeftDst + mWidth;
			int mBottomDst = mTopDst + mWidth;
			Rect mSrc = new Rect(mLeftSrc, mTopSrc, mRightSrc, mBottomSrc);
			Rect mSrcW = new Rect(mLeftSrcW, mTopSrcW, mRightSrcW, mBottomSrcW);
			Rect mDst = new Rect(mLeftDst, mTopDst, mRightDst, mBottomDst);
			// The digits are drawn at the card's unscaled size; scaling afterwards shrinks the
			// card and its digits together.
			c_date.drawBitmap(b_date_dig, mSrc, mDst, null);
			c_week.drawBitmap(b_week_day, mSrcW, mDst, null);
			// Scaled only when below 1, matching the rule for the other clock bitmaps.
			if (mScaleDate < 1.0f) {
				b_date_night = Bitmap.createScaledBitmap(b_date_night,
						(int) (b_date_night.getWidth() * mScaleDate),
						(int) (b_date_night.getHeight() * mScaleDate), true);
				b_week_night = Bitmap.createScaledBitmap(b_week_night,
						(int) (b_week_night.getWidth() * mScaleDate),
						(int) (b_week_night.getHeight() * mScaleDate), true);
			}
		}

		/**
		 * Day-theme counterpart of onDateNightLoad. It picks day or night card and digit images by
		 * pref_theme_night, draws today's cells the same way, scales the cards, then computes the
		 * screen positions used for both the day and night cards.
		 */
		private void onDateLoad(float mScaleDate) {
			Bitmap b_date_dig;
			Bitmap b_week_day;
			if (b_date != null) {
				b_date.recycle();
				b_date = null;
			}
			if (b_week != null) {
				b_week.recycle();
				b_week = null;
			}
			// Six date styles: 0–4 are distinct and any other value falls to the last. Styles 0
			// and 2 use one digit sheet for both themes.
			if (pref_date == 0) {
				if (pref_theme_night) {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_n_1)
							.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_d_1)
							.copy(Bitmap.Config.ARGB_8888, true);
				}
				// For styles 0–3 the weekday card is a mutable copy of the date card, so both
				// share the same frame.
				b_week = Bitmap.createBitmap(b_date).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_1);
			} else if (pref_date == 1) {
				if (pref_theme_night) {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_n_2)
							.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_d_2)
							.copy(Bitmap.Config.ARGB_8888, true);
				}
				b_week = Bitmap.createBitmap(b_date).copy(
						Bitmap.Config.ARGB_8888, true);
				if (pref_theme_night) {
					b_date_dig = BitmapFactory.decodeResource(getResources(),
							R.drawable.da_di_n_2);
				} else {
					b_date_dig = BitmapFactory.decodeResource(getResources(),
							R.drawable.da_di_d_2);
				}
				if (pref_theme_night) {
					b_week_day = BitmapFactory.decodeResource(getResources(),
							R.drawable.we_di_n_2);
				} else {
					b_week_day = BitmapFactory.decodeResource(getResources(),
							R.drawable.we_di_d_2);
				}
			} else if (pref_date == 2) {
				if (pref_theme_night) {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_n_3)
							.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_d_3)
							.copy(Bitmap.Config.ARGB_8888, true);
				}
				b_week = Bitmap.createBitmap(b_date).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_1);
			} else if (pref_date == 3) {
				if (pref_theme_night) {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_n_4)
							.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_d_4)
							.copy(Bitmap.Config.ARGB_8888, true);
				}
				b_week = Bitmap.createBitmap(b_date).copy(
						Bitmap.Config.ARGB_8888, true);
				if (pref_theme_night) {
					b_date_dig = BitmapFactory.decodeResource(getResources(),
							R.drawable.da_di_n_2);
				} else {
					b_date_dig = BitmapFactory.decodeResource(getResources(),
							R.drawable.da_di_d_2);
				}
				if (pref_theme_night) {
					b_week_day = BitmapFactory.decodeResource(getResources(),
							R.drawable.we_di_n_2);
				} else {
					b_week_day = BitmapFactory.decodeResource(getResources(),
							R.drawable.we_di_d_2);
				}
			} else if (pref_date == 4) {
				if (pref_theme_night) {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_n_5)
							.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_d_5)
							.copy(Bitmap.Config.ARGB_8888, true);
				}
				// Styles 4 and above have their own weekday card images.
				if (pref_theme_night) {
					b_week = BitmapFactory
							.decodeResource(getResources(), R.drawable.we_ca_n_5)
							.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					b_week = BitmapFactory
							.decodeResource(getResources(), R.drawable.we_ca_d_5)
							.copy(Bitmap.Config.ARGB_8888, true);
				}
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_1);
			} else { 
				if (pref_theme_night) {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_n_6)
							.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					b_date = BitmapFactory
							.decodeResource(getResources(), R.drawable.da_ca_d_6)
							.copy(Bitmap.Config.ARGB_8888, true);
				}
				if (pref_theme_night) {
					b_week = BitmapFactory
							.decodeResource(getResources(), R.drawable.we_ca_n_6)
							.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					b_week = BitmapFactory
							.decodeResource(getResources(), R.drawable.we_ca_d_6)
							.copy(Bitmap.Config.ARGB_8888, true);
				}
				if (pref_theme_night) {
					b_date_dig = BitmapFactory.decodeResource(getResources(),
							R.drawable.da_di_n_2);
				} else {
					b_date_dig = BitmapFactory.decodeResource(getResources(),
							R.drawable.da_di_d_2);
				}
				if (pref_theme_night) {
					b_week_day = BitmapFactory.decodeResource(getResources(),
							R.drawable.we_di_n_2);
				} else {
					b_week_day = BitmapFactory.decodeResource(getResources(),
							R.drawable.we_di_d_2);
				}
			}
			// Canvases on the mutable cards; the cells cut from the sheets are drawn onto them
			// below.
			Canvas c_date = new Canvas(b_date);
			Canvas c_week = new Canvas(b_week);
			Calendar mCalendar = Calendar.getInstance();
			mDate = mCalendar.get(Calendar.DAY_OF_MONTH);
			mWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
			int mWidth = 50;
			int mLeftSrc = (mDate - 1) % 10 * mWidth;
			int mTopSrc = (mDate - ((mDate - 1) % 10))
					/ 10 * mWidth;
			int mRightSrc = mLeftSrc + mWidth;
			int mBottomSrc = mTopSrc + mWidth;
			int mLeftSrcW = (mWeek - 1) * mWidth;
			int mTopSrcW = 0;
			int mRightSrcW = mLeftSrcW + mWidth;
			int mBottomSrcW = mTopSrcW + mWidth;
			int mLeftDst = b_date.getWidth() / 2 - 25;
			int mTopDst = b_date.getWidth() / 2 - 25;
			int mRightDst = mLeftDst + mWidth;
			int mBottomDst = mTopDst + mWidth;
			Rect mSrc = new Rect(mLeftSrc, mTopSrc, mRightSrc, mBottomSrc);
			Rect mSrcW = new Rect(mLeftSrcW, mTopSrcW, mRightSrcW, mBottomSrcW);
			Rect mDst = new Rect(mLeftDst, mTopDst, mRightDst, mBottomDst);
			c_date.drawBitmap(b_date_dig, mSrc, mDst, null);
			c_week.drawBitmap(b_week_day, mSrcW, mDst, null);
			if (mScaleDate < 1.0f) {
				b_date = Bitmap.createScaledBitmap(b_date,
						(int) (b_date.getWidth() * mScaleDate),
						(int) (b_date.getHeight() * mScaleDate), true);
				b_week = Bitmap.createScaledBitmap(b_week,
						(int) (b_week.getWidth() * mScaleDate),
						(int) (b_week.getHeight() * mScaleDate), true);
			}
			// The date card's centre sits date_width_offset × mScale to the right of the clock
			// centre. For example, a 480-wide screen with mScale 0.6 puts it at 240 + 66 = 306.
			x_d_date = width_canvas / 2 + date_width_offset * mScale
					- b_date.getWidth() / 2;
			y_d_date = height_canvas / 2 + mStatBarHeight - b_date.getHeight()
					/ 2 + mAlignOffset;
			// The weekday card is mirrored to the left of the centre. Its x subtracts the date
			// card's half width, so both cards are placed as if they had the date card's width.
			x_d_week = width_canvas / 2 - date_width_offset * mScale
					- b_date.getWidth() / 2;
			y_d_week = height_canvas / 2 + mStatBarHeight - b_date.getHeight()
					/ 2 + mAlignOffset;
		}

		/**
		 * Decides night_enable for the current hour. It is always false unless automatic night
		 * pictures are on and the day theme is selected. onDraw calls it every frame, so the
		 * switch happens without a rebuild.
		 */
		private void onNightInit() {
			if (pref_night & !pref_theme_night) {
				int mCurrentHour = Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY);
				// Midnight counts as hour 24, which puts it on the night side through the second
				// test for any night start up to 24.
				if (mCurrentHour == 0) {
					mCurrentHour = 24;
				}
				int mStartDay = pref_night_pic_day;
				int mStartNight = pref_night_pic_night;
				// Night is any hour before the day start or at or after the night start. With
				// defaults 6 and 22: 23 → night, 0 (as 24) → night, 5 → night, 6 → day, 21 → day.
				if ((mCurrentHour < mStartDay) | (mCurrentHour >= mStartNight)) {
					night_enable = true;

				} else {
					night_enable = false;
				}
			} else {
				night_enable = false;
			}
		}

		/**
		 * Showing the wallpaper draws at once, and that draw() schedules the loop; hiding it
		 * cancels the pending frame, so nothing is drawn while it is hidden.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				draw();
			} else {
				mHandler.removeCallbacks(mUpdateDisplay);
			}

		}

		/**
		 * Rebuilds all bitmaps on every surface change, since orientation and size may differ,
		 * then draws the first frame.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Only the lock rectangle comes from the new surface size; layout still comes from the
			// display metrics in onEngineInit.
			mScreenRect = new Rect(0, 0, width, height);
			onEngineInit();
			draw();
		}

		/**
		 * Stops the loop so that no frame tries to lock a destroyed surface.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
		}

		/**
		 * Stops the loop and unregisters from preferences, so the service's preference file no
		 * longer calls this engine.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
			pref.unregisterOnSharedPreferenceChangeListener(this);
		}

		// MAIN DRAW METHOD
		private void draw() {
			// Draws one frame and, if visible, schedules the next one 40 ms later, about 25 frames
			// per second.
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas may return null, for example when no surface is ready; then this
				// frame is skipped but the next one is still scheduled.
				c = holder.lockCanvas(mScreenRect);
				if (c != null) {
					onDraw(c);
				}
			} finally {
				if (c != null)
					try {
						// Runs in finally so that a locked canvas is always posted back even if
						// onDraw throws. An IllegalArgumentException from posting is ignored.
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException e) {
					}
			}
			// Clears any pending frame first, so calls from visibility or surface events never
			// leave two redraw chains running.
			mHandler.removeCallbacks(mUpdateDisplay);
			if (mVisible) {
				mHandler.postDelayed(mUpdateDisplay, 40);
			}
		}

		/**
		 * Computes the hand angles from the current time, builds a rotate-then-translate matrix
		 * for each hand from the day or night pivots, and draws hour, minute and second in that
		 * order so that the second hand is on top. The glass goes over the hands.
		 */
		private void onArrowDraw(Canvas c) {
			mCalendar = Calendar.getInstance();
			if (pref_arrow_sec_move == 0) {
				// Smooth mode: 6° per second plus a fraction from milliseconds. For example, 15 s
				// 500 ms gives 90 + 3 = 93°.
				angle_sec = mCalendar.get(Calendar.SECOND)
						* 6
						% 360
						+ (6f * mCalendar.get(Calendar.MILLISECOND)) / 1000;
				// The minute hand moves 6° per minute plus 0.1° per second. For example, 20 min 30
				// s gives 120 + 3 = 123°.
				angle_min = mCalendar.get(Calendar.MINUTE) * 6 % 360
						+ (6f * mCalendar.get(Calendar.SECOND)) / 60;
				// HOUR is the 12-hour field (0–11); 30° per hour plus 0.5° per minute, so 3:30
				// gives 90 + 15 = 105°.
				angle_hour = (mCalendar.get(Calendar.HOUR)) * 30 % 360
						+ (30f * mCalendar.get(Calendar.MINUTE)) / 60;
			} else {
				// Stepped mode: the seconds and minutes hands jump in whole 6° steps, with no
				// fractional part.
				angle_sec = mCalendar.get(Calendar.SECOND) * 6 % 360;
				angle_min = mCalendar.get(Calendar.MINUTE) * 6 % 360;
				// In stepped mode the hour hand still moves with the minutes, truncated to whole
				// degrees. For example, 3:45 gives 90 + 22 = 112° instead of 112.5°.
				angle_hour = (mCalendar.get(Calendar.HOUR)) * 30 % 360
						+ (int) ((30f * mCalendar.get(Calendar.MINUTE)) / 60);
			}
			// Each matrix rotates about the hand's own centre first and then moves that centre
			// onto the clock centre; reversing the order would rotate around the screen origin.
			Matrix mSec = new Matrix();
			Matrix mMin = new Matrix();
			Matrix mHour = new Matrix();
			if (night_enable) {
				mSec.setRotate(angle_sec, x_t_sec_night,
						y_t_sec_night);
				mMin.setRotate(angle_min, x_t_min_night,
						y_t_min_night);
				mHour.setRotate(angle_hour, x_t_hour_night,
						y_t_hour_night);
				mSec.postTranslate(x_d_sec_night, y_d_sec_night);
				mMin.postTranslate(x_d_min_night, y_d_min_night);
				mHour.postTranslate(x_d_hour_night, y_d_hour_night);
			} else {
				mSec.setRotate(angle_sec, x_t_sec, y_t_sec);
				mMin.setRotate(angle_min, x_t_min, y_t_min);
				mHour.setRotate(angle_hour, x_t_hour, y_t_hour);
				mSec.postTranslate(x_d_sec, y_d_sec);
				mMin.postTranslate(x_d_min, y_d_min);
				mHour.postTranslate(x_d_hour, y_d_hour);
			}
			// The night hand bitmaps exist only when the night layers were built, and night_enable
			// can only be true in that same configuration.
			if (night_enable) {
				c.drawBitmap(b_arrow_hour_night, mHour, p_arrow);
				c.drawBitmap(b_arrow_min_night, mMin, p_arrow);
				c.drawBitmap(b_arrow_sec_night, mSec, p_arrow);
			} else {
				c.drawBitmap(b_arrow_hour, mHour, p_arrow);
				c.drawBitmap(b_arrow_min, mMin, p_arrow);
				c.drawBitmap(b_arrow_sec, mSec, p_arrow);
			}
			// The glass is drawn last, so it covers the hands.
			if (pref_glass_enable) {
				c.drawBitmap(b_glass, x_d_glass, y_d_glass, null);
			}
		}

		/**
		 * Draws the date and weekday cards if either is enabled. When the day of month differs
		 * from the one the cards were built for, it rebuilds the day and night cards first, so the
		 * date rolls over at midnight without a full rebuild.
		 */
		private void onDateDraw(Canvas c) {
			if ((pref_date_enable) | (pref_week_enable)) {
				Calendar mCalendar = Calendar.getInstance();
				mCurentDate = mCalendar.get(Calendar.DAY_OF_MONTH);
				// onDateLoad runs first and also sets the positions that the night cards reuse.
				if (mCurentDate != mDate) {
					onDateLoad(mScale);
					onDateNightLoad(mScale);
				}
				if (night_enable) {
					if (pref_date_enable) {
						c.drawBitmap(b_date_night, x_d_date,
								y_d_date, null);
					}
					if (pref_week_enable) {
						c.drawBitmap(b_week_night, x_d_week,
								y_d_week, null);
					}
				} else {
					if (pref_date_enable) {
						c.drawBitmap(b_date, x_d_date, y_d_date, null);
					}
					if (pref_week_enable) {
						c.drawBitmap(b_week, x_d_week, y_d_week, null);
					}
				}
			}
		}

		/**
		 * Frame order: a pending rebuild, then the night decision, then background, date cards,
		 * and hands with glass on top.
		 */
		private void onDraw(Canvas c) {
			// Preference changes are applied here, at most one frame after they arrive, on the
			// drawing thread.
			if (pref_engine_reinit) {
				onEngineInit();
			}
			onNightInit();
			// The background bitmap already contains the face, digits and case, so one draw call
			// covers all the fixed layers.
			if (night_enable) {
				c.drawBitmap(b_back_night, 0, 0, null);
			} else {
				c.drawBitmap(b_back, 0, 0, null);
			}
			// Date
			onDateDraw(c);
			// Arrows & glass
			onArrowDraw(c);
		}

		/**
		 * Reloads the preference named by key, or, with initall, every preference except
		 * PREF_THEME. With reinit, each reload also requests a full rebuild on the next frame. The
		 * checks use the non-short-circuit | operator, so both sides are always evaluated.
		 */
		private void onPreferencesInit(SharedPreferences sharedPreferences,
				String key, boolean reinit, boolean initall) {

			// PREF_THEME is only handled when that exact key changes. Applying a theme rewrites
			// the individual style keys through onThemeSet, which in turn come back through the
			// listener.
			if (key.equals(PREF_THEME)) {
				pref_theme = Integer.parseInt(sharedPreferences.getString(
						PREF_THEME, "0"));
				onThemeSet(pref_theme);
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			// Default false: without a stored value the day drawables are used.
			if (key.equals(PREF_THEME_NIGHT) | initall == true) {
				pref_theme_night = sharedPreferences.getBoolean(
						PREF_THEME_NIGHT, false);
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_NIGHT) | initall == true) {
				pref_night = sharedPreferences.getBoolean(PREF_NIGHT, false);
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_NIGHT_PIC_NIGHT) | initall == true) {
				pref_night_pic_night = Integer.parseInt(sharedPreferences
						.getString(PREF_NIGHT_PIC_NIGHT, "22"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_NIGHT_PIC_DAY) | initall == true) {
				pref_night_pic_day = Integer.parseInt(sharedPreferences
						.getString(PREF_NIGHT_PIC_DAY, "6"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_BACKGROUND) | initall == true) {
				pref_background = Integer.parseInt(sharedPreferences.getString(
						PREF_BACKGROUND, "0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_BACKGROUND_PERSPECTIVE_ENABLE) | initall == true) {
				pref_background_perspective_enable = sharedPreferences
						.getBoolean(PREF_BACKGROUND_PERSPECTIVE_ENABLE, true);
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_BACKGROUND_ROTATION_ENABLE) | initall == true) {
				pref_background_rotation_enable = sharedPreferences.getBoolean(
						PREF_BACKGROUND_ROTATION_ENABLE, false);
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_CASE) | initall == true) {
				pref_case = Integer.parseInt(sharedPreferences.getString(
						PREF_CASE, "0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_CLOCK_BACKGROUND) | initall == true) {
				pref_clock_background = Integer.parseInt(sharedPreferences.getString(
						PREF_CLOCK_BACKGROUND, "0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_GLASS) | initall == true) {
				pref_glass = Integer.parseInt(sharedPreferences.getString(
						PREF_GLASS, "0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_GLASS_ENABLE) | initall == true) {
				pref_glass_enable = sharedPreferences.getBoolean(
						PREF_GLASS_ENABLE, false);
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_CLOCK_DIGITS) | initall == true) {
				pref_clock_digits = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_DIGITS,
						"0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_CLOCK_ARROW_MH) | initall == true) {
				pref_clock_arrow_mh = Integer.parseInt(sharedPreferences
						.getString(PREF_CLOCK_ARROW_MH, "0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_CLOCK_ARROW_S) | initall == true) {
				pref_clock_arrow_s = Integer.parseInt(sharedPreferences.getString(
						PREF_CLOCK_ARROW_S, "0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			// The stored default here is "1", so unless the user chose otherwise the hands step
			// instead of sweeping.
			if (key.equals(PREF_ARROW_SEC_MOVE) | initall == true) {
				pref_arrow_sec_move = Integer.parseInt(sharedPreferences
						.getString(PREF_ARROW_SEC_MOVE, "1"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_CLOCK_ALIGN) | initall == true) {
				pref_clock_align = Integer.parseInt(sharedPreferences.getString(
						PREF_CLOCK_ALIGN, "0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_CLOCK_SCALE) | initall == true) {
				pref_clock_scale = Integer.parseInt(sharedPreferences.getString(
						PREF_CLOCK_SCALE, "0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_DATE) | initall == true) {
				pref_date = Integer.parseInt(sharedPreferences.getString(
						PREF_DATE, "0"));
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_DATE_ENABLE) | initall == true) {
				pref_date_enable = sharedPreferences.getBoolean(
						PREF_DATE_ENABLE, true);
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}
			if (key.equals(PREF_WEEK_ENABLE) | initall == true) {
				pref_week_enable = sharedPreferences.getBoolean(
						PREF_WEEK_ENABLE, true);
				if (reinit == true) {
					pref_engine_reinit = true;
				}
			}

		}

		/**
		 * Applies a preset theme by writing matching values for background, hands, clock face,
		 * digits, case and date style, then committing. Themes 0–6 are explicit and any other
		 * value uses the last preset.
		 */
		private void onThemeSet(int mTheme) {
			SharedPreferences sharedPreferences = ClockScreen.this
					.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// Presets do not keep one index for every part: the case and date styles follow their
			// own mapping. For example, theme 2 uses case 1 and date style 4.
			if (mTheme == 0) {
				editor.putString(PREF_BACKGROUND, String.valueOf(0));
				editor.putString(PREF_CLOCK_ARROW_MH, String.valueOf(0));
				editor.putString(PREF_CLOCK_ARROW_S, String.valueOf(0));
				editor.putString(PREF_CLOCK_BACKGROUND, String.valueOf(0));
				editor.putString(PREF_CLOCK_DIGITS, String.valueOf(0));
				editor.putString(PREF_CASE, String.valueOf(0));
				editor.putString(PREF_DATE, String.valueOf(0));
			} else if (mTheme == 1) {
				editor.putString(PREF_BACKGROUND, String.valueOf(1));
				editor.putString(PREF_CLOCK_ARROW_MH, String.valueOf(1));
				editor.putString(PREF_CLOCK_ARROW_S, String.valueOf(1));
				editor.putString(PREF_CLOCK_BACKGROUND, String.valueOf(1));
				editor.putString(PREF_CLOCK_DIGITS, String.valueOf(1));
				editor.putString(PREF_CASE, String.valueOf(0));
				editor.putString(PREF_DATE, String.valueOf(1));
			} else if (mTheme == 2) {
				editor.putString(PREF_BACKGROUND, String.valueOf(2));
				editor.putString(PREF_CLOCK_ARROW_MH, String.valueOf(2));
				editor.putString(PREF_CLOCK_ARROW_S, String.valueOf(2));
				editor.putString(PREF_CLOCK_BACKGROUND, String.valueOf(2));
				editor.putString(PREF_CLOCK_DIGITS, String.valueOf(2));
				editor.putString(PREF_CASE, String.valueOf(1));
				editor.putString(PREF_DATE, String.valueOf(4));
			} else if (mTheme == 3) {
				editor.putString(PREF_BACKGROUND, String.valueOf(3));
				editor.putString(PREF_CLOCK_ARROW_MH, String.valueOf(3));
				editor.putString(PREF_CLOCK_ARROW_S, String.valueOf(3));
				editor.putString(PREF_CLOCK_BACKGROUND, String.valueOf(3));
				editor.putString(PREF_CLOCK_DIGITS, String.valueOf(3));
				editor.putString(PREF_CASE, String.valueOf(1));
				editor.putString(PREF_DATE, String.valueOf(5));
			} else if (mTheme == 4) {
				editor.putString(PREF_BACKGROUND, String.valueOf(4));
				editor.putString(PREF_CLOCK_ARROW_MH, String.valueOf(4));
				editor.putString(PREF_CLOCK_ARROW_S, String.valueOf(4));
				editor.putString(PREF_CLOCK_BACKGROUND, String.valueOf(4));
				editor.putString(PREF_CLOCK_DIGITS, String.valueOf(4));
				editor.putString(PREF_CASE, String.valueOf(2));
				editor.putString(PREF_DATE, String.valueOf(2));
			} else if (mTheme == 5) {
				editor.putString(PREF_BACKGROUND, String.valueOf(5));
				editor.putString(PREF_CLOCK_ARROW_MH, String.valueOf(5));
				editor.putString(PREF_CLOCK_ARROW_S, String.valueOf(5));
				editor.putString(PREF_CLOCK_BACKGROUND, String.valueOf(5));
				editor.putString(PREF_CLOCK_DIGITS, String.valueOf(5));
				editor.putString(PREF_CASE, String.valueOf(3));
				editor.putString(PREF_DATE, String.valueOf(1));
			} else if (mTheme == 6) {
				editor.putString(PREF_BACKGROUND, String.valueOf(6));
				editor.putString(PREF_CLOCK_ARROW_MH, String.valueOf(6));
				editor.putString(PREF_CLOCK_ARROW_S, String.valueOf(6));
				editor.putString(PREF_CLOCK_BACKGROUND, String.valueOf(6));
				editor.putString(PREF_CLOCK_DIGITS, String.valueOf(6));
				editor.putString(PREF_CASE, String.valueOf(4));
				editor.putString(PREF_DATE, String.valueOf(4));
			} else {
				editor.putString(PREF_BACKGROUND, String.valueOf(7));
				editor.putString(PREF_CLOCK_ARROW_MH, String.valueOf(7));
				editor.putString(PREF_CLOCK_ARROW_S, String.valueOf(7));
				editor.putString(PREF_CLOCK_BACKGROUND, String.valueOf(7));
				editor.putString(PREF_CLOCK_DIGITS, String.valueOf(7));
				editor.putString(PREF_CASE, String.valueOf(5));
				editor.putString(PREF_DATE, String.valueOf(5));
			}
			// The commit notifies the registered listener for the changed keys, so each new style
			// value is read back through onPreferencesInit and the rebuild flag is raised.
			editor.commit();
		}

		/**
		 * Every change reloads just the changed key with reinit = true. The actual rebuild waits
		 * for the next onDraw.
		 */
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			onPreferencesInit(sharedPreferences, key, true, false);
		}

	}
}
