package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one bitmap at its own size at _Left/_Top. It has no motion, so only setter calls trigger a
 * recompute.
 */
public class UicBackground
 implements UiComponent
{		
	// <external value>
	private UicBackground _Instance= this;
	private AppResource _Resource= null;
	private UiActionListener _ActionListener= null;
	private AppSoundManager _SoundManager= null;
	private boolean _Enabled= true;
	private ActionState _ActionState= ActionState.UP;
	private boolean _Focused= false;
	private boolean _Locked= false;
	// </external value>
	
	// <command value>
	private enum State {STARTING, STARTED, ENDED};

	private enum MotionActionType {NONE, RELEASE_COMPONENT, PERFORM_ACTION};
	private long _MotionCurrentCounter= 0;
	private long _MotionStartingCounter= 0;
	private long _MotionEndingCounter= 0;
	private State _State= State.ENDED;
	private MotionActionType _MotionActionType= MotionActionType.NONE;
	// </command value>

	// <model value>
	private int _LevelComputing= LEVEL_COMPUTING_HIGH;
	private boolean _MustBeRepainted= false;
	private Bitmap _Bitmap= null;
	private int _BitmapWidth= 0;
	private int _BitmapHeight= 0;
	private Rect _BitmapSource= new Rect(0, 0, 0, 0);
	private int _Left= 0;
	private int _Top= 0;
	private Rect _Position= new Rect(0, 0, 0, 0);
	// </model value>
	
	public UicBackground(AppResource pResource, AppSoundManager pSoundManager)
	{
		super();
		_Resource= pResource;
		_SoundManager= pSoundManager;
	}// UicBackground
	
	/**
	 * Rect.contains excludes the right and bottom edges, and an empty rect contains nothing.
	 */
	private boolean isOnComponent(int pX, int pY)
	{
		boolean result= false;
		
		try
		{
			result= _Position.contains(pX, pY);
		}catch(Exception ex)
		{
			result= false;
		}// try
		
		return result;
	}// isOnComponent
	
	/**
	 * Only lowers the level, so a pending deeper recompute is never cancelled.
	 */
	private void setDisplayingLevel(int pLevel)
	{
		if (pLevel < _LevelComputing)
			_LevelComputing= pLevel;
	}// setDisplayingLevel

	private void computeDisplaying_HighLevel()
	{
		if (_LevelComputing <= LEVEL_COMPUTING_HIGH)
		{
			_LevelComputing= LEVEL_COMPUTING_MEDIUM;

			// A null bitmap makes the size reads throw, and the size and source then fall back to
			// zero.
			try
			{
				_BitmapWidth= _Bitmap.getWidth();
				_BitmapHeight= _Bitmap.getHeight();
				_BitmapSource= new Rect(0, 0, _BitmapWidth, _BitmapHeight);
			}
			catch(Exception ex)
			{
				_BitmapWidth= 0;
				_BitmapHeight= 0;
				_BitmapSource= new Rect(0, 0, 0, 0);
			}
		}// if
	}// computeDisplaying_HighLevel
	
	private void computeDisplaying_MediumLevel()
	{
		if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM)
		{
			_LevelComputing= LEVEL_COMPUTING_LOW;
			// A new Rect is built each time, so callers holding the old one do not see the move.
			_Position= new Rect(_Left, _Top, _Left + _BitmapWidth, _Top + _BitmapHeight);
		}// if
	}// computeDisplaying_MediumLevel
	
	private void computeDisplaying_LowLevel()
	{
		if (_LevelComputing <= LEVEL_COMPUTING_LOW)
		{
			_LevelComputing= LEVEL_COMPUTING_NONE;
			_MustBeRepainted= true;
		}// if
	}// computeDisplaying_LowLevel
		
	/**
	 * Order matters, because the position needs the bitmap size computed just before it.
	 */
	private void computeDisplaying()
	{
		computeDisplaying_HighLevel();
		computeDisplaying_MediumLevel();
		computeDisplaying_LowLevel();
	}// computeDisplaying

	/**
	 * Compared by reference, so passing the same bitmap again does nothing.
	 */
	public void setBitmap(Bitmap pBitmap)
	{
		if (_Bitmap != pBitmap)
		{
			_Bitmap= pBitmap;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}// if
	}// setBitmap
	
	private enum ActionState {DOWN, UP}
	
	@Override
	public void setActionListener(UiActionListener pListener)
	{
		_ActionListener= pListener;
	}// setActionListener
	
	@Override
	public void setEnabled(boolean pEnabled)
	{
		if (_Enabled != pEnabled)
		{
			_Enabled= pEnabled;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}// if
	}// setEnabled
	
	@Override
	public boolean isEnabled()
	{
		return _Enabled;
	}// isEnabled

	@Override
	public void start()
	{
	}// start

	public void setPosition(int pLeft, int pTop)
	{
		if ((_Left != pLeft) || (_Top != pTop))
		{
			_Left= pLeft;
			_Top= pTop;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}// if
	}// setPosition
	
	@Override
	public void setCenterPosition(int pCenterX, int pCenterY)
	{
	}// setCenterPosition
	
	@Override
	public int getCenterX()
	{
		return 0;
	}// getCenterX
	
	@Override
	public int getCenterY()
	{
		return 0;
	}// getCenterY
	
	/**
	 * Does not recompute, so it returns the last computed value until width, height or paint is
	 * called.
	 */
	@Override
	public int getLeft()
	{
		return _Position.left;
	}// getLeft
	
	@Override
	public int getTop()
	{
		return _Position.top;
	}// getTop

	@Override
	public int getWidth()
	{
		computeDisplaying();
		return _Position.width();
	}// getWidth
	
	@Override
	public int getHeight()
	{
		computeDisplaying();
		return _Position.height();
	}// getHeight
	
	@Override
	public void motion(long pCounter)
	{
	}// motion

	@Override
	public boolean mustBeRepainted()
	{
		// The level stays at 4 after paint, so this stays false until a setter lowers it.
		return (_MustBeRepainted || (_LevelComputing < LEVEL_COMPUTING_NONE));
	}// mustBeRepainted
	
	@Override
	public void paint(Canvas pCanvas)
	{
		computeDisplaying();
		_MustBeRepainted= false;
		
		try
		{			
			// A null bitmap draws nothing, and exceptions are dropped.
			if (_Bitmap != null)
				pCanvas.drawBitmap(_Bitmap, _BitmapSource, _Position, _Resource.bitmapComponentPainter);
		}catch(Exception ex)
		{
			ex= null;
		}// try
	}// paint
	
	@Override
	public boolean isFocused()
	{
		return _Focused;
	}// isFocused
	
	@Override
	public void removeTouchFocus()
	{
		if (_Locked)
		{
		}else if (_Focused)
		{
			// the focus is now lost
			_Focused= false;
			if (_ActionState == ActionState.DOWN)
				_ActionState= ActionState.UP;
		}// if
	}// removeTouchFocus

	@Override
	public void touchPressed(int pX, int pY)
	{
		if (_Locked)
		{
		}else try
		{
			// DOWN means pressed on the component. A press that is off the component or made while
			// disabled always ends as UP and unfocused.
			switch(_ActionState)
			{
				case DOWN:
				{
					if (_Enabled && isOnComponent(pX, pY))
					{
						// in pressed state and command is on component,
						//		the command remains in pressed state
						_Focused= true;
					}else
					{
						// in pressed state and command is not on command button,
						//		return in normal state
						_ActionState= ActionState.UP;
						_Focused= false;
					}// if
				}break;

				case UP:
				{
					if (_Enabled && isOnComponent(pX, pY))
					{
						// normal state and command is on component button,
						//		the component goes in pressed state
						_ActionState= ActionState.DOWN;
						_Focused= true;
					}else
					{
						// normal state and command is not on command,
						//		the component remains in normal state
						_Focused= false;
					}// if
				}break;
			}// switch
		}catch(Exception ex)
		{
			ex= null;
		}// try
	}// touchPressed

	@Override
	public void touchReleased(int pX, int pY)
	{
		if (_Locked)
		{
		}else try
		{
			if (_Focused)
			{
				// component is not active anymore
				_ActionState= ActionState.UP;
				_Focused= false;
			}// if
		}catch(Exception ex)
		{
			ex= null;
		}// try
	}// touchReleased

	@Override
	public void touchDragged(int pX, int pY)
	{
		if (_Locked)
		{
		}else try
		{
			if (_Focused)
			{
				switch(_ActionState)
				{
					case DOWN:
					{
						if (isOnComponent(pX, pY) == false)
							_ActionState= ActionState.UP;
					}break;

					case UP:
					{
						if (isOnComponent(pX, pY))
							_ActionState= ActionState.DOWN;
					}break;
				}// switch
			}else if (_ActionState == ActionState.DOWN)
			{
				_ActionState= ActionState.UP;
			}// if
		}catch(Exception ex)
		{
			ex= null;
		}// try
	}// touchDragged

	@Override
	public boolean touchPressedAndReleased(int pX, int pY)
	{
		// Returns true only when the press landed on the enabled component. In that case the
		// release is applied at once.
		touchPressed(pX, pY);
		if (_Focused)
		{
			touchReleased(pX, pY);
			return true;
		}else
			return false;
	}// touchPressedAndReleased

}// UicBackground
