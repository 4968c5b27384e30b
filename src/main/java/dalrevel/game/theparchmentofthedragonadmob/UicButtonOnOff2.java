/*
 * Draws and drives a two-state toggle button whose eight equal-width frames sit side by side in
 * one strip bitmap. Setters only record a change and request a recomputation level;
 * computeDisplaying then runs the slicing, positioning and repaint stages in order, and it is
 * called lazily from the geometry getters and paint. Touch handlers move the button between up and
 * down and lock it. The action is deferred to motion(), which waits until the frame counter
 * reaches the end mark set on press, then flips the state, plays the sound and notifies the
 * listener.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class UicButtonOnOff2 implements UiComponent {
	private UicButtonOnOff2 _Instance = this;
	private AppResource _Resource = null;
	/**
	 * Strip order is on-up, on-down, on-disabled, off-up, off-down, off-disabled, hit mask and
	 * background mask.
	 */
	private final int NB_IMAGE = 8;
	private UiActionListener _ActionListener = null;
	private AppSoundManager _SoundManager = null;
	private boolean _Enabled = true;
	private boolean _OnOff=true;
	private enum ActionState{DOWN, UP};
	private ActionState _ActionState = ActionState.UP;
	private boolean _Focused = false;
	private boolean _Locked = false;
	/**
	 * Pending recomputation stage, starting at HIGH so the first computeDisplaying slices the
	 * strip, places the button and flags a repaint.
	 */
	private int _LevelComputing = LEVEL_COMPUTING_HIGH;
	private boolean _MustBeRepainted = false;
    private Bitmap _Bitmap = null;
    private int _BitmapWidth = 0;
    private int _BitmapHeight = 0;
    private Rect _BitmapSourceOnUp = new Rect(0,0,0,0);
    private Rect _BitmapSourceOnDown = new Rect(0,0,0,0);
    private Rect _BitmapSourceOnDisabled = new Rect(0,0,0,0);
    private Rect _BitmapSourceOffUp = new Rect(0,0,0,0);
    private Rect _BitmapSourceOffDown = new Rect(0,0,0,0);
    private Rect _BitmapSourceOffDisabled = new Rect(0,0,0,0);
    private Rect _BitmapSourceMask = new Rect(0,0,0,0);
    private Rect _BitmapSourceMaskBackground = new Rect(0,0,0,0);
    private Bitmap _BitmapBackground = null;
    /**
     * True only when a background bitmap was given and the off-screen buffer was built; paint then
     * composites through _Buffer instead of drawing straight to the canvas.
     */
    private boolean _BufferAvailable = false;
    private Bitmap _Buffer = null;
    private Paint _BufferPainter = null;
    private Canvas _BufferCanvas = null;
    private Rect _BufferTarget = new Rect(0,0,0,0);
	/**
	 * Counters are in motion ticks supplied by motion(); _MotionActionType holds the action
	 * deferred until _MotionEndingCounter is reached.
	 */
	private long _MotionCurrentCounter = 0;
	private long _MotionStartingCounter = 0;
	private long _MotionEndingCounter = 0;
	private enum MotionActionType {NONE, RELEASE_COMPONENT, PERFORM_ACTION};
	private MotionActionType _MotionActionType = MotionActionType.NONE;
	private int _CenterX = 0;
	private int _CenterY = 0;
	private int _Left = 0;
	private int _Top = 0;
	private int _Width = 0;
	private int _Height = 0;
	private Rect _Position = new Rect(0,0,0,0);
	
	public UicButtonOnOff2(AppResource appResource, AppSoundManager appSoundManager) {
		_Resource = appResource;
		_SoundManager = appSoundManager;
	}
	
	/**
	 * Hit test against the mask frame: a point counts only where the mask pixel at the same offset
	 * is pure white, ignoring alpha. Before slicing, _BitmapWidth is 0, so every point misses.
	 */
	private boolean isOnComponent(int x, int y) {
		boolean isOnComponent = false;
		try {
			if (_BitmapSourceMask == null) {
				isOnComponent = _Position.contains(x, y);
			}
			else {
				int nX = x - _Left;
				int nY = y - _Top;
				if (0 <= nX && _BitmapWidth > nX && 0 <= nY && _BitmapHeight > nY) {
					// The mask frame starts at row 0, so nY needs no offset, only the horizontal
					// shift to the mask column.
					int nPixel = _Bitmap.getPixel(_BitmapSourceMask.left + nX, nY);
					if ((Color.red(nPixel) == 255) && (Color.green(nPixel) == 255) && (Color.blue(nPixel) == 255)) {
						isOnComponent = true;
					}
			    }
			}
		} catch(Exception ex) {
			//Nothing to do
		}
		return isOnComponent;		
	}
	
	/**
	 * Keeps the lower of the current and requested level, so an already requested heavier stage is
	 * not replaced by a lighter request.
	 */
	private void setDisplayingLevel(int nLevel) {
		if (nLevel < _LevelComputing) {
			_LevelComputing = nLevel;			
		}
	}

	private void computeDisplaying_HighLevel() {
		if (_LevelComputing <= LEVEL_COMPUTING_HIGH) {
			_LevelComputing = LEVEL_COMPUTING_MEDIUM;
			_BufferAvailable = false;
			try {
				// With a 640x80 strip, each frame is 80x80, so the mask spans x 480..560 and the
				// background mask spans x 560..640.
				_BitmapWidth = _Bitmap.getWidth()/NB_IMAGE;
				_BitmapHeight = _Bitmap.getHeight();
				_BitmapSourceOnUp = new Rect(0, 0, _BitmapWidth, _BitmapHeight);
				_BitmapSourceOnDown = new Rect(_BitmapWidth, 0, 2*_BitmapWidth, _BitmapHeight);
				_BitmapSourceOnDisabled = new Rect(2*_BitmapWidth, 0, 3*_BitmapWidth, _BitmapHeight);
				_BitmapSourceOffUp = new Rect(3*_BitmapWidth, 0, 4*_BitmapWidth, _BitmapHeight);
				_BitmapSourceOffDown = new Rect(4*_BitmapWidth, 0, 5*_BitmapWidth, _BitmapHeight);
				_BitmapSourceOffDisabled = new Rect(5*_BitmapWidth, 0, 6*_BitmapWidth, _BitmapHeight);
				_BitmapSourceMask = new Rect(6*_BitmapWidth, 0, 7*_BitmapWidth, _BitmapHeight);
				_BitmapSourceMaskBackground = new Rect(7*_BitmapWidth, 0, 8*_BitmapWidth, _BitmapHeight);
				// A buffer the size of one frame is made only when a background was supplied.
				// Without one, paint draws the frame directly.
				if (_BitmapBackground != null) {
					_Buffer = Bitmap.createBitmap(_BitmapWidth, _BitmapHeight, Bitmap.Config.ARGB_8888);
					if ((_BitmapWidth <= _Buffer.getWidth()) && (_BitmapHeight <= _Buffer.getHeight())) {
						_BufferPainter = new Paint();
						_BufferPainter.setAntiAlias(true);
						_BufferPainter.setDither(true);
						_BufferCanvas = new Canvas(_Buffer);
						_BufferTarget = new Rect(0,0,_BitmapWidth,_BitmapHeight);
						_BufferAvailable = true;		
					}
				}
			} 
			catch(Exception ex) {
				_BitmapWidth = 0;
				_BitmapHeight = 0;
				_BitmapSourceOnUp = new Rect(0,0,0,0);
				_BitmapSourceOnDown = new Rect(0,0,0,0);
				_BitmapSourceOnDisabled = new Rect(0,0,0,0);
				_BitmapSourceOffUp = new Rect(0,0,0,0);
				_BitmapSourceOffDown = new Rect(0,0,0,0);
				_BitmapSourceOffDisabled = new Rect(0,0,0,0);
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
	 * Places the frame-sized rectangle around the stored centre. It depends on _BitmapWidth and
	 * _BitmapHeight from the high stage.
	 */
	private void computeDisplaying_MediumLevel() {
		if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM) {
			_LevelComputing = LEVEL_COMPUTING_LOW;
			try {
				_Width = _BitmapWidth;
				_Height = _BitmapHeight;
				// Integer halving. For a width of 81 centred at 100, _Left is 60 and _Position
				// spans 60..141.
				_Left = _CenterX - _Width/2;
				_Top = _CenterY - _Height/2;
				_Position = new Rect(_Left, _Top, _Left + _Width, _Top + _Height);
			}
			catch(Exception ex) {
				_Left = 0;
				_Top = 0;
				_Position = new Rect(0,0,0,0);
			}
		}
	}

	/**
	 * The last stage only flags that the cached look changed and must be painted.
	 */
	private void computeDisplaying_LowLevel() {
		if (_LevelComputing <= LEVEL_COMPUTING_LOW) {
			_LevelComputing = LEVEL_COMPUTING_NONE;
			_MustBeRepainted = true;
		}
	}

	/**
	 * The stages must run in this order, because each one consumes what the previous one produced.
	 */
	private void computeDisplaying() {
		computeDisplaying_HighLevel();
		computeDisplaying_MediumLevel();
		computeDisplaying_LowLevel();
	}
	
	/**
	 * Only a new component bitmap triggers re-slicing. Passing the same component with a different
	 * background keeps the old background.
	 */
	public void setBitmap(Bitmap bitmapComponent, Bitmap bitmapBackground) {
		if (_Bitmap != bitmapComponent) {
			_Bitmap = bitmapComponent;
			_BitmapBackground = bitmapBackground;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}
	
	@Override
	public void setActionListener(UiActionListener actionListener) {
		_ActionListener = actionListener;
	}
	
	@Override
	public void setEnabled(boolean bEnabled) {
		if (_Enabled != bEnabled) {
			_Enabled = bEnabled;
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
	}

	@Override
	public boolean isEnabled() {
		return _Enabled;
	}

	@Override
	public void start() {

	}

	public void setOnOff(boolean bOnOff) {
		if (_OnOff != bOnOff) {
			_OnOff = bOnOff;
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
	}

	public boolean isOn() {
		return _OnOff;
	}
	
	public boolean isOff() {
		return !_OnOff;
	}

	@Override
	public void setCenterPosition(int nCenterX, int nCenterY) {
		if ((_CenterX != nCenterX) || (_CenterY != nCenterY)) {
			_CenterX = nCenterX;
			_CenterY = nCenterY;
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
	}

	@Override
	public int getCenterX() {
		return _CenterX;
	}

	@Override
	public int getCenterY() {
		return _CenterY;
	}

	@Override
	public int getLeft() {
		// Geometry getters force pending stages first, so they never return values from before a
		// position or bitmap change.
		computeDisplaying();
		return _Left;
	}

	@Override
	public int getTop() {
		computeDisplaying();
		return _Top;
	}

	@Override
	public int getWidth() {
		computeDisplaying();
		return _Width;
	}

	@Override
	public int getHeight() {
		computeDisplaying();
		return _Height;
	}

	@Override
	public void motion(long lMotionCounter) {
		// Save the time of motion
		_MotionCurrentCounter = lMotionCounter;
		// Pending actions run only once the motion counter reaches the end set on press. If the
		// button is still down and the release was a click, the on/off state flips before the
		// listener is called.
		if ((_MotionActionType != MotionActionType.NONE)  && (_MotionEndingCounter <= _MotionCurrentCounter)) {
			// A press that did not turn into a click arrives here as RELEASE_COMPONENT, which only
			// pops the button up.
			if (_ActionState != ActionState.UP) {
				_ActionState = ActionState.UP;
				if (_MotionActionType == MotionActionType.PERFORM_ACTION) {
					_OnOff = !_OnOff;
				}
				setDisplayingLevel(LEVEL_COMPUTING_LOW);
			}
			if (_MotionActionType == MotionActionType.PERFORM_ACTION) {
				try {
					if (_ActionListener != null) {
						if (_SoundManager != null) {
							_SoundManager.playSound(AppSoundManager.BUTTON_PUSHED);
						}
						// Listener exceptions are swallowed, so the unlock below still runs and
						// the button accepts touches again.
						_ActionListener.actionPerformed(_Instance);
					}
				} 
				catch(Exception ex) {
					// Nothing to do
				}
			}
			// Clearing the lock and action ends the deferred cycle started in touchReleased.
			_Focused = false;
			_Locked = false;
			_MotionActionType = MotionActionType.NONE;
		}
	}

	@Override
	public boolean mustBeRepainted() {
		// True while any stage is still pending, even before paint has run computeDisplaying.
		return _MustBeRepainted || (_LevelComputing < LEVEL_COMPUTING_NONE);
	}

	@Override
	public void paint(Canvas canvas) {
		computeDisplaying();
		// Cleared after computeDisplaying, because the low stage sets the flag again.
		_MustBeRepainted = false;
		try {
			// Skips drawing when _Position lies completely outside the AppConstant buffer area.
			if ((0 < _Position.right) && (AppConstant.BUFFER_WIDTH > _Position.left) && (0 < _Position.bottom) && (AppConstant.BUFFER_HEIGHT > _Position.top) && (_Bitmap != null)) {
				Rect rctSource = null;
				if (_OnOff) {
					if (_Enabled) {
						switch(_ActionState) {
						case UP:
							rctSource = _BitmapSourceOnUp;
							break;
						default:
							rctSource = _BitmapSourceOnDown;
							break;
						}
					}
					else {
						rctSource = _BitmapSourceOnDisabled;
					}
				}
				else {
					if (_Enabled) {
						switch(_ActionState) {
						case UP:
							rctSource = _BitmapSourceOffUp;
							break;
						default:
							rctSource = _BitmapSourceOffDown;
							break;
						}
					}
					else {
						rctSource = _BitmapSourceOffDisabled;
					}
				}
				if (_BufferAvailable) {
			        // DST_IN keeps the already drawn background only where the background-mask
			        // frame is opaque. The button frame is then laid over it, and the result is
			        // copied to the screen position.
			        _BufferPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					_BufferCanvas.drawBitmap(_BitmapBackground, _Position, _BufferTarget, _Resource.bitmapComponentPainter);
					_BufferCanvas.drawBitmap(_Bitmap, _BitmapSourceMaskBackground, _BufferTarget, _BufferPainter);
					_BufferCanvas.drawBitmap(_Bitmap, rctSource, _BufferTarget, _Resource.bitmapComponentPainter);
					canvas.drawBitmap(_Buffer, _BufferTarget, _Position, _Resource.bitmapComponentPainter);										
				}
				else {
					canvas.drawBitmap(_Bitmap, rctSource, _Position, _Resource.bitmapComponentPainter);					
				}
			} 
		} 
		catch(Exception ex) {
			//Nothing to do
		}
	} 

	@Override
	public boolean isFocused() {
		return _Focused;
	}

	@Override
	public void removeTouchFocus() {
		// Acts only when the button is focused and not locked, so a pending deferred action is
		// never cancelled here.
		if (!(_Locked || !_Focused)) {
			_Focused = false;
			if (_ActionState ==  ActionState.DOWN) {
				_ActionState = ActionState.UP;
				setDisplayingLevel(LEVEL_COMPUTING_LOW);
			}
		}
	}

	@Override
	public void touchPressed(int nX, int nY) {
		try {
			if (!(_Locked)) {
				switch(_ActionState) {
				case UP:
					if (_Enabled && isOnComponent(nX, nY)) {
						_ActionState = ActionState.DOWN;
						_MotionStartingCounter = _MotionCurrentCounter;
						// The action can fire no sooner than a quarter of
						// MOTION_NB_FRAME_PER_SECOND ticks after the press. For example, 40 gives
						// an end of start + 10.
						_MotionEndingCounter = _MotionStartingCounter + (AppConstant.MOTION_NB_FRAME_PER_SECOND/4);
						setDisplayingLevel(LEVEL_COMPUTING_LOW);
						_Focused = true;
					}
					else {
						_Focused = false;
					}
					break;
				// A repeated press while down keeps focus if still on the button. A press
				// elsewhere pops it up and drops focus.
				case DOWN:
					if (_Enabled && isOnComponent(nX, nY)) {
						_Focused = true;
					}
					else {
						_ActionState = ActionState.UP;
						setDisplayingLevel(LEVEL_COMPUTING_LOW);
						_Focused = false;
					}
					break;
				}		
			}
		} 
		catch(Exception ex) {
			//Nothing to do
		}
	}

	@Override
	public void touchReleased(int nX, int nY) {
		try {
			if (!(_Locked)) {
				if (_Focused) {
					switch(_ActionState) {
					// Focused but up means the finger was dragged off and back. Releasing on the
					// button still shows it down and schedules the click.
					case UP:
						if (isOnComponent(nX, nY)) {
							_ActionState = ActionState.DOWN;
							setDisplayingLevel(LEVEL_COMPUTING_LOW);
							_Locked = true;
							_MotionActionType = MotionActionType.PERFORM_ACTION;
						}
						break;
					// Either way the button locks until motion() resolves the release, so touches
					// in between are ignored.
					case DOWN:
						if (isOnComponent(nX, nY)) {
							_Locked = true;
							_MotionActionType = MotionActionType.PERFORM_ACTION;
						}
						else {
							_Locked = true;
							_MotionActionType = MotionActionType.RELEASE_COMPONENT;
						}
						break;
					}		
				}
				else {
					// An unfocused release while down only schedules the pop-up, without an
					// action.
					if (_ActionState ==  ActionState.DOWN) {
						_Locked = true;
						_MotionActionType = MotionActionType.RELEASE_COMPONENT;
					}
				}
			}
		} 
		catch(Exception ex) {
			//Nothing to do
		}
	}

	@Override
	public void touchDragged(int nX, int nY) {
		try {
			// Dragging shows the pressed look only while the finger is over the white mask area.
			// The action itself is decided on release.
			if (!(_Locked)) {
				if (_Focused) {
					switch(_ActionState) {
					case UP:
						if (isOnComponent(nX, nY)) {
							_ActionState = ActionState.DOWN;
							setDisplayingLevel(LEVEL_COMPUTING_LOW);
						}
						break;
					case DOWN:
						if (!isOnComponent(nX, nY)) {
							_ActionState = ActionState.UP;
							setDisplayingLevel(LEVEL_COMPUTING_LOW);
						}
						break;
					}		
				}
				else {
					if (_ActionState ==  ActionState.DOWN) {
						_ActionState = ActionState.UP;
						setDisplayingLevel(LEVEL_COMPUTING_LOW);
					}
				}
			}
		} 
		catch(Exception ex) {
			//Nothing to do
		}
	}

	@Override
	public boolean touchPressedAndReleased(int nX, int nY) {
		// Reports a hit only when the press gained focus. A hit is then released at the same
		// point, which schedules the click for motion().
		boolean isTouched = false;
		touchPressed(nX, nY);
		if (_Focused) {
			isTouched = true;
			touchReleased(nX, nY);
		}
		return isTouched;
	}

}
