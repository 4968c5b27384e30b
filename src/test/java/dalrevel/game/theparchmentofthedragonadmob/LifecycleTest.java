package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** Pause and resume, stop and start (job 11). */
public class LifecycleTest extends Phone {
	@Test
	public void pauseHoldsTheGameAndResumeRestartsIt() throws Exception {
		launch();
		waitForOpeningCredits();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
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
		_Controller.restart().start().resume();
		waitForOpeningCredits();
		tap(410, 730);
		waitForMainMenu();
	}
}
