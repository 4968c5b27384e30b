/*
 * A touchable button drawn from a five-frame sprite strip. It can also slide its center between
 * two points, one step per motion tick. Layout is recomputed lazily in three chained stages: frame
 * rectangles and an optional offscreen buffer, then position and background clip, then the repaint
 * flag. Setters lower _LevelComputing, and computeDisplaying runs whatever stages are pending
 * before any geometry getter or paint. Touch events switch the button between up and down. A
 * release locks it until motion reaches _MotionEndingCounter, when it springs back up and, for a
 * hit, plays a sound and notifies the listener.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class UicButtonMoving2 implements UiComponent {
	private enum ActionState {DOWN, UP}
	private enum MotionActionType {NONE, RELEASE_COMPONENT, PERFORM_ACTION}
	private enum MovingDirection {SOURCE, TARGET}
	
	/**
	 * Frame count of the strip, laid out left to right as up, down, disabled, hit mask and
	 * background mask.
	 */
	private final int NB_IMAGE = 5;
	
	/**
	 * Passed to the listener as the source of the action.
	 */
	private UicButtonMoving2 _Instance = this;
	private AppResource _Resource = null;
	private UiActionListener _ActionListener = null;
	private AppSoundManager _SoundManager = null;
	private boolean _Enabled = true;
	private ActionState _ActionState = ActionState.UP;
	private boolean _Focused = false;
	private boolean _Locked = false;
	/**
	 * Set by every motion call. A press copies it into the starting counter, and the ending
	 * counter lies a quarter of MOTION_NB_FRAME_PER_SECOND ticks later.
	 */
	private long _MotionCurrentCounter = 0;
	private long _MotionStartingCounter = 0;
	private long _MotionEndingCounter = 0;
	/**
	 * Work queued by a release. motion carries it out once the ending counter is reached, and the
	 * button stays locked meanwhile.
	 */
	private MotionActionType _MotionActionType = MotionActionType.NONE;

	private int _Moving_Duration = 0;
	private int _Moving_FromCenterX = 0;
	private int _Moving_FromCenterY = 0;
	private int _Moving_ToCenterX = 0;
	private int _Moving_ToCenterY = 0;
	/**
	 * Per-tick step on each axis, using integer division. For example 0 to 100 over 30 ticks gives
	 * 3, so the center reaches 99 after 33 ticks and is clamped to 100 on the 34th.
	 */
	private int _Moving_AdvanceX = 0;
	private int _Moving_AdvanceY = 0;
	private boolean _Moving = false;
	private MovingDirection _Moving_Direction = MovingDirection.TARGET;

	/**
	 * Lower values mean more recomputation is pending. Each computeDisplaying stage runs when the
	 * level is at or below its constant and then hands on to the next stage.
	 */
	private int _LevelComputing = LEVEL_COMPUTING_HIGH;
	private boolean _MustBeRepainted = false;
	private Bitmap _Bitmap = null;
	private int _BitmapWidth = 0;
	private int _BitmapHeight = 0;
	private Rect _BitmapSourceUp = new Rect(0, 0, 0, 0);
	private Rect _BitmapSourceDown = new Rect(0, 0, 0, 0);
	private Rect _BitmapSourceDisabled = new Rect(0, 0, 0, 0);
	private Rect _BitmapSourceMask = new Rect(0, 0, 0, 0);
	private Rect _BitmapSourceMaskBackground = new Rect(0, 0, 0, 0);
	private Bitmap _BitmapBackground = null;
	private boolean _BufferAvailable = false;
	private Bitmap _Buffer = null;
	private Paint _BufferPainter = null;
	private Canvas _BufferCanvas = null;
	private Rect _BufferTarget = new Rect(0, 0, 0, 0);
	private Rect _BufferBackgroundSource = new Rect(0, 0, 0, 0);
	private Rect _BufferBackgroundTarget = new Rect(0, 0, 0, 0);
	private int _CenterX = 0;
	private int _CenterY = 0;
	private int _Left = 0;
	private int _Top = 0;
	private int _Width = 0;
	private int _Height = 0;
	private Rect _Position = new Rect(0, 0, 0, 0);
	
	public UicButtonMoving2(AppResource resource, AppSoundManager soundManager) {
		_Resource = resource;
		_SoundManager = soundManager;
	}
	
	/**
	 * Hit test in screen coordinates. The point is shifted into frame-local coordinates and looked
	 * up in the mask frame. Only a pure white pixel counts as a hit, and alpha is ignored. Any
	 * exception, such as a null bitmap, yields false.
	 */
	private boolean isOnComponent(int x, int y) {
		boolean bResult = false;
		
		try {
			if (_BitmapSourceMask == null) {
				bResult = _Position.contains(x, y);
			}
			else {
				int nX = x - _Left;
				int nY = y - _Top;
				if (0 <= nX && _BitmapWidth > nX
					&& 0 <= nY && _BitmapHeight > nY) {
					// All frames share one row at y = 0, so only x needs the mask frame's offset.
					int nPixel = _Bitmap.getPixel(_BitmapSourceMask.left + nX, nY);
					if (255 == Color.red(nPixel)
						&& 255 == Color.green(nPixel)
						&& 255 == Color.blue(nPixel)) {
						bResult = true;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return bResult;
	}

	/**
	 * Only ever lowers the level, so a pending heavier recompute is never replaced by a lighter
	 * one.
	 */
	private void setDisplayingLevel(int level) {
		if (level < _LevelComputing) {
			_LevelComputing = level;
		}
	}
	
	/**
	 * Slices the strip into frames by integer division, which drops any leftover columns. A 500x80
	 * strip gives 100x80 frames, with the hit mask at x 300 to 400. The offscreen buffer is built
	 * only when a background bitmap was supplied.
	 */
	private void computeDisplaying_HighLevel() {
		if (_LevelComputing <= LEVEL_COMPUTING_HIGH) {
			_LevelComputing = LEVEL_COMPUTING_MEDIUM;
			_BufferAvailable = false;
			
			try {
				_BitmapWidth = _Bitmap.getWidth() / NB_IMAGE;
				_BitmapHeight = _Bitmap.getHeight();
				_BitmapSourceUp = new Rect(0, 0, _BitmapWidth, _BitmapHeight);
				_BitmapSourceDown = new Rect(_BitmapWidth, 0, _BitmapWidth * 2, _BitmapHeight);
				_BitmapSourceDisabled = new Rect(_BitmapWidth * 2, 0, _BitmapWidth * 3, _BitmapHeight);
				_BitmapSourceMask = new Rect(_BitmapWidth * 3, 0, _BitmapWidth * 4, _BitmapHeight);
				_BitmapSourceMaskBackground = new Rect(_BitmapWidth * 4, 0, _BitmapWidth * 5, _BitmapHeight);
				
				if (_BitmapBackground != null) {
					_Buffer = Bitmap.createBitmap(_BitmapWidth, _BitmapHeight, Bitmap.Config.ARGB_8888);
					if (_BitmapWidth <= _Buffer.getWidth() && _BitmapHeight <= _Buffer.getHeight()) {
						_BufferPainter = new Paint();
						_BufferPainter.setAntiAlias(true);
						_BufferPainter.setDither(true);
						_BufferCanvas = new Canvas(_Buffer);
						_BufferTarget = new Rect(0, 0, _BitmapWidth, _BitmapHeight);
						
						_BufferAvailable = true;
					}
				}
			} catch (Exception e) {
				// If slicing fails, every frame rectangle is zeroed and buffering is turned off.
				// The level has already moved on, so nothing is retried until a setter lowers it
				// again.
				_BitmapWidth = 0;
				_BitmapHeight = 0;
				_BitmapSourceUp = new Rect(0, 0, 0, 0);
				_BitmapSourceDown = new Rect(0, 0, 0, 0);
				_BitmapSourceDisabled = new Rect(0, 0, 0, 0);
				_BitmapSourceMask = new Rect(0, 0, 0, 0);
				_BitmapSourceMaskBackground = new Rect(0, 0, 0, 0);
	
				_BufferAvailable = false;
				_Buffer = null;
				_BufferPainter = null;
				_BufferCanvas = null;
			}
		}
	}

	/**
	 * Centers the frame on _CenterX/_CenterY. For example, center (50, 40) with a 100x80 frame
	 * gives left 0 and top 0. It then works out which part of the background lies under the
	 * button, plus where that part lands inside the buffer.
	 */
	private void computeDisplaying_MediumLevel() {
		if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM) {
			_LevelComputing = LEVEL_COMPUTING_LOW;

			try {
				_Width = _BitmapWidth;
				_Height = _BitmapHeight;

				_Left = _CenterX - _Width / 2;
				_Top = _CenterY - _Height / 2;
				
				_Position = new Rect(_Left, _Top, _Left + _Width, _Top + _Height);

				int nSourceLeft = _Left;
				int nSourceTop = _Top;
				int nSourceWidth = _Width;
				int nSourceHeight = _Height;
				
				int nTargetLeft = 0;
				int nTargetTop = 0;
				int nTargetWidth = _Width;
				int nTargetHeight = _Height;
				
				// Clips at the left edge. If _Left is -30 and the width is 100, the source runs
				// from 0 to 70 and lands at 30 to 100 in the buffer. Only one of the two sides is
				// clipped, on each axis.
				if (_Left < 0) {
					nSourceLeft = 0;
					nSourceWidth = (_Left + _Width);
					nTargetLeft = -_Left;
					nTargetWidth = (_Width - nTargetLeft);
				} else if (AppConstant.BUFFER_WIDTH <= _Left + _Width) {
					nSourceWidth = AppConstant.BUFFER_WIDTH - _Left;
					nTargetWidth = nSourceWidth;
				}
				
				if (_Top < 0) {
					nSourceTop = 0;
					nSourceHeight = _Top + _Height;
					nTargetTop = -_Top;
					nTargetHeight = _Height - nTargetTop;
				} else if (AppConstant.BUFFER_HEIGHT <= _Top + _Height) {
					nSourceHeight = AppConstant.BUFFER_HEIGHT - _Top;
					nTargetHeight = nSourceHeight;
				}
				
				_BufferBackgroundSource = new Rect(nSourceLeft, nSourceTop, nSourceLeft + nSourceWidth, nSourceTop + nSourceHeight);
				_BufferBackgroundTarget = new Rect(nTargetLeft, nTargetTop, nTargetLeft + nTargetWidth, nTargetTop + nTargetHeight);
			} catch (Exception e) {
				_Left = 0;
				_Top = 0;
				
				_Position = new Rect(0, 0, 0, 0);
			}
		}
	}
	
	/**
	 * Last stage, which only raises the repaint flag that paint clears.
	 */
	private void computeDisplaying_LowLevel() {
		if (_LevelComputing <= LEVEL_COMPUTING_LOW) {
			_LevelComputing = LEVEL_COMPUTING_NONE;
			_MustBeRepainted = true;
		}
	}
		
	private void computeDisplaying() {
		computeDisplaying_HighLevel();
		computeDisplaying_MediumLevel();
		computeDisplaying_LowLevel();
	}
	
	/**
	 * Only a change of the component bitmap triggers a full recompute. The background bitmap is
	 * stored alongside it, and a call that passes the same component bitmap leaves the stored
	 * background unchanged.
	 */
	public void setBitmap(Bitmap bitmapComponent, Bitmap bitmapBackground) {
		if (_Bitmap != bitmapComponent) {
			_Bitmap = bitmapComponent;
			_BitmapBackground = bitmapBackground;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}

	public void setActionListener(UiActionListener actionListener) {
		_ActionListener = actionListener;
	}
	
	public void setEnabled(boolean enabled) {
		if (_Enabled != enabled) {
			_Enabled = enabled;
			// A full recompute also rebuilds the buffer, even though the drawn frame is simply
			// picked in paint.
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}
	
	public boolean isEnabled() {
		return _Enabled;
	}
	
	public void start() {
		// do nothing
	}

	/**
	 * A move only needs position and clipping redone, not frame slicing.
	 */
	public void setCenterPosition(int centerX, int centerY) {
		if (_CenterX != centerX || _CenterY != centerY) {
			_CenterX = centerX;
			_CenterY = centerY;
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
	}

	public int getCenterX() {
		return _CenterX;
	}
	
	public int getCenterY() {
		return _CenterY;
	}
	
	/**
	 * Each geometry getter first runs any pending stages, so it reflects the latest setters.
	 */
	public int getLeft() {
		computeDisplaying();
		return _Left;
	}
	
	public int getTop() {
		computeDisplaying();
		return _Top;
	}
	
	public int getWidth() {
		computeDisplaying();
		return _Width;
	}
	
	public int getHeight() {
		computeDisplaying();
		return _Height;
	}

	/**
	 * Configures a slide without starting it. moveToSource or moveToTarget starts it. The button
	 * is placed at the from point, or snapped straight to the to point when duration is zero or
	 * negative.
	 */
	public void setMoving(int duration, int fromX, int fromY, int toX, int toY) {
		_Moving = false;
		_Moving_Direction = MovingDirection.TARGET;

		if (duration <= 0) {
			_Moving_Duration = 0;
			_Moving_FromCenterX = toX;
			_Moving_FromCenterY = toY;
			_Moving_ToCenterX = toX;
			_Moving_ToCenterY = toY;
			_Moving_AdvanceX = 0;
			_Moving_AdvanceY = 0;

			_CenterX = toX;
			_CenterY = toY;
		} else {
			_Moving_Duration = duration;
			_Moving_FromCenterX = fromX;
			_Moving_FromCenterY = fromY;
			_Moving_ToCenterX = toX;
			_Moving_ToCenterY = toY;
			
			_Moving_AdvanceX = (toX - fromX) / duration;
			_Moving_AdvanceY = (toY - fromY) / duration;

			_CenterX = fromX;
			_CenterY = fromY;
			
			// Keeps short moves progressing. For example, 0 to 10 over 30 ticks divides to 0, so
			// the step becomes 1 and the move takes 10 ticks. An axis with no distance keeps a
			// step of 0.
			if (0 == _Moving_AdvanceX) {
				if (_Moving_FromCenterX < _Moving_ToCenterX) {
					_Moving_AdvanceX = 1;
				} else {
					if (_Moving_ToCenterX < _Moving_FromCenterX) {
						_Moving_AdvanceX = -1;
					}
				}
			}
			if (0 == _Moving_AdvanceY) {
				if (_Moving_FromCenterY < _Moving_ToCenterY) {
					_Moving_AdvanceY = 1;
				} else {
					if (_Moving_ToCenterY < _Moving_FromCenterY) {
						_Moving_AdvanceY = -1;
					}
				}
			}
	
		}

		setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
	}
	
	/**
	 * Reverses toward the from point from wherever the center is now, reusing the same step.
	 */
	public void moveToSource() {
		_Moving = true;
		_Moving_Direction = MovingDirection.SOURCE;
	}
	
	public void moveToTarget() {
		_Moving = true;
		_Moving_Direction = MovingDirection.TARGET;
	}

	/**
	 * Called once per frame with the frame counter. It advances any slide by one step, then
	 * finishes a pending press animation whose time is up.
	 */
	public void motion(long counter) {
		_MotionCurrentCounter = counter;
			
		if (_Moving) {
			int nPreviousCenterX = _CenterX;
			int nPreviousCenterY = _CenterY;
			
			switch (_Moving_Direction) {
				case SOURCE:
					if (0 != _Moving_AdvanceX) {
						// Moving toward the source subtracts the step, and the clamp stops it at
						// the from point instead of overshooting.
						_CenterX -= _Moving_AdvanceX;
						if (_Moving_FromCenterX < _Moving_ToCenterX) {
							if (_CenterX < _Moving_FromCenterX) {
								_CenterX = _Moving_FromCenterX;
							}
						} else {
							if (_Moving_ToCenterX < _Moving_FromCenterX) {
								if (_Moving_FromCenterX < _CenterX) {
									_CenterX = _Moving_FromCenterX;
								}
							}
						}
					}
					if (0 != _Moving_AdvanceY) {
						_CenterY -= _Moving_AdvanceY;
						if (_Moving_FromCenterY < _Moving_ToCenterY) {
							if (_CenterY < _Moving_FromCenterY) {
								_CenterY = _Moving_FromCenterY;
							}
						} else {
							if (_Moving_ToCenterY < _Moving_FromCenterY) {
								if (_Moving_FromCenterY < _CenterY) {
									_CenterY = _Moving_FromCenterY;
								}
							}
						}
					}
					
					// The slide stops only when both axes sit at the endpoint. An axis with a step
					// of 0 never moves, so it must already be there.
					if (_CenterX == _Moving_FromCenterX
						&& _CenterY == _Moving_FromCenterY) {
						_Moving = false;
					}
					break;
					
				case TARGET:
					if (0 != _Moving_AdvanceX) {
						_CenterX += _Moving_AdvanceX;
						if (_Moving_FromCenterX < _Moving_ToCenterX) {
							if (_Moving_ToCenterX < _CenterX) {
								_CenterX = _Moving_ToCenterX;
							}
						} else {
							if (_Moving_ToCenterX < _Moving_FromCenterX) {
								if (_CenterX < _Moving_ToCenterX) {
									_CenterX = _Moving_ToCenterX;
								}
							}
						}
					}
					if (0 != _Moving_AdvanceY) {
						_CenterY += _Moving_AdvanceY;
						if (_Moving_FromCenterY < _Moving_ToCenterY) {
							if (_Moving_ToCenterY < _CenterY) {
								_CenterY = _Moving_ToCenterY;
							}
						} else {
							if (_Moving_ToCenterY < _Moving_FromCenterY) {
								if (_CenterY < _Moving_ToCenterY) {
									_CenterY = _Moving_ToCenterY;
								}
							}
						}
					}
					
					if (_CenterX == _Moving_ToCenterX
						&& _CenterY == _Moving_ToCenterY) {
						_Moving = false;
					}
					break;
			}
				
			// Layout is redone only when the center actually changed.
			if (_CenterX != nPreviousCenterX || _CenterY != nPreviousCenterY) {
				setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
			}
		}
		
		// The press stays drawn down until the ending counter set by touchPressed. The button is
		// then released and unlocked.
		if (_MotionActionType != MotionActionType.NONE
			&& _MotionEndingCounter <= _MotionCurrentCounter) {
			if (_ActionState != ActionState.UP) {
				_ActionState = ActionState.UP;
				setDisplayingLevel(LEVEL_COMPUTING_LOW);
			}
			
			if (_MotionActionType == MotionActionType.PERFORM_ACTION) {
				try {
					if (_ActionListener != null) {	
						if (_SoundManager != null) {
							// The sound plays before the listener runs. Exceptions from either are
							// swallowed, and the state reset below still happens.
							_SoundManager.playSound(AppSoundManager.BUTTON_PUSHED);
						}
						_ActionListener.actionPerformed(_Instance);
					}
				} catch (Exception e) {
				}
			}
			
			_Focused = false;
			_Locked = false;
			_MotionActionType = MotionActionType.NONE;
		}
	}
	
	/**
	 * Also true while any stage is pending, so a setter alone is enough to request a repaint.
	 */
	public boolean mustBeRepainted() {
		return _MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE;
	}
	
	public void paint(Canvas canvas) {
		computeDisplaying();
		_MustBeRepainted = false;
		
		try {
			// Skips drawing when the button lies entirely outside the background area or has no
			// bitmap.
			if (0 < _Position.right && AppConstant.BUFFER_WIDTH > _Position.left
				&& 0 < _Position.bottom && AppConstant.BUFFER_HEIGHT > _Position.top
				&& _Bitmap != null) {
				Rect rctSource = null;
				
				if (_Enabled) {
					switch(_ActionState) {
						case DOWN:		rctSource = _BitmapSourceDown;		break;
						case UP:		rctSource = _BitmapSourceUp;		break;
					}
				}
				else {
					rctSource = _BitmapSourceDisabled;
				}
			
				if (_BufferAvailable) {
					// With DST_IN, the buffered background is kept only where the background mask
					// frame has alpha. The button frame is then drawn over it, and the result is
					// copied to the screen.
					_BufferPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					
					_BufferCanvas.drawBitmap(_BitmapBackground, _BufferBackgroundSource, _BufferBackgroundTarget, _Resource.bitmapComponentPainter);
					_BufferCanvas.drawBitmap(_Bitmap, _BitmapSourceMaskBackground, _BufferTarget, _BufferPainter);
					_BufferCanvas.drawBitmap(_Bitmap, rctSource, _BufferTarget, _Resource.bitmapComponentPainter);
					
					canvas.drawBitmap(_Buffer, _BufferTarget, _Position, _Resource.bitmapComponentPainter);
				}
				else {
					canvas.drawBitmap(_Bitmap, rctSource, _Position, _Resource.bitmapComponentPainter);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public boolean isFocused() {
		return _Focused;
	}
	
	/**
	 * Has no effect while locked, so a queued action is not cancelled.
	 */
	public void removeTouchFocus() {	
		if (!_Locked) {
			if (_Focused) {
				_Focused = false;	
				if (_ActionState == ActionState.DOWN) {
					_ActionState = ActionState.UP;
					setDisplayingLevel(LEVEL_COMPUTING_LOW);
				}
			}
		}
	}
	/**
	 * A press on the shape of an enabled, up button puts it down and starts the quarter-period
	 * timer for motion. A press elsewhere only drops focus.
	 */
	public void touchPressed(int x, int y) {
		if (!_Locked) {
			try {
				switch (_ActionState) {
					case UP:
						if (_Enabled && isOnComponent(x, y)) {
							_ActionState = ActionState.DOWN;
							_MotionStartingCounter = _MotionCurrentCounter;
							_MotionEndingCounter = _MotionStartingCounter + AppConstant.MOTION_NB_FRAME_PER_SECOND / 4;
							setDisplayingLevel(LEVEL_COMPUTING_LOW);
							_Focused = true;
						} else {
							_Focused = false;
						}
						break;
					
					case DOWN:
						if (_Enabled && isOnComponent(x, y)) {
							_Focused = true; 
						} else {
							// A new press off the shape while down cancels the press without
							// queuing anything.
							_ActionState = ActionState.UP;
							setDisplayingLevel(LEVEL_COMPUTING_LOW);
							_Focused = false;
						}
						break;
				}
			}
			catch (Exception e) {
			}
		}
	}
	/**
	 * Never fires the listener directly. It locks the button and queues either an action (release
	 * on the shape) or a plain release (release off it), which motion carries out later.
	 */
	public void touchReleased(int x, int y) {
		if (!_Locked) {
			try {
				if (_Focused) {					
					switch (_ActionState) {
						case UP:
							if (isOnComponent(x, y)) {
								// A focused button that was dragged off and back up still counts a
								// release on its shape as a hit. It shows down until motion
								// releases it.
								_ActionState = ActionState.DOWN;
								setDisplayingLevel(LEVEL_COMPUTING_LOW);
								_Locked = true;
								_MotionActionType = MotionActionType.PERFORM_ACTION; 
							}
							break;
						
						case DOWN:
							if (isOnComponent(x, y)) {
								_Locked = true;
								_MotionActionType = MotionActionType.PERFORM_ACTION; 
							} else {
								_Locked = true;
								_MotionActionType = MotionActionType.RELEASE_COMPONENT; 
							}
							break;
					}
				} else if (_ActionState == ActionState.DOWN) {
					_Locked = true;
					_MotionActionType = MotionActionType.RELEASE_COMPONENT; 
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Tracks the finger. Leaving the shape shows the button up and returning shows it down, but
	 * only the release decides the outcome.
	 */
	public void touchDragged(int x, int y) {
		if (!_Locked) {
			try {
				if (_Focused) {
					switch (_ActionState) {
						case UP:
							
							if (isOnComponent(x, y)) {
								_ActionState = ActionState.DOWN;
								setDisplayingLevel(LEVEL_COMPUTING_LOW);
							}
							break;
						
						case DOWN:
							if (!isOnComponent(x, y)) {
								_ActionState = ActionState.UP;
								setDisplayingLevel(LEVEL_COMPUTING_LOW);
							}
							break;
					}
				} else if (_ActionState == ActionState.DOWN) {
					_ActionState = ActionState.UP;
					setDisplayingLevel(LEVEL_COMPUTING_LOW);
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Simulates a tap. Returns true when the press landed on an enabled button, but the listener
	 * runs only later, from motion.
	 */
	public boolean touchPressedAndReleased(int x, int y) {
		boolean bPerformingAction = false;
		
		touchPressed(x, y);
		if (_Focused) {
			bPerformingAction = true;
			touchReleased(x, y);
		}
		
		return bPerformingAction;
	}
}
