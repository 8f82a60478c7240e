/*
 * finish puts levelIndex, difficulty and the player's parts in place and shows the result screen,
 * state 11. It then presses SOFT_LEFT and the test reads where that leads: briefing (-101) on a
 * pass, main menu (4) on a fail, and state 2 after the eighth mission. roundTime is zeroed before
 * each test so the sums start from 0.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The mission result screen (state 11) that the race opens when its time runs out. */
public class MissionResultTest {

    Emulator emulator;
    GameCanvas2 canvas;

    @Before
    public void startMidlet() throws Exception {
        emulator = Emulator.start();
        canvas = emulator.canvas;
        RaceWorld.roundTime = 0;
    }

    /** The result of a finished mission; levelIndex already counts it, as the race leaves it. */
    void finish(int levelIndex, int difficulty, int parts) throws Exception {
        RaceWorld.levelIndex = levelIndex;
        GameCanvas2.difficulty = difficulty;
        // Parts are held in hundreds, so 1300 stores baseType 13.
        canvas.world.cars[RaceWorld.playerIndex].baseType = (byte) (parts / 100);
        emulator.show(11);
        emulator.choose(Emulator.SOFT_LEFT);
    }

    @Test
    public void passMarkRisesWithMissionAndDifficulty() throws Exception {
        // At mission 2 on difficulty 3, 1300 parts pass and add 1300 to roundTime, but 1200 fail.
        // The same 1200 pass on difficulty 1.
        finish(2, 3, 1300);
        assertEquals(-101, canvas.state);
        assertEquals(1300, RaceWorld.roundTime);

        finish(2, 3, 1200);
        assertEquals(4, canvas.state);
        finish(2, 1, 1200);
        assertEquals(-101, canvas.state);
        // Put back because difficulty is static and would carry into the next test.
        GameCanvas2.difficulty = 1;
    }

    @Test
    public void eighthMissionEndsTheGameAndSavesTheScore() throws Exception {
        emulator.paint();
        RaceWorld.roundTime = 9000;
        // 9000 already held plus 1700 gives the 10700 that roundTime and difficulty 1's saved best
        // must show. teamIndex reads 1 afterwards, and SOFT_LEFT on state 2 goes to the menu.
        finish(8, 1, 1700);
        assertEquals(2, canvas.state);
        assertEquals(10700, RaceWorld.roundTime);
        canvas.scores.loadBest(1);
        assertEquals(10700, canvas.scores.getBestScore());
        assertEquals(1, canvas.world.teamIndex);

        emulator.choose(Emulator.SOFT_LEFT);
        assertEquals(4, canvas.state);
    }
}
