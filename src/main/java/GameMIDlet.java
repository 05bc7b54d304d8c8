/*
 * Boots the game's MIDlet, loads language choice, localized text and demo or portal settings from
 * bundled resources, and offers static helpers that other game classes share.
 * VSERV_BCI_orgApp_Start_000 creates the display and the lock that loadText needs, and
 * VSERV_BCI_orgApp_Start_001 creates MainCanvas on its first call and resumes it after that.
 * detectLanguage fills languageCodes, demoUrls, demoMessages and portalUrl and picks
 * currentLanguage. loadText then reads that language's string tables into texts and calls
 * updateDemoState. The remaining static methods decode sprite records, wrap and center bitmap-font
 * text, draw digit strips through the shared graphics field, and keep the flag bits that control
 * sound.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{

    /**
     * Set on the first start call; detectLanguage reads JAD properties through it for the
     * portalJadURL entry.
     */
    public static GameMIDlet midletInstance;
    public Display display;
    public static MainCanvas gameCanvas;
    /**
     * drawImageCell, and through it drawNumber, draw only through this field, so it must be set
     * before they are called.
     */
    public static Graphics graphics;
    /**
     * Holds the shared table first and the localized table after it, so localized indexes continue
     * past the shared ones.
     */
    public static String texts[];
    private Object lock;
    /**
     * Mask for the two low bits of flagBits, which hold a sound level from 0 to 3 rather than a
     * plain on/off bit.
     */
    public static final int MENU__SOUND = 3;
    /**
     * All bits set, so masking ON with any key turns on every bit of that key.
     */
    public static final int ON = -1;
    public static final int OFF = 0;
    /**
     * Stays -1 until detectLanguage runs; after that it counts only the codes whose text resource
     * exists.
     */
    public static int languageCount = -1;
    public static int currentLanguage = -1;
    public static boolean languageChosen = false;
    public static String languageCodes[];
    public static Image languageImages[];
    public static Image languageOkImage;
    public static boolean singleLanguage = false;
    public static boolean debugBuild = false;
    public static boolean demoMode = false;
    public static String portalUrl;
    public static boolean demoAvailable;
    public static String demoMessages[];
    public static String demoUrls[];
    public static Image lowTimeDigitsImage;
    public static Image digitsImage;
    /**
     * Bit in a sprite record's header byte: when it is clear the record holds one image and no
     * variant patch lists.
     */
    public static final byte PALETTE_VARIANTS = 2;
    /**
     * Header bit that makes loadFrame set the top bit (0x80) of the sprite's state byte.
     */
    public static final byte MARK_FLAG = 4;

    public static byte flagBits;
    /**
     * Indexed by game type, so saveProgress accepts types 0 to 4 only.
     */
    public static int levels[] = new int[5];

    static
    {
        // 5 is binary 101: the sound bits give level 1 and bit value 4 is also set.
        flagBits = 5;
    }

    /**
     * The first call builds the canvas and shows it; any later call counts as a resume and
     * forwards showNotify to the existing canvas.
     */
    public final void VSERV_BCI_orgApp_Start_001()
    {
        if (gameCanvas == null)
        {
            midletInstance = this;
            gameCanvas = new MainCanvas(this);
            display.setCurrent(gameCanvas);
        }
        else
        {
            gameCanvas.showNotify();
        }
    }


    public final void pauseApp()
    {
        if (gameCanvas != null)
        {
            gameCanvas.hideNotify();
        }

    }


    public final void destroyApp(boolean _unconditional)
    {
        // Sound is stopped before progress is saved and before the exit ad is built.
        release();
        if (gameCanvas != null)
        {
            gameCanvas.saveProgress();
        }
        // Interstitial ad shown when the application exits
        final Hashtable<String, String> vservAdConfigTable = new Hashtable<String, String>();
        vservAdConfigTable.put("showAt", "both");
        vservAdConfigTable.put("appId_end", "YOUR_APP_ID");
        vservAdConfigTable.put("categoryId", "23");
        vservAdConfigTable.put("viewMandatory_end", "true");
        new VSERV_BCI_CLASS_000(this, vservAdConfigTable).showAtEnd();
    }

    /**
     * Each step has its own try block, so a failure in one does not skip the others; the yield
     * lets other threads run between the two stop calls.
     */
    public static final void release()
    {
        try
        {
            SoundManager.stopPlayer();
        }
        catch (Exception exception) { }

        try
        {
            Thread.yield();
        }
        catch (Exception exception) { }
        try
        {
            SoundManager.stopPlayer();
        }
        catch (Exception exception1) { }
    }

    /**
     * Record layout: a header byte, a short image length, the encoded image bytes and, with
     * variants, a short variant count followed by one patch list for each variant after the first.
     * A patch list has a count byte (0 means a short count follows), then entries of a short
     * offset and a byte value, 3 bytes each. A negative activeIndex decodes every variant into
     * consecutive slots from spriteIndex; otherwise only that variant is built and the other lists
     * are skipped, so the stream always ends just after the record.
     */
    public static final void loadFrame(DataInputStream stream, Image images_[], byte states[], int spriteIndex, int activeIndex, boolean multiSheet)
            throws IOException
    {
        short activeFlags = 0;
        Image sheet = null;
        byte flag = stream.readByte();
        short imageByteCount = stream.readShort();
        // A single-image record has only variant 0, so any requested index is forced to 0.
        boolean singleImage = (flag & PALETTE_VARIANTS) == 0;
        if (singleImage)
        {
            activeIndex = 0;
        }
        // An empty record consumes only its 3 header bytes and leaves states untouched.
        if (imageByteCount == 0)
        {
            return;
        }
        byte dataBuffer[] = new byte[imageByteCount];
        stream.readFully(dataBuffer);
        short spriteCount = 1;
        if (!singleImage)
        {
            spriteCount = stream.readShort();
        }
        if (activeIndex < 0)
        {
            int imageIndex = spriteIndex;
            byte paletteData[] = new byte[imageByteCount];
            for (int frameIndex = 0; frameIndex < spriteCount; frameIndex++)
            {
                activeFlags = (short)(activeFlags | 1 << 8 + frameIndex);
                // Each variant starts from a fresh copy of the base bytes, so patch lists are
                // relative to the base image and not cumulative.
                System.arraycopy(dataBuffer, 0, paletteData, 0, dataBuffer.length);
                if (frameIndex > 0)
                {
                    // A zero count byte escapes to a short count, allowing lists longer than 255
                    // entries.
                    int paletteEntryCount = stream.readByte() & 0xff;
                    if (paletteEntryCount == 0)
                    {
                        paletteEntryCount = stream.readShort();
                    }
                    for (int entryIndex = 0; entryIndex < paletteEntryCount; entryIndex++)
                    {
                        int paletteOffset = stream.readShort();
                        int paletteValue = stream.readByte();
                        paletteData[paletteOffset] = (byte)paletteValue;
                    }

                }
                // Slots that already hold an image are kept, but their patch data has still been
                // read, so the stream stays aligned.
                if (images_[imageIndex] == null)
                {
                    images_[imageIndex] = Image.createImage(paletteData, 0, paletteData.length);
                    try
                    {
                        Thread.sleep(50L);
                    }
                    catch (InterruptedException exception) { }
                }
                imageIndex++;
            }

            paletteData = null;
        }
        else
        {
            int frameCursor = 0;
            if (activeIndex > 0)
            {
                // Skips the lists of variants 1 to activeIndex-1; for activeIndex 3 it skips
                // variants 1 and 2, then the list that follows patches the base for variant 3.
                while (++frameCursor < activeIndex)
                {
                    int skipCount = stream.readByte() & 0xff;
                    if (skipCount == 0)
                    {
                        skipCount = stream.readShort();
                    }
                    // Each patch entry is 3 bytes (short offset plus byte value).
                    stream.skipBytes(skipCount * 3);
                }
                int paletteEntryCount = stream.readByte() & 0xff;
                if (paletteEntryCount == 0)
                {
                    paletteEntryCount = stream.readShort();
                }
                for (int entryIndex = 0; entryIndex < paletteEntryCount; entryIndex++)
                {
                    int paletteOffset = stream.readShort();
                    int paletteValue = stream.readByte();
                    dataBuffer[paletteOffset] = (byte)paletteValue;
                }

            }
            activeFlags = (short)(activeFlags | 1 << 8 + activeIndex);
            // With multiSheet each variant has its own slot; without it every variant shares the
            // spriteIndex slot, and the first image loaded there stays.
            if ((multiSheet && images_[spriteIndex + activeIndex] == null) || (!multiSheet && images_[spriteIndex] == null))
            {
                Image loadedImage = Image.createImage(dataBuffer, 0, dataBuffer.length);
                try
                {
                    Thread.sleep(50L);
                }
                catch (InterruptedException ie)
                {
                }
                if (multiSheet)
                {
                    images_[spriteIndex + activeIndex] = loadedImage;
                }
                else
                {
                    images_[spriteIndex] = loadedImage;
                }
            }
            // Skips the lists after the active variant; with 5 variants and activeIndex 3 the
            // cursor is already 3, so only variant 4 is skipped; with activeIndex 0, variants 1 to
            // 4 are skipped.
            while (++frameCursor < spriteCount)
            {
                int skipCount = stream.readByte() & 0xff;
                if (skipCount == 0)
                {
                    skipCount = stream.readShort();
                }
                stream.skipBytes(skipCount * 3);
            }
        }
        // The variant count goes into the low bits of the sprite's state byte.
        states[spriteIndex] = (byte)spriteCount;
        states[spriteIndex] |= activeFlags;
        if ((flag & MARK_FLAG) != 0)
        {
            states[spriteIndex] |= 0x80;
        }
    }

    public static final void drawText(int fontId, String text, int x, int y, short anchor)
    {
        BitmapFont.drawString(fontId, text, x, y, anchor);
    }

    /**
     * When given an array, it overwrites the first entries in place, so that array must be at
     * least as long as the table read; when given null, it returns the new table.
     */
    public static final String[] readStringsInto(String readStrings[], DataInputStream stream)
            throws Exception
    {
        String tempStrings[] = readStringArray(stream);
        if (readStrings == null)
        {
            readStrings = tempStrings;
        }
        else
        {
            for (int i = 0; i < tempStrings.length; i++)
            {
                readStrings[i] = tempStrings[i];
            }

        }
        return readStrings;
    }

    /**
     * The two tables are stored back to back in the stream; with 10 shared and 20 localized
     * strings, texts has 30 entries and localized ones start at index 10.
     */
    public final void loadStrings(DataInputStream stream)
            throws Exception
    {
        String shared[] = null;
        String localized[] = null;
        shared = readStringsInto(shared, stream);
        localized = readStringsInto(localized, stream);
        texts = new String[shared.length + localized.length];
        int i;
        System.arraycopy(shared, 0, texts, i = 0, shared.length);
        i += shared.length;
        System.arraycopy(localized, 0, texts, i, localized.length);
    }

    public final void loadText()
    {
        // Without a language list the resource is /text.txt; otherwise it is /text__ plus the
        // current code, for example /text__en.txt.
        String fileName = "/text" + ".txt";
        if (languageCodes != null)
        {
            fileName = "/text__" + languageCodes[currentLanguage].concat(".txt");
        }
        InputStream inputStream = getClass().getResourceAsStream(fileName);
        try
        {
            // lock is created only in VSERV_BCI_orgApp_Start_000, which must run first.
            synchronized (lock)
            {
                // A missing resource or a failed read is swallowed; texts is assigned only after
                // both tables are read, so it keeps its previous value. updateDemoState runs in
                // every case.
                loadStrings(new DataInputStream(inputStream));
            }
        }
        catch (Exception _ex) { }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (Exception _ex) { }
        }
        updateDemoState();
    }

    /**
     * Format: a short count, then that many strings each read by readUTF with its own 2-byte
     * length prefix.
     */
    public static final String[] readStringArray(DataInputStream stream)
            throws IOException
    {
        String readStrings[] = new String[stream.readShort()];
        for (int i = 0; i < readStrings.length; i++)
        {
            readStrings[i] = stream.readUTF();
        }

        return readStrings;
    }

    /**
     * Values without the jad: prefix pass through unchanged. jad:KEY, or jad:KEY| with a blank
     * suffix, returns the JAD property KEY. jad:KEY|S returns S plus &url= plus the encoded
     * property value, for example a value of a b gives S&url=a+b. A missing property gives null.
     */
    private String resolveProperty(String property)
    {
        if (!property.startsWith("jad:"))
        {
            return property;
        }
        property = property.substring(4);
        int pos = property.lastIndexOf('|');
        if (pos == -1 || property.substring(pos + 1).trim().length() == 0)
        {
            return getAppProperty(pos == -1 ? property : property.substring(0, pos));
        }
        else
        {
            String key = property.substring(0, pos);
            String suffix = property.substring(pos + 1);
            String base;
            if ((base = getAppProperty(key)) == null)
            {
                return null;
            }
            String url;
            // When the combined string exceeds 128 characters, the plain property value is
            // returned instead.
            if ((url = suffix + "&url=" + urlEncode(base)).length() > 128)
            {
                return base;
            }
            else
            {
                return url;
            }
        }
    }

    /**
     * Space becomes +, letters, digits and - _ . are kept, and every other character becomes %
     * followed by the uppercase hex of its char code, for example / becomes %2F.
     */
    private static String urlEncode(String url)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < url.length(); i++)
        {
            char glyph;
            if ((glyph = url.charAt(i)) == ' ')
            {
                buffer.append("+");
            }
            else if ((glyph >= '0' && glyph <= '9') || (glyph >= 'A' && glyph <= 'Z') || (glyph >= 'a' && glyph <= 'z'))
            {
                buffer.append(glyph);
            }
            else if (glyph != '-' && glyph != '_' && glyph != '.')
            {
                buffer.append("%");
                buffer.append(Integer.toHexString(glyph).toUpperCase());
            }
            else
            {
                buffer.append(glyph);
            }
        }
        return buffer.toString();
    }

    /**
     * Reads /lang, a string array of language codes followed by property entries up to the end of
     * the stream. Returns false when /lang is missing or a valid language was already chosen, and
     * true when it picks a language. Reaching the end of the stream throws, so the catch block is
     * the normal exit path where the language is chosen.
     */
    public final boolean detectLanguage()
    {
        InputStream inputStream;
        if ((inputStream = getClass().getResourceAsStream("/lang")) == null)
        {
            languageCount = 0;
            languageCodes = null;
            return false;
        }
        try
        {
            DataInputStream stream = new DataInputStream(inputStream);
            languageCodes = readStringArray(stream);
            languageCount = 0;
            for (int i = 0; i < languageCodes.length; i++)
            {
                String format = "/text__" + languageCodes[i].concat(".txt");
                InputStream inputStream_text;
                if ((inputStream_text = getClass().getResourceAsStream(format)) == null)
                {
                    languageCodes[i] = null;
                }
                else
                {
                    inputStream_text.close();
                    // Codes whose text resource exists are packed to the front in order, so
                    // indexes below languageCount all have a text file.
                    languageCodes[languageCount++] = languageCodes[i];
                }
            }
            // Both arrays use the same indexes as the packed language codes.
            demoUrls = new String[languageCount];
            demoMessages = new String[languageCount];
            // Reads property entries until the end of the stream throws
            do
            {
                // A demo entry has no value; every other entry is a name followed by a value.
                String propertyName = stream.readUTF();
                if ("demo".equals(propertyName))
                {
                    demoMode = true;
                }
                else
                {
                    String propertyValue = stream.readUTF();
                    int offset = propertyName.length();
                    if ("portalJadURL".equals(propertyName))
                    {
                        portalUrl = midletInstance.getAppProperty(
                            propertyValue);
                    }
                    else if ("portalURL".equals(propertyName))
                    {
                        portalUrl = resolveProperty(
                            propertyValue);
                    }
                    if ("bonusURL".equals(propertyName))
                    {
                        propertyValue = resolveProperty(
                            propertyValue);
                    }
                    // Only names with exactly two characters after the prefix match; demoURL__en
                    // has length 11, which is 9 + 2, and the code is compared at index 9.
                    if (propertyName.startsWith("demoURL__") && offset == "demoURL__".length() + 2)
                    {
                        for (int i = 0; i < languageCount; i++)
                        {
                            if (propertyName.startsWith(languageCodes[i], offset - 2))
                            {
                                demoUrls[i] = resolveProperty(
                                    propertyValue);
                            }
                        }
                    }

                    if (propertyName.startsWith("demoMsg__") && offset == "demoMsg__".length() + 2)
                    {
                        for (int i = 0; i < languageCount; i++)
                        {
                            if (propertyName.startsWith(languageCodes[i], offset - 2))
                            {
                                demoMessages[i] = propertyValue;
                            }
                        }
                    }
                }
            }
            while (true);
        }
        catch (Exception _ex)
        {
            // A language already chosen and still in range is kept.
            if (currentLanguage >= 0 && currentLanguage < languageCount)
            {
                return false;
            }
            String locale;
            if ((locale = System.getProperty("microedition.locale")) != null)
            {
                // Picks the first code that prefixes the device locale, so a locale of de-DE
                // matches de; with no match, or with no locale, it falls back to index 0.
                for (currentLanguage = 0; currentLanguage < languageCount && !locale.startsWith(languageCodes[currentLanguage]); currentLanguage++)
                {
                    ;
                }
                if (currentLanguage >= languageCount)
                {
                    currentLanguage = 0;
                }
            }
            else
            {
                currentLanguage = 0;
            }
            return true;
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (Exception _ex) { }
        }
    }

    /**
     * Empty fields are kept: splitting a,,b on a comma gives a, an empty string and b, and an
     * empty input gives one empty string.
     */
    public static final String[] split(String stringValue, char characterValue)
    {
        String result = "";
        Vector vector = new Vector();
        for (int i = 0; i < stringValue.length(); i++)
        {
            if (stringValue.charAt(i) == characterValue)
            {
                vector.addElement(result);
                result = "";
            }
            else
            {
                result = result + stringValue.charAt(i);
            }
        }

        vector.addElement(result);
        String results[] = new String[vector.size()];
        vector.copyInto(results);
        return results;
    }

    /**
     * Breaks content into lines that fit width, using spaces as word breaks and | as a forced line
     * break. Leading spaces of each line are skipped, and a | that directly follows a skipped
     * space is skipped with it. The | that ends a line is consumed so the next line starts after
     * it.
     */
    public static final String[] wrapText(int fontId, String content, int width)
    {
        Vector lines = new Vector();
        int startIndex = 0;
        int currentIndex = 0;
        while (currentIndex < content.length())
        {
            startIndex = currentIndex;
            do
            {
                if (content.charAt(startIndex) != ' ')
                {
                    break;
                }
                if (content.charAt(++startIndex) == '|')
                {
                    startIndex++;
                }
            }
            while (true);
            currentIndex = findBreak(fontId, content, startIndex, width);
            lines.addElement(content.substring(startIndex, currentIndex));
            if (currentIndex < content.length() && content.charAt(currentIndex) == '|')
            {
                currentIndex++;
            }
        }
        String resultLines[] = new String[lines.size()];
        for (int i = 0; i < resultLines.length; i++)
        {
            resultLines[i] = (String)lines.elementAt(i);
        }
        return resultLines;
    }

    /**
     * Returns the end index of the longest text from startIndex that ends at a space, the next |,
     * or the end of content and whose width stays below width. When a | comes before the next
     * space, the line ends at that |.
     */
    private static int findBreak(int fontId, String content, int startIndex, int width)
    {
        int resultIndex = startIndex;
        int spaceIndex = content.indexOf('|', startIndex);
        int wordEnd = content.indexOf(' ', startIndex);
        if (spaceIndex == -1 || (spaceIndex >= wordEnd && wordEnd != -1))
        {
            if (wordEnd != -1)
            {
                do
                {
                    int measured = BitmapFont.stringWidth(fontId, content.substring(startIndex, wordEnd));
                    // A piece must be strictly narrower than width; one that exactly fills it is
                    // rejected.
                    if (measured >= width)
                    {
                        break;
                    }
                    resultIndex = wordEnd;
                    // Stops at a forced break or at the end of the text, even if more would fit.
                    if (wordEnd == spaceIndex || wordEnd == content.length())
                    {
                        break;
                    }
                    wordEnd = content.indexOf(' ', wordEnd + 1);
                    // The next candidate end is the next space, or the | if that comes first, or
                    // the end of the text when no space remains.
                    if (spaceIndex != -1 && (spaceIndex < wordEnd || wordEnd == -1))
                    {
                        wordEnd = spaceIndex;
                    }
                    else if (wordEnd == -1)
                    {
                        wordEnd = content.length();
                    }
                }
                while (true);
            }
            else
            {
                resultIndex = content.length();
            }
        }
        else
        {
            resultIndex = spaceIndex;
        }
        // When not even the first word fits, the line is cut at that word's end, so a word wider
        // than width still takes a line of its own and wrapping advances.
        if (startIndex == resultIndex && content.substring(startIndex, resultIndex + 1).indexOf('|') == -1)
        {
            resultIndex = wordEnd;
        }
        return resultIndex;
    }

    public static final void drawCenteredText(int fontId, String content, int y, short anchor)
    {
        // Centering halves the spare width with a shift; on a 240-pixel screen a 100-pixel string
        // starts at x 70.
        int centeredX = (MainCanvas.screenWidth - BitmapFont.stringWidth(fontId, content)) >> 1;
        if (BitmapFont.stringWidth(fontId, content) > MainCanvas.screenWidth)
        {
            String blocks[] = wrapText(fontId, content, MainCanvas.screenWidth);
            for (int i = 0; i < blocks.length; i++)
            {
                centeredX = (MainCanvas.screenWidth - BitmapFont.stringWidth(fontId, blocks[i])) >> 1;
                // Lines are stacked around y in steps of half the glyph advance; with 3 lines and
                // an advance of 10 the offsets are -10, 0 and +10.
                drawText(fontId, blocks[i], centeredX, y + (2 * i + 1 - blocks.length) * (BitmapFont.glyphAdvanceOf(fontId) >> 1), anchor);
            }
        }
        else
        {
            drawText(fontId, content, centeredX, y, anchor);
        }
    }

    /**
     * Draws digits right to left, the first cell ending at x, taking the lowest digit on each
     * step. When the remaining number is 0, a 0 is drawn in the first position, or in every
     * position when filled is set, and the other positions are left blank. A negative value
     * selects cell absolute value + 9, so -1 selects cell 10. Returns the left edge of the last
     * position stepped over, drawn or blank: with 8-pixel cells, x 100, 3 digits and 42, it draws
     * at 92 and 84 and returns 76.
     */
    public static final int drawNumber(Image image_, int number, int digitCount, int x, int y,
                                       int spaceFactor, int columns, boolean filled)
    {
        int frameWidth = image_.getWidth() / columns;
        int currentX = x - frameWidth;
        for (int index = 0; index < digitCount; index++)
        {
            int digit = 0;
            if (number > 0)
            {
                digit = number % 10;
            }
            else if (number == 0 && (filled || index == 0))
            {
                digit = 0;
            }
            else
            {
                digit = number < 0 ? Math.abs(number) + 9 : -1;
            }
            if (digit >= 0)
            {
                drawImageCell(image_, currentX, y, columns, 1, digit, 0);
            }
            // A 1 adds spaceFactor to the step, changing the gap after narrow ones.
            currentX -= frameWidth + (digit == 1 ? spaceFactor : 0);
            number /= 10;
        }

        return currentX + frameWidth;
    }

    /**
     * The sheet is split into equal columns by rows cells; anchor 20 is Graphics.TOP |
     * Graphics.LEFT, so x and y are the cell's top-left corner, and transform 0 draws it
     * unrotated.
     */
    public static final void drawImageCell(Image image_, int x, int y, int columns, int rows, int column,
                                           int row)
    {
        int frameWidth = image_.getWidth() / columns;
        int frameHeight = image_.getHeight() / rows;
        graphics.drawRegion(image_, column * frameWidth, row * frameHeight, frameWidth, frameHeight, 0, x, y, 20);
    }

    /**
     * Wraps to 0 at the end; with total 3, index 2 goes to 0.
     */
    public static final int nextIndex(int currentIndex, int total)
    {
        if (currentIndex + 1 >= total)
        {
            return 0;
        }
        else
        {
            return currentIndex + 1;
        }
    }

    /**
     * For the sound key the flag is a 2-bit level stored as is; for any other key a nonzero flag
     * becomes ON, so all of that key's bits are set. With flagBits 5, setFlag(3, 2) gives (5 & ~3)
     * | 2 = 6.
     */
    public static final void setFlag(int key, int flag) {
        // Read before the update, so the cue sound plays only when sound goes from off to on.
        boolean wasDisabled = (flagBits & MENU__SOUND) == OFF;
        if ((key != MENU__SOUND) && (flag != OFF)) {
            flag = ON;}
        flagBits = (byte)((flagBits & ~key) | (flag & key));
        if (key == MENU__SOUND)
        {
            if (flag == OFF)
            {
                SoundManager.stopPlayer();
            }
            else
            {
                SoundManager.setVolume(flag);
                if (wasDisabled)
                {
                    SoundManager.play(5);
                }
            }
        }
    }

    public static final void loadSounds()
    {
        try
        {
            // The resource is found through GameScreen.instance's class, so that instance must
            // exist; any failure just leaves sounds unloaded.
            DataInputStream stream = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream("/l"));
            SoundManager.load(stream);
            stream.close();
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public static final void saveProgress(int gameType, int level)
    {
        levels[gameType] = level;
    }

    public static final void collectGarbage()
    {
        System.gc();
    }

    /**
     * The portal is enabled only for a non-empty portal URL, and the demo is offered only when the
     * current language has a demo URL. When demoUrls exists, currentLanguage must be a valid index
     * into it.
     */
    public static final void updateDemoState()
    {
        if (portalUrl == null)
        {
            MainCanvas.portalEnabled = false;
        }
        else if (portalUrl.equals(""))
        {
            MainCanvas.portalEnabled = false;
        }
        else
        {
            MainCanvas.portalEnabled = true;
        }
        if (demoUrls == null)
        {
            demoAvailable = false;
        }
        else if (demoUrls[currentLanguage] == null)
        {
            demoAvailable = false;
        }
        else
        {
            demoAvailable = true;
        }
    }

    /**
     * Creates the display that VSERV_BCI_orgApp_Start_001 uses and the lock that loadText needs,
     * so it must run before both.
     */
    public void VSERV_BCI_orgApp_Start_000() {
        display = Display.getDisplay(this);
        lock = new Object();
    }

    // Interstitial ad shown before the game starts
    protected void startApp() { 
    // Uses the start-specific app id and view-mandatory keys; destroyApp builds the same table
    // with the end-specific keys.
    final Hashtable<String, String> vservAdConfigTable = new Hashtable<String, String>();
    vservAdConfigTable.put("showAt", "both");
    vservAdConfigTable.put("appId_start", "YOUR_APP_ID");
    vservAdConfigTable.put("categoryId", "23");
    vservAdConfigTable.put("viewMandatory_start", "true");

    VSERV_BCI_CLASS_000 vservPlayer = new VSERV_BCI_CLASS_000(this, vservAdConfigTable);

    vservPlayer.showAtStart();
    }

}
