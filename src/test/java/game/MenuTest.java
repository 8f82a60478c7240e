/*
 * Tests the menu cursors and the title slide that comes with each screen change. show jumps
 * straight to a given state through setState and waits for the slide, skipping the path from the
 * logo. Main menu and pause cursors wrap, and the car cursor stops at its ends. Difficulty wraps
 * over 1 to 3. Keys are ignored until transition is 0 and slideX is back near the middle.
 */
package game;

import static game.Emulator.DOWN;
import static game.Emulator.LEFT;
import static game.Emulator.RIGHT;
import static game.Emulator.SOFT_LEFT;
import static game.Emulator.UP;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The menu cursors, and the title slide that gates every screen's keys. */
public class MenuTest {

    Emulator emulator;
    GameCanvas2 canvas;

    @Before
    public void startMidlet() throws Exception {
        // difficulty is static, and difficultyWrapsFromOneToThree leaves it at 1 after ending, so
        // every start begins from 1.
        GameCanvas2.difficulty = 1;
        emulator = Emulator.start();
        canvas = emulator.canvas;
    }

    @Test
    public void mainMenuAndPauseCursorsWrap() throws Exception {
        // The main menu has six items: UP from 1 wraps to 6 and DOWN from 6 back to 1. The pause
        // menu has two, so it wraps between 1 and 2.
        emulator.show(4);
        emulator.press(UP);
        assertEquals(6, canvas.menuCursor);
        emulator.press(DOWN);
        assertEquals(1, canvas.menuCursor);

        emulator.show(1);
        emulator.press(UP);
        assertEquals(2, canvas.menuCursor);
        emulator.press(DOWN);
        assertEquals(1, canvas.menuCursor);
    }

    @Test
    public void carSelectCursorStopsAtOneAndTwo() throws Exception {
        emulator.show(4);
        emulator.choose(SOFT_LEFT);
        emulator.press(LEFT);
        assertEquals(1, canvas.menuCursor);
        // Ten frames pass before each RIGHT, and the cursor still stops at 2 after a second RIGHT.
        for (int key : new int[] {RIGHT, RIGHT}) {
            for (int i = 0; i < 10; i++) {
                emulator.paint();
            }
            emulator.press(key);
            assertEquals(2, canvas.menuCursor);
        }
    }

    @Test
    public void difficultyWrapsFromOneToThree() throws Exception {
        // From 1, LEFT wraps to 3, and RIGHT from 3 wraps back to 1.
        emulator.show(-102);
        emulator.press(LEFT);
        assertEquals(3, GameCanvas2.difficulty);
        emulator.press(RIGHT);
        assertEquals(1, GameCanvas2.difficulty);
    }

    @Test
    public void keysWaitForTheTitleToSlideBackIn() throws Exception {
        emulator.show(4);
        // SOFT_LEFT on help switches to state 8 at once and starts the slide. waitUntil only lets
        // the timer move slideX, so a key pressed mid-slide is dropped and the state stays 8.
        emulator.press(DOWN);
        emulator.press(SOFT_LEFT);
        assertEquals(8, canvas.state);
        emulator.waitUntil(() -> canvas.slideX <= canvas.screenWidth / 2 - 5);
        emulator.press(SOFT_LEFT);
        assertEquals(8, canvas.state);
        emulator.paintUntilSettled();
        emulator.press(SOFT_LEFT);
        assertEquals(4, canvas.state);
    }

    @Test
    public void aScreenChangeSlidesTheTitleOutAndBack() throws Exception {
        emulator.show(4);
        // lowest keeps the smallest slideX seen in samples 10 ms apart. This shows the title went
        // off past -screenHeight / 2 + 3 before transition left 1.
        emulator.press(SOFT_LEFT);
        final int[] lowest = {canvas.slideX};
        emulator.waitUntil(() -> {
            lowest[0] = Math.min(lowest[0], canvas.slideX);
            return canvas.transition != 1;
        });
        assertEquals(true, lowest[0] < -canvas.screenHeight / 2 + 3);
        // slideX comes to rest at exactly screenHeight / 2 - 2, and gameState stays on screens
        // because state 6 is not the race.
        emulator.paintUntil(() -> canvas.slideX == canvas.screenHeight / 2 - 2);
        assertEquals(Main.gameStateScreens, canvas.gameState);
    }

    @Test
    public void theSlideEndingOnTheRaceStateStartsTheRace() throws Exception {
        emulator.show(4);
        // Forcing the race state under a running slide, on the event thread, then painting
        // nothing. The timer's end of the slide alone must switch gameState to the race and clear
        // transition.
        emulator.serially(() -> {
            canvas.state = Main.stateRace;
            canvas.transition = 1;
        });
        emulator.waitUntil(() -> canvas.gameState == Main.gameStateRace);
        assertEquals(Main.gameStateRace, canvas.gameState);
        assertEquals(0, canvas.transition);
    }
}
