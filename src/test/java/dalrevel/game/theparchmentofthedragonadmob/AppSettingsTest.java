/*
 * Under Robolectric, writes progress from a factory into the app's shared preferences, reads it
 * back through a new AppSettings, and copies it into a fresh factory, checking that the open,
 * played and star fields and the mute flag survive. The second test seeds the file with one
 * unparseable value and expects load to reset every setting to its default, not just the bad key.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saving and loading the progress and the mute flag, and the way back to the defaults. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
	/**
	 * The same preferences file name the game's other tests read from.
	 */
	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("TheParchmentOfTheDragonAdmob", Context.MODE_PRIVATE);
	}

	@Test
	public void whatIsSavedLoadsAgainAndReachesTheFactory() {
		AppGameFactory factory = new AppGameFactory();
		// A level must be loaded first, because setNextGameEnabled does nothing while the current
		// index is -1; this opens level 1.
		factory.loadCurrentGameLevel(0);
		factory.getGameLevel(0).setPlayed(2);
		factory.setNextGameEnabled();
		AppSettings settings = new AppSettings(preferences());
		settings.setGameLevels(factory);
		settings.muteSound(true);

		AppSettings loaded = new AppSettings(preferences());
		loaded.load();
		assertTrue(loaded.isSoundMuted());
		AppGameFactory copy = new AppGameFactory();
		copy.setGameLevels(loaded);
		assertTrue(copy.getGameLevel(0).isPlayed());
		assertEquals(2, copy.getGameLevel(0).getNbStar());
		assertTrue(copy.getGameLevel(1).isEnabled());
		assertFalse(copy.getGameLevel(2).isEnabled());
		// Navigation from level 0 reaches level 1 and then stops, because level 2 was never
		// opened; the index stays at 1.
		copy.loadCurrentGameLevel(0);
		assertTrue(copy.isNextGameLevelEnabled());
		copy.loadNextGameLevel();
		assertEquals(1, copy.getCurrentGameLevelIndex());
		assertFalse("level 3 is locked", copy.isNextGameLevelEnabled());
		copy.loadNextGameLevel();
		assertEquals(1, copy.getCurrentGameLevelIndex());
	}

	@Test
	public void anUnreadableValueFallsBackToTheDefaults() {
		// Seeds level 1 as open and the sound as muted next to a text value where a star count
		// should be. The later asserts show that the bad value also throws away the two readable
		// ones.
		preferences().edit().putBoolean("_GameLevels[1].enabled", true).putBoolean("_SoundMuted", true)
				.putString("_GameLevels[20].nbStar", "three").commit();
		AppSettings settings = new AppSettings(preferences());
		settings.load();
		// The defaults still hold one entry per level, 36 in all, matching the factory.
		assertEquals(36, settings.getNbGameLevel());
		assertTrue(settings.getGameLevel(0).enabled);
		assertFalse(settings.getGameLevel(1).enabled);
		assertFalse(settings.isSoundMuted());
	}
}
