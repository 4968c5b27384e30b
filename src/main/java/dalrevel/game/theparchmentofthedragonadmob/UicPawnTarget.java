package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Single-sprite marker drawn centred on a point. Its touch handlers do nothing and _Focused is
 * never set, so it never takes focus and touchPressedAndReleased always returns false.
 */
public class UicPawnTarget implements UiComponent
{
	private enum State			{ STARTING, STARTED, ENDED }
	private enum ActionState	{ DOWN, UP }
	private enum MotionActionType	{ NONE, RELEASE_COMPONENT, PERFORM_ACTION }

	private UicPawnTarget	_Instance = this;
	private AppResource	_Resource = null;
	private UiActionListener 	_ActionListener = null;
	private AppSoundManager	_SoundManager = null;
	private boolean		_Enabled = true;
	private State		_State = State.ENDED;
	private ActionState	_ActionState = ActionState.UP;
	private boolean 	_Focused = false;
	private boolean 	_Locked = false;
	private boolean		_Visible = false;
	
	private long				_MotionCurrentCounter = 0;
	private long				_MotionStartingCounter = 0;
	private long				_MotionEndingCounter = 0;
	private MotionActionType	_MotionActionType = MotionActionType.NONE;
	
	private int					_LevelComputing = LEVEL_COMPUTING_HIGH;								// Niveau de calcul de la propriété d'affichage indiquée comme nécessitant une mise à jour (niveau 1, le plus haut = tous les calculs)
	private boolean				_MustBeRepainted = false;							// Le composant doit être redessiné après les propriété d'affichage indiquées comme nécessitant une mise à jour
	private Bitmap				_Bitmap = null;										// [1] Bitmap utilisé pour l'affichage
	private int					_BitmapWidth = 0;									// [1] Dimensions du Bitmap dans le cas d'un seul sprite (ou largeur du sprite)
	private int					_BitmapHeight = 0;									// [1] Dimensions du Bitmap dans le cas d'un seul sprite (ou hauteur du sprite)
	private Rect				_BitmapSource = new Rect(0, 0, 0, 0);				// [1] Positionnement et dimension du rectangle source sur le Bitmap dans le cas d'un seul sprite
	private int					_CenterX = 0;										// [2] Position X du centre du composant associé à la position du stylet (avec drag&drop par ex.)
	private int					_CenterY = 0;										// [2] Position Y du centre du composant associé à la position du stylet (avec drag&drop par ex.)
	private int					_Left = 0;											// [3] Position X du coté gauche du rectangle associé à la position du composant
	private int					_Top = 0;											// [3] Position Y du coté haut du rectangle associé à la position du composant
	private int					_Width = 0;											// [3] Largeur du rectangle positionnant le composant
	private int					_Height = 0;										// [3] Hauteur du rectangle positionnant le composant
	private Rect				_Position = new Rect(0, 0, 0, 0);					// [3] Positionnement du rectangle destination de l'affichage du bitmap

	public UicPawnTarget(AppResource resource, AppSoundManager soundManager)
	{
		_Resource = resource;
		_SoundManager = soundManager;
		
		if (_Resource != null)
		{
			_Bitmap = _Resource.bmpPawnTarget;
		}
		
		// Level 1 is the strongest request: the next computation reads the bitmap size, then
		// derives the rectangle and the repaint flag from it.
		setDisplayingLevel(LEVEL_COMPUTING_HIGH);
	}


	//+------------------------------------------------------------------------+
	//|   Privates                                                             |
	//+------------------------------------------------------------------------+

	private boolean isOnComponent(int x, int y)
	{
		boolean bResult = false;
		
		try
		{
			bResult = _Position.contains(x, y);
		}
		catch (Exception e)
		{			
		}
		
		return bResult;
	}

	/**
	 * Only ever lowers the level, so a pending stronger request is never weakened by a weaker one.
	 * Level 4 means everything is up to date.
	 */
	private void setDisplayingLevel(int level)
	{
		if (level < _LevelComputing)
		{
			_LevelComputing = level;
		}
	}
	
	private void computeDisplaying_HighLevel()
	{
		// [LEVEL 1] - Les propriétés sont recalculés dans l'ordre décroissant (du plus fort au plus faible) et si le niveau fort est le même que le niveau précédent
		//             les propriétés suivantes seront recalculées aussi.
		if (_LevelComputing <= LEVEL_COMPUTING_HIGH)
		{
			// The level advances before the work, so a failure below is not retried on every call.
			// Each step also falls through to the next level, so a low level recomputes everything
			// after it.
			_LevelComputing = LEVEL_COMPUTING_MEDIUM;
			
			try
			{
				_BitmapWidth = _Bitmap.getWidth();
				_BitmapHeight = _Bitmap.getHeight();
				_BitmapSource = new Rect(0, 0, _BitmapWidth, _BitmapHeight);

			}
			catch (Exception e)
			{
				// Reached when there is no bitmap; the component then has zero size.
				_BitmapWidth = 0;
				_BitmapHeight = 0;
				_BitmapSource = new Rect(0, 0, 0, 0);
			}
		}
	}
	
	private void computeDisplaying_MediumLevel()
	{
		// [LEVEL 2] - Les propriétés sont recalculés dans l'ordre décroissant (du plus fort au plus faible) et si le niveau fort est le même que le niveau précédent
		//             les propriétés suivantes seront recalculées aussi.
		if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM)
		{
			_LevelComputing = LEVEL_COMPUTING_LOW;
			
			try
			{
				_Width = _BitmapWidth;
				_Height = _BitmapHeight;
				// Integer halving: a 32x20 bitmap centred at (100, 50) gives the rectangle (84,
				// 40, 116, 60). With an odd width of 31, the extra pixel falls on the right.
				_Left = _CenterX - _Width / 2;
				_Top = _CenterY - _Height / 2;
				_Position = new Rect(_Left, _Top, _Left + _Width, _Top + _Height);
			}
			catch (Exception e)
			{
				_Left = 0;
				_Top = 0;
				_Width = 0;
				_Height = 0;
				_Position = new Rect(0, 0, 0, 0);
			}
		}
	}

	private void computeDisplaying_LowLevel()
	{
		// [LEVEL 3] - Les propriétés sont recalculés dans l'ordre décroissant (du plus fort au plus faible) et si le niveau fort est le même que le niveau précédent
		//             les propriétés suivantes seront recalculées aussi.
		if (_LevelComputing <= LEVEL_COMPUTING_LOW)
		{
			_LevelComputing = LEVEL_COMPUTING_NONE;

			_MustBeRepainted = true;
		}
	}
	
	/** Calcule les propriétés d'affichage qui ont besoin d'être mise à jour */
	private void computeDisplaying()
	{
		// [LEVEL 1] - Les propriétés sont recalculés dans l'ordre décroissant (du plus fort au plus faible) et si le niveau fort est le même que le niveau précédent
		//             les propriétés suivantes seront recalculées aussi.
		computeDisplaying_HighLevel();

		// [LEVEL 2] - Les propriétés sont recalculés dans l'ordre décroissant (du plus fort au plus faible) et si le niveau fort est le même que le niveau précédent
		//             les propriétés suivantes seront recalculées aussi.
		computeDisplaying_MediumLevel();

		// [LEVEL 3] - Les propriétés sont recalculés dans l'ordre décroissant (du plus fort au plus faible) et si le niveau fort est le même que le niveau précédent
		//             les propriétés suivantes seront recalculées aussi.
		computeDisplaying_LowLevel();
	}
	
	
	//+------------------------------------------------------------------------+
	//|   Heritage UiComponent												   |
	//+------------------------------------------------------------------------+

	@Override
	public void setActionListener(UiActionListener actionListener)
	{
		_ActionListener = actionListener;
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		if (_Enabled != enabled)
		{
			_Enabled = enabled;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}

	@Override
	public boolean isEnabled()
	{
		return _Enabled;
	}
	
	public void setVisible(boolean visible)
	{
		if (_Visible != visible)
		{
			_Visible = visible;
			// Visibility changes only what is drawn, so the geometry is kept and just a repaint is
			// requested.
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
	}

	@Override
	public void start()
	{
		
	}

	public void setPosition(int left, int top)
	{
		if (_Left != left || _Top != top)
		{
			_Left = left;
			_Top = top;
			// The rectangle is derived from the centre, so the centre is placed to give this corner.
			computeDisplaying_HighLevel();
			_CenterX = _Left + _BitmapWidth / 2;
			_CenterY = _Top + _BitmapHeight / 2;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}

	@Override
	public void setCenterPosition(int centerX, int centerY)
	{
		if (_CenterX != centerX || _CenterY != centerY)
		{
			_CenterX = centerX;
			_CenterY = centerY;
			// Level 2 keeps the bitmap size and only recomputes the rectangle around the new
			// centre.
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
	}

	@Override
	public int getCenterX()
	{
		return 0;
	}

	@Override
	public int getCenterY()
	{
		return 0;
	}

	@Override
	public int getLeft()
	{
		// Returns the rectangle from the last computation without recomputing, unlike getWidth and
		// getHeight.
		return _Position.left;
	}

	@Override
	public int getTop()
	{
		return _Position.top;
	}

	@Override
	public int getWidth()
	{
		computeDisplaying();
		return _Position.width();
	}

	@Override
	public int getHeight()
	{
		computeDisplaying();
		return _Position.height();
	}

	@Override
	public void motion(long counter)
	{

	}

	@Override
	public boolean mustBeRepainted()
	{
		return _MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE;
	}

	@Override
	public void paint(Canvas canvas)
	{
		// Computation runs first because its last step sets _MustBeRepainted. Clearing the flag
		// afterwards leaves it off once painted.
		computeDisplaying();

		_MustBeRepainted = false;
		
		try
		 {
			 // _Visible starts false, so nothing is drawn until setVisible(true).
			 if (_Visible && _Bitmap != null)
			 {
				 canvas.drawBitmap(_Bitmap, _BitmapSource, _Position, _Resource.bitmapComponentPainter);
			 }
		 }
		 catch (Exception e)
		 {
		 }
	}

	@Override
	public boolean isFocused()
	{	
		return false;
	}

	@Override
	public void removeTouchFocus()
	{
	}
	
	@Override
	public void touchPressed(int x, int y)
	{
	}
	
	@Override
	public void touchReleased(int x, int y)
	{
	}
	
	@Override
	public void touchDragged(int x, int y)
	{
	}

	@Override
	public boolean touchPressedAndReleased(int x, int y)
	{
		touchPressed(x, y);
		
		if (_Focused)
		{
			touchReleased(x, y);
			return true;
		}
		
		return false;
	}
		
	
	
}
