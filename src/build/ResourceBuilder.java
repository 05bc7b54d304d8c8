/*
 * Builds the game's binary resources into an output folder. main reads up to two language text
 * files, writes each as a string table plus a language index, and can stop there. Otherwise it
 * goes on to write a bitmap font with glyph metrics, prize and narrative tables, placeholder PNG
 * images, animation bundles, per-game object, back and level tables, and synthesized WAV clips.
 * Every format goes through the big-endian Bin writer and the write helper into the static out
 * folder. The static codes and texts lists are filled first and are read later by the font, image,
 * animation and prize steps, so those steps must run after the text loop.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * The resource program: writes every binary resource the game reads (texts,
 * font, data files, images, animations, sounds) into the output folder, from
 * the readable texts in the data folder and the tables below. Art is a flat
 * colour placeholder of the size the drawing code implies.
 *
 * Usage: java ResourceBuilder.java DATA_DIR OUT_DIR [true for the demo build [lang: only /lang]]
 */
public class ResourceBuilder {
    /**
     * Destination folder, set once in main; write resolves every output name against it, so it
     * must be assigned before any write call.
     */
    static File out;
    /**
     * Language codes found on disk, parallel to texts: codes.get(i) names the language whose lines
     * are texts.get(i).
     */
    static List<String> codes = new ArrayList<>();
    /**
     * One 201-entry line array per loaded language, in the same order as codes (en before fr when
     * both exist).
     */
    static List<String[]> texts = new ArrayList<>();

    /**
     * Arguments are the data folder, the output folder, an optional "true" for the demo build and
     * an optional "lang" that stops after the language index.
     */
    public static void main(String[] args) throws Exception {
        File data = new File(args[0]);
        out = new File(args[1]);
        // Creates the folder and any missing parents; its boolean result is not checked.
        out.mkdirs();
        boolean demo = args.length > 2 && args[2].equals("true");
        // Only these two codes are tried, and a missing file is skipped, so codes can end up with
        // zero, one or two entries.
        for (String code : new String[] { "en", "fr" }) {
            File f = new File(data, "text__" + code + ".txt");
            if (f.exists()) {
                // The limit of -1 keeps trailing empty strings, so blank lines at the end of the
                // file still count as entries.
                String[] lines = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\n", -1);
                // Fixed at 201 entries: missing lines become "" and lines past the 201st are
                // dropped. Entry 0 feeds the language picker, and entries 141 to 200 hold three
                // lines for each of 20 prizes (141 + 3·19 + 2 = 200).
                String[] t = new String[201];
                for (int i = 0; i < t.length; i++) {
                    // Strips carriage returns so files saved with CRLF endings give the same
                    // strings as LF files.
                    t[i] = i < lines.length ? lines[i].replace("\r", "") : "";
                }
                codes.add(code);
                texts.add(t);
                writeTexts(code, t);
            }
        }
        // The language index is written before the early return, so a "lang" run still rewrites
        // the text tables and the index.
        writeLang(demo);
        if (args.length > 3 && args[3].equals("lang")) {
            return;
        }
        // These steps read texts.get(0) (font, images, UI, prizes), so at least one text file must
        // have been loaded.
        writeFont();
        writeBonus();
        writeNarrative();
        writeImages();
        writeUi();
        writeGames();
        writeSounds();
    }

    // ------------------------------------------------------------------ output

    static void write(String name, byte[] bytes) throws IOException {
        // Overwrites any existing file of that name; try-with-resources closes the stream even
        // when the write throws.
        try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
            f.write(bytes);
        }
    }

    /**
     * In-memory DataOutputStream, so every multi-byte value is big-endian. s8 and s16 keep only
     * the low 8 or 16 bits, so out-of-range values wrap silently; for example, 300 written with s8
     * becomes 44, and -1 becomes 0xFF.
     */
    static class Bin extends DataOutputStream {
        Bin() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            // Here out is DataOutputStream's own inner stream (the ByteArrayOutputStream passed to
            // super), not the static output folder of the outer class.
            return ((ByteArrayOutputStream) out).toByteArray();
        }

        void s8(int v) throws IOException {
            writeByte(v);
        }

        void s16(int v) throws IOException {
            writeShort(v);
        }

        void s32(int v) throws IOException {
            writeInt(v);
        }
    }

    // ------------------------------------------------------------------ texts

    static void writeTexts(String code, String[] t) throws IOException {
        Bin b = new Bin();
        // Layout: a zero short, the entry count (always 201 here), then each line as writeUTF,
        // which is a 2-byte length followed by modified UTF-8.
        b.s16(0);
        b.s16(t.length);
        for (String s : t) {
            b.writeUTF(s);
        }
        write("text__" + code + ".txt", b.bytes());
    }

    /** The demo's buy page. */
    static final String BUY_URL = "http://www.disneymobile.com/toystorymania";

    static void writeLang(boolean demo) throws IOException {
        Bin b = new Bin();
        // Layout: the language count and codes, then string pairs, and in a demo build a "demo"
        // marker followed by a URL pair and a message pair for each language.
        b.s16(codes.size());
        for (String c : codes) {
            b.writeUTF(c);
        }
        b.writeUTF("portalURL");
        b.writeUTF("jad:Portal-URL");
        if (demo) {
            b.writeUTF("demo");
            for (String c : codes) {
                b.writeUTF("demoURL__" + c);
                b.writeUTF(BUY_URL);
                b.writeUTF("demoMsg__" + c);
                // French text only for the "fr" code; every other code gets the English message.
                b.writeUTF(c.equals("fr") ? "Ceci est la démo : seul le Lancer d'œufs est jouable. Acheter le jeu complet ?"
                        : "This is the demo: only Egg Toss can be played. Buy the full game?");
            }
        }
        write("lang", b.bytes());
    }

    // ------------------------------------------------------------------ font

    static final int[] FONT_SIZES = { 19, 16, 15, 12 };
    /**
     * Parallel to FONT_SIZES: font index 0-2 is bold and font 3 is plain.
     */
    static final boolean[] FONT_BOLD = { true, true, true, false };

    static void writeFont() throws IOException {
        // A TreeSet drops duplicates and iterates in ascending char order, so each extra glyph
        // appears exactly once and in a stable order.
        TreeSet<Character> set = new TreeSet<>();
        for (char c : "0123456789.,:;!?'\"-+/()%&*#".toCharArray()) {
            set.add(c);
        }
        for (String[] t : texts) {
            for (String s : t) {
                for (char c : s.toCharArray()) {
                    // Letters always get cells of their own below, so only other characters are
                    // collected; space and '|' never get a cell, and the space advance is written
                    // separately at the end of each metrics block.
                    if (!(c >= 'A' && c <= 'Z') && !(c >= 'a' && c <= 'z') && c != ' ' && c != '|') {
                        set.add(c);
                    }
                }
            }
        }
        StringBuilder extra = new StringBuilder();
        for (char c : set) {
            extra.append(c);
        }
        String chars = extra.toString();
        // Glyph order is A-Z, then a-z, then the extra characters; cell i in the metrics is the
        // glyph at index i of this list.
        List<String> all = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            all.add("" + c);
        }
        for (char c = 'a'; c <= 'z'; c++) {
            all.add("" + c);
        }
        for (char c : chars.toCharArray()) {
            all.add("" + c);
        }
        Bin b = new Bin();
        Bin metrics = new Bin();
        b.s16(4);
        for (int f = 0; f < 4; f++) {
            // A logical AWT font name; if no such font is installed, Java substitutes a default
            // font and the cell sizes follow that font.
            Font font = new Font("DejaVu Sans", FONT_BOLD[f] ? Font.BOLD : Font.PLAIN, FONT_SIZES[f]);
            BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            FontMetrics fm = probe.createGraphics().getFontMetrics(font);
            // Two extra pixels leave room for the one-pixel outline drawn above and below each
            // glyph.
            int lineH = fm.getAscent() + fm.getDescent() + 2;
            // Ten spare entries stay null and are written later as empty cells.
            int[][] cells = new int[all.size() + 10][];
            // Packs cells left to right from (1,1) in a 255-pixel-wide sheet. A cell that would
            // pass the right edge starts a new row; for example, x = 250 with cw = 10 gives 260 >
            // 255, so x resets to 1 and y grows by lineH. Positions and sizes are later written as
            // single bytes.
            int x = 1, y = 1, w = 255;
            for (int i = 0; i < all.size(); i++) {
                int cw = fm.stringWidth(all.get(i)) + 2;
                if (x + cw > w) {
                    x = 1;
                    y += lineH;
                }
                cells[i] = new int[] { x, y, cw, lineH };
                x += cw;
            }
            // The height covers the last row, whose top is the final y.
            BufferedImage img = new BufferedImage(w, y + lineH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setFont(font);
            // Antialiasing is off so glyph pixels stay fully opaque or fully clear.
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            for (int i = 0; i < all.size(); i++) {
                int[] c = cells[i];
                g.setColor(Color.BLACK);
                // Drawing the glyph in black at all nine offsets of a 3×3 square builds a
                // one-pixel outline, and the coloured pass drawn afterwards sits on top of it.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        g.drawString(all.get(i), c[0] + 1 + dx, c[1] + 1 + fm.getAscent() + dy);
                    }
                }
                // Font 0 is drawn in yellow; fonts 1-3 are drawn in white.
                g.setColor(f == 0 ? new Color(0xFFE040) : Color.WHITE);
                g.drawString(all.get(i), c[0] + 1, c[1] + 1 + fm.getAscent());
            }
            g.dispose();
            byte[] png = png(img);
            // Each font image record is a zero byte, a 16-bit PNG length, then the PNG bytes.
            b.s8(0);
            b.s16(png.length);
            b.write(png);
            // metrics: the glyph cells, then 10 accent cells (empty: pixel 0,0 is clear)
            metrics.writeUTF(chars);
            // The block written after the character string is 3, 1, then the cell table's byte
            // length (5 bytes per cell); for example, 70 glyphs plus 10 spares give 80 cells and
            // 400 bytes.
            metrics.s16(3);
            metrics.s8(1);
            metrics.s16(cells.length * 5);
            for (int[] c : cells) {
                if (c == null) {
                    // A spare slot becomes a 1×1 cell at the sheet's corner, which the existing
                    // comment notes is transparent.
                    c = new int[] { 0, 0, 1, 1 };
                }
                metrics.s8(c[0]);
                metrics.s8(c[1]);
                metrics.s8(c[2]);
                metrics.s8(c[3]);
                metrics.s8(0);
            }
            metrics.s8(2);
            metrics.s8(0);
            metrics.s8(8);
            // The last byte is the space advance: the font's width of ' ' plus one pixel.
            metrics.s8(fm.charWidth(' ') + 1);
        }
        // After the four image records come two empty strings and three zero shorts; then every
        // font's metrics block is appended, in font order.
        b.writeUTF("");
        b.writeUTF("");
        b.s16(0);
        b.s16(0);
        b.s16(0);
        b.write(metrics.bytes());
        write("font", b.bytes());
    }

    // ------------------------------------------------------------------ images

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** A flat box with a darker outline and an optional centred label. */
    static BufferedImage box(int w, int h, int rgb, String label) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        // The outline is drawn only when both sides exceed 4 pixels, so tiny boxes stay a solid
        // fill.
        if (w > 4 && h > 4) {
            g.setColor(new Color(rgb).darker().darker());
            g.setStroke(new BasicStroke(2));
            g.drawRect(1, 1, w - 2, h - 2);
        }
        label(g, w, h, label);
        g.dispose();
        return img;
    }

    static BufferedImage disc(int w, int h, int rgb, String label) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillOval(0, 0, w, h);
        g.setColor(new Color(rgb).darker().darker());
        // Width and height minus one keep the outline inside the image bounds.
        g.drawOval(0, 0, w - 1, h - 1);
        label(g, w, h, label);
        g.dispose();
        return img;
    }

    static BufferedImage ring(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        // The stroke width is a sixth of the shorter side, at least 2, and the oval is inset so
        // the stroke stays inside. For example, 14×14 gives stroke 2, inset 14/12 + 1 = 2 and an
        // oval of 10×10; 40×12 gives stroke 2 and an oval of 36×8.
        g.setStroke(new BasicStroke(Math.max(2, Math.min(w, h) / 6)));
        g.drawOval(Math.min(w, h) / 12 + 1, Math.min(w, h) / 12 + 1, w - Math.min(w, h) / 6 - 2, h - Math.min(w, h) / 6 - 2);
        g.dispose();
        return img;
    }

    static void label(Graphics2D g, int w, int h, String label) {
        if (label == null) {
            return;
        }
        // Starts at two thirds of the height, clamped to 8..18 (h = 30 gives 18; h = 4 gives 8),
        // then shrinks one point at a time until the label fits in w − 2 or the size reaches 7.
        int size = Math.max(8, Math.min(h * 2 / 3, 18));
        Font font = new Font("DejaVu Sans", Font.BOLD, size);
        FontMetrics fm = g.getFontMetrics(font);
        while (fm.stringWidth(label) > w - 2 && size > 7) {
            font = new Font("DejaVu Sans", Font.BOLD, --size);
            fm = g.getFontMetrics(font);
        }
        g.setFont(font);
        g.setColor(Color.BLACK);
        // A black copy one pixel down and right gives the white label a drop shadow; the centring
        // math places the text's visual middle at h/2.
        g.drawString(label, (w - fm.stringWidth(label)) / 2 + 1, (h + fm.getAscent() - fm.getDescent()) / 2 + 1);
        g.setColor(Color.WHITE);
        g.drawString(label, (w - fm.stringWidth(label)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
    }

    /**
     * A 1×1 fully transparent image used as an invisible frame.
     */
    static BufferedImage empty() {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Eleven 10×16 cells side by side: digits 0-9 at x = i·10, and ':' in cell 10 at x = 100.
     */
    static BufferedImage numbers(int rgb) {
        BufferedImage img = new BufferedImage(110, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < 11; i++) {
            BufferedImage cell = new BufferedImage(10, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D c = cell.createGraphics();
            c.setColor(new Color(rgb));
            c.setFont(new Font("DejaVu Sans Mono", Font.BOLD, 15));
            c.setColor(Color.BLACK);
            // The black copy one pixel down and right is the shadow under the coloured digit.
            c.drawString(i == 10 ? ":" : "" + i, 1, 14);
            c.setColor(new Color(rgb));
            c.drawString(i == 10 ? ":" : "" + i, 0, 13);
            g.drawImage(cell, i * 10, 0, null);
        }
        return img;
    }

    static BufferedImage arrows(boolean vertical) {
        // Each half is 16×10 (up-pointing triangle) or 12×20 (left-pointing triangle); the sheet
        // places a grey half and a yellow half next to each other.
        int w = vertical ? 16 : 12, h = vertical ? 10 : 20;
        BufferedImage img = new BufferedImage(w * 2, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int half = 0; half < 2; half++) {
            g.setColor(half == 0 ? new Color(0x808080) : new Color(0xFFE040));
            int x = half * w;
            if (vertical) {
                g.fillPolygon(new int[] { x, x + w / 2, x + w }, new int[] { h, 0, h }, 3);
            } else {
                g.fillPolygon(new int[] { x + w, x, x + w }, new int[] { 0, h / 2, h }, 3);
            }
        }
        return img;
    }

    static void writeImages() throws IOException {
        write("disney.png", png(box(200, 80, 0x24469D, "Disney Mobile")));
        write("menu_bg.png", png(box(240, 320, 0x3A6FC4, null)));
        write("menuitem2.png", png(box(150, 33, 0xC0392B, null)));
        write("title.png", png(box(180, 100, 0xE8A317, "TOY STORY MANIA")));
        BufferedImage menu1 = new BufferedImage(170, 182, BufferedImage.TYPE_INT_ARGB);
        // Top edges of the menu bars; drawMenu draws one 26-pixel-high rounded bar at each y.
        int[] y1 = { 14, 49, 84, 117, 151 };
        drawMenu(menu1, y1);
        write("main_menu1.png", png(menu1));
        BufferedImage menu2 = new BufferedImage(200, 190, BufferedImage.TYPE_INT_ARGB);
        int[] y2 = { 13, 41, 70, 100, 132, 157 };
        drawMenu(menu2, y2);
        write("main_menu2.png", png(menu2));
        write("arrow_ver.png", png(arrows(true)));
        write("arrow_hor.png", png(arrows(false)));
        write("roof.png", png(box(40, 24, 0xB22222, null)));
        write("curtain.png", png(box(60, 320, 0x8B0000, null)));
        write("ticket.png", png(box(20, 16, 0xF4C542, "T")));
        write("neon_light.png", png(box(60, 24, 0x6A0DAD, null)));
        write("font_number-0.png", png(numbers(0xFF4040)));
        write("font_number-1.png", png(numbers(0xFFFFFF)));
        write("et_bg_bar.png", png(box(240, 320, 0x7EC850, null)));
        write("rt_bg_bar.png", png(box(240, 320, 0x5DADE2, null)));
        if (codes.size() > 1) {
            for (int i = 0; i < codes.size(); i++) {
                write("lp__" + codes.get(i), png(box(120, 30, 0xC0392B, texts.get(i)[0].replaceAll(".*: ", ""))));
            }
            write("lpok", png(box(30, 16, 0x2E8B57, "OK")));
        }
    }

    static void drawMenu(BufferedImage img, int[] ys) {
        Graphics2D g = img.createGraphics();
        for (int y : ys) {
            g.setColor(new Color(0xE8A317));
            // Bars are inset 4 pixels on each side, and the outline uses width − 9 and height 25
            // so its stroke stays on the fill.
            g.fillRoundRect(4, y, img.getWidth() - 8, 26, 12, 12);
            g.setColor(new Color(0x7A4F00));
            g.drawRoundRect(4, y, img.getWidth() - 9, 25, 12, 12);
        }
        g.dispose();
    }

    // ------------------------------------------------------------------ animations

    /** One animation group: its frames, each an image drawn at (dx, dy). */
    static class Group {
        /**
         * A null entry is a blank frame: ani leaves its sheet cell empty, and maxWidth and
         * maxHeight count it as 1×1.
         */
        List<BufferedImage> images = new ArrayList<>();
        /**
         * dx and dy are shared by every frame of the group; hold is written beside each frame's
         * number in the frame list.
         */
        int dx, dy, hold;

        Group(int dx, int dy, int hold) {
            this.dx = dx;
            this.dy = dy;
            this.hold = hold;
        }

        /**
         * Returns the group so frames can be chained in one expression.
         */
        Group add(BufferedImage img) {
            images.add(img);
            return this;
        }
    }

    /**
     * Adds the same image object for every frame, so all frames look identical.
     */
    static Group same(int frames, BufferedImage img, int dx, int dy, int hold) {
        Group g = new Group(dx, dy, hold);
        for (int i = 0; i < frames; i++) {
            g.add(img);
        }
        return g;
    }

    /** Centred frames of a box, a disc or a ring. */
    static Group centred(int frames, BufferedImage img) {
        // The offset is minus half the size, so the image centres on the anchor point; a 30×30
        // image gets (-15, -15). hold is 1.
        return same(frames, img, -img.getWidth() / 2, -img.getHeight() / 2, 1);
    }

    /** A one-shot effect whose last frame is empty. */
    static Group fading(int frames, BufferedImage img) {
        // frames − 1 copies plus one null frame; fading(4, img) gives three visible frames and one
        // blank frame.
        Group g = centred(frames - 1, img);
        g.add(null);
        return g;
    }

    static Group none() {
        // One transparent 1×1 frame with zero offset and hold, used for ids that must exist but
        // show nothing.
        return same(1, empty(), 0, 0, 0);
    }

    static byte[] ani(Group[] groups) throws IOException {
        // Fills null slots in the caller's array in place, so every id from 0 to length − 1 has at
        // least one frame.
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == null) {
                groups[i] = none();
            }
        }
        Bin b = new Bin();
        // Layout: 8 zero bytes, the total frame count, the group count twice, and a zero short.
        b.write(new byte[8]);
        int frames = 0;
        for (Group g : groups) {
            frames += g.images.size();
        }
        b.s16(frames);
        b.s16(groups.length);
        b.s16(groups.length);
        b.s16(0);
        // Each frame record is 1, its group index, its frame index within the group (one byte), 0,
        // then the group's dx and dy.
        for (int s = 0; s < groups.length; s++) {
            Group g = groups[s];
            for (int f = 0; f < g.images.size(); f++) {
                BufferedImage img = g.images.get(f);
                b.s16(1);
                b.s16(s);
                b.s8(f);
                b.s8(0);
                b.s16(g.dx);
                b.s16(g.dy);
            }
        }
        // Frame numbers run across all groups: if group 0 has 7 frames, they are 0-6 and group 1
        // starts at 7. Each number is followed by its group's hold.
        int frame = 0;
        for (Group g : groups) {
            b.s16(g.images.size());
            for (int f = 0; f < g.images.size(); f++) {
                b.s16(frame++);
                b.s16(g.hold);
            }
        }
        b.write(new byte[groups.length * 4]);
        // Each group becomes one sprite sheet: frames sit side by side in cells of the group's
        // largest width and height, each centred in its cell.
        for (Group g : groups) {
            int w = maxWidth(g), h = maxHeight(g);
            BufferedImage sheet = new BufferedImage(w * g.images.size(), h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gr = sheet.createGraphics();
            for (int f = 0; f < g.images.size(); f++) {
                BufferedImage img = g.images.get(f);
                if (img != null) {
                    gr.drawImage(img, f * w + (w - img.getWidth()) / 2, (h - img.getHeight()) / 2, null);
                }
            }
            gr.dispose();
            byte[] png = png(sheet);
            // The sheet header is 10 zero bytes, the frame count, 8 zero bytes and a 32-bit PNG
            // length; after the PNG come a fixed 32-bit constant, zeros, and the cell width w used
            // to slice the sheet.
            b.write(new byte[10]);
            b.s16(g.images.size());
            b.write(new byte[8]);
            b.s32(png.length);
            b.write(png);
            b.s32(0x44584946);
            b.s32(0);
            b.s16(0);
            b.s16(w);
        }
        return b.bytes();
    }

    static int maxWidth(Group g) {
        // Starts at 1 so an all-blank group still gives a sheet at least one pixel wide.
        int w = 1;
        for (BufferedImage i : g.images) {
            w = Math.max(w, i == null ? 1 : i.getWidth());
        }
        return w;
    }

    static int maxHeight(Group g) {
        int h = 1;
        for (BufferedImage i : g.images) {
            h = Math.max(h, i == null ? 1 : i.getHeight());
        }
        return h;
    }

    /**
     * Top-left corners of the six 40×40 booths drawn on the 240×320 hub screen.
     */
    static final int[][] HUB_SPOTS = { { 17, 149 }, { 20, 70 }, { 79, 34 }, { 166, 40 }, { 197, 120 }, { 146, 175 } };

    static void writeUi() throws IOException {
        // Index 13 is never filled below, so ani turns it into an empty group.
        Group[] g = new Group[26];
        int[] choice = { 0xFFD700, 0xFF8C00, 0x32CD32, 0x1E90FF, 0xFF69B4, 0xDC143C };
        // Six colour choices; each disc grows 10, 12, 14, 16 pixels over four frames, all at
        // offset (-8, -8).
        for (int i = 0; i < 6; i++) {
            g[i] = new Group(-8, -8, 0);
            for (int f = 0; f < 4; f++) {
                g[i].add(disc(10 + f * 2, 10 + f * 2, choice[i], null));
            }
        }
        g[6] = new Group(-4, -4, 0);
        for (int f = 0; f < 4; f++) {
            g[6].add(disc(8, 8, 0xFFFFFF, null));
        }
        g[7] = new Group(-18, -7, 0).add(arrowImage(0xFFE040)).add(arrowImage(0xFFA000));
        int[] narrator = { 0xD2691E, 0x8B4513, 0xA0522D, 0xCD853F, 0xDEB887 };
        for (int i = 0; i < 5; i++) {
            // Five labelled discs with a 44-pixel-high frame and a 42-pixel-high frame, each held
            // 3.
            g[8 + i] = new Group(-22, -46, 3).add(disc(44, 44, narrator[i], "Woody")).add(disc(44, 42, narrator[i], "Woody"));
        }
        // Groups 14 and 15 share offset -65, half of 130, so the panel and its frame centre on x.
        g[14] = same(1, box(130, 160, 0x1B3F8B, null), -65, 0, 0);
        BufferedImage frame = new BufferedImage(130, 160, BufferedImage.TYPE_INT_ARGB);
        Graphics2D fg = frame.createGraphics();
        fg.setColor(new Color(0xE8A317));
        fg.setStroke(new BasicStroke(4));
        fg.drawRoundRect(2, 12, 126, 140, 16, 16);
        fg.dispose();
        g[15] = same(1, frame, -65, 0, 0);
        // Maps hub item to group id: item 0 is group 20, item 1 is group 16, and so on. In each
        // hub image only booth s == item is yellow; booths 1-5 are numbered and the sixth shows
        // "P".
        int[] hubIds = { 20, 16, 17, 18, 21, 19 };
        for (int item = 0; item < 6; item++) {
            BufferedImage hub = box(240, 320, 0x2C3E50, null);
            Graphics2D hg = hub.createGraphics();
            for (int s = 0; s < 6; s++) {
                BufferedImage booth = box(40, 40, s == item ? 0xF1C40F : 0x95A5A6, s == 5 ? "P" : "" + (s + 1));
                hg.drawImage(booth, HUB_SPOTS[s][0], HUB_SPOTS[s][1], null);
            }
            hg.dispose();
            g[hubIds[item]] = same(1, hub, 0, 0, 0);
        }
        BufferedImage cursor = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D cg = cursor.createGraphics();
        cg.setColor(Color.RED);
        cg.setStroke(new BasicStroke(3));
        cg.drawRect(2, 2, 44, 44);
        cg.dispose();
        // Two frames, the square then a blank, each held 4, so the cursor blinks.
        g[22] = new Group(-4, -4, 4).add(cursor).add(null);
        g[23] = new Group(-40, -25, 0);
        for (int i = 0; i < 20; i++) {
            // Twenty prize cards labelled with the first of each prize's three lines (the same
            // lines writeBonus writes); cards 0-9 are blue and 10-19 green, and cards 20 and 21
            // are '?' and '$'.
            g[23].add(box(80, 50, i < 10 ? 0x2E86C1 : 0x28B463, texts.get(0)[141 + 3 * i]));
        }
        g[23].add(box(80, 50, 0x7F8C8D, "?")).add(box(80, 50, 0xF4D03F, "$"));
        g[24] = new Group(-30, -15, 1);
        for (int f = 0; f < 4; f++) {
            // The badge shrinks from 60×30 to 42×21 over four frames.
            g[24].add(box(60 - f * 6, 30 - f * 3, 0xE74C3C, "NEW!"));
        }
        BufferedImage tile = new BufferedImage(80, 80, BufferedImage.TYPE_INT_ARGB);
        Graphics2D tg = tile.createGraphics();
        tg.setColor(new Color(0x4A7FD4));
        // The 12-pixel dot spans 34..46, so it centres on (40, 40) of the 80×80 tile.
        tg.fillOval(34, 34, 12, 12);
        tg.dispose();
        g[25] = same(2, tile, 0, 0, 0);
        write("ui.ani", ani(g));
    }

    static BufferedImage arrowImage(int rgb) {
        BufferedImage img = new BufferedImage(14, 14, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillPolygon(new int[] { 0, 14, 0 }, new int[] { 0, 7, 14 }, 3);
        g.dispose();
        return img;
    }

    // ------------------------------------------------------------------ prizes and narrator

    /** Price in tickets of prize b; chances in % that game g drops it. */
    static void writeBonus() throws IOException {
        Bin b = new Bin();
        // Record layout: a prize count (20), then per prize its three text lines, a 16-bit price,
        // a zero byte and five drop chances, one per game.
        b.s8(20);
        for (int i = 0; i < 20; i++) {
            for (int k = 0; k < 3; k++) {
                b.writeUTF(texts.get(0)[141 + 3 * i + k]);
            }
            // Prizes 0-9 cost 10 + 5i (10 to 55); prizes 10-19 cost 20 + 10(i − 10) (20 to 110).
            // For example, i = 12 costs 40.
            b.s16(i < 10 ? 10 + 5 * i : 20 + 10 * (i - 10));
            b.s8(0);
            for (int g = 0; g < 5; g++) {
                // && binds tighter than ||, so the rule is i < 9 || (i == 9 && g == 4): prizes 0-8
                // drop at 20% in every game, prize 9 only in game 4, and prizes 10-19 never.
                b.s8(i < 9 || i == 9 && g == 4 ? 20 : 0);
            }
        }
        write("bonus.dat", b.bytes());
    }

    static void writeNarrative() throws IOException {
        Bin b = new Bin();
        b.s8(39);
        for (int s = 0; s < 39; s++) {
            // Offsets point past the header (1 count byte + 39 four-byte offsets = 157) to each
            // 2-byte record, so scene s starts at 157 + 2s.
            b.s32(1 + 4 * 39 + 2 * s);
        }
        for (int s = 0; s < 39; s++) {
            // Scenes 0-3 get group 0, then every seven scenes share one group: scenes 4-10 get 1,
            // and scene 38 gets 1 + 34/7 = 5.
            b.s8(s < 4 ? 0 : 1 + (s - 4) / 7);
            b.s8(1);
        }
        write("narrative.dat", b.bytes());
    }

    // ------------------------------------------------------------------ games

    static final String[] PREFIX = { "et", "rt", "bp", "bb", "sd" };

    /** One row of XX_object.dat: an actor kind. */
    static class Obj {
        /**
         * Each value is written as a short, and the game tables always use four of them.
         */
        int[] bounds;
        /**
         * Animation group ids into the game's .ani file, indexed per cell of cells.
         */
        int[] groups;
        int[] cells;
        /**
         * Pairs of shorts; the balloon rows use them as (min, max) tick ranges.
         */
        int[][] spawns;
    }

    /** One row of XX_back.dat: the slots and paths of a stage kind. */
    static class Back {
        /**
         * Each segment is written as four zero shorts.
         */
        int segments;
        int[][] regions = new int[0][];
        int[][] collisions = new int[0][];
        int length;
        int[] types = new int[0];
    }

    /** One stage of a level (GameData.BonusItem). */
    static class Item {
        /**
         * Written in this order by writeGame as bytes, shorts or, for duration, a 32-bit int, so
         * larger values wrap to those widths.
         */
        int kind, subKind, x, y, speed, direction, start, fall, radial, bonus, duration, delay, countA, countB;
        int[] spawnIds = new int[0];
    }

    static class Level {
        /**
         * threshold and shots are 32-bit, time is 16-bit, and goal, prize and target are single
         * bytes, so a prize of -1 is stored as 0xFF.
         */
        int threshold, goal, time, prize, target, shots;
        List<Item> items = new ArrayList<>();
    }

    static void writeGame(int game, Obj[] objs, Back[] backs, Level[] levels) throws IOException {
        Bin o = new Bin();
        // Row layout: index byte, bounds shorts, then byte-counted group ids, cell ids and short
        // spawn pairs. Group and cell ids are single bytes, so lists are limited to 255 entries.
        o.s8(objs.length);
        for (int i = 0; i < objs.length; i++) {
            Obj r = objs[i];
            o.s8(i);
            for (int v : r.bounds) {
                o.s16(v);
            }
            o.s8(r.groups.length);
            for (int v : r.groups) {
                o.s8(v);
            }
            o.s8(r.cells.length);
            for (int v : r.cells) {
                o.s8(v);
            }
            o.s8(r.spawns.length);
            for (int[] v : r.spawns) {
                o.s16(v[0]);
                o.s16(v[1]);
            }
        }
        write(PREFIX[game] + "_object.dat", o.bytes());
        Bin k = new Bin();
        k.s8(backs.length);
        for (Back r : backs) {
            k.s8(r.segments);
            // Segment contents are placeholders: four zero shorts per segment.
            for (int i = 0; i < r.segments * 4; i++) {
                k.s16(0);
            }
            k.s8(r.regions.length);
            for (int[] v : r.regions) {
                k.s16(v[0]);
                k.s16(v[1]);
            }
            k.s8(r.collisions.length);
            for (int[] v : r.collisions) {
                k.s16(v[0]);
                k.s16(v[1]);
            }
            k.s16(r.length);
            k.s8(r.types.length);
            for (int v : r.types) {
                k.s8(v);
            }
            // Each back row ends with a zero short.
            k.s16(0);
        }
        write(PREFIX[game] + "_back.dat", k.bytes());
        // Level layout: the level count, then per level its header and byte-counted items, each
        // ending with its byte-counted spawn ids as shorts.
        Bin l = new Bin();
        l.s8(levels.length);
        for (Level v : levels) {
            l.s32(v.threshold);
            l.s8(v.goal);
            l.s16(v.time);
            l.s8(v.prize);
            l.s8(v.target);
            l.s32(v.shots);
            l.s8(v.items.size());
            for (Item it : v.items) {
                l.s8(it.kind);
                l.s8(it.subKind);
                l.s16(it.x);
                l.s16(it.y);
                l.s8(it.speed);
                l.s8(it.direction);
                l.s16(it.start);
                l.s16(it.fall);
                l.s8(it.radial);
                l.s8(it.bonus);
                l.s32(it.duration);
                l.s16(it.delay);
                l.s8(it.countA);
                l.s8(it.countB);
                l.s8(it.spawnIds.length);
                for (int e : it.spawnIds) {
                    l.s16(e);
                }
            }
        }
        write(PREFIX[game] + "_level.dat", l.bytes());
    }

    /**
     * Normal cells 0-3 first, then the power-up cells 10-19 (19, split disks, in shoot disks only), then the
     * cells of the game's own toy prizes.
     */
    static int[] cells(int game) {
        List<Integer> c = new ArrayList<>();
        // Gives 0-3, then 10-18 (game 4 also gets 19), for 13 or 14 cells.
        for (int i = 0; i < (game == 4 ? 14 : 13); i++) {
            c.add(i < 4 ? i : 6 + i);
        }
        // Only prizes numbered 10 or above add a cell, namely 10 + p. Games 0 and 1 add none; game
        // 2 adds 20 and 21; game 3 adds 22-25; game 4 adds 26-29.
        for (int p = game * 4; p < game * 4 + 4; p++) {
            if (p >= 10) {
                c.add(10 + p);
            }
        }
        return c.stream().mapToInt(Integer::intValue).toArray();
    }

    static Item item(int kind, int subKind, int x, int y) {
        // Every field not set here stays 0, and spawnIds stays empty.
        Item it = new Item();
        it.kind = kind;
        it.subKind = subKind;
        it.x = x;
        it.y = y;
        return it;
    }

    /** Targets in still slots that pop up at random: each stays `duration` ticks, one every `delay` ticks. */
    static Item row(int kind, int x, int y, int duration, int delay, int fall) {
        // subKind 1 marks still slots; speed, direction and start stay 0.
        Item it = item(kind, 1, x, y);
        it.duration = duration;
        it.delay = delay;
        it.fall = fall;
        return it;
    }

    /** Targets moving along a track (direction 1 right, 2 left): each rises as it passes x = 0. */
    static Item track(int kind, int y, int direction, int duration, int fall) {
        // Starts at x = -40 with speed 1 and start 40; subKind 0 marks a moving track.
        Item it = item(kind, 0, -40, y);
        it.speed = 1;
        it.direction = direction;
        it.start = 40;
        it.duration = duration;
        it.delay = 40;
        it.fall = fall;
        return it;
    }

    /** Twelve levels; 5 and 11 are the special stages. Prizes: game g offers 4g..4g+3 on its first stages. */
    static Level[] levels(int game, int baseScore, int baseShots) {
        // n counts only the normal levels: levels 0-4 give 0-4 and levels 6-10 give 5-9 (level 11
        // is special, so its n is never used).
        Level[] ls = new Level[12];
        for (int i = 0; i < 12; i++) {
            Level l = ls[i] = new Level();
            boolean special = i == 5 || i == 11;
            int n = i < 5 ? i : i - 1;
            // The multiply happens before the divide: with base 1200 and n = 3 the threshold is
            // 1200 + 3600/8 = 1650.
            l.threshold = special ? 100 : baseScore + n * baseScore / 8;
            // The goal is 5n capped at 30, so n = 7 gives 30 rather than 35. Special levels get
            // threshold 100, goal 0, time 20 and 1000 shots.
            l.goal = special ? 0 : Math.min(5 * n, 30);
            l.time = special ? 20 : 40;
            // Only levels 0-3 carry a prize, and target copies it; every other level stores -1.
            l.prize = i < 4 ? game * 4 + i : -1;
            l.target = l.prize;
            l.shots = special ? 1000 : baseShots;
        }
        return ls;
    }

    static void writeGames() throws IOException {
        // Each call writes one .ani file and the three .dat tables for its game index 0-4, and
        // PREFIX picks the table names.
        writeThrowGame(0);
        writeThrowGame(1);
        writeBalloonGame();
        writeRingGame(3);
        writeRingGame(4);
    }

    // Egg toss and ring toss: ThrowActor targets rising on posts.
    // Groups: 0 base, 1 post, 5/49/51/53 idle tricks, 8 state-1 hit, 40 rope,
    // 41-44 target by cell, 45 hit, 46 fly-away, 47/48 ring or splash behind and in front, 50 prop.
    static void writeThrowGame(int game) throws IOException {
        Group[] g = new Group[56];
        g[0] = same(7, box(36, 6, 0x6E4B2A, null), -18, 0, 0);
        g[1] = none();
        g[40] = same(7, empty(), 0, 0, 0);
        // standing targets: one hit, two hits, three hits (frame = 7 - hits left), special
        int[] colours = { 0xE74C3C, 0x3498DB, 0x8E44AD, 0xF1C40F };
        for (int c = 0; c < 4; c++) {
            g[41 + c] = new Group(-15, -30, 0);
            for (int f = 0; f < 7; f++) {
                // Frame f of group 41 + c gets a label only on its last c frames. For c = 1,
                // frames 5 and 6 read "2" and "1"; for c = 2, frames 4-6 read "3", "2", "1".
                // Colour 0 has no label, and colour 3 always shows "*".
                String label = c == 3 ? "*" : c > 0 && f >= 6 - c ? "" + (7 - f) : null;
                g[41 + c].add(disc(30, 30, colours[c], label));
            }
        }
        // rising target: the disc comes up from behind the stand
        g[45] = new Group(-15, -30, 0);
        for (int f = 0; f < 7; f++) {
            BufferedImage rise = new BufferedImage(30, 60, BufferedImage.TYPE_INT_ARGB);
            // The disc is drawn (6 − f)·5 pixels down in a 30×60 frame: at f = 0 it sits in the
            // lower half, and at f = 6 it is at the top.
            rise.createGraphics().drawImage(disc(30, 30, 0xBDC3C7, null), 0, (6 - f) * 5, null);
            g[45].add(rise);
        }
        g[46] = same(7, disc(30, 30, 0xE67E22, null), -15, -30, 1);
        int splash = game == 0 ? 0xFFF59D : 0xF1C40F;
        // Game 0 uses flat discs; game 1 uses rings and shifts the offsets left by 3 and 10
        // pixels.
        g[47] = same(7, game == 0 ? disc(34, 12, splash, null) : ring(40, 12, splash), -17 - 3 * game, -36, 0);
        g[48] = same(7, game == 0 ? disc(20, 8, 0xFFFFFF, null) : ring(40, 12, splash), -10 - 10 * game, -34, 0);
        // The seventh frame of both effects is blank.
        g[47].images.set(6, null);
        g[48].images.set(6, null);
        for (int id : new int[] { 5, 49, 51, 53, 8 }) {
            g[id] = same(7, disc(30, 30, 0x1ABC9C, null), -15, -30, 1);
        }
        g[50] = same(1, box(40, 10, 0x8D6E63, null), -20, 2, 0);
        g[30] = centred(1, ring(14, 14, 0xFF0000));
        g[31] = same(1, box(12, 44, 0x333333, null), 0, -44, 0);
        g[32] = same(1, box(12, 44, 0xFF5722, null), 0, -44, 0);
        // Each game fills only its own ids here; the other game's ids stay null and become empty
        // groups in ani.
        if (game == 0) {
            g[27] = none();
            g[28] = centred(7, disc(10, 14, 0xFFFDE7, null));
            g[29] = fading(6, disc(24, 12, 0xFFF176, null));
        } else {
            g[35] = none();
            g[18] = centred(7, ring(40, 30, 0xF1C40F));
            g[36] = fading(6, ring(40, 14, 0xB7950B));
            g[54] = same(1, box(50, 4, 0xFFFFFF, null), 0, 0, 0);
            g[55] = fading(4, disc(8, 8, 0xFFFFFF, null));
        }
        write(game == 0 ? "egg_toss.ani" : "ring_toss.ani", ani(g));

        Obj[] objs = new Obj[5];
        int[] cells = cells(game);
        for (int s = 0; s < objs.length; s++) {
            Obj r = objs[s] = new Obj();
            r.bounds = new int[] { -15, -30, 30, 30 };
            r.cells = cells;
            r.groups = new int[cells.length * 6];
            for (int f = 0; f < cells.length; f++) {
                // Six ids per cell: 40, 45, a standing-target group, 46, 47, 48. Because the first
                // four cells are 0-3, cell indices 0 and 1 use 41, indices 2 and 3 use 42 and 43,
                // and every later cell uses 44.
                int[] ids = { 40, 45, f < 2 ? 41 : f < 4 ? 40 + f : 44, 46, 47, 48 };
                System.arraycopy(ids, 0, r.groups, f * 6, 6);
            }
            r.spawns = new int[][] { { 1, 2 }, { 1, 2 }, { 1, 2 } };
        }
        // back row 0: a row of five slots, or a moving track of four
        Back[] backs = new Back[5];
        for (int s = 0; s < backs.length; s++) {
            Back b = backs[s] = new Back();
            // Four slots 48 pixels apart, with slot types of 50.
            b.regions = new int[][] { { 0, 0 }, { 48, 0 }, { 96, 0 }, { 144, 0 } };
            b.segments = 4;
            b.length = 320;
            b.types = new int[] { 50, 50, 50, 50 };
        }
        Level[] ls = levels(game, 1200, 25);
        for (int i = 0; i < 12; i++) {
            Level l = ls[i];
            // still row near the bottom, and a row higher up: a moving track in egg toss, still slots in ring toss
            l.items.add(row(0, 48, 230, 80 - 3 * i, 30 - i, 0));
            // Levels 7-11 use kind 3 in the upper row; earlier levels use kind 0.
            int kind = i > 6 ? 3 : 0;
            // Tracks alternate direction with level parity: even levels use 1 and odd levels use
            // 2.
            l.items.add(game == 1 ? row(kind, 48, 150, 70, 40, 0) : track(kind, 150, i % 2 == 0 ? 1 : 2, 200, 0));
        }
        writeGame(game, objs, backs, ls);
    }

    // Balloon pop: Balloon actors.
    // Groups: 0 dart, 20 crosshair, 1-4 balloons by cell, 5 appear, 6 pop, 8/9 small balloon and pop,
    // 10 still balloon, 11 falling balloon, 7/16/18/19 kinds 5, 7 and 9.
    static void writeBalloonGame() throws IOException {
        Group[] g = new Group[21];
        g[0] = centred(4, box(4, 12, 0x5D4037, null));
        g[20] = centred(1, ring(22, 22, 0xFF0000));
        int[] colours = { 0xE74C3C, 0x3498DB, 0x2ECC71, 0xF1C40F };
        for (int c = 0; c < 4; c++) {
            g[1 + c] = centred(2, disc(24, 30, colours[c], null));
        }
        g[5] = new Group(0, 0, 0);
        for (int f = 0; f < 4; f++) {
            g[5].add(disc(8 + 5 * f, 10 + 6 * f, 0xECF0F1, null));
        }
        // The offset is set after the frames, at about half of the last 23×28 frame.
        g[5].dx = -12;
        g[5].dy = -15;
        g[6] = fading(4, disc(30, 30, 0xFFFFFF, "POP"));
        g[8] = centred(2, disc(16, 20, 0xE91E63, null));
        g[9] = fading(3, disc(18, 18, 0xFFFFFF, null));
        g[10] = centred(2, disc(24, 30, 0x9B59B6, null));
        g[11] = centred(2, disc(24, 30, 0xFF8FAB, null));
        for (int id : new int[] { 7, 16, 18, 19 }) {
            g[id] = centred(4, disc(24, 30, 0x95A5A6, null));
        }
        write("balloon_pop.ani", ani(g));

        int[] cells = cells(2);
        Obj[] objs = new Obj[4];
        for (int s = 0; s < objs.length; s++) {
            Obj r = objs[s] = new Obj();
            // Row 1 is the smaller 16×20 balloon; every other row is 24×30.
            r.bounds = s == 1 ? new int[] { -8, -10, 16, 20 } : new int[] { -12, -15, 24, 30 };
            r.cells = cells;
            r.groups = new int[cells.length * 3];
            for (int f = 0; f < cells.length; f++) {
                // Three ids per cell: appear (5), idle, and pop (9 for row 1, otherwise 6). Row
                // 0's idle follows the cell index: indices 0-3 use balloons 1-4, and later cells
                // use 4.
                int idle = s == 1 ? 8 : s == 3 ? 10 : s == 2 ? 11 : 1 + Math.min(f, 3);
                r.groups[f * 3] = 5;
                r.groups[f * 3 + 1] = idle;
                r.groups[f * 3 + 2] = s == 1 ? 9 : 6;
            }
            // phase timings (min, max ticks): picking a digit, holding it, resting
            r.spawns = new int[][] { { 20, 40 }, { 80, 160 }, { 10, 30 } };
        }
        Back[] backs = new Back[4];
        for (int s = 0; s < backs.length; s++) {
            Back b = backs[s] = new Back();
            // Back 3 has four regions at x = 0, 50, 100, 150; the others have eight regions all at
            // (0, 0).
            b.regions = new int[s == 3 ? 4 : 8][];
            for (int i = 0; i < b.regions.length; i++) {
                b.regions[i] = s == 3 ? new int[] { 50 * i, 0 } : new int[] { 0, 0 };
            }
        }
        Level[] ls = levels(2, 1000, 30);
        for (int i = 0; i < 12; i++) {
            Level l = ls[i];
            Item wanderers = item(0, 1, 0, 0);
            // Wanderer count grows every three levels: 4 at levels 0-2, up to 7 at levels 9-11.
            wanderers.countA = 4 + i / 3;
            wanderers.delay = 25;
            l.items.add(wanderers);
            Item still = item(3, 1, 45, 110);
            l.items.add(still);
            Item falling = item(2, 1, 0, 0);
            l.items.add(falling);
        }
        writeGame(2, objs, backs, ls);
    }

    // BB gun and shoot disks: Ring targets.
    // Groups: 0-2 rings by size (frames: edge, half, face), 3-7 centre balls, 29-31/34/35 power-up icons,
    // 33 spare, 2 also the BB gun's decoration, 28 crosshair, 38 or 9 the shot, 10 holder, 11 bullseye.
    static void writeRingGame(int game) throws IOException {
        // Game 3 needs 39 slots so its shot can use id 38; game 4 puts its shot at 9.
        Group[] g = new Group[game == 3 ? 39 : 36];
        int[] sizes = { 40, 34, 24 };
        for (int t = 0; t < 3; t++) {
            int s = sizes[t];
            // Three frames per size: a 4-pixel-high edge, a half-height oval and the full face,
            // centred by -s/2.
            g[t] = new Group(-s / 2, -s / 2, 0).add(disc(s, 4, 0xC0392B, null)).add(disc(s, s / 2, 0xC0392B, null))
                    .add(disc(s, s, 0xC0392B, null));
        }
        int[] balls = { 0xFFFFFF, 0xF1C40F, 0x3498DB, 0x2ECC71, 0x9B59B6 };
        for (int b = 0; b < 5; b++) {
            g[3 + b] = centred(1, disc(10, 10, balls[b], null));
        }
        String[] icons = { "x2", "x3", "x5", "", "", "T", "L", "Q", "", "S" };
        int[] iconIds = { 29, 30, 31, 34, 35 };
        for (int i = 0; i < 5; i++) {
            g[iconIds[i]] = centred(1, disc(16, 16, 0xF39C12, icons[i]));
        }
        g[28] = centred(1, ring(24, 24, 0xFF0000));
        g[game == 3 ? 38 : 9] = centred(2, disc(6, 6, 0x222222, null));
        g[10] = same(1, box(6, 40, 0x6E4B2A, null), -3, 0, 0);
        g[11] = new Group(-75, -75, 0);
        for (int f = 0; f < 4; f++) {
            BufferedImage eye = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB);
            Graphics2D eg = eye.createGraphics();
            int[] radii = { 75, 48, 22 };
            for (int r = 0; r < 3; r++) {
                // Frame 0 highlights no ring; frame f from 1 to 3 paints ring f − 1 yellow.
                // Otherwise rings alternate red, white, red from the outside in, and drawing
                // largest first lets each smaller disc cover the middle of the one before.
                eg.setColor(new Color(r == f - 1 ? 0xF1C40F : (r % 2 == 0 ? 0xE74C3C : 0xFFFFFF)));
                eg.fillOval(75 - radii[r], 75 - radii[r], radii[r] * 2, radii[r] * 2);
            }
            eg.dispose();
            g[11].add(eye);
        }
        write(game == 3 ? "bb_gun.ani" : "shoot_disks.ani", ani(g));

        int[] cells = cells(game);
        Obj[] objs = new Obj[10];
        for (int s = 0; s < objs.length; s++) {
            Obj r = objs[s] = new Obj();
            // a target that is down sits its height below its slot, off the screen
            r.bounds = new int[] { -20, -240, 40, 240 };
            // Row 9 uses only cell 0 and draws group 11; the other rows use the game's cells and
            // group 10.
            r.cells = s == 9 ? new int[] { 0 } : cells;
            r.groups = new int[cells.length];
            for (int f = 0; f < cells.length; f++) {
                r.groups[f] = s == 9 ? 11 : 10;
            }
            r.spawns = new int[][] { { 1, 2 } };
        }
        Back[] backs = new Back[10];
        for (int s = 0; s < backs.length; s++) {
            Back b = backs[s] = new Back();
            b.regions = new int[][] { { 0, 0 }, { 60, 0 }, { 120, 0 }, { 180, 0 } };
            // Every slot carries a collision offset of (0, -50).
            b.collisions = new int[][] { { 0, -50 }, { 0, -50 }, { 0, -50 }, { 0, -50 } };
            b.segments = 4;
            b.length = 320;
        }
        // Back 9 keeps one slot at (0, 0).
        backs[9].regions = new int[][] { { 0, 0 } };
        Level[] ls = levels(game, 1000, 30);
        for (int i = 0; i < 12; i++) {
            Level l = ls[i];
            if (game == 3) {
                // Game 3 has a moving track at y 110 whose direction alternates by level parity,
                // plus a still row near the bottom.
                l.items.add(track(0, 110, i % 2 == 0 ? 1 : 2, 160, 120));
                l.items.add(row(0, 30, 230, 70, 30, 80));
            } else {
                Item split = row(0, 30, 160, 80 - 2 * i, 25, 80);
                // The upper row in game 4 sets bonus only on special levels 5 and 11; its duration
                // falls as 80 − 2i.
                split.bonus = i == 5 || i == 11 ? 1 : 0;
                l.items.add(split);
                l.items.add(row(0, 30, 250, 60, 40, 60));
                l.items.add(item(9, 1, 120, 60));
            }
        }
        writeGame(game, objs, backs, ls);
    }

    // ------------------------------------------------------------------ sounds

    /** Slots 0-4 game tracks, 5 menu music (loops), 6 win, 7 lose: short WAV clips. */
    static void writeSounds() throws IOException {
        int[][] tunes = { { 60, 64 }, { 62, 65 }, { 64, 67 }, { 65, 69 }, { 67, 71 }, { 60, 64, 67, 72, 67, 64 },
                { 60, 64, 67, 72 }, { 67, 64, 60, 55 } };
        Bin b = new Bin();
        b.s16(tunes.length);
        for (int s = 0; s < tunes.length; s++) {
            byte[] wav = wav(tunes[s]);
            // Clip record: byte 4, a 16-bit WAV length, the WAV bytes, then 1, 1, the slot number
            // and a zero short. The two-note clips are 2710 bytes, which fits the length field.
            b.s8(4);
            b.s16(wav.length);
            b.write(wav);
            b.s8(1);
            b.s16(1);
            b.s8(s);
            b.s16(0);
        }
        write("l", b.bytes());
    }

    static byte[] wav(int[] notes) throws IOException {
        // Each note lasts per = 1333 samples at 8000 Hz, about a sixth of a second.
        int rate = 8000, per = rate / 6;
        byte[] pcm = new byte[notes.length * per];
        for (int n = 0; n < notes.length; n++) {
            // Equal-tempered pitch from a MIDI note number: note 69 gives 440 Hz and note 60 about
            // 261.6 Hz.
            double f = 440 * Math.pow(2, (notes[n] - 69) / 12.0);
            for (int i = 0; i < per; i++) {
                // The envelope stays at 1 until the last 400 samples of a note, then ramps down to
                // 1/400 on the final sample so notes don't click.
                double env = Math.min(1, (per - i) / 400.0);
                // The sign of a sine gives a square wave around the unsigned 8-bit midpoint 128,
                // so samples are 78, 128 or 178, scaled by the envelope.
                pcm[n * per + i] = (byte) (128 + 50 * env * Math.signum(Math.sin(2 * Math.PI * f * i / rate)));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeBytes("RIFF");
        // DataOutputStream writes big-endian, so reverseBytes turns each field into WAV's
        // little-endian order; 36 is the header length after this size field, excluding the data.
        d.writeInt(Integer.reverseBytes(36 + pcm.length));
        d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16));
        // PCM format, one channel, 8000 Hz, a byte rate of 8000 (one byte per sample), a block
        // align of 1 and 8 bits per sample.
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeInt(Integer.reverseBytes(rate));
        d.writeInt(Integer.reverseBytes(rate));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 8));
        d.writeBytes("data");
        d.writeInt(Integer.reverseBytes(pcm.length));
        d.write(pcm);
        return bytes.toByteArray();
    }
}
