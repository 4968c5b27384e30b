/*
 * Builds one GameLevel per block of the LEVELS table and tracks which of them is being played.
 * Each GameLevel scans its 7x7 rows once in its constructor to find the target cell. It then
 * answers pawn questions from its own rows and square questions from AppGameServer.MAP, so every
 * level shares the board's shape. The factory's current index starts at -1, meaning no level;
 * loadCurrentGameLevel moves it to any existing level, while the previous and next loaders move it
 * only onto an enabled neighbour. The open, played and star fields live on each GameLevel and are
 * overwritten together by setGameLevels.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import java.util.ArrayList;

/**
 * The levels of the level mode and the level being played. Every level lies on the 37-square
 * board of the normal game, with its own pawns and one target cell; its progress (open, played,
 * stars) is copied from and to AppSettings.
 */
public class AppGameFactory
{
	/**
	 * Width and height of every level grid; the GameLevel constructor reads charAt up to index 6
	 * in rows 0 to 6 without checks, so each LEVELS block needs seven rows of at least seven
	 * characters.
	 */
	private static final int NB_MAX_COL = 7;
	private static final int NB_MAX_ROW = 7;

	/**
	 * One block per level on AppGameServer's MAP: 'O' marks a pawn, '+' the empty target cell and
	 * '*' the target cell with a pawn on it.
	 */
	private static final String[][] LEVELS = new String[][]{
		// 2 pawns
		{ ".......", ".......", ".......", "...+...", "...O...", "...O...", "......." },
		// 3 pawns
		{ ".......", "..+....", "..O....", "OO.....", ".......", ".......", "......." },
		// 4 pawns
		{ ".......", ".+.....", "..OO...", "..OO...", ".......", ".......", "......." },
		// 4 pawns
		{ ".......", ".......", ".......", ".O.+...", ".O.O...", "..O....", "......." },
		// 5 pawns
		{ ".......", ".......", ".....OO", "...O.O.", "...O.+.", ".......", "......." },
		// 6 pawns
		{ ".......", "....O..", "....O..", ".....OO", "....+OO", ".......", "......." },
		// 7 pawns
		{ "..O....", "..O..O.", "....O..", ".O.+O..", ".O.....", ".......", "......." },
		// 8 pawns
		{ "..OO...", ".*.O...", "..O....", ".OO....", ".O.....", ".......", "......." },
		// 9 pawns
		{ ".......", "..O....", "..O...O", "..OOOOO", "....+O.", ".......", "......." },
		// 9 pawns
		{ ".......", "...OO..", "...O...", "...*O..", "....OO.", "...OO..", "......." },
		// 10 pawns
		{ ".......", ".......", ".......", "..O.OO.", "..OOO..", ".O*.O..", "....O.." },
		// 11 pawns
		{ ".......", ".......", "...O.O.", "..OO.O.", "OOO+...", ".OO.O..", "......." },
		// 12 pawns
		{ "...O...", "..OO...", ".O.....", "..O*...", "OO...O.", "...OOO.", "......." },
		// 13 pawns
		{ ".......", "...OO..", "...OOO.", "....O*O", ".OO...O", "...OO..", "......." },
		// 14 pawns
		{ ".......", "..O....", "..O..OO", "OO.O.*O", ".OO....", "...OO..", "...O..." },
		// 14 pawns
		{ ".......", ".OOO.O.", ".O..OO.", "O..+OO.", "..O....", "...OO..", "...O..." },
		// 15 pawns
		{ "..OO...", "..OO...", ".....+.", "...OOOO", ".O.OOO.", "...OO..", "..O...." },
		// 16 pawns
		{ ".......", "..OO.O.", ".OOO.*O", "O...O..", ".OOO...", ".O..O..", "....O.." },
		// 17 pawns
		{ "...O...", "...O.O.", "...OO..", "..O*.OO", "OO.O.O.", "...OOO.", "..O...." },
		// 18 pawns
		{ "....O..", ".OO....", ".OO.O..", ".O..OOO", ".OOOOO.", ".O.O*..", "......." },
		// 19 pawns
		{ ".......", ".O..O..", ".O.OO..", ".OO*OO.", "OO..OO.", ".OO.O..", "..OO..." },
		// 19 pawns
		{ "..O....", ".OO..O.", ".O.O.O.", "..O*O.O", ".OOO.O.", "..OO.O.", "....O.." },
		// 20 pawns
		{ "...OO..", "..OOOO.", ".OOOO..", "..O*OO.", ".O.OOO.", "...OO..", "......." },
		// 21 pawns
		{ "...O...", "..OOO..", "..OO.OO", ".O.*OOO", ".OOO.O.", "..OOOO.", "......." },
		// 22 pawns
		{ ".......", ".OOOO..", "OO..OO.", "OOO*..O", ".O.OOOO", "..OOOO.", "......." },
		// 23 pawns
		{ "...O...", "..O.OO.", ".O.OOO.", ".OOOO.O", ".OO.O*.", "..OOOO.", "...OO.." },
		// 24 pawns
		{ "...O...", ".OOOOO.", ".OO.OOO", "O.OO..*", "OO.OOO.", "..OOOO.", "......." },
		// 24 pawns
		{ "..OO...", "..OO...", ".OOO.O.", "OOO*OO.", "O.OO.O.", ".OOOOO.", "...O..." },
		// 25 pawns
		{ "...O...", ".OOOO..", "...OO..", "OOOOOOO", ".OOOOOO", ".O*OO..", "....O.." },
		// 26 pawns
		{ "..OO...", "..OOOO.", ".OOO.OO", "OO..OOO", ".OOOOO.", ".OOO*..", "..O...." },
		// 27 pawns
		{ "...OO..", "..OOOO.", ".OOO.OO", "OOO*OO.", "OO.OOO.", "..O.OO.", "..OO..." },
		// 28 pawns
		{ ".......", ".OOOOO.", ".OOOOO.", "OOOOO.O", "OO*OOO.", ".OO.O..", "..OOO.." },
		// 29 pawns
		{ "...O...", ".OOOOO.", ".OOO.OO", "OOOOO*O", "OO.O.OO", "..OOOO.", "..OO..." },
		// 29 pawns
		{ "..OOO..", "..OOO..", ".OOO.OO", "OOO*OOO", "OO.OOO.", ".OOOOO.", "..O...." },
		// 30 pawns
		{ "...O...", ".OOOOO.", "OOOOOOO", "OO.OO.O", ".*OO.O.", ".OOOOO.", "..OOO.." },
		// 31 pawns
		{ "..OOO..", ".OOOOO.", ".O.O.OO", "OOO*OOO", ".O.O.OO", ".OOOOO.", "..OOO.." }
	};

	/**
	 * A column and row pair with no setters, used here for the target cell.
	 */
	public static class PawnPosition
	{
		private int _Column = 0;
		private int _Row = 0;

		public PawnPosition( int nColumn, int nRow )
		{
			_Column = nColumn;
			_Row = nRow;
		}

		public int getColumn()
		{
			return _Column;
		}

		public int getRow()
		{
			return _Row;
		}
	}

	/**
	 * One level's fixed layout plus its progress; the layout never changes after construction,
	 * while the progress fields are written by setPlayed and by the factory.
	 */
	public static class GameLevel
	{
		private int _LevelIndex = 0;
		/**
		 * The level's row strings, kept as the same array the constructor was given.
		 */
		private String[] _Pawns = null;
		/**
		 * Stays null when the rows hold neither '+' nor '*'.
		 */
		private PawnPosition _TargetPosition = null;
		/**
		 * False for every level except the one the factory's constructor opens, until settings are
		 * copied in.
		 */
		private boolean _Enabled = false;
		private boolean _Played = false;
		private int _NbStar = 0;

		public GameLevel( int nLevelIndex, String[] pawns )
		{
			_LevelIndex = nLevelIndex;
			_Pawns = pawns;
			// Scans in row-major order and keeps the last target found, so a block with targets at
			// (1,1) and (3,3) would keep (3,3).
			for ( int nRow = 0; nRow < NB_MAX_ROW; ++nRow )
			{
				for ( int nCol = 0; nCol < NB_MAX_COL; ++nCol )
				{
					// A row shorter than seven characters throws StringIndexOutOfBoundsException,
					// and fewer than seven rows throws ArrayIndexOutOfBoundsException.
					char cCell = pawns[ nRow ].charAt( nCol );
					if ( cCell == '+' || cCell == '*' )
					{
						_TargetPosition = new PawnPosition( nCol, nRow );
					}
				}
			}
		}

		public int getLevelIndex()
		{
			return _LevelIndex;
		}

		public boolean isEnabled()
		{
			return _Enabled;
		}

		public boolean isPlayed()
		{
			return _Played;
		}

		public int getNbStar()
		{
			return _NbStar;
		}

		/**
		 * Overwrites any earlier star count and leaves _Enabled unchanged; deciding whether a
		 * later, worse result should be stored is the caller's job.
		 */
		public void setPlayed( int nNbStar )
		{
			_Played = true;
			_NbStar = nNbStar;
		}

		/**
		 * Off-grid coordinates return false, so a caller can test a cell two steps from an edge
		 * pawn without checking bounds first.
		 */
		public boolean isSquareAtPosition( int nColumn, int nRow )
		{
			if ( nColumn < 0 || nColumn >= NB_MAX_COL || nRow < 0 || nRow >= NB_MAX_ROW )
			{
				return false;
			}
			return ( AppGameServer.MAP[ nRow ].charAt( nColumn ) == 'O' );
		}

		public boolean isPawnAtPosition( int nColumn, int nRow )
		{
			if ( nColumn < 0 || nColumn >= NB_MAX_COL || nRow < 0 || nRow >= NB_MAX_ROW )
			{
				return false;
			}
			char cCell = _Pawns[ nRow ].charAt( nColumn );
			// '*' counts as a pawn because it marks the target with a pawn on it, while '+' is an
			// empty target.
			return ( cCell == 'O' || cCell == '*' );
		}

		public boolean isTargetPosition()
		{
			return ( _TargetPosition != null );
		}

		public int getTargetPositionCol()
		{
			// Returns 0 when there is no target, which is also a real column, so callers must
			// check isTargetPosition first.
			return ( _TargetPosition != null ) ? _TargetPosition.getColumn() : 0;
		}

		public int getTargetPositionRow()
		{
			return ( _TargetPosition != null ) ? _TargetPosition.getRow() : 0;
		}

		public PawnPosition getTargetPosition()
		{
			return _TargetPosition;
		}
	}

	/**
	 * Filled in LEVELS order, so a level's list index equals its _LevelIndex.
	 */
	private ArrayList< GameLevel > _GameLevels = new ArrayList< GameLevel >();
	/**
	 * -1 makes getCurrentGameLevel return null until a level is loaded.
	 */
	private int _CurrentGameLevelIndex = -1;

	/**
	 * Only the first level is open until the settings are copied in.
	 */
	public AppGameFactory()
	{
		for ( int nLevel = 0; nLevel < LEVELS.length; ++nLevel )
		{
			_GameLevels.add( new GameLevel( nLevel, LEVELS[ nLevel ] ) );
		}
		// Level 0 must exist here, since get(0) throws on an empty list.
		_GameLevels.get( 0 )._Enabled = true;
	}

	public int getNbGameLevel()
	{
		return _GameLevels.size();
	}

	public GameLevel getGameLevel( int nIndex )
	{
		if ( nIndex < 0 || nIndex >= _GameLevels.size() )
		{
			return null;
		}
		return _GameLevels.get( nIndex );
	}

	/**
	 * An out-of-range index leaves the current level unchanged; the target's enabled flag is not
	 * checked.
	 */
	public void loadCurrentGameLevel( int nIndex )
	{
		if ( getGameLevel( nIndex ) != null )
		{
			_CurrentGameLevelIndex = nIndex;
		}
	}

	public GameLevel getCurrentGameLevel()
	{
		return getGameLevel( _CurrentGameLevelIndex );
	}

	public int getCurrentGameLevelIndex()
	{
		return _CurrentGameLevelIndex;
	}

	public boolean isPreviousGameLevelEnabled()
	{
		// At index 0 or -1 the lookup gets -1 or -2, which getGameLevel turns into null, so the
		// answer is false.
		GameLevel level = getGameLevel( _CurrentGameLevelIndex - 1 );
		return ( level != null ) && level.isEnabled();
	}

	public boolean isNextGameLevelEnabled()
	{
		GameLevel level = getGameLevel( _CurrentGameLevelIndex + 1 );
		// The >= 0 guard matters: with no level loaded, index -1 plus one is level 0, which is
		// enabled by default, so without the guard this would report a next level.
		return ( _CurrentGameLevelIndex >= 0 ) && ( level != null ) && level.isEnabled();
	}

	public void loadPreviousGameLevel()
	{
		if ( isPreviousGameLevelEnabled() )
		{
			--_CurrentGameLevelIndex;
		}
	}

	public void loadNextGameLevel()
	{
		if ( isNextGameLevelEnabled() )
		{
			++_CurrentGameLevelIndex;
		}
	}

	/**
	 * Opens the level after the current one.
	 */
	public void setNextGameEnabled()
	{
		GameLevel level = getGameLevel( _CurrentGameLevelIndex + 1 );
		// Same guard as in isNextGameLevelEnabled, so with no level loaded nothing is opened; the
		// current index does not move.
		if ( _CurrentGameLevelIndex >= 0 && level != null )
		{
			level._Enabled = true;
		}
	}

	/**
	 * Copies each level's progress from the settings; the way back is AppSettings.setGameLevels.
	 */
	public void setGameLevels( AppSettings settings )
	{
		// Matches each level to its settings entry by level index rather than by list position.
		for ( int nLevel = 0; nLevel < _GameLevels.size(); ++nLevel )
		{
			GameLevel level = _GameLevels.get( nLevel );
			AppSettings.GameLevelSettings setting = settings.getGameLevel( level.getLevelIndex() );
			// A missing entry keeps that level's existing values. A present entry overwrites all
			// three fields, including level 0's open flag, so a saved false there locks the first
			// level.
			if ( setting != null )
			{
				level._Enabled = setting.enabled;
				level._Played = setting.played;
				level._NbStar = setting.nbStar;
			}
		}
	}
}
