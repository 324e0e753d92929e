/*
 * Drives the game inside MicroEmulator in the same JVM and gives the tests a small vocabulary of a
 * player's actions. launch starts the MIDlet and keeps it and its GameScreen in the static midlet
 * and screen fields that every other helper reads, so it must run before them. The game's classes
 * come from the MIDlet's class loader, so fields and methods are reached by name through
 * reflection. Keys are fed by calling the screen's keyPressed and keyReleased, with timed sleeps
 * in between.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test support: runs the game in MicroEmulator (headless, in this JVM, file record store under user.home)
 * as the descriptor starts it, presses its keys and reads its objects by reflection, since the game's
 * classes live in the emulator's MIDlet class loader.
 */
class Phone {
    /**
     * Key codes handed to the screen's key methods; ThimbleGame treats -3, -4 and -5 as left,
     * right and fire.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static Object midlet;
    static Object screen;

    /** Starts the MIDlet anew and waits until its GameScreen exists. */
    static void launch() {
        // The previous MIDlet is kept so that a relaunch waits for a new instance, not the one
        // already stopped.
        Object old = midlet;
        // The arguments ask for a file-based record store, the properties from the jad descriptor,
        // and the MIDlet class to start.
        Headless.main(new String[] {"--rms", "file", "--propertiesjad", "src/main/jad/zonegame.jad", "MidletMain"});
        waitFor("the MIDlet", () -> {
            Object m = MIDletBridge.getCurrentMIDlet();
            return m != null && m != old && m.getClass().getName().equals("MidletMain") && get(m, "screen") != null;
        }, 10000);
        midlet = MIDletBridge.getCurrentMIDlet();
        screen = get(midlet, "screen");
    }

    /** Starts the MIDlet, answers the sound question with "off" and waits for the title menu. */
    static void launchToMenu() {
        launch();
        waitFor("the sound question", () -> state() == 1 && num(menu(), "screen") == 9, 15000);
        // The right soft key answers no to sound.
        press(SOFT_RIGHT);
        waitFor("the menu", () -> state() == 1 && num(menu(), "screen") == 0, 15000);
    }

    static Class<?> type(String name) {
        try {
            // Passing true initialises the class, so the static fields read through get are
            // already set up.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Object make(String name, Object... args) {
        try {
            // Picks the first declared constructor with as many parameters as there are arguments,
            // without checking their types, so an overload of the same length may be chosen
            // instead.
            for (Constructor<?> c : type(name).getDeclaredConstructors()) {
                if (c.getParameterCount() == args.length) {
                    c.setAccessible(true);
                    return c.newInstance(args);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no constructor " + name);
    }

    static Field field(Class<?> c, String name) {
        // Walks up the superclasses, so inherited private fields are found too.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    static Object get(Object o, String name) {
        try {
            // A Class stands for its static fields, which are read with a null receiver.
            return o instanceof Class ? field((Class<?>) o, name).get(null) : field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            if (o instanceof Class) field((Class<?>) o, name).set(null, value);
            else field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object o, String name) {
        Object v = get(o, name);
        // Booleans read as 1 or 0, so num can poll flags and counters alike.
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
    }

    static boolean flag(Object o, String name) {
        return ((Boolean) get(o, name)).booleanValue();
    }

    static Object call(Object o, String name, Object... args) {
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        try {
            for (; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    // Methods are matched by name and argument count only, as in make; invoke
                    // unboxes the boxed arguments.
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(o instanceof Class ? null : o, args);
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + name);
    }

    static int calln(Object o, String name, Object... args) {
        return ((Number) call(o, name, args)).intValue();
    }

    static Object at(Object array, int i) {
        return Array.get(array, i);
    }

    static Object menu() { return get(screen, "menu"); }
    static Object player() { return get(screen, "player"); }
    static Object diary() { return get(screen, "diary"); }
    static Object prisoner(int i) { return at(get(screen, "prisoners"), i); }
    static Object guard(int i) { return at(get(screen, "guards"), i); }
    static Object door(int i) { return at(get(screen, "doors"), i); }
    static int state() { return num(screen, "state"); }
    /**
     * zone is a static field of GameScreen, not a field of the screen object.
     */
    static int zone() { return ((Integer) get(type("GameScreen"), "zone")).intValue(); }
    static int px() { return calln(player(), "getPosX"); }
    static int health() { return calln(player(), "getHealth"); }
    static int row() { return num(screen, "cameraRow"); }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * These calls go straight into the screen's key methods on the test thread.
     */
    static void down(int key) { call(screen, "keyPressed", key); }
    static void up(int key) { call(screen, "keyReleased", key); }

    /** A short press, as a person taps a key (a few frames). */
    static void press(int key) {
        down(key);
        // Holding the key for 130 ms and waiting 150 ms after gives the game a few frames to see
        // the key go down and then up.
        sleep(130);
        up(key);
        sleep(150);
    }

    static void press(int... keys) {
        for (int k : keys) press(k);
    }

    interface Check {
        boolean holds();
    }

    static void waitFor(String what, Check c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            // The condition is tested before the deadline, so one that already holds returns at
            // once, and one that never holds fails the test with its description.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    /** Holds left or right (as auto-repeat does) until the player passes x or the game leaves state 2. */
    static void walkTo(int x) {
        // Any fade is waited out before the first key is sent.
        waitFor("the fade", () -> !flag(screen, "fading"), 5000);
        // The direction is fixed once, so the walk stops as soon as x is passed rather than
        // turning back.
        int key = px() < x ? RIGHT : LEFT;
        long end = System.currentTimeMillis() + 20000;
        long moved = System.currentTimeMillis();
        // The walk stops after 20 seconds, after 1.5 seconds without moving (such as at a wall or
        // block), when the game leaves state 2, or once x is reached.
        for (int last = px(); System.currentTimeMillis() < end && System.currentTimeMillis() - moved < 1500 && state() == 2
                && (key == RIGHT ? px() < x : px() > x); sleep(20)) {
            // down is repeated every 20 ms while the key is held, as key auto-repeat would do.
            down(key);
            if (px() != last) {
                last = px();
                moved = System.currentTimeMillis();
            }
        }
        up(key);
        sleep(150);
    }

    /** Closes in on the target, faces it and hits until done holds. */
    static void beat(Object target, Check done, int reach) {
        for (int n = 0; n < 80 && !done.holds(); n++) {
            int tx = calln(target, "getPosX");
            // The player stops two pixels inside reach. With reach 14, the player at 100 and the
            // target at 80, 100 - 80 = 20 > 14, so the player walks to 80 + 12 = 92.
            if (px() - tx > reach) walkTo(tx + reach - 2);
            else if (tx - px() > reach) walkTo(tx - reach + 2);
            // A turn press is sent only when the player's state is not already 2 for a target on
            // the left, or 0 for a target on the right.
            if (tx < px() && calln(player(), "getState") != 2) press(LEFT);
            else if (tx > px() && calln(player(), "getState") != 0) press(RIGHT);
            press(FIRE);
        }
    }

    /** The nearest living guard or prisoner on the page that can fight. */
    static Object nearestHostile() {
        // Strict < keeps the first of equally near candidates; a null result means none qualified.
        Object best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < Array.getLength(get(screen, "guards")); i++) {
            Object e = guard(i);
            int s = num(e, "aiState");
            // Guards count when they are in view, alive, and not in aiState 14, 15 or -1.
            if (flag(e, "inView") && calln(e, "getHealth") > 0 && s != 14 && s != 15 && s != -1) {
                int d = Math.abs(calln(e, "getPosX") - px());
                if (d < bestDistance) { bestDistance = d; best = e; }
            }
        }
        for (int i = 0; i < Array.getLength(get(screen, "prisoners")); i++) {
            Object u = prisoner(i);
            int s = num(u, "aiState");
            // Prisoners count when they are visible, unfinished, not in aiState 19, 20, 14, 15 or
            // -1, and below 1000 health.
            if (flag(u, "visible") && !flag(u, "finished") && s != 19 && s != 20 && s != 14 && s != 15 && s != -1
                    && num(u, "health") < 1000) {
                int d = Math.abs(calln(u, "getPosX") - px());
                if (d < bestDistance) { bestDistance = d; best = u; }
            }
        }
        return best;
    }

    /** Turns to the nearest hostile and fires until none is left on the page. */
    static void clearAhead() {
        long end = System.currentTimeMillis() + 8000;
        // Bounded by 40 rounds and 8 seconds; it ends early once no hostile qualifies or the game
        // leaves state 2.
        for (int n = 0; n < 40 && state() == 2 && System.currentTimeMillis() < end; n++) {
            Object t = nearestHostile();
            if (t == null) return;
            int tx = calln(t, "getPosX");
            int facing = calln(player(), "getState");
            if (tx < px() && facing != 2) press(LEFT);
            else if (tx > px() && facing != 0) press(RIGHT);
            press(FIRE);
            sleep(100);
        }
    }

    /** Walks to x with the weapon drawn, clearing the way. */
    static void advanceTo(int x) {
        waitFor("the fade", () -> !flag(screen, "fading"), 5000);
        long end = System.currentTimeMillis() + 60000;
        // Ends within 4 pixels of x, after 600 rounds or 60 seconds, or when the game leaves state
        // 2.
        for (int n = 0; n < 600 && Math.abs(px() - x) > 4 && state() == 2 && System.currentTimeMillis() < end; n++) {
            clearAhead();
            int key = px() < x ? RIGHT : LEFT;
            // Only three 20 ms steps are taken per round, so hostiles are rechecked often on the
            // way.
            for (int j = 0; j < 3 && state() == 2 && Math.abs(px() - x) > 4; j++) {
                down(key);
                sleep(20);
            }
            up(key);
            sleep(30);
        }
    }

    /** Presses up in front of a door once the player stands still. */
    static void enterDoor() {
        waitFor("the player to stand", () -> num(player(), "actionState") == 0, 3000);
        down(UP);
        // UP is held for up to 400 ms and released early once the door changes the game state.
        for (int n = 0; n < 20 && state() == 2; n++) sleep(20);
        up(UP);
        sleep(100);
    }

    /** Leaves the diary that opens after a door or a zone change. */
    static void closeDiary() {
        waitFor("the diary", () -> state() == 7, 15000);
        press(SOFT_LEFT);
        // The game counts as resumed only when state 2 holds and the fade has ended.
        waitFor("the game", () -> state() == 2 && !flag(screen, "fading"), 5000);
    }
}
