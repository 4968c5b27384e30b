/*
 * Lays out a block of text inside a fixed width and draws it on an Android Canvas as a UI
 * component. Text is split into CWord tokens by textToWords, given row numbers by
 * computeLineNumber (which wraps at the available width and cuts words that are too wide), then
 * placed by one alignment pass. The work runs in stages: setters lower _LevelComputing, and
 * computeDisplaying later runs the pending stages in order (Paint and font metrics, then tokens,
 * rows, positions and height, then the repaint flag). The stages run lazily from paint and the
 * height-dependent getters. Painting draws up to three layers over the same word positions:
 * shadow, fill, then outline.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

public class UicScrollText implements UiComponent
{
	private UicScrollText _Instance;
	// PRIVATE //////////////////////////////////////////////////////////////////////////////////////////
	private AppResource _Resource;
	private UiActionListener _ActionListener; // Action listener.
	private AppSoundManager _SoundManager;
	private boolean _Enabled; // The interface is enabled.
	private boolean _Focused; // The interface has the focus due to a touch pressure.
	private boolean _Locked; // Locked in focus.
	private long _MotionCounter;
	/**
	 * Stage from which the layout must be redone: each computeDisplaying stage runs when its
	 * constant is at or above this value, then moves it to the next stage, ending at
	 * LEVEL_COMPUTING_NONE.
	 */
	private int _LevelComputing;
	/**
	 * Set by the low stage and cleared at the start of paint.
	 */
	private boolean _MustBeRepainted;
	/**
	 * One Paint, rebuilt in the high stage, is used both to measure words and to draw every layer,
	 * so paint resets its style and color before each pass.
	 */
	private Paint _TextFont;
	private Typeface _TextTypeface;
    private int _FontSize;
    /**
     * Width of one space in the current font, set by the high stage; it is added after each word
     * as the gap to the next one.
     */
    private float _FontHSpacing;
    /**
     * Stored as a positive number (the negated Paint ascent), so it is the distance from the top
     * of a row down to its baseline.
     */
    private float _FontAscent;
    private float _FontDescent;
    /**
     * Distance between the baselines of successive rows; setFont clamps it to 0 or more.
     */
    private int _FontVSpacing;
    private boolean _FontOutline;
    private float _FontOutlineThickness;
    private int _FontOutlineColor;
    /**
     * Turns on the main fill pass, which draws the glyphs in _FontBackgroundColor.
     */
    private boolean _FontBackground;
    private int _FontBackgroundColor;
    private boolean _FontShadow;
    private int _FontShadowOffsetX;
    private int _FontShadowOffsetY;
    private int _FontShadowColor;
	private int _Left;
	private int _Top;
	private int _Width;
	/**
	 * Computed from the line count by the medium stage rather than set by callers.
	 */
	private int _Height;
    private String _Text;
    public enum HorizontalAlignmentType { LEFT, CENTERED, RIGHT, JUSTIFIED };
    private HorizontalAlignmentType _HorizontalAlignment;
    /**
     * Tokens made by textToWords and then changed in place by computeLineNumber, which can split a
     * word in two; their X and Y are relative to the left margin and top of the component.
     */
    private ArrayList<CWord> _Words;
    /**
     * Subtracted on both sides of _Width to get _TextWidth, and added to each X when painting.
     */
    private int _HorizontalMargin;
    /**
     * Width available to a row; words are wrapped so they stay within it when they can.
     */
    private int _TextWidth;
    
	// INNER CLASS /////////////////////////////////////////////////////////////////////////////
	// CCharacter ///////////////////////////////////////////////////////////////////////////////
	private static class CCharacter
	{
		// DATA
		public char character;
		/**
		 * Width and position start at zero; nothing in this class computes them.
		 */
		public float width;
		public float posX, posY;

		// CONSTRUCTOR
		public CCharacter(char c)
		{
			width = 0.0f;
			posX = 0.0f;
			posY = 0.0f;

			character = c;
		}
	}
		
    // CWord ////////////////////////////////////////////////////////////////////////////////////
    private static class CWord
    {
    	// DATA
    	public enum Type { NORMAL_TEXT, EOF, SPACE };
    	private Type _Type;
    	private String _Text;
    	private float _Width;
		private float _X;
		private float _Y;
		/**
		 * Row index set by computeLineNumber; the alignment passes treat consecutive tokens with
		 * the same value as one row.
		 */
		public int lineNumber;
		// CONSTRUCTOR
		public CWord(final String t)
		{
			// Width stays 0 until setWidth is called with a font. A null or " " argument becomes a
			// SPACE token with empty text, "\n" becomes an EOF token, and any other string is kept
			// as NORMAL_TEXT.
			lineNumber = 0;
			_Type = Type.NORMAL_TEXT;
			_Width = 0.0f;
			_X = 0.0f;
			_Y = 0.0f;
	    	if(t == null)
	    	{
	    		_Type = Type.SPACE;
	    		_Text = "";  
	    	}
	    	else if(t.equals("\n"))
	    	{
	    		_Type = Type.EOF;
	    		_Text = "";  
	    	}
	    	else if(t.equals(" "))
	    	{
	    		_Type = Type.SPACE;
	    		_Text = "";  
	    	}
	    	else
	    	{
	    		_Type = Type.NORMAL_TEXT;
	    		_Text = t;  
	    	}
		}
		//-----------------------------------------------------------------------------------------------------------------
    	public void setText(final String t)
    	{
	    	// Same classification as the constructor; computeLineNumber calls it to keep the left
	    	// part of a word it cuts.
	    	if(t == null)
	    	{
	    		_Type = Type.SPACE;
	    		_Text = "";  
	    	}
	    	else if(t.equals("\n"))
	    	{
	    		_Type = Type.EOF;
	    		_Text = "";  
	    	}
	    	else if(t.equals(" "))
	    	{
	    		_Type = Type.SPACE;
	    		_Text = "";  
	    	}
	    	else
	    	{
	    		_Type = Type.NORMAL_TEXT;
	    		_Text = t;  
	    	}
    	}
    	//-----------------------------------------------------------------------------------------------------------------
    	public boolean isEndOfLine()
    	{
			return _Type==Type.EOF;
		}
    	//-----------------------------------------------------------------------------------------------------------------
    	public Type getType()
    	{
			return _Type;
		}
    	//-----------------------------------------------------------------------------------------------------------------
    	public String getText()
    	{
			return _Text;
		}
    	//-----------------------------------------------------------------------------------------------------------------
    	public void setWidth(final Paint font)
    	{
    		// A failing measure, such as one with a null font, leaves the width at 0, so the
    		// layout goes on instead of stopping. SPACE is measured as one space because its
    		// stored text is empty.
    		switch(_Type)
    		{
	    		case NORMAL_TEXT:
	    			try {_Width=font.measureText(_Text);} catch(Exception e) {_Width=0.0f;}
	    			break;
	    		case SPACE:
	    			try {_Width=font.measureText(" ");} catch(Exception e) {_Width=0.0f;}
	    			break;
	    		case EOF:
	    			_Width = 0.0f;
	    			break;
    		}
    		
    	}
    	//-----------------------------------------------------------------------------------------------------------------
    	public float getWidth()
    	{
    		// EOF always reports 0, so end-of-line tokens add nothing when row widths are summed.
    		switch(_Type)
    		{
	    		default:
	    			return _Width;
	    		case EOF:
	    			return 0.0f;
    		}
    	}
    	//-----------------------------------------------------------------------------------------------------------------
		public void setX(float x)
    	{
			_X = x;
		}
    	//-----------------------------------------------------------------------------------------------------------------
    	public float getX()
    	{
			return _X;
		}
    	//-----------------------------------------------------------------------------------------------------------------
		public void setY(float y)
    	{
			_Y = y;
		}
    	//-----------------------------------------------------------------------------------------------------------------
    	public void paint(final Canvas canvas, final Paint font, float offsetX, float offsetY)
    	{
    		// Only NORMAL_TEXT draws. The stored X and Y are relative, and the offsets move them
    		// to screen coordinates; Y is used as the baseline by drawText. Draw failures are
    		// ignored.
    		switch(_Type)
    		{
    		case NORMAL_TEXT:
				try 
				{
					canvas.drawText(
							_Text, 
							_X+offsetX, 
							_Y+offsetY, 
							font); 
				} 
				catch (Exception e) {}
				break;
    		case SPACE:
    		case EOF:
    			break;
    		}
			
    	}
    	//-----------------------------------------------------------------------------------------------------------------
		public static float computeTextWidth(final String text, final Paint font)
		{
			try 
			{
				// Used to measure candidate prefixes while a long word is being cut; it returns 0
				// when measuring fails.
				return font.measureText(text );
			} 
			catch (Exception e) 
			{
			}
			return 0.0f;
		}

    }

	// CONSTRUCTOR //////////////////////////////////////////////////////////////////
	public UicScrollText(AppResource resource, AppSoundManager soundManager)
	{
		// Default settings are a size of 20, a row spacing of 20, the fill pass on in black, and
		// left alignment. The Paint stays null until the first computeDisplaying builds it.
		_Instance = this;

		_Resource = resource;
		_ActionListener = null;
		_SoundManager = soundManager;
		
		_Enabled = true;
		_Focused = false;
		_Locked = false;
		
		_MotionCounter = 0;
		
		// Starting at the high stage makes the first computeDisplaying build the Paint and the
		// whole layout.
		_LevelComputing = LEVEL_COMPUTING_HIGH;
		_MustBeRepainted = false;
		
	    _TextFont = null;
	    _TextTypeface = null;
	    _FontSize = 20;
	    _FontHSpacing = 0;
	    _FontAscent = 0;
	    _FontDescent = 0;
	    _FontVSpacing = 20;
	    _FontOutline = false;
	    _FontOutlineThickness = 0.0f;
	    _FontOutlineColor = Color.rgb(0, 0, 0);
	    _FontBackground = true;
	    _FontBackgroundColor = Color.rgb(0, 0, 0);
	    _FontShadow = false;
	    _FontShadowOffsetX = 0;
	    _FontShadowOffsetY = 0;
	    _FontShadowColor = Color.rgb(0, 0, 0);
	    
	    _Left = 0;
	    _Top = 0;
	    _Width = 0;
	    _Height = 0;
	    _Text = "";
	    _HorizontalAlignment = HorizontalAlignmentType.LEFT;
	    _Words = new ArrayList<CWord>();
	    _HorizontalMargin = 0;
	    _TextWidth = 0;
	    
	    try
	    {
	    	// If creation fails, the typeface stays null.
	    	_TextTypeface = Typeface.create("default", Typeface.NORMAL);
	    }
	    catch(Exception e)
	    {
	    }
	    
	    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
	}

	// IMPLEMENTATION ////////////////////////////////////////////////////////////////////////////////
	//-----------------------------------------------------------------------------------------------------------------
    // Removes the leading and trailing spaces only.
    private String trim(final String s)
    {
    	// Example: "  ab " stops the left scan at 2 and the right scan at 3, giving "ab"; an input
    	// made only of spaces returns "" after the first scan.
    	int length = s.length();
    	if(length<=0)return "";
    	
    	int left;
    	for(left=0; left<length && s.charAt(left)==' '; left++)
    	{
    	}
    	if(length<=left) return "";
    	
    	int right;
    	for(right=length-1; 0<=right && s.charAt(right)==' '; right--)
    	{
    	}
    	length = right - left +1;
        if(length<0) return "";

    	return s.substring(left, right+1); 
    }
	//-----------------------------------------------------------------------------------------------------------------
    private void textToWords(final String text, ArrayList<CWord> words)
    {    	
    	// Splits at each "\n" into lines and each line at single spaces, trimming every piece, so
    	// runs of spaces collapse and no SPACE token is produced. Each "\n" adds an EOF token
    	// after its line's words. For example, "ab cd\nef" gives ab, cd, EOF, ef. A blank line
    	// gives a second EOF in a row, and a trailing newline ends the list with an EOF. On any
    	// exception the list is left empty.
    	try
    	{
    		words.clear();
    		String strLine = text;
	    	while(0<strLine.length())
	    	{
	    		boolean bLineRet;
	    		int nEofIndex = strLine.indexOf("\n");
	    		String strWords;
	    		if(0<=nEofIndex)
	    		{
	    			bLineRet= true;
	    			strWords = trim(strLine.substring(0,nEofIndex));
	    			// Trimming the rest drops the leading spaces of the next line but keeps a
	    			// following "\n", so blank lines still produce their EOF.
	    			strLine = trim(strLine.substring(nEofIndex+1));
	    		}
	    		else
	    		{
	    			bLineRet= false;
	    			strWords = trim(strLine);
	    			strLine = "";
	    		}
	    		
		    	while(0<strWords.length())
		    	{
		    		String strWord;
		    		// Because strWords is trimmed, any space found is at index 1 or later, so
		    		// strWord is never empty.
		    		int nEow = strWords.indexOf(" ");
		    		if(0<=nEow)
		    		{
		    			strWord = trim(strWords.substring(0, nEow));
		    			strWords = trim(strWords.substring(nEow+1));
		    		}
		    		else
		    		{
		    			strWord = strWords;
		    			strWords = "";  
		    		}
		    		words.add(new CWord(strWord));
		    	}
				if(bLineRet)
				{
					words.add(new CWord("\n"));
				}
	    	}
    	}
		catch (Exception e) 
		{
			words.clear();
		}
    }
	//-----------------------------------------------------------------------------------------------------------------
    private int computeLineNumber()
    {
    	// Measures every token and assigns rows, wrapping when pos plus the word width passes
    	// _TextWidth. pos includes the gap after each word. Example: width 100, spacing 10, words
    	// 50 and 40: the first ends at pos 60, and 60+40=100 still fits; pos then becomes 110, so
    	// any further word wraps.
    	try
    	{
	    	int row = 0;
	    	int nbWord = 0;
	    	float pos = 0;
	    	for(int i=0; i<_Words.size(); i++)
	    	{
	    		CWord word1 = _Words.get(i);
	    		// An EOF token takes the row of the words before it, so the alignment passes see
	    		// it as the end of that row; the next token starts a new row.
	    		if(word1.isEndOfLine())
	    		{
		    		word1.lineNumber = row;
		    		row++;
	    			nbWord=0;
	    			pos = 0;
	    		}
	    		else
	    		{
	    			word1.setWidth(_TextFont);
		    		// The word is wider than a whole row.
		    		if(_TextWidth<word1.getWidth())
		    		{
		    			// Start a fresh row only if the current one already holds words, so the
		    			// oversized word begins at X 0.
		    			if(0<nbWord)
		    			{
			        		row++;
			    			nbWord=0;
			    			pos = 0;
		    			}
		    			
		    			// A word of one character cannot be cut, so it is placed as is and runs
		    			// past the row width.
		    			if(word1.getText().length()<=1)
		    			{
		    				word1.lineNumber = row;
		    				word1.setX(pos);
		    				pos += word1.getWidth() + _FontHSpacing;
		    				nbWord++;
		    			}
		    			else
		    			{
			    			// Tries ever shorter prefixes, from length-1 characters down, until
			    			// one fits from pos or only one character is left. Example: width 100
			    			// and "abcdefgh" at 20 per character: prefixes of 140 and 120 fail,
			    			// and "abcde" at 100 fits. The word keeps "abcde" on its row, and
			    			// "fgh" becomes a new token on the next row with pos at 60 plus the
			    			// spacing.
			    			boolean bCutFound = false;
			    			int nCharOffs=word1.getText().length()-1;
			    			while(!bCutFound)
			    			{
				    			String strLeft = word1.getText().substring(0, nCharOffs);
			    				float fLeftWidth = CWord.computeTextWidth(strLeft, _TextFont);

			    				String strRight = word1.getText().substring(nCharOffs);
			    				
			    				if(nCharOffs<=1)
			    				{
			    					bCutFound = true;
			    				}
			    				else if(pos + fLeftWidth<=_TextWidth)
			    				{
			    					bCutFound = true;
			    				}
			    				
			    				if(bCutFound)
			    				{
				    				word1.setText(strLeft);
				    				word1.setWidth(_TextFont);
				    				word1.lineNumber = row;
				    				row++;
					    			nbWord=0;
					    			pos = 0;
		
					    			word1 = new CWord(strRight);
						    		word1.setWidth(_TextFont);
						    		word1.lineNumber = row;
						    		
						    		// Advancing i before the insert puts the new token right after
						    		// the cut word, and the loop's own increment then moves on to
						    		// the token after it.
						    		i++;
						    		_Words.add(i, word1);
						    		
				    				nbWord++;
				    				pos += word1.getWidth() + _FontHSpacing;
			    				}
			    				
			    				nCharOffs--;
			    			}
		    			}
		    		}
		    		else if(_TextWidth<pos + word1.getWidth())
		    		{
		    			row++;
			    		nbWord=0;
			    		pos = 0;
		
			    		word1.lineNumber = row;
						pos += word1.getWidth() + _FontHSpacing;
		                nbWord++;
		    		}
		    		else
		    		{
		    			word1.lineNumber = row;
						pos += word1.getWidth() + _FontHSpacing;
		                nbWord++;
		    		}
	    		}
	    	}
	    	// Returns row+1, so empty text counts as one line and a trailing EOF adds a blank
	    	// line: "a\n" gives 2.
	    	return row+1;
    	}
		catch (Exception e) 
		{
			// On failure the tokens are dropped and 0 lines are reported, so the height comes down
			// to ascent plus descent.
			_Words.clear();
		}
		return 0;
    }
	//-----------------------------------------------------------------------------------------------------------------
    private void computeJustifiedAlignment()
    {
    	try
    	{
	    	boolean bFound;
	    	// Each iteration handles one row: it finds the range from i to nLastWord that shares a
	    	// lineNumber and sums their widths without gaps.
	    	for(int i=0; i<_Words.size(); i++)
	    	{
	    		float fLineWidth;
	    		float fX = 0;
	    		float fY;

	    		int nInLoop,nLastWord = i;
	    		int nLineNumber;
	    		CWord word1;
	    		
	    		//** Find the last word on the same line
	    		bFound = false;
	    		word1 = _Words.get(nLastWord);
	    		nLineNumber = word1.lineNumber;
	    		fLineWidth = word1.getWidth();
			    while(!bFound)
			    {
			    	if(_Words.size()-1<=nLastWord)
			    	{
			    		bFound = true;
			    	}
			    	else
			    	{
			    		word1 = _Words.get(nLastWord+1);
				    	if(nLineNumber!=word1.lineNumber)
				    	{
				    		bFound = true;
				    	}
				    	else
				    	{
				        	fLineWidth += word1.getWidth();
			    			nLastWord++;				    		
				    	}
			    	}
			    }
			    // Baseline of the row; for example, with a spacing of 20 and an ascent of 15, row
			    // 2 gets 55.
			    fY = _Words.get(i).lineNumber * _FontVSpacing + _FontAscent;

			    // A row with one token, such as a row made by cutting a word or a lone EOF, starts
			    // at X 0.
			    if(i == nLastWord)
			    {
			    	CWord word = _Words.get(i);
			    	word.setX(fX);
			    	word.setY(fY);
			    }
			    else if(!_Words.get(nLastWord).isEndOfLine() && nLastWord != _Words.size()-1)
			    {
			    	//** Spread the free width between the words of the line
			    	int nNbWord = nLastWord - i;
			    	if(_Words.get(nLastWord).getType() == CWord.Type.EOF) nNbWord--;
			    	// Example: width 200 and words of 60, 40 and 50 use 150 and have 2 gaps, so
			    	// the spacing is 25 and X is 0, 85 and 150; the last word ends exactly at 200.
			    	float fSpacing = (_TextWidth - fLineWidth) / nNbWord;
				    for(nInLoop=i; nInLoop<=nLastWord; nInLoop++)
				    {
				    	CWord word = _Words.get(nInLoop);
				    	word.setX(fX);
				    	word.setY(fY);
				    	fX += word.getWidth() + fSpacing;
				    }
			    }
			    else
			    {
			    	//** Last line of a paragraph or of the text: normal spacing
				    for(nInLoop=i; nInLoop<=nLastWord; nInLoop++)
				    {
				    	CWord word = _Words.get(nInLoop);
				    	word.setX(fX);
				    	word.setY(fY);
				    	fX += word.getWidth() + _FontHSpacing;
				    }
			    }
		    	// Jumps to the row's last token, so the loop increment lands on the first token of
		    	// the next row.
		    	i=nLastWord;
	    	}
    	}
		catch (Exception e) 
		{
			_Words.clear();
		}
    }
	//-----------------------------------------------------------------------------------------------------------------
    private void computeLeftAlignment()
    {
    	try
    	{
	    	// Walks the tokens in order and resets X to 0 whenever lineNumber changes. This
	    	// depends on row numbers only increasing along the list, which computeLineNumber
	    	// ensures. Starting at row 0 matches the first baseline of _FontAscent.
	    	int row = 0;
	    	float posX = 0;
	    	float posY = _FontAscent;
	    	int nbWords = _Words.size();
	    	for(int i=0; i<nbWords; i++)
	    	{
	    		CWord word1 = _Words.get(i);
	    		
	    		if(row != word1.lineNumber)
	    		{
	    			row = word1.lineNumber;
	    			posX = 0;
	    			posY = word1.lineNumber * _FontVSpacing + _FontAscent;
	    		}
	    		
	    		word1.setX(posX);
	    		word1.setY(posY);
	    		posX += word1.getWidth() + _FontHSpacing;
	    	}
    	}
		catch (Exception e) 
		{
			_Words.clear();
		}
    }
	//-----------------------------------------------------------------------------------------------------------------
    private void computeCenteredAlignment()
    {
    	try
    	{
	    	boolean bFound;
	    	// Groups rows the same way as the justified pass. A row wider than _TextWidth, such as
	    	// one with a single character that overflows, gets a negative start X.
	    	for(int i=0; i<_Words.size(); i++)
	    	{
	    		float fWordsWidth = 0;
	    		float fLineWidth;
	    		float fX;

	    		int nInLoop,nLastWord = i;
	    		int nLineNumber;
	    		CWord word1;
	    		
	    		//** Find the last word wich fits on in the same line
	    		bFound = false;
	    		word1 = _Words.get(nLastWord);
	    		nLineNumber = word1.lineNumber;
	    		fWordsWidth = word1.getWidth();
			    while(!bFound)
			    {
			    	if(_Words.size()-1<=nLastWord)
			    	{
			    		bFound = true;
			    	}
			    	else
			    	{
			    		word1 = _Words.get(nLastWord+1);
				    	if(nLineNumber!=word1.lineNumber)
				    	{
				    		bFound = true;
				    	}
				    	else
				    	{
				        	fWordsWidth += word1.getWidth();
			    			nLastWord++;				    		
				    	}
			    	}
			    }
		    	// nLastWord - i counts the gaps, including one before a trailing end-of-line word.
		    	// For example, words of 60 and 40 with spacing 10 on a width of 200 give 110 used
		    	// and a start X of 45.
		    	fLineWidth = (fWordsWidth + (nLastWord-i)*_FontHSpacing);
		    	
		    	//** Compute shifting
		    	fX = (_TextWidth - fLineWidth) /2;

		    	//** Shift on line
			    for(nInLoop=i; nInLoop<=nLastWord; nInLoop++)
			    {
			    	CWord word = _Words.get(nInLoop);
			    	word.setX(fX);
			    	word.setY(word.lineNumber * _FontVSpacing + _FontAscent);
			    	fX += word.getWidth() + _FontHSpacing;
			    }
		    	i=nLastWord;
	    	}
    	}
		catch (Exception e) 
		{
			_Words.clear();
		}
    }
	//-----------------------------------------------------------------------------------------------------------------
    // The text never takes the touch focus.
    private boolean isOnComponent(int x, int y)
    {
		return false;
    }
	//-----------------------------------------------------------------------------------------------------------------
	private void setDisplayingLevel(int level)
	{
		// Keeps only the smaller value, so a pending request at a smaller level survives later
		// calls with larger ones.
		if( level < _LevelComputing )_LevelComputing = level;
	}
	//-----------------------------------------------------------------------------------------------------------------
	private void computeDisplaying_HighLevel()
	{
		// Builds an anti-aliased, left-aligned Paint from the typeface and size, and derives the
		// space width, ascent and descent. If this fails, the Paint is null and the metrics are 0,
		// so later measuring gives widths of 0. Moving to the medium stage first makes a relayout
		// always follow.
		if(_LevelComputing <= LEVEL_COMPUTING_HIGH)
		{
			_LevelComputing = LEVEL_COMPUTING_MEDIUM;
		    try
		    {
		    	_TextFont = new Paint();
				_TextFont.setStyle(Paint.Style.FILL);
				_TextFont.setAntiAlias( true );
				_TextFont.setDither( true );
				_TextFont.setTypeface(_TextTypeface);
				_TextFont.setTextAlign( Paint.Align.LEFT );
				_TextFont.setTextSize(_FontSize);
				_FontHSpacing = _TextFont.measureText(" ");
				_FontAscent = - _TextFont.ascent(); 
				_FontDescent = _TextFont.descent();
		    }
		    catch(Exception e)
		    {
				_TextFont = null;
				_FontHSpacing = 0;
				_FontAscent = 0;
				_FontDescent = 0;
		    }
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	private void computeDisplaying_MediumLevel()
	{
		// Tokenizes again from _Text every time, because computeLineNumber splits words in place
		// and the old tokens can't be reused.
		if(_LevelComputing <= LEVEL_COMPUTING_MEDIUM)
		{
			_LevelComputing = LEVEL_COMPUTING_LOW;
			try
			{
				textToWords(_Text, _Words);
				_TextWidth = _Width - _HorizontalMargin * 2;
				int nLines = computeLineNumber();
				// Example: 2 lines, a spacing of 20, an ascent of 15 and a descent of 4 give a
				// height of 59.
				float fTextHeight = _FontVSpacing * nLines + _FontAscent + _FontDescent;
				_Height = (int) fTextHeight;
				
				switch(_HorizontalAlignment)
				{
				case CENTERED:computeCenteredAlignment(); break;
				case JUSTIFIED:computeJustifiedAlignment(); break;
				case LEFT:
				case RIGHT:
				default:computeLeftAlignment();
				}
			}
			catch (Exception e) 
			{
				_Words.clear();
				_Height = 0;
			}
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	private void computeDisplaying_LowLevel()
	{
		// Nothing is left to compute here; it only flags that a repaint is needed.
		if(_LevelComputing <= LEVEL_COMPUTING_LOW)
		{
			_LevelComputing = LEVEL_COMPUTING_NONE;
			_MustBeRepainted=true;
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	private void computeDisplaying()
	{
		// The order matters: the medium stage needs the Paint and metrics from the high stage.
		// When nothing is pending, each guard makes its stage do nothing.
		computeDisplaying_HighLevel();
		computeDisplaying_MediumLevel();
		computeDisplaying_LowLevel();
	}

	// ACCESS INTERFACE //////////////////////////////////////////////////////////////////////////////
	//-----------------------------------------------------------------------------------------------------------------
	public void setText(String text)
	{
		// A null text is ignored. Only the medium stage is requested because the Paint does not
		// depend on the text.
		if( text != null )
		{
			_Text = text;
		    setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void setHorizontalAlignment(HorizontalAlignmentType alignment)
	{
		if( _HorizontalAlignment != alignment )
		{
			_HorizontalAlignment = alignment;
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void setHorizontalMargin(int margin)
	{
		if( _HorizontalMargin != margin )
		{
			_HorizontalMargin = margin;
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void setFont(Typeface typeface, int fontSize, int verticalSpacing)
	{
		// The high stage is requested because the Paint and metrics depend on the typeface and
		// size. The size is clamped to at least 1 and the spacing to at least 0.
		if( _TextTypeface != typeface || _FontSize != fontSize || _FontVSpacing != verticalSpacing )
		{
			_TextTypeface = typeface;
		    _FontSize = fontSize;
			if(_FontSize<1) _FontSize=1;
		    _FontVSpacing = verticalSpacing;
			if(_FontVSpacing<0) _FontVSpacing=0;
		    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
    public void setFontBackground(boolean background, int backgroundColor)
    {
		if( _FontBackground != background || _FontBackgroundColor != backgroundColor )
		{
			// Turning the fill off also resets its color to black. Only the low stage is requested
			// because the positions don't change.
			if(!background)
			{
			    _FontBackground = false;
			    _FontBackgroundColor = Color.rgb(0, 0, 0);
			}
			else
			{
			    _FontBackground = true;
			    _FontBackgroundColor = backgroundColor;
			}
			
		    setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
    }
	//-----------------------------------------------------------------------------------------------------------------
    public void setFontOutline(boolean outline, int outlineThickness, int outlineColor)
    {
		if( _FontOutline != outline || _FontOutlineThickness != outlineThickness || _FontOutlineColor != outlineColor )
		{
			// A thickness of 0 or less turns the outline off and resets its values.
			if(!outline || outlineThickness<=0.0f)
			{
			    _FontOutline = false;
			    _FontOutlineThickness = 0.0f;
			    _FontOutlineColor = Color.rgb(0, 0, 0);
			}
			else
			{
			    _FontOutline = true;
			    _FontOutlineThickness = outlineThickness;
			    _FontOutlineColor = outlineColor;
			}
			
		    setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
    }
	//-----------------------------------------------------------------------------------------------------------------
    public void setFontShadow(boolean shadow, int shadowOffsetX, int shadowOffsetY, int shadowColor)
    {
		if( _FontShadow != shadow || _FontShadowOffsetX != shadowOffsetX || _FontShadowOffsetY != shadowOffsetY || _FontShadowColor != shadowColor )
		{
			// The offsets are applied only when painting, so the low stage is enough.
			_FontShadow = shadow;
		    _FontShadowOffsetX = shadowOffsetX;
		    _FontShadowOffsetY = shadowOffsetY;
		    _FontShadowColor = shadowColor;
			
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
    }

	// UI COMPONENT /////////////////////////////////////////////////////////////////////////////
	public void setActionListener(UiActionListener actionListener)
	{
		_ActionListener = actionListener;
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void setEnabled(boolean isEnabled)
	{
		// Any change requests a full recompute from the high stage.
		if(_Enabled != isEnabled)
		{
			_Enabled = isEnabled;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public boolean isEnabled()
	{
		return _Enabled;
	}
	//-----------------------------------------------------------------------------------------------------------------
	public boolean isFocused()
	{
		return _Focused;
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void removeTouchFocus()
	{
		// A locked focus stays in place.
		if(!_Locked && _Focused)
		{
			_Focused = false;
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void start()
	{
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void setPosition(int left, int top)
	{
		// Positions of words are relative, so moving only changes the paint offset.
		if(_Left != left || _Top != top)
		{
			_Left = left;
        	_Top = top;
        	
    		setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void setWidth(int width)
	{
		if(_Width != width)
		{
			// The wrap width depends on _Width, so rows and positions must be recomputed.
			_Width = width;
        	
    		setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void setCenterPosition(int x, int y)
	{
		// The layout is computed first because _Height comes from it. Example: x 100, y 50, width
		// 200 and height 59 give left 0 and top 21, with 59/2 rounded down to 29.
		computeDisplaying();
		
		int left = x - _Width / 2;
		int top = y - _Height / 2;
    	
		if(_Left != left || _Top != top)
		{
			_Left = left;
        	_Top = top;
      
    		setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public int getCenterX()
	{
		computeDisplaying();

		return _Left + (_Width / 2);
	}
	//-----------------------------------------------------------------------------------------------------------------
	public int getCenterY()
	{
		// Brings _Height up to date before using it.
		computeDisplaying();

		return _Top + (_Height / 2);
	}
	//-----------------------------------------------------------------------------------------------------------------
	public int getLeft()
	{
		return _Left;
	}
	//-----------------------------------------------------------------------------------------------------------------
	public int getTop()
	{
		return _Top;
	}
	//-----------------------------------------------------------------------------------------------------------------
	public int getWidth()
	{
		return _Width;
	}
	//-----------------------------------------------------------------------------------------------------------------
	public int getHeight()
	{
		// Brings _Height up to date before returning it.
		computeDisplaying();

		return _Height;
	}
	//-----------------------------------------------------------------------------------------------------------------
	///// EVENTS /////////////////////////////////////////////////////////////////////
	public void motion(long counter)
	{
		_MotionCounter = counter;
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void touchPressed(int x, int y)
	{
		try
		{
			// Since isOnComponent returns false, an unlocked press always leaves the component
			// without focus.
			if(!_Locked)
			{
				if(_Enabled && isOnComponent(x, y))
				{
					_Focused = true;
				}
				else
				{
					_Focused = false;
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public boolean touchPressedAndReleased(int x, int y)
	{
		// Returns true only if the press gave focus, and in that case releases it at once.
		touchPressed(x,y);
		if(_Focused)
		{
			touchReleased(x,y);
			return true;
		}
		return false;
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void touchReleased(int x, int y)
	{
		if(!_Locked)
		{
			try
			{
				// Clears focus; the hit test that follows changes nothing.
				if(_Focused)
				{
					_Focused = false;
		            if(isOnComponent(x, y))
		            {
		            }
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void touchDragged(int x, int y)
	{
		if(!_Locked)
		{
			try
			{
				if(_Focused)
				{
		            if(isOnComponent(x, y))
		            {
		            }
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	///// ACCESS /////////////////////////////////////////////////////////////////////
	public boolean mustBeRepainted()
	{
		// This is also true while the layout is still to be computed.
		return _MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE;
	}
	//-----------------------------------------------------------------------------------------------------------------
	public void paint(Canvas canvas)
	{
		// Any pending layout is done first, and the flag is cleared before drawing.
		computeDisplaying();
		_MustBeRepainted=false;

		try
		{
		    // Shadow on text
		    if(_FontShadow)
		    {
			    try
			    {
					// Every pass sets style and shader again, because the Paint is shared and the
					// outline pass of an earlier paint leaves it in STROKE.
					_TextFont.setStyle(Paint.Style.FILL);
					_TextFont.setShader(null);
			    	_TextFont.setColor(_FontShadowColor);
					for( int i=0; i<_Words.size(); i++ )
					{
						CWord word = _Words.get(i);
						// The shadow is the same layout shifted by the offsets; it is drawn first
						// so the fill covers it.
						word.paint(canvas, _TextFont, _Left+_HorizontalMargin+_FontShadowOffsetX, _Top+_FontShadowOffsetY);
					}
			    }
			    catch(Exception e)
			    {
			    }
		    }
		    // Normal text
		    if(_FontBackground)
		    {
			    try
			    {
					_TextFont.setStyle(Paint.Style.FILL);
					_TextFont.setShader(null);
			    	_TextFont.setColor(_FontBackgroundColor);
					for( int i=0; i<_Words.size(); i++ )
					{
						CWord word = _Words.get(i);
						word.paint(canvas, _TextFont, _Left+_HorizontalMargin, _Top);
					}
			    }
			    catch(Exception e)
			    {
			    }
		    }
		    // Outline
		    if(_FontOutline)
		    {
				// The outline pass has no try of its own, so a failure here, such as a null Paint,
				// is caught by the outer catch. Being the last pass, it is drawn on top of the
				// fill.
				_TextFont.setStyle(Paint.Style.STROKE);
				_TextFont.setStrokeCap(Paint.Cap.ROUND);
				_TextFont.setStrokeJoin(Paint.Join.ROUND);
				_TextFont.setStrokeWidth(_FontOutlineThickness);
				_TextFont.setShader(null);
		    	_TextFont.setColor(_FontOutlineColor);
				for( int i=0; i<_Words.size(); i++ )
				{
					CWord word = _Words.get(i);
					word.paint(canvas, _TextFont, _Left+_HorizontalMargin, _Top);
				}
		    }
		}
		catch(Exception e)
		{
		}
	}
}
