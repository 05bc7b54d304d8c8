import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class AnimationLoader {
    private short frameCount;
    private short groupCount;
    private short animCount;
    public short[][] frameX;
    public byte[][] frameFlags;
    public short[][] frameY;
    public short[][] frameW;
    public short[][] frameH;
    public short[][] groupIndices;
    public byte[][] groupFlags;
    public FrameSheet[] animations;

    private boolean pendingSkip = false;

    public AnimationLoader(String path) {
        load(path);
    }

    private void load(String path) {
        long offset = 0;
        DataInputStream in = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream(path));
        try {
            in.skipBytes(8);          offset += 8;
            frameCount = in.readShort();   offset += 2;
            groupCount = in.readShort();   offset += 2;
            animCount = in.readShort();   offset += 2;
            in.skipBytes(2);          offset += 2;

            frameX = new short[frameCount][];
            frameFlags = new byte[frameCount][];
            frameY = new short[frameCount][];
            frameW = new short[frameCount][];
            frameH = new short[frameCount][];

            int frameIdx = 0;
            for (int fi = 0; fi < frameCount; fi++) {
                short subCount = in.readShort();  offset += 2;
                frameX[fi] = new short[subCount];
                frameFlags[fi] = new byte[subCount];
                frameY[fi] = new short[subCount];
                frameW[fi] = new short[subCount];
                frameH[fi] = new short[subCount];
                for (int si = 0; si < subCount; si++) {
                    frameX[fi][si] = in.readShort();   offset += 2;
                    frameFlags[fi][si] = in.readByte();   offset += 1;
                    frameH[fi][si] = in.readByte();   offset += 1;
                    frameY[fi][si] = in.readShort();   offset += 2;
                    frameW[fi][si] = in.readShort();   offset += 2;
                }
            }

            groupIndices = new short[groupCount][];
            groupFlags = new byte[groupCount][];
            for (int gi = 0; gi < groupCount; gi++) {
                short gSub = in.readShort();   offset += 2;
                groupIndices[gi] = new short[gSub];
                groupFlags[gi] = new byte[gSub];
                for (int gs = 0; gs < gSub; gs++) {
                    groupIndices[gi][gs] = in.readShort();  offset += 2;
                    groupFlags[gi][gs] = (byte) in.readShort();  offset += 2;
                }
            }

            animations = new FrameSheet[animCount];
            in.skipBytes(animCount * 4);  offset += animCount * 4;

            for (int ai = 0; ai < animCount; ai++) {
                animations[ai] = new FrameSheet();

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

                short fCount = in.readShort();  offset += 2;
                animations[ai].frameCount = fCount;
                in.skipBytes(8);  offset += 8;
                int rbLen = in.readInt();  offset += 4;
                byte[] rb = new byte[rbLen];
                in.readFully(rb);  offset += rbLen;

                loadFrameImage(path, rb, ai, in, fCount, offset);
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
                GameMIDlet.collectGarbage();
            } catch (Exception e) {}
        }
    }

    private boolean loadFrameImage(String path, byte[] imgData, int animIdx, DataInputStream in, short frameCount, long offset) throws Exception {
        try {
            Image img = Image.createImage(imgData, 0, imgData.length);
            animations[animIdx].sheet = img;

            int formatId = in.readInt();
            if (formatId == 0x4F464E49) {
                pendingSkip = true;
                return true;
            }

            short[][] rects = new short[frameCount][4];

            in.skipBytes(4);

            switch (formatId) {
                case 0x54434552:
                    for (int fi = 0; fi < frameCount; fi++)
                        for (int ri = 0; ri < 4; ri++)
                            rects[fi][ri] = in.readShort();
                    break;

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

            animations[animIdx].frameRects = rects;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public final void release() {
        frameX = null;
        frameFlags = null;
        frameY = null;
        frameW = null;
        frameH = null;
        groupIndices = null;
        groupFlags = null;
        for (int i = 0; i < animations.length; i++)
            animations[i].release();
    }
}
