package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A game view of 800x600: the 480x800 picture is scaled by 0.75 to 360x600 between black bands
 * 220 px wide, and a touch maps back to the game (job 12).
 */
@Config(qualifiers = "w800dp-h650dp-mdpi")
public class ScaleTest extends Phone {
	private int pixel(int x, int y) {
		int[] location = new int[2];
		gameView().getLocationInWindow(location);
		return screen().getPixel(location[0] + 220 + x * 3 / 4, location[1] + y * 3 / 4) & 0xFFFFFF;
	}

	@Test
	public void aTouchLandsOnTheButtonUnderIt() throws Exception {
		launch();
		waitUntil("the opening credits", () -> pixel(410, 712) == BLUE);
		assertEquals(0, screen().getPixel(100, 350) & 0xFFFFFF);
		assertEquals(0, screen().getPixel(700, 350) & 0xFFFFFF);
		tap(220 + 410 * 3 / 4f, 730 * 3 / 4f);
		waitUntil("the main menu", () -> pixel(410, 712) == RED && pixel(240, 470) == GREEN);
	}
}
