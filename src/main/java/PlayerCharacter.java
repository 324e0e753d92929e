/*
 * Player avatar that update steps once per game tick by running a key-driven state machine over
 * actionState, choosing an animation per state and weapon and advancing it through advanceFrame.
 * draw then renders the current frame from a shared sprite sheet, mirrored by facing. Animation
 * tables (animFrames, frameDurations, frames, weaponFrames and the fx arrays), together with
 * position, facing and movement, come from LevelData. takeDamage drains energy before health, and
 * once health reaches zero the next update forces the death sequence, which ends by recording a
 * start time that getTimer returns. reset restores animation, health and energy before a new run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Facing is read through getState: 0 after key 54, which steps toward +x, and 2 after key 52,
 * which steps toward -x. The same value is passed as the drawRegion transform, where 2 is a
 * horizontal mirror in MIDP.
 */
public final class PlayerCharacter extends LevelData
{
    /**
     * Shared by every instance and loaded once by the static initializer. It stays null if loading
     * fails, and draw then skips the body, weapon and effect layers.
     */
    private static Image playerImage;

    /**
     * Application resource path of the sprite sheet, read only by the static initializer.
     */
    private static String imagePath = "/pl.png";

    /**
     * Index into animFrames and frameDurations. It changes only through setAnim (apart from
     * reset), so frameCount and the counters stay in step with it.
     */
    private int animId = 0;

    private int frameCount = 1;

    private int frameIndex = 0;

    /**
     * Ticks spent on the current frame; it is compared against frameDurations and zeroed when the
     * frame advances.
     */
    private int tickCount = 0;

    /**
     * Current state of update's machine. -1 is the resting state after the death sequence; no case
     * handles it, so the player stays on the first frame of animation 24.
     */
    public int actionState = 0;

    private int health = 100;

    private int maxHealth = 100;

    /**
     * When true, reset refills health to 150 instead of 100.
     */
    public boolean boosted = false;

    private int maxEnergy = 100;

    private int energy = 100;

    /**
     * Weapon slots 0 to 3 that the player holds. cycleWeapon only stops on a true entry, so at
     * least one entry must stay true.
     */
    public boolean[] ownedWeapons = new boolean[] {true, false, false, false};

    public boolean enabled = true;

    private boolean charging = false;

    private boolean combo = false;

    public boolean crouching = false;

    public boolean dying = false;

    /**
     * Current weapon slot, 0 to 3; it selects the idle animation, the attack state and the overlay
     * art.
     */
    private int weapon = 0;

    /**
     * A left step is only applied while rightReady is true and a right step only while leftReady
     * is true. A left step sets leftReady and a right step sets rightReady; update never clears
     * either flag.
     */
    public boolean leftReady = true;

    public boolean rightReady = true;

    private Sprite hitSpark = new Sprite(0);

    private Sprite bloodPool = new Sprite(9);

    /**
     * Set by takeDamage from its isEnemyHit argument; the death sequence spawns the blood pool
     * only when it is true.
     */
    public boolean hit = false;

    /**
     * Ticks since the current animation started or last wrapped; attack states use it to time
     * sound cues.
     */
    public int stepCount = 0;

    /**
     * System.currentTimeMillis() taken at the end of the death sequence, or 0 before that and
     * after resetTimer.
     */
    private long startTime = 0L;

    /**
     * animId is set to 0 first so that setAnim(3) sees a change and restarts animation 3 with
     * fresh counters. Energy starts empty under a cap of 100, and health is filled to the boosted
     * or plain maximum.
     */
    public final void reset()
    {
        animId = 0;
        frameIndex = 0;
        tickCount = 0;
        setAnim(3);
        crouching = false;
        energy = 0;
        // The assignments also set maxHealth, so reset keeps maxHealth in step with boosted.
        health = boosted ? (maxHealth = 150) : (maxHealth = 100);
        maxEnergy = 100;
        hit = false;
    }

    public final void setWeapon(int newWeapon)
    {
        this.weapon = newWeapon;
    }

    /**
     * Steps forward through slots 0 to 3, wrapping from 3 to 0, until it lands on an owned slot.
     * With slots 0 and 2 owned, weapon 0 goes to 2 and then back to 0; if the current slot is the
     * only owned one, it loops round to the same slot.
     */
    private void cycleWeapon()
    {
        boolean retry = true;
        while (retry)
        {
            if (++weapon >= 4) weapon = 0;
            if (ownedWeapons[weapon])
            {
                retry = false;
            }
        }
    }

    public final int getWeapon()
    {
        return weapon;
    }

    public final int getWidth()
    {
        return 11;
    }

    public final int getHeight()
    {
        return 47;
    }

    /**
     * Frame and step counters restart only when the id changes, so calling this every tick with
     * the same id keeps the animation playing. tickCount is left as is.
     */
    public final void setAnim(int id)
    {
        if (id != animId)
        {
            animId = id;
            frameCount = animFrames[animId].length;
            frameIndex = 0;
            stepCount = 0;
        }
    }

    /**
     * Called once per tick; it moves to the next frame when tickCount reaches that frame's
     * duration and returns true only on the tick that wraps past the last frame. For durations {2,
     * 3}, the frame changes on the 2nd call and the method returns true on the 5th, with stepCount
     * back at 0.
     */
    private boolean advanceFrame()
    {
        tickCount++;
        stepCount++;

        if (tickCount >= frameDurations[animId][frameIndex])
        {
            tickCount = 0;
            frameIndex++;

            if (frameIndex >= frameCount)
            {
                frameIndex = 0;
                stepCount = 0;
                return true;
            }
        }
        return false;
    }

    public final void resetTimer()
    {
        startTime = 0L;
    }

    public final long getTimer()
    {
        return startTime;
    }

    /**
     * Called only when the death animation finishes, so getTimer becomes non-zero only after the
     * full death sequence.
     */
    private void startTimerWithSound()
    {
        startTime = System.currentTimeMillis();
        GameScreen.music.playTrack(true, 9, true);
    }

    /**
     * Places the spark 10 pixels below the top of the 47-pixel body: at x when facing state 2, and
     * at x plus the width 11 otherwise.
     */
    public final void showHitSpark()
    {
        if (getState() == 2)
            hitSpark.resetAt(true, getPosX(), getPosY() - 47 + 10);
        else
            hitSpark.resetAt(true, getPosX() + 11, getPosY() - 47 + 10);
    }

    /**
     * The pool is placed 17 pixels right of x when facing 0 and 39 pixels left of it otherwise;
     * the death sequence calls this only when hit is set.
     */
    private void showBloodPool()
    {
        if (getState() == 0)
            bloodPool.spawnAt(true, getPosX() + 17, getPosY());
        else
            bloodPool.spawnAt(true, getPosX() - 39, getPosY());
    }

    /**
     * Does nothing once health is zero or below. Three quarters of the amount (integer division)
     * comes from energy and the rest from health; if energy cannot cover its share, it is emptied
     * and whatever it could not absorb falls on health. For 20 damage with 100 energy, energy
     * loses 15 and health loses 5; with 10 energy, energy drops to 0 and health loses 10. Health
     * is not clamped and can go negative.
     */
    public final void takeDamage(int amount, boolean isEnemyHit)
    {
        if (health <= 0) return;

        int energyShare = 3 * amount / 4;
        int healthShare = amount - energyShare;
        hit = isEnemyHit;

        if (energy >= energyShare)
        {
            energy -= energyShare;
            health -= healthShare;
        }
        else
        {
            int overflow = energy;
            energy = 0;
            health -= (amount - overflow);
        }

        // A long vibration marks the fatal hit and a short one any other hit.
        MusicPlayer.vibrate((health <= 0) ? 500 : 50);
    }

    public final void setHealth(int hp)
    {
        health = hp;
    }

    public final int getHealth()
    {
        return health;
    }

    /**
     * Lowers the cap back to 100 and trims health above it; lower health is left untouched.
     */
    public final void clearBoost()
    {
        maxHealth = 100;
        boosted = false;
        if (health > 100) health = 100;
    }

    /**
     * The new cap has no bound, and health is raised to it only when restoreHealth is set.
     */
    public final void setBoost(int boostAmount, boolean restoreHealth)
    {
        maxHealth = boostAmount;
        boosted = true;
        if (restoreHealth) health = boostAmount;
    }

    public final void setEnergy(int e)
    {
        energy = e;
    }

    /**
     * Sets the cap and fills energy to it, whereas setEnergy only stores its value without
     * checking it against the cap.
     */
    public final void setMaxEnergy(int e)
    {
        maxEnergy = e;
        energy = e;
    }

    public final int getMaxHealth()
    {
        return maxHealth;
    }

    public final int getEnergy()
    {
        return energy;
    }

    public final int getMaxEnergy()
    {
        return maxEnergy;
    }

    /**
     * Runs one tick for the given key code, which is a numeric key constant (49 to 56 are KEY_NUM1
     * to KEY_NUM8) or a negative code. It returns false only on ticks where a horizontal key
     * turned or moved the player, and true otherwise. An exception anywhere in the tick is
     * swallowed and the value reached so far is returned.
     */
    public final boolean update(int keyCode)
    {
        boolean deferUpdate = true;

        try
        {
            // Checked before the switch so that a fatal hit in any state, mid-attack included,
            // jumps straight to the death sequence; dying makes this fire only once.
            if (health <= 0 && !dying)
            {
                actionState = 14;
                dying = true;
            }

            switch (actionState)
            {
                case 0: // ST_IDLE
                    // Idle animation per weapon: weapon 0 uses 0, weapon 1 uses 2, weapon 2 uses 1
                    // and weapon 3 uses 14.
                    if (getWeapon() == 2)
                        setAnim(1);
                    else if (getWeapon() == 0)
                        setAnim(0);
                    else if (getWeapon() == 1)
                        setAnim(2);
                    else if (getWeapon() == 3)
                        setAnim(14);

                    advanceFrame();

                    switch (keyCode)
                    {
                        case 56:
                        case -2:
                            actionState = 2;
                            break;
                        case 53:
                        case -5:
                            // Attack state per weapon: weapon 2 enters the three-part chain at 6,
                            // weapon 1 the single swing at 9, weapon 0 the swing at 11 with its
                            // follow-up, and weapon 3 the repeating attack at 16.
                            if (getWeapon() == 2)
                                actionState = 6;
                            else if (getWeapon() == 1)
                                actionState = 9;
                            else if (getWeapon() == 0)
                                actionState = 11;
                            else if (getWeapon() == 3)
                                actionState = 16;
                            break;
                        case 54:
                        case -4:
                            // Turning and entering the walk happen on this tick; the step itself
                            // is taken in state 1 on a later tick.
                            setState(0);
                            deferUpdate = false;
                            actionState = 1;
                            break;
                        case 52:
                        case -3:
                            setState(2);
                            deferUpdate = false;
                            actionState = 1;
                            break;
                        case 49:
                            // From idle, only weapon 2 goes through a draw animation (state 4);
                            // any other weapon switches at once.
                            cycleWeapon();
                            if (weapon == 2)
                                actionState = 4;
                            break;
                    }
                    break;

                case 1: // walking
                    // Walking holds one animation, and each left or right key moves the player 4
                    // pixels. With no key, the player keeps the walk pose until code -16 returns
                    // it to idle.
                    setAnim(10);
                    advanceFrame();

                    switch (keyCode)
                    {
                        case -3:
                        case 52:
                            setState(2);
                            if (rightReady)
                                translate(-4, 0);
                            deferUpdate = false;
                            leftReady = true;
                            break;
                        case -4:
                        case 54:
                            setState(0);
                            if (leftReady)
                                translate(4, 0);
                            deferUpdate = false;
                            rightReady = true;
                            break;
                        case -16:
                            actionState = 0;
                            break;
                    }
                    break;

                // Plays the crouch-down animation once, then settles in the crouch state 12 with
                // animation 18.
                case 2: // ST_CROUCH_START
                    setAnim(16);
                    if (advanceFrame())
                    {
                        actionState = 12;
                        crouching = true;
                        setAnim(18);
                    }
                    break;

                case 3: // ST_STAND_UP
                    setAnim(17);
                    if (advanceFrame())
                    {
                        actionState = 0;
                        crouching = false;
                        setAnim(0);
                    }
                    break;

                // charging makes the setup (animation 4 and weapon 2) run only on a tick where
                // charging is false. The state returns to idle once animation 4 has played
                // through.
                case 4: // switch to weapon 2
                    if (!charging)
                    {
                        setAnim(4);
                        setWeapon(2);
                        charging = true;
                    }
                    if (advanceFrame())
                    {
                        setAnim(1);
                        actionState = 0;
                    }
                    break;

                // Runs its setup only while charging is true, clearing the flag, and returns to
                // idle after animation 5.
                case 5: // switch back to weapon 0
                    if (charging)
                    {
                        setAnim(5);
                        setWeapon(0);
                        charging = false;
                    }
                    if (advanceFrame())
                    {
                        setAnim(0);
                        actionState = 0;
                    }
                    break;

                // stepCount is checked before advanceFrame, so the sound fires once two calls have
                // already been counted in the current cycle; weapon 2 uses track 11 and any other
                // weapon track 1. Standing and crouching use separate animations, 8 and 22.
                case 6: // ST_ATTACK_START
                    if (stepCount == 2)
                    {
                        if (getWeapon() == 2)
                        {
                            GameScreen.music.playTrack(true, 11, true);
                        }
                        else
                        {
                            GameScreen.music.playTrack(true, 1, true);
                        }
                    }
                    if (!crouching)
                    {
                        setAnim(8);
                        if (advanceFrame())
                            actionState = 7;
                    }
                    else
                    {
                        setAnim(22);
                        if (advanceFrame())
                            actionState = 7;
                    }
                    break;

                // When the mid animation wraps, the chain moves to its end part and combo is set.
                // An attack key on any tick overrides that and goes back to state 6, so holding
                // attack repeats the first two parts.
                case 7: // ST_ATTACK_MID
                    if (!crouching)
                    {
                        setAnim(6);
                        if (advanceFrame())
                        {
                            actionState = 8;
                            combo = true;
                        }
                    }
                    else
                    {
                        setAnim(21);
                        if (advanceFrame())
                        {
                            actionState = 8;
                            combo = true;
                        }
                    }
                    if (keyCode == 53 || keyCode == -5)
                        actionState = 6;
                    break;

                // When the end animation wraps with combo set, a standing player returns to idle
                // and a crouching one to crouch state 12.
                case 8: // ST_ATTACK_END
                    if (!crouching)
                    {
                        setAnim(7);
                        if (advanceFrame())
                        {
                            if (combo)
                                actionState = 0;
                            else
                                actionState = 7;
                        }
                    }
                    else
                    {
                        setAnim(20);
                        if (advanceFrame())
                        {
                            if (combo)
                                actionState = 12;
                            else
                                actionState = 7;
                        }
                    }
                    break;

                // Plays animation 11 once and returns to idle; keys are ignored until it ends.
                case 9: // attack with weapon 1
                    setAnim(11);
                    if (advanceFrame())
                        actionState = 0;
                    break;

                // After animation 12, state 13 is entered with animation 13 already set, so its
                // counters start fresh.
                case 11: // attack with weapon 0
                    setAnim(12);
                    if (advanceFrame())
                    {
                        actionState = 13;
                        setAnim(13);
                    }
                    break;

                // advanceFrame is not called here, so the crouch pose holds the frame setAnim
                // left, which is frame 0 after a change between 18 and 19. Only weapons 2 and 3
                // can attack from a crouch.
                case 12: // ST_CROUCHING
                    if (getWeapon() == 2 || getWeapon() == 3)
                        setAnim(19);
                    else
                        setAnim(18);

                    switch (keyCode)
                    {
                        case 50:
                        case -1:
                            actionState = 3;
                            break;
                        case 53:
                        case -5:
                            if (getWeapon() == 2 || getWeapon() == 3)
                                actionState = 6;
                            break;
                        case 54:
                        case -4:
                            // A key against the current facing only turns the crouching player. A
                            // key along the facing goes straight into walking and skips the
                            // stand-up animation.
                            if (getState() == 2)
                            {
                                setState(0);
                            }
                            else
                            {
                                crouching = false;
                                deferUpdate = false;
                                actionState = 1;
                            }
                            break;
                        case 52:
                        case -3:
                            if (getState() == 0)
                            {
                                setState(2);
                            }
                            else
                            {
                                crouching = false;
                                deferUpdate = false;
                                actionState = 1;
                            }
                            break;
                        case 49:
                            cycleWeapon();
                            break;
                    }
                    break;

                // The key switch runs before advanceFrame, so on the tick animation 13 wraps, the
                // return to idle overrides any key choice made on that tick.
                case 13: // follow-up of the weapon 0 attack
                    setAnim(13);
                    if (keyCode == 53 || keyCode == -5)
                        actionState = 11;
                    switch (keyCode)
                    {
                        case -3:
                        case 52:
                            setState(2);
                            deferUpdate = false;
                            actionState = 1;
                            break;
                        case 53:
                        case -5:
                            actionState = 11;
                            break;
                        case -4:
                        case 54:
                            setState(0);
                            deferUpdate = false;
                            actionState = 1;
                            break;
                    }
                    if (advanceFrame())
                        actionState = 0;
                    break;

                // When animation 23 ends, the blood pool appears only if the fatal damage was
                // flagged as hit, and animation 24 starts.
                case 14: // ST_DEATH_START
                    setAnim(23);
                    if (advanceFrame())
                    {
                        actionState = 15;
                        if (hit)
                            showBloodPool();
                        setAnim(24);
                    }
                    break;

                // Animation 24 plays through once here. When it wraps, the timer and sound start
                // and the state becomes -1.
                case 15: // ST_DEATH_LOOP
                    setAnim(24);
                    if (advanceFrame())
                    {
                        startTimerWithSound();
                        actionState = -1;
                    }
                    break;

                // Track 1 plays when stepCount is 3 at the start of the tick. The key switch runs
                // after advanceFrame, so a key on the wrap tick overrides the return to idle.
                case 16: // attack with weapon 3
                    setAnim(15);
                    if (stepCount == 3)
                    {
                        GameScreen.music.playTrack(true, 1, true);
                    }
                    if (advanceFrame())
                    {
                        actionState = 0;
                        setAnim(14);
                    }

                    switch (keyCode)
                    {
                        case 56:
                        case -2:
                            actionState = 2;
                            break;
                        case 53:
                        case -5:
                            // Switching to 8 and back to 15 makes setAnim see a new id, so
                            // animation 15 restarts from frame 0 with stepCount 0 on each attack
                            // press.
                            setAnim(8);
                            setAnim(15);
                            actionState = 16;
                            break;
                        case 54:
                        case -4:
                            setState(0);
                            deferUpdate = false;
                            actionState = 1;
                            break;
                        case 52:
                        case -3:
                            setState(2);
                            deferUpdate = false;
                            actionState = 1;
                            break;
                        case 49:
                            cycleWeapon();
                            if (weapon == 2)
                                actionState = 4;
                            break;
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            // swallow
        }

        return deferUpdate;
    }

    /**
     * Draws in layers: the blood pool during and after the death animation, the body frame, the
     * weapon overlay named by that frame, two effect strips named by the overlay, and finally the
     * hit spark. Screen coordinates subtract the camera scaled by 176 horizontally and 224
     * vertically. Any exception abandons the rest of the drawing.
     */
    public final void draw(Graphics g, int cameraX, int cameraY)
    {
        byte spriteFrame = animFrames[animId][frameIndex];

        try
        {
            // The blood pool renders beneath the player while dying
            if (actionState == 15 || actionState == -1)
                bloodPool.draw(g, cameraX, cameraY);

            if (playerImage != null)
            {
                // Player body sprite
                if (getState() == 0)
                {
                    // Body rows hold x, y, width and height on the sheet, plus the horizontal
                    // anchor in column 4; the frame's bottom edge lands at the player's y.
                    g.drawRegion(
                        playerImage,
                        frames[spriteFrame][0],
                        frames[spriteFrame][1],
                        frames[spriteFrame][2],
                        frames[spriteFrame][3],
                        getState(),
                        getPosX() - cameraX * 176 - frames[spriteFrame][4],
                        getPosY() - cameraY * 224 - frames[spriteFrame][3] - 0,
                        0);
                }
                else
                {
                    // Mirrored frames reflect the anchor about the 11-pixel body. A 30-wide frame
                    // with anchor 5 spans x-5 to x+25 when facing 0, and x-14 to x+16 here.
                    g.drawRegion(
                        playerImage,
                        frames[spriteFrame][0],
                        frames[spriteFrame][1],
                        frames[spriteFrame][2],
                        frames[spriteFrame][3],
                        getState(),
                        getPosX() - cameraX * 176 - (frames[spriteFrame][2] - frames[spriteFrame][4] - 11),
                        getPosY() - cameraY * 224 - frames[spriteFrame][3] - 0,
                        0);
                }

                // Hitbox / weapon sprite
                int weaponIdx = frames[spriteFrame][6];

                // A negative column 6 means the frame has no weapon overlay. Frames 9 and 15 use
                // column 7 instead when weapon 3 is held.
                if (weaponIdx >= 0)
                {
                    if (spriteFrame == 9 || spriteFrame == 15)
                    {
                        if (getWeapon() == 3)
                            weaponIdx = frames[spriteFrame][7];
                    }

                    // Weapon offsets are measured from the top of the 47-pixel body, and the
                    // mirrored branch reflects them about the 11-pixel width.
                    if (getState() == 0)
                    {
                        g.drawRegion(
                            playerImage,
                            weaponFrames[weaponIdx][0],
                            weaponFrames[weaponIdx][1],
                            weaponFrames[weaponIdx][2],
                            weaponFrames[weaponIdx][3],
                            getState(),
                            getPosX() - cameraX * 176 + weaponFrames[weaponIdx][4],
                            getPosY() - cameraY * 224 + weaponFrames[weaponIdx][5] - 47 - 0,
                            0);
                    }
                    else
                    {
                        g.drawRegion(
                            playerImage,
                            weaponFrames[weaponIdx][0],
                            weaponFrames[weaponIdx][1],
                            weaponFrames[weaponIdx][2],
                            weaponFrames[weaponIdx][3],
                            getState(),
                            getPosX() - cameraX * 176 - (weaponFrames[weaponIdx][2] + weaponFrames[weaponIdx][4] - 11),
                            getPosY() - cameraY * 224 + weaponFrames[weaponIdx][5] - 47 - 0,
                            0);
                    }

                    // Weapon FX layers
                    int fxIdx = weaponFrames[weaponIdx][6];
                    // Column 6 of the weapon row names an effect offset row; a negative value
                    // means no effects.
                    if (fxIdx >= 0)
                    {
                        // Two strips are taken from fixed sheet positions. The first uses width
                        // entry 0 for weapon 2 and entry 1 otherwise, the second uses entry 2, and
                        // the second is drawn one pixel higher.
                        for (int i = 0; i < 2; i++)
                        {
                            if (getState() == 0)
                            {
                                g.drawRegion(
                                    playerImage,
                                    fxX[i],
                                    fxY[i],
                                    fxWidths[(i == 0) ? (getWeapon() == 2 ? 0 : 1) : 2],
                                    fxHeights[i],
                                    getState(),
                                    getPosX() - cameraX * 176 + fxOffsets[fxIdx][0],
                                    getPosY() - cameraY * 224 + fxOffsets[fxIdx][1] - 47 - 0 - i * 1,
                                    0);
                            }
                            else
                            {
                                // Mirrored placement uses the first strip's width for both strips,
                                // and with weapon 3 the second strip is shifted a further 12
                                // pixels right.
                                int extraX = (i != 0 && getWeapon() == 3) ? 12 : 0;

                                g.drawRegion(
                                    playerImage,
                                    fxX[i],
                                    fxY[i],
                                    fxWidths[(i == 0) ? (getWeapon() == 2 ? 0 : 1) : 2],
                                    fxHeights[i],
                                    getState(),
                                    getPosX() - cameraX * 176
                                        - (fxWidths[getWeapon() == 2 ? 0 : 1] + fxOffsets[fxIdx][0] - 11)
                                        + extraX,
                                    getPosY() - cameraY * 224 + fxOffsets[fxIdx][1] - 47 - 0 - i * 1,
                                    0);
                            }
                        }
                    }
                }
            }

            // Drawn after the body and weapon layers so the spark appears on top.
            hitSpark.draw(g, cameraX, cameraY);
        }
        catch (Exception e)
        {
            // swallow
        }
    }

    /**
     * Runs once when the class loads; a failure is printed and leaves playerImage null.
     */
    static
    {
        try
        {
            playerImage = Image.createImage(imagePath);
        }
        catch (Exception e)
        {
            System.out.println("Exception durion creating player Image: " + e.toString());
        }
    }
}
