/*
 * Represents one game pawn that draws itself from a single horizontal sprite strip, keeps a play
 * state, and animates either a hop to a new screen position or a destruction sequence. Setters
 * lower a recompute level, and each paint or size query runs computeDisplaying, which rebuilds
 * only the stale layers: frame rectangles from the bitmap, then pawn and shadow rectangles from
 * the center, then the frame for the current state. An external clock passes a growing counter to
 * motion, which interpolates the center and notifies the action listener when a move or
 * destruction ends. A press and release on a white mask pixel also notifies that listener.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class UicPawn
  implements UiComponent
{
  /**
   * Animation now running; NONE means the pawn shows its state frame.
   */
  private enum MotionType
  {
    NONE,
    MOVING,
    DESTROYING
  }

  /**
   * MOVED and DESTROYED are set by motion around listener callbacks and have no frame in
   * computeDisplaying_LowLevel, so a resting pawn in either state draws nothing.
   */
  public enum State
  {
    PLAYABLE,
    UNPLAYABLE,
    SELECTED,
    MOVED,
    DESTROYED
  }

  /**
   * Shadow offset in pixels for a resting pawn; during a move it is scaled by the altitude.
   */
  private final int SHADOW_OFFSET_X = 8;
  private final int SHADOW_OFFSET_Y = 8;
  //------------------------------------------------------------------------------------------------------------------
  /// Handling
  //------------------------------------------------------------------------------------------------------------------
  private UicPawn _Instance = this;
  /**
   * Supplies the sprite strip bmpPawn and the paint used for every draw.
   */
  private AppResource _Resource = null;

  private UiActionListener _ActionListener = null;
  private AppSoundManager _SoundManager = null;

  //------------------------------------------------------------------------------------------------------------------
  /// Global
  //------------------------------------------------------------------------------------------------------------------
  private boolean _Enabled = true;
  private State _State = State.PLAYABLE;
  private boolean _Focused = false;
  private boolean _Locked = false;
  /**
   * Last counter passed to motion; move and destroy start their animations from it, so a pawn that
   * has never received motion starts at zero.
   */
  private long _MotionCurrentCounter = 0;
  /**
   * Start and end of the running animation, set by move and destroy to span
   * MOTION_NB_FRAME_PER_SECOND / 2 ticks.
   */
  private long _MotionStartingCounter = 0;
  private long _MotionEndingCounter = 0;
  private MotionType _MotionType = MotionType.NONE;
  //------------------------------------------------------------------------------------------------------------------
  /// Handling Computing
  //------------------------------------------------------------------------------------------------------------------
  private int _LevelComputing = LEVEL_COMPUTING_HIGH;
  /**
   * Set when the last layer is recomputed and cleared by paint, so mustBeRepainted reports a
   * change even after the level has reached NONE.
   */
  private boolean _MustBeRepainted = false;
  //------------------------------------------------------------------------------------------------------------------
  /// Bitmap
  //------------------------------------------------------------------------------------------------------------------
  private Bitmap _Bitmap = null;
  private int _BitmapWidth = 0;
  private int _BitmapHeight = 0;
  /**
   * Square frame rectangles within the strip, filled by computeDisplaying_HighLevel.
   */
  private Rect _BitmapSource_Playable = null;
  private Rect _BitmapSource_Unplayable = null;
  private Rect _BitmapSource_Selected = null;
  private Rect _BitmapSource_Disabled = null;
  private Rect _BitmapSource_Moving = null;
  /**
   * Starts empty so the destroying-frame lookup finds nothing before the strip is measured.
   */
  private Rect[] _BitmapSource_Destroyings = new Rect[0];
  private Rect _BitmapSource_Mask = null;
  /**
   * Frame currently drawn; null draws nothing.
   */
  private Rect _BitmapSource = null;
  /**
   * Screen rectangle for the frame; it is the same object as _Position.
   */
  private Rect _BitmapTarget = null;
  //------------------------------------------------------------------------------------------------------------------
  /// Position
  //------------------------------------------------------------------------------------------------------------------
  private int _CenterX = 0;
  private int _CenterY = 0;
  private int _Left = 0;
  private int _Top = 0;
  private int _Width = 0;
  private int _Height = 0;
  /**
   * Pawn rectangle on screen, also the hit area when no mask frame exists.
   */
  private Rect _Position = new Rect( 0,0, 0, 0 );
  //------------------------------------------------------------------------------------------------------------------
  /// Shadow
  //------------------------------------------------------------------------------------------------------------------
  private boolean _Shadow = false;
  private Rect _Shadow_BitmapSource = null;
  private Rect _Shadow_BitmapTarget = null;

  //------------------------------------------------------------------------------------------------------------------
  /// Logical coordinates
  //------------------------------------------------------------------------------------------------------------------
  private int _LogicalPosition_Column = 0;
  private int _LogicalPosition_Row = 0;

  //------------------------------------------------------------------------------------------------------------------
  /// Moving
  //------------------------------------------------------------------------------------------------------------------
  private int _Moving_SourceX = 0;
  private int _Moving_SourceY = 0;
  private int _Moving_TargetX = 0;
  private int _Moving_TargetY = 0;
  /**
   * Hop factor, 1.0 at rest and up to 1.5 midway through a move; only the shadow size and offset
   * use it.
   */
  private double _Moving_Altitude = 1.0;


  //------------------------------------------------------------------------------------------------------------------
  /// Constructor
  //------------------------------------------------------------------------------------------------------------------
  public UicPawn(AppResource pResource, AppSoundManager pSoundManager) {
    _Resource = pResource;
    _SoundManager = pSoundManager;

    // Ensures the first paint or size query builds every layer.
    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
  }
  //------------------------------------------------------------------------------------------------------------------
  /// Handling Computing
  //------------------------------------------------------------------------------------------------------------------
  private boolean isOnComponent(final int pX, final int pY) {
    // Any failure, such as a missing bitmap, leaves the result false.
    boolean tRet = false;

    try {
      // Without a mask frame, any point inside the pawn rectangle is a hit.
      if (null == _BitmapSource_Mask) {
        tRet = _Position.contains(pX, pY);
      } else {
        // Points are made pawn-local and checked against the square before reading the bitmap.
        // Example: with a strip height of 64 and the pawn at left 100, top 50, a touch at (110,
        // 60) reads strip pixel (266, 10) in the mask frame.
        final int tX = pX - _Left;
        final int tY = pY - _Top;

        if (0 <= tX && _BitmapWidth > tX && 0 <= tY && _BitmapHeight > tY) {
          // A white pixel in the mask means the point is on the pawn
          final int tMaskPixel = _Bitmap.getPixel(_BitmapSource_Mask.left + tX, tY);
          if (255 == Color.red(tMaskPixel)
                  && 255 == Color.green(tMaskPixel)
                  && 255 == Color.blue(tMaskPixel)) {
            tRet = true;
          }
        }
      }
    } catch (final Exception E) {
      // TODO Should logging errors
    }

    return tRet;
  }
  //------------------------------------------------------------------------------------------------------------------
  /// Handling Computing
  //------------------------------------------------------------------------------------------------------------------
  private void setDisplayingLevel(final int pLevel) {
    // The level only goes down here, so a deeper pending recompute is never replaced by a
    // shallower one. This and the cascade rely on HIGH < MEDIUM < LOW < NONE.
    if (pLevel < _LevelComputing) {
      _LevelComputing = pLevel;
    }
  }
  /**
   * Rebuilds the frame layout, then lowers the level only to MEDIUM so the next two steps also
   * run.
   */
  private void computeDisplaying_HighLevel() {
    if (_LevelComputing <= LEVEL_COMPUTING_HIGH) {
      _LevelComputing = LEVEL_COMPUTING_MEDIUM;

      try {
        _Bitmap = _Resource.bmpPawn;

        // Frames are square, so the strip height sets the side and the strip holds 30 frames:
        // playable, selected, unplayable, disabled, mask, 24 destroying frames and the shadow.
        // Example: height 64 puts the mask at x 256 to 320, the first destroying frame at 320 to
        // 384 and the shadow at 1856 to 1920.
        _BitmapWidth = _Bitmap.getHeight(); // Measured in real pixels
        _BitmapHeight = _BitmapWidth; // Measured in real pixels
        _BitmapSource_Playable   = new Rect(0                 , 0, 0 + _BitmapWidth, _BitmapHeight);
        _BitmapSource_Selected   = new Rect(_BitmapWidth * 1  , 0, 0 + _BitmapWidth * 2, _BitmapHeight);
        _BitmapSource_Unplayable = new Rect(_BitmapWidth * 2  , 0, 0 + _BitmapWidth * 3, _BitmapHeight);
        _BitmapSource_Disabled   = new Rect(_BitmapWidth * 3  , 0, 0 + _BitmapWidth * 4, _BitmapHeight);
        _BitmapSource_Mask       = new Rect(_BitmapWidth * 4  , 0, 0 + _BitmapWidth * 5, _BitmapHeight);
        _BitmapSource_Moving     = _BitmapSource_Playable;
        _BitmapSource_Destroyings = new Rect[24];
        for (int nBitmap = 0; nBitmap < _BitmapSource_Destroyings.length; nBitmap++) {
          _BitmapSource_Destroyings[nBitmap] = new Rect(_BitmapWidth * (nBitmap + 5), 0, _BitmapWidth * (nBitmap + 5 + 1), _BitmapHeight);
        }
        _Shadow_BitmapSource = new Rect(_BitmapWidth * (5 + 24), 0, _BitmapWidth * (5 + 24 + 1), _BitmapHeight);
      } catch (final Exception E) {
        // A missing resource or bitmap clears every frame, so both paint methods draw nothing and
        // the hit test falls back to an empty rectangle.
        _Bitmap = null;
        _BitmapWidth = 0; // Measured in real pixels
        _BitmapHeight = 0; // Measured in real pixels
        _BitmapSource_Playable   = null;
        _BitmapSource_Selected   = null;
        _BitmapSource_Unplayable = null;
        _BitmapSource_Disabled   = null;
        _BitmapSource_Mask       = null;
        _BitmapSource_Moving     = null;
        _BitmapSource_Destroyings = null;
        _Shadow_BitmapSource = null;
      }
    }
  }
  /**
   * Places the pawn square around its center and sizes the shadow, then lowers the level to LOW so
   * the frame is reselected too.
   */
  private void computeDisplaying_MediumLevel() {
    if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM) {
      _LevelComputing = LEVEL_COMPUTING_LOW;

      try {
        _Width = _BitmapWidth;
        _Height = _BitmapHeight;
        _Left = _CenterX - _Width / 2; // Measured in real pixels
        _Top = _CenterY - _Height / 2; // Measured in real pixels

        _Position = new Rect(_Left, _Top, _Left + _Width, _Top + _Height);

        switch (_MotionType) {
          case NONE:
            _Shadow = true;
            _Shadow_BitmapTarget = new Rect(
                _Left + SHADOW_OFFSET_X,
                _Top  + SHADOW_OFFSET_Y,
                _Left + _Width  + SHADOW_OFFSET_X,
                _Top  + _Height + SHADOW_OFFSET_Y
            );
            break;
          case MOVING:
            _Shadow = true;
            // The shadow of a flying pawn grows and drifts with altitude while the pawn keeps its
            // size. Example: side 64, altitude 1.5 and center (120, 200) give a 96-pixel shadow
            // shifted by 12, the rectangle (84, 164, 180, 260).
            final double dWidth   = _Moving_Altitude * _BitmapWidth;
            final double dHeight  = _Moving_Altitude * _BitmapHeight;
            final double dOffsetX = _Moving_Altitude * SHADOW_OFFSET_X;
            final double dOffsetY = _Moving_Altitude * SHADOW_OFFSET_Y;
            final double dLeft = _CenterX + dOffsetX - dWidth / 2.0;
            final double dTop  = _CenterY + dOffsetY - dHeight / 2.0;
            _Shadow_BitmapTarget = new Rect(
                (int)(dLeft),
                (int)(dTop),
                (int)(dLeft + dWidth),
                (int)(dTop  + dHeight)
            );
            break;
          // The last shadow rectangle is kept but hidden while destroying.
          case DESTROYING:
            _Shadow = false;
            break;
          default:
            break;
        }
      } catch (final Exception E) {
        // On failure the pawn collapses to an empty rectangle at the origin with no shadow.
        _Left = 0; // Measured in real pixels
        _Top = 0; // Measured in real pixels
        _Width = 0;
        _Height = 0;
        _Position = new Rect(0, 0, 0, 0);
        _Shadow = false;
      }
    }
  }
  /**
   * Chooses the frame to draw and sets _MustBeRepainted, ending the cascade at NONE.
   */
  private void computeDisplaying_LowLevel() {
    if (_LevelComputing <= LEVEL_COMPUTING_LOW) {
      _LevelComputing = LEVEL_COMPUTING_NONE;
      _MustBeRepainted = true;

      // The medium step replaces _Position with a new object and always lets this step run after
      // it, so this shared reference tracks each reposition.
      _BitmapTarget = _Position;

      switch (_MotionType) {
        case NONE:
          if (_Enabled) {
            // Disabled overrides every state; MOVED and DESTROYED fall to the default and draw
            // nothing.
            switch (_State) {
              case PLAYABLE:
                _BitmapSource = _BitmapSource_Playable;
                break;
              case UNPLAYABLE:
                _BitmapSource = _BitmapSource_Unplayable;
                break;
              case SELECTED:
                _BitmapSource = _BitmapSource_Selected;
                break;
              default:
                _BitmapSource = null;
            }

          } else {
            _BitmapSource = _BitmapSource_Disabled;
          }
          break;
        case MOVING:
          _BitmapSource = _BitmapSource_Moving;
          break;
        case DESTROYING:
          // Each tick since destroy shows the next of the 24 frames; counts outside that range
          // draw nothing. Example: destroy at counter 100, then motion(105) shows index 5.
          final long nMotion = _MotionCurrentCounter - _MotionStartingCounter;
          if (0 <= nMotion && nMotion < _BitmapSource_Destroyings.length) {
            _BitmapSource = _BitmapSource_Destroyings[(int)nMotion];
          } else {
            _BitmapSource = null;
          }
          break;
        default:
          break;
      }
    }
  }
  /**
   * The steps run in this order because each uses fields the one before fills; each returns at
   * once when its layer is current, so calling this on every paint repeats no work.
   */
  private void computeDisplaying() {
    computeDisplaying_HighLevel();
    computeDisplaying_MediumLevel();
    computeDisplaying_LowLevel();
  }
  //------------------------------------------------------------------------------------------------------------------
  /// UiComponent
  //------------------------------------------------------------------------------------------------------------------
  public void setActionListener(final UiActionListener pActionListener) {
    _ActionListener = pActionListener;
  }
  public void setEnabled(final boolean pEnabled) {
    // Only a real change requests a recompute; enabling alters just the frame, hence LOW.
    if (_Enabled != pEnabled) {
      _Enabled = pEnabled;
      setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }
  }

  public boolean isEnabled() {
    return _Enabled;
  }

  public void start() { }
  // Business
  public void setState(final State pState) {
    if (_State != pState) {
      _State = pState;

      switch (_State) {
        case UNPLAYABLE:
          try {
            // Sound failures, including a null sound manager, are swallowed so the state change
            // still applies.
            _SoundManager.playSound(AppSoundManager.PAWN_UNPLAYABLE_SELECTED);
          } catch (final Exception E) { }
          break;
        case PLAYABLE:
        case SELECTED:
        default:
          break;
      }

      // Every state change reselects the frame.
      setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }
  }

  public State getState() {
    return _State;
  }

  public boolean isMoving() {
    return (MotionType.MOVING == _MotionType);
  }

  public void setCenterPosition(final int pX, final int pY) {
    if (_CenterX != pX || _CenterY != pY) {
      _CenterX = pX;
      _CenterY = pY;

      // A new center moves both the pawn and shadow rectangles, hence MEDIUM.
      setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
  }

  public int getCenterX() {
    return _CenterX;
  }

  public int getCenterY() {
    return _CenterY;
  }

  /**
   * Size getters recompute first to reflect pending changes; the center getters need none because
   * the center is stored directly.
   */
  public int getLeft() {
    computeDisplaying();
    return _Left;
  }

  public int getTop() {
    computeDisplaying();
    return _Top;
  }

  public int getWidth() {
    computeDisplaying();
    return _Width;
  }

  public int getHeight() {
    computeDisplaying();
    return _Height;
  }
  // Evènements
  public void motion(final long pMotionCounter) {
    // Elapsed ticks are the difference from the start counter, so a counter that goes backward
    // gives negative counts: no destroying frame, and a point behind the move's source.
    _MotionCurrentCounter = pMotionCounter;

    switch (_MotionType) {
      case MOVING:
        // The move ends at the end counter, but completion is reported only after a further
        // MOTION_NB_FRAME_PER_SECOND / 8 ticks at the target.
        if (_MotionEndingCounter <= _MotionCurrentCounter) {
          if (_MotionEndingCounter + AppConstant.MOTION_NB_FRAME_PER_SECOND / 8 <= _MotionCurrentCounter) {
            _MotionType = MotionType.NONE;
            // The listener runs with state MOVED and focus and lock unchanged; afterwards the pawn
            // is made playable again.
            _State = State.MOVED;

            _CenterX = _Moving_TargetX;
            _CenterY = _Moving_TargetY;
            _Moving_Altitude = 1.0;

            try {
              if (null != _ActionListener) {
                _ActionListener.actionPerformed(_Instance);
              }
            } catch (final Exception E) { }

            _Focused = false;
            _Locked = false;

            _State = State.PLAYABLE;
            // The listener may have called destroy, which sets DESTROYING; this check keeps that
            // animation running.
            if (MotionType.DESTROYING != _MotionType) {
              _MotionType = MotionType.NONE;
            }

            setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);

          } else
          if (_CenterX != _Moving_TargetX || _CenterY != _Moving_TargetY) {
            // In the lingering ticks the pawn snaps once to the exact target, since truncated
            // interpolation can stop short of it.
            _CenterX = _Moving_TargetX;
            _CenterY = _Moving_TargetY;
            _Moving_Altitude = 1.0;

            setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
          }

        } else {
          // Over T ticks the center moves linearly from source to target, truncated to whole
          // pixels, while the altitude follows half a sine arc from 1.0 to 1.5 and back. Example:
          // T = 15, source (100, 200), target (160, 200), five ticks in gives center (120, 200)
          // and altitude about 1.43.
          final double dTotalCount = (AppConstant.MOTION_NB_FRAME_PER_SECOND / 2);
          final double dCount = _MotionCurrentCounter - _MotionStartingCounter;
          final double dAngle = (Math.PI * dCount) / dTotalCount;
          final double dSin = Math.sin(dAngle) / 2.0;
          _Moving_Altitude = 1.0 + dSin;
          final double dCenterX = (_Moving_TargetX - _Moving_SourceX) * dCount / dTotalCount + _Moving_SourceX;
          _CenterX =  (int)dCenterX;
          final double dCenterY = (_Moving_TargetY - _Moving_SourceY) * dCount / dTotalCount + _Moving_SourceY;
          _CenterY =  (int)dCenterY;

          setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
        }
        break;
      case DESTROYING:
        // State becomes DESTROYED before the listener runs, so the listener can tell removal from
        // a finished move.
        if (_MotionEndingCounter <= _MotionCurrentCounter) {
          _MotionType = MotionType.NONE;
          _State = State.DESTROYED;

          try {
            if (null != _ActionListener) {
              _ActionListener.actionPerformed(_Instance);
            }
          } catch (final Exception E) { }

          _Focused = false;
          _Locked = false;

          _MotionType = MotionType.NONE;
        }
        // A recompute is requested on every destroying tick so the next frame of the sequence is
        // chosen.
        setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
      default:
        break;
    }
  }
  // Display
  public boolean mustBeRepainted() {
    // Paint clears _MustBeRepainted and leaves the level at 4, so a painted pawn reports no repaint.
    return (_MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE);
  }

  /**
   * Recomputes before drawing; clearing the flag after that is what makes mustBeRepainted false
   * once painted.
   */
  public void paint(final Canvas pCanvas) {
    computeDisplaying();

    _MustBeRepainted = false;

    try {
      if (null != _Bitmap && null != _BitmapSource && null != _BitmapTarget) {
        pCanvas.drawBitmap(_Bitmap, _BitmapSource, _BitmapTarget, _Resource.bitmapComponentPainter);
      }
    } catch (final Exception E) {
      // TODO Should logging errors
    }
  }

  /**
   * Draws only the shadow from the shared strip, skipped while destroying or after a failed
   * position compute.
   */
  public void paintBackground(final Canvas pCanvas) {
    computeDisplaying();

    try {
      if (_Shadow && null != _Bitmap && null != _Shadow_BitmapSource && null != _Shadow_BitmapTarget) {
        pCanvas.drawBitmap(_Bitmap, _Shadow_BitmapSource, _Shadow_BitmapTarget, _Resource.bitmapComponentPainter);
      }
    } catch (final Exception E) {
      // TODO Should logging errors
    }
  }

  public boolean isFocused() {
    return _Focused;
  }
  // Mouse & Touch
  public void removeTouchFocus() {
    // A locked pawn keeps its focus.
    if (!_Locked && _Focused) {
      _Focused = false;
    }
  }

  public void touchPressed(final int pX, final int pY) {
    if (!_Locked) {
      try {
        // Only an enabled pawn pressed on its mask gains focus; any other press clears it,
        // cancelling a pending tap.
        if (_Enabled && isOnComponent(pX, pY)) {
          _Focused = true;
        } else {
          _Focused = false;
        }
      } catch (final Exception e) {
        // Shouldn't appened
      }
    }
  }

  public void touchReleased(final int pX, final int pY) {
    if (!_Locked) {
      try {
        // A tap fires only if the press focused this pawn and the release also lands on it; focus
        // is cleared either way.
        if (_Focused) {
          _Focused = false;

          if (isOnComponent(pX, pY)) {
            if (null != _ActionListener) {
              _ActionListener.actionPerformed(_Instance);
            }
          }
        }
      } catch (final Exception e) {
        // Shouldn't appened
      }
    }
  }

  public void touchDragged(final int pX, final int pY) {
    if (!_Locked) {
      try {
        if (_Focused) {
          isOnComponent(pX, pY);
        }
      } catch (final Exception e) {
        // Shouldn't appened
      }
    }
  }

  /**
   * Simulates a tap at one point and returns true whenever the press took focus; the release at
   * that same point then notifies the listener if one is set.
   */
  public boolean touchPressedAndReleased(final int pX, final int pY) {
    // Don't forget to return true if there is an action
    boolean bRet = false;
    touchPressed(pX, pY);

    if (_Focused) {
      touchReleased(pX, pY);
      bRet = true;
    }

    return bRet;
  }
  //------------------------------------------------------------------------------------------------------------------
  /// UicPawn
  //------------------------------------------------------------------------------------------------------------------
  public void setLogicalPosition(final int pColumn, final int pRow) {
    // Grid coordinates held for callers; drawing never reads them.
    _LogicalPosition_Column = pColumn;
    _LogicalPosition_Row = pRow;
  }


  public int getLogicalPositionColumn() {
    return _LogicalPosition_Column;
  }

  public int getLogicalPositionRow() {
    return _LogicalPosition_Row;
  }

  public boolean isLogicalPosition(final int pColumn, final int pRow) {
    return (pColumn == _LogicalPosition_Column && pRow == _LogicalPosition_Row);
  }

  /**
   * A move starts from the current center, even mid-flight, and restarts timing from the last
   * counter; a pawn being destroyed ignores moves.
   */
  public void move(final int pTargetX, final int pTargetY) {
    if (MotionType.DESTROYING != _MotionType) { // Don't move anymore
      _Moving_SourceX = _CenterX;
      _Moving_SourceY = _CenterY;
      _Moving_TargetX = pTargetX;
      _Moving_TargetY = pTargetY;
      _Moving_Altitude = 1.0;

      _MotionType = MotionType.MOVING;
      _MotionStartingCounter = _MotionCurrentCounter;
      // The move lasts MOTION_NB_FRAME_PER_SECOND / 2 ticks from the last counter.
      _MotionEndingCounter = _MotionCurrentCounter + AppConstant.MOTION_NB_FRAME_PER_SECOND / 2;

      // LOW suffices because the center only changes at the next motion call; here only the frame
      // switches to the moving one.
      setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }
  }

  public void destroy() {
    // A running destruction is never restarted, and a move in progress stops where the pawn
    // stands.
    if (MotionType.DESTROYING != _MotionType) {
      _MotionType = MotionType.DESTROYING;
      _MotionStartingCounter = _MotionCurrentCounter;
      _MotionEndingCounter = _MotionCurrentCounter + AppConstant.MOTION_NB_FRAME_PER_SECOND / 2;

      setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }
  }
}
