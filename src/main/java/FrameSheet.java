/*
 * Draws single frames cut from one sprite-sheet image, where each row of frameRects holds a
 * frame's x, y, width and height in that order. When frameCount is 1 the whole image is the frame
 * and frameRects is never read. The size getters return -1 for an out-of-range index, while
 * drawFrame throws for the same index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSheet {

    public Image sheet;
    public short frameCount;
    public short frameRects[][];

    /**
     * Drops both the image and the rectangles; releaseImage alone keeps the rectangles, so the
     * sizes of a multi-frame sheet can still be read.
     */
    public final void release() {
        releaseImage();
        frameRects = null;
    }

    public final void releaseImage() {
        sheet = null;
    }

    public final int getFrameWidth(int index) {
        if (index < 0 || index >= frameCount) {
            return -1;
        }
        if (frameCount == 1) {
            return sheet.getWidth();
        }
        return frameRects[index][2];
    }

    public final int getFrameHeight(int index) {
        if (index < 0 || index >= frameCount) {
            return -1;
        }
        if (frameCount == 1) {
            return sheet.getHeight();
        }
        return frameRects[index][3];
    }

    public final void drawFrame(Graphics graphics, int index, int x, int y, int transform) {
        if (index < 0 || index >= frameCount) {
            throw new IndexOutOfBoundsException(new StringBuffer().append("the index [").append(index).append("] is not valid for this eximage with the total frame [").append(frameCount).append("].").toString());
        }
        // Maps transform 0 to 3 onto the Sprite codes 0 (none), 2 (mirror), 1 (mirror rotated 180)
        // and 3 (rotated 180); any other value draws nothing.
        switch (transform) {
            case 0:
                if (frameCount == 1) {
                    graphics.drawRegion(sheet, 0, 0, sheet.getWidth(), sheet.getHeight(), 0, x, y, 0);
                } else {
                    // Copies the frame's rectangle out of the sheet so that its top-left corner
                    // lands at (x, y) with anchor 0.
                    graphics.drawRegion(sheet, frameRects[index][0], frameRects[index][1], frameRects[index][2], frameRects[index][3], 0, x, y, 0);
                }
                break;

            case 1:
                if (frameCount == 1) {
                    graphics.drawRegion(sheet, 0, 0, sheet.getWidth(), sheet.getHeight(), 2, x, y, 0);
                } else {
                    graphics.drawRegion(sheet, frameRects[index][0], frameRects[index][1], frameRects[index][2], frameRects[index][3], 2, x, y, 0);
                }
                break;

            case 2:
                if (frameCount == 1) {
                    graphics.drawRegion(sheet, 0, 0, sheet.getWidth(), sheet.getHeight(), 1, x, y, 0);
                } else {
                    graphics.drawRegion(sheet, frameRects[index][0], frameRects[index][1], frameRects[index][2], frameRects[index][3], 1, x, y, 0);
                }
                break;

            case 3:
                if (frameCount == 1) {
                    graphics.drawRegion(sheet, 0, 0, sheet.getWidth(), sheet.getHeight(), 3, x, y, 0);
                } else {
                    graphics.drawRegion(sheet, frameRects[index][0], frameRects[index][1], frameRects[index][2], frameRects[index][3], 3, x, y, 0);
                }
                break;
        }
    }
}
