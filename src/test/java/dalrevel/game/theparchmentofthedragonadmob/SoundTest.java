/*
 * Before each test, setMusicVolume sets the music stream to 7; the test then launches the game and
 * waits for the opening credits. The tests drive the sound button at 70,730 or the volume keys.
 * They read the outcome from the button's color at 70,708, the saved _SoundMuted preference and
 * the music stream volume. Muting drops the volume to 0, and unmuting brings back the 7.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The sound button and the volume keys (jobs 3 and 10), with the phone's music volume at 7. */
public class SoundTest extends Phone {
	private AudioManager _AudioManager = null;

	@Before
	public void setMusicVolume() {
		// The field is filled before each test so that musicVolume reads the same stream later.
		_AudioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
	}

	private int musicVolume() {
		return _AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void theSoundButtonMutesAndUnmutesAndSavesIt() throws Exception {
		launch();
		waitForOpeningCredits();
		tap(70, 730);
		waitUntil("the sound off", () -> color(70, 708) == RED);
		assertEquals(true, prefs().get("_SoundMuted"));
		assertEquals(0, musicVolume());
		tap(70, 730);
		waitUntil("the sound on", () -> color(70, 708) == GREEN);
		assertEquals(false, prefs().get("_SoundMuted"));
		assertEquals(7, musicVolume());
		// A press released off the button is no click: look and setting stay as they are.
		touch(MotionEvent.ACTION_DOWN, 70, 730);
		waitFor(100);
		touch(MotionEvent.ACTION_UP, 240, 400);
		waitFor(1000);
		assertEquals(GREEN, color(70, 708));
		assertEquals(false, prefs().get("_SoundMuted"));
	}

	@Test
	public void theVolumeKeysMoveTheMusicVolumeUnlessMuted() throws Exception {
		launch();
		waitForOpeningCredits();
		key("volume_up");
		// Each key press moves the volume by one step: 7 goes up to 8, then two presses down give
		// 6.
		assertEquals(8, musicVolume());
		key("volume_down");
		key("volume_down");
		assertEquals(6, musicVolume());
		tap(70, 730);
		waitUntil("the sound off", () -> color(70, 708) == RED);
		// While the sound is muted, a volume key leaves the stream at 0.
		key("volume_up");
		assertEquals(0, musicVolume());
	}
}
