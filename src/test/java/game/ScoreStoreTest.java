/*
 * Works ScoreStore directly against the record store of a freshly started MIDlet. One store writes
 * and a second store opens the same records to read them back. Bests are kept per key chosen by
 * loadBest, a key with nothing saved reads as 0, and GameCanvas2.saveHighScore replaces the
 * current difficulty's best only with a higher roundTime.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The score and best records in the MIDlet's record store. */
public class ScoreStoreTest {

    Emulator emulator;

    @Before
    public void startMidlet() throws Exception {
        emulator = Emulator.start();
    }

    @Test
    public void scoreAndBestRecordsSurviveAReopen() {
        ScoreStore first = new ScoreStore();
        first.openStore();
        // As the reopened store shows, a best saved after saveScore(2) is read back with
        // loadBest(2) and one saved after saveScore(3) with loadBest(3). getScore returns the last
        // score saved, 3.
        first.saveScore(2);
        first.saveBest(700, 5);
        first.saveScore(3);
        first.saveBest(900, 6);

        ScoreStore reopened = new ScoreStore();
        reopened.openStore();
        assertEquals(3, reopened.getScore());
        reopened.loadBest(2);
        assertEquals(700, reopened.getBestScore());
        assertEquals(5, reopened.getBestLevel());
        reopened.loadBest(3);
        assertEquals(900, reopened.getBestScore());
    }

    @Test
    public void loadBestFindsItsKeyAndStartsANewKeyAtZero() {
        ScoreStore store = new ScoreStore();
        store.openStore();
        store.loadBest(1);
        store.saveBest(500, 1);
        // A key never written reads 0 for both score and level. saveBest then writes key 2 without
        // changing key 1's 500.
        store.loadBest(2);
        assertEquals(0, store.getBestScore());
        assertEquals(0, store.getBestLevel());
        store.saveBest(800, 0);
        store.loadBest(1);
        assertEquals(500, store.getBestScore());
        store.loadBest(2);
        assertEquals(800, store.getBestScore());
    }

    @Test
    public void saveHighScoreReplacesTheDifficultysBestOnlyWhenBeaten() throws Exception {
        GameCanvas2 canvas = emulator.canvas;
        emulator.paint();
        GameCanvas2.difficulty = 2;
        // Saving 1500 and then 1200 under difficulty 2 keeps 1500 and leaves difficulty 1 at 0. A
        // later 1800 beats it and replaces it.
        for (int score : new int[] {1500, 1200}) {
            RaceWorld.roundTime = score;
            canvas.saveHighScore();
        }
        ScoreStore store = new ScoreStore();
        store.openStore();
        store.loadBest(2);
        assertEquals(1500, store.getBestScore());
        store.loadBest(1);
        assertEquals(0, store.getBestScore());

        RaceWorld.roundTime = 1800;
        canvas.saveHighScore();
        store.loadBest(2);
        assertEquals(1800, store.getBestScore());
        // difficulty is static, so it is put back to 1 for the tests that follow.
        GameCanvas2.difficulty = 1;
    }
}
