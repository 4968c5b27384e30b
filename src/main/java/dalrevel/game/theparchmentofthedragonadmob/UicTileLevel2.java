/*
 * A touchable level-selection tile drawn from one sprite strip. The strip holds five 90x120 frames
 * (up, down, disabled, hit mask, background mask), with digit, star and pawn glyphs further right.
 * Setters lower a shared computing level. paint and the geometry getters call computeDisplaying,
 * which reruns only the pending stages: high rebuilds frame rects and the offscreen buffer, medium
 * rebuilds position and overlay rects from the level, and low only flags a repaint. Touch
 * callbacks switch the tile between up and down. A release locks the tile and queues an outcome,
 * which motion applies once the frame counter passes the deadline set on press.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class UicTileLevel2 implements UiComponent {

	/**
	 * DOWN selects the pressed frame and glyph row 26. UP selects the normal frame and glyph row
	 * 0.
	 */
	private enum ActionState {
		DOWN,
		UP
	}

	/**
	 * Outcome queued by a release and consumed by motion. RELEASE_COMPONENT only returns the tile
	 * to up, while PERFORM_ACTION also notifies the listener.
	 */
	private enum MotionActionType {
		NONE,
		RELEASE_COMPONENT,
		PERFORM_ACTION
	}

	private final int NB_IMAGE = 5;

	/**
	 * Passed to the listener as the sender in actionPerformed.
	 */
	private UicTileLevel2 _Instance;
	private AppResource _Resource;
	private UiActionListener _ActionListener;
	private AppSoundManager _SoundManager;
	private boolean _Enabled;
	private ActionState _ActionState;
	private boolean _Focused;
	private boolean _Locked;
	/**
	 * Last counter received by motion. touchPressed uses it to start the hold window.
	 */
	private long _MotionCurrentCounter;
	private long _MotionStartingCounter;
	/**
	 * motion does nothing until the current counter reaches this value.
	 */
	private long _MotionEndingCounter;
	private MotionActionType _MotionActionType;
	/**
	 * Pending recompute stage. As the comparisons here use them, a smaller value means more work,
	 * so HIGH reruns every stage and NONE reruns none.
	 */
	private int _LevelComputing;
	private boolean _MustBeRepainted;
	
	private Bitmap _Bitmap;
	private int _BitmapWidth;
	private int _BitmapHeight;
	private Rect _BitmapSourceUp;
	private Rect _BitmapSourceDown;
	private Rect _BitmapSourceDisabled;
	private Rect _BitmapSourceMask;
	private Rect _BitmapSourceMaskBackground;
	private Bitmap _BitmapBackground;
	/**
	 * True only when a background bitmap was supplied and the offscreen buffer was created, so
	 * paint can composite through it.
	 */
	private boolean _BufferAvailable;
	private Bitmap _Buffer;
	private Paint _BufferPainter;
	private Canvas _BufferCanvas;
	private Rect _BufferTarget;
	private Rect _BufferBackgroundSource;
	private Rect _BufferBackgroundTarget;
	
	private int _CenterX;
	private int _CenterY;
	private int _Left;
	private int _Top;
	private int _Width;
	private int _Height;
	private Rect _Position;
	
	private int _NbStar;
	private Rect[] _StarSources;
	private Rect[] _StarTargets;
	private boolean _StarsComputed;

	private AppGameFactory.GameLevel _Level;
	private boolean _LevelEnabled;
	private int _LevelNumber;
	/**
	 * Digit values 0..9 for the tens and units of the shown level number. They pick glyph columns
	 * in the strip.
	 */
	private int _LevelNumber_Character1_Index;
	private int _LevelNumber_Character2_Index;
	private Rect[] _LevelNumber_Sources;
	private Rect[] _LevelNumber_Targets;
	private boolean _LevelNumbersComputed;
	
	/**
	 * Indexed [row][col], true where the level reports a pawn. Only true cells have up-to-date
	 * targets and get drawn.
	 */
	private boolean[][] _Pawns;
	private Rect _Pawn_Source;
	private Rect[][] _Pawn_Targets;
	private boolean _PawnsComputed;

	public UicTileLevel2 (AppResource resource, AppSoundManager soundManager) {
		super ();
		this._Instance = this;
		this._Resource = null;
		this._ActionListener = null;
		this._SoundManager = null;
		this._Enabled = true;
		this._ActionState = ActionState.UP;
		this._Focused = false;
		this._Locked = false;
		this._MotionCurrentCounter = 0;
		this._MotionStartingCounter = 0;
		this._MotionEndingCounter = 0;
		this._MotionActionType = MotionActionType.NONE;
		this._LevelComputing = LEVEL_COMPUTING_HIGH;
		this._MustBeRepainted = false;
		this._Bitmap = null;
		this._BitmapWidth = 0;
		this._BitmapHeight = 0;
		this._BitmapSourceUp = new Rect (0, 0, 0, 0);
		this._BitmapSourceDown = new Rect (0, 0, 0, 0);
		this._BitmapSourceDisabled = new Rect (0, 0, 0, 0);
		this._BitmapSourceMask = new Rect (0, 0, 0, 0);
		this._BitmapSourceMaskBackground = new Rect (0, 0, 0, 0);
		this._BitmapBackground = null;
		this._BufferAvailable = false;
		this._Buffer = null;
		this._BufferPainter = null;
		this._BufferCanvas = null;
		this._BufferTarget = new Rect (0, 0, 0, 0);
		this._BufferBackgroundSource = new Rect (0, 0, 0, 0);
		this._BufferBackgroundTarget = new Rect (0, 0, 0, 0);
		this._CenterX = 0;
		this._CenterY = 0;
		this._Left = 0;
		this._Top = 0;
		this._Width = 0;
		this._Height = 0;
		this._Position = new Rect (0, 0, 0, 0);
		this._NbStar = 0;
		this._StarSources = new Rect[3];
		this._StarTargets = new Rect[3];
		this._StarsComputed = false;
		this._Level = null;
		this._LevelEnabled = false;
		this._LevelNumber = 0;
		this._LevelNumber_Character1_Index = 0;
		this._LevelNumber_Character2_Index = 0;
		this._LevelNumber_Sources = new Rect[2];
		this._LevelNumber_Targets = new Rect[2];
		this._LevelNumbersComputed = false;
		this._Pawns = new boolean[7][7];
		this._Pawn_Source = new Rect (0, 0, 0, 0);
		this._Pawn_Targets = new Rect[7][7];
		this._PawnsComputed = false;
		
		this._Resource = resource;
		this._SoundManager = soundManager;

		for (int nRow = 0; nRow < 7; nRow++) {
			for (int nCol = 0; nCol < 7; nCol++) {
				this._Pawns[nRow][nCol] = false;
				this._Pawn_Targets[nRow][nCol] = new Rect (0, 0, 0, 0);
			}
		}
	}

	/**
	 * Hit test. With a mask rect, the touch is turned into tile-local coordinates and the pixel at
	 * the same offset in the mask frame is read; only pure white counts. For example, a touch at
	 * (Left+10, Top+20) reads strip pixel (280, 20). Any exception, such as a null bitmap, yields
	 * false.
	 */
	private boolean isOnComponent (int x, int y) {
		boolean bResult;
		int nX;
		int nY;
		int nPixel;

		bResult = false;
		try {
			if (this._BitmapSourceMask == null) {
				bResult = this._Position.contains (x, y);
			}
			else {
				nX = x - this._Left;
				nY = y - this._Top;
				if (nX >= 0 && this._BitmapWidth > nX && nY >= 0 && this._BitmapHeight > nY) {
					nPixel = this._Bitmap.getPixel (this._BitmapSourceMask.left + nX, nY);
					if (Color.red (nPixel) == 255 && Color.green (nPixel) == 255 && Color.blue (nPixel) == 255) {
						bResult = true;
					}
				}
			}
		}
		catch (Exception ex) {
		}

		return bResult;
	}

	/**
	 * Keeps the smallest requested stage, so a pending bigger recompute is never downgraded. With
	 * MEDIUM pending, a LOW request leaves MEDIUM.
	 */
	private void setDisplayingLevel (int level) {
		if (level < this._LevelComputing) {
			this._LevelComputing = level;
		}
	}

	/**
	 * Runs when HIGH is pending, then hands off to MEDIUM so the next stage in computeDisplaying
	 * also runs.
	 */
	private void computeDisplaying_HighLevel () {
		if (this._LevelComputing <= LEVEL_COMPUTING_HIGH) {
			this._LevelComputing = LEVEL_COMPUTING_MEDIUM;

			// this._BitmapWidth
			// this._BitmapHeight
			// this._BitmapSourceUp
			// this._BitmapSourceDown
			// this._BitmapSourceDisabled
			// this._BitmapSourceMask
			// this._Buffer
			// this._BufferPainter
			// this._BufferCanvas
			
			this._BufferAvailable = false;
			try {
				// The frames lie side by side: up 0..90, down 90..180, disabled 180..270, mask
				// 270..360, mask background 360..450, all rows 0..120.
				this._BitmapWidth = 90;
				this._BitmapHeight = 120;
				this._BitmapSourceUp = new Rect (0, 0, this._BitmapWidth, this._BitmapHeight);
				this._BitmapSourceDown = new Rect (this._BitmapWidth, 0, this._BitmapWidth * 2, this._BitmapHeight);
				this._BitmapSourceDisabled = new Rect (this._BitmapWidth * 2, 0, this._BitmapWidth * 3, this._BitmapHeight);
				this._BitmapSourceMask = new Rect (this._BitmapWidth * 3, 0, this._BitmapWidth * 4, this._BitmapHeight);
				this._BitmapSourceMaskBackground = new Rect (this._BitmapWidth * 4, 0, this._BitmapWidth * 5, this._BitmapHeight);

				// Without a background bitmap no buffer is made, and paint draws the frame
				// straight to the canvas.
				if (this._BitmapBackground != null) {
					this._Buffer = Bitmap.createBitmap (this._BitmapWidth, this._BitmapHeight, Bitmap.Config.ARGB_8888);
					if (this._BitmapWidth <= this._Buffer.getWidth() && this._BitmapHeight <= this._Buffer.getHeight()) {
						this._BufferPainter = new Paint ();
						this._BufferPainter.setAntiAlias(true);
						this._BufferPainter.setDither(true);
						this._BufferCanvas = new Canvas (this._Buffer);
						this._BufferTarget = new Rect (0, 0, this._BitmapWidth, this._BitmapHeight);
						this._BufferAvailable = true;
					}
				}
			}
			catch (Exception ex) {
				// On failure every rect collapses to empty and the buffer is dropped, so paint
				// falls back to direct drawing.
				this._BitmapWidth = 0;
				this._BitmapHeight = 0;
				this._BitmapSourceUp = new Rect (0, 0, 0, 0);
				this._BitmapSourceDown = new Rect (0, 0, 0, 0);
				this._BitmapSourceDisabled = new Rect (0, 0, 0, 0);
				this._BitmapSourceMask = new Rect (0, 0, 0, 0);
				this._BitmapSourceMaskBackground = new Rect (0, 0, 0, 0);

				this._BufferAvailable = false;
				this._Buffer = null;
				this._BufferPainter = null;
				this._BufferCanvas = null;
			}
		}
	}
	
	/**
	 * Rebuilds everything that depends on the level, the enabled state, the press state or the
	 * center. It then hands off to LOW.
	 */
	private void computeDisplaying_MediumLevel () {
		Rect rctTarget;
		int nSourceLeft;
		int nSourceTop;
		int nSourceWidth;
		int nSourceHeight;
		int nTargetLeft;
		int nTargetTop;
		int nTargetWidth;
		int nTargetHeight;
		
		if (this._LevelComputing <= LEVEL_COMPUTING_MEDIUM) {
			this._LevelComputing = LEVEL_COMPUTING_LOW;

			// this._LevelEnabled
			// this._NbStar
			
			try {
				// _LevelEnabled is refreshed only here. isEnabled therefore reflects a level
				// change only after this stage has run.
				this._LevelEnabled = false;
				this._NbStar = 0;
				if (this._Level != null) {
					this._LevelEnabled = this._Level.isEnabled();
					this._NbStar = this._Level.getNbStar();
				}
			}
			catch (Exception ex) {
				this._LevelEnabled = false;
				this._NbStar = 0;
			}

			// this._Left
			// this._Top
			// this._Width
			// this._Height
			// this._Position
			
			try {
				this._Width = this._BitmapWidth;
				this._Height = this._BitmapHeight;
				// The tile is centered on the stored center. For center (200, 300): Left 155, Top
				// 240, Position (155, 240, 245, 360).
				this._Left = this._CenterX - this._Width / 2;
				this._Top = this._CenterY - this._Height / 2;
				this._Position = new Rect (this._Left, this._Top, this._Left + this._Width, this._Top + this._Height);
			}
			catch (Exception ex) {
				this._Left = 0;
				this._Top = 0;
				this._Position = new Rect (0, 0, 0, 0);
			}

			// this._StarSources
			// this._StarTargets
			// this._StarsComputed
			
			int nX;
			int nToX;
			int nToY;
			
			try {
				// Three 14x26 star cells. Earned stars come from x 590 and unearned ones from x
				// 604, with row 0, 26 or 52 for up, down or disabled. With two stars, star 2 uses
				// 604. Targets sit at Left+45, +59 and +73, Top+90.
				for (int nStar = 0; nStar < 3; nStar++) {
					nX = 590;
					if (this._NbStar <= nStar) nX += 14;
					if (isEnabled()) {
						switch (this._ActionState) {
							case DOWN:
								this._StarSources[nStar] = new Rect (nX, 26, nX + 14, 52);
								break;
							case UP:
								this._StarSources[nStar] = new Rect (nX, 0, nX + 14, 26);
								break;
						}
					}
					else this._StarSources[nStar] = new Rect (nX, 52, nX + 14, 78);
					
					nToX = this._Left + 45 + 14 * nStar;
					nToY = this._Top + 90;
					this._StarTargets[nStar] = new Rect (nToX, nToY, nToX + 14, nToY + 26);
				}
				this._StarsComputed = true;
			}
			catch (Exception ex) {
				this._StarsComputed = false;
			}

			// this._LevelNumber_Character1_Index
			// this._LevelNumber_Character2_Index
			// this._LevelNumber_Sources
			// this._LevelNumber_Targets
			// this._LevelNumbersComputed

			int nFromX1;
			int nFromY1;
			int nToX1;
			int nToY1;
			int nFromX2;
			int nFromY2;
			int nToX2;
			int nToY2;
			
			try {
				// Digit glyphs are 14 wide starting at x 450. Level index 11 shows "12", so the
				// sources are x 464 and 478, drawn at Left+7 and Left+24.
				nFromX1 = 450 + this._LevelNumber_Character1_Index * 14;
				nFromY1 = 0;
				nToX1 = this._Left + 7;
				nToY1 = this._Top + 90;
				nFromX2 = 450 + this._LevelNumber_Character2_Index * 14;
				nFromY2 = 0;
				nToX2 = this._Left + 24;
				nToY2 = this._Top + 90;
				if (isEnabled()) {
					switch (this._ActionState) {
						case DOWN:
							nFromY1 = 26;
							nFromY2 = 26;
							break;
						case UP:
							nFromY1 = 0;
							nFromY2 = 0;
							break;
					}
				}
				else {
					nFromY1 = 52;
					nFromY2 = 52;
				}
				
				this._LevelNumber_Sources[0] = new Rect (nFromX1, nFromY1, nFromX1 + 14, nFromY1 + 26);
				this._LevelNumber_Targets[0] = new Rect (nToX1, nToY1, nToX1 + 14, nToY1 + 26);
				this._LevelNumber_Sources[1] = new Rect (nFromX2, nFromY2, nFromX2 + 14, nFromY2 + 26);
				this._LevelNumber_Targets[1] = new Rect (nToX2, nToY2, nToX2 + 14, nToY2 + 26);
				
				this._LevelNumbersComputed = true;
			}
			catch (Exception ex) {
				this._LevelNumbersComputed = false;
			}
			
			// this._Pawns
			// this._Pawn_Source
			// this._Pawn_Targets
			// this._PawnsComputed
			
			int nFromY;
			
			try {
				// One 12x12 pawn glyph at x 618, with the row chosen by state as for stars and
				// digits.
				this._Pawn_Source.left = 618;
				this._Pawn_Source.right = 630;
				if (isEnabled()) {
					switch (this._ActionState) {
						case DOWN:
							this._Pawn_Source.top = 26;
							this._Pawn_Source.bottom = 38;
							break;
						case UP:
							this._Pawn_Source.top = 0;
							this._Pawn_Source.bottom = 12;
							break;
					}
				}
				else {
					this._Pawn_Source.top = 52;
					this._Pawn_Source.bottom = 64;
				}
				
				// With no level, every cell is cleared, so paint draws no pawns.
				if (this._Level == null) {
					for (int nRow = 0; nRow < 7; nRow++) {
						for (int nCol = 0; nCol < 7; nCol++) {
							this._Pawns[nRow][nCol] = false;
						}
					}
				}
				else {
					// Cell (col, row) maps to a 12x12 square at (Left+4+12*col, Top+4+12*row). Row
					// 6, col 6 lands at offset (76, 76).
					for (int nRow = 0; nRow < 7; nRow++) {
						nFromY = this._Top + 4 + 12 * nRow;
						nToY = nFromY + 12;
						
						for (int nCol = 0; nCol < 7; nCol++) {
							// The level is queried as (column, row), while the arrays are indexed
							// [row][col].
							if (this._Level.isPawnAtPosition(nCol, nRow)) {
								this._Pawns[nRow][nCol] = true;
								
								rctTarget = this._Pawn_Targets[nRow][nCol];
								rctTarget.left = this._Left + 4 + 12 * nCol;
								rctTarget.right = rctTarget.left + 12;
								rctTarget.top = nFromY;
								rctTarget.bottom = nToY;
							}
							else this._Pawns[nRow][nCol] = false;
						}
					}
				}
				
				this._PawnsComputed = true;
			}
			catch (Exception ex) {
				this._PawnsComputed = false;
			}

			// The background source is the screen area under the tile, clipped to the buffer
			// bounds, and the target is shifted by the clipped amount. With Left -20 and width 90,
			// the source is x 0..70 and the target is x 20..90. If the tile reaches past the right
			// edge by any amount, only the part before BUFFER_WIDTH is copied.
			nSourceLeft = this._Left;
			nSourceTop = this._Top;
			nSourceWidth = this._Width;
			nSourceHeight = this._Height;
			nTargetLeft = 0;
		 	nTargetTop = 0;
			nTargetWidth = this._Width;
			nTargetHeight = this._Height;
			 
			if (this._Left < 0) {
				nSourceLeft = 0;
				nSourceWidth = this._Left + this._Width;
				nTargetLeft = -this._Left;
				nTargetWidth = this._Width - nTargetLeft;
			}
			else if (AppConstant.BUFFER_WIDTH <= this._Left + this._Width) {
				nSourceWidth = AppConstant.BUFFER_WIDTH - this._Left;
				nTargetWidth = nSourceWidth;
			}
			
			if (this._Top < 0) {
				nSourceTop = 0;
				nSourceHeight = this._Top + this._Height;
				nTargetTop = -this._Top;
				nTargetHeight = this._Height - nTargetTop;
			}
			else if (AppConstant.BUFFER_HEIGHT <= this._Top + this._Height) {
				nSourceHeight = AppConstant.BUFFER_HEIGHT - this._Top;
				nTargetHeight = nSourceHeight;
			}

			this._BufferBackgroundSource = new Rect (nSourceLeft, nSourceTop, nSourceLeft + nSourceWidth, nSourceTop + nSourceHeight);
			this._BufferBackgroundTarget = new Rect (nTargetLeft, nTargetTop, nTargetLeft + nTargetWidth, nTargetTop + nTargetHeight);
		}
	}
	
	/**
	 * Last stage. It only marks the tile for repaint and clears the pending level.
	 */
	private void computeDisplaying_LowLevel () {
		if (this._LevelComputing <= LEVEL_COMPUTING_LOW) {
			this._LevelComputing = LEVEL_COMPUTING_NONE;
			this._MustBeRepainted = true;
		}
	}

	/**
	 * Order matters. Each stage lowers the level to the next one, so a single call cascades from
	 * the requested stage down to NONE.
	 */
	private void computeDisplaying () {
		this.computeDisplaying_HighLevel ();
		this.computeDisplaying_MediumLevel ();
		this.computeDisplaying_LowLevel ();
	}

	/**
	 * Acts only when the component bitmap changes. A new background passed with the same component
	 * bitmap is ignored.
	 */
	public void setBitmap (Bitmap bitmapComponent, Bitmap bitmapBackground) {
		if (this._Bitmap != bitmapComponent) {
			this._Bitmap = bitmapComponent;
			this._BitmapBackground = bitmapBackground;
			this.setDisplayingLevel (LEVEL_COMPUTING_HIGH);
		}
	}

	@Override
	public void setActionListener (UiActionListener actionListener) {
		this._ActionListener = actionListener;
	}

	@Override
	public void setEnabled (boolean enabled) {
		if (this._Enabled != enabled) {
			this._Enabled = enabled;
			// Enabled state picks source rows for the stars, digits and pawns, so the medium stage
			// must rerun.
			setDisplayingLevel (LEVEL_COMPUTING_MEDIUM);
		}
	}

	@Override
	public boolean isEnabled () {
		// A tile is usable only if both the component and its level are enabled.
		return this._Enabled && this._LevelEnabled;
	}

	@Override
	public void start () {
	}

	public void setLevel (AppGameFactory.GameLevel value) {
		this._Level = value;

		if (this._Level == null) {
			this._LevelNumber = 0;
			this._LevelNumber_Character1_Index = 0;
			this._LevelNumber_Character2_Index = 0;
		}
		else {
			this._LevelNumber = value.getLevelIndex();
			// Clamped to 0..98 before the digits are split, so the shown number stays two digits.
			if (this._LevelNumber < 0) this._LevelNumber = 0;
			else if (98 < this._LevelNumber) this._LevelNumber = 98;

			// The shown number is 1-based. Index 0 shows "01" and the clamped maximum 98 shows
			// "99".
			int nLevelNumber = this._LevelNumber + 1;
			this._LevelNumber_Character1_Index = nLevelNumber / 10;
			this._LevelNumber_Character2_Index = nLevelNumber % 10;
		}

		// A new level changes the stars, pawns and digits, so everything from the medium stage is
		// recomputed.
		setDisplayingLevel (LEVEL_COMPUTING_MEDIUM);
	}

	public AppGameFactory.GameLevel getLevel () {
		return this._Level;
	}

	@Override
	public void setCenterPosition (int centerX, int centerY) {
		// Only a real move triggers a recompute of position and overlay targets.
		if (this._CenterX != centerX || this._CenterY != centerY) {
			this._CenterX = centerX;
			this._CenterY = centerY;
			setDisplayingLevel (LEVEL_COMPUTING_MEDIUM);
		}
	}

	@Override
	public int getCenterX () {
		return this._CenterX;
	}

	@Override
	public int getCenterY () {
		return this._CenterY;
	}

	@Override
	public int getLeft () {
		// Computes first so the value reflects any pending change, such as a new center. getTop,
		// getWidth and getHeight do the same.
		this.computeDisplaying ();
		return this._Left;
	}

	@Override
	public int getTop () {
		this.computeDisplaying ();
		return this._Top;
	}

	@Override
	public int getWidth () {
		this.computeDisplaying ();
		return this._Width;
	}

	@Override
	public int getHeight () {
		this.computeDisplaying ();
		return this._Height;
	}

	@Override
	public void motion (long counter) {
		this._MotionCurrentCounter = counter;
		// Runs only after a release has queued an outcome and the hold time has elapsed. Then the
		// tile returns to up. For PERFORM_ACTION it plays the button sound and notifies the listener, and
		// in every case it unlocks.
		if (this._MotionActionType == MotionActionType.NONE) return;
		if (this._MotionCurrentCounter < this._MotionEndingCounter) return;

		if (this._ActionState != ActionState.UP) {
			this._ActionState = ActionState.UP;
			setDisplayingLevel (LEVEL_COMPUTING_LOW);
		}

		if (this._MotionActionType == MotionActionType.PERFORM_ACTION) {
			try {
				if (this._ActionListener != null) {
					if (this._SoundManager != null) this._SoundManager.playSound (AppSoundManager.BUTTON_PUSHED);
					this._ActionListener.actionPerformed (this._Instance);
				}
			}
			catch (Exception ex) {
			}
		}

		// Clearing the lock and focus lets the next touch be accepted again. The lock was set by
		// touchReleased.
		this._Focused = false;
		this._Locked = false;
		this._MotionActionType = MotionActionType.NONE;
	}

	@Override
	public boolean mustBeRepainted () {
		// True while any stage is pending, since computing may move or restyle the tile.
		return this._MustBeRepainted || this._LevelComputing < LEVEL_COMPUTING_NONE;
	}

	@Override
	public void paint (Canvas canvas) {
		// Computing runs first because it sets _MustBeRepainted, which is then cleared here for
		// this paint.
		computeDisplaying ();
		this._MustBeRepainted = false;

		try {
			if (this._Bitmap != null) {
				Rect rctSource = null;
				// A disabled tile always uses the disabled frame, whatever the press state.
				if (isEnabled()) {
					switch (this._ActionState) {
						case DOWN:
							rctSource = this._BitmapSourceDown;
							break;
						case UP:
							rctSource = this._BitmapSourceUp;
							break;
					}
				}
				else rctSource = this._BitmapSourceDisabled;

				if (this._BufferAvailable) {
					// Compositing through the buffer. The screen background under the tile is
					// copied in. The mask-background frame is drawn with DST_IN, which keeps that
					// background only where the mask has alpha. The chosen frame goes on top, and
					// the buffer is then drawn at Position.
					this._BufferPainter.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.DST_IN));
					this._BufferCanvas.drawBitmap (this._BitmapBackground, this._BufferBackgroundSource, this._BufferBackgroundTarget, this._Resource.bitmapComponentPainter);
					this._BufferCanvas.drawBitmap (this._Bitmap, this._BitmapSourceMaskBackground, this._BufferTarget, this._BufferPainter);
					this._BufferCanvas.drawBitmap (this._Bitmap, rctSource, this._BufferTarget, this._Resource.bitmapComponentPainter);
					canvas.drawBitmap (this._Buffer, this._BufferTarget, this._Position, this._Resource.bitmapComponentPainter);
				}
				else canvas.drawBitmap (this._Bitmap, rctSource, this._Position, this._Resource.bitmapComponentPainter);
				
				// Overlays are drawn over the tile in this order. A group whose rect computation
				// threw is skipped.
				if (this._LevelNumbersComputed) {
					for (int nNumber = 0; nNumber < 2; nNumber++) {
						canvas.drawBitmap (this._Bitmap, this._LevelNumber_Sources[nNumber], this._LevelNumber_Targets[nNumber], this._Resource.bitmapComponentPainter);
					}
				}
				
				if (this._StarsComputed) {
					for (int nStar = 0; nStar < 3; nStar++) {
						canvas.drawBitmap (this._Bitmap, this._StarSources[nStar], this._StarTargets[nStar], this._Resource.bitmapComponentPainter);
					}
				}
				
				if (this._PawnsComputed) {
					for (int nRow = 0; nRow < 7; nRow++) {
						for (int nCol = 0; nCol < 7; nCol++) {
							if (this._Pawns[nRow][nCol]) {
								canvas.drawBitmap (this._Bitmap, this._Pawn_Source, this._Pawn_Targets[nRow][nCol], this._Resource.bitmapComponentPainter);
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
		}
	}

	@Override
	public boolean isFocused () {
		return this._Focused;
	}

	@Override
	public void removeTouchFocus () {
		// Ignored while locked, so a queued outcome cannot be undone before motion applies it.
		if (!this._Locked) {
			if (this._Focused) {
				this._Focused = false;
				if (this._ActionState == ActionState.DOWN) {
					this._ActionState = ActionState.UP;
					setDisplayingLevel (LEVEL_COMPUTING_LOW);
				}
			}
		}
	}

	@Override
	public void touchPressed (int x, int y) {
		if (!this._Locked) {
			try {
				switch (this._ActionState) {
					case UP:
						if (isEnabled() && isOnComponent(x, y)) {
							this._ActionState = ActionState.DOWN;
							this._MotionStartingCounter = this._MotionCurrentCounter;
							// Starts the hold window as a quarter second of frames. At 40 frames
							// per second with counter 100, the deadline is 110, so the down frame
							// stays visible at least that long.
							this._MotionEndingCounter = this._MotionStartingCounter + AppConstant.MOTION_NB_FRAME_PER_SECOND / 4;
							setDisplayingLevel (LEVEL_COMPUTING_LOW);
							this._Focused = true;
						}
						else this._Focused = false;
						break;
					case DOWN:
						if (isEnabled() && isOnComponent(x, y)) {
							this._Focused = true;
						}
						else {
							this._ActionState = ActionState.UP;
							setDisplayingLevel (LEVEL_COMPUTING_LOW);
							this._Focused = false;
						}
						break;
				}
			}
			catch (Exception ex) {
			}
		}
	}

	@Override
	public void touchReleased (int x, int y) {
		if (!this._Locked) {
			try {
				if (this._Focused) {
					switch (this._ActionState) {
						case UP:
							// Focused but up means the finger slid off and came back. The tile
							// shows down again and still performs the action.
							if (isOnComponent (x, y)) {
								this._ActionState = ActionState.DOWN;
								setDisplayingLevel (LEVEL_COMPUTING_LOW);
								this._Locked = true;
								this._MotionActionType = MotionActionType.PERFORM_ACTION;
							}
							break;
						case DOWN:
							if (isOnComponent(x, y)) {
								this._Locked = true;
								this._MotionActionType = MotionActionType.PERFORM_ACTION;
							}
							else {
								this._Locked = true;
								// Released off the tile, so the tile only returns to up without
								// notifying the listener.
								this._MotionActionType = MotionActionType.RELEASE_COMPONENT;
							}
							break;
					}
				}
				else if (this._ActionState == ActionState.DOWN) {
					this._Locked = true;
					this._MotionActionType = MotionActionType.RELEASE_COMPONENT;
				}
			}
			catch (Exception ex) {
			}
		}
	}

	@Override
	public void touchDragged (int x, int y) {
		if (!this._Locked) {
			try {
				if (this._Focused) {
					switch (this._ActionState) {
						case UP:
							if (isOnComponent (x, y)) {
								this._ActionState = ActionState.DOWN;
								setDisplayingLevel (LEVEL_COMPUTING_LOW);
							}
							break;
						case DOWN:
							if (!isOnComponent (x, y)) {
								this._ActionState = ActionState.UP;
								setDisplayingLevel (LEVEL_COMPUTING_LOW);
							}
							break;
					}
				}
				else if (this._ActionState == ActionState.DOWN) { 
					this._ActionState = ActionState.UP;
					setDisplayingLevel (LEVEL_COMPUTING_LOW);
				}
			}
			catch (Exception ex) {
			}
		}
	}

	@Override
	public boolean touchPressedAndReleased (int x, int y) {
		touchPressed(x, y);
		if (this._Focused) {
			touchReleased(x, y);
			return true;
		}
		else return false;
	}

	public void gameLevelChanged (AppGameFactory.GameLevel sender) {
		// Reacts only to the level this tile shows, compared by identity.
		if (sender == this._Level) setDisplayingLevel (LEVEL_COMPUTING_MEDIUM);
	}

}
