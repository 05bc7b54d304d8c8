import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen whose setup, update and drawing depend on the current game type.
public final class GameField extends Context {

    // Currently active screen
    public static GameField instance;

    // Tiled background image
    public Image background;
    // Set while the power-up 9 splits the disks
    public boolean bonusActive;
    // Decorative bar moving across the screen
    public Animation barAnimation;
    public short[] barPosition;
    // Decorative sparkles and their positions
    public Animation[] sparkleAnimations;
    public short[][] sparklePositions;

    // Constructor: runs the setup for the current `gameType`.
    // - 0: ET background
    // - 1: RT background, bar and sparkles
    // - 2: nothing
    // - 3: effect assets
    // - 4: effect assets
    public GameField() {
        instance = this;
        switch(GameController.gameType) {
           case GameController.GAME_EGGTOSS:
              initEtScreen();
              break;
           case GameController.GAME_RINGTOSS:
              initBarScreen();
              break;
           case GameController.GAME_BALLOONPOP:
              // No special initialization 
              break;
           case GameController.GAME_BBGUN:
              initBbScreen();
              break;
           case GameController.GAME_SHOOTDISKS:
              Ring.loadSprites();
              break;
        }

    }

    // Release all resources.
    public final void dispose() {
        // Release large references
        this.mainAnimation = null;
        this.background = null;
        this.sparkleAnimations = null;
 
        // Clear the stage references
        this.releaseSprites();
 
        // Static effect assets cleanup
        Ring.unloadSprites();
 
        instance = null;
     }

    // Called when screen gains focus
    public final void onEnter() {
        // Call parent's onEnter
        super.onEnter();
 
        this.createStages();
    }

    // One stage per bonus item of the current level
    public final void createStages() {
        this.stages = new Stage[getData().getBonusCount()];
 
        // Create a stage for each item based on the game type
        byte kind;
        for(int i = 0; i < this.stages.length; ++i) {
           kind = getData().getBonus(i).kind;
           this.stages[i] = this.createStage(GameController.gameType, kind);
           this.stages[i].index = i;
           this.stages[i].reset();
           this.stages[i].start();
        }
    }

    // All stages are released here and replaced with `null` to allow
    // garbage collection.
    public final void releaseSprites() {
        if (this.stages != null) {        
           // Free all stage objects
           for(int i = 0; i < this.stages.length; ++i) {
              this.stages[i] = null;
           }
 
           // Clear whole array
           this.stages = null;
        }
   }

    // Factory method: returns a `Stage` implementation matching
    // `gameType`.
    public final Stage createStage(int gameType, int kind) {
        Stage stage = null;
        switch(GameController.gameType) {
        case GameController.GAME_EGGTOSS:
           stage = new TossRound(kind);
           break;
        case GameController.GAME_RINGTOSS:
           stage = new Stage(kind);
           break;
        case GameController.GAME_BALLOONPOP:
           stage = new BalloonRound(kind);
           break;
        case GameController.GAME_BBGUN:
           stage = new Track(kind);
           break;
        case GameController.GAME_SHOOTDISKS:
           stage = new Stage(kind);
        }

        return stage;
     }

    // Main frame update; game type 1 also moves the bar and the sparkles.
    public final void onUpdate() {
        // Call parent's per-frame update
        super.onUpdate();
 
        switch(GameController.gameType) {
        case GameController.GAME_EGGTOSS:
           break;
        case GameController.GAME_RINGTOSS:
           this.scrollBar();
           this.updateSparkles();
        case GameController.GAME_BALLOONPOP:
        default:
           break;
        }

     }

    // Load a background image and tile it horizontally across the screen.
    // The function creates a full-width background by repeating the source
    // image enough times to cover `screenWidth`.
    public final void loadBackground(String path) {
        Image tile = MainCanvas.loadImage(path);
        // Create a destination image large enough to hold all tiles.
        this.background = Image.createImage(MainCanvas.screenWidth, tile.getHeight());
        // Calculate number of repeats needed to cover the full width.
        int repeats = MainCanvas.screenWidth / tile.getWidth() + 1;

        // Draw repeated segments horizontally to build background.
        for(int i = 0; i < repeats; ++i) {
           this.background.getGraphics().drawImage(tile, i * tile.getWidth(), 0, 20);
        }

     }

    // Main render routine: draws the background for the current `gameType`
    // and, except for type 2, the parent's content on top.
    public final void render(Graphics g) {
        switch(GameController.gameType) {
           case GameController.GAME_EGGTOSS:
              g.drawImage(this.background, 0, 0, 20);
              super.render(g);
              return;
           case GameController.GAME_RINGTOSS:
              g.drawImage(this.background, 0, 0, 20);
              this.barAnimation.drawFrame(g, this.barPosition[0], this.barPosition[1]);
 
              // Draw any visible sparkle animations
              for(int i = 0; i < this.sparkleAnimations.length; ++i) {
                 if(!this.sparkleAnimations[i].finished) {
                    this.sparkleAnimations[i].drawFrame(g, this.sparklePositions[i][0], this.sparklePositions[i][1], this.sparklePositions[i][0] % 2 == 0 ? 0 : 1);
                 }
              }
              super.render(g);
              return;
           case GameController.GAME_BALLOONPOP:
              g.setColor(2472433); // #25B9F1
              g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
              return;
           case GameController.GAME_BBGUN:
              g.setColor(10979147); // #A7874B
              g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
              super.render(g);
              break;
           case GameController.GAME_SHOOTDISKS:
              g.setColor(3960380); // #3C6E3C
              g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
              super.render(g);
              break;
           default:
              break;
        }
     }

    // Stops every existing stage.
    public final void stopStages() {
        if(this.stages == null) {
           return;
        } else {
           for(int i = 0; i < this.stages.length; ++i) {
              if(this.stages[i] != null) {
                 this.stages[i].stop();
              }
           }
        }
    }

    // Setup for game type 1: background, bar and sparkle animations.
    public final void initBarScreen() {
        // Main animation
        this.mainAnimation = GameController.instance.createSprite(35);
        // Preload background image.
       this.loadBackground("/rt_bg_bar.png");
        // Sparkle animations for decoration
        this.sparkleAnimations = new Animation[5];
        for(int i = 0; i < this.sparkleAnimations.length; ++i) {
           this.sparkleAnimations[i] = GameController.instance.createSprite(55);
           this.sparkleAnimations[i].loops = false;
        }
       this.sparklePositions = new short[5][2];

        // Load and position the moving bar animation 
        this.barAnimation = GameController.instance.createSprite(54);
        this.barPosition = new short[2];

     }

    // Returns true if, in game type 1, any thrown actor of the stages is finished.
    public final boolean hasActiveEffect() {
        if(GameController.gameType == GameController.GAME_RINGTOSS && this.stages != null) {
           for(int i = 0; i < this.stages.length; ++i) {
              if(this.stages[i] != null) {
                 Actor[] actors = this.stages[i].actors;
                 if(actors != null) {
                    for(int j = 0; j < actors.length; ++j) {
                       ThrowActor thrown = (ThrowActor)actors[j];
                       if(thrown.finished) {
                          return true;
                       }
                    }
                 }
              }
           }
        }

        return false;
     }
 
    // Scroll the decorative bar across the screen. When it moves
    // off-screen reset its position to a random spot to keep variety.
    public final void scrollBar() {
        if(this.barPosition[1] > MainCanvas.screenHeight) {
           this.barPosition[0] = (short)RandomUtil.random(-MainCanvas.screenWidth / 2, MainCanvas.screenWidth);
           this.barPosition[1] = 0;
        } else {
           this.barPosition[0] -= MainCanvas.passThrough(4);
           this.barPosition[1] += MainCanvas.passThrough(4);
        }
     }
 
    /*
    * Update and randomly respawn sparkle animations. Each respawn is rare
    * (probabilistic) and positioned inside the background area.
    */
    public final void updateSparkles() {
        for(int i = 0; i < this.sparkleAnimations.length; ++i) {
           if(this.sparkleAnimations[i].finished) {
              if(RandomUtil.random(0, 10000) < 1000) {
                 this.sparklePositions[i][0] = (short)RandomUtil.random(0, MainCanvas.screenWidth);
                 this.sparklePositions[i][1] = (short)RandomUtil.random(0, this.background.getHeight());
                 this.sparkleAnimations[i].setFrame(0);
              }
           } else {
              this.sparkleAnimations[i].advanceFrame();
           }
        }
     }

    // Setup for game type 0: main animation and background.
    public final void initEtScreen() {
        // Main animation
        this.mainAnimation = GameController.instance.createSprite(27);
        // Preload background image.
       this.loadBackground("/et_bg_bar.png");
    }

    // Setup for game type 3: main animation and static effect assets.
    public final void initBbScreen() {
        // Main animation
        this.mainAnimation = GameController.instance.createSprite(2);
        // Preload effect assets
       Ring.loadSprites();
    }

    // Activates the idle, inactive actors of the stages whose first actor
    // has the given state. Stops after the first one unless `all` is set.
    public final void triggerActions(Actor source, int state, boolean all) {
        for(int i = 0; i < this.stages.length; ++i) {
           if(this.stages[i].actors != null && this.stages[i].actors[0].state == state)
           {
              Actor[] actors = this.stages[i].actors;
              
              if(actors != null) {
                 for(int j = 0; j < actors.length; ++j) {
                    if(!actors[j].active && actors[j].isIdle()) {
                       if(GameController.gameType == GameController.GAME_BBGUN) { // Only within flash round mode.
                          ((Ring)actors[j]).offset = source.stage.positionAt(source.index)[0];
                       }

                       // Activate actors
                       actors[j].activate();
                       if(!all) {
                          return;
                       }
                    }
                 }
              }
           }
        }

     }

    // Power-up 9 starts: the disks are built again, split in two.
    public final void reset() {
        this.bonusActive = true;
        this.createStages();
    }

    // Power-up 9 ends: the disks are built whole again.
    public final void finish() {
        this.bonusActive = false;
        this.createStages();
    }

    // Restarts the finished timer of the first stage of type 13.
    public final void restartFirstTimer() {
        for(int i = 0; i < this.stages.length; ++i) {
           if(this.stages[i].type == 13 && this.stages[i].spawned.finished) {
              this.stages[i].spawned.setFrame(0);
              break;
           }
        }

     }

}
