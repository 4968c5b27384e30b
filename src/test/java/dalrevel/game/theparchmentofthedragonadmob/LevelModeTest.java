/*
 * Plays the level mode through the real activity. It checks that a locked tile does not start,
 * that the tile list scrolls, that level 1 is cleared for 3 stars and level 2 opened, that the
 * next and previous buttons work, and that the progress survives a relaunch. Results are read from
 * pixel colours: a jump in blue or red pixels in the middle band of the picture shows the win or
 * loss message.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The level selection and the level game, with progress kept across launches (jobs 6, 7, 9). */
public class LevelModeTest extends Phone {
	private static boolean red(int color) {
		// Takes 0xRRGGBB values, which count already masks to 24 bits, so color >> 16 is the red
		// channel on its own.
		return (color >> 16) > 200 && ((color >> 8) & 0xFF) < 100 && (color & 0xFF) < 100;
	}

	private static boolean blue(int color) {
		return (color & 0xFF) > 200 && (color >> 16) < 100;
	}

	/** The middle of what is drawn over the level board's label band (x 100-380, y 0-50). */
	private int labelMiddle() {
		int[] location = new int[2];
		gameView().getLocationInWindow(location);
		Bitmap bitmap = screen();
		int nBackground = bitmap.getPixel(location[0] + 5, location[1] + 5);
		int nMinX = 480, nMaxX = -1;
		for (int nY = 0; nY < 50; nY++) {
			for (int nX = 100; nX < 380; nX++) {
				if (bitmap.getPixel(location[0] + nX, location[1] + nY) != nBackground) {
					nMinX = Math.min(nMinX, nX);
					nMaxX = Math.max(nMaxX, nX);
				}
			}
		}
		return (nMinX + nMaxX) / 2;
	}

	private void toLevelSelection() throws InterruptedException {
		launchToMainMenu();
		tap(240, 300);
		waitForLevelSelection();
	}

	@Test
	public void clearingLevelOneOpensLevelTwoWithStarsThatSurviveARelaunch() throws Exception {
		toLevelSelection();
		// The tile at (60,300) is level 2's, which is still locked at this point.
		assertEquals(TILE_LOCKED, color(60, 300));
		tap(85, 340);
		waitFor(1000);
		assertEquals("a locked level does not start", BLUE, color(410, 712));
		// A leftward drag scrolls the first tile away and a rightward one brings it back; each
		// wait checks the colour under the first tile.
		drag(400, 400, 100, 400);
		waitUntil("the tiles scrolled", () -> color(60, 140) != TILE_OPEN);
		drag(100, 400, 450, 400);
		waitUntil("the tiles back", () -> color(60, 140) == TILE_OPEN);
		tap(85, 180);
		waitForLevelGame();
		// The label has to sit within 3 px of the picture's centre column, 240.
		assertEquals("the n/N label is centred", 240, labelMiddle(), 3);
		assertEquals(TARGET, color(cellX(3) + 30, cellY(3)));
		assertEquals(GREY, color(295, 712));
		int nBlue = count(LevelModeTest::blue);
		// (3,5) jumps over (3,4) onto the target at (3,3), which clears level 1 with no undo.
		jump(3, 5, 3, 3);
		waitUntil("level cleared", () -> count(LevelModeTest::blue) > nBlue + 500);
		waitUntil("the next level open", () -> color(295, 712) == BLUE);
		// The win is saved at once, before leaving the screen, which is why it is still there
		// after the relaunch further down.
		assertEquals(true, prefs().get("_GameLevels[1].enabled"));
		assertEquals(3, prefs().get("_GameLevels[0].nbStar"));
		tap(295, 730);
		waitUntil("level 2", () -> color(cellX(0), cellY(3)) == PAWN && color(185, 712) == BLUE);
		tap(185, 730);
		waitUntil("level 1 again", () -> color(cellX(3), cellY(5)) == PAWN && color(cellX(0), cellY(3)) != PAWN);
		tap(410, 730);
		waitForLevelSelection();
		waitUntil("level 2 open", () -> color(60, 300) == TILE_OPEN);
		// Destroys the activity and starts a new one, so level 2's open tile and level 1's stars
		// can only come from the saved preferences.
		relaunch();
		waitForOpeningCredits();
		tap(410, 730);
		waitForMainMenu();
		tap(240, 300);
		waitForLevelSelection();
		waitUntil("level 2 still open", () -> color(60, 300) == TILE_OPEN);
		assertEquals(STAR, color(92, 223));
		assertEquals(STAR, color(120, 223));
	}

	@Test
	public void aLostGameSaysYouFailed() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("TheParchmentOfTheDragonAdmob", Context.MODE_PRIVATE)
				.edit().putBoolean("_GameLevels[3].enabled", true).commit();
		toLevelSelection();
		tap(215, 180);
		waitForLevelGame();
		int nRed = count(LevelModeTest::red);
		// Jumping (1,4) over (1,3) onto (1,2) leaves pawns at (1,2), (3,4) and (2,5), none of
		// which can jump, so the game is lost with three pawns.
		jump(1, 4, 1, 2);
		waitUntil("you failed", () -> count(LevelModeTest::red) > nRed + 500);
		// A lost level does not open the next one, so the next button is not blue.
		assertNotEquals(BLUE, color(295, 712));
	}
}
