/*
 * Plays the normal game through the real activity. It checks that a pawn with no jump is marked
 * unplayable, and that a jump empties the start and jumped cells and turns the undo button blue.
 * It also checks that undo restores both cells and greys the button again, and that the reset
 * button at (240,730) brings back the starting board.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The normal game on the 37-square board (job 5). */
public class NormalGameTest extends Phone {
	@Test
	public void aJumpAnUndoAndAReset() throws Exception {
		launchToMainMenu();
		tap(240, 500);
		waitForNormalGame();
		assertEquals(GREY, color(50, 32));
		// (2,0) has no jump open on the starting board, so tapping it marks it unplayable instead
		// of selecting it.
		tap(cellX(2), cellY(0));
		waitUntil("the pawn that cannot jump", () -> color(cellX(2), cellY(0)) == UNPLAYABLE);
		jump(3, 1, 3, 3);
		waitUntil("the jump", () -> color(cellX(3), cellY(3)) == PAWN && color(cellX(3), cellY(2)) == HOLE
				&& color(cellX(3), cellY(1)) == HOLE && color(50, 32) == BLUE);
		// The undo button is drawn around (50,32) and tapped at (50,50).
		tap(50, 50);
		waitUntil("the undo", () -> color(cellX(3), cellY(3)) == HOLE && color(cellX(3), cellY(2)) == PAWN
				&& color(cellX(3), cellY(1)) == PAWN && color(50, 32) == GREY);
		// A second jump into the centre from the other side, so the reset has something to undo.
		jump(5, 3, 3, 3);
		waitUntil("the second jump", () -> color(cellX(3), cellY(3)) == PAWN && color(cellX(4), cellY(3)) == HOLE);
		tap(240, 730);
		waitUntil("the reset", () -> color(cellX(3), cellY(3)) == HOLE && color(cellX(4), cellY(3)) == PAWN
				&& color(cellX(5), cellY(3)) == PAWN && color(50, 32) == GREY);
	}
}
