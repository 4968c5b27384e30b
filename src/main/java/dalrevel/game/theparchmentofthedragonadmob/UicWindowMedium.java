/*
 * Draws a non-interactive window image, centred on a point, taken from a horizontal strip of four
 * equal-width frames: the enabled image, the disabled image, a mask, and a background mask.
 * Setters only lower a shared computing level. Getters and paint then call computeDisplaying,
 * which runs three stages in order: frame rectangles and offscreen buffer, then position, then the
 * repaint flag. Each stage runs only while the level is still at or below its threshold, and then
 * moves the level one step on. When a background bitmap is given, paint composites the background,
 * the mask and the frame in a buffer before drawing it; touch, motion and blink calls do nothing.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class UicWindowMedium implements UiComponent
{
    /**
     * Number of frames side by side in the strip; each frame is the bitmap width divided by this.
     */
    final private int NB_IMAGE = 4;
    
    private UicWindowMedium _Instance = this;
    
    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////
    
    public UicWindowMedium(AppResource resource, AppSoundManager soundManager)
    {
        _Resource = resource;
        _SoundManager = soundManager;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // UicWindowMedium fields
    ///////////////////////////////////////////////////////////////////////////
    
    private AppResource _Resource = null;
    private UiActionListener _ActionListener = null;
    
    private AppSoundManager _SoundManager = null;

    private boolean _Enabled = true;
    
    /**
     * Starts at high so the first getter or paint computes everything; the code treats a lower
     * level as more work pending.
     */
    private int _LevelComputing = LEVEL_COMPUTING_HIGH;
    private boolean _MustBeRepainted = false;
    private boolean _Displayed = true;

    private Bitmap _Bitmap = null;
    private int _BitmapWidth = 0;
    private int _BitmapHeight = 0;
    /**
     * Frame rectangles in the strip: slice 0 is the enabled image, 1 the disabled image, 2 a mask,
     * 3 the background mask.
     */
    private Rect _BitmapSource = new Rect(0,0,0,0);
    private Rect _BitmapSourceDisabled = new Rect(0,0,0,0);
    private Rect _BitmapSourceMask = new Rect(0,0,0,0);
    private Rect _BitmapSourceMaskBackground = new Rect(0,0,0,0);
    private Bitmap _BitmapBackground = null;

    /**
     * True only when a background bitmap exists and the buffer was built; paint chooses the
     * composited or the direct path from it.
     */
    private boolean _BufferAvailable = false;
    private Bitmap _Buffer = null;
    private Paint _BufferPainter = null;
    private Canvas _BufferCanvas = null;
    private Rect _BufferTarget = new Rect(0,0,0,0);
    
    /**
     * Set by setCenterPosition; left, top, size and _Position are derived from it in the medium
     * stage.
     */
    private int _CenterX = 0;
    private int _CenterY = 0;
    private int _Left = 0;
    private int _Top = 0;
    private int _Width = 0;
    private int _Height = 0;
    private Rect _Position = new Rect(0,0,0,0);
    
    ///////////////////////////////////////////////////////////////////////////
    // UicWindowMedium private methods
    ///////////////////////////////////////////////////////////////////////////

    private void setDisplayingLevel(int level)
    {
        // Keeps the smallest request, so a pending full recompute isn't downgraded: setBitmap
        // (high) then setCenterPosition (medium) leaves the level at high.
        if(level < _LevelComputing) _LevelComputing = level;
    }
    
    private void computeDisplaying_HighLevel()
    {
        if(_LevelComputing > LEVEL_COMPUTING_HIGH) return;
        _LevelComputing = LEVEL_COMPUTING_MEDIUM;

        // Compute Buffer
        
        _BufferAvailable = false;
        
        try
        {
            // Integer division drops any remainder: a 403-pixel-wide strip gives 100-pixel frames,
            // with slices at x 0, 100, 200 and 300.
            _BitmapWidth = _Bitmap.getWidth() / NB_IMAGE;
            _BitmapHeight = _Bitmap.getHeight();
            _BitmapSource = new Rect(0, 0, _BitmapWidth, _BitmapHeight);
            _BitmapSourceDisabled = new Rect(_BitmapWidth, 0, 2 * _BitmapWidth, _BitmapHeight);
            _BitmapSourceMask = new Rect(2* _BitmapWidth, 0, 3 * _BitmapWidth, _BitmapHeight);
            _BitmapSourceMaskBackground = new Rect(3* _BitmapWidth, 0, 4 * _BitmapWidth, _BitmapHeight);
            
            if(_BitmapBackground != null)
            {
                _Buffer = Bitmap.createBitmap(_BitmapWidth, _BitmapHeight, Bitmap.Config.ARGB_8888);
                // Marks the buffer usable only if it is at least one frame in size.
                if(_BitmapWidth <= _Buffer.getWidth() && _BitmapHeight <= _Buffer.getHeight())
                {
                    _BufferPainter = new Paint();
                    _BufferPainter.setAntiAlias(true);
                    _BufferPainter.setDither(true);
                    _BufferCanvas = new Canvas(_Buffer);
                    _BufferTarget = new Rect(0, 0, _BitmapWidth, _BitmapHeight);
                    
                    _BufferAvailable = true;
                }
            }
        }
        catch (Exception e)
        {
            // A failure such as a null _Bitmap collapses every slice to empty and drops the
            // buffer, so paint falls back to the direct path.
            _BitmapWidth = 0;
            _BitmapHeight = 0;
            _BitmapSource = new Rect(0, 0, 0, 0);
            _BitmapSourceDisabled = new Rect(0, 0, 0, 0);
            _BitmapSourceMask = new Rect(0, 0, 0, 0);
            _BitmapSourceMaskBackground = new Rect(0, 0, 0, 0);

            _BufferAvailable = false;
            _Buffer = null;
            _BufferPainter = null;
            _BufferCanvas = null;
        }
    }

    private void computeDisplaying_MediumLevel()
    {
        if(_LevelComputing > LEVEL_COMPUTING_MEDIUM) return;
        _LevelComputing = LEVEL_COMPUTING_LOW;
        
        // Compute Position
        
        try
        {
            _Width = _BitmapWidth;
            _Height = _BitmapHeight;
            
            // Example: centre (200,150) with a 100x60 frame gives left 150, top 120 and _Position
            // (150,120,250,180).
            _Left = _CenterX - _Width / 2;
            _Top = _CenterY - _Height / 2;
            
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
        if(_LevelComputing > LEVEL_COMPUTING_LOW) return;
        _LevelComputing = LEVEL_COMPUTING_NONE;
        
        // Setting
        
        _MustBeRepainted = true;
    }
    
    /**
     * Order matters: the position needs the frame size from the high stage, and the repaint flag
     * is set only after both.
     */
    private void computeDisplaying()
    {
        computeDisplaying_HighLevel();
        computeDisplaying_MediumLevel();
        computeDisplaying_LowLevel();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // UicWindowMedium public methods
    ///////////////////////////////////////////////////////////////////////////

    
    public void setBitmap(Bitmap bitmapComponent, Bitmap bitmapBackground)
    {
        // Compares by reference, so passing the same component bitmap with a different background
        // is ignored.
        if(_Bitmap == bitmapComponent) return;
        
        _Bitmap = bitmapComponent;
        _BitmapBackground = bitmapBackground;
        
        setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // UiComponent implementation
    ///////////////////////////////////////////////////////////////////////////
    
    @Override public void setActionListener(UiActionListener actionListener)
    {
        _ActionListener = actionListener;
    }
    
    @Override public void setEnabled(boolean enabled)
    {
        if(_Enabled == enabled) return;

        _Enabled = enabled;
        
        // Lowering the level makes mustBeRepainted report true, so the next paint shows the other
        // slice.
        setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
    
    @Override public boolean isEnabled()
    {
        return _Enabled;
    }
    
    @Override public void start()
    {
    }
    
    public void setBlinking(boolean blink)
    {
    }
    
    @Override public void setCenterPosition(int centerX, int centerY)
    {
        if(_CenterX == centerX && _CenterY == centerY) return;
        _CenterX = centerX;
        _CenterY = centerY;
        
        setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
    
    @Override public int getCenterX()
    {
        return _CenterX;
    }
    
    @Override public int getCenterY()
    {
        return _CenterY;
    }
    
    @Override public int getLeft()
    {
        // Every geometry getter first flushes pending stages, so it never returns stale values.
        computeDisplaying();
        return _Left;
    }
    
    @Override public int getTop()
    {
        computeDisplaying();
        return _Top;
    }
    
    @Override public int getWidth()
    {
        computeDisplaying();
        return _Width;
    }
    
    @Override public int getHeight()
    {
        computeDisplaying();
        return _Height;
    }
    
    @Override public void motion(long counter)
    {
    }
    
    @Override public boolean mustBeRepainted()
    {
        // Also true while any stage is pending, not only after the low stage has set the flag.
        return _MustBeRepainted || (_LevelComputing < LEVEL_COMPUTING_NONE);
    }
    
    @Override public void paint(Canvas canvas)
    {
        // Computing
        
        computeDisplaying();
        
        // Data Copying
        
        _MustBeRepainted = false;
        
        // Read once into a local so the whole paint uses one value.
        final boolean displayed = _Displayed;
        
        // CALCULATING

        try
        {
            // Displaying
            
            if(displayed && _Bitmap != null)
            {
                // Composited path: copy the part of the background bitmap under _Position into the
                // buffer, using the same rectangle as on screen. DST_IN then keeps those pixels
                // only where the background-mask slice is opaque. The enabled or disabled slice is
                // drawn over that, and the buffer is finally drawn at _Position.
                if(_BufferAvailable)
                {
                    Rect rctSource = null;
                    if(_Enabled) rctSource = _BitmapSource;
                    else rctSource = _BitmapSourceDisabled;

                    // Set mask mode
                
                    _BufferPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    
                    // Copy background in buffer
                    
                    _BufferCanvas.drawBitmap(_BitmapBackground, _Position, _BufferTarget, _Resource.bitmapComponentPainter);

                    // Mask background in buffer

                    _BufferCanvas.drawBitmap(_Bitmap, _BitmapSourceMaskBackground, _BufferTarget, _BufferPainter);
                
                    // Copy image in buffer
                    
                    _BufferCanvas.drawBitmap(_Bitmap, rctSource, _BufferTarget, _Resource.bitmapComponentPainter);
                        
                    // Display buffer
                        
                    canvas.drawBitmap(_Buffer, _BufferTarget, _Position, _Resource.bitmapComponentPainter);
                }
                else
                {
                    // Without a buffer, the frame goes straight onto the canvas with no background
                    // behind it.
                    Rect rctSource = null;
                    if(_Enabled) rctSource = _BitmapSource;
                    else rctSource = _BitmapSourceDisabled;
                    canvas.drawBitmap(_Bitmap, rctSource, _Position, _Resource.bitmapComponentPainter);
                }
            }
        }
        catch (Exception e)
        {
        }
    }
    
    @Override public boolean isFocused()
    {
        // Never takes focus, so a view routing a touch passes on to the next component.
        return false;
    }
    
    @Override public void removeTouchFocus()
    {
    }
    
    @Override public void touchPressed(int x, int y)
    {
    }
    
    @Override public void touchReleased(int x, int y)
    {
    }
    
    @Override public void touchDragged(int x, int y)
    {
    }
    
    @Override public boolean touchPressedAndReleased(int x, int y)
    {
        return false;
    }
}
