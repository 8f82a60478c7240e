/*
 * Each test starts a fresh MIDlet through Emulator and walks the game with key presses and paints.
 * It then checks canvas.state, gameState, cursors, race values and single screen pixels. toMenu
 * waits out the logo and splash screens and lands on the main menu, and toRace carries on from
 * there into a running race. Keys go through press, or through choose when the key changes the
 * screen, because the next screen ignores keys until its title has slid back in.
 */
package game;

import static game.Emulator.DOWN;
import static game.Emulator.LEFT;
import static game.Emulator.RIGHT;
import static game.Emulator.SOFT_LEFT;
import static game.Emulator.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** One test for each job in the game, run through game.Main as MicroEmulator starts it. */
public class JobsTest {

    Emulator emulator;
    GameCanvas2 canvas;

    @Before
    public void startMidlet() throws Exception {
        // difficulty is static and outlives each MIDlet, and the settings and score tests change
        // it, so it is set back to 1 before every start.
        GameCanvas2.difficulty = 1;
        emulator = Emulator.start();
        canvas = emulator.canvas;
    }

    /** From the logo to the main menu, the state a player sees after starting the game. */
    void toMenu() throws Exception {
        // State 0 comes after the logo (7) and the splash (10). Its title must settle before key
        // 35 takes it to the main menu, state 4, with the cursor on 1.
        emulator.paintUntil(() -> canvas.state == 0);
        emulator.paintUntilSettled();
        emulator.choose(35);
    }

    /**
     * From the main menu through car select and the briefing into the race, with the map's
     * boost, cash and clock pickups turned to road so that the car's run is the same each time.
     */
    void toRace() throws Exception {
        toMenu();
        // With the cursor on 1, the first SOFT_LEFT opens car select (6) and the second opens the
        // briefing (-101). The third is a plain press because the race begins through gameState
        // rather than through a settled title.
        emulator.choose(SOFT_LEFT);
        emulator.choose(SOFT_LEFT);
        emulator.press(SOFT_LEFT);
        emulator.paintUntil(() -> canvas.gameState == Main.gameStateRace);
        // This runs on the event thread so the map is not changed while a paint or key is running.
        // Ids 102 to 104 are the clock, cash and speed-up tiles that RaceWorldTest picks up, and
        // id 1 is road.
        emulator.serially(() -> {
            for (int pickup = 102; pickup <= 104; pickup++) {
                Maps.replace(canvas.world, pickup, 1);
            }
        });
    }

    Board player() {
        return canvas.world.cars[RaceWorld.playerIndex];
    }

    @Test
    public void startShowsLogoSplashIntroThenMenuAndRace() throws Exception {
        // start returns as soon as the canvas is shown, which is still the logo. The centre pixel
        // (88, 110) of the 176 by 220 screen tells each screen by its colour.
        assertEquals(7, canvas.state);
        emulator.paintUntil(() -> canvas.state == 10);
        assertEquals(0xc04040, emulator.pixel(88, 110));
        emulator.paintUntil(() -> canvas.state == 0);
        assertEquals(0x4080c0, emulator.pixel(88, 110));
        // A single further paint on state 0 changes the centre colour, so the screen's drawing
        // moves on from frame to frame.
        emulator.paint();
        assertEquals(0xe08020, emulator.pixel(88, 110));
        emulator.paintUntilSettled();
        emulator.choose(35);
        assertEquals(4, canvas.state);

        emulator.choose(SOFT_LEFT);
        assertEquals(6, canvas.state);
        emulator.choose(SOFT_LEFT);
        assertEquals(-101, canvas.state);
        emulator.press(SOFT_LEFT);
        emulator.paintUntil(() -> canvas.gameState == Main.gameStateRace);
        emulator.paint();
        assertEquals(Main.stateRace, canvas.state);
        // The race's first paint leaves a different colour at (88, 60) than the given one.
        assertNotEquals(0x203050, emulator.pixel(88, 60));
    }

    @Test
    public void mainMenuMarkerMovesAndStarChooses() throws Exception {
        toMenu();
        // Two DOWNs move the cursor from 1 to 3 and UP moves it back to 2. Key 42 then opens state
        // 8, the same screen SOFT_LEFT opens from cursor 2 in helpReturnsToTheMenu.
        assertEquals(1, canvas.menuCursor);
        emulator.press(DOWN);
        emulator.press(DOWN);
        assertEquals(3, canvas.menuCursor);
        emulator.press(UP);
        emulator.choose(42);
        assertEquals(8, canvas.state);
    }

    @Test
    public void carSelectPicksTheSecondCarForTheRace() throws Exception {
        toMenu();
        emulator.choose(SOFT_LEFT);
        assertEquals(6, canvas.state);
        // The car cursor starts on 1, so RIGHT selects the second car. Choosing it stores 2 in
        // world.playerCarType before the race is built.
        emulator.press(RIGHT);
        assertEquals(2, canvas.menuCursor);
        emulator.choose(SOFT_LEFT);
        assertEquals(-101, canvas.state);
        assertEquals(2, canvas.world.playerCarType);
        emulator.press(SOFT_LEFT);
        emulator.paintUntil(() -> canvas.gameState == Main.gameStateRace);
        assertEquals(RaceWorld.carTypeAudi, player().startType);
    }

    @Test
    public void briefingStartsTheMissionOnANewMap() throws Exception {
        toMenu();
        emulator.choose(SOFT_LEFT);
        emulator.choose(SOFT_LEFT);
        assertEquals(-101, canvas.state);
        // The briefing's SOFT_LEFT builds the race at once, before any paint. That sets timeLeft
        // to 1000 and lays out a map with 14 cash tiles for this levelIndex.
        RaceWorld.levelIndex = 2;
        emulator.press(SOFT_LEFT);
        assertEquals(1000, canvas.timeLeft);
        assertEquals(14, Maps.count(canvas.world, 103));
        emulator.paintUntil(() -> canvas.gameState == Main.gameStateRace);
        assertEquals(Main.stateRace, canvas.state);
    }

    @Test
    public void raceDrivesTheCarAndCountsDownTheClock() throws Exception {
        toRace();
        int x = player().indexOffset;
        int heading = player().intensityLevel;
        int time = canvas.timeLeft;
        // Pressed and released in separate calls, so UP stays held through ten frames; press would
        // release it straight away.
        emulator.serially(() -> canvas.keyPressed(UP));
        for (int i = 0; i < 10; i++) {
            emulator.paint();
        }
        emulator.serially(() -> canvas.keyReleased(UP));
        // While UP is held, keyState turns negative and indexOffset falls. The clock runs down,
        // and the bottom-left pixel (8, 212) takes the given green.
        assertTrue(player().keyState < 0);
        assertTrue(player().indexOffset < x);
        assertTrue(canvas.timeLeft < time);
        assertEquals(0x20d040, emulator.pixel(8, 212));

        // A single RIGHT tap and one frame raise intensityLevel by exactly one step.
        emulator.press(RIGHT);
        emulator.paint();
        assertEquals(heading + 1, player().intensityLevel);
    }

    @Test
    public void pauseResumesTheSameRaceOrLeavesIt() throws Exception {
        toRace();
        // A marker value: a resumed race keeps it, while a restart would not.
        player().baseType = 5;
        emulator.choose(SOFT_LEFT);
        assertEquals(1, canvas.state);
        int time = canvas.timeLeft;
        emulator.press(SOFT_LEFT);
        emulator.paintUntil(() -> canvas.gameState == Main.gameStateRace);
        assertEquals(Main.stateRace, canvas.state);
        assertEquals(5, player().baseType);
        // The clock can only have run down or stood still during the pause.
        assertTrue(canvas.timeLeft <= time);

        // Hiding and showing the canvas mid-race ends on the pause menu (1).
        emulator.serially(() -> canvas.hideNotify());
        emulator.serially(() -> canvas.showNotify());
        emulator.paintUntilSettled();
        assertEquals(1, canvas.state);
        // Hidden again on the pause menu, the highlighted resume is not chosen.
        emulator.serially(() -> canvas.hideNotify());
        emulator.serially(() -> canvas.showNotify());
        assertEquals(1, canvas.state);
        // DOWN selects the second pause item, which leaves for the main menu.
        emulator.press(DOWN);
        emulator.choose(SOFT_LEFT);
        assertEquals(4, canvas.state);
    }

    @Test
    public void missionPassedWhenTheTimeRunsOutOpensTheNextBriefing() throws Exception {
        toRace();
        // Only one tick of clock is left, so the race ends on the next tick. baseType 10 stands
        // for 1000 parts, since MissionResultTest stores parts / 100 there, and that is enough to
        // pass the first mission.
        canvas.timeLeft = 1;
        player().baseType = 10;
        emulator.paintUntilSettled();
        // The race has already counted the mission, so levelIndex reads 1 on the result screen.
        // Continuing adds 100 per baseType unit to roundTime, giving 1000 here.
        assertEquals(11, canvas.state);
        assertEquals(1, RaceWorld.levelIndex);
        emulator.choose(SOFT_LEFT);
        assertEquals(-101, canvas.state);
        assertEquals(1000, RaceWorld.roundTime);
    }

    @Test
    public void settingsCycleDifficultyAndSwitchMusic() throws Exception {
        toMenu();
        // Cursor 3 is settings (-102). RIGHT raises difficulty from 1 to 2, then DOWN moves to the
        // music row and LEFT switches it off.
        emulator.press(DOWN);
        emulator.press(DOWN);
        emulator.choose(SOFT_LEFT);
        assertEquals(-102, canvas.state);
        emulator.press(RIGHT);
        assertEquals(2, GameCanvas2.difficulty);
        emulator.press(DOWN);
        emulator.press(LEFT);
        // musicOn is private, so it is read through reflection.
        Field music = GameCanvas2.class.getDeclaredField("musicOn");
        music.setAccessible(true);
        assertFalse(music.getBoolean(canvas));
        emulator.choose(SOFT_LEFT);
        assertEquals(4, canvas.state);
    }

    @Test
    public void highScoresReadTheBestOfEachDifficultyFromTheStore() throws Exception {
        toMenu();
        // A second ScoreStore on the same record store writes bests of 1000, 2000 and 3000.
        // loadBest runs before each saveBest, because loadBest picks the difficulty key that
        // saveBest writes to.
        ScoreStore earlierRun = new ScoreStore();
        earlierRun.openStore();
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            earlierRun.loadBest(difficulty);
            earlierRun.saveBest(difficulty * 1000, 0);
        }
        // Three UPs wrap the cursor from 1 to 6, then 5, then 4, which is high scores (9).
        emulator.press(UP);
        emulator.press(UP);
        emulator.press(UP);
        emulator.choose(SOFT_LEFT);
        assertEquals(9, canvas.state);
        // After the screen opens, canvas.scores holds 3000, the best saved under difficulty 3.
        assertEquals(3000, canvas.scores.getBestScore());
        emulator.choose(SOFT_LEFT);
        assertEquals(4, canvas.state);
    }

    @Test
    public void helpReturnsToTheMenu() throws Exception {
        toMenu();
        // Cursor 2 is help (8), and SOFT_LEFT leads back from it to the menu.
        emulator.press(DOWN);
        emulator.choose(SOFT_LEFT);
        assertEquals(8, canvas.state);
        emulator.choose(SOFT_LEFT);
        assertEquals(4, canvas.state);
    }

    @Test
    public void aboutReturnsToTheMenu() throws Exception {
        toMenu();
        // Two UPs wrap the cursor from 1 to 6 and then 5, which is about (-100).
        emulator.press(UP);
        emulator.press(UP);
        emulator.choose(SOFT_LEFT);
        assertEquals(-100, canvas.state);
        emulator.choose(SOFT_LEFT);
        assertEquals(4, canvas.state);
    }

    @Test
    public void exitEndsTheMidletCleanly() throws Exception {
        toMenu();
        final List<String> errors = new ArrayList<>();
        // Gathers every ERROR-level log event raised while the exit item runs.
        LoggerAppender appender = event -> {
            if (event.getLevel() == LoggingEvent.ERROR) {
                errors.add(event.getMessage());
            }
        };
        Logger.addAppender(appender);
        try {
            emulator.press(UP);
            emulator.press(SOFT_LEFT);
        } finally {
            Logger.removeAppender(appender);
        }
        assertEquals(new ArrayList<String>(), errors);
        // After exit the canvas's timer is cleared, and Main is no longer the host's current
        // MIDlet.
        assertNull(canvas.timer);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
    }
}
