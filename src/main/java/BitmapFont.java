/*
 * Loads a bitmap font per language from a resource stream and draws or measures text with it, all
 * through static state indexed by font id. selectLanguage picks letter ranges and a resource path
 * from GameMIDlet's current language. loadFont reads the resource only when that path changed, and
 * readFont fills the image and metric arrays that the drawing and measuring methods read. Each
 * character maps to a five-byte cell of its font's metrics table: capitals first, then small
 * letters unless the font folds case, then the font's own extra characters, with accent marks in
 * the last cells. drawChars measures through charsWidth before drawing when an anchor asks for
 * right or centred placement.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * High-level bitmap font loading and rendering utilities.
 *
 * <p>This class wraps low-level image and metric management while exposing
 * simple string drawing helpers.
 */
public final class BitmapFont {
    /**
     * Number of font slots, read first from the stream; every per-font array is sized to it.
     */
    public static int glyphCount;
    /**
     * One image per slot; selectLanguage nulls the entries when the font path changes.
     */
    public static Image[] glyphImages;
    /**
     * For the first slot of each font, how many consecutive slots it spans; readFont uses it as
     * the stride both when loading images and when copying metrics.
     */
    public static byte[] glyphWidths;
    /**
     * Code point ranges of capital and small letters, Latin by default; selectLanguage replaces
     * them for some language codes.
     */
    public static int upperMin = 'A';
    public static int upperMax = 'Z';
    public static int lowerMin = 'a';
    public static int lowerMax = 'z';

    /**
     * Each count is max minus min, one less than the letters in the range: 'Z' - 'A' gives 25, so
     * capitals take cells 0 to 25 and letterCount is 50. These are recomputed whenever the ranges
     * change.
     */
    private static int upperCount = upperMax - upperMin;
    private static int lowerCount = lowerMax - lowerMin;
    private static int letterCount = upperCount + lowerCount;
    /**
     * Characters without a cell of their own: each is replaced by the extraMapped character at the
     * same index, and extraOffsets at that index picks the accent mark drawn over it, 0 for none.
     */
    public static char[] extraChars;
    private static char[] extraMapped;
    private static byte[] extraOffsets;

    /** Extra characters of each font, in cell order. */
    private static char[][] glyphChars;

    private static byte[] glyphKerning;

    /** Line height of each font. */
    private static byte[] glyphAdvance;

    /** Horizontal shift of accent marks per font. */
    private static byte[] glyphXShift;
    /** Vertical shift of accent marks over lowercase letters per font. */
    private static byte[] glyphYShift;
    /**
     * Vertical position of accent marks over glyphs that are not small letters; it is also
     * subtracted when adjusting y for anchor bits 2 and 16.
     */
    private static byte[] glyphBaseline;

    /** Glyph metrics rows (x, y, width, height, offset). */
    private static byte[][] glyphData;
    /**
     * When true the font has capital cells only: letters are folded to capitals, extra characters
     * start right after the capitals, and accent marks use the baseline shift.
     */
    private static boolean[] glyphAltCase;
    private static boolean[] glyphWide;

    /** Width of a space per font. */
    private static byte[] glyphSpacing;
    /**
     * Gap added after every glyph and space; whole-run widths subtract one padding, so the last
     * glyph has no trailing gap.
     */
    public static byte[] glyphPadding;

    /** Currently selected font resource path. */
    public static String fontPath;

    /**
     * Buffer shared by every drawString call; copyToScratch grows it but never shrinks it.
     */
    private static char[] scratch = new char[64];

    /**
     * Reads only when selectLanguage reports a new path, so repeated calls for the same language
     * do no I/O. Any exception from reading is swallowed and leaves whatever readFont had filled
     * in so far; the stream is closed either way.
     */
    public static final void loadFont( Class resourceContext ) {
        if( selectLanguage() ) {
            // fontPath has just been set by selectLanguage, so this opens the newly chosen
            // resource.
            InputStream is = resourceContext.getResourceAsStream(fontPath);
            DataInputStream dis = new DataInputStream(is);
            try {

                readFont(dis);

            } catch(Exception e){
            } finally {
                try {
                    is.close();
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Sets the ranges and path for GameMIDlet.currentLanguage, matching the code
     * case-insensitively, and reports whether the path differs from the last one. The first call
     * returns true because fontPath starts null. Codes other than the two special-cased ones get
     * the Latin ranges and the default path.
     */
    public static final boolean selectLanguage() {
        int index = GameMIDlet.currentLanguage;
        String code = GameMIDlet.languageCodes[ index ].toLowerCase();
        String curfontPath = null;
        if ( code.equals("el") ) {
            upperMax = 937;
            upperMin = 913;
            lowerMin = 945;
            lowerMax = 969;
            curfontPath = "/font__el";
        } else if ( code.equals("ru") ) {
            upperMax = 1071;
            upperMin = 1040;
            lowerMin = 1072;
            lowerMax = 1103;
            curfontPath = "/font__ru";
        } else {
            curfontPath = "/font";
            upperMin = 'A';
            upperMax = 'Z';
            lowerMin = 'a';
            lowerMax = 'z';
        }

        // Every cell index computed in drawing and measuring depends on these counts, so they must
        // follow the ranges.
        upperCount = upperMax - upperMin;
        lowerCount = lowerMax - lowerMin;
        letterCount = upperCount + lowerCount;
        boolean pathChanged = !curfontPath.equals(fontPath);

        // The old images are dropped on a path change; the metric arrays stay until readFont
        // allocates new ones.
        if( pathChanged) {
            if(glyphImages!=null && glyphImages.length>0) {
                for( int i=glyphImages.length-1 ; i > -1 ; --i ) {
                    glyphImages[ i ] = null; 
                }
            }
        }

        fontPath=curfontPath;
        return pathChanged;
    }

    /**
     * Stream order: a short slot count, the images, the alias and mapped strings, the accent ids,
     * two shorts that are read and skipped, then one record per font (its extra characters, a tag
     * count and tagged values). Calling selectLanguage first keeps the ranges in step even when
     * this is called directly.
     */
    public static final void readFont(DataInputStream dis) throws IOException {
        selectLanguage();
        glyphCount = dis.readShort();
        glyphImages = new Image[glyphCount];
        glyphWidths = new byte[ glyphCount ];

        // The loop advances only by the span loadFrame leaves in glyphWidths[i], so that value
        // must be positive.
        for ( int i=0; i < glyphCount ; i+=glyphWidths[i]) {
            GameMIDlet.loadFrame( dis, glyphImages, glyphWidths,
                    i, -1,
                    false);
        }

        extraChars = dis.readUTF().toCharArray();
        extraMapped = dis.readUTF().toCharArray();
        // Accent ids come as a short length followed by that many bytes; a length of 0 reads
        // nothing.
        extraOffsets = new byte [ dis.readShort() ];
        if (extraOffsets.length > 0) {
            dis.readFully(extraOffsets,0,extraOffsets.length);
        }
        
        dis.readShort();

        int intdata_length = glyphCount;

        glyphChars = new char[intdata_length][];
        glyphAdvance = new byte[intdata_length];
        glyphKerning = new byte[intdata_length];
        glyphXShift = new byte[intdata_length];
        glyphYShift = new byte[intdata_length];
        glyphBaseline = new byte[intdata_length];
        glyphAltCase = new boolean[intdata_length];
        glyphWide = new boolean[intdata_length];
        glyphData = new byte [intdata_length][];
        glyphPadding = new byte[intdata_length];
        glyphSpacing = new byte[intdata_length];

         dis.readShort();

        for( int i=0; i < intdata_length ; ++i) {
            // Span of this font, taken before the copy loop below counts it down.
            int numglyphs = (int)glyphWidths[ i ] ;
            String s = dis.readUTF();
            char[]  CharData = s.toCharArray();

            glyphChars[i] = CharData;
            // Defaults for values whose tag may be absent; the remaining arrays start at 0 from
            // allocation.
            glyphAltCase[i] = false;
            glyphData[i] = null;
            glyphPadding[i] = 0;

            // A record holds this many tag-value pairs in any order, and a later tag overwrites an
            // earlier one, so tag 4 after tag 1 replaces the line height tag 1 derived.
            int glyph_num_info = dis.readShort();
            while( (--glyph_num_info) >=0  ) {
                switch( dis.readByte() ) {
                case 0: {
                    glyphAltCase[i] = dis.readBoolean();
                }
                break;
                case 1:
                {
                    // Line height defaults to the first cell's height plus its vertical offset,
                    // e.g. 9 + 2 = 11, which needs a table of at least five bytes.
                    int len = dis.readShort();
                    glyphData[ i ] = new byte [len];
                    if(len > 0) {
                        dis.readFully(glyphData[ i ]);
                    }
                    glyphAdvance[ i ] = (byte)( glyphData[i][3] + glyphData[i][4]);
                }
                break;
                case 2: {
                    glyphPadding[ i ] = (byte) dis.readByte();
                }
                break;
                case 3: {
                    glyphBaseline[ i ] = (byte) dis.readByte();
                }
                break;
                case 4: {
                    glyphAdvance[ i ] = (byte) dis.readByte();
                }
                break;
                case 5: {
                    glyphXShift[ i ] = (byte) dis.readByte();
                }
                break;
                case 6: {
                    glyphYShift[ i ] = (byte) dis.readByte();
                }
                break;
                case 7: {
                    glyphWide [ i ] = ((byte) dis.readByte()) != 0;
                }
                break;
                case 8: {
                    glyphSpacing [ i ] = (byte) dis.readByte();
                }
                break;
                }

            }

            // A missing or non-positive space width falls back to the width of the first cell, so
            // every record needs its tag 1 table.
            if( glyphSpacing[ i ] <= 0) {
                glyphSpacing[ i ] = (byte)( glyphData[ i ][2]  );
            }

            // fonts spanning several images share the metrics of the first one
            while( --numglyphs > 0 ) {
                // References are copied, so the slots of one font share the same character and
                // metrics arrays. i moves with each copy and the outer ++i then steps past the
                // span: a span of 3 at slot 4 fills 5 and 6, and the next record goes to slot 7.
                glyphChars[  i + 1 ] 	= (char[]) glyphChars[ i ];
                glyphAdvance[ i + 1 ] 	= (byte)  (int) glyphAdvance[ i ];
                glyphKerning[ i + 1 ] 	= (byte)  (int) glyphKerning[ i ] ;
                glyphAltCase [ i + 1 ] 	= (boolean)glyphAltCase[ i ] ;
                glyphData    [ i + 1 ] 	= (byte[]) glyphData[ i ];
                glyphPadding [ i + 1 ] 	= (byte)  	 (int) glyphPadding[ i ];
                glyphSpacing [ i + 1 ] 	= (byte)   	 (int) glyphSpacing[ i ] ;
                glyphXShift  [ i + 1 ] 	= (byte)     (int) glyphXShift[ i ] ;
                glyphYShift  [ i + 1 ] 	= (byte) 	 (int) glyphYShift[ i ] ;
                glyphBaseline[ i + 1 ] 	= (byte)	 (int) glyphBaseline[ i ] ;
                glyphWide    [ i + 1 ] 	= (boolean)glyphWide[ i ] ;
                ++i;
            }
        }

    }

    /**
     * Draws length characters of str from offset with one font's image and metrics table. Nothing
     * is drawn when metrics are not loaded or fontId is past the tables.
     */
    public static final void drawChars( int fontId, char[] str, int offset, int length, int x, int y, int anchor) {

        if( glyphData != null && fontId < glyphData.length){
            Image FONT_IMAGE = glyphImages[ fontId ];
            final byte OFFSET_CHAR_SHIFT_X = glyphXShift[fontId];
            final byte OFFSET_CHAR_SHIFT_Y = glyphYShift[fontId];
            final byte OFFSET_CHAR_BASELINE = glyphBaseline[fontId];
            boolean OFFSET_CHAR_CASE = glyphAltCase[fontId];

            /* Cache data info */
            final int VIRTUAL_CHARS_COUNT = glyphData[ fontId ].length / 5;

            /* Graphic transformations */
            if ((anchor & 8) != 0) {
                // Anchor bit 8 shifts left by the full width and bit 1 by half: a 40 pixel run
                // centred at 100 starts at 80.
                x -= charsWidth( fontId, str, offset, length);
            } else if ((anchor & 1) != 0) {
                x -=charsWidth( fontId, str, offset, length)  >> 1;
            }
            // Bit 32 lifts the text by one line height. Bits 2 and 16 use the height of the last
            // row minus the baseline shift, since VIRTUAL_CHARS_COUNT - 10 + 9 is the last row;
            // with 60 rows that height is byte 59 * 5 + 3 = 298.
            if ((anchor & 32) != 0) {
                y -= glyphAdvance[fontId];
            } else if ((anchor & 2) != 0) {
                y = y - ( glyphAdvance[fontId] >> 1)
                        + (glyphData[ fontId ][(VIRTUAL_CHARS_COUNT - 10 + 9) * 5+3] - OFFSET_CHAR_BASELINE);
            } else if ((anchor & 16) != 0) {
                y += (glyphData[ fontId ][(VIRTUAL_CHARS_COUNT - 10 + 9) * 5+3] - OFFSET_CHAR_BASELINE);
            }

            /*------------------------ Render data ------------------------*/

            final byte OFFSET_CHAR_NEXT_CHAR_SPACING= glyphSpacing[fontId];
            final byte next_char_offset = glyphPadding[fontId];

            // the first cell for a character that has none, as charWidth measures it
            int virtual_chr_index = 0;

            // first cell of the extra characters
            int extra_chr_index = letterCount+2;
            // With Latin ranges the extra characters start at cell 26 in case-folding fonts, right
            // after the capitals, and at 52 otherwise, after the small letters.
            if(OFFSET_CHAR_CASE ) {
                extra_chr_index = lowerCount+1;
            }

            for ( int _chrmatch = offset, _chbot = offset+length ; _chrmatch < _chbot  ; ++_chrmatch) {
                char i_c = str[ _chrmatch ];
                // Case-folding fonts turn letters of the current ranges to capitals. When a
                // non-Latin alphabet is selected, ASCII small letters are also shifted by upperMin
                // - lowerMin, which is -32 for both non-Latin ranges, so 'a' becomes 'A'.
                if(OFFSET_CHAR_CASE && (
                        ( i_c >= upperMin && i_c <= upperMax)
                                || ( i_c >= lowerMin && i_c <= lowerMax)
                                ||((lowerMin!='a' ) && (i_c >= 'a' && i_c <= 'z'))
                )) {
                    i_c = toggleCase(i_c);
                }else if( lowerMin!= 'a' && ((i_c >= 'a' ) && (i_c <= 'z')) ) {
                    i_c = toggleCase(i_c);
                }

                // accent mark drawn over the glyph, 0 for none
                byte OFFSET_CHAR_MAPPED_SHIFT_Y = 0 ;

                boolean upper = (i_c >= upperMin && i_c <= upperMax);
                boolean lower = false;
                // Small letters count only in fonts that keep both cases; in case-folding fonts
                // they were already turned to capitals.
                if(!upper && !OFFSET_CHAR_CASE ) lower = (i_c >= lowerMin && i_c <= lowerMax);
                if( !upper && !lower ) {
                    // A character outside both ranges may be an alias. It is replaced by its
                    // mapped letter and takes that entry's accent id, then the ranges are tested
                    // again on the replacement.
                    for ( int k = 0; k < extraChars.length; ++k) {
                        if (extraChars[k] == i_c) {
                            // found reference -> retrieve mapped character
                            i_c = extraMapped[k];
                            OFFSET_CHAR_MAPPED_SHIFT_Y = extraOffsets[k];
                            if(OFFSET_CHAR_CASE ) {
                                i_c = toggleCase(i_c);
                            }
                            break;
                        }
                    }
                    upper = (i_c >= upperMin && i_c <= upperMax);
                    lower = false;
                    if(!upper && !OFFSET_CHAR_CASE ) lower = (i_c >= lowerMin && i_c <= lowerMax);
                }
                if ( upper ) {
                    virtual_chr_index = i_c - upperMin;
                } else if ( !lower ) {
                    // Spaces and non-breaking spaces draw nothing and only move x by the space
                    // width plus padding.
                    if( i_c ==' ' || i_c ==0xa0) {
                        x+=OFFSET_CHAR_NEXT_CHAR_SPACING+next_char_offset;
                        continue;
                    }
                    // A character found nowhere falls back to cell 0, the first capital.
                    virtual_chr_index = 0;
                    int ca_len = glyphChars[ fontId ].length;
                    char i_cMatch = i_c;
                    if( OFFSET_CHAR_CASE ) {
                        if ( i_c == 231 ) {
                            i_cMatch = 199; // both match on Çç
                        } else if ( i_c == 261 ) {
                            i_cMatch = 260 ; // both match on Ąą
                        }  else if ( i_c == 281 ) {
                            i_cMatch = 280  ;//Ęę
                        } else if ( i_c == 322 ) {
                            i_cMatch = 321  ; // Łł
                        }
                    }
                    char[] ca = glyphChars[ fontId ];
                    for (int i = 0; i < ca_len; i++) {
                        // In case-folding fonts the small forms of the four characters above also
                        // match the cell stored for their capital.
                        if (ca[i] == i_c || OFFSET_CHAR_CASE && ca[i]==i_cMatch) {
                            virtual_chr_index = i + extra_chr_index;
                            break;
                        }
                    }
                } else {
                    // Small letters follow the capitals: with Latin ranges 'b' gives 1 + 25 + 1 =
                    // 27.
                    virtual_chr_index = i_c - lowerMin + upperCount + 1;
                    // Accent id 10 resolves below to the last row, and it applies only when no
                    // alias set another accent.
                    if( i_c == 'i' && OFFSET_CHAR_MAPPED_SHIFT_Y == 0 ) OFFSET_CHAR_MAPPED_SHIFT_Y = 10; // dot over i
                }
                // Each cell is five bytes; x and y are masked to 0 to 255, while width, height and
                // offset stay signed.
                int glyph_len  = virtual_chr_index * 5;

                /* read metrics */
                int srcX = glyphData[ fontId ][glyph_len++] & 0xff;
                int srcY = glyphData[ fontId ][glyph_len++] & 0xff;
                byte width = glyphData[ fontId ][glyph_len++];
                byte height = glyphData[ fontId ][glyph_len++];
                byte offsetY = glyphData[ fontId ][glyph_len];

                // Transform 0 draws the region unrotated, and anchor 20 is MIDP TOP|LEFT, so
                // offsetY moves the glyph down from y.
                GameMIDlet.graphics.drawRegion( FONT_IMAGE,
                        srcX, srcY,
                        width, height,
                        0 , x  ,
                        y + offsetY ,
                        20);

                // Accent ids count rows back from the end: ids 1 and 2 both use row count - 9, and
                // an id n above 2 uses row count - 11 + n.
                if( OFFSET_CHAR_MAPPED_SHIFT_Y > 0 ){
                    // accent marks occupy the last cells of the metrics table
                    glyph_len  = (VIRTUAL_CHARS_COUNT-10+ ( OFFSET_CHAR_MAPPED_SHIFT_Y > 1 ? OFFSET_CHAR_MAPPED_SHIFT_Y-1 : 1 ))*5;
                    int markX = glyphData[ fontId ][glyph_len++] & 0xff;
                    int markY = glyphData[ fontId ][glyph_len++] & 0xff;
                    byte markWidth = glyphData[ fontId ][glyph_len++];
                    byte markHeight = glyphData[ fontId ][glyph_len];

                    int markDx;
                    if( OFFSET_CHAR_MAPPED_SHIFT_Y == 1 ) {
                        // The addition binds before the shift. For width 8 and mark width 4, id 1
                        // gives 3 (centred, rounding right), id 2 gives 4 (right-aligned) and
                        // other ids give 2 (rounding left).
                        markDx = width - markWidth + 2 >> 1;
                    } else if( OFFSET_CHAR_MAPPED_SHIFT_Y == 2 ) {
                        markDx = width - markWidth;
                    } else {
                        markDx = width - markWidth + 1 >> 1;
                    }
                    markDx += OFFSET_CHAR_SHIFT_X;

                    int markDy;
                    // Small letters place the mark with the small-letter shift and everything else
                    // with the baseline shift. Subtracting markHeight below makes markDy the
                    // bottom edge of the mark.
                    if( lower ) {
                        markDy = offsetY + OFFSET_CHAR_SHIFT_Y;
                    } else {
                        markDy = offsetY + OFFSET_CHAR_BASELINE;
                    }

                    GameMIDlet.graphics.drawRegion( FONT_IMAGE, markX, markY,
                            markWidth, markHeight, 0,
                            x + markDx,
                            y + markDy - markHeight,
                            20);
                }

                /* Re-calculate offset */
                x += width + next_char_offset;
            }
            return;
        }
    }

    /**
     * Draw a string.
     *
     * @param fid font identifier
     * @param str text to draw
     * @param x x-coordinate (anchor-relative)
     * @param y y-coordinate (anchor-relative)
     * @param anchor text anchor flags
     */
	public static final void drawString( int fid, String str, int x, int y, int anchor){
		// The shared scratch buffer avoids a new char array per call unless the string is longer
		// than any seen before.
		int l = copyToScratch(str);

		drawChars( fid, scratch, 0, l, x, y , anchor);
	}

	/**
	 * Copy a string into the internal scratch buffer.
	 *
     * @param str source string
     * @return number of characters copied
     */
	private static int copyToScratch(String str) {
		int l = str.length();
		// The buffer is replaced by one of exactly the needed length. Shorter strings reuse it and
		// leave older characters past l, which drawChars never reads.
		if (scratch.length < l) {
			scratch = new char[l];
		}
		str.getChars(0, l, scratch, 0);
		return l;
	}

	/**
	 * Compute string width in pixels.
     *
     * @param fntId font identifier
     * @param text text to measure
     * @return width in pixels, or {@code -1} when metrics are unavailable
     */
	public static final int stringWidth( int fntId, String text) {
		if (glyphData != null && fntId < glyphData.length) {
			/* Compute string width */
			int index = 0;
			for (int _i = 0, len = text.length(); _i < len; ++_i) {
				index += charWidth(fntId, text.charAt(_i) );
			}
			// Each charWidth includes padding, so one padding is removed for the gap after the
			// last glyph: widths 5 and 6 with padding 1 give 6 + 7 - 1 = 12.
			return index - glyphPadding[fntId];
		}
		return -1;
	}

	   /**
     * Compute width for a character sequence.
     *
     * @return string width
     */
	public static final int charsWidth( int fntId, char[] str,  int offset, int len) {
		// Only an offset past the array end returns 0. With len 0 the result is minus the padding,
		// e.g. -1 for padding 1.
		if (offset > str.length) {
			return 0;
		}
		int index = 0;
		for (int _i = offset, m = offset + len; _i < m; ++_i) {
			index += charWidth(fntId, str[_i]);
		}
		return index - glyphPadding[fntId];
	}


    /**
     * Compute width of the specified character.
     *
     * @param fntId font identifier
     * @param character char to measure
     * @return character width in pixels, or {@code -1} if unavailable
     */
	public static final int charWidth(int fntId,char character) {

		if( glyphData != null && fntId < glyphData.length){
			/* Compute char width */
			final int OFFSET_CHAR_CASE = glyphAltCase[fntId] ? 1 :0;
			int _chrmatch = 0;

			// Aliases are looked up only for characters outside the letter ranges. The mapped
			// letter is then folded in case-folding fonts, and its accent id is ignored because
			// marks add no width.
			boolean found = ( character >= upperMin && character <= upperMax);
			if(!found && OFFSET_CHAR_CASE==0) found = ( character>= lowerMin && character <= lowerMax);
			if( !found ) {
				for ( int k = 0; k < extraChars.length; ++k) {
					if (extraChars[k] == character) {
						// found reference -> retrieve mapped character
						character = extraMapped[k];
						break;
					}
				}
			}
			if((OFFSET_CHAR_CASE==1) && (
					( character >= upperMin && character <= upperMax)
							|| ( character >= lowerMin && character <= lowerMax)
							|| ((lowerMin!='a' ) && (character >= 'a' && character <= 'z'))
			)) {
				character  = toggleCase(character);
			}
			if( (character >= upperMin && character <= upperMax ) ) {
				_chrmatch = character - upperMin; // capitals are the first cells
			} else if(  character >= lowerMin && character <= lowerMax ) {
				// Outside case folding, small letters follow the capitals (Latin 'b' gives 27); in
				// case-folding fonts the subtraction leaves character - lowerMin.
				_chrmatch = character - lowerMin + 1+(upperCount);
				if(OFFSET_CHAR_CASE==1) {
					_chrmatch -= (upperCount+1);
				}
			} else if( character == ' ' || character ==0xa0) {
				// This matches the step drawChars takes for a space.
				return glyphSpacing[fntId]+glyphPadding[fntId];
			} else {
				/* Special and Greek */
				char[] ca = glyphChars[fntId];
				int ca_len = ca.length;
				for (int i = 0; i < ca_len; i ++) {
					if ( ca[i] == character) {
						// Extra cells start at upperCount + 1 in case-folding fonts and at
						// letterCount + 2 otherwise, 26 and 52 with Latin ranges. These are the
						// same starts drawChars uses, because upperCount equals lowerCount for
						// every range selectLanguage sets.
						_chrmatch = (OFFSET_CHAR_CASE==1)? i + (letterCount - lowerCount) + 1 : i + (letterCount) + 2;
						return glyphData[ fntId ][ _chrmatch *5 +2]+glyphPadding[fntId];
					}
				}
				/* Invalid char: measured with the first cell */
			}
			// Width is byte 2 of the row; a character found nowhere keeps row 0, the width of the
			// first capital.
			return glyphData[ fntId ][ _chrmatch *5 +2] +glyphPadding[fntId] ;
		} return -1;
	}

	/**
	 * Folds a small letter to its capital by adding upperMin - lowerMin, and returns capitals
	 * unchanged. Any other character is shifted by the same amount.
	 */
	public static final char toggleCase(char c) {
		if (c >= upperMin && c <= upperMax) return c;
		if (c == '\u03c2') return '\u03a3';
		return (char) (c + (upperMin - lowerMin));
	}

	/**
     * Return the line height of a font.
     *
     * @param fntId font identifier
     * @return height in pixels, or {@code -1} if unavailable
     */
	public static final int glyphAdvanceOf( int fntId){
		// The line height comes from tag 4 or from the first cell's height plus offset, as
		// readFont set it.
		if (glyphAdvance != null && fntId < glyphAdvance.length) {
			return glyphAdvance[fntId];
		} return -1;
	}
}
