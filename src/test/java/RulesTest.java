/*
 * Checks the rules that the game's play rests on, one class at a time, using the game's own
 * objects built through Phone's reflection helpers in the emulator's class loader. Most tests
 * build what they need with make. The others read the running GameScreen: its doors, its settings
 * record and its flags.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, through the game's own classes as the phone loads them. */
public class RulesTest extends Phone {

    @BeforeClass
    public static void phone() {
        // Reuses the phone GameTest left running when both run in one JVM; otherwise it starts one
        // at the menu.
        if (midlet == null) launchToMenu();
    }

    @Test
    public void damageGoesThreeQuartersToEnergyOrStaminaWhileItLasts() {
        Object player = make("PlayerCharacter");
        call(player, "reset");
        call(player, "setEnergy", 100);
        // With energy present, three quarters of 40 damage, which is 30, comes off energy (100 to
        // 70), and the other 10 comes off health (100 to 90).
        call(player, "takeDamage", 40, true);
        assertEquals(70, calln(player, "getEnergy"));
        assertEquals(90, calln(player, "getHealth"));
        // For 200 more damage, energy covers only its remaining 70, so health loses the other 130
        // and goes from 90 to -40.
        call(player, "takeDamage", 200, true);
        assertEquals("energy runs out, the rest hits health", 0, calln(player, "getEnergy"));
        assertEquals(90 - (200 - 70), calln(player, "getHealth"));

        Object guard = make("Guard", 1, false, 100, 40, -1);
        assertEquals("a new guard starts with its health", 100, calln(guard, "getHealth"));
        // A guard's stamina takes three quarters in the same way. The 40 stamina drops to 10 and
        // health goes from 100 to 90; the next 40 finds only 10 stamina, so health loses 30.
        call(guard, "takeDamage", 40);
        assertEquals(10, calln(guard, "getStamina"));
        assertEquals(90, calln(guard, "getHealth"));
        call(guard, "takeDamage", 40);
        assertEquals(0, calln(guard, "getStamina"));
        assertEquals(60, calln(guard, "getHealth"));
    }

    @Test
    public void aWanderingPrisonerStaysOnItsOwnPage() {
        Object prisoner = make("Prisoner", 0, -1);
        call(prisoner, "setPosition", 200, 100);
        // After 400 updates of roaming, the prisoner's 13-pixel width must still lie within page
        // 1, x 176 to 352.
        for (int n = 0; n < 400; n++) call(prisoner, "update", 1, 0, 0, 0, false, false);
        int x = calln(prisoner, "getPosX");
        assertTrue("x " + x + " on page 1", x >= 176 && x + 13 <= 352);
    }

    @Test
    public void doorsArePairedBothWaysAndTakeTheirOwnArea() {
        Object[] doors = (Object[]) get(screen, "doors");
        assertEquals(35, doors.length);
        for (int i = 0; i < doors.length; i++) {
            int slot = calln(doors[i], "getSlot");
            // Pairing is symmetric: door i's slot names a door whose slot names i; a negative slot
            // means no partner.
            if (slot >= 0) assertEquals("door " + i + " and its slot", i, calln(doors[slot], "getSlot"));
        }
        Object door = make("Door", 100, 50, 0, false, -1, 0);
        // contains excludes the edges: a door at 100,50 holds 110,60 but not x 100 or x 124, nor y
        // 104.
        assertTrue((Boolean) call(door, "contains", 110, 60));
        assertFalse("edges are outside", (Boolean) call(door, "contains", 100, 60));
        assertFalse((Boolean) call(door, "contains", 124, 60));
        assertFalse((Boolean) call(door, "contains", 110, 104));
        assertEquals("the two-part door is twice as wide", 32, calln(make("Door", 0, 0, 4, true, -1, 0), "getWidth"));
    }

    @Test
    public void rectanglesOverlapOnlyWhenTheyShareArea() {
        Class<?> c = type("RectCollision");
        // Boxes at x 0 and x 10, each 10 wide, only touch, so they share no area.
        assertTrue((Boolean) call(c, "overlaps", 0, 0, 10, 10, 5, 5, 10, 10));
        assertFalse("touching edges", (Boolean) call(c, "overlaps", 0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse("apart in y", (Boolean) call(c, "overlaps", 0, 0, 10, 10, 0, 30, 10, 10));
    }

    @Test
    public void solidTilesBlockTheSideTheyAreOn() {
        Object map = make("TileMap", 176, 220, 11, 14);
        call(map, "loadLevel", false);
        call(map, "setCamera", 0, 0);
        // checkCollision answers 0 for free space and 2 for a wall on the left; once the camera is
        // at column 2, it answers 1 for a wall on the right.
        assertEquals("free floor", 0, calln(map, "checkCollision", 100, 11, 183, 47));
        assertEquals("wall on the left", 2, calln(map, "checkCollision", 12, 11, 183, 47));
        call(map, "setCamera", 2, 0);
        assertEquals("wall on the right", 1, calln(map, "checkCollision", 520, 11, 183, 47));
        // 66 tiles of 16 pixels.
        assertEquals(66 * 16, calln(map, "getPixelWidth"));
    }

    @Test
    public void aDiaryPageIsCompleteWhenEveryObjectiveIsDoneOrFailed() {
        Object diary = make("TextPager");
        call(diary, "loadPage", 1);
        assertFalse((Boolean) call(diary, "isComplete"));
        // Marking objectives 0 and 5 done still leaves the page incomplete until objective 1 is
        // marked failed (-1).
        call(diary, "setState", 0, 1);
        call(diary, "setState", 5, 1);
        assertFalse((Boolean) call(diary, "isComplete"));
        call(diary, "setState", 1, -1);
        assertTrue((Boolean) call(diary, "isComplete"));
        assertEquals("out of range reads as open", 0, calln(diary, "getState", 9));
    }

    @Test
    public void settingsRecordHoldsZoneVibrationBoostAndThimbles() {
        Class<?> music = type("MusicPlayer");
        boolean vibration = flag(music, "vibrationEnabled");
        call(screen, "saveSettings");
        byte[] record = (byte[]) call(type("RecordStoreUtil"), "readRecord", "zonegame");
        // The record is four bytes: the zone, then vibration, boost and thimbles, each stored as 0
        // for true and 1 for false.
        assertArrayEquals(new byte[] {(byte) zone(), (byte) (vibration ? 0 : 1), (byte) (flag(player(), "boosted") ? 0 : 1),
            (byte) (flag(screen, "thimblesWon") ? 0 : 1)}, record);
        set(music, "vibrationEnabled", !vibration);
        // Flipping vibration and then loading again shows that the saved value wins.
        call(screen, "loadSettings");
        assertEquals(vibration, flag(music, "vibrationEnabled"));
    }

    @Test
    public void dialogsParseIntoStepsAndAnswersAndTheKeysFollowTheKinds() {
        Object dialog = make("DialogView");
        Vector<?>[] all = (Vector<?>[]) get(dialog, "dialogs");
        assertEquals(24, all.length);
        // Each dialog starts with its step count n, followed by three elements per step, so it
        // holds 1 + 3n elements in all.
        for (Vector<?> d : all) assertEquals(1 + 3 * ((Integer) d.elementAt(0)).intValue(), d.size());
        call(dialog, "loadPage", 1);
        assertEquals('1', ((Character) get(dialog, "kind")).charValue());
        assertEquals('z', ((Character) get(dialog, "slot")).charValue());
        // handleKey answers 4 for a step forward and 5 for a step back.
        assertEquals("advance", 4, calln(dialog, "handleKey", -7));
        assertEquals("back", 5, calln(dialog, "handleKey", -6));
        assertEquals(0, num(dialog, "step"));
        call(dialog, "handleKey", -7);
        call(dialog, "handleKey", -7);
        assertEquals('5', ((Character) get(dialog, "kind")).charValue());
        Vector<?> lines = (Vector<?>) get(dialog, "lines");
        assertEquals(3, lines.size());
        assertTrue(lines.elementAt(2).toString().startsWith("3 "));
        // A digit on a step of kind '5' answers it and returns 8.
        assertEquals("the last step answered with 2", 8, calln(dialog, "handleKey", (int) '2'));
        call(dialog, "loadPage", 3);
        assertEquals(4, calln(dialog, "handleKey", -7));
        // In dialog 3 the second step closes the dialog, so a forward key there returns 6.
        assertEquals("a closing step finishes", 6, calln(dialog, "handleKey", -7));
    }

    /** Paints one of the menu's screens and counts the lit pixels in rows y0 to y1. */
    static int lit(Object menu, int screen, int y0, int y1) {
        set(menu, "screen", screen);
        Image image = Image.createImage(176, 220);
        call(menu, "paint", image.getGraphics());
        // Covers rows y0 inclusive to y1 exclusive; any non-black pixel counts as lit.
        int[] rgb = new int[176 * (y1 - y0)];
        image.getRGB(rgb, 0, 176, 0, y0, 176, y1 - y0);
        int n = 0;
        for (int p : rgb) if ((p & 0xFFFFFF) != 0) n++;
        return n;
    }

    @Test
    public void menuScreensDrawEveryLineAndOnlyTheItemsShown() {
        int h = calln(type("FontRenderer"), "getLineHeight");
        Object menu = make("MenuScreen", 176, 220, false);
        // Empty strings draw nothing, so any lit pixel would have to come from item 1, which must
        // stay hidden.
        String[] items = {"", "Ж", "", "", "", "", "", "", ""};
        set(menu, "menuItems", items);
        assertEquals("the hidden item 1 is not listed", 0, lit(menu, 0, 0, 220));
        set(menu, "aboutLines", new Vector<String>(Arrays.asList("Ж", "Ж")));
        assertTrue("the about text's second line", lit(menu, 8, 2 * h + 1, 220) > 0);
        set(menu, "helpLines", new Vector<String>(Arrays.asList("#Ж", "", "Ж")));
        // With three help lines, one of them blank, something must still reach the bottom line
        // height, where the soft key is drawn.
        assertTrue("help draws on past a blank line to its soft key", lit(menu, 4, 220 - h, 220) > 0);
    }

    @Test
    public void textDrawsNothingForTheLineEndsOfTheDataFiles() {
        Class<?> font = type("FontRenderer");
        // The carriage return adds no width.
        assertEquals(calln(font, "getTextWidth", "Да"), calln(font, "getTextWidth", "Да\r"));
    }

    @Test
    public void thimblesAnswerRepaintWaitWinAndLose() {
        Object game = make("ThimbleGame");
        for (int want = 1; want <= 2; want++) {
            call(game, "load");
            while (num(game, "phase") < 2) assertEquals("moving", 0, calln(game, "handleKey", -16));
            assertEquals("waiting", -1, calln(game, "handleKey", -16));
            // Left moves the marker from the middle slot to slot 0 and asks for a repaint.
            assertEquals(0, calln(game, "handleKey", -3));
            assertEquals("the marker stops at the left cup", -1, calln(game, "handleKey", -3));
            int slot = 0;
            while ((((int[]) get(game, "cupAt"))[slot] == num(game, "ballCup")) != (want == 1)) slot++;
            assertEquals(0, calln(game, "handleKey", '1' + slot));
            int result = 0;
            // The reveal ends on its 25th call, within the 30 tried.
            for (int n = 0; n < 30 && result == 0; n++) result = calln(game, "handleKey", -16);
            assertEquals(want, result);
        }
    }
}
