/*
 * Runs a fixed-rate loop on its own thread. start sets running and spawns the thread; each pass
 * calls update, then render and flushGraphics when renderEnabled is set, then sleeps out the rest
 * of the frame. stop only clears the flag, so the thread finishes its current pass, then calls
 * onStop and notifies the MIDlet that it is destroyed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** Base canvas: runs the game loop on its own thread and paints each frame. */
public class GameLoop extends GameCanvas implements Runnable {
    public volatile boolean running;
    public boolean renderEnabled = true;

    private int frameDelayMillis;

    public GameLoop() {
        super(false);
        running = false;
        frameDelayMillis = 100;
    }

    public final void setFrameRate(int fps) {
        // Integer division: 30 fps gives a 33 ms delay, and an fps of 0 throws
        // ArithmeticException.
        frameDelayMillis = 1000 / fps;
    }

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    public final void run() {
        Graphics graphics = getGraphics();
        while (running) {
            long startTime = System.currentTimeMillis();
            update();
            if (renderEnabled) {
                render(graphics);
                flushGraphics();
            }
            int elapsed;
            // A pass that runs over the delay skips the sleep, and the next pass starts at once.
            if ((elapsed = (int) (System.currentTimeMillis() - startTime)) < frameDelayMillis) {
                try { Thread.sleep(frameDelayMillis - elapsed); }
                catch (InterruptedException ignored) {}
            }
        }
        onStop();
        MidletMain.instance.notifyDestroyed();
    }

    public void onStop() {}

    public void update() {}

    public void render(Graphics graphics) {}
}
