/*
 * Wipes from a source view to a target view behind a rising band of simulated fire. startMotion
 * sets STARTING. The next motion(counter) records the start and end counters, stops the source,
 * starts the target and switches to STARTED. Later ticks store the counter until it reaches the
 * end, then enable the target, set ENDED and notify the listener. Each tick requests work through
 * _LevelComputing, and computeDisplaying, run from paint or the getters, steps the fire, renders
 * it into a bitmap and moves the dividing line that paint draws the views and the fire around.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;

public class UicHorizontalTransitionOfFire implements UiComponent {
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
	
	/**
	 * The fire runs on a 200 by 80 grid of heat values, 16000 cells, whatever the on-screen size;
	 * row 50 is where the flame front is seeded.
	 */
	private final int MOTION_FIRE_BUFFER_WIDTH = 200;
	private final int MOTION_FIRE_BUFFER_HEIGHT = 80;
	private final int MOTION_FIRE_BUFFER_SIZE = MOTION_FIRE_BUFFER_WIDTH * MOTION_FIRE_BUFFER_HEIGHT;
	private final int MOTION_FIRE_OFFSET_BASE_Y = 50;
	private final double ANIMATION_CURVE_MAIN_HEIGHT = 8;
	private final double ANIMATION_CURVE_SUB_HEIGHT = 3;
	private final double ANIMATION_CURVE_TOTAL_HEIGHT = ANIMATION_CURVE_MAIN_HEIGHT + ANIMATION_CURVE_SUB_HEIGHT;
	
	private final int MOTION_FIRE_MARGIN_H = 20;
	/**
	 * Only columns 20 to 179 are shown: Buffer2's columns 0 and 199 are never written, and the
	 * seeded row can shift one column either way, so the edges are cropped before the bitmap is
	 * stretched.
	 */
	private final Rect MOTION_FIRE_POSITION_SOURCE = new Rect(MOTION_FIRE_MARGIN_H, 0, MOTION_FIRE_BUFFER_WIDTH - MOTION_FIRE_MARGIN_H, MOTION_FIRE_BUFFER_HEIGHT);
	
	/**
	 * Passed to the listener when the transition ends.
	 */
	private UicHorizontalTransitionOfFire _Instance;
	private AppResource _Resource;
	private UiActionListener _ActionListener;
	private AppSoundManager _SoundManager;
	
	private boolean _Enabled;
	private State _State;
	private ActionState _ActionState;
	private boolean _Focused;
	private boolean _Locked;
	
	// Animation motion fire variables	
	private boolean _MotionFire_Initialized;
	/**
	 * Screen row of the dividing line between source and target; row 50 of the fire band is drawn
	 * on it.
	 */
	private int _MotionFire_Y;
	/**
	 * Heat grids holding 0 to 255: Buffer1 is the state read by the diffusion step, and Buffer2
	 * receives its result.
	 */
	private short[] _MotionFire_Buffer1;
	private short[] _MotionFire_Buffer2;
	/**
	 * Per-cell amount, 0 to 5, subtracted from each diffused heat value; its randomness makes the
	 * flames irregular.
	 */
	private short[] _MotionFire_CoolingMap;
	private int[] _MotionFire_Pixels;
	private Bitmap _MotionFire_BitmapBuffer;
	private Paint _MotionFire_BitmapPainter;
	private int[] _MotionFire_Colors;
	private double _MotionFire_StartAngle;
	/**
	 * Per-column offset of the seeded row from row 50, giving the flame front a wavy base.
	 */
	private int[] _MotionFire_BaseOffsetYs;
	private Rect _MotionFire_PositionDestination;
		
	private long _MotionCurrentCounter;
	private long _MotionStartingCounter;
	private long _MotionEndingCounter;
	private MotionActionType _MotionActionType;

	/**
	 * Pending work level: a lower value means more recomputation is pending, and NONE means
	 * nothing is pending.
	 */
	private int _LevelComputing;
	private boolean _MustBeRepainted;

	private int _Left;
	private int _Top;
	private int _Width;
	private int _Height;
	private Rect _Position;
	
	private UiView _ViewTarget;
	private UiView _ViewSource;

	public UicHorizontalTransitionOfFire(AppResource resource, AppSoundManager soundManager) {
		_Instance = this;
		_Resource = null;
		_ActionListener = null;
		_SoundManager = null;
		
		_Enabled = true;
		_State = State.ENDED;
		_ActionState = ActionState.UP;
		_Focused = false;
		_Locked = false;
		
		// Animation motion fire variables
		_MotionFire_Initialized = false;
		_MotionFire_Y = 0;
		_MotionFire_Buffer1 = new short[MOTION_FIRE_BUFFER_SIZE];
		_MotionFire_Buffer2 = new short[MOTION_FIRE_BUFFER_SIZE];
		_MotionFire_CoolingMap = new short[MOTION_FIRE_BUFFER_SIZE];
		_MotionFire_Pixels = new int[MOTION_FIRE_BUFFER_SIZE];
		_MotionFire_BitmapBuffer = null;
		_MotionFire_BitmapPainter = null;
		_MotionFire_Colors = new int[256];
		_MotionFire_StartAngle = 0;
		_MotionFire_BaseOffsetYs = new int[MOTION_FIRE_BUFFER_WIDTH];
		_MotionFire_PositionDestination = new Rect(0, 0, 0, 0);
						
		_MotionCurrentCounter = 0;
		_MotionStartingCounter = 0;
		_MotionEndingCounter = 0;
		_MotionActionType = MotionActionType.NONE;
		
		_LevelComputing = LEVEL_COMPUTING_HIGH;
		_MustBeRepainted = false;
		
		_Left = 0;
		_Top = 0;
		_Width = 0;
		_Height = 0;
		_Position = new Rect(0, 0, 0, 0);
		
		_ViewTarget = null;
		_ViewSource = null;
			
		_Resource = resource;
		_SoundManager = soundManager;
		
		// Animation motion fire variables
		try {
			_MotionFire_BitmapBuffer = Bitmap.createBitmap(MOTION_FIRE_BUFFER_WIDTH, MOTION_FIRE_BUFFER_HEIGHT, Bitmap.Config.ARGB_8888);
			_MotionFire_BitmapPainter = new Paint();
			_MotionFire_BitmapPainter.setAntiAlias(true);
			_MotionFire_BitmapPainter.setDither(true);
		} catch (Exception e) {
			_MotionFire_BitmapBuffer = null;
			_MotionFire_BitmapPainter = null;
		}
		
		initializeFireMotion();
	}
	
	private void initializeFireMotion() {
		try {
			// The guard makes repeated calls do nothing once setup has succeeded.
			if(_MotionFire_Initialized) return;			
			// Initialize values
			double dAngle = Math.random();
			// Random phase in [0, 3.14), so each instance's front has a different shape.
			_MotionFire_StartAngle = 3.14 * dAngle;

			dAngle = _MotionFire_StartAngle;
			double dAngle2 = 0.0;
			for (int nX = 0; nX < MOTION_FIRE_BUFFER_WIDTH; ++nX) {
				// A main wave of amplitude 8 plus a rectified ripple of up to 3 gives offsets from
				// -8 to 11 after truncation. Seeded rows then lie between 42 and 61, and the 16
				// warm rows below them stay within row 77 of the 80-row grid.
				double dY = Math.sin(dAngle) * ANIMATION_CURVE_MAIN_HEIGHT;
				dY += Math.abs(Math.sin(dAngle2) * ANIMATION_CURVE_SUB_HEIGHT);
				dAngle2 += 0.1;
				_MotionFire_BaseOffsetYs[nX] = (int) dY;
				// Random increments of up to 1/8 radian per column make the wave's period
				// irregular.
				dAngle += Math.random() / 8.0;
			}
			
			// Clear both buffers
			Arrays.fill(_MotionFire_Buffer1, (short) 0);
			Arrays.fill(_MotionFire_Buffer2, (short) 0);
			
			for (int nI = 0; nI < MOTION_FIRE_BUFFER_SIZE; ++nI) {
				double dR = Math.random() * 6.0;
				if(dR < 0) {
					dR = 0;
				}else if(6 < dR) {
					dR = 6;
				}
				// The truncated cooling values are 0 to 5.
				_MotionFire_CoolingMap[nI] = (short) ((int)dR);
			}
			
			// Initialize color palette
			for (int nI = 0; nI < 256; ++nI) {
				int nA = 255;
				// Alpha ramps up over the first 64 heat levels (index 32 gives alpha 128), so cool
				// cells fade to transparent and the views behind show through.
				if (nI < 64) {
					nA = nI * 4;
				}
				// Green peaks at mid heat and falls to 0 at both ends, with blue a quarter of
				// green: index 0 is fully transparent and index 255 is opaque pure red.
				double dR = Math.sin((Math.PI * nI) / 255.0);
				int nGB = (int)(255 * dR);
				_MotionFire_Colors[nI] = Color.argb(nA, 255, nGB, nGB / 4);
			}
			
			// Update info
			_MotionFire_Initialized = true;
			
			// Pre-compute the fire so that it is already burning when first displayed
			for(int nI = 0; nI < 800; ++nI) {
				computeFireMotion(false);
			}
		}catch (Exception e) {
			_MotionFire_Initialized = false;
		}
	}
	
	private void computeFireMotion(boolean displayPixels) {
		try {
			if(!_MotionFire_Initialized) return;
			
			// Put fire
			double dRandom = Math.random();
			int nX;
			for (int nI = 0; nI < MOTION_FIRE_BUFFER_WIDTH; ++nI) {
				// One random draw per call shifts the whole seeded row: 20% of calls one column
				// right, 20% one column left, otherwise in place. Seeds shifted past the grid edge
				// are dropped.
				if(dRandom >= 0.80) {
					nX = nI + 1;
				}else if (dRandom < 0.20) {
					nX = nI - 1;
				}else {
					nX = nI;
				}
				if(0 <= nX && nX < MOTION_FIRE_BUFFER_WIDTH) {					
					int nY = MOTION_FIRE_OFFSET_BASE_Y + _MotionFire_BaseOffsetYs[nI];
					int nRowOffset = nY * MOTION_FIRE_BUFFER_WIDTH;
					// Gives a 60% chance of full heat 255, otherwise 32.
					if((Math.random() >= 0.4)) {
						_MotionFire_Buffer1[nRowOffset + nX] = 255;
					}else {
						_MotionFire_Buffer1[nRowOffset + nX] = 32;	
					}
					
					// The 16 rows below the seed get 32, 30, and so on down to 2, a warm tail that
					// feeds heat upward.
					int nV = 32;
					for (int nJ = 1; nJ <= 16; ++nJ) {
						_MotionFire_Buffer1[nJ * MOTION_FIRE_BUFFER_WIDTH + nRowOffset + nX] = (short) nV;
						nV -= 2;
					}
				}
			}

			// Compute buffer fire2
			for (int nI = 1, nRowOffset = MOTION_FIRE_BUFFER_WIDTH; nI < (MOTION_FIRE_BUFFER_HEIGHT - 1); ++nI, nRowOffset += MOTION_FIRE_BUFFER_WIDTH) {
				for (int nJ = 1; nJ < (MOTION_FIRE_BUFFER_WIDTH - 1); ++nJ) {
					short nTop = _MotionFire_Buffer1[nRowOffset - MOTION_FIRE_BUFFER_WIDTH + nJ];
					short nBottom = _MotionFire_Buffer1[nRowOffset + MOTION_FIRE_BUFFER_WIDTH + nJ];
					short nL = _MotionFire_Buffer1[nRowOffset + nJ - 1];
					short nR = _MotionFire_Buffer1[nRowOffset + nJ + 1];
					
					// Example: neighbours 255, 255, 32 and 0 average 135 (542/4), and with cooling
					// 3 the cell gets 132. Clamping keeps the value a valid palette index.
					short nHeat = (short) (((nTop + nBottom + nL + nR) / 4) - _MotionFire_CoolingMap[nRowOffset + nJ]);
					if(nHeat < 0) {
						nHeat = 0;
					}else if( 255 < nHeat) {
						nHeat = 255;
					}
					_MotionFire_Buffer2[nRowOffset + nJ] = nHeat;
				}
			}
			
			// Transfer Buffer 2 to Buffer 1
			int nSizeToCopy = MOTION_FIRE_BUFFER_SIZE - MOTION_FIRE_BUFFER_WIDTH;
			// Copying Buffer2 shifted up one row makes heat rise one row per step; Buffer1's last
			// row is not overwritten.
			System.arraycopy(_MotionFire_Buffer2, MOTION_FIRE_BUFFER_WIDTH, _MotionFire_Buffer1, 0, nSizeToCopy);
			
			if(displayPixels) {
				// Compute pixels
				for(int nI = 0; nI < MOTION_FIRE_BUFFER_SIZE; ++nI) {
					// Pixels come from Buffer2, the unshifted result of this step.
					_MotionFire_Pixels[nI] = _MotionFire_Colors[_MotionFire_Buffer2[nI]];
				}
								
				// Set pixels to the bitmap
				_MotionFire_BitmapBuffer.setPixels(_MotionFire_Pixels, 0, MOTION_FIRE_BUFFER_WIDTH, 0, 0, MOTION_FIRE_BUFFER_WIDTH, MOTION_FIRE_BUFFER_HEIGHT);
			}
		}catch (Exception e) {}
	}
	
	private void drawFireMotion(Canvas canvas) {
		if(null == canvas) return;
		
		// Each clip is wrapped in save and restore so it does not limit the next view or the fire
		// bitmap.
		canvas.save();
		try {
			if(null != _ViewSource) {
				// The source is drawn above the line and the target below it, so as the line rises
				// the target is uncovered from the bottom up.
				canvas.clipRect(0, 0, _Width, _MotionFire_Y);				
				_ViewSource.paint(canvas);
			}
		}catch (Exception e) {}
		canvas.restore();
		
		canvas.save();
		try {
			if(null != _ViewTarget) {
				canvas.clipRect(0, _MotionFire_Y, _Width, _Height);				
				_ViewTarget.paint(canvas);
			}
		}catch (Exception e) {}
		canvas.restore();
		
		// Display fire buffer
		try {
			// The cropped bitmap is stretched across the full width; its destination rows are set
			// in computeDisplaying_LowLevel.
			canvas.drawBitmap(_MotionFire_BitmapBuffer, MOTION_FIRE_POSITION_SOURCE, _MotionFire_PositionDestination, _MotionFire_BitmapPainter);
		}catch (Exception e) {}
	}
	
	private boolean isOnComponent(int x, int y) {
		boolean onComponent = false;
		try {
			// Touches count only while the transition runs.
			if(State.STARTED == _State) {
				onComponent = _Position.contains(x, y);
			}
		}catch (Exception e) {}
		return onComponent;
	}
	
	/**
	 * Only lowers the level, so a pending larger recomputation is not lost to a later, smaller
	 * request.
	 */
	private void setDisplayingLevel(int level) {
		if(level < _LevelComputing) {
			_LevelComputing = level;
		}
	}
	
	/**
	 * Each stage runs when its level or an earlier one is pending and then passes to the next. One
	 * computeDisplaying call therefore runs from the requested level through LOW, after which the
	 * level rests at NONE.
	 */
	private void computeDisplaying_HighLevel() {
		if(_LevelComputing <= LEVEL_COMPUTING_HIGH) {
			// Nothing to do !
			_LevelComputing = LEVEL_COMPUTING_MEDIUM;
		}
	}
	
	private void computeDisplaying_MediumLevel() {
		if(_LevelComputing <= LEVEL_COMPUTING_MEDIUM) {
			_LevelComputing = LEVEL_COMPUTING_LOW;
			
			// Runs four simulation steps per pass, with only the last converted to pixels; paint
			// and every getter can trigger a pass.
			computeFireMotion(false);
			computeFireMotion(false);
			computeFireMotion(false);
			computeFireMotion(true);
		}
	}
	
	private void computeDisplaying_LowLevel() {
		if(_LevelComputing <= LEVEL_COMPUTING_LOW) {
			_LevelComputing = LEVEL_COMPUTING_NONE;			
			// Setting the flag here makes the next paint draw the new state.
			_MustBeRepainted = true;
			
			// Move the fire line upward according to the elapsed time
			switch (_State) {
			case STARTED: {
				// At zero elapsed time Y is _Height + 50, so the band's top sits at _Height, just
				// below the view. Over the full duration the line rises by about _Height + 80,
				// leaving the 80-row band above the top edge.
				double dStep = (_Height + MOTION_FIRE_BUFFER_HEIGHT) / AppConstant.MOTION_TRANSITION_DURATION;
				double dY = dStep * (_MotionCurrentCounter - _MotionStartingCounter);
				_MotionFire_Y = (_Height + MOTION_FIRE_OFFSET_BASE_Y) - ((int)dY);
				
				_MotionFire_PositionDestination.left = 0;
				_MotionFire_PositionDestination.right = _Width;
				// Row 50 of the band, where the front is seeded, lands on the dividing line.
				_MotionFire_PositionDestination.top = (_MotionFire_Y - MOTION_FIRE_OFFSET_BASE_Y);
				_MotionFire_PositionDestination.bottom = _MotionFire_PositionDestination.top + MOTION_FIRE_BUFFER_HEIGHT;
				
			}break;

			default:
				break;
			}
		}
	}
	
	private void computeDisplaying(){
		computeDisplaying_HighLevel();
		computeDisplaying_MediumLevel();
		computeDisplaying_LowLevel();
	}
	
	@Override
	public void setActionListener(UiActionListener actionListener) {
		_ActionListener = actionListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if(_Enabled != enabled) {
			_Enabled = enabled;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}

	@Override
	public boolean isEnabled() {
		return _Enabled;
	}
	
	@Override
	public void start() {}

	/**
	 * Changing the geometry requests no recomputation; the line follows it on the next computing
	 * pass.
	 */
	public void setPosition(int left, int top, int width, int height) {
		if(_Left != left || _Top != top || _Width != width || _Height != height) {
			_Left = left;
			_Top = top;
			_Width = width;
			_Height = height;
			
			_Position.left = _Left;
			_Position.top = _Top;
			_Position.right = _Left + _Width;
			_Position.bottom = _Top + _Height;
		}
	}

	@Override
	public void setCenterPosition(int centerX, int centerY) {}

	@Override
	public int getCenterX() {
		return 0;
	}

	@Override
	public int getCenterY() {
		return 0;
	}

	/**
	 * The getters run any pending computing pass as a side effect, which can step the fire.
	 */
	@Override
	public int getLeft() {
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
	
	public void setViews(UiView viewSource, UiView viewTarget) {
		if(_ViewSource != viewSource || _ViewTarget != viewTarget) {
			_ViewSource = viewSource;
			_ViewTarget = viewTarget;			
			// A LOW request recomputes the line position without stepping the fire.
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
	}

	public void startMotion() {
		// Setup waits for the next motion tick, which supplies the counter.
		_State = State.STARTING;
		setDisplayingLevel(LEVEL_COMPUTING_LOW);
	}

	@Override
	public void motion(long counter) {
		switch (_State) {
		case STARTING: {
			// Initialize variables
			_MotionStartingCounter = counter;
			_MotionCurrentCounter = counter;
			_MotionEndingCounter = AppConstant.MOTION_TRANSITION_DURATION + counter;
			// Overwritten by the first low-level pass, which recomputes the line from the
			// counters.
			_MotionFire_Y = _Position.bottom;
						
			// update info
			_State = State.STARTED;
			
			// Stop and disable source view
			try {
				// The source is stopped and disabled, and the target is started but kept disabled
				// so neither responds during the transition. Each view has its own try, so a
				// failure on one does not skip the other.
				_ViewSource.stop();
				_ViewSource.setEnabled(false);
			}catch (Exception e) {}
			// Start and disable target view
			try {
				_ViewTarget.start();
				_ViewTarget.setEnabled(false);
			}catch (Exception e) {}
			
			// MEDIUM requests both a fire step and a new line position on the next pass.
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}break;
		
		case STARTED: {
			_MotionCurrentCounter = counter;
			// Have we done with motion ?
			if(_MotionEndingCounter <= _MotionCurrentCounter) {
				// Enabled target view
				try {
					_ViewTarget.setEnabled(true);
				}catch (Exception e) {}

				
				// Update info
				_State = State.ENDED;
								
				// Notify the listener that the transition has ended
				try {
					if(null != _ActionListener) {
						// The listener receives this component itself.
						_ActionListener.actionPerformed(_Instance);
					}
				}catch (Exception e) {}
			}
			// Requested on every STARTED tick, including the last one, though paint draws only
			// while STARTED.
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}break;
		
		default:
			break;
		}
	}

	@Override
	public boolean mustBeRepainted() {
		// Also true while either view needs repainting or computing work is pending.
		return _MustBeRepainted 
			|| (_ViewTarget != null && _ViewTarget.mustBeRepainted()) 
			|| (_ViewSource != null && _ViewSource.mustBeRepainted()) 
			|| _LevelComputing < LEVEL_COMPUTING_NONE;
	}

	@Override
	public void paint(Canvas canvas) {
		// Nothing is drawn before the first motion tick or after the end.
		if(State.STARTED == _State) {
			computeDisplaying();
			_MustBeRepainted = false;
			
			drawFireMotion(canvas);
		}
	}
	
	@Override
	public boolean isFocused() {
		return _Focused;
	}

	@Override
	public void removeTouchFocus() {
		if(!_Locked) {
			if(_Focused) {
				_Focused = false;

				if(ActionState.DOWN == _ActionState) {
					_ActionState = ActionState.UP;
				}
			}
		}
	}

	@Override
	public void touchPressed(int x, int y) {
		try {
			if(!_Locked) {
				switch (_ActionState) {
				case UP:
					// A press takes hold only when enabled and inside the bounds during STARTED; a
					// press elsewhere clears focus.
					if (_Enabled && isOnComponent(x, y)) {
						_ActionState = ActionState.DOWN;
						_Focused  = true;
					}else{
						_Focused = false;
					}
					break;
	
				case DOWN:
					// A repeated press while DOWN keeps focus inside the bounds and resets to UP
					// outside.
					if (_Enabled && isOnComponent(x, y)) {
						_Focused = true;
					}else{
						_ActionState = ActionState.UP;
						_Focused = false;
					}
					break;
	
				default:
					break;
				}
			}
		}catch (Exception e) {}
	}
	
	@Override
	public void touchReleased(int x, int y) {
		if(!_Locked) {
			try {
				if(_Focused) {
					_ActionState = ActionState.UP;
					_Focused = false;
				}
			}catch (Exception e) {}
		}
	}

	@Override
	public void touchDragged(int x, int y) {
		try {
			if(!_Locked) {
				if(_Focused){
					switch (_ActionState) {
					case UP:
						// While focused, dragging out of the bounds lifts the press, and dragging
						// back in presses again.
						if(isOnComponent(x, y)){
							_ActionState = ActionState.DOWN;
						}
						break;
	
					case DOWN:
						if(!isOnComponent(x, y)) {
							_ActionState = ActionState.UP;
						}
						break;
	
					default:
						break;
					}
				}else{
					// Without focus, a stale DOWN is reset.
					if(ActionState.DOWN == _ActionState){
						_ActionState = ActionState.UP;
					}
				}
			}
		}catch (Exception e) {}
	}

	@Override
	public boolean touchPressedAndReleased(int x, int y) {
		boolean selected = false;
		
		// Returns true only when the press landed on the component; the release then clears focus
		// and sets UP.
		this.touchPressed(x, y);
		if (_Focused) {
			this.touchReleased(x, y);
			selected = true;
		}
		
		return selected;
	}
}
