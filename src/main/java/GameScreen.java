/*
 * Runs the whole game on one canvas as a state machine. update() first lets handleInput() act on
 * the last key, then advances the current state; render() draws that state and often moves it on,
 * for example 17 to 16, 19 to 18 and 8 to 7. Level layout is read once from the /dp, /ohr, /evn
 * and /all resources, and loadZone() re-seeds doors, actors, pickups and one-shot event flags for
 * each numbered zone. Scripted moments chain through pendingEvent (dialog pages), pendingStage
 * with stageTick (cut-scenes in states 11 and 10) and state 9 fades, which move the player to
 * targetX/targetY before entering nextState. Progress is kept as a four-byte record.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameLoop {

	// === level data loaded from resources ===
    private int[][] guardSpawns;
    /**
     * One row per guard from /ohr: x, y and a third value stored one lower than in the file, so a
     * file value of 3 becomes 2 and 0 becomes -1. loadZone passes that third value to setBadge,
     * and guards[i] always takes row i, so the file order fixes which scripted guard each row
     * belongs to.
     */
    private int guardCount;
    /**
     * Alternative guard rows in the same three-value format, read straight after guardSpawns. Zone
     * 7 seeds guards 6 to 9 from rows 0 to 3 of this table instead of their usual rows.
     */
    private int[][] secondGuardSpawns;
    /**
     * Player start X for zones 1 to 4 in order (index is zone minus one), all paired with the
     * shared startY. Zones 5 and 7 place the player at a door instead, using the door-exit
     * offsets.
     */
    private int[] startXs = new int[4];
    private int startY;
    /**
     * Each of these arrays holds an x, y pair read from /evn in exactly this declaration order;
     * the read loops in loadLevelData follow the same order, so the file layout and these fields
     * must change together. pahanPos seeds the Walker, bossPos zone 2's boss, psychoPos and
     * doctorPos the two actors reset in zones 4 and 7.
     */
    private int[] pahanPos = new int[2];
    private int[] bossPos = new int[2];
    private int[] psychoPos = new int[2];
    private int[] doctorPos = new int[2];
    private int[] initPos = new int[2];
    /**
     * Twenty-three X thresholds from /evn. update() tests the player, or guard 0, against pairs of
     * them (1 and 2, 3 and 4, 5 and 6, and so on) to fire one-shot dialogs or cut-scene steps;
     * index 11 also ends guard 1's walk in cut-scene stages 2 and 3.
     */
    private int[] triggerXs = new int[23];
    // HUD sprite layout
    private final int[] hudIconX ;
    /**
     * render() reads index 0 of each array: weapon icons are 15 x 15 cells taken side by side from
     * the top of hudImage, hudBarX[0] = 173 anchors the right-hand icon row and its selection
     * frame, the coin cell starts at hudImage x 75, and hudTextPos[0] = 2 is the heart's left
     * edge.
     */
    private final int[] hudIconY;
    private final int[] hudIconW ;
    private final int[] hudIconH;
    private final int[] hudBarX;
    private final int[] hudCoinX ;
    private final int[] hudCoinY;
    private final int[] hudCoinW ;
    private final int[] hudCoinH;
    private final int[] hudHeartX ;
    private final int[] hudHeartY;
    private final int[] hudHeartW;
    private final int[] hudHeartH;
    private final int[] hudTextPos;
    /**
     * Boost flag restored from save byte 2 (stored as 0 for true). initLevel copies it into
     * player.boosted except in zones 1 and 4, and saveSettings writes back the player's live flag
     * rather than this copy.
     */
    private boolean savedBoost;
    /**
     * Last key code, with -16 meaning no key. keyPressed and keyRepeated set it; handlers reset it
     * to -16 once they consume a key. In state 2, keys the input handler does not recognise stay
     * here so update() can pass them to player.update().
     */
    private int lastKey;
    private PlayerCharacter player;
    private Image hudImage;
    private Image overlayImage;
    /**
     * The visible screen cell. Everywhere in this class a world X divided by 176 gives the column
     * and a world Y divided by 224 gives the row; tileMap.setCamera must be called after either
     * changes, or the map draws a different cell than the actors.
     */
    private int cameraCol;
    private int cameraRow;
    /**
     * Destination for the state 9 fade: when the fade-out passes 100, render() moves the player to
     * targetX/targetY, sets the camera to targetCol/targetRow, starts the opening fade and
     * switches to nextState. Setting targets equal to the player's position gives a fade with no
     * move.
     */
    private int targetX;
    private int targetY;
    private int targetCol;
    private int targetRow;
    private int nextState;
    /**
     * Time stamp written on every update in state -3; state -4 measures its 2 s and 4 s splash
     * delays against it.
     */
    private long stateStamp;
    private boolean splashLoaded;
    Random rng;
    /**
     * Current screen or mode; it starts at -3, the first splash. After construction only setState
     * writes it, and entering state 6 there also halts the player's action.
     */
    private int state;
    /**
     * Story step inside a zone. loadZone seeds it (1, 2, 3, 5, 6 or 100) and update() advances it,
     * for example to 4 once prisoner 10 falls or a zone 3 dialog ends, and through 7 to 12 during
     * zone 5's guard-0 chase.
     */
    private int phase;
    /**
     * Percent shown by the loading bar in state 0; the loader thread raises it in steps and sets
     * it back to 0 when it opens the menu. Starts at -1 before loading begins.
     */
    private int loadProgress;
    private Image logoImage;
    private Image splashImage;
    /**
     * Tells menu item 8 whether a zone must still be loaded through state 3 (false) or the running
     * game or thimbles round can simply be resumed (true). Menu option 2 clears it to force a
     * reload.
     */
    private boolean newGameStarted;
    /**
     * Prisoner rows from /ohr in the same format as the guard rows; loadZone seeds prisoners[i]
     * from row i, so each scripted prisoner index depends on the file order.
     */
    private int[][] prisonerSpawns;
    private int[][] secondPrisonerSpawns;
    /**
     * Number of prisoner rows; initLevel builds exactly this many Prisoner objects and every
     * prisoner loop in update() and render() uses it as its bound.
     */
    int prisonerCount;
    private Prisoner[] prisoners;
    /**
     * Two-value rows, x then y, one per NPC. initLevel places npcs[i] there once; loadZone never
     * moves them, it only changes npcs[4]'s effect id.
     */
    private int[][] npcPos;
    private int npcCount;
    private Prisoner[] npcs;
    private Guard boss;
    private Walker pahan;
    private Hero psycho;
    private Scene doctor;
    private Guard[] guards;
    private MenuScreen menu;
    private PaymentScreen paymentScreen;
    private ThimbleGame thimbles;
    /**
     * thimblesPlaying marks a round in progress so menu item 8 resumes it as state 19;
     * thimblesFromMenu decides whether a finished or abandoned round returns to the menu or to
     * gameplay; thimblesWon is saved as byte 3 and keeps menu item 3's flag set.
     */
    private boolean thimblesPlaying;
    private boolean thimblesFromMenu;
    private boolean thimblesWon;
    /**
     * Each count below is the length read from /all for the array that follows it, and bounds
     * every loop over that array in update() and render().
     */
    private int lightCount;
    private Sprite[] lights;
    private int trapCount;
    private Sprite[] traps;
    private int bonusCount;
    private Sprite[] bonuses;
    private int spikeCount;
    private Sprite[] spikes;
    private int destructibleCount;
    private Sprite[] destructibles;
    private int ladderCount;
    private Sprite[] ladders;
    private int blockCount;
    private Sprite[] blocks;
    private int gateCount;
    private Sprite[] gates;
    private int healthPickupCount;
    private Sprite[] healthPickups;
    private int energyPickupCount;
    private Sprite[] energyPickups;
    private int doorCount;
    private Door[] doors;
    /**
     * Shared through a static field and created by the loader thread in state -1, so it is null
     * until loading has begun; onStop checks for that before releasing players.
     */
    public static MusicPlayer music;
    /**
     * Value of the SiteURL application property, read once in the constructor; menu screen 6 asks
     * the platform to open it when it is not null.
     */
    public static String siteUrl;
    public DialogView dialogView;
    /**
     * Id of the dialog page shown in state 6, or -1. The dialog-result handler in update()
     * switches on it to choose the follow-up, often loading the next page and setting this field
     * to that page's id so the chain continues.
     */
    private int pendingEvent;
    private TextPager diary;
    private TileMap tileMap;
    /**
     * Current zone, 1 to 7, static and saved as byte 0. advanceZone increments it and loadZone
     * switches on it; zone 6 immediately sets it back to 1, so a save taken after the ending
     * starts over.
     */
    public static int zone = 0;
    /**
     * counter counts prisoner strikes while waitingSwitch is set (after dialog 1 ends with result
     * 8). At 4 strikes prisoners 3 and 5 get aiState 17, waiting stops, flag 1 is cleared and
     * timer restarts, so dialog 1 comes back.
     */
    private int counter;
    private boolean waitingSwitch;
    /**
     * Frame counter gating dialog 1 and dialog 6: they fire only once it exceeds 30. Starting at
     * 1501 lets the first visit fire at once; resetting it to 0 delays the repeat by 31 counted
     * frames.
     */
    private int timer;
    /**
     * pendingStage picks the cut-scene state 11 sets up and state 10 plays: 1 spawns prisoners
     * from doors 4 and 5, 2 and 3 run guard 1's walk, 4 runs the psycho sequence. stageTick counts
     * state 10 updates from 0; subPhase steps guard 1's walk.
     */
    private int pendingStage;
    private int stageTick;
    private int subPhase;
    /**
     * Seventeen one-shot flags: a dialog fires only while its flag is false and sets it. Index 0
     * guards dialog 0, 1 dialog 1, 3 dialog 3, 4 and 5 dialogs 4 and 5, 6 cut-scene 1, 7 dialog 6,
     * 9 dialog 9, 10 dialogs 12/13, 11 dialog 14, 12 dialog 16, 13 dialog 18, 15 dialog 19, 16
     * dialog 21. loadZone presets earlier zones' flags to true.
     */
    boolean[] eventFlags;
    /**
     * loadZone clears it on entry and sets it when done; render's state 3 and the state 4 input
     * wait for it, and the death timer clears it before reloading the zone.
     */
    boolean ready;

    // === VISUAL EFFECT ===
    private int fadeProgress;
    private boolean fadeIn;
    private boolean fading;

    /**
     * Cleared and refilled every frame with the HUD energy text.
     */
    StringBuffer textBuffer;
    /**
     * Width of one space in FontRenderer's font, measured once; render() uses it as the gap
     * between the heart icon and the energy digits.
     */
    final int spaceWidth;

    /**
     * Builds the screen: fixes frame rate and full-screen mode, loads logo, first splash and level
     * data, creates menu, thimbles, payment screen and tile map, then applies the saved settings.
     * menu must exist before loadSettings, which may clear item 8's flag. The player, music and
     * diary are not made here; the loader thread in state -1 creates them.
     */
    public GameScreen()
    {
        new SpeechBubble(1);
        this.hudIconX = new int[] { 0, 0 };
        this.hudIconY = new int[] { 0, 0 };
        this.hudIconW = new int[] { 15, 15 };
        this.hudIconH = new int[] { 15, 28 };
        this.hudBarX = new int[] { 173, 166 };
        this.hudCoinX = new int[] { 75, 15 };
        this.hudCoinY = new int[] { 0, 28 };
        this.hudCoinW = new int[] { 9, 15 };
        this.hudCoinH = new int[] { 15, 28 };
        this.hudHeartX = new int[] { 60, 30 };
        this.hudHeartY = new int[] { 0, 28 };
        this.hudHeartW = new int[] { 15, 15 };
        this.hudHeartH = new int[] { 15, 15 };
        this.hudTextPos = new int[] { 2, 11 };
        this.savedBoost = false;
        this.lastKey = -16;
        this.cameraCol = 0;
        this.cameraRow = 0;
        this.splashLoaded = false;
        this.rng = new Random();
        // Start on the first splash: state -3 stamps the time and render() draws /rws, then moves
        // to -4.
        this.state = -3;
        this.phase = 0;
        this.loadProgress = -1;
        this.newGameStarted = false;
        this.thimblesPlaying = false;
        this.thimblesFromMenu = false;
        this.thimblesWon = false;
        this.pendingEvent = -1;
        this.counter = 0;
        this.waitingSwitch = false;
        // Above 30, so dialog 1 can fire immediately the first time its trigger range is reached.
        this.timer = 1501;
        this.pendingStage = 0;
        this.stageTick = 0;
        this.subPhase = 0;
        // Only index 3 starts true, the same pattern loadZone restores for zone 1.
        this.eventFlags = new boolean[] { false, false, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false };
        this.ready = false;
        this.fadeProgress = 0;
        this.fadeIn = true;
        this.fading = false;
        this.textBuffer = new StringBuffer();
        this.spaceWidth = FontRenderer.getTextWidth(" ");
        // Frame rate and full-screen mode are set before any drawing so the fixed 176 x 220 layout
        // fills the display from the first frame.
        this.setFrameRate(22);
        this.setFullScreenMode(true);
        this.renderEnabled = true;
        // === load logo ===
        try
        {
            this.logoImage = Image.createImage("/logo.png");
        }
        catch (Exception ex) {
            // A 1 x 1 placeholder keeps logoImage usable when /logo.png cannot be read, so the
            // logo draws in states 0 and 5 need no extra check.
            this.logoImage = Image.createImage(1, 1);
        }
        // === load splash ===
        try {
            // /rws is the splash drawn first by state -3; if it cannot be read, splashImage stays
            // null.
            this.splashImage = Image.createImage("/rws");
        }
        catch (Exception ex) {}
        // Level data must be read before initLevel and loadZone run, since both index the spawn
        // and door arrays it fills.
        this.loadLevelData();
        GameScreen.siteUrl = MidletMain.instance.getAppProperty("SiteURL");
        // Menu sized to the fixed 176 x 220 screen; item 1's flag is set here, and item 3's flag
        // is cleared below unless the save says thimbles was won.
        this.menu = new MenuScreen(176, 220, true);
        this.thimbles = new ThimbleGame();
        this.paymentScreen = new PaymentScreen();
        this.menu.setSelected(1, true);
        // Viewport 176 x 220; 11 columns and 14 rows of 16-pixel tiles give 176 and 224 pixels,
        // the same column width and row height used for every camera calculation in this class.
        this.tileMap = new TileMap(176, 220, 11, 14);
        SoftStrings.loadSoftStrings();
        this.loadSettings();
        // A saved thimbles win keeps menu item 3's flag as the menu set it; otherwise the flag is
        // cleared.
        if (this.thimblesWon) {
			return;
		}
        this.menu.setSelected(3, false);
    }

    /**
     * Reads the four level resources in a fixed order. Each file's read loop sits in one try
     * block, so a missing or short resource stops at the failing read, leaves the counts already
     * read and the remaining array slots null, and the next file is still read. Tile-based values
     * are multiplied by 16 to give pixels.
     */
    private void loadLevelData() {
        DataInputStream dpStream = new DataInputStream(this.getClass().getResourceAsStream("/dp"));
        try {
            // /dp: a door count, then five ints per door; the first two are tile coordinates
            // turned into pixels, and the fourth is compared with 1 to give a boolean.
            this.doorCount = dpStream.readInt();
            this.doors = new Door[this.doorCount];
            for (int idx = 0; idx < this.doorCount; ++idx) {
                this.doors[idx] = new Door(dpStream.readInt() * 16, dpStream.readInt() * 16, dpStream.readInt(), dpStream.readInt() == 1, dpStream.readInt(), 0);
            }
        }
        catch (Exception ex) {}
        try {
            dpStream.close();
        }
        catch (Exception ex) {}
        // /ohr holds five groups, each led by its own count, in this order: guards, alternative
        // guards, prisoners, alternative prisoners, NPCs. The reads must stay in this order to
        // match the file.
        DataInputStream ohrStream = new DataInputStream(this.getClass().getResourceAsStream("/ohr"));
        try {
            this.guardCount = ohrStream.readInt();
            this.guardSpawns = new int[this.guardCount][3];
            for (int idx = 0; idx < this.guardCount; ++idx) {
                this.guardSpawns[idx][0] = ohrStream.readInt();
                this.guardSpawns[idx][1] = ohrStream.readInt();
                // Subtracting 1 shifts the file's third value down, so 0 in the file becomes -1.
                this.guardSpawns[idx][2] = ohrStream.readInt() - 1;
            }
            final int secondCount = ohrStream.readInt();
            this.secondGuardSpawns = new int[secondCount][3];
            for (int idx = 0; idx < secondCount; ++idx) {
                this.secondGuardSpawns[idx][0] = ohrStream.readInt();
                this.secondGuardSpawns[idx][1] = ohrStream.readInt();
                this.secondGuardSpawns[idx][2] = ohrStream.readInt() - 1;
            }
            this.prisonerCount = ohrStream.readInt();
            this.prisonerSpawns = new int[this.prisonerCount][3];
            for (int idx = 0; idx < this.prisonerCount; ++idx) {
                this.prisonerSpawns[idx][0] = ohrStream.readInt();
                this.prisonerSpawns[idx][1] = ohrStream.readInt();
                this.prisonerSpawns[idx][2] = ohrStream.readInt() - 1;
            }
            final int thirdCount = ohrStream.readInt();
            this.secondPrisonerSpawns = new int[thirdCount][3];
            for (int idx = 0; idx < thirdCount; ++idx) {
                this.secondPrisonerSpawns[idx][0] = ohrStream.readInt();
                this.secondPrisonerSpawns[idx][1] = ohrStream.readInt();
                this.secondPrisonerSpawns[idx][2] = ohrStream.readInt() - 1;
            }
            this.npcCount = ohrStream.readInt();
            // NPC rows have no third value, only x and y in pixels.
            this.npcPos = new int[this.npcCount][2];
            for (int idx = 0; idx < this.npcCount; ++idx) {
                this.npcPos[idx][0] = ohrStream.readInt();
                this.npcPos[idx][1] = ohrStream.readInt();
            }
        }
        catch (Exception ex) {}
        try {
            ohrStream.close();
        }
        catch (Exception ex) {}
        // /evn has no counts: it must hold exactly 23 + 4 + 1 + 5 x 2 = 38 ints in this order,
        // because the array lengths decide how many are read.
        DataInputStream evnStream = new DataInputStream(this.getClass().getResourceAsStream("/evn"));
        try {
            for (int idx = 0; idx < this.triggerXs.length; ++idx) {
                this.triggerXs[idx] = evnStream.readInt();
            }
            for (int idx = 0; idx < this.startXs.length; ++idx) {
                this.startXs[idx] = evnStream.readInt();
            }
            this.startY = evnStream.readInt();
            for (int idx = 0; idx < this.pahanPos.length; ++idx) {
                this.pahanPos[idx] = evnStream.readInt();
            }
            for (int idx = 0; idx < this.bossPos.length; ++idx) {
                this.bossPos[idx] = evnStream.readInt();
            }
            for (int idx = 0; idx < this.psychoPos.length; ++idx) {
                this.psychoPos[idx] = evnStream.readInt();
            }
            for (int idx = 0; idx < this.doctorPos.length; ++idx) {
                this.doctorPos[idx] = evnStream.readInt();
            }
            for (int idx = 0; idx < this.initPos.length; ++idx) {
                this.initPos[idx] = evnStream.readInt();
            }
        }
        catch (Exception ex) {}
        try {
            evnStream.close();
        }
        catch (Exception ex) {}
        // /all holds nine sprite groups, each led by its count. Energy pickups, blocks, health
        // pickups, spikes and gates store plain pixel coordinates; destructibles, lights, traps,
        // ladders and bonuses store tile coordinates scaled by 16.
        DataInputStream allStream = new DataInputStream(this.getClass().getResourceAsStream("/all"));
        try {
            this.energyPickupCount = allStream.readInt();
            this.energyPickups = new Sprite[this.energyPickupCount];
            for (int idx = 0; idx < this.energyPickupCount; ++idx) {
                this.energyPickups[idx] = new Sprite(15, allStream.readInt(), allStream.readInt());
            }
            this.blockCount = allStream.readInt();
            this.blocks = new Sprite[this.blockCount];
            for (int idx = 0; idx < this.blockCount; ++idx) {
                this.blocks[idx] = new Sprite(12, allStream.readInt(), allStream.readInt());
            }
            this.destructibleCount = allStream.readInt();
            this.destructibles = new Sprite[this.destructibleCount];
            for (int idx = 0; idx < this.destructibleCount; ++idx) {
                this.destructibles[idx] = new Sprite(4, allStream.readInt() * 16, allStream.readInt() * 16);
            }
            this.lightCount = allStream.readInt();
            this.lights = new Sprite[this.lightCount];
            // The light total is followed by how many of them come first with kind 1; the
            // remainder get kind -2. Example: total 5 and first count 3 give kinds 1, 1, 1, -2,
            // -2.
            final int firstCount = allStream.readInt();
            for (int idx = 0; idx < this.lightCount; ++idx) {
                if (idx < firstCount) {
                    this.lights[idx] = new Sprite(1, allStream.readInt() * 16, allStream.readInt() * 16);
                }
                else {
                    this.lights[idx] = new Sprite(-2, allStream.readInt() * 16, allStream.readInt() * 16);
                }
            }
            this.trapCount = allStream.readInt();
            this.traps = new Sprite[this.trapCount];
            for (int idx = 0; idx < this.trapCount; ++idx) {
                this.traps[idx] = new Sprite(-1, allStream.readInt() * 16, allStream.readInt() * 16);
            }
            this.healthPickupCount = allStream.readInt();
            this.healthPickups = new Sprite[this.healthPickupCount];
            // All but the last two health pickups get variant byte 0 and the last two variant 1;
            // update() heals by Sprite.extents for the pickup's variant.
            for (int idx = 0; idx < this.healthPickupCount - 2; ++idx) {
                this.healthPickups[idx] = new Sprite(allStream.readInt(), allStream.readInt(), (byte)0);
            }
            for (int idx = this.healthPickupCount - 2; idx < this.healthPickupCount; ++idx) {
                this.healthPickups[idx] = new Sprite(allStream.readInt(), allStream.readInt(), (byte)1);
            }
            this.spikeCount = allStream.readInt();
            this.spikes = new Sprite[this.spikeCount];
            for (int idx = 0; idx < this.spikeCount; ++idx) {
                this.spikes[idx] = new Sprite(2, allStream.readInt(), allStream.readInt());
            }
            this.gateCount = allStream.readInt();
            this.gates = new Sprite[this.gateCount];
            for (int idx = 0; idx < this.gateCount; ++idx) {
                this.gates[idx] = new Sprite(13, allStream.readInt(), allStream.readInt());
            }
            this.ladderCount = allStream.readInt();
            this.ladders = new Sprite[this.ladderCount];
            for (int idx = 0; idx < this.ladderCount; ++idx) {
                // Ladders are scaled from tiles and shifted 8 pixels, half a tile, down.
                this.ladders[idx] = new Sprite(3, allStream.readInt() * 16, allStream.readInt() * 16 + 8);
            }
            this.bonusCount = allStream.readInt();
            this.bonuses = new Sprite[this.bonusCount];
            for (int idx = 0; idx < this.bonusCount; ++idx) {
                this.bonuses[idx] = new Sprite(10, allStream.readInt() * 16, allStream.readInt() * 16);
            }
        }
        catch (Exception ex) {}
        try {
            allStream.close();
        }
        catch (Exception ex) {}
    }

    // === SCREEN SIZE ===
    public final int getWidth() {
        // Fixed logical size: the camera column width, all layout and the fade maths assume 176 x
        // 220 rather than the device canvas size.
        return 176;
    }

    public final int getHeight() {
        return 220;
    }

    // === LOAD/SAVE SETTINGS ===    
    private void loadSettings() {
        // Reads the "zonegame" record: byte 0 is the zone, then three flags stored inverted (0
        // means true) for vibration, boost and thimbles won. The two try blocks let a record of
        // only two or three bytes load, leaving savedBoost or thimblesWon unchanged. With no
        // record the game starts in zone 1 without boost.
        final byte[] data;
        if ((data = RecordStoreUtil.readRecord("zonegame")) != null) {
            GameScreen.zone = data[0];
            MusicPlayer.vibrationEnabled = (data[1] == 0);
            try {
                this.savedBoost = (data[2] == 0);
            }
            catch (Exception ex) {}
            try {
                this.thimblesWon = (data[3] == 0);
            }
            catch (Exception ex) {}
        }
        else {
            GameScreen.zone = 1;
            this.savedBoost = false;
        }
        // Zone 1 or 7 clears menu item 8's flag.
        if (GameScreen.zone == 1 || GameScreen.zone == 7) {
            this.menu.setSelected(8, false);
        }
    }

    /**
     * Writes the same four-byte layout loadSettings reads. It reads player.boosted, so it needs
     * the player built by the loader thread; onStop checks that before calling it.
     */
    private void saveSettings() {
        final byte[] data;
        (data = new byte[4])[0] = (byte)GameScreen.zone;
        data[1] = (byte)(MusicPlayer.vibrationEnabled ? 0 : 1);
        data[2] = (byte)(this.player.boosted ? 0 : 1);
        data[3] = (byte)(this.thimblesWon ? 0 : 1);
        RecordStoreUtil.writeRecord("zonegame", data);
    }

    @Override
    public final void keyPressed(final int key) {
        // '*' (42) becomes -6 and '#' (35) becomes -7, so the star and pound keys act like those
        // two codes in every handler.
        this.lastKey = key;
        if (this.lastKey == 42) {
            this.lastKey = -6;
        }
        if (this.lastKey == 35) {
            this.lastKey = -7;
        }
    }

    @Override
    public final void keyReleased(final int n) {
        // Any release clears the key to -16, so a held key only comes back through keyRepeated.
        this.lastKey = -16;
    }

    @Override
    public final void keyRepeated(final int n) {
        // Repeats store the raw code; unlike keyPressed, '*' and '#' are not remapped here.
        this.lastKey = n;
    }

    @Override
    public final void hideNotify() {
        // Hiding the canvas during gameplay (2) or thimbles (18, 19) drops to the menu. A round
        // started from the menu is marked as not playing; one started in-game stays marked, so
        // menu item 8 returns to it as state 19.
        if (this.state == 2 || this.state == 18 || this.state == 19) {
            this.setState(5);
            this.renderEnabled = true;
            if (this.thimblesFromMenu) {
                this.thimblesPlaying = false;
            }
        }
    }

    /**
     * Acts on lastKey for the current state, before update() runs that state's logic, so a state
     * change made here takes effect in the same update. A handler clears lastKey when it consumes
     * a key; in state 2 unrecognised keys stay set for player.update(), and in state 18 keys other
     * than -7 stay set for thimbles.handleKey.
     */
    private void handleInput() {
        if (this.lastKey == -16) {
			return;
		}
        switch (this.state) {
            case 1: 
                // Main menu: -7, -4 and '6' move the cursor one way, -6, -3 and '4' the other, -5
                // and '5' select. Every change goes through state 5 so the menu is redrawn before
                // input returns to state 1.
                menuKeys: switch (this.menu.screen) {
                case 0: 
                    switch (this.lastKey) {
                    case -7:
                    case -4:
                    case 54: {
                        MusicPlayer.vibrate(150);
                        this.menu.moveCursor(true);
                        this.setState(5);
                        this.renderEnabled = true;
                        break;
                    }
                    case -6:
                    case -3:
                    case 52: {
                        MusicPlayer.vibrate(150);
                        this.menu.moveCursor(false);
                        this.setState(5);
                        this.renderEnabled = true;
                        break;
                    }
                    case -5:
                    case 53: {
                        switch (this.menu.getCursor()) {
                        // New game: the zone is reset to 1 and saved at once, state 3 then loads
                        // it, and item 8's flag is set so the game can later be resumed.
                        case 0: {
                            GameScreen.music.playTrack(false, 3, true);
                            GameScreen.zone = 1;
                            this.saveSettings();
                            this.setState(3);
                            this.renderEnabled = true;
                            this.menu.setSelected(8, true);
                            this.newGameStarted = true;
                            this.menu.resetCursor();
                            this.thimblesPlaying = false;
                            this.lastKey = -16;
                            break;
                        }
                        // Opens the payment screen: state 17 draws it and hands input to state 16.
                        case 1: {
                            this.setState(17);
                            this.renderEnabled = true;
                            this.lastKey = -16;
                            break;
                        }
                        // These entries open a sub-screen whose id equals the cursor index; the
                        // outer switch on menu.screen handles its keys from the next update.
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            this.menu.screen = this.menu.getCursor();
                            this.menu.resetScroll();
                            this.setState(5);
                            this.renderEnabled = true;
                            break;
                        }
                        // Thimbles from the menu; ignored while a round is already running, which
                        // item 8 resumes instead.
                        case 3: {
                            if (!this.thimblesPlaying) {
                                this.startThimbles(true);
                                this.lastKey = -16;
                                break;
                            }
                            break;
                        }
                        // Continue: while newGameStarted is false, the saved zone is loaded
                        // through state 3; once true, the running game (state 2) or thimbles round
                        // (state 19) is resumed.
                        case 8: {
                            GameScreen.music.playTrack(false, 3, true);
                            if (!this.newGameStarted) {
                                this.newGameStarted = true;
                                this.setState(3);
                            }
                            else {
                                this.setState(this.thimblesPlaying ? 19 : 2);
                                this.renderEnabled = true;
                            }
                            this.renderEnabled = true;
                            this.menu.resetCursor();
                            break;
                        }
                        }
                        break;
                    }
                    }
                    break;
                // Option screen: -6, -5 and '5' run menu.activate for the current option, after
                // which option 0 replays track 3 honouring the sound setting and option 2 forces
                // the next continue to reload the zone. -2/'8' and -1/'2' change the option;
                // unlisted keys skip the redraw.
                case 2: {
                    switch (this.lastKey) {
                    case -7: {
                        this.menu.screen = 0;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        this.menu.activate();
                        if (this.menu.option == 0) {
                            GameScreen.music.playTrack(MusicPlayer.isSoundEnabled(), 3, true);
                        }
                        if (this.menu.option == 2) {
                            this.newGameStarted = false;
                        }
                        this.lastKey = -16;
                        break;
                    }
                    case -2:
                    case 56: {
                        this.menu.changeOption(true);
                        break;
                    }
                    case -1:
                    case 50: {
                        this.menu.changeOption(false);
                        break;
                    }
                    default:
                        break menuKeys;
                    }
                    this.setState(5);
                    this.renderEnabled = true;
                    break;
                }
                // Scrollable text: -7, -5 and '5' return to the main menu; scrollList returns true
                // only when it moved, and only then is a redraw requested.
                case 4: {
                    if (this.lastKey == -7 || this.lastKey == -5 || this.lastKey == 53) {
                        this.menu.screen = 0;
                        this.setState(5);
                        this.renderEnabled = true;
                    }
                    if ((this.lastKey == -2 || this.lastKey == 56) && this.menu.scrollList(true)) {
                        this.setState(5);
                        this.renderEnabled = true;
                    }
                    if ((this.lastKey == -1 || this.lastKey == 50) && this.menu.scrollList(false)) {
                        this.setState(5);
                        this.renderEnabled = true;
                        break;
                    }
                    break;
                }
                case 5: {
                    if (this.lastKey == -7 || this.lastKey == -5 || this.lastKey == 53) {
                        this.menu.screen = 0;
                        this.setState(5);
                        this.renderEnabled = true;
                    }
                    if ((this.lastKey == -2 || this.lastKey == 56) && this.menu.scrollList(true)) {
                        this.setState(5);
                        this.renderEnabled = true;
                    }
                    if ((this.lastKey == -1 || this.lastKey == 50) && this.menu.scrollList(false)) {
                        this.setState(5);
                        this.renderEnabled = true;
                    }
                    this.lastKey = -16;
                    break;
                }
                case 6: {
                    switch (this.lastKey) {
                    case -7:
                    case -5:
                    case 53: {
                        this.menu.screen = 0;
                        this.setState(5);
                        this.renderEnabled = true;
                        break;
                    }
                    // -6 asks the platform to open siteUrl; any exception from the request is
                    // ignored and the screen stays open.
                    case -6: {
                        if (GameScreen.siteUrl != null) {
                            try {
                                MidletMain.instance.platformRequest(GameScreen.siteUrl);
                            }
                            catch (Exception ex) {}
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                }
                case 7: {
                    switch (this.lastKey) {
                    case -7:
                    case -5:
                    case 53: {
                        this.menu.screen = 0;
                        this.setState(5);
                        this.renderEnabled = true;
                        break;
                    }
                    // -6 calls stop(); the back codes return to the main menu instead.
                    case -6: {
                        this.stop();
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                }
                // -6 turns sound on, -7 off, any other key keeps the setting; every key then
                // leaves this screen for state -1, which starts the resource loader.
                case 9: {
                    if (this.lastKey == -6) {
                        MusicPlayer.setSoundEnabled(true);
                    }
                    if (this.lastKey == -7) {
                        MusicPlayer.setSoundEnabled(false);
                    }
                    this.menu.screen = 0;
                    this.renderEnabled = true;
                    this.setState(-1);
                    break;
                }
                }
                // Whatever the sub-screen did, the key is consumed here, so one press acts once.
                this.lastKey = -16;
                break;
            case 2: {
                // During a fade the key is neither used nor cleared.
                if (this.fading) {
                    return;
                }
                switch (this.lastKey) {
                // -7 pauses to the menu (state 5) and starts track 3.
                case -7: {
                    GameScreen.music.playTrack(true, 3, true);
                    this.setState(5);
                    break;
                }
                // -6 opens the diary: state 8 draws it over the scene and hands input to state 7.
                case -6: {
                    this.renderEnabled = true;
                    this.setState(8);
                    break;
                }
                case -1:
                case 50: {
                    // Doors are only used while the player is not mid-action; otherwise the key
                    // stays for player.update().
                    if (this.player.actionState != 0) {
                        return;
                    }
                    int doorIndex = -1;
                    for (int idx = 0; idx < this.doorCount; ++idx) {
                        // The door probe point is 5 px right of the player's X and 37 px above its
                        // Y (Y - 47 + 10); the first door containing it wins.
                        if (this.doors[idx].contains(this.player.getPosX() + 5, this.player.getPosY() - 47 + 10)) {
                            doorIndex = idx;
                            break;
                        }
                    }
                    if (doorIndex >= 0) {
                        // An open door whose slot is not -1 leads to doors[slot]: the player will
                        // appear 10 px right of that door's X and Door.getHeight() + 17 below its
                        // Y, on the cell found by dividing by 176 and 224. Example: a target door
                        // at (352, 448) gives column 2, row 2.
                        if (this.doors[doorIndex].getSlot() != -1 && this.doors[doorIndex].isOpen()) {
                            this.targetX = this.doors[this.doors[doorIndex].getSlot()].getX() + 10;
                            this.targetY = this.doors[this.doors[doorIndex].getSlot()].getY() + Door.getHeight() + 17;
                            this.targetCol = this.doors[this.doors[doorIndex].getSlot()].getX() / 176;
                            this.targetRow = this.doors[this.doors[doorIndex].getSlot()].getY() / 224;
                            this.nextState = 2;
                            this.setState(9);
                            this.startFade(false);
                            this.renderEnabled = true;
                            this.doors[doorIndex].sprite.setPhase(0);
                            // Zone-specific scripts run after the jump is queued, so they may
                            // still change nextState: door 18 in zone 5 shows the diary first, and
                            // door 29 in zone 7 ends at the payment screen.
                            if (GameScreen.zone == 4 && doorIndex == 10) {
                                this.diary.setState(0, 1);
                                this.player.enabled = false;
                            }
                            if (GameScreen.zone == 4 && doorIndex == 15) {
                                this.advanceZone();
                            }
                            if (GameScreen.zone == 5 && doorIndex == 23 && !this.doors[20].isOpen()) {
                                this.doors[20].setOpen(true);
                                this.doors[21].setOpen(true);
                                this.diary.setState(1, 1);
                            }
                            if (GameScreen.zone == 5 && doorIndex == 18 && this.diary.getState(0) == 0) {
                                this.diary.setState(0, 1);
                                this.nextState = 8;
                            }
                            if (doorIndex == 22) {
                                this.doors[20].setOpen(true);
                                this.doors[21].setOpen(true);
                            }
                            if (GameScreen.zone == 7 && doorIndex == 29) {
                                this.setState(9);
                                this.nextState = 17;
                                this.menu.setSelected(8, false);
                            }
                        }
                        else {
                            if ((doorIndex == 4 || doorIndex == 5) && !this.doors[doorIndex].isOpen()) {
                                this.doors[doorIndex].setOpen(true);
                                this.doors[doorIndex].sprite.setPhase(0);
                                if (this.doors[4].isOpen() && this.doors[5].isOpen()) {
                                    this.diary.setState(1, 1);
                                }
                            }
                            if (doorIndex == 22 && this.player.enabled) {
                                this.doors[22].sprite.setPhase(0);
                                this.doors[22].setOpen(true);
                            }
                            if (doorIndex == 28) {
                                this.advanceZone();
                            }
                        }
                    }
                    break;
                }
                // '0', '7' and '9' are swallowed in gameplay and never reach player.update().
                case 48:
                case 55:
                case 57: {
                    break;
                }
                // Any other key returns with lastKey intact, so update() hands it to
                // player.update().
                default:
                    return;
                }
                this.lastKey = -16;
                return;
            }
            case 4: {
                // Any key leaves state 4, but only once loadZone has finished.
                if (this.ready) {
                    this.setState(2);
                }
                this.lastKey = -16;
                return;
            }
            case 7: {
                // -6 closes the diary and rewinds its scroll; the up/down codes scroll it and go
                // through state 8 to redraw.
                if (this.lastKey == -6) {
                    this.setState(2);
                    this.renderEnabled = true;
                    this.lastKey = -16;
                    this.diary.resetScroll();
                }
                if (this.lastKey == -1 || this.lastKey == 50) {
                    this.setState(8);
                    this.diary.scroll(false);
                    this.renderEnabled = true;
                    this.lastKey = -16;
                }
                if (this.lastKey != -2 && this.lastKey != 56) {
                    break;
                }
                this.setState(8);
                this.diary.scroll(true);
                this.renderEnabled = true;
                this.lastKey = -16;
                break;
            }
            case 14: {
                // After the ending, any key returns to the menu with zone 1 saved and item 8's
                // flag cleared, so the next start is a new game.
                this.menu.setSelected(8, false);
                this.menu.resetCursor();
                GameScreen.zone = 1;
                this.saveSettings();
                this.lastKey = -16;
                this.renderEnabled = true;
                this.setState(5);
                GameScreen.music.playTrack(true, 3, true);
                break;
            }
            case 16: {
                // Keys depend on paymentScreen's own state: in 0 -6 sends the payment, in 0 and 3
                // -2/'8' and -1/'2' scroll, and the back codes return to the menu; in 1 and 2 only
                // going back works, and it also resets the payment state to 0. Each redraw goes
                // through state 17.
                dialogKeys: switch (this.paymentScreen.getState()) {
                case 0: {
                    switch (this.lastKey) {
                    case -2:
                    case 56: {
                        this.paymentScreen.scroll(true);
                        this.setState(17);
                        break;
                    }
                    case -1:
                    case 50: {
                        this.paymentScreen.scroll(false);
                        this.setState(17);
                        break;
                    }
                    case -7:
                    case -5:
                    case 53: {
                        this.setState(5);
                        this.menu.resetCursor();
                        break;
                    }
                    case -6: {
                        this.paymentScreen.sendPayment();
                        this.setState(17);
                        break;
                    }
                    default:
                        break dialogKeys;
                    }
                    this.renderEnabled = true;
                    break;
                }
                case 3: {
                    switch (this.lastKey) {
                    case -2:
                    case 56: {
                        this.paymentScreen.scroll(true);
                        this.setState(17);
                        break;
                    }
                    case -1:
                    case 50: {
                        this.paymentScreen.scroll(false);
                        this.setState(17);
                        break;
                    }
                    case -7:
                    case -5:
                    case 53: {
                        this.setState(5);
                        this.menu.resetCursor();
                        break;
                    }
                    default:
                        break dialogKeys;
                    }
                    this.renderEnabled = true;
                    break;
                }
                case 1:
                case 2: {
                    if (this.lastKey == -7 || this.lastKey == 53 || this.lastKey == -5) {
                        this.setState(5);
                        this.menu.resetCursor();
                        this.paymentScreen.setState(0);
                        this.renderEnabled = true;
                        break;
                    }
                    break;
                }
                }
                this.lastKey = -16;
                break;
            }
            case 18: {
                // Only -7 is handled here: it leaves thimbles for the menu, unloading it when the
                // round started from the menu. Other keys stay set for thimbles.handleKey in
                // update().
                if (this.lastKey != -7) {
                    break;
                }
                this.renderEnabled = true;
                this.setState(5);
                if (this.thimblesFromMenu) {
                    this.thimbles.unload();
                    this.thimblesPlaying = false;
                }
                this.lastKey = -16;
                break;
            }
        }
    }

    /**
     * Sole writer of state after construction. Entering 6, a dialog, also resets the player's
     * action and animation so no attack continues under the dialog box.
     */
    private void setState(final int state) {
        this.state = state;
        if (state == 6) {
            this.player.actionState = 0;
            this.player.setAnim(0);
        }
    }

    // === LEVEL INIT ===
    private void initLevel() {
        // Builds per-game actors once, from the loader thread after player exists. It indexes npcs
        // 0 to 24, prisoners 1 and 2 and guards 0 to 3 directly, so /ohr must supply at least 25
        // NPCs, 3 prisoners and 4 guards. Most actor positions are set later by loadZone.
        this.dialogView = new DialogView();
        // Boost carries into the game only outside zones 1 and 4 and only when the save had it.
        this.player.boosted = (GameScreen.zone != 1 && GameScreen.zone != 4 && this.savedBoost);
        this.player.reset();
        this.prisoners = new Prisoner[this.prisonerCount];
        for (int idx = 0; idx < this.prisonerCount; ++idx) {
            // Prisoner 0 is built with first argument 1, all others with 0; each takes its spawn
            // row's third value as effect id.
            if (idx != 0) {
                this.prisoners[idx] = new Prisoner(0, -1);
            }
            else {
                this.prisoners[idx] = new Prisoner(1, -1);
            }
            this.prisoners[idx].setEffectId(this.prisonerSpawns[idx][2]);
        }
        this.npcs = new Prisoner[this.npcCount];
        for (int idx = 0; idx < this.npcCount; ++idx) {
            this.npcs[idx] = new Prisoner(0, -1);
            this.npcs[idx].setPosition(this.npcPos[idx][0], this.npcPos[idx][1]);
        }
        // Each NPC gets a fixed aiState; 19 and 20 are the values update() exempts when provoking
        // prisoners, and setEffectId(5) is the same value zone 1 later gives npcs[4] when prisoner
        // 0 finishes.
        this.npcs[0].aiState = 19;
        this.npcs[1].aiState = 23;
        this.npcs[1].setState(2);
        this.npcs[2].aiState = 19;
        this.npcs[3].aiState = 20;
        this.npcs[4].aiState = 25;
        this.npcs[4].setEffectId(5);
        this.npcs[5].aiState = 24;
        this.npcs[5].setState(2);
        this.npcs[6].aiState = 27;
        this.npcs[7].aiState = 19;
        this.npcs[8].aiState = 24;
        this.npcs[8].setState(2);
        this.npcs[9].aiState = 27;
        this.npcs[10].aiState = 24;
        this.npcs[10].setState(2);
        this.npcs[11].aiState = 27;
        this.npcs[12].aiState = 25;
        this.npcs[12].setEffectId(5);
        this.npcs[13].aiState = 25;
        this.npcs[13].setEffectId(5);
        this.npcs[14].aiState = 25;
        this.npcs[14].setEffectId(5);
        this.npcs[15].aiState = 23;
        this.npcs[15].setState(2);
        this.npcs[16].aiState = 23;
        this.npcs[16].setState(2);
        this.npcs[17].aiState = 23;
        this.npcs[17].setState(2);
        this.npcs[18].aiState = 20;
        this.npcs[19].aiState = 20;
        this.npcs[20].aiState = 19;
        this.npcs[21].aiState = 19;
        this.npcs[22].aiState = 19;
        this.npcs[23].aiState = 19;
        this.npcs[24].aiState = 19;
        // One update with each NPC's own cell (x / 176, y / 224) lets it process once where it
        // stands; all are then marked invisible.
        for (int idx = 0; idx < this.npcCount; ++idx) {
            this.npcs[idx].update(this.npcs[idx].getPosX() / 176, this.npcs[idx].getPosY() / 224, 0, 0, false, false);
            this.npcs[idx].visible = false;
        }
        // Prisoners 1 and 2 start parked at (-100, -100), outside every screen cell, with 1000
        // health.
        this.prisoners[1].setPosition(-100, -100);
        this.prisoners[1].setAnimation(14);
        this.prisoners[1].aiState = 23;
        this.prisoners[1].setState(0);
        this.prisoners[1].health = 1000;
        this.prisoners[2].setPosition(-100, -100);
        this.prisoners[2].setAnimation(15);
        this.prisoners[2].setState(2);
        this.prisoners[2].aiState = 25;
        this.prisoners[2].health = 1000;
        // pahan starts at its /evn position with phase 0; phase 1 is set when the player attacks
        // near it.
        this.pahan = new Walker(this.pahanPos[0], this.pahanPos[1]);
        this.pahan.phase = 0;
        this.boss = new Guard(1, false, 40, 0, true);
        this.boss.setBadge(-1);
        this.guards = new Guard[this.guardCount];
        // Guards from index 4 share one set-up; guards 0 to 3 get their own constructor values.
        for (int idx = 4; idx < this.guardCount; ++idx) {
            this.guards[idx] = new Guard(1, false, 40, 0, -1);
        }
        this.guards[0] = new Guard(2, true, 500, 500, -1);
        this.guards[1] = new Guard(2, false, 200, 200, -1);
        this.guards[2] = new Guard(2, false, 100, 100, -1);
        this.guards[3] = new Guard(2, false, 100, 100, -1);
    }

    /**
     * Moves to the next zone keeping the player's current weapons, health and position:
     * loadZone(true) skips each zone's fresh-start block.
     */
    private void advanceZone() {
        GameScreen.zone++;
        this.loadZone(true);
    }

    // === LEVEL LOAD ===
    private void loadZone(final boolean fromPreviousZone) {
        // Each case resets doors, pickups, flags and actors for one zone. fromPreviousZone is true
        // when arriving through advanceZone; false (state 3, after a menu start or a death) also
        // resets weapons, start position, camera and destructibles and reloads the tile map. Zones
        // 1 and 6 ignore it.
        this.ready = false;
        switch (GameScreen.zone) {
            case 1: {
                this.phase = 1;
                for (int idx = 0; idx < this.destructibleCount; ++idx) {
                    this.destructibles[idx].setDestroyed(false);
                }
                this.pahan.phase = 0;
                this.boss.setPosition(-100, -100);
                this.boss.reset();
                this.boss.aiState = 0;
                // Prisoners 0, 3, 5 and 4 are re-seeded from their spawn rows with fresh health,
                // since a restart may follow a fight in which they fell.
                this.prisoners[0].setPosition(this.prisonerSpawns[0][0], this.prisonerSpawns[0][1]);
                this.prisoners[0].setAnimation(0);
                this.prisoners[0].setState(2);
                this.prisoners[0].aiState = 0;
                this.prisoners[0].finished = false;
                this.prisoners[0].health = 30;
                this.prisoners[0].reset();
                this.prisoners[0].setEffectId(this.prisonerSpawns[0][2]);
                this.npcs[4].setEffectId(-1);
                this.prisoners[3].setPosition(this.prisonerSpawns[3][0], this.prisonerSpawns[3][1]);
                this.prisoners[3].setAnimation(0);
                this.prisoners[3].setState(2);
                this.prisoners[3].aiState = 16;
                this.prisoners[3].finished = false;
                this.prisoners[3].health = 1000;
                this.prisoners[3].reset();
                this.prisoners[3].setEffectId(this.prisonerSpawns[3][2]);
                this.prisoners[5].setPosition(this.prisonerSpawns[5][0], this.prisonerSpawns[5][1]);
                this.prisoners[5].setAnimation(0);
                this.prisoners[5].setState(0);
                this.prisoners[5].aiState = 16;
                this.prisoners[5].health = 1000;
                this.prisoners[5].finished = false;
                this.prisoners[5].reset();
                this.prisoners[5].setEffectId(this.prisonerSpawns[5][2]);
                // Prisoner 4 starts parked off-screen; only its effect id is taken from its row.
                this.prisoners[4].setPosition(-100, -100);
                this.prisoners[4].setAnimation(0);
                this.prisoners[4].setState(2);
                this.prisoners[4].aiState = 16;
                this.prisoners[4].health = 100;
                this.prisoners[4].finished = false;
                this.prisoners[4].reset();
                this.prisoners[4].setEffectId(this.prisonerSpawns[4][2]);
                // Zone 1 always starts at startXs[0], startY with camera cell (0, 0).
                this.player.setPosition(this.startXs[0], this.startY);
                // Prisoners from 6 onward are parked with 30 health until later zones place them.
                for (int idx = 6; idx < this.prisonerCount; ++idx) {
                    this.prisoners[idx].setPosition(-100, -100);
                    this.prisoners[idx].finished = false;
                    this.prisoners[idx].health = 30;
                    this.prisoners[idx].reset();
                }
                // All flags cleared, then flag 3 set again, the pattern the constructor also uses.
                for (int idx = 0; idx < this.eventFlags.length; ++idx) {
                    this.eventFlags[idx] = false;
                }
                this.eventFlags[3] = true;
                this.player.setAnim(3);
                // Only weapon 0 is owned in zone 1, and boost is cleared.
                this.player.ownedWeapons[0] = true;
                this.player.ownedWeapons[1] = false;
                this.player.ownedWeapons[2] = false;
                this.player.ownedWeapons[3] = false;
                this.player.clearBoost();
                this.player.reset();
                this.player.setWeapon(0);
                this.player.dying = false;
                this.player.actionState = 0;
                this.player.enabled = false;
                this.player.setState(0);
                this.player.resetTimer();
                this.diary.loadPage(1);
                for (int idx = 0; idx < this.doorCount; ++idx) {
                    this.doors[idx].setOpen(false);
                }
                for (int idx = 0; idx < this.healthPickupCount; ++idx) {
                    this.healthPickups[idx].hidden = false;
                }
                for (int idx = 0; idx < this.energyPickupCount; ++idx) {
                    this.energyPickups[idx].dead = false;
                }
                Sprite.fireMode = 0;
                this.tileMap.loadLevel(false);
                // Both camera fields become 0 before the tile map is told.
                this.cameraRow = (this.cameraCol = 0);
                this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                // Resets the strike counter and sets timer above 30 so dialog 1 fires on first
                // entry.
                this.waitingSwitch = false;
                this.counter = 0;
                this.timer = 1501;
                break;
            }
            case 2: {
                // Flags 0 to 3 mark zone 1's events as done; flag 3 is cleared again further down
                // so dialog 3 can fire in this zone.
                for (int idx = 0; idx < 4; ++idx) {
                    this.eventFlags[idx] = true;
                }
                for (int idx = 4; idx < this.eventFlags.length; ++idx) {
                    this.eventFlags[idx] = false;
                }
                this.pahan.phase = 0;
                Sprite.fireMode = 0;
                // Fresh start in zone 2: weapon 1 is granted and selected, the player spawns at
                // startXs[1], and the camera cell follows the spawn position.
                if (!fromPreviousZone) {
                    this.player.ownedWeapons[1] = true;
                    this.player.ownedWeapons[2] = false;
                    this.player.ownedWeapons[3] = false;
                    this.player.setWeapon(1);
                    this.player.reset();
                    this.player.setAnim(3);
                    this.player.setPosition(this.startXs[1], this.startY);
                    this.tileMap.loadLevel(false);
                    this.cameraCol = this.player.getPosX() / 176;
                    this.cameraRow = this.player.getPosY() / 224;
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                    for (int idx = 0; idx < this.destructibleCount; ++idx) {
                        this.destructibles[idx].setDestroyed(false);
                    }
                }
                // A player who died is reset before re-entering; dying, action and enabled are
                // cleared either way, and enabled stays false until a script turns it on.
                if (this.player.dying) {
                    this.player.reset();
                }
                this.player.dying = false;
                this.player.actionState = 0;
                this.player.enabled = false;
                this.player.setState(2);
                this.prisoners[3].setPosition(this.prisonerSpawns[3][0], this.prisonerSpawns[3][1]);
                this.prisoners[3].setAnimation(0);
                this.prisoners[3].setState(2);
                this.prisoners[3].aiState = 16;
                this.prisoners[3].finished = false;
                this.prisoners[3].health = 1000;
                this.prisoners[3].reset();
                this.prisoners[5].setPosition(this.prisonerSpawns[5][0], this.prisonerSpawns[5][1]);
                this.prisoners[5].setAnimation(0);
                this.prisoners[5].setState(0);
                this.prisoners[5].aiState = 16;
                this.prisoners[5].health = 1000;
                this.prisoners[5].finished = false;
                this.prisoners[5].reset();
                this.phase = 2;
                for (int idx = 0; idx < this.doorCount; ++idx) {
                    this.doors[idx].setOpen(false);
                }
                // Doors 0 and 1 open; 4 and 5 stay closed with sprite phase 2 until the player
                // uses them.
                this.doors[0].setOpen(true);
                this.doors[1].setOpen(true);
                this.doors[4].setOpen(false);
                this.doors[5].setOpen(false);
                this.doors[4].sprite.setPhase(2);
                this.doors[5].sprite.setPhase(2);
                for (int idx = 0; idx < this.healthPickupCount; ++idx) {
                    this.healthPickups[idx].hidden = false;
                }
                for (int idx = 0; idx < this.energyPickupCount; ++idx) {
                    this.energyPickups[idx].dead = false;
                }
                // Zone 2's boss stands at bossPos with 40 health and not alerted, which makes it a
                // target for melee hits.
                this.boss.setPosition(this.bossPos[0], this.bossPos[1]);
                this.boss.reset();
                this.boss.aiState = 0;
                this.boss.alerted = false;
                this.boss.setHealth(40);
                this.eventFlags[3] = false;
                this.diary.loadPage(2);
                break;
            }
            case 3: {
                this.diary.loadPage(3);
                this.nextState = 2;
                this.pahan.phase = 0;
                // fireMode 1 makes render() draw the traps in this zone.
                Sprite.fireMode = 1;
                if (!fromPreviousZone) {
                    this.player.ownedWeapons[1] = true;
                    this.player.ownedWeapons[2] = false;
                    this.player.setWeapon(1);
                    this.player.reset();
                    this.player.setAnim(3);
                    this.player.setPosition(this.startXs[2], this.startY);
                    this.tileMap.loadLevel(false);
                    this.cameraCol = this.player.getPosX() / 176;
                    this.cameraRow = this.player.getPosY() / 224;
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                    for (int idx = 0; idx < this.destructibleCount; ++idx) {
                        this.destructibles[idx].setDestroyed(false);
                    }
                }
                else {
                    this.player.setPosition(this.startXs[2], this.startY);
                    this.tileMap.loadLevel(false);
                    this.nextState = 8;
                    this.setState(9);
                    this.targetX = this.player.getPosX();
                    this.targetY = this.player.getPosY();
                    this.cameraCol = this.player.getPosX() / 176;
                    this.cameraRow = this.player.getPosY() / 224;
                    this.targetCol = this.cameraCol;
                    this.targetRow = this.cameraRow;
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                }
                if (this.player.dying) {
                    this.player.reset();
                }
                this.player.dying = false;
                this.player.actionState = 0;
                this.player.enabled = false;
                this.player.setState(0);
                this.prisoners[3].setPosition(this.prisonerSpawns[3][0], this.prisonerSpawns[3][1]);
                this.prisoners[3].setAnimation(0);
                this.prisoners[3].setState(2);
                this.prisoners[3].aiState = 16;
                this.prisoners[3].health = 1000;
                this.prisoners[5].setPosition(this.prisonerSpawns[5][0], this.prisonerSpawns[5][1]);
                this.prisoners[5].setAnimation(0);
                this.prisoners[5].setState(0);
                this.prisoners[5].aiState = 16;
                this.prisoners[5].health = 1000;
                this.prisoners[6].setPosition(this.prisonerSpawns[6][0], this.prisonerSpawns[6][1]);
                this.prisoners[6].setAnimation(0);
                this.prisoners[6].setState(2);
                this.prisoners[6].aiState = 16;
                this.prisoners[6].finished = false;
                this.prisoners[6].health = 30;
                this.prisoners[6].reset();
                this.prisoners[7].setPosition(this.prisonerSpawns[7][0], this.prisonerSpawns[7][1]);
                this.prisoners[7].setAnimation(0);
                this.prisoners[7].setState(2);
                this.prisoners[7].aiState = 16;
                this.prisoners[7].finished = false;
                this.prisoners[7].health = 30;
                this.prisoners[7].reset();
                this.prisoners[8].setPosition(this.prisonerSpawns[8][0], this.prisonerSpawns[8][1]);
                this.prisoners[8].setAnimation(0);
                this.prisoners[8].setState(2);
                this.prisoners[8].aiState = 16;
                this.prisoners[8].finished = false;
                this.prisoners[8].health = 30;
                this.prisoners[8].reset();
                this.prisoners[9].setPosition(this.prisonerSpawns[9][0], this.prisonerSpawns[9][1]);
                this.prisoners[9].setAnimation(0);
                this.prisoners[9].setState(2);
                this.prisoners[9].aiState = 16;
                this.prisoners[9].finished = false;
                this.prisoners[9].health = 30;
                this.prisoners[9].reset();
                this.prisoners[10].setPosition(this.prisonerSpawns[10][0], this.prisonerSpawns[10][1]);
                this.prisoners[10].finished = false;
                this.prisoners[10].health = 30;
                this.prisoners[10].flags[1] = true;
                this.prisoners[10].setAnimation(0);
                this.prisoners[10].setState(0);
                this.prisoners[10].aiState = 0;
                this.prisoners[10].reset();
                this.boss.setPosition(-100, -100);
                this.boss.aiState = 15;
                this.boss.alerted = true;
                // Prisoners 12 to 16 are parked off-screen here.
                for (int idx = 12; idx < 17; ++idx) {
                    this.prisoners[idx].setPosition(-100, -100);
                    this.prisoners[idx].reset();
                }
                this.prisoners[11].setPosition(this.prisonerSpawns[11][0], this.prisonerSpawns[11][1]);
                this.prisoners[11].setAnimation(0);
                this.prisoners[11].setState(2);
                this.prisoners[11].aiState = 16;
                this.prisoners[11].finished = false;
                this.prisoners[11].health = 30;
                this.prisoners[11].reset();
                this.prisoners[17].setPosition(this.prisonerSpawns[17][0], this.prisonerSpawns[17][1]);
                // Prisoners 17 to 19 become type 1 with aiState 12, the value update() assigns
                // when it provokes prisoners.
                this.prisoners[17].setType(1);
                this.prisoners[17].setAnimation(0);
                this.prisoners[17].setState(2);
                this.prisoners[17].aiState = 12;
                this.prisoners[17].finished = false;
                this.prisoners[17].health = 30;
                this.prisoners[17].flags[1] = false;
                this.prisoners[17].reset();
                this.prisoners[18].setPosition(this.prisonerSpawns[18][0], this.prisonerSpawns[18][1]);
                this.prisoners[18].setType(1);
                this.prisoners[18].setAnimation(0);
                this.prisoners[18].setState(2);
                this.prisoners[18].aiState = 12;
                this.prisoners[18].finished = false;
                this.prisoners[18].health = 30;
                this.prisoners[18].flags[1] = false;
                this.prisoners[18].reset();
                this.prisoners[19].setPosition(this.prisonerSpawns[19][0], this.prisonerSpawns[19][1]);
                this.prisoners[19].setType(1);
                this.prisoners[19].setAnimation(0);
                this.prisoners[19].setState(2);
                this.prisoners[19].aiState = 12;
                this.prisoners[19].finished = false;
                this.prisoners[19].health = 30;
                this.prisoners[19].flags[1] = false;
                this.prisoners[19].reset();
                // Flags 0 to 6 done, 7 onward open; doors 1 to 8 open, 0 and 9 onward closed.
                for (int idx = 0; idx < 7; ++idx) {
                    this.eventFlags[idx] = true;
                }
                for (int idx = 7; idx < this.eventFlags.length; ++idx) {
                    this.eventFlags[idx] = false;
                }
                for (int idx = 0; idx < 9; ++idx) {
                    this.doors[idx].setOpen(true);
                }
                this.doors[0].setOpen(false);
                for (int idx = 9; idx < this.doorCount; ++idx) {
                    this.doors[idx].setOpen(false);
                }
                for (int idx = 0; idx < this.healthPickupCount; ++idx) {
                    this.healthPickups[idx].hidden = false;
                }
                for (int idx = 0; idx < this.energyPickupCount; ++idx) {
                    this.energyPickups[idx].dead = false;
                }
                this.phase = 3;
                break;
            }
            case 4: {
                // Flags 0 to 9 done, 10 onward open.
                for (int idx = 0; idx < 10; ++idx) {
                    this.eventFlags[idx] = true;
                }
                for (int idx = 10; idx < this.eventFlags.length; ++idx) {
                    this.eventFlags[idx] = false;
                }
                this.pahan.phase = 0;
                Sprite.fireMode = 0;
                // All doors open except 16 and 17; indexing 33 and 34 requires at least 35 doors
                // in /dp.
                for (int idx = 0; idx < this.doorCount; ++idx) {
                    this.doors[idx].setOpen(true);
                }
                for (int idx = 16; idx < 18; ++idx) {
                    this.doors[idx].setOpen(false);
                }
                this.doors[33].setOpen(true);
                this.doors[34].setOpen(true);
                this.doors[10].sprite.setPhase(2);
                this.doors[16].sprite.setPhase(2);
                for (int idx = 0; idx < this.healthPickupCount; ++idx) {
                    this.healthPickups[idx].hidden = false;
                }
                for (int idx = 0; idx < this.energyPickupCount; ++idx) {
                    this.energyPickups[idx].dead = false;
                }
                this.prisoners[3].setPosition(this.prisonerSpawns[3][0], this.prisonerSpawns[3][1]);
                this.prisoners[3].setAnimation(0);
                this.prisoners[3].setState(2);
                this.prisoners[3].aiState = 16;
                this.prisoners[3].health = 1000;
                this.prisoners[5].setPosition(this.prisonerSpawns[5][0], this.prisonerSpawns[5][1]);
                this.prisoners[5].setAnimation(0);
                this.prisoners[5].setState(0);
                this.prisoners[5].aiState = 16;
                this.prisoners[5].health = 1000;
                this.diary.loadPage(9);
                if (!fromPreviousZone) {
                    this.player.ownedWeapons[1] = true;
                    this.player.ownedWeapons[2] = true;
                    this.player.ownedWeapons[3] = false;
                    this.player.setWeapon(2);
                    this.player.clearBoost();
                    this.player.reset();
                    this.player.setAnim(3);
                    this.player.setPosition(this.startXs[3], this.startY);
                    this.tileMap.loadLevel(false);
                    this.cameraCol = this.player.getPosX() / 176;
                    this.cameraRow = this.player.getPosY() / 224;
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                    for (int idx = 0; idx < this.destructibleCount; ++idx) {
                        this.destructibles[idx].setDestroyed(false);
                    }
                }
                else {
                    // Arriving from zone 3: prisoner 10 is parked, the player is placed at
                    // startXs[3] in state 2, and a fade through state 9 leads to the diary.
                    this.prisoners[10].setPosition(-100, -100);
                    this.player.setPosition(this.startXs[3], this.startY);
                    this.player.setState(2);
                    this.nextState = 8;
                    this.setState(9);
                    this.targetX = this.player.getPosX();
                    this.targetY = this.player.getPosY();
                    this.cameraCol = this.player.getPosX() / 176;
                    this.cameraRow = this.player.getPosY() / 224;
                    this.targetCol = this.cameraCol;
                    this.targetRow = this.cameraRow;
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                    this.startFade(false);
                    this.renderEnabled = true;
                }
                // Guards 6 to 8 get 40 health at their own spawn rows; 6 and 7 are set to state 2
                // and 8 keeps the state reset() gives it.
                this.guards[6].reset();
                this.guards[6].setHealth(40);
                this.guards[6].setPosition(this.guardSpawns[6][0], this.guardSpawns[6][1]);
                this.guards[6].setBadge(this.guardSpawns[6][2]);
                this.guards[6].setState(2);
                this.guards[7].reset();
                this.guards[7].setHealth(40);
                this.guards[7].setPosition(this.guardSpawns[7][0], this.guardSpawns[7][1]);
                this.guards[7].setBadge(this.guardSpawns[7][2]);
                this.guards[7].setState(2);
                this.guards[8].reset();
                this.guards[8].setHealth(40);
                this.guards[8].setPosition(this.guardSpawns[8][0], this.guardSpawns[8][1]);
                this.guards[8].setBadge(this.guardSpawns[8][2]);
                this.prisoners[12].setPosition(this.prisonerSpawns[12][0], this.prisonerSpawns[12][1]);
                this.prisoners[12].setAnimation(0);
                this.prisoners[12].setState(0);
                this.prisoners[12].aiState = 16;
                this.prisoners[12].health = 100;
                this.prisoners[12].flags[1] = true;
                this.prisoners[12].setType(1);
                this.prisoners[12].reset();
                this.prisoners[13].setPosition(this.prisonerSpawns[13][0], this.prisonerSpawns[13][1]);
                this.prisoners[13].setState(0);
                this.prisoners[13].aiState = 19;
                this.prisoners[13].health = 1000;
                this.prisoners[13].reset();
                this.prisoners[14].setPosition(this.prisonerSpawns[14][0], this.prisonerSpawns[14][1]);
                this.prisoners[14].setState(0);
                this.prisoners[14].aiState = 19;
                this.prisoners[14].health = 1000;
                this.prisoners[14].reset();
                this.prisoners[15].setPosition(this.prisonerSpawns[15][0], this.prisonerSpawns[15][1]);
                this.prisoners[15].setAnimation(0);
                this.prisoners[15].setState(0);
                this.prisoners[15].aiState = 16;
                this.prisoners[15].health = 80;
                this.prisoners[15].flags[1] = true;
                this.prisoners[15].setType(1);
                this.prisoners[15].reset();
                this.prisoners[16].setPosition(this.prisonerSpawns[16][0], this.prisonerSpawns[16][1]);
                this.prisoners[16].setAnimation(0);
                this.prisoners[16].setState(0);
                this.prisoners[16].aiState = 16;
                this.prisoners[16].health = 80;
                this.prisoners[16].flags[1] = true;
                this.prisoners[16].setType(1);
                this.prisoners[16].reset();
                this.prisoners[17].setPosition(this.prisonerSpawns[17][0], this.prisonerSpawns[17][1]);
                this.prisoners[17].setType(1);
                this.prisoners[17].setAnimation(0);
                this.prisoners[17].setState(2);
                this.prisoners[17].aiState = 12;
                this.prisoners[17].finished = false;
                this.prisoners[17].health = 30;
                this.prisoners[17].reset();
                this.prisoners[18].setPosition(this.prisonerSpawns[18][0], this.prisonerSpawns[18][1]);
                this.prisoners[18].setType(1);
                this.prisoners[18].setAnimation(0);
                this.prisoners[18].setState(2);
                this.prisoners[18].aiState = 12;
                this.prisoners[18].finished = false;
                this.prisoners[18].health = 30;
                this.prisoners[18].flags[1] = true;
                this.prisoners[18].reset();
                this.prisoners[19].setPosition(this.prisonerSpawns[19][0], this.prisonerSpawns[19][1]);
                this.prisoners[19].setType(1);
                this.prisoners[19].setAnimation(0);
                this.prisoners[19].setState(2);
                this.prisoners[19].aiState = 12;
                this.prisoners[19].finished = false;
                this.prisoners[19].health = 30;
                this.prisoners[19].flags[1] = true;
                this.prisoners[19].reset();
                // Prisoners 20 to 23 share one set-up: type 1, aiState 12, 40 health.
                for (int idx = 20; idx < 24; ++idx) {
                    this.prisoners[idx].setPosition(this.prisonerSpawns[idx][0], this.prisonerSpawns[idx][1]);
                    this.prisoners[idx].setType(1);
                    this.prisoners[idx].setAnimation(0);
                    this.prisoners[idx].setState(2);
                    this.prisoners[idx].aiState = 12;
                    this.prisoners[idx].finished = false;
                    this.prisoners[idx].health = 40;
                    this.prisoners[idx].flags[1] = true;
                    this.prisoners[idx].reset();
                }
                // psycho and doctor are created on first use and reset to their /evn positions
                // each time; update() and render() only use psycho in zones 4 and 7 and doctor in
                // zones 4 and 5 when it is not null.
                if (this.psycho == null) {
                    this.psycho = new Hero();
                }
                this.psycho.reset(this.psychoPos[0], this.psychoPos[1]);
                if (this.doctor == null) {
                    this.doctor = new Scene();
                }
                this.doctor.reset(this.doctorPos[0], this.doctorPos[1]);
                this.boss.setPosition(-100, -100);
                this.boss.aiState = 15;
                this.boss.alerted = true;
                if (this.player.dying) {
                    this.player.reset();
                }
                this.player.dying = false;
                this.player.actionState = 0;
                this.player.setState(2);
                // Unlike the other zones, zone 4 enables the player at once.
                this.player.enabled = true;
                this.phase = 5;
                break;
            }
            case 5: {
                // Flags 0 to 12 done plus 16; 13 to 15 stay open.
                for (int idx = 0; idx < 13; ++idx) {
                    this.eventFlags[idx] = true;
                }
                for (int idx = 13; idx < this.eventFlags.length; ++idx) {
                    this.eventFlags[idx] = false;
                }
                this.eventFlags[16] = true;
                this.pahan.phase = 0;
                Sprite.fireMode = 0;
                for (int idx = 0; idx < this.doorCount; ++idx) {
                    this.doors[idx].setOpen(true);
                }
                // All doors open except 20, 22, 24, 26 and 28, which later scripts open.
                this.doors[20].setOpen(false);
                this.doors[22].setOpen(false);
                this.doors[24].setOpen(false);
                this.doors[26].setOpen(false);
                this.doors[28].setOpen(false);
                for (int idx = 0; idx < this.healthPickupCount; ++idx) {
                    this.healthPickups[idx].hidden = false;
                }
                for (int idx = 0; idx < this.energyPickupCount; ++idx) {
                    this.energyPickups[idx].dead = false;
                }
                for (int idx = 24; idx < 28; ++idx) {
                    this.prisoners[idx].setPosition(this.prisonerSpawns[idx][0], this.prisonerSpawns[idx][1]);
                    this.prisoners[idx].setType(1);
                    this.prisoners[idx].setAnimation(0);
                    this.prisoners[idx].setState(2);
                    this.prisoners[idx].aiState = 12;
                    this.prisoners[idx].finished = false;
                    this.prisoners[idx].health = 40;
                    this.prisoners[idx].flags[1] = true;
                    this.prisoners[idx].reset();
                }
                // Guard 0 is the long fight driven by phases 7 to 12 in update(), with 2000 health
                // and stamina, armed and engaged.
                this.guards[0].reset();
                this.guards[0].setHealth(2000);
                this.guards[0].setStamina(2000);
                this.guards[0].setState(2);
                this.guards[0].setPosition(this.guardSpawns[0][0], this.guardSpawns[0][1]);
                this.guards[0].armed = true;
                this.guards[0].engaged = true;
                this.guards[2].reset();
                this.guards[2].setHealth(400);
                this.guards[2].setStamina(400);
                this.guards[2].setState(2);
                this.guards[2].setPosition(this.guardSpawns[2][0], this.guardSpawns[2][1]);
                this.guards[2].engaged = true;
                this.guards[2].setBadge(this.guardSpawns[2][2]);
                this.guards[3].reset();
                this.guards[3].setHealth(400);
                this.guards[3].setStamina(400);
                this.guards[3].setState(2);
                this.guards[3].setPosition(this.guardSpawns[3][0], this.guardSpawns[3][1]);
                this.guards[3].engaged = true;
                this.guards[3].setBadge(this.guardSpawns[3][2]);
                // Guard 1 gets aiState 18, which halves-out most player hits: guards in that state
                // are only hit about one time in three.
                this.guards[1].reset();
                this.guards[1].setHealth(200);
                this.guards[1].setStamina(100);
                this.guards[1].setState(2);
                this.guards[1].setPosition(this.guardSpawns[1][0], this.guardSpawns[1][1]);
                this.guards[1].aiState = 18;
                this.guards[4].reset();
                this.guards[4].setHealth(100);
                this.guards[4].setStamina(120);
                this.guards[4].setPosition(this.guardSpawns[4][0], this.guardSpawns[4][1]);
                this.guards[4].setState(2);
                this.guards[4].setBadge(this.guardSpawns[4][2]);
                this.guards[9].reset();
                this.guards[9].setHealth(100);
                this.guards[9].setPosition(this.guardSpawns[9][0], this.guardSpawns[9][1]);
                this.guards[9].setState(2);
                this.guards[9].setBadge(this.guardSpawns[9][2]);
                this.guards[10].reset();
                this.guards[10].setHealth(100);
                this.guards[10].setPosition(this.guardSpawns[10][0], this.guardSpawns[10][1]);
                this.guards[10].setState(2);
                this.guards[10].setBadge(this.guardSpawns[10][2]);
                this.guards[11].reset();
                this.guards[11].setHealth(100);
                this.guards[11].setPosition(this.guardSpawns[11][0], this.guardSpawns[11][1]);
                this.guards[11].setState(2);
                this.guards[11].setBadge(this.guardSpawns[11][2]);
                this.guards[12].reset();
                this.guards[12].setHealth(100);
                this.guards[12].setPosition(this.guardSpawns[12][0], this.guardSpawns[12][1]);
                this.guards[12].setState(2);
                this.guards[12].setBadge(this.guardSpawns[12][2]);
                this.guards[13].reset();
                this.guards[13].setHealth(100);
                this.guards[13].setPosition(this.guardSpawns[13][0], this.guardSpawns[13][1]);
                this.guards[13].setState(2);
                this.guards[13].setBadge(this.guardSpawns[13][2]);
                this.guards[14].reset();
                this.guards[14].setHealth(100);
                this.guards[14].setPosition(this.guardSpawns[14][0], this.guardSpawns[14][1]);
                this.guards[14].setState(2);
                this.guards[14].setBadge(this.guardSpawns[14][2]);
                this.guards[15].reset();
                this.guards[15].setHealth(100);
                this.guards[15].setPosition(this.guardSpawns[15][0], this.guardSpawns[15][1]);
                this.guards[15].setState(2);
                this.guards[15].setBadge(this.guardSpawns[15][2]);
                this.guards[16].reset();
                this.guards[16].setHealth(100);
                this.guards[16].setPosition(this.guardSpawns[16][0], this.guardSpawns[16][1]);
                this.guards[16].setState(2);
                this.guards[16].setBadge(this.guardSpawns[16][2]);
                // Guards 20 to 23 share a 30-health set-up.
                for (int idx = 20; idx < 24; ++idx) {
                    this.guards[idx].reset();
                    this.guards[idx].setHealth(30);
                    this.guards[idx].setPosition(this.guardSpawns[idx][0], this.guardSpawns[idx][1]);
                    this.guards[idx].setState(2);
                    this.guards[idx].setBadge(this.guardSpawns[idx][2]);
                }
                // Guards 17 to 19 wait off-screen; cut-scene stages 2 and 3 bring 17 in at
                // stageTick 10 and 18 and 19 after tick 100.
                this.guards[17].reset();
                this.guards[17].setPosition(-100, -100);
                this.guards[17].setBadge(this.guardSpawns[17][2]);
                this.guards[18].reset();
                this.guards[18].setPosition(-100, -100);
                this.guards[18].setBadge(this.guardSpawns[18][2]);
                this.guards[19].reset();
                this.guards[19].setPosition(-100, -100);
                this.guards[19].setBadge(this.guardSpawns[19][2]);
                this.prisoners[3].setPosition(this.prisonerSpawns[3][0], this.prisonerSpawns[3][1]);
                this.prisoners[3].setAnimation(0);
                this.prisoners[3].setState(2);
                this.prisoners[3].aiState = 16;
                this.prisoners[3].health = 1000;
                this.prisoners[5].setPosition(this.prisonerSpawns[5][0], this.prisonerSpawns[5][1]);
                this.prisoners[5].setAnimation(0);
                this.prisoners[5].setState(0);
                this.prisoners[5].aiState = 16;
                this.prisoners[5].health = 1000;
                this.diary.loadPage(10);
                // All gates reset: toggled is set by guard 1's walk or dialog 18, enabled once the
                // player has taken the gate's effect.
                for (int idx = 0; idx < this.gateCount; ++idx) {
                    this.gates[idx].toggled = false;
                    this.gates[idx].enabled = false;
                }
                if (!fromPreviousZone) {
                    this.player.ownedWeapons[1] = true;
                    this.player.ownedWeapons[2] = true;
                    this.player.ownedWeapons[3] = true;
                    // A fresh start places the player at door 14 with the same offsets a door jump
                    // uses (+10, + Door.getHeight() + 17).
                    this.player.setPosition(this.doors[14].getX() + 10, this.doors[14].getY() + Door.getHeight() + 17);
                    this.player.setState(0);
                    this.player.setWeapon(2);
                    this.player.reset();
                    this.player.setAnim(3);
                    for (int idx = 0; idx < this.destructibleCount; ++idx) {
                        this.destructibles[idx].setDestroyed(false);
                    }
                    this.cameraCol = this.player.getPosX() / 176;
                    this.cameraRow = this.player.getPosY() / 224;
                    this.tileMap.loadLevel(false);
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                }
                else {
                    // Arriving from zone 4: the fade moves the player to door 14 and then shows
                    // the diary.
                    this.targetX = this.doors[14].getX() + 10;
                    this.targetY = this.doors[14].getY() + Door.getHeight() + 17;
                    this.targetCol = this.doors[14].getX() / 176;
                    this.targetRow = this.doors[14].getY() / 224;
                    this.nextState = 8;
                    this.setState(9);
                    this.startFade(false);
                    this.renderEnabled = true;
                }
                if (this.player.dying) {
                    this.player.reset();
                }
                this.player.dying = false;
                this.player.actionState = 0;
                this.player.setState(2);
                this.player.enabled = false;
                this.phase = 6;
                this.prisoners[13].setPosition(this.prisonerSpawns[13][0], this.prisonerSpawns[13][1]);
                this.prisoners[13].setState(0);
                this.prisoners[13].aiState = 19;
                this.prisoners[13].health = 1000;
                this.prisoners[13].reset();
                this.prisoners[14].setPosition(this.prisonerSpawns[14][0], this.prisonerSpawns[14][1]);
                this.prisoners[14].setState(0);
                this.prisoners[14].aiState = 19;
                this.prisoners[14].health = 1000;
                this.prisoners[14].reset();
                this.boss.setPosition(-100, -100);
                this.boss.aiState = 15;
                this.boss.alerted = true;
                break;
            }
            case 6: {
                // The ending: zone becomes 1 so the next save restarts, /f is loaded as the ending
                // picture, and a fade through state 9 leads to state 15. Finishing also sets
                // thimblesWon and menu item 3's flag.
                GameScreen.zone = 1;
                this.targetX = -100;
                this.targetY = -100;
                try {
                    this.splashImage = Image.createImage("/f");
                }
                catch (Exception ex) {}
                GameScreen.music.playTrack(true, 2, true);
                this.startFade(false);
                this.setState(9);
                this.nextState = 15;
                this.thimblesWon = true;
                this.menu.setSelected(3, true);
                this.renderEnabled = true;
                break;
            }
            case 7: {
                // All flags done except 11, so dialog 14 can fire in this zone.
                for (int idx = 0; idx < this.eventFlags.length; ++idx) {
                    this.eventFlags[idx] = true;
                }
                this.eventFlags[11] = false;
                Sprite.fireMode = 1;
                for (int idx = 0; idx < this.doorCount; ++idx) {
                    this.doors[idx].setOpen(true);
                }
                this.doors[7].setOpen(false);
                this.doors[8].setOpen(false);
                this.doors[9].setOpen(false);
                this.doors[10].setOpen(false);
                this.doors[10].sprite.setPhase(0);
                this.doors[12].sprite.setPhase(2);
                for (int idx = 0; idx < this.healthPickupCount; ++idx) {
                    this.healthPickups[idx].hidden = false;
                }
                for (int idx = 0; idx < this.energyPickupCount; ++idx) {
                    this.energyPickups[idx].dead = false;
                }
                this.diary.loadPage(12);
                if (!fromPreviousZone) {
                    this.player.ownedWeapons[1] = false;
                    this.player.ownedWeapons[2] = false;
                    this.player.ownedWeapons[3] = false;
                    this.player.setWeapon(0);
                    this.player.reset();
                    this.player.setAnim(3);
                    this.targetX = this.doors[7].getX() + 10;
                    this.targetY = this.doors[7].getY() + Door.getHeight() + 17;
                    this.player.setPosition(this.targetX, this.targetY);
                    this.tileMap.loadLevel(false);
                    this.cameraCol = this.player.getPosX() / 176;
                    this.cameraRow = this.player.getPosY() / 224;
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                    for (int idx = 0; idx < this.destructibleCount; ++idx) {
                        this.destructibles[idx].setDestroyed(false);
                    }
                }
                // Guards 6 to 9 use the alternative spawn rows; 8 and 9 get weapon 2, so their
                // shots deal Guard.damages[2].
                this.guards[6].reset();
                this.guards[6].setHealth(140);
                this.guards[6].setPosition(this.secondGuardSpawns[0][0], this.secondGuardSpawns[0][1]);
                this.guards[6].setState(2);
                this.guards[6].setBadge(this.secondGuardSpawns[0][2]);
                this.guards[7].reset();
                this.guards[7].setHealth(140);
                this.guards[7].setPosition(this.secondGuardSpawns[1][0], this.secondGuardSpawns[1][1]);
                this.guards[7].setState(2);
                this.guards[7].setBadge(this.secondGuardSpawns[1][2]);
                this.guards[8].reset();
                this.guards[8].setHealth(200);
                this.guards[8].setStamina(300);
                this.guards[8].weapon = 2;
                this.guards[8].setPosition(this.secondGuardSpawns[2][0], this.secondGuardSpawns[2][1]);
                this.guards[8].setBadge(this.secondGuardSpawns[2][2]);
                this.guards[9].reset();
                this.guards[9].setHealth(200);
                this.guards[9].setStamina(300);
                this.guards[9].weapon = 2;
                this.guards[9].setPosition(this.secondGuardSpawns[3][0], this.secondGuardSpawns[3][1]);
                this.guards[9].setBadge(this.secondGuardSpawns[3][2]);
                // Prisoners 12 and 15 to 19 use the alternative prisoner rows, taking effect ids
                // from those rows too.
                this.prisoners[12].setPosition(this.secondPrisonerSpawns[0][0], this.secondPrisonerSpawns[0][1]);
                this.prisoners[12].setAnimation(0);
                this.prisoners[12].setState(0);
                this.prisoners[12].aiState = 16;
                this.prisoners[12].health = 80;
                this.prisoners[12].flags[1] = true;
                this.prisoners[12].setEffectId(this.secondPrisonerSpawns[0][2]);
                this.prisoners[12].reset();
                this.prisoners[15].setPosition(this.secondPrisonerSpawns[1][0], this.secondPrisonerSpawns[1][1]);
                this.prisoners[15].setAnimation(0);
                this.prisoners[15].setState(0);
                this.prisoners[15].aiState = 16;
                this.prisoners[15].health = 80;
                this.prisoners[15].flags[1] = true;
                this.prisoners[15].setEffectId(this.secondPrisonerSpawns[1][2]);
                this.prisoners[15].reset();
                this.prisoners[16].setPosition(this.secondPrisonerSpawns[2][0], this.secondPrisonerSpawns[2][1]);
                this.prisoners[16].setAnimation(0);
                this.prisoners[16].setState(0);
                this.prisoners[16].aiState = 16;
                this.prisoners[16].health = 80;
                this.prisoners[16].flags[1] = true;
                this.prisoners[16].setEffectId(this.secondPrisonerSpawns[2][2]);
                this.prisoners[16].reset();
                this.prisoners[17].setPosition(this.secondPrisonerSpawns[3][0], this.secondPrisonerSpawns[3][1]);
                this.prisoners[17].setType(1);
                this.prisoners[17].setAnimation(0);
                this.prisoners[17].setState(2);
                this.prisoners[17].aiState = 12;
                this.prisoners[17].finished = false;
                this.prisoners[17].health = 30;
                this.prisoners[17].setEffectId(this.secondPrisonerSpawns[3][2]);
                this.prisoners[17].reset();
                this.prisoners[18].setPosition(this.secondPrisonerSpawns[4][0], this.secondPrisonerSpawns[4][1]);
                this.prisoners[18].setType(1);
                this.prisoners[18].setAnimation(0);
                this.prisoners[18].setState(2);
                this.prisoners[18].aiState = 12;
                this.prisoners[18].finished = false;
                this.prisoners[18].health = 30;
                this.prisoners[18].flags[1] = false;
                this.prisoners[18].setEffectId(this.secondPrisonerSpawns[4][2]);
                this.prisoners[18].reset();
                this.prisoners[19].setPosition(this.secondPrisonerSpawns[5][0], this.secondPrisonerSpawns[5][1]);
                this.prisoners[19].setType(1);
                this.prisoners[19].setAnimation(0);
                this.prisoners[19].setState(2);
                this.prisoners[19].aiState = 12;
                this.prisoners[19].finished = false;
                this.prisoners[19].health = 30;
                this.prisoners[19].flags[1] = false;
                this.prisoners[19].setEffectId(this.secondPrisonerSpawns[5][2]);
                this.prisoners[19].reset();
                for (int idx = 20; idx < 24; ++idx) {
                    this.prisoners[idx].setPosition(this.prisonerSpawns[idx][0], this.prisonerSpawns[idx][1]);
                    this.prisoners[idx].setType(1);
                    this.prisoners[idx].setAnimation(0);
                    this.prisoners[idx].setState(2);
                    this.prisoners[idx].aiState = 12;
                    this.prisoners[idx].finished = false;
                    this.prisoners[idx].health = 30;
                    this.prisoners[idx].flags[1] = true;
                    this.prisoners[idx].setEffectId(this.prisonerSpawns[idx][2]);
                    this.prisoners[idx].reset();
                }
                // Guards 20 to 23 are tougher here than in zone 5: 200 health, 300 stamina, weapon
                // 2.
                for (int idx = 20; idx < 24; ++idx) {
                    this.guards[idx].reset();
                    this.guards[idx].setHealth(200);
                    this.guards[idx].setStamina(300);
                    this.guards[idx].weapon = 2;
                    this.guards[idx].setPosition(this.guardSpawns[idx][0], this.guardSpawns[idx][1]);
                    this.guards[idx].setBadge(this.guardSpawns[idx][2]);
                }
                this.boss.setPosition(-100, -100);
                if (this.player.dying) {
                    this.player.reset();
                }
                this.player.dying = false;
                this.player.actionState = 0;
                this.player.setState(0);
                this.player.enabled = false;
                // Phase 100 is not tested by any trigger in update(), so phase-gated zone 3 and 4
                // events stay off.
                this.phase = 100;
                if (this.psycho == null) {
                    this.psycho = new Hero();
                }
                this.psycho.reset(this.psychoPos[0], this.psychoPos[1]);
                break;
            }
        }
        // Set only after a case completes, so states 3 and 4 never move on while a zone is
        // half-initialised.
        this.ready = true;
    }

    /**
     * Loads thimbles and goes to state 19, which draws once and hands input to state 18; fromMenu
     * decides where a finished round returns.
     */
    private void startThimbles(final boolean fromMenu) {
        this.thimbles.load();
        this.thimblesPlaying = true;
        this.thimblesFromMenu = fromMenu;
        this.renderEnabled = true;
        this.setState(19);
    }

    @Override
    public final void update() {
        // Input first, so keys act on the state as it was when the frame began; then the current
        // state's logic runs.
        this.handleInput();
        switch (this.state) {
            case -4: {
                // Second splash: 2 s after stateStamp, /fmk is loaded and shown through state -3;
                // a failed load is retried every update. Once it has loaded and 4 s have passed
                // since stateStamp, state -2 clears the screen and opens the menu.
                if (System.currentTimeMillis() - this.stateStamp > 2000L && !this.splashLoaded) {
                    try {
                        this.splashImage = Image.createImage("/fmk");
                        this.splashLoaded = true;
                        this.setState(-3);
                        return;
                    }
                    catch (Exception ex) {
                        return;
                    }
                }
                if (System.currentTimeMillis() - this.stateStamp > 4000L && this.splashLoaded) {
                    this.setState(-2);
                }
                return;
            }
            case -3: {
                // Re-stamped on each update in this state; render() moves on to -4 after drawing.
                this.renderEnabled = true;
                this.stateStamp = System.currentTimeMillis();
                return;
            }
            case -2: {
                this.renderEnabled = true;
                return;
            }
            case -1: {
                // resources are loaded in the background while the logo screen shows the progress bar
                new Thread() {
                    // Runs the collector and sleeps 30 ms between loading steps; exceptions are
                    // ignored.
                    private void pause() {
                        try {
                            System.gc();
                            Thread.sleep(30L);
                        }
                        catch (Exception ex) {}
                    }

                    // Order matters: player must exist before initLevel, and diary before any
                    // loadZone. After 100% it polls until the music player reports ready, then
                    // opens the menu and zeroes the bar.
                    public final void run() {
                        loadProgress = 0;
                        try {
                            hudImage = Image.createImage("/weapon.png");
                        }
                        catch (Exception ex) {}
                        try {
                            overlayImage = Image.createImage("/mn.png");
                        }
                        catch (Exception ex) {}
                        loadProgress = 30;
                        this.pause();
                        GameScreen.music = new MusicPlayer();
                        GameScreen.music.startLoading();
                        loadProgress = 40;
                        this.pause();
                        loadProgress = 60;
                        this.pause();
                        diary = new TextPager();
                        loadProgress = 70;
                        this.pause();
                        player = new PlayerCharacter();
                        loadProgress = 80;
                        this.pause();
                        initLevel();
                        loadProgress = 100;
                        do {
                            this.pause();
                        } while (!GameScreen.music.ready);
                        GameScreen.this.setState(5);
                        menu.resetCursor();
                        loadProgress = 0;
                    }
                }.start();
                // State 0 shows the loading bar while the thread runs; the thread itself switches
                // to the menu at the end.
                this.setState(0);
                return;
            }
            case 0: {
                this.renderEnabled = true;
                return;
            }
            case 2: {
                // While a fade runs the world is frozen: no actor, collision or trigger updates.
                if (this.fading) {
                    return;
                }
                for (int idx = 0; idx < this.npcCount; ++idx) {
                    this.npcs[idx].update(this.cameraCol, this.cameraRow, 0, 0, false, false);
                }
                for (int idx = 0; idx < this.prisonerCount; ++idx) {
                    // Prisoners get a reference point 5 px right of the player's X and 47 px above
                    // its Y, the top of the 47-pixel player box used throughout.
                    this.prisoners[idx].update(this.cameraCol, this.cameraRow, this.player.getPosX() + 5, this.player.getPosY() - 47, this.player.dying, this.player.crouching);
                    if (!this.player.dying && this.prisoners[idx].visible) {
                        switch (this.prisoners[idx].aiState) {
                            case 6: {
                                // A shot lands on the prisoner's shot frame only if the player is
                                // more than 20 px away horizontally; a crouching player is still
                                // hit when abs(nextInt() % 3) is 1, about one time in three.
                                if (this.prisoners[idx].frameCount == Prisoner.shotFrames[this.prisoners[idx].getType()] && Math.abs(this.player.getPosX() - this.prisoners[idx].getPosX()) > 20
                                        && (!this.player.crouching || Math.abs(this.rng.nextInt() % 3) == 1)) {
                                    this.player.takeDamage(Prisoner.damages[2], true);
                                    this.player.showHitSpark();
                                }
                                break;
                            }
                            case 13: {
                                // On the strike frame, while waitingSwitch is set, the fourth
                                // strike retargets prisoners 3 and 5 and re-arms dialog 1. The
                                // strike deals 5 unless the player crouches and the prisoner's
                                // turnRight is false.
                                if (this.prisoners[idx].frameCount == Prisoner.strikeFrames[this.prisoners[idx].getType()]) {
                                    if (this.waitingSwitch) {
                                        this.counter++;
                                        if (this.counter == 4) {
                                            this.prisoners[3].aiState = 17;
                                            this.prisoners[5].aiState = 17;
                                            this.waitingSwitch = false;
                                            this.eventFlags[1] = false;
                                            this.timer = 0;
                                        }
                                    }
                                    if (!this.player.crouching || this.prisoners[idx].turnRight) {
                                        this.player.takeDamage(5, false);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // Zone 3 ends when prisoner 10's aiState reaches -1.
                    if (idx == 10 && this.prisoners[idx].aiState == -1 && GameScreen.zone == 3) {
                        this.advanceZone();
                    }
                }
                for (int idx = 0; idx < this.guardCount; ++idx) {
                    this.guards[idx].updateAi(this.cameraCol, this.cameraRow, this.player.getPosX(), this.player.dying);
                    // A guard fires on stepCount 2 when its aiState is 13, or 20 or 22 while
                    // inView. Crouching dodges guard 0's shot half the time and other guards'
                    // about two thirds of the time; shots from within 20 px never hit.
                    if ((this.guards[idx].aiState == 13 || this.guards[idx].aiState == 22 && this.guards[idx].inView || this.guards[idx].aiState == 20 && this.guards[idx].inView)
                            && this.guards[idx].stepCount == 2) {
                        if (this.player.crouching && (idx != 0 ? Math.abs(this.rng.nextInt() % 3) != 1 : Math.abs(this.rng.nextInt() % 2) == 1)) {
                            continue;
                        }
                        if (Math.abs(this.player.getPosX() - this.guards[idx].getPosX()) > 20) {
                            this.player.takeDamage(Guard.damages[(this.guards[idx].weapon == 1) ? 1 : 2], true);
                            this.player.showHitSpark();
                        }
                    }
                    // Guard 1 falling in zone 5 opens dialog 18 once.
                    if (idx == 1 && !this.eventFlags[13] && this.guards[idx].getHealth() <= 0 && GameScreen.zone == 5) {
                        this.eventFlags[13] = true;
                        this.dialogView.loadPage(18);
                        this.setState(6);
                        this.pendingEvent = 18;
                    }
                    // Guard 0 reaching aiState 15 in zone 5 shows diary page 11, opens doors 26 to
                    // 28 and turns trap drawing on.
                    if (idx == 0 && this.guards[idx].aiState == 15 && GameScreen.zone == 5) {
                        this.diary.loadPage(11);
                        this.diary.setState(0, 1);
                        this.setState(8);
                        this.renderEnabled = true;
                        this.doors[26].setOpen(true);
                        this.doors[27].setOpen(true);
                        this.doors[28].setOpen(true);
                        this.doors[28].sprite.setPhase(2);
                        Sprite.fireMode = 1;
                    }
                }
                // The boss only thinks in zone 2; elsewhere it stays where loadZone parked it.
                if (GameScreen.zone == 2) {
                    this.boss.updateAi(this.cameraCol, this.cameraRow, this.player.getPosX(), this.player.dying);
                }
                this.pahan.update(this.cameraCol, this.cameraRow, this.player.getPosX() + 5, this.player.dying);
                if (GameScreen.zone == 4 || GameScreen.zone == 7) {
                    this.psycho.update(this.cameraCol, this.cameraRow, this.player.getPosX() + 5, this.player.getPosY() - 47, this.player.dying, this.player.crouching);
                    // Mode 3 shots deal 20 and miss when nextInt() % 4 is 0, about a quarter of
                    // the time; mode 7 shots deal 200; mode 4 strikes deal 200. Shots need the
                    // same 20 px distance as prisoner shots.
                    switch (this.psycho.mode) {
                        case 3:
                        case 7: {
                            if (this.psycho.body.aiState == 6 && this.psycho.body.frameCount == Prisoner.shotFrames[this.psycho.body.getType()]
                                    && Math.abs(this.player.getPosX() - this.psycho.body.getPosX()) > 20) {
                                if (this.psycho.mode == 3) {
                                    if (this.rng.nextInt() % 4 == 0) {
                                        break;
                                    }
                                    this.player.takeDamage(20, true);
                                }
                                else {
                                    this.player.takeDamage(200, true);
                                }
                                this.player.showHitSpark();
                            }
                            break;
                        }
                        case 4: {
                            if (this.psycho.body.aiState == 13 && this.psycho.body.frameCount == Prisoner.strikeFrames[this.psycho.body.getType()]) {
                                this.player.takeDamage(200, false);
                            }
                            break;
                        }
                        case 5: {
                            // On frame 7 of mode 5, a diary entry is marked (1 in zone 4, 2 in
                            // zone 7); at psycho phase 4 this also opens dialog 20.
                            if (this.psycho.body.frameCount == 7) {
                                this.diary.setState((GameScreen.zone != 7) ? 1 : 2, 1);
                                if (this.psycho.phase == 4) {
                                    this.dialogView.loadPage(20);
                                    this.pendingEvent = 20;
                                    this.setState(6);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // Nested inside the zone 4/7 block, so of the two zones tested here only zone
                    // 4 reaches it.
                    if ((GameScreen.zone == 4 || GameScreen.zone == 5) && this.doctor != null) {
                        this.doctor.update(this.cameraCol, this.cameraRow, this.player.getPosX() + 5, this.player.dying);
                        // Stage 3 hurts a player whose centre is at or left of the doctor's X on
                        // animation position 4; stage 4 at position 1 hands control back and sets
                        // diary entry 3 to -1 if it was 0.
                        if (this.doctor.stage == 3 && this.player.getPosX() + this.player.getWidth() / 2 <= this.doctor.getPosX() && this.doctor.animationpos == 4) {
                            this.player.takeDamage(40, true);
                        }
                        if (this.doctor.stage == 4 && this.doctor.animationpos == 1) {
                            this.player.enabled = true;
                            if (Math.abs(this.diary.getState(3)) == 0) {
                                this.diary.setState(3, -1);
                            }
                        }
                    }
                }
                // Drawing weapon 2 or 3 provokes every visible, unfinished prisoner that is idle
                // (aiState 0, 16 or 17) into aiState 12.
                if (this.player.getWeapon() == 2 || this.player.getWeapon() == 3) {
                    for (int idx = 0; idx < this.prisonerCount; ++idx) {
                        if (this.prisoners[idx].visible && !this.prisoners[idx].finished && (this.prisoners[idx].aiState == 0 || this.prisoners[idx].aiState == 16 || this.prisoners[idx].aiState == 17)
                                && this.prisoners[idx].aiState != 19 && this.prisoners[idx].aiState != 20) {
                            this.prisoners[idx].aiState = 12;
                        }
                    }
                }
                // player.update returns true when it used the key, which is then cleared.
                if (this.player.update(this.lastKey)) {
                    this.lastKey = -16;
                }
                // Dead player: 4 s after player.getTimer(), the zone is reloaded through state 3
                // with fromPreviousZone false.
                if (this.player.actionState == -1) {
                    if (System.currentTimeMillis() - this.player.getTimer() > 4000L) {
                        this.setState(3);
                        this.ready = false;
                    }
                }
                else {
                    switch (this.player.actionState) {
                        case 6:
                        case 16: {
                            // Ranged attack (actionState 6 or 16): on stepCount 1 a visible pahan
                            // reacts, on stepCount 2 one target is hit.
                            if (this.player.stepCount == 1 && this.pahan.visible) {
                                this.pahan.phase = 1;
                            }
                            if (this.player.stepCount == 2) {
                                // Nearest target in the facing direction within 50 px vertically.
                                // In state 2 the player faces left: dist = (x + 5) - (target x +
                                // 6) must be positive, otherwise negative. Example facing left at
                                // x 100: a prisoner at 60 gives 39, a guard at 80 gives 19, so the
                                // guard is hit. kind: 0 prisoner, 1 psycho, 2 doctor, 3 guard, 4
                                // destructible.
                                int target = -1;
                                int best = -1;
                                int kind = -1;
                                for (int idx = 0; idx < this.prisonerCount; ++idx) {
                                    if ((this.prisoners[idx].aiState != 19 && this.prisoners[idx].aiState != 20 && this.prisoners[idx].aiState != 14) && !this.prisoners[idx].finished
                                            && this.prisoners[idx].visible && Math.abs(this.player.getPosY() - 47 - this.prisoners[idx].getPosY()) < 50) {
                                        if (this.player.getState() == 2) {
                                            int dist;
                                            if ((dist = this.player.getPosX() + 5 - (this.prisoners[idx].getPosX() + 6)) > 0 && (best < 0 || best > dist)) {
                                                best = dist;
                                                target = idx;
                                                kind = 0;
                                            }
                                        }
                                        else {
                                            int dist;
                                            if ((dist = this.player.getPosX() + 5 - (this.prisoners[idx].getPosX() + 6)) < 0 && (best < 0 || best > Math.abs(dist))) {
                                                best = Math.abs(dist);
                                                target = idx;
                                                kind = 0;
                                            }
                                        }
                                    }
                                }
                                // psycho and doctor only update best and kind; target keeps any
                                // earlier index, which their cases below do not read.
                                if ((GameScreen.zone == 4 || GameScreen.zone == 7) && !this.psycho.dying && this.psycho.visible
                                        && Math.abs(this.player.getPosY() - 47 - this.psycho.getPosY()) < 50) {
                                    if (this.player.getState() == 2) {
                                        int dist;
                                        if ((dist = this.player.getPosX() + 5 - (this.psycho.getPosX() + 6)) > 0 && (best < 0 || best > dist)) {
                                            best = dist;
                                            kind = 1;
                                        }
                                    }
                                    else {
                                        int dist;
                                        if ((dist = this.player.getPosX() + 5 - (this.psycho.getPosX() + 6)) < 0 && (best < 0 || best > Math.abs(dist))) {
                                            best = Math.abs(dist);
                                            kind = 1;
                                        }
                                    }
                                }
                                if ((GameScreen.zone == 4 || GameScreen.zone == 5) && this.doctor != null && !this.doctor.finished && this.doctor.visible
                                        && Math.abs(this.player.getPosY() - 47 - this.doctor.getPosY()) < 50) {
                                    if (this.player.getState() == 2) {
                                        int dist;
                                        if ((dist = this.player.getPosX() + 5 - (this.doctor.getPosX() + 6)) > 0 && (best < 0 || best > dist)) {
                                            best = dist;
                                            kind = 2;
                                        }
                                    }
                                    else {
                                        int dist;
                                        if ((dist = this.player.getPosX() + 5 - (this.doctor.getPosX() + 6)) < 0 && (best < 0 || best > Math.abs(dist))) {
                                            best = Math.abs(dist);
                                            kind = 2;
                                        }
                                    }
                                }
                                // Eligible guards are unalerted, in view and not in aiState 14.
                                // Guard 1 is skipped when the player crouches and its aiState is
                                // 17 or more, and guards 0 and 1 are skipped in aiState 17 or 18.
                                for (int idx = 0; idx < this.guardCount; ++idx) {
                                    if (!this.guards[idx].alerted && this.guards[idx].inView && this.guards[idx].aiState != 14
                                            && (!this.player.crouching || this.guards[idx].aiState < 17 || idx != 1)
                                            && (this.guards[idx].aiState < 17 || this.guards[idx].aiState >= 19 || idx != 1 && idx != 0)) {
                                        if (this.player.getState() == 2) {
                                            int dist;
                                            if ((dist = this.player.getPosX() + 5 - (this.guards[idx].getPosX() + 6)) > 0 && (best < 0 || best > dist)) {
                                                best = dist;
                                                target = idx;
                                                kind = 3;
                                            }
                                        }
                                        else {
                                            int dist;
                                            if ((dist = this.player.getPosX() + 5 - (this.guards[idx].getPosX() + 6)) < 0 && (best < 0 || best > Math.abs(dist))) {
                                                best = Math.abs(dist);
                                                target = idx;
                                                kind = 3;
                                            }
                                        }
                                    }
                                }
                                for (int idx = 0; idx < this.destructibleCount; ++idx) {
                                    if (!this.destructibles[idx].destroyed && this.destructibles[idx].touching) {
                                        if (this.player.getState() == 2) {
                                            int dist;
                                            if ((dist = this.player.getPosX() + 5 - (this.destructibles[idx].getPosX() + 8)) > 0 && (best < 0 || best > dist)) {
                                                best = dist;
                                                target = idx;
                                                kind = 4;
                                            }
                                        }
                                        else {
                                            int dist;
                                            if ((dist = this.player.getPosX() + 5 - (this.destructibles[idx].getPosX() + 8)) < 0 && (best < 0 || best > Math.abs(dist))) {
                                                best = Math.abs(dist);
                                                target = idx;
                                                kind = 4;
                                            }
                                        }
                                    }
                                }
                                switch (kind) {
                                    case 0: {
                                        if (target > -1) {
                                            // Weapon 2 deals 40 and weapon 3 deals 100; the same
                                            // split applies to psycho, doctor and guards.
                                            this.prisoners[target].health -= (this.player.getWeapon() == 2) ? 40 : 100;
                                            if (this.prisoners[target].health <= 0) {
                                                this.prisoners[target].showBloodPool(true);
                                            }
                                            this.prisoners[target].alternate = true;
                                            this.prisoners[target].showHitSpark(true);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        this.psycho.energy -= (this.player.getWeapon() == 2) ? 40 : 100;
                                        if (this.psycho.energy <= 0) {
                                            this.psycho.body.showBloodPool(true);
                                        }
                                        this.psycho.body.alternate = true;
                                        this.psycho.spawnEffect((byte) 0);
                                        break;
                                    }
                                    case 2: {
                                        // The doctor's timer is what the shot lowers, not a health
                                        // field.
                                        this.doctor.timer -= (this.player.getWeapon() == 2) ? 40 : 100;
                                        this.doctor.positionSprite(true);
                                        break;
                                    }
                                    case 3: {
                                        // Guards in aiState 18 are only hit when abs(nextInt() %
                                        // 3) is 1, about one time in three.
                                        if (target > -1 && (this.guards[target].aiState != 18 || Math.abs(this.rng.nextInt() % 3) == 1)) {
                                            this.guards[target].takeDamage((this.player.getWeapon() == 2) ? 40 : 100);
                                            if (this.guards[target].getHealth() <= 0) {
                                                this.guards[target].showBloodPool(true);
                                            }
                                            this.guards[target].showHitSpark(true);
                                        }
                                        break;
                                    }
                                    case 4: {
                                        if (target > -1) {
                                            // A destructible explodes around its centre (X + 8):
                                            // the player takes 25 within 25 px of its X + 6,
                                            // guards other than 0 and 1 take 500, prisoners lose
                                            // 500. Example: blast at 208 catches a guard at 190
                                            // (196 is 12 px away).
                                            final int blastX = this.destructibles[target].getPosX() + 8;
                                            this.destructibles[target].setDestroyed(true);
                                            if (Math.abs(this.player.getPosX() + 6 - blastX) < 25) {
                                                this.player.takeDamage(25, false);
                                            }
                                            for (int idx = 0; idx < this.guardCount; ++idx) {
                                                if (idx != 0 && idx != 1 && Math.abs(this.guards[idx].getPosX() + 6 - blastX) < 25) {
                                                    this.guards[idx].takeDamage(500);
                                                }
                                            }
                                            for (int idx = 0; idx < this.prisonerCount; ++idx) {
                                                if (Math.abs(this.prisoners[idx].getPosX() + 6 - blastX) < 25) {
                                                    this.prisoners[idx].health -= 500;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        case 9: {
                            // Melee strike (actionState 9) on stepCount 3: pahan, provoking, the
                            // boss, then psycho or one prisoner.
                            if (this.player.stepCount == 3) {
                                if (this.pahan.visible) {
                                    // Without weapon 2 or 3, pahan reacts only if the 10 x 47 box
                                    // in front of the player overlaps its 17 x 48 box; with
                                    // either, any strike while it is visible sets phase 1.
                                    if (!this.player.ownedWeapons[2] && !this.player.ownedWeapons[3]) {
                                        if (this.player.getState() == 2 ? RectCollision.overlaps(this.player.getPosX() - 10, this.player.getPosY() - 47, 10, 47, this.pahan.getPosX(), this.pahan.getPosY(), 17, 48)
                                                : RectCollision.overlaps(this.player.getPosX() + this.player.getWidth(), this.player.getPosY() - 47, 10, 47, this.pahan.getPosX(), this.pahan.getPosY(), 17, 48)) {
                                            this.pahan.phase = 1;
                                        }
                                    }
                                    else {
                                        this.pahan.phase = 1;
                                    }
                                }
                                // Every visible, unfinished prisoner that is not in aiState 19, 20
                                // or 14 is provoked.
                                for (int idx = 0; idx < this.prisonerCount; ++idx) {
                                    if (this.prisoners[idx].visible && !this.prisoners[idx].finished && this.prisoners[idx].aiState != 19 && this.prisoners[idx].aiState != 20 && this.prisoners[idx].aiState != 14) {
                                        this.prisoners[idx].aiState = 12;
                                    }
                                }
                                // bossHit is a labelled block: each break skips the defeat
                                // handling when the strike missed or the boss survived. The hit
                                // box is 10 x 47 in front of the player at its Y; the boss box is
                                // 14 x 49. Each hit takes 10.
                                bossHit: {
                                    if (!this.boss.alerted && this.boss.inView && this.boss.aiState != 14) {
                                        if (this.player.getState() == 2) {
                                            if (!RectCollision.overlaps(this.player.getPosX() - 10, this.player.getPosY(), 10, 47, this.boss.getPosX(), this.boss.getPosY(), 14, 49)) {
                                                break bossHit;
                                            }
                                            this.boss.takeDamage(10);
                                            this.boss.showHitSpark(false);
                                            if (this.boss.getHealth() > 0) {
                                                break bossHit;
                                            }
                                        }
                                        else {
                                            if (!RectCollision.overlaps(this.player.getPosX() + this.player.getWidth(), this.player.getPosY(), 10, 47, this.boss.getPosX(), this.boss.getPosY(), 14, 49)) {
                                                break bossHit;
                                            }
                                            this.boss.takeDamage(10);
                                            this.boss.showHitSpark(false);
                                            if (this.boss.getHealth() > 0) {
                                                break bossHit;
                                            }
                                        }
                                        // Boss defeated: aiState 14, diary entry 0, player
                                        // enabled, doors 2, 6, 7 and 8 opened.
                                        this.boss.aiState = 14;
                                        this.diary.setState(0, 1);
                                        this.boss.showBloodPool(false);
                                        this.player.enabled = true;
                                        this.doors[2].setOpen(true);
                                        this.doors[6].setOpen(true);
                                        this.doors[7].setOpen(true);
                                        this.doors[8].setOpen(true);
                                    }
                                }
                                // When psycho is out of play (wrong zone, dying, hidden, mode 5)
                                // or not overlapped, the first prisoner overlapped by the hit box
                                // takes 10 and the loop stops; otherwise only psycho loses 10
                                // energy.
                                if (GameScreen.zone != 4 && GameScreen.zone != 7 || this.psycho.dying || !this.psycho.visible || this.psycho.mode == 5
                                        || !RectCollision.overlaps((this.player.getState() == 2) ? (this.player.getPosX() - 10) : (this.player.getPosX() + 11), this.player.getPosY() - 47, 10, 47,
                                        this.psycho.getPosX(), this.psycho.getPosY(), Prisoner.widths[this.psycho.body.getType()], Prisoner.heights[this.psycho.body.getType()])) {
                                    for (int idx = 0; idx < this.prisonerCount; ++idx) {
                                        if (!this.prisoners[idx].finished && this.prisoners[idx].visible && this.prisoners[idx].aiState != 14) {
                                            if (this.player.getState() == 2) {
                                                if (RectCollision.overlaps(this.player.getPosX() - 10, this.player.getPosY() - 47, 10, 47, this.prisoners[idx].getPosX(), this.prisoners[idx].getPosY(),
                                                        Prisoner.widths[this.prisoners[idx].getType()], Prisoner.heights[this.prisoners[idx].getType()])) {
                                                    this.prisoners[idx].health -= 10;
                                                    this.prisoners[idx].alternate = false;
                                                    this.prisoners[idx].showHitSpark(false);
                                                    if (this.prisoners[idx].health <= 0) {
                                                        this.prisoners[idx].showBloodPool(false);
                                                    }
                                                    GameScreen.music.playTrack(true, 12, true);
                                                    // Defeating prisoner 10 ticks diary entries (page 8
                                                    // uses a different pattern), grants and equips
                                                    // weapon 2 and moves to phase 4.
                                                    if (idx == 10 && this.prisoners[idx].health <= 0) {
                                                        this.diary.setState(0, 1);
                                                        this.diary.setState(1, 1);
                                                        if (this.diary.getPage() == 8) {
                                                            this.diary.setState(2, -1);
                                                            this.diary.setState(3, 1);
                                                        }
                                                        else {
                                                            this.diary.setState(2, 1);
                                                        }
                                                        this.player.enabled = true;
                                                        this.player.ownedWeapons[2] = true;
                                                        this.player.setWeapon(2);
                                                        this.player.setAnim(0);
                                                        this.phase = 4;
                                                    }
                                                    break;
                                                }
                                            }
                                            else if (RectCollision.overlaps(this.player.getPosX() + 11, this.player.getPosY() - 47, 10, 47, this.prisoners[idx].getPosX(), this.prisoners[idx].getPosY(),
                                                    Prisoner.widths[this.prisoners[idx].getType()], Prisoner.heights[this.prisoners[idx].getType()])) {
                                                this.prisoners[idx].health -= 10;
                                                this.prisoners[idx].alternate = false;
                                                this.prisoners[idx].showHitSpark(false);
                                                if (this.prisoners[idx].health <= 0) {
                                                    this.prisoners[idx].showBloodPool(false);
                                                }
                                                GameScreen.music.playTrack(true, 12, true);
                                                if (idx == 10 && this.prisoners[idx].health <= 0) {
                                                    this.diary.setState(0, 1);
                                                    this.diary.setState(1, 1);
                                                    if (this.diary.getPage() == 8) {
                                                        this.diary.setState(2, -1);
                                                        this.diary.setState(3, 1);
                                                    }
                                                    else {
                                                        this.diary.setState(2, 1);
                                                    }
                                                    this.player.enabled = true;
                                                    this.player.ownedWeapons[2] = true;
                                                    this.player.setWeapon(2);
                                                    this.player.setAnim(0);
                                                    this.phase = 4;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                else {
                                    this.psycho.energy -= 10;
                                    this.psycho.body.alternate = false;
                                    this.psycho.spawnEffect((byte) 1);
                                    if (this.psycho.body.health <= 0) {
                                        this.psycho.body.showBloodPool(false);
                                    }
                                    GameScreen.music.playTrack(true, 12, true);
                                }
                            }
                            break;
                        }
                        // Weaker strike (actionState 11): 5 damage to boss and prisoners, no hit
                        // spark on them, sound 13 instead of 12, and no psycho check.
                        case 11: {
                            if (this.player.stepCount == 3) {
                                if (this.pahan.visible) {
                                    if (!this.player.ownedWeapons[2] && !this.player.ownedWeapons[3]) {
                                        if (this.player.getState() == 2 ? RectCollision.overlaps(this.player.getPosX() - 10, this.player.getPosY() - 47, 10, 47, this.pahan.getPosX(), this.pahan.getPosY(), 17, 48)
                                                : RectCollision.overlaps(this.player.getPosX() + this.player.getWidth(), this.player.getPosY() - 47, 10, 47, this.pahan.getPosX(), this.pahan.getPosY(), 17, 48)) {
                                            this.pahan.phase = 1;
                                        }
                                    }
                                    else {
                                        this.pahan.phase = 1;
                                    }
                                }
                                bossHit: {
                                    if (!this.boss.alerted && this.boss.inView && this.boss.aiState != 14) {
                                        if (this.player.getState() == 2) {
                                            if (!RectCollision.overlaps(this.player.getPosX() - 10, this.player.getPosY(), 10, 47, this.boss.getPosX(), this.boss.getPosY(), 14, 49)) {
                                                break bossHit;
                                            }
                                            this.boss.takeDamage(5);
                                            if (this.boss.getHealth() > 0) {
                                                break bossHit;
                                            }
                                        }
                                        else {
                                            if (!RectCollision.overlaps(this.player.getPosX() + this.player.getWidth(), this.player.getPosY(), 10, 47, this.boss.getPosX(), this.boss.getPosY(), 14, 49)) {
                                                break bossHit;
                                            }
                                            this.boss.takeDamage(5);
                                            if (this.boss.getHealth() > 0) {
                                                break bossHit;
                                            }
                                        }
                                        this.diary.setState(0, 1);
                                        this.boss.aiState = 14;
                                        this.player.enabled = true;
                                        this.doors[2].setOpen(true);
                                        this.doors[6].setOpen(true);
                                        this.doors[7].setOpen(true);
                                        this.doors[8].setOpen(true);
                                    }
                                }
                                // Here provoking happens before the strike is resolved, as in the
                                // actionState 9 case.
                                for (int idx = 0; idx < this.prisonerCount; ++idx) {
                                    if (this.prisoners[idx].visible && !this.prisoners[idx].finished && this.prisoners[idx].aiState != 14 && this.prisoners[idx].aiState != 19 && this.prisoners[idx].aiState != 20) {
                                        this.prisoners[idx].aiState = 12;
                                    }
                                }
                                for (int idx = 0; idx < this.prisonerCount; ++idx) {
                                    if (!this.prisoners[idx].finished && this.prisoners[idx].visible && this.prisoners[idx].aiState != 14) {
                                        if (this.player.getState() == 2) {
                                            if (RectCollision.overlaps(this.player.getPosX() - 10, this.player.getPosY() - 47, 10, 47, this.prisoners[idx].getPosX(), this.prisoners[idx].getPosY(),
                                                    Prisoner.widths[this.prisoners[idx].getType()], Prisoner.heights[this.prisoners[idx].getType()])) {
                                                this.prisoners[idx].health -= 5;
                                                this.prisoners[idx].alternate = false;
                                                GameScreen.music.playTrack(true, 13, true);
                                                if (idx == 10 && this.prisoners[idx].health <= 0) {
                                                    this.diary.setState(0, 1);
                                                    this.diary.setState(1, 1);
                                                    if (this.diary.getPage() == 8) {
                                                        this.diary.setState(2, -1);
                                                        this.diary.setState(3, 1);
                                                    }
                                                    else {
                                                        this.diary.setState(2, 1);
                                                    }
                                                    this.player.enabled = true;
                                                    this.player.ownedWeapons[2] = true;
                                                    this.player.setWeapon(2);
                                                    this.player.setAnim(0);
                                                    this.phase = 4;
                                                }
                                                break;
                                            }
                                        }
                                        else if (RectCollision.overlaps(this.player.getPosX() + 11, this.player.getPosY() - 47, 10, 47, this.prisoners[idx].getPosX(), this.prisoners[idx].getPosY(),
                                                Prisoner.widths[this.prisoners[idx].getType()], Prisoner.heights[this.prisoners[idx].getType()])) {
                                            this.prisoners[idx].health -= 5;
                                            this.prisoners[idx].alternate = false;
                                            GameScreen.music.playTrack(true, 13, true);
                                            if (idx == 10 && this.prisoners[idx].health <= 0) {
                                                this.diary.setState(0, 1);
                                                this.diary.setState(1, 1);
                                                if (this.diary.getPage() == 8) {
                                                    this.diary.setState(2, -1);
                                                    this.diary.setState(3, 1);
                                                }
                                                else {
                                                    this.diary.setState(2, 1);
                                                }
                                                this.player.enabled = true;
                                                this.player.ownedWeapons[2] = true;
                                                this.player.setWeapon(2);
                                                this.player.setAnim(0);
                                                this.phase = 4;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                // pahan's frame 5 in phase 3 deals 120 to the player.
                if (this.pahan.visible && this.pahan.phase == 3 && this.pahan.frameCount == 5) {
                    this.player.takeDamage(120, true);
                    this.player.showHitSpark();
                }
                // checkCollision result 0 frees both directions, 1 blocks leftReady, 2 blocks
                // rightReady; any other result keeps the previous frame's flags.
                switch (this.tileMap.checkCollision(this.player.getPosX(), this.player.getWidth(), this.player.getPosY(), this.player.getHeight())) {
                    case 0: {
                        this.player.rightReady = true;
                        this.player.leftReady = true;
                        break;
                    }
                    case 1: {
                        this.player.rightReady = true;
                        this.player.leftReady = false;
                        break;
                    }
                    case 2: {
                        this.player.rightReady = false;
                        this.player.leftReady = true;
                        break;
                    }
                    default:
                        break;
                }
                // Touching blocks are probed with 4-pixel strips on each side of the player
                // against a 28 x 39 box; a hit on one side blocks that side.
                for (int idx = 0; idx < this.blockCount; ++idx) {
                    if (this.blocks[idx].touching) {
                        if (RectCollision.overlaps(this.player.getPosX() + this.player.getWidth(), this.player.getPosY() - 47, 4, this.player.getHeight(), this.blocks[idx].getPosX(), this.blocks[idx].getPosY(), 28, 39)) {
                            this.player.rightReady = true;
                            this.player.leftReady = false;
                        }
                        if (RectCollision.overlaps(this.player.getPosX() - 4, this.player.getPosY() - 47, 4, this.player.getHeight(), this.blocks[idx].getPosX(), this.blocks[idx].getPosY(), 28, 39)) {
                            this.player.rightReady = false;
                            this.player.leftReady = true;
                        }
                    }
                }
                // Only horizontal overlap matters: the gate box reuses the player's Y and height
                // and is 15 px wide. Gate 0 refills health, 1 grants weapon 3, 2 gives boost 150;
                // other indexes are skipped and never enabled, and enabled stops a gate paying out
                // twice.
                for (int idx = 0; idx < this.gateCount; ++idx) {
                    if (this.gates[idx].touching && this.gates[idx].toggled && !this.gates[idx].enabled
                            && RectCollision.overlaps(this.player.getPosX(), this.player.getPosY(), this.player.getWidth(), this.player.getHeight(), this.gates[idx].getPosX(), this.player.getPosY(), 15, this.player.getHeight())) {
                        if (idx == 0) {
                            this.player.setHealth(this.player.getMaxHealth());
                        }
                        else if (idx == 1) {
                            this.player.ownedWeapons[3] = true;
                            this.player.setWeapon(3);
                        }
                        else {
                            if (idx != 2) {
                                continue;
                            }
                            this.player.setBoost(150, false);
                        }
                        this.gates[idx].enabled = true;
                        GameScreen.music.playTrack(true, 10, true);
                    }
                }
                for (int idx = 0; idx < this.healthPickupCount; ++idx) {
                    if (this.healthPickups[idx].touching && !this.healthPickups[idx].hidden
                            && RectCollision.overlaps(this.player.getPosX(), this.player.getPosY(), this.player.getWidth(), this.player.getHeight(), this.healthPickups[idx].getPosX(), this.player.getPosY(), Sprite.widths[0], this.player.getHeight())
                            && this.player.getHealth() < this.player.getMaxHealth()) {
                        // "02".indexOf(...) is -1 for every index except 0 and 2, so pickups 0 and
                        // 2 never hide and can be reused. Healing is capped at max: health 80,
                        // extent 30, max 100 gives 100.
                        if ("02".indexOf(Integer.toString(idx)) == -1) {
                            this.healthPickups[idx].hidden = true;
                        }
                        GameScreen.music.playTrack(true, 10, false);
                        this.player.setHealth((this.player.getHealth() + Sprite.extents[this.healthPickups[idx].variant] < this.player.getMaxHealth())
                                ? (this.player.getHealth() + Sprite.extents[this.healthPickups[idx].variant]) : this.player.getMaxHealth());
                    }
                }
                // Energy pickups add 100 up to the maximum and only while energy is below it:
                // energy 250 with max 300 gives 300.
                for (int idx = 0; idx < this.energyPickupCount; ++idx) {
                    if (this.energyPickups[idx].touching && !this.energyPickups[idx].dead
                            && RectCollision.overlaps(this.player.getPosX(), this.player.getPosY(), this.player.getWidth(), this.player.getHeight(), this.energyPickups[idx].getPosX(), this.player.getPosY(), 13, this.player.getHeight())
                            && this.player.getEnergy() < this.player.getMaxEnergy()) {
                        this.energyPickups[idx].dead = true;
                        GameScreen.music.playTrack(true, 10, true);
                        this.player.setEnergy((this.player.getEnergy() + 100 < this.player.getMaxEnergy()) ? (this.player.getEnergy() + 100) : this.player.getMaxEnergy());
                    }
                }
                // Crossing the right edge by up to 5 px moves to the next column if it starts
                // inside the map, placing the player at 7 + column x 176. Example: column 0, X 166
                // (166 + 11 = 177) gives column 1, X 183, which is outside the left band, so it
                // does not bounce back.
                if (this.player.getPosX() + 11 >= this.cameraCol * 176 + this.getWidth() && this.player.getPosX() + 11 < 5 + this.cameraCol * 176 + this.getWidth()
                        && this.getWidth() * (this.cameraCol + 1) < this.tileMap.getPixelWidth()) {
                    this.cameraCol++;
                    this.player.setPosX(7 + this.cameraCol * 176);
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                }
                // Within 5 px of a column's left edge (and column above 0) moves one column left
                // to X (column + 1) x 176 - 12. Example: column 1, X 180 gives column 0, X 164;
                // 164 + 11 = 175 is below 176, so the right-edge check stays quiet.
                if (this.player.getPosX() <= 5 + this.cameraCol * 176 && this.player.getPosX() > 0 + this.cameraCol * 176 && this.cameraCol > 0) {
                    this.cameraCol--;
                    this.player.setPosX((this.cameraCol + 1) * 176 - 11 - 1);
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                }
                if (GameScreen.zone == 2) {
                    // With flag 3 set and the boss on screen in row 1: unhit, it faces the player
                    // and picks aiState by player X minus boss X (over 40 gives 1, under 20 gives
                    // 0; under 5 also first gives 12 but is then overwritten), and a player facing
                    // left forces 12. Hit and in aiState 13, it shoots for Guard.damages[1] beyond
                    // 20 px.
                    if (this.eventFlags[3] && this.boss.inView && this.cameraRow == 1 && !this.boss.alerted && !this.player.dying && this.boss.aiState != 14 && this.boss.aiState != 16) {
                        if (!this.boss.hitThisFrame) {
                            if (this.player.getPosX() - this.boss.getPosX() < 5) {
                                this.boss.aiState = 12;
                            }
                            this.boss.setState((this.player.getPosX() < this.boss.getPosX()) ? 2 : 0);
                            if (this.player.getPosX() - this.boss.getPosX() > 40) {
                                this.boss.aiState = 1;
                            }
                            if (this.player.getPosX() - this.boss.getPosX() < 20) {
                                this.boss.aiState = 0;
                            }
                            if (this.player.getState() == 2) {
                                this.boss.aiState = 12;
                            }
                        }
                        else if (this.boss.aiState == 13) {
                            this.boss.setState((this.player.getPosX() < this.boss.getPosX()) ? 2 : 0);
                            if (this.boss.stepCount == 2 && Math.abs(this.player.getPosX() - this.boss.getPosX()) > 20) {
                                this.player.takeDamage(Guard.damages[1], true);
                                this.player.showHitSpark();
                            }
                        }
                    }
                    // The boss reaching aiState 15 shows the diary.
                    if (this.boss.aiState == 15) {
                        this.setState(8);
                    }
                }
                // Dialog 0 fires once past triggerXs[0] on row 0, unless prisoner 0 has finished.
                if (this.player.getPosX() > this.triggerXs[0] && !this.eventFlags[0] && this.cameraRow == 0 && !this.prisoners[0].finished) {
                    this.eventFlags[0] = true;
                    this.dialogView.loadPage(0);
                    this.setState(6);
                    this.pendingEvent = 0;
                }
                // Dialog 1 waits until timer exceeds 30 while the player stands between
                // triggerXs[1] and [2] on row 0; timer also advances elsewhere while flag 1 is
                // clear.
                if (this.player.getPosX() > this.triggerXs[1] && this.player.getPosX() < this.triggerXs[2] && !this.eventFlags[1] && this.cameraRow == 0) {
                    if (this.timer > 30) {
                        this.eventFlags[1] = true;
                        this.dialogView.loadPage(1);
                        this.setState(6);
                        this.pendingEvent = 1;
                    }
                    else {
                        this.timer++;
                    }
                }
                else if (!this.eventFlags[1]) {
                    this.timer++;
                }
                // In phase 3 the same range opens dialog 6 once, again gated by timer.
                if (this.player.getPosX() > this.triggerXs[1] && this.player.getPosX() < this.triggerXs[2] && this.eventFlags[1] && !this.eventFlags[7] && this.cameraRow == 0 && this.phase == 3) {
                    if (this.timer > 30) {
                        this.eventFlags[7] = true;
                        this.dialogView.loadPage(6);
                        this.setState(6);
                        this.pendingEvent = 6;
                    }
                    else {
                        this.timer++;
                    }
                }
                // In phase 4, flag 10 is cleared while pahan is not visible, so dialog 13 fires
                // again on the next pass through the range.
                if (this.phase == 4 && !this.pahan.visible) {
                    this.eventFlags[10] = false;
                }
                // Phase 5 opens dialog 12 and phase 4 dialog 13 in the range between triggerXs[1]
                // and [2].
                if (this.player.getPosX() > this.triggerXs[1] && this.player.getPosX() < this.triggerXs[2] && this.eventFlags[1] && this.eventFlags[7] && !this.eventFlags[10] && this.cameraRow == 0
                        && (this.phase == 5 || this.phase == 4)) {
                    this.eventFlags[10] = true;
                    if (this.phase == 5) {
                        this.dialogView.loadPage(12);
                        this.setState(6);
                        this.pendingEvent = 12;
                    }
                    else {
                        this.dialogView.loadPage(13);
                        this.setState(6);
                        this.pendingEvent = 13;
                    }
                }
                if (this.player.getPosX() > this.triggerXs[3] && this.player.getPosX() < this.triggerXs[4] && !this.eventFlags[9] && this.cameraRow == 0 && this.phase == 3) {
                    this.eventFlags[9] = true;
                    this.dialogView.loadPage(9);
                    this.setState(6);
                    this.pendingEvent = 9;
                }
                // With doors 4 and 5 both open, reaching the range between triggerXs[5] and [6]
                // freezes the player and starts cut-scene stage 1 through state 11.
                if (this.player.getPosX() > this.triggerXs[5] && this.player.getPosX() < this.triggerXs[6] && !this.eventFlags[6] && this.cameraRow == 0 && this.player.enabled
                        && this.doors[4].isOpen() && this.doors[5].isOpen()) {
                    this.eventFlags[6] = true;
                    this.player.enabled = false;
                    this.pendingStage = 1;
                    this.setState(11);
                }
                if (this.player.getPosX() > this.triggerXs[7] && this.player.getPosX() < this.triggerXs[8] && !this.eventFlags[3] && !this.boss.alerted) {
                    this.eventFlags[3] = true;
                    this.dialogView.loadPage(3);
                    this.setState(6);
                    this.pendingEvent = 3;
                }
                // Dialog 4 fires in row 1 at door 1's span, but only after a fade has completed
                // (fadeProgress 100 or more), so not during the arrival fade.
                if (!this.eventFlags[4] && this.player.getPosX() > this.doors[1].getX() && this.player.getPosX() < this.doors[1].getX() + this.doors[1].getWidth() && this.cameraRow == 1
                        && !this.boss.alerted && this.fadeProgress >= 100) {
                    this.eventFlags[4] = true;
                    this.dialogView.loadPage(4);
                    this.setState(6);
                    this.pendingEvent = 4;
                }
                if (!this.eventFlags[5] && this.player.getPosX() > this.triggerXs[9] && this.player.getPosX() < this.triggerXs[10] && this.cameraRow == 1 && !this.boss.alerted) {
                    this.eventFlags[5] = true;
                    this.dialogView.loadPage(5);
                    this.setState(6);
                    this.pendingEvent = 5;
                }
                if (GameScreen.zone == 5) {
                    // Zone 5: in row 6 between triggerXs[11] and [12], trap drawing is switched
                    // off.
                    if (this.player.getPosX() >= this.triggerXs[11] && this.player.getPosX() <= this.triggerXs[12] && Sprite.fireMode == 1 && this.cameraRow == 6) {
                        Sprite.fireMode = 0;
                    }
                    // Reaching X 176 or beyond in row 7 opens dialog 19 once and starts guard 0's
                    // chase at phase 7.
                    if (!this.eventFlags[15] && this.player.getPosX() >= 176 && this.cameraRow == 7) {
                        this.eventFlags[15] = true;
                        this.dialogView.loadPage(19);
                        this.pendingEvent = 19;
                        this.setState(6);
                        this.phase = 7;
                    }
                    // Guard 0 chase: passing thresholds 13/14, then 15/16, then 17/18 in aiState 1
                    // moves it to aiStates 22, 20 and 21 with phases 8, 9 and 11; low stamina
                    // (500, then 0) sends it back to aiState 1. Phase 11 ends at 0 health with a
                    // 1000 ms vibration.
                    if (this.phase == 7) {
                        if (this.guards[2].aiState == 1) {
                            this.guards[2].setPosition(-100, -100);
                        }
                        if (this.guards[0].aiState == 1 && this.guards[0].getPosX() >= this.triggerXs[13] && this.guards[0].getPosX() >= this.triggerXs[14]) {
                            this.guards[0].aiState = 22;
                            this.phase = 8;
                            this.guards[0].setHealth(2000);
                            this.guards[0].setStamina(2000);
                        }
                    }
                    if (this.phase == 8) {
                        if (this.guards[0].getStamina() <= 500) {
                            this.guards[0].aiState = 1;
                            this.guards[0].setState(0);
                        }
                        if (this.guards[0].aiState == 1 && this.guards[0].getPosX() >= this.triggerXs[15] && this.guards[0].getPosX() >= this.triggerXs[16]) {
                            this.guards[0].aiState = 20;
                            this.phase = 9;
                        }
                    }
                    if (this.phase == 9 && this.guards[0].getStamina() <= 0) {
                        this.guards[0].aiState = 1;
                        this.guards[0].setState(0);
                        this.guards[0].setHealth(10000);
                        this.phase = 10;
                    }
                    if (this.phase == 10 && this.guards[0].aiState == 1 && this.guards[0].getPosX() >= this.triggerXs[17] && this.guards[0].getPosX() >= this.triggerXs[18]) {
                        this.guards[0].aiState = 21;
                        this.phase = 11;
                        this.doors[26].setOpen(true);
                        this.doors[27].setOpen(true);
                        this.guards[0].setHealth(1000);
                        this.guards[0].setStamina(1000);
                    }
                    if (this.phase == 11 && this.guards[0].getHealth() <= 0) {
                        this.guards[0].aiState = 14;
                        this.phase = 12;
                        MusicPlayer.vibrate(1000);
                    }
                }
                if (GameScreen.zone == 4 || GameScreen.zone == 7) {
                    // Zones 4 and 7: on row 2, dialog 14 fires once while psycho is neither
                    // finished nor dying, the condition on door 11's position holding whenever the
                    // player is not exactly at its X + 10.
                    if (!this.eventFlags[11] && (this.player.getPosX() > this.doors[11].getX() + 10 || this.player.getPosX() < this.doors[11].getX() + 10) && this.cameraRow == 2
                            && !this.psycho.finished && !this.psycho.dying) {
                        this.eventFlags[11] = true;
                        this.dialogView.loadPage(14);
                        this.setState(6);
                        this.pendingEvent = 14;
                    }
                    // On row 3 between triggerXs[21] and [22], dialog 21 fires once; it leads on
                    // to dialog 22 (thimbles) or 23.
                    if (!this.eventFlags[16] && this.player.getPosX() > this.triggerXs[21] && this.player.getPosX() <= this.triggerXs[22] && this.cameraRow == 3) {
                        this.eventFlags[16] = true;
                        this.dialogView.loadPage(21);
                        this.setState(6);
                        this.pendingEvent = 21;
                    }
                    // On row 2 between triggerXs[19] and [20], dialog 16 fires once, marks diary
                    // entry 2 and shows the doctor.
                    if (!this.eventFlags[12] && this.player.getPosX() > this.triggerXs[19] && this.player.getPosX() <= this.triggerXs[20] && this.cameraRow == 2 && !this.doctor.finished) {
                        this.eventFlags[12] = true;
                        this.dialogView.loadPage(16);
                        this.setState(6);
                        this.pendingEvent = 16;
                        this.diary.setState(2, 1);
                        this.doctor.visible = true;
                    }
                }
                // Zone 1 ends once prisoner 0 is finished in aiState 15 and the diary reports
                // complete; the diary is then shown.
                if (this.prisoners[0].aiState == 15 && this.prisoners[0].finished) {
                    this.npcs[4].setEffectId(5);
                    this.diary.setState(0, 1);
                    if (this.diary.isComplete()) {
                        this.diary.loadPage(2);
                        this.advanceZone();
                        this.setState(8);
                        return;
                    }
                }
                return;
            }
            case 3: {
                // Runs every update while in state 3; render's state 3 moves to gameplay once
                // ready is set.
                this.loadZone(false);
                return;
            }
            case 6: {
                // handleKey returns a result code: 1 to 5 only need a redraw, 6 closes the page, 7
                // to 9 lead to different follow-ups per pendingEvent. Follow-ups either return to
                // gameplay or load the next page and stay in state 6.
                switch (this.dialogView.handleKey(this.lastKey)) {
                    case 1:
                    case 2:
                    case 3: {
                        this.renderEnabled = true;
                        break;
                    }
                    case 4:
                    case 5: {
                        this.renderEnabled = true;
                        break;
                    }
                    case 6: {
                        this.renderEnabled = true;
                        this.setState(2);
                        if (this.pendingEvent == 0) {
                            this.prisoners[0].aiState = 12;
                            break;
                        }
                        // Closing dialog 2 grants weapon 1 and ticks diary entry 1; a completed
                        // diary moves to zone 2 and shows it.
                        if (this.pendingEvent == 2) {
                            this.player.setWeapon(1);
                            this.player.ownedWeapons[1] = true;
                            this.diary.setState(1, 1);
                            if (this.diary.isComplete()) {
                                this.advanceZone();
                                this.setState(8);
                            }
                            break;
                        }
                        // Closing dialog 7 goes back to dialog 6, so the two pages can alternate
                        // until another result is chosen.
                        if (this.pendingEvent == 7) {
                            this.pendingEvent = 6;
                            this.dialogView.loadPage(6);
                            this.renderEnabled = true;
                            this.setState(6);
                            break;
                        }
                        // Closing dialog 8 opens door 0 and shows diary page 4.
                        if (this.pendingEvent == 8) {
                            this.renderEnabled = true;
                            this.diary.loadPage(4);
                            this.doors[0].setOpen(true);
                            this.setState(8);
                            break;
                        }
                        if (this.pendingEvent == 10) {
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        if (this.pendingEvent == 11) {
                            this.renderEnabled = true;
                            this.diary.loadPage(8);
                            this.setState(8);
                            break;
                        }
                        if (this.pendingEvent == 12) {
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        // Closing dialog 3 fades the player to the door linked from door 0 and
                        // places the boss 20 px left of door 1 at door-exit height.
                        if (this.pendingEvent == 3) {
                            this.targetX = this.doors[this.doors[0].getSlot()].getX() + 10;
                            this.targetY = this.doors[this.doors[0].getSlot()].getY() + Door.getHeight() + 17;
                            this.targetCol = this.doors[this.doors[0].getSlot()].getX() / 176;
                            this.targetRow = this.doors[this.doors[0].getSlot()].getY() / 224;
                            this.nextState = 2;
                            this.setState(9);
                            this.startFade(false);
                            this.renderEnabled = true;
                            this.boss.setPosition(this.doors[1].getX() - 20, this.doors[1].getY() + Door.getHeight() + 17);
                            this.player.setState(0);
                            break;
                        }
                        if (this.pendingEvent == 5) {
                            this.boss.aiState = 12;
                            break;
                        }
                        if (this.pendingEvent == 15) {
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        // Closing dialog 17 re-enables the player and applies boost 150.
                        if (this.pendingEvent == 17) {
                            this.player.enabled = true;
                            this.player.setBoost(150, true);
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        // Closing dialog 20 starts cut-scene stage 4 through state 11.
                        if (this.pendingEvent == 20) {
                            this.pendingStage = 4;
                            this.setState(11);
                            this.player.actionState = 0;
                            this.player.setAnim(0);
                            this.renderEnabled = true;
                            break;
                        }
                        // Closing dialog 22 starts an in-game thimbles round, which returns to
                        // gameplay.
                        if (this.pendingEvent == 22) {
                            this.renderEnabled = true;
                            this.startThimbles(false);
                            break;
                        }
                        if (this.pendingEvent == 23) {
                            this.renderEnabled = true;
                            this.setState(2);
                        }
                        break;
                    }
                    case 7: {
                        // Result 7 for dialog 1 provokes prisoners 3 and 5 without starting the
                        // strike counter.
                        if (this.pendingEvent == 1) {
                            this.prisoners[3].aiState = 12;
                            this.prisoners[5].aiState = 12;
                            this.waitingSwitch = false;
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        // Result 7 for dialog 6 provokes the unfinished prisoners 3 and 5, sets
                        // pahan's phase and shows diary page 4 with entry 1 at -1.
                        if (this.pendingEvent == 6) {
                            if (!this.prisoners[3].finished) {
                                this.prisoners[3].aiState = 12;
                            }
                            if (!this.prisoners[5].finished) {
                                this.prisoners[5].aiState = 12;
                            }
                            this.pahan.phase = 1;
                            this.renderEnabled = true;
                            this.diary.loadPage(4);
                            this.diary.setState(1, -1);
                            this.setState(2);
                            break;
                        }
                        if (this.pendingEvent == 9) {
                            this.prisoners[10].aiState = 12;
                            this.renderEnabled = true;
                            this.setState(2);
                            this.phase = 4;
                            break;
                        }
                        if (this.pendingEvent == 13) {
                            if (!this.prisoners[3].finished) {
                                this.prisoners[3].aiState = 12;
                            }
                            if (!this.prisoners[5].finished) {
                                this.prisoners[5].aiState = 12;
                            }
                            this.pahan.phase = 1;
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        // Result 7 for dialog 14 disarms the player to weapon 0 and chains to
                        // dialog 15 while psycho starts its defeat sequence.
                        if (this.pendingEvent == 14) {
                            this.player.setWeapon(0);
                            this.pendingEvent = 15;
                            this.dialogView.loadPage(15);
                            this.renderEnabled = true;
                            this.setState(6);
                            this.psycho.startDefeat();
                            this.psycho.phase = 4;
                            this.psycho.setStrip(3);
                            break;
                        }
                        if (this.pendingEvent == 16) {
                            this.player.actionState = 6;
                            this.setState(2);
                            this.renderEnabled = true;
                            this.diary.setState(3, -1);
                            break;
                        }
                        // Result 7 for dialog 18 sets guard 1's health to 0, opens doors 20, 21,
                        // 24 and 25 and pre-toggles gates 0 and 1.
                        if (this.pendingEvent == 18) {
                            this.player.actionState = 6;
                            this.player.setState(0);
                            this.guards[1].aiState = 0;
                            this.guards[1].setHealth(0);
                            this.diary.setState(1, 1);
                            this.doors[20].setOpen(true);
                            this.doors[21].setOpen(true);
                            this.doors[24].setOpen(true);
                            this.doors[25].setOpen(true);
                            this.gates[0].toggled = true;
                            this.gates[1].toggled = true;
                            this.setState(2);
                            this.renderEnabled = true;
                            this.diary.setState(1, -1);
                            break;
                        }
                        // Result 7 for dialog 19 crouches the player and sends guard 0 off in
                        // aiState 1 while guards 2 and 3 are provoked.
                        if (this.pendingEvent == 19) {
                            this.player.crouching = true;
                            this.player.actionState = 6;
                            this.player.setState(0);
                            this.guards[0].aiState = 1;
                            this.guards[0].setState(0);
                            this.guards[2].aiState = 12;
                            this.guards[3].aiState = 12;
                            this.setState(2);
                            this.renderEnabled = true;
                        }
                        if (this.pendingEvent == 21) {
                            this.pendingEvent = 22;
                            this.dialogView.loadPage(22);
                            this.renderEnabled = true;
                            this.setState(6);
                        }
                        break;
                    }
                    case 8: {
                        // Result 8 for dialog 1 also starts waitingSwitch with counter 0, so four
                        // prisoner strikes re-arm dialog 1.
                        if (this.pendingEvent == 1) {
                            this.prisoners[3].aiState = 12;
                            this.prisoners[5].aiState = 12;
                            this.waitingSwitch = true;
                            this.counter = 0;
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        if (this.pendingEvent == 6) {
                            this.pendingEvent = 7;
                            this.dialogView.loadPage(7);
                            this.renderEnabled = true;
                            this.setState(6);
                            break;
                        }
                        // Result 8 for dialog 9 moves prisoner 10 to aiState 21 and chains to
                        // dialog 10.
                        if (this.pendingEvent == 9) {
                            this.prisoners[10].counter = 0;
                            this.prisoners[10].aiState = 21;
                            this.pendingEvent = 10;
                            this.dialogView.loadPage(10);
                            this.renderEnabled = true;
                            this.setState(6);
                            this.phase = 4;
                            break;
                        }
                        if (this.pendingEvent == 13) {
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        if (this.pendingEvent == 14) {
                            this.renderEnabled = true;
                            this.psycho.beginSequence(4, 3);
                            this.setState(2);
                            break;
                        }
                        if (this.pendingEvent == 16) {
                            this.doctor.stage = 3;
                            this.setState(2);
                            this.renderEnabled = true;
                            break;
                        }
                        // Result 8 for dialog 18 starts cut-scene stage 2 through state 11.
                        if (this.pendingEvent == 18) {
                            this.pendingStage = 2;
                            this.renderEnabled = true;
                            this.setState(11);
                        }
                        if (this.pendingEvent == 19) {
                            this.player.setState(0);
                            this.guards[0].aiState = 1;
                            this.guards[0].setState(0);
                            this.guards[2].aiState = 1;
                            this.guards[2].setState(0);
                            this.guards[3].aiState = 12;
                            this.setState(2);
                            this.renderEnabled = true;
                        }
                        if (this.pendingEvent == 21) {
                            this.pendingEvent = 23;
                            this.dialogView.loadPage(23);
                            this.renderEnabled = true;
                            this.setState(6);
                        }
                        break;
                    }
                    case 9: {
                        // Result 9 for dialog 1 chains to dialog 2.
                        if (this.pendingEvent == 1) {
                            this.pendingEvent = 2;
                            this.dialogView.loadPage(2);
                            this.renderEnabled = true;
                            this.setState(6);
                            break;
                        }
                        // Result 9 for dialog 6 chains to dialog 8 and opens doors 0, 1 and 9 at
                        // once.
                        if (this.pendingEvent == 6) {
                            this.pendingEvent = 8;
                            this.dialogView.loadPage(8);
                            this.renderEnabled = true;
                            this.setState(6);
                            this.doors[0].setOpen(true);
                            this.doors[1].setOpen(true);
                            this.doors[9].setOpen(true);
                            this.prisoners[10].flags[1] = true;
                            break;
                        }
                        if (this.pendingEvent == 9) {
                            this.pendingEvent = 11;
                            this.dialogView.loadPage(11);
                            this.renderEnabled = true;
                            this.setState(6);
                            this.phase = 4;
                            break;
                        }
                        if (this.pendingEvent == 13) {
                            if (!this.prisoners[3].finished) {
                                this.prisoners[3].aiState = 12;
                            }
                            if (!this.prisoners[5].finished) {
                                this.prisoners[5].aiState = 12;
                            }
                            this.pahan.phase = 1;
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        if (this.pendingEvent == 14) {
                            break;
                        }
                        if (this.pendingEvent == 16) {
                            this.pendingEvent = 17;
                            this.dialogView.loadPage(17);
                            this.renderEnabled = true;
                            this.setState(6);
                            this.diary.setState(3, 1);
                            break;
                        }
                        // Result 9 for dialog 18 keeps guard 1 alive with 1000 health, opens door
                        // 23, pre-toggles gates 0 and 1, and ends in state 11 for cut-scene stage
                        // 3; the earlier setState(2) is overridden.
                        if (this.pendingEvent == 18) {
                            this.player.enabled = true;
                            this.guards[1].aiState = 0;
                            this.guards[1].setHealth(1000);
                            this.guards[1].setState(2);
                            this.guards[1].aiState = 1;
                            this.diary.setState(1, 1);
                            this.doors[22].sprite.setPhase(2);
                            this.doors[23].setOpen(true);
                            this.gates[0].toggled = true;
                            this.gates[1].toggled = true;
                            this.setState(2);
                            this.renderEnabled = true;
                            this.pendingStage = 3;
                            this.renderEnabled = true;
                            this.setState(11);
                        }
                        if (this.pendingEvent == 19) {
                            this.player.setState(0);
                            this.guards[0].aiState = 1;
                            this.guards[0].setState(0);
                            this.guards[2].aiState = 12;
                            this.guards[3].aiState = 12;
                            this.setState(2);
                            this.renderEnabled = true;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Every dialog key is consumed here, so one press advances once.
                this.lastKey = -16;
                return;
            }
            case 10: {
                // Counts updates spent in state 10 since state 11 or subPhase 4 reset it.
                this.stageTick++;
                // Stage 4: psycho plays out on its own until its phase reaches -1, then a fade
                // with no move returns to gameplay.
                if (this.pendingStage == 4) {
                    this.psycho.update(this.cameraCol, this.cameraRow, 1, 1, true, false);
                    if (this.psycho.phase == -1) {
                        this.targetCol = this.cameraCol;
                        this.targetRow = this.cameraRow;
                        this.targetX = this.player.getPosX();
                        this.targetY = this.player.getPosY();
                        this.startFade(false);
                        this.setState(9);
                        this.nextState = 2;
                        return;
                    }
                    return;
                }
                // Stage 3: guard 1 walks right. Its AI only runs after a fade completes, so it
                // does not move while the screen is dark.
                if (this.pendingStage == 3) {
                    if (this.fadeProgress >= 100) {
                        this.guards[1].updateAi(this.cameraCol, this.cameraRow, this.player.getPosX(), false);
                    }
                    // Reaching 10 px before the end of its column (X 342 in column 1, since 2 x
                    // 176 - 10 = 342) moves guard 1 to door 21 and fades to it, continuing in
                    // subPhase 3.
                    if (this.subPhase == 1 && this.guards[1].getPosX() >= (this.guards[1].getPosX() / 176 + 1) * 176 - 10) {
                        this.subPhase = 3;
                        this.targetX = this.player.getPosX();
                        this.targetY = this.player.getPosY();
                        this.doors[20].setOpen(true);
                        this.doors[21].setOpen(true);
                        this.guards[1].setPosX(this.doors[21].getX() + 10);
                        this.guards[1].setState(0);
                        this.targetCol = this.guards[1].getPosX() / 176;
                        this.targetRow = this.cameraRow;
                        this.tileMap.setCamera(this.targetCol, this.targetRow);
                        this.startFade(false);
                        this.setState(9);
                        this.nextState = 10;
                    }
                    if (this.subPhase == 3) {
                        // In the last 9 px of its column (342 to 350 in column 1) guard 1 hops 10
                        // px into the next column (362) and the camera follows; at triggerXs[11]
                        // it stops and subPhase 4 begins.
                        if (this.guards[1].getPosX() >= (this.guards[1].getPosX() / 176 + 1) * 176 - 10
                                && this.guards[1].getPosX() <= (this.guards[1].getPosX() / 176 + 1) * 176 - 2) {
                            this.guards[1].setPosX((this.guards[1].getPosX() / 176 + 1) * 176 + 10);
                            this.cameraCol++;
                            this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                        }
                        if (this.guards[1].getPosX() >= this.triggerXs[11]) {
                            this.guards[1].aiState = 0;
                            this.stageTick = 0;
                            this.subPhase = 4;
                        }
                    }
                    // subPhase 4 timeline: track 4 plays; at tick 5 traps show, guard 1 moves and
                    // doors 24 and 25 open; passing door 24 + 5 sends guard 1 back to spawn row
                    // 5's X; tick 10 brings guard 17; after tick 100 guards 18 and 19 appear and a
                    // fade returns to the player.
                    if (this.subPhase == 4) {
                        GameScreen.music.playTrack(true, 4, false);
                        if (this.stageTick == 5) {
                            Sprite.fireMode = 1;
                            this.guards[1].aiState = 1;
                            this.doors[24].setOpen(true);
                            this.doors[25].setOpen(true);
                        }
                        if (this.guards[1].getPosX() >= this.doors[24].getX() + 5) {
                            this.guards[1].setPosX(this.guardSpawns[5][0]);
                            this.guards[1].setHealth(200);
                            this.guards[1].setStamina(200);
                            this.guards[1].reset();
                        }
                        if (this.stageTick == 10) {
                            this.guards[17].reset();
                            this.guards[17].setHealth(300);
                            this.guards[17].setStamina(300);
                            this.guards[17].setPosition(this.guardSpawns[17][0], this.guardSpawns[17][1]);
                            this.guards[17].setState(2);
                        }
                        if (this.stageTick > 100) {
                            this.guards[1].setPosX(this.guardSpawns[5][0]);
                            this.guards[1].setHealth(200);
                            this.guards[1].setStamina(200);
                            this.guards[1].reset();
                            this.guards[18].reset();
                            this.guards[18].setHealth(200);
                            this.guards[18].setStamina(200);
                            this.guards[18].setPosition(this.guardSpawns[18][0], this.guardSpawns[18][1]);
                            this.guards[18].setState(0);
                            this.guards[19].reset();
                            this.guards[19].setHealth(200);
                            this.guards[19].setStamina(200);
                            this.guards[19].setPosition(this.guardSpawns[19][0], this.guardSpawns[19][1]);
                            this.guards[19].setState(0);
                            this.targetCol = this.player.getPosX() / 176;
                            this.targetRow = this.cameraRow;
                            this.targetX = this.player.getPosX();
                            this.targetY = this.player.getPosY();
                            this.tileMap.setCamera(this.targetCol, this.targetRow);
                            this.startFade(false);
                            this.setState(9);
                            this.nextState = 2;
                            this.renderEnabled = true;
                            return;
                        }
                    }
                    return;
                }
                // Stage 2: guard 1 first walks left towards door 22, toggling gates it crosses,
                // then the walk continues as in stage 3.
                if (this.pendingStage == 2) {
                    if (this.fadeProgress >= 100) {
                        this.guards[1].updateAi(this.cameraCol, this.cameraRow, this.player.getPosX(), false);
                    }
                    // Between one and two door widths right of door 22, doors 22 and 23 open ahead
                    // of the guard.
                    if (this.guards[1].getPosX() <= this.doors[22].getX() + 2 * this.doors[22].getWidth() && this.guards[1].getPosX() >= this.doors[22].getX() + this.doors[22].getWidth()) {
                        this.doors[22].setOpen(true);
                        this.doors[23].setOpen(true);
                    }
                    // At door 22 the guard is moved past door 23 facing state 0 and the view fades
                    // to it; subPhase 2 then waits for the gates.
                    if (this.guards[1].getPosX() <= this.doors[22].getX() + this.doors[22].getWidth()) {
                        this.guards[1].setPosX(this.doors[23].getX() + this.doors[23].getWidth());
                        this.guards[1].setState(0);
                        this.targetCol = this.guards[1].getPosX() / 176;
                        this.targetRow = this.player.getPosY() / 224;
                        this.targetX = this.doors[23].getX() + 10;
                        this.targetY = this.player.getPosY();
                        this.tileMap.setCamera(this.targetCol, this.targetRow);
                        this.startFade(false);
                        this.setState(9);
                        this.nextState = 10;
                        this.subPhase = 2;
                    }
                    for (int idx = 0; idx < this.gateCount; ++idx) {
                        // A gate the guard's box overlaps horizontally becomes toggled, which
                        // later lets the player take its effect.
                        if (this.gates[idx].touching && !this.gates[idx].toggled && !this.gates[idx].enabled
                                && RectCollision.overlaps(this.guards[1].getPosX(), this.guards[1].getPosY(), this.guards[1].getWidth(), this.guards[1].getHeight(), this.gates[idx].getPosX(), this.guards[1].getPosY(), 15, this.guards[1].getHeight())) {
                            this.gates[idx].toggled = true;
                            GameScreen.music.playTrack(true, 10, true);
                        }
                    }
                    if (this.subPhase == 2) {
                        // With all three gates toggled the guard turns to state 2 and, back at
                        // door 23, is moved to door 21 for the subPhase 3 walk.
                        int toggledCount = 0;
                        for (int idx = 0; idx < this.gateCount; ++idx) {
                            if (this.gates[idx].toggled) {
                                toggledCount++;
                            }
                        }
                        if (toggledCount == 3 && this.guards[1].getState() == 0) {
                            this.guards[1].setState(2);
                        }
                        if (toggledCount == 3 && this.guards[1].getPosX() <= this.doors[23].getX() + this.doors[23].getWidth()) {
                            this.subPhase = 3;
                            this.targetX = this.player.getPosX();
                            this.targetY = this.player.getPosY();
                            this.doors[20].setOpen(true);
                            this.doors[21].setOpen(true);
                            this.targetCol = this.doors[21].getX() / 176;
                            this.targetRow = this.cameraRow;
                            this.guards[1].setPosX(this.doors[21].getX() + 10);
                            this.guards[1].setState(0);
                            this.tileMap.setCamera(this.targetCol, this.targetRow);
                            this.startFade(false);
                            this.setState(9);
                            this.nextState = 10;
                        }
                    }
                    if (this.subPhase == 3) {
                        if (this.guards[1].getPosX() >= (this.guards[1].getPosX() / 176 + 1) * 176 - 10
                                && this.guards[1].getPosX() <= (this.guards[1].getPosX() / 176 + 1) * 176 - 2) {
                            this.guards[1].setPosX((this.guards[1].getPosX() / 176 + 1) * 176 + 10);
                            this.cameraCol++;
                            this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                        }
                        if (this.guards[1].getPosX() >= this.triggerXs[11]) {
                            this.guards[1].aiState = 0;
                            this.stageTick = 0;
                            this.subPhase = 4;
                        }
                    }
                    if (this.subPhase == 4) {
                        GameScreen.music.playTrack(true, 4, false);
                        if (this.stageTick == 5) {
                            Sprite.fireMode = 1;
                            this.guards[1].aiState = 1;
                            this.doors[24].setOpen(true);
                            this.doors[25].setOpen(true);
                        }
                        if (this.guards[1].getPosX() >= this.doors[24].getX() + 5) {
                            this.guards[1].setPosX(this.guardSpawns[5][0]);
                            this.guards[1].setHealth(200);
                            this.guards[1].setStamina(200);
                            this.guards[1].reset();
                        }
                        if (this.stageTick == 10) {
                            this.guards[17].reset();
                            this.guards[17].setHealth(300);
                            this.guards[17].setStamina(300);
                            this.guards[17].setPosition(this.guardSpawns[17][0], this.guardSpawns[17][1]);
                            this.guards[17].setState(2);
                        }
                        if (this.stageTick > 100) {
                            this.guards[1].setPosX(this.guardSpawns[5][0]);
                            this.guards[1].setHealth(200);
                            this.guards[1].setStamina(200);
                            this.guards[1].reset();
                            this.guards[18].reset();
                            this.guards[18].setHealth(200);
                            this.guards[18].setStamina(200);
                            this.guards[18].setPosition(this.guardSpawns[18][0], this.guardSpawns[18][1]);
                            this.guards[18].setState(0);
                            this.guards[19].reset();
                            this.guards[19].setHealth(200);
                            this.guards[19].setStamina(200);
                            this.guards[19].setPosition(this.guardSpawns[19][0], this.guardSpawns[19][1]);
                            this.guards[19].setState(0);
                            this.targetCol = this.player.getPosX() / 176;
                            this.targetRow = this.cameraRow;
                            this.targetX = this.player.getPosX();
                            this.targetY = this.player.getPosY();
                            this.tileMap.setCamera(this.targetCol, this.targetRow);
                            this.startFade(false);
                            this.setState(9);
                            this.nextState = 2;
                            this.renderEnabled = true;
                            return;
                        }
                    }
                    return;
                }
                // Stage 1 timeline: prisoners 11, 13, 15 and 17 leave door 4 at ticks 100, 120,
                // 170 and 190; 12, 14, 16 and 18 leave door 5 at 110, 150, 180 and 200, each 10 px
                // right and 22 px below the door with 1000 health.
                if (this.pendingStage == 1) {
                    GameScreen.music.playTrack(true, 4, false);
                    if (this.stageTick == 100) {
                        this.prisoners[11].setPosition(this.doors[4].getX() + 10, this.doors[4].getY() + 22);
                        this.prisoners[11].setState(0);
                        this.prisoners[11].aiState = 22;
                        this.prisoners[11].health = 1000;
                    }
                    if (this.stageTick == 110) {
                        this.prisoners[12].setPosition(this.doors[5].getX() + 10, this.doors[5].getY() + 22);
                        this.prisoners[12].setState(0);
                        this.prisoners[12].aiState = 22;
                        this.prisoners[12].setType(1);
                        this.prisoners[12].health = 1000;
                    }
                    if (this.stageTick == 120) {
                        this.prisoners[13].setPosition(this.doors[4].getX() + 10, this.doors[4].getY() + 22);
                        this.prisoners[13].setState(0);
                        this.prisoners[13].aiState = 22;
                        this.prisoners[13].health = 1000;
                    }
                    if (this.stageTick == 150) {
                        this.prisoners[14].setPosition(this.doors[5].getX() + 10, this.doors[5].getY() + 22);
                        this.prisoners[14].setState(0);
                        this.prisoners[14].aiState = 22;
                        this.prisoners[14].health = 1000;
                    }
                    if (this.stageTick == 170) {
                        this.prisoners[15].setPosition(this.doors[4].getX() + 10, this.doors[4].getY() + 22);
                        this.prisoners[15].setType(1);
                        this.prisoners[15].setState(0);
                        this.prisoners[15].aiState = 22;
                        this.prisoners[15].health = 1000;
                    }
                    if (this.stageTick == 180) {
                        this.prisoners[16].setPosition(this.doors[5].getX() + 10, this.doors[5].getY() + 22);
                        this.prisoners[16].setType(1);
                        this.prisoners[16].setState(0);
                        this.prisoners[16].aiState = 22;
                        this.prisoners[16].health = 1000;
                    }
                    if (this.stageTick == 190) {
                        this.prisoners[17].setPosition(this.doors[4].getX() + 10, this.doors[4].getY() + 22);
                        this.prisoners[17].setType(1);
                        this.prisoners[17].setState(0);
                        this.prisoners[17].aiState = 22;
                        this.prisoners[17].health = 1000;
                    }
                    if (this.stageTick == 200) {
                        this.prisoners[18].setPosition(this.doors[5].getX() + 10, this.doors[5].getY() + 22);
                        this.prisoners[18].setState(0);
                        this.prisoners[18].aiState = 22;
                        this.prisoners[18].health = 1000;
                    }
                    // Prisoners from 11 are updated with a dummy player point and dying set true,
                    // so they play out without reacting to the player.
                    for (int idx = 11; idx < this.prisonerCount; ++idx) {
                        this.prisoners[idx].update(this.cameraCol, this.cameraRow, -1, -1, true, false);
                    }
                    // At tick 250 the view returns to the target cell, a fade starts and the zone
                    // advances; zone 3 continues that fade through state 9.
                    if (this.stageTick == 250) {
                        this.player.setAnim(3);
                        this.tileMap.setCamera(this.targetCol, this.targetRow);
                        this.stageTick = 0;
                        this.startFade(false);
                        this.renderEnabled = true;
                        this.advanceZone();
                        return;
                    }
                }
                return;
            }
            case 11: {
                // Sets up the pending cut-scene and resets stageTick; stages 2, 3 and 4 switch
                // straight to state 10, stage 1 fades in first.
                this.stageTick = 0;
                if (this.pendingStage == 1) {
                    // Stage 1 centres the view on door 4's column in row 0 and turns trap drawing
                    // on.
                    this.player.enabled = false;
                    this.cameraCol = this.doors[4].getX() / 176;
                    this.cameraRow = 0;
                    this.targetCol = this.cameraCol;
                    this.targetRow = 0;
                    this.targetX = this.player.getPosX();
                    this.targetY = this.player.getPosY();
                    this.tileMap.setCamera(this.cameraCol, this.cameraRow);
                    this.startFade(false);
                    this.renderEnabled = true;
                    this.setState(9);
                    Sprite.fireMode = 1;
                    this.nextState = 10;
                    return;
                }
                // Stage 2 sends guard 1 off in state 2 with 1000 health; the player is stopped and
                // given one empty update.
                if (this.pendingStage == 2) {
                    this.guards[1].setState(2);
                    this.guards[1].aiState = 1;
                    this.guards[1].setHealth(1000);
                    this.player.actionState = 0;
                    this.player.update(-16);
                    this.setState(10);
                    this.renderEnabled = true;
                    this.subPhase = 1;
                    return;
                }
                // Stage 3 is the same set-up with guard 1 in state 0.
                if (this.pendingStage == 3) {
                    this.guards[1].setState(0);
                    this.guards[1].aiState = 1;
                    this.guards[1].setHealth(1000);
                    this.player.actionState = 0;
                    this.player.update(-16);
                    this.setState(10);
                    this.renderEnabled = true;
                    this.subPhase = 1;
                    return;
                }
                if (this.pendingStage == 4) {
                    this.psycho.phase = 3;
                    this.setState(10);
                    this.renderEnabled = true;
                    return;
                }
                return;
            }
            case 18: {
                // thimbles.handleKey returns 0 for a redraw, 1 for a win and 2 for a loss; any
                // other result leaves the round running.
                switch (this.thimbles.handleKey(this.lastKey)) {
                    case 0: {
                        this.renderEnabled = true;
                        this.setState(19);
                        break;
                    }
                    case 1: {
                        this.thimblesPlaying = false;
                        // Only the first win pays out: energy at or below 50 is raised to 50,
                        // thimblesWon and menu item 3's flag are set and saved.
                        if (!this.thimblesWon) {
                            if (this.player.getEnergy() <= 50) {
                                this.player.setEnergy(50);
                            }
                            this.thimblesWon = true;
                            this.menu.setSelected(3, true);
                            this.saveSettings();
                        }
                        if (!this.thimblesFromMenu) {
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        this.renderEnabled = true;
                        this.setState(5);
                        break;
                    }
                    case 2: {
                        this.thimblesPlaying = false;
                        // A loss in-game costs the player 20 health; a loss from the menu has no
                        // cost.
                        if (!this.thimblesFromMenu) {
                            this.player.takeDamage(20, false);
                            this.renderEnabled = true;
                            this.setState(2);
                            break;
                        }
                        this.renderEnabled = true;
                        this.setState(5);
                        break;
                    }
                    default:
                        break;
                }
                this.lastKey = -16;
                return;
            }
            default:
                return;
		}
    }

	@Override
	public final void onStop() {
		// Releases audio only if the loader created it, and saves only once the player exists.
		if (GameScreen.music != null) {
			GameScreen.music.releasePlayers();
		}
		if (this.player != null) {
			this.saveSettings();
		}
	}

	private void startFade(final boolean fadeIn) {
        // Starts a fade from 0; render() advances it by 3 each drawn frame. fadeIn false closes
        // the screen to black, true opens it.
        this.fadeIn = fadeIn;
        this.fadeProgress = 0;
        this.fading = true;
    }

    /**
     * Draws four black borders growing with progress; for an opening fade progress is inverted. At
     * 40 %: 176 x 40 / 2 / 100 = 35 px sides and 220 x 40 / 2 / 100 = 44, times 125 (22000 / 176)
     * / 100, gives 55 px top and bottom. At 100 % the 88 and 137 px borders cover the screen.
     */
    private void drawFade(final Graphics graphics, int progress, final boolean fadeIn) {
        if (fadeIn) {
            progress = 100 - progress;
        }
        final int borderX = this.getWidth() * progress / 2 / 100;
        final int borderY = this.getHeight() * progress / 2 / 100 * (this.getHeight() * 100 / this.getWidth()) / 100;
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), borderY);
        graphics.fillRect(0, this.getHeight() - borderY, this.getWidth(), borderY);
        graphics.fillRect(0, 0, borderX, this.getHeight());
        graphics.fillRect(this.getWidth() - borderX, 0, borderX, this.getHeight());
    }

    @Override
    public final void render(final Graphics graphics) {
        
      // Draws the current state. Several cases also move the state on after drawing, pairing a
      // draw state with an input state (5 to 1, 8 to 7, 17 to 16, 19 to 18).
      switch (this.state) {
      	case 0: {
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 220);
            if (this.logoImage != null ) {
                // Logos taller than 100 px draw from the top-left corner; smaller ones are centred
                // on (88, 110). The bar along the bottom 20 px is loadProgress percent of 176
                // wide, so 70 gives 123 px.
                graphics.drawImage(this.logoImage, (this.logoImage.getHeight() > 100) ? 0 : (88 - this.logoImage.getWidth() / 2), (this.logoImage.getHeight() > 100) ? 0 : (110 - this.logoImage.getHeight() / 2), 0);
            }
            graphics.setColor(65280);
            graphics.fillRect(0, 200, this.loadProgress * 176 / 100, 20);
            return;
        }
      	case -2: {
      		// Clears the screen once and opens the menu.
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 220);
      		this.setState(5);
      		return;
      	}
      	case -3: {
      		// White background with the current splash centred; once the second splash has loaded,
      		// it is dropped after this single draw.
      		graphics.setColor(16777215);
      		graphics.fillRect(0, 0, 176, 220);
      		if (this.splashImage != null || this.splashLoaded) {
      			graphics.drawImage(this.splashImage, 88 - this.splashImage.getWidth() / 2, 110 - this.splashImage.getHeight() / 2, 0);
            }
            if (this.splashLoaded) {
                this.splashImage = null;
            }
            System.gc();
            this.setState(-4);
            return;
        }
      	case 3: {
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 220);
      		graphics.setColor(16777215);
      		// When loadZone has finished, the completion text is drawn and gameplay begins;
      		// otherwise a waiting message and a 40 ms sleep.
      		if (this.ready) {
      			FontRenderer.drawText(graphics, "старт", 10, 3 * this.getHeight() / 4);
      			FontRenderer.drawText(graphics, "Загрузка: завершено", this.getWidth() / 2 - 40, this.getHeight() / 2);
      			this.setState(2);
      			return;
      		}
      		FontRenderer.drawText(graphics, "Загрузка: ...", this.getWidth() / 2 - 20, this.getHeight() / 2);
      		try {
      			Thread.sleep(40L);
      			return;
      		}catch (Exception ex) {
      			return;
      		}
        }
      	case 2: {
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 220);
      		// Draw order: tiles, destructibles, doors, traps only when fireMode is 1, pickups,
      		// bonuses, ladders, gates, blocks, then the HUD strip, actors, player, spikes, lights,
      		// overlay and fade on top.
      		this.tileMap.paint(graphics);
      		int idx;
      		for (idx = 0; idx < this.destructibleCount; ++idx) {
      			this.destructibles[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.doorCount; ++idx) {
      			this.doors[idx].paint(graphics, this.cameraCol, this.cameraRow);
      		}
      		if (Sprite.fireMode == 1) {
      			for (idx = 0; idx < this.trapCount; ++idx) {
      				this.traps[idx].draw(graphics, this.cameraCol, this.cameraRow);
      			}
      		}
      		for (idx = 0; idx < this.healthPickupCount; ++idx) {
      			this.healthPickups[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.energyPickupCount; ++idx) {
      			this.energyPickups[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.bonusCount; ++idx) {
      			this.bonuses[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.ladderCount; ++idx) {
      			this.ladders[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.gateCount; ++idx) {
      			this.gates[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.blockCount; ++idx) {
      			this.blocks[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 17);
      		// The health frame is maxHealth / 2 + 6 tall under the 17-pixel strip: max 100 gives
      		// 56. The fill is health / 2 tall, growing up from Y 70 in that case; above 50 px
      		// (health over 101) the top part takes a second colour, for example health 140 gives
      		// 70 px with the top 20 recoloured.
      		final int healthBarHeight = this.player.getMaxHealth() / 2 + 6;
      		graphics.fillRect(0, 17, 11, healthBarHeight - 2);
      		graphics.fillRect(1, 17 + healthBarHeight - 2, 9, 1);
      		graphics.fillRect(2, 17 + healthBarHeight - 1, 7, 1);
      		graphics.setColor(16777215);
      		graphics.drawLine(1, 19, 1, 17 + healthBarHeight - 3);
      		graphics.drawLine(9, 19, 9, 17 + healthBarHeight - 3);
      		graphics.drawLine(2, 18, 8, 18);
      		graphics.drawLine(2, 17 + healthBarHeight - 2, 8, 17 + healthBarHeight - 2);
      		final int healthHeight;
      		if ((healthHeight = this.player.getHealth() / 2) > 0) {
      			graphics.setColor(16711680);
      			graphics.fillRect(3, 17 + healthBarHeight - 3 - healthHeight, 5, healthHeight);
      			if (healthHeight > 50) {
      				graphics.setColor(16187636);
      				graphics.fillRect(3, 17 + healthBarHeight - 3 - healthHeight, 5, healthHeight - 50);
      			}
      		}
      		int iconCount = 0;
      		// Owned weapons are drawn right to left, icon i taken from hudImage at X i x 15. The
      		// n-th drawn icon lands at 176 - (n + 1) x 16 - 2: 158, then 142. The selection frame
      		// at 173 - count x 16 (157 for the first) is 17 px wide, framing the icon.
      		for (int i = 0; i < 4; ++i) {
      			if (this.player.ownedWeapons[i]) {
      				graphics.drawRegion(this.hudImage, this.hudIconX[0] + i * this.hudIconW[0], this.hudIconY[0], this.hudIconW[0], this.hudIconH[0], 0, 176 - (iconCount + 1) * (this.hudIconW[0] + 1) - 2, 1, 0);
      				++iconCount;
      				if (this.player.getWeapon() == i) {
      					graphics.setColor(16711680);
      					graphics.drawRect(this.hudBarX[0] - iconCount * (this.hudIconW[0] + 1), 0, this.hudIconW[0] + 2, this.hudIconH[0] + 2);
      				}
      			}
      		}
      		if (this.player.enabled) {
      			// The coin sits one slot left of the last icon: with two icons at 173 - 3 x 16 =
      			// 125.
      			graphics.drawRegion(this.hudImage, this.hudCoinX[0], this.hudCoinY[0], this.hudCoinW[0], this.hudCoinH[0], 0, this.hudBarX[0] - (iconCount + 1) * (this.hudIconW[0] + 1), 2, 0);
      		}
      		graphics.drawRegion(this.hudImage, this.hudHeartX[0], this.hudHeartY[0], this.hudHeartW[0], this.hudHeartH[0], 0, this.hudTextPos[0], 2, 0);
      		// Energy is shown with a leading space and padded to three digits: 7 gives " 007", 45
      		// gives " 045", 120 gives " 120".
      		this.textBuffer.delete(0, this.textBuffer.length());
      		this.textBuffer.append(" ");
      		if (this.player.getEnergy() < 100) {
      			this.textBuffer.append((this.player.getEnergy() >= 10) ? "0" : "00");
      		}
      		this.textBuffer.append(this.player.getEnergy());
      		FontRenderer.drawText(graphics, this.textBuffer.toString(), this.hudTextPos[0] + this.hudHeartW[0] + this.spaceWidth, (this.hudHeartH[0] + 2) / 2 - FontRenderer.getLineHeight() / 2 + 1);
      		for (idx = 0; idx < this.npcCount; ++idx) {
      			this.npcs[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.prisonerCount; ++idx) {
      			this.prisoners[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.boss.render(graphics, this.cameraCol, this.cameraRow);
      		for (idx = 0; idx < this.guardCount; ++idx) {
      			this.guards[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.pahan.render(graphics, this.cameraCol, this.cameraRow);
      		if (GameScreen.zone == 4 || GameScreen.zone == 7) {
      			this.psycho.paint(graphics, this.cameraCol, this.cameraRow);
      		}
      		if ((GameScreen.zone == 4 || GameScreen.zone == 5) && this.doctor != null) {
      			this.doctor.draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.player.draw(graphics, this.cameraCol, this.cameraRow);
      		for (idx = 0; idx < this.spikeCount; ++idx) {
      			this.spikes[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.lightCount; ++idx) {
      			this.lights[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		// Two 40 x 18 pieces of overlayImage fill the bottom corners at Y 202, ending exactly
      		// at the 220 px screen edge.
      		if (this.overlayImage != null) {
      			graphics.drawRegion(this.overlayImage, 0, 0, 40, 18, 0, 0, 202, 0);
      			graphics.drawRegion(this.overlayImage, 40, 0, 40, 18, 0, 136, 202, 0);
      		}
      		// Once the fade passes 100, fading clears and gameplay input and logic resume.
      		if (this.fadeProgress >= 0 && this.fadeProgress <= 100) {
      			this.drawFade(graphics, this.fadeProgress, this.fadeIn);
      			this.fadeProgress += 3;
      			if (this.fadeProgress > 100) {
      				this.fading = false;
      				return;
      			}
      		}
      		return;
      	}
      	case 5: {
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 220);
      		// The logo shows only on the main menu page (screen 0).
      		if (this.logoImage != null && this.menu.screen == 0) {
      			graphics.drawImage(this.logoImage, (this.logoImage.getHeight() > 100) ? 0 : (88 - this.logoImage.getWidth() / 2), (this.logoImage.getHeight() > 100) ? 0 : (110 - this.logoImage.getHeight() / 2), 0);
            }
            // Once the menu reports animState 0, input moves to state 1 and redrawing stops until
            // a handler asks again.
            if (this.menu.animState == 0) {
                this.setState(1);
                this.renderEnabled = false;
            }
            this.menu.paint(graphics);
            return;
      	}
      	case 6: {
      		// Dialog frame: the frozen scene without pickups, HUD content, spikes or lights, with
      		// the dialog box over it.
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 220);
      		this.tileMap.paint(graphics);
      		int idx;
      		for (idx = 0; idx < this.destructibleCount; ++idx) {
      			this.destructibles[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.doorCount; ++idx) {
      			this.doors[idx].paint(graphics, this.cameraCol, this.cameraRow);
      		}
      		if (Sprite.fireMode == 1) {
      			for (idx = 0; idx < this.trapCount; ++idx) {
      				this.traps[idx].draw(graphics, this.cameraCol, this.cameraRow);
      			}
      		}
      		for (idx = 0; idx < this.bonusCount; ++idx) {
      			this.bonuses[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.ladderCount; ++idx) {
      			this.ladders[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.gateCount; ++idx) {
      			this.gates[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.blockCount; ++idx) {
      			this.blocks[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 17);
      		for (idx = 0; idx < this.npcCount; ++idx) {
      			this.npcs[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.prisonerCount; ++idx) {
      			this.prisoners[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.guardCount; ++idx) {
      			this.guards[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.boss.render(graphics, this.cameraCol, this.cameraRow);
      		this.pahan.render(graphics, this.cameraCol, this.cameraRow);
      		if (GameScreen.zone == 4 || GameScreen.zone == 7) {
      			this.psycho.paint(graphics, this.cameraCol, this.cameraRow);
      		}
      		if ((GameScreen.zone == 4 || GameScreen.zone == 5) && this.doctor != null) {
      			this.doctor.draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.player.draw(graphics, this.cameraCol, this.cameraRow);
      		this.dialogView.paint(graphics);
      		break;
      	}
      	case 8: {
      		// Diary frame: the frozen scene, any fade still running, then the diary on top; input
      		// then moves to state 7.
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 220);
      		this.tileMap.paint(graphics);
      		int idx;
      		for (idx = 0; idx < this.destructibleCount; ++idx) {
      			this.destructibles[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.doorCount; ++idx) {
      			this.doors[idx].paint(graphics, this.cameraCol, this.cameraRow);
      		}
      		if (Sprite.fireMode == 1) {
      			for (idx = 0; idx < this.trapCount; ++idx) {
      				this.traps[idx].draw(graphics, this.cameraCol, this.cameraRow);
      			}
      		}
      		for (idx = 0; idx < this.bonusCount; ++idx) {
      			this.bonuses[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.ladderCount; ++idx) {
      			this.ladders[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.gateCount; ++idx) {
      			this.gates[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.blockCount; ++idx) {
      			this.blocks[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 17);
      		for (idx = 0; idx < this.npcCount; ++idx) {
      			this.npcs[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.prisonerCount; ++idx) {
      			this.prisoners[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.boss.render(graphics, this.cameraCol, this.cameraRow);
      		for (idx = 0; idx < this.guardCount; ++idx) {
      			this.guards[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.pahan.render(graphics, this.cameraCol, this.cameraRow);
      		if (GameScreen.zone == 4 || GameScreen.zone == 7) {
      			this.psycho.paint(graphics, this.cameraCol, this.cameraRow);
      		}
      		if ((GameScreen.zone == 4 || GameScreen.zone == 5) && this.doctor != null) {
      			this.doctor.draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.player.draw(graphics, this.cameraCol, this.cameraRow);
      		if (this.fadeProgress >= 0 && this.fadeProgress <= 100) {
      			this.drawFade(graphics, this.fadeProgress, this.fadeIn);
      			this.fadeProgress += 3;
      			if (this.fadeProgress > 100) {
      				this.fading = false;
      			}
      		}
      		this.diary.draw(graphics);
      		this.setState(7);
      		break;
      	}
      	case 9: {
      		// Draws only the fade borders. When the fade-out ends, the player and camera jump to
      		// the target, an opening fade starts and nextState takes over.
      		if (this.fadeProgress >= 0 && this.fadeProgress <= 100) {
      			this.drawFade(graphics, this.fadeProgress, this.fadeIn);
      			this.fadeProgress += 3;
      			if (this.fadeProgress > 100) {
      				this.player.setPosX(this.targetX);
      				this.player.setPosY(this.targetY);
      				this.cameraCol = this.targetCol;
      				this.cameraRow = this.targetRow;
      				this.tileMap.setCamera(this.cameraCol, this.cameraRow);
      				this.startFade(true);
      				this.setState(this.nextState);
      				return;
      			}
      		}
      		return;
      	}
      	case 10: {
      		// Cut-scene frame: like gameplay but without pickups and HUD content; psycho is drawn
      		// whenever it exists, in any zone.
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 220);
      		this.tileMap.paint(graphics);
      		int idx;
      		for (idx = 0; idx < this.destructibleCount; ++idx) {
      			this.destructibles[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.doorCount; ++idx) {
      			this.doors[idx].paint(graphics, this.cameraCol, this.cameraRow);
      		}
      		if (Sprite.fireMode == 1) {
      			for (idx = 0; idx < this.trapCount; ++idx) {
      				this.traps[idx].draw(graphics, this.cameraCol, this.cameraRow);
      			}
      		}
      		for (idx = 0; idx < this.bonusCount; ++idx) {
      			this.bonuses[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.ladderCount; ++idx) {
      			this.ladders[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.gateCount; ++idx) {
      			this.gates[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.blockCount; ++idx) {
      			this.blocks[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 17);
      		for (idx = 0; idx < this.npcCount; ++idx) {
      			this.npcs[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.prisonerCount; ++idx) {
      			this.prisoners[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.boss.render(graphics, this.cameraCol, this.cameraRow);
      		if (this.psycho != null) {
      			this.psycho.paint(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.pahan.render(graphics, this.cameraCol, this.cameraRow);
      		for (idx = 0; idx < this.guardCount; ++idx) {
      			this.guards[idx].render(graphics, this.cameraCol, this.cameraRow);
      		}
      		this.player.draw(graphics, this.cameraCol, this.cameraRow);
      		for (idx = 0; idx < this.spikeCount; ++idx) {
      			this.spikes[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		for (idx = 0; idx < this.lightCount; ++idx) {
      			this.lights[idx].draw(graphics, this.cameraCol, this.cameraRow);
      		}
      		if (this.fadeProgress >= 0 && this.fadeProgress <= 100) {
      			this.drawFade(graphics, this.fadeProgress, this.fadeIn);
      			this.fadeProgress += 3;
      			if (this.fadeProgress > 100) {
      				this.fading = false;
      				return;
      			}
      		}
      		return;
      	}
      	case 12: {
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            break;
      	}
      	case 15: {
      		// Ending screen: the /f picture if loaded, otherwise a centred text line; keys are
      		// ignored until the opening fade ends, then state 14 waits for any key.
      		graphics.setColor(0);
      		graphics.fillRect(0, 0, 176, 220);
            if (this.splashImage != null) {
              graphics.drawImage(this.splashImage, 0, 0, 0);
            }
            else {
                final String s;
                FontRenderer.drawText(graphics, s = "Игра пройдена", this.getWidth() / 2 - FontRenderer.getTextWidth(s) / 2, this.getHeight() / 2);
            }
            if (this.fadeProgress >= 0 && this.fadeProgress <= 100) {
                this.drawFade(graphics, this.fadeProgress, this.fadeIn);
                this.fadeProgress += 3;
                if (this.fadeProgress > 100) {
                    this.fading = false;
                }
            }
            this.lastKey = -16;
            if (this.fadeProgress >= 100) {
                this.setState(14);
                this.splashImage = null;
                try {
                    Thread.sleep(10L);
                }
                catch (Exception ex) {}
            }
            return;
      	}
      	case 17: {
             // Draws the payment screen once and hands input to state 16.
             graphics.setColor(0);
             graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
             this.paymentScreen.paint(graphics);
             this.renderEnabled = false;
             this.setState(16);
             return;
      	}
      	case 19: {
            // Draws the thimbles round with the right-hand overlay piece and hands input to state
            // 18.
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.thimbles.paint(graphics);
            if (this.overlayImage != null) {
                graphics.drawRegion(this.overlayImage, 40, 0, 40, 18, 0, 136, 202, 0);
            }
            this.setState(18);
            break;
        }
      	default:
      		return;
		}
        // Only cases that break reach here (6, 8, 12, 19): their frame is drawn once until a
        // handler sets renderEnabled again.
        this.renderEnabled = false;
      }
  
}
