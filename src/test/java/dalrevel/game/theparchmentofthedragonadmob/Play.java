package dalrevel.game.theparchmentofthedragonadmob;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone and the player: runs the game under Robolectric and plays the script named by -Dplay,
 * one command a line (see README). The tests drive the game through the same commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h850dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	protected ActivityController<TheParchmentOfTheDragonActivity> _Controller = null;

	protected TheParchmentOfTheDragonActivity activity() {
		return _Controller.get();
	}

	protected void launch() {
		_Controller = Robolectric.buildActivity(TheParchmentOfTheDragonActivity.class).setup();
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

	private void touch(int action, float x, float y) {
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

	protected void run(String line) throws Exception {
		String[] word = line.trim().split("\\s+");
		switch (word[0]) {
		case "wait": waitFor(Long.parseLong(word[1])); break;
		case "tap": tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
		case "drag": drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4])); break;
		case "key": key(word[1]); break;
		case "pause": _Controller.pause(); break;
		case "resume": _Controller.resume(); break;
		case "stop": _Controller.stop(); break;
		case "start": _Controller.restart().start().resume(); break;
		case "relaunch": _Controller.pause().stop().destroy(); launch(); break;
		case "shot": {
			new File("target/play").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/play/" + word[1] + ".png")) {
				screen().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			break;
		}
		case "prefs": System.out.println(prefs()); break;
		default: throw new IllegalArgumentException("unknown command: " + line);
		}
	}

	@Test
	public void play() throws Exception {
		launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				System.out.println("> " + line.trim());
				run(line);
			}
		}
		System.out.println("finishing: " + activity().isFinishing());
	}
}
