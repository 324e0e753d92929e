/*
 * Runs one enemy guard: updateAi is a per-tick state machine that picks an animation, moves the
 * guard, starts music tracks and raises hitThisFrame, and render draws the current frame with
 * optional overlays from one shared sprite sheet. Timing lives in setAnimation, advance and
 * advanceLoop, which walk rows of the inherited frameSlots and frameDelays tables; each state
 * calls setAnimation every tick, and it restarts only when the index changes. takeDamage lowers
 * health, and once health is zero updateAi forces the 14, 15, -1 chain. render reads aiState,
 * stepCount and wasInView as updateAi last left them.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Guard extends SpriteTables
{
    /**
     * One image shared by all guards, set once in the static block below.
     */
    private static Image sheet;

    /**
     * Row of frameSlots and frameDelays being played; reset sets it to 0 directly.
     */
    private int         animIndex   = 0;
    /**
     * Cached length of the current frameSlots row, refreshed only when setAnimation switches rows.
     */
    private int         frameCount  = 1;
    private int         frame       = 0;
    /**
     * Ticks spent on the current frame so far, compared against frameDelays.
     */
    private int         holdTicks   = 0;

    /**
     * Selector for the switch in updateAi; both constructors call reset, which replaces this
     * starting 1 with -2.
     */
    public int          aiState     = 1;

    public int          weapon      = 0;

    private Sprite      hitSpark    = new Sprite( 0 );
    private Sprite      bloodPool   = new Sprite( 9 );

    /**
     * Ticks since the current animation was set or last wrapped; updateAi starts a track when it
     * equals 2, and render uses it to choose the trim in state 14.
     */
    public int          stepCount   = 0;
    private int         badgeId;
    private SpeechBubble badge;
    /**
     * inView from the previous updateAi call; a change from false to true rerolls the badge text,
     * and render only shows the badge while this is true.
     */
    boolean             wasInView;
    private int         health      = 0;
    private int         startHealth = 0;
    private int         stamina     = 0;
    private int         startStamina = 0;
    /**
     * Fixed at construction; in render it turns on the flag overlay and a 6-pixel trim or top clip
     * of the body.
     */
    private boolean     mirrored    = false;
    public boolean      alerted     = false;
    /**
     * Chooses animation 10 instead of 4 in state 14.
     */
    public boolean      armed       = false;
    /**
     * When true, updateAi keeps running even while the guard is off screen.
     */
    public boolean      engaged     = false;

    public static final int[] damages =
    { 5, 20, 40 };

    /**
     * Extra ticks per frame, 0, 2 or 4, added only by advanceLoop and re-rolled on each animation
     * change.
     */
    private int         jitter      = 0;
    static Random       random;

    public boolean      inView      = false;
    /**
     * Cleared at the start of every updateAi call, then set by states 5, 12 and 13 and by the 16
     * to 12 and 21 to 22 transitions.
     */
    public boolean      hitThisFrame = false;

    static
    {
        // If the resource cannot be loaded, a blank 1 by 1 image is used instead, so sheet is not
        // left null.
        try
        {
            sheet = Image.createImage( "/security.png" );
        }
        catch ( Exception e )
        {
            sheet = Image.createImage( 1, 1 );
        }
        random = new Random();
    }

    /**
     * reset must follow the two start values because it copies them into health and stamina; a
     * reward of -1 means the guard carries no badge.
     */
    public Guard( int weaponIndex, boolean isMirrored, int maxHealth,
                  int maxStamina, int reward )
    {
        mirrored = isMirrored;
        startHealth = maxHealth;
        startStamina = maxStamina;
        reset();
        weapon = weaponIndex;
        setBounds( -10, -10, 14, 49 );
        badgeId = reward;
        if ( badgeId != -1 )
        {
            badge = new SpeechBubble( badgeId );
        }
    }

    /**
     * Starts with no badge; setBadge can add one later.
     */
    public Guard( int weaponIndex, boolean isMirrored, int maxHealth,
                  int maxStamina, boolean autoEngage )
    {
        mirrored = isMirrored;
        startHealth = maxHealth;
        startStamina = maxStamina;
        reset();
        weapon = weaponIndex;
        setBounds( -10, -10, 14, 49 );
        engaged = autoEngage;
        badgeId = -1;
    }

    public final void reset()
    {
        animIndex = 0;
        frame = 0;
        holdTicks = 0;
        stamina = startStamina;
        health = startHealth;
        // -2 makes updateAi wait until the guard is on screen before moving to state 12.
        aiState = -2;
        setAnimation( 0 );
        alerted = false;
    }

    private void setAnimation( int index )
    {
        // Calling with the current index changes nothing, which lets every state call this each
        // tick without restarting its animation.
        if ( index != animIndex )
        {
            animIndex = index;
            frameCount = frameSlots[animIndex].length;
            frame = 0;
            holdTicks = 0;
            stepCount = 0;
            // nextInt() % 3 lies in -2..2, so the absolute value is 0, 1 or 2 and jitter becomes
            // 0, 2 or 4.
            jitter = Math.abs( random.nextInt() % 3 ) * 2;
        }
    }

    /**
     * Returns true only on the tick the last frame's hold ends, then wraps to frame 0. Example:
     * delays {2, 3} return false for four calls and true on the fifth, after 2 + 3 ticks.
     */
    private boolean advance()
    {
        try
        {
            holdTicks++ ;
            stepCount++ ;
            if ( holdTicks < frameDelays[animIndex][frame] )
            {
                return false;
            }
            holdTicks = 0;
            frame++ ;
            if ( frame < frameCount )
            {
                return false;
            }
            frame = 0;
            stepCount = 0;
            return true;
        }
        catch ( Exception e )
        {
            // Any exception from the table lookups, such as an index past the end of a row,
            // switches to animation 1 and reports no wrap.
            setAnimation( 1 );
            return false;
        }
    }

    /**
     * Same stepping as advance, but each frame is held jitter extra ticks, and there is no
     * exception handling, so errors reach the caller.
     */
    private boolean advanceLoop()
    {
        holdTicks++ ;
        stepCount++ ;
        if ( holdTicks >= frameDelays[animIndex][frame] + jitter )
        {
            holdTicks = 0;
            frame++ ;
            if ( frame >= frameCount )
            {
                frame = 0;
                stepCount = 0;
                return true;
            }
        }
        return false;
    }

    public final void showHitSpark( boolean forHour )
    {
        if ( forHour )
        {
            // The spark sits 10 pixels (or 26 below, in the else branch) under the top of the
            // 49-tall box that ends at posY; x is the box's left edge in state 2 and its right
            // edge, posX + 14, otherwise.
            if ( getState() == 2 )
                hitSpark.resetAt( true, getPosX(), ( getPosY() - 49 ) + 10 );
            else
            {
                hitSpark.resetAt( true, getPosX() + 14, ( getPosY() - 49 ) + 10 );
            }
        }
        else
        {
            if ( getState() == 2 )
                hitSpark.resetAt( true, getPosX(), ( getPosY() - 49 ) + 26 );
            else
            {
                hitSpark.resetAt( true, getPosX() + 14, ( getPosY() - 49 ) + 26 );
            }
        }
    }

    public final void showBloodPool( boolean forHour )
    {
        if ( forHour )
        {
            // The pool is placed around the guard's feet, just above posY, with x offsets that
            // differ by facing so that it lands on the side the guard faces.
            if ( getState() == 2 )
                bloodPool.spawnAt( true,
                        ( getPosX() + 49 ) - 16,
                        getPosY() - 3 );
            else
            {
                bloodPool.spawnAt( true,
                        ( getPosX() ) - 54,
                        getPosY() - 3 );
            }
        }
        else
        {
            if ( getState() == 2 )
                bloodPool.spawnAt( true,
                        ( getPosX() + 49 ) - 30,
                        getPosY() - 2 );
            else
            {
                bloodPool.spawnAt( true,
                        ( getPosX() + 0 ) - 34,
                        getPosY() - 2 );
            }
        }
    }

    public final void takeDamage( int amount )
    {
        // Stamina absorbs three quarters of the damage while it lasts
        int staminaCost = ( 3 * amount ) / 4;
        int healthCost = amount - staminaCost;

        // Example: amount 20 gives staminaCost 15 and healthCost 5; with stamina 40 that leaves
        // stamina 25 and health down 5. Integer division rounds the stamina share down, so amount
        // 5 costs 3 stamina and 2 health.
        if ( stamina >= staminaCost )
        {
            stamina -= staminaCost;
            health -= healthCost;
        }
        else
        {
            // With too little stamina, all that is left is spent and health takes the rest of the
            // full amount: stamina 10 and amount 20 leave stamina 0 and health down 10. Nothing
            // clamps health at zero.
            int remainingStamina = stamina;
            stamina = 0;
            health -= ( amount - remainingStamina );
        }
    }

    public final void setHealth( int value )
    {
        health = value;
    }

    public final int getHealth()
    {
        return health;
    }

    public final void setStamina( int value )
    {
        stamina = value;
    }

    public final int getStamina()
    {
        return stamina;
    }

    /**
     * One AI tick; screenIdx and row select the 176 by 224 screen area used for visibility,
     * playerX is compared with the guard's centre, and hasKatana picks the branch after states 5
     * and 25.
     */
    public final void updateAi( int screenIdx, int row, int playerX, boolean hasKatana )
    {
        hitThisFrame = false;
        // Health at zero forces state 14 unless alerted is already set (it is set when 14
        // finishes) or the guard is in states 17 and up, which keep running.
        if ( health <= 0 && !alerted && aiState < 17 )
        {
            aiState = 14;
        }
        wasInView = inView;
        // The guard's box is 14 wide and 49 tall, ending at posY, tested against the screen area
        // at (screenIdx * 176, row * 224).
        inView = RectCollision.overlaps(
                screenIdx * 176, row * 224, 176, 224,
                getPosX(), getPosY() - 49, 14, 49 );
        // An off-screen guard that is not engaged freezes completely, animation included.
        if ( !engaged && !inView )
        {
            return;
        }
        // On the first in-view tick after being off screen, the badge text is rerolled; the bubble
        // is created lazily if setBadge or the constructor has not built one.
        if ( !wasInView && badgeId != -1 )
        {
            wasInView = true;
            if ( badge == null )
            {
                badge = new SpeechBubble( badgeId );
            }
            badge.pickRandomText();
        }
        try
        {
            // State flow: -2 to 12 to 13, then to 5 or 16; 16 goes back to 12; 5 goes to 0 or 12.
            // 17, 18, 19 and 20 repeat in a cycle, and 4 leads into 20. 21 and 22 alternate, with
            // 22 also going to 25; 25 goes to 24 or 0, 24 goes to 22, and 23 goes to 24. 14 to 15
            // to -1 ends there.
            switch ( aiState )
            {
                case 5 :
                    hitThisFrame = true;
                    setAnimation( 6 );
                    if ( advance() )
                    {
                        if ( hasKatana )
                        {
                            setAnimation( 0 );
                            aiState = 0;
                        }
                        else
                        {
                            setAnimation( 3 );
                            aiState = 12;
                        }
                    }
                    break;

                case 13 :
                    // Faces the player: state 0 when the guard's centre is left of playerX, state
                    // 2 otherwise, and render draws state 2 unmirrored.
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );
                    }
                    else
                    {
                        setState( 2 );
                    }
                    hitThisFrame = true;

                    setAnimation( 2 );
                    // stepCount is 2 on the second tick after animation 2 is set or wraps, so the
                    // track starts once per pass; weapon 1 gets track 11, other weapons track 1.
                    if ( stepCount == 2 )
                    {
                        if ( weapon == 1 )
                            GameScreen.music.playTrack( true, 11, true );
                        else
                        {
                            GameScreen.music.playTrack( true, 1, true );
                        }
                    }

                    if ( advanceLoop() )
                    {
                        setAnimation( 6 );

                        // A player more than 20 pixels from the guard's centre leads to state 5.
                        // Otherwise the guard patrols in state 16, facing by which half of its
                        // 176-wide column it stands in: posX 300 gives 300 % 176 = 124 > 88, so
                        // state 2.
                        if ( Math.abs( playerX
                                       - ( getPosX() + ( getWidth() / 2 ) ) ) > 20 )
                        {
                            aiState = 5;
                        }
                        else
                        {
                            aiState = 16;
                            if ( ( getPosX() % 176 ) > 88 )
                            {
                                setState( 2 );
                            }
                            else
                            {
                                setState( 0 );
                            }
                        }
                    }
                    break;

                case 16 :
                    // Walks 2 pixels per tick and turns 15 pixels inside the left edge or 20
                    // pixels before the right edge of screen column screenIdx.
                    setAnimation( 1 );
                    if ( getState() == 2 )
                    {
                        translate( -2, 0 );
                        if ( getPosX() < 15 + ( 176 * screenIdx ) )
                        {
                            setState( 0 );
                        }
                    }
                    else
                    {
                        translate( 2, 0 );
                        if ( getPosX() + 20 > ( 176 * ( screenIdx + 1 ) ) )
                        {
                            setState( 2 );
                        }
                    }
                    // posX + 7 is the centre of the 14-wide box; once the player is more than 30
                    // pixels away, the guard goes back to state 12.
                    if ( Math.abs( ( playerX ) - ( getPosX() + 7 ) ) > 30 )
                    {
                        aiState = 12;
                        hitThisFrame = true;
                    }
                    advance();
                    break;

                case 17 :
                {
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );
                    }
                    else
                    {
                        setState( 2 );
                    }

                    // Each of states 17 to 20 turns toward the player, plays one animation through
                    // and then sets the next animation at once, so the next state's own
                    // setAnimation call changes nothing.
                    setAnimation( 8 );
                    if ( advance() )
                    {
                        aiState = 18;
                        setAnimation( 7 );
                    }
                    break;
                }

                case 18 :
                {
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );

                    }
                    else
                    {
                        setState( 2 );
                    }

                    setAnimation( 7 );
                    if ( advance() )
                    {
                        aiState = 19;
                        setAnimation( 9 );
                    }

                    break;
                }
                case 19 :
                {
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );
                    }
                    else
                    {
                        setState( 2 );
                    }
                    setAnimation( 9 );
                    if ( advance() )
                    {
                        aiState = 20;
                        setAnimation( 2 );
                    }
                    break;
                }

                case 20 :
                {
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );
                    }
                    else
                    {
                        setState( 2 );
                    }
                    setAnimation( 2 );
                    if ( stepCount == 2 )
                    {
                        if ( weapon == 1 )
                            GameScreen.music.playTrack( true, 11, true );
                        else
                        {
                            GameScreen.music.playTrack( true, 1, true );
                        }
                    }

                    if ( advance() )
                    {
                        setAnimation( 8 );
                        aiState = 17;
                    }

                    break;
                }

                case 21 :
                {
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );
                    }
                    else
                    {
                        setState( 2 );
                    }
                    // Like state 16 but twice as fast, and turning at fixed x limits 15 and 860
                    // rather than at the edges of the current screen column.
                    setAnimation( 1 );
                    if ( getState() == 2 )
                    {
                        translate( -4, 0 );
                        if ( getPosX() < 0 + 15 )
                        {
                            setState( 0 );
                        }
                    }
                    else
                    {
                        translate( 4, 0 );
                        if ( getPosX() > 900 - 40 )
                        {
                            setState( 2 );
                        }
                    }
                    if ( Math.abs( ( playerX ) - ( getPosX() + 7 ) ) > 30 )
                    {
                        aiState = 22;
                        hitThisFrame = true;
                    }
                    advance();
                    break;
                }

                case 22 :
                {
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );
                    }
                    else
                    {
                        setState( 2 );
                    }
                    setAnimation( 2 );
                    if ( stepCount == 2 )
                    {
                        GameScreen.music.playTrack( true, 1, true );
                    }

                    if ( advance() )
                    {
                        // When animation 2 ends, a player within 20 pixels of the centre sends the
                        // guard back to 21, where setAnimation(1) replaces it; otherwise animation
                        // 6 plays in state 25.
                        if ( Math.abs( playerX
                                       - ( getPosX() + ( getWidth() / 2 ) ) ) < 20 )
                        {
                            aiState = 21;
                        }
                        else
                        {
                            aiState = 25;
                            setAnimation( 6 );
                        }
                    }
                    break;
                }
                case 23 :
                {
                    setAnimation( 0 );
                    if ( advance() )
                    {
                        aiState = 24;
                        break;
                    }
                    break;
                }
                case 24 :
                {
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );
                    }
                    else
                    {
                        setState( 2 );
                    }
                    setAnimation( 3 );
                    if ( advance() )
                    {
                        setAnimation( 2 );
                        aiState = 22;
                    }
                    break;
                }
                case 25 :
                    setAnimation( 6 );
                    // After animation 6 the guard goes to idle state 0 when hasKatana, otherwise
                    // through animation 3 in state 24 back to 22.
                    if ( advance() )
                    {
                        if ( !hasKatana )
                        {
                            aiState = 24;
                            setAnimation( 3 );
                        }
                        else
                        {
                            aiState = 0;
                            setAnimation( 0 );
                        }
                    }
                    break;
                case 12 :
                {
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );
                    }
                    else
                    {
                        setState( 2 );
                    }
                    hitThisFrame = true;
                    setAnimation( 3 );
                    if ( advanceLoop() )
                    {
                        setAnimation( 2 );
                        aiState = 13;
                    }
                    break;
                }
                case 15 :
                {
                    // Lasts one tick: sets animation 5 and moves to -1, which no case handles, so
                    // the guard stays still on that animation from then on.
                    setAnimation( 5 );
                    aiState = -1;
                    break;
                }
                case -2 :
                {
                    // Waits without advancing while off screen; this matters for engaged guards,
                    // which reach the switch even when not in view.
                    if ( !inView )
                    {
                        break;
                    }
                    setAnimation( 0 );
                    advance();
                    aiState = 12;
                    break;
                }
                case 14 :
                {
                    setAnimation( ( !armed ) ? 4 : 10 );
                    if ( advance() )
                    {
                        alerted = true;
                        setAnimation( 5 );
                        aiState = 15;
                    }
                    break;
                }
                case 4 :
                {
                    if ( getPosX() + ( getWidth() / 2 ) < playerX )
                    {
                        setState( 0 );
                    }
                    else
                    {
                        setState( 2 );
                    }
                    // Plays animation 3 facing the player, then joins the 17 to 20 cycle at state
                    // 20.
                    setAnimation( 3 );
                    if ( advance() )
                    {
                        setAnimation( 2 );
                        aiState = 20;
                    }
                    break;
                }
                case 0 :
                {
                    setAnimation( 0 );
                    advance();
                    break;
                }
                case 1 :
                {
                    setAnimation( 1 );
                    // Walks 4 pixels per tick in the facing direction; this case never changes
                    // state.
                    translate( ( getState() == 2 ) ? -4 : 4, 0 );
                    advance();
                    break;
                }
                default :
                {
                    break;
                }
            }
        }
        catch ( Exception e )
        {
        }
    }

    public final void setBadge( int b )
    {
        // The bubble is built only when there was no badge id; if an id already exists, the
        // existing bubble object is kept and only badgeId changes.
        if ( badgeId == -1 )
        {
            badge = new SpeechBubble( b );
        }
        badgeId = b;
    }

    public final void render( Graphics graphics, int screenIdx, int row )
    {
        // Same visibility test as updateAi, so nothing is drawn off screen, including the hit
        // spark at the end.
        if ( !RectCollision.overlaps( screenIdx * 176, row * 224, 176, 224,
                getPosX(), getPosY() - 49, 14, 49 ) )
        {
            return;
        }
        // Maps the animation row and frame to a row of spriteRects, whose columns give the source
        // rectangle in 0 to 3 and anchors and overlay indices in the rest.
        int spriteIdx = frameSlots[animIndex][frame];
        try
        {
            if ( sheet != null )
            {
                int xOff = 0;
                int trim = 0;
                // For mirrored guards, states 15 and -1 and late state 14 (stepCount past 6) cut 6
                // pixels from the right of the source region; every other state instead clips 6
                // rows from its top.
                if ( mirrored )
                {
                    if ( aiState == 15 || aiState == -1 )
                    {
                        trim = 6;
                    }
                    else
                    {
                        if ( aiState == 14 && stepCount > 6 )
                        {
                            trim = 6;
                        }
                        else
                            xOff = 6;
                    }
                }
                // State 2 draws unmirrored at posX minus the anchor in column 11; otherwise
                // transform 2 (TRANS_MIRROR) reflects the anchor across the 14-wide box, so width
                // 30 and anchor 10 place the body at posX - 6 instead of posX - 10. Subtracting
                // the height and adding back xOff keeps the bottom at posY.
                if ( getState() == 2 )
                    graphics.drawRegion(
                             sheet,
                             spriteRects[spriteIdx][0],
                             spriteRects[spriteIdx][1] + xOff,
                             spriteRects[spriteIdx][2] - trim,
                             spriteRects[spriteIdx][3] - xOff,
                             0,
                             getPosX()
                                 - spriteRects[spriteIdx][11]
                                 - screenIdx * 176,
                             getPosY() - row * 224
                                 - spriteRects[spriteIdx][3] + xOff - 0,
                             0 );
                else
                {
                    graphics.drawRegion(
                            sheet,
                            spriteRects[spriteIdx][0],
                            spriteRects[spriteIdx][1] + xOff,
                            spriteRects[spriteIdx][2] - trim,
                            spriteRects[spriteIdx][3] - xOff,
                            2,
                            getPosX()
                                - ( spriteRects[spriteIdx][2] - spriteRects[spriteIdx][11] - 14 )
                                - screenIdx * 176,
                            getPosY() - row * 224
                                - spriteRects[spriteIdx][3] + xOff - 0,
                            0 );
                }

                if ( mirrored )
                {
                    // Column 8 picks the flagRects entry, and columns 9 and 10 give its offsets
                    // from the box's top-left at posY - 49.
                    int hornIdx = spriteRects[spriteIdx][8];
                    if ( getState() == 2 )
                    {
                        graphics.drawRegion(
                            sheet,
                            flagRects[hornIdx][0],
                            flagRects[hornIdx][1],
                            flagRects[hornIdx][2],
                            flagRects[hornIdx][3],
                            0,
                            getPosX()
                                - spriteRects[spriteIdx][9]
                                - screenIdx * 176,
                            getPosY()
                                - row * 224 - 49
                                + spriteRects[spriteIdx][10] - 0, 0 );
                    }
                    else
                    {
                        graphics.drawRegion(
                           sheet,
                           flagRects[hornIdx][0],
                           flagRects[hornIdx][1],
                           flagRects[hornIdx][2],
                           flagRects[hornIdx][3],
                           2,
                           getPosX()
                               - ( flagRects[hornIdx][2] - spriteRects[spriteIdx][9] - 14 )
                               - screenIdx * 176,
                           getPosY() - row * 224 - 49
                               + spriteRects[spriteIdx][10] - 0, 0 );
                    }
                }
                // Column 7 picks the weapon overlay: -2 means none, and other negative values pick
                // index 1 for weapon 2 or 0 for any other weapon.
                if ( spriteRects[spriteIdx][7] != -2 )
                {
                    byte weaponIdx = spriteRects[spriteIdx][7];
                    if ( weaponIdx < 0 )
                    {
                        weaponIdx = ( weapon == 2 ) ? (byte) 1 : (byte) 0;
                    }
                    if ( getState() == 2 )
                    {
                        graphics.drawRegion(
                                sheet,
                                hitBoxes[weaponIdx][0],
                                hitBoxes[weaponIdx][1],
                                hitBoxes[weaponIdx][2],
                                hitBoxes[weaponIdx][3],
                                0,
                                getPosX()
                                    - hitBoxes[weaponIdx][5]
                                    - screenIdx * 176,
                                getPosY() - row * 224 - 49
                                    + hitBoxes[weaponIdx][6] - 0,
                                0 );
                    }
                    else
                    {
                        graphics.drawRegion(
                                sheet,
                                hitBoxes[weaponIdx][0],
                                hitBoxes[weaponIdx][1],
                                hitBoxes[weaponIdx][2],
                                hitBoxes[weaponIdx][3],
                                2,
                                getPosX()
                                    - ( hitBoxes[weaponIdx][2] - hitBoxes[weaponIdx][5] - 14 )
                                    - screenIdx * 176,
                                getPosY() - row * 224 - 49
                                    + hitBoxes[weaponIdx][6] - 0,
                                0 );
                    }

                    // A positive column 4 in the weapon entry adds one more piece, pieceRects 0
                    // for weapon 1 and 1 otherwise, with offsets from columns 4 and 5 of that
                    // piece.
                    if ( hitBoxes[weaponIdx][4] > 0 )
                    {
                        int shieldIdx = ( weapon == 1 ) ? 0 : 1;
                        if ( getState() == 2 )
                        {
                            graphics.drawRegion(
                            		sheet,
                            		pieceRects[shieldIdx][0],
                            	    pieceRects[shieldIdx][1],
                            	    pieceRects[shieldIdx][2],
                            	    pieceRects[shieldIdx][3],
                            	    0,
                            	    getPosX()
                            	        - pieceRects[shieldIdx][4]
                            	        - screenIdx * 176,
                            	    getPosY() - row * 224 - 49
                            	        + pieceRects[shieldIdx][5] - 0,
                            	    0 );
                        }
                        else
                        {
                        	graphics.drawRegion(
                        			sheet,
                        			pieceRects[shieldIdx][0],
                        		    pieceRects[shieldIdx][1],
                        		    pieceRects[shieldIdx][2],
                        		    pieceRects[shieldIdx][3],
                        		    2,
                        		    getPosX()
                        		        - ( pieceRects[shieldIdx][2] - pieceRects[shieldIdx][4] - 14 )
                        		        - screenIdx * 176,
                        		    getPosY() - row * 224 - 49
                        		        + pieceRects[shieldIdx][5] - 0,
                        		    0 );
                        }
                    }
                }

                // This marker is drawn only while stamina is above zero, with its index in column
                // 4 and its offsets in columns 5 and 6 of the frame entry.
                if ( stamina > 0 )
                {
                    int badyeIdx = spriteRects[spriteIdx][4];
                    if ( getState() == 2 )
                    {
                        graphics.drawRegion(
                        		sheet,
                        		markerRects[badyeIdx][0],
                        	    markerRects[badyeIdx][1],
                        	    markerRects[badyeIdx][2],
                        	    markerRects[badyeIdx][3],
                        	    0,
                        	    getPosX()
                        	        - spriteRects[spriteIdx][5]
                        	        - screenIdx * 176,
                        	    getPosY() - row * 224 - 49
                        	        + spriteRects[spriteIdx][6] - 0,
                        	    0 );
                    }
                    else
                    {
                    	graphics.drawRegion(
                    			sheet,
                    			markerRects[badyeIdx][0],
                    		    markerRects[badyeIdx][1],
                    		    markerRects[badyeIdx][2],
                    		    markerRects[badyeIdx][3],
                    		    2,
                    		    getPosX()
                    		        - ( markerRects[badyeIdx][2] - spriteRects[spriteIdx][5] - 14 )
                    		        - screenIdx * 176,
                    		    getPosY() - row * 224 - 49
                    		        + spriteRects[spriteIdx][6] - 0,
                    		    0 );
                    }
                }
            }

            if ( aiState == 15 || aiState == -1 )
            {
                bloodPool.draw( graphics, screenIdx, row );
            }
            // The badge is centred at posX + 7, 10 pixels above the top of the box, and hidden
            // once the guard reaches state -1.
            if ( wasInView && badgeId != -1 && aiState != -1 )
            {
                badge.drawBubble( graphics, getPosX() + 7
                        - screenIdx * 176, getPosY() - 10 - row * 224 - 0
                        - 49 );
            }
        }
        catch ( Exception e )
        {
        }
        // Drawn outside the try block, so an exception while drawing the guard does not stop the
        // spark from being drawn.
        hitSpark.draw( graphics, screenIdx, row );
    }
}
