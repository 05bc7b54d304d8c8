/*
 * Reads a binary animation resource in order. A 16-byte header gives three counts, then come part
 * lists for each frame, then frame groups with tick lengths, then image sheets. Each sheet holds
 * embedded image bytes followed by a block of frame rectangles. load walks the stream and passes
 * each sheet's image bytes to loadFrameImage, which builds the Image and reads the rectangle block
 * from the same stream. pendingSkip carries one flag from one sheet to the next. release drops all
 * arrays and asks each sheet to release its own data.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class AnimationLoader {
    private short frameCount;
    private short groupCount;
    private short sheetCount;
    /**
     * The part arrays are parallel and indexed [frame][part]. Together they hold the sheet,
     * sub-frame, flip flags and x/y offset of each piece drawn for a frame.
     */
    public short[][] partSheets;
    public byte[][] partFrames;
    public short[][] partX;
    public short[][] partY;
    public short[][] partFlips;
    /**
     * groupIndices[g][i] names a frame, and groupTicks[g][i] is how long it is shown.
     */
    public short[][] groupIndices;
    public byte[][] groupTicks;
    public FrameSheet[] sheets;

    /**
     * Set when a sheet ends with the tag that has no rectangle block. The four bytes read as that
     * tag are then counted as the first four bytes of the next sheet's ten-byte lead-in, so only
     * six remain to skip.
     */
    private boolean pendingSkip = false;

    public AnimationLoader(String path) {
        load(path);
    }

    private void load(String path) {
        // A running count of the bytes consumed in this method. Reads made inside loadFrameImage
        // are not added to it.
        long offset = 0;
        DataInputStream in = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream(path));
        try {
            // Header: 8 skipped bytes, the frame, group and sheet counts as shorts, then 2 more
            // skipped bytes.
            in.skipBytes(8);          offset += 8;
            frameCount = in.readShort();   offset += 2;
            groupCount = in.readShort();   offset += 2;
            sheetCount = in.readShort();   offset += 2;
            in.skipBytes(2);          offset += 2;

            partSheets = new short[frameCount][];
            partFrames = new byte[frameCount][];
            partX = new short[frameCount][];
            partY = new short[frameCount][];
            partFlips = new short[frameCount][];

            int frameIdx = 0;
            // Each frame is a short part count followed by 8 bytes per part: the sheet short, the
            // sub-frame byte, the flip byte, then x and y shorts. This read order differs from the
            // order the arrays are declared in.
            for (int fi = 0; fi < frameCount; fi++) {
                short subCount = in.readShort();  offset += 2;
                partSheets[fi] = new short[subCount];
                partFrames[fi] = new byte[subCount];
                partX[fi] = new short[subCount];
                partY[fi] = new short[subCount];
                partFlips[fi] = new short[subCount];
                for (int si = 0; si < subCount; si++) {
                    partSheets[fi][si] = in.readShort();   offset += 2;
                    partFrames[fi][si] = in.readByte();   offset += 1;
                    partFlips[fi][si] = in.readByte();   offset += 1;
                    partX[fi][si] = in.readShort();   offset += 2;
                    partY[fi][si] = in.readShort();   offset += 2;
                }
            }

            groupIndices = new short[groupCount][];
            groupTicks = new byte[groupCount][];
            for (int gi = 0; gi < groupCount; gi++) {
                short gSub = in.readShort();   offset += 2;
                groupIndices[gi] = new short[gSub];
                groupTicks[gi] = new byte[gSub];
                for (int gs = 0; gs < gSub; gs++) {
                    groupIndices[gi][gs] = in.readShort();  offset += 2;
                    // Ticks take two bytes in the file but are cast to byte, so only the low 8
                    // bits are kept.
                    groupTicks[gi][gs] = (byte) in.readShort();  offset += 2;
                }
            }

            sheets = new FrameSheet[sheetCount];
            // A table of 4 bytes per sheet comes before the sheet records and is skipped whole.
            in.skipBytes(sheetCount * 4);  offset += sheetCount * 4;
            for (int ai = 0; ai < sheetCount; ai++) {
                sheets[ai] = new FrameSheet();

                if (pendingSkip) {
                    pendingSkip = false;
                    in.skipBytes(6);
                    offset += 6;
                } else {
                    in.readByte();  
                    in.readByte();  
                    in.readByte();  
                    in.readByte();  
                    in.skipBytes(6);  offset += 10;
                }

                // After the lead-in, each sheet has a frame count, 8 skipped bytes, then an int
                // length and that many image bytes.
                short fCount = in.readShort();  offset += 2;
                sheets[ai].frameCount = fCount;
                in.skipBytes(8);  offset += 8;
                int rbLen = in.readInt();  offset += 4;
                byte[] rb = new byte[rbLen];
                in.readFully(rb);  offset += rbLen;

                loadFrameImage(path, rb, ai, in, fCount, offset);
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed whether or not parsing finished, and collectGarbage runs right
            // after.
            try {
                in.close();
                GameMIDlet.collectGarbage();
            } catch (Exception e) {}
        }
    }

    /**
     * Builds the sheet image from the bytes. It then reads an int tag that selects how the frame
     * rectangles are stored. One tag means there is no rectangle block: it sets pendingSkip and
     * returns before frameRects is assigned.
     */
    private boolean loadFrameImage(String path, byte[] imgData, int animIdx, DataInputStream in, short frameCount, long offset) throws Exception {
        try {
            Image img = Image.createImage(imgData, 0, imgData.length);
            sheets[animIdx].sheet = img;

            int formatId = in.readInt();
            if (formatId == 0x4F464E49) {
                pendingSkip = true;
                return true;
            }

            // One rectangle per frame as x, y, width, height. All entries start at zero, so an
            // unknown tag or layout value leaves zeros.
            short[][] rects = new short[frameCount][4];

            in.skipBytes(4);

            switch (formatId) {
                // Explicit layout: four shorts per frame, read directly.
                case 0x54434552:
                    for (int fi = 0; fi < frameCount; fi++)
                        for (int ri = 0; ri < 4; ri++)
                            rects[fi][ri] = in.readShort();
                    break;

                // Uniform strip: a direction short (0 for across, 1 for down) and a frame size.
                // Example: size 16 across puts frame 3 at x 48, width 16, full image height.
                case 0x44584946:
                    short hOffset = in.readShort();
                    short hSize = in.readShort();

                    if (hOffset == 0) {
                        for (int fi = 0; fi < frameCount; fi++) {
                            rects[fi][0] = (short)(hSize * fi);
                            rects[fi][1] = 0;
                            rects[fi][2] = hSize;
                            rects[fi][3] = (short)img.getHeight();
                        }
                    } else if (hOffset == 1) {
                        for (int fi = 0; fi < frameCount; fi++) {
                            rects[fi][0] = 0;
                            rects[fi][1] = (short)(hSize * fi);
                            rects[fi][2] = (short)img.getWidth();
                            rects[fi][3] = hSize;
                        }
                    }
                    break;

                // Boundary list: frameCount start positions, then one end position. Each size is
                // the next start minus this one. Example: starts 0, 10, 25 and end 40 give widths
                // 10, 15, 15. The end short is read only when the second loop reaches the last
                // frame.
                case 0x454E494C:
                    int variant = in.readShort();

                    if (variant == 0) {
                        for (int fi = 0; fi < frameCount; fi++) {
                            rects[fi][0] = in.readShort();
                            rects[fi][1] = 0;
                            rects[fi][3] = (short)img.getHeight();
                        }
                        for (int fi = 0; fi < frameCount; fi++) {
                            if (fi == frameCount - 1)
                                rects[fi][2] = (short)(in.readShort() - rects[fi][0]);
                            else
                                rects[fi][2] = (short)(rects[fi + 1][0] - rects[fi][0]);
                        }
                    } else if (variant == 1) {
                        for (int fi = 0; fi < frameCount; fi++) {
                            rects[fi][0] = 0;
                            rects[fi][1] = in.readShort();
                            rects[fi][2] = (short)img.getWidth();
                        }
                        for (int fi = 0; fi < frameCount; fi++) {
                            if (fi == frameCount - 1)
                                rects[fi][3] = (short)(in.readShort() - rects[fi][1]);
                            else
                                rects[fi][3] = (short)(rects[fi + 1][1] - rects[fi][1]);
                        }
                    }
                    break;
            }

            sheets[animIdx].frameRects = rects;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Clears the parsed part and group tables and delegates to FrameSheet.release for each sheet's
     * image data.
     */
    public final void release() {
        partSheets = null;
        partFrames = null;
        partX = null;
        partY = null;
        partFlips = null;
        groupIndices = null;
        groupTicks = null;
        for (int i = 0; i < sheets.length; i++)
            sheets[i].release();
    }
}
