/*
 * Runs the rules of a peg-solitaire game on a 7 by 7 board: a pawn jumps over a neighbouring pawn
 * in a row or column into an empty square two away, and the jumped pawn is removed. Boolean grids
 * record which squares exist and which hold pawns, and computePlayablePawns derives per-direction
 * move flags from them after every change. A caller picks a pawn with pawnSelected, then a
 * destination with positionSelected, which applies the jump, records it for undo and tells the
 * Listener what to draw. pawnMoved detects the end of the game and scores the level, and resetGame
 * or setGameLevel reloads the board from the built-in layout or from a level.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import java.util.ArrayList;

public class AppGameServer
{
	private final int NB_MAX_COL = 7;
	private final int NB_MAX_ROW = 7;
	/**
	 * Starting pawn layout used when no level is set: 'O' marks a pawn and '.' no pawn; it matches
	 * MAP except that the centre is empty, which makes the first jumps possible.
	 */
	private final String[] PAWNS = new String[]{ "..OOO..",
			 									 ".OOOOO.",
			 									 "OOOOOOO",
			 									 "OOO.OOO",
			 									 "OOOOOOO",
			 									 ".OOOOO.",
			 									 "..OOO.." };

	/**
	 * Board shape used when no level is set: 'O' marks a square that exists, '.' a cell outside
	 * the cross-shaped board.
	 */
	static final String[] MAP = new String[]{ "..OOO..",
			 								   ".OOOOO.",
			 								   "OOOOOOO",
			 								   "OOOOOOO",
			 								   "OOOOOOO",
			 								   ".OOOOO.",
			 								   "..OOO.." };
	private Listener _Listener = null;
	private int _NbRow = NB_MAX_ROW;
	private int _NbColumn = NB_MAX_COL;
	/**
	 * _Map is the board shape and _Pawns the occupancy, both indexed [row][column]; the playable
	 * grids below are derived from these two and are only current after computePlayablePawns has
	 * run.
	 */
	private boolean[][] _Map = new boolean[ NB_MAX_ROW ][ NB_MAX_COL ];
	private boolean[][] _Pawns = new boolean[ NB_MAX_ROW ][ NB_MAX_COL ];
	/**
	 * True when a pawn has a jump in at least one direction; the four direction grids record which
	 * ones, and pawnSelected and positionSelected read those.
	 */
	private boolean[][] _PlayablePawns = new boolean[ NB_MAX_ROW ][ NB_MAX_COL ];
	private boolean[][] _PlayablePawns_North = new boolean[ NB_MAX_ROW ][ NB_MAX_COL ];
	private boolean[][] _PlayablePawns_East = new boolean[ NB_MAX_ROW ][ NB_MAX_COL ];
	private boolean[][] _PlayablePawns_South = new boolean[ NB_MAX_ROW ][ NB_MAX_COL ];
	private boolean[][] _PlayablePawns_West = new boolean[ NB_MAX_ROW ][ NB_MAX_COL ];

	/**
	 * Pawn chosen by the last pawnSelected call, or -1 when none; positionSelected does nothing
	 * while these are negative.
	 */
	private int _CurrentPawn_Column = -1;
	private int _CurrentPawn_Row = -1;

	/**
	 * Destinations highlighted for the selected pawn; four slots suffice because a pawn has at
	 * most one jump per direction.
	 */
	private int _NbPosition = 0;
	private int[] _Positions_Column = new int[4];
	private int[] _Positions_Row = new int[4];

	/**
	 * One undo step: a DELETE restores the pawn at its source square, a MOVE puts a pawn back from
	 * target to source.
	 */
	private static class Action
	{
		public enum ActionType
		{
			NONE,
			DELETE,
			MOVE
		}

		ActionType actionType = ActionType.NONE;
		int sourceCol = -1;
		int sourceRow = -1;
		int targetCol = -1;
		int targetRow = -1;

		public static Action createDeletion( int column, int row )
		{
			Action action = new Action();
			action.actionType  = ActionType.DELETE;
			action.sourceCol = column;
			action.sourceRow = row;
			return action;
		}

		public static Action createMoving( int fromColumn, int fromRow, int toColumn, int toRow )
		{
			Action action = new Action();
			action.actionType  = ActionType.MOVE;
			action.sourceCol = fromColumn;
			action.sourceRow = fromRow;
			action.targetCol = toColumn;
			action.targetRow = toRow;
			return action;
		}
	}
	/**
	 * Each jump pushes two actions, a DELETE then a MOVE, so the list holds pairs; _NbUndoDone
	 * counts undo calls and costs stars in pawnMoved.
	 */
	private int _NbUndoDone = 0;
	private ArrayList< Action > _Undo = new ArrayList< Action >();
	private AppGameFactory.GameLevel _GameLevel = null;

	/**
	 * Set by pawnMoved: the number of pawns, and the last pawn met in a row-major scan, which is
	 * the only pawn left when the count is 1.
	 */
	private int _NbPawnLeft = 0;
	private int _LastPawnColumn = -1;
	private int _LastPawnRow = -1;

	/**
	 * Square where the last pawn should end; set only from a level and cleared for the built-in
	 * board.
	 */
	private boolean _TargetPosition = false;
	private int _TargetPositionCol = 0;
	private int _TargetPositionRow = 0;

	public interface Listener
	{
	    void setPawnAsSelected( AppGameServer src, int nColumn, int nRow );
	    void setPawnAsUnselected( AppGameServer src, int nColumn, int nRow );
	    void setPositionAsSelectable( AppGameServer src, int nColumn, int nRow );
	    void setPositionAsUnselectable( AppGameServer src, int nColumn, int nRow );

	    void destroyPawn( AppGameServer src, int nColumn, int nRow );
	    void movePawn( AppGameServer src, int fromColumn, int fromRow, int toColumn, int toRow );
	    void restorePawn( AppGameServer src, int nColumn, int nRow );
	    void setPawnAsUnplayable( AppGameServer src, int nColumn, int nRow );
	    void removePositions( AppGameServer src );
	    void pawnMoved();
	    void gameFinished( AppGameServer src, int nNbPawnLeft, int nColumn, int nRow );
	};


	/**
	 * Loads the built-in layout; a level's layout is only loaded through setGameLevel.
	 */
	public AppGameServer()
	{
		for ( int nRow = 0; nRow < NB_MAX_ROW; ++nRow )
		{
			for ( int nCol = 0; nCol < NB_MAX_COL; ++nCol )
			{
				_Map[ nRow ][ nCol ] = ( MAP[ nRow ].charAt( nCol ) == 'O' );
				_Pawns[ nRow ][ nCol ] = ( PAWNS[ nRow ].charAt( nCol ) == 'O' );
			}
		}
		computePlayablePawns();
	}

	/**
	 * Rebuilds every move flag from _Map and _Pawns; cells without a pawn keep all flags false, so
	 * selecting them never offers a destination.
	 */
	private void computePlayablePawns()
	{
		for ( int nRow = 0; nRow < _NbRow; ++nRow )
		{
			for ( int nColumn = 0; nColumn < _NbColumn; ++nColumn )
			{
				_PlayablePawns[ nRow ][ nColumn ] = false;
				_PlayablePawns_North[ nRow ][ nColumn ] = false;
				_PlayablePawns_East[ nRow ][ nColumn ] = false;
				_PlayablePawns_South[ nRow ][ nColumn ] = false;
				_PlayablePawns_West[ nRow ][ nColumn ] = false;
				if ( !_Pawns[ nRow ][ nColumn ] )
				{
					continue;
				}
				// Each direction needs the square two away to be inside the grid; the bound tests
				// keep the index in range and _Map rules out cells off the board. Example on the
				// starting board: the pawn at row 1, column 3 has a pawn at row 2 and the empty
				// centre at row 3 below it, so it is playable South.
				if ( 2 <= nRow )
				{
					if ( _Map[ nRow - 1 ][ nColumn ] && _Pawns[ nRow - 1 ][ nColumn ] && _Map[ nRow - 2 ][ nColumn ] && !_Pawns[ nRow - 2 ][ nColumn ] )
					{
						_PlayablePawns[ nRow ][ nColumn ] = true;
						_PlayablePawns_North[ nRow ][ nColumn ] = true;
					}
				}
				if ( nColumn < _NbColumn - 2 )
				{
					if ( _Map[ nRow ][ nColumn + 1 ] && _Pawns[ nRow ][ nColumn + 1 ] && _Map[ nRow ][ nColumn + 2 ] && !_Pawns[ nRow ][ nColumn + 2 ] )
					{
						_PlayablePawns[ nRow ][ nColumn ] = true;
						_PlayablePawns_East[ nRow ][ nColumn ] = true;
					}
				}
				if ( nRow < _NbRow - 2 )
				{
					if ( _Map[ nRow + 1 ][ nColumn ] && _Pawns[ nRow + 1 ][ nColumn ] && _Map[ nRow + 2 ][ nColumn ] && !_Pawns[ nRow + 2 ][ nColumn ] )
					{
						_PlayablePawns[ nRow ][ nColumn ] = true;
						_PlayablePawns_South[ nRow ][ nColumn ] = true;
					}
				}
				if ( 2 <= nColumn )
				{
					if ( _Map[ nRow ][ nColumn - 1 ] && _Pawns[ nRow ][ nColumn - 1 ] && _Map[ nRow ][ nColumn - 2 ] && !_Pawns[ nRow ][ nColumn - 2 ] )
					{
						_PlayablePawns[ nRow ][ nColumn ] = true;
						_PlayablePawns_West[ nRow ][ nColumn ] = true;
					}
				}
			}
		}
	}
	
	public void setGameLevel(AppGameFactory.GameLevel gameLevel)
	{	
		this._GameLevel = gameLevel;
		resetGame();
	}
	
	public void resetGame()
	{
		_NbUndoDone = 0;
		_Undo.clear();
		
		// Without a level the built-in layout is used and there is no target square.
		if ( _GameLevel == null )
		{
			for ( int nRow = 0; nRow < NB_MAX_ROW; ++nRow )
			{
				for ( int nCol = 0; nCol < NB_MAX_COL; ++nCol )
				{
					_Map[ nRow ][ nCol ] = ( MAP[ nRow ].charAt( nCol ) == 'O' );
					_Pawns[ nRow ][ nCol ] = ( PAWNS[ nRow ].charAt( nCol ) == 'O' );
				}
			}
			_TargetPosition = false;
			_TargetPositionCol = 0;
			_TargetPositionRow = 0;
		}
		
		else
		{
			for ( int nRow = 0; nRow < NB_MAX_ROW; ++nRow )
			{
				for ( int nCol = 0; nCol < NB_MAX_COL; ++nCol )
				{
					_Map[ nRow ][ nCol ] = _GameLevel.isSquareAtPosition(nCol,nRow);
					_Pawns[ nRow ][ nCol ] = _GameLevel.isPawnAtPosition(nCol,nRow);
				}
			}
			_TargetPosition = _GameLevel.isTargetPosition();
			_TargetPositionCol = _GameLevel.getTargetPositionCol();
			_TargetPositionRow = _GameLevel.getTargetPositionRow();
		}		
		
		computePlayablePawns();
	}

	public void setListener( Listener listener )
	{
		_Listener = listener;
	}

	/**
	 * Two entries make one full jump, so undo needs at least that many.
	 */
	public boolean isUndoAvailable()
	{
		return ( 2 <= _Undo.size() );
	}

	/**
	 * Reverts the last jump: the first removal is the MOVE, pushed last, which sends the pawn
	 * back; the second is the DELETE, which restores the jumped pawn. It returns at once when no
	 * listener is set or fewer than two actions are stored.
	 */
	public void undo()
	{
		if ( _Listener == null || _Undo.size() < 2 )
		{
			return;
		}
		// Counted before anything is undone, so any undo in a game rules out the second and third
		// stars in pawnMoved.
		++_NbUndoDone;
		for ( int nAction = 0; nAction < 2; ++nAction )
		{
			// An exception while undoing one action is swallowed and the loop goes on to the next
			// action.
			try
			{
				Action action = _Undo.remove( _Undo.size() - 1 );
				switch ( action.actionType )
				{
				case NONE:
				{
					break;
				}
				case DELETE:
				{
					_Pawns[ action.sourceRow ][ action.sourceCol ] = true;

					if ( _Listener != null )
					{
						_Listener.restorePawn( this, action.sourceCol, action.sourceRow );
						_Listener.setPawnAsUnselected( this, action.sourceCol, action.sourceRow );
					}
					computePlayablePawns();
					break;
				}
				case MOVE:
				{
					_Pawns[ action.sourceRow ][ action.sourceCol ] = true;
					_Pawns[ action.targetRow ][ action.targetCol ] = false;

					if ( _Listener != null )
					{
						// The listener is told to move from target back to source, the reverse of
						// the original jump.
						_Listener.movePawn( this, action.targetCol, action.targetRow, action.sourceCol, action.sourceRow );
						_Listener.setPawnAsUnselected( this, action.sourceCol, action.sourceRow );
					}
					computePlayablePawns();
					break;
				}
				}
			}

			catch ( Exception e )
			{
			}
		}
	}

	public int getNbColumn()
	{
		return _NbColumn;
	}

	public int getNbRow()
	{
		return _NbRow;
	}

	/**
	 * Coordinates outside the grid read as no pawn rather than throwing.
	 */
	public boolean isPawnExist( int nColumn, int nRow )
	{
		if ( nColumn < 0 || nColumn >= _NbColumn || nRow < 0 || nRow >= _NbRow )
		{
			return false;
		}
		return _Pawns[ nRow ][ nColumn ];
	}

	public boolean isPawnPlayable( int nColumn, int nRow )
	{
		if ( nColumn < 0 || nColumn >= _NbColumn || nRow < 0 || nRow >= _NbRow )
		{
			return false;
		}
		return _PlayablePawns[ nRow ][ nColumn ];
	}
	
	public boolean isTargetPosition()
	{
		return _TargetPosition;
	}
	
	public int getTargetPositionCol()
	{
		return _TargetPositionCol;
	}
	
	public int getTargetPositionRow()
	{
		return _TargetPositionRow;
	}	
	

	/**
	 * Selecting a playable pawn first clears the highlights of any earlier selection, then
	 * highlights the new pawn and its destinations.
	 */
	public void pawnSelected( int nColumn, int nRow )
	{
		if ( nColumn < 0 || nColumn >= _NbColumn || nRow < 0 || nRow >= _NbRow )
		{
			return;
		}
		if ( _PlayablePawns[ nRow ][ nColumn ] )
		{
			int nPosition;

			if ( _CurrentPawn_Column >= 0 && _CurrentPawn_Row >= 0 )
			{
				if ( _Listener != null )
				{
					_Listener.setPawnAsUnselected( this, _CurrentPawn_Column, _CurrentPawn_Row );
				}
				for ( nPosition = 0; nPosition < _NbPosition; ++nPosition )
				{
					if ( _Listener != null )
					{
						_Listener.setPositionAsUnselectable( this, _Positions_Column[ nPosition ], _Positions_Row[ nPosition ] );
					}
				}
				_NbPosition = 0;
			}
			// Destinations are filled in the order North, East, South, West, each two squares from
			// the pawn in that direction.
			_NbPosition = 0;
			if ( _PlayablePawns_North[ nRow ][ nColumn ] )
			{
				_Positions_Column[ _NbPosition ] = nColumn;
				_Positions_Row[ _NbPosition ] = nRow - 2;
				_NbPosition ++;
			}
			if ( _PlayablePawns_East[ nRow ][ nColumn ] )
			{
				_Positions_Column[ _NbPosition ] = nColumn + 2;
				_Positions_Row[ _NbPosition ] = nRow;
				_NbPosition ++;
			}
			if ( _PlayablePawns_South[ nRow ][ nColumn ] )
			{
				_Positions_Column[ _NbPosition ] = nColumn;
				_Positions_Row[ _NbPosition ] = nRow + 2;
				_NbPosition ++;
			}
			if ( _PlayablePawns_West[ nRow ][ nColumn ] )
			{
				_Positions_Column[ _NbPosition ] = nColumn - 2;
				_Positions_Row[ _NbPosition ] = nRow;
				_NbPosition ++;
			}

			_CurrentPawn_Column = nColumn;
			_CurrentPawn_Row = nRow;

			if ( _Listener != null )
			{
				_Listener.setPawnAsSelected( this, nColumn, nRow );
			}
			for ( nPosition = 0; nPosition < _NbPosition; ++nPosition )
			{
				if ( _Listener != null )
				{
					_Listener.setPositionAsSelectable( this, _Positions_Column[ nPosition ], _Positions_Row[ nPosition ] );
				}
			}
		}

		else
		{
			// A pawn without a jump, or an empty square, still becomes the current pawn, but all
			// its direction flags are false, so positionSelected finds no match and changes
			// nothing.
			if ( _CurrentPawn_Column >= 0 && _CurrentPawn_Row >= 0 )
			{
				if ( _Listener != null )
				{
					_Listener.setPawnAsUnselected( this, _CurrentPawn_Column, _CurrentPawn_Row );
				}
			}
			for ( int nPosition = 0; nPosition < _NbPosition; ++nPosition )
			{
				if ( _Listener != null )
				{
					_Listener.setPositionAsUnselectable( this, _Positions_Column[ nPosition ], _Positions_Row[ nPosition ] );
				}
			}
			_NbPosition = 0;

			_CurrentPawn_Column = nColumn;
			_CurrentPawn_Row = nRow;

			if ( _Listener != null )
			{
				_Listener.setPawnAsUnplayable( this, nColumn, nRow );
			}
		}
	}

	/**
	 * Recomputes the move flags and scans row by row; the scan returns at the first pawn that can
	 * still jump, so the counts are complete, and the level is scored, only when no jump is left.
	 */
	public void pawnMoved( int nColumn, int nRow )
	{
		computePlayablePawns();
		
		_NbPawnLeft = 0;
		_LastPawnColumn = -1;
		_LastPawnRow = -1;
		for ( int nPawnColumn, nPawnRow = 0; nPawnRow < _NbRow; ++nPawnRow )
		{
			for ( nPawnColumn = 0; nPawnColumn < _NbColumn; ++nPawnColumn )
			{
				if ( _Pawns[ nPawnRow ][ nPawnColumn ] == true )
				{	
					++_NbPawnLeft;
					_LastPawnColumn = nPawnColumn;
					_LastPawnRow = nPawnRow;
					if ( _PlayablePawns[ nPawnRow ][ nPawnColumn ] == true )
					{
						return;
					}
				}
			}
		}
		
		// Stars for a level not yet marked played: one for finishing with a single pawn, a second
		// if undo was never used, a third if that pawn sits on the level's target position.
		// Example: one pawn left on the target after two undos gives 1 star.
		if ((_GameLevel != null) && (!_GameLevel.isPlayed())){
			int nNbStar = 0;
						
			// An exception while reading the target leaves the stars counted so far.
			try {
				if (_NbPawnLeft == 1)
				{
					++nNbStar;
					if ( _NbUndoDone == 0 )
					{
						++nNbStar;
						AppGameFactory.PawnPosition targetPosition = _GameLevel.getTargetPosition();
						if ( targetPosition.getColumn() == _LastPawnColumn && targetPosition.getRow() == _LastPawnRow )
						{
							++nNbStar;
						}
					}
				}
			}	catch (Exception e) {
				// do nothing
			}			
			_GameLevel.setPlayed(nNbStar);
		} 
		
		// The listener hears of the end even when no level is set or the level was already played.
		if ( _Listener != null )
		{
			_Listener.gameFinished( this, _NbPawnLeft, _LastPawnColumn, _LastPawnRow );
		}
	}

	/**
	 * Applies the jump from the current pawn if the chosen square matches one of its directions,
	 * tested North, South, West, East; any other square leaves the board unchanged.
	 */
	public void positionSelected( int nColumn, int nRow )
	{
		if ( nColumn < 0 || nColumn >= _NbColumn || nRow < 0 || nRow >= _NbRow || _CurrentPawn_Column < 0 || _CurrentPawn_Row < 0 )
		{
			return;
		}

		boolean bDestroyed = false;
		int nDestroyedCol = -1;
		int nDestroyedRow = -1;
		boolean bMoved = false;
		int nMovedFromCol = -1;
		int nMovedFromRow = -1;
		int nMovedToCol = -1;
		int nMovedToRow = -1;
		if ( _PlayablePawns_North[ _CurrentPawn_Row ][ _CurrentPawn_Column ] && _CurrentPawn_Row - 2 == nRow && _CurrentPawn_Column == nColumn )
		{
			bDestroyed = true;
			nDestroyedCol = _CurrentPawn_Column;
			nDestroyedRow = _CurrentPawn_Row - 1;

			bMoved = true;
			nMovedFromCol = _CurrentPawn_Column;
			nMovedFromRow = _CurrentPawn_Row;
			nMovedToCol = _CurrentPawn_Column;
			nMovedToRow = _CurrentPawn_Row - 2;
		}

		else if ( _PlayablePawns_South[ _CurrentPawn_Row ][ _CurrentPawn_Column ] && _CurrentPawn_Row + 2 == nRow && _CurrentPawn_Column == nColumn )
		{
			bDestroyed = true;
			nDestroyedCol = _CurrentPawn_Column;
			nDestroyedRow = _CurrentPawn_Row + 1;

			bMoved = true;
			nMovedFromCol = _CurrentPawn_Column;
			nMovedFromRow = _CurrentPawn_Row;
			nMovedToCol = _CurrentPawn_Column;
			nMovedToRow = _CurrentPawn_Row + 2;
		}

		else if ( _PlayablePawns_West[ _CurrentPawn_Row ][ _CurrentPawn_Column ] && _CurrentPawn_Row == nRow && _CurrentPawn_Column - 2 == nColumn )
		{
			bDestroyed = true;
			nDestroyedCol = _CurrentPawn_Column - 1;
			nDestroyedRow = _CurrentPawn_Row;

			bMoved = true;
			nMovedFromCol = _CurrentPawn_Column;
			nMovedFromRow = _CurrentPawn_Row;
			nMovedToCol = _CurrentPawn_Column - 2;
			nMovedToRow = _CurrentPawn_Row;
		}

		else if ( _PlayablePawns_East[ _CurrentPawn_Row ][ _CurrentPawn_Column ] && _CurrentPawn_Row == nRow && _CurrentPawn_Column + 2 == nColumn )
		{
			bDestroyed = true;
			nDestroyedCol = _CurrentPawn_Column + 1;
			nDestroyedRow = _CurrentPawn_Row;

			bMoved = true;
			nMovedFromCol = _CurrentPawn_Column;
			nMovedFromRow = _CurrentPawn_Row;
			nMovedToCol = _CurrentPawn_Column + 2;
			nMovedToRow = _CurrentPawn_Row;
		}

		Action undoDelete = null;
		Action undoMove = null;

		// The jumped pawn, halfway between source and destination, is removed first and recorded
		// as a DELETE.
		if ( bDestroyed )
		{
			_Pawns[ nDestroyedRow ][ nDestroyedCol ] = false;
			undoDelete = Action.createDeletion( nDestroyedCol, nDestroyedRow );
			if ( _Listener != null )
			{
				_Listener.destroyPawn( this, nDestroyedCol, nDestroyedRow );
			}
		}

		if ( bMoved )
		{
			// Clearing the selection means a further positionSelected does nothing until a pawn is
			// selected again.
			_CurrentPawn_Column = -1;
			_CurrentPawn_Row = -1;
			_Pawns[ nMovedFromRow ][ nMovedFromCol ] = false;
			_Pawns[ nMovedToRow ][ nMovedToCol ] = true;
			undoMove = Action.createMoving( nMovedFromCol, nMovedFromRow, nMovedToCol, nMovedToRow );
			if ( _Listener != null )
			{
				_Listener.movePawn( this, nMovedFromCol, nMovedFromRow, nMovedToCol, nMovedToRow );
			}
		}

		// DELETE is pushed before MOVE, so undo, which removes from the end, reverses the move
		// first.
		if ( undoDelete != null && undoMove != null )
		{
			_Undo.add( undoDelete );
			_Undo.add( undoMove );
		}

		if ( bDestroyed || bMoved )
		{
			if ( _Listener != null )
			{
				_Listener.removePositions( this );
			}
			// Flags are recomputed after the jump so the next pawnSelected sees the new board; the
			// end-of-game check happens in pawnMoved.
			computePlayablePawns();
		}
	}

}
