/**
 * Looks up display strings in GameMIDlet.texts by id. getLabel upper-cases id 6, getPanelIndex
 * picks 39 or 40 by sound state, and the button and menu helpers map a position to fixed ids, so
 * getMenuLabel(2) reads texts[13]; a position past its table throws.
 */
public final class TextTable {

    public static final String getLabel(int index) {
        String label = GameMIDlet.texts[index];
        if (index == 6) {
            label = label.toUpperCase();
        }
        return label;
    }


    public static final String[] getLabels(int[] ids) {
        String[] labels = new String[ids.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = GameMIDlet.texts[ids[i]];
        }
        return labels;
    }


    public static final int getPanelIndex() {
        return MainCanvas.isSoundOn() ? 39 : 40;
    }


    public static final String getButtonLabel(int index) {
        short[] ids = new short[] {60, 61, 62, 63, 64, 65};
        return GameMIDlet.texts[ids[index]];
    }

    public static final String getMenuLabel(int index) {
        short[] ids = new short[] {11, 12, 13, 14, 15};
        return GameMIDlet.texts[ids[index]];
    }
}
