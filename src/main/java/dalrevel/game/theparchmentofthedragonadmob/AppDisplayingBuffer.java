package dalrevel.game.theparchmentofthedragonadmob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * <p>
 * <b>AppDisplayingBuffer</b> is a class which contains all the display actions.<br>
 * It's in charge of the management of the image buffer which prepares the actual display.
 * </p>
 */
public class AppDisplayingBuffer
{
  /**
   * Interface of the command<br>
   */
  private static interface Command
  {
    /** the type of the command */
    public CommandType getType();
  }

  /**
   * Types of command<br>
   */
  private static enum CommandType
  {
    /** SwapBuffers command type */
    SWAP_BUFFERS
    /** GetCanvas command type */,
    GET_CANVAS
    /** GetPainter command type */,
    GET_PAINTER
    /** PaintView command type */,
    PAINT_VIEW
  }

  /**
   * Display swap management.<br>
   */
  private static class SwapBuffers implements Command
  {
    public CommandType getType()
    {
      return CommandType.SWAP_BUFFERS;
    }
  }
  
  /**
   * Canvas getter.<br>
   */
  private static class GetCanvas implements Command
  {
    public CommandType getType()
    {
      return CommandType.GET_CANVAS;
    }

    public Canvas canvas = null;
  }
  
  /**
   * Painter getter.<br>
   */
  private static class GetPainter implements Command
  {
    public CommandType getType()
    {
      return CommandType.GET_PAINTER;
    }

    public Paint painter = null;
  }

  /**
   * Paint view.<br>
   */
  private static class PaintView implements Command
  {
    public PaintView(Canvas c, int w, int h)
    {
      canvas = c;
      width = w;
      height = h;
    }
    
    public CommandType getType()
    {
      return CommandType.PAINT_VIEW;
    }

    public Canvas canvas = null;
    public int width = 0;
    public int height = 0;
  }
  
  /** Double buffer or not? */
  private boolean _DoubleBuffer = true;

  /** Index of the buffer during image construction */
  private int _BufferToBuild = -1;
  /** Index of the buffer displayed on screen */
  private int _BufferToDisplay = -1;

  /** Array of the buffer for the graphic content */
  private Bitmap[] _BitmapBuffer = new Bitmap[2];
  /** Array of the drawing context which allows the drawing in the buffers */
  private Canvas[] _BitmapCanvas = new Canvas[2];
  /** Array of the paint descriptor used corresponding to each buffer */
  private Paint[] _BitmapPainter = new Paint[2];

  /** Top black band */
  private Rect _BlackBandTop = null;
  /** Bottom black band */
  private Rect _BlackBandBottom = null;
  /** Left black band */
  private Rect _BlackBandLeft = null;
  /** Right black band */
  private Rect _BlackBandRight = null;
  /** Black band painter */
  private Paint _BlackBandPainter = null;
  
  /** Width of the view */
  private int _ViewWidth = 0;
  /** Height of the view */
  private int _ViewHeight = 0;
  /** Area of the view where the buffer is displayed */
  private Rect _ViewSize = null;

  /**
   * Main constructor.
   *
   * @param context object which represents the global infos about the application context
   */
  public AppDisplayingBuffer(Context context)
  {
    // Counts the buffers that are ready. The next bitmap always goes into slot nNbBuffer, so a
    // failed creation leaves both the count and the slot unchanged.
    int nNbBuffer = 0;

    _BitmapBuffer[0] = null;
    _BitmapBuffer[1] = null;

    try
    {
      // create the first buffer, if possible
      _BitmapBuffer[nNbBuffer] = Bitmap.createBitmap(AppConstant.BUFFER_WIDTH, AppConstant.BUFFER_HEIGHT, Bitmap.Config.ARGB_8888);
      if (_BitmapBuffer[nNbBuffer] != null)
      {
        // this is the case, so prepare the drawing
        _BitmapCanvas[nNbBuffer] = new Canvas(_BitmapBuffer[nNbBuffer]);
        _BitmapPainter[nNbBuffer] = new Paint();
        
        _BitmapPainter[nNbBuffer].setAntiAlias(true);
        _BitmapPainter[nNbBuffer].setDither(true);

        // create an empty image
        _BitmapCanvas[nNbBuffer].drawColor(Color.BLACK);
          
        // validate the creation
        nNbBuffer++;
      }
    }
    catch (Exception e)
    {
      // in any case, set the reference to null
      _BitmapBuffer[nNbBuffer] = null;
    }

    // If the first bitmap could not be made, both indexes stay at -1. getCanvas and getPainter
    // then return null and paint draws nothing, so callers must handle a null canvas.
    if (nNbBuffer != 1)
    {
      _DoubleBuffer = false;
    }
    else
    {
      // the first buffer could be created, so initialize the indexes
      _BufferToBuild = 0;
      // Single buffer: drawing and display share buffer 0, so a paint may show a partly drawn
      // image.
      _BufferToDisplay = 0;
      
      if (_DoubleBuffer)
      {
        try
        {
          // try to build a second buffer
          _BitmapBuffer[nNbBuffer] = Bitmap.createBitmap(AppConstant.BUFFER_WIDTH, AppConstant.BUFFER_HEIGHT, Bitmap.Config.ARGB_8888);

          // check again the cretion result
          if (_BitmapBuffer[nNbBuffer] != null)
          {
            // to be sure, prepare the drawing
            _BitmapCanvas[nNbBuffer] = new Canvas(_BitmapBuffer[nNbBuffer]);
            _BitmapPainter[nNbBuffer] = new Paint();

            _BitmapPainter[nNbBuffer].setAntiAlias(true);
            _BitmapPainter[nNbBuffer].setDither(true);

            // create an empty image
            _BitmapCanvas[nNbBuffer].drawColor(Color.BLACK);
            
            // validate the creation
            nNbBuffer++;
          }
        }
        catch (Exception e)
        {
          // in any case, set the reference to null
          _BitmapBuffer[nNbBuffer] = null;
        }

        // If the second bitmap fails, the object keeps working on buffer 0 alone, and both indexes
        // are already 0.
        if (nNbBuffer != 2)
        {
          _DoubleBuffer = false;
        }
        else
        {
          // Initialize the indexes for double buffering
          _BufferToBuild = 0;
          // The build and display indexes must differ for the swap to hide the image still under
          // construction.
          _BufferToDisplay = 1;
        }
      }
    }
  }

  /** Swap of the display buffers (only if double buffering, otherwise nothing to do) */
  private void _swapBuffers()
  {
    // In single-buffer mode both indexes are 0, so skipping the exchange changes nothing.
    if (_DoubleBuffer)
    {
      int nSwap = _BufferToBuild;
      
      _BufferToBuild = _BufferToDisplay;
      _BufferToDisplay = nSwap;
    }
  }
  
  /**
   * Getter of the canvas over the buffer to build.<br>
   * If double buffer, the canvas is renewed each time an image is completely computed.
   * But if not, each call return the same drawing context, so the same buffer.
   *
   * @return the drawing context to use to update the next image
   */
  private Canvas _getCanvas()
  {
    // A negative index means no buffer was created.
    return (_BufferToBuild < 0) ? null : _BitmapCanvas[_BufferToBuild];
  }

  /**
   * Getter of the descriptor of the drawing properties of the buffer to build.<br>
   * If double buffer, the properties are changed each time an image is completely computed.
   * But if not, each call return the same drawing descriptor.
   *
   * @return the paint descriptor to use during the new image construction
   */
  private Paint _getPainter()
  {
    return (_BufferToBuild < 0) ? null : _BitmapPainter[_BufferToBuild];
  }

  /**
   * Displaying on the view the last buffer which is fully constructed.<br>
   * If no double buffer, this is the current buffer.
   *
   * @param canvas
   *        the drawing context used to display in the view.
   * @param width
   *        the new width of the view. The buffer will be zoomed according to this size.
   * @param height
   *        the new height of the view. The buffer will be zoomed according to this size.
   */
  private void _paintView(Canvas canvas, int width, int height)
  {
    boolean bBlackBands;
    int nWidth, nHeight, nX, nY;

    // No buffer exists, so the view is left untouched.
    if (_BufferToDisplay < 0)
    {
      return;
    }

    // Any failure while drawing is caught and dropped, so a paint never throws to its caller.
    // _ViewWidth and _ViewHeight start at 0, so the first paint with a non-empty size computes the
    // display area. The bands and _ViewSize are then reused until the size changes.
    try
    {
      // If the dispay area changed, recompute the destination area of the displayed bitmap
      if ((_ViewWidth != width) || (_ViewHeight != height))
      {
        // Get the new size of the view in which the buffer must be displayed
        _ViewWidth = width;
        _ViewHeight = height;

        // Initially, the new buffer width is the one of the view
        nWidth = width;
        // Fit to the view width, keeping the buffer's aspect ratio. Example with an 800x480 buffer
        // in a 1280x800 view: 480*1280/800 = 768, which fits in 800.
        nHeight = AppConstant.BUFFER_HEIGHT * width / AppConstant.BUFFER_WIDTH;

        // If the size is not suitable, instead, take the height of the view
        if (nHeight > _ViewHeight)
        {
          // A black band will be added left and right
          nHeight = height;
          // Too tall, so fit to the height instead. Example, 800x480 in 1280x720: the first try
          // gives 768 > 720, so the width becomes 800*720/480 = 1200 and the bands are 40 pixels
          // left and right.
          nWidth = AppConstant.BUFFER_WIDTH * height / AppConstant.BUFFER_HEIGHT;
        }

        // In both case, center the view in the display area
        nX = (_ViewWidth - nWidth) / 2;
        // Integer division puts any odd leftover pixel in the bottom or right band. Example: 768
        // centered in 801 gives a top band of 16 and a bottom band of 17.
        nY = (_ViewHeight - nHeight) / 2;

        // Reset the view area of the buffer
        _ViewSize = new Rect(nX, nY, nX + nWidth, nY + nHeight);

        // Reset flag to recompute black bands
        bBlackBands = false;

        // Top band
        _BlackBandTop = null;
        // A centered image leaves a gap on at most one pair of opposite sides, so the other pair
        // stays null; an exact fit has no band.
        if (_ViewSize.top > 0)
        {
          bBlackBands = true;
          _BlackBandTop = new Rect(0, 0, _ViewWidth, _ViewSize.top);
        }

        // Bottom band
        _BlackBandBottom = null;
        if (_ViewSize.bottom < _ViewHeight)
        {
          bBlackBands = true;
          _BlackBandBottom = new Rect(0, _ViewSize.bottom, _ViewWidth, _ViewHeight);
        }

        // Left band
        _BlackBandLeft = null;
        if (_ViewSize.left > 0)
        {
          bBlackBands = true;
          _BlackBandLeft = new Rect(0, 0, _ViewSize.left, _ViewHeight);
        }

        // Right band
        _BlackBandRight = null;
        if (_ViewSize.right < _ViewWidth)
        {
          bBlackBands = true;
          _BlackBandRight = new Rect(_ViewSize.right, 0, _ViewWidth, _ViewHeight);
        }

        // Paint black bands if needed
        if (bBlackBands)
        {
          // Build the black paint descriptor
          _BlackBandPainter = new Paint();
          _BlackBandPainter.setStyle(Paint.Style.FILL);
          _BlackBandPainter.setAntiAlias(false);
          _BlackBandPainter.setDither(false);
          _BlackBandPainter.setColor(Color.BLACK);
        }
        else
        {
          // Nothing to do: no black band to draw
          _BlackBandPainter = null;
        }
      }

      // Drawing the black bands if needed
      if (_BlackBandTop != null)
      {
        // The painter is null only when every band is null, so it is never used while null.
        canvas.drawRect(_BlackBandTop, _BlackBandPainter);
      }
      if (_BlackBandBottom != null)
      {
        canvas.drawRect(_BlackBandBottom, _BlackBandPainter);
      }
      if (_BlackBandLeft != null)
      {
        canvas.drawRect(_BlackBandLeft, _BlackBandPainter);
      }
      if (_BlackBandRight != null)
      {
        canvas.drawRect(_BlackBandRight, _BlackBandPainter);
      }

      // copy in the canvas the correct buffer
      canvas.drawBitmap(_BitmapBuffer[_BufferToDisplay], AppConstant.BUFFER_SIZE, _ViewSize, _BitmapPainter[_BufferToDisplay]);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Displaying command executer.<br>
   * It uses mutual exclusion between the callers.
   * 
   * @param command command to execute (may be null!)
   */
  private synchronized void executeCommand(Command command)
  {
    // Every public operation goes through this one synchronized method, so a buffer swap never
    // runs while a paint or a canvas or painter lookup is in progress. A null command is ignored.
    if (command != null)
    {
      switch(command.getType())
      {
        case SWAP_BUFFERS:
          _swapBuffers();
        break;

        case GET_CANVAS:
          ((GetCanvas) command).canvas = _getCanvas();
        break;

        case GET_PAINTER:
          ((GetPainter) command).painter = _getPainter();
        break;

        case PAINT_VIEW:
          // for the execution, we need the current value of the display
          PaintView paintCommand = (PaintView) command;
          
          // The size comes with each command, so a resized view takes effect on the next paint.
          _paintView(paintCommand.canvas, paintCommand.width, paintCommand.height);
        break;
      }
    }
  }

  /** Destruction of the buffers when destroying the application */
  public void onDestroy()
  {
    // finally clears each slot even if recycle throws, so the loop still reaches the second
    // buffer.
    for (int nBuffer=0 ; nBuffer < 2 ; nBuffer++)
    {
      try
      {
        if (_BitmapBuffer[nBuffer] != null)
        {
          _BitmapBuffer[nBuffer].recycle();
        }
      }
      finally
      {
        // once set to null, the buffer will not be referenced anymore
        _BitmapBuffer[nBuffer] = null;
      }
    }
    
    // Give a chance to run the finalization
    try
    {
      // This is only a request to the VM; nothing here waits for memory to be freed.
      System.gc();
    }
    catch(Exception e) {}
  }
  
  /**
   * Reset of the buffers.<br>
   * It draws a black screen on them.
   */
  public void reset()
  {
    // security is taken into account to prevent the any exit error in this case.
    for (int nCanvas=0 ; nCanvas < 2 ; nCanvas++)
    {
      // Each canvas has its own try, so a failure on the first does not stop the second from being
      // cleared. Slots never created are skipped.
      try
      {
        // just draw a black thing on it
        if (_BitmapCanvas[nCanvas] != null)
        {
           _BitmapCanvas[nCanvas].drawColor(Color.BLACK);
        }
      }
      catch (Exception e)
      {
      }
    }
  }
  
  /** Swapping of the buffers, so completing the image drawing */
  public void swapBuffers()
  {
    // Build the command
    Command command = new SwapBuffers();

    // Send the command
    executeCommand(command);
  }

  /**
   * Getter of the current canvas.
   * 
   * @return the current drawing context;
   */
  public Canvas getCanvas()
  {
    // Build the command
    GetCanvas command = new GetCanvas();

    // Send the command
    executeCommand(command);

    // Get the result
    return command.canvas;
  }
  
  /**
   * Getter of the current painter.
   * 
   * @return the current drawing paint descriptor;
   */
  public Paint getPainter()
  {
    // Build the command
    GetPainter command = new GetPainter();

    // Send the command
    executeCommand(command);

    // Get the result
    return command.painter;
  }
 
  /**
   * Display the buffer onto the specified canvas.
   * 
   * @param canvas
   *        the drawing context used to display in the current view.
   * @param width
   *        the new width of the current view. The buffer will be zoomed according to this size.
   * @param height
   *        the new height of the current view. The buffer will be zoomed according to this size.
   */
  public void paint(Canvas canvas, int width, int height)
  {
    // Build the command
    PaintView command = new PaintView(canvas, width, height);
    
    // Send the command
    executeCommand(command);
  }

  /**
   * Translation of the horizontal position of the graphic world into the display world (it is in the image which is actually DISPlAYed).
   *
   * @param dXGfx
   *        Horizontal position of the graphic world (in pixels).
   *
   * @return the equivalent horizontal position in the display world (in pixels).
   */
  public int horizontalGfxToDsp(double dXGfx)
  {
    // Maps a position in the view to buffer pixels, clamped to 0..BUFFER_WIDTH inclusive. Before
    // the first paint _ViewSize is null, so the caught exception makes the result 0. A zero-width
    // area gives an infinite or NaN quotient rather than an exception, and the clamp or the int
    // cast turns it into BUFFER_WIDTH or 0.
    int nXDsp;

    // By default, no display (in case of errors or invalid positions)
    nXDsp = 0;
    
    // Checked operatios (with positions mistakes are to be expected)
    try
    {
      // Check the relative position
      dXGfx = (dXGfx - _ViewSize.left) * AppConstant.BUFFER_WIDTH / _ViewSize.width();

      // Translation according to the ratio
      // Undisplayed points (outside position) are kept hidden
      if (dXGfx < 0.0)
      {
        nXDsp = 0;
      }
      else if (dXGfx > AppConstant.BUFFER_WIDTH)
      {
        nXDsp = AppConstant.BUFFER_WIDTH;
      }
      else
      {
        // Example, area left 40 and width 1200 with an 800-wide buffer: view x 640 gives
        // (640-40)*800/1200 = 400. Points in the left band clamp to 0.
        nXDsp = (int)dXGfx;
      }
    }
    catch(Exception e) {}

    return nXDsp;
  }
  
  /**
   * Translation of the vertical position of the graphic world into the display world (it is in the image which is actually DISPlAYed).
   *
   * @param dYGfx
   *        Vertical position of the graphic world (in pixels).
   *
   * @return the equivalent vertical position in the display world (in pixels).
   */
  public int verticalGfxToDsp(double dYGfx)
  {
    // Same mapping as the horizontal case on the vertical axis, clamped to 0..BUFFER_HEIGHT and
    // giving 0 before the first paint.
    int nYDsp;

    // By default, no display (in case of errors or invalid positions)
    nYDsp = 0;
    
    // Checked operatios (with positions mistakes are to be expected)
    try
    {
      // Check the relative position
      dYGfx = (dYGfx - _ViewSize.top) * AppConstant.BUFFER_HEIGHT / _ViewSize.height();

      // Translation according to the ratio
      // Undisplayed points (outside position) are kept hidden
      if (dYGfx < 0.0)
      {
        nYDsp = 0;
      }
      else if (dYGfx > AppConstant.BUFFER_HEIGHT)
      {
        nYDsp = AppConstant.BUFFER_HEIGHT;
      }
      else
      {
        nYDsp = (int)dYGfx;
      }
    }
    catch(Exception e) {}

    return nYDsp;
  }
  
  /**
   * Translation of the horizontal position of the display world (with that position in the image which is actually DISPlAYed) into the graphic world.
   *
   * @param nXDsp
   *        Horizontal position in the display world (in pixels).
   *
   * @return the equivalent horizontal position in the graphic world (in pixels).
   */
  public double horizontalDspToGfx(int nXDsp)
  {
    // Maps buffer pixels to a view position; the double cast keeps the fraction. Example, left 40,
    // width 1200, buffer 800 wide: 400 gives 40 + 400*1200/800 = 640. Before the first paint the
    // null _ViewSize leads to 0.0.
    double dXGfx;

    // Checked operatios (with positions mistakes are to be expected)
    try
    {
      // Translation according to the ratio
      dXGfx = _ViewSize.left + ((double) nXDsp) * _ViewSize.width() / AppConstant.BUFFER_WIDTH;

      // Keep visible all the pixels which are displayed (by real or zoom)
      if (dXGfx < 0.0)
      {
        dXGfx = 0.0;
      }
      else if (dXGfx > _ViewSize.right)
      {
        dXGfx = _ViewSize.right;
      }
    }
    catch(Exception e)
    {
      dXGfx = 0.0;
    }

    return dXGfx;
  }
  
  /**
   * Translation of the vertical position of the display world (with that position in the image which is actually DISPlAYed) into the graphic world.
   *
   * @param nYDsp
   *        Vertical position in the display world (in pixels).
   *
   * @return the equivalent vertical position in the graphic world (in pixels).
   */
  public double verticalDspToGfx(int nYDsp)
  {
    // Vertical counterpart, clamped to 0..the area bottom, giving 0.0 before the first paint.
    double dYGfx;

    // Checked operatios (with positions mistakes are to be expected)
    try
    {
      // Translation according to the ratio
      dYGfx = _ViewSize.top + ((double) nYDsp) * _ViewSize.height() / AppConstant.BUFFER_HEIGHT;

      // Keep visible all the pixels which are displayed (by real or zoom)
      if (dYGfx < 0.0)
      {
        dYGfx = 0.0;
      }
      else if (dYGfx > _ViewSize.bottom)
      {
        dYGfx = _ViewSize.bottom;
      }
    }
    catch(Exception e)
    {
      dYGfx = 0.0;
    }

    return dYGfx;
  }
}
