package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Animated board cell. Its bitmap is one row of square sprites: all but the last are animation
 * frames, and the last is a click mask. A press and release on the mask's white pixels notifies
 * the action listener.
 */
public class UicPosition implements UiComponent
{
	private UicPosition		_Instance = this;
	private AppResource	_Resource = null;
	private UiActionListener 	_ActionListener = null;
	private AppSoundManager		_SoundManager = null;
	private boolean	_Enabled = true;
	private boolean _Focused = false;
	private boolean _Locked = false;
	
	private long		_MotionCurrentCounter = 0;			// Propriété utilisée par tous les motions

	private int			_LevelComputing = LEVEL_COMPUTING_HIGH;				// Niveau de calcul de la propriété d'affichage indiquée comme nécessitant une mise à jour (niveau 1, le plus haut = tous les calculs)
	private boolean		_MustBeRepainted = false;			// Le composant doit être redessiné après les propriété d'affichage indiquées comme nécessitant une mise à jour
	private Bitmap _Bitmap = null;							// Bitmap utilisé pour l'affichage
	private int _BitmapSize = 0;							// [1] Taille d'un sprite du Bitmap (carré)
	private int _NbBitmapSource = 0;						// [1] Nombre de sprites du bitmap
	private Rect[] _BitmapSources = new Rect[0];			// [1] Tableau de position et dimension des rectangles source sur le Bitmap
	private int _BitmapSourceIndex = -1;					// [1] Index sur le sprite des bitmaps source actuellement en cours
	private Rect _BitmapSourceMask = new Rect(0, 0, 0, 0);	// [1] Positionnent et dimension du rectangle source pour le masque
	private int _CenterX = 0;								// [2] Position X du centre du composant associé à la position du stylet (avec drag&drop par ex.)
	private int _CenterY = 0;								// [2] Position Y du centre du composant associé à la position du stylet (avec drag&drop par ex.)
	private int _Left = 0;									// [3] Position X du coté gauche du rectangle associé à la position du composant
	private int _Top = 0;									// [3] Position Y du coté haut du rectangle associé à la position du composant
	private int _Width = 0;									// [3] Largeur du rectangle positionnant le composant
	private int _Height = 0;								// [3] Hauteur du rectangle positionnant le composant
	private Rect _Position = new Rect(0, 0, 0, 0);			// [3] Positionnement du rectangle destination de l'affichage du bitmap
	


	private int _LogicalPosition_Column = 0;				// Position logique sur l'axe horizontal du plateau de jeu
	private int _LogicalPosition_Row = 0;					// Position logique sur l'axe vertical du plateau de jeu
	
	
	public UicPosition(AppResource resource, AppSoundManager soundManager)
	{
		_Resource = resource;
		_SoundManager = soundManager;
	}
	
	
	//+------------------------------------------------------------------------+
	//|   Privates                                                             |
	//+------------------------------------------------------------------------+

	private boolean isOnComponent(int x, int y)
	{
		boolean bResult = false;
		
		try
		{
			// Without a mask (fewer than two sprites), the hit test falls back to the whole
			// rectangle.
			if (_BitmapSourceMask == null)
			{
				bResult = _Position.contains(x, y);
			}
			else
			{
				// Uses _Left and _Top from the last computation; this method does not recompute
				// them.
				int nX = x - _Left;
				int nY = y - _Top;
				
				if (nX >= 0 &&  _BitmapSize > nX && nY >= 0 && _BitmapSize > nY)
				{
					// The mask sits on row 0 of the strip, so only x needs the mask offset.
					int nPixel = _Bitmap.getPixel(_BitmapSourceMask.left + nX, nY); 
					
					// Only pure white counts as a hit; alpha is not checked.
					if (Color.red(nPixel) == 255 && Color.green(nPixel) == 255 && Color.blue(nPixel) == 255)
					{
						bResult = true;
					}				
				}
			}
		}
		catch (Exception e)
		{			
		}
		
		return bResult;
	}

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
			_LevelComputing = LEVEL_COMPUTING_MEDIUM;
			
			try
			{
				// Worked example: a 320x64 strip gives 5 squares, with 4 frames at x = 0, 64, 128
				// and 192 and the mask at 256..320.
				_Bitmap = _Resource.bmpPosition;
				_BitmapSize = _Bitmap.getHeight();

				int nBitmapWidth = _Bitmap.getWidth();
				// A zero height makes this division throw, and a missing resource or bitmap throws
				// above. Both end in the reset below, with no frames and no mask.
				int nNbBitmap = nBitmapWidth / _BitmapSize;
				_NbBitmapSource = nNbBitmap - 1;
				
				if (_NbBitmapSource >= 1)
				{
					// Spécification des rectangles sur le Bitmap correspondant aux différents sprites
					_BitmapSources =new Rect[_NbBitmapSource];

					for (int nBitmap = 0; nBitmap < _NbBitmapSource; nBitmap++)
					{
						 _BitmapSources[nBitmap] = new Rect(_BitmapSize * nBitmap, 0, _BitmapSize * (nBitmap + 1), _BitmapSize);
					}
			
					// Spécification du rectangle sur le bitmap correspondant au masque où l'on peut cliquer (masque associé à l'image d'index le plus grand)
					_BitmapSourceMask = new Rect(_BitmapSize * _NbBitmapSource, 0, _BitmapSize * (_NbBitmapSource + 1), _BitmapSize);
				}
				else
				{
					// A single square (or none) gives no animation frame and no mask. Nothing is
					// then painted, and the hit test uses the plain rectangle.
					_NbBitmapSource = 0;
					_BitmapSources = new Rect[0];
					_BitmapSourceMask = null;
				}
			}
			catch (Exception e)
			{
				_Bitmap = null;
				_BitmapSize = 0;
				_NbBitmapSource = 0;
				_BitmapSources = new Rect[0];
				_BitmapSourceMask = null;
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
				// The size is the square sprite side, and integer halving centres it: a side of 64
				// at centre (100, 100) gives (68, 68, 132, 132).
				_Width = _BitmapSize;
				_Height = _BitmapSize;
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
	//|   Heritage UIComponent												   |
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

	@Override
	public void start()
	{
		
	}

	@Override
	public void setCenterPosition(int centerX, int centerY)
	{
		if (_CenterX != centerX || _CenterY != centerY)
		{
			_CenterX = centerX;
			_CenterY = centerY;
			// Unlike the pawn target, moving the centre requests level 1, so the bitmap and
			// sprites are read again from the resource.
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}

	@Override
	public int getCenterX()
	{
		return _CenterX;
	}

	@Override
	public int getCenterY()
	{
		return _CenterY;
	}

	@Override
	public int getLeft()
	{
		computeDisplaying();
		return _Left;
	}

	@Override
	public int getTop()
	{
		computeDisplaying();
		return _Top;
	}

	@Override
	public int getWidth()
	{
		computeDisplaying();
		return _Width;
	}

	@Override
	public int getHeight()
	{
		computeDisplaying();
		return _Height;
	}

	@Override
	public void motion(long counter)
	{
		// Incrémente le compteur du nombre de motions
		_MotionCurrentCounter++;

		// Assure l'affichage d'une image d'animation
		if (_NbBitmapSource > 0)
		{
			// Cycles through the frames: with 4 frames, counters 1, 2, 3, 4, 5 show frames 1, 2,
			// 3, 0, 1. Level 3 only requests a repaint; the geometry is unchanged.
			_BitmapSourceIndex = (int) (_MotionCurrentCounter % _NbBitmapSource);
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
		else
		{
			// Until the first computation _NbBitmapSource is 0, so the index stays -1 and paint
			// draws nothing.
			_BitmapSourceIndex = -1;
		}
	}

	@Override
	public boolean mustBeRepainted()
	{
		return _MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE;
	}

	@Override
	public void paint(Canvas canvas)
	{
		computeDisplaying();

		_MustBeRepainted = false;
		
		try
		{
			// Bounds-checked because the frame count can change on recompute while the index still
			// comes from an earlier motion.
			if (_Bitmap != null && _BitmapSourceIndex >= 0 && _BitmapSourceIndex < _NbBitmapSource)
			{
				canvas.drawBitmap(_Bitmap, _BitmapSources[_BitmapSourceIndex], _Position, _Resource.bitmapComponentPainter);
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean isFocused()
	{	
		return _Focused;
	}
	
	@Override
	public void removeTouchFocus()
	{
		if (!_Locked)
		{
			if (_Focused)
			{
				_Focused = false;
			}
		}
	}
	
	@Override
	public void touchPressed(int x, int y)
	{		
		if (!_Locked)
		{
			try
			{
				// Focus is taken only when enabled and the press lands on the mask; any other
				// press drops it.
				if (_Enabled && isOnComponent(x, y))
				{
					_Focused = true;
				}
				else
				{
					_Focused = false;
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	@Override
	public void touchReleased(int x, int y)
	{
		if (!_Locked)
		{
			try
			{
				if (_Focused)
				{
					// Focus is cleared on every release. The listener fires only if the press
					// started on the component and the release also lands on it.
					_Focused = false;
					
					if (isOnComponent(x, y))
					{
						if (_ActionListener != null)
						{
							_ActionListener.actionPerformed(_Instance);
						}
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	@Override
	public void touchDragged(int x, int y)
	{
		if (!_Locked)
		{
			try
			{
				if (_Focused)
				{
					if (isOnComponent(x, y))
					{
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public boolean touchPressedAndReleased(int x, int y)
	{
		// Press and release at one point. Returns true only when the press took focus, that is,
		// when the action was attempted.
		touchPressed(x, y);
		
		if (_Focused)
		{
			touchReleased(x, y);
			return true;
		}
		
		return false;
	}	
	
	/**
	 * Board column and row, kept apart from the pixel position; nothing here keeps the two in
	 * step.
	 */
	public void setLogicalPosition(int col, int row)
	{
		_LogicalPosition_Column = col;
		_LogicalPosition_Row = row;
	}
	
	public int getLogicalPositionColumn()
	{
		return _LogicalPosition_Column;
	}
	

	public int getLogicalPositionRow()
	{
		return _LogicalPosition_Row;
	}
	
	public boolean isLogicalPosition(int col, int row)
	{
		return _LogicalPosition_Column == col && _LogicalPosition_Row == row; 
	}
}
