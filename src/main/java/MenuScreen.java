/*
 * Drives the menu-side interface of a MIDP game: it loads menu images and sprites, then offers
 * update and paint pairs for a sliding message panel, the main menu, a vertical choice list,
 * scrolling text, a ticket gallery, and curtain, roof, neon marquee and stamp effects. All state
 * lives in static fields, so a screen is driven by calling its update method and then its paint
 * method each frame. Motion comes from three shared easing helpers. easeWithMomentum keeps its
 * velocity in the single scrollVelocity field, which the title and the panel share. Key presses
 * are read from MainCanvas, and each handled press is followed by MainCanvas.clearKeys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    public static AnimationLoader menuAni;
    public static StorySequence story;
    public static Animation[] menuItems;
    public static Animation currentItem;
    public static Animation cursorSprite;
    /**
     * Cursor positions as {x, y} pairs, one per entry of menuItems; paintMenuBar indexes both
     * arrays with selectedIndex, so they must keep the same length of six.
     */
    public static short[][] itemPositions;
    public static int selectedIndex;
    public static Image ticketImage;
    public static Image titleImage;
    /**
     * Bottom edge of the title in FixedMath units; paintTitle places the image so that it ends at
     * this y, and draws nothing while the value is 0 or below.
     */
    public static int titleOffsetY;
    public static int titleTarget;
    public static boolean focused;
    /**
     * -1 while no panel is open, 0 for the story panel, 1 or 2 for the two list layouts;
     * updateActiveMode and paintActiveMode switch on it.
     */
    public static int activeMode;
    /**
     * Panel centre y when fully hidden, in FixedMath units.
     */
    public static int hiddenY;
    /**
     * Panel centre y when fully shown, in FixedMath units.
     */
    public static int shownY;
    public static int centerX;
    /**
     * Current panel centre y in FixedMath units, moving between hiddenY and shownY; canAcceptInput
     * also requires it to be above 0.
     */
    public static int panelY;
    public static Animation panelSprite;
    public static Animation frameSprite;
    /**
     * Message id last passed to showModeMessage; updateList checks it for id 10.
     */
    public static int lastMode;
    public static String listTitle;
    public static boolean listCancellable;
    /**
     * Which of the two answers the list arrow points at: fire sets it true, the cancel key sets it
     * false, and updateList recomputes the arrow target from it every frame.
     */
    public static boolean listConfirmed;
    public static int lineGap;
    /**
     * Index of the first wrapped line shown, kept between 0 and listLines.length - visibleLines.
     */
    public static int listScroll;
    /**
     * Lines that fit in the panel; paintList computes it once per wrap and then clamps it to the
     * line count.
     */
    public static int visibleLines;
    /**
     * Wrapped list text; null means paintList must wrap listTitle again on its next call.
     */
    public static String[] listLines;
    public static Image menuBgImage;
    /**
     * When true updateMainMenu slides the menu up into view, otherwise back below the screen.
     */
    public static boolean introDone;
    public static int menuY;
    public static int menuSelection;
    /**
     * Arrow anchor offsets for each main menu entry relative to the menu image; assigned inside
     * paintMainMenu, so it is null until that method has run once.
     */
    public static int[][] menuHitPoints;
    public static int textTopY;
    public static int textWidth;
    public static int textAreaHeight;
    public static int textScroll;
    public static int textVisibleLines;
    public static String[] textLines;
    public static int textGap;
    public static Image roofImage;
    public static Image curtainImage;
    /**
     * Bottom edge of the roof strip in pixels; 0 means the roof is fully above the screen.
     */
    public static int roofY;
    /**
     * How far each curtain half has slid in from its side; screenWidth / 2 means the halves meet
     * at the centre.
     */
    public static int curtainX;
    public static int headingY;
    public static boolean curtainOpen;
    public static Image neonImage;
    public static int neonY;
    /**
     * Pixels the neon text has moved left from the right screen edge.
     */
    public static int neonScroll;
    /**
     * Current ticket, 0 to 19; updateTicket wraps it at both ends.
     */
    public static int ticketIndex;
    public static Animation ticketSprite;
    /**
     * Spacing between neighbouring tickets and the start offset of a ticket slide. Being static
     * final and built from screenWidth, it needs the screen size known before this class is first
     * used.
     */
    public static final int ticketSwing = MainCanvas.screenWidth / 2 + 30;
    /**
     * Horizontal offset of the ticket row, eased back to 0 in paintTicket after each slide.
     */
    public static int ticketOffset;
    /**
     * Maximum stamp scatter in pixels in each direction.
     */
    public static int scatterRange;
    public static Animation stampSprite;
    /**
     * Number of stamp replays still to run; isStampDone needs it at 0 or below.
     */
    public static int stampTimer;
    public static int stampDx;
    public static int stampDy;
    public static int choiceSelected;
    public static String[] choiceLabels;
    /**
     * Current y of each choice bar in FixedMath units.
     */
    public static int[] choiceTops;
    /**
     * Per-bar velocity used by easeArrayValue, in the same units as choiceTops.
     */
    public static int[] choiceVelocities;
    public static int choiceGap;
    /**
     * Pixel y of the first bar's resting position; choiceY adds one bar pitch per index.
     */
    public static int choiceStartY;
    public static Image backdropImage;
    public static Animation backdropSprite;
    public static Image choiceBarImage;
    /**
     * Distance in pixels of the two vertical divider lines from the screen centre.
     */
    public static int curtainHalfWidth;
    /**
     * Twelve sprites: the first six double as main menu and choice markers, the second six are
     * built from the same ids.
     */
    public static Animation[] choiceSprites;
    public static Animation[] confirmSprites;
    /**
     * Index of the choice confirmed with the soft key, or -1 while none is.
     */
    public static int choiceChosen;
    /**
     * Index of the confirm sprite chosen, or -1 while none is; updateList takes input only while
     * it is -1.
     */
    public static int confirmChosen;
    public static Animation slideSprite;
    /**
     * Current y of the sliding sprite, starting at the screen bottom.
     */
    public static int slideY;
    public static Animation arrowSprite;
    /**
     * Drawn arrow position in pixels, eased toward arrowTarget by smoothArrows.
     */
    public static int[] arrowPos;
    public static int[] arrowTarget;
    /**
     * Set once the first choice bar has settled; until then the soft key is ignored and the arrow
     * stays put.
     */
    public static boolean choiceReady;
    public static Image arrowVerImage;
    public static Image arrowHorImage;
    /**
     * Lowest y for the neon strip's text baseline area, set by computeNeonLimit.
     */
    public static int neonLimitY;
    /**
     * Velocity shared by every easeWithMomentum call; the title and the panel both use it, and
     * setActiveMode resets it to 0.
     */
    public static int scrollVelocity;

    /**
     * Builds a screen-sized backdrop by copying menu_bg.png side by side along y = 0, screenWidth
     * / tileWidth + 1 times so the last copy covers any remainder; a 240-pixel screen with a
     * 100-pixel tile gets three copies ending at x = 300. Anchor 20 is the MIDP TOP|LEFT value.
     */
    public static final void loadMenuBackdrop()
    {
        Image image = MainCanvas.loadImage("/menu_bg.png");
        backdropImage = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        for (int i = 0; i < backdropImage.getWidth() / image.getWidth() + 1; i++)
        {
            backdropImage.getGraphics().drawImage(image, i * image.getWidth(), 0, 20);
        }
    }

    /**
     * Loads every menu image; the paint methods here dereference these fields without null checks,
     * so this must run first. The curtain half is prebuilt at half the screen width by tiling
     * curtain.png like the backdrop, and the main menu picture depends on portalEnabled, matching
     * the six- or five-entry layout in paintMainMenu. It also stores the two digit font images on
     * GameMIDlet.
     */
    public static final void loadImages()
    {
        loadMenuBackdrop();
        choiceBarImage = MainCanvas.loadImage("/menuitem2.png");
        titleImage = MainCanvas.loadImage("/title.png");
        menuBgImage = MainCanvas.loadImage(MainCanvas.portalEnabled ? "/main_menu2.png" : "/main_menu1.png");
        arrowVerImage = MainCanvas.loadImage("/arrow_ver.png");
        arrowHorImage = MainCanvas.loadImage("/arrow_hor.png");
        roofImage = MainCanvas.loadImage("/roof.png");
        Image image = MainCanvas.loadImage("/curtain.png");
        curtainImage = Image.createImage(MainCanvas.screenWidth / 2, image.getHeight());
        for (int i = 0; i < MainCanvas.screenWidth / 2 / image.getWidth() + 1; i++)
        {
            curtainImage.getGraphics().drawImage(image, i * image.getWidth(), 0, 20);
        }
        ticketImage = MainCanvas.loadImage("/ticket.png");
        neonImage = MainCanvas.loadImage("/neon_light.png");
        GameMIDlet.lowTimeDigitsImage = MainCanvas.loadImage("/font_number-0.png");
        GameMIDlet.digitsImage = MainCanvas.loadImage("/font_number-1.png");
    }

    /**
     * Each call builds a separate Animation over the shared menuAni set, so loadSprites must have
     * loaded menuAni first.
     */
    public static final Animation createSprite(int index)
    {
        return new Animation(menuAni, index);
    }

    /**
     * Creates the six menu bar sprites in the order of the id list, so menuItems[i] pairs with
     * itemPositions[i], then the cursor sprite.
     */
    public static final void loadItemSprites()
    {
        byte[] ids;
        menuItems = new Animation[(ids = new byte[] { 20, 16, 17, 18, 21, 19 }).length];
        for (int i = 0; i < menuItems.length; i++)
        {
            menuItems[i] = createSprite(ids[i]);
        }

        cursorSprite = createSprite(22);
    }

    /**
     * Loads ui.ani before any createSprite call, since each one reads menuAni. All twelve choice
     * sprites and both confirm sprites have loops cleared; updateSlide waits for isLastFrame on
     * them.
     */
    public static final void loadSprites()
    {
        menuAni = MainCanvas.loadAnimations("/ui.ani");
        arrowSprite = createSprite(7);
        backdropSprite = createSprite(25);
        choiceSprites = new Animation[12];
        for (int i = 0; i < 6; i++)
        {
            choiceSprites[i] = createSprite(i);
            choiceSprites[i].loops = false;
        }

        for (int i = 0; i < 6; i++)
        {
            choiceSprites[i + 6] = createSprite(i);
            choiceSprites[i + 6].loops = false;
        }

        confirmSprites = new Animation[2];
        for (int i = 0; i < confirmSprites.length; i++)
        {
            confirmSprites[i] = createSprite(i);
            confirmSprites[i].loops = false;
        }

        loadItemSprites();
        slideSprite = createSprite(6);
        panelSprite = createSprite(14);
        frameSprite = createSprite(15);
        createSprite(13);
        ticketSprite = createSprite(23);
        stampSprite = createSprite(24);
    }

    /**
     * Sets the lowest y for the neon strip: one font-3 line plus one pixel above the screen
     * bottom. Call it before updateNeon, whose target would otherwise be computed from 0.
     */
    public static final void computeNeonLimit()
    {
        neonLimitY = MainCanvas.screenHeight - BitmapFont.glyphAdvanceOf(3) - 1;
    }

    /**
     * Opens the story panel only when the story is active: resets its text to the first entry,
     * switches to mode 0, which parks the panel at hiddenY, and focuses it so it eases down.
     */
    public static final void showStory()
    {
        if (story.isActive())
        {
            story.text.showFirstEntry();
            setActiveMode(0);
            listSlideX(true);
        }
    }

    /**
     * selectedIndex must be 0 to 5, the size of menuItems and itemPositions.
     */
    public static final void selectItem(int index)
    {
        selectedIndex = index;
        currentItem = menuItems[selectedIndex];
    }

    /**
     * Draws the current item sprite at the origin, the cursor at that item's itemPositions pair
     * and the item's button label centred at y 25. Both sprites advance once per call, so their
     * animation speed follows the paint rate.
     */
    public static final void paintMenuBar(Graphics graphics)
    {
        MainCanvas.resetClip(graphics);
        currentItem.drawFrame(graphics, 0, 0);
        currentItem.advanceFrame();
        cursorSprite.drawFrame(graphics, itemPositions[selectedIndex][0], itemPositions[selectedIndex][1]);
        cursorSprite.advanceFrame();
        GameMIDlet.drawCenteredText(2, TextTable.getButtonLabel(selectedIndex), 25, (short)0);
    }

    /**
     * The label starts 2 pixels right of the ticket and is vertically centred on it: for a
     * 30-pixel ticket and a 12-pixel glyph advance it sits (30 - 12) >> 1 = 9 pixels below y.
     */
    public static final void paintLabeledTicket(Graphics graphics, int x, int y, int fontId, String label)
    {
        MainCanvas.resetClip(graphics);
        graphics.drawImage(ticketImage, x, y, 20);
        GameMIDlet.drawText(fontId, label, x + ticketImage.getWidth() + 2, y + (ticketImage.getHeight() - BitmapFont.glyphAdvanceOf(fontId) >> 1), (short)0);
    }

    /**
     * Takes a pixel y and stores it in FixedMath units for updateTitle.
     */
    public static final void setTitleTarget(int target)
    {
        titleTarget = FixedMath.toFixed(target);
    }

    /**
     * Uses the shared scrollVelocity, so calling this in the same frames as the panel easing mixes
     * the two motions.
     */
    public static final void updateTitle()
    {
        titleOffsetY = easeWithMomentum(titleOffsetY, titleTarget);
    }

    /**
     * Skips drawing until the title has moved below the top edge.
     */
    public static final void paintTitle(Graphics graphics)
    {
        if (titleOffsetY > 0)
        {
            MainCanvas.resetClip(graphics);
            // Shift binds after the subtraction, so this centres the image horizontally.
            int x = MainCanvas.screenWidth - titleImage.getWidth() >> 1;
            int y = FixedMath.toInt(titleOffsetY) - titleImage.getHeight();
            graphics.drawImage(titleImage, x, y, 20);
            // Two dividers hang from the top of the screen down to the title's top edge, 40 pixels
            // either side of the centre.
            paintDivider(graphics, MainCanvas.screenWidth / 2 - 40, 0, y);
            paintDivider(graphics, MainCanvas.screenWidth / 2 + 40, 0, y);
        }
    }

    /**
     * Runs when the class is first used and reads MainCanvas.screenWidth and screenHeight, so the
     * screen size must be set before then. Positions built from them (shownY, centerX, textWidth,
     * textAreaHeight, menuY, neonY, slideY) never follow a later size change.
     */
    static
    {
        itemPositions = new short[][]
        {
            {
                17, 149
            }, {
                20, 70
            }, {
                79, 34
            }, {
                166, 40
            }, {
                197, 120
            }, {
                146, 175
            }
        };
        selectedIndex = 0;
        ticketImage = null;
        titleImage = null;
        titleOffsetY = 0;
        titleTarget = 0;
        focused = false;
        activeMode = -1;
        // With the panel 160 tall, a centre at -68 puts its top at -148.
        hiddenY = FixedMath.toFixed(-68);
        shownY = FixedMath.toFixed(MainCanvas.screenHeight / 2 + 20);
        centerX = FixedMath.toFixed(MainCanvas.screenWidth >> 1);
        panelY = hiddenY;
        panelSprite = null;
        frameSprite = null;
        lastMode = -1;
        listTitle = null;
        listCancellable = false;
        listConfirmed = false;
        lineGap = 10;
        listScroll = 0;
        visibleLines = 0;
        listLines = null;
        menuBgImage = null;
        introDone = false;
        // Starting at the screen height keeps the main menu below the screen until introDone is
        // set.
        menuY = MainCanvas.screenHeight;
        menuSelection = 0;
        textTopY = 140;
        textWidth = MainCanvas.screenWidth * 3 / 4 + 20;
        textAreaHeight = MainCanvas.screenHeight / 2 - 10;
        textScroll = 0;
        textVisibleLines = 0;
        textLines = null;
        textGap = 2;
        roofImage = null;
        curtainImage = null;
        roofY = 0;
        curtainX = 0;
        headingY = 50;
        curtainOpen = false;
        neonImage = null;
        neonY = MainCanvas.screenHeight;
        neonScroll = 0;
        ticketIndex = 0;
        scatterRange = 30;
        stampSprite = null;
        stampTimer = 0;
        stampDx = 0;
        stampDy = 0;
        choiceSelected = 0;
        choiceLabels = null;
        choiceTops = null;
        choiceVelocities = null;
        choiceGap = 5;
        choiceStartY = 0;
        backdropImage = null;
        backdropSprite = null;
        choiceBarImage = null;
        curtainHalfWidth = 65;
        choiceSprites = null;
        confirmSprites = null;
        choiceChosen = -1;
        confirmChosen = -1;
        slideSprite = null;
        slideY = MainCanvas.screenHeight;
        arrowSprite = null;
        // Both vectors are allocated once here and then changed only through their components.
        arrowPos = Vec2.newVec2();
        arrowTarget = Vec2.newVec2();
        choiceReady = false;
        arrowVerImage = null;
        arrowHorImage = null;
        neonLimitY = 0;
        scrollVelocity = 0;
    }
    /**
     * Switches mode and restarts the panel from hiddenY with zero velocity so it eases in from
     * above. Focus is not set here, so callers follow it with listSlideX(true).
     */
    public static final void setActiveMode(int mode) {
        MenuScreen.activeMode = mode;
        MenuScreen.panelY = MenuScreen.hiddenY;
        MenuScreen.scrollVelocity = 0;
    }

    /**
     * Sets focus only. updateActiveMode reads it each frame and moves the panel toward shownY when
     * it is true, or back to hiddenY, which ends the mode, when it is false.
     */
    public static final void listSlideX(final boolean focused) {
        MenuScreen.focused = focused;
    }

    /**
     * Nulling listLines makes paintList wrap the next list's text afresh.
     */
    public static final void clearMode() {
        MenuScreen.activeMode = -1;
        MenuScreen.listLines = null;
    }

    /**
     * Per-frame panel logic: it eases the panel in while focused, or slides it out while unfocused
     * and, on arrival, ends the mode and notifies GameScreen. It then runs the mode's own update,
     * whose true result unfocuses the panel. Returns whether a mode is still active afterwards.
     */
    public static final boolean updateActiveMode() {
        if (MenuScreen.activeMode == -1) {
            return false;
        }
        if (MenuScreen.focused) {
            MenuScreen.panelY = easeWithMomentum(MenuScreen.panelY, MenuScreen.shownY);
        }
        else {
            // Keys are cleared every frame while the panel leaves, so no press reaches other
            // screens during the slide-out.
            MainCanvas.clearKeys();
            if (MenuScreen.panelY > MenuScreen.hiddenY) {
                // Moves up by passThrough(toFixed(35)) per frame. stepToward snaps to the target
                // once within one step, so the equality test below is always reached.
                MenuScreen.panelY = stepToward(MenuScreen.panelY, MenuScreen.hiddenY, MainCanvas.passThrough(FixedMath.toFixed(35)));
                if (MenuScreen.panelY == MenuScreen.hiddenY) {
                    final int mode = MenuScreen.activeMode;
                    // The mode is cleared before the callback, so a callback that opens a new
                    // panel keeps its mode, and the switch below then runs for that new mode.
                    clearMode();
                    if (mode == 0) {
                        GameScreen.instance.canLeaveMode();
                    }
                    else if (mode == 1 || mode == 2) {
                        GameScreen.instance.onModeAnswer();
                    }
                }
            }
        }
        // A true result from the story or list update starts the slide-out by unfocusing the
        // panel.
        switch (MenuScreen.activeMode) {
            case 0: {
                if (MenuScreen.story != null && MenuScreen.story.advanceAnimation()) {
                    listSlideX(false);
                    break;
                }
                break;
            }
            case 1:
            case 2: {
                if (updateList()) {
                    listSlideX(false);
                    break;
                }
                break;
            }
        }
        return MenuScreen.activeMode != -1;
    }

    /**
     * Draws nothing until the sprites are loaded and a mode is active. Mode 0 draws the story
     * animation, its frame and a filled text box; modes 1 and 2 draw the panel sprite and the list
     * text.
     */
    public static final void paintActiveMode(final Graphics g) {
        if (MenuScreen.panelSprite == null || MenuScreen.activeMode == -1) {
            return;
        }
        final int x = FixedMath.toInt(MenuScreen.centerX);
        final int panelTop = panelTop();
        // Dividers run from the screen top to 20 pixels below the panel top, and only while the
        // panel is below its hidden position.
        if (MenuScreen.panelSprite != null && MenuScreen.panelY > MenuScreen.hiddenY) {
            MainCanvas.resetClip(g);
            paintDividers(g, 0, panelTop + 20);
            paintDividers(g, 0, panelTop + 20);
        }
        switch (MenuScreen.activeMode) {
            case 0: {
                MenuScreen.story.currentAnimation().drawFrame(g, x, panelTop);
                MenuScreen.frameSprite.drawFrame(g, x, panelTop);
                // The text box is 118 wide, centred on x (x - 59 to x + 59), starts 18 below the
                // panel top and is 128 tall; the story text is inset by 2 pixels.
                final int boxX = x - 59;
                final int boxY = panelTop + 18;
                g.setColor(167639);
                g.fillRect(boxX, boxY, 118, 128);
                MenuScreen.story.text.draw(g, boxX + 2, boxY + 2);
                break;
            }
            case 1:
            case 2: {
                MenuScreen.panelSprite.drawFrame(g, x, panelTop);
                paintList(g, MenuScreen.activeMode);
                break;
            }
        }
    }

    /**
     * Restricts drawing to the panel rectangle so wrapped lines cannot spill outside it.
     */
    public static final void clipPanel(final Graphics g) {
        g.setClip(panelLeft(), panelTop(), panelWidth(), panelHeight());
    }

    /**
     * Panel is centred on centerX: for a 240-pixel screen the centre is 120 and the left edge 120
     * - 65 = 55.
     */
    public static final int panelLeft() {
        return FixedMath.toInt(MenuScreen.centerX) - (panelWidth() >> 1);
    }

    /**
     * Panel is centred vertically on panelY, so its top is 80 pixels above that centre.
     */
    public static final int panelTop() {
        return FixedMath.toInt(MenuScreen.panelY) - (panelHeight() >> 1);
    }

    public static final int panelWidth() {
        return 130;
    }

    public static final int panelHeight() {
        return 160;
    }

    /**
     * Prepares a fresh list panel: scroll at 0, no answer yet, and the confirm sprites reset
     * through resetSlide(true), which also parks the arrow below the screen. setActiveMode then
     * puts the panel at hiddenY, and focus makes it ease down. listLines is not rebuilt here;
     * paintList rebuilds it only after clearMode has nulled it.
     */
    public static final void showList(final String listTitle, final boolean listCancellable, final int mode) {
        MenuScreen.listTitle = listTitle;
        MenuScreen.listScroll = 0;
        MenuScreen.listConfirmed = false;
        MenuScreen.listCancellable = listCancellable;
        resetSlide(true);
        setActiveMode(mode);
        listSlideX(true);
    }

    /**
     * Defaults to layout 1, the vertical answer pair.
     */
    public static final void showList(final String text, final boolean cancellable) {
        showList(text, cancellable, 1);
    }

    /**
     * Maps a message id to a label and opens it. Ids 4, 8 and 9 cannot be cancelled, 3 and 7 share
     * label 59, 10 opens only in demo mode with the message for the current language, and 11 uses
     * layout 2. Other ids open nothing but are still stored in lastMode.
     */
    public static final void showModeMessage(final int lastMode) {
        MenuScreen.lastMode = lastMode;
        switch (MenuScreen.lastMode) {
            case 0: {
                showList(TextTable.getLabel(37), true);
                break;
            }
            case 1: {
                showList(TextTable.getLabel(58), true);
                break;
            }
            case 2: {
                showList(TextTable.getLabel(54), true);
                break;
            }
            case 3: {
                showList(TextTable.getLabel(59), true);
                break;
            }
            case 4: {
                showList(TextTable.getLabel(56), false);
                break;
            }
            case 5: {
                showList(TextTable.getLabel(55), true);
                break;
            }
            case 6: {
                showList(TextTable.getLabel(96), true);
                break;
            }
            case 7: {
                showList(TextTable.getLabel(59), true);
                break;
            }
            case 8: {
                showList(TextTable.getLabel(92), false);
                break;
            }
            case 9: {
                showList(TextTable.getLabel(93), false);
                break;
            }
            case 10: {
                if (GameMIDlet.demoMode) {
                    showList(GameMIDlet.demoMessages[GameMIDlet.currentLanguage], true);
                    break;
                }
                break;
            }
            case 11: {
                showList(TextTable.getLabel(10), true, 2);
                break;
            }
        }
    }

    /**
     * Input waits until the panel is focused, its centre is below the top edge and the shared
     * velocity has dropped below one FixedMath unit.
     */
    public static final boolean canAcceptInput() {
        return MenuScreen.focused && MenuScreen.panelY > 0 && FixedMath.toInt(MenuScreen.scrollVelocity) < 1;
    }

    /**
     * Handles one frame of list input and reports whether the list is finished. Scroll keys move
     * the text, fire records a positive answer and cancel a negative one, and two other keys are
     * swallowed per layout. It also finishes once updateSlide sees the chosen sprite complete.
     */
    public static final boolean updateList() {
        boolean done = false;
        if (canAcceptInput()) {
            // The arrow eases toward its target only in frames that accept input.
            smoothArrows();
            // keys that are swallowed without effect in the current mode
            int blockedKey = -1;
            int blockedKeyAlt = -1;
            if (MenuScreen.activeMode == 2) {
                blockedKey = 8;
                blockedKeyAlt = 4;
            }
            if (MenuScreen.activeMode == 1) {
                blockedKey = 1;
                blockedKeyAlt = 2;
            }
            // Answer keys are read only while no confirm sprite has been chosen.
            if (MenuScreen.confirmChosen == -1) {
                scrollListInput();
                if (MainCanvas.isKeyDown(blockedKey)) {
                    MainCanvas.clearKeys();
                }
                else if (MainCanvas.isKeyDown(blockedKeyAlt)) {
                    MainCanvas.clearKeys();
                }
                else if (MainCanvas.isFireHeld(true)) {
                    MenuScreen.listConfirmed = true;
                    // For message 10 without demoAvailable, fire still records the answer but does
                    // not finish the list.
                    done = !(MenuScreen.lastMode == 10 && !GameMIDlet.demoAvailable);
                    MainCanvas.clearKeys();
                }
                else if (MainCanvas.isKeyDown(2048) && MenuScreen.listCancellable) {
                    MenuScreen.listConfirmed = false;
                    done = true;
                    MainCanvas.clearKeys();
                }
            }
            // Layout 2 places the two answers side by side on one row, so only x changes with
            // listConfirmed; layout 1 stacks them, so only y changes.
            if (MenuScreen.activeMode == 2) {
                Vec2.setComponents(MenuScreen.arrowTarget, labelX(MenuScreen.listConfirmed) - MenuScreen.lineGap, listHintTopY());
            }
            if (MenuScreen.activeMode == 1) {
                Vec2.setComponents(MenuScreen.arrowTarget, listLabelX() - MenuScreen.lineGap, listHintY(MenuScreen.listConfirmed));
            }
        }
        // Runs whether or not input is accepted; on completion the choice sprites are reset and
        // the list is reported finished.
        if (updateSlide()) {
            resetSlide(false);
            done = true;
        }
        return done;
    }

    /**
     * Key 1 scrolls back one line and key 2 forward one line, within 0 to listLines.length -
     * visibleLines. paintList clamps visibleLines to the line count, so that upper bound is never
     * negative.
     */
    public static final void scrollListInput() {
        if (MainCanvas.isKeyDown(1)) {
            if (MenuScreen.listScroll > 0) {
                --MenuScreen.listScroll;
            }
            MainCanvas.clearKeys();
        }
        else if (MainCanvas.isKeyDown(2)) {
            if (MenuScreen.listScroll < MenuScreen.listLines.length - MenuScreen.visibleLines) {
                ++MenuScreen.listScroll;
            }
            MainCanvas.clearKeys();
        }
    }

    /**
     * Wraps the text on its first call after clearMode, draws the visible lines inside the panel
     * clip, and adds scroll arrows when the text overflows.
     */
    public static final void paintList(final Graphics graphics, final int mode) {
        if (MenuScreen.panelSprite == null || MenuScreen.listTitle == null) {
            return;
        }
        final int panelTop = panelTop();
        clipPanel(graphics);
        // This is a reference comparison: only the exact string returned for label 37 selects the
        // smaller font 1.
        final boolean smallFont = MenuScreen.listTitle == TextTable.getLabel(37);
        final int font = smallFont ? 1 : 3;
        final int wrapWidth = panelWidth() - 20;
        final int textHeight = panelHeight() - 30;
        if (MenuScreen.listLines == null) {
            // Wraps to 110 pixels and fits lines into 130; with a 11-pixel glyph advance and a gap
            // of 2 that gives 130 / 13 = 10 visible lines.
            MenuScreen.listLines = GameMIDlet.wrapText(font, MenuScreen.listTitle, wrapWidth);
            MenuScreen.visibleLines = textHeight / (BitmapFont.glyphAdvanceOf(font) + MenuScreen.textGap);
        }
        // The unclamped count is kept so arrows appear only when the text has more lines than fit.
        final int visibleLines = MenuScreen.visibleLines;
        if (MenuScreen.visibleLines > MenuScreen.listLines.length) {
            MenuScreen.visibleLines = MenuScreen.listLines.length;
        }
        for (int i = 0; i < MenuScreen.visibleLines; ++i) {
            GameMIDlet.drawCenteredText(font, MenuScreen.listLines[MenuScreen.listScroll + i], panelTop + 20 + i * (BitmapFont.glyphAdvanceOf(font) + MenuScreen.textGap), (short)0);
        }
        if (MenuScreen.listLines.length > visibleLines) {
            MainCanvas.resetClip(graphics);
            // Top arrow uses variant 0 at the first line and 2 otherwise; the bottom one uses 1 on
            // the last page and 3 otherwise. They sit just above the first line and just below
            // panelTop + 140.
            paintArrowVer(graphics, (MenuScreen.listScroll == 0) ? 0 : 2, MainCanvas.screenWidth >> 1, panelTop + 20 - arrowVerHeight() - MenuScreen.textGap);
            paintArrowVer(graphics, (MenuScreen.listScroll == MenuScreen.listLines.length - MenuScreen.visibleLines) ? 1 : 3, MainCanvas.screenWidth >> 1, panelTop + 140 + MenuScreen.textGap);
        }
    }

    /**
     * Centres label 25 on the panel centre, measured in font 1.
     */
    public static final int listLabelX() {
        final int x = FixedMath.toInt(MenuScreen.centerX);
        return x - BitmapFont.stringWidth(1, TextTable.getLabel(25)) / 2;
    }

    /**
     * A confirmed answer sits at the fixed left position panelLeft + 25; otherwise x is
     * right-aligned with a 5-pixel margin using the width of label 26, or label 30 when the title
     * is label 37.
     */
    public static final int labelX(final boolean confirmed) {
        String label = TextTable.getLabel(26);
        if (MenuScreen.listTitle == TextTable.getLabel(37)) {
            label = TextTable.getLabel(30);
        }
        if (confirmed) {
            return panelLeft() + 5 + 20;
        }
        return panelLeft() + panelWidth() - BitmapFont.stringWidth(1, label) - 5;
    }

    /**
     * Hint rows are measured up from the panel bottom: with a 10-pixel glyph advance the offset is
     * 22, doubled to 44 for the confirmed row, which therefore sits higher.
     */
    public static final int listHintY(final boolean confirmed) {
        int offset = BitmapFont.glyphAdvanceOf(1) + 12;
        if (confirmed) {
            offset *= 2;
        }
        return panelTop() + panelHeight() - offset;
    }

    /**
     * Same offset as the unconfirmed row of listHintY, used for the single row of layout 2.
     */
    public static final int listHintTopY() {
        final int offset = BitmapFont.glyphAdvanceOf(1) + 12;
        return panelTop() + panelHeight() - offset;
    }

    /**
     * Depends on menuHitPoints, which paintMainMenu assigns, so the menu must be painted before it
     * is updated.
     */
    public static final int menuItemCount() {
        return MenuScreen.menuHitPoints.length;
    }

    /**
     * Slides the menu, points the arrow at the selected entry and reads navigation keys. It needs
     * menuHitPoints from a previous paintMainMenu call.
     */
    public static final void updateMainMenu() {
        if (MenuScreen.introDone) {
            // The menu moves 30 pixels per frame until its bottom meets the screen bottom.
            MenuScreen.menuY = stepToward(MenuScreen.menuY, MainCanvas.screenHeight - MenuScreen.menuBgImage.getHeight(), 30);
        }
        else {
            MenuScreen.menuY = stepToward(MenuScreen.menuY, MainCanvas.screenHeight, 30);
        }
        // The menu image is centred horizontally; the arrow target is the image's left edge plus
        // the entry's hit point.
        final int x = MainCanvas.screenWidth - MenuScreen.menuBgImage.getWidth() >> 1;
        Vec2.setComponents(MenuScreen.arrowTarget, x + MenuScreen.menuHitPoints[MenuScreen.menuSelection][0], MenuScreen.menuY + MenuScreen.menuHitPoints[MenuScreen.menuSelection][1]);
        // Selection wraps: with five entries, key 2 from entry 4 gives 0 and key 1 from 0 gives 4.
        // The soft key records the choice in choiceChosen, after which navigation stops.
        if (MenuScreen.choiceChosen == -1) {
            if (MainCanvas.isKeyDown(2)) {
                if (++MenuScreen.menuSelection > menuItemCount() - 1) {
                    MenuScreen.menuSelection = 0;
                }
                MainCanvas.clearKeys();
            }
            else if (MainCanvas.isKeyDown(1)) {
                if (--MenuScreen.menuSelection < 0) {
                    MenuScreen.menuSelection = menuItemCount() - 1;
                }
                MainCanvas.clearKeys();
            }
            else if (MainCanvas.isSoftKeyDown()) {
                MenuScreen.choiceChosen = MenuScreen.menuSelection;
                MainCanvas.clearKeys();
            }
        }
        smoothArrows();
    }

    public static final void paintChoices(final Graphics graphics) {
        paintChoiceList(graphics, false);
    }

    /**
     * Draws the menu image at menuY with one label and one marker sprite per entry, five entries
     * or six when portalEnabled. It assigns menuHitPoints, which the update side reads.
     */
    public static final void paintMainMenu(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        if (GameMIDlet.demoMode) {
            GameMIDlet.drawText(3, "DEMO", 1, 1, (short)0);
        }
        final int x = MainCanvas.screenWidth - MenuScreen.menuBgImage.getWidth() >> 1;
        graphics.drawImage(MenuScreen.menuBgImage, x, MenuScreen.menuY, 20);
        // The extra entry with portalEnabled is label 9, inserted before the last label.
        int count = 5;
        if (MainCanvas.portalEnabled) {
            count++;
        }
        final int[] offsetsY = new int[count];
        final int[] offsetsX = new int[count];
        final String[] labels = new String[count];
        if (MainCanvas.portalEnabled) {
            offsetsY[0] = 18;
            offsetsY[1] = 46;
            offsetsY[2] = 75;
            offsetsY[3] = 105;
            offsetsY[4] = 137;
            offsetsY[5] = 162;
            offsetsX[0] = -5;
            offsetsX[1] = 0;
            offsetsX[2] = -4;
            offsetsX[3] = 2;
            offsetsX[4] = 0;
            offsetsX[5] = 0;
            labels[0] = TextTable.getLabel(3);
            labels[1] = TextTable.getLabel(2);
            labels[2] = TextTable.getLabel(4);
            labels[3] = TextTable.getLabel(1);
            labels[4] = TextTable.getLabel(9);
            labels[5] = TextTable.getLabel(5);
        }
        else {
            offsetsY[0] = 17;
            offsetsY[1] = 52;
            offsetsY[2] = 87;
            offsetsY[3] = 120;
            offsetsY[4] = 154;
            offsetsX[0] = -5;
            offsetsX[1] = 4;
            offsetsX[2] = -12;
            offsetsX[3] = 0;
            offsetsX[4] = -4;
            labels[0] = TextTable.getLabel(3);
            labels[1] = TextTable.getLabel(2);
            labels[2] = TextTable.getLabel(4);
            labels[3] = TextTable.getLabel(1);
            labels[4] = TextTable.getLabel(5);
        }
        // Each label is centred on the screen, nudged by its offsetsX value, and placed offsetsY
        // pixels below the menu top.
        for (int i = 0; i < labels.length; ++i) {
            GameMIDlet.drawText(1, labels[i], offsetsX[i] + (MainCanvas.screenWidth - BitmapFont.stringWidth(1, labels[i])) / 2, MenuScreen.menuY + offsetsY[i], (short)0);
        }
        // The two tables have five and six rows to match the label counts of the two layouts.
        final int[][] hitPoints = { { 130, 21 }, { 19, 53 }, { 130, 89 }, { 10, 124 }, { 136, 159 } };
        final int[][] hitPointsWide = { { 157, 17 }, { 25, 44 }, { 165, 74 }, { 38, 114 }, { 175, 132 }, { 42, 168 } };
        MenuScreen.menuHitPoints = MainCanvas.portalEnabled ? hitPointsWide : hitPoints;
        for (int i = 0; i < MenuScreen.menuHitPoints.length; ++i) {
            // The first five or six choice sprites serve as entry markers at the hit points.
            MenuScreen.choiceSprites[i].drawFrame(graphics, x + MenuScreen.menuHitPoints[i][0], MenuScreen.menuY + MenuScreen.menuHitPoints[i][1]);
        }
        // The arrow is hidden while a panel is open over the menu.
        if (MenuScreen.activeMode == -1) {
            paintArrows(graphics);
        }
    }

    /**
     * Wraps with font 3 to textWidth and fits as many lines as the area holds: with a 150-pixel
     * area and a 12-pixel advance, 150 / 14 = 10 lines, fewer if the text is shorter.
     */
    public static final void showText(final String s) {
        MenuScreen.textLines = GameMIDlet.wrapText(3, s, MenuScreen.textWidth);
        MenuScreen.textVisibleLines = Math.min(MenuScreen.textLines.length, MenuScreen.textAreaHeight / (BitmapFont.glyphAdvanceOf(3) + MenuScreen.textGap));
        MenuScreen.textScroll = 0;
    }

    /**
     * Same scrolling rule as scrollListInput, bounded by the text's line count minus
     * textVisibleLines.
     */
    public static final void scrollText() {
        if (MainCanvas.isKeyDown(1)) {
            if (MenuScreen.textScroll > 0) {
                --MenuScreen.textScroll;
            }
            MainCanvas.clearKeys();
        }
        else if (MainCanvas.isKeyDown(2)) {
            if (MenuScreen.textScroll < MenuScreen.textLines.length - MenuScreen.textVisibleLines) {
                ++MenuScreen.textScroll;
            }
            MainCanvas.clearKeys();
        }
    }

    /**
     * Lines are drawn from textTopY downwards; both scroll arrows are always drawn, in their
     * end-of-text variants when scrolling is not possible.
     */
    public static final void paintText(final Graphics clip) {
        for (int i = 0; i < MenuScreen.textVisibleLines; ++i) {
            GameMIDlet.drawCenteredText(3, MenuScreen.textLines[MenuScreen.textScroll + i], MenuScreen.textTopY + i * (BitmapFont.glyphAdvanceOf(3) + MenuScreen.textGap), (short)0);
        }
        MainCanvas.resetClip(clip);
        paintArrowVer(clip, (MenuScreen.textScroll == 0) ? 0 : 2, MainCanvas.screenWidth >> 1, MenuScreen.textTopY - arrowVerHeight() - MenuScreen.textGap);
        paintArrowVer(clip, (MenuScreen.textScroll == MenuScreen.textLines.length - MenuScreen.textVisibleLines) ? 1 : 3, MainCanvas.screenWidth >> 1, MenuScreen.textTopY + MenuScreen.textAreaHeight + MenuScreen.textGap);
    }

    /**
     * Eases roof and curtain toward their extended positions while curtainOpen is true, and back
     * to 0 otherwise.
     */
    public static final void updateRoof() {
        if (MenuScreen.curtainOpen) {
            MenuScreen.roofY = easeToward(MenuScreen.roofY, MenuScreen.roofImage.getHeight());
            MenuScreen.curtainX = easeToward(MenuScreen.curtainX, MainCanvas.screenWidth / 2);
        }
        else {
            MenuScreen.roofY = easeToward(MenuScreen.roofY, 0);
            MenuScreen.curtainX = easeToward(MenuScreen.curtainX, 0);
        }
    }

    /**
     * Exact equality holds because easeToward snaps to its target once the step rounds to 0.
     */
    public static final boolean isCurtainClosed() {
        return MenuScreen.curtainX == MainCanvas.screenWidth / 2;
    }

    /**
     * The right half is drawn starting curtainX pixels in from the right edge and the left half
     * ends curtainX pixels in from the left, so at screenWidth / 2 they meet in the middle and at
     * 0 both are off screen.
     */
    public static final void paintCurtain(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        if (MenuScreen.curtainX > 0) {
            final int y = MainCanvas.screenHeight - MenuScreen.curtainImage.getHeight();
            graphics.drawImage(MenuScreen.curtainImage, MainCanvas.screenWidth - MenuScreen.curtainX, y, 20);
            graphics.drawImage(MenuScreen.curtainImage, 0 + MenuScreen.curtainX - MenuScreen.curtainImage.getWidth(), y, 20);
        }
    }

    /**
     * The roof is tiled across the width and drawn so its bottom edge sits at roofY.
     */
    public static final void paintRoof(final Graphics clip) {
        MainCanvas.resetClip(clip);
        if (MenuScreen.roofY > 0) {
            for (int i = 0; i < MainCanvas.screenWidth / MenuScreen.roofImage.getWidth() + 1; ++i) {
                clip.drawImage(MenuScreen.roofImage, i * MenuScreen.roofImage.getWidth(), MenuScreen.roofY - MenuScreen.roofImage.getHeight(), 20);
            }
        }
    }

    /**
     * Target leaves one pixel between the strip bottom and neonLimitY.
     */
    public static final void updateNeon() {
        MenuScreen.neonY = easeToward(MenuScreen.neonY, MenuScreen.neonLimitY - MenuScreen.neonImage.getHeight() - 1);
    }

    /**
     * Tiles the neon strip and scrolls the text across it as a marquee, 2 pixels per paint.
     */
    public static final void paintNeon(final Graphics clip, final String s) {
        MainCanvas.resetClip(clip);
        if (MenuScreen.neonY < MainCanvas.screenHeight) {
            final int tiles = MainCanvas.screenWidth / MenuScreen.neonImage.getWidth() + 1;
            for (int i = 0; i < tiles; ++i) {
                clip.drawImage(MenuScreen.neonImage, i * MenuScreen.neonImage.getWidth(), MenuScreen.neonY, 20);
            }
            GameMIDlet.drawText(3, s, MainCanvas.screenWidth - MenuScreen.neonScroll, MenuScreen.neonY + (MenuScreen.neonImage.getHeight() - BitmapFont.glyphAdvanceOf(3) >> 1), (short)0);
            MenuScreen.neonScroll += 2;
            // The scroll restarts once the text has fully left the left edge: on a 240-pixel
            // screen with 100-pixel text, after neonScroll passes 340.
            if (MenuScreen.neonScroll > MainCanvas.screenWidth + BitmapFont.stringWidth(3, s)) {
                MenuScreen.neonScroll = 0;
            }
        }
    }

    /**
     * Keys 4 and 8 step the ticket index down or up with wrap-around between 0 and 19, then the
     * neon strip is eased.
     */
    public static final void updateTicket() {
        if (MainCanvas.isKeyDown(4)) {
            if (--MenuScreen.ticketIndex < 0) {
                MenuScreen.ticketIndex = 19;
            }
            // The new ticket starts a full spacing to the left and eases right into the centre;
            // key 8 mirrors this. Resetting neonScroll makes the new hint start at the right edge.
            MenuScreen.ticketOffset = -MenuScreen.ticketSwing;
            MenuScreen.neonScroll = 0;
            MainCanvas.clearKeys();
        }
        else if (MainCanvas.isKeyDown(8)) {
            if (++MenuScreen.ticketIndex > 19) {
                MenuScreen.ticketIndex = 0;
            }
            MenuScreen.ticketOffset = MenuScreen.ticketSwing;
            MenuScreen.neonScroll = 0;
            MainCanvas.clearKeys();
        }
        updateNeon();
    }

    /**
     * Draws the gallery heading, the ticket name and score, three tickets around the centre and
     * the neon hint. It also advances the slide animation, so the offset only settles while this
     * is painted.
     */
    public static final void paintTicket(final Graphics clip) {
        MainCanvas.resetClip(clip);
        final int cx = MainCanvas.screenWidth >> 1;
        final int cy = MainCanvas.screenHeight >> 1;
        // The heading uses label 52 for indices in Slots.isBonusRange and label 51 for the rest.
        GameMIDlet.drawCenteredText(2, TextTable.getLabel(Slots.isBonusRange(MenuScreen.ticketIndex) ? 52 : 51), 25, (short)0);
        // A ticket with flag 0 is locked: name, score and hint are replaced by placeholders.
        final boolean locked = currentProfile().getFlag(MenuScreen.ticketIndex) == 0;
        String label;
        if (locked) {
            label = TextTable.getLabel(53);
        }
        else {
            label = currentProfile().getBonusName(MenuScreen.ticketIndex);
        }
        GameMIDlet.drawCenteredText(1, label, 25 + BitmapFont.glyphAdvanceOf(2) + 25, (short)0);
        String string;
        if (locked) {
            string = "???";
        }
        else {
            string = "" + currentProfile().bonusScores[MenuScreen.ticketIndex];
        }
        // The score ticket sits to the left of centre, 50 pixels below the middle.
        paintLabeledTicket(clip, cx - MenuScreen.ticketImage.getWidth(), cy + 50, 2, string);
        MainCanvas.resetClip(clip);
        // All three draws use the one shared sprite; ticketSpriteFor sets its frame right before
        // each draw, so each call must be drawn immediately.
        ticketSpriteFor(MenuScreen.ticketIndex).drawFrame(clip, cx + MenuScreen.ticketOffset, cy);
        ticketSpriteFor(MenuScreen.ticketIndex - 1).drawFrame(clip, cx + MenuScreen.ticketOffset - MenuScreen.ticketSwing, cy);
        ticketSpriteFor(MenuScreen.ticketIndex + 1).drawFrame(clip, cx + MenuScreen.ticketOffset + MenuScreen.ticketSwing, cy);
        // Side arrows appear only once the slide has settled at offset 0.
        if (MenuScreen.ticketOffset != 0) {
            MenuScreen.ticketOffset = easeToward(MenuScreen.ticketOffset, 0);
        }
        else {
            paintArrowHor(clip, 2, 2, cy);
            paintArrowHor(clip, 3, MainCanvas.screenWidth - arrowHorHalfWidth() - 2, cy);
        }
        String s;
        if (locked) {
            s = TextTable.getLabel(57);
        }
        else {
            s = currentProfile().getBonusHint(MenuScreen.ticketIndex);
        }
        paintNeon(clip, s);
    }

    /**
     * Wraps the index into 0 to 19, so -1 becomes 19 and 20 becomes 0, and picks the frame from
     * the flag: 0 gives the second-to-last frame, 1 the last, anything else the ticket's own
     * frame.
     */
    public static final Animation ticketSpriteFor(int index) {
        index = (index + 20) % 20;
        final byte flag = GameController.instance.levelData.getFlag(index);
        if (flag == 0) {
            MenuScreen.ticketSprite.setFrame(MenuScreen.ticketSprite.getFrameCount() - 2);
        }
        else if (flag == 1) {
            MenuScreen.ticketSprite.setFrame(MenuScreen.ticketSprite.getFrameCount() - 1);
        }
        else {
            MenuScreen.ticketSprite.setFrame(index);
        }
        return MenuScreen.ticketSprite;
    }

    /**
     * Stores the replay count and moves the sprite to its last frame before advancing it, so
     * updateStamp sees the sprite as finished and starts the first replay.
     */
    public static final void startStamp(final int stampTimer) {
        MenuScreen.stampTimer = stampTimer;
        MenuScreen.stampSprite.loops = false;
        MenuScreen.stampSprite.setFrame(MenuScreen.stampSprite.getFrameCount() - 1);
        MenuScreen.stampSprite.advanceFrame();
    }

    /**
     * Restarts the stamp at frame 0 with a new scatter: RandomUtil.nextInt(0, 60) minus 30 for the
     * default range, so offsets centre on zero. Each restart uses up one replay.
     */
    public static final void advanceStamp() {
        MenuScreen.stampSprite.setFrame(0);
        MenuScreen.stampDx = RandomUtil.nextInt(0, 2 * MenuScreen.scatterRange) - MenuScreen.scatterRange;
        MenuScreen.stampDy = RandomUtil.nextInt(0, 2 * MenuScreen.scatterRange) - MenuScreen.scatterRange;
        --MenuScreen.stampTimer;
    }

    /**
     * A new replay starts only after the previous one finishes and while replays remain.
     */
    public static final void updateStamp() {
        if (MenuScreen.stampSprite.finished && MenuScreen.stampTimer > 0) {
            advanceStamp();
        }
        MenuScreen.stampSprite.advanceFrame();
    }

    /**
     * Done once the last replay has finished.
     */
    public static final boolean isStampDone() {
        return MenuScreen.stampSprite.finished && MenuScreen.stampTimer <= 0;
    }

    public static final void paintStamp(final Graphics graphics, final int x, final int y) {
        MainCanvas.resetClip(graphics);
        MenuScreen.stampSprite.drawFrame(graphics, x + MenuScreen.stampDx, y + MenuScreen.stampDy);
    }

    /**
     * Stores the labels, allocates zeroed positions and velocities, and centres the block of bars
     * vertically before adding offsetY. On a 320-pixel screen with four bars the start is (320 - 4
     * * 40) >> 1 = 80, so bars rest at 80, 120, 160 and 200.
     */
    public static final void setChoices(final String[] choiceLabels, final int offsetY, final int choiceSelected) {
        MenuScreen.choiceLabels = choiceLabels;
        MenuScreen.choiceTops = new int[MenuScreen.choiceLabels.length];
        MenuScreen.choiceVelocities = new int[MenuScreen.choiceLabels.length];
        MenuScreen.choiceStartY = MainCanvas.screenHeight - MenuScreen.choiceLabels.length * (choiceHeight() + MenuScreen.choiceGap) >> 1;
        MenuScreen.choiceStartY += offsetY;
        MenuScreen.choiceSelected = choiceSelected;
        // Choice sprites are reset, and the soft key stays disabled until the bars settle.
        resetSlide(false);
        MenuScreen.choiceReady = false;
    }

    /**
     * Bar pitch is 40 pixels: 35 of bar plus a 5-pixel gap.
     */
    public static final int choiceY(final int index) {
        return MenuScreen.choiceStartY + index * (choiceHeight() + MenuScreen.choiceGap);
    }

    /**
     * Resets the confirm or choice sprites to frame 0, clears the matching chosen index, parks the
     * arrow below the screen and returns the sliding sprite to the screen bottom.
     */
    public static final void resetSlide(final boolean confirm) {
        final Animation[] array = confirm ? MenuScreen.confirmSprites : MenuScreen.choiceSprites;
        for (int i = 0; i < array.length; ++i) {
            array[i].setFrame(0);
        }
        if (confirm) {
            MenuScreen.confirmChosen = -1;
        }
        else {
            MenuScreen.choiceChosen = -1;
        }
        updateArrows();
        MenuScreen.slideY = MainCanvas.screenHeight;
    }

    /**
     * Focus selects which set is tracked: the confirm sprites while a panel is focused, the choice
     * sprites otherwise. After a choice, the slide runs first, then the chosen sprite plays frame
     * by frame, and true is returned once it reaches its last frame.
     */
    public static final boolean updateSlide() {
        final Animation[] array = MenuScreen.focused ? MenuScreen.confirmSprites : MenuScreen.choiceSprites;
        boolean done = false;
        final int chosen = MenuScreen.focused ? MenuScreen.confirmChosen : MenuScreen.choiceChosen;
        if (chosen != -1) {
            if (array[chosen].isLastFrame()) {
                return true;
            }
            if (advanceSlide()) {
                if (array[chosen].isLastFrame()) {
                    done = true;
                }
                else {
                    array[chosen].advanceFrame();
                }
            }
        }
        return done;
    }

    /**
     * Moves slideY by passThrough(30) per call toward the arrow target's y and returns true only
     * once slideY equals the arrow's current y.
     */
    private static boolean advanceSlide() {
        if (MenuScreen.slideY != MenuScreen.arrowPos[1]) {
            MenuScreen.slideY = stepToward(MenuScreen.slideY, MenuScreen.arrowTarget[1], MainCanvas.passThrough(30));
            // Frame follows the fraction of the distance already covered: with a 320-pixel screen,
            // target 200, slideY 260 and 5 frames, 60 * 4 / 120 gives frame 2. Results out of
            // range use the last frame.
            final int frame = Math.abs(MainCanvas.screenHeight - MenuScreen.slideY) * (MenuScreen.slideSprite.getFrameCount() - 1) / Math.abs(MainCanvas.screenHeight - MenuScreen.arrowTarget[1]);
            int frameCount;
            if (frame >= 0 && frame <= MenuScreen.slideSprite.getFrameCount() - 1) {
                frameCount = frame;
            }
            else {
                frameCount = MenuScreen.slideSprite.getFrameCount() - 1;
            }
            MenuScreen.slideSprite.setFrame(frameCount);
            return false;
        }
        return true;
    }

    /**
     * Parks the arrow centred horizontally, 20 pixels below the screen bottom.
     */
    public static final void updateArrows() {
        Vec2.setComponents(MenuScreen.arrowPos, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight + 20);
    }

    /**
     * Each axis uses easeToward, so the arrow snaps onto its target when the step rounds to 0.
     */
    public static final void smoothArrows() {
        MenuScreen.arrowPos[0] = easeToward(MenuScreen.arrowPos[0], MenuScreen.arrowTarget[0]);
        MenuScreen.arrowPos[1] = easeToward(MenuScreen.arrowPos[1], MenuScreen.arrowTarget[1]);
    }

    /**
     * Draws the blinking arrow and, until it reaches its last frame, the sliding sprite under the
     * arrow target.
     */
    public static final void paintArrows(final Graphics graphics) {
        MainCanvas.resetClip(graphics);
        int frame;
        // Blinks on a 10-frame cycle: frame 1 for counts 0 to 5, frame 0 for 6 to 9.
        if (MainCanvas.frameCount % 10 > 5) {
            frame = 0;
        }
        else {
            frame = 1;
        }
        MenuScreen.arrowSprite.setFrame(frame);
        MenuScreen.arrowSprite.drawFrame(graphics, MenuScreen.arrowPos[0], MenuScreen.arrowPos[1]);
        if (!MenuScreen.slideSprite.isLastFrame()) {
            MenuScreen.slideSprite.drawFrame(graphics, MenuScreen.arrowTarget[0], MenuScreen.slideY);
        }
    }

    /**
     * A 2-pixel-wide black bar from top to bottom, skipped entirely while GameScreen is in state
     * 6.
     */
    public static final void paintDivider(final Graphics graphics, final int x, final int top, final int bottom) {
        if (GameScreen.instance.state == 6) {
            return;
        }
        MainCanvas.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(x, top, 2, bottom - top);
    }

    /**
     * Places one divider on each side of the centre, curtainHalfWidth pixels away.
     */
    public static final void paintDividers(final Graphics graphics, final int top, final int bottom) {
        paintDivider(graphics, MainCanvas.screenWidth / 2 - MenuScreen.curtainHalfWidth, top, bottom);
        paintDivider(graphics, MainCanvas.screenWidth / 2 + MenuScreen.curtainHalfWidth, top, bottom);
    }

    public static final int arrowVerHeight() {
        return MenuScreen.arrowVerImage.getHeight();
    }

    // direction / 2 picks the image half, odd directions are drawn flipped
    public static final void paintArrowVer(final Graphics graphics, final int direction, final int centerX, final int y) {
        // The image holds two arrows side by side; drawing is clipped to one cell centred on
        // centerX, and y is the cell top.
        final int width = MenuScreen.arrowVerImage.getWidth() / 2;
        final int height = MenuScreen.arrowVerImage.getHeight();
        final int x = centerX - width / 2;
        graphics.setClip(x, y, width, height);
        final int half = direction / 2;
        int transform;
        if (direction % 2 == 0) {
            transform = 0;
        }
        else {
            transform = 1;
        }
        // Source x is half * width, so directions 0 and 1 use the left cell and 2 and 3 the right.
        MainCanvas.drawImageRegion(graphics, MenuScreen.arrowVerImage, half * width, 0, width, height, transform, x, y, 20);
    }

    /**
     * Half of the image width, the size of one arrow cell.
     */
    public static final int arrowHorHalfWidth() {
        return MenuScreen.arrowHorImage.getWidth() / 2;
    }

    /**
     * Same two-cell layout as paintArrowVer, but x is the cell's left edge, y is centred on
     * centerY and odd directions use transform 2.
     */
    public static final void paintArrowHor(final Graphics graphics, final int direction, final int x, final int centerY) {
        final int width = MenuScreen.arrowHorImage.getWidth() / 2;
        final int height = MenuScreen.arrowHorImage.getHeight();
        final int y = centerY - height / 2;
        graphics.setClip(x, y, width, height);
        final int half = direction / 2;
        int transform;
        if (direction % 2 == 0) {
            transform = 0;
        }
        else {
            transform = 2;
        }
        MainCanvas.drawImageRegion(graphics, MenuScreen.arrowHorImage, half * width, 0, width, height, transform, x, y, 20);
    }

    /**
     * Draws the static backdrop, then a grid of sprite tiles a third of the screen wide, shifted
     * left and down by frameCount % tileSize so the pattern drifts and repeats every tileSize
     * frames. Each tile's frame is (row + column) % frameCount, giving diagonal bands. On a 240 by
     * 320 screen tiles are 80 pixels, and seven rows are drawn starting at y = -80.
     */
    public static final void paintBackdrop(final Graphics clip) {
        MainCanvas.resetClip(clip);
        clip.drawImage(MenuScreen.backdropImage, 0, 0, 20);
        final int tileSize = MainCanvas.screenWidth / 3;
        final int rows = MainCanvas.screenHeight / tileSize + 1;
        final int offset = MainCanvas.frameCount % tileSize;
        for (int i = 0; i < rows + 2; ++i) {
            for (int j = 0; j < 5; ++j) {
                MenuScreen.backdropSprite.setFrame((i + j) % MenuScreen.backdropSprite.getFrameCount());
                MenuScreen.backdropSprite.drawFrame(clip, j * tileSize - offset, -tileSize + i * tileSize + offset);
            }
        }
    }

    /**
     * Draws three nested frames around a 140 by 10 bar centred horizontally, then the empty
     * interior and the filled part.
     */
    public static final void paintProgressBar(final Graphics clip, final int percent, final int y) {
        MainCanvas.resetClip(clip);
        final int width = 140;
        final int height = 10;
        final int x = MainCanvas.screenWidth - width >> 1;
        clip.setColor(5902341);
        clip.fillRect(x - 2, y - 2, width + 4, height + 4);
        clip.setColor(14519062);
        clip.fillRect(x - 1, y - 1, width + 2, height + 2);
        clip.setColor(11561736);
        clip.fillRect(x, y, width, height);
        // The clip keeps the fill inside the interior whatever percent is passed.
        clip.setClip(x + 1, y + 1, width - 1, height - 1);
        clip.setColor(289731);
        clip.fillRect(x + 1, y + 1, width - 1, height - 1);
        clip.setColor(16644616);
        // Fill width is 140 * percent / 100 - 1: 50 gives 69 pixels, and 0 gives -1, for which
        // fillRect draws nothing.
        clip.fillRect(x + 1, y + 1, width * percent / 100 - 1, height - 1);
    }

    /**
     * Each bar is drawn centred at its eased top with its marker sprite near the left end and
     * either a label or a language image; useImages true reads GameMIDlet.languageImages, one per
     * bar.
     */
    public static final void paintChoiceList(final Graphics graphics, final boolean useImages) {
        try {
            MainCanvas.resetClip(graphics);
            for (int i = 0; i < MenuScreen.choiceLabels.length; ++i) {
                MainCanvas.resetClip(graphics);
                graphics.drawImage(MenuScreen.choiceBarImage, MainCanvas.screenWidth - MenuScreen.choiceBarImage.getWidth() >> 1, FixedMath.toInt(MenuScreen.choiceTops[i]), 0);
                MenuScreen.choiceSprites[i].drawFrame(graphics, choiceX() + 6, FixedMath.toInt(MenuScreen.choiceTops[i]) + choiceHeight() / 2);
                if (useImages) {
                    graphics.drawImage(GameMIDlet.languageImages[i], MainCanvas.screenWidth - GameMIDlet.languageImages[i].getWidth() >> 1, FixedMath.toInt(MenuScreen.choiceTops[i]) + (choiceHeight() - GameMIDlet.languageImages[i].getHeight() >> 1), 0);
                }
                else {
                    GameMIDlet.drawCenteredText(1, MenuScreen.choiceLabels[i], FixedMath.toInt(MenuScreen.choiceTops[i]) + (choiceHeight() - BitmapFont.glyphAdvanceOf(1) >> 1), (short)0);
                }
                // Dividers join each bar to the one above it, or to the screen top for the first
                // bar.
                final int top = (i == 0) ? 0 : (FixedMath.toInt(MenuScreen.choiceTops[i - 1]) + choiceHeight());
                paintDividers(graphics, top, FixedMath.toInt(MenuScreen.choiceTops[i]));
                paintDividers(graphics, top, FixedMath.toInt(MenuScreen.choiceTops[i]));
            }
            if (MenuScreen.activeMode == -1) {
                paintArrows(graphics);
            }
        }
        catch (Exception e) {
            // drawing errors are ignored
        }
    }

    /**
     * Eases each bar toward its resting y; the position and velocity pair goes through
     * easeArrayValue and is copied back into the two arrays.
     */
    public static final void updateChoices() {
        final int length = MenuScreen.choiceTops.length;
        for (int i = 0; i < length; ++i) {
            final int[] vec;
            easeArrayValue(vec = Vec2.vec2Of(MenuScreen.choiceTops[i], MenuScreen.choiceVelocities[i]), FixedMath.toFixed(choiceY(i)));
            MenuScreen.choiceTops[i] = vec[0];
            MenuScreen.choiceVelocities[i] = vec[1];
        }
    }

    /**
     * Only the first bar's velocity is checked; a value within one FixedMath unit counts as
     * settled.
     */
    public static final boolean isSlideSettled() {
        return Math.abs(FixedMath.toInt(MenuScreen.choiceVelocities[0])) <= 1;
    }

    /**
     * Reads navigation keys with wrap-around like the main menu, and accepts the soft key only
     * once the bars have settled. From then on the arrow follows the selected bar's current
     * position.
     */
    public static final void updateChoiceList() {
        if (MenuScreen.choiceChosen == -1) {
            if (MainCanvas.isKeyDown(2)) {
                if (++MenuScreen.choiceSelected > MenuScreen.choiceLabels.length - 1) {
                    MenuScreen.choiceSelected = 0;
                }
                MainCanvas.clearKeys();
            }
            else if (MainCanvas.isKeyDown(1)) {
                if (--MenuScreen.choiceSelected < 0) {
                    MenuScreen.choiceSelected = MenuScreen.choiceLabels.length - 1;
                }
                MainCanvas.clearKeys();
            }
            else if (MainCanvas.isSoftKeyDown() && MenuScreen.choiceReady) {
                MenuScreen.choiceChosen = MenuScreen.choiceSelected;
                MainCanvas.clearKeys();
            }
        }
        if (isSlideSettled()) {
            MenuScreen.choiceReady = true;
        }
        if (MenuScreen.choiceReady) {
            Vec2.setComponents(MenuScreen.arrowTarget, choiceX() + 6, FixedMath.toInt(MenuScreen.choiceTops[MenuScreen.choiceSelected]) + choiceHeight() / 2);
            smoothArrows();
        }
    }

    /**
     * Left edge of the horizontally centred bar image.
     */
    public static final int choiceX() {
        return MainCanvas.screenWidth - MenuScreen.choiceBarImage.getWidth() >> 1;
    }

    public static final int choiceHeight() {
        return 35;
    }

    /**
     * Spring step on a {position, velocity} pair: the velocity gains a fifth of the remaining
     * distance, the position moves by it and the velocity keeps 80 percent. When the velocity is
     * 100 or less the pair snaps to the target at rest; a bar at rest 400 units away gets velocity
     * 80 and snaps at once.
     */
    public static final void easeArrayValue(final int[] vec, final int target) {
        final int diff = target - vec[0];
        if (diff == 0) {
            return;
        }
        vec[1] += diff * 2 / 10;
        if (Math.abs(vec[1]) <= 100) {
            vec[0] = target;
            vec[1] = 0;
            return;
        }
        vec[0] += vec[1];
        vec[1] = vec[1] * 8 / 10;
    }

    /**
     * Moves a third of the way when fullScreen and three quarters otherwise, snapping once the
     * step rounds to 0. From 0 to 10 the non-fullscreen path gives 7, then 9, then 10.
     */
    public static final int easeToward(final int current, final int target) {
        int result = current;
        final int diff = target - current;
        if (diff != 0) {
            int step;
            if (MainCanvas.fullScreen) {
                step = diff / 3;
            }
            else {
                step = diff * 3 / 4;
            }
            if (Math.abs(step) <= 0) {
                result = target;
            }
            else {
                result += step;
            }
        }
        return result;
    }

    /**
     * Moves by a fixed step toward the target, flipping its sign when the target is below, and
     * snaps once within one step: from 100 toward 40 with step 30 it gives 70, then 40.
     */
    public static final int stepToward(int current, final int target, int step) {
        if ((target - current) < 0) {
            step *= -1;
        }
        int result = current;
        if (target - current != 0) {
            if (Math.abs(target - current) <= Math.abs(step)) {
                result = target;
            }
            else {
                result = current + step;
            }
        }
        return result;
    }

    /**
     * Momentum step: the shared velocity gains 30 percent of the remaining distance, the value
     * moves by it and the velocity keeps 60 percent. When the velocity is within an eighth of one
     * FixedMath unit the value snaps to the target and the velocity resets. From 0 toward 1000 the
     * first call gives 300.
     */
    public static final int easeWithMomentum(final int current, final int target) {
        int result = current;
        final int diff = target - current;
        if (diff != 0) {
            MenuScreen.scrollVelocity += diff * 3 / 10;
            if (Math.abs(MenuScreen.scrollVelocity) <= FixedMath.toFixed(1) / 8) {
                result = target;
                MenuScreen.scrollVelocity = 0;
            }
            else {
                result += MenuScreen.scrollVelocity;
                MenuScreen.scrollVelocity = MenuScreen.scrollVelocity * 6 / 10;
            }
        }
        return result;
    }

    /**
     * The ticket gallery reads flags, names, scores and hints from this object, the same one
     * ticketSpriteFor reads directly.
     */
    public static final GameData currentProfile() {
        return GameController.instance.levelData;
    }
}
