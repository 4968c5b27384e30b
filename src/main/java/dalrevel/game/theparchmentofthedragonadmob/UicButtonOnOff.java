/*
 * Draws and drives a two-state on/off button whose look comes from one horizontal strip of square
 * frames. Setters mark cached geometry as stale through a single pending level, and
 * computeDisplaying rebuilds frame rectangles, then placement, then the repaint flag, before any
 * getter or paint reads them. Touch handlers move the button between up and down and, on release,
 * lock it and store a pending action. motion, called with a running counter, performs that action
 * only after a short delay from the press. A completed click flips the on/off value before the
 * listener runs.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

//==============================================================================
public class UicButtonOnOff implements UiComponent
{
  /**
   * Pending outcome chosen at release time and carried out later by motion once the delay has
   * elapsed.
   */
  private enum MotionActionType
  {
    NONE,
    RELEASE_COMPONENT, // For releasing when pressed but dragged outside
    PERFORM_ACTION     // For performing action because pressed and released
  }

  /**
   * Pressed look only; it is independent of the on/off value.
   */
  private enum ActionState
  {
    DOWN,
    UP
  }

  /**
   * Passed to the listener so it receives this button.
   */
  private UicButtonOnOff _Instance              = this;
  private AppResource    _Resource              = null;
  private UiActionListener _ActionListener      = null;
  private AppSoundManager _SoundManager         = null;
  private boolean        _Enabled               = true;
  /**
   * Current on/off value; motion flips it on a completed click.
   */
  private boolean        _OnOff                 = true;
  private ActionState    _ActionState           = ActionState.UP;
  /**
   * Set when a press lands on the button, and cleared by a press outside, by removeTouchFocus or
   * at the end of a motion action.
   */
  private boolean        _Focused               = false;
  /**
   * While set, every touch handler and removeTouchFocus does nothing, until motion finishes the
   * pending action and clears it.
   */
  private boolean        _Locked                = false;
  /**
   * Lowest pending level; a smaller value means more must be rebuilt before drawing.
   */
  private int            _LevelComputing        = LEVEL_COMPUTING_HIGH;
  private boolean        _MustBeRepainted       = false;

  private Bitmap _Bitmap                  = null;
  /**
   * Set from the bitmap height in computeDisplaying_HighLevel. The strip holds seven square
   * frames side by side, so its width must be at least seven times its height.
   */
  private int    _BitmapSize              = 0; // Each frame of the bitmap is a square as high as the bitmap
  private Rect   _BitmapSourceOnUp        = new Rect(0, 0, 0, 0);
  private Rect   _BitmapSourceOnDown      = new Rect(0, 0, 0, 0);
  private Rect   _BitmapSourceOnDisabled  = new Rect(0, 0, 0, 0);
  private Rect   _BitmapSourceOffUp       = new Rect(0, 0, 0, 0);
  private Rect   _BitmapSourceOffDown     = new Rect(0, 0, 0, 0);
  private Rect   _BitmapSourceOffDisabled = new Rect(0, 0, 0, 0);
  private Rect   _BitmapSourceMask        = new Rect(0, 0, 0, 0);

  private long             _MotionCurrentCounter  = 0;
  private long             _MotionStartingCounter = 0;
  private long             _MotionEndingCounter   = 0;
  private MotionActionType _MotionActionType      = MotionActionType.NONE;

  private int _CenterX  = 0;
  private int _CenterY  = 0;
  private int _Left     = 0;
  private int _Top      = 0;
  private Rect _Position = new Rect(0, 0, 0, 0);

  /**
   * No bitmap is set here, so paint draws nothing and hit tests fail until setBitmap is called.
   */
  public UicButtonOnOff(AppResource resource, AppSoundManager soundManager)
  {
	   _Resource     = resource;
	   _SoundManager = soundManager;
  }

  // A point is on the component when the matching mask pixel is white
  private boolean isOnComponent(final int x, final int y)
  {
    // Uses the _Left, _Top and _BitmapSize from the last computeDisplaying, so placement is only
    // as recent as the last paint or getter call.
    boolean result = false;

    try
    {
  		if (_BitmapSourceMask == null)
  		{
  			result = _Position.contains(x, y);
  		}
  		else
  		{
  		  // Example: left 100, top 50, size 64 and touch (120, 70) give nX 20, nY 20, read from
  		  // strip pixel (384 + 20, 20) for a mask at frame six.
  		  final int nX = x - _Left;
  		  final int nY = y - _Top;

  		  if ((0 <= nX) && (_BitmapSize > nX)
  		   && (0 <= nY) && (_BitmapSize > nY))
  			{
  				// A null bitmap or an out-of-range pixel throws here, and the catch below leaves
  				// the result false.
  				final int nPixel = _Bitmap.getPixel(_BitmapSourceMask.left + nX, nY);

  				if (255 == Color.red(nPixel) && 255 == Color.green(nPixel) && 255 == Color.blue(nPixel))
  				{
  					result = true;
  				}
  			}
  		}
    }
    catch (Exception e)
    {
    }

    return result;
  }

  //========================================================================
  // Computing's methods and items
  //========================================================================

  // 1 = Sources must be computed
  // 2 = Position must be computed
  // 3 = Repainting must be done
  // 4 = Everything is computed
  private void setDisplayingLevel(final int level)
  {
    // Keeps the minimum, so a lighter request never hides heavier pending work: setBitmap then
    // setEnabled still leaves the frames to rebuild.
    if (level < _LevelComputing)
    {
      _LevelComputing = level;
    }
  }

  private void computeDisplaying_HighLevel()
  {
    // Runs only when frames are stale; the level is lowered first so placement and repaint always
    // follow.
    if (_LevelComputing <= LEVEL_COMPUTING_HIGH)
    {
      int frameIndex = 0;

      _LevelComputing = LEVEL_COMPUTING_MEDIUM;

      try
      {
        _BitmapSize = _Bitmap.getHeight();

        // Frames in order are on-up, on-down, on-disabled, off-up, off-down, off-disabled, then
        // the hit mask; with height 64 the mask is Rect(384, 0, 448, 64).
        frameIndex = 0;
        _BitmapSourceOnUp        = new Rect((frameIndex * _BitmapSize), 0, ((frameIndex + 1) * _BitmapSize), _BitmapSize);
        frameIndex++;
        _BitmapSourceOnDown      = new Rect((frameIndex * _BitmapSize), 0, ((frameIndex + 1) * _BitmapSize), _BitmapSize);
        frameIndex++;
        _BitmapSourceOnDisabled  = new Rect((frameIndex * _BitmapSize), 0, ((frameIndex + 1) * _BitmapSize), _BitmapSize);
        frameIndex++;
        _BitmapSourceOffUp       = new Rect((frameIndex * _BitmapSize), 0, ((frameIndex + 1) * _BitmapSize), _BitmapSize);
        frameIndex++;
        _BitmapSourceOffDown     = new Rect((frameIndex * _BitmapSize), 0, ((frameIndex + 1) * _BitmapSize), _BitmapSize);
        frameIndex++;
        _BitmapSourceOffDisabled = new Rect((frameIndex * _BitmapSize), 0, ((frameIndex + 1) * _BitmapSize), _BitmapSize);
        frameIndex++;
        _BitmapSourceMask        = new Rect((frameIndex * _BitmapSize), 0, ((frameIndex + 1) * _BitmapSize), _BitmapSize);
      }
      catch (Exception e)
      {
        // Reached when there is no bitmap; zero-sized rectangles make the button invisible and
        // untouchable.
        _BitmapSize              = 0;
        _BitmapSourceOnUp        = new Rect(0, 0, 0, 0);
        _BitmapSourceOnDown      = new Rect(0, 0, 0, 0);
        _BitmapSourceOnDisabled  = new Rect(0, 0, 0, 0);
        _BitmapSourceOffUp       = new Rect(0, 0, 0, 0);
        _BitmapSourceOffDown     = new Rect(0, 0, 0, 0);
        _BitmapSourceOffDisabled = new Rect(0, 0, 0, 0);
        _BitmapSourceMask        = new Rect(0, 0, 0, 0);
      }
    }
  }

  private void computeDisplaying_MediumLevel()
  {
    if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM)
    {
      _LevelComputing = LEVEL_COMPUTING_LOW;

      try
      {
        // Integer halving: size 65 at center 100 gives left 68 and right 133, one pixel more on
        // the right.
        _Left     = _CenterX - (_BitmapSize / 2);
        _Top      = _CenterY - (_BitmapSize / 2);

        _Position = new Rect(_Left, _Top, _Left + _BitmapSize, _Top + _BitmapSize);
      }
      catch (Exception e)
      {
        _Left     = 0;
        _Top      = 0;
        _Position = new Rect(0, 0, 0, 0);
      }
    }
  }

  private void computeDisplaying_LowLevel()
  {
    if (_LevelComputing <= LEVEL_COMPUTING_LOW)
    {
      _LevelComputing  = LEVEL_COMPUTING_NONE;
      // Any pending level ends here, so a rebuilt button is always reported as needing a repaint.
      _MustBeRepainted = true;
    }
  }

  /**
   * Order matters: placement needs the size found from the bitmap, and each stage only runs if its
   * level is pending.
   */
  private void computeDisplaying()
  {
    computeDisplaying_HighLevel();
    computeDisplaying_MediumLevel();
    computeDisplaying_LowLevel();
  }

  //========================================================================
  //========================================================================
  //========================================================================

  public void setBitmap(final Bitmap bitmap)
  {
    // Reference comparison; passing the same bitmap again does not force the frames to be rebuilt.
    if (_Bitmap != bitmap)
    {
      _Bitmap = bitmap;
      setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
  }

  @Override
  public void setActionListener(final UiActionListener actionListener)
  {
    _ActionListener = actionListener;
  }

  @Override
  public void setEnabled(final boolean enabled)
  {
    if (_Enabled != enabled)
    {
      _Enabled = enabled;
      setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }
  }

  @Override
  public boolean isEnabled()
  {
    return _Enabled;
  }

  @Override
  public void start()
  {
  }

  public void setOnOff(final boolean onOff)
  {
    if (_OnOff != onOff)
    {
      _OnOff = onOff;
      setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }
  }

  public boolean isOn()
  {
    return _OnOff;
  }

  public boolean isOff()
  {
    return !_OnOff;
  }

  @Override
  public void setCenterPosition(final int centerX, final int centerY)
  {
    if ((_CenterX != centerX) || (_CenterY != centerY))
    {
      _CenterX = centerX;
      _CenterY = centerY;
      // Only placement is redone; frame rectangles are kept.
      setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
  }

  @Override
  public int getCenterX()
  {
    return _CenterX;
  }

  @Override
  public int getCenterY()
  {
    return _CenterY;
  }

  @Override
  public int getLeft()
  {
    // Brings placement up to date before returning it, since setters only mark it stale.
    computeDisplaying();

    return _Left;
  }

  @Override
  public int getTop()
  {
    computeDisplaying();

    return _Top;
  }

  @Override
  public int getWidth()
  {
    // Frames are square, so width and height both return the bitmap height.
    computeDisplaying();

    return _BitmapSize;
  }

  @Override
  public int getHeight()
  {
    computeDisplaying();

    return _BitmapSize;
  }

  @Override
  public void motion(final long counter)
  {
    _MotionCurrentCounter = counter;

    // Nothing happens until a release stored an action and the counter has reached the end set at
    // the press.
    if (  (_MotionActionType != MotionActionType.NONE)
       && (_MotionEndingCounter <= _MotionCurrentCounter))
    {
      // If the button is still shown pressed when the delay ends, it returns to up, and for a
      // click the on/off value flips. The listener, called afterwards, sees the new value.
      if (_ActionState != ActionState.UP)
      {
        _ActionState = ActionState.UP;

        if (_MotionActionType == MotionActionType.PERFORM_ACTION)
        {
          _OnOff = !_OnOff; // Take value contrary to current
        }

        setDisplayingLevel(LEVEL_COMPUTING_LOW);
      }

      if (_MotionActionType == MotionActionType.PERFORM_ACTION)
      {
        // The catch sits inside the branch, so a failing listener still lets focus, lock and the
        // pending action be reset below.
        try
        {
          if (_ActionListener != null)
          {
        	// Sound plays only when a listener is set, just before it is called.
        	if (_SoundManager != null){
        		_SoundManager.playSound(AppSoundManager.BUTTON_PUSHED);
        	}
            _ActionListener.actionPerformed(_Instance);
          }
        }
        catch (Exception e)
        {
        }
      }

      _Focused           = false;
      _Locked            = false;
      _MotionActionType  = MotionActionType.NONE;
    }
  }

  @Override
  public boolean mustBeRepainted()
  {
    // True while any level is pending, even before paint has recomputed.
    return _MustBeRepainted || (_LevelComputing < LEVEL_COMPUTING_NONE);
  }

  @Override
  public void paint(final Canvas canvas)
  {
    // Recomputed before drawing; the flag is cleared before drawing, so a failed draw is not
    // retried until something changes.
    computeDisplaying();

    _MustBeRepainted = false;

    try
    {
      // Skips drawing when the button lies wholly outside the buffer or has no bitmap.
      if (   (0 < _Position.right)
    	  && (AppConstant.BUFFER_WIDTH > _Position.left)
    	  && (0 < _Position.bottom)
    	  && (AppConstant.BUFFER_HEIGHT > _Position.top)
    	  && (_Bitmap != null))
      {
        if (_OnOff)
        {
          if (_Enabled)
          {
            switch (_ActionState)
            {
              case UP:
                canvas.drawBitmap(_Bitmap, _BitmapSourceOnUp, _Position, _Resource.bitmapComponentPainter);
                break;

              case DOWN:
                canvas.drawBitmap(_Bitmap, _BitmapSourceOnDown, _Position, _Resource.bitmapComponentPainter);
                break;
            }
          }
          else
          {
            canvas.drawBitmap(_Bitmap, _BitmapSourceOnDisabled, _Position, _Resource.bitmapComponentPainter);
          }
        }
        else // Off
        {
          if (_Enabled)
          {
            switch (_ActionState)
            {
              case UP:
                canvas.drawBitmap(_Bitmap, _BitmapSourceOffUp, _Position, _Resource.bitmapComponentPainter);
                break;

              case DOWN:
                canvas.drawBitmap(_Bitmap, _BitmapSourceOffDown, _Position, _Resource.bitmapComponentPainter);
                break;
            }
          }
          else
          {
            canvas.drawBitmap(_Bitmap, _BitmapSourceOffDisabled, _Position, _Resource.bitmapComponentPainter);
          }
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public boolean isFocused()
  {
    return _Focused;
  }

  @Override
  public void removeTouchFocus()
  {
    // A locked button keeps its pressed look so the pending action can finish.
    if (!_Locked && _Focused)
    {
      _Focused = false;

      if (_ActionState == ActionState.DOWN)
      {
        _ActionState = ActionState.UP;

        setDisplayingLevel(LEVEL_COMPUTING_LOW);
      }
    }
  }

  @Override
  public void touchPressed(final int x, final int y)
  {
    try
    {
      if (!_Locked)
      {
        switch (_ActionState)
        {
          case UP:
            // A press takes effect only when enabled and on a white mask pixel.
            if (_Enabled && isOnComponent(x, y))
            {
              _ActionState         = ActionState.DOWN;
              _MotionStartingCounter = _MotionCurrentCounter;
              // The delay is a quarter of MOTION_NB_FRAME_PER_SECOND, with integer division; at
              // counter 100 and 60 per second the action may fire from counter 115.
              _MotionEndingCounter = _MotionStartingCounter + (AppConstant.MOTION_NB_FRAME_PER_SECOND / 4);

              setDisplayingLevel(LEVEL_COMPUTING_LOW);

              _Focused = true;
            }
            else // Outside component
            {
              _Focused = false;
            }
            break;

          case DOWN:
            // A second press while already down keeps it down only if still on the button.
            if (_Enabled && isOnComponent(x, y))
            {
              _Focused     = true;
            }
            else // Outside component
            {
              _ActionState = ActionState.UP;

              setDisplayingLevel(LEVEL_COMPUTING_LOW);

              _Focused     = false;
            }
            break;
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void touchReleased(final int x, final int y)
  {
    try
    {
      if (!_Locked)
      {
        if (_Focused)
        {
          switch (_ActionState)
          {
            case UP:
              // Reached after dragging out and back while up; it is shown down again and treated
              // as a click, timed from the last press.
              if (isOnComponent(x, y))
              {
                _ActionState = ActionState.DOWN;

                setDisplayingLevel(LEVEL_COMPUTING_LOW);

                // Component must be locked from pressed to released
                _Locked           = true;
                _MotionActionType = MotionActionType.PERFORM_ACTION;
              }
              else // Outside component
              {
                // Do nothing
              }
              break;

            case DOWN:
              if (isOnComponent(x, y))
              {
                // Component must be locked from pressed to released
                _Locked           = true;
                _MotionActionType = MotionActionType.PERFORM_ACTION;
              }
              else // Outside component
              {
                // Component must be locked from pressed to released
                _Locked           = true;
                _MotionActionType = MotionActionType.RELEASE_COMPONENT;
              }
              break;
          }
        }
        else if (_ActionState == ActionState.DOWN)
        {
          // Component must be locked from pressed to released
          _Locked           = true;
          _MotionActionType = MotionActionType.RELEASE_COMPONENT;
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void touchDragged(final int x, final int y)
  {
    try
    {
      if (!_Locked)
      {
        if (_Focused)
        {
          switch (_ActionState)
          {
            case UP:
              // Dragging back onto the button while focused shows it pressed again.
              if (isOnComponent(x, y))
              {
                // On component
                _ActionState = ActionState.DOWN;

                setDisplayingLevel(LEVEL_COMPUTING_LOW);
              }
              else
              {
                // Do nothing
              }
              break;

            case DOWN:
              if (isOnComponent(x, y))
              {
                // Do nothing
              }
              else // Outside component
              {
                // Outside component
                _ActionState = ActionState.UP;

                setDisplayingLevel(LEVEL_COMPUTING_LOW);
              }
              break;
          }
        }
        else if (_ActionState == ActionState.DOWN)
        {
          // Not focused: release the pressed look
          _ActionState = ActionState.UP;

          setDisplayingLevel(LEVEL_COMPUTING_LOW);
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public boolean touchPressedAndReleased(final int x, final int y)
  {
    boolean result = false;

    // The release runs only if the press focused the button, and the click then completes on a
    // later motion call, not here.
    touchPressed(x, y);

    if (_Focused)
    {
      touchReleased(x, y);

      result = true;
    }

    return result;
  }
}
//==============================================================================
