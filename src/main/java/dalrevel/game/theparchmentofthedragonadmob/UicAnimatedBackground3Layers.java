/*
 * Draws an animated background from three bitmaps: a back image and a front image, both stretched
 * over the component rectangle, and a middle image cut into horizontal bands that each scroll left
 * at their own speed and wrap around. Setters and motion() only store inputs and request a
 * recompute stage. The work runs lazily in computeDisplaying(), called from paint() and the size
 * getters, and it cascades from bitmap sizes through the position rectangle to the per-band source
 * and target strips. Touch methods track a pressed and focused state over the component rectangle.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class UicAnimatedBackground3Layers implements UiComponent {
    private enum State {
        STARTING,
        STARTED,
        ENDED
    }
    private enum ActionState {
        DOWN,
        UP
    }
    private enum MotionActionType {
        NONE,
        RELEASE_COMPONENT,
        PERFORM_ACTION
    }
    private UicAnimatedBackground3Layers _Instance = this;

    private AppResource _Resource = null;
    private UiActionListener _ActionListener = null;
    private AppSoundManager _SoundManager = null;

    private boolean _Enabled = true;

    private State _State = State.ENDED;
    private ActionState _ActionState = ActionState.UP;
    private boolean _Focused = false;
    private boolean _Locked = false;
    private long _MotionCurrentCounter = 0;
    private long _MotionStartingCounter = 0;
    private long _MotionEndingCounter = 0;
    private MotionActionType _MotionActionType = MotionActionType.NONE;

    /**
     * Lowest stage still to be computed. Starting at the high stage makes the first
     * computeDisplaying() measure the bitmaps, place the component and build the strips.
     */
    private int _LevelComputing = LEVEL_COMPUTING_HIGH;
    /**
     * Set when the strips are rebuilt and cleared by paint(), so each rebuild asks for one
     * repaint.
     */
    private boolean _MustBeRepainted = false;

    private Bitmap _BitmapForeground = null;
    private int _BitmapForeground_Width = 0;
    private int _BitmapForeground_Height = 0;
    private Rect _BitmapForeground_Source = new Rect(0, 0, 0, 0);

    private Bitmap _BitmapMiddleground = null;
    private int _BitmapMiddleground_Width = 0;
    private int _BitmapMiddleground_Height = 0;

    private Bitmap _BitmapBackground = null;
    private int _BitmapBackground_Width = 0;
    private int _BitmapBackground_Height = 0;
    private Rect _BitmapBackground_Source = new Rect(0, 0, 0, 0);

    private int _Left = 0;
    private int _Top = 0;
    private int _Width = 0;
    private int _Height = 0;
    private Rect _Position = new Rect(0, 0, 0, 0);

    /**
     * Counter value taken at the first motion() call; zero or less means not yet started. Scroll
     * distance is measured from this value.
     */
    private long _MotionStart = 0;
    private long _MotionCurrent = 0;
    private int _NbLayer = 0;
    /**
     * Per-band scroll speed in middleground pixels per counter unit, and band height in
     * middleground pixels. Bands stack from the top of the image, and the capacity of 20 bounds
     * setMotion().
     */
    private double[] _Layer_Advances = new double[20];
    private int[] _Layer_Heights = new int[20];

    private int _MotionMiddleground_NbStrip = 0;
    /**
     * Each band yields one strip, or two when its offset wraps, so 20 bands need at most 40
     * entries. Only the first _MotionMiddleground_NbStrip entries are valid for the current frame.
     */
    private Rect[] _MotionMiddleground_Sources = new Rect[20 * 2];
    private Rect[] _MotionMiddleground_Targets = new Rect[20 * 2];

    public UicAnimatedBackground3Layers(AppResource resource, AppSoundManager soundManager) {
        _Resource = resource;
        _SoundManager = soundManager;
    }

    /**
     * Returns false if the hit test throws. An unset, empty position rectangle contains no point.
     */
    private boolean isOnComponent(int x, int y) {
        boolean onComponent = false;
        try {
            onComponent = _Position.contains(x, y);
        } catch (Exception e) {
        }
        return onComponent;
    }

    /**
     * Only ever lowers the pending stage, so a request for a lighter recompute never cancels a
     * heavier one that is still pending. computeDisplaying() then runs every stage from the
     * pending one onward.
     */
    private void setDisplayingLevel(int level) {
        if (level < _LevelComputing) {
            _LevelComputing = level;
        }
    }

    /**
     * Runs only when the high stage is pending. It hands on to the medium stage before working, so
     * the later stages follow in the same computeDisplaying() call.
     */
    private void computeDisplaying_HighLevel() {
        if (_LevelComputing > LEVEL_COMPUTING_HIGH) {
            return;
        }
        _LevelComputing = LEVEL_COMPUTING_MEDIUM;
        try {

            // Define the size of the background image
            _BitmapBackground_Width = _BitmapBackground.getWidth();
            _BitmapBackground_Height = _BitmapBackground.getHeight();
            _BitmapBackground_Source = new Rect(0, 0, _BitmapBackground_Width, _BitmapBackground_Height);

            // Define the size of the middleground image
            _BitmapMiddleground_Width = _BitmapMiddleground.getWidth();
            _BitmapMiddleground_Height = _BitmapMiddleground.getHeight();

            // Define the size of the foreground image
            _BitmapForeground_Width = _BitmapForeground.getWidth();
            _BitmapForeground_Height = _BitmapForeground.getHeight();
            _BitmapForeground_Source = new Rect(0, 0, _BitmapForeground_Width, _BitmapForeground_Height);

        } catch (Exception e) {

            // Reached when a bitmap is null. The background is measured first, so a null
            // background skips measuring the other two. Zeroing gives the back and front images
            // empty source rectangles.
            _BitmapBackground_Width = 0;
            _BitmapBackground_Height = 0;
            _BitmapBackground_Source = new Rect(0, 0, 0, 0);

            _BitmapForeground_Width = 0;
            _BitmapForeground_Height = 0;
            _BitmapForeground_Source = new Rect(0, 0, 0, 0);

        }
    }

    /**
     * Rebuilds the destination rectangle from the stored left, top, width and height. paint()
     * stretches the back and front images into it, and the hit test uses it.
     */
    private void computeDisplaying_MediumLevel() {
        if (_LevelComputing > LEVEL_COMPUTING_MEDIUM) {
            return;
        }
        _LevelComputing = LEVEL_COMPUTING_LOW;
        // Position the component
        _Position = new Rect(_Left, _Top, _Left  + _Width, _Top + _Height);
    }

    /**
     * Rebuilds the middleground strips for the current counter and flags a repaint. No strips are
     * produced while the middleground has zero size, which includes the case where it has never
     * been measured.
     */
    private void computeDisplaying_LowLevel() {
        if (_LevelComputing > LEVEL_COMPUTING_LOW) {
            return;
        }
        _LevelComputing = LEVEL_COMPUTING_NONE;

        // The component must be redraw
        _MustBeRepainted = true;

        // Compute the sources and targets to display the layers of the background
        // Compute state is:
        //  nY = at the study layer there is his y-axis
        //  nLayer = the current layer index
        //  nStripOffset = index to decouple into strips the current layer
        //  nLeft, nTop, nRight, nBottom = current strip coordinate

        int nStripOffset = 0;
        int nY = 0;
        int nLeft = 0;
        int nTop = 0;
        int nRight = 0;
        int nBottom = 0;
        double dCount = 0;
        long nCount = 0;
        _MotionMiddleground_NbStrip = 0;
        if (_BitmapMiddleground_Width > 0 && _BitmapMiddleground_Height > 0) {
            for (int nLayer = 0; nLayer < _NbLayer; nLayer++) {
                // Compute the distance travelled by the layer
                dCount = (double) (_MotionCurrent - _MotionStart) * _Layer_Advances[nLayer];
                nCount = (long) dCount;
                // Definition of the source rectangle for add the strip to the canvas
                nStripOffset = (int) (nCount % _BitmapMiddleground_Width);
                // The first strip takes the band from the offset to the right edge (25..100 in the
                // example) and draws it flush left at 0..75, so the band appears shifted left by
                // the offset.
                nLeft = nStripOffset;
                nTop = nY;
                nRight = _BitmapMiddleground_Width;
                nBottom = nY + _Layer_Heights[nLayer];
                // Rect objects are created once per slot and then updated in place on later
                // frames.
                if (_MotionMiddleground_Sources[_MotionMiddleground_NbStrip] == null) {
                    _MotionMiddleground_Sources[_MotionMiddleground_NbStrip] = new Rect(nLeft, nTop, nRight, nBottom);
                } else {
                    _MotionMiddleground_Sources[_MotionMiddleground_NbStrip].left = nLeft;
                    _MotionMiddleground_Sources[_MotionMiddleground_NbStrip].top = nTop;
                    _MotionMiddleground_Sources[_MotionMiddleground_NbStrip].right = nRight;
                    _MotionMiddleground_Sources[_MotionMiddleground_NbStrip].bottom = nBottom;
                }
                // Definition of the target rectangle for add the strip to the canvas
                nLeft = 0;
                // The target keeps the source's vertical span. It is laid out in middleground
                // pixel coordinates from the canvas origin, not inside _Position.
                nRight = _BitmapMiddleground_Width - nStripOffset;
                if (_MotionMiddleground_Targets[_MotionMiddleground_NbStrip] == null) {
                    _MotionMiddleground_Targets[_MotionMiddleground_NbStrip] = new Rect(nLeft, nTop, nRight, nBottom);
                } else {
                    _MotionMiddleground_Targets[_MotionMiddleground_NbStrip].left = nLeft;
                    _MotionMiddleground_Targets[_MotionMiddleground_NbStrip].top = nTop;
                    _MotionMiddleground_Targets[_MotionMiddleground_NbStrip].right = nRight;
                    _MotionMiddleground_Targets[_MotionMiddleground_NbStrip].bottom = nBottom;
                }
                // Set the next strip to display
                _MotionMiddleground_NbStrip += 1;
                // With a zero offset the first strip already covers the full width, so no wrap
                // strip is added.
                if (nStripOffset > 0) {
                    // Definition of the source rectangle for add the strip to the canvas
                    nLeft = 0;
                    // The wrap strip takes the band's left part (0..25 in the example) and draws
                    // it on the right (75..100), filling the gap the shift left open.
                    nRight = nStripOffset;
                    if (_MotionMiddleground_Sources[_MotionMiddleground_NbStrip] == null) {
                        _MotionMiddleground_Sources[_MotionMiddleground_NbStrip] = new Rect(nLeft, nTop, nRight, nBottom);
                    } else {
                        _MotionMiddleground_Sources[_MotionMiddleground_NbStrip].left = nLeft;
                        _MotionMiddleground_Sources[_MotionMiddleground_NbStrip].top = nTop;
                        _MotionMiddleground_Sources[_MotionMiddleground_NbStrip].right = nRight;
                        _MotionMiddleground_Sources[_MotionMiddleground_NbStrip].bottom = nBottom;
                    }
                    // Definition of the target rectangle for add the strip to the canvas
                    nLeft = _BitmapMiddleground_Width - nStripOffset;
                    nRight = _BitmapMiddleground_Width;
                    if (_MotionMiddleground_Targets[_MotionMiddleground_NbStrip] == null) {
                        _MotionMiddleground_Targets[_MotionMiddleground_NbStrip] = new Rect(nLeft, nTop, nRight, nBottom);
                    } else {
                        _MotionMiddleground_Targets[_MotionMiddleground_NbStrip].left = nLeft;
                        _MotionMiddleground_Targets[_MotionMiddleground_NbStrip].top = nTop;
                        _MotionMiddleground_Targets[_MotionMiddleground_NbStrip].right = nRight;
                        _MotionMiddleground_Targets[_MotionMiddleground_NbStrip].bottom = nBottom;
                    }
                    // Set the next strip to display
                    _MotionMiddleground_NbStrip += 1;
                }
                // Move to the next layer
                nY += _Layer_Heights[nLayer];
            }
        }

    }

    /**
     * Stage order matters: each stage lowers the pending level to the next one, so one call
     * completes everything from the requested stage down.
     */
    private void computeDisplaying() {
        computeDisplaying_HighLevel();
        computeDisplaying_MediumLevel();
        computeDisplaying_LowLevel();
    }

    /**
     * Compares by reference, so passing the same three objects again requests nothing. Any change
     * remeasures all three images.
     */
    public void setBitmaps(Bitmap bitmapForeground, Bitmap bitmapMiddleground, Bitmap bitmapBackground) {
        if (_BitmapForeground != bitmapForeground || _BitmapMiddleground != bitmapMiddleground
                || _BitmapBackground != bitmapBackground) {
            _BitmapForeground = bitmapForeground;
            _BitmapMiddleground = bitmapMiddleground;
            _BitmapBackground = bitmapBackground;
            setDisplayingLevel(LEVEL_COMPUTING_HIGH);
        }
    }

    /**
     * Copies at most 20 bands and stops at the first index missing from either array, so _NbLayer
     * is the count actually copied. A null array gives zero bands. Only the strips are recomputed.
     */
    public void setMotion(int nbLayer, double[] layerAdvances, int[] layerHeights) {
        _NbLayer = 0;
        for (int nLayer = 0; nLayer < nbLayer; nLayer += 1) {
            if (nLayer < 20) {
                try {
                    _Layer_Advances[_NbLayer] = layerAdvances[_NbLayer];
                    _Layer_Heights[_NbLayer] = layerHeights[_NbLayer];
                    _NbLayer += 1;
                } catch (Exception e) {
                    break;
                }
            } else {
                break;
            }
        }
        setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }

    @Override
    public void setActionListener(UiActionListener actionListener) {
        _ActionListener = actionListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A change requests the full recompute. The flag also gates whether touchPressed() can
        // take focus.
        if (_Enabled != enabled) {
            _Enabled = enabled;
            setDisplayingLevel(LEVEL_COMPUTING_HIGH);
        }
    }

    @Override
    public boolean isEnabled() {
        return _Enabled;
    }

    @Override
    public void start() {

    }

    public void setPosition(int left, int top, int width, int height) {
        // Any change requests the full recompute. _Position follows only after the next
        // computeDisplaying().
        if (_Left != left || _Top != top || _Width != width || _Height != height) {
            _Left = left;
            _Top = top;
            _Width = width;
            _Height = height;
            setDisplayingLevel(LEVEL_COMPUTING_HIGH);
        }
    }

    @Override
    public void setCenterPosition(int centerX, int centerY) {

    }

    @Override
    public int getCenterX() {
        return 0;
    }

    @Override
    public int getCenterY() {
        return 0;
    }

    @Override
    public int getLeft() {
        // Returns the last computed rectangle without computing first, unlike getWidth() and
        // getHeight(). It can therefore lag behind a recent setPosition().
        return _Position.left;
    }

    @Override
    public int getTop() {
        return _Position.top;
    }

    @Override
    public int getWidth() {
        // Applies any pending position before measuring.
        computeDisplaying();
        return _Position.width();
    }

    @Override
    public int getHeight() {
        computeDisplaying();
        return _Position.height();
    }

    @Override
    public void motion(long counter) {
        // Translate the source rectangles for push the background to left
        if (_MotionStart <= 0) {
            _MotionStart = counter;
            _MotionCurrent = counter;
        }
        if (_MotionCurrent != counter) {
            _MotionCurrent = counter;
        }
        // Requests the strip stage even when the counter did not change, so mustBeRepainted()
        // reports true after every call until the next paint().
        setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }

    @Override
    public boolean mustBeRepainted() {
        // True while a stage is still to be computed, or when a repaint was requested.
        return _MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE;
    }

    @Override
    public void paint(Canvas canvas) {
        // Compute the displaying
        computeDisplaying();

        // Notify the component is repainted
        _MustBeRepainted = false;

        // Draw the component
        try {
            // Paint the background
            if (_BitmapBackground != null) {
                // The back and front images are stretched from their full size into _Position. The
                // middleground strips between them use equal-sized source and target rectangles,
                // so they are drawn unscaled.
                canvas.drawBitmap(_BitmapBackground, _BitmapBackground_Source, _Position, _Resource.bitmapComponentPainter);
            }
            // Paint the strip
            for (int nStrip = 0; nStrip < _MotionMiddleground_NbStrip; nStrip += 1) {
                canvas.drawBitmap(_BitmapMiddleground, _MotionMiddleground_Sources[nStrip], _MotionMiddleground_Targets[nStrip], _Resource.bitmapComponentPainter);
            }
            // Paint the foreground
            if (_BitmapForeground != null) {
                canvas.drawBitmap(_BitmapForeground, _BitmapForeground_Source, _Position, _Resource.bitmapComponentPainter);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isFocused() {
        return _Focused;
    }

    @Override
    public void removeTouchFocus() {
        // Drops focus and any pressed state unless locked.
        if (!_Locked) {
            if (_Focused) {
                _Focused = false;
                if (_ActionState == ActionState.DOWN) {
                    _ActionState = ActionState.UP;
                }
            }
        }
    }

    @Override
    public void touchPressed(int x, int y) {
        try {
            if (_Locked) {
                return;
            }
            // A press on the enabled component enters or stays in DOWN with focus. A press
            // elsewhere, or while disabled, clears focus and, from DOWN, returns to UP.
            switch (_ActionState) {
                case DOWN:
                    if (_Enabled && isOnComponent(x, y)) {
                        _Focused = true;
                    } else {
                        _ActionState = ActionState.UP;
                        _Focused = false;
                    }
                    break;
                case UP:
                    if (_Enabled && isOnComponent(x, y)) {
                        _ActionState = ActionState.DOWN;
                        _Focused = true;
                    } else {
                        _Focused = false;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void touchReleased(int x, int y) {
        if (_Locked) {
            return;
        }
        // Release only resets the press and the focus; nothing else is notified.
        if (_Focused) {
            try {
                _ActionState = ActionState.UP;
                _Focused = false;

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void touchDragged(int x, int y) {
        if (_Locked) {
            return;
        }
        try {
            // While focused, dragging off the component clears the pressed state and dragging back
            // on restores it, and focus is kept throughout. Without focus, a leftover DOWN state
            // is cleared.
            if (_Focused) {
                switch (_ActionState) {
                    case DOWN:
                        if (!isOnComponent(x, y)) {
                            _ActionState = ActionState.UP;
                        }
                        break;
                    case UP:
                        if (isOnComponent(x, y)) {
                            _ActionState = ActionState.DOWN;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (_ActionState == ActionState.DOWN) {
                    _ActionState = ActionState.UP;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean touchPressedAndReleased(int x, int y) {
        // Reports whether the press landed on the enabled component; if it did, the press is
        // released at once.
        touchPressed(x, y);
        if (_Focused) {
            touchReleased(x, y);
            return true;
        }
        return false;
    }

}
