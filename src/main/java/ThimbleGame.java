/*
 * A three-cup guessing game run as a phase machine. load starts a round, and each handleKey call
 * both reads a key and counts one tick, so showing the ball, the timed swaps and the reveal all
 * advance with calls whatever the key. paint draws the current phase from the same fields. DONE
 * holds before load, after unload and after a finished reveal, and it answers -1 to every key.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The thimble mini-game: a ball is shown under one of three cups, the cups are shuffled,
 * the player moves the marker (left/right or 1/2/3) and picks a cup with fire.
 * handleKey returns 0 while something moves (repaint), 1 when the pick held the ball, 2 when not, -1 otherwise.
 */
public final class ThimbleGame {

    private static final int SHOW = 0, SHUFFLE = 1, PICK = 2, REVEAL = 3, DONE = 4;
    private static final int SWAP_TICKS = 6;
    private static final int[] slotX = {44, 88, 132};

    private Random random = new Random();
    /**
     * Maps slot to cup; ballCup names a cup, not a slot, so the ball travels with its cup through
     * the swaps.
     */
    private int[] cupAt = new int[3];   // cup standing at each slot
    private int ballCup;                // cup the ball lies under
    private int phase = DONE;
    private int ticks;
    private int swapsLeft;
    private int swapA, swapB;
    private int marker;
    private int picked;

    public final void load() {
        for (int i = 0; i < 3; i++) {
            cupAt[i] = i;
        }
        // The remainder keeps the sign of nextInt, so abs is needed to land in 0 to 2.
        ballCup = Math.abs(random.nextInt() % 3);
        marker = 1;
        picked = -1;
        ticks = 0;
        phase = SHOW;
    }

    public final void unload() {
        phase = DONE;
    }

    public final int handleKey(int key) {
        switch (phase) {
            case SHOW:
                if (++ticks >= 25) {
                    // Between 6 and 10 swaps; the first swap's timer starts in nextSwap.
                    swapsLeft = 6 + Math.abs(random.nextInt() % 5);
                    nextSwap();
                    phase = SHUFFLE;
                }
                return 0;
            case SHUFFLE:
                if (++ticks >= SWAP_TICKS) {
                    int cup = cupAt[swapA];
                    cupAt[swapA] = cupAt[swapB];
                    cupAt[swapB] = cup;
                    if (--swapsLeft > 0) {
                        nextSwap();
                    } else {
                        phase = PICK;
                    }
                }
                return 0;
            case PICK:
                if ((key == -3 || key == 52) && marker > 0) {
                    marker--;
                    return 0;
                }
                if ((key == -4 || key == 54) && marker < 2) {
                    marker++;
                    return 0;
                }
                if (key >= 49 && key <= 51) {
                    // A digit picks its cup at once: '3' (51) gives marker 2.
                    marker = key - 49;
                } else if (key != -5 && key != 53) {
                    return -1;
                }
                picked = marker;
                ticks = 0;
                phase = REVEAL;
                return 0;
            case REVEAL:
                if (++ticks >= 25) {
                    phase = DONE;
                    return cupAt[picked] == ballCup ? 1 : 2;
                }
                return 0;
            default:
                return -1;
        }
    }

    private void nextSwap() {
        swapA = Math.abs(random.nextInt() % 3);
        // The offset of 1 or 2 keeps swapB off swapA: swapA 2 with offset 2 gives (2+1+1)%3 = 1.
        swapB = (swapA + 1 + Math.abs(random.nextInt() % 2)) % 3;
        ticks = 0;
    }

    public final void paint(Graphics g) {
        FontRenderer.drawText(g, "Напёрстки", 88 - FontRenderer.getTextWidth("Напёрстки") / 2, 20);
        for (int slot = 0; slot < 3; slot++) {
            int x = slotX[slot];
            if (phase == SHUFFLE && (slot == swapA || slot == swapB)) {
                int to = slotX[slot == swapA ? swapB : swapA];
                // Slides both swapping cups toward each other's slot: going from 44 to 132 at tick
                // 3 of 6, x is 44 + 88*3/6 = 88.
                x += (to - x) * ticks / SWAP_TICKS;
            }
            boolean lifted = phase == SHOW || (phase == REVEAL && slot == picked);
            int y = lifted ? 90 : 110;
            // The ball is drawn at a fixed height and is seen only under a lifted cup: every cup
            // while showing, and only the picked one while revealing.
            if (lifted && cupAt[slot] == ballCup) {
                g.setColor(0xFFFFFF);
                g.fillArc(x - 6, 128, 12, 12, 0, 360);
            }
            g.setColor(0xA17E00);
            g.fillTriangle(x - 18, y + 30, x + 18, y + 30, x, y);
            g.fillRect(x - 18, y + 24, 37, 6);
        }
        if (phase == PICK || phase == REVEAL) {
            int x = slotX[marker];
            g.setColor(0xFF0000);
            g.fillTriangle(x - 6, 158, x + 6, 158, x, 150);
        }
        if (phase == PICK) {
            FontRenderer.drawText(g, "Где шарик?", 88 - FontRenderer.getTextWidth("Где шарик?") / 2, 170);
        }
    }
}
