/*
 * Draws a block of text inside a rectangle as a fading-in, outlined label. The text is split into
 * words, wrapped to the component width and aligned, then painted twice per frame: filled first,
 * then stroked. Work is staged through _LevelComputing: setters request a stage via
 * setDisplayingLevel, and paint runs computeDisplaying, whose high stage builds the Paint from the
 * resource typeface, whose medium stage rebuilds and lays out _Words, and whose low stage flags a
 * repaint. motion raises the shared alpha by one per call up to 180 and requests the low stage, so
 * a redraw is reported each tick.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Layout state (_Words and their positions) is only valid after paint has run computeDisplaying,
 * since the setters just record values and request a stage.
 */
public class UicTextOutlineMotion implements UiComponent
{
  //
  // Inner classe(s)
  //
  private static class CWord
  {
        //
        // Variables
        //
        private float _Width;
        /**
         * A CWord holds one word's text, its width measured with the layout Paint, and its drawing
         * point; _Y is passed to drawText, so it is the baseline, not the top of the glyphs.
         */
        private String _Text;
        private float _X;
        private float _Y;

        /**
         * Zero-based line index assigned by computeLineNumber; the alignment methods treat
         * consecutive words sharing it as one line.
         */
        public int lineNumber;

        //
        // Constructeurs
        //
        public CWord(String sWord)
        {
            // Defaults are set before the text, so width and position stay 0 until setWidth and
            // the layout methods fill them.
            this._Width = 0.0f;
            this._Text = "";
            this._X = 0.0f;
            this._Y = 0.0f;
            this.lineNumber = 0;
            this._Text = sWord;
        }

        //
        // Methodes publiques/privees
        //
        public void setText(String sWord)
        {
            this._Text = sWord;
        }

        public String getText()
        {
            return this._Text;
        }

        public void setWidth(Paint onFont)
        {
            try
            {
                // The width comes from the Paint's current typeface and text size, so this must be
                // called after setTextSize; a failing measure, such as with a null Paint, leaves
                // the width at 0.
                this._Width = onFont.measureText(this._Text);
            }
            catch(Exception e)
            {
                this._Width = 0.0f;
            }
        }

        public float getWidth()
        {
            return this._Width;
        }

        public void setX(float dfX)
        {
            this._X = dfX;
        }

        public float getX()
        {
            return this._X;
        }

        public void setY(float dfY)
        {
            this._Y = dfY;
        }

        public float getY()
        {
            return this._Y;
        }

        public void paint(Canvas onG, Paint onFont)
        {
            try
            {
                // Draws with whatever style and color the Paint holds, so the caller sets fill or
                // stroke before each pass; a failure is swallowed and the word is skipped.
                onG.drawText(this._Text, this._X, this._Y, onFont);
            }
            catch(Exception e){}
        }

        public static float computeTextWidth(String softText, Paint onFont)
        {
            // Measures a candidate substring without needing a CWord; the cutting loop uses it to
            // test prefixes, and it returns 0 if measuring fails.
            float dfTextWidth = 0.0f;

            try
            {
                dfTextWidth = onFont.measureText(softText);
            }
            catch(Exception e){}

            return dfTextWidth;
        }
    }
    private enum FIRE_COLOR
    {
        RED
        ,BLUE
    }

    //
    // Types publiques
    //
    public enum VerticalAlignmentType
    {
        TOP
        ,CENTERED
        ,BOTTOM
    }

    public enum HorizontalAlignmentType
    {
        LEFT
        ,CENTERED
        ,RIGHT
        ,JUSTIFIED
    }

    //
    // Variables
    //
    private final int BITMAP_SIZE = 50;

    private UicTextOutlineMotion _Instance = this;
    private AppResource _Resource = null;
    private UiActionListener _ActionListener = null;
    private AppSoundManager _SoundManager = null;

    private boolean _Enabled = true;
    private boolean _Focused = false;
    private boolean _Locked = false;
    private long _MotionCounter  = 0;

    /**
     * Lowest stage still to be redone; it starts at the high stage, so the first paint builds both
     * the Paint and the layout.
     */
    private int _LevelComputing = LEVEL_COMPUTING_HIGH;
    /**
     * Set by the low stage and cleared by paint right after computeDisplaying.
     */
    private boolean _MustBeRepainted = false;

    private Bitmap _Bitmap = null;
    private int _BitmapWidth = 0;
    private int _BitmapHeight = 0;
    private Rect _BitmapSource = new Rect(0, 0, 0, 0);

    /**
     * Built by the high stage and left null if building it throws; the medium stage and paint then
     * fail inside their try blocks and draw nothing.
     */
    private Paint _TextFont = null;
    private Typeface _TextTypeface = null;
    /**
     * Text size passed to setTextSize; _FontVSpacing is the baseline-to-baseline distance between
     * lines and does not depend on the size.
     */
    private float _FontSize = 20.0f;
    private float _FontVSpacing = 20.0f;

    private int _Left = 0;
    private int _Top = 0;
    private int _Width = 0;
    private int _Height = 0;
    private Rect _Position = new Rect(0, 0, 0, 0);

    private String _Text = "";
    private HorizontalAlignmentType _HorizontalAlignment = HorizontalAlignmentType.LEFT;
    private VerticalAlignmentType _VerticalAlignment = VerticalAlignmentType.CENTERED;
    /**
     * Rebuilt from _Text on every medium stage; once layout finishes, the positions are absolute
     * canvas coordinates.
     */
    private ArrayList<CWord> _Words = new ArrayList<CWord>();

    private FIRE_COLOR _FireColor = FIRE_COLOR.RED;
    private boolean _FireStarted = false;
    /**
     * Alpha shared by the fill and outline colors; motion raises it by one per call up to 180, and
     * start resets it to 0.
     */
    private int _Motion_BoundaryAlpha = 0;

    //
    // Constructeurs
    //
    public UicTextOutlineMotion(AppResource onResource, AppSoundManager onSoundManager)
    {
        this._Resource = onResource;
        this._SoundManager = onSoundManager;

        // The field already holds LEVEL_COMPUTING_HIGH, so this call changes nothing, and the
        // first paint runs all three stages.
        setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }

    //
    // "Privates" methodes
    //
    private String trim(String softValue)
    {
        // Strips only space characters from both ends, not tabs or other whitespace; for example "
        // ab c " gives "ab c", and an empty or all-space string gives "".
        int nLeft = 0;
        int nRight = 0;
        int nLength = softValue.length();
        String softTrimmedValue = "";

        if(nLength <= 0)
        {
            softTrimmedValue = "";
        }
        else
        {
            // Recherche du premier caractere different de l'espace
            for(nLeft = 0; nLeft < nLength; nLeft++)
            {
                if(softValue.charAt(nLeft) != ' ')
                {
                    break;
                }
            }
            // nLeft ran to the end, so the string holds only spaces.
            if(nLength <= nLeft)
            {
                softTrimmedValue = "";
            }
            else
            {
                // Recherche du dernier caractere different de l'espace
                for(nRight = nLength - 1; 0 <= nRight; nRight--)
                {
                    if(softValue.charAt(nRight) != ' ')
                    {
                        break;
                    }
                }

                if((nRight - nLeft + 1) < 0)
                {
                    softTrimmedValue = "";
                }
                else
                {
                    // Recuperation de la partie de chaine demandee
                    softTrimmedValue = softValue.substring(nLeft, nRight + 1);
                }
            }
        }

        return softTrimmedValue;
    }

    /**
     * Splits the text on "\n" into lines and each line on spaces, trimming each piece so that runs
     * of spaces collapse; each line that ended with a newline is followed by a "\n" marker word.
     * For example "Hello  world\nbye" yields Hello, world, "\n", bye. Any exception leaves the
     * list empty.
     */
    private void textToWords(String softFullText, ArrayList<CWord> oWordList)
    {
        try
        {
            String softWords = null;
            String softText = null;
            String softWord = null;
            boolean bEol = false;
            int nEofIndex = -1;
            int nEow = -1;

            // The list is reused, so it is emptied first; this also drops the positions of the
            // previous layout.
            oWordList.clear();
            softText = softFullText;
            while(softText.length() > 0)
            {
                bEol = false;
                nEofIndex = softText.indexOf("\n");
                if(0 <= nEofIndex)
                {
                    bEol = true;
                    softWords = this.trim(softText.substring(0, nEofIndex));
                    // Only spaces are trimmed, so a following newline survives; a blank line
                    // therefore adds no words and a second consecutive "\n" marker.
                    softText = this.trim(softText.substring(nEofIndex + 1));
                }
                else
                {
                    softWords = this.trim(softText);
                    softText = "";
                }
                // An empty or all-space line adds no words, only its marker below.
                while(softWords.length() > 0)
                {
                    nEow = softWords.indexOf(" ");
                    if(0 <= nEow)
                    {
                        softWord = this.trim(softWords.substring(0, nEow));
                        softWords = this.trim(softWords.substring(nEow + 1));
                    }
                    else
                    {
                        softWord = softWords;
                        softWords = "";
                    }

                    oWordList.add(new CWord(softWord));
                }

                if(bEol == true)
                {
                    // Consumed by computeLineNumber to force a line break; a trailing newline
                    // still adds one, which later counts as an extra empty line.
                    oWordList.add(new CWord("\n"));
                }
            }
        }
        catch(Exception e)
        {
            oWordList.clear();
        }
    }

    // Repartit les mots en lignes et retourne le nombre de lignes
    private int computeLineNumber(float dfWidth, Paint onFont, ArrayList<CWord> oWordList)
    {
        // Wraps words into lines of at most dfWidth pixels, giving each word its width, its
        // lineNumber and an X offset counted from 0 at the line start. It removes the "\n" markers
        // and may split an over-wide word in two. The result is the last line index plus one, so
        // an empty list gives 1; on an exception the list is cleared and 0 is returned.
        int nWord = 0;
        CWord word = null;
        float dfWordWidth = 0.0f;
        int nLength = 0;
        int nCutPos = 0;
        String softFirstText = "";
        String softLastText = "";
        boolean bCut = false;
        int nLineNumber = 0;
        int nNbWordInLine = 0;
        float fPos = 0.0f;
        float fSpaceSize = 0.0f;

        try
        {
            // This gap is added after each placed word, so fPos includes a trailing space, while
            // the fit test below adds only the new word's width.
            fSpaceSize = onFont.measureText(" ");
            for(nWord = 0; nWord < oWordList.size(); nWord++)
            {
                word = oWordList.get(nWord);

                // Positionnement pour mettre en place le mot suivant
                if(word.getText().equals("\n") == true)
                {
                    // Removing the marker shifts the next word into this index, so nWord is
                    // stepped back to visit it.
                    oWordList.remove(nWord);
                    nWord--;

                    nLineNumber++;
                    nNbWordInLine = 0;
                    fPos = 0.0f;
                }
                else
                {
                    word.setWidth(onFont);
                    // Le mot est trop grand pour tenir sur une ligne, il faut alors le couper
                    if(dfWidth < word.getWidth())
                    {
                        // A word wider than the whole line starts on a fresh line unless the line
                        // is still empty; either way fPos is 0 afterwards.
                        if(0 != nNbWordInLine)
                        {
                            nLineNumber++;
                            nNbWordInLine = 0;
                            fPos = 0.0f;
                        }

                        // Le mot ne comporte qu'un caractere (pas possible de le couper ...)
                        if(word.getText().length() <= 1)
                        {
                            // A single character cannot be split, so it is placed even though it
                            // overflows dfWidth.
                            word.lineNumber = nLineNumber;
                            word.setX(fPos);
                            fPos += word.getWidth() + fSpaceSize;
                            nNbWordInLine++;
                        }
                        // Le mot est long, il faut le couper
                        else
                        {
                            bCut = false;
                            nLength = word.getText().length();
                            // Tries prefixes from longest to shortest until one fits, stopping at
                            // one character at the least. Example with dfWidth 100 and 15-pixel
                            // characters in "abcdefghij": the 9-, 8- and 7-character prefixes
                            // measure 135, 120 and 105, and the 6-character prefix measures 90 and
                            // fits, so "abcdef" stays and "ghij" moves to the next line.
                            nCutPos = nLength - 1;
                            while(bCut == false)
                            {
                                softFirstText = word.getText().substring(0, nCutPos);
                                dfWordWidth = CWord.computeTextWidth(softFirstText, onFont);
                                softLastText = word.getText().substring(nCutPos);

                                if(nCutPos <= 1)
                                {
                                    bCut = true;
                                }
                                else
                                {
                                    if((fPos + dfWordWidth) <= dfWidth)
                                    {
                                        bCut = true;
                                    }
                                }

                                if(bCut == true)
                                {
                                    word.setText(softFirstText);
                                    word.setWidth(onFont);
                                    word.lineNumber = nLineNumber;
                                    word.setX(fPos);

                                    // The prefix ends its line; the rest becomes a new word at the
                                    // start of the next line.
                                    nLineNumber++;
                                    nNbWordInLine = 0;
                                    fPos = 0.0f;

                                    word = new CWord(softLastText);
                                    word.setWidth(onFont);
                                    word.lineNumber = nLineNumber;
                                    word.setX(fPos);
                                    fPos += word.getWidth() + fSpaceSize;
                                    // The remainder is inserted right after the current word and
                                    // nWord is advanced past it, so the loop continues with the
                                    // following word and the remainder is not measured against
                                    // dfWidth again.
                                    nWord++;
                                    oWordList.add(nWord, word);
                                    nNbWordInLine++;
                                }
                                else
                                {
                                    nCutPos--;
                                }
                            }
                        }
                    }
                    else if(dfWidth < (fPos + word.getWidth()))
                    {
                        // The word fits an empty line but not what is left of this one. Example:
                        // dfWidth 100, fPos 25 after "Hi" and a 5-pixel space, and a next word 80
                        // wide: 25 + 80 = 105 exceeds 100, so the word moves to a new line at X 0.
                        nLineNumber++;
                        nNbWordInLine = 0;
                        fPos = 0.0f;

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

            // Converts the last zero-based line index into a line count.
            nLineNumber++;
        }
        catch(Exception e)
        {
            oWordList.clear();

            nLineNumber = 0;
        }

        return nLineNumber;
    }

    /**
     * Spreads each line across the full dfWidth by dividing the leftover width equally between the
     * gaps, and every line is stretched, the last included. Example: dfWidth 200 and words of 40,
     * 60 and 40 give 140 of text and 2 gaps of 30, so the words start at dfLeft, dfLeft + 70 and
     * dfLeft + 160, and the last ends at dfLeft + 200. X values from computeLineNumber are
     * replaced, not offset.
     */
    private void computeJustifiedAlignment(float dfLeft, float dfTop, float dfWidth, float dfSpacing, ArrayList<CWord> oWordList)
    {
        int nWord = 0;
        CWord word = null;
        int nLineNumber = 0;
        int nFirstWord = 0;
        int nLastWord = 0;
        float dfLineWidth = 0.0f;
        float dfSpaceWidth = 0.0f;
        float fX = 0.0f;

        try
        {
            // Each pass handles one line; a line's words are adjacent in the list, so the next
            // line starts right after nLastWord.
            for(nFirstWord = 0; nFirstWord < oWordList.size(); nFirstWord = nLastWord + 1)
            {
                word = oWordList.get(nFirstWord);
                nLineNumber = word.lineNumber;
                nLastWord = nFirstWord;
                dfLineWidth = word.getWidth();
                fX = dfLeft;

                // Recherche du mot associe a la fin de la ligne
                boolean bFound = false;
                // Walks forward while the next word has the same lineNumber, summing word widths
                // without spaces.
                while(bFound == false)
                {
                    if((oWordList.size() - 1) <= nLastWord)
                    {
                        bFound = true;
                    }
                    else
                    {
                        // Recuperation du numero de ligne du mot suivant
                        CWord oNextWord = oWordList.get(nLastWord + 1);
                        if(nLineNumber != oNextWord.lineNumber)
                        {
                            bFound = true;
                        }
                        else
                        {
                            nLastWord++;
                            dfLineWidth += oNextWord.getWidth();
                        }
                    }
                }

                // Un seul mot
                if(nFirstWord == nLastWord)
                {
                    // A lone word cannot be spread, so it stays at the left edge.
                    CWord oFirstWord = oWordList.get(nFirstWord);
                    oFirstWord.setX(fX);
                    // The baseline of line n is dfTop plus n times the line spacing.
                    oFirstWord.setY(dfTop + ((float)oFirstWord.lineNumber * dfSpacing));
                }
                else
                {
                    dfSpaceWidth = (dfWidth - dfLineWidth) / (float)(nLastWord - nFirstWord);

                    // Mise en place des mots de la ligne
                    for(nWord = nFirstWord; nWord <= nLastWord; nWord++)
                    {
                        CWord oWordPlace = oWordList.get(nWord);
                        oWordPlace.setX(fX);
                        oWordPlace.setY(dfTop + ((float)oWordPlace.lineNumber * dfSpacing));
                        fX += oWordPlace.getWidth() + dfSpaceWidth;
                    }
                }
            }
        }
        catch(Exception e)
        {
            oWordList.clear();
        }
    }

    /**
     * Keeps the X offsets from computeLineNumber and shifts them by dfLeft. The offsets must be
     * fresh for this to hold; the medium stage ensures it by rebuilding _Words first, since a
     * second call would shift them again.
     */
    private void computeLeftAlignment(float dfLeft, float dfTop, float dfWidth, float dfSpacing, ArrayList<CWord> oWordList)
    {
        int nWord = 0;
        CWord word = null;
        int nLineNumber = 0;
        int nFirstWord = 0;
        int nLastWord = 0;

        try
        {
            for(nFirstWord = 0; nFirstWord < oWordList.size(); nFirstWord = nLastWord + 1)
            {
                word = oWordList.get(nFirstWord);
                nLineNumber = word.lineNumber;
                nLastWord = nFirstWord;

                // Recherche du mot associe a la fin de la ligne
                boolean bFound = false;
                while(bFound == false)
                {
                    if((oWordList.size() - 1) <= nLastWord)
                    {
                        bFound = true;
                    }
                    else
                    {
                        // Recuperation du numero de ligne du mot suivant
                        CWord oNextWord = oWordList.get(nLastWord + 1);
                        if(nLineNumber != oNextWord.lineNumber)
                        {
                            bFound = true;
                        }
                        else
                        {
                            nLastWord++;
                        }
                    }
                }

                // Mise en place des mots de la ligne
                for(nWord = nFirstWord; nWord <= nLastWord; nWord++)
                {
                    CWord oWordPlace = oWordList.get(nWord);
                    oWordPlace.setX(oWordPlace.getX() + dfLeft);
                    oWordPlace.setY(dfTop + ((float)oWordPlace.lineNumber * dfSpacing));
                }
            }
        }
        catch(Exception e)
        {
            oWordList.clear();
        }
    }

    /**
     * Centres each line within dfWidth using the line's own extent, which is the last word's X
     * plus its width and so leaves out the trailing space. Example: dfWidth 200 and a line ending
     * at 140 give an offset of 30, so every word on that line moves right by dfLeft + 30.
     */
    private void computeCenteredAlignment(float dfLeft, float dfTop, float dfWidth, float dfSpacing, ArrayList<CWord> oWordList)
    {
        int nWord = 0;
        CWord word = null;
        int nLineNumber = 0;
        int nFirstWord = 0;
        int nLastWord = 0;
        float fLineWidth = 0.0f;
        float fOffsetX = 0.0f;

        try
        {
            for(nFirstWord = 0; nFirstWord < oWordList.size(); nFirstWord = nLastWord + 1)
            {
                word = oWordList.get(nFirstWord);
                nLineNumber = word.lineNumber;
                nLastWord = nFirstWord;

                // Recherche du mot associe a la fin de la ligne
                boolean bFound = false;
                while(bFound == false)
                {
                    if((oWordList.size() - 1) <= nLastWord)
                    {
                        bFound = true;
                    }
                    else
                    {
                        // Recuperation du numero de ligne du mot suivant
                        CWord oNextWord = oWordList.get(nLastWord + 1);
                        if(nLineNumber != oNextWord.lineNumber)
                        {
                            bFound = true;
                        }
                        else
                        {
                            nLastWord++;
                        }
                    }
                }
                fLineWidth = oWordList.get(nLastWord).getX() + oWordList.get(nLastWord).getWidth();
                fOffsetX = (dfWidth - fLineWidth) / 2.0f;

                // Mise en place des mots de la ligne
                for(nWord = nFirstWord; nWord <= nLastWord; nWord++)
                {
                    CWord oWordPlace = oWordList.get(nWord);
                    oWordPlace.setX(oWordPlace.getX() + dfLeft + fOffsetX);
                    oWordPlace.setY(dfTop + ((float)oWordPlace.lineNumber * dfSpacing));
                }
            }
        }
        catch(Exception e)
        {
            oWordList.clear();
        }
    }

    /**
     * Hit test used by the touch handlers; it returns false for every point, so a press never sets
     * focus.
     */
    private boolean isOnComponent(int x, int y)
    {
        return false;
    }

    /**
     * Only ever lowers the pending level, so a cheaper request cannot cancel an earlier stage that
     * is still due; for example, a motion tick asking for the low stage leaves a pending high
     * stage in place.
     */
    private void setDisplayingLevel(int nLevel)
    {
        if(nLevel < _LevelComputing)
        {
            _LevelComputing = nLevel;
        }
    }

    private void computeDisplaying_HighLevel()
    {
        // Runs on the first paint and after a bitmap, enabled-state or fire-color change; it then
        // hands over to the medium stage, so the layout is redone with the new Paint.
        if(_LevelComputing <= LEVEL_COMPUTING_HIGH)
        {
            _LevelComputing = LEVEL_COMPUTING_MEDIUM;

            try
            {
                // A null bitmap throws here, and the source rectangle is reset to empty.
                this._BitmapWidth =  this._Bitmap.getWidth();
                this._BitmapHeight =  this._Bitmap.getHeight();
                this._BitmapSource = new Rect(0, 0, this._BitmapWidth, this._BitmapHeight);
            }
            catch(Exception e)
            {
                this._BitmapWidth = 0;
                this._BitmapHeight = 0;
                this._BitmapSource = new Rect(0, 0, 0, 0);
            }

            try
            {
                _TextTypeface = _Resource.textTypeface_FireEffect;
                // A new Paint replaces the old one; its size, style and color are set later by the
                // medium stage and by paint.
                _TextFont = new Paint();

                _TextFont.setStyle(Paint.Style.FILL);
                _TextFont.setAntiAlias(true);
                _TextFont.setDither(true);
                _TextFont.setTypeface(_TextTypeface);
                _TextFont.setTextAlign(Paint.Align.LEFT);
            }
            catch(Exception e)
            {
                _TextTypeface = null;
                _TextFont = null;
            }
        }
    }

   private void computeDisplaying_MediumLevel()
   {
       // Rebuilds the words from _Text at the current font size, wraps them to _Width, then places
       // them; any failure, including a null Paint, leaves no words to draw.
       if(_LevelComputing <= LEVEL_COMPUTING_MEDIUM)
       {
           _LevelComputing = LEVEL_COMPUTING_LOW;

           try
           {
               float dfTop = 0;
               float dfAscent = 0.0f;
               int nNbLine = 0;

               this.textToWords(_Text, _Words);
              // The size must be set before measuring, since every width in the layout comes from
              // this Paint.
              _TextFont.setTextSize(_FontSize);
               nNbLine = computeLineNumber((float)_Width, _TextFont, _Words);
               dfTop = 0;
               // Paint.ascent is negative above the baseline, so negating it moves the first
               // baseline down by the glyph height and keeps the first line inside the box.
               dfAscent = -_TextFont.ascent();
               switch(_VerticalAlignment)
               {
                   case TOP:
                   {
                       dfTop = (float)_Top + dfAscent;
                       break;
                   }
                   case CENTERED:
                   {
                       // Centres a block of nNbLine times the spacing in the box. Example: _Top
                       // 100, _Height 200 and 3 lines of 20 give 100 + 100 - 30, a first baseline
                       // at 170 plus the ascent; BOTTOM with the same values gives 240 plus the
                       // ascent.
                       dfTop = (float)_Top + ((float)_Height / 2.0f) - (((float)nNbLine * _FontVSpacing) / 2.0f) + dfAscent;
                       break;
                   }
                   case BOTTOM:
                   {
                       dfTop = (float)_Top + (float)_Height - ((float)nNbLine * _FontVSpacing) + dfAscent;
                       break;
                   }
               }
               switch(_HorizontalAlignment)
               {
                   // Any value without its own case, such as RIGHT, falls to the left layout.
                   default:
                   case LEFT:
                   {
                       computeLeftAlignment((float)_Left, dfTop, (float)_Width, _FontVSpacing, _Words);
                       break;
                   }
                   case CENTERED:
                   {
                       computeCenteredAlignment((float)_Left, dfTop, (float)_Width, _FontVSpacing, _Words);
                       break;
                   }
                   case JUSTIFIED:
                   {
                       computeJustifiedAlignment((float)_Left, dfTop, (float)_Width, _FontVSpacing, _Words);
                       break;
                   }
               }
           }
           catch(Exception e)
           {
               _Words.clear();
           }
       }
   }

    private void computeDisplaying_LowLevel()
    {
        // Final stage: it does no layout work, only marks the frame for drawing and ends the cycle
        // at LEVEL_COMPUTING_NONE.
        if(_LevelComputing <= LEVEL_COMPUTING_LOW)
        {
            _LevelComputing = LEVEL_COMPUTING_NONE;
            _MustBeRepainted = true;
        }
    }

    /**
     * The stages must run in this order: each runs only if the level is at or below its own, each
     * leaves the level at the next stage's value, and the medium stage needs the Paint built by
     * the high stage.
     */
    private void computeDisplaying()
    {
        computeDisplaying_HighLevel();
        computeDisplaying_MediumLevel();
        computeDisplaying_LowLevel();
    }

    //
    // Methodes publiques
    //
    public void setText(String softText)
    {
        // A null text is ignored and the current one is kept; otherwise only the layout stage is
        // requested, as the Paint does not change.
        if(softText != null)
        {
            this._Text = softText;
            setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
        }
    }

    public void setVerticalAlignment(UicTextOutlineMotion.VerticalAlignmentType oAlignment)
    {
        if(this._VerticalAlignment != oAlignment)
        {
            this._VerticalAlignment = oAlignment;
            setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
        }
    }

    public void setHorizontalAlignment(UicTextOutlineMotion.HorizontalAlignmentType oAlignment)
    {
        if(this._HorizontalAlignment != oAlignment)
        {
            this._HorizontalAlignment = oAlignment;
            setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
        }
    }

    /**
     * Clamps the size to at least 0.01 and the spacing to at least 0; both affect only the layout,
     * so the medium stage is requested.
     */
    public void setFont(float dfFontSize, float dfVSpacing)
    {
        this._FontSize = dfFontSize;
        if(this._FontSize < 0.01f)
        {
            this._FontSize = 0.01f;
        }

        this._FontVSpacing = dfVSpacing;
        if(this._FontVSpacing < 0.00f)
        {
            this._FontVSpacing = 0.0f;
        }

        setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }

    public void setFireAsRed()
    {
        this._FireColor = FIRE_COLOR.RED;
        // Changing the color asks for the high stage, which rebuilds the Paint and then the
        // layout.
        setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }

    public void setFireAsBlue()
    {
        this._FireColor = FIRE_COLOR.BLUE;
        setDisplayingLevel(LEVEL_COMPUTING_HIGH);
    }

    @Override
    public void setActionListener(UiActionListener onListener)
    {
        this._ActionListener = onListener;
    }

    public void setBitmap(Bitmap onBitmap)
    {
        // Compared by reference, so passing the same Bitmap object again does no work.
        if(this._Bitmap != onBitmap)
        {
            this._Bitmap = onBitmap;
            setDisplayingLevel(LEVEL_COMPUTING_HIGH);
        }
    }

    @Override
    public void setEnabled(boolean bValue)
    {
        if(this._Enabled != bValue)
        {
            this._Enabled = bValue;
            setDisplayingLevel(LEVEL_COMPUTING_HIGH);
        }
    }

    @Override
    public boolean isEnabled()
    {
        return this._Enabled;
    }

    @Override
    public void start()
    {
        // Restarts the fade from transparent; _FireStarted is not reset, so the next motion call
        // counts up from 0.
        _Motion_BoundaryAlpha = 0;
    }

    public void setPosition(int nLeft, int nTop, int nWidth, int nHeight)
    {
        // Unchanged bounds return early, so repeated calls with the same values do not force a new
        // layout.
        if((this._Left == nLeft) && (this._Top == nTop) && (this._Width == nWidth) && (this._Height == nHeight))
        {
            return;
        }
        this._Left = nLeft;
        this._Top = nTop;
        this._Width = nWidth;
        this._Height = nHeight;

        this._Position = new Rect(this._Left, this._Top, this._Width, this._Height);

        setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
    }

    @Override
    public void setCenterPosition(int nCenterX, int nCenterY)
    {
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
        return this._Left;
    }

    @Override
    public int getTop()
    {
        return this._Top;
    }

    @Override
    public int getWidth()
    {
        return this._Width;
    }

    @Override
    public int getHeight()
    {
        return this._Height;
    }

    @Override
    public void motion(long nCounter)
    {
        _MotionCounter++;

        // The first tick only starts the fade at alpha 0, and each later tick adds 1 until the
        // cap, so the alpha reaches 180 on the 181st call and stays there.
        if(_FireStarted == false)
        {
            _FireStarted = true;
            _Motion_BoundaryAlpha = 0;
        }
        else
        {
            _Motion_BoundaryAlpha++;
            if(180 < _Motion_BoundaryAlpha)
            {
                _Motion_BoundaryAlpha = 180;
            }
        }

        // Requesting the low stage makes mustBeRepainted true after each tick, so the frame is
        // redrawn even once the alpha has stopped rising.
        setDisplayingLevel(LEVEL_COMPUTING_LOW);
    }

    @Override
    public boolean mustBeRepainted()
    {
        // Level 4 is reached only after every stage has run in paint, so below it work is pending.
        return (_MustBeRepainted == true) || (_LevelComputing < LEVEL_COMPUTING_NONE);
    }

    @Override
    public void paint(Canvas g)
    {
        // Brings the Paint and layout up to date before drawing; the flag is cleared afterwards
        // because the low stage has just set it.
        computeDisplaying();
        _MustBeRepainted = false;

        int nWord = 0;

        try
        {
            // Mise en place de la police pour le remplissage
            _TextFont.setTextSize(_FontSize);
            _TextFont.setStyle(Paint.Style.FILL);
            _TextFont.setColor(Color.argb(_Motion_BoundaryAlpha, 255, 32, 0));
            for(nWord = 0; nWord < _Words.size(); nWord++)
            {
                _Words.get(nWord).paint(g, _TextFont);
            }
        }
        catch(Exception e){}

        try
        {
            // Mise en place de la police pour le contour
            _TextFont.setStyle(Paint.Style.STROKE);
            _TextFont.setStrokeWidth(3);
            _TextFont.setColor(Color.argb(_Motion_BoundaryAlpha, 171, 127, 56));
            for(nWord = 0; nWord < _Words.size(); nWord++)
            {
                _Words.get(nWord).paint(g, _TextFont);
            }
        }
        catch(Exception e){}
    }

    @Override
    public boolean isFocused()
    {
        return _Focused;
    }

    @Override
    public void removeTouchFocus()
    {
        if(_Locked == true)
        {
            return;
        }

        if(_Focused == true)
        {
            _Focused = false;
        }
    }

    @Override
    public void touchPressed(int x, int y)
    {
        if(_Locked)
        {
            return;
        }

        // A disabled component or a press outside the hit area clears focus.
        try
        {
            if(this._Enabled == false)
            {
                _Focused = false;
            }
            else if(isOnComponent(x, y))
            {
                _Focused = true;
            }
            else
            {
                _Focused = false;
            }
        }
        catch(Exception e){}
    }

    @Override
    public void touchReleased(int x, int y)
    {
        if(_Locked)
        {
            return;
        }

        try
        {
            if(_Focused == true)
            {
                _Focused = false;

                isOnComponent(x, y);
            }
        }
        catch(Exception e){}
    }

    @Override
    public void touchDragged(int x, int y)
    {
        if(this._Locked)
        {
            return;
        }

        try
        {
            if(this._Focused == true)
            {
                isOnComponent(x, y);
            }
        }
        catch(Exception e){}
    }

    @Override
    public boolean touchPressedAndReleased(int x, int y)
    {
        boolean bValidated = false;

        // Reports true only if the press took focus and was then released; since isOnComponent
        // returns false, the press never takes focus and this returns false.
        touchPressed(x, y);
        if(_Focused)
        {
            touchReleased(x, y);
            bValidated = true;
        }

        return bValidated;
    }

}
