package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * This component implements a virtual universal scroll pane that can contains any kind of object.
 */
public class UicScrollPane
    implements UiComponent
{
  /**
   * Reference to this instance.
   */
  private UicScrollPane _Instance = this;

  /**
   * Show if this object can receive touch input.
   */
  private boolean _Focused = false;

  /**
   * Object is locked if it will not react to the touch input.
   */
  private boolean _Locked = false;

  /**
   * Object that implements of action manager.
   */
  private UiActionListener _ActionListener = null;

  /**
   * Object that implements of sound manager.
   */
  private AppSoundManager _SoundManager = null;

  /**
   * Is the object enable.
   */
  private boolean _Enabled = true;

  /**
   * The component state.
   */
  private State _State = State.UP;

  /**
   * All components position.
   */
  private int _Left = 0;
  private int _Top = 0;
  private int _Width = 0;
  private int _Height = 0;
  private Rect _Position = new Rect(0, 0, 0, 0);

  /**
   * All scroll parameters.
   */
  private int _OriginalScrollX = 0;
  private int _OriginalScrollY = 0;
  private int _ScrollX = 0;
  private int _ScrollY = 0;
  private int _ScrollWidth = 0;
  private int _ScrollHeight = 0;

  /**
   * The total amount of time (cumulation of frames per second).
   */
  private long _MotionCounter = 0;

  /**
   * Level where must be update this component :<br />
   * _LevelComputing - 4 : Don't update<br />
   * _LevelComputing - 3 : Low level (repaint request)<br />
   * _LevelComputing - 2 : Medium level (each component position)<br />
   * _LevelComputing - 1 : High level (component sizes and scroll data)
   */
  private int _LevelComputing = LEVEL_COMPUTING_NONE;

  /**
   * This flag is set if this component must be repainted.
   */
  private boolean _MustBeRepainted = false;

  /**
   * All touch information.
   */
  private int _OriginalTouchX = 0;
  private int _OriginalTouchY = 0;
  private int _MinTouchX = 0;
  private int _MaxTouchX = 0;
  private int _MinTouchY = 0;
  private int _MaxTouchY = 0;
  private int _TouchX = 0;
  private int _TouchY = 0;

  /**
   * The scrolling speed.
   */
  private double _ScrollSpeedH = 0;
  private double _ScrollSpeedV = 0;

  /**
   * If true the scroll in "advance" will be set each time motion is called.
   */
  private boolean _VerticalScrollingForced = false;

  /**
   * The classic vertical scrolling advance.
   */
  private int _VerticalScrollingAdvance = 0;

  /**
   * Each component information.
   */
  private int _NbComponentH = 0;
  private int _NbComponentV = 0;
  private int _ComponentWidth = 0;
  private int _ComponentHeight = 0;
  private int _ComponentSpacingH = 0;
  private int _ComponentSpacingV = 0;
  private ArrayList<UiComponent> _Components = new ArrayList<UiComponent>();

  /**
   * Component State.
   */
  private enum State {
    UP,
    DOWN;
  }

  /**
   * UicScrollPane constructor.
   */
  public UicScrollPane(AppResource resource, AppSoundManager soundManager)
  {
  }

  /**
   * Return true if x,y is inside of the component.
   */
  private boolean isOnComponent(int x, int y)
  {
    return _Position.contains(x, y);
  }

  /**
   * Function to apply a scroll.
   */
  private void applyDrag()
  {
    int nPreviousScrollX = _ScrollX;
    int nPreviousScrollY = _ScrollY;

    // -- Horizontal position, kept inside the scroll bounds.
    _ScrollX = _OriginalScrollX + (_TouchX - _OriginalTouchX);
    // The scroll offset stays in [_Width - _ScrollWidth, 0]. For example, a width of 300 and a
    // scroll width of 370 allow -70 to 0. The check for > 0 comes last, so content narrower than
    // the pane is pinned at 0.
    if (_ScrollWidth + _ScrollX < _Width)
    {
      _ScrollX = _Width - _ScrollWidth;
    }
    if (_ScrollX > 0)
    {
      _ScrollX = 0;
    }

    // -- Vertical position, kept inside the scroll bounds.
    _ScrollY = _OriginalScrollY + (_TouchY - _OriginalTouchY);
    if (_ScrollHeight + _ScrollY < _Height)
    {
      _ScrollY = _Height - _ScrollHeight;
    }
    if (_ScrollY > 0)
    {
      _ScrollY = 0;
    }

    if (nPreviousScrollX != _ScrollX || nPreviousScrollY != _ScrollY)
    {
      // The sizes are unchanged, so only the child positions need recomputing.
      setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
  }

  /**
   * Function to apply a scroll with the scroll speed.
   */
  private void applyScrollSpeed()
  {
    int nPreviousScrollX = _ScrollX;
    int nPreviousScrollY = _ScrollY;

    // -- Horizontal position, kept inside the scroll bounds.
    _ScrollX += _ScrollSpeedH;
    if (_ScrollWidth + _ScrollX < _Width)
    {
      _ScrollX = _Width - _ScrollWidth;
    }
    if (_ScrollX > 0)
    {
      _ScrollX = 0;
    }

    // -- Vertical position, kept inside the scroll bounds.
    _ScrollY += _ScrollSpeedV;
    if (_ScrollHeight + _ScrollY < _Height)
    {
      _ScrollY = _Height - _ScrollHeight;
    }
    if (_ScrollY > 0)
    {
      _ScrollY = 0;
    }

    if (nPreviousScrollX != _ScrollX || nPreviousScrollY != _ScrollY)
    {
      setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
  }

  /**
   * Set the level of this component displaying.
   */
  private void setDisplayingLevel(int level)
  {
    // Levels only go down here, and a lower number means more work. Each compute stage bumps the
    // level to the next one, so a request for level 1 runs all three stages on the next paint.
    if (level < _LevelComputing)
    {
      _LevelComputing = level;
    }
  }

  /**
   * Compute the component sizes and the scroll data.
   */
  private void computeDisplaying_HighLevel()
  {
    if (_LevelComputing <= LEVEL_COMPUTING_HIGH)
    {
      _LevelComputing = LEVEL_COMPUTING_MEDIUM;
      _NbComponentH = 0;
      _NbComponentV = 0;
      _ComponentWidth = 0;
      _ComponentHeight = 0;
      _ScrollWidth = 0;
      _ScrollHeight = 0;

      int nNbComponent = _Components.size();
      if (nNbComponent > 0)
      {
        // -- Compute the largest component size.

        UiComponent component = null;
        for (int nComponent = 0; nComponent < nNbComponent; nComponent += 1)
        {
          try
          {
            component = _Components.get(nComponent);

            _ComponentWidth = Math.max(_ComponentWidth, component.getWidth());
            _ComponentHeight = Math.max(_ComponentHeight, component.getHeight());
          }
          catch (Exception ex)
          {
            break;
          }
        }
        // A component taller than the pane still gets one row.
        if (_Height < _ComponentHeight)
        {
          _NbComponentV = 1;
        }
        else
        {
          // This is how many rows fit with a spacing before each row and after the last. For
          // example, a height of 300, spacing of 10 and cell height of 90 give (300 - 10) / 100 =
          // 2 rows, since 2 * 90 + 3 * 10 = 210 fits.
          _NbComponentV = (_Height - _ComponentSpacingV) / (_ComponentHeight + _ComponentSpacingV);
          if (_NbComponentV < 1)
          {
            _NbComponentV = 1;
          }
        }
        // Components fill columns of _NbComponentV, rounded up. For example, 7 components in 2
        // rows give 7 / 2 = 3, plus 1 for the remainder, so 4 columns.
        _NbComponentH = nNbComponent / _NbComponentV;
        if (nNbComponent % _NbComponentV != 0)
        {
          _NbComponentH += 1;
        }
        // For example, 4 columns of width 80 with spacing 10 give 4 * 80 + 5 * 10 = 370.
        _ScrollWidth = (_NbComponentH * _ComponentWidth) + ((_NbComponentH + 1) * _ComponentSpacingH);
        _ScrollHeight = (_NbComponentV * _ComponentHeight) + ((_NbComponentV + 1) * _ComponentSpacingV);
      }

      if (_ScrollWidth + _ScrollX < _Width)
      {
        _ScrollX = _Width - _ScrollWidth;
      }
      if (_ScrollX > 0)
      {
        _ScrollX = 0;
      }

      if (_ScrollHeight + _ScrollY < _Height)
      {
        _ScrollY = _Height - _ScrollHeight;
      }
      if (_ScrollY > 0)
      {
        _ScrollY = 0;
      }
    }
  }

  /**
   * Compute each component position.
   */
  private void computeDisplaying_MediumLevel()
  {
    if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM)
    {
      _LevelComputing = LEVEL_COMPUTING_LOW;
      int nNbComponent = _Components.size();
      if (nNbComponent > 0)
      {
        int nH = 0;
        int nV = 0;
        int nCenterX = 0;
        int nCenterY = 0;
        UiComponent component = null;

        for (int nComponent = 0; nComponent < nNbComponent; nComponent += 1)
        {
          try
          {
            component = _Components.get(nComponent);

            // Column-major layout: nV walks down a column before nH moves right. For example, with
            // spacing 10, width 80, no scroll and _Left 0, column 1 is centred at 10 + 40 + 90 =
            // 140.
            nCenterX = _Left + _ScrollX + (_ComponentSpacingH + (_ComponentWidth / 2)) + ((_ComponentWidth + _ComponentSpacingH) * nH);
            nCenterY = _Top + _ScrollY + (_ComponentSpacingV + (_ComponentHeight / 2)) + ((_ComponentHeight + _ComponentSpacingV) * nV);
            component.setCenterPosition(nCenterX, nCenterY);
          }
          catch (Exception ex)
          {
            break;
          }

          // Wrap to the next column once a column holds _NbComponentV components.
          nV += 1;
          if (_NbComponentV <= nV)
          {
            nV = 0;
            nH += 1;
          }
        }
      }
    }
  }

  /**
   * Mark the component to be repainted.
   */
  private void computeDisplaying_LowLevel()
  {
    if (_LevelComputing <= LEVEL_COMPUTING_LOW)
    {
      _LevelComputing = LEVEL_COMPUTING_NONE;
      _MustBeRepainted = true;
    }
  }

  /**
   * Component displaying computing.
   */
  private void computeDisplaying()
  {
    // -- High level computing
    computeDisplaying_HighLevel();

    // -- Middle level computing
    computeDisplaying_MediumLevel();

    // -- Low level computing
    computeDisplaying_LowLevel();
  }

  /**
   * Set the object that must be called at component event.
   */
  public void setActionListener(UiActionListener listener)
  {
    _ActionListener = listener;
  }

  /**
   * Enable or disable this component.
   */
  public void setEnabled(boolean enabled)
  {
    // The enabled state is pushed to every child. An exception stops the loop without being
    // reported.
    _Enabled = enabled;
    try
    {
      int nNbComponent = _Components.size();
      for (int nComponent = 0; nComponent < nNbComponent; nComponent += 1)
      {
        _Components.get(nComponent).setEnabled(_Enabled);
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Return true if the current object is enabled.
   */
  public boolean isEnabled()
  {
    return _Enabled;
  }

  /**
   * Start the component.
   */
  public void start()
  {
  }

  /**
   * Set the component position.
   */
  public void setPosition(int left, int top, int width, int height)
  {
    // Same geometry: return early so no layout recompute is requested.
    if (_Left == left && _Top == top && _Width == width && _Height == height)
    {
      return;
    }

    _Left = left;
    _Top = top;
    _Width = width;
    _Height = height;

    // Rect.contains treats the right and bottom edges as exclusive.
    _Position = new Rect(_Left, _Top, _Left + _Width, _Top + _Height);

    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
  }

  /**
   * Does nothing for this component; the position is set with setPosition.
   */
  public void setCenterPosition(int left, int top)
  {
  }

  /**
   * Get the component horizontal center position.
   */
  public int getCenterX()
  {
    return _Left + (_Width / 2);
  }

  /**
   * Get the component vertical center position.
   */
  public int getCenterY()
  {
    return _Top + (_Height / 2);
  }

  /**
   * Get the component left position.
   */
  public int getLeft()
  {
    return _Left;
  }

  /**
   * Get the component top position.
   */
  public int getTop()
  {
    return _Top;
  }

  /**
   * Get the component width.
   */
  public int getWidth()
  {
    return _Width;
  }

  /**
   * Get the component height.
   */
  public int getHeight()
  {
    return _Height;
  }

  /**
   * Force some verticale advance each "motion" call.
   */
  public void forceVerticalScrolling(int advance)
  {
    if (_VerticalScrollingAdvance != advance)
    {
      _VerticalScrollingForced = (advance != 0);
      _VerticalScrollingAdvance = advance;

      // Only a repaint is requested, because layout does not depend on the advance.
      setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }
  }

  /**
   * Change the component spacing x and y.
   */
  public void setSpacings(int spacingH, int spacingV)
  {
    _ComponentSpacingH = spacingH;
    // Negative spacings are raised to 0.
    if (_ComponentSpacingH < 0)
    {
      _ComponentSpacingH = 0;
    }
    _ComponentSpacingV = spacingV;
    if (_ComponentSpacingV < 0)
    {
      _ComponentSpacingV = 0;
    }

    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
  }

  /**
   * Set the scroll position.
   */
  public void scrollTo(int x, int y)
  {
    if (_ScrollX != x || _ScrollY != y)
    {
      // The drag origin moves with the new scroll position. Level 1 makes the next paint run the
      // full layout over it.
      _OriginalScrollX = x;
      _OriginalScrollY = y;
      _ScrollX = x;
      _ScrollY = y;

      setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
  }

  /**
   * Return the horizontal scroll position.
   */
  public int getScrollX()
  {
    return _ScrollX;
  }

  /**
   * Return the vertical scroll position.
   */
  public int getScrollY()
  {
    return _ScrollY;
  }

  /**
   * Return the horizontal scroll size.
   */
  public int getScrollWidth()
  {
    return _ScrollWidth;
  }

  /**
   * Return the vertical scroll size.
   */
  public int getScrollHeight()
  {
    return _ScrollHeight;
  }

  /**
   * Remove all the components of this scroll pane.
   */
  public void clearComponents()
  {
    _Components.clear();

    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
  }

  /**
   * Add a component in this scroll pane.
   */
  public void addComponent(UiComponent component)
  {
    if (component == null)
    {
      return;
    }

    int nNbComponent = _Components.size();
    for (int nComponent = 0; nComponent < nNbComponent; nComponent += 1)
    {
      // Components are compared by identity, and one already present is not added again.
      if (_Components.get(nComponent) == component)
      {
        return;
      }
    }

    _Components.add(component);

    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
  }

  /**
   * Update inside the component life.
   */
  public void motion(long counter)
  {
    // -- Realize the scroolSpeed.
    if (_State == State.UP && (_ScrollSpeedH != 0 || _ScrollSpeedV != 0))
    {
      // Fling decay divides the speed by 1.3 each frame. For example, a speed of 20 falls below 1
      // and is zeroed after 12 frames. The decay only runs while the pane is not pressed.
      _ScrollSpeedH /= 1.3;
      if (-1.0 < _ScrollSpeedH && _ScrollSpeedH < 1.0)
      {
        _ScrollSpeedH = 0;
      }
      _ScrollSpeedV /= 1.3;
      if (-1.0 < _ScrollSpeedV && _ScrollSpeedV < 1.0)
      {
        _ScrollSpeedV = 0;
      }

      if (_ScrollSpeedH != 0 || _ScrollSpeedV != 0)
      {
        applyScrollSpeed();
      }
    }

    // -- If scroolSpeed == 0 and must do vertical automatical scrolling.
    if (_State == State.UP && _ScrollSpeedV == 0 && _VerticalScrollingForced)
    {
      // The forced advance is applied as a one-frame speed and then cleared, so it neither decays
      // nor adds up. It only runs when there is no vertical fling and no touch.
      _ScrollSpeedV = _VerticalScrollingAdvance;
      applyScrollSpeed();
      _ScrollSpeedV = 0;
    }

    try
    {
      int nNbComponent = _Components.size();
      for (int nComponent = 0; nComponent < nNbComponent; nComponent += 1)
      {
        _Components.get(nComponent).motion(counter);
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Return true if the component must be repainted.
   */
  public boolean mustBeRepainted()
  {
    boolean bRes = true;
    if (_MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE)
    {
      bRes = true;
    }
    else
    {
      try
      {
        int nNbComponent = _Components.size();
        for (int nComponent = 0; nComponent < nNbComponent; nComponent += 1)
        {
          // Any child that needs a repaint makes the whole pane repaint.
          if (_Components.get(nComponent).mustBeRepainted())
          {
            return true;
          }
        }
      }
      catch (Exception ex)
      {
      }
      bRes = false;
    }

    return bRes;
  }

  /**
   * Paint all the Component.
   */
  public void paint(Canvas canvas)
  {
    // -- Start local paint management --.
    computeDisplaying();
    // This is cleared after computeDisplaying, because the low-level stage sets it to true.
    _MustBeRepainted = false;

    // -- Start paint --.
    canvas.save();

    // -- Clip rectangle if possible --.
    try
    {
      // Children drawn partly outside the pane are clipped to its bounds. The save and restore
      // around this undo the clip for later drawing.
      canvas.clipRect(_Position);
    }
    catch (Exception ex)
    {
    }

    try
    {
      int nNbComponent = _Components.size();
      for (int nComponent = 0; nComponent < nNbComponent; nComponent += 1)
      {
        _Components.get(nComponent).paint(canvas);
      }
    }
    catch (Exception ex)
    {
    }

    // -- End clip rectangle if possible --.
    canvas.restore();
  }

  /**
   * Return true if this component is the current selected
   */
  public boolean isFocused()
  {
    return _Focused;
  }

  /**
   * Remove the touch focus of this component.
   */
  public void removeTouchFocus()
  {
    _Focused = false;
  }

  /**
   * Set the component as pressed.
   */
  public void touchPressed(int x, int y)
  {
    // A press outside the pane, or on a disabled pane, drops focus, so later drag and release
    // events are ignored.
    if (!_Enabled || !isOnComponent(x, y))
    {
      _State = State.UP;

      _Focused = false;
    }
    else
    {
      _State = State.DOWN;

      // -- Save information --.
      _OriginalScrollX = _ScrollX;
      _OriginalScrollY = _ScrollY;
      _OriginalTouchX = x;
      _OriginalTouchY = y;
      _MinTouchX = x;
      _MaxTouchX = x;
      _MinTouchY = y;
      _MaxTouchY = y;
      _TouchX = x;
      _TouchY = y;
      _ScrollSpeedH = 0;
      _ScrollSpeedV = 0;

      _Focused = true;
    }
  }

  /**
   * Set the component as released; a touch without scrolling is passed to the components.
   */
  public void touchReleased(int x, int y)
  {
    if (_Focused)
    {
      _MinTouchX = Math.min(_MinTouchX, x);
      _MaxTouchX = Math.max(_MaxTouchX, x);
      _MinTouchY = Math.min(_MinTouchY, y);
      _MaxTouchY = Math.max(_MaxTouchY, y);
      // The scroll test uses the full spread of the gesture, not its final offset, so a drag that
      // returns to its start still counts as a scroll. The release point only widens that spread;
      // the final drag keeps the last dragged position.
      boolean bScrolled = (AppConstant.TOUCH_SCROLL_DETECTION_MINIMUM <= (_MaxTouchX - _MinTouchX)) || (AppConstant.TOUCH_SCROLL_DETECTION_MINIMUM <= (_MaxTouchY - _MinTouchY));

      // -- Apply final scroll --.
      applyDrag();

      _State = State.UP;

      _Focused = false;

      try
      {
        // A tap is passed to the children only when no scroll was detected. The first child that
        // accepts it stops the search.
        if (!bScrolled)
        {
          int nNbComponent = _Components.size();
          for (int nComponent = 0; nComponent < nNbComponent; nComponent += 1)
          {
            if (_Components.get(nComponent).touchPressedAndReleased(x, y))
            {
              break;
            }
          }
        }
      }
      catch (Exception ex)
      {
      }
    }
  }

  /**
   * Scroll the component while the touch is dragged.
   */
  public void touchDragged(int x, int y)
  {
    if (_Focused)
    {
      _State = State.DOWN;

      // -- Save information --.
      _ScrollSpeedH = x - _TouchX;
      _ScrollSpeedV = y - _TouchY;

      // -- Save information --.
      _TouchX = x;
      _TouchY = y;
      _MinTouchX = Math.min(_MinTouchX, x);
      _MaxTouchX = Math.max(_MaxTouchX, x);
      _MinTouchY = Math.min(_MinTouchY, y);
      _MaxTouchY = Math.max(_MaxTouchY, y);

      applyDrag();
    }
  }

  /**
   * Press and release the component at once; return true if it took the touch.
   */
  public boolean touchPressedAndReleased(int x, int y)
  {
    // This returns true only when the press landed on the enabled pane and the release was
    // handled.
    touchPressed(x, y);
    if (_Focused)
    {
      touchReleased(x, y);

      return true;
    }
    return false;
  }
}
