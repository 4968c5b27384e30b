/*
 * Runs the activity through pause, resume, stop, restart and destroy. It checks that the wake lock
 * is held only while the game is resumed and that the animation freezes while paused. It also
 * checks that stopping and restarting replays the screen flow from the start. A SoundPool shadow
 * records stopped stream ids and released pools so the test can see which sound a pause stops and
 * that destroy releases the view's pool.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Pause and resume, stop and start, destroy (job 11). */
public class LifecycleTest extends Phone {
	/** A sound pool whose streams are numbered from 100, and which records stops and releases. */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		/**
		 * Static, so these values carry over between tests in the same class loader; streams start
		 * at 100 so that each id played can be told apart.
		 */
		static int _NextStream = 100;
		static List<Integer> _Stopped = new ArrayList<Integer>();
		static List<Object> _Released = new ArrayList<Object>();

		@Implementation(minSdk = 34)
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
			return _NextStream++;
		}

		@Implementation
		protected void stop(int streamID) {
			_Stopped.add(streamID);
		}

		@Implementation
		protected void release() {
			// Records the shadow itself, which is why the test below compares against
			// Shadow.extract of the view's pool.
			_Released.add(this);
		}
	}

	@Test
	public void pauseHoldsTheGameAndResumeRestartsIt() throws Exception {
		launch();
		waitForOpeningCredits();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// Pausing releases the wake lock, and two frames taken 500 ms apart stay identical.
		_Controller.pause();
		assertFalse(wakeLock.isHeld());
		Bitmap paused = screen();
		waitFor(500);
		assertTrue("the animation holds", paused.sameAs(screen()));
		_Controller.resume();
		assertTrue(wakeLock.isHeld());
		waitFor(500);
		assertFalse("the animation goes on", paused.sameAs(screen()));
	}

	@Test
	public void stopAndStartReplayTheFlowFromTheStartScreen() throws Exception {
		launchToMainMenu();
		_Controller.pause().stop();
		// restart() runs onStart as a phone does; a further start() would run it twice.
		_Controller.restart().resume();
		waitForOpeningCredits();
		tap(410, 730);
		waitForMainMenu();
	}

	@Test
	@Config(shadows = RecordingSoundPool.class)
	public void pauseStopsThePlayingEffectAndDestroyReleasesTheSounds() throws Exception {
		launch();
		waitForOpeningCredits();
		// The tap on the sound button starts an effect; _NextStream - 1 is the last stream id
		// handed out, which pause must then stop.
		tap(70, 730);
		waitUntil("the sound off", () -> color(70, 708) == RED);
		int nStream = RecordingSoundPool._NextStream - 1;
		_Controller.pause();
		assertTrue(RecordingSoundPool._Stopped.contains(nStream));
		// Reaches the pool through the view's _SoundManager field and its _SoundPool field by
		// reflection, and takes its shadow so the release record can be matched by identity.
		Object pool = Shadow.extract(ReflectionHelpers.getField(ReflectionHelpers.getField(gameView(), "_SoundManager"), "_SoundPool"));
		_Controller.stop().destroy();
		assertTrue(RecordingSoundPool._Released.contains(pool));
	}
}
