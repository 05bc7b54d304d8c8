/*
 * Runs the game's screen flow as a tick-driven state machine covering the splash, loading,
 * language and sound questions, menus, prize booth, rounds and results. Each tick, updateState
 * reads keys and advances the current state, and render paints that state. setState changes state
 * and runs that state's entry actions, so every transition goes through it. The session and its
 * profile are created partway through the loading state by stepIntro, so getProfile returns null
 * until then. The results screen runs a sub-state sequence (subState 0 to 6) that is advanced by
 * updateResult, nextSubState and setSubState and by the answers handled in onModeAnswer and
 * canLeaveMode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    /**
     * State ids only need to be distinct, because they are compared only as switch labels and
     * equality tests in updateState, render, renderSoftKeys and setState; their numeric order
     * means nothing.
     */
    private static final int STATE_SPLASH = 13;
    private static final int STATE_LANGUAGE = 20;
    private static final int STATE_SOUND_QUESTION = 2;
    private static final int STATE_TITLE_INTRO = 3;
    private static final int STATE_MAIN_MENU = 4;
    private static final int STATE_GAME_MENU = 5;
    private static final int STATE_GAME_INTRO = 6;
    private static final int STATE_ROUND = 7;
    private static final int STATE_GAME_SCREEN = 8;
    private static final int STATE_RESULTS = 9;
    private static final int STATE_ABOUT = 10;
    private static final int STATE_HELP = 11;
    private static final int STATE_OPTIONS = 14;
    private static final int STATE_PRIZE_BOOTH = 12;
    private static final int STATE_RANK_MENU = 16;
    private static final int STATE_LEVEL_LOADING = 15;
    private static final int STATE_LOADING = 1;

    /**
     * The splash stays while stateTicks is at most 40; stateTicks is 1 on the first update after
     * entry, so without a key press the splash leaves on the 41st update.
     */
    private static final int SPLASH_DURATION = 40;
    /**
     * stepIntro returns true once loadProgress reaches this value; starting at 0 with LOAD_STEP 2
     * that takes 52 calls, during which the progress bar is drawn from loadProgress.
     */
    private static final int LOADING_TICKS = 104;
    /**
     * stepIntro checks loadProgress before adding this step, so it sees 0, 2, 4 … 102; every case
     * value in stepIntro must be a multiple of this step or that case would never run.
     */
    private static final int LOAD_STEP = 2;

    /**
     * Set by the constructor, so it refers to the most recently constructed screen.
     */
    public static GameScreen instance;

    /**
     * lastState receives the old value of state on every setState; the constructor's first
     * setState therefore replaces the -1 initial value with 0, the default of state.
     */
    public int state;
    /**
     * Reset to 0 by setState and incremented at the top of updateState, so checks such as
     * stateTicks > 4 count updates since entry.
     */
    public int stateTicks;
    public int lastState = -1;

    public GameController session;
    /**
     * Loaded on entering the splash and set back to null on entering loading, so the image is held
     * only while the splash can be drawn.
     */
    public Image splashImage;

    /**
     * Doubles as the value passed to the loading progress bar in render.
     */
    public int loadProgress = 0;

    /**
     * Results phase: 0 to 3 animate counters, 4 and 5 wait for input, 6 offers the next level;
     * setSubState runs the entry actions for 5 and 6.
     */
    public int subState;
    /**
     * Animated copy of the countdown's seconds, stepped by 1 per tick in phase 1 toward
     * session.countdown.getSeconds().
     */
    public int displayedSeconds;
    /**
     * Filled from session.getTicketsWon() when phase 2 finishes or when the animation is skipped;
     * it stays 0 before that.
     */
    public int ticketsWon;
    /**
     * Starts at the high score held before the round (captured in setState) and counts toward the
     * possibly raised high score in phase 3.
     */
    public int displayedScore;
    /**
     * Bonus text claimed for a round with stars; null otherwise, and cleared on every entry to
     * results, which setSubState checks to choose its story text.
     */
    public String message;
    /**
     * Reset to 0 on entering the rank menu and drawn there as progress.
     */
    public int selection = 0;

    /**
     * Registers itself in instance before setState so code reached from the first state entry can
     * already find this screen.
     */
    public GameScreen() {
        instance = this;
        setState(STATE_SPLASH);
    }

    /**
     * Handles the answer to the modal message last shown through MenuScreen.showModeMessage:
     * MenuScreen.lastMode says which one was shown and listConfirmed whether it was accepted. For
     * example, the prize booth shows mode 5 only when the price is affordable, and accepting it
     * here deducts the price; modes not listed, such as 4, do nothing. It always returns true.
     */
    public final boolean onModeAnswer() {
        // The slide is reset first so the menu under the message restarts its selection slide
        // whatever branch follows.
        MenuScreen.resetSlide(false);
        switch (MenuScreen.lastMode) {
            case 0:
                // Both branches set sound from the answer and go to the title intro, so the
                // outcome depends only on listConfirmed.
                if (MenuScreen.activeMode == -1) {
                    MainCanvas.setSoundOn(MenuScreen.listConfirmed);
                    setState(STATE_TITLE_INTRO);
                    break;
                }
                MainCanvas.setSoundOn(MenuScreen.listConfirmed);
                setState(STATE_TITLE_INTRO);
                break;
            case 1:
                if (MenuScreen.listConfirmed) {
                    exitGame();
                    break;
                }
                // Declining mode 1 while the sound question is the current state shows the sound
                // question (mode 0) again, so the player still has to answer it.
                if (state == STATE_SOUND_QUESTION) {
                    MenuScreen.showModeMessage(0);
                }
                break;
            case 2:
                if (MenuScreen.listConfirmed) {
                    // After a progress reset the first choice label is re-read from
                    // TextTable.getPanelIndex() so the list shows the current text.
                    session.levelData.resetProgress();
                    MenuScreen.choiceLabels[0] = TextTable.getLabel(TextTable.getPanelIndex());
                }
                break;
            case 3:
                if (MenuScreen.listConfirmed) {
                    setState(STATE_GAME_MENU);
                }
                break;
            case 5:
                if (MenuScreen.listConfirmed) {
                    // Subtracts the price stored at bonusScores[ticketIndex]; the prize booth
                    // shows mode 5 only when tickets is at least that price, so this cannot take
                    // tickets below zero from that path.
                    getProfile().tickets -= getProfile().bonusScores[MenuScreen.ticketIndex];
                    // Flag value 2 marks the item as bought; the booth offers a purchase only for
                    // items whose flag is 1, so it cannot be bought twice.
                    getProfile().setFlag(MenuScreen.ticketIndex, (byte) 2);
                }
                break;
            case 6:
                // Mode 6 is shown by setSubState(6) after a normal stage with no stars; accepting
                // reloads the level through STATE_LEVEL_LOADING, declining returns to the game
                // menu.
                if (MenuScreen.listConfirmed) {
                    setState(STATE_LEVEL_LOADING);
                    break;
                }
                setState(STATE_GAME_MENU);
                break;
            case 7:
                if (MenuScreen.listConfirmed) {
                    setState(STATE_MAIN_MENU);
                }
                break;
            case 9:
                exitGame();
                break;
            case 10:
                // When demoAvailable is set, accepting opens the buy page and keeps the current
                // state; otherwise the player is sent back to the game menu unless already there.
                if (GameMIDlet.demoAvailable) {
                    if (MenuScreen.listConfirmed) {
                        MainCanvas.instance.openBuyPage();
                        MenuScreen.resetSlide(false);
                        break;
                    }
                    if (state != STATE_GAME_MENU) {
                        setState(STATE_GAME_MENU);
                    }
                    break;
                }
                // Without demoAvailable an accept does nothing here, and a decline returns to the
                // game menu from any other state.
                if (state != STATE_GAME_MENU && !MenuScreen.listConfirmed) {
                    setState(STATE_GAME_MENU);
                }
                break;
            case 11:
                if (MenuScreen.listConfirmed) {
                    MainCanvas.instance.openMoreGames();
                    MenuScreen.resetSlide(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Called when a modal message is about to close; returning false keeps results from closing
     * its phase 5 story and moves it to phase 6 instead. In the game menu it grants 15 tickets
     * when the story section is 0 or 3 and the player has no tickets; for example section 3 with 0
     * tickets leaves 15, while section 1 or any nonzero count grants nothing.
     */
    public final boolean canLeaveMode() {
        switch (state) {
            case STATE_GAME_MENU:
                if (MenuScreen.story.currentSection != 0 && MenuScreen.story.currentSection != 3
                        || getProfile().tickets != 0) {
                    break;
                }
                getProfile().tickets += 15;
                break;
            case STATE_RESULTS:
                if (subState == 5) {
                    nextSubState();
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Pausing stops audio, resets the session timers and builds the five-item pause list whose
     * positions 0 to 4 match the choiceSelected cases in the STATE_ROUND update; resuming queues
     * and plays sound 5 again.
     */
    public final void setPaused(boolean paused) {
        if (paused) {
            MainCanvas.instance.pauseAudio();
            session.resetTimers();
            MenuScreen.setChoices(TextTable.getLabels(new int[]{24, TextTable.getPanelIndex(), 49, 45, 23}), 20, 0);
        } else {
            MainCanvas.instance.setPendingSound(5, 0, -1);
            MainCanvas.instance.playPendingSound();
        }
        // curtainOpen mirrors paused, so the pause list is drawn over a closed-off playfield;
        // setState also assigns curtainOpen, so callers that change state must call setPaused
        // afterwards, as the help return does.
        session.paused = paused;
        MenuScreen.curtainOpen = session.paused;
    }

    /**
     * Pre-increments so setSubState runs the entry action of the new phase, for example 4 to 5
     * builds the results story.
     */
    public final void nextSubState() {
        setSubState(++subState);
    }

    /**
     * Stores the phase and runs entry actions only for phases 5 and 6; every other phase just
     * waits for updateResult to advance it.
     */
    public final void setSubState(int subState) {
        this.subState = subState;
        switch (this.subState) {
            case 5:
                MenuScreen.story.clear();
                // A special stage picks one of three texts: no stars, stars with a bonus message,
                // or stars without one; a normal stage picks a pass or fail text and a story
                // section from StorySequence.sectionFor with the star count.
                if (getProfile().isSpecialStage()) {
                    if (session.stars == 0) {
                        MenuScreen.story.setMessage(TextTable.getLabel(89));
                    } else if (message != null) {
                        MenuScreen.story.setMessage(TextTable.getLabel(87));
                    } else {
                        MenuScreen.story.setMessage(TextTable.getLabel(88));
                    }
                } else if (session.stars == 0) {
                    MenuScreen.story.setMessage(TextTable.getLabel(67));
                    MenuScreen.story.showSection(StorySequence.sectionFor(GameController.gameType, session.stars));
                } else {
                    MenuScreen.story.setMessage(TextTable.getLabel(66));
                    MenuScreen.story.showSection(StorySequence.sectionFor(GameController.gameType, session.stars));
                }
                // With a bonus message a further setMessage is made with label 68 and the message
                // joined by '|'.
                if (message != null) {
                    MenuScreen.story.setMessage(TextTable.getLabel(68) + '|' + message);
                }
                // The completion section is requested after the stage texts, so on the last level
                // it follows them in the story.
                if (getProfile().isLastLevel()) {
                    MenuScreen.story.showSection(StorySequence.completeSection(GameController.gameType));
                }
                MenuScreen.showStory();
                // Plays the sound queued when results were entered, which is 6 after a round with
                // stars and 7 without.
                MainCanvas.instance.playPendingSound();
                return;
            case 6:
                // A failed normal stage asks mode 6 and leaves subState at 6; onModeAnswer then
                // reloads the level or returns to the game menu.
                if (!getProfile().isSpecialStage() && session.stars == 0) {
                    MenuScreen.showModeMessage(6);
                    return;
                }
                // After the last level there is no next stage, so phase 6 goes straight back to
                // the game menu.
                if (getProfile().isLastLevel()) {
                    setState(STATE_GAME_MENU);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs one tick of the results animation for the current phase and moves to the next phase
     * when its counter reaches its target. Score pairs hold the target in index 0 and the shown
     * value in index 1, which setState zeroes on entering results; Popup.stepPair moves the shown
     * value until both match.
     */
    public final void updateResult() {
        switch (subState) {
            case 0:
                Popup.stepPair(session.roundScore);
                if (session.roundScore[0] == session.roundScore[1]) {
                    nextSubState();
                    return;
                }
                break;
            case 1:
                // Steps by 1 per tick, so a countdown left at 12 seconds takes 12 ticks to count
                // up from 0.
                displayedSeconds = MenuScreen.stepToward(displayedSeconds, session.countdown.getSeconds(), 1);
                if (displayedSeconds == session.countdown.getSeconds()) {
                    nextSubState();
                    return;
                }
                break;
            case 2:
                Popup.stepPair(session.totalScore);
                if (session.totalScore[0] == session.totalScore[1]) {
                    // Tickets won are captured when the total finishes counting so phase 3 and
                    // render can show them.
                    ticketsWon = session.getTicketsWon();
                    nextSubState();
                    return;
                }
                break;
            case 3:
                MenuScreen.updateStamp();
                displayedScore = Popup.stepTo(displayedScore, getProfile().highScores[GameController.gameType]);
                // Phase 3 waits for both the high-score count and the stamp animation started in
                // setState, whichever ends later.
                if (displayedScore == getProfile().highScores[GameController.gameType] && MenuScreen.isStampDone()) {
                    nextSubState();
                    return;
                }
                break;
            // Phases 4 and 5 wait for input: the soft key in updateState moves 4 to 5, and
            // canLeaveMode moves 5 to 6 when the story closes.
            case 4:
                return;
            case 5:
                return;
            case 6:
                // The next level is offered only after a passed round (special stage or nonzero
                // stars) and not on the last level.
                if (MainCanvas.isSoftKeyDown() && (getProfile().isSpecialStage() || session.stars != 0)
                        && !getProfile().isLastLevel()) {
                    // debug builds can step the level backwards or forwards
                    if (MainCanvas.debugMode && GameController.instance.levelStep != -1) {
                        // levelStep 0 steps the level back and wraps below 0 to 11; any other
                        // value steps forward and wraps above 11 to 0, so the debug levels stay in
                        // 0 to 11.
                        if (GameController.instance.levelStep == 0) {
                            if (--GameController.instance.levelData.currentLevel < 0) {
                                GameController.instance.levelData.currentLevel = 11;
                            }
                            GameMIDlet.saveProgress(GameController.gameType, getProfile().currentLevel);
                        } else {
                            if (++GameController.instance.levelData.currentLevel > 11) {
                                GameController.instance.levelData.currentLevel = 0;
                            }
                            GameMIDlet.saveProgress(GameController.gameType, getProfile().currentLevel);
                        }
                    } else {
                        // Outside debug stepping the profile's level goes up by one, then progress
                        // is saved and the level is reloaded.
                        getProfile().currentLevel++;
                    }
                    GameMIDlet.saveProgress(GameController.gameType, getProfile().currentLevel);
                    setState(STATE_LEVEL_LOADING);
                }
                // Key 2048 in phase 6 asks mode 3, which returns to the game menu if accepted.
                if (MainCanvas.isKeyDown(2048)) {
                    MainCanvas.clearKeys();
                    MenuScreen.showModeMessage(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs one update tick. stateTicks and the roof animation advance every tick, but while
     * MenuScreen.updateActiveMode reports a modal message as active nothing below runs, so the
     * current state sees no input until the message closes.
     */
    public final void updateState() {
        stateTicks++;
        MenuScreen.updateRoof();

        if (MenuScreen.updateActiveMode()) {
            return;
        }

        switch (state) {
            case STATE_LOADING:
                // stepIntro does one loading step per tick and returns true on the last; only then
                // does loading move on.
                if (stepIntro()) {
                    // The condition reduces to: not single-language and no language chosen yet;
                    // for example a multi-language build whose language was already chosen skips
                    // to the sound question.
                    if (!GameMIDlet.singleLanguage && (GameMIDlet.singleLanguage || !GameMIDlet.languageChosen)) {
                        setState(STATE_LANGUAGE);
                        return;
                    }
                    setState(STATE_SOUND_QUESTION);
                    return;
                }
                break;

            case STATE_LANGUAGE:
                // Choices were built as indexes 0 to languageCount-1, so choiceSelected is the
                // language index; font and text are reloaded in that language before the sound
                // question is shown.
                if (!GameMIDlet.singleLanguage) {
                    MenuScreen.updateChoices();
                    MenuScreen.updateChoiceList();
                    if (MenuScreen.updateSlide() || MainCanvas.isKeyDown(1024)) {
                        GameMIDlet.currentLanguage = MenuScreen.choiceSelected;
                        GameMIDlet.languageChosen = true;
                        MenuScreen.computeNeonLimit();
                        BitmapFont.loadFont(getClass());
                        GameMIDlet.midletInstance.loadText();
                        setState(STATE_SOUND_QUESTION);
                        MainCanvas.clearKeys();
                        return;
                    }
                    break;
                }
                // with a single language this falls through to the sound question

            case STATE_SOUND_QUESTION:
                // Key 2048 here asks mode 1; accepting exits and declining shows the sound
                // question again through onModeAnswer.
                if (MainCanvas.isKeyDown(2048)) {
                    MenuScreen.showModeMessage(1);
                    MainCanvas.clearKeys();
                    return;
                }
                break;

            case STATE_TITLE_INTRO:
                MenuScreen.updateTitle();
                // Any key ends the title intro and opens the main menu.
                if (MainCanvas.anyKeyDown()) {
                    setState(STATE_MAIN_MENU);
                    MainCanvas.clearKeys();
                    return;
                }
                break;

            case STATE_MAIN_MENU:
                MenuScreen.updateMainMenu();
                // The title keeps moving to its main-menu target only after the fourth tick in
                // this state.
                if (stateTicks > 4) {
                    MenuScreen.updateTitle();
                }
                if (MainCanvas.isKeyDown(2048)) {
                    MenuScreen.showModeMessage(1);
                    MainCanvas.clearKeys();
                }
                // The menu item acts only after updateSlide reports the selection slide finished.
                if (MenuScreen.updateSlide()) {
                    switch (MenuScreen.menuSelection) {
                        case 0:
                            setState(STATE_GAME_MENU);
                            break;
                        case 1:
                            setState(STATE_OPTIONS);
                            break;
                        case 2:
                            setState(STATE_HELP);
                            break;
                        case 3:
                            setState(STATE_ABOUT);
                            break;
                        case 4:
                            // With five items, index 4 is the last item and asks mode 1; otherwise
                            // index 4 asks mode 11 (accepting opens more games) and index 5 asks
                            // mode 1.
                            if (MenuScreen.menuItemCount() == 5) {
                                MenuScreen.showModeMessage(1);
                                break;
                            }
                            MenuScreen.showModeMessage(11);
                            break;
                        case 5:
                            MenuScreen.showModeMessage(1);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;

            case STATE_GAME_MENU:
                // Each direction key maps the current index through a six-entry table, so
                // selectedIndex must be 0 to 5; for example key 2 from index 3 moves to 4, and key
                // 1 from index 0 moves to 1.
                if (MainCanvas.isKeyDown(1)) {
                    MenuScreen.selectItem(new int[]{1, 2, 2, 3, 3, 4}[MenuScreen.selectedIndex]);
                    MainCanvas.clearKeys();
                } else if (MainCanvas.isKeyDown(2)) {
                    MenuScreen.selectItem(new int[]{0, 0, 1, 4, 5, 5}[MenuScreen.selectedIndex]);
                    MainCanvas.clearKeys();
                } else if (MainCanvas.isKeyDown(4)) {
                    MenuScreen.selectItem(new int[]{0, 1, 2, 2, 1, 0}[MenuScreen.selectedIndex]);
                    MainCanvas.clearKeys();
                } else if (MainCanvas.isKeyDown(8)) {
                    MenuScreen.selectItem(new int[]{5, 4, 3, 3, 4, 5}[MenuScreen.selectedIndex]);
                    MainCanvas.clearKeys();
                } else if (MainCanvas.isSoftKeyDown()) {
                    // gameType is set before branching, so index 5 leaves gameType at 5 for the
                    // prize booth; in demo mode only index 0 can start, others ask mode 10.
                    GameController.gameType = MenuScreen.selectedIndex;
                    if (MenuScreen.selectedIndex == 5) {
                        setState(STATE_PRIZE_BOOTH);
                    } else if (GameMIDlet.demoMode && MenuScreen.selectedIndex != 0) {
                        MenuScreen.showModeMessage(10);
                    } else {
                        setState(STATE_GAME_INTRO);
                    }
                    MainCanvas.clearKeys();
                    return;
                }
                if (MainCanvas.isKeyDown(2048)) {
                    setState(STATE_MAIN_MENU);
                    MainCanvas.clearKeys();
                    return;
                }
                break;

            case STATE_GAME_INTRO:
                MenuScreen.updateChoices();
                MenuScreen.updateChoiceList();
                // Starting a game costs one ticket; the gameType guard stops the prize-booth index
                // from starting a level.
                if (MenuScreen.updateSlide() && GameController.gameType < 5) {
                    getProfile().tickets--;
                    setState(STATE_LEVEL_LOADING);
                }
                // The back key is still read on the same tick, so a back press can override a
                // start made just above.
                if (MainCanvas.isKeyDown(2048)) {
                    setState(STATE_GAME_MENU);
                    MainCanvas.clearKeys();
                    return;
                }
                break;

            case STATE_ROUND:
                // Unpaused, the round ends when the session's time is up, key 2048 pauses it, and
                // every other tick passes input to the session.
                if (!session.paused) {
                    if (session.isTimeUp()) {
                        session.resetTimers();
                        setState(STATE_RESULTS);
                        return;
                    }
                    if (MainCanvas.isKeyDown(2048)) {
                        setPaused(true);
                        MainCanvas.clearKeys();
                        return;
                    }
                    session.handleInput();
                    return;
                }
                // Paused, the state drives the pause list built in setPaused; its positions 0 to 4
                // resume, toggle sound, open help, ask mode 3, or ask mode 7.
                MenuScreen.updateChoices();
                MenuScreen.updateChoiceList();
                if (MenuScreen.updateSlide()) {
                    switch (MenuScreen.choiceSelected) {
                        case 0:
                            setPaused(false);
                            break;
                        case 1:
                            MainCanvas.instance.toggleSound();
                            // After a sound toggle the label at position 1 is re-read so it shows
                            // the new setting.
                            MenuScreen.choiceLabels[1] = TextTable.getLabel(TextTable.getPanelIndex());
                            MenuScreen.resetSlide(false);
                            break;
                        case 2:
                            setState(STATE_HELP);
                            break;
                        case 3:
                            MenuScreen.showModeMessage(3);
                            break;
                        case 4:
                            MenuScreen.showModeMessage(7);
                            break;
                        default:
                            break;
                    }
                }
                if (MainCanvas.isKeyDown(2048)) {
                    setPaused(false);
                    MainCanvas.clearKeys();
                    return;
                }
                break;

            case STATE_GAME_SCREEN:
                return;

            case STATE_RESULTS:
                // Animation runs before the soft key is read, so a skip overwrites this tick's
                // values.
                updateResult();
                if (MainCanvas.isSoftKeyDown()) {
                    // skip the counting animation and show the final values
                    if (subState < 4) {
                        // Copying each target into its shown value ends every counter at once, and
                        // ticketsWon and displayedScore take the values phase 2 and 3 would have
                        // reached, before jumping to phase 4.
                        session.roundScore[1] = session.roundScore[0];
                        displayedSeconds = session.countdown.getSeconds();
                        session.totalScore[1] = session.totalScore[0];
                        ticketsWon = session.getTicketsWon();
                        displayedScore = getProfile().highScores[GameController.gameType];
                        setSubState(4);
                    } else if (subState == 4) {
                        // In phase 4 the soft key moves to phase 5, whose entry shows the results
                        // story.
                        nextSubState();
                    }
                    MainCanvas.clearKeys();
                }
                break;

            case STATE_ABOUT:
                MenuScreen.scrollText();
                if (MainCanvas.isKeyDown(2048)) {
                    setState(STATE_MAIN_MENU);
                    MainCanvas.clearKeys();
                    return;
                }
                break;

            case STATE_HELP:
                MenuScreen.scrollText();
                if (MainCanvas.isKeyDown(2048)) {
                    // Help returns to the state that opened it; when that was a round, setState's
                    // curtain reset is undone by setPaused(true), which also rebuilds the pause
                    // list that help's text replaced.
                    if (lastState == STATE_ROUND) {
                        setState(STATE_ROUND);
                        setPaused(true);
                    } else {
                        setState(lastState);
                    }
                    MainCanvas.clearKeys();
                    return;
                }
                break;

            case STATE_PRIZE_BOOTH:
                MenuScreen.updateTicket();
                // Only items whose flag is 1 can be bought; mode 5 is the purchase question when
                // tickets cover bonusScores at that index, and mode 4 is shown otherwise.
                if (MainCanvas.isSoftKeyDown() && getProfile().getFlag(MenuScreen.ticketIndex) == 1) {
                    if (getProfile().tickets >= getProfile().bonusScores[MenuScreen.ticketIndex]) {
                        MenuScreen.showModeMessage(5);
                    } else {
                        MenuScreen.showModeMessage(4);
                    }
                    MainCanvas.clearKeys();
                }
                if (MainCanvas.isKeyDown(2048)) {
                    setState(STATE_GAME_MENU);
                    MainCanvas.clearKeys();
                }
                // In debug mode key 4096 sets every item's flag to 1 and key 8192 sets every flag
                // to 2, the same values the purchase path uses.
                if (MainCanvas.debugMode) {
                    if (MainCanvas.isKeyDown(4096)) {
                        for (int i = 0; i < getProfile().getFlagCount(); i++) {
                            getProfile().setFlag(i, (byte) 1);
                        }
                        MainCanvas.clearKeys();
                        return;
                    }
                    if (MainCanvas.isKeyDown(8192)) {
                        for (int i = 0; i < getProfile().getFlagCount(); i++) {
                            getProfile().setFlag(i, (byte) 2);
                        }
                        MainCanvas.clearKeys();
                        return;
                    }
                }
                break;

            case STATE_SPLASH:
                // Stays on the splash until SPLASH_DURATION has passed or any key is pressed.
                if (stateTicks <= SPLASH_DURATION && !MainCanvas.anyKeyDown()) {
                    break;
                }
                setState(STATE_LOADING);
                MainCanvas.clearKeys();
                return;

            case STATE_OPTIONS:
                MenuScreen.updateChoices();
                MenuScreen.updateChoiceList();
                if (MenuScreen.updateSlide()) {
                    switch (MenuScreen.choiceSelected) {
                        case 0:
                            MainCanvas.instance.toggleSound();
                            MenuScreen.choiceLabels[0] = TextTable.getLabel(TextTable.getPanelIndex());
                            MenuScreen.resetSlide(false);
                            break;
                        case 1:
                            // In both option layouts the item for label 48 asks mode 2; with one
                            // language that item is at index 1, so this branch covers it.
                            if (GameMIDlet.singleLanguage) {
                                MenuScreen.showModeMessage(2);
                                break;
                            }
                            // Cycles through the languages with nextIndex over languageCodes,
                            // reloads font and text, and re-reads all three labels since each is
                            // language dependent.
                            GameMIDlet.currentLanguage = GameMIDlet.nextIndex(
                                    GameMIDlet.currentLanguage, GameMIDlet.languageCodes.length);
                            BitmapFont.loadFont(getClass());
                            GameMIDlet.midletInstance.loadText();
                            MenuScreen.choiceLabels[0] = TextTable.getLabel(TextTable.getPanelIndex());
                            MenuScreen.choiceLabels[1] = TextTable.getLabel(0);
                            MenuScreen.choiceLabels[2] = TextTable.getLabel(48);
                            MenuScreen.resetSlide(false);
                            break;
                        case 2:
                            MenuScreen.showModeMessage(2);
                            break;
                        default:
                            break;
                    }
                }
                if (MainCanvas.isKeyDown(2048)) {
                    setState(STATE_MAIN_MENU);
                    MainCanvas.clearKeys();
                    return;
                }
                break;

            case STATE_LEVEL_LOADING:
                // advanceScript returns true when the level is prepared; until then render draws
                // session.scriptStep as the progress bar.
                if (session.advanceScript()) {
                    setState(STATE_ROUND);
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Paints one frame in layers: a backdrop unless the state fills the screen itself, then the
     * state's own content, then the active modal message, the ticket counter and the soft keys.
     * Later layers draw over earlier ones, so this order keeps messages and key labels on top.
     */
    public final void render(Graphics graphics) {
        int centerX = getScreenWidth() >> 1;
        int centerY = getScreenHeight() >> 1;

        if (state != STATE_SPLASH && state != STATE_LOADING
                && state != STATE_GAME_MENU && state != STATE_ROUND) {
            MenuScreen.paintBackdrop(graphics);
        }

        switch (state) {
            case STATE_LOADING:
                graphics.setColor(0xFFFFFF);
                MenuScreen.paintProgressBar(graphics, loadProgress, centerY);
                break;

            case STATE_TITLE_INTRO:
                MenuScreen.paintTitle(graphics);
                // The prompt shows only after 5 ticks and on frames whose count mod 16 is 11 to
                // 15, so it is visible 5 frames out of every 16.
                if (stateTicks > 5 && (MainCanvas.frameCount % 16) > 10) {
                    String msg = TextTable.getLabel(27);
                    GameMIDlet.drawCenteredText(1,
                            msg, getScreenHeight() - BitmapFont.glyphAdvanceOf(1) - 20, (short) 0);
                }
                break;

            case STATE_MAIN_MENU:
                MenuScreen.paintTitle(graphics);
                MenuScreen.paintMainMenu(graphics);
                break;

            case STATE_GAME_MENU:
                MenuScreen.paintMenuBar(graphics);
                MenuScreen.paintCurtain(graphics);
                MenuScreen.paintRoof(graphics);
                break;

            case STATE_GAME_INTRO: {
                if (!MenuScreen.isCurtainClosed()) {
                    MenuScreen.paintMenuBar(graphics);
                }
                MenuScreen.paintCurtain(graphics);
                MenuScreen.paintRoof(graphics);
                // Titles wider than the screen are split at spaces, and only the first two pieces
                // are drawn, half a glyph height above and below headingY.
                String title = TextTable.getMenuLabel(GameController.gameType);
                // titles wider than the screen are split over two lines
                if (BitmapFont.stringWidth(0, title) > MainCanvas.screenWidth) {
                    String[] lines = GameMIDlet.split(title, ' ');
                    GameMIDlet.drawCenteredText(0,
                            lines[0], MenuScreen.headingY - (BitmapFont.glyphAdvanceOf(0) >> 1) - 10, (short) 0);
                    GameMIDlet.drawCenteredText(0,
                            lines[1], MenuScreen.headingY + (BitmapFont.glyphAdvanceOf(0) >> 1) - 5, (short) 0);
                } else {
                    GameMIDlet.drawCenteredText(0,
                            TextTable.getMenuLabel(GameController.gameType), MenuScreen.headingY, (short) 0);
                }
                GameMIDlet.drawCenteredText(0,
                        TextTable.getLabel(85), MenuScreen.headingY + BitmapFont.glyphAdvanceOf(0) + 20, (short) 0);
                // The high score for the selected game is drawn two text rows below the heading,
                // one row being the font-0 advance plus 20.
                GameMIDlet.drawCenteredText(2,
                        "" + getProfile().highScores[GameController.gameType],
                        MenuScreen.headingY + (BitmapFont.glyphAdvanceOf(0) + 20) * 2, (short) 0);
                MenuScreen.paintChoices(graphics);
                break;
            }

            case STATE_ROUND:
                // The playfield is drawn only while the curtain is not closed; the curtain and
                // roof then go over it.
                if (!MenuScreen.isCurtainClosed()) {
                    session.render(graphics);
                }
                MenuScreen.paintCurtain(graphics);
                MenuScreen.paintRoof(graphics);
                if (session.paused) {
                    GameMIDlet.drawCenteredText(0,
                            TextTable.getLabel(38), MenuScreen.roofImage.getHeight() + 10, (short) 0);
                    MenuScreen.paintChoices(graphics);
                }
                break;

            case STATE_GAME_SCREEN:
                session.render(graphics);
                break;

            case STATE_RESULTS: {
                MenuScreen.paintCurtain(graphics);
                MenuScreen.paintRoof(graphics);
                // Rows are laid out down from headingY, each advancing by a glyph height plus
                // spacing; labels sit at one eighth of the width and values are right-aligned to
                // seven eighths by subtracting their width, for example 30 and 210 on a 240-pixel
                // screen.
                int y = MenuScreen.headingY;
                GameMIDlet.drawCenteredText(0,
                        TextTable.getLabel(85), MenuScreen.headingY, (short) 0);
                y += BitmapFont.glyphAdvanceOf(0) + 10;
                GameMIDlet.drawCenteredText(2,
                        "" + displayedScore, y, (short) 0);
                // The stamp is drawn beside the high score only while phase 3 is animating it.
                if (subState == 3) {
                    MenuScreen.paintStamp(graphics, centerX, y);
                }
                y += BitmapFont.glyphAdvanceOf(2) + 20;
                String stageText;
                if (getProfile().isSpecialStage()) {
                    stageText = TextTable.getLabel(78);
                } else {
                    stageText = TextTable.getLabel(79) + " " + getProfile().getStageNumber();
                }
                GameMIDlet.drawCenteredText(2, stageText, y, (short) 0);
                int labelX = MainCanvas.screenWidth / 8;
                int valueX = MainCanvas.screenWidth - MainCanvas.screenWidth / 8;
                y += BitmapFont.glyphAdvanceOf(2) + 20;
                GameMIDlet.drawText(2,
                        TextTable.getLabel(80), labelX, y, (short) 0);
                String scoreText = "" + session.roundScore[1];
                GameMIDlet.drawText(2, scoreText,
                        valueX - BitmapFont.stringWidth(2, scoreText), y, (short) 0);
                y += BitmapFont.glyphAdvanceOf(2) + 6;
                GameMIDlet.drawText(2,
                        TextTable.getLabel(81), labelX, y, (short) 0);
                String secondsText = displayedSeconds + TextTable.getLabel(69);
                GameMIDlet.drawText(2, secondsText,
                        valueX - BitmapFont.stringWidth(2, secondsText), y, (short) 0);
                y += BitmapFont.glyphAdvanceOf(2) + 6;
                // The total line appears under the same pass rule used in setState when adding the
                // round score to the total.
                if (getProfile().isSpecialStage() || session.stars != 0) {
                    GameMIDlet.drawText(2,
                            TextTable.getLabel(82), labelX, y, (short) 0);
                    String totalText = "" + session.totalScore[1];
                    GameMIDlet.drawText(2, totalText,
                            valueX - BitmapFont.stringWidth(2, totalText), y, (short) 0);
                }
                y += BitmapFont.glyphAdvanceOf(2) + 20;
                // Subtracting the ticket width from half the screen width places the ticket's
                // right edge at the centre, with the count drawn after it.
                MenuScreen.paintLabeledTicket(graphics, MainCanvas.screenWidth / 2 - MenuScreen.ticketImage.getWidth(),
                        y, 2, " " + ticketsWon);
                break;
            }

            case STATE_ABOUT:
                MenuScreen.paintTitle(graphics);
                MenuScreen.paintText(graphics);
                break;

            case STATE_HELP:
                MenuScreen.paintTitle(graphics);
                MenuScreen.paintText(graphics);
                MenuScreen.paintCurtain(graphics);
                MenuScreen.paintRoof(graphics);
                break;

            case STATE_PRIZE_BOOTH:
                MenuScreen.paintTicket(graphics);
                break;

            case STATE_SPLASH:
                MainCanvas.resetClip(graphics);
                graphics.setColor(0x24469D);
                graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                // Subtraction binds tighter than the shift, so each axis is (screen size minus
                // image size) halved; anchor 20 is TOP plus LEFT in MIDP Graphics.
                graphics.drawImage(splashImage,
                        getScreenWidth() - splashImage.getWidth() >> 1,
                        getScreenHeight() - splashImage.getHeight() >> 1, 20);
                break;

            case STATE_OPTIONS:
                MenuScreen.paintChoices(graphics);
                break;

            case STATE_LEVEL_LOADING: {
                MenuScreen.paintCurtain(graphics);
                MenuScreen.paintRoof(graphics);
                GameMIDlet.drawCenteredText(2,
                        TextTable.getLabel(98), (MainCanvas.screenHeight >> 1) - BitmapFont.glyphAdvanceOf(2) - 20, (short) 0);
                // Level loading and the rank menu share this layout; only the progress value
                // differs, session.scriptStep here and selection there.
                MenuScreen.paintProgressBar(graphics, session.scriptStep, MainCanvas.screenHeight >> 1);
                break;
            }

            case STATE_RANK_MENU: {
                MenuScreen.paintCurtain(graphics);
                MenuScreen.paintRoof(graphics);
                GameMIDlet.drawCenteredText(2,
                        TextTable.getLabel(98), (MainCanvas.screenHeight >> 1) - BitmapFont.glyphAdvanceOf(2) - 20, (short) 0);
                MenuScreen.paintProgressBar(graphics, selection, MainCanvas.screenHeight >> 1);
                break;
            }

            case STATE_LANGUAGE:
                // The language list is drawn only before a language has been chosen in a
                // multi-language build.
                if (!GameMIDlet.singleLanguage && !GameMIDlet.languageChosen) {
                    MenuScreen.paintChoiceList(graphics, true);
                }
                break;

            default:
                break;
        }

        MenuScreen.paintActiveMode(graphics);

        // The ticket count is drawn top-left only in the states where tickets are spent or won.
        if (state == STATE_GAME_MENU || state == STATE_GAME_INTRO
                || state == STATE_PRIZE_BOOTH || state == STATE_RESULTS) {
            MenuScreen.paintLabeledTicket(graphics, 2, 2, 3, getProfile().tickets + "");
        }

        // Splash and loading draw no soft key labels.
        if (state != STATE_SPLASH && state != STATE_LOADING) {
            renderSoftKeys(graphics);
        }
    }

    /**
     * Chooses the left and right soft key labels and draws them along the bottom edge. While
     * activeMode is 1 or 2 the labels follow the open message, and mode-specific labels are used
     * only when listCancellable is set; with activeMode 0 both stay empty; otherwise they follow
     * the state. The language state draws a single image instead of text.
     */
    public final void renderSoftKeys(Graphics graphics) {
        String leftKey = "";
        String rightKey = "";

        if (MenuScreen.activeMode == 1 || MenuScreen.activeMode == 2) {
            leftKey = TextTable.getLabel(17);
            if (MenuScreen.listCancellable) {
                if (MenuScreen.lastMode == 0) {
                    leftKey = TextTable.getLabel(29);
                    rightKey = TextTable.getLabel(30);
                } else if (MenuScreen.lastMode == 11) {
                    leftKey = TextTable.getLabel(7).toUpperCase();
                    rightKey = TextTable.getLabel(16);
                } else if (MenuScreen.lastMode == 10) {
                    // For mode 10 the left label is blank without demoAvailable, matching
                    // onModeAnswer, where an accept does nothing in that case.
                    leftKey = GameMIDlet.demoAvailable ? TextTable.getLabel(7).toUpperCase() : "";
                    rightKey = TextTable.getLabel(16);
                } else {
                    leftKey = TextTable.getLabel(25);
                    rightKey = TextTable.getLabel(26);
                }
            }
        } else if (MenuScreen.activeMode != 0) {
            switch (state) {
                case STATE_MAIN_MENU:
                    leftKey = TextTable.getLabel(17);
                    rightKey = TextTable.getLabel(18);
                    break;
                case STATE_GAME_MENU:
                    leftKey = TextTable.getLabel(17);
                    rightKey = TextTable.getLabel(16);
                    break;
                case STATE_GAME_INTRO:
                    leftKey = MenuScreen.choiceSelected == 1 ? TextTable.getLabel(6) : TextTable.getLabel(17);
                    rightKey = TextTable.getLabel(19);
                    break;
                case STATE_ROUND:
                    if (!session.paused) {
                        rightKey = TextTable.getLabel(20);
                    } else {
                        leftKey = MenuScreen.choiceSelected == 1 ? TextTable.getLabel(6) : TextTable.getLabel(17);
                        rightKey = TextTable.getLabel(16);
                    }
                    break;
                case STATE_RESULTS:
                    leftKey = TextTable.getLabel(21);
                    // The right label appears only in phase 6, when key 2048 can leave the
                    // results.
                    if (subState == 6) {
                        rightKey = TextTable.getLabel(19);
                    }
                    break;
                case STATE_ABOUT:
                case STATE_HELP:
                    rightKey = TextTable.getLabel(16);
                    break;
                case STATE_PRIZE_BOOTH:
                    // The left label appears only for items with flag 1, the same test that gates
                    // a purchase in updateState.
                    if (getProfile().getFlag(MenuScreen.ticketIndex) == 1) {
                        leftKey = TextTable.getLabel(22);
                    }
                    rightKey = TextTable.getLabel(19);
                    break;
                case STATE_OPTIONS:
                    // The label choices mirror the two option layouts built in setState: with one
                    // language positions 0 and 1 are sound and label 48; otherwise 0, 1 and 2 are
                    // sound, language and label 48.
                    if (GameMIDlet.singleLanguage) {
                        switch (MenuScreen.choiceSelected) {
                            case 0:
                                leftKey = TextTable.getLabel(6);
                                break;
                            case 1:
                                leftKey = TextTable.getLabel(17);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (MenuScreen.choiceSelected) {
                            case 0:
                            case 1:
                                leftKey = TextTable.getLabel(6);
                                break;
                            case 2:
                                leftKey = TextTable.getLabel(17);
                                break;
                            default:
                                break;
                        }
                    }
                    rightKey = TextTable.getLabel(16);
                    break;
                default:
                    break;
            }
        }

        if (state == STATE_LANGUAGE) {
            graphics.drawImage(GameMIDlet.languageOkImage, 1,
                    MainCanvas.screenHeight - GameMIDlet.languageOkImage.getHeight() - 1, 0);
        } else {
            MainCanvas.resetClip(graphics);
            GameMIDlet.drawText(3,
                    leftKey, 1, MainCanvas.screenHeight - BitmapFont.glyphAdvanceOf(3) - 1, (short) 0);
            // The right label is right-aligned with a 1-pixel margin by subtracting its width from
            // the screen width.
            GameMIDlet.drawText(3, rightKey,
                    MainCanvas.screenWidth - BitmapFont.stringWidth(3, rightKey) - 1,
                    MainCanvas.screenHeight - BitmapFont.glyphAdvanceOf(3) - 1, (short) 0);
        }
    }

    /**
     * Changes state: records the previous state, restarts stateTicks and runs the entry action for
     * the new state. The curtain flag is assigned last, after every entry action, so it reflects
     * only the target state; callers needing another curtain value, such as the help return, must
     * change it after calling this.
     */
    public final void setState(int targetState) {
        lastState = state;
        state = targetState;
        stateTicks = 0;

        switch (targetState) {
            case STATE_LOADING:
                splashImage = null;
                break;

            case STATE_LANGUAGE:
                if (!GameMIDlet.singleLanguage) {
                    // Choice positions are language indexes 0 to languageCount-1, matching how the
                    // language state reads choiceSelected; one image is loaded per language code.
                    int[] choices = new int[GameMIDlet.languageCount];
                    for (int i = 0; i < choices.length; i++) {
                        choices[i] = i;
                    }
                    MenuScreen.setChoices(TextTable.getLabels(choices), 0, 0);
                    GameMIDlet.languageImages = new Image[GameMIDlet.languageCount];
                    for (int i = 0; i < GameMIDlet.languageImages.length; i++) {
                        GameMIDlet.languageImages[i] = MainCanvas.loadImage("/lp__" + GameMIDlet.languageCodes[i]);
                    }
                    GameMIDlet.languageOkImage = MainCanvas.loadImage("/lpok");
                    break;
                }
                // with a single language this falls through to the sound question

            case STATE_SOUND_QUESTION:
                MenuScreen.showModeMessage(0);
                break;

            case STATE_TITLE_INTRO:
                // The title's target is half of screen height plus image height.
                MenuScreen.setTitleTarget((getScreenHeight() + MenuScreen.titleImage.getHeight()) >> 1);
                MainCanvas.instance.setPendingSound(5, 0, -1);
                MainCanvas.instance.playPendingSound();
                break;

            case STATE_MAIN_MENU:
                MenuScreen.setTitleTarget(20 + MenuScreen.titleImage.getHeight());
                MenuScreen.introDone = true;
                MenuScreen.resetSlide(false);
                MainCanvas.instance.setPendingSound(5, 0, -1);
                MainCanvas.instance.playPendingSound();
                break;

            case STATE_GAME_MENU:
                // Entering the game menu releases the session's scene and reselects the last game
                // type. The story section is 0 until section 0 has been visited, then 3 with no
                // tickets, 1 when coming from the main menu, and 2 otherwise; canLeaveMode grants
                // tickets when section 0 or 3 closes with none.
                session.releaseScene();
                MenuScreen.selectItem(GameController.gameType);
                MenuScreen.story.clear();
                if (!MenuScreen.story.isVisited(0)) {
                    MenuScreen.story.showSection(0);
                } else if (getProfile().tickets == 0) {
                    MenuScreen.story.showSection(3);
                } else if (lastState == STATE_MAIN_MENU) {
                    MenuScreen.story.showSection(1);
                } else {
                    MenuScreen.story.showSection(2);
                }
                MenuScreen.showStory();
                MainCanvas.instance.setPendingSound(5, 0, -1);
                MainCanvas.instance.playPendingSound();
                break;

            case STATE_GAME_INTRO: {
                MenuScreen.setChoices(TextTable.getLabels(new int[]{41}), 20, 0);
                MainCanvas.instance.pauseAudio();
                break;
            }

            case STATE_ROUND:
                // When re-entered while paused, as on the help return, the round skips its
                // briefing and sound so play resumes where it stopped.
                if (!session.paused) {
                    MainCanvas.instance.pauseAudio();
                    MainCanvas.instance.setPendingSound(5, 0, -1);
                    MainCanvas.instance.playPendingSound();
                    MenuScreen.story.clear();
                    // The game's intro section is shown on level 0, and the repeat section instead
                    // once the intro has been visited.
                    if (getProfile().currentLevel == 0) {
                        if (!MenuScreen.story.isVisited(StorySequence.introSection(GameController.gameType))) {
                            MenuScreen.story.showSection(StorySequence.introSection(GameController.gameType));
                        } else {
                            MenuScreen.story.showSection(StorySequence.repeatIntroSection(GameController.gameType));
                        }
                    }
                    if (getProfile().isSpecialStage()) {
                        MenuScreen.story.setMessage(TextTable.getLabel(86));
                    }
                    // The briefing is built from parts separated by '|': stage title, then
                    // threshold, accuracy goal, ammo (a label instead of a number when ammo is
                    // unlimited) and time formatted by CountdownTimer.
                    StringBuffer sb = new StringBuffer();
                    if (getProfile().isSpecialStage()) {
                        sb.append(TextTable.getLabel(75));
                    } else {
                        sb.append(TextTable.getLabel(76) + " " + getProfile().getStageNumber() + " " + TextTable.getLabel(77) + TextTable.getLabel(70));
                    }
                    sb.append('|');
                    sb.append('|' + TextTable.getLabel(71) + " " + getProfile().getThreshold());
                    sb.append('|' + TextTable.getLabel(72) + " " + getProfile().getAccuracyGoal() + TextTable.getLabel(69));
                    String ammo = getProfile().isAmmoLimited()
                            ? getProfile().getAmmo() + ""
                            : TextTable.getLabel(95);
                    sb.append('|' + TextTable.getLabel(73) + " " + ammo);
                    sb.append('|' + TextTable.getLabel(74) + " " + CountdownTimer.formatTime(getProfile().getSeconds()));
                    MenuScreen.story.setMessage(sb.toString());
                    MenuScreen.showStory();
                }
                break;

            case STATE_RESULTS:
                // Results entry computes stars first, because the queued sound, the pass test and
                // the bonus message all depend on it.
                message = null;
                MenuScreen.startStamp(0);
                // displayedScore is captured before the high score can be raised below, so phase 3
                // counts from the old best to the new one; for example 500 to 620 if the total
                // reaches 620.
                displayedScore = getProfile().highScores[GameController.gameType];
                session.stars = getProfile().getStarRating(session.roundScore[0]);
                MainCanvas.instance.setPendingSound(session.stars != 0 ? 6 : 7, 0, 1);
                // Only passed rounds add to the running total, raise the high score (which starts
                // stamp 5) and pay tickets; a failed normal stage changes none of them.
                if (getProfile().isSpecialStage() || session.stars != 0) {
                    session.totalScore[0] += session.roundScore[0];
                    if (session.totalScore[0] > getProfile().highScores[GameController.gameType]) {
                        getProfile().highScores[GameController.gameType] = session.totalScore[0];
                        MenuScreen.startStamp(5);
                    }
                    getProfile().tickets += session.getTicketsWon();
                    if (session.stars != 0) {
                        message = getProfile().claimBonusText();
                    }
                }
                // Shown values restart at 0 so every counter animates up from zero, beginning with
                // phase 0.
                subState = 0;
                session.roundScore[1] = 0;
                displayedSeconds = 0;
                ticketsWon = 0;
                break;

            case STATE_ABOUT: {
                // Outside demo mode the prefix is empty, which leaves the text starting with a
                // space.
                String prefix = "DEMO";
                if (!GameMIDlet.demoMode) {
                    prefix = "";
                }
                MenuScreen.showText(prefix + " " + TextTable.getLabel(99) + " " + MainCanvas.version
                        + TextTable.getLabel(100));
                break;
            }

            case STATE_HELP:
                MenuScreen.showText(TextTable.getLabel(101));
                break;

            case STATE_PRIZE_BOOTH:
                // The neon display restarts from the bottom of the screen with no scroll on each
                // booth entry.
                MenuScreen.neonY = MainCanvas.screenHeight;
                MenuScreen.neonScroll = 0;
                break;

            case STATE_SPLASH:
                // Loaded here and released on the move to loading.
                splashImage = MainCanvas.loadImage("/disney.png");
                break;

            case STATE_OPTIONS: {
                int[] choices;
                if (GameMIDlet.singleLanguage) {
                    choices = new int[]{TextTable.getPanelIndex(), 48};
                } else {
                    choices = new int[]{TextTable.getPanelIndex(), 0, 48};
                }
                MenuScreen.setChoices(TextTable.getLabels(choices), 0, 0);
                break;
            }

            case STATE_LEVEL_LOADING:
                // Restarting scriptStep makes advanceScript prepare the level from its first step
                // and the bar start empty.
                session.scriptStep = 0;
                break;

            case STATE_RANK_MENU:
                selection = 0;
                break;

            default:
                break;
        }

        // The curtain is open only for these five states and closed for all others, including a
        // round; setPaused opens it for the pause list.
        if (targetState == STATE_GAME_INTRO || targetState == STATE_LEVEL_LOADING
                || targetState == STATE_GAME_SCREEN || targetState == STATE_RESULTS || targetState == STATE_RANK_MENU) {
            MenuScreen.curtainOpen = true;
        } else {
            MenuScreen.curtainOpen = false;
        }
    }

    /**
     * Performs one loading step per tick, doing heavy work only at fixed progress values so each
     * tick stays short. At 10 the language is detected, the session is created (from then on
     * getProfile is not null), progress and text are loaded; at 30 the font; at 50 and 60 images
     * and sprites; at 70 the story, sound setup and sounds; at 90 a second progress load. It
     * returns true after the 52nd call, when loadProgress reaches 104.
     */
    public final boolean stepIntro() {
        switch (loadProgress) {
            case 10:
                GameMIDlet.midletInstance.detectLanguage();
                this.session = new GameController();
                getProfile().loadProgress(true);
                GameMIDlet.midletInstance.loadText();
                // A single language marks the build as single-language, which skips the language
                // screen and removes the language option.
                if (GameMIDlet.languageCount == 1) {
                    GameMIDlet.singleLanguage = true;
                }
                break;

            case 30:
                BitmapFont.loadFont(getClass());
                MenuScreen.computeNeonLimit();
                break;

            case 50:
                MenuScreen.loadImages();
                break;

            case 60:
                MenuScreen.loadSprites();
                break;

            case 70:
                MenuScreen.story = new StorySequence(3, 114, 124);
                // The menu sound flag is set off before the sound question; onModeAnswer later
                // sets sound from the player's answer.
                GameMIDlet.setFlag(GameMIDlet.MENU__SOUND, GameMIDlet.OFF);
                GameMIDlet.loadSounds();
                MainCanvas.instance.setPendingSound(5, 0, -1);
                break;

            case 90:
                getProfile().loadProgress(false);
                break;

            default:
                break;
        }

        loadProgress += LOAD_STEP;

        // The progress is added before this check, so the call that moves it from 102 to 104 is
        // the one that returns true.
        if (loadProgress < LOADING_TICKS) {
            return false;
        }

        return true;
    }

    public final void exitGame() {
        MainCanvas.instance.requestExit();
    }

    /**
     * Both size getters read the canvas's current screen size on every call rather than keeping a
     * copy.
     */
    public final int getScreenWidth() {
        return MainCanvas.screenWidth;
    }

    public final int getScreenHeight() {
        return MainCanvas.screenHeight;
    }

    /**
     * Returns the session's level data, or null before stepIntro has created the session at
     * progress 10.
     */
    public final GameData getProfile() {
        if (session != null) {
            return session.levelData;
        }
        return null;
    }
}
