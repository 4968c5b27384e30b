/*
 * Game board component that draws a board bitmap with pawn, position-marker and burning-text child
 * components, routes touches to those children, and keeps them in step with an AppGameServer.
 * Children report actions through actionPerformed, which becomes calls such as pawnSelected,
 * positionSelected and pawnMoved on the server. The server answers through the Listener callbacks,
 * which add, move, restyle or remove children in _Components. Layout is lazy: setters only lower
 * _LevelComputing, and the next getter or paint runs computeDisplaying, whose high-level pass
 * clears the children and rebuilds the pawns from the server grid.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

public class UicGame implements UiComponent, UiActionListener, AppGameServer.Listener
{
  /**
   * Board size in cells; logical columns and rows outside 0..6 map to pixel 0.
   */
  private final int NB_MAX_COL = 7;
  private final int NB_MAX_ROW = 7;
  /**
   * Pixel centre for each column, 62 pixels apart: column 0 is at 54 and column 3 at 240.
   */
  private final int [] LOGICAL_TO_DISPLAYING_XS = { 54, 116, 178, 240, 302, 364, 426, };
  /**
   * Pixel centre for each row, also 62 pixels apart, starting at 213 for row 0.
   */
  private final int [] LOGICAL_TO_DISPLAYING_YS = { 213, 275, 337, 399, 461, 523, 585, };

  /**
   * Set to this in the constructor; it is used as the server listener and as the sender passed to
   * the outer listener in gameFinished.
   */
  private UicGame _Instance = null;
  private AppResource _Resource = null;
  private UiActionListener _ActionListener = null;
  private AppSoundManager _SoundManager = null;
  
  private boolean _Enabled = true;

  private enum ActionState
  {
    DOWN,
    UP,
  };

  private ActionState _ActionState = ActionState.UP;
  
  /**
   * While true, removeTouchFocus keeps the current focused child.
   */
  private boolean _Locked = false;

  private long _MotionCurrentCounter  = 0;
  private long _MotionStartingCounter = 0;
  private long _MotionEndingCounter   = 0;
  
  private enum MotionActionType
  {
    NONE,
    RELEASE_COMPONENT,
    PERFORM_ACTION,
  };
  
  private MotionActionType _MotionActionType = MotionActionType.NONE;

  /**
   * Pending recompute level, where smaller values mean more work; starting at HIGH makes the first
   * layout query or paint rebuild everything.
   */
  private int _LevelComputing = LEVEL_COMPUTING_HIGH;
  /**
   * Set by the low-level pass and cleared at the start of paint.
   */
  private boolean _MustBeRepainted = false;
  private Bitmap _GameBoard_Bitmap = null;
  private int _GameBoard_BitmapWidth = 0;
  private int _GameBoard_BitmapHeight = 0;
  private Rect _GameBoard_BitmapSource = new Rect(0, 0, 0, 0);
  /**
   * Assigned the same Rect instance as the source, so the whole bitmap is drawn unscaled at the
   * canvas origin.
   */
  private Rect _GameBoard_BitmapTarget = new Rect(0, 0, 0, 0);

  private int _Left = 0;
  private int _Top = 0;
  private int _Width = 0;
  private int _Height = 0;
  /**
   * Hit rectangle from _Left/_Top and the bitmap size, read by isOnComponent.
   */
  private Rect _Position = new Rect(0, 0, 0, 0);

  /**
   * Painting layers children by type, not by list order, but touchPressed tries them from last to
   * first, so list order decides who takes a touch.
   */
  private ArrayList<UiComponent> _Components = new ArrayList<UiComponent>();
  
  /**
   * Child that accepted the last press; later release and drag events go only to it.
   */
  private UiComponent _FocusedComponent = null;
 
  private AppGameServer _Server = null;
  private AppConstant.GameState _GameState = AppConstant.GameState.IN_PROGRESS;
  private UicPawnTarget _TargetPosition = null;
 
  /**
   * If the server or target marker cannot be created, the exception is swallowed and the field
   * stays null, and later uses depend on their own try blocks.
   */
  public UicGame(AppResource resource, AppSoundManager soundManager)
  {
    _Instance = this;
   
    _Resource = resource;
    _SoundManager = soundManager;

    try
    {
      _Server = new AppGameServer();
      // Registering here is what routes the server's Listener callbacks into this component.
      _Server.setListener(_Instance);
    }
    catch (Exception exception)
    {
    }
    
    try
    {
      _TargetPosition = new UicPawnTarget(_Resource, _SoundManager);
    }
    catch (Exception exception)
    {
    }
    
    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
  }

  /**
   * Range check returns 0 instead of throwing: column 6 gives 426, column 7 gives 0.
   */
  private int logicalToDisplayingX(int col)
  {
    if ((0 <= col) && (col < NB_MAX_COL))
    {
      return LOGICAL_TO_DISPLAYING_XS[col];
    }
    else
    {
      return 0;
    }
  }

  private int logicalToDisplayingY(int row)
  {
    if ((0 <= row) && (row < NB_MAX_ROW))
    {
      return LOGICAL_TO_DISPLAYING_YS[row];
    }
    else
    {
      return 0;
    }
  }
  
  /**
   * Builds a pawn at the pixel centre of its cell and makes this its listener, so its actions come
   * back to actionPerformed; returns null if construction throws.
   */
  private UicPawn createPawn(int col, int row)
  {
    UicPawn pawn = null;
    
    try
    {
      pawn = new UicPawn(_Resource, _SoundManager);
      pawn.setActionListener(this);
      
      pawn.setLogicalPosition(col, row);
      int nCenterX = logicalToDisplayingX(col);
      int nCenterY = logicalToDisplayingY(row);
      pawn.setCenterPosition(nCenterX, nCenterY);
    }
    catch (Exception exception)
    {
      pawn = null;
    }

    return pawn;
  }

  /**
   * Same as createPawn but for a selectable-position marker.
   */
  private UicPosition createPosition(int col, int row)
  {
    UicPosition position = null;
    
    try
    {
      position = new UicPosition(_Resource, _SoundManager);
      position.setActionListener(this);
      
      position.setLogicalPosition(col, row);
      int nCenterX = logicalToDisplayingX(col);
      int nCenterY = logicalToDisplayingY(row);
      position.setCenterPosition(nCenterX, nCenterY);
    }
    catch (Exception exception)
    {
      position = null;
    }

    return position;
  }

  /**
   * Tests the point against _Position as computed by the last high-level pass.
   */
  private boolean isOnComponent(int x, int y)
  {
    boolean bResult = false;
    
    try
    {
      bResult = _Position.contains(x, y);
    }
    catch (Exception exception)
    {
    }
    
    return bResult;
  }
  
  /**
   * Only ever lowers the level, so a pending full rebuild is never downgraded by a later, smaller
   * request.
   */
  private void setDisplayingLevel(int level)
  {
    if (level < _LevelComputing)
    {
      _LevelComputing = level;
    }
  }

  /**
   * Full rebuild: reads the bitmap size, updates the size and hit rectangle, clears every child
   * and recreates one pawn per occupied server cell, then places the target marker.
   */
  private void computeDisplaying_HighLevel()
  {
    if (_LevelComputing <= LEVEL_COMPUTING_HIGH)
    {
      // The level advances before any work, so a failing step is not retried on each later call.
      _LevelComputing = LEVEL_COMPUTING_MEDIUM;

      try
      {
        // A null bitmap throws here, and the catch below leaves a zero-size board.
        _GameBoard_BitmapWidth = _GameBoard_Bitmap.getWidth();
        _GameBoard_BitmapHeight = _GameBoard_Bitmap.getHeight();
        _GameBoard_BitmapSource = new Rect(0, 0, _GameBoard_BitmapWidth, _GameBoard_BitmapHeight);
        _GameBoard_BitmapTarget = _GameBoard_BitmapSource;
      }
      catch (Exception exception)
      {
        _GameBoard_Bitmap = null;

        _GameBoard_BitmapWidth = 0;
        _GameBoard_BitmapHeight = 0;
        _GameBoard_BitmapSource = new Rect(0, 0, 0, 0);
        _GameBoard_BitmapTarget = new Rect(0, 0, 0, 0);
      }
      
      try
      {
        _Width = _GameBoard_BitmapWidth;
        _Height = _GameBoard_BitmapHeight;

        _Position = new Rect(_Left, _Top, _Left + _Width, _Top + _Height);
      }
      catch (Exception exception)
      {
        _Left = 0;
        _Top = 0;

        _Position = new Rect(0, 0, 0, 0);
      }
      
      try
      {
        //DISPLAYING
        _Components.clear();
        
        int nNbRow = _Server.getNbRow();
        for (int nRow = 0 ; nRow < nNbRow ; nRow++)
        {
          // Column count is read again on every row.
          int nNbColumn = _Server.getNbColumn();
          for (int nCol = 0 ; nCol < nNbColumn ; nCol++)
          {
            boolean bExist = _Server.isPawnExist(nCol, nRow);
            if(!bExist)
            {
              continue;
            }
            
            _Components.add(createPawn(nCol, nRow));
          }
        }
      }
      catch (Exception exception)
      {
      }

      try
      {
      	boolean bIsTargetPosition = _Server.isTargetPosition();
    		if ( bIsTargetPosition )
    		{
          int nCol = _Server.getTargetPositionCol();
          int nRow = _Server.getTargetPositionRow();
          // The arrays are indexed directly, so an out-of-range target cell throws and the catch
          // leaves the marker's visibility as it was.
          int nCenterX = LOGICAL_TO_DISPLAYING_XS[nCol];
          int nCenterY = LOGICAL_TO_DISPLAYING_YS[nRow];
          _TargetPosition.setCenterPosition(nCenterX, nCenterY);
          _TargetPosition.setVisible(true);
    		}
    		else
    		{
          _TargetPosition.setVisible(false);
    		}
      }
      catch (Exception exception)
      {
      }
    }
  }
  
  /**
   * No work at this level; it only passes the request on to the low-level pass.
   */
  private void computeDisplaying_MediumLevel()
  {
    if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM)
    {
      _LevelComputing = LEVEL_COMPUTING_LOW;
    }
  }
  
  /**
   * Turns a pending recompute into a repaint request.
   */
  private void computeDisplaying_LowLevel()
  {
    if (_LevelComputing <= LEVEL_COMPUTING_LOW)
    {
      _LevelComputing = LEVEL_COMPUTING_NONE;
      
      //DISPLAYING
      _MustBeRepainted = true;
    }
  }

  /**
   * Passes run in order, so a request at HIGH falls through all three in one call and ends at
   * NONE.
   */
  private void computeDisplaying()
  {
    computeDisplaying_HighLevel();
    computeDisplaying_MediumLevel();
    computeDisplaying_LowLevel();
  }
  
  public void setActionListener(UiActionListener actionListener)
  {
    _ActionListener = actionListener;
  }

  /**
   * A change requests a full rebuild.
   */
  public void setEnabled(boolean enabled)
  {
    if (_Enabled != enabled)
    {
      _Enabled = enabled;

      setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
  }

  public boolean isEnabled()
  {
    return _Enabled;
  }

  public void start()
  {
  }

  /**
   * Reference comparison: passing the same Bitmap object again does nothing.
   */
  public void setBitmap(Bitmap bitmap)
  {
    if (_GameBoard_Bitmap != bitmap)
    {
      _GameBoard_Bitmap = bitmap;

      setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
  }
  
  /**
   * Clears the game state and requests a full rebuild, so the pawns are reloaded from the server
   * on the next layout query or paint.
   */
  public void setGameLevel(AppGameFactory.GameLevel level)
  {
  	_GameState = AppConstant.GameState.IN_PROGRESS;
    _Server.setGameLevel(level);
    
  	setDisplayingLevel(LEVEL_COMPUTING_HIGH);
  }
  
  public AppConstant.GameState getGameState()
  {
  	return _GameState;
  }

  public void resetGame()
  {
  	_GameState = AppConstant.GameState.IN_PROGRESS;
    _Server.resetGame();
    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
  }
  
  public boolean isUndoAvailable()
  {
    return _Server.isUndoAvailable();
  }
  
  /**
   * Requests no recompute here; the display changes only through whatever Listener callbacks the
   * server makes.
   */
  public void undo()
  {
    _Server.undo();
  }
  
  /**
   * A change requests a full rebuild, which moves the hit rectangle.
   */
  public void setPosition(int left, int top)
  {
    if ((_Left != left) || (_Top != top))
    {
      _Left = left;
      _Top = top;

      setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
  }

  public void setCenterPosition(int centerX, int centerY)
  {
  }

  public int getCenterX()
  {
    return 0;
  }

  public int getCenterY()
  {
    return 0;
  }

  /**
   * Layout getters run computeDisplaying first so they report sizes from the current bitmap.
   */
  public int getLeft()
  {
    computeDisplaying();

    return _Left;
  }

  public int getTop()
  {
    computeDisplaying();

    return _Top;
  }

  public int getWidth()
  {
    computeDisplaying();

    return _Width;
  }

  public int getHeight()
  {
    computeDisplaying();

    return _Height;
  }

  /**
   * Forwards the animation tick to each child, using the child count read before the loop.
   */
  public void motion(long counter)
  {
    int nComponent = 0;
    int nNbComponent = _Components.size();
    for ( ; nComponent < nNbComponent ; nComponent++)
    {
      UiComponent component = _Components.get(nComponent);

      component.motion(counter);
    }
  }

  /**
   * True when a repaint was flagged, any child asks for one, or a recompute is still pending.
   */
  public boolean mustBeRepainted()
  {
    if (!_MustBeRepainted)
    {
      int nComponent = 0;
      int nNbComponent = _Components.size();
      for ( ; nComponent < nNbComponent ; nComponent++)
      {
        UiComponent component = _Components.get(nComponent);
        
        if (component.mustBeRepainted())
        {
          return true;
        }
      }
      
      return (_LevelComputing < LEVEL_COMPUTING_NONE);
    }
    else
    {
      return true;
    }
  }
  
  /**
   * Draws in fixed layers: board, target marker, UicTextBurning children, pawn backgrounds,
   * position markers, stationary pawns, moving pawns, then red and blue burning texts.
   */
  public void paint(Canvas canvas)
  {
    computeDisplaying();

    // Cleared before drawing, so later repaints depend on children's own flags or new recompute
    // requests.
    _MustBeRepainted = false;

    try
    {
      if (_GameBoard_Bitmap != null)
      {
        canvas.drawBitmap(_GameBoard_Bitmap, _GameBoard_BitmapSource, _GameBoard_BitmapTarget, _Resource.bitmapComponentPainter);
      }

      // Its own try, so a missing target marker does not stop the layers below from being drawn.
      try
      {
      	_TargetPosition.paint(canvas);
      }
      catch (Exception exception)
      {
      }
      
      {
        int nComponent = 0;
        int nNbComponent = _Components.size();
        for ( ; nComponent < nNbComponent ; nComponent++)
        {
          UiComponent component = _Components.get(nComponent);

          if ((component instanceof UicTextBurning))
          {
            UicTextBurning text = (UicTextBurning)component;
            
            text.paint(canvas);
          }
        }
      }
      
      {
        int nComponent = 0;
        int nNbComponent = _Components.size();
        for ( ; nComponent < nNbComponent ; nComponent++)
        {
          UiComponent component = _Components.get(nComponent);

          if ((component instanceof UicPawn))
          {
            UicPawn pawn = (UicPawn)component;
            
            pawn.paintBackground(canvas);
          }
        }
      }
      
     {
        int nComponent = 0;
        int nNbComponent = _Components.size();
        for ( ; nComponent < nNbComponent ; nComponent++)
        {
          UiComponent component = _Components.get(nComponent);

          if ((component instanceof UicPosition))
          {
          	UicPosition position = (UicPosition)component;
          	
          	position.paint(canvas);
          }
        }
      }
      
      {
        int nComponent = 0;
        int nNbComponent = _Components.size();
        for ( ; nComponent < nNbComponent ; nComponent++)
        {
          UiComponent component = _Components.get(nComponent);

          if ((component instanceof UicPawn))
          {
            UicPawn pawn = (UicPawn)component;
            
            if(!pawn.isMoving())
            {
              pawn.paint(canvas);
            }
          }
        }
      }
      
      {
        // Moving pawns are drawn after stationary ones so an animated pawn passes over the others.
        int nComponent = 0;
        int nNbComponent = _Components.size();
        for ( ; nComponent < nNbComponent ; nComponent++)
        {
          UiComponent component = _Components.get(nComponent);

          if ((component instanceof UicPawn))
          {
            UicPawn pawn = (UicPawn)component;
            
            if(pawn.isMoving())
            {
              pawn.paint(canvas);
            }
          }
        }
      }

      {
        int nComponent = 0;
        int nNbComponent = _Components.size();
        for ( ; nComponent < nNbComponent ; nComponent++)
        {
          UiComponent component = _Components.get(nComponent);

          if ((component instanceof UicTextBurningRed) || (component instanceof UicTextBurningBlue))
          {
            component.paint(canvas);
          }
        }
      }
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Focused exactly while a child holds the touch focus.
   */
  public boolean isFocused()
  {
    return (_FocusedComponent != null);
  }
  
  /**
   * Requests only the low-level pass, which flags a repaint without rebuilding the children.
   */
  public void removeTouchFocus()
  {
    if (!_Locked && (_FocusedComponent != null))
    {
      _FocusedComponent = null;

      setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }
  }

  /**
   * The current child is first asked to drop focus; if it keeps it, the press is not offered to
   * any other child.
   */
  public void touchPressed(int x, int y)
  {
    if (_FocusedComponent != null)
    {
      _FocusedComponent.removeTouchFocus();

      if (!_FocusedComponent.isFocused())
      {
        _FocusedComponent = null;
      }
    }

    if (_FocusedComponent == null)
    {
      // Walks from the end of the list, so pawns and banners appended later win over position
      // markers that setPositionAsSelectable puts at the front.
      int nComponent = _Components.size() - 1;
      for ( ; 0 <= nComponent ; nComponent--)
      {
        UiComponent component = _Components.get(nComponent);

        component.touchPressed(x, y);

        if (component.isFocused())
        {
          _FocusedComponent = component;
          break;
        }
      }
    }
  }

  /**
   * Focus is released once the child stops reporting it after the release.
   */
  public void touchReleased(int x, int y)
  {
    if (_FocusedComponent != null)
    {
      _FocusedComponent.touchReleased(x, y);

      if (!_FocusedComponent.isFocused())
      {
        _FocusedComponent = null;
      }
    }
  }
    
  public void touchDragged(int x, int y)
  {
    if (_FocusedComponent != null)
    {
      _FocusedComponent.touchDragged(x, y);
    }
  }
    
  /**
   * Simulates a tap; returns true only when some child took the press and therefore received the
   * release.
   */
  public boolean touchPressedAndReleased(int x, int y)
  {
    boolean bResult = false;

    touchPressed(x, y);
    if (_FocusedComponent != null)
    {
      touchReleased(x, y);

      bResult = true;
    }

    return bResult;
  }
  
  /**
   * Translates child actions into server calls, and any exception thrown while doing so is
   * swallowed.
   */
  public void actionPerformed(UiComponent component)
  {
    try
    {
    	if ( component instanceof UicPawn )
    	{
    		UicPawn pawn = (UicPawn)component;
        int nCol = pawn.getLogicalPositionColumn();
        int nRow = pawn.getLogicalPositionRow();

        switch(pawn.getState())
        {
        	// MOVED: the server is told the pawn reached its cell, and the outer listener is
        	// notified.
        	case MOVED:
        	{
          	_Server.pawnMoved(nCol, nRow);
        		
             if (_ActionListener != null)
             {
               _ActionListener.actionPerformed(this);
             }
        	}
        	break;
        	// DESTROYED: the pawn leaves the list, so it is no longer painted or touched.
        	case DESTROYED:
        	{
            _Components.remove(component);
        	}
        	break;
        	// Any other pawn state is treated as a selection request for that cell.
        	default:
        	{
          	_Server.pawnSelected(nCol, nRow);
        	}
        	break;
        }
    		
    	}
    	else if ( component instanceof UicPosition )
    	{
    		UicPosition position = (UicPosition)component;
        int nCol = position.getLogicalPositionColumn();
        int nRow = position.getLogicalPositionRow();
     
        // A position marker tap asks the server to play into that cell.
        _Server.positionSelected(nCol, nRow);
    	}
    }
    catch (Exception exception)
    {
    }
  }
  
  /* 'AppGameServer.Listener' overriden methods. */
  
  public void setPawnAsSelected(AppGameServer sender, int col, int row)
  {
    // Restyles only the first pawn found at the cell; the same search runs in the other per-cell
    // callbacks below.
    int nComponent = 0;
    int nNbComponent = _Components.size();
    for ( ; nComponent < nNbComponent ; nComponent++)
    {
      UiComponent component = _Components.get(nComponent);

      if ((component instanceof UicPawn))
      {
        UicPawn pawn = (UicPawn)component;
        
        if (pawn.isLogicalPosition(col, row))
        {
          pawn.setState(UicPawn.State.SELECTED);
          break;
        }
      }
    }
  }
  
  public void setPawnAsUnselected(AppGameServer sender, int col, int row)
  {
    int nComponent = 0;
    int nNbComponent = _Components.size();
    for ( ; nComponent < nNbComponent ; nComponent++)
    {
      UiComponent component = _Components.get(nComponent);

      if ((component instanceof UicPawn))
      {
        UicPawn pawn = (UicPawn)component;
        
        if (pawn.isLogicalPosition(col, row))
        {
          pawn.setState(UicPawn.State.PLAYABLE);
          break;
        }
      }
    }
  }
  
  /**
   * The sound plays only when a pawn at the cell is found.
   */
  public void setPawnAsUnplayable(AppGameServer sender, int col, int row)
  {
    int nComponent = 0;
    int nNbComponent = _Components.size();
    for ( ; nComponent < nNbComponent ; nComponent++)
    {
      UiComponent component = _Components.get(nComponent);

      if ((component instanceof UicPawn))
      {
        UicPawn pawn = (UicPawn)component;
        
        if (pawn.isLogicalPosition(col, row))
        {
          pawn.setState(UicPawn.State.UNPLAYABLE);
          
          // Sound.
  		    _SoundManager.playSound(AppSoundManager.PAWN_UNPLAYABLE_SELECTED);
          break;
        }
      }
    }
  }
  
  /**
   * Markers go to the front of the list, so touchPressed tries them after every pawn.
   */
  public void setPositionAsSelectable(AppGameServer sender, int col, int row)
  {
    try
    {
      UicPosition position = createPosition(col, row);
      if (position != null)
      {
        if (0 < _Components.size())
        {
          _Components.add(0, position);
        }
        else
        {
          _Components.add(position);
        }
      }
    }
    catch (Exception exception)
    {
    }
  }
  
  /**
   * Removes the first marker at the cell; breaking right after the removal avoids reading shifted
   * indexes.
   */
  public void setPositionAsUnselectable(AppGameServer sender, int col, int row)
  {
    int nComponent = 0;
    int nNbComponent = _Components.size();
    for ( ; nComponent < nNbComponent ; nComponent++)
    {
      UiComponent component = _Components.get(nComponent);

      if ((component instanceof UicPosition))
      {
        UicPosition position = (UicPosition)component;

        if (position.isLogicalPosition(col, row))
        {
          _Components.remove(nComponent);
          break; 
        }
      }
    }
  }
  
  /**
   * The logical cell changes at once, so later lookups find the pawn at its destination while it
   * still animates toward the new pixel centre.
   */
  public void movePawn(AppGameServer sender, int fromCol, int fromRow, int toCol, int toRow)
  {
    int nComponent = 0;
    int nNbComponent = _Components.size();
    for ( ; nComponent < nNbComponent ; nComponent++)
    {
      UiComponent component = _Components.get(nComponent);

      if ((component instanceof UicPawn))
      {
        UicPawn pawn = (UicPawn)component;

        if (pawn.isLogicalPosition(fromCol, fromRow))
        {
          pawn.setLogicalPosition(toCol, toRow);
          int nCenterX = logicalToDisplayingX(toCol);
          int nCenterY = logicalToDisplayingY(toRow);
          pawn.move(nCenterX, nCenterY);
          break;
        }
      }
    }
  }
  
  /**
   * Starts the destruction but keeps the pawn in the list; it is removed only if it later reports
   * DESTROYED to actionPerformed.
   */
  public void destroyPawn(AppGameServer sender, int col, int row)
  {
    int nComponent = 0;
    int nNbComponent = _Components.size();
    for ( ; nComponent < nNbComponent ; nComponent++)
    {
      UiComponent component = _Components.get(nComponent);

      if ((component instanceof UicPawn))
      {
        UicPawn pawn = (UicPawn)component;
        
        if (pawn.isLogicalPosition(col, row))
        {
          pawn.destroy();
          break;
        }
      }
    }
  }
  
  /**
   * Relays a finished move to the outer listener.
   */
  public void pawnMoved()
  {
    if (_ActionListener != null)
    {
      _ActionListener.actionPerformed(this);
    }
  }
  
  /**
   * Walks backwards so removing an entry does not shift the entries still to visit; each removal
   * requests a repaint without a rebuild.
   */
  public void removePositions(AppGameServer sender)
  {
    int nComponent = _Components.size() - 1;
    for ( ; 0 <= nComponent ; nComponent--)
    {
      UiComponent component = _Components.get(nComponent);

      if ((component instanceof UicPosition))
      {
        _Components.remove(nComponent);
        
        setDisplayingLevel(LEVEL_COMPUTING_LOW);
      }
    }
  }

  /**
   * More than one pawn left means game over, and one or none means the level is cleared:
   * nbPawnLeft 2 gives GAME_OVER, 1 gives LEVEL_CLEARED.
   */
  public void gameFinished(AppGameServer sender, int nbPawnLeft, int lastPawnColumn, int lastPawnRow)
  {
    _GameState = AppConstant.GameState.IN_PROGRESS;
    
    // Game over.
    if(1 < nbPawnLeft)
    {
    	_GameState = AppConstant.GameState.GAME_OVER;
    	
    	try
    	{
        // Every pawn is destroyed before the full-screen banner is appended at the end of the
        // list, where it is painted in the text layer and first offered touches.
        int nComponent = 0;
        int nNbComponent = _Components.size();
        for ( ; nComponent < nNbComponent ; nComponent++)
        {
          UiComponent component = _Components.get(nComponent);
    
          if ((component instanceof UicPawn))
          {
            UicPawn pawn = (UicPawn)component;
            
            pawn.destroy();
          }
        }
    
        UicTextBurning text = new UicTextBurning( _Resource, _SoundManager);
  	      text.setPosition(0, 0, AppConstant.BUFFER_WIDTH, AppConstant.BUFFER_HEIGHT);
  	      text.setHorizontalAlignment(UicTextBurning.HorizontalAlignmentType.CENTERED);
  	      text.setVerticalAlignment(UicTextBurning.VerticalAlignmentType.CENTERED);
  	      text.setFont(85.0F, 95.0F);
  	      text.setText( _Resource.context.getString(R.string.YOU_FAILED));
  	      text.setFireAsRed();
  	      _Components.add(text);
    	}
    	catch(Exception exception)
    	{  		
    	}
    	
      // The sound plays even if building the banner threw.
      _SoundManager.playSound(AppSoundManager.GAME_OVER);
    }
    
    // Level cleared.
    else
    {
    	_GameState = AppConstant.GameState.LEVEL_CLEARED;
    	
    	try
    	{
        int nComponent = 0;
        int nNbComponent = _Components.size();
        for ( ; nComponent < nNbComponent ; nComponent++)
        {
          UiComponent component = _Components.get(nComponent);
    
          if ((component instanceof UicPawn))
          {
            UicPawn pawn = (UicPawn)component;
            
            pawn.destroy();
          }
        }
    
        UicTextBurning text = new UicTextBurning( _Resource, _SoundManager);
  	      text.setPosition(0, 0, AppConstant.BUFFER_WIDTH, AppConstant.BUFFER_HEIGHT);
  	      text.setHorizontalAlignment(UicTextBurning.HorizontalAlignmentType.CENTERED);
  	      text.setVerticalAlignment(UicTextBurning.VerticalAlignmentType.CENTERED);
  	      text.setFont(85.0F, 95.0F);
  	      text.setText( _Resource.context.getString(R.string.LEVEL_CLEARED));
  	      text.setFireAsBlue();
  	      _Components.add(text);
    	}
    	catch(Exception exception)
    	{  		
    	}
    	
      _SoundManager.playSound(AppSoundManager.LEVEL_CLEARED);
    }

    if (_ActionListener != null)
    {
    	// The outer listener receives this component and can read the new state through
    	// getGameState.
    	_ActionListener.actionPerformed(_Instance);
    }
  }
  
  /**
   * Appends a recreated pawn and requests a repaint without a full rebuild.
   */
  public void restorePawn(AppGameServer sender, int pawnColumn, int pawnRow)
  {
    try
    {
    	UicPawn pawn = createPawn(pawnColumn, pawnRow);
    	_Components.add(pawn);
    }
    catch (Exception exception)
    {
    }

    setDisplayingLevel(LEVEL_COMPUTING_LOW);
  }
  
  /**
   * Removes the pawn at once, without the destroy animation used by destroyPawn.
   */
  public void removePawn(AppGameServer sender, int col, int row)
  {
    int nComponent = 0;
    int nNbComponent = _Components.size();
    for ( ; nComponent < nNbComponent ; nComponent++)
    {
      UiComponent component = _Components.get(nComponent);

      if ((component instanceof UicPawn))
      {
        UicPawn pawn = (UicPawn)component;
        
        if (pawn.isLogicalPosition(col, row))
        {
          _Components.remove(nComponent);
          break;
        }
      }
    }
  }
}
