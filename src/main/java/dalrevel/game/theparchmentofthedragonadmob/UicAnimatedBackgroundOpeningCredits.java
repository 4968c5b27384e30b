/*
 * Draws an animated opening-credits scene on a canvas: a background bitmap at its own size, a
 * horizontal band of a foreground bitmap that scrolls left and wraps around, and a two-frame
 * sprite, also cut from the foreground bitmap, that moves on an ellipse. Setters and motion() only
 * lower a computing level, and the work is put off until computeDisplaying runs, which paint and
 * the size getters call. Each stage of computeDisplaying drops the level into the next stage's
 * range, so a high-level request runs all three stages. Touch methods keep a pressed/up state and
 * a focus flag, and hit-test against the rectangle from the last computation.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class UicAnimatedBackgroundOpeningCredits
 implements UiComponent
{		
	// <constant value>
	private final int BITMAP_MOUNTAIN_SOURCE_TOP= 650;
	private final int BITMAP_MOUNTAIN_SOURCE_BOTTOM= 800;
	/**
	 * Target rows equal source rows, so the 150-pixel band keeps its vertical place on screen.
	 */
	private final int BITMAP_MOUNTAIN_TARGET_TOP= 650;
	private final int BITMAP_MOUNTAIN_TARGET_BOTTOM= 800;
	/**
	 * Two sprite frames sit stacked in the foreground bitmap, each 480x325: frame 0 at top 0 and
	 * frame 1 at top 325.
	 */
	private final int[] BITMAP_DRAGON_SOURCE_LEFT= {0, 0};
	private final int[] BITMAP_DRAGON_SOURCE_TOP= {0, 325};
	private final int BITMAP_DRAGON_SOURCE_WIDTH= 480;
	private final int BITMAP_DRAGON_SOURCE_HEIGHT= 325;
	/**
	 * Centre of the sprite's ellipse, which has a horizontal radius of 10 and a vertical radius of
	 * 50, so the sprite bobs mostly up and down.
	 */
	private final int MOTION_DRAGON_CENTER_X= AppConstant.BUFFER_WIDTH / 2;
	private final int MOTION_DRAGON_CENTER_Y= (AppConstant.BUFFER_HEIGHT /2) + 20;
	private final int MOTION_DRAGON_RADIUS_H= 10;
	private final int MOTION_DRAGON_RADIUS_V= 50;
	// </constant value>

	// <external value>
	private UicAnimatedBackgroundOpeningCredits _Instance= this;
	private AppResource _Resource= null;
	private UiActionListener _ActionListener= null;
	private AppSoundManager _SoundManager= null;
	private boolean _Enabled= true;
	private ActionState _ActionState= ActionState.UP;
	private boolean _Focused= false;
	private boolean _Locked= false;
	// </external value>

	// <model value>
	private int _LevelComputing= LEVEL_COMPUTING_HIGH;
	private boolean _MustBeRepainted= false;
	private Bitmap _BitmapForeground= null;
	private int _BitmapForeground_Width= 0;
	private Bitmap _BitmapBackground= null;
	private int _BitmapBackground_Width= 0;
	private int _BitmapBackground_Height= 0;
	private Rect _BitmapBackground_Source= new Rect(0, 0, 0, 0);
	/**
	 * Counter seen at the first motion() call; the elapsed count (current minus start) drives both
	 * the scroll offset and the sprite angle.
	 */
	private long _MotionStart= 0;
	private long _MotionCurrent= 0;
	private Rect _MotionDragon_Source= new Rect(0, 0, 0, 0);
	private Rect _MotionDragon_Target= new Rect(0, 0, 0, 0);
	/**
	 * Scroll distance in pixels for each counter tick.
	 */
	private int _MotionMountain_Advance= 1;
	/**
	 * How many entries of the two strip arrays are valid (1 or 2); paint draws only that many.
	 */
	private int _MotionMountain_NbStrip= 0;
	private Rect[] _MotionMountain_Sources= new Rect[2];
	private Rect[] _MotionMountain_Targets= new Rect[2];
	private int _Left= 0;
	private int _Top= 0;
	private int _Width= 0;
	private int _Height= 0;
	private Rect _Position= new Rect(0, 0, 0, 0);
	// </model value>
	
	public UicAnimatedBackgroundOpeningCredits(AppResource pResource, AppSoundManager pSoundManager)
	{
		super();
		_Resource= pResource;
		_SoundManager= pSoundManager;
	}// UicAnimatedBackgroundOpeningCredits
	
	/**
	 * _Position is updated only by computeDisplaying, so a position set after the last paint or
	 * size query is not yet seen here.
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
	 * Keeps the lowest level asked for, so a pending full recompute is never cut back to a smaller
	 * one by a later request.
	 */
	private void setDisplayingLevel(int pLevel)
	{
		if (pLevel < _LevelComputing)
			_LevelComputing= pLevel;
	}// setDisplayingLevel
	
	/**
	 * If either bitmap is null, the exception path zeroes every size, including the background's
	 * size even when the background itself is valid.
	 */
	private void computeDisplaying_HighLevel()
	{
		if (_LevelComputing <= LEVEL_COMPUTING_HIGH)
		{
			_LevelComputing= LEVEL_COMPUTING_MEDIUM;

			try
			{
				_BitmapBackground_Width= _BitmapBackground.getWidth();
				_BitmapBackground_Height= _BitmapBackground.getHeight();
				_BitmapBackground_Source= new Rect(0, 0, _BitmapBackground_Width, _BitmapBackground_Height);
				_BitmapForeground_Width= _BitmapForeground.getWidth();
			}
			catch(Exception ex)
			{
				_BitmapBackground_Width= 0;
				_BitmapBackground_Height= 0;
				_BitmapBackground_Source= new Rect(0, 0, 0, 0);
				_BitmapForeground_Width= 0;
			}
		}// if
	}// computeDisplaying_HighLevel
	
	/**
	 * Bounds come from the background bitmap alone; the foreground size does not affect them.
	 */
	private void computeDisplaying_MediumLevel()
	{
		if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM)
		{
			_LevelComputing= LEVEL_COMPUTING_LOW;
			
			_Width= _BitmapBackground_Width;
			_Height= _BitmapBackground_Height;
			_Position.left = _Left;
			_Position.top = _Top;
			_Position.right = _Left + _Width;
			_Position.bottom = _Top + _Height;
		}// if
	}// computeDisplaying_MediumLevel
	
	// perform motion
	private void computeDisplaying_LowLevel()
	{
		if (_LevelComputing <= LEVEL_COMPUTING_LOW)
		{
			_LevelComputing= LEVEL_COMPUTING_NONE;
			_MustBeRepainted= true;
			_MotionMountain_NbStrip= 0;
			
			int nSourceLeft, nSourceRight;
			int nTargetLeft, nTargetRight;
			
			// Example: the counter ran from 100 to 600 with advance 1, so nCount is 500; with a
			// 480-wide foreground the offset below is 500 % 480 = 20.
			long nCount= (_MotionCurrent - _MotionStart) * _MotionMountain_Advance;
			// no foreground bitmap: no scrolling
			int nStripOffset= (_BitmapForeground_Width > 0) ? (int)(nCount % _BitmapForeground_Width) : 0;

			// source first strip
			nSourceLeft= nStripOffset;
			nSourceRight= _BitmapForeground_Width;
			if (_MotionMountain_Sources[0] == null)
				_MotionMountain_Sources[0]= new Rect(nSourceLeft
					, BITMAP_MOUNTAIN_SOURCE_TOP
					, nSourceRight
					, BITMAP_MOUNTAIN_SOURCE_BOTTOM);
			else
			{
				_MotionMountain_Sources[0].left= nSourceLeft;
				_MotionMountain_Sources[0].top= BITMAP_MOUNTAIN_SOURCE_TOP;
				_MotionMountain_Sources[0].right= nSourceRight;
				_MotionMountain_Sources[0].bottom= BITMAP_MOUNTAIN_SOURCE_BOTTOM;
			}// if
			
			// target first strip
			nTargetLeft= 0;
			// With offset 20 and width 480, strip 0 copies source x 20..480 to target x 0..460.
			// Strip 1 below copies source x 0..20 to target x 460..480, so the band wraps without
			// a gap.
			nTargetRight= _BitmapForeground_Width - nStripOffset;
			if (_MotionMountain_Targets[0] == null)
				_MotionMountain_Targets[0]= new Rect(nTargetLeft, BITMAP_MOUNTAIN_TARGET_TOP, nTargetRight, BITMAP_MOUNTAIN_TARGET_BOTTOM);
			else
			{
				_MotionMountain_Targets[0].left= nTargetLeft;
				_MotionMountain_Targets[0].top= BITMAP_MOUNTAIN_TARGET_TOP;
				_MotionMountain_Targets[0].right= nTargetRight;
				_MotionMountain_Targets[0].bottom= BITMAP_MOUNTAIN_TARGET_BOTTOM;
			}// if
			
			_MotionMountain_NbStrip= 1;
			// With offset 0 only strip 0 is drawn.
			if (nStripOffset > 0)
			{
				// source second strip
				nSourceLeft= 0;
				nSourceRight= nStripOffset;
				if (_MotionMountain_Sources[1] == null)
					_MotionMountain_Sources[1]= new Rect(nSourceLeft, BITMAP_MOUNTAIN_SOURCE_TOP, nSourceRight, BITMAP_MOUNTAIN_SOURCE_BOTTOM);
				else
				{
					_MotionMountain_Sources[1].left= nSourceLeft;
					_MotionMountain_Sources[1].top= BITMAP_MOUNTAIN_SOURCE_TOP;
					_MotionMountain_Sources[1].right= nSourceRight;
					_MotionMountain_Sources[1].bottom= BITMAP_MOUNTAIN_SOURCE_BOTTOM;
				}// if
				
				// target second strip
				nTargetLeft= _BitmapForeground_Width - nStripOffset;
				nTargetRight= _BitmapForeground_Width;
				if (_MotionMountain_Targets[1] == null)
					_MotionMountain_Targets[1]= new Rect(nTargetLeft, BITMAP_MOUNTAIN_TARGET_TOP, nTargetRight, BITMAP_MOUNTAIN_TARGET_BOTTOM);
				else
				{
					_MotionMountain_Targets[1].left= nTargetLeft;
					_MotionMountain_Targets[1].top= BITMAP_MOUNTAIN_TARGET_TOP;
					_MotionMountain_Targets[1].right= nTargetRight;
					_MotionMountain_Targets[1].bottom= BITMAP_MOUNTAIN_TARGET_BOTTOM;
				}// if
				
				_MotionMountain_NbStrip= 2;
			}// if
			
				// angle
				double dAngle= ((_MotionCurrent - _MotionStart) % 360) * Math.PI * 2.0f / 360.0f;
				// Elapsed ticks mod 360 are taken as degrees and turned into radians, giving one
				// full turn every 360 ticks. Example: elapsed 90 gives pi/2, so cos is 0 and sin
				// is 1, and the centre is (CENTER_X, CENTER_Y + 50).
				double dCenterX= Math.cos(dAngle)* MOTION_DRAGON_RADIUS_H + MOTION_DRAGON_CENTER_X;
				double dCenterY= Math.sin(dAngle)* MOTION_DRAGON_RADIUS_V + MOTION_DRAGON_CENTER_Y;
				// The target has the same size as a source frame, so the sprite is drawn unscaled
				// and centred on the point on the ellipse.
				_MotionDragon_Target.left= (int)dCenterX - (BITMAP_DRAGON_SOURCE_WIDTH / 2);
				_MotionDragon_Target.right= _MotionDragon_Target.left + BITMAP_DRAGON_SOURCE_WIDTH;
				_MotionDragon_Target.top= (int)dCenterY - (BITMAP_DRAGON_SOURCE_HEIGHT/ 2);
				_MotionDragon_Target.bottom= _MotionDragon_Target.top + BITMAP_DRAGON_SOURCE_HEIGHT;
				
				// The frame is chosen by the parity of the raw counter rather than the elapsed
				// count, so the two frames alternate on every tick.
				if (_MotionCurrent % 2 == 0)
				{
					_MotionDragon_Source.left= BITMAP_DRAGON_SOURCE_LEFT[0];
					_MotionDragon_Source.right= _MotionDragon_Source.left + BITMAP_DRAGON_SOURCE_WIDTH;
					_MotionDragon_Source.top= BITMAP_DRAGON_SOURCE_TOP[0];
					_MotionDragon_Source.bottom= _MotionDragon_Source.top + BITMAP_DRAGON_SOURCE_HEIGHT;
				}else
				{
					_MotionDragon_Source.left= BITMAP_DRAGON_SOURCE_LEFT[1];
					_MotionDragon_Source.right= _MotionDragon_Source.left + BITMAP_DRAGON_SOURCE_WIDTH;
					_MotionDragon_Source.top= BITMAP_DRAGON_SOURCE_TOP[1];
					_MotionDragon_Source.bottom= _MotionDragon_Source.top + BITMAP_DRAGON_SOURCE_HEIGHT;
				}// if
		}// if
	}// computeDisplaying_LowLevel
		
	/**
	 * The order matters: the medium stage uses the sizes from the high stage, and the low stage
	 * runs last.
	 */
	private void computeDisplaying()
	{
		computeDisplaying_HighLevel();
		computeDisplaying_MediumLevel();
		computeDisplaying_LowLevel();
	}// computeDisplaying

	private enum ActionState {
		DOWN, UP
	}// ActionState

	public void setBitmaps(Bitmap pBitmapBackground, Bitmap pBitmapForeground)
	{
		// Compares by reference, so passing the same bitmap objects again does not force a
		// recompute.
		if ((_BitmapForeground != pBitmapForeground) || (_BitmapBackground != pBitmapBackground))
		{
			_BitmapForeground= pBitmapForeground;
			_BitmapBackground= pBitmapBackground;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}// if
	}// setBitmaps
	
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

	/**
	 * The new position takes effect the next time computeDisplaying runs.
	 */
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
	
	@Override
	public int getLeft()
	{
		// Returns the cached rectangle without recomputing, unlike getWidth and getHeight, so it
		// can be stale until one of those or paint runs.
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
		// A counter of zero or less leaves the start unset, so the next call records the start
		// again.
		if (_MotionStart <= 0)
		{
			_MotionStart= pCounter;
			_MotionCurrent= pCounter;
		}// if

		// A new tick asks only for the low stage, so the bitmap sizes and bounds are not
		// recomputed on every frame.
		if (_MotionCurrent != pCounter)
		{
			_MotionCurrent= pCounter;
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}// if
	}// motion

	@Override
	public boolean mustBeRepainted()
	{
		// The level stays at 4 after paint, so this stays false until the level is lowered again.
		return (_MustBeRepainted || (_LevelComputing < LEVEL_COMPUTING_NONE));
	}// mustBeRepainted
	
	@Override
	public void paint(Canvas pCanvas)
	{
		// Recomputing here clears any pending level, which turns mustBeRepainted false after this
		// paint.
		computeDisplaying();
		_MustBeRepainted= false;
		
		// Later draws cover earlier ones: background, then scrolling band, then sprite. An
		// exception from any draw call skips the draws left in this frame.
		try
		{			
			// background 		
			if (_BitmapBackground != null)
				pCanvas.drawBitmap(_BitmapBackground, _BitmapBackground_Source, _Position, _Resource.bitmapComponentPainter);
			// mountain
			for (int nStrip= 0; nStrip < _MotionMountain_NbStrip; nStrip++)
				pCanvas.drawBitmap(_BitmapForeground, _MotionMountain_Sources[nStrip], _MotionMountain_Targets[nStrip], _Resource.bitmapComponentPainter);
			// dragon
			pCanvas.drawBitmap(_BitmapForeground, _MotionDragon_Source, _MotionDragon_Target, _Resource.bitmapComponentPainter);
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
		// While locked, the focus and the pressed state stay as they are.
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
			// Both branches need the component to be enabled and the point to be inside _Position
			// to take or keep focus. Any other press clears focus.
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
			// A release resets the state whether or not it lands inside the component.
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
				// While focused, dragging out of the rectangle lifts the state, and dragging back
				// in presses it again.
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
		touchPressed(pX, pY);
		// True only when the press hit an enabled component. The release that follows puts the
		// state back to UP and clears focus.
		if (_Focused)
		{
			touchReleased(pX, pY);
			return true;
		}else
			return false;
	}// touchPressedAndReleased

}// UicAnimatedBackgroundOpeningCredits
