/*
 * Lays out and draws a block of text inside a rectangle as a UI component: the text is split into
 * words at spaces and newline characters, each word into characters measured with a Paint, then
 * words are wrapped into lines (cutting words wider than the box), placed horizontally by
 * alignment and given baselines by vertical alignment. Setters store the new value and lower
 * _LevelComputing to the stage that must be redone. paint runs computeDisplaying, which rebuilds
 * the Paint, then the layout, then the repaint flag, each only if the pending level reaches it.
 * Drawing then makes shadow, fill and outline passes over the stored character positions.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

public class UicText implements UiComponent {



	// -------------------------------------------------------------------------
	// CCharacter
	// -------------------------------------------------------------------------

	private static class CCharacter {
		// -----------------------------------------------------
		// Constructeurs
		// -----------------------------------------------------
		public CCharacter(char c) {
			// Each character keeps its own measured width and drawing position, so a word is drawn
			// glyph by glyph with the outline thickness added between glyphs.
			character = c;
		}

		// -----------------------------------------------------
		// Attributs publiques
		// -----------------------------------------------------
		public float width = 0.0f;
		/**
		 * Once layout finishes, posX and posY are absolute canvas coordinates. posY is a baseline,
		 * because setY receives a value that already includes the font ascent.
		 */
		public float posX = 0.0f;
		public float posY = 0.0f;
		public char character = ' ';
	}


	// -------------------------------------------------------------------------
	// CWord
	// -------------------------------------------------------------------------

	private static class CWord {
		// -----------------------------------------------------
		// Accesseurs
		// -----------------------------------------------------

		public void setText(String t) {
			// Clearing comes before the null and empty checks, so a null or empty argument leaves
			// a word with no characters and text "", which has zero width after setWidth.
			characters.clear();
			_Text = "";

			if (t == null) {
				return;
			}

			if (t.length() <= 0) {
				return;
			}

			_Text = t;
			int nNbChar = _Text.length();
			for (int nChar = 0; nChar < nNbChar; nChar++) {
				CCharacter c = new CCharacter(_Text.charAt(nChar));
				characters.add(c);
			}
		}

		public String getText() {
			return _Text;
		}

		public void setWidth(Paint font, float outlineThickness) {

			try {
				// The thickness is kept because setX steps by it between characters. setWidth must
				// therefore run before setX, or the positions use stale widths.
				_OutlineThickness = outlineThickness;
				
				_Width = 0.0f;
				int nNbChar = characters.size();
				for (int nChar = 0; nChar < nNbChar; nChar++) {
					CCharacter c = characters.get(nChar);

					c.width = font.measureText(String.valueOf(c.character));
					// Each character adds its glyph width plus the outline thickness: with
					// thickness 2 and two glyphs 10 wide, the word is 24 wide. If measuring
					// throws, the partial sum stays.
					_Width += c.width + outlineThickness;
				}


			} catch (Exception ex) {
			}
		}

		public float getWidth() {
			return _Width;
		}

		public void setX(float x) {
			_X = x;

			// Starts half a thickness in and advances by glyph width plus thickness, so each glyph
			// sits centred in the space setWidth counted for it: x 0, thickness 2 and widths 10,
			// 10 give posX 1 and 13.
			float f = x + (_OutlineThickness / 2.0f);
			int nNbChar = characters.size();
			for (int nChar = 0; nChar < nNbChar; nChar++) {
				CCharacter c = characters.get(nChar);
				c.posX = f;
				f += c.width + _OutlineThickness;
			}
		}

		public float getX() {
			return _X;
		}

		public void setY(float y) {
			_Y = y;

			// Every character of a word shares the word's baseline.
			int nNbChar = characters.size();
			for (int nChar = 0; nChar < nNbChar; nChar++) {
				CCharacter c = characters.get(nChar);
				c.posY = y;
			}
		}

		public float getY() {
			return _Y;
		}

		// -----------------------------------------------------
		// Méthodes publiques
		// -----------------------------------------------------

		public void paint(Canvas canvas, Paint font) {
			try {
				int nNbChar = characters.size();
				for (int nChar = 0; nChar < nNbChar; nChar++) {
					CCharacter c = characters.get(nChar);
					// Each character is drawn separately at its own stored position rather than as
					// one string, so the extra per-character spacing is kept.
					canvas.drawText(String.valueOf(c.character), c.posX, c.posY, font);
				}
				
			} catch (Exception ex) {
			}

		}

		public void paint(Canvas canvas, Paint font, float offsetX, float offsetY) {

			try {
				int nNbChar = characters.size();
				for (int nChar = 0; nChar < nNbChar; nChar++) {
					CCharacter c = characters.get(nChar);
					// The offsets shift only this drawing, used for the shadow; the stored
					// positions stay unchanged.
					canvas.drawText(String.valueOf(c.character), c.posX + offsetX, c.posY + offsetY, font);
				}

			} catch (Exception ex) {
			}

		}

		// -----------------------------------------------------
		// Attributs publiques
		// -----------------------------------------------------
		public CWord(String t) {
			// The constructor only splits the text into characters; widths and positions stay zero
			// until the layout calls setWidth, setX and setY.
			setText(t);
		}

		private String _Text;
		private float _Width = 0.0f;
		private float _X = 0.0f;
		private float _Y = 0.0f;
		/**
		 * Zero-based line index set by computeLineNumber. The alignment methods treat consecutive
		 * words with equal lineNumber as one line and derive y from it.
		 */
		public int lineNumber = 0;
		public ArrayList<CCharacter> characters = new ArrayList<CCharacter>();
		
		private float _OutlineThickness = 0.0f;
		
		/**
		 * Gives the same sum as setWidth without storing anything, so cut points can be tested
		 * cheaply. A null text throws inside the try and yields 0.
		 */
		public static float computeTextWidth(String text, Paint font, float boundaryThickness) {
			
			float fWidth = 0.0f;
			try {
				
				int nNbChar = text.length();
				for (int nChar = 0; nChar < nNbChar; nChar++) {
					
					String strCharacter = String.valueOf(text.charAt(nChar));					
					fWidth += font.measureText(strCharacter) + boundaryThickness;
				}

			} catch (Exception ex) {
				fWidth = 0.0f;
			}
			
			return(fWidth);
		}

	}



	// =========================================================================
	// UicText
	// =========================================================================

	// -----------------------------------------------------
	// Attributs
	// -----------------------------------------------------

	private UicText _Instance = this;
	private AppResource _Resource = null;
	private UiActionListener _ActionListener = null;
	private AppSoundManager _SoundManager = null;

	// -----------------------------------------------------
	// Propriétés du composant
	// -----------------------------------------------------

	private boolean _Enabled = true;
	private boolean _Focused = false;
	private boolean _Locked = false;
	private long _MotionCounter = 0;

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

	// -----------------------------------------------------
	// Gestion des différentes valeurs utilée pour
	// la construction
	// -----------------------------------------------------

	private int _LevelComputing = LEVEL_COMPUTING_HIGH;
	/**
	 * Set by the last build stage and cleared at the start of paint.
	 */
	private boolean _MustBeRepainted = false;

	private Paint _TextFont = null;
	private Typeface _TextTypeface = null;

	private float _FontSize = 20.0f;
	/**
	 * Distance between consecutive baselines and the line height used for vertical alignment, set
	 * separately from the font size.
	 */
	private float _FontVSpacing = 20.0f;
	
	private boolean _FontOutline = false;
	/**
	 * The outline thickness also widens every character advance and the word gap in layout, not
	 * only the stroke.
	 */
	private float _FontOutlineThickness = 0.0f;
	private int _FontOutlineColor = Color.rgb(0, 0, 0);

	/**
	 * Controls the solid fill pass of the glyphs, drawn after the shadow and before the outline.
	 */
	private boolean _FontBackground = true;
	private int _FontBackgroundColor = Color.rgb(0, 0, 0);

	private boolean _FontShadow = false;
	private float _FontShadowOffsetX = 0.0f;
	private float _FontShadowOffsetY = 0.0f;
	private int _FontShadowColor = Color.rgb(0, 0, 0);

	private int _CenterX = 0;
	private int _CenterY = 0;
	private int _Left = 0;
	private int _Top = 0;
	private int _Width = 0;
	private int _Height = 0;
	private Rect _Position = new Rect(0, 0, 0, 0);

	private String _Text = "";
	private HorizontalAlignmentType _HorizontalAlignment = HorizontalAlignmentType.LEFT;
	private VerticalAlignmentType _VerticalAlignment = VerticalAlignmentType.CENTERED;

	/**
	 * Rebuilt from _Text at each layout stage; computeLineNumber removes the newline markers and
	 * inserts cut remainders, so after layout it holds only drawable words in line order.
	 */
	private ArrayList<CWord> _Words = new ArrayList<CWord>();


	// -----------------------------------------------------
	// Constructeurs
	// -----------------------------------------------------
	public UicText(AppResource resource, AppSoundManager soundManager) {
		_Resource = resource;
		_SoundManager = soundManager;
		// Requesting the highest stage makes the first paint build the Paint, then the layout,
		// then set the repaint flag.
		setDisplayingLevel(LEVEL_COMPUTING_HIGH);
	}


	// -----------------------------------------------------
	// Méthodes privées
	// -----------------------------------------------------

	
	private String trim(String value) {
		
		String strResult = null;
		
		// Only the space character is stripped; tabs and newlines are kept. "  ab " gives nLeft 2
		// and nRight 3, so the result is "ab".
		int nLength = value.length();
		if (nLength <= 0) {
			return("");
		}
		
		// Trouve la position du premier caractère
		int nLeft = 0;
		for (nLeft = 0; nLeft < nLength; nLeft++) {
			if (value.charAt(nLeft) != ' ') {
				break;
			}
		}
		
		// A string made only of spaces gives an empty result.
		if (nLength <= nLeft) {
			return("");
		}
		
		
		// Trouve la position du dernier caractère
		int nRight = nLength - 1;
		for (nRight = nLength - 1; nRight >= 0; nRight--) {
			if (value.charAt(nRight) != ' ') {
				break;
			}
		}

		// Sous-chaaîne à conserver
		int nFocusLength = (nRight - nLeft + 1);
		if (nFocusLength < 0) {
			return("");

		} else {
			strResult= value.substring(nLeft, nRight + 1);
		}
		
		return(strResult);

	}
	
	
	private void textToWords(String text, ArrayList<CWord> words) {

		boolean bEol;
		int nEow;
		int nEofIndex;
		String strWords = "";
		String strWord = "";

		try {

			// RAZ de la liste des mots
			words.clear();
			
			// Boucle chacune des lignes
			while (text.length() > 0) {

				// Extrait la prochaine ligne du texte
				bEol = false;
				// Each pass takes the part before the first newline as one line. The rest is
				// trimmed only of spaces, so for "a\n\nb" the rest is "\nb", the next pass gets an
				// empty line, and two newline markers are emitted, giving an empty line in layout.
				nEofIndex = text.indexOf("\n");
				if (nEofIndex >= 0) {
					bEol = true;
					strWords = trim(text.substring(0, nEofIndex));
					text = trim(text.substring(nEofIndex + 1));
				} else {
					strWords = trim(text);
					text = "";
				}


				// Boucle chact des mots du texte
				while (strWords.length() > 0) {

					// Recherche la fin du mot
					nEow = strWords.indexOf(" ");
					// Runs of spaces collapse because the remainder is trimmed each time: "a  b"
					// gives the words "a" and "b".
					if (nEow >= 0) {

						strWord = trim(strWords.substring(0, nEow));
						strWords = trim(strWords.substring(nEow + 1));

					} else {

						strWord = strWords;
						strWords = "";

					}

					// Ajout du mot
					words.add(new CWord(strWord));

				}

				if (bEol == true) {
					// A CWord holding "\n" marks a forced break for computeLineNumber. A final
					// line without a trailing newline gets no marker.
					words.add(new CWord("\n"));
				}

			} // Fin boucle chaque ligne


		} catch (Exception ex) {
			// Any failure leaves the list empty rather than partly filled.
			words.clear();
		}
	}

	private int computeLineNumber(float lineWidth, Paint font, ArrayList<CWord> words, float boundaryThickness) {

		CWord currentWord;
		boolean bCutting = false;
		int nNbWordInLine = 0;
		int nLineNumber = 0;
		int nWord = 0;
		float fPos = 0.0f;
		int nCutPos = 0;
		float fSpaceSize;
		
		try {

			// LArgueur de l'espace 
			fSpaceSize = 0.0f + font.measureText(" ") + boundaryThickness;

			// Boucle sur tous les mots
			for (nWord = 0; nWord < words.size(); nWord++) {

				// Le mot courant
				currentWord = words.get(nWord);

				// Saut de ligne
				if (currentWord.getText().equals("\n")) {
					// The marker is removed and the index stepped back so the word that moves into
					// this slot is not skipped. Consecutive markers each add a line.
					words.remove(nWord);
					nWord--;
					nLineNumber++;
					nNbWordInLine = 0;
					fPos = 0.0f;
					continue;
				}

				// Largeur du mot
				currentWord.setWidth(font, boundaryThickness);

				// Si le mot est plus large que le container
				if (lineWidth < currentWord.getWidth()) {

					// Saut de ligne
					if (nNbWordInLine != 0) {
						// A word wider than the whole line starts a fresh line unless it is
						// already first on its line, so cutting begins at x 0.
						nLineNumber++;
						nNbWordInLine = 0;
						fPos = 0.0f;
					}

					// Si le mot n'a qu'un caractère, on le positionne
					if (currentWord.getText().length() <= 1) {
						// A one-character word cannot be cut, so it is placed as it is and may
						// extend past the line.
						currentWord.lineNumber = nLineNumber;
						currentWord.setX(fPos);

						fPos += currentWord.getWidth() + fSpaceSize;
						nNbWordInLine++;
						continue;

					}

					// On va couper le mot
					bCutting = false;
					// The cut point is searched from the right: the left part loses one character
					// per pass until it fits from fPos, or until only one character is left
					// (nCutPos 1). With lineWidth 50 and 12-wide characters, "abcdefg" puts "abcd"
					// (48) on this line and "efg" on the next.
					nCutPos = currentWord.getText().length() - 1;
					while (bCutting == false) {

						// On coupe 2 mots
						String strLeftText = currentWord.getText().substring(0, nCutPos);
						float fLeftWidth = CWord.computeTextWidth(strLeftText, font, boundaryThickness);

						// Deuxième mot composé des lettres restantes
						String strRightText = currentWord.getText().substring(nCutPos);
						
						if (nCutPos <= 1) {
							bCutting = true;
						}
						else if ((fPos + (0.0f + fLeftWidth)) <= lineWidth) {
							bCutting = true;
						}

						if (bCutting == true) {

							// Set the current word text without clipped text
							currentWord.setText(strLeftText);
							// The shortened word is remeasured because setX relies on its new
							// character widths.
							currentWord.setWidth(font, boundaryThickness);
							currentWord.lineNumber = nLineNumber;
							currentWord.setX(fPos);

							// RAZ
							nLineNumber++;
							nNbWordInLine = 0;
							fPos = 0.0f;

							// Add the rest of text
							currentWord = new CWord(strRightText);
							// The remainder becomes a new word at x 0 on the next line.
							currentWord.setWidth(font, boundaryThickness);
							currentWord.lineNumber = nLineNumber;
							currentWord.setX(fPos);
							fPos += currentWord.getWidth() + fSpaceSize;

							// The remainder is inserted after the current word and nWord is
							// advanced, so the loop's increment steps past it and it is not cut
							// again.
							nWord++;
							words.add(nWord, currentWord);
							nNbWordInLine++;
							// This continue only re-tests the while condition, which now ends the
							// cut loop.
							continue;
						}

						nCutPos--;
					}

				}
				// Si le mot dépasse du container et qu'il ne se trouve pas en début de ligne
				else if (lineWidth < (fPos + currentWord.getWidth())) {

					// Saut de ligne
					nLineNumber++;
					// A word that fits a line but not the rest of this one wraps to a new line at
					// x 0.
					nNbWordInLine = 0;
					fPos = 0.0f;

					// Positionne le mot
					currentWord.lineNumber = nLineNumber;
					currentWord.setX(fPos);

					fPos += currentWord.getWidth() + fSpaceSize;
					nNbWordInLine++;
					continue;
				}
				// Le mot peut-être posé
				else {
					// Positionne le mot
					currentWord.lineNumber = nLineNumber;
					currentWord.setX(fPos);

					fPos += currentWord.getWidth() + fSpaceSize;
					nNbWordInLine++;
				}

			}

			// The count is the number of breaks plus one, so an empty word list still reports one
			// line. An exception clears the words and returns 0.
			return(nLineNumber + 1);


		} catch (Exception ex) {
			words.clear();
		}

		return(0);

	}

	/**
	 * Spreads each line's words across lineWidth. The gap is the leftover width divided by the
	 * number of gaps, and it replaces the space width from computeLineNumber: with lineWidth 200
	 * and three 40-wide words, gap = (200 - 120) / 2 = 40, giving x 0, 80 and 160 plus x. A lone
	 * word on its line stays at x. The last line is spread like the others.
	 */
	private void computeJustifiedAlignment(float x, float y, float lineWidth, float lineHeight, ArrayList<CWord> words) {

		CWord word;
		CWord word2;
		
		float fX = 0.0f;
		float fTotalWidth = 0.0f;
		int nFirstWord = 0;
		int nLastWord = 0;
		int nWord = 0;
		int nLineNumber = 0;
		
		float fSpaceWidth = 0.0f;
		
		boolean bFound = false;

		try {
			
			// Boucle toutes les lignes
			for (nFirstWord = 0; nFirstWord < words.size(); nFirstWord = nLastWord + 1) {
			
				// Le premier mot trouvé
				word = words.get(nFirstWord);
				nLineNumber = word.lineNumber;

				// Largeur totale de la ligne
				fTotalWidth = word.getWidth();
				
				// Positionnement en x du mot de la ligne
				fX = 0.0f + x;
				
				// Vers quel mot, il fait recherche x et y 
				nLastWord = nFirstWord;
				
				// Boucle jusqu'à trouver le premier mot suivant une ligne pas à aligner
				bFound = false;
				// Extends the run while the next word has the same lineNumber. Words are stored in
				// line order, so each line is one contiguous run, and the outer loop jumps past
				// it.
				while (bFound == false) {
					
					// Il n'y a plus de mot suivnat
					if ((words.size() - 1) <= nLastWord) {
						bFound = true;
						continue;
					}
					
					// Le mot suivant
					word2 = words.get(nLastWord + 1);
					
					// Si le mot suivant n'est pas sur mla même ligne
					if (nLineNumber != word2.lineNumber) {
						bFound = true;
						continue;
					}
					
					nLastWord++;
					fTotalWidth += word2.getWidth();
				}

				// Il n'y a qu'un mot sur la ligne
				if (nFirstWord == nLastWord) {

					// Récupère le mot
					word2 = words.get(nFirstWord);
					
					// Positionne le mot
					word2.setX(fX);
					// The baseline of line n is y + n * lineHeight, where y already holds the
					// first baseline.
					word2.setY((word2.lineNumber * lineHeight) + y);
				}

				// Il y a au mons 2 mots sur la même ligne
				else {
									
					fSpaceWidth = (0.0f + lineWidth - fTotalWidth) / (nLastWord - nFirstWord);

					// Positionne chaque mot de la ligne
					for (nWord = nFirstWord; nWord <= nLastWord; nWord++) {
						
						// Récupère le mot
						word2 = words.get(nWord);
						
						// Positionne le mot
						word2.setX(fX);
						word2.setY((word2.lineNumber * lineHeight) + y);

						// Prochain mot
						fX += word2.getWidth() + fSpaceWidth;
					}

				}


			} // Fin boucle toutes les lignes

		} catch (Exception ex) {
			words.clear();
		}

	}

	/**
	 * Keeps the in-line x offsets set by computeLineNumber, shifts them by x, and sets each
	 * baseline from the word's lineNumber.
	 */
	private void computeLeftAlignment(float x, float y, float lineWidth, float lineHeight, ArrayList<CWord> words) {

		CWord word;
		CWord word2;
		int nFirstWord = 0;
		int nLastWord = 0;
		int nWord = 0;
		int nLineNumber = 0;
		
		boolean bFound = false;

		try {
			
			// Boucle toutes les lignes
			for (nFirstWord = 0; nFirstWord < words.size(); nFirstWord = nLastWord + 1) {
			
				// Le premier mot trouvé
				word = words.get(nFirstWord);
				nLineNumber = word.lineNumber;

				// Vers quel mot, il fait recherche x et y 
				nLastWord = nFirstWord;
				
				// Boucle jusqu'à trouver le premier mot suivant une ligne pas à aligner
				bFound = false;
				while (bFound == false) {
					
					// Il n'y a plus de mot suivnat
					if ((words.size() - 1) <= nLastWord) {
						bFound = true;
						continue;
					}
					
					// Le mot suivant
					word2 = words.get(nLastWord + 1);
					
					// Si le mot suivant n'est pas sur mla même ligne
					if (nLineNumber != word2.lineNumber) {
						bFound = true;
						continue;
					}
					
					nLastWord++;
				}

				// Positionne chaque mot de la ligne
				for (nWord = nFirstWord; nWord <= nLastWord; nWord++) {
						
					// Récupère le mot
					word2 = words.get(nWord);
					
					// Positionne le mot
					word2.setX(word2.getX() + x);
					word2.setY((word2.lineNumber * lineHeight) + y);

				}


			} // Fin boucle toutes les lignes



		} catch (Exception ex) {
			words.clear();
		}

	}

	private void computeCenteredAlignment(float x, float y, float lineWidth, float lineHeight, ArrayList<CWord> words) {

		CWord word;
		CWord word2;
		int nFirstWord = 0;
		int nLastWord = 0;
		int nWord = 0;
		int nLineNumber = 0;
		
		float fLineWidth = 0.0f;

		float fOffsetX = 0.0f;
		
		boolean bFound = false;

		try {
			
			// Boucle toutes les lignes
			for (nFirstWord = 0; nFirstWord < words.size(); nFirstWord = nLastWord + 1) {
			
				// Le premier mot trouvé
				word = words.get(nFirstWord);
				nLineNumber = word.lineNumber;

				// Vers quel mot, il fait recherche x et y 
				nLastWord = nFirstWord;
				
				// Boucle jusqu'à trouver le premier mot suivant une ligne pas à aligner
				bFound = false;
				while (bFound == false) {
					
					// Il n'y a plus de mot suivnat
					if ((words.size() - 1) <= nLastWord) {
						bFound = true;
						continue;
					}
					
					// Le mot suivant
					word2 = words.get(nLastWord + 1);
					
					// Si le mot suivant n'est pas sur mla même ligne
					if (nLineNumber != word2.lineNumber) {
						bFound = true;
						continue;
					}
					
					nLastWord++;
				}
				
				// Mesure la largeur de la ligne
				fLineWidth = words.get(nLastWord).getX() + words.get(nLastWord).getWidth();
				
				// Décalage en x de la ligne
				fOffsetX = ((0.0f + lineWidth) / 2.0f) - (fLineWidth / 2.0f);
				
				// Positionne chaque mot de la ligne
				for (nWord = nFirstWord; nWord <= nLastWord; nWord++) {
						
					// Récupère le mot
					word2 = words.get(nWord);
					
					// Positionne le mot
					word2.setX(word2.getX() + x + fOffsetX);
					word2.setY((word2.lineNumber * lineHeight) + y);

				}


			} // Fin boucle toutes les lignes



		} catch (Exception ex) {
			words.clear();
		}

	}

	private boolean isOnComponent(int x, int y) {
		
		return(false);
	}

	/**
	 * Keeps the lower of the current and requested levels. A lower value means more stages to
	 * redo, so a pending deeper rebuild is never replaced by a lighter one.
	 */
	private void setDisplayingLevel(int level) {

		if (level < _LevelComputing) {
			_LevelComputing = level;
		}
	}

	/**
	 * Builds a new Paint from the resource's typeface, so _TextTypeface holds the resource's value
	 * after this stage. It then moves the level on so the layout runs next. If this fails, the
	 * Paint is null and the later stages throw inside their own handlers.
	 */
	private void computeDisplaying_HighLevel() {
		
		if (_LevelComputing <= LEVEL_COMPUTING_HIGH) {
			
			_LevelComputing = LEVEL_COMPUTING_MEDIUM;
			
			
			try {
				
				_TextTypeface = _Resource.textTypeface;
				
				_TextFont = new Paint();
				_TextFont.setStyle(Paint.Style.FILL);
				_TextFont.setAntiAlias(true);
				_TextFont.setDither(true);
				_TextFont.setTypeface(_TextTypeface);
				_TextFont.setTextAlign(Paint.Align.LEFT);
								
			
			} catch(Exception ex) {
				_TextTypeface = null;
				_TextFont = null;	
			}
			
		}
	}

	
	private void computeDisplaying_MediumLevel() {

		if (_LevelComputing <= LEVEL_COMPUTING_MEDIUM) {
			
			_LevelComputing = LEVEL_COMPUTING_LOW;
			
			
			try {
								
				// The order matters: split into words, set the text size so measureText uses
				// _FontSize, wrap and count lines, compute the first baseline, then place words
				// horizontally, which also sets y.
				textToWords(_Text, _Words);

				_TextFont.setTextSize(_FontSize);			
				
				int nNbLine = computeLineNumber(_Width, _TextFont, _Words, _FontOutlineThickness);
				
				float fTop = 0.0f;
				// ascent() is negative above the baseline, so negating it gives the distance from
				// the top to the first baseline.
				float fAscent = 0.0f - _TextFont.ascent();
				
				switch (_VerticalAlignment) {
				case TOP:
					fTop = 0.0f + _Top + fAscent;
					break;

				case CENTERED:
					// Example: top 0, height 100 and two lines spaced 20 give 50 - 20 + ascent, so
					// 30 + ascent.
					fTop = 0.0f + _Top + (0.0f + _Height / 2.0f) - (0.0f + (nNbLine * _FontVSpacing) / 2.0f)  + fAscent;
					break;

				case BOTTOM:
					fTop = 0.0f + _Top + (0.0f + _Height) - (0.0f + (nNbLine * _FontVSpacing)) + fAscent;
					break;

				default:
					break;
				}
				
				
				switch (_HorizontalAlignment) {
				case CENTERED:
					computeCenteredAlignment(_Left, fTop, _Width, _FontVSpacing, _Words);
					break;

				case JUSTIFIED:
					computeJustifiedAlignment(_Left, fTop, _Width, _FontVSpacing, _Words);
					break;

				default:
					// LEFT and RIGHT both reach this default branch.
					computeLeftAlignment(_Left, fTop, _Width, _FontVSpacing, _Words);
					break;
				}	
				
				
			} catch(Exception ex) {
				_Words.clear();
			}					
		}
	}

	private void computeDisplaying_LowLevel() {

		if (_LevelComputing <= LEVEL_COMPUTING_LOW) {
			
			// The last stage only flags a repaint. Colour and shadow setters request only this
			// stage because positions do not change.
			_LevelComputing = LEVEL_COMPUTING_NONE;
			
			_MustBeRepainted = true;
		}			
	}

	private void computeDisplaying() {
		// Each stage reads what the previous one built and moves the level to the next, so one
		// call runs every stage from the pending one onward.
		computeDisplaying_HighLevel();
		computeDisplaying_MediumLevel();
		computeDisplaying_LowLevel();	
	}


	// -----------------------------------------------------
	// Accesseurs
	// -----------------------------------------------------

	public void setText(String text) {
		
		// Null counts as empty text, and only a different text requests a new layout.
		String strText = "";
		
		if (text != null) {
			strText = text;
		}
		
		if (_Text.equals(strText) == false) {	
			_Text = strText;
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}				
	}
		
	public void setHorizontalAlignment(HorizontalAlignmentType alignment) {	
		if (_HorizontalAlignment != alignment) {	
			_HorizontalAlignment = alignment;
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}				
	}
	
	
	public void setFont(Typeface typeface, int fontSize, int fontVSpacing) {
		
		// Requests the full rebuild. Size is clamped to at least 1 and spacing to at least 0, so a
		// size of 0 becomes 1.
		if ((_TextTypeface != typeface) 
			|| (_FontSize != fontSize)
			|| (_FontVSpacing != fontVSpacing)) {
			
			_TextTypeface = typeface;
			
			_FontSize = fontSize;
			if (_FontSize < 1.0f) {
				_FontSize = 1.0f;
			}
			
			_FontVSpacing = fontVSpacing;
			if (_FontVSpacing < 0.0f) {
				_FontVSpacing = 0.0f;
			}
			
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
		}
		
	}
	
	public void setFontBackground(boolean fontBackground, int fontBackgroundColor) {
		
		
		if ((_FontBackground != fontBackground)
			||(_FontBackgroundColor != fontBackgroundColor)) {
			
			
			// Turning the fill off also resets the stored colour to black.
			if (fontBackground == false) {
				_FontBackground = false;
				_FontBackgroundColor = Color.rgb(0, 0, 0);
			}
			else {
				_FontBackground = true;
				_FontBackgroundColor = fontBackgroundColor;
			}
	
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}		
		

	}
	
	public void setFontOutline(boolean fontOutline, int fontOutlineThickness, int fontOutlineColor) {
		
		
		if ((_FontOutline != fontOutline)
				||(_FontOutlineThickness != fontOutlineThickness)
				||(_FontOutlineColor != fontOutlineColor)) {
			

			// A thickness of 0 or less turns the outline off even when it is requested. Outline
			// changes need a new layout because the thickness changes character advances.
			if (fontOutline == false || fontOutlineThickness <= 0.0f) {			
				_FontOutline = false;
				_FontOutlineThickness = 0.0f;
				_FontOutlineColor = Color.rgb(0, 0, 0);				
			}
			else {
				_FontOutline = true;
				_FontOutlineThickness = fontOutlineThickness;
				_FontOutlineColor = fontOutlineColor;
			}
			
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}		
		
	}
	
	public void setFontShadow(boolean fontShadow, int fontShadowOffsetX, int fontShadowOffsetY, int fontShadowColor) {
		
		if ((_FontShadow != fontShadow)
				||(_FontShadowOffsetX != fontShadowOffsetX)
				||(_FontShadowOffsetY != fontShadowOffsetY)
				||(_FontShadowColor != fontShadowColor)) {
			
			_FontShadow = fontShadow;
			_FontShadowOffsetX = fontShadowOffsetX;
			_FontShadowOffsetY = fontShadowOffsetY;
			_FontShadowColor= fontShadowColor;
			
			// Shadow changes only flag a repaint; the offsets apply at draw time.
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
		}
	}
	

	// -----------------------------------------------------
	// Méthodes publiques
	// -----------------------------------------------------

	@Override
	public void setActionListener(UiActionListener actionListener) {
		_ActionListener = actionListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (_Enabled == enabled) {
			return;

		}

		_Enabled = enabled;

		// Toggling enabled requests the full rebuild.
		setDisplayingLevel(LEVEL_COMPUTING_HIGH);
	}

	@Override
	public boolean isEnabled() {
		return (_Enabled);
	}

	@Override
	public void start() {
		
	}


	public void setPosition(int left, int top, int width, int height) {
		
		if ((_Left != left)
			|| (_Top != top)
			|| (_Width != width)
			|| (_Height != height)) {
			
			// Any change to the box needs a new layout, because wrapping uses the width and
			// alignment uses left, top and height.
			_Left = left;
			_Top = top;
			_Width = width;
			_Height = height;
			
			_CenterX = _Left + (_Width / 2);
			_CenterY = _Top + (_Height / 2);
			
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		}
		
	}
	
	@Override
	public void setCenterPosition(int centerX, int centerY) {
		

		
		
	}

	@Override
	public int getCenterX() {		
		return 0;
	}

	@Override
	public int getCenterY() {
		return 0;
	}

	@Override
	public int getLeft() {
		return (_Left);
	}

	@Override
	public int getTop() {
		return (_Top);
	}

	@Override
	public int getWidth() {
		return (_Width);
	}

	@Override
	public int getHeight() {
		return (_Height);
	}

	@Override
	public void motion(long counter) {
		_MotionCounter = counter;
	}

	@Override
	public boolean mustBeRepainted() {
		// The level stays at 4 after the first full computation until a setter lowers it, so this
		// returns false once paint clears the flag.
		return (_MustBeRepainted || _LevelComputing < LEVEL_COMPUTING_NONE);
	}

	@Override
	public void paint(Canvas canvas) {
		
		
		// Builds whatever is pending before drawing, then clears the flag.
		int nWord = 0;

		// Construit si nécessaire
		computeDisplaying();
				
		// L'image n'a plus besoin d'être redessinée
		_MustBeRepainted = false;
				
		
		// Dessin du texte
		try {
			
			// The passes run shadow, fill, outline, so the outline lies on top. Shadow and fill
			// reset style, size and shader each time because the outline pass leaves the shared
			// Paint in STROKE mode.
			if (_FontShadow == true) {		
				try {
					_TextFont.setTextAlign(Paint.Align.LEFT);
					_TextFont.setTextSize(_FontSize);
					_TextFont.setStyle(Paint.Style.FILL);
					_TextFont.setShader(null);
					_TextFont.setColor(_FontShadowColor);
					for (nWord = 0; nWord < _Words.size(); nWord++) {
						_Words.get(nWord).paint(canvas, _TextFont, _FontShadowOffsetX, _FontShadowOffsetY);
					}
				}
				catch(Exception ex) {	
					
				}
				
			}
			
			
			if (_FontBackground == true) {		
				try {
					_TextFont.setTextAlign(Paint.Align.LEFT);
					_TextFont.setTextSize(_FontSize);
					_TextFont.setStyle(Paint.Style.FILL);
					_TextFont.setShader(null);
					_TextFont.setColor(_FontBackgroundColor);
					for (nWord = 0; nWord < _Words.size(); nWord++) {
						_Words.get(nWord).paint(canvas, _TextFont);
					}
				}
				catch(Exception ex) {	
					
				}
				
			}
			

			if (_FontOutline == true) {
				// The stroke width equals the thickness the layout added between characters.
				_TextFont.setStyle(Paint.Style.STROKE);
				_TextFont.setStrokeCap(Paint.Cap.ROUND);
				_TextFont.setStrokeJoin(Paint.Join.ROUND);
				_TextFont.setStrokeWidth(_FontOutlineThickness);
				_TextFont.setShader(null);
				_TextFont.setColor(_FontOutlineColor);
				
				for (nWord = 0; nWord < _Words.size(); nWord++) {
					_Words.get(nWord).paint(canvas, _TextFont);
				}

			}

					
			
		} catch(Exception ex) {	
		}
				
	}

	
	
	
	
	@Override
	public boolean isFocused() {
		return (_Focused);
	}


	@Override
	public void removeTouchFocus() {
		// Focus is left unchanged while the component is locked.
		if (_Locked == false) {
			if (_Focused == true) {
				_Focused = false;
			}
		}		
	}

	@Override
	public void touchPressed(int x, int y) {
		
		try {		
		
			// When unlocked, a press gives focus only if the component is enabled and the point
			// hits it; otherwise focus is cleared.
			if (_Locked == false) {
				if (_Enabled == true) {
					if (isOnComponent(x, y) == true) {
						_Focused = true;
						return;
					}
				}
				
				_Focused = false;
			}
		
		} catch (Exception ex) {
		}
	}

	@Override
	public void touchReleased(int x, int y) {
		
		if (_Locked == false) {
			
			try {
				
					
				if (_Focused == true) {
					// The release drops focus before hit-testing the release point.
					_Focused = false;
										
					isOnComponent(x, y);
				}
			
			
			} catch (Exception ex) {
			}
			
		}		
		
	}

	@Override
	public void touchDragged(int x, int y) {

		if (_Locked == false) {
			
			try {
				
					
				if (_Focused == true) {
					
					isOnComponent(x, y);
				}
			
			
			} catch (Exception ex) {
			}
			
		}		
	}

	@Override
	public boolean touchPressedAndReleased(int x, int y) {

		// Returns true only when the press gained focus; in that case the release runs too and
		// clears focus again.
		touchPressed(x, y);
		if (_Focused == true) {
			touchReleased(x, y);
			return(true);
		}
		
		return(false);		
	}

}
