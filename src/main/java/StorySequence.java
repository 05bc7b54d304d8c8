import java.io.DataInputStream;

public final class StorySequence {

    // Story sections of each game
    public static int sectionsPerGame = 7;

    // Widget showing the story text
    public PagedText text;
    
    // Story sections that have already been shown
    public boolean[] visitedSections = new boolean[39];

    public int narrativeVariant;
    public Animation[] animations;

    public int currentSection;
 
    public StorySequence(int textType, int layoutX, int layoutY) {
        // Story text widget
        this.text = new PagedText(textType);
        this.text.setLayout(layoutX, layoutY);
 
        // Sprite ids of the animations, indexed by the narrative variant
        int[] spriteIds = new int[]{11, 9, 8, 12, 10, 11};
        this.animations = new Animation[spriteIds.length];
 
        for (int i = 0; i < this.animations.length; ++i)
           this.animations[i] = MenuScreen.createSprite(spriteIds[i]);
    }
 
    public final void clear() {
        // Remove any text that is currently displayed
        this.text.clear();
    }
 
    public final boolean isActive() {
		return this.text.entryCount() > 0;
	}

    private String loadNarrativeText(int section) {
        DataInputStream stream = MainCanvas.openResource("/narrative.dat");
        
        // Skip to the offset entry of the requested section
        RandomUtil.skipBytes(stream, 1 + 4 * section);
        
        // Read the section's offset and skip to its data
        int offset = RandomUtil.readInt(stream);
        RandomUtil.skipBytes(stream, offset - (1 + 4 * section + 4));
        
        // Read the animation number.
        this.narrativeVariant = RandomUtil.readByte(stream);
        
        // If the section is not flagged, return null.
        byte flag = RandomUtil.readByte(stream);
        if (!RandomUtil.isFlagSet(flag)) {
           RandomUtil.close(stream);
           return null;
        } else {
           String[] variants;
           switch (section) {
           case 4: // These sections are used whole, without splitting on '|'
           case 10:
           case 11:
           case 17:
           case 18:
           case 24:
           case 25:
           case 31:
           case 32:
           case 38:
              variants = new String[1];
              variants[0] = GameMIDlet.texts[102 + section];
              break;
           default:
              // Other sections hold variants separated by '|'
              variants = GameMIDlet.split(GameMIDlet.texts[102 + section], '|');
           }
           RandomUtil.close(stream);
           
           // Pick one of the variants at random
           return variants[RandomUtil.random(0, variants.length)];
        }
     }

    public final void showSection(int section) {
        String text;
        if((text = this.loadNarrativeText(section)) != null) {
           this.currentSection = section;
           this.markVisited(section);
           this.setMessage(text);
        }
     }

    public final void setMessage(String text) {
        this.text.addEntry(text);
    }
 
    public final boolean advanceAnimation() {
        if(this.text.isPageRevealed()) {
           this.animations[this.narrativeVariant].setFrame(0);
        } else {
           this.animations[this.narrativeVariant].advanceFrame();
        }

        return this.text.advanceText();
     }

    public final Animation currentAnimation() {
        return this.animations[this.narrativeVariant];
    }
 
    public final void markVisited(int section) {
        this.visitedSections[section] = true;
    }
 
    public final boolean isVisited(int section) {
        return this.visitedSections[section];
    }
 
    public static final short introSection(int index) {
        return (short)(4 + index * sectionsPerGame);
    }
 
    public static final short repeatIntroSection(int index) {
        return (short)(5 + index * sectionsPerGame);
    }
 
    public static final short sectionFor(int index, int column) {
        short[] bases = new short[]{9, 6, 7, 8};
        return (short)(bases[column] + index * sectionsPerGame);
    }
 
    public static final short completeSection(int index) {
        return (short)(10 + index * sectionsPerGame);
    }
 }
