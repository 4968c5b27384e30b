/*
 * Drives AppGameServer directly, with a listener that does nothing, to check the jump rules at the
 * board's edges, undo, star scoring on the factory's levels, and that every level can be solved.
 * Boards are taken as 49-bit masks by pawns(), where bit row*7+column is set for each pawn, so two
 * positions can be compared as two longs. solve runs a depth-first search over the server's own
 * moves and uses undo to backtrack.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The jump rules, the undo, the stars and the levels (jobs 5 and 7). */
public class AppGameServerTest {
	/**
	 * Up, right, down and left as (column step, row step); a jump lands two of these steps away.
	 */
	private static final int[][] DIRECTIONS = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

	/** The board's view, which the server needs for its undo; it shows nothing here. */
	private static class Board implements AppGameServer.Listener {
		public void setPawnAsSelected(AppGameServer src, int nColumn, int nRow) {}
		public void setPawnAsUnselected(AppGameServer src, int nColumn, int nRow) {}
		public void setPositionAsSelectable(AppGameServer src, int nColumn, int nRow) {}
		public void setPositionAsUnselectable(AppGameServer src, int nColumn, int nRow) {}
		public void destroyPawn(AppGameServer src, int nColumn, int nRow) {}
		public void movePawn(AppGameServer src, int fromColumn, int fromRow, int toColumn, int toRow) {}
		public void restorePawn(AppGameServer src, int nColumn, int nRow) {}
		public void setPawnAsUnplayable(AppGameServer src, int nColumn, int nRow) {}
		public void removePositions(AppGameServer src) {}
		public void pawnMoved() {}
		public void gameFinished(AppGameServer src, int nNbPawnLeft, int nColumn, int nRow) {}
	}

	private static AppGameServer server(AppGameFactory.GameLevel level) {
		AppGameServer server = new AppGameServer();
		server.setListener(new Board());
		server.setGameLevel(level);
		return server;
	}

	/**
	 * A full move takes three calls in this order: select the pawn, choose the landing cell, then
	 * report the pawn as arrived there. solve skips the last call.
	 */
	private static void jump(AppGameServer server, int fromColumn, int fromRow, int toColumn, int toRow) {
		server.pawnSelected(fromColumn, fromRow);
		server.positionSelected(toColumn, toRow);
		server.pawnMoved(toColumn, toRow);
	}

	private static long pawns(AppGameServer server) {
		long lPawns = 0;
		// Cell n is column n % 7 and row n / 7, so for example (3,1) sets bit 10; 49 bits fit in a
		// long.
		for (int nCell = 0; nCell < 49; nCell++) {
			if (server.isPawnExist(nCell % 7, nCell / 7)) {
				lPawns |= 1L << nCell;
			}
		}
		return lPawns;
	}

	@Test
	public void jumpsStopAtTheBoardsEdges() {
		AppGameServer server = server(new AppGameFactory.GameLevel(0, new String[] {
				"..OO...", ".......", ".......", ".....OO", ".......", "O......", "O......" }));
		assertFalse("west of (3,0) lies outside the board", server.isPawnPlayable(3, 0));
		assertTrue(server.isPawnPlayable(2, 0));
		assertFalse("east of (5,3) lies past the grid", server.isPawnPlayable(5, 3));
		assertTrue(server.isPawnPlayable(6, 3));
		assertFalse("(0,5) and (0,6) have no square to land on", server.isPawnPlayable(0, 5) || server.isPawnPlayable(0, 6));
		server.pawnSelected(6, 3);
		// (2,3) is four cells from (6,3), not the two a jump covers, so the board stays the same.
		server.positionSelected(2, 3);
		assertTrue("a landing cell that is not the jump's changes nothing", server.isPawnExist(5, 3));
		server.positionSelected(4, 3);
		assertTrue(server.isPawnExist(4, 3));
		// The jump shows once positionSelected runs: the pawn is on (4,3), and both the jumped
		// pawn and the starting cell are gone.
		assertFalse(server.isPawnExist(5, 3) || server.isPawnExist(6, 3));
	}

	@Test
	public void anUndoTakesBackTheJumpAndTheJumpedPawn() {
		AppGameServer server = server(null);
		long lStart = pawns(server);
		assertFalse(server.isUndoAvailable());
		// Two jumps followed by one undo, a replayed jump and two undos. The undo history has to
		// come back exactly to the start board and then report that no undo is left.
		jump(server, 3, 1, 3, 3);
		jump(server, 3, 4, 3, 2);
		assertTrue(server.isUndoAvailable());
		server.undo();
		jump(server, 3, 4, 3, 2);
		server.undo();
		server.undo();
		assertEquals(lStart, pawns(server));
		assertFalse(server.isUndoAvailable());
	}

	@Test
	public void starsCountOnePawnNoUndoAndTheTarget() {
		AppGameFactory factory = new AppGameFactory();
		AppGameServer server = server(factory.getGameLevel(0));
		jump(server, 3, 5, 3, 3);
		assertEquals(3, factory.getGameLevel(0).getNbStar());
		server.resetGame();
		jump(server, 3, 4, 3, 6);
		assertEquals("only the first time", 3, factory.getGameLevel(0).getNbStar());

		// Level 1 is cleared to one pawn on (2,4), away from its target at (2,1), after an undo,
		// which leaves 1 star.
		server = server(factory.getGameLevel(1));
		jump(server, 0, 3, 2, 3);
		server.undo();
		jump(server, 0, 3, 2, 3);
		jump(server, 2, 2, 2, 4);
		assertEquals("an undo and off the target", 1, factory.getGameLevel(1).getNbStar());

		// Level 2's four pawns are cleared with no undo to one pawn on (1,4), away from the target
		// at (1,1), which gives 2 stars.
		server = server(factory.getGameLevel(2));
		jump(server, 3, 2, 1, 2);
		jump(server, 3, 3, 1, 3);
		jump(server, 1, 2, 1, 4);
		assertEquals("off the target", 2, factory.getGameLevel(2).getNbStar());
	}

	/** Clears the board to one pawn on the target, through the server's own moves and undo. */
	private static boolean solve(AppGameServer server, Set<Long> dead) {
		// With one pawn left, the result is true only if that pawn is on the target.
		long lPawns = pawns(server);
		if (Long.bitCount(lPawns) == 1) {
			return server.isPawnExist(server.getTargetPositionCol(), server.getTargetPositionRow());
		}
		// dead holds only masks already shown to have no solution, since a success returns at
		// once; positions reached by different jump orders then share one entry.
		if (dead.contains(lPawns)) {
			return false;
		}
		for (int nCell = 0; nCell < 49; nCell++) {
			int nColumn = nCell % 7;
			int nRow = nCell / 7;
			if (server.isPawnPlayable(nColumn, nRow)) {
				for (int[] direction : DIRECTIONS) {
					// Each direction gets its own select-then-land attempt from the same pawn.
					server.pawnSelected(nColumn, nRow);
					server.positionSelected(nColumn + 2 * direction[0], nRow + 2 * direction[1]);
					// An unchanged mask means the landing was refused (off the board, nothing to
					// jump or an occupied cell), so there is nothing to undo.
					if (pawns(server) != lPawns) {
						if (solve(server, dead)) {
							return true;
						}
						// Puts the board back before the next direction, so every branch starts
						// from lPawns.
						server.undo();
					}
				}
			}
		}
		dead.add(lPawns);
		return false;
	}

	@Test
	public void everyLevelClearsToOnePawnOnItsTarget() {
		AppGameFactory factory = new AppGameFactory();
		// The 36 blocks in LEVELS.
		assertEquals(36, factory.getNbGameLevel());
		int nPreviousCount = 0;
		for (int nLevel = 0; nLevel < factory.getNbGameLevel(); nLevel++) {
			AppGameFactory.GameLevel level = factory.getGameLevel(nLevel);
			AppGameServer server = server(level);
			int nCount = Long.bitCount(pawns(server));
			assertTrue("level " + (nLevel + 1) + " has a target", level.isTargetPosition());
			// Pawn counts may repeat but never fall from one level to the next.
			assertTrue("the levels grow", nPreviousCount <= nCount);
			// A fresh set for each level, since a mask with no solution for one target may still
			// be solvable for another.
			assertTrue("level " + (nLevel + 1) + " clears", solve(server, new HashSet<Long>()));
			nPreviousCount = nCount;
		}
	}
}
