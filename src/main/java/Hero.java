/*
 * Runs a scripted character inside a grid of 176x224 cells. Each update picks a behavior from mode
 * and a separate overlay animation from phase, and paint draws both from one sprite sheet that all
 * instances share. Modes 0 to 2 animate the character from the variant tables, while modes 3 to 7
 * hand movement and drawing to the Prisoner in body and copy its state and position back. Energy
 * forces changes: at or below 160 while idle it enters mode 7, and at or below 0 it enters mode 5
 * until body reports finished, then mode 6.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Scripted character drawn from /psi.png; in later modes it moves and draws through its Prisoner. */
public final class Hero extends Entity {

    /**
     * Prisoner that moves and draws in modes 3 to 7; reset, startDefeat and update set its aiState
     * directly.
     */
    public Prisoner body;
    public int mode = 0;
    /**
     * Mode to switch to once mode 1 has used up repeatCount cycles.
     */
    private int nextMode;
    private int repeatCount = 0;
    public int phase = 0;
    private int variant = 0;
    private int variantFrameCount = 1;
    private int variantFrame = 0;
    private int frameTick = 0;
    /**
     * Counts update calls since the last variant cycle wrapped; update reads it to time effects.
     */
    public int frameIndex = 0;
    private int strip = 0;
    private int stripFrameCount = 2;
    private int stripFrame = 0;
    private int tick = 0;
    public int stripTick = 0;

    /**
     * One sprite-sheet region per row: source x, source y, width, height, then the x and y offsets
     * added to the anchor when drawn.
     */
    private final byte[][] regionTable = {
        {0, 0, 20, 52, -4, 0}, {56, 32, 18, 7, -17, 10}, {59, 46, 7, 7, -7, 8},
        {20, 0, 22, 49, -5, 0}, {42, 0, 14, 38, -10, 14}, {59, 39, 11, 7, 4, 45},
        {56, 0, 19, 32, -21, 19}, {42, 38, 17, 12, -2, 40}, {0, 52, 53, 12, -37, 40},
        {75, 0, 16, 47, -2, -1}, {91, 0, 13, 47, 0, 0}
    };
    /**
     * Indexed [variant][frame] to the regionTable rows drawn together; tickDurations gives each
     * frame's length in update calls.
     */
    private final int[][][] variantLayouts = {{{0, 1}}, {{0, 2}}, {{3}}};
    private final int[][] tickDurations = {{10}, {12}, {12}};
    /**
     * Same scheme for the overlay strips; strip 0 has two frames of 4 ticks, so one full pass
     * takes 8 updates.
     */
    private final int[][][] stripLayouts = {{{4, 5}, {6, 7}}, {{8}}, {{10}, {9}}, {{10}}};
    private final int[][] stripDurations = {{4, 4}, {10}, {4, 4}, {10}};
    /**
     * Overlay anchor, kept apart from the entity position. reset puts it 10 left of the start x,
     * phase 3 scrolls it, and while the player is dying it is the target for body in modes 3 and
     * 7.
     */
    private int offsetX;
    private int baseY;
    private Sprite effect = new Sprite(0);
    public boolean visible = false;
    /**
     * Shared by every instance; a failed load leaves imageLoaded false, so the next construction
     * tries again.
     */
    private static Image image;
    private static boolean imageLoaded = false;
    public boolean dying = false;
    public boolean finished = false;
    public int energy = 200;
    /**
     * Counts updates during which the player is dying; in modes 3 and 7 it gates the overlay after
     * 20 and mode 2 after 30.
     */
    int age;

    public Hero() {
        body = new Prisoner(0, 4);
        loadImage();
    }

    private static void loadImage() {
        if (imageLoaded) return;
        try { image = Image.createImage("/psi.png"); imageLoaded = true; }
        catch (Exception ignored) {}
    }

    /**
     * Places the character with 1x1 bounds and state 2, rearms body with aiState 0 and effect 4,
     * and restores energy, mode and phase. setVariant(0) clears the frame counters only if a
     * different variant was active.
     */
    public final void reset(int x, int y) {
        setBounds(x, y, 1, 1);
        offsetX = x - 10;
        baseY = y;
        body.setPosition(x, y);
        body.aiState = 0;
        body.finished = false;
        body.setEffectId(4);
        setState(2);
        dying = false;
        finished = false;
        energy = 200;
        mode = 0;
        phase = 0;
        setVariant(0);
        age = 0;
    }

    /**
     * Does nothing when the variant is unchanged, so modes 1 and 2 can call it on every update
     * without restarting the animation.
     */
    private void setVariant(int variant) {
        if (variant != this.variant) {
            this.variant = variant;
            variantFrameCount = this.variantLayouts[this.variant].length;
            variantFrame = 0;
            frameIndex = 0;
        }
    }

    /**
     * Does nothing for the current strip, so phase 1 can call setStrip(0) on every update and
     * still advance.
     */
    public final void setStrip(int strip) {
        if (strip != this.strip) {
            this.strip = strip;
            stripFrameCount = this.stripLayouts[this.strip].length;
            stripFrame = 0;
            stripTick = 0;
        }
    }

    /**
     * Places the effect sprite relative to the character. For types 0, 1 and 3 the x depends on
     * whether the state is 2, matching the mirroring in paint. Type 2 ignores state, and any other
     * value spawns nothing.
     */
    public final void spawnEffect(byte type) {
        if (type == 0) {
            if (getState() == 2) effect.spawnAt(true, getPosX(), getPosY() + 10);
            else effect.spawnAt(true, getPosX() + Prisoner.widths[0], getPosY() + 10);
        }
        if (type == 1) {
            if (getState() == 2) effect.spawnAt(true, getPosX(), getPosY() + 26);
            else effect.spawnAt(true, getPosX() + Prisoner.widths[0], getPosY() + 26);
        }
        if (type == 2) effect.spawnAt(true, getPosX() + 7, getPosY() + 12);
        if (type == 3) {
            if (getState() == 2) effect.spawnAt(true, getPosX() + 10, getPosY() + 5);
            else effect.spawnAt(true, getPosX() + 3, getPosY() + 5);
        }
    }

    /**
     * Returns true once per full cycle. Variant 1 has one frame of 12 ticks, so the 12th call
     * after a wrap returns true. update checks frameIndex before calling this, so frameIndex == 3
     * fires on the 4th update of each cycle.
     */
    private boolean advanceVariant() {
        ++frameTick;
        ++frameIndex;
        if (frameTick >= this.tickDurations[this.variant][this.variantFrame]) {
            frameTick = 0;
            ++variantFrame;
            if (variantFrame >= variantFrameCount) {
                variantFrame = 0;
                frameIndex = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Same scheme as advanceVariant; for strip 0 ({4,4}) it returns true on the 8th call, and
     * stripTick resets at that moment.
     */
    private boolean advanceStrip() {
        ++tick;
        ++stripTick;
        if (tick >= this.stripDurations[this.strip][this.stripFrame]) {
            tick = 0;
            ++stripFrame;
            if (stripFrame >= stripFrameCount) {
                stripFrame = 0;
                stripTick = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts mode 1, which replays variant 1 count times before switching to next; a count of 0 or
     * less still plays one full cycle.
     */
    public final void beginSequence(int next, int count) {
        mode = 1;
        nextMode = next;
        repeatCount = count;
    }

    /**
     * Hands control to body in mode 3 with aiState 6, starting it from the character's current
     * position.
     */
    public final void startDefeat() {
        body.aiState = 6;
        body.flags[1] = true;
        body.setState(2);
        body.setPosition(getPosX(), getPosY());
        mode = 3;
    }

    /**
     * cellX and cellY pick the 176x224 cell on screen, and px, py are passed to body as its
     * target. When the character box lies outside the cell it returns at once, and no counter
     * moves.
     */
    public final void update(int cellX, int cellY, int px, int py, boolean playerDying, boolean playerCrouching) {
        if (!RectCollision.overlaps(cellX * 176, cellY * 224, 176, 224, getPosX(), getPosY(),
                Prisoner.widths[0], Prisoner.heights[0])) { visible = false; return; }
        visible = true;
        // Modes 5 and 6 are left out so this setup runs only once; body's effect is cleared only
        // if finished is not yet set.
        if (energy <= 0 && mode != 5 && mode != 6) {
            mode = 5;
            dying = true;
            body.aiState = 14;
            body.alternate = true;
            if (!finished) body.setEffectId(-1);
        }
        // Fires when energy has dropped 40 from its reset value while mode is still 0; the phase
        // test keeps it from restarting an overlay that is already running.
        if (energy <= 160 && mode == 0 && phase != 2 && phase != 1) {
            phase = 1;
            body.aiState = 6;
            body.flags[1] = true;
            body.setState(2);
            body.setPosition(getPosX(), getPosY());
            mode = 7;
        }
        if (playerDying) ++age;
        switch (mode) {
            // Plays variant 1 and fires effect 2 with track 11 on the 4th update of each cycle.
            // After repeatCount cycles it switches to nextMode and starts the phase 1 overlay;
            // entering mode 4 also sets body to aiState 12 at the character's position.
            case 1: setVariant(1); if (frameIndex == 3) { spawnEffect((byte) 2); GameScreen.music.playTrack(true, 11, false); }
                if (advanceVariant()) { --repeatCount; if (repeatCount <= 0) { phase = 1; finished = true; setStrip(0); mode = nextMode;
                    switch (mode) { case 4: body.aiState = 12; body.flags[1] = false; body.setState(2); body.setPosition(getPosX(), getPosY()); break; } } } break;
            // Plays one cycle of variant 2 with effect 3, then dies as in the energy check, but
            // toggles body's state instead of clearing its effect.
            case 2: setVariant(2); if (frameIndex == 3) { spawnEffect((byte) 3); GameScreen.music.playTrack(true, 11, false); }
                if (advanceVariant()) { dying = true; mode = 5; body.aiState = 14; body.alternate = true; body.toggleState(); } break;
            // While the player is dying, body is steered to the overlay anchor. Each time
            // body.update returns true its aiState goes back to 6; past 20 dying updates the
            // overlay starts unless finished is set, and past 30 mode 2 takes over. Otherwise body
            // chases px, py.
            case 3: case 7:
                if (body.frameCount == Prisoner.shotFrames[body.getType()]) GameScreen.music.playTrack(true, 11, false);
                if (playerDying) { if (body.update(cellX, cellY, offsetX, baseY, finished, false)) { body.aiState = 6;
                    if (age > 20) { if (age > 30) mode = 2; if (!finished) phase = 1; } }
                    setState(body.getState()); setPosition(body.getPosX(), body.getPosY()); }
                else { body.update(cellX, cellY, px, py, playerDying, playerCrouching);
                    // Copying body's state and position keeps visibility, spawnEffect and
                    // mirroring in step with body.
                    setState(body.getState()); setPosition(body.getPosX(), body.getPosY()); } break;
            case 4: body.update(cellX, cellY, px, py, playerDying, playerCrouching);
                setState(body.getState()); setPosition(body.getPosX(), body.getPosY()); break;
            // Runs body until it reports finished, then moves to mode 6, which the mode switch no
            // longer handles.
            case 5: body.update(cellX, cellY, px, py, playerDying, playerCrouching); if (body.finished) mode = 6; break;
        }
        // Phase 1 plays strip 0 once, then holds strip 1 in phase 2 and sets finished. Phase 3
        // moves strip 2 right by 2 per update until offsetX passes 176, then parks it at -100 with
        // phase -1, which paint does not draw. Phase 4 holds strip 3.
        switch (phase) {
            case 1: setStrip(0); if (advanceStrip()) { setStrip(1); phase = 2; finished = true; return; } break;
            case 3: { setStrip(2); offsetX += 2; advanceStrip(); if (offsetX > 176) { offsetX = -100; phase = -1; } } break;
            case 4: setStrip(3); return;
        }
    }

    /**
     * Turns world positions into screen positions by subtracting the cell origin (cellX*176,
     * cellY*224). It draws the overlay first, then the character, then the effect on top, and
     * draws nothing until an update has found the character inside the cell.
     */
    public final void paint(Graphics graphics, int cellX, int cellY) {
        if (!visible) return;
        switch (phase) {
            case 1:
                // Each part is drawn in its own try, so an exception from one part is dropped and
                // the other parts still draw.
                for (int part = 0; part < this.stripLayouts[this.strip][this.stripFrame].length; part++)
                    try { graphics.drawRegion(image, this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][0], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][1], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][2], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][3], 0, this.offsetX + this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][4] - cellX * 176, this.baseY - cellY * 224 + this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][5] - (0), 0); } catch (Exception ignored) {}
                break;
            case 2:
                for (int part = 0; part < this.stripLayouts[this.strip][this.stripFrame].length; part++)
                    try { graphics.drawRegion(image, this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][0], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][1], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][2], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][3], 0, this.offsetX + this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][4] - cellX * 176, this.baseY - cellY * 224 + this.regionTable[this.stripLayouts[this.strip][this.stripFrame][part]][5] - (0), 0); } catch (Exception ignored) {}
                break;
            // Draws only the first part, with transform 2 (Sprite.TRANS_MIRROR), so it appears
            // flipped horizontally and at baseY with no y offset.
            case 3: graphics.drawRegion(image, this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][0], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][1], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][2], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][3], 2, this.offsetX - this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][5] - cellX * 176, this.baseY - cellY * 224 - (0), 0); break;
            case 4: graphics.drawRegion(image, this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][0], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][1], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][2], this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][3], 0, this.offsetX + this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][4] - cellX * 176, this.baseY - cellY * 224 + this.regionTable[this.stripLayouts[this.strip][this.stripFrame][0]][5], 0 - (0)); break;
        }
        switch (this.mode) {
            case 0:
                for (int part = 0; part < this.variantLayouts[this.variant][this.variantFrame].length; part++)
                    try { graphics.drawRegion(image, this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][0], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][1], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][2], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][3], 0, getPosX() + this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][4] - cellX * 176, getPosY() - cellY * 224 + this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][5] - (0), 0); } catch (Exception ignored) {}
                break;
            case 1:
                for (int part = 0; part < this.variantLayouts[this.variant][this.variantFrame].length; part++)
                    try { graphics.drawRegion(image, this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][0], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][1], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][2], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][3], 0, getPosX() + this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][4] - cellX * 176, getPosY() - cellY * 224 + this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][5] - (0), 0); } catch (Exception ignored) {}
                break;
            case 2:
                // When the state is not 2, each part is mirrored and its x is reflected across the
                // character's width: x = pos - (w + dx - Prisoner.widths[0]). For region 3 (w 22,
                // dx -5) that gives pos - 17 + widths[0].
                for (int part = 0; part < this.variantLayouts[this.variant][this.variantFrame].length; part++)
                    try { if (getState() == 2) graphics.drawRegion(image, this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][0], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][1], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][2], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][3], 0, getPosX() + this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][4] - cellX * 176, getPosY() - cellY * 224 + this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][5] - (0), 0); else graphics.drawRegion(image, this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][0], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][1], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][2], this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][3], 2, getPosX() - (this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][2] + this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][4] - Prisoner.widths[0]) - cellX * 176, getPosY() - cellY * 224 + this.regionTable[this.variantLayouts[this.variant][this.variantFrame][part]][5] - (0), 0); } catch (Exception ignored) {}
                break;
            // Modes 3 to 7 draw only through body; update has already copied its position to this
            // entity.
            case 3: case 4: case 5: case 6: case 7: body.render(graphics, cellX, cellY); break;
        }
        effect.draw(graphics, cellX, cellY);
    }
}
