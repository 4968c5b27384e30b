/*
 * Draws multi-line text whose letters are filled with an animated fire texture, as one UI
 * component. The text is split into words, wrapped to the component width, aligned, and given
 * absolute positions. Layout is computed only when needed: setters lower a shared computing level,
 * and the next paint runs the paint setup, word layout and repaint stages from that level down.
 * Each paint draws every word three times: an offset black shadow, the fire bitmap clipped to the
 * word's glyph outline, then a dark red outline. motion advances the fire one step and asks for a
 * repaint.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Lays out and draws the text; the fire state lives in MotionFire, and each word's position lives
 * in CWord.
 */
public class UicTextBurningRed implements UiComponent {

	/*************************************************
	 * Attributes
	 *************************************************/
	
	private AppResource      _Resource = null ;
	private UiActionListener _ActionListener = null ;
	private AppSoundManager  _SoundManager = null ;
	
	/**
	 * Touch state; focus can be gained only when enabled, and nothing is touched while _Locked is
	 * true.
	 */
	private boolean _Enabled = true ;
	private boolean _Focused = false ;
	private boolean _Locked = false ;
	
	/**
	 * Starts at the highest stage, so the first paint builds the paint object and the layout. A
	 * smaller level asks for more work.
	 */
	private int     _LevelComputing = LEVEL_COMPUTING_HIGH ;
	/**
	 * Set by the last layout stage and cleared by paint, so one repaint is reported even after the
	 * level reaches NONE.
	 */
	private boolean _MustBeRepainted = false ;
	
	/**
	 * Single Paint shared by layout measurement and all three drawing passes; each pass sets its
	 * own style, stroke and colour before drawing.
	 */
	private Paint                 _TextFont = null ;
	private Typeface              _TextTypeface = null ;
	private float                 _FontSize = 20.0f ;
	private float                 _FontVSpacing = 20.0f ;
	private int                   _Left = 0 ;
	private int                   _Top = 0 ;
	private int                   _Width = 0 ;
	private int                   _Height = 0 ;
	/**
	 * Destination for the fire bitmap. The 50x50 texture is stretched over the whole component,
	 * and each word shows the part of the flames beneath it.
	 */
	private Rect                  _Position = new Rect( 0, 0 ,0 ,0 ) ;
	private String                _Text = "" ;
	private HorizontalAlignmentType _HorizontalAlignment = HorizontalAlignmentType.LEFT ;
	private VerticalAlignmentType   _VerticalAlignment = VerticalAlignmentType.CENTERED ;
	
	/**
	 * Rebuilt from _Text in the medium stage; after layout each word holds an absolute x and a
	 * baseline y.
	 */
	private ArrayList <CWord> _Words = new ArrayList <CWord>() ;
	
	/**
	 * Created in the constructor, stepped by motion and drawn inside each word's clip.
	 */
	private MotionFire _MotionFire = null ;
	
	/*************************************************
	 * Enumerations
	 *************************************************/
	
	public enum HorizontalAlignmentType
	{
		LEFT,
		CENTERED,
		RIGHT,
		JUSTIFIED
	} ;
	
	public enum VerticalAlignmentType
	{
		TOP,
		CENTERED,
		BOTTOM
	} ;
	
	/*************************************************
	 * Intern functions
	 *************************************************/
	
	private String trim( String NewString )
	{
		// Local Variables
		String  str = "" ;
		int     nLeft = 0 ;
		int     nRight = 0 ;
		// Only the ' ' character is stripped from both ends, not tabs or other whitespace; e.g. "
		// ab c " gives "ab c", and an all-space string gives "".
		int     nLength = NewString.length() ;
		
		if( nLength <= 0 )
		{
			str = "" ;
		}
		else
		{
			// Search spaces at strings beginning
			for( nLeft = 0 ; nLeft < nLength ; nLeft++ )
			{
				if( NewString.charAt( nLeft ) != ' ' )
				{
					break ;
				}
			}
			// Reached when every character is a space, so the result is empty.
			if( nLength <= nLeft )
			{
				str = "" ;
			}
			else
			{
				// Search spaces at strings end
				for( nRight = (nLength - 1); nRight >= 0 ; nRight-- )
				{
					if( NewString.charAt( nRight ) != ' ' )
					{
						break ;
					}
				}
				if( (nRight - nLeft + 1) < 0 )
				{
					str = "" ;
				}
				else
				{
					// Cuts the string
					str = NewString.substring( nLeft, nRight + 1 ) ;
				}
			}
		}
		return str ;
	}
	
	/**
	 * Splits text into words, adding a "\n" marker word after each line that ended with a newline.
	 * Because every remainder is trimmed, runs of spaces never produce empty words. For example,
	 * "Hi  there\nyou" gives [Hi, there, \n, you], and "a\n\nb" gives [a, \n, \n, b], so a blank
	 * line becomes two markers in a row.
	 */
	private void textToWords( String NewText, ArrayList <CWord> NewWords ) 
	{
		try
		{
			// Local variables
			String strText = "" ;
			String strWords = "" ;
			String strWord = "" ;
			int    nEolIndex = -1 ;
			int    nEow= -1 ;
			boolean bEol = false ;
			
			// Clear words list
			NewWords.clear() ;
			
			// Gets text to treat
			strText = NewText ;
			
			// Loop while there is words
			while( 0 < strText.length() )
			{
				// Is there End-Of-Line
				nEolIndex = strText.indexOf( "\n" ) ;
				// A trailing newline leaves strText empty after trimming, so "a\n" gives [a, \n]
				// and the loop ends.
				if( 0 <= nEolIndex )
				{
					bEol = true ;
					strWords = trim( strText.substring( 0, nEolIndex ) ) ;
					strText = trim( strText.substring( nEolIndex + 1 ) ) ;
				}
				else
				{
					bEol = false ;
					strWords = trim( strText ) ;
					strText = "" ;
				}
				
				// Loop while there is words
				while( 0 < strWords.length() )
				{
					// Is there space
					nEow = strWords.indexOf( " " ) ;
					if( 0 <= nEow )
					{
						strWord = trim( strWords.substring( 0, nEow ) ) ;
						strWords = trim( strWords.substring( nEow + 1 ) ) ;
					}
					else
					{
						strWord = strWords ;
						strWords = "" ;
					}
					
					// Gets the word
					NewWords.add( new CWord( strWord ) ) ;
				}
				
				// Sets the End-Of-Line if exists
				if( bEol == true )
				{
					NewWords.add( new CWord( "\n" ) ) ;
				}
			}
		}
		catch( Exception ex )
		{
			// On any failure the list is left empty, so nothing is drawn rather than drawing
			// partial text.
			NewWords.clear() ;
		}
	}
	
	/**
	 * Greedy word wrap over the list made by textToWords, changing it in place. It sets each
	 * word's lineNumber and its x measured from the line start, removes every "\n" marker, and
	 * splits words wider than the line. It returns the line count: the last line index plus one.
	 * An empty list gives 1, and [a, \n] gives 2 because the marker opens a new, empty line. Word
	 * widths are measured with Font, so its text size must already be set.
	 */
	private int computeLineNumber( float LineWidth, Paint Font, ArrayList <CWord> Words ) 
	{
		// Local variables
		int nLineNumber = 0 ;
		
		try
		{
			// Local variables
			int nWord = 0 ;
			int nNbWordInLine = 0 ;
			float fPos = 0.0f ;
			// Each placed word is followed by one space width before the next word's x.
			float fSpaceSize = Font.measureText( " " ) ;
			
			// loop words
			for( nWord = 0 ; nWord < Words.size() ; nWord++ ) 
			{
				// Gets the word
				CWord word = Words.get( nWord ) ;
				
				// Is the word an End-Of-Line
				if( word.getText().equals( "\n" ) )
				{
					// Removes the word
					Words.remove( nWord ) ;
					// Steps back so the word that moved into the removed slot is not skipped.
					nWord-- ;
					
					// Changes line
					nLineNumber++ ;   // changes line
					nNbWordInLine = 0 ;
					fPos = 0.0f ;
				}
				else
				{
					// Computes the word width
					word.setWidth( Font ) ;
					
					// Is the word bigger than lines size ?
					if( LineWidth < word.getWidth() )
					{
						// A too-wide word starts a fresh line unless the current line is still
						// empty.
						if( nNbWordInLine != 0 )
						{
							// Changes line
							nLineNumber++ ;
							nNbWordInLine = 0 ;
							fPos = 0.0f ;
						}
						
						// Audits if text contains more than one letters
						if( word.getText().length() <= 1 )
						{
							// Sets the word to the line
							word.lineNumber = nLineNumber ;
							// A single character cannot be split, so it is placed even though it
							// overflows the line.
							word.setX( fPos ) ;
							fPos += word.getWidth() + fSpaceSize ;
							nNbWordInLine++ ;
						}
						else
						{
							// Local variables
							int     nCutPos = word.getText().length() - 1 ;
							boolean bCut = false ;
							float	fLeftWidth = 0.0f ;
							String  strLeftText = "" ;
							String  strRightText = "" ;
							
							while( bCut == false )
							{
								strLeftText = word.getText().substring( 0, nCutPos ) ;
								fLeftWidth = CWord.computeTextWidth( strLeftText, Font ) ;
								strRightText = word.getText().substring( nCutPos ) ;
								
								// Stops at a one-letter left part even if it still does not fit,
								// so the loop always ends.
								if( nCutPos <= 1 ) // only one letter left
								{
									bCut = true ;
								}
								else if( fPos + fLeftWidth <= LineWidth ) // Splitting word can holds in line
								{
									bCut = true ;
								}
								
								// Can cut word
								if( bCut == true )
								{
									// Sets left word to the current line
									word.setText( strLeftText ) ;
									word.setWidth( Font ) ;
									word.lineNumber = nLineNumber ;
									word.setX( fPos ) ;
									
									// Changes line
									nLineNumber++ ;
									nNbWordInLine = 0 ;
									fPos = 0.0f ;
									
									// Sets the right to a line
									word = new CWord( strRightText ) ;
									word.setWidth( Font ) ;
									word.lineNumber = nLineNumber ;
									word.setX( fPos ) ;
									// The right part is inserted after the current word, so the
									// loop lays it out next: it is cut again if still too wide and
									// the following words go after it.
									Words.add( nWord + 1, word ) ;
								}
								else // reduce word size
								{
									nCutPos-- ;
								}
							}
						}
					}
					else if( LineWidth < (word.getWidth() + fPos) )
					{
						// The word fits the width but not after the words already on the line, so
						// it moves to x 0 of the next line.
						nLineNumber++ ; // Changes line
						nNbWordInLine = 0 ;
						fPos = 0.0f ;
						
						word.lineNumber = nLineNumber ;
						word.setX( fPos ) ;;
						fPos += word.getWidth() + fSpaceSize ;
						nNbWordInLine++ ;
					}
					else
					{
						word.lineNumber = nLineNumber ;
						word.setX( fPos ) ;
						fPos += word.getWidth() + fSpaceSize ;
						nNbWordInLine++ ;
					}
				}
			}
			// Turns the last line index into a count.
			nLineNumber++ ;
		}
		catch( Exception ex )
		{
			// On failure the layout is dropped and the caller sees zero lines with no words.
			Words.clear() ;
			nLineNumber = 0 ;
		}
		
		return nLineNumber ;
	}
	
	/**
	 * Spreads each line's words from Left across the full LineWidth, ignoring the x from
	 * computeLineNumber. The gap is (LineWidth minus total word width) divided by the number of
	 * gaps. For example, width 200 with words of 40, 50 and 30 gives a gap of 40 and x values of
	 * Left, Left+80 and Left+170. A line with one word is left aligned, and the last line is
	 * justified like the others.
	 */
	private void computeJustifiedAlignment( float Left, float Top, float LineWidth, float LineHeight, ArrayList <CWord> Words ) 
	{
		try
		{
			// Local variables
			int nFirst = 0 ;
			int nLast = 0 ;
			int nWord = 0 ;
			int nLineNumber = 0 ;
			CWord word = null ;
			boolean bFound = false ;
			float	fWordsTotalWidth = 0.0f ;
			float fSpaceWidth = 0.0f ;
			float fX = 0.0f ;
			
			// Loop words
			nFirst = 0 ;
			// Words sharing a line are consecutive, because computeLineNumber assigns line numbers
			// in list order. Each pass handles one line, from nFirst to nLast.
			while( nFirst < Words.size() )
			{
				// Gets first word
				word = Words.get( nFirst ) ;
				
				// Computes parameters
				nLineNumber = word.lineNumber ;
				fWordsTotalWidth = word.getWidth() ;
				fX = Left ;
				
				// Initialize loop parameters
				nLast = nFirst ;
				
				// Search last word to put in line
				bFound = false ;
				while( bFound == false )
				{
					// Extends nLast while the next word has the same lineNumber, adding its width.
					if( ( (Words.size() - 1) <= nLast ) // End of list
							)
					{
						bFound = true ;
					}
					else
					{
						// Gets next word
						word = Words.get( nLast + 1 ) ;
						
						// audits line number
						if( nLineNumber != word.lineNumber )
						{
							bFound = true ;
						}
						else 
						{
							nLast++ ;
							fWordsTotalWidth += word.getWidth() ;
						}
					}
				}
				
				// A lone word has no gap to widen, and dividing by nLast - nFirst would divide by
				// zero.
				if( nFirst == nLast )
				{
					// one word in line
					word = Words.get( nFirst ) ;
					word.setX( fX ) ;
					word.setY( ((float)word.lineNumber) * LineHeight + Top ) ;
				}
				else
				{
					// more than one word
					fSpaceWidth = (LineWidth - fWordsTotalWidth) / ((float)(nLast - nFirst)) ;
					
					for( nWord = nFirst ; nWord <= nLast ; nWord++ )
					{
						// puts the words in line
						word = Words.get( nWord ) ;
						word.setX( fX ) ;
						word.setY( ((float)word.lineNumber) * LineHeight + Top ) ;
						
						// changes position
						fX += word.getWidth() + fSpaceWidth ;
					}
				}
				
				// Moves to the first word of the next line.
				nFirst = nLast + 1 ;
			}
		}
		catch( Exception ex )
		{
			Words.clear() ;
		}
	}
	
	/**
	 * Moves each word by Left, keeping the x from computeLineNumber. y is the baseline Top plus
	 * lineNumber line heights.
	 */
	private void computeLeftAlignment( float Left, float Top, float LineWidth, float LineHeight, ArrayList <CWord> Words )
	{
		try
		{
			// Local variables
			int nFirst = 0 ;
			int nLast = 0 ;
			int nWord = 0 ;
			int nLineNumber = 0 ;
			CWord word = null ;
			boolean bFound = false ;
			
			// Loop words
			nFirst = 0 ;
			while( nFirst < Words.size() )
			{
				// Gets first word
				word = Words.get( nFirst ) ;
				
				// Computes parameters
				nLineNumber = word.lineNumber ;
				
				// Initialize loop parameters
				nLast = nFirst ;
				
				// Search last word to put in line
				bFound = false ;
				while( bFound == false )
				{
					if( ( (Words.size() - 1) <= nLast ) // End of list
							)
					{
						bFound = true ;
					}
					else
					{
						// Gets next word
						word = Words.get( nLast + 1 ) ;
						
						// audits line number
						if( nLineNumber != word.lineNumber )
						{
							bFound = true ;
						}
						else 
						{
							nLast++ ;
						}
					}
				}
				
				for( nWord = nFirst ; nWord <= nLast ; nWord++ )
				{
					// Puts the words in line
					word = Words.get( nWord ) ;
					word.setX( word.getX() + Left ) ;
					word.setY( ((float)word.lineNumber) * LineHeight + Top ) ;
				}
				
				nFirst = nLast + 1 ;
			}
		}
		catch( Exception ex )
		{
			Words.clear() ;
		}
	}
	
	/**
	 * Centres each line in LineWidth. The line width runs from 0 to the end of its last word, so
	 * the trailing space is not counted. For example, width 200 with a line ending at 120 gives an
	 * offset of 40.
	 */
	private void computeCenteredAlignment( float Left, float Top, float LineWidth, float LineHeight, ArrayList <CWord> Words )
	{
		try
		{
			// Local variables
			int nFirst = 0 ;
			int nLast = 0 ;
			int nWord = 0 ;
			int nLineNumber = 0 ;
			CWord word = null ;
			boolean bFound = false ;
			float	fLineWidth = 0.0f ;
			float fOffsetX = 0.0f ;
			
			// Loop words
			nFirst = 0 ;
			while( nFirst < Words.size() )
			{
				// Gets first word
				word = Words.get( nFirst ) ;
				
				// Computes parameters
				nLineNumber = word.lineNumber ;
				
				// Initialize loop parameters
				nLast = nFirst ;
				
				// Search last word to put in line
				bFound = false ;
				while( bFound == false )
				{
					if( ( (Words.size() - 1) <= nLast ) // End of list
							)
					{
						bFound = true ;
					}
					else
					{
						// Gets next word
						word = Words.get( nLast + 1 ) ;
						
						// audits line number
						if( nLineNumber != word.lineNumber )
						{
							bFound = true ;
						}
						else 
						{
							nLast++ ;
						}
					}
				}
				
				// Computes de line width
				fLineWidth = Words.get( nLast ).getX() + Words.get( nLast ).getWidth() ;
				// This is negative when a single unsplittable letter is wider than the line, which
				// shifts it left of Left.
				fOffsetX = LineWidth / 2.0f - fLineWidth / 2.0f ;
				
				// Sets text Centered
				for( nWord = nFirst ; nWord <= nLast ; nWord++ )
				{
					// Sets the words in line
					word = Words.get( nWord ) ;
					word.setX( word.getX() + Left + fOffsetX ) ;
					word.setY( ((float)word.lineNumber) * LineHeight + Top ) ;
				}
				
				nFirst = nLast + 1 ;
			}
		}
		catch( Exception ex )
		{
			Words.clear() ;
		}
	}
	
	/*************************************************
	 * Displaying functions
	 *************************************************/
	
	private boolean isOnComponent( int X, int Y )
	{
		// Always false. As a result, touchPressed clears focus and touchPressedAndReleased returns
		// false.
		return false ;
	}
	
	/**
	 * Keeps the smaller level, so a pending deeper recomputation is never replaced by a later
	 * lighter request.
	 */
	private void setDisplayingLevel( int Level )
	{
		if( Level < _LevelComputing )
		{
			_LevelComputing = Level ;
		}
	}
	
	/**
	 * The paint-setup stage: it builds the shared Paint from the resource typeface, then hands
	 * over to the layout stage.
	 */
	private void computeDisplaying_HighLevel()
	{
		// Audits stop
		if( _LevelComputing <= LEVEL_COMPUTING_HIGH )
		{
			_LevelComputing = LEVEL_COMPUTING_MEDIUM ;
			
			try
			{
				_TextTypeface = _Resource.textTypeface ;
				_TextFont = new Paint() ;
				_TextFont.setStyle( Paint.Style.FILL ) ;
				_TextFont.setAntiAlias( true ) ;
				_TextFont.setDither( true ) ;
				_TextFont.setTypeface( _TextTypeface ) ;
				_TextFont.setTextAlign( Paint.Align.LEFT ) ;
			}
			catch( Exception ex )
			{
				// With a null font the layout stage throws and clears the words, and the drawing
				// passes catch their own failures, so nothing is drawn.
				_TextTypeface = null ;
				_TextFont = null ;
			}
		}
	}
	
	/**
	 * The layout stage: it rebuilds the words from _Text, wraps them to _Width, then computes the
	 * first baseline and word positions.
	 */
	private void computeDisplaying_MediumLevel()
	{
		// Audits stop
		if( _LevelComputing <= LEVEL_COMPUTING_MEDIUM )
		{
			_LevelComputing = LEVEL_COMPUTING_LOW ;
			
			try
			{
				// Gets text and display properties
				textToWords( _Text, _Words ) ;
				// Must come before computeLineNumber, which measures word widths with this paint.
				_TextFont.setTextSize( _FontSize ) ;
				
				// Sets the Lefts
				int nNbLine = computeLineNumber( _Width, _TextFont, _Words ) ;
				
				// Sets the Top parameters
				float fTop = 0.0f ;
				// ascent() is negative, so fAscent is the positive height above the baseline;
				// adding it puts the first baseline one ascent below the top edge of the text
				// block.
				float fAscent = -_TextFont.ascent() ;
				// align vertically
				switch( _VerticalAlignment )
				{
				case TOP:
					fTop = _Top + fAscent ;
					break;
				case CENTERED:
					// The block of nNbLine lines is centred in _Height. For example, with _Top 0,
					// _Height 100, 2 lines, spacing 20 and ascent 15, fTop = 0 + (50 - 20) + 15 =
					// 45.
					fTop = _Top + (((float)_Height) / 2.0f - (nNbLine * _FontVSpacing) / 2.0f) + fAscent ;
					break ;
				case BOTTOM:
					// The block ends at the bottom edge; with the same numbers, fTop = 0 + 100 -
					// 40 + 15 = 75.
					fTop = _Top + _Height - ( nNbLine * _FontVSpacing ) + fAscent ;
					break;
				}
				
				// Sets Lefts parameters
				// align horizontally
				switch( _HorizontalAlignment )
				{
				case CENTERED:
					computeCenteredAlignment( _Left, fTop, (float)_Width, _FontVSpacing, _Words ) ;
					break ;
				case JUSTIFIED:
					computeJustifiedAlignment( _Left, fTop, (float)_Width, _FontVSpacing, _Words ) ;
					break ;
				// LEFT and RIGHT both take this branch.
				default:
					computeLeftAlignment( _Left, fTop, (float)_Width, _FontVSpacing, _Words ) ;
					break ;
				}
			}
			catch( Exception ex )
			{
				_Words.clear() ;
			}
		}
	}
	
	/**
	 * The last stage only marks the component for repaint; it is also the stage motion requests on
	 * every frame.
	 */
	private void computeDisplaying_LowLevel()
	{
		// Audits stop
		if( _LevelComputing <= LEVEL_COMPUTING_LOW )
		{
			_LevelComputing = LEVEL_COMPUTING_NONE ;
			_MustBeRepainted = true ;
			
			// Nothing to do
		}
	}
	
	/**
	 * Order matters: each stage moves the level to the next stage's value, so one call runs from
	 * the requested stage down through LOW.
	 */
	private void computeDisplaying()
	{
		computeDisplaying_HighLevel() ;
		computeDisplaying_MediumLevel() ;
		computeDisplaying_LowLevel() ;
	}
	
	/*************************************************
	 * Constructors
	 *************************************************/
	
	public UicTextBurningRed( AppResource Resource, AppSoundManager SoundManager )
	{
		_Resource = Resource ;
		_SoundManager = SoundManager ;
		_MotionFire = new MotionFire() ;
		
		// The level already starts at HIGH; this keeps the first paint doing the full setup.
		setDisplayingLevel( LEVEL_COMPUTING_HIGH ) ;
	}
	
	/*************************************************
	 * Properties
	 *************************************************/
	
	public void setText( String Text )
	{
		// A null text is treated as empty text.
		String strText = "" ;
		
		if( Text != null )
		{
			strText = Text ;
		}
		
		// Layout is redone only when the text really changes.
		if( _Text.equals( strText ) == false )
		{
			_Text = strText ;
			
			setDisplayingLevel( LEVEL_COMPUTING_MEDIUM ) ;
		}
	}
	
	public void setVerticalAlignment( VerticalAlignmentType Alignment )
	{
		if( _VerticalAlignment != Alignment )
		{
			_VerticalAlignment = Alignment ;
			
			setDisplayingLevel( LEVEL_COMPUTING_MEDIUM ) ;
		}
	}
	
	public void setHorizontalAlignment( HorizontalAlignmentType Alignment )
	{
		if( _HorizontalAlignment != Alignment )
		{
			_HorizontalAlignment = Alignment ;
			
			setDisplayingLevel( LEVEL_COMPUTING_MEDIUM ) ;
		}
	}
	
	public void setFont( float FontSize, float FontVSpacing )
	{
		_FontSize = FontSize ;
		// Sizes are clamped so the text size stays positive and line spacing is never negative.
		// Layout is always requested, even when the values are unchanged.
		if( _FontSize < 0.01f )
		{
			_FontSize = 0.01f ;
		}
		
		_FontVSpacing = FontVSpacing ;
		if( _FontVSpacing < 0.0f )
		{
			_FontVSpacing = 0.0f ;
		}
		
		setDisplayingLevel( LEVEL_COMPUTING_MEDIUM ) ;
	}
	
	/*************************************************
	 * Implements UiComponent
	 *************************************************/
	
	@Override
	public void setActionListener( UiActionListener ActionListener )
	{
		_ActionListener = ActionListener ;
	}
	
	@Override
	public void setEnabled( boolean Enabled )
	{
		if( _Enabled != Enabled )
		{
			_Enabled = Enabled ;
			
			// Asks for the full rebuild, including a new Paint.
			setDisplayingLevel( LEVEL_COMPUTING_HIGH ) ;
		}
	}
	
	@Override
	public boolean isEnabled()
	{
		return _Enabled ;
	}
	
	@Override
	public void start() 
	{
		// Now nothing to do
	}
	
	public void setPosition( int Left, int Top, int Width, int Height )
	{
		// Audits position parameters
		if( _Left != Left || _Top != Top || _Width != Width || _Height != Height )
		{
			// Changes component parameters
			_Left = Left ;
			_Top = Top ;
			_Width = Width ;
			_Height = Height ;
			// Rect right and bottom are exclusive bounds, so this covers exactly _Width by _Height
			// pixels for the fire bitmap.
			_Position = new Rect( _Left, _Top, _Left + _Width, _Top + _Height ) ;
			
			setDisplayingLevel( LEVEL_COMPUTING_MEDIUM ) ;
		}
	}
	
	@Override
	public void setCenterPosition( int CenterX, int CenterY )
	{
		// Now nothing to do
	}
	
	@Override
	public int getCenterX() 
	{
		return 0 ;
	}
	
	@Override
	public int getCenterY() 
	{
		return 0 ;
	}
	
	@Override
	public int getLeft() 
	{
		return _Left ;
	}
	
	@Override
	public int getTop() 
	{
		return _Top ;
	}
	
	@Override
	public int getWidth() 
	{
		return _Width ;
	}
	
	@Override
	public int getHeight() 
	{
		return _Height ;
	}
	
	@Override
	public void motion( long Counter )
	{
		try
		{
			// Failures in a fire step are swallowed, so the repaint below is still requested.
			_MotionFire.motion() ;
		}
		catch( Exception ex )
		{
		}
		
		// Requesting the lowest stage on every call makes mustBeRepainted true each frame while
		// the layout stays cached.
		setDisplayingLevel( LEVEL_COMPUTING_LOW ) ;
	}
	
	@Override
	public boolean mustBeRepainted()
	{
		// True while any stage is still pending, or after the last stage ran and before paint
		// cleared the flag.
		return (_MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE) ;
	}
	
	@Override
	public void paint( Canvas Screen )
	{
		// Local variables
		int nWord = 0 ;
		
		// Computes the component display
		computeDisplaying() ;
		// Layout runs before drawing, so positions and _TextFont are up to date for the three
		// passes.
		_MustBeRepainted = false ;
		
		// Draws text shadow
		try
		{
			// Shadow pass: a thick black outline of each word, drawn 2 pixels right and down.
			_TextFont.setStyle( Paint.Style.STROKE ) ;
			_TextFont.setStrokeWidth( 4.0f ) ;
			_TextFont.setShader( null ) ;
			_TextFont.setColor( Color.rgb( 0, 0, 0 ) ) ;
			for( nWord = 0 ; nWord < _Words.size() ; nWord++ )
			{
				// The three passes each catch their own failures, so one bad pass does not stop
				// the others.
				_Words.get( nWord ).paint( Screen, _TextFont, 2.0f, 2.0f ) ;
			}
		}
		catch( Exception Ex )
		{
		}
		
		// Fills the text with the fire
		try
		{
			// Fill pass: the Paint is reset to FILL because the shadow pass left it in STROKE.
			_TextFont.setTextSize( _FontSize ) ;
			_TextFont.setStyle( Paint.Style.FILL ) ;
			for( nWord = 0 ; nWord < _Words.size() ; nWord++ )
			{
				try
				{
					CWord word = _Words.get( nWord ) ;
					
					// compute character
					String  strText = word.getText() ;
					int     nLength = strText.length() ;
					
					if( 0 < nLength )
					{
						// The glyph outline at the word's baseline position becomes the clip, so
						// only the letter shapes show the fire.
						Path path = new Path() ;
						
						_TextFont.getTextPath
						(
								strText,
								0, 
								nLength,
								word.getX(), 
								word.getY(),
								path
						) ;
						
						// draws levels
						Screen.save() ;
						try
						{
							// save and restore bracket the clip so each word's clip does not
							// narrow the next word's drawing.
							Screen.clipPath( path ) ;
							
							// The whole texture is drawn over the component rectangle and shows
							// only inside the clip.
							_MotionFire.paint( Screen, _Position ) ;
						}
						catch( Exception Ex )
						{
						}
						// Called outside the inner try, so the canvas state is restored even when
						// clipping or drawing fails.
						Screen.restore() ;
					}
				}
				catch( Exception Ex )
				{
				}
			}
		}
		catch( Exception Ex )
		{
		}
		
		// Draws text border
		try
		{
			// Border pass: a thinner dark red outline with no offset, drawn over the fire.
			_TextFont.setStyle( Paint.Style.STROKE ) ;
			_TextFont.setStrokeWidth( 3.0f ) ;
			_TextFont.setColor( Color.rgb( 80, 0, 0 ) ) ;
			for( nWord = 0 ; nWord < _Words.size() ; nWord++ )
			{
				_Words.get( nWord ).paint( Screen, _TextFont ) ;
			}
		}
		catch( Exception Ex )
		{
		}
	}
	
	@Override
	public boolean isFocused() 
	{
		return _Focused ;
	}
	
	@Override
	public void removeTouchFocus() 
	{
		// Audits locked
		if( _Locked == false )
		{
			if( _Focused == true )
			{
				_Focused = false ;
			}
		}
	}
	
	/**
	 * Focus is given only when enabled and on the component; any other press clears it.
	 */
	@Override
	public void touchPressed( int X, int Y )
	{
		try
		{
			// Audits locked
			if( _Locked == false )
			{
				// Audits enabled and X, Y are in component
				if( _Enabled == true && isOnComponent( X, Y ) == true )
				{
					_Focused = true ;
				}
				else
				{
					_Focused = false ;
				}
			}
		}
		catch( Exception Ex )
		{
		}
	}
	
	@Override
	public void touchReleased( int X, int Y )
	{
		try
		{
			// Audits locked
			if( _Locked == false )
			{
				if( _Focused == true )
				{
					_Focused = false ;
					
					// Audits X, Y are in component
					isOnComponent( X, Y ) ;
					
				}
			}
		}
		catch( Exception Ex )
		{
		}
	}
	
	@Override
	public void touchDragged( int X, int Y ) 
	{
		try
		{
			// Audits locked
			if( _Locked == false )
			{
				if( _Focused == true )
				{
					// Audits X, Y are in component
					isOnComponent( X, Y ) ;
				}
			}
		}
		catch( Exception Ex )
		{
		}
	}
	
	/**
	 * Returns true only if the press gave focus; in that case the release also runs and removes
	 * the focus again.
	 */
	@Override
	public boolean touchPressedAndReleased( int X, int Y )
	{
		// Local variables
		boolean bValidated = false ;
		
		// Sends pressed
		touchPressed( X, Y ) ;
		
		// Audits if focused
		if( _Focused == true )
		{
			// Sends released
			touchReleased( X, Y ) ;
			
			bValidated = true ;
		}
		
		return bValidated ;
	}
	
	/*************************************************
	 * Inner classes
	 *************************************************/
	
	// Word of the text with its position
	private static class CWord
	{
		/***************************************
		 * Attributes
		 **************************************/
		
		private float  _Width = 0.0f ;
		/**
		 * After computeLineNumber, _X is measured from the line start; the alignment methods turn
		 * it into an absolute position. _Y is the text baseline.
		 */
		private float  _X = 0.0f ;
		private float  _Y = 0.0f ;
		private String _Text ;
		
		/**
		 * Set by computeLineNumber and read by the alignment methods to group words into lines.
		 */
		public int lineNumber = 0 ;
		
		/***************************************
		 * Constructor
		 **************************************/
		
		public CWord( String t )
		{
			_Text = t ;
		}
		
		/***************************************
		 * Properties
		 **************************************/
		
		public void setText( String t )
		{
			_Text = t ;
		}
		
		public String getText()
		{
			return _Text ;
		}
		
		/**
		 * Must be called again after the text or the paint's size changes; a failed measurement
		 * counts as zero width.
		 */
		public void setWidth( Paint Font )
		{
			try
			{
				_Width = Font.measureText( _Text ) ;
			}
			catch( Exception ex )
			{
				_Width = 0.0f ;
			}
		}
		
		public float getWidth()
		{
			return _Width ;
		}
		
		public void setX( float x )
		{
			_X = x ;
		}
		
		public float getX()
		{
			return _X ;
		}
		
		public void setY( float y )
		{
			_Y = y ;
		}
		
		public float getY()
		{
			return _Y ;
		}
		
		public void paint( Canvas Screen, Paint Font )
		{
			try
			{
				Screen.drawText( _Text, _X, _Y, Font ) ;
			}
			catch( Exception ex )
			{
			}
		}
		
		/**
		 * Used by the shadow pass to draw the word displaced by the given offsets.
		 */
		public void paint( Canvas Screen, Paint Font, float OffsetX, float OffsetY )
		{
			try
			{
				Screen.drawText( _Text, _X + OffsetX, _Y + OffsetY, Font ) ;
			}
			catch( Exception ex )
			{
			}
		}
		
		/***************************************
		 * Functions
		 **************************************/
		
		public static float computeTextWidth( String Text, Paint Font )
		{
			// Returns 0 if measuring fails, so a split attempt then counts as fitting.
			float fWidth = 0.0f ;
			
			try
			{
				fWidth = Font.measureText( Text ) ;
			}
			catch( Exception ex )
			{
			}
			
			return fWidth ;
		}
	}
	
	// Animated fire bitmap
	private static class MotionFire
	{
		/*************************************************
		 * Attributes
		 *************************************************/
		
		public final int  BITMAP_SIZE = 50 ;
		/**
		 * The whole 50x50 texture is the source rectangle stretched onto the destination.
		 */
		public final Rect BITMAP_SOURCE = new Rect( 0, 0, BITMAP_SIZE, BITMAP_SIZE ) ;
		
		private Bitmap _BitmapBuffer = null ;
		private Paint  _BitmapPainter = null ;
		
		/**
		 * Palette mapping heat 0..255 to a colour: dark-to-bright red below 160, with orange and
		 * yellow above.
		 */
		private int[] _Colors = new int[256] ;
		private int[] _Pixels = new int[BITMAP_SIZE * BITMAP_SIZE] ;
		
		/**
		 * Heat grid indexed [y][x], where row 0 is the top of the bitmap.
		 */
		private int[][] _Map = new int[BITMAP_SIZE][BITMAP_SIZE] ;
		/**
		 * Scratch grid for the averaging step, so each new value is computed from old neighbours
		 * only.
		 */
		private int[][] _Map2 = new int[BITMAP_SIZE][BITMAP_SIZE] ;
		
		/*************************************************
		 * Constructeur
		 *************************************************/
		
		public MotionFire()
		{
			// Local variables
			int nX = 0 ;
			int nY = 0 ;
			int nR = 0 ;
			int nG = 0 ;
			
			try
			{
				// On failure the buffer stays null; later setPixels and drawBitmap calls then
				// throw and are caught.
				_BitmapBuffer = Bitmap.createBitmap( BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_8888 ) ;
				_BitmapPainter = new Paint() ;
				_BitmapPainter.setAntiAlias( true ) ;
				_BitmapPainter.setDither( true ) ;
			}
			catch( Exception ex )
			{
				_BitmapBuffer = null ;
				_BitmapPainter = null ;
			}
			
			// Erase map
			for( nY = 0 ; nY < BITMAP_SIZE ; nY++ )
			{
				for( nX = 0 ; nX < BITMAP_SIZE ; nX++ ) 
				{
					_Map[nY][nX] = 0 ;
				}
			}
			
			// initialize colors table
			for( nX = 0 ; nX < 160 ; nX++ ) 
			{
				// Red rises linearly from 80 at index 0 to 253 at index 159.
				nR = ( nX * 175 ) / 160 + 80 ;
				_Colors[nX] = Color.rgb( nR, 0, 0 ) ;
			}
			
			for( nX = 160 ; nX <= 255 ; nX++ ) 
			{
				// Indices 160..255 hold full red with green rising from 0, going from red through
				// orange to yellow.
				nG = ( ((nX - 160) * 255) / 95 ) ;
				_Colors[nX] = Color.rgb( 255, nG, 0 ) ;
			}
			
			// Runs some steps so the fire is already burning
			for( nX = 0 ; nX < 40 ; nX++ ) 
			{
				// Forty steps fill the grid with flames before the first frame.
				motion() ;
			}
		}
		
		/*************************************************
		 * Functions
		 *************************************************/
		
		public void motion()
		{		
			// One fire step: heat moves up two rows, every cell cools by one, the bottom two rows
			// get fresh random heat, and each cell becomes the average of its four neighbours. The
			// grid is then turned into pixels through the palette.
			try
			{
				// Move the map
				for( int nY = 0 ; nY < (BITMAP_SIZE - 2) ; nY++ )
				{
					// Row y takes row y+2, so heat rises two rows per step; the bottom two rows
					// keep their values until they are reseeded below.
					for( int nX = 0 ; nX < BITMAP_SIZE ; nX++ )
					{
						_Map[nY][nX] = _Map[nY + 2][nX] ;
					}
				}
				
				// Cools the map
				for( int nY = 0 ; nY < BITMAP_SIZE ; nY++ )
				{
					for( int nX = 0 ; nX < BITMAP_SIZE ; nX++ )
					{
						// Clamped at 0 so the grid never holds a negative palette index.
						_Map[nY][nX]-- ;
						if( _Map[nY][nX] < 0 )
						{
							_Map[nY][nX] = 0 ;
						}
					}
				}
				
				// Randomise last lines
				int nX = 0 ;
				
				for( nX = 0 ; nX < BITMAP_SIZE ; nX++ )
				{
					// Values from 0 to 511 capped at 255, so about half of the bottom cells start
					// at full heat.
					double dRandom = Math.random() * 512.0f ;
					_Map[BITMAP_SIZE - 1][nX] = Math.min( 255, (int)dRandom ) ;
					_Map[BITMAP_SIZE - 2][nX] = _Map[BITMAP_SIZE - 1][nX] ;
				}
				
				// Live the map
				int nY = 0 ;
				int nTotal = 0 ;
				int nNbDivisor = 0 ;
				
				for( nY = 0 ; nY < BITMAP_SIZE ; nY++ )
				{
					for( nX = 0 ; nX < BITMAP_SIZE ; nX++ )
					{
						// Averages the neighbour cells
						nTotal = 0 ;
						nNbDivisor = 0 ;
						
						// Edge cells average fewer neighbours, so nNbDivisor is 2 or 3 there and
						// never 0.
						if( 0 < nY )
						{
							nTotal += _Map[nY - 1][nX] ;
							nNbDivisor++ ;
						}
						if( nY < (BITMAP_SIZE - 1) )
						{
							nTotal += _Map[nY + 1][nX] ;
							nNbDivisor++ ;
						}
						if( 0 < nX )
						{
							nTotal += _Map[nY][nX - 1] ;
							nNbDivisor++ ;
						}
						if( nX < (BITMAP_SIZE - 1) )
						{
							nTotal += _Map[nY][nX + 1] ;
							nNbDivisor++ ;
						}
						
						// The cell's own value is not part of its average, which spreads and blurs
						// the heat.
						nTotal = nTotal / nNbDivisor ;
						
						if( 255 < nTotal )
						{
							nTotal = 255 ;
						}
						
						_Map2[nY][nX] = nTotal ;
					}
				}
				
				// Copied back only after every cell is computed, so the averaging never reads
				// values from the same step.
				for( nY = 0 ; nY < BITMAP_SIZE ; nY++ )
				{
					for( nX = 0 ; nX < BITMAP_SIZE ; nX++ )
					{
						_Map[nY][nX] = _Map2[nY][nX] ;
					}
				}
				
				// Fills color buffer
				int nPixelIndex = 0 ;
				
				for( nY = 0 ; nY < BITMAP_SIZE ; nY++ )
				{
					for( nX = 0 ; nX < BITMAP_SIZE ; nX++ )
					{
						// Heat is kept within 0..255, so it is always a valid palette index.
						// Pixels are row-major, matching setPixels with a stride of BITMAP_SIZE.
						_Pixels[nPixelIndex] = _Colors[_Map[nY][nX]] ;
						nPixelIndex++ ;
					}
				}
				
				// Fills Bitmap
				_BitmapBuffer.setPixels( _Pixels, 0, BITMAP_SIZE, 0, 0, BITMAP_SIZE, BITMAP_SIZE ) ;	
			}
			catch( Exception ex )
			{
			}
		}
		
		/**
		 * Stretches the 50x50 texture to Position; the caller's clip decides which part is
		 * visible.
		 */
		public void paint( Canvas Screen, Rect Position )
		{
			// Draws the bitmap
			try
			{
				Screen.drawBitmap(  _BitmapBuffer, BITMAP_SOURCE, Position, _BitmapPainter ) ;
			}
			catch( Exception ex )
			{
			}
		}
	}
}
