/*
 * Draws a block of text whose letters are filled with an animated fire texture and outlined with a
 * fading stroke. Setters and touch handlers only store state and lower _LevelComputing. paint then
 * runs computeDisplaying, which goes through three stages in turn. The high stage builds the Paint
 * from the resource typeface, clears the heat map and fills the colour palette. The medium stage
 * splits the text into words, wraps them to the width and places them by alignment, and the low
 * stage advances the fire one step into a 50 by 50 bitmap that paint clips to each word's glyphs.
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

public class UicTextBurning implements UiComponent {
	 
	 
	  private UicTextBurning _Instance  = this;
	  /**
	   * Holds the typeface that the high stage reads when it builds _TextFont.
	   */
	  private AppResource    _Resource  = null;
	 
	  private UiActionListener   _ActionListener;
	  private AppSoundManager    _SoundManager;
	 
	  private boolean _Enabled = true;
	  private boolean _Focused;
	  private boolean _Locked;
	  private long    _MotionCounter;
	 
	  // Computing level:
	  //  1) High
	  //  2) Medium
	  //  3) Low
	  //  4) prepainting
	  private int _LevelComputing = LEVEL_COMPUTING_HIGH;
	  /**
	   * Set by the low stage and cleared at the start of paint, so a new fire frame is reported as
	   * needing a paint.
	   */
	  private boolean _MustBeRepainted;
	 
	  public enum HorizontalAlignmentType {
	    LEFT,
	    CENTERED,
	    RIGHT,
	    JUSTIFIED
	  };
	 
	  public enum VerticalAlignmentType {
	    TOP,
	    CENTERED,
	    BOTTOM
	  };
	 
	  private Paint    _TextFont         = null;
	  private Typeface _TextTypeface     = null;
	  private float    _FontSize         = 20.0f;
	  /**
	   * Distance between the baselines of consecutive lines, passed to the alignment methods as
	   * lineHeight.
	   */
	  private float    _FontVSpacing     = 20;
	  private int      _Left             = 0;
	  private int      _Top              = 0;
	  private int      _Width            = 0;
	  private int      _Height           = 0;
	  /**
	   * Destination rectangle over which the fire bitmap is stretched; setPosition rebuilds it.
	   */
	  private Rect     _Position         = new Rect(0,0,0,0);
	  private String   _Text             = "";
	  private VerticalAlignmentType   _VerticalAlignment   = VerticalAlignmentType.CENTERED;
	  private HorizontalAlignmentType _HorizontalAlignment = HorizontalAlignmentType.LEFT;
	 
	  /**
	   * Filled by the medium stage; after alignment each word holds the absolute baseline position
	   * that paint draws at.
	   */
	  private ArrayList<CWord> _Words = new ArrayList<CWord>();
	 
	  // Fire:
	  private static enum FIRE_COLOR {
	    RED,
	    BLUE
	  };
	 
	  private final int BITMAP_SIZE = 50;
    private FIRE_COLOR _FireColor = FIRE_COLOR.RED;
	  private boolean    _FireStarted = false;
	  private int        _FireCounter = 0;
	  /**
	   * Fade-in alpha shared by the fire fill and the outline, kept in 0..255 by motion.
	   */
	  private int        _MotionFire_Alpha = 0;
	  private Bitmap     _MotionFire_BitmapBuffer = null;
	  private Paint      _MotionFire_BitmapPainter = null;
	  /**
	   * Palette indexed by heat value 0..255, filled by the high stage according to _FireColor.
	   */
	  private int[]      _MotionFire_Colors        = new int[256];
	  /**
	   * Row-major ARGB pixels for the bitmap, where the index is y * BITMAP_SIZE + x.
	   */
	  private int[]      _MotionFire_Pixels        = new int[BITMAP_SIZE * BITMAP_SIZE];
	  /**
	   * Heat per cell as [row][column]; the two bottom rows are reseeded every step and heat rises
	   * toward row 0.
	   */
	  private int[][]    _FireMap                  = new int[BITMAP_SIZE][BITMAP_SIZE];
	  /**
	   * Scratch map for the smoothing filter, so every average reads the values from before the
	   * filter.
	   */
	  private int[][]    _FireMap2                 = new int[BITMAP_SIZE][BITMAP_SIZE];
	 
	 
	  // Constructor
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  public UicTextBurning(AppResource resource, AppSoundManager soundManager) {
	    _Resource = resource;
	   
	    _SoundManager = soundManager;
	   
	    try {
	      _MotionFire_BitmapBuffer = Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_8888);
	      _MotionFire_BitmapPainter = new Paint();
	      _MotionFire_BitmapPainter.setAntiAlias(true);
	      _MotionFire_BitmapPainter.setDither(true);
	     
	    }catch (Exception exception){
	      _MotionFire_BitmapBuffer = null;
	      _MotionFire_BitmapPainter = null;
	    }
	   
	    // Advances the simulation 60 steps before the high stage has been requested.
	    for (int nCount=0;nCount<60;nCount++)
	        computeFireEffect();
	   
	    // Requests the high stage, so the first paint builds the font, the palette and the layout.
	    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
	  }
	 
	 
	  // Librairies
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  private String trim(String text){
	    // Strips only ' ' characters from both ends, leaving tabs and other whitespace in place.
	    // It returns "" for empty or all-space input, so "  ab c " becomes "ab c".
	    int nLength = text.length();
	    if (nLength <= 0)
	      return "";
	    int nLeft = 0;
	    for (;nLeft < nLength;nLeft++) {
	      if (text.charAt(nLeft) != ' ')
	        break;
	    }
	    if (nLength <= nLeft)
	      return "";
	   
	    int nRight = nLength - 1;
	    for (;nRight >= 0;nRight--) {
	      if (text.charAt(nRight) != ' ')
	        break;
	    }
	    int nResultLength = nRight - nLeft + 1;
	    if (nResultLength < 0)
	      return "";
	   
	    return text.substring(nLeft,nRight + 1);
	  }
	 
	  /**
	   * Splits the text into words on spaces and adds a "\n" marker word after each line that
	   * ended in a newline. For example, "Hi  there\n\nend" gives Hi, there, \n, \n, end.
	   */
	  private void textToWords(String text,ArrayList<CWord> words){
	    try {
	      words.clear();
	     
	      while (0 < text.length()){
	        String strWords;
	        boolean bEol;
	       
	        int nEofIndex = text.indexOf("\n");
	        if (0 <= nEofIndex) {
	          bEol = true;
	         
	          strWords = trim(text.substring(0,nEofIndex));
	          // Trimming the rest removes only spaces, so a leading "\n" survives and a blank line
	          // yields its own marker.
	          text = trim(text.substring(nEofIndex + 1));
	        }else {
	          bEol = false;
	         
	          strWords = trim(text);
	          text = "";
	        }
	       
	        while (strWords.length() > 0){
	          String strWord;
	         
	          int nEow = strWords.indexOf(" ");
	          if (0 <= nEow) {
	            strWord  = trim(strWords.substring(0,nEow));
	            strWords = trim(strWords.substring(nEow + 1));
	          }else {
	            strWord  = strWords;
	            strWords = "";
	          }
	         
	          words.add(new CWord(strWord));
	        }
	       
	        if (bEol) {
	          words.add(new CWord("\n"));
	        }
	      }
	    }catch (Exception exception){
	      // On any exception the list is emptied, so paint never draws a partly built word list.
	      words.clear();
	    }
	  }
	 
	  /**
	   * Wraps the words to lineWidth. It gives each word a line number and an X relative to the
	   * line start, removes the "\n" markers and splits words too wide for a line. It returns the
	   * line count (last index + 1), so an empty list gives 1; on an exception it clears the list
	   * and returns 0.
	   */
	  private int computeLineNumber(float lineWidth,Paint font,ArrayList<CWord> words){
	    try {
	      int   nLineNumber = 0;
	      int   nNbWordInLine = 0;
	      float fPos = 0.0f;
	      // This gap is added after every placed word, so fPos is the X where the next word would
	      // start.
	      float fSpaceSize = font.measureText(" ");
	     
	      for (int nWord=0; nWord < words.size(); nWord++) {
	        CWord word = words.get(nWord);
	       
	        if (word.getText().equals("\n")) {
	          // Removing the marker and stepping nWord back keeps the loop on the element that
	          // moved into this slot.
	          words.remove(nWord);
	          nWord--;
	         
	          nLineNumber++;
	          nNbWordInLine = 0;
	          fPos = 0;
	        }else {
	          word.setWidth(font);
	         
	          if (lineWidth < word.getWidth()){
	            // Word larger than line
	            if (nNbWordInLine != 0){
	              nLineNumber++;
	              nNbWordInLine = 0;
	              fPos = 0;
	            }
	           
	            // A single character cannot be split, so it is placed even though it overflows.
	            if (word.getText().length() <= 1){
	              // Add word (no cut)
	              word.lineNumber = nLineNumber;
	              word.setX(fPos);
	              fPos += (word.getWidth() + fSpaceSize);
	             
	              nNbWordInLine++;
	            }else {
	              // Cut word
	              boolean bCut = false;
	              // The search starts from the longest prefix and drops one character at a time
	              // until the prefix fits at fPos. For example, at 100 px with "abcdefgh" at 20 px
	              // per character, prefixes of 140 and 120 px fail, "abcde" at 100 px fits and
	              // "fgh" goes on the next line.
	              int     nCutPos = word.getText().length() - 1;
	              while (!bCut){
	            	String strInLine = word.getText().substring(0,nCutPos);
	                float fLineWidth = CWord.computeTextWidth(strInLine,font);
	               
	               	String strOutLine = word.getText().substring(nCutPos);
	                  
	                // A one-character prefix is accepted even if too wide, which guarantees the
	                // search ends.
	                if (nCutPos <= 1)
	                  bCut = true;
	                else {
	                  if ((fPos + fLineWidth) <= lineWidth)
	                    bCut = true;
	                }
	               
	                if (bCut){
	                  // Add first element in line
	                  word.setText(strInLine);
	                 
	                  word.setWidth(font);
	                  word.lineNumber = nLineNumber;
	                  word.setX(fPos);
	                 
	                  // The prefix always closes its line, so the remainder begins at X 0 on the
	                  // next one.
	                  nLineNumber++;
	                  nNbWordInLine = 0;
	                  fPos = 0;
	                 
	                  // Add second element in line
	                  word = new CWord(strOutLine);
	                 
	                  word.setWidth(font);
	                  word.lineNumber = nLineNumber;
	                  word.setX(fPos);
	                 
	                  // The loop lays the second element out next, so it is cut again if still too
	                  // wide and the following words are placed after it.
	                  words.add(nWord + 1,word);
	                }else
	                  nCutPos--;
	              }
	            }
	          }else {
	            // Compares the word's right edge, not counting its own trailing gap, with the line
	            // width; if the word does not fit, it moves to the next line at X 0.
	            if ((lineWidth) < (word.getWidth() + fPos)) {
	              nLineNumber++;
	              nNbWordInLine = 0;
	              fPos = 0;
	             
	              word.lineNumber = nLineNumber;
	              word.setX(fPos);
	              fPos += (word.getWidth() + fSpaceSize);
	             
	              nNbWordInLine++;
	            }else{
	              word.lineNumber = nLineNumber;
	              word.setX(fPos);
	              fPos += (word.getWidth() + fSpaceSize);
	             
	              nNbWordInLine++;
	            }
	          }
	        }
	      }
	     
	      return nLineNumber + 1;
	    }catch (Exception exception){
	      words.clear();
	     
	      return 0;
	    }
	  }
	 
	  /**
	   * Expects the words grouped by ascending line number, as computeLineNumber leaves them. For
	   * each line it discards the wrapped X and spreads the words so the first starts at x and the
	   * last ends at x + lineWidth. This applies to every line, the last one included.
	   */
	  private void computeJustifiedAlignment(float x,float y,float lineWidth,float lineHeight,ArrayList<CWord> words){
	    try {
	      int nFirstWord = 0;
	      while (nFirstWord < words.size()){
	        CWord word = words.get(nFirstWord);
	       
	        int nLineNumber   = word.lineNumber;
	        int nLastWord     = nFirstWord;
	        float fTotalWidth = word.getWidth();
	        float fX          = x;
	       
	        boolean bFound = false;
	        // Scans forward to the last index that still has the same line number.
	        while (!bFound){
	          if ((words.size() - 1) <= nLastWord)
	            bFound = true;
	          else {
	            word = words.get(nLastWord + 1);
	            if (nLineNumber != word.lineNumber) // Line end
	              bFound = true;
	            else {
	              nLastWord++;
	              fTotalWidth += word.getWidth();
	            }
	          }
	        }
	       
	        // A single-word line sits at x, which also avoids dividing by a zero gap count.
	        if (nFirstWord == nLastWord) {
	          word = words.get(nFirstWord);
	          word.setX(fX);
	          word.setY(y + word.lineNumber * lineHeight);
	        }else {
	          float fSpaceWidth = (lineWidth - fTotalWidth) / (nLastWord - nFirstWord);
	         
	          for (int nWord=nFirstWord; nWord <= nLastWord; nWord++) {
	            word = words.get(nWord);
	           
	            word.setX(fX);
	            word.setY(y + word.lineNumber * lineHeight);
	           
	            fX += (word.getWidth() + fSpaceWidth);
	          }
	        }
	       
	        nFirstWord = nLastWord + 1;
	      }
	     
	    }catch (Exception exception){
	      words.clear();
	    }
	  }
	 
	  /**
	   * Keeps the X values from wrapping and shifts them by x. Every method here sets the baseline
	   * Y to y + lineNumber * lineHeight.
	   */
	  private void computeLeftAlignment(float x,float y,float lineWidth,float lineHeight,ArrayList<CWord> words){
	    try {
	      int nFirstWord = 0;
	      while (nFirstWord < words.size()){
	        CWord word = words.get(nFirstWord);
	       
	        int nLineNumber = word.lineNumber;
	        int nLastWord   = nFirstWord;
	       
	        boolean bFound = false;
	        while (!bFound){
	          if ((words.size() - 1) <= nLastWord)
	            bFound = true;
	          else {
	            word = words.get(nLastWord + 1);
	            if (nLineNumber != word.lineNumber) // Line end
	              bFound = true;
	            else
	              nLastWord++;
	          }
	        }
	       
	        for (int nWord=nFirstWord; nWord <= nLastWord; nWord++) {
	          word = words.get(nWord);
	         
	          word.setX(word.getX() + x);
	          word.setY(y + word.lineNumber * lineHeight);
	        }
	       
	        nFirstWord = nLastWord + 1;
	      }
	    }catch (Exception exception){
	      words.clear();
	    }
	  }
	 
	  private void computeCenteredAlignment(float x,float y,float lineWidth,float lineHeight,ArrayList<CWord> words){
	    try {
	      int nFirstWord = 0;
	      while (nFirstWord < words.size()){
	        CWord word = words.get(nFirstWord);
	       
	        int nLineNumber = word.lineNumber;
	        int nLastWord   = nFirstWord;
	       
	        boolean bFound = false;
	        while (!bFound){
	          if ((words.size() - 1) <= nLastWord)
	            bFound = true;
	          else {
	            word = words.get(nLastWord + 1);
	            if (nLineNumber != word.lineNumber) // Line end
	              bFound = true;
	            else
	              nLastWord++;
	          }
	        }
	       
	        // The line's extent is the right edge of its last word, since wrapping starts each
	        // line at X 0.
	        float fLineWidth = words.get(nLastWord).getX() + words.get(nLastWord).getWidth();
	        // For a 300-wide box and a line ending at 180, the offset is 150 - 90 = 60, so the
	        // line spans x+60 to x+240.
	        float fOffsetX   = (lineWidth / 2.0f) - (fLineWidth / 2.0f);
	       
	        for (int nWord=nFirstWord; nWord <= nLastWord; nWord++) {
	          word = words.get(nWord);
	         
	          word.setX(word.getX() + x + fOffsetX);
	          word.setY(y + word.lineNumber * lineHeight);
	        }
	       
	        nFirstWord = nLastWord + 1;
	      }
	    }catch (Exception exception){
	      words.clear();
	    }
	  }
	 
	  /**
	   * Returns false for every point, so the touch handlers never give the component focus.
	   */
	  private boolean isOnComponent(int x,int y){
	    return false;
	  }
	 
	 
	  /**
	   * Runs one step of the fire simulation on _FireMap and writes the coloured result into
	   * _MotionFire_Pixels.
	   */
	  private void computeFireEffect(){
	    int nX;
	    int nY;
	   
	   
	    // 1) Cooling
	    for (nY=0; nY < BITMAP_SIZE - 2; nY++){
	      // Each row takes the row two below it, so flames move up two rows per step while the
	      // bottom two rows keep their old values until they are reseeded.
	      for (nX=0; nX < BITMAP_SIZE; nX++){
	        _FireMap[nY][nX] = (_FireMap[nY + 2][nX]) ;
	      }}
	   
	    for (nY=0; nY < BITMAP_SIZE; nY++){
	      for (nX=0; nX < BITMAP_SIZE; nX++){
	        // Cools every cell by 1 and clamps at 0, so heat values stay valid palette indices.
	        _FireMap[nY][nX] --;
	       
	        if (_FireMap[nY][nX] < 0)
	          _FireMap[nY][nX] = 0;
	      }}
	   
	    // 2) Ajout feu
	    for (nX=0; nX < BITMAP_SIZE; nX++){
	      // A draw in 0..511 clamped to 255 puts about half the bottom cells at full heat and
	      // spreads the rest over 0..254. Both bottom rows get the same value because the shift
	      // moves two rows per step.
	      double dRandom = (Math.random() * 512);
	      _FireMap[BITMAP_SIZE - 1][nX] = Math.min(255,(int) dRandom);
	      _FireMap[BITMAP_SIZE - 2][nX] = _FireMap[BITMAP_SIZE - 1][nX];
	    }
	   
	    // 3) Filtre
	    for (nY=0;nY<BITMAP_SIZE;nY++){
	      for (nX=0;nX<BITMAP_SIZE;nX++){
	        // Averages the up-to-four direct neighbours, without the cell itself. Edge cells have
	        // three and corners two, so the divisor is never 0; for example, neighbours 200, 100,
	        // 0 and 60 give 90.
	        int nTotal   = 0;
	        int nNbNeighbours = 0;
	       
	        if (nY > 0){
	          nTotal += _FireMap[nY -1][nX];
	          nNbNeighbours++;
	        }
	        if (nY < BITMAP_SIZE -1){
	          nTotal += _FireMap[nY +1][nX];
	          nNbNeighbours++;
	        }
	        if (nX > 0){
	          nTotal += _FireMap[nY][nX-1];
	          nNbNeighbours++;
	        }
	        if (nX < BITMAP_SIZE-1){
	          nTotal += _FireMap[nY][nX+1];
	          nNbNeighbours++;
	        }
	       
	        nTotal /= nNbNeighbours;
	        if (255 < nTotal)
	          nTotal = 255;
	       
	        _FireMap2[nY][nX] = nTotal;
	      }}
	    for (nY=0;nY<BITMAP_SIZE;nY++){
	      for (nX=0;nX<BITMAP_SIZE;nX++){
	        _FireMap[nY][nX] = _FireMap2[nY][nX];
	      }}
	   
	    // 4) Colors
	    int nPixelIndex = 0;
	    // Maps each heat value through the palette into the pixel array in row-major order.
	    for (nY=0;nY<BITMAP_SIZE;nY++){
	      for (nX=0;nX<BITMAP_SIZE;nX++){
	        _MotionFire_Pixels[nPixelIndex] = _MotionFire_Colors[_FireMap[nY][nX]];
	        nPixelIndex++;
	      }
	    }
	  }
	 
	  private void setDisplayingLevel(int level){
		  // Only ever lowers the level, so a pending heavier request is kept. For example, if the
		  // high stage is pending and motion asks for the low stage, the high stage still runs,
		  // given the constants ordered as listed above.
		  if (level < _LevelComputing)
		      _LevelComputing = level;
	  }
	 
	  private void computeDisplaying_HighLevel(){
		  // Runs when the high stage is pending and moves the level to MEDIUM, so the medium and
		  // low stages follow in the same computeDisplaying call.
		  if (_LevelComputing <= LEVEL_COMPUTING_HIGH) {
			  _LevelComputing = LEVEL_COMPUTING_MEDIUM;
			 
			  // Lecture police
			  try {
				  _TextTypeface = _Resource.textTypeface_FireEffect;
				 
				  _TextFont = new Paint();
				  _TextFont.setStyle(Paint.Style.FILL);
				  _TextFont.setAntiAlias(true);
				  _TextFont.setDither(true);
				  _TextFont.setTypeface(_TextTypeface);
				  _TextFont.setTextAlign(Paint.Align.LEFT);  
	 
			  }catch(Exception exception) {
				  // With a null font the medium stage throws on setTextSize and clears the words,
				  // so no text is laid out or drawn.
				  _TextTypeface = null;
				  _TextFont     = null;
			  }
 
			  // Init couleurs
			  for (int nY=0;nY<BITMAP_SIZE;nY++) {
				  for (int nX=0;nX<BITMAP_SIZE;nX++)
				    _FireMap[nY][nX] = 0;
			 }
			  switch (_FireColor){
			  	case RED : {
			  		// For indices 0..159 red rises from 80 to 253 (80 + 159*175/160). For 160..255
			  		// green rises from 0 to 255 on full red, going toward yellow.
			  		for (int nColor=0;nColor<160;nColor++) {
			  			_MotionFire_Colors[nColor] = Color.rgb(80 + (nColor * 175 / 160) ,0,0);
			  		}
			  		for (int nColor=160;nColor<=255;nColor++) {
			  			_MotionFire_Colors[nColor] = Color.rgb(255,(nColor - 160) * (255) / 95,0);
			  		}
			  		break;
			  	}
			  	case BLUE : {
			  		// For blue, green stays at 20 in the lower range while blue rises from 80 to
			  		// 253.
			  		int nStartGreen = 20;
			  		for (int nColor=0;nColor<160;nColor++) {
			  			_MotionFire_Colors[nColor] = Color.rgb(0,nStartGreen,80 + (nColor * 175 / 160));
			  		}
			  		for (int nColor=160;nColor<=255;nColor++) {
			  			// Green starts at nStartGreen and climbs to 255 as the index goes from
			  			// 160 to 255.
			  			int nGreen = (nColor - 160) * (255 - nStartGreen)/95 + nStartGreen;
			  			nGreen = Math.min(255, nGreen);
			  			_MotionFire_Colors[nColor] = Color.rgb(0,nGreen,255);
			  		}
			  		break;
			  	}
			  }	 
		  }
	  }
	 
	  private void computeDisplaying_MediumLevel(){
		  // Redoes the layout from the current text, size, box and alignments, then moves the
		  // level to LOW.
		  if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM) {
			  _LevelComputing = LEVEL_COMPUTING_LOW;
 
			  try {
				  textToWords(_Text,_Words);
				  _TextFont.setTextSize(_FontSize);
				  // The component width is the wrap width, and the result gives the line count
				  // used for vertical placement.
				  int nNbLine = computeLineNumber(_Width,_TextFont,_Words);
				 
				  float fTop = 0.0f;
				  float fAscent = -_TextFont.ascent();
				  switch (_VerticalAlignment){
				  	case TOP :
				      fTop = _Top + fAscent;
				      break;
				    case CENTERED :
				      // With top 100, height 200, 3 lines, spacing 20 and ascent 15, this gives
				      // 100 + 100 - 30 + 15 = 185.
				      fTop = _Top + (_Height / 2.0f) - (nNbLine * _FontVSpacing / 2.0f) + fAscent;
				      break;
				    case BOTTOM :
				      // Places the lines so the block of nNbLine spacings ends at top + height.
				      fTop = _Top + _Height - (nNbLine * _FontVSpacing) + fAscent;
				      break;
				  } 
				 
				  switch (_HorizontalAlignment){
				  	case CENTERED :
				      computeCenteredAlignment(_Left,fTop,_Width,_FontVSpacing,_Words);
				      break;
				    case JUSTIFIED :
				      computeJustifiedAlignment(_Left,fTop,_Width,_FontVSpacing,_Words);
				      break;
				    // Both LEFT and RIGHT reach this branch.
				    default :
				      computeLeftAlignment(_Left,fTop,_Width,_FontVSpacing,_Words);
				      break;
				  }
			  }catch (Exception exception) {
				  _Words.clear();
			  }
		  }
	  }
	 
	  private void computeDisplaying_LowLevel(){
	    // Runs once per pending request, so every motion tick lets the next paint advance the fire
	    // by exactly one step.
	    if (_LevelComputing <= LEVEL_COMPUTING_LOW) {
	      _LevelComputing = LEVEL_COMPUTING_NONE;
	      _MustBeRepainted = true;
	     
	      computeFireEffect();
	      // Copies the 50 by 50 pixel array into the bitmap with a stride of BITMAP_SIZE.
	      _MotionFire_BitmapBuffer.setPixels(_MotionFire_Pixels,0,BITMAP_SIZE,0,0,BITMAP_SIZE,BITMAP_SIZE);
	    }
	  }
	 
	  private void computeDisplaying(){
		  // The order matters: the high stage builds the _TextFont that the medium stage measures
		  // with, and the palette that the low stage colours with.
		  computeDisplaying_HighLevel();
		  computeDisplaying_MediumLevel();
		  computeDisplaying_LowLevel();
	  }
	 
	 
	  // M?thodes UIC
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  public void setText(String text) {
		  // A null text counts as empty, and unchanged text skips the relayout.
		  if (text == null)
			  text = "";
		  if (_Text.equals(text))
			  return ;
		 
		  _Text = text;
		  // Text changes need only the medium stage, so the font, palette and heat map are kept.
		  setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
	  }
	 
	  public void setVerticalAlignment(VerticalAlignmentType alignment) {
		  if (_VerticalAlignment==alignment)
			  return ;
		 
		  _VerticalAlignment = alignment;
		  setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
	  }
	 
	  public void setHorizontalAlignment(HorizontalAlignmentType alignment) {
		  if (_HorizontalAlignment == alignment)
			  return ;
		 
		  _HorizontalAlignment = alignment;
		  setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
	  }
	 
	  public void setFont(float fontSize,float fontVSpacing) {
		  _FontSize = fontSize;
		  // The size is clamped to at least 0.01 and the spacing to at least 0.
		  if (_FontSize < 0.01f)
			  _FontSize = 0.01f;
		 
		  _FontVSpacing = fontVSpacing;
		  if (_FontVSpacing < 0)
		    _FontVSpacing = 0;
		 
		  setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
	  }   
  
    public void setFireAsRed() {
        _FireColor = FIRE_COLOR.RED;
        // The high stage is requested so the palette is rebuilt for the new colour and the heat
        // map is cleared.
        setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
   
    public void setFireAsBlue() {
		  _FireColor = FIRE_COLOR.BLUE;
		  setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
	 
	  // M?thodes abstract de UiComponent
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  @Override
	  public void setActionListener(UiActionListener actionListener) {
		  _ActionListener = actionListener;
	  }
	 
	  @Override
	  public void setEnabled(boolean enabled) {
		  if (_Enabled != enabled) {
			  _Enabled = enabled;
			  // A change of state requests the full rebuild; besides this, _Enabled is read only
			  // in touchPressed.
			  setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		  }
	  }
	 
	  @Override
	  public boolean isEnabled() {
		  return _Enabled;
	  }
	 
	  @Override
	  public void start() {
	  }
 
	  public void setPosition(int left,int top,int width,int height) {
		  if ((_Left != left) || (_Top != top) || (_Width != width) || (_Height != height)) {
			  _Left   = left;
			  _Top    = top;
			  _Width  = width;
			  _Height = height;
			  // Recreated as the destination of the fire bitmap, so the stretched texture covers
			  // the whole box and each word shows the part beneath it.
			  _Position = new Rect(_Left,_Top,_Left + _Width,_Top + _Height);
			  setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		  }
	  }
	 
	  @Override
	  public void setCenterPosition(int centerX,int centerY) {}
	 
	  @Override
	  public int getCenterX() {return 0;}
	 
	  @Override
	  public int getCenterY() {return 0;}
	 
	  @Override
	  public int getLeft() {return _Left;}
	 
	  @Override
	  public int getTop() {return _Top;}
	 
	  @Override
	  public int getWidth() {return _Width;}
	 
	  @Override
	  public int getHeight() {return _Height;}
	 
	  @Override
	  public void motion(long counter) {
	    _MotionCounter++;
	   
	    // The first call starts the fade at alpha 0. Each later call adds 2 up to 255, so the
	    // 128th call reaches 254 and the 129th is capped at 255.
	    if (!_FireStarted){
	      _FireStarted = true;
	      _FireCounter = 0;
	     
	      _MotionFire_Alpha = 0;
	    }else {
	      _FireCounter++;
	      if (20 <= _FireCounter)
	        _FireCounter = 0;
	     
	      _MotionFire_Alpha += 2;
	      if (255 < _MotionFire_Alpha)
	        _MotionFire_Alpha = 255;
	    }
	   
	    // Requests the low stage on every tick, so each following paint draws a new fire frame.
	    setDisplayingLevel(LEVEL_COMPUTING_LOW);
	  }
	 
	  @Override
	  public boolean mustBeRepainted() {
	    // This is false once every stage has run, which is the state paint leaves behind.
	    return _MustBeRepainted || (_LevelComputing < LEVEL_COMPUTING_NONE);
	  }
	 
	  @Override
	  public void paint(Canvas canvas){
	    // Brings the font, layout and bitmap up to date before anything is drawn.
	    computeDisplaying();
	    _MustBeRepainted = false;
	   
	    // Texte anim?
	    try {
	      _MotionFire_BitmapPainter.setAlpha(_MotionFire_Alpha);
	      // The size and FILL are set again each paint because the outline pass below leaves the
	      // Paint in STROKE.
	      _TextFont.setTextSize(_FontSize);
	      _TextFont.setStyle(Paint.Style.FILL);
	     
	      // The whole bitmap is the source and _Position the destination, so the 50 by 50 texture
	      // is stretched over the component and then clipped to the glyphs.
	      Rect rctSource = new Rect(0, 0, BITMAP_SIZE,BITMAP_SIZE);
	      for (int nWord=0; nWord < _Words.size(); nWord++) {
	        try {
	          CWord word = _Words.get(nWord);
	         
	          String strText = word.getText();
	          int nLength = strText.length();
	         
	          if (nLength > 0) {
	            Path path = new Path();
	            // Builds the outline of the word's glyphs at its baseline position.
	            _TextFont.getTextPath(strText,0,nLength,word.getX(),word.getY(),path);
	           
	            // save and restore keep each word's clip from narrowing the clip for the next
	            // word.
	            canvas.save();
	            try {
	              canvas.clipPath(path);
	              canvas.drawBitmap(_MotionFire_BitmapBuffer,rctSource,_Position,_MotionFire_BitmapPainter);
	            }catch (Exception exception) {
	            }
	            canvas.restore();
	          }
	        }catch (Exception exception) {
	        }
	      }
	    }catch (Exception exception) {
	    }
	   
	    // Contour du texte
	    try {
	      // The outline pass strokes each word 3 px wide in a fixed RGB colour that fades in with
	      // the same alpha as the fire.
	      _TextFont.setStyle(Paint.Style.STROKE);
	      _TextFont.setStrokeWidth(3.0f);
	      _TextFont.setColor(Color.argb(_MotionFire_Alpha,171,127,56));
	     
	      for (int nWord=0; nWord < _Words.size(); nWord++) {
	        _Words.get(nWord).paint(canvas,_TextFont);
	      }
	    }catch (Exception exception) {
	    }
	  }
	 
	  @Override
	  public boolean isFocused() {
		  return _Focused;
	  }
	 
	  @Override
	  public void removeTouchFocus() {
		  // A locked component keeps its focus.
		  if (!_Locked) {
			  if (_Focused) {
			    _Focused = false;
			  }
		  }
	  }
	 
	  @Override
	  public void touchPressed(int x, int y) {
		  // While locked, touches are ignored and focus is left as it is.
		  if (_Locked) {
			  return ;
		  }
		  try {
			  if (_Enabled && isOnComponent(x,y)){
				  _Focused = true;
			  }else {
			    _Focused = false;
			  }
		  }catch (Exception exception) {
		  }
	  }
	 
	  @Override
	  public void touchReleased(int x,int y) {
		  if (_Locked) {
			  return ;
		  }
		  try {
		    if (_Focused){
		      _Focused = false;

		      isOnComponent(x,y);
		    }
		  }catch (Exception exception) {
		  }
	  }
	 
	  @Override
	  public void touchDragged(int x, int y) {
		  if (_Locked) {
			  return ;
		  }
		  try {
			  if (_Focused) {
				  isOnComponent(x,y);
			  }
		  }catch (Exception exception) {
		  }
	  }
 
	  @Override
	  public boolean touchPressedAndReleased(int x, int y){
		  // Returns true only if the press gave focus, and in that case the release clears it
		  // again.
		  touchPressed(x, y);
	 
		  if (_Focused){
			  touchReleased(x,y);
			  return true;
		  }
	 
		  return false;
	  }  
	 
 
	  /**
	   * A laid-out word: X is relative to its line start after wrapping and absolute after
	   * alignment, and Y is its baseline. lineNumber is written directly by the layout methods.
	   */
	  private static class CWord {
	    private float  _Width        = 0.0f;
	    private float  _X            = 0.0f;
	    private float  _Y            = 0.0f;
	    public  int    lineNumber    = 0;
	    private String _Text;
	   
	    public CWord(String t) {
	      _Text = t;
	    }
	   
	    public void setText(String t) {
	      _Text = t;
	    }
	   
	    public String getText() {
	      return _Text;
	    }
	   
	    /**
	     * Measures with the Paint's current text size, so the medium stage sets the size before
	     * wrapping; the width is 0 if measuring fails.
	     */
	    public void setWidth(Paint font) {
	      try {
	        _Width = font.measureText(_Text);
	      }catch (Exception exception){
	        _Width = 0;
	      }
	    }
	   
	    public float getWidth() {
	      return _Width;
	    }
	   
	    public void setX(float x) {
	      _X = x;
	    }
	   
	    public float getX() {
	      return _X;
	    }
	   
	    public void setY(float y) {
	      _Y = y;
	    }
	   
	    public float getY() {
	      return _Y;
	    }
	   
	    /**
	     * Used by the outline pass, which draws the text at the stored baseline with the stroke
	     * Paint.
	     */
	    public void paint(Canvas canvas,Paint font) {
	      try{
	        canvas.drawText(_Text,_X,_Y,font);
	      }catch (Exception exception){
	      }
	    }
	   
	    /**
	     * Measures a candidate prefix while cutting a word without changing any CWord; it returns
	     * 0 if measuring fails.
	     */
	    public static float computeTextWidth(String text,Paint font){
	      try {
	        return font.measureText(text);
	      }catch (Exception exception){
	      }
	     
	      return 0;
	    }
	  }
}
