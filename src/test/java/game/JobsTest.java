package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;

/** One test for each job in the game, run through game.Main as MicroEmulator starts it. */
public class JobsTest {

    static final int SOFT_LEFT = -6;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    Emulator emulator;
    GameCanvas2 canvas;

    @Before
    public void startMidlet() throws Exception {
        emulator = Emulator.start();
        canvas = emulator.canvas;
    }

    @Test
    public void startShowsLogoSplashIntroThenMenuAndRace() throws Exception {
        assertEquals(7, canvas.state);
        emulator.paintUntil(() -> canvas.state == 10);
        assertEquals(0xc04040, emulator.pixel(88, 110));
        emulator.paintUntil(() -> canvas.state == 0);
        assertEquals(0x4080c0, emulator.pixel(88, 110));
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
        emulator.paintUntil(() -> canvas.gameState == Main.stateIdle);
        emulator.paint();
        assertEquals(Main.levelLimit, canvas.state);
        assertNotEquals(0x203050, emulator.pixel(88, 60));
    }
}
