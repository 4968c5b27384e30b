/*
 * Draws a block of text as a UiComponent, with the glyphs filled by an animated blue flame. The
 * setters store the text, font size, line pitch, alignment and bounds, and each one lowers a
 * shared recomputation level instead of redoing the layout at once. paint runs the three stages in
 * order: it builds the Paint, then splits the text into words, wraps and places them, and then
 * flags a repaint. Each motion call advances the MotionFire heat grid by one frame. paint clips to
 * each word's outline and stretches that grid's bitmap over the component rectangle, between a
 * black offset shadow and a dark blue outline.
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

public class UicTextBurningBlue
  implements UiComponent
{
  private AppResource _Resource = null;
  private UiActionListener _ActionListener = null;
  private AppSoundManager _SoundManager = null;
  private boolean _Enabled = true;
  private boolean _Focused = false;
  private boolean _Locked = false;
  /**
   * Pending recomputation stage. setDisplayingLevel keeps the smaller value, and the
   * computeDisplaying_* stages raise it one stage at a time until it reaches LEVEL_COMPUTING_NONE.
   */
  private int _LevelComputing = LEVEL_COMPUTING_HIGH;
  private boolean _MustBeRepainted = false;
  private Paint _TextFont = null;
  private Typeface _TextTypeface = null;
  private float _FontSize = 20.0F;
  /**
   * Distance between baselines of consecutive lines. It is also the line height used for vertical
   * alignment, independent of the font's own metrics.
   */
  private float _FontVSpacing = 20.0F;
  private int _Left = 0;
  private int _Top = 0;
  private int _Width = 0;
  private int _Height = 0;
  /**
   * Destination rectangle for the flame bitmap, rebuilt by setPosition. The bitmap is stretched
   * over the whole component, so the flame pattern runs on across word boundaries.
   */
  private Rect _Position = new Rect(0, 0, 0, 0);
  private String _Text = "";
  private HorizontalAlignmentType _HorizontalAlignment = HorizontalAlignmentType.LEFT;
  private VerticalAlignmentType _VerticalAlignment = VerticalAlignmentType.CENTERED;
  /**
   * Laid-out words in reading order. Each word's Y is the text baseline. Its X is relative to the
   * line start after wrapping and absolute after an alignment pass.
   */
  private ArrayList<CWord> _Words = new ArrayList();
  private MotionFire _MotionFire = null;
  
  public static enum HorizontalAlignmentType
  {
    LEFT,  CENTERED,  RIGHT,  JUSTIFIED;
    
    private HorizontalAlignmentType() {}
  }
  
  public static enum VerticalAlignmentType
  {
    TOP,  CENTERED,  BOTTOM;
    
    private VerticalAlignmentType() {}
  }
  
  /**
   * Requesting the HIGH level makes the first paint build the Paint before doing any layout.
   */
  public UicTextBurningBlue(AppResource resource, AppSoundManager soundManager)
  {
    this._Resource = resource;
    this._SoundManager = soundManager;
    this._MotionFire = new MotionFire();
    setDisplayingLevel(LEVEL_COMPUTING_HIGH);
  }
  
  /**
   * Strips only space characters, so tabs and other whitespace are kept. For example, "  ab "
   * gives nLeft 2 and nRight 3, and so returns substring(2, 4) = "ab".
   */
  private String trim(String text)
  {
    int nLength = text.length();
    if (nLength <= 0) {
      return "";
    }
    int nLeft = 0;
    int nPos;
    for (nPos = 0; (nPos < nLength) && (text.charAt(nPos) == ' '); nPos++) {
      nLeft++;
    }
    // An all-space string is caught here, before the right-hand scan, so nRight can never fall
    // below nLeft.
    if (nLength <= nLeft) {
      return "";
    }
    nPos = nLength - 1;
    int nRight = nLength - 1;
    for (; (nPos >= 0) && (text.charAt(nPos) == ' '); nPos--) {
      nRight--;
    }
    nPos = nRight - nLeft + 1;
    if (nPos < 0) {
      return "";
    }
    return text.substring(nLeft, nRight + 1);
  }
  
  /**
   * One word of layout. lineNumber and the relative X are set by computeLineNumber, and the
   * alignment passes then turn them into absolute X and baseline Y.
   */
  private static class CWord
  {
    private float _Width = 0.0F;
    private float _X = 0.0F;
    private float _Y = 0.0F;
    public int lineNumber = 0;
    private String _Text;
    
    public CWord(String text)
    {
      this._Text = text;
    }
    
    public void setText(String text)
    {
      this._Text = text;
    }
    
    public String getText()
    {
      return this._Text;
    }
    
    /**
     * Caches the measured width, falling back to 0 if measuring throws. Callers must call it again
     * after setText or after the text size changes.
     */
    public void setWidth(Paint font)
    {
      try
      {
        this._Width = font.measureText(this._Text);
      }
      catch (Exception ex)
      {
        this._Width = 0.0F;
      }
    }
    
    public float getWidth()
    {
      return this._Width;
    }
    
    public void setX(float posX)
    {
      this._X = posX;
    }
    
    public float getX()
    {
      return this._X;
    }
    
    public void setY(float posY)
    {
      this._Y = posY;
    }
    
    public float getY()
    {
      return this._Y;
    }
    
    public void paint(Canvas canvas, Paint font)
    {
      try
      {
        canvas.drawText(this._Text, this._X, this._Y, font);
      }
      catch (Exception ex) {}
    }
    
    public void paint(Canvas canvas, Paint font, float offsetX, float offsetY)
    {
      try
      {
        canvas.drawText(this._Text, this._X + offsetX, this._Y + offsetY, font);
      }
      catch (Exception ex) {}
    }
    
    /**
     * Measures text without touching any word. It returns 0 when measuring throws.
     */
    public static float computeTextWidth(String text, Paint font)
    {
      float fWidth = 0.0F;
      try
      {
        fWidth = font.measureText(text);
      }
      catch (Exception ex) {}
      return fWidth;
    }
  }
  
  /**
   * Turns the text into a flat list with a "\n" marker word after each line that ended in a
   * newline. Because each piece is trimmed, runs of spaces never produce empty words. A blank line
   * such as "a\n\nb" still yields two markers, and so two line breaks.
   */
  private void textToWords(String text, ArrayList<CWord> words)
  {
    try
    {
      words.clear();
      while (text.length() > 0)
      {
        int nPos = text.indexOf("\n");
        boolean bEol = false;
        String strWords;
        if (nPos >= 0)
        {
          bEol = true;
          strWords = trim(text.substring(0, nPos));
          // The remainder is trimmed too, which drops leading spaces on the next line before it is
          // split.
          text = trim(text.substring(nPos + 1));
        }
        else
        {
          strWords = trim(text);
          text = "";
        }
        while (strWords.length() > 0)
        {
          String strWord = null;
          
          nPos = strWords.indexOf(" ");
          if (nPos >= 0)
          {
            strWord = trim(strWords.substring(0, nPos));
            strWords = trim(strWords.substring(nPos + 1));
          }
          else
          {
            strWord = strWords;
            strWords = "";
          }
          words.add(new CWord(strWord));
        }
        if (bEol) {
          words.add(new CWord("\n"));
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure leaves an empty list, so nothing is drawn rather than a partial text.
      words.clear();
    }
  }
  
  private int computeLineNumber(float lineWidth, Paint font, ArrayList<CWord> words)
  {
    try
    {
      int nLineNumber = 0;
      int nNbWordInLine = 0;
      float fPos = 0.0F;
      float fSpaceSize = font.measureText(" ");
      for (int nWord = 0; nWord < words.size(); nWord++)
      {
        CWord word = words.get(nWord);
        if (word.getText().equals("\n"))
        {
          // The marker is removed and the index stepped back, so the word that followed it is
          // examined next on the new line.
          words.remove(nWord);
          nWord--;
          
          nLineNumber++;
          nNbWordInLine = 0;
          fPos = 0.0F;
        }
        else
        {
          word.setWidth(font);
          if (lineWidth < word.getWidth())
          {
            // An oversized word never shares a line. After this reset fPos is 0, so the cut below
            // measures from the line start.
            if (nNbWordInLine != 0)
            {
              nLineNumber++;
              nNbWordInLine = 0;
              fPos = 0.0F;
            }
            // A one-character word cannot be split, so it is placed as is even though it
            // overflows.
            if (word.getText().length() <= 1)
            {
              word.lineNumber = nLineNumber;
              word.setX(fPos);
              fPos += word.getWidth() + fSpaceSize;
              nNbWordInLine++;
            }
            else
            {
              // Cut the word so that its left part fits on the current line
              int nCutPos = word.getText().length() - 1;
              boolean bCut = false;
              while (!bCut)
              {
                String strLeftText = word.getText().substring(0, nCutPos);
                float fLeftWidth = CWord.computeTextWidth(strLeftText, font);
                String strRightText = word.getText().substring(nCutPos);
                // Stops at one character so the cut always makes progress, even if that single
                // character still overflows.
                if (nCutPos <= 1) {
                  bCut = true;
                } else if (fPos + fLeftWidth <= lineWidth) {
                  bCut = true;
                }
                if (bCut)
                {
                  word.setText(strLeftText);
                  word.setWidth(font);
                  word.lineNumber = nLineNumber;
                  word.setX(fPos);
                  
                  nLineNumber++;
                  nNbWordInLine = 0;
                  fPos = 0.0F;
                  
                  word = new CWord(strRightText);
                  word.setWidth(font);
                  word.lineNumber = nLineNumber;
                  word.setX(fPos);
                  
                  // The right part is inserted just after the left part, so the loop lays it out
                  // next: it is cut again if still too wide and the following words go after it.
                  words.add(nWord + 1, word);
                }
                else
                {
                  nCutPos--;
                }
              }
            }
          }
          else if (lineWidth < word.getWidth() + fPos)
          {
            nLineNumber++;
            nNbWordInLine = 0;
            fPos = 0.0F;
            
            word.lineNumber = nLineNumber;
            word.setX(fPos);
            fPos += word.getWidth() + fSpaceSize;
            nNbWordInLine++;
          }
          else
          {
            word.lineNumber = nLineNumber;
            word.setX(fPos);
            fPos += word.getWidth() + fSpaceSize;
            nNbWordInLine++;
          }
        }
      }
      // Line numbers start at 0, so the count is the last line index plus one.
      return nLineNumber + 1;
    }
    catch (Exception ex)
    {
      words.clear(); }
    return 0;
  }
  
  /**
   * Stretches the gaps so that each line of two or more words spans the full lineWidth. The X
   * values from wrapping are replaced. Example: lineWidth 100 with words 30 and 40 leaves 30 for
   * one gap, so they land at x and x + 60. A single-word line starts at x.
   */
  private void computeJustifiedAlignment(float x, float y, float lineWidth, float lineHeight, ArrayList<CWord> words)
  {
    try
    {
      for (int nFirstWord = 0; nFirstWord < words.size(); nFirstWord++)
      {
        CWord word = words.get(nFirstWord);
        int nLineNumber = word.lineNumber;
        float fTotalWidth = word.getWidth();
        
        float fX = x;
        int nLastWord = nFirstWord;
        boolean bFound = false;
        // Words of one line are contiguous in the list, so the scan stops at the first word whose
        // line number differs.
        while (!bFound) {
          if (words.size() - 1 <= nLastWord)
          {
            bFound = true;
          }
          else
          {
            CWord nextWord = words.get(nLastWord + 1);
            if (nLineNumber != nextWord.lineNumber) {
              bFound = true;
            } else {
              fTotalWidth += nextWord.getWidth();nLastWord++;
            }
          }
        }
        if (nFirstWord == nLastWord)
        {
          CWord lineWord = words.get(nFirstWord);
          lineWord.setX(fX);
          lineWord.setY(lineWord.lineNumber * lineHeight + y);
        }
        else
        {
          float fSpaceWidth = (lineWidth - fTotalWidth) / (nLastWord - nFirstWord);
          for (int nWord = nFirstWord; nWord <= nLastWord; nWord++)
          {
            CWord lineWord = words.get(nWord);
            lineWord.setX(fX);
            lineWord.setY(lineWord.lineNumber * lineHeight + y);
            fX += lineWord.getWidth() + fSpaceWidth;
          }
        }
        // The for loop's increment then moves to the first word of the next line.
        nFirstWord = nLastWord;
      }
    }
    catch (Exception ex)
    {
      words.clear();
    }
  }
  
  /**
   * Keeps the wrapped X values and only shifts them by x. Each baseline Y is line number times
   * lineHeight plus y.
   */
  private void computeLeftAlignment(float x, float y, float lineWidth, float lineHeight, ArrayList<CWord> words)
  {
    try
    {
      for (int nFirstWord = 0; nFirstWord < words.size(); nFirstWord++)
      {
        CWord word = words.get(nFirstWord);
        int nLineNumber = word.lineNumber;
        int nLastWord = nFirstWord;
        boolean bFound = false;
        while (!bFound) {
          if (words.size() - 1 <= nLastWord)
          {
            bFound = true;
          }
          else
          {
            CWord nextWord = words.get(nLastWord + 1);
            if (nLineNumber != nextWord.lineNumber) {
              bFound = true;
            } else
              nLastWord++;
          }
        }
        for (int nWord = nFirstWord; nWord <= nLastWord; nWord++)
        {
          CWord lineWord = words.get(nWord);
          lineWord.setX(lineWord.getX() + x);
          lineWord.setY(lineWord.lineNumber * lineHeight + y);
        }
        nFirstWord = nLastWord;
      }
    }
    catch (Exception ex)
    {
      words.clear();
    }
  }
  
  /**
   * The line's width is the right edge of its last word, since X restarts at 0 on each line. Half
   * the leftover space goes on each side. Example: lineWidth 100 and a line ending at 60 shift
   * every word by 20.
   */
  private void computeCenteredAlignment(float x, float y, float lineWidth, float lineHeight, ArrayList<CWord> words)
  {
    try
    {
      for (int nFirstWord = 0; nFirstWord < words.size(); nFirstWord++)
      {
        CWord word = words.get(nFirstWord);
        int nLineNumber = word.lineNumber;
        int nLastWord = nFirstWord;
        boolean bFound = false;
        while (!bFound) {
          if (words.size() - 1 <= nLastWord)
          {
            bFound = true;
          }
          else
          {
            CWord nextWord = words.get(nLastWord + 1);
            if (nLineNumber != nextWord.lineNumber) {
              bFound = true;
            } else
              nLastWord++;
          }
        }
        float fLineWidth = words.get(nLastWord).getX() + words.get(nLastWord).getWidth();
        float fOffsetX = lineWidth / 2.0F - fLineWidth / 2.0F;
        for (int nWord = nFirstWord; nWord <= nLastWord; nWord++)
        {
          CWord lineWord = words.get(nWord);
          lineWord.setX(lineWord.getX() + x + fOffsetX);
          lineWord.setY(lineWord.lineNumber * lineHeight + y);
        }
        nFirstWord = nLastWord;
      }
    }
    catch (Exception ex)
    {
      words.clear();
    }
  }
  
  /**
   * This always reports a miss, so touchPressed never gives the component focus and
   * touchPressedAndReleased returns false.
   */
  private boolean isOnComponent(int x, int y)
  {
    return false;
  }
  
  /**
   * Keeps the smaller level, so a request for a lighter stage never cancels a deeper recomputation
   * still pending.
   */
  private void setDisplayingLevel(int level)
  {
    if (level < this._LevelComputing) {
      this._LevelComputing = level;
    }
  }
  
  /**
   * Builds the Paint from the resource typeface. The stages run in order, so this stage moves the
   * level on to MEDIUM and the layout stage also runs in the same computeDisplaying call.
   */
  private void computeDisplaying_HighLevel()
  {
    if (this._LevelComputing <= LEVEL_COMPUTING_HIGH)
    {
      this._LevelComputing = LEVEL_COMPUTING_MEDIUM;
      try
      {
        this._TextTypeface = this._Resource.textTypeface;
        this._TextFont = new Paint();
        this._TextFont.setStyle(Paint.Style.FILL);
        this._TextFont.setAntiAlias(true);
        this._TextFont.setDither(true);
        this._TextFont.setTypeface(this._TextTypeface);
        this._TextFont.setTextAlign(Paint.Align.LEFT);
      }
      catch (Exception ex)
      {
        this._TextTypeface = null;
        this._TextFont = null;
      }
    }
  }
  
  /**
   * Rebuilds the word layout from _Text, _FontSize, _Width and the alignments. The text size must
   * be set before computeLineNumber measures the words.
   */
  private void computeDisplaying_MediumLevel()
  {
    if (this._LevelComputing <= LEVEL_COMPUTING_MEDIUM)
    {
      this._LevelComputing = LEVEL_COMPUTING_LOW;
      try
      {
        textToWords(this._Text, this._Words);
        this._TextFont.setTextSize(this._FontSize);
        int nNbLine = computeLineNumber(this._Width, this._TextFont, this._Words);
        
        // Paint.ascent() is negative above the baseline, so negating it moves the first baseline
        // down inside the top edge.
        float fAscent = -this._TextFont.ascent();
        
        float fTop = 0.0F;
        switch (this._VerticalAlignment)
        {
        case TOP: 
          fTop = this._Top + fAscent;
          break;
        case CENTERED: 
          // Centres the block of lines in the height. Example: top 100, height 200, three lines at
          // pitch 20 and ascent 15 give a first baseline of 100 + 100 - 30 + 15 = 185.
          fTop = this._Top + this._Height / 2.0F - nNbLine * this._FontVSpacing / 2.0F + fAscent;
          break;
        case BOTTOM: 
          fTop = this._Top + this._Height - nNbLine * this._FontVSpacing + fAscent;
        }
        // Values other than CENTERED and JUSTIFIED take the left layout.
        switch (this._HorizontalAlignment)
        {
        case CENTERED: 
          computeCenteredAlignment(this._Left, fTop, this._Width, this._FontVSpacing, this._Words);
          break;
        case JUSTIFIED: 
          computeJustifiedAlignment(this._Left, fTop, this._Width, this._FontVSpacing, this._Words);
          break;
        default: 
          computeLeftAlignment(this._Left, fTop, this._Width, this._FontVSpacing, this._Words);
        }
      }
      catch (Exception ex)
      {
        this._Words.clear();
      }
    }
  }
  
  /**
   * Lowest stage: it only marks the component for repainting. motion requests this stage every
   * frame.
   */
  private void computeDisplaying_LowLevel()
  {
    if (this._LevelComputing <= LEVEL_COMPUTING_LOW)
    {
      this._LevelComputing = LEVEL_COMPUTING_NONE;
      this._MustBeRepainted = true;
    }
  }
  
  private void computeDisplaying()
  {
    computeDisplaying_HighLevel();
    computeDisplaying_MediumLevel();
    computeDisplaying_LowLevel();
  }
  
  public void setText(String text)
  {
    String strText = "";
    if (text != null) {
      strText = text;
    }
    if (!this._Text.equals(strText))
    {
      this._Text = strText;
      setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
  }
  
  public void setVerticalAlignment(VerticalAlignmentType alignment)
  {
    if (this._VerticalAlignment != alignment)
    {
      this._VerticalAlignment = alignment;
      setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
  }
  
  public void setHorizontalAlignment(HorizontalAlignmentType alignment)
  {
    if (this._HorizontalAlignment != alignment)
    {
      this._HorizontalAlignment = alignment;
      setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
  }
  
  /**
   * Clamps the size to at least 0.01 and the pitch to at least 0. It always requests a layout
   * pass, even if the values are unchanged.
   */
  public void setFont(float fontSize, float fontVSpacing)
  {
    this._FontSize = fontSize;
    if (this._FontSize < 0.01F) {
      this._FontSize = 0.01F;
    }
    this._FontVSpacing = fontVSpacing;
    if (this._FontVSpacing < 0.0F) {
      this._FontVSpacing = 0.0F;
    }
    setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
  }
  
  public void setActionListener(UiActionListener actionListener)
  {
    this._ActionListener = actionListener;
  }
  
  public void setEnabled(boolean enabled)
  {
    if (this._Enabled != enabled)
    {
      this._Enabled = enabled;
      setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }
  }
  
  public boolean isEnabled()
  {
    return this._Enabled;
  }
  
  public void start() {}
  
  /**
   * Layout is redone only when a bound changes. _Position is rebuilt here so the flame fills the
   * new rectangle.
   */
  public void setPosition(int left, int top, int width, int height)
  {
    if ((this._Left != left) || (this._Top != top) || (this._Width != width) || (this._Height != height))
    {
      this._Left = left;
      this._Top = top;
      this._Width = width;
      this._Height = height;
      
      this._Position = new Rect(this._Left, this._Top, this._Left + this._Width, this._Top + this._Height);
      
      setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }
  }
  
  public void setCenterPosition(int centerX, int centerY) {}
  
  public int getCenterX()
  {
    return 0;
  }
  
  public int getCenterY()
  {
    return 0;
  }
  
  public int getLeft()
  {
    return this._Left;
  }
  
  public int getTop()
  {
    return this._Top;
  }
  
  public int getWidth()
  {
    return this._Width;
  }
  
  public int getHeight()
  {
    return this._Height;
  }
  
  /**
   * Advances the flame by one frame. The LOW request makes mustBeRepainted report true, so the
   * caller repaints to show that frame.
   */
  public void motion(long counter)
  {
    try
    {
      this._MotionFire.motion();
    }
    catch (Exception ex) {}
    setDisplayingLevel(LEVEL_COMPUTING_LOW);
  }
  
  /**
   * True while any stage is pending or after the LOW stage has flagged a repaint.
   */
  public boolean mustBeRepainted()
  {
    return (this._MustBeRepainted) || (this._LevelComputing < LEVEL_COMPUTING_NONE);
  }
  
  /**
   * Brings the layout up to date first. It then draws three passes over the same words: a black
   * stroke offset by 2 pixels as a shadow, the flame fill, and a dark blue outline on top.
   */
  public void paint(Canvas canvas)
  {
    computeDisplaying();
    this._MustBeRepainted = false;
    try
    {
      this._TextFont.setStyle(Paint.Style.STROKE);
      this._TextFont.setStrokeWidth(4.0F);
      // Clears any shader so the shadow pass is drawn in a plain colour.
      this._TextFont.setShader(null);
      
      this._TextFont.setColor(Color.rgb(0, 0, 0));
      for (int nWord = 0; nWord < this._Words.size(); nWord++) {
        this._Words.get(nWord).paint(canvas, this._TextFont, 2.0F, 2.0F);
      }
    }
    catch (Exception ex) {}
    try
    {
      this._TextFont.setTextSize(this._FontSize);
      this._TextFont.setStyle(Paint.Style.FILL);
      for (int nWord = 0; nWord < this._Words.size(); nWord++) {
        try
        {
          CWord word = this._Words.get(nWord);
          
          String strText = word.getText();
          int nLength = strText.length();
          if (nLength > 0)
          {
            // Fill the glyphs with the fire animation by clipping to the text outline
            Path path = new Path();
            // Builds the glyph outline at the word's baseline position, so the clip matches where
            // the outline pass draws the text.
            this._TextFont.getTextPath(strText, 0, nLength, word.getX(), word.getY(), path);
            
            // The save and restore pair confines each clip to one word. Without it, the clips
            // would intersect and later words would show nothing.
            canvas.save();
            try
            {
              canvas.clipPath(path);
              this._MotionFire.paint(canvas, this._Position);
            }
            catch (Exception ex) {}
            canvas.restore();
          }
        }
        catch (Exception ex) {}
      }
    }
    catch (Exception ex) {}
    try
    {
      this._TextFont.setStyle(Paint.Style.STROKE);
      this._TextFont.setStrokeWidth(3.0F);
      this._TextFont.setColor(Color.rgb(0, 20, 80));
      for (int nWord = 0; nWord < this._Words.size(); nWord++) {
        this._Words.get(nWord).paint(canvas, this._TextFont);
      }
    }
    catch (Exception ex) {}
  }
  
  public boolean isFocused()
  {
    return this._Focused;
  }
  
  public void removeTouchFocus()
  {
    if (!this._Locked) {
      if (this._Focused) {
        this._Focused = false;
      }
    }
  }
  
  /**
   * Focus is set only when enabled and over the component, and cleared on any other press. A
   * locked component ignores the press.
   */
  public void touchPressed(int x, int y)
  {
    try
    {
      if (!this._Locked) {
        if ((this._Enabled) && (isOnComponent(x, y))) {
          this._Focused = true;
        } else {
          this._Focused = false;
        }
      }
    }
    catch (Exception ex) {}
  }
  
  public void touchReleased(int x, int y)
  {
    try
    {
      if (!this._Locked) {
        if (this._Focused)
        {
          this._Focused = false;
          isOnComponent(x, y);
        }
      }
    }
    catch (Exception ex) {}
  }
  
  public void touchDragged(int x, int y)
  {
    try
    {
      if (!this._Locked) {
        if (this._Focused) {
          isOnComponent(x, y);
        }
      }
    }
    catch (Exception ex) {}
  }
  
  public boolean touchPressedAndReleased(int x, int y)
  {
    touchPressed(x, y);
    if (this._Focused)
    {
      touchReleased(x, y);
      return true;
    }
    return false;
  }
  
  /**
   * Simulates a rising flame on a 50 by 50 grid of heat values from 0 to 255, and renders them
   * through a blue-to-cyan palette into a bitmap.
   */
  private static class MotionFire
  {
    public final int BITMAP_SIZE = 50;
    public final Rect BITMAP_SOURCE = new Rect(0, 0, BITMAP_SIZE, BITMAP_SIZE);
    private Bitmap _BitmapBuffer = null;
    private Paint _BitmapPainter = null;
    private int[] _Colors = new int[256];
    private int[] _Pixels = new int[BITMAP_SIZE * BITMAP_SIZE];
    /**
     * The current heat grid. _Map2 holds the smoothed result while it is computed, so no cell
     * reads a neighbour that has already been updated.
     */
    private int[][] _Map = new int[BITMAP_SIZE][BITMAP_SIZE];
    private int[][] _Map2 = new int[BITMAP_SIZE][BITMAP_SIZE];
    
    public MotionFire()
    {
      try
      {
        this._BitmapBuffer = Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_8888);
        this._BitmapPainter = new Paint();
        this._BitmapPainter.setAntiAlias(true);
        this._BitmapPainter.setDither(true);
      }
      catch (Exception ex)
      {
        this._BitmapBuffer = null;
        this._BitmapPainter = null;
      }
      for (int nY = 0; nY < BITMAP_SIZE; nY++) {
        for (int nX = 0; nX < BITMAP_SIZE; nX++) {
          this._Map[nY][nX] = 0;
        }
      }
      int nStartGreen = 20;
      int nColor;
      for (nColor = 0; nColor < 160; nColor++)
      {
        // The lower 160 entries keep green at 20 and raise blue from 80. For example, index 0
        // gives rgb(0, 20, 80) and index 159 gives rgb(0, 20, 253).
        this._Colors[nColor] = Color.rgb(0, nStartGreen, nColor * 175 / 160 + 80);
      }
      for (nColor = 160; nColor <= 255; nColor++)
      {
        // Above 159 the blue is full and the green rises. Index 255 gives rgb(0, 255, 255).
        this._Colors[nColor] = Color.rgb(0, Math.min(255, nStartGreen + (nColor - 160) * 235 / 95), 255);
      }
      // Running 40 frames up front means the flame already fills the grid the first time it is
      // painted.
      for (int nFrame = 0; nFrame < 40; nFrame++) {
        motion();
      }
    }
    
    /**
     * Each frame moves the heat up two rows, cools every cell by 1, refills the bottom two rows
     * with new random heat, averages each cell with its neighbours, and writes the result into the
     * bitmap.
     */
    public void motion()
    {
      try
      {
        int nY;
        // Rows are copied from the bottom upward, two at a time, so the flame rises two cells per
        // frame. The bottom two rows keep old values until they are reseeded.
        for (nY = 0; nY < BITMAP_SIZE - 2; nY++) {
          for (int nX = 0; nX < BITMAP_SIZE; nX++) {
            this._Map[nY][nX] = this._Map[(nY + 2)][nX];
          }
        }
        for (nY = 0; nY < BITMAP_SIZE; nY++) {
          for (int nX = 0; nX < BITMAP_SIZE; nX++)
          {
            this._Map[nY][nX] -= 1;
            if (this._Map[nY][nX] < 0) {
              this._Map[nY][nX] = 0;
            }
          }
        }
        for (int nX = 0; nX < BITMAP_SIZE; nX++)
        {
          // random()*512 is capped at 255, so about half of the seed cells start at full heat and
          // the rest spread evenly below it.
          double dRandom = Math.random() * 512.0D;
          this._Map[BITMAP_SIZE - 1][nX] = Math.min(255, (int)dRandom);
          this._Map[BITMAP_SIZE - 2][nX] = this._Map[BITMAP_SIZE - 1][nX];
        }
        for (nY = 0; nY < BITMAP_SIZE; nY++) {
          for (int nX = 0; nX < BITMAP_SIZE; nX++)
          {
            int nTotal = 0;
            int nNbDivisor = 0;
            if (nY > 0)
            {
              nTotal += this._Map[(nY - 1)][nX];
              nNbDivisor++;
            }
            if (nY < BITMAP_SIZE - 1)
            {
              nTotal += this._Map[(nY + 1)][nX];
              nNbDivisor++;
            }
            if (nX > 0)
            {
              nTotal += this._Map[nY][(nX - 1)];
              nNbDivisor++;
            }
            if (nX < BITMAP_SIZE - 1)
            {
              nTotal += this._Map[nY][(nX + 1)];
              nNbDivisor++;
            }
            // Edge and corner cells have only three or two neighbours, so the count of neighbours
            // actually added is the divisor. The centre cell itself is not included.
            nTotal /= nNbDivisor;
            if (255 < nTotal) {
              nTotal = 255;
            }
            this._Map2[nY][nX] = nTotal;
          }
        }
        for (nY = 0; nY < BITMAP_SIZE; nY++) {
          for (int nX = 0; nX < BITMAP_SIZE; nX++) {
            this._Map[nY][nX] = this._Map2[nY][nX];
          }
        }
        int nIndex = 0;
        for (nY = 0; nY < BITMAP_SIZE; nY++) {
          for (int nX = 0; nX < BITMAP_SIZE; nX++)
          {
            // Values stay between 0 and 255 after the decay floor and the cap, so every value is a
            // valid palette index.
            this._Pixels[nIndex] = this._Colors[this._Map[nY][nX]];
            nIndex++;
          }
        }
        this._BitmapBuffer.setPixels(this._Pixels, 0, BITMAP_SIZE, 0, 0, BITMAP_SIZE, BITMAP_SIZE);
      }
      catch (Exception ex) {}
    }
    
    /**
     * Stretches the whole 50 by 50 bitmap over the given rectangle. Any current clip limits what
     * becomes visible.
     */
    public void paint(Canvas canvas, Rect position)
    {
      try
      {
        canvas.drawBitmap(this._BitmapBuffer, this.BITMAP_SOURCE, position, this._BitmapPainter);
      }
      catch (Exception ex) {}
    }
  }
}
