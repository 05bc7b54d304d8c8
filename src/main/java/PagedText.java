/*
 * Shows a queue of text entries one wrapped page at a time with a typewriter reveal. setLayout
 * must run before showFirstEntry, because loadEntry wraps to anchorX and pages by linesPerPage.
 * Each advanceText call reveals one more character. On a confirm key it either completes the page,
 * turns to the next page or entry, or reports that all text is done. draw renders only the
 * revealed prefix.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PagedText {
	public Vector entries = new Vector();
	public String[] lines;
	public int entryIndex;
	public int pageIndex;
	public int pageCount;
	public int charIndex;
	public int lineIndex;
	public int linesPerPage;
	public int linesOnPage;
	public int anchorX;
	public int anchorY;
	public int fontId;
	public static int lineGap = 1;

	public PagedText(int fontId) {
		this.fontId = fontId;
	}

	public final void clear() {
		entries.removeAllElements();
		lines = null;
	}

	public final int entryCount() {
		return entries.size();
	}

	public final void addEntry(String text) {
		if (text != null) {
			entries.addElement(text);
		}
	}

	public final void showFirstEntry() {
		entryIndex = 0;
		loadEntry((String) entries.elementAt(entryIndex), anchorX);
	}

	public final void setLayout(int x, int y) {
		anchorX = x;
		anchorY = y;
		// The height divided by the line pitch: a height of 60 with a glyph advance of 9 and a gap
		// of 1 gives 6 lines. The result must be positive, since loadEntry divides by it.
		linesPerPage = y / (BitmapFont.glyphAdvanceOf(fontId) + lineGap);
	}

	public final boolean advanceText() {
		if (lines == null) {
			return false;
		} else {
			this.revealChar();
			boolean finished = false;
			// Either of the two tested key bits acts as confirm. Keys are cleared afterwards so
			// that one press is handled once.
			if (MainCanvas.isKeyDown(256) || MainCanvas.isKeyDown(2)) {
				if (this.isFinished()) {
					finished = true;
				} else if (isPageRevealed()) {
					advancePage();
				} else {
					jumpToPageEnd();
				}

				MainCanvas.clearKeys();
			}

			return finished;
		}
	}

	public final void draw(Graphics g, int x, int y) {
		if (lines == null) {
			return;
		}
		int start = pageIndex * linesPerPage;

		// Lines before lineIndex are drawn whole, and the current line is cut at charIndex.
		for (int i = 0; i <= lineIndex; i++) {
			String line = i < lineIndex
					? lines[start + i]
					: lines[start + i].substring(0, charIndex);
			GameMIDlet.drawText(fontId, line, x,
					y + i * (BitmapFont.glyphAdvanceOf(fontId) + lineGap), (short) 0);
		}

		// Once the page is fully shown and more text follows, the arrow blinks on for 8 of every
		// 12 frames.
		if ((!isLastEntry() || !isLastPage()) && isPageRevealed() && MainCanvas.frameCount % 12 < 8) {
			MenuScreen.paintArrowVer(g, 3, x + anchorX - 5,
					y + anchorY + 2 - MenuScreen.arrowVerHeight());
		}
	}

	private void loadEntry(String text, int width) {
		this.lines = GameMIDlet.wrapText(fontId, text, width);
		// Rounds up: 13 lines at 6 per page give 2 full pages plus a remainder, so pageCount is 3.
		pageCount = this.lines.length / linesPerPage;
		if (this.lines.length % linesPerPage > 0) {
			pageCount++;
		}

		pageIndex = 0;
		resetPage();
	}

	private boolean advancePage() {
		boolean done = false;

		if (isLastPage()) {
			if (isLastEntry()) {
				done = true;
			} else {
				entryIndex++;
				loadEntry((String) entries.elementAt(entryIndex), anchorX);
			}
		} else {
			pageIndex++;
			resetPage();
		}

		return done;
	}

	private void resetPage() {
		// The final page holds only the remainder: with 13 lines at 6 per page, page index 2 has 1
		// line. An exact multiple keeps a full final page.
		linesOnPage = pageIndex >= pageCount - 1 && lines.length % linesPerPage != 0
				? lines.length % linesPerPage
				: linesPerPage;
		charIndex = 0;
		lineIndex = 0;
	}

	private void revealChar() {
		int start = pageIndex * linesPerPage;
		// Reveals one character per call. At a line's end it moves to the next line unless the
		// page is complete, so the last line stays at its end.
		if (charIndex < this.lines[start + lineIndex].length()) {
			charIndex++;
		} else if (!isPageRevealed()) {
			lineIndex++;
			charIndex = 0;
		}
	}

	public final boolean isPageRevealed() {
		if (lines == null) {
			return false;
		} else {
			return lineIndex >= linesOnPage - 1
					&& charIndex >= this.lines[pageIndex * linesPerPage + lineIndex].length();
		}
	}

	private void jumpToPageEnd() {
		lineIndex = linesOnPage - 1;
		charIndex = this.lines[pageIndex * linesPerPage + lineIndex].length();
	}

	public final boolean isLastEntry() {
		return entryIndex >= entries.size() - 1;
	}

	public final boolean isLastPage() {
		return pageIndex >= pageCount - 1;
	}

	public final boolean isFinished() {
		return this.isLastEntry() && this.isLastPage() && this.isPageRevealed();
	}
}
