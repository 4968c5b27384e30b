/*
 * Walks the real activity through its screens using the Phone helpers: it taps fixed points of the
 * 480x800 game picture and waits for each screen's colour signature. It also checks the game
 * view's place and size under the banner, and what the two exits (back on the opening credits,
 * exit on the closing credits) leave in the preferences.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The screen flow: launch, opening credits, main menu, closing credits (jobs 1, 2, 4, 8). */
public class FlowTest extends Phone {
	@Test
	public void launchShowsTheOpeningCreditsUnderTheBanner() throws Exception {
		launch();
		int[] location = new int[2];
		gameView().getLocationInWindow(location);
		// The game view starts 50 px down the window, below the banner.
		assertEquals(50, location[1]);
		assertEquals(480, gameView().getWidth());
		assertEquals(800, gameView().getHeight());
		waitForOpeningCredits();
		assertEquals(GREEN, color(70, 708));
	}

	@Test
	public void nextOnTheOpeningCreditsLeadsToTheMainMenu() throws Exception {
		launchToMainMenu();
	}

	@Test
	public void backOnTheOpeningCreditsEndsTheGame() throws Exception {
		launch();
		waitForOpeningCredits();
		key("back");
		// Back on the opening credits finishes the activity, and the preferences written on the
		// way out record the sound as not muted.
		waitUntil("the end", () -> activity().isFinishing());
		assertEquals(false, prefs().get("_SoundMuted"));
	}

	@Test
	public void eachMainMenuButtonReachesItsScreen() throws Exception {
		launchToMainMenu();
		// (240,500) is the normal-game button and (240,300) the level-mode button; the
		// bottom-right button at (410,730) goes back on the game screens and opens the closing
		// credits from the main menu.
		tap(240, 500);
		waitForNormalGame();
		tap(410, 730);
		waitForMainMenu();
		tap(240, 300);
		waitForLevelSelection();
		key("back");
		waitForMainMenu();
		tap(410, 730);
		waitForClosingCredits();
		// Reaching the closing credits does not by itself end the activity; that takes the exit
		// button there.
		assertFalse(activity().isFinishing());
	}

	@Test
	public void theClosingCreditsScrollAndBackReturnsToTheMainMenu() throws Exception {
		launchToMainMenu();
		tap(410, 730);
		waitForClosingCredits();
		android.graphics.Bitmap before = screen();
		waitFor(1000);
		assertFalse("the credits text scrolls", before.sameAs(screen()));
		key("back");
		waitForMainMenu();
	}

	@Test
	public void exitOnTheClosingCreditsEndsTheGameAfterSaving() throws Exception {
		launchToMainMenu();
		tap(410, 730);
		waitForClosingCredits();
		tap(410, 730);
		waitUntil("the end", () -> activity().isFinishing());
		// Exit writes the level progress keys before the activity finishes.
		assertTrue(prefs().containsKey("_GameLevels[0].enabled"));
	}
}
