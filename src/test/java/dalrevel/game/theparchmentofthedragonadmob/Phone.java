package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone and the player's hands: runs the activity under Robolectric (480x850 dp at mdpi, so
 * the game view under the 50 dp banner is 480x800) in real time, and touches, keys and looks at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h850dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Phone {
	// Placeholder colours, as 0xRRGGBB
	protected static final int BLUE = 0x2355BE;      // a button's up frame
	protected static final int RED = 0xAF2323;       // exit up, sound off up
	protected static final int GREEN = 0x1E8C3C;     // play normal up, sound on up
	protected static final int PURPLE = 0x732DA5;    // play levels up
	protected static final int GREY = 0xAFAFAF;     // a disabled button
	protected static final int WOOD = 0xC4A06E;      // the normal board
	protected static final int SLATE = 0x96A5BE;     // the level board
	protected static final int HOLE = 0x644423;      // a free cell of the normal board
	protected static final int PAWN = 0xF0BE28;      // a playable pawn
	protected static final int TILE_OPEN = 0xEBD7A0; // an open level's tile
	protected static final int TILE_LOCKED = 0x969696;
	protected static final int SELECTED = 0x3CDC50;  // the selected pawn
	protected static final int UNPLAYABLE = 0xA564AF; // a pawn that cannot jump
	protected static final int STAR = 0xFABE00;      // an earned star on a tile
	protected static final int TARGET = 0xDC2828;    // the level's target ring

	/** A cell's centre on the board. */
	protected static int cellX(int column) {
		return 54 + 62 * column;
	}

	protected static int cellY(int row) {
		return 213 + 62 * row;
	}

	protected ActivityController<TheParchmentOfTheDragonActivity> _Controller = null;

	protected TheParchmentOfTheDragonActivity activity() {
		return _Controller.get();
	}

	/** Starts the activity and shows its first frame; the phone plays any sound for 3 s. */
	protected void launch() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		_Controller = Robolectric.buildActivity(TheParchmentOfTheDragonActivity.class).setup();
		screen();
	}

	protected void relaunch() {
		_Controller.pause().stop().destroy();
		launch();
	}

	protected View gameView() {
		return find(activity().getWindow().getDecorView());
	}

	private static View find(View view) {
		if (view instanceof AppView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int nChild = 0; nChild < group.getChildCount(); nChild++) {
				View found = find(group.getChildAt(nChild));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Sleeps while the activity's timer runs, letting the main looper and its clock keep up. */
	protected void waitFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		} while (System.currentTimeMillis() < end);
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		gameView().dispatchTouchEvent(event);
		event.recycle();
	}

	protected void tap(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitFor(100);
		touch(MotionEvent.ACTION_UP, x, y);
		waitFor(50);
	}

	protected void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int nStep = 1; nStep <= 5; nStep++) {
			waitFor(50);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * nStep / 5, y1 + (y2 - y1) * nStep / 5);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitFor(50);
	}

	protected void key(String name) throws Exception {
		int code = KeyEvent.class.getField("KEYCODE_" + name.toUpperCase()).getInt(null);
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitFor(50);
	}

	/** The window as the user sees it. */
	protected Bitmap screen() {
		View decor = activity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected Map<String, ?> prefs() {
		return new TreeMap<String, Object>(activity().getSharedPreferences("TheParchmentOfTheDragonAdmob", Context.MODE_PRIVATE).getAll());
	}

	/** Waits, as the game runs, until the condition holds. */
	protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			waitFor(100);
		}
	}

	protected void waitForOpeningCredits() throws InterruptedException {
		waitUntil("the opening credits", () -> color(410, 712) == BLUE);
	}

	protected void waitForMainMenu() throws InterruptedException {
		waitUntil("the main menu", () -> color(410, 712) == RED && color(240, 470) == GREEN && color(240, 270) == PURPLE);
	}

	protected void waitForNormalGame() throws InterruptedException {
		waitUntil("the normal game", () -> color(240, 150) == WOOD && color(410, 712) == BLUE);
	}

	protected void waitForLevelSelection() throws InterruptedException {
		waitUntil("the level selection", () -> color(60, 140) == TILE_OPEN && color(410, 712) == BLUE);
	}

	protected void waitForLevelGame() throws InterruptedException {
		waitUntil("the level game", () -> color(240, 150) == SLATE && color(410, 712) == BLUE);
	}

	protected void waitForClosingCredits() throws InterruptedException {
		waitUntil("the closing credits", () -> color(410, 712) == RED && color(240, 470) != GREEN && color(240, 270) != PURPLE);
	}

	/** Taps a pawn, waits until it shows as selected with its landing cells, and taps where it lands. */
	protected void jump(int fromColumn, int fromRow, int toColumn, int toRow) throws InterruptedException {
		tap(cellX(fromColumn), cellY(fromRow));
		waitUntil("the selected pawn", () -> color(cellX(fromColumn), cellY(fromRow)) == SELECTED);
		tap(cellX(toColumn), cellY(toRow));
	}

	/** Launches the game and goes through the opening credits to the main menu. */
	protected void launchToMainMenu() throws InterruptedException {
		launch();
		waitForOpeningCredits();
		tap(410, 730);
		waitForMainMenu();
	}

	/** How many pixels of the game picture's middle band (y 250-550) the test accepts. */
	protected int count(java.util.function.IntPredicate test) {
		int[] location = new int[2];
		gameView().getLocationInWindow(location);
		Bitmap bitmap = screen();
		int nCount = 0;
		for (int nY = 250; nY < 550; nY += 2) {
			for (int nX = 0; nX < 480; nX += 2) {
				if (test.test(bitmap.getPixel(location[0] + nX, location[1] + nY) & 0xFFFFFF)) {
					nCount++;
				}
			}
		}
		return nCount;
	}

	/** The colour on screen at a point of the 480x800 game picture, as 0xRRGGBB. */
	protected int color(int x, int y) {
		int[] location = new int[2];
		gameView().getLocationInWindow(location);
		return screen().getPixel(location[0] + x, location[1] + y) & 0xFFFFFF;
	}
}
