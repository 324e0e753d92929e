/*
 * Plays the game from start to finish as one story. The tests run in name order on a single
 * emulated phone launched once, and each picks up the screen, zone and saved settings the one
 * before left behind, so reordering or skipping one breaks those after it. Keys go in through
 * Phone's press and walk helpers. The checks read the game's fields and methods by reflection, or
 * a pixel of a fresh render.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of the game, played in order on one phone as a person would: keys in, screens and state out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Phone {

    @BeforeClass
    public static void freshPhone() {
        // Removing the emulator's folder under the home directory drops any record store from
        // earlier runs, so the game starts with no saved settings.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        launch();
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain or missing file; children go first because a directory
        // must be empty before it can be deleted.
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    static void cursorTo(int item) {
        // A cursor that never lands on the item fails the assert after nine right presses.
        for (int n = 0; n < 9 && calln(menu(), "getCursor") != item; n++) press(RIGHT);
        assertEquals(item, calln(menu(), "getCursor"));
    }

    static int pixel(int x, int y) {
        // Renders a full 176 by 220 frame through the screen's render method and reads one pixel,
        // dropping the alpha byte so colours compare as 0xRRGGBB.
        Image image = Image.createImage(176, 220);
        call(screen, "render", image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void a01_startShowsSplashesSoundQuestionLoadingBarAndMenu() {
        assertTrue("splash first", state() < 0);
        waitFor("the sound question", () -> state() == 1 && num(menu(), "screen") == 9, 15000);
        // The left soft key answers yes to sound, which the next line checks; launchToMenu answers
        // no instead.
        press(SOFT_LEFT);
        assertTrue((Boolean) call(type("MusicPlayer"), "isSoundEnabled"));
        waitFor("the loading bar", () -> state() == 0, 3000);
        waitFor("the title menu", () -> state() == 1 && num(menu(), "screen") == 0, 15000);
        assertEquals(0, calln(menu(), "getCursor"));
    }

    @Test
    public void a02_menuMovesBetweenTheItemsShown() {
        press(RIGHT);
        assertEquals("payment is shown", 1, calln(menu(), "getCursor"));
        press(RIGHT);
        assertEquals("thimbles stay locked", 2, calln(menu(), "getCursor"));
        // From item 2, left goes to 1, then 0, then wraps to 7, skipping item 8, which a11 shows
        // appearing once a game is running.
        press(LEFT, LEFT, LEFT);
        assertEquals("continue is hidden before a game", 7, calln(menu(), "getCursor"));
        press(RIGHT);
        // Right from 7 also skips 8 and wraps to 0.
        assertEquals(0, calln(menu(), "getCursor"));
    }

    @Test
    public void a03_settingsToggleSoundAndVibration() {
        cursorTo(2);
        press(FIRE);
        assertEquals(2, num(menu(), "screen"));
        // Fire toggles the first setting, sound; down then fire toggles vibration, which stays off
        // for a12 to check after a restart.
        press(FIRE);
        assertFalse((Boolean) call(type("MusicPlayer"), "isSoundEnabled"));
        press(DOWN, FIRE);
        assertFalse(flag(type("MusicPlayer"), "vibrationEnabled"));
        press(SOFT_RIGHT);
        waitFor("the menu", () -> num(menu(), "screen") == 0 && state() == 1, 2000);
    }

    @Test
    public void a04_helpScrollsAndRecordsClose() {
        cursorTo(4);
        press(FIRE);
        assertEquals(4, num(menu(), "screen"));
        press(DOWN);
        assertEquals("help scrolls down", 1, num(menu(), "scrollIndex"));
        press(UP);
        assertEquals(0, num(menu(), "scrollIndex"));
        press(SOFT_RIGHT);
        cursorTo(5);
        press(FIRE);
        assertEquals(5, num(menu(), "screen"));
        // Fire closes the records screen, while help is left with the right soft key.
        press(FIRE);
        assertEquals(0, num(menu(), "screen"));
    }

    @Test
    public void a05_siteShowsTheAddressAndAsksThePhone() {
        cursorTo(6);
        press(FIRE);
        assertEquals(6, num(menu(), "screen"));
        assertEquals("http://localhost/", get(type("GameScreen"), "siteUrl"));
        // The left soft key keeps the site screen open; only the right one closes it.
        press(SOFT_LEFT);
        assertEquals(6, num(menu(), "screen"));
        press(SOFT_RIGHT);
        assertEquals(0, num(menu(), "screen"));
    }

    @Test
    public void a06_paymentSmsIsNotSentSoItEndsUnpaid() {
        cursorTo(1);
        press(FIRE);
        waitFor("the payment page", () -> state() == 16, 2000);
        Object payment = get(screen, "paymentScreen");
        assertEquals(0, calln(payment, "getState"));
        // The SMS never goes out, so the payment page reaches its failed state 2 instead of paid.
        press(SOFT_LEFT);
        waitFor("the failed page", () -> calln(payment, "getState") == 2, 5000);
        assertFalse(flag(payment, "smsSent"));
        press(SOFT_RIGHT);
        waitFor("the menu", () -> state() == 1, 2000);
    }

    @Test
    public void a07_newGameShowsZoneOneWithTheHud() {
        cursorTo(0);
        press(FIRE);
        waitFor("zone 1", () -> state() == 2, 10000);
        assertEquals(1, zone());
        assertEquals(100, health());
        // Waiting until fadeProgress passes 100 lets the pixel checks see the finished frame.
        waitFor("the fade-in", () -> num(screen, "fadeProgress") > 100, 5000);
        assertEquals("health bar", 0xFF0000, pixel(5, 40));
        assertEquals("weapon icon", 0x96963C, pixel(165, 5));
    }

    @Test
    public void a08_playWalkWallsPagesCrouchPickupsAndAFight() throws Exception {
        // A one-element Sprite array, built in the game's class loader, is put in as a block level
        // with the player and then dropped again by setting blockCount to 0.
        Object blocks = Array.newInstance(type("Sprite"), 1);
        Array.set(blocks, 0, type("Sprite").getConstructor(int.class, int.class, int.class).newInstance(12, 20, calln(player(), "getPosY") - 39));
        set(screen, "blocks", blocks);
        set(screen, "blockCount", 1);
        walkTo(0);
        assertTrue("a block on the left stops the player", px() >= 48 && px() < 52);
        set(screen, "blockCount", 0);
        walkTo(0);
        // Without the block, the player walks on to the tile wall at the left edge.
        assertTrue("the wall stops the player", px() >= 12 && px() < 24);
        press(DOWN);
        waitFor("crouching", () -> flag(player(), "crouching"), 2000);
        press(UP);
        waitFor("standing", () -> !flag(player(), "crouching"), 2000);
        int energy = calln(player(), "getEnergy");
        // Walking past 176 moves the camera to the second page, and on the way the player crosses
        // an energy pickup worth 100.
        walkTo(196);
        assertEquals("next page", 1, num(screen, "cameraCol"));
        assertEquals("energy pickup", energy + 100, calln(player(), "getEnergy"));
        walkTo(210);
        waitFor("dialog 0", () -> state() == 6, 3000);
        // Three right soft presses step through dialog 0 and close it before the fight with
        // prisoner 0.
        press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
        Object bully = prisoner(0);
        // A reach of 14 keeps the player within hitting distance; beat stops once the bully is
        // finished.
        beat(bully, () -> flag(bully, "finished"), 14);
        assertTrue("the bully is beaten", flag(bully, "finished"));
        waitFor("the first objective", () -> calln(diary(), "getState", 0) == 1, 3000);
        assertTrue("the player was hit", health() < 100 || calln(player(), "getEnergy") < energy + 100);
    }

    @Test
    public void a09_dialogStepsAndTheThirdAnswerEndsZoneOne() {
        walkTo(380);
        waitFor("dialog 1", () -> state() == 6, 3000);
        Object dialog = get(screen, "dialogView");
        press(SOFT_RIGHT);
        assertEquals(1, num(dialog, "step"));
        press(SOFT_LEFT);
        assertEquals("steps back", 0, num(dialog, "step"));
        // The last right press reaches the answer step, and '3' picks the third answer.
        press(SOFT_RIGHT, SOFT_RIGHT, '3');
        assertEquals("the third answer leads to dialog 2", 2, num(screen, "pendingEvent"));
        press(SOFT_RIGHT, SOFT_RIGHT);
        waitFor("zone 2", () -> zone() == 2, 3000);
    }

    @Test
    public void a10_diaryShowsObjectivesAndCloses() {
        waitFor("the diary", () -> state() == 7, 3000);
        assertEquals(2, calln(diary(), "getPage"));
        press(SOFT_LEFT);
        waitFor("dialog 3", () -> state() == 6, 3000);
        press(SOFT_RIGHT, SOFT_RIGHT);
        // Dialog 3 ends with the camera on row 1 and another dialog open.
        waitFor("row 1", () -> row() == 1 && state() == 6, 6000);
        press(SOFT_RIGHT, SOFT_RIGHT);
        press(SOFT_LEFT);
        waitFor("the diary", () -> state() == 7, 2000);
        // The first objective on the new diary page is still open (0).
        assertEquals(0, calln(diary(), "getState", 0));
        press(SOFT_LEFT);
        waitFor("the game", () -> state() == 2, 2000);
    }

    @Test
    public void a11_pauseGoesToTheMenuAndContinueResumes() {
        int x = px();
        press(SOFT_RIGHT);
        waitFor("the menu", () -> state() == 1, 2000);
        // With a game running, the menu lands on item 8, continue, and fire returns the player to
        // the same spot.
        assertEquals("continue", 8, calln(menu(), "getCursor"));
        press(FIRE);
        waitFor("the game", () -> state() == 2, 2000);
        assertEquals(x, px());
    }

    @Test
    public void a12_exitSavesAndARestartKeepsVibrationAndTheZone() {
        press(SOFT_RIGHT);
        waitFor("the menu", () -> state() == 1, 2000);
        cursorTo(7);
        // Fire on item 7 asks to exit and the left soft key confirms; the screen's running flag
        // then drops.
        press(FIRE, SOFT_LEFT);
        waitFor("the MIDlet to stop", () -> !flag(screen, "running"), 3000);
        // The relaunch reads the record saved on exit, so the vibration setting switched off in
        // a03 and zone 2 both come back.
        launchToMenu();
        assertFalse("vibration off was kept", flag(type("MusicPlayer"), "vibrationEnabled"));
        assertEquals(2, zone());
        assertEquals("continue is offered", 8, calln(menu(), "getCursor"));
        press(FIRE);
        waitFor("zone 2 again", () -> state() == 2 || state() == 6, 10000);
        assertEquals(2, zone());
    }

    @Test
    public void a13_zoneTwoEndsAfterTheBossAndTheDoors() {
        waitFor("dialog 3", () -> state() == 6, 3000);
        press(SOFT_RIGHT, SOFT_RIGHT);
        waitFor("dialog 4 by door 1", () -> row() == 1 && state() == 6, 6000);
        press(SOFT_RIGHT, SOFT_RIGHT);
        walkTo(160);
        waitFor("dialog 5", () -> state() == 6, 3000);
        press(SOFT_RIGHT, SOFT_RIGHT);
        Object boss = get(screen, "boss");
        // Beating the boss is detected through the diary opening (state 7) rather than through a
        // flag on the boss.
        beat(boss, () -> state() == 7, 18);
        closeDiary();
        assertEquals("boss beaten", 1, calln(diary(), "getState", 0));
        advanceTo(294);
        enterDoor();
        // Door 2 leads on to door 3, on row 0 and further right than x 528.
        waitFor("door 2 leads to door 3", () -> state() == 2 && row() == 0 && px() > 528, 5000);
        advanceTo(714);
        enterDoor();
        advanceTo(804);
        enterDoor();
        // Entering the doors leaves doors 4 and 5 open.
        assertTrue((Boolean) call(door(4), "isOpen"));
        assertTrue((Boolean) call(door(5), "isOpen"));
        walkTo(860);
        waitFor("zone 3 after the cut-scene", () -> zone() == 3, 20000);
        closeDiary();
    }

    @Test
    public void a14_zoneThreeEndsWithTheOverseerBeaten() {
        walkTo(380);
        waitFor("dialog 6", () -> state() == 6, 3000);
        // Dialog 6 is answered with '3', and two right presses close what follows.
        press(SOFT_RIGHT, '3', SOFT_RIGHT, SOFT_RIGHT);
        closeDiary();
        walkTo(450);
        waitFor("dialog 9", () -> state() == 6, 3000);
        press(SOFT_RIGHT, '1');
        Object overseer = prisoner(10);
        beat(overseer, () -> zone() != 3, 14);
        waitFor("zone 4", () -> zone() == 4, 5000);
        closeDiary();
    }

    @Test
    public void a15_zoneFourDoorsDestructibleDoctorThimblesAndExit() {
        press(SOFT_LEFT);
        waitFor("the diary", () -> state() == 7, 2000);
        assertTrue("the diary scrolls", (Boolean) call(diary(), "scroll", true));
        press(SOFT_LEFT);
        waitFor("the game", () -> state() == 2, 2000);
        assertEquals(2, calln(player(), "getWeapon"));
        // Key '1' changes the weapon, so pressing it until weapon 2 comes back restores the one
        // used on the destructible.
        press('1');
        assertNotEquals("key 1 changes the weapon", 2, calln(player(), "getWeapon"));
        while (calln(player(), "getWeapon") != 2) press('1');
        Object destructible = at(get(screen, "destructibles"), 0);
        advanceTo(900);
        clearAhead();
        if (calln(player(), "getState") != 0) press(RIGHT);
        for (int n = 0; n < 10 && !flag(destructible, "destroyed"); n++) press(FIRE);
        assertTrue("the destructible is blown up", flag(destructible, "destroyed"));
        advanceTo(642);
        enterDoor();
        waitFor("row 2", () -> row() == 2 && state() == 2, 5000);
        assertEquals("door 10 objective", 1, calln(diary(), "getState", 0));
        walkTo(146);
        waitFor("dialog 14", () -> state() == 6, 3000);
        press(SOFT_RIGHT, '2');
        advanceTo(450);
        waitFor("dialog 16", () -> state() == 6, 3000);
        press(SOFT_RIGHT, '3', SOFT_RIGHT, SOFT_RIGHT);
        // Answering '3' to dialog 16 raises the maximum health to 150.
        assertEquals("the doctor's medicine", 150, calln(player(), "getMaxHealth"));
        advanceTo(642);
        enterDoor();
        waitFor("row 3", () -> row() == 3 && state() == 2, 5000);
        advanceTo(210);
        waitFor("dialog 21", () -> state() == 6, 3000);
        press(SOFT_RIGHT, '1', SOFT_RIGHT, SOFT_RIGHT);
        waitFor("the thimbles", () -> state() == 18, 3000);
        Object thimbles = get(screen, "thimbles");
        waitFor("the shuffle to end", () -> num(thimbles, "phase") == 2, 10000);
        int ball = 0;
        while (((int[]) get(thimbles, "cupAt"))[ball] != num(thimbles, "ballCup")) ball++;
        press('1' + ball);
        waitFor("the game", () -> state() == 2, 5000);
        // A win returns to the game with energy and marks the menu's thimble item, index 3, as
        // unlocked.
        assertTrue("a win gives energy", calln(player(), "getEnergy") >= 50);
        assertTrue("a win unlocks the thimbles", ((boolean[]) get(menu(), "selected"))[3]);
        advanceTo(642);
        enterDoor();
        waitFor("zone 5", () -> zone() == 5, 5000);
        closeDiary();
    }

    @Test
    public void a16_zoneFiveEndsInTheFinalSplashAndTheMenu() {
        advanceTo(322);
        enterDoor();
        closeDiary();
        assertEquals("door 18 objective", 1, calln(diary(), "getState", 0));
        // The clearing loop stops on leaving the game state, after 100 rounds or after 90 seconds,
        // whichever comes first.
        long end = System.currentTimeMillis() + 90000;
        for (int n = 0; n < 100 && state() == 2 && System.currentTimeMillis() < end; n++) {
            clearAhead();
            if (state() == 2) advanceTo(px() + 20);
        }
        waitFor("dialog 18", () -> state() == 6, 3000);
        press(SOFT_RIGHT, '1');
        advanceTo(738);
        int maxHealth = calln(player(), "getMaxHealth");
        // Passing gates 0 and 1 on the way to 738 is checked through full health and owning weapon
        // 3.
        assertTrue("gate 0 restored health", health() == maxHealth);
        assertTrue("gate 1 gave the third weapon", ((boolean[]) get(player(), "ownedWeapons"))[3]);
        enterDoor();
        waitFor("row 6", () -> row() == 6 && state() == 2, 5000);
        advanceTo(418);
        enterDoor();
        waitFor("row 7", () -> row() == 7 && state() == 2, 5000);
        advanceTo(190);
        waitFor("dialog 19", () -> state() == 6, 3000);
        press(SOFT_RIGHT, '2');
        advanceTo(40);
        enterDoor();
        // The last door ends the game in the final splash (state 14); fire returns to the menu
        // with the zone back at 1.
        waitFor("the final splash", () -> state() == 14, 15000);
        press(FIRE);
        waitFor("the menu", () -> state() == 1, 3000);
        assertEquals(1, zone());
    }

    @Test
    public void a17_thimblesFromTheMenuPlayAndReturn() {
        cursorTo(3);
        press(FIRE);
        waitFor("the thimbles", () -> state() == 18, 3000);
        Object thimbles = get(screen, "thimbles");
        waitFor("the shuffle to end", () -> num(thimbles, "phase") == 2, 10000);
        int empty = 0;
        while (((int[]) get(thimbles, "cupAt"))[empty] == num(thimbles, "ballCup")) empty++;
        press('1' + empty);
        waitFor("the menu", () -> state() == 1, 5000);
        cursorTo(3);
        press(FIRE);
        waitFor("the thimbles", () -> state() == 18, 3000);
        // The right soft key leaves a round before it ends.
        press(SOFT_RIGHT);
        waitFor("the menu", () -> state() == 1, 3000);
    }

    @Test
    public void a18_deathReloadsTheZone() {
        cursorTo(0);
        press(FIRE);
        waitFor("zone 1", () -> state() == 2, 10000);
        walkTo(380);
        waitFor("dialog 0", () -> state() == 6, 5000);
        press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
        walkTo(380);
        waitFor("dialog 1", () -> state() == 6 && num(screen, "pendingEvent") == 1, 5000);
        // After answer '1' to dialog 1 the test presses nothing more and waits up to 90 seconds
        // for health to reach 0.
        press(SOFT_RIGHT, SOFT_RIGHT, '1');
        waitFor("death", () -> health() <= 0, 90000);
        // A death reloads the zone with the player back at x 60 and at full health.
        waitFor("the zone again", () -> state() == 2 && px() == 60 && health() == 100, 15000);
        assertEquals(1, zone());
    }
}
