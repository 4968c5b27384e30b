/*
 * Implements a push button drawn from one bitmap strip of four equal frames (up, down, disabled,
 * hit mask) and driven by touch events plus a frame counter. Setters record a pending recompute
 * level. Getters and paint then run computeDisplaying to rebuild the frame rectangles, then the
 * centred position, then the repaint flag, only as far as that level requires. Touch handlers move
 * the button between UP and DOWN and, on release, lock it and choose a deferred action. Once its
 * counter reaches the end of the press window, motion() restores UP, plays the push sound and
 * notifies the listener when an action was chosen, then unlocks.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class UicButton
  implements UiComponent
{
  /**
   * Passed to the listener so it receives this button as the event source.
   */
  private UicButton _Instance = this;
  private AppResource _Resource = null;
  private UiActionListener _ActionListener = null;
  private AppSoundManager _SoundManager = null;
  private boolean _Enabled = true;
  private UicButton.ActionState _ActionState = UicButton.ActionState.UP;
  private boolean _Focused = false;
  /**
   * Set on release; while true, every touch handler and removeTouchFocus ignore input until
   * motion() finishes the pending action.
   */
  private boolean _Locked = false;
  /**
   * Frame counters fed by motion(); a press sets the ending counter a quarter of
   * MOTION_NB_FRAME_PER_SECOND ahead of the current tick.
   */
  private long _MotionCurrentCounter = 0;
  private long _MotionStartingCounter = 0;
  private long _MotionEndingCounter = 0;
  private UicButton.MotionActionType _MotionActionType = UicButton.MotionActionType.NONE;
  private int _LevelComputing = LEVEL_COMPUTING_HIGH; // 1:bitmap areas ; 2:size and _Position ; 3:repaint ; 4:nothing (to display)
  private boolean _MustBeRepainted = false;
  private Bitmap _Bitmap = null;
  private int _BitmapWidth = 0;
  private int _BitmapHeight = 0;
  private Rect _BitmapSourceUp = new Rect(0, 0, 0, 0);
  private Rect _BitmapSourceDown = new Rect(0, 0, 0, 0);
  private Rect _BitmapSourceDisabled = new Rect(0, 0, 0, 0);
  private Rect _BitmapSourceMask = new Rect(0, 0, 0, 0);
  private int _CenterX = 0;
  private int _CenterY = 0;
  private int _Left = 0;
  private int _Top = 0;
  private int _Width = 0;
  private int _Height = 0;
  private Rect _Position = new Rect(0, 0, 0, 0);

  public UicButton(AppResource pResource, AppSoundManager pSoundManager)
  {
    _Resource = pResource;
    _SoundManager = pSoundManager;
  }

  /**
   * Hit test against the mask frame: the point is made relative to the button's top-left corner
   * and looked up in the mask column, and any failure, such as a null bitmap, yields false.
   */
  private boolean isOnComponent(int pX, int pY)
  {
    boolean result = false;

    try
    {
      if (_BitmapSourceMask == null)
      {
        result = _Position.contains(pX, pY);
      }
      else
      {
        int x = pX - _Left;
        int y = pY - _Top;
        if ((0 <= x) && (_BitmapWidth > x) && (0 <= y) && (_BitmapHeight > y))
        {
          // A white pixel in the mask area marks the clickable shape
          int color = _Bitmap.getPixel(_BitmapSourceMask.left + x, y);
          if ((Color.red(color) == 255) && (Color.green(color) == 255) && (Color.blue(color) == 255))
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

  /**
   * Only ever lowers the pending level, so a later, shallower request cannot downgrade a deeper
   * recompute before computeDisplaying runs.
   */
  private void setDisplayingLevel(int pLevel)
  {
    if (pLevel < _LevelComputing)
    {
      _LevelComputing = pLevel;
    }
  }

  private void computeDisplaying_HighLevel()
  {
    // Skips unless a bitmap or enablement change asked for this stage; each stage lowers the need
    // by one step, so the following stage also runs.
    if (LEVEL_COMPUTING_HIGH < _LevelComputing)
    {
      return;
    }
    _LevelComputing = LEVEL_COMPUTING_MEDIUM;

    try
    {
      _BitmapWidth = _Bitmap.getWidth();
      _BitmapHeight = _Bitmap.getHeight();
      // Example: a 400x100 strip gives up 0-100, down 100-200, disabled 200-300 and mask 300-400
      // horizontally, all at full height.
      _BitmapSourceUp = new Rect(0, 0, _BitmapWidth / 4, _BitmapHeight);
      _BitmapSourceDown = new Rect(_BitmapWidth / 4, 0, _BitmapWidth * 2 / 4, _BitmapHeight);
      _BitmapSourceDisabled = new Rect(_BitmapWidth * 2 / 4, 0, _BitmapWidth * 3 / 4, _BitmapHeight);
      _BitmapSourceMask = new Rect(_BitmapWidth * 3 / 4, 0, _BitmapWidth * 4 / 4, _BitmapHeight);
    }
    catch (Exception e)
    {
      // A null bitmap lands here, leaving empty frames so nothing is drawn and hit tests fail.
      _BitmapWidth = 0;
      _BitmapHeight = 0;
      _BitmapSourceUp = new Rect(0, 0, 0, 0);
      _BitmapSourceDown = new Rect(0, 0, 0, 0);
      _BitmapSourceDisabled = new Rect(0, 0, 0, 0);
      _BitmapSourceMask = new Rect(0, 0, 0, 0);
    }
  }

  private void computeDisplaying_MediumLevel()
  {
    if (LEVEL_COMPUTING_MEDIUM < _LevelComputing)
    {
      return;
    }
    _LevelComputing = LEVEL_COMPUTING_LOW;

    try
    {
      _Width = _BitmapWidth / 4;
      _Height = _BitmapHeight;

      // Centres one frame on the stored centre: with a 100x100 frame and centre (240,160), left is
      // 190, top is 110 and the position is (190,110)-(290,210).
      _Left = _CenterX - (_Width / 2);
      _Top = _CenterY - (_Height / 2);

      _Position = new Rect(_Left, _Top, _Left + _Width, _Top + _Height);
    }
    catch (Exception e)
    {
      _Left = 0;
      _Top = 0;
      _Position = new Rect(0, 0, 0, 0);
    }
  }

  private void computeDisplaying_LowLevel()
  {
    if (LEVEL_COMPUTING_LOW < _LevelComputing)
    {
      return;
    }
    _LevelComputing = LEVEL_COMPUTING_NONE;

    // Consumed by paint, which clears it; mustBeRepainted also reports true while any stage is
    // still pending.
    _MustBeRepainted = true;
  }

  /**
   * Order matters: the position needs the bitmap size, and the repaint flag follows any layout
   * change.
   */
  private void computeDisplaying()
  {
    computeDisplaying_HighLevel();
    computeDisplaying_MediumLevel();
    computeDisplaying_LowLevel();
  }

  public void setBitmap(Bitmap pBitmap)
  {
    if (_Bitmap != pBitmap)
    {
      _Bitmap = pBitmap;
      setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
  }

  public void setActionListener(UiActionListener pActionListener)
  {
    _ActionListener = pActionListener;
  }

  public void setEnabled(boolean pEnabled)
  {
    if (_Enabled != pEnabled)
    {
      _Enabled = pEnabled;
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

  public void setCenterPosition(int pCenterX, int pCenterY)
  {
    if ((_CenterX != pCenterX) || (_CenterY != pCenterY))
    {
      _CenterX = pCenterX;
      _CenterY = pCenterY;
      // Only the position and repaint stages must be redone; the frame rectangles still match the
      // bitmap.
      setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
  }

  public int getCenterX()
  {
    return _CenterX;
  }

  public int getCenterY()
  {
    return _CenterY;
  }

  public int getLeft()
  {
    // Getters refresh lazily so they reflect the latest bitmap and centre.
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

  public void motion(long pMotionCurrentCounter)
  {
    _MotionCurrentCounter = pMotionCurrentCounter;

    // Nothing happens until a release has chosen an action and the press window has elapsed.
    if ((_MotionActionType != UicButton.MotionActionType.NONE) && (_MotionEndingCounter <= _MotionCurrentCounter))
    {
      if (_ActionState != UicButton.ActionState.UP)
      {
        _ActionState = UicButton.ActionState.UP;
        setDisplayingLevel(LEVEL_COMPUTING_LOW);
      }

      if (_MotionActionType == UicButton.MotionActionType.PERFORM_ACTION)
      {
        // The sound plays only when a listener exists; listener exceptions are swallowed so the
        // button still resets below.
        try
        {
          if (_ActionListener != null)
          {
            if (_SoundManager != null)
            {
              _SoundManager.playSound(AppSoundManager.BUTTON_PUSHED);
            }
            _ActionListener.actionPerformed(_Instance);
          }
        }
        catch (Exception e)
        {
        }
      }

      // Clearing the lock here is what re-enables touch input.
      _Focused = false;
      _Locked = false;
      _MotionActionType = UicButton.MotionActionType.NONE;
    }
  }

  public boolean mustBeRepainted()
  {
    return ((_MustBeRepainted) || (_LevelComputing < LEVEL_COMPUTING_NONE));
  }

  public void paint(Canvas pCanvas)
  {
    computeDisplaying();

    _MustBeRepainted = false;

    try
    {
      if (_Bitmap != null)
      {
        if (_Enabled)
        {
          // DOWN draws the second frame and UP the first.
          switch (_ActionState)
          {
            case DOWN:
              pCanvas.drawBitmap(_Bitmap, _BitmapSourceDown, _Position, _Resource.bitmapComponentPainter);
              break;
            case UP:
              pCanvas.drawBitmap(_Bitmap, _BitmapSourceUp, _Position, _Resource.bitmapComponentPainter);
          }
        }
        else
        {
          pCanvas.drawBitmap(_Bitmap, _BitmapSourceDisabled, _Position, _Resource.bitmapComponentPainter);
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  public boolean isFocused()
  {
    return _Focused;
  }

  public void removeTouchFocus()
  {
    if ((!_Locked) && (_Focused))
    {
      _Focused = false;

      if (_ActionState == UicButton.ActionState.DOWN)
      {
        _ActionState = UicButton.ActionState.UP;
        setDisplayingLevel(LEVEL_COMPUTING_LOW);
      }
    }
  }

  public void touchPressed(int pX, int pY)
  {
    try
    {
      if (_Locked == false)
      {
        switch (_ActionState)
        {
          case DOWN:
            // Pressing off the button, or while it is disabled, cancels an existing press.
            if ((_Enabled == false) || (isOnComponent(pX, pY) == false))
            {
              _ActionState = UicButton.ActionState.UP;
              setDisplayingLevel(LEVEL_COMPUTING_LOW);
              _Focused = false;
            }
            else
            {
              _Focused = true;
            }
            break;
          case UP:
            if ((_Enabled == false) || (isOnComponent(pX, pY) == false))
            {
              _Focused = false;
            }
            else
            {
              _ActionState = UicButton.ActionState.DOWN;
              _MotionStartingCounter = _MotionCurrentCounter;
              // The press window is measured from the last motion() tick, not from wall time.
              _MotionEndingCounter = _MotionStartingCounter + (AppConstant.MOTION_NB_FRAME_PER_SECOND / 4);
              setDisplayingLevel(LEVEL_COMPUTING_LOW);
              _Focused = true;
            }
            break;
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  public void touchReleased(int pX, int pY)
  {
    try
    {
      if (_Locked == false)
      {
        if (_Focused)
        {
          // Inside the shape the action is performed, outside it the button is only released;
          // either way it locks and motion() completes it.
          switch (_ActionState)
          {
            case DOWN:
              if (isOnComponent(pX, pY) == false)
              {
                _Locked = true;
                _MotionActionType = UicButton.MotionActionType.RELEASE_COMPONENT;
              }
              else
              {
                _Locked = true;
                _MotionActionType = UicButton.MotionActionType.PERFORM_ACTION;
              }
              break;
            case UP:
              // A release that slides back onto a focused UP button presses it again and schedules
              // the action against the ending counter from the original press.
              if (isOnComponent(pX, pY))
              {
                _ActionState = UicButton.ActionState.DOWN;
                setDisplayingLevel(LEVEL_COMPUTING_LOW);
                _Locked = true;
                _MotionActionType = UicButton.MotionActionType.PERFORM_ACTION;
              }
              break;
          }
        }
        else if (_ActionState == UicButton.ActionState.DOWN)
        {
          // A down button without focus is released without firing its action.
          _Locked = true;
          _MotionActionType = UicButton.MotionActionType.RELEASE_COMPONENT;
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  public void touchDragged(int pX, int pY)
  {
    try
    {
      if (_Locked == false)
      {
        if (_Focused)
        {
          switch (_ActionState)
          {
            case DOWN:
              // Dragging toggles the shown frame as the finger leaves or re-enters the shape,
              // without changing focus.
              if (isOnComponent(pX, pY) == false)
              {
                _ActionState = UicButton.ActionState.UP;
                setDisplayingLevel(LEVEL_COMPUTING_LOW);
              }
              break;
            case UP:
              if (isOnComponent(pX, pY))
              {
                _ActionState = UicButton.ActionState.DOWN;
                setDisplayingLevel(LEVEL_COMPUTING_LOW);
              }
              break;
          }
        }
        else if (_ActionState == UicButton.ActionState.DOWN)
        {
          _ActionState = UicButton.ActionState.UP;
          setDisplayingLevel(LEVEL_COMPUTING_LOW);
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Simulates a tap: returns true whenever the button is focused after the press, and the release
   * then schedules the action unless the button was already locked.
   */
  public boolean touchPressedAndReleased(int pX, int pY)
  {
    touchPressed(pX, pY);

    boolean performed = false;

    if (_Focused)
    {
      touchReleased(pX, pY);
      performed = true;
    }

    return performed;
  }

  /**
   * UP is the resting state; DOWN shows the pressed frame.
   */
  private enum ActionState
  {
    DOWN,  UP;
  }

  /**
   * The work motion() completes once the press window ends: nothing pending, a release without
   * notifying, or a listener notification.
   */
  private enum MotionActionType
  {
    NONE,  RELEASE_COMPONENT,  PERFORM_ACTION;
  }
}
