package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts game.Main in MicroEmulator's headless host and drives Main.canvas the way the host does:
 * paints and keys run one at a time on the host's event thread, through Display.callSerially,
 * while the canvas's own timer ticks on its thread.
 */
class Emulator {

    /** Key codes as the canvas reads them. */
    static final int SOFT_LEFT = -6;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    final GameCanvas2 canvas;
    final Image screen = Image.createImage(176, 220);

    private Emulator(GameCanvas2 canvas) {
        this.canvas = canvas;
    }

    /** A fresh MIDlet, its canvas shown and painted until the logo has gone by. */
    static Emulator start() throws Exception {
        GameCanvas2 previous = Main.canvas;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.Main"});
        long end = System.currentTimeMillis() + 10000;
        while (Main.canvas == previous || !Main.canvas.isShown()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not show its canvas");
            }
            Thread.sleep(20);
        }
        return new Emulator(Main.canvas);
    }

    /** Runs the action on the host's event thread and waits until it has run. */
    void serially(final Runnable action) throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        Display.getDisplay(canvas.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } finally {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        long end = System.currentTimeMillis() + 10000;
        synchronized (done) {
            while (!ran[0]) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the host's event thread did not run the action");
                }
                done.wait(1000);
            }
        }
    }

    void paint() throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                Graphics g = screen.getGraphics();
                canvas.paint(g);
            }
        });
    }

    /** A key pressed and released, as the host delivers it. */
    void press(final int keyCode) throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
                canvas.keyReleased(keyCode);
            }
        });
    }

    interface Condition {
        boolean holds();
    }

    /** Paints, as the timer's repaints would, until the condition holds. */
    void paintUntil(Condition condition) throws InterruptedException {
        until(condition, true, 20000);
    }

    /** Waits, painting nothing, while the canvas's own timer moves the title. */
    void waitUntil(Condition condition) throws InterruptedException {
        until(condition, false, 5000);
    }

    private void until(Condition condition, boolean painting, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + canvas.state + ", gameState " + canvas.gameState);
            }
            if (painting) {
                paint();
            }
            Thread.sleep(painting ? 20 : 10);
        }
    }

    /** Paints until the sliding title is back in and the screen takes keys. */
    void paintUntilSettled() throws InterruptedException {
        paintUntil(new Condition() {
            public boolean holds() {
                return canvas.transition == 0 && canvas.slideX > canvas.screenWidth / 2 - 5;
            }
        });
    }

    /** Switches the screen as the game does, then waits for the title to slide back in. */
    void show(final int state) throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                canvas.setState(state);
            }
        });
        paintUntilSettled();
    }

    /** Presses the key, then waits out the title slide that a screen change starts. */
    void choose(int keyCode) throws InterruptedException {
        press(keyCode);
        paintUntilSettled();
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
