/*
 * A full-screen MIDP canvas for a fixed 176x220 display that runs both the menu screens and the
 * race. The first paint opens the score store and schedules a GameTimerTask every 100 ms. Each
 * later paint either advances and draws the shared RaceWorld, when gameState equals
 * Main.gameStateRace, or draws the screen picked by state through drawScreen. keyPressed is the
 * state machine over those screens: it moves state, menuCursor and slideX, and during a race it
 * sets RaceWorld's static key flags, which keyReleased clears. A MIDI Player built in the
 * constructor is started and stopped from paint according to musicOn, state and visibility.
 */
package game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class GameCanvas2 extends GameCanvas {
   public int screenWidth;
   public int screenHeight;
   /**
    * Current screen code, read by keyPressed and drawScreen. Besides the named constants it takes
    * 2, 3 and 11, and Main.stateRace while racing.
    */
   public int state;
   /**
    * One-based cursor shared by several screens: 1..6 on the main menu, 1..2 on pause, and 1..2 on
    * car select, where it also becomes the chosen car type.
    */
   public int menuCursor;
   /**
    * Set to 1 by every screen change in keyPressed.
    */
   byte transition;
   /**
    * X of the title image drawn at y 16. Screen contents are drawn and menu keys accepted only
    * while it exceeds screenWidth / 2 - 5, which is 83 at width 176. keyPressed only lowers it, by
    * 2 to 5 per screen change.
    */
   int slideX;
   /**
    * Paint count for the logo and splash screens. It is kept small: each screen advances once it
    * passes 30, so a byte never overflows here.
    */
   byte animTicks = 0;
   byte spareByte;
   public static int spareA = 1;
   public static int spareB = 1;
   /**
    * Ranges over 1..3 and wraps in the settings screen. It picks the score slot and adds 100 per
    * level to each mission's parts target.
    */
   public static int difficulty = 1;
   public static int spareC = 0;
   static int animationTick;
   /**
    * Race countdown, lowered once per paint while phase is 1. It starts at 1200, and each mission
    * starts at 1200 - levelIndex * 100.
    */
   int timeLeft;
   /**
    * Scratch text and its pixel width, reused by every draw method before each drawString.
    */
   String label;
   int textWidth;
   /**
    * Pixels the goal banner has risen; drawGoalBanner resets it after 31 calls.
    */
   int goalTimer;
   /**
    * 0 until the first race frame has been drawn, then 1 while cars are updated. drawGoalBanner
    * shows its other text when this is not 2.
    */
   int phase;
   int spareInt;
   int highlightColor;
   int textColor;
   /**
    * Row spacing for every text screen; it stays 11 if image loading fails in the constructor.
    */
   private int lineHeight;
   /**
    * Chooses what paint does: the race when it equals Main.gameStateRace, the state screen
    * otherwise.
    */
   public int gameState;
   /**
    * Forty falling sparks, each {x, y, step}. A y of 0 marks the spark idle.
    */
   int[][] sparks;
   public Font font;
   public Main midlet;
   public ScoreStore scores;
   private Display display;
   public Timer timer;
   private TimerTask timerTask;
   private CommandListener commandListener;
   public RaceWorld world;
   int tempInt;
   int bestLevel;
   int tickA;
   int tickB;
   int tickC;
   int tickD;
   Random random;
   /**
    * True between hideNotify and showNotify; it keeps updateMusicState from restarting music while
    * the canvas is hidden.
    */
   private boolean hidden = false;
   /**
    * Screen states for keyPressed and drawScreen. Game over (2), lap result (3) and mission
    * result (11) have no name here, and the race is Main.stateRace.
    */
   public final int stateLogo = 7;
   public final int stateSplash = 10;
   public final int stateIntro = 0;
   public final int stateMainMenu = 4;
   public final int stateScores = 9;
   /**
    * Raw key codes. keyPressed and keyReleased compare them with keyCode itself, not with a game
    * action.
    */
   public static final int KEY_SOFT_LEFT = -6;
   public static final int KEY_SOFT_RIGHT = -7;
   private static final int KEY_UP = -1;
   private static final int KEY_DOWN = -2;
   private static final int KEY_LEFT = -3;
   private static final int KEY_RIGHT = -4;
   private static final int KEY_FIRE = -5;
   private boolean musicWasOn = true;
   private int savedDifficulty = 0;
   /**
    * Settings row: 0 is difficulty, 1 is music.
    */
   private int optionCursor = 0;
   private final int initialX = 90;
   /**
    * X of the first car in the select strip. It sits at 90 when car 1 is shown and moves 15 pixels
    * per paint towards its target.
    */
   private int arrowX = 90;
   /**
    * Blocks another left or right press on car select until drawCarSelect sees the strip stop.
    */
   private boolean canMove = true;
   /**
    * Logo and splash images, dropped to null once their screens are done.
    */
   private Image mobileImage = null;
   private Image spImage = null;
   public final int stateHelp = 8;
   public final int stateSelect = 6;
   /**
    * Negative codes keep these screens apart from the small positive codes used for the others.
    */
   public final int stateAbout = -100;
   public final int stateMission = -101;
   public final int stateSettings = -102;
   public final int statePause = 1;
   private boolean musicOn = true;
   /**
    * Stays null if createPlayer fails; updateMusicState checks for that.
    */
   public Player player;

   public GameCanvas2(Main mainMidlet) {
      // super(false) keeps normal key events flowing to keyPressed and keyReleased, which drive
      // all input here.
      super(false);
      this.setFullScreenMode(true);
      // loadMusic runs first, so player is set, or left null, before any paint can call
      // updateMusicState.
      this.loadMusic();
      // RaceWorld's static screen size is given the same fixed 176x220 as this canvas.
      RaceWorld.screenWidth = 176;
      RaceWorld.screenHeight = 220;
      this.screenHeight = 220;
      this.screenWidth = 176;
      this.menuCursor = 1;
      this.goalTimer = 0;
      this.phase = 0;
      this.spareInt = 0;
      this.highlightColor = 16769248;
      this.textColor = 16736352;
      this.lineHeight = 11;
      this.tickA = 0;
      this.tickB = 0;
      this.tickC = 0;
      this.tickD = 0;
      this.random = new Random();
      this.midlet = mainMidlet;
      // The world must exist before the image loads below, since they write into its fields.
      this.world = new RaceWorld(this);
      this.scores = new ScoreStore();
      this.display = Display.getDisplay(mainMidlet);
      // Same value that a level-0 mission uses: 1200 - 0 * 100.
      this.timeLeft = 1200;
      this.sparks = new int[40][4];

      try {
         // Any exception from these loads, such as a missing resource, lands in the catch block
         // below.
         this.world.barrierImage = Image.createImage("/titleheading.png");
         this.world.leftEdgeImage = Image.createImage("/arrowright.png");
         this.world.rightEdgeImage = Image.createImage("/arrowleft.png");
         this.world.bumperImage = Image.createImage("/titlechar2.png");
         this.world.sideImage = Image.createImage("/menu_back.png");
         this.world.fenceImage = Image.createImage("/select.png");
         this.mobileImage = Image.createImage("/mobile.png");
         this.spImage = Image.createImage("/sp.png");
      } catch (Exception ex) {
         // This early return skips loadCashImage and the font setup, so font is left unset and
         // lineHeight keeps its default of 11.
         this.world.barrierImage = null;
         return;
      }

      // Reached only when all eight images loaded.
      this.world.loadCashImage();
      this.font = Font.getDefaultFont();
      // lineHeight is the font's height plus one pixel.
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.lineHeight = this.font.getHeight() + 1;

      // Marks every spark idle. The values are already 0 in a new int array, so this only states
      // the rule.
      for(int i = 0; i < 40; ++i) {
         this.sparks[i][1] = 0;
      }

   }

   /**
    * Nulling the timer makes the next paint take its first-paint branch again, which reopens the
    * score store and schedules a fresh GameTimerTask.
    */
   public void stopTimer() {
      if (this.timer != null) {
         this.timer.cancel();
         this.timer = null;
      }

   }

   /**
    * Main.destroyApp calls this before notifyDestroyed.
    */
   public void shutdown() {
      this.stopTimer();
   }

   public void hideNotify() {
      // stopMusic does nothing unless musicOn is set.
      this.stopMusic();
      this.hidden = true;
      // During a race this simulates the left soft key, which handleKeys turns into the pause
      // screen (state 1). Menu screens stay as they are, with nothing chosen.
      if (this.gameState == Main.gameStateRace) {
         this.keyPressed(KEY_SOFT_LEFT);
      }
   }

   public void showNotify() {
      this.hidden = false;
   }

   /**
    * This writes through Main.canvas rather than this. Any gameState other than Main.gameStateRace
    * makes paint draw the menu screen for state instead of the race.
    */
   void setState(int newState) {
      Main.canvas.gameState = Main.gameStateScreens;
      Main.canvas.state = newState;
   }

   /**
    * Reads only RaceWorld's held flags. The one-frame press flags are left alone here.
    */
   protected void keyReleased(int keyCode) {
      // Both the raw code and its game action are checked, so a key is released whichever form it
      // arrives in.
      int key = this.getGameAction(keyCode);
      switch(keyCode) {
      // Raw arrows clear the same flags as their game actions below. Only the held flags are
      // cleared; updatePlayerInput clears the press flags set in handleKeys every frame.
      case KEY_RIGHT:
         RaceWorld.rightHeld = false;
         break;
      case KEY_LEFT:
         RaceWorld.leftHeld = false;
         break;
      case KEY_DOWN:
         RaceWorld.downHeld = false;
         break;
      case KEY_UP:
         RaceWorld.upHeld = false;
         break;
      case KEY_POUND:
         RaceWorld.poundHeld = false;
         break;
      case KEY_STAR:
         RaceWorld.starHeld = false;
         break;
      case KEY_NUM0:
         RaceWorld.num0Held = false;
         break;
      case KEY_NUM1:
         RaceWorld.num1Held = false;
         break;
      case KEY_NUM2:
         RaceWorld.num2Held = false;
         break;
      case KEY_NUM3:
         RaceWorld.num3Held = false;
         break;
      case KEY_NUM4:
         RaceWorld.num4Held = false;
         break;
      case KEY_NUM5:
         RaceWorld.num5Held = false;
         break;
      case KEY_NUM6:
         RaceWorld.num6Held = false;
         break;
      case KEY_NUM7:
         RaceWorld.num7Held = false;
         break;
      case KEY_NUM8:
         RaceWorld.num8Held = false;
         break;
      case KEY_NUM9:
         RaceWorld.num9Held = false;
      }

      // getGameAction maps the device key to UP, DOWN, LEFT, RIGHT or FIRE, covering keypads whose
      // arrows send other raw codes.
      switch(key) {
      case UP:
         RaceWorld.upHeld = false;
         break;
      case LEFT:
         RaceWorld.leftHeld = false;
         break;
      case RIGHT:
         RaceWorld.rightHeld = false;
         break;
      case DOWN:
         RaceWorld.downHeld = false;
         break;
      // Fire has no raw case above, so it is released only through its game action.
      case FIRE:
         RaceWorld.fireHeld = false;
      }

   }

   /**
    * Repeats go through keyPressed, so holding a key keeps moving a menu cursor and keeps setting
    * race press flags.
    */
   protected void keyRepeated(int keyCode) {
      this.keyPressed(keyCode);
   }

   /**
    * Race key presses: each key sets its held flag and its one-frame press flag in RaceWorld.
    */
   protected void handleKeys(int keyCode, int key) {
      switch(keyCode) {
      // The pause screen opens with menuCursor on 1, the resume row.
      case KEY_SOFT_LEFT:
         this.setState(this.statePause);
         this.menuCursor = 1;
         break;
      case KEY_RIGHT:
         RaceWorld.rightHeld = true;
         RaceWorld.rightPressed = true;
         break;
      case KEY_LEFT:
         RaceWorld.leftHeld = true;
         RaceWorld.leftPressed = true;
         break;
      case KEY_DOWN:
         RaceWorld.downHeld = true;
         RaceWorld.downPressed = true;
         break;
      case KEY_UP:
         RaceWorld.upHeld = true;
         RaceWorld.upPressed = true;
         break;
      case KEY_POUND:
         RaceWorld.poundHeld = true;
         RaceWorld.poundPressed = true;
         break;
      case KEY_STAR:
         RaceWorld.starHeld = true;
         RaceWorld.starPressed = true;
         break;
      case KEY_NUM0:
         RaceWorld.num0Held = true;
         RaceWorld.num0Pressed = true;
         break;
      case KEY_NUM1:
         RaceWorld.num1Held = true;
         RaceWorld.num1Pressed = true;
         break;
      case KEY_NUM2:
         RaceWorld.num2Held = true;
         RaceWorld.num2Pressed = true;
         break;
      case KEY_NUM3:
         RaceWorld.num3Held = true;
         RaceWorld.num3Pressed = true;
         break;
      case KEY_NUM4:
         RaceWorld.num4Held = true;
         RaceWorld.num4Pressed = true;
         break;
      case KEY_NUM5:
         RaceWorld.num5Held = true;
         RaceWorld.num5Pressed = true;
         break;
      case KEY_NUM6:
         RaceWorld.num6Held = true;
         RaceWorld.num6Pressed = true;
         break;
      case KEY_NUM7:
         RaceWorld.num7Held = true;
         RaceWorld.num7Pressed = true;
         break;
      case KEY_NUM8:
         RaceWorld.num8Held = true;
         RaceWorld.num8Pressed = true;
         break;
      case KEY_NUM9:
         RaceWorld.num9Held = true;
         RaceWorld.num9Pressed = true;
      }

      // keyPressed passes the raw code as key, so this repeats the arrow cases above; case FIRE
      // runs only for key code 8.
      switch(key) {
      case KEY_RIGHT:
         RaceWorld.rightHeld = true;
         RaceWorld.rightPressed = true;
         break;
      case KEY_LEFT:
         RaceWorld.leftHeld = true;
         RaceWorld.leftPressed = true;
         break;
      case KEY_DOWN:
         RaceWorld.downHeld = true;
         RaceWorld.downPressed = true;
         break;
      case KEY_UP:
         RaceWorld.upHeld = true;
         RaceWorld.upPressed = true;
         break;
      case FIRE:
         RaceWorld.fireHeld = true;
         RaceWorld.firePressed = true;
      }

   }

   protected void keyPressed(int keyCode) {
      // key starts as the raw code. Menu screens replace it with FIRE for confirm keys, so each
      // inner switch mixes raw arrow codes with the FIRE game action.
      int key = keyCode;
      // Race input skips the slideX check below.
      if (this.gameState == Main.gameStateRace) {
         this.handleKeys(keyCode, key);
      } else if (this.slideX > this.screenWidth / 2 - 5) {
         // menu input is taken only once the title has slid into place
         switch(this.state) {
         case stateSettings:
            switch(keyCode) {
            // Leaving settings keeps any changes, since difficulty is static and musicOn was
            // changed in place. The copies taken here are only snapshots.
            case KEY_SOFT_LEFT:
               this.musicWasOn = this.musicOn;
               this.savedDifficulty = difficulty;
               this.transition = 1;
               this.slideX += -5;
               this.state = this.stateMainMenu;
               break;
            // On the difficulty row, right wraps 3 to 1 and left wraps 1 to 3. On the music row,
            // both keys toggle.
            case KEY_RIGHT:
               if (this.optionCursor == 1) {
                  this.musicOn = !this.musicOn;
               } else {
                  ++difficulty;
                  if (difficulty > 3) {
                     difficulty = 1;
                  }
               }
               break;
            case KEY_LEFT:
               if (this.optionCursor == 1) {
                  this.musicOn = !this.musicOn;
               } else {
                  --difficulty;
                  if (difficulty < 1) {
                     difficulty = 3;
                  }
               }
               break;
            // Two rows, so down from 1 wraps to 0 and up from 0 wraps to 1.
            case KEY_DOWN:
               ++this.optionCursor;
               if (this.optionCursor > 1) {
                  this.optionCursor = 0;
               }
               break;
            case KEY_UP:
               --this.optionCursor;
               if (this.optionCursor < 0) {
                  this.optionCursor = 1;
               }
            }
            break;
         // Starts the race for the current mission. For example, levelIndex 2 gives timeLeft 1000,
         // and drawMission shows 130 - 3 * 10 = 100 seconds for it, which is timeLeft / 10.
         case stateMission:
            if (keyCode == KEY_SOFT_LEFT) {
               this.transition = 1;
               this.slideX += -5;
               this.timeLeft = 1200 - RaceWorld.levelIndex * 100;
               // Saves before the counters below are reset and the new race begins.
               this.saveHighScore();

               // Clears all four per-lap counter slots, which paint and drawGoalResult index by
               // teamIndex.
               for(int i = 0; i < 4; ++i) {
                  this.world.hitCounts[i] = 0;
                  this.world.crashCounts[i] = 0;
                  this.world.passCounts[i] = 0;
                  this.world.nearMissCounts[i] = 0;
                  this.world.overtakeCounts[i] = 0;
                  this.world.wrongWayCounts[i] = 0;
                  this.world.finishCounts[i] = 0;
                  this.world.wreckCounts[i] = 0;
               }

               this.state = Main.stateRace;
               this.world.resetRace();
               this.world.placePlayer();
               // phase 0 makes the first race paint draw without moving the cars or lowering
               // timeLeft.
               this.phase = 0;
            }
            break;
         case stateAbout:
            if (keyCode == KEY_SOFT_LEFT) {
               this.transition = 1;
               this.slideX += -5;
               this.state = this.stateMainMenu;
            }
            break;
         case stateIntro:
            // Any key leaves the intro.
            this.state = this.stateMainMenu;
            this.transition = 1;
            this.slideX += -2;
            break;
         case statePause:
            // Star, pound and left soft key all confirm the highlighted row.
            if (keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == KEY_SOFT_LEFT) {
               key = FIRE;
            }

            switch(key) {
            case KEY_DOWN:
               ++this.menuCursor;
               if (this.menuCursor > 2) {
                  this.menuCursor = 1;
               }
               break;
            case KEY_UP:
               --this.menuCursor;
               if (this.menuCursor < 1) {
                  this.menuCursor = 2;
               }
               break;
            // Row 1 resumes the race and row 2 returns to the main menu with the cursor reset to
            // its first item.
            case FIRE:
               switch(this.menuCursor) {
               case 1:
                  this.transition = 1;
                  this.slideX += -2;
                  this.state = Main.stateRace;
                  break;
               case 2:
                  this.state = this.stateMainMenu;
                  this.transition = 1;
                  this.slideX += -5;
                  this.menuCursor = 1;
               }
               break;
            default:
               break;
            }
            break;
         case 2:
            // Game over: any key saves the score and returns to the main menu.
            this.saveHighScore();
            this.transition = 1;
            this.slideX += -2;
            this.state = this.stateMainMenu;
            break;
         case 3:
            // Flips autoPilot between 1 and -1; any value other than 1 becomes 1.
            if (this.world.autoPilot == 1) {
               this.world.autoPilot = -1;
            } else {
               this.world.autoPilot = 1;
            }

            // After the lap with teamIndex 3, the mission result screen follows. Earlier laps
            // start the next lap with a full 1200, not the level-adjusted time.
            if (this.world.teamIndex == 3) {
               this.transition = 1;
               this.slideX += -4;
               this.state = 11;
            } else {
               this.transition = 1;
               this.slideX += -5;
               this.timeLeft = 1200;
               this.state = Main.stateRace;
               this.phase = 0;
               ++this.world.teamIndex;
               this.world.placePlayer();
            }
            break;
         case stateMainMenu:
            // Star, pound and left soft key confirm, as on the pause screen.
            if (keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == KEY_SOFT_LEFT) {
               key = FIRE;
            }

            switch(key) {
            // Six rows, in drawMainMenu order: start, help, settings, high score, about, exit.
            // Both ends wrap.
            case KEY_DOWN:
               ++this.menuCursor;
               if (this.menuCursor > 6) {
                  this.menuCursor = 1;
               }
               break;
            case KEY_UP:
               --this.menuCursor;
               if (this.menuCursor < 1) {
                  this.menuCursor = 6;
               }
               break;
            case FIRE:
               switch(this.menuCursor) {
               case 1:
                  this.state = this.stateSelect;
                  // The intro image is dropped and the car images loaded only on the first start,
                  // because the null check fails on later starts. System.gc is asked to reclaim
                  // the released image.
                  if (this.world.bumperImage != null) {
                     this.world.bumperImage = null;
                     this.world.loadCarImages();
                     System.gc();
                  }

                  this.world.initCarStats();
                  this.transition = 1;
                  this.slideX += -5;
                  // Each new game starts again from mission 0.
                  RaceWorld.levelIndex = 0;
                  break;
               case 2:
                  this.state = this.stateHelp;
                  this.transition = 1;
                  this.slideX += -5;
                  break;
               case 3:
                  this.state = this.stateSettings;
                  this.optionCursor = 0;
                  this.transition = 1;
                  this.slideX += -5;
                  break;
               case 4:
                  this.state = this.stateScores;
                  this.transition = 1;
                  this.slideX += -5;
                  break;
               case 5:
                  this.state = this.stateAbout;
                  this.transition = 1;
                  this.slideX += -5;
                  break;
               case 6:
                  // Exits the app through the midlet.
                  this.midlet.destroyApp(false);
               }
               break;
            default:
               break;
            }
            break;
         case stateSelect:
            this.scores.loadBest(1);
            this.bestLevel = 1;
            if (this.bestLevel < 1) {
               this.bestLevel = 1;
            }

            if (keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == KEY_SOFT_LEFT) {
               key = FIRE;
            }

            // Left and right clamp the cursor to 1..2 and do nothing while the strip is still
            // sliding.
            switch(key) {
            case KEY_RIGHT:
               if (this.canMove) {
                  if (this.menuCursor < 2) {
                     ++this.menuCursor;
                  }

                  this.canMove = false;
               }
               break;
            case KEY_LEFT:
               if (this.canMove) {
                  if (this.menuCursor > 1) {
                     --this.menuCursor;
                  }

                  this.canMove = false;
               }
               break;
            case FIRE:
               this.transition = 1;
               this.slideX += -5;
               this.state = this.stateMission;
               // Car 1 gets two laps and car 2 one lap.
               this.world.playerCarType = this.menuCursor;
               if (this.menuCursor == 1) {
                  this.world.lapCount = 2;
               } else {
                  this.world.lapCount = 1;
               }
            }
            break;
         case stateHelp:
            if (keyCode == KEY_SOFT_LEFT) {
               this.transition = 1;
               this.slideX += -5;
               this.state = this.stateMainMenu;
            }
            break;
         case stateScores:
            if (keyCode == KEY_SOFT_LEFT) {
               this.transition = 1;
               this.slideX += -5;
               this.state = this.stateMainMenu;
            }
            break;
         // Mission result. Parts are baseType * 100, tested against the same target drawMission
         // showed. For example, mission 1 at difficulty 1 shows 800 + 100 + 100 = 1000. paint
         // raises levelIndex from 0 to 1 before entering this state, so the check here is also
         // 1000.
         case 11: {
            this.transition = 1;
            this.slideX += -4;
            this.state = this.stateMission;
            this.tempInt = RaceWorld.levelIndex;
            int partsCollected = this.world.cars[RaceWorld.playerIndex].baseType * 100;
            // mission failed: back to the main menu
            if (partsCollected < 800 + RaceWorld.levelIndex * 100 + difficulty * 100) {
               this.state = this.stateMainMenu;
            }

            // Parts are added to the score whether the mission passed or not.
            RaceWorld.roundTime += this.world.cars[RaceWorld.playerIndex].baseType * 100;
            this.world.teamIndex = 1;
            // all missions done: game over
            if (this.tempInt > 7) {
               this.saveHighScore();
               this.state = 2;
            }

            this.world.placePlayer();
            break;
         }
         default:
            break;
         }
      }
   }

   /**
    * The first paint opens the store, reads slot 1's best into bestLevel, and starts the 100 ms
    * timer. Every later paint syncs the music instead.
    */
   public void paint(Graphics g) {
      if (this.timer == null) {
         this.scores.openStore();
         this.scores.loadBest(1);
         this.bestLevel = this.scores.getBestScore();
         this.timer = new Timer();
         this.timerTask = new GameTimerTask(this);
         this.timer.schedule(this.timerTask, 100L, 100L);
      } else {
         this.updateMusicState();
      }

      g.setFont(this.font);
      if (this.gameState == Main.gameStateRace) {
         ++this.world.frame;
         // Cars and effects move and the clock runs only in phase 1. The first frame after a start
         // is drawn as it stands, then phase becomes 1.
         if (this.phase == 1) {
            --this.timeLeft;
            this.world.updateCars(g);
            this.world.updateEffects(g);
         }

         // Later draws cover earlier ones, so the HUD ends up on top of everything.
         this.world.drawTiles(g);
         this.world.drawTrails(g);
         this.world.drawCars(g);
         this.world.drawEffects(g);
         this.world.drawMinimap(g);
         this.world.drawHud(g);
         if (this.phase != 1) {
            this.phase = 1;
         }

         // On the lap with teamIndex 3, time out ends the race only if slot 0's hit and overtake
         // counts differ by at least 2. Otherwise the clock is held: once timeLeft drops to 209 it
         // is raised back to 210 each frame. For example, counts of 3 and 2 keep the race running.
         if (this.world.teamIndex == 3) {
            if (this.world.hitCounts[0] >= this.world.overtakeCounts[0] + 2 || this.world.overtakeCounts[0] >= this.world.hitCounts[0] + 2) {
               if (this.timeLeft <= 0) {
                  this.setState(11);
               }
            } else if (this.timeLeft < 210) {
               ++this.timeLeft;
            }
         } else if (this.timeLeft <= 0) {
            // When time runs out on any other lap, the mission number advances before the mission
            // result screen.
            ++RaceWorld.levelIndex;
            this.setState(11);
         }
      } else {
         this.drawScreen(g);
      }

   }

   void drawGoalBanner(Object g) {
      // The text rises one pixel per call; after 31 calls it resets and sets phase to 1.
      ++this.goalTimer;
      ((Graphics)g).setColor(0);
      String text = "GOAL!";
      if (this.phase != 2) {
         text = "GET READY!";
      }

      int width = font.stringWidth(text);
      ((Graphics)g).drawString(text, screenWidth / 2 + width / 2, screenHeight / 2 - goalTimer, 24);
      if (goalTimer > 30) {
         phase = 1;
         goalTimer = 0;
      }

   }

   protected void saveHighScore() {
      // Reads the best score stored for the current difficulty and writes a new one only when
      // roundTime is strictly greater. A tie keeps the stored score.
      this.scores.loadBest(difficulty);
      int best = this.scores.getBestScore();
      if (best < RaceWorld.roundTime) {
         this.scores.saveScore(difficulty);
         this.scores.saveBest(RaceWorld.roundTime, 0);
      }

   }

   void drawSpark(Graphics g, int x, int y, int color, int length) {
      // Length picks the bar: over 22 draws 3x30, 17 to 22 draws 2x10, and 16 or less draws 1x5.
      if (length > 16) {
         g.setColor(color);
         if (length > 22) {
            g.fillRect(x, y, 3, 30);
         } else {
            g.fillRect(x, y, 2, 10);
         }
      } else {
         g.setColor(color);
         g.fillRect(x, y, 1, 5);
      }

   }

   void drawSparks(Graphics g) {
      for(int i = 0; i < 40; ++i) {
         // An idle spark starts with about one chance in ten per call, since abs of nextInt() % 10
         // is 2 for both 2 and -2. It starts at y 1 with a step of 8 to 31.
         if (Math.abs(this.random.nextInt() % 10) == 2 && this.sparks[i][1] < 1) {
            this.sparks[i][0] = Math.abs(this.random.nextInt() % this.screenWidth);
            this.sparks[i][1] = 1;
            this.sparks[i][2] = 8 + Math.abs(this.random.nextInt() % 24);
         }

         if (this.sparks[i][1] > 0) {
            // Past screenHeight - 8, which is 212, y is zeroed, but the step is still added below.
            // The spark therefore restarts at y = step and does not go idle.
            if (this.sparks[i][1] > this.screenHeight - 8) {
               this.sparks[i][1] = 0;
            } else {
               this.drawSpark(g, this.sparks[i][0], this.sparks[i][1], 2236962, this.sparks[i][2]);
            }

            this.sparks[i][1] += this.sparks[i][2];
         }
      }

   }

   void drawGoalResult(Graphics g) {
      // Lap result for teamIndex. Three rows each show one counter in a left column at centre - 40
      // and one in a right column at centre + 40 (anchor 20 is LEFT | TOP), under a centred label.
      g.setColor(this.highlightColor);
      this.tempInt = this.world.teamIndex;
      if (this.world.teamIndex == 1) {
         this.label = "完成三圈中的第1圈!";
      } else if (this.world.teamIndex == 2) {
         this.label = "完成三圈中的第2圈!";
      } else {
         this.label = "完成三圈!";
      }

      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight * 3, 24);
      this.label = "终点";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight, 24);
      // teamIndex indexes the four-slot counter arrays, so it must stay within 0..3.
      this.label = "" + this.world.hitCounts[this.world.teamIndex];
      g.drawString(this.label, this.screenWidth / 2 - 40, this.screenHeight / 2 + this.lineHeight, 20);
      this.label = "" + this.world.overtakeCounts[this.world.teamIndex];
      g.drawString(this.label, this.screenWidth / 2 + 40, this.screenHeight / 2 + this.lineHeight, 20);
      this.label = "发射";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 2, 24);
      this.label = "" + this.world.crashCounts[this.world.teamIndex];
      g.drawString(this.label, this.screenWidth / 2 - 40, this.screenHeight / 2 + this.lineHeight * 2, 20);
      this.label = "" + this.world.wrongWayCounts[this.world.teamIndex];
      g.drawString(this.label, this.screenWidth / 2 + 40, this.screenHeight / 2 + this.lineHeight * 2, 20);
      this.label = "完成";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 3, 24);
      this.label = "" + this.world.nearMissCounts[this.world.teamIndex];
      g.drawString(this.label, this.screenWidth / 2 - 40, this.screenHeight / 2 + this.lineHeight * 3, 20);
      this.label = "" + this.world.wreckCounts[this.world.teamIndex];
      g.drawString(this.label, this.screenWidth / 2 + 40, this.screenHeight / 2 + this.lineHeight * 3, 20);
   }

   void drawCarSelect(Graphics g) {
      g.drawImage(this.world.fenceImage, 12, 53, 0);
      g.setColor(16578816);
      this.label = this.world.carName(this.menuCursor);
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2 + 30, this.screenHeight / 2 + this.lineHeight + 65, 24);
      // The bars and side arrows are drawn 14 pixels higher; translate(0, 14) below restores the
      // origin before the clip is set.
      g.translate(0, -14);
      g.setColor(this.textColor);
      // Each stat picks one of three colors from its value: 3 or less, 4 to 5, or over 5.
      if (this.world.carStats[this.menuCursor][0] <= 3) {
         g.setColor(16711680);
      }

      if (this.world.carStats[this.menuCursor][0] > 3) {
         g.setColor(16776960);
      }

      if (this.world.carStats[this.menuCursor][0] > 5) {
         g.setColor(65280);
      }

      // Stats 0 and 2 are drawn at 3 pixels per point and stat 1 at 15 pixels per point, so a
      // value of 5 gives bars of 15 and 75 pixels.
      g.fillRect(this.screenWidth / 2 + 20, this.screenHeight / 2 + this.lineHeight * 2 + 2, 3 * this.world.carStats[this.menuCursor][0], 5);
      g.setColor(this.textColor);
      if (this.world.carStats[this.menuCursor][1] <= 3) {
         g.setColor(16711680);
      }

      if (this.world.carStats[this.menuCursor][1] > 3) {
         g.setColor(16776960);
      }

      if (this.world.carStats[this.menuCursor][1] > 5) {
         g.setColor(65280);
      }

      g.fillRect(this.screenWidth / 2 + 20, this.screenHeight / 2 + this.lineHeight * 3 - 1, 15 * this.world.carStats[this.menuCursor][1], 5);
      g.setColor(this.textColor);
      if (this.world.carStats[this.menuCursor][2] <= 3) {
         g.setColor(16711680);
      }

      if (this.world.carStats[this.menuCursor][2] > 3) {
         g.setColor(16776960);
      }

      if (this.world.carStats[this.menuCursor][2] > 5) {
         g.setColor(65280);
      }

      g.fillRect(this.screenWidth / 2 + 20, this.screenHeight / 2 + this.lineHeight * 4 - 4, 3 * this.world.carStats[this.menuCursor][2], 5);
      g.setColor(this.highlightColor);
      g.drawImage(this.world.rightEdgeImage, this.screenWidth / 2 - 48, this.screenHeight / 2 - this.lineHeight - 5, Graphics.HCENTER | Graphics.VCENTER);
      g.drawImage(this.world.leftEdgeImage, this.screenWidth / 2 + 48 + 2, this.screenHeight / 2 - this.lineHeight - 5, Graphics.HCENTER | Graphics.VCENTER);
      g.translate(0, 14);
      // The clip shows only a 73x48 window of the two-car strip, so sliding arrowX scrolls one car
      // out and the other in.
      g.setClip(52, 60, 73, 48);
      g.drawImage(this.world.carImages[1][8], this.arrowX, this.screenHeight / 2 - this.lineHeight - 5, Graphics.HCENTER | Graphics.VCENTER);
      g.drawImage(this.world.carImages[1][9], this.arrowX + 2 + this.world.carImages[1][9].getWidth(), this.screenHeight / 2 - this.lineHeight - 5, Graphics.HCENTER | Graphics.VCENTER);
      // slide the car strip towards the selected car; input is re-enabled once it stops
      if (this.menuCursor != 1) {
         // For example, a car image 40 wide gives a left target of 50. arrowX goes 90, 75, 60, 45,
         // then stops and re-enables input. Going back, it goes 60, 75, 90.
         if (this.arrowX > 90 - this.world.carImages[1][8].getWidth()) {
            this.arrowX -= 15;
         } else {
            this.canMove = true;
         }
      } else if (this.arrowX < 90) {
         this.arrowX += 15;
      } else {
         this.canMove = true;
      }

      // Restores the full-screen clip so later drawing is not cut to the strip window.
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   void drawAbout(Graphics g) {
      // Eight lines, centred with the RIGHT | TOP anchor trick, from three rows above screen
      // centre to four rows below.
      g.setColor(255, 255, 255);
      this.label = "游戏名称:疾速都市";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight * 3, 24);
      this.label = "示例游戏";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);
      this.label = "工作室";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight, 24);
      this.label = "客服电话:";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2, 24);
      this.label = "000-00000000";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight, 24);
      this.label = "客服邮箱:";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 2, 24);
      this.label = "support@studio.example";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 3, 24);
      this.label = "内容提供:示例工坊";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 4, 24);
   }

   void drawSettings(Graphics g) {
      // Two rows 20 pixels apart. The arrow's y adds optionCursor * 20 plus 7 to the first row's
      // top, so it follows the selected row.
      String levelName = difficulty == 1 ? "初级" : (difficulty == 2 ? "中级" : "高级");
      this.label = new StringBuffer().append("难度 ").append(levelName).toString();
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 - 30, this.screenHeight / 2 - 20, 20);
      if (this.musicOn) {
         this.drawOutlinedText(g, "声音[开]", this.screenWidth / 2 - 30, this.screenHeight / 2, 20);
      } else {
         this.drawOutlinedText(g, "声音[关]", this.screenWidth / 2 - 30, this.screenHeight / 2, 20);
      }
      g.drawImage(this.world.leftEdgeImage, this.screenWidth / 2 - 38, this.screenHeight / 2 - 20 + this.optionCursor * 20 + 4 + 3, Graphics.HCENTER | Graphics.VCENTER);
   }

   void drawHelp(Graphics g) {
      // Centred lines from three rows above screen centre to four below. The blank single-space
      // line leaves a gap between the key list and the goal text.
      g.setColor(255, 255, 255);
      this.label = "上键/2键：加速";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight * 3, 24);
      this.label = "下键/8键：倒车";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);
      this.label = "左键/4键：左转";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight, 24);
      this.label = "右键/6键：右转";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2, 24);
      this.label = "软左键：确认/调出菜单";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight, 24);
      this.label = " ";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 2, 24);
      this.label = "规定时间内，从地上";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 3, 24);
      this.label = "捡起指定数量的零件";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 4, 24);
   }

   void drawMainMenu(Graphics g) {
      // Six rows from two rows above centre to three below, with left edges at centre - 30.
      this.label = "开始游戏";
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 - 30, this.screenHeight / 2 - this.lineHeight * 2, 20);
      this.label = "游戏帮助";
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 - 30, this.screenHeight / 2 - this.lineHeight, 20);
      this.tempInt = difficulty;
      this.label = "游戏设置";
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 - 30, this.screenHeight / 2, 20);
      this.label = "最高分";
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 - 30, this.screenHeight / 2 + this.lineHeight * 1, 20);
      this.label = "游戏关于";
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 - 30, this.screenHeight / 2 + this.lineHeight * 2, 20);
      this.label = "退出游戏";
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 - 30, this.screenHeight / 2 + this.lineHeight * 3, 20);
      // Arrow y is centre - 3 rows + menuCursor rows + 9. With lineHeight 11 and cursor 1, that is
      // 110 - 33 + 11 + 9 = 97, nine pixels below the first row's top at 88.
      g.drawImage(this.world.leftEdgeImage, this.screenWidth / 2 - 38, this.screenHeight / 2 - this.lineHeight * 3 + this.menuCursor * this.lineHeight + 9, Graphics.HCENTER | Graphics.VCENTER);
   }

   // white outline with black text on top
   private void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
      // Four white copies are drawn one pixel left, right, above and below of x + 1, then the
      // black copy at x + 1, so the visible text sits one pixel right of x.
      g.setColor(255, 255, 255);
      g.drawString(text, x, y, anchor);
      g.drawString(text, x + 2, y, anchor);
      g.drawString(text, x + 1, y - 1, anchor);
      g.drawString(text, x + 1, y + 1, anchor);
      g.setColor(0, 0, 0);
      g.drawString(text, x + 1, y, anchor);
   }

   void drawMission(Graphics g) {
      g.setColor(255, 255, 255);
      // Numbers shown to the player count from 1, so levelIndex 0 is mission 1.
      int missionNumber = RaceWorld.levelIndex + 1;
      this.label = new StringBuffer().append("任务 ").append(missionNumber).toString();
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);
      g.setColor(this.highlightColor);
      // Target is 800 + missionNumber * 100 + difficulty * 100, and the time is 130 -
      // missionNumber * 10 seconds. For example, mission 1 at difficulty 1 asks for 1000 parts in
      // 120 seconds.
      this.label = new StringBuffer().append("收集 ").append(800 + missionNumber * 100 + difficulty * 100).append(" 零件!").toString();
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2, 24);
      g.setColor(this.textColor);
      this.label = new StringBuffer().append("必须在 ").append(130 - missionNumber * 10).append(" 秒内完成!").toString();
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 2, 24);
   }

   void drawScores(Graphics g) {
      g.setColor(255, 255, 255);
      this.label = "最高分 :";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight * 2, 24);
      // Reloads all three difficulty slots on every paint, so a score saved while elsewhere shows
      // at once.
      this.scores.loadBest(1);
      int tempScore = this.scores.getBestScore();
      this.label = new StringBuffer().append("初级. 分数 ").append(tempScore).toString();
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2, 24);
      this.scores.loadBest(2);
      tempScore = this.scores.getBestScore();
      this.label = new StringBuffer().append("中级. 分数 ").append(tempScore).toString();
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 1, 24);
      this.scores.loadBest(3);
      tempScore = this.scores.getBestScore();
      this.label = new StringBuffer().append("高级. 分数 ").append(tempScore).toString();
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 2, 24);
   }

   void drawPause(Graphics g) {
      g.setColor(255, 255, 255);
      this.label = "游戏暂停";
      this.textWidth = font.stringWidth(this.label);
      // Anchor 17 is HCENTER | TOP, centring the title at y 50.
      this.drawOutlinedText(g, this.label, this.screenWidth / 2, 50, 17);
      this.label = "继续游戏";
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 - 35, this.screenHeight / 2, 20);
      this.label = "回主菜单";
      this.textWidth = font.stringWidth(this.label);
      this.drawOutlinedText(g, this.label, this.screenWidth / 2 - 35, this.screenHeight / 2 + this.lineHeight, 20);
      // Arrow y is centre - 9 + menuCursor * lineHeight, so cursor 1 and 2 line up with the two
      // rows.
      g.drawImage(this.world.leftEdgeImage, this.screenWidth / 2 - 28 - 20, this.screenHeight / 2 - 9 + this.menuCursor * this.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
   }

   void drawEnd(Graphics g) {
      g.setColor(255, 255, 255);
      this.label = "游戏结束";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight, 24);
      // The final score is the roundTime total built up in the mission result step.
      this.tempInt = RaceWorld.roundTime;
      this.label = new StringBuffer().append("您的分数为： ").append(this.tempInt).append("。").toString();
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight, 24);
   }

   void drawMissionResult(Graphics g) {
      g.setColor(255, 255, 255);
      this.tempInt = RaceWorld.levelIndex + 1;
      this.label = "任务结束! ";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 - this.lineHeight * 3, 24);
      this.label = new StringBuffer().append("零件 ").append(this.world.cars[RaceWorld.playerIndex].baseType * 100).toString();
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2, 24);
      // Uses the same pass test as the mission result step in keyPressed. On a pass it shows
      // levelIndex + 1 as the next mission.
      label = world.cars[RaceWorld.playerIndex].baseType * 100 >= 800 + RaceWorld.levelIndex * 100 + difficulty * 100 ? new StringBuffer().append("下一个任务 : ").append(this.tempInt).toString() : "任务失败";
      this.textWidth = font.stringWidth(this.label);
      g.drawString(this.label, this.screenWidth / 2 + this.textWidth / 2, this.screenHeight / 2 + this.lineHeight * 3, 24);
   }

   void drawIntroImage(Graphics g) {
      g.drawImage(this.world.bumperImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
   }

   void drawScreen(Graphics g) {
      // Logo (7), then splash (10), then intro (0), on a white background. Logo and splash each
      // last 32 paints: animTicks counts 0 to 30, then 31 triggers the switch.
      if (this.state == this.stateLogo || this.state == this.stateSplash || this.state == this.stateIntro) {
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         switch(this.state) {
         case stateIntro:
            // By the intro both splash images have been released.
            this.spImage = null;
            this.drawIntroImage(g);
            break;
         case stateLogo:
            g.drawImage(this.mobileImage, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            if (this.animTicks > 30) {
               this.state = this.stateSplash;
               this.mobileImage = null;
               this.animTicks = 0;
            } else {
               ++this.animTicks;
            }
            break;
         case stateSplash:
            this.mobileImage = null;
            g.drawImage(this.spImage, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            if (this.animTicks > 30) {
               this.state = this.stateIntro;
               this.spImage = null;
               this.animTicks = 0;
            } else {
               ++this.animTicks;
            }
         }
      } else {
         // Every other screen draws the background and the sliding title, then adds its contents
         // below once the title is in place.
         g.drawImage(this.world.sideImage, 0, 0, 0);
         g.drawImage(this.world.barrierImage, this.slideX, 16, Graphics.HCENTER | Graphics.VCENTER);
      }

      if (this.state == this.stateIntro) {
         g.setColor(15658734);
      }

      if (this.slideX > this.screenWidth / 2 - 5) {
         switch(this.state) {
         case stateSettings:
            this.drawSettings(g);
            g.setColor(255, 255, 255);
            // The soft-key label is drawn on the screens where only the left soft key leaves, or
            // on settings and mission where it confirms.
            g.drawString("确认", 5, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            break;
         case stateMission:
            this.drawMission(g);
            g.setColor(255, 255, 255);
            g.drawString("确认", 5, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            break;
         case stateAbout:
            this.drawAbout(g);
            g.setColor(255, 255, 255);
            g.drawString("确认", 5, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            break;
         case statePause:
            this.drawPause(g);
            break;
         case 2:
            this.drawEnd(g);
            break;
         case 3:
            this.drawGoalResult(g);
            break;
         case stateMainMenu:
            this.drawMainMenu(g);
            break;
         case stateSelect:
            this.drawCarSelect(g);
            break;
         case stateHelp:
            this.drawHelp(g);
            g.setColor(255, 255, 255);
            g.drawString("确认", 5, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            break;
         case stateScores:
            this.drawScores(g);
            g.setColor(255, 255, 255);
            g.drawString("确认", 5, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            break;
         case 11:
            this.drawMissionResult(g);
         }

         if (this.state != this.stateIntro && this.state != this.stateMainMenu && this.state != this.statePause) {
         }
      }

   }

   public void startMusic() {
      // A missing player throws inside the try and is ignored, as is any MediaException, so calls
      // here never fail.
      if (this.musicOn) {
         try {
            this.player.start();
         } catch (Exception ex) {
         }

      }
   }

   public void stopMusic() {
      if (this.musicOn) {
         try {
            this.player.stop();
         } catch (Exception ex) {
         }

      }
   }

   private void updateMusicState() {
      // With no player, loadMusic failed and there is no music to start or stop.
      if (this.player == null) {
         return;
      }

      // Rewinding to the start means each return to the race replays the track from the beginning.
      if (this.musicOn && this.player.getState() != Player.STARTED && this.state == Main.stateRace && !this.hidden) {
         try {
            this.player.setMediaTime(0L);
         } catch (MediaException ex) {
         }

         this.startMusic();
      }

      if (!this.musicOn && this.player.getState() == Player.STARTED) {
         this.stopMusic();
      }

      // Music plays only in the race state, so every menu screen stops it.
      if (this.state != Main.stateRace) {
         this.stopMusic();
      }

   }

   private void loadMusic() {
      // The MIDI resource is opened once, and the player keeps the stream.
      InputStream musicStream = this.getClass().getResourceAsStream("/back.mid");

      try {
         // If createPlayer throws, player stays null. If a later step throws, player is kept but
         // may not be prefetched.
         this.player = Manager.createPlayer(musicStream, "audio/midi");
         // Realizing and prefetching up front moves loading cost out of the first start call.
         this.player.realize();
         this.player.prefetch();
         ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(100);
      } catch (MediaException ex) {
      } catch (IOException ex) {
      }

   }
}
