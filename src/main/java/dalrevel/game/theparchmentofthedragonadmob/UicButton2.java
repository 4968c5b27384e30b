/*
 * A touch button drawn from one horizontal strip of five equal frames: up, down, disabled, a hit
 * mask whose pure white pixels mark where a touch counts, and a mask applied to the backdrop
 * behind the button. Setters only lower _LevelComputing; each getter and paint call
 * computeDisplaying, which redoes the work from that level down. The touch handlers switch between
 * UP and DOWN. A release locks the button and records a pending action. motion() settles that
 * action once the frame counter reaches the ending counter, and only then notifies the listener
 * and unlocks.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class UicButton2 implements UiComponent
{
	// VARIABLES
	private final int NB_IMAGE = 5;
	
	/**
	 * Passed to the listener from motion so it receives this button as the source.
	 */
	private UicButton2 _Instance = this;
	
	private AppResource _Resource = null;
	private UiActionListener _ActionListener = null;
	private AppSoundManager _SoundManager = null;

	private boolean _Enabled = true;
	private ActionState _ActionState = ActionState.UP;	
	private boolean _Focused = false;
	private boolean _Locked = false;
	private boolean _Blink = false;
	
	/**
	 * Set from each motion tick; touchPressed copies it to the starting counter and adds
	 * MOTION_NB_FRAME_PER_SECOND/4 to get the ending counter, so the pressed look lasts at least a
	 * quarter second of frames.
	 */
	private long _MotionCurrentCounter = 0;
	private long _MotionStartingCounter = 0;
	private long _MotionEndingCounter = 0;
	private MotionActionType _MotionActionType = MotionActionType.NONE;
	
	private int _LevelComputing = LEVEL_COMPUTING_HIGH;	// 1=Bitmap sources have to be computed / 2=Size and position have to be computed / 3=Repaint has to be requested / 4=Up to date
	/**
	 * Raised by the low level step and cleared by paint, so one repaint is reported per change.
	 */
	private boolean _MustBeRepainted = false;
	private boolean _Displayed = true;

	private Bitmap _Bitmap = null;
	private int _BitmapWidth = 0;
	private int _BitmapHeight = 0;
	private Rect _BitmapSourceUp = new Rect(0,0,0,0);
	private Rect _BitmapSourceDown = new Rect(0,0,0,0);
	private Rect _BitmapSourceDisabled = new Rect(0,0,0,0);
	private Rect _BitmapSourceMask = new Rect(0,0,0,0);
	private Rect _BitmapSourceMaskBackground = new Rect(0,0,0,0);
	private Bitmap _BitmapBackground = null;
	
	private boolean _BufferAvailable = false;
	private Bitmap _Buffer = null;
	private Paint _BufferPainter = null;
	private Canvas _BufferCanvas = null;
	private Rect _BufferTarget = new Rect(0,0,0,0);

	private int _CenterX = 0;
	private int _CenterY = 0;
	private int _Left = 0;
	private int _Top = 0;
	private int _Width = 0;
	private int _Height = 0;
	private Rect _Position = new Rect(0,0,0,0);
	
	// CONSTRUCTOR
	public UicButton2(
		AppResource resource,
		AppSoundManager soundManager
		)
	{
		_Resource = resource;
		_SoundManager = soundManager;
	}

	// METHODES	
	private boolean isOnComponent(int x, int y)
	{
		// Converts screen coordinates to frame coordinates and samples the mask frame: with left
		// 100 and top 50, a touch at (130,60) reads pixel (mask.left+30, 10). Only pure white
		// counts and alpha is ignored; any exception, such as a null bitmap, yields false.
		boolean onComponent = false;
		
		try
		{
			if(_BitmapSourceMask==null)
			{
				onComponent = _Position.contains(x, y);
			}
			else
			{
				int nX = x-_Left;
				int nY = y-_Top;

				// Keeps getPixel inside one frame so a touch never samples a neighbouring frame.
				if(nX>=0 && _BitmapWidth>nX && nY>=0 && _BitmapHeight>nY)
				{
					int nPixel=_Bitmap.getPixel(_BitmapSourceMask.left+nX, nY);

					if(Color.red(nPixel)==255 && Color.green(nPixel)==255 && Color.blue(nPixel)==255)
					{
						onComponent = true;
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return(onComponent);
	}

	private void setDisplayingLevel(int level)
	{
		// Only lowers the level, so a pending HIGH recomputation survives a later request for LOW,
		// as setBlinking makes.
		if(level<_LevelComputing)
		{
			_LevelComputing = level;
		}
	}

	private void computeDisplaying_HighLevel()
	{
		// Sets the next level before the work, so repeated calls do nothing. If the bitmap is null
		// the catch resets every rectangle to empty and drops the buffer, and later steps then
		// give a zero-size button.
		if(_LevelComputing<=LEVEL_COMPUTING_HIGH)
		{
			_LevelComputing = LEVEL_COMPUTING_MEDIUM;

			_BufferAvailable = false;
			
			try
			{
				_BitmapWidth = _Bitmap.getWidth() / NB_IMAGE;
				_BitmapHeight = _Bitmap.getHeight();
				
				_BitmapSourceUp = new Rect(0,0,_BitmapWidth,_BitmapHeight); 
				_BitmapSourceDown = new Rect(_BitmapWidth,0,_BitmapWidth*2,_BitmapHeight); 
				_BitmapSourceDisabled = new Rect(_BitmapWidth*2,0,_BitmapWidth*3,_BitmapHeight); 
				_BitmapSourceMask = new Rect(_BitmapWidth*3,0,_BitmapWidth*4,_BitmapHeight); 
				_BitmapSourceMaskBackground = new Rect(_BitmapWidth*4,0,_BitmapWidth*5,_BitmapHeight);

				// An offscreen buffer one frame in size is built only when a background exists;
				// paint uses it to compose the backdrop under the button.
				if(_BitmapBackground!=null)
				{
					// Initialize buffer component
					_Buffer = Bitmap.createBitmap(_BitmapWidth,_BitmapHeight,Bitmap.Config.ARGB_8888);
					
					if(_BitmapWidth>_Buffer.getWidth() || _BitmapHeight>_Buffer.getHeight())
					{
						// Size of buffer component is insufficient
					}
					else
					{
						_BufferPainter = new Paint();
						_BufferPainter.setAntiAlias(true);
						_BufferPainter.setDither(true);
			
						_BufferCanvas = new Canvas(_Buffer);
						
						_BufferTarget = new Rect(0,0,_BitmapWidth,_BitmapHeight);
						
						_BufferAvailable = true;
					}
				}
			}
			catch(Exception e)
			{
				_BitmapWidth = 0;
				_BitmapHeight = 0;
				_BitmapSourceUp = new Rect(0,0,0,0); 
				_BitmapSourceDown = new Rect(0,0,0,0); 
				_BitmapSourceDisabled = new Rect(0,0,0,0);
				_BitmapSourceMask = new Rect(0,0,0,0); 
				_BitmapSourceMaskBackground = new Rect(0,0,0,0);

				_BufferAvailable = false;
				_Buffer = null;
				_BufferPainter = null;
				_BufferCanvas = null;
			}
		}
	}
	
	/**
	 * Centres the frame on the centre point with integer halving: width 101 at x 200 gives left
	 * 150 and right 251.
	 */
	private void computeDisplaying_MediumLevel()
	{
		if(_LevelComputing<=LEVEL_COMPUTING_MEDIUM)
		{
			_LevelComputing = LEVEL_COMPUTING_LOW;
			
			try
			{
				_Width = _BitmapWidth;
				_Height = _BitmapHeight;
				
				_Left = _CenterX - _Width/2;
				_Top = _CenterY - _Height/2;
				
				_Position = new Rect(_Left, _Top, _Left+_Width, _Top+_Height);
			}
			catch(Exception e)
			{
				_Left = 0;
				_Top = 0;
				_Position = new Rect(0,0,0,0);
			}
		}
	}
	
	/**
	 * Marks the button for repainting without recomputing geometry.
	 */
	private void computeDisplaying_LowLevel()
	{
		if(_LevelComputing<=LEVEL_COMPUTING_LOW)
		{
			_LevelComputing = LEVEL_COMPUTING_NONE;
			
			_MustBeRepainted = true;
		}
	}

	/**
	 * Must run in this order: each step sets the level the next one checks, so a HIGH request
	 * falls through all three.
	 */
	private void computeDisplaying()
	{
		computeDisplaying_HighLevel();
		computeDisplaying_MediumLevel();
		computeDisplaying_LowLevel();
	}

	/**
	 * Compares only the component bitmap; passing the same component with a new background leaves
	 * the stored background unchanged.
	 */
	public void setBitmap(Bitmap bitmapComponent, Bitmap bitmapBackground)
	{
		if(_Bitmap!=bitmapComponent)
		{	
			_Bitmap = bitmapComponent;
			_BitmapBackground = bitmapBackground;
	
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}
	
	@Override public void setActionListener(UiActionListener actionListener)
	{
		_ActionListener = actionListener;
	}

	@Override public void setEnabled(boolean enabled)
	{
		if(_Enabled!=enabled)
		{
			_Enabled = enabled;
			
			// Triggers the full HIGH recomputation, which rebuilds the rectangles and buffer.
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}

	@Override public boolean isEnabled()
	{
		return(_Enabled);
	}

	@Override public void start()
	{
		// No action needed
	}
	
	public void setBlinking(boolean blink)
	{
		if(_Blink!=blink)
		{
			_Blink = blink;
		
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
	}

	@Override public void setCenterPosition(int centerX, int centerY)
	{
		if(_CenterX!=centerX || _CenterY!=centerY)
		{
			_CenterX = centerX;
			_CenterY = centerY;
	
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
	}

	@Override public int getCenterX()
	{
		return(_CenterX);
	}

	@Override public int getCenterY()
	{
		return(_CenterY);
	}

	@Override public int getLeft()
	{
		computeDisplaying();
		
		return(_Left);
	}

	@Override public int getTop()
	{
		computeDisplaying();

		return(_Top);
	}

	@Override public int getWidth()
	{
		computeDisplaying();
		
		return(_Width);
	}

	@Override public int getHeight()
	{
		computeDisplaying();
		
		return(_Height);
	}

	/**
	 * Called once per frame with a rising counter; drives both blinking and the completion of a
	 * pending press.
	 */
	@Override public void motion(long counter)
	{
		_MotionCurrentCounter = counter;

		if(_Blink)
		{
			boolean displayed = true;
			
			// Hides the button for the first MOTION_NB_FRAME_PER_BLINKING frames of each
			// MOTION_NB_FRAME_PER_SECOND cycle and shows it for the rest.
			if(_MotionCurrentCounter%AppConstant.MOTION_NB_FRAME_PER_SECOND<AppConstant.MOTION_NB_FRAME_PER_BLINKING)
			{
				displayed = false;
			}
			if(_Displayed!=displayed)
			{
				_Displayed = displayed;
				
				setDisplayingLevel(LEVEL_COMPUTING_LOW);
			}
		}
		else if(_Displayed==false)
		{
			_Displayed = true;

			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
		
		// Waits for the ending counter set at press time; if the release comes after it, the
		// action completes on the next tick.
		if(_MotionActionType!=MotionActionType.NONE && _MotionEndingCounter<=_MotionCurrentCounter)
		{
			if(_ActionState!=ActionState.UP)
			{
				_ActionState = ActionState.UP;
			
				setDisplayingLevel(LEVEL_COMPUTING_LOW);
			}
			if(_MotionActionType==MotionActionType.PERFORM_ACTION)
			{
				try
				{
					if(_ActionListener!=null)
					{
						// Sound plays only when a listener exists; exceptions from the sound or
						// the listener are swallowed so the unlock below still runs.
						if(_SoundManager!=null) _SoundManager.playSound(AppSoundManager.BUTTON_PUSHED);
						
						_ActionListener.actionPerformed(_Instance);
					}
				}
				catch(Exception e)
				{
				}
			}

			// Unlock the component
			_Focused = false;
			_Locked = false;
			
			_MotionActionType = MotionActionType.NONE;
		}
	}

	@Override public boolean mustBeRepainted()
	{
		// Also true while any level is pending, so a setter change is reported before paint
		// recomputes it.
		return(_MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE);
	}

	@Override public void paint(Canvas canvas)
	{
		computeDisplaying();
		
		_MustBeRepainted = false;
		
		// Copied once so one paint call uses a single visibility value.
		boolean displayed = _Displayed;
		
		try
		{
			if(displayed && _Bitmap!=null)
			{
				// Source frame is chosen by state; a disabled button always shows the disabled
				// frame whatever its action state.
				Rect rctSource = null;

				if(_Enabled)
				{
					switch(_ActionState)
					{
						case DOWN:
							rctSource = _BitmapSourceDown;
							break;
						case UP:
							rctSource = _BitmapSourceUp;
							break;
					}
				}
				else
				{
					rctSource = _BitmapSourceDisabled;
				}
				
				// Copies the backdrop under _Position into the buffer, keeps it only where the
				// background mask frame has alpha (DST_IN), draws the button frame over it, and
				// then draws the result to the screen.
				if(_BufferAvailable)
				{
					_BufferPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					_BufferCanvas.drawBitmap(_BitmapBackground, _Position, _BufferTarget, _Resource.bitmapComponentPainter);
					_BufferCanvas.drawBitmap(_Bitmap, _BitmapSourceMaskBackground, _BufferTarget, _BufferPainter);
					_BufferCanvas.drawBitmap(_Bitmap, rctSource, _BufferTarget, _Resource.bitmapComponentPainter);

					canvas.drawBitmap(_Buffer, _BufferTarget, _Position, _Resource.bitmapComponentPainter);
				}
				else
				{
					canvas.drawBitmap(_Bitmap, rctSource, _Position, _Resource.bitmapComponentPainter);
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	@Override public boolean isFocused()
	{
		return(_Focused);
	}

	/**
	 * Ignored while a release is pending, so motion alone ends that state.
	 */
	@Override public void removeTouchFocus()
	{
		if(!_Locked && _Focused)
		{
			_Focused = false;

			if(_ActionState==ActionState.DOWN)
			{
				_ActionState = ActionState.UP;
				
				setDisplayingLevel(LEVEL_COMPUTING_LOW);
			}
		}
	}

	/**
	 * A press on the hit area of an enabled UP button shows DOWN and starts the timing; a press
	 * elsewhere clears focus, and one elsewhere while DOWN also returns to UP.
	 */
	@Override public void touchPressed(int x, int y)
	{
		try
		{
			if(!_Locked)
			{
				switch(_ActionState)
				{
					case UP:
						if(_Enabled && isOnComponent(x, y))
						{
							_ActionState = ActionState.DOWN;
							_MotionStartingCounter = _MotionCurrentCounter;
							_MotionEndingCounter = _MotionStartingCounter+AppConstant.MOTION_NB_FRAME_PER_SECOND/4;
							
							setDisplayingLevel(LEVEL_COMPUTING_LOW);

							_Focused = true;
						}
						else
						{
							_Focused = false;
						}
						break;
					case DOWN:
						if(_Enabled && isOnComponent(x, y))
						{
							_Focused = true;
						}
						else
						{
							_ActionState = ActionState.UP;
							
							setDisplayingLevel(LEVEL_COMPUTING_LOW);

							_Focused = false;
						}
						break;					
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Any release that changes state locks the button and records an action that motion completes.
	 * A focused release inside the hit area performs the action; one outside a DOWN button only
	 * returns it to UP. An unfocused DOWN button is released without an action.
	 */
	@Override public void touchReleased(int x, int y)
	{
		try
		{
			if(!_Locked)
			{
				if(_Focused)
				{
					switch(_ActionState)
					{
						case UP:
							if(isOnComponent(x, y))
							{
								_ActionState = ActionState.DOWN;
					
								setDisplayingLevel(LEVEL_COMPUTING_LOW);
								
								_Locked = true;
								_MotionActionType = MotionActionType.PERFORM_ACTION;
							}
							break;
						case DOWN:
							if(isOnComponent(x, y))
							{
								_Locked = true;
								_MotionActionType = MotionActionType.PERFORM_ACTION;
							}
							else
							{
								_Locked = true;
								_MotionActionType = MotionActionType.RELEASE_COMPONENT;							
							}
							break;
					}
				}
				else if(_ActionState==ActionState.DOWN)
				{
					_Locked = true;
					_MotionActionType = MotionActionType.RELEASE_COMPONENT;							
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * While focused the look follows the finger into and out of the hit area; without focus a DOWN
	 * button returns to UP.
	 */
	@Override public void touchDragged(int x, int y)
	{
		try
		{
			if(!_Locked)
			{
				if(_Focused)
				{
					switch(_ActionState)
					{
						case UP:
							if(isOnComponent(x, y))
							{
								_ActionState = ActionState.DOWN;
								
								setDisplayingLevel(LEVEL_COMPUTING_LOW);
							}
							break;
						case DOWN:
							if(isOnComponent(x, y)==false)
							{
								_ActionState = ActionState.UP;
								
								setDisplayingLevel(LEVEL_COMPUTING_LOW);
							}
							break;
					}
				}
				else if(_ActionState==ActionState.DOWN)
				{
					_ActionState = ActionState.UP;
					
					setDisplayingLevel(LEVEL_COMPUTING_LOW);
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Returns true when the press gained focus, after also running the release at the same point.
	 */
	@Override public boolean touchPressedAndReleased(int x, int y)
	{
		touchPressed(x, y);
		if(_Focused)
		{
			touchReleased(x, y);
			return(true);
		}
		else return(false);
	}
	
	// SUBCLASS
	private enum ActionState
	{
		DOWN,
		UP
	}
	
	/**
	 * NONE means nothing is pending; RELEASE_COMPONENT returns to UP without notifying the
	 * listener, PERFORM_ACTION notifies it.
	 */
	private enum MotionActionType
	{
		NONE,
		RELEASE_COMPONENT,
		PERFORM_ACTION
	}
}
