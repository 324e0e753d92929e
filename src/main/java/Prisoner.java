/*
 * A screen-bound character is driven by an integer state machine and drawn frame by frame from up
 * to three sprite sheets that are loaded once and shared by every instance. Each tick the caller
 * runs update() with the current screen cell (sx, sy), the player position and the player's
 * status; it picks the animation, moves the character and changes aiState, and render() then draws
 * the frame that update() selected. A screen cell covers 176 by 224 pixels, and both methods skip
 * characters whose bounds miss that area. Timing uses frame tables indexed by type, animation and
 * frame, and counters shared between states, so entering a state can depend on values that earlier
 * states left behind.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class Prisoner extends LayoutData
    {
    /**
     * Cleared at the start of every update() and set again only when the bounds overlap the
     * current screen.
     */
    public boolean visible = false;


    /**
     * These latches are cleared whenever aiState leaves 16 or 17, so the next entry into either
     * state restarts waitTimer or counter.
     */
    public boolean waiting = true,
        hiding = false;


    /**
     * Counts ticks spent in state 16 and is reset to 0 when that state is entered.
     */
    public int waitTimer = 12;
    //for timing purpose only
    public int counter = 0;
    /**
     * Ticks since the current animation started; setAnimation() resets it on a change and
     * advanceFrame() resets it when the animation wraps. State 6 compares it with
     * shotFrames[type].
     */
    public int frameCount = 0;

    /**
     * Starts at 1, the patrol state; -1 and values with no case leave update() doing nothing.
     */
    public int aiState = 1;

    /**
     * Picks animation 9 instead of 2 while in state 13.
     */
    public boolean turnRight = false;

    static Random random;


    static
        {
        random = new Random();
        }

    /**
     * Index into every per-type table; it is forced to 0 whenever the second sheet failed to load.
     */
    private int type;


    /**
     * -1 means no speech bubble is shown.
     */
    private int effectId;
    private SpeechBubble effect;
    /**
     * The value of visible on the previous update(); a change from false to true picks a new
     * bubble text.
     */
    boolean wasVisible;

    /**
     * Only flags[1] is read here: while it is set, state 12 switches to state 4.
     */
    public boolean[] flags = {true, false, false};

    /**
     * Makes states 4 and 5 start their transition animations (6 and 7) only once per switch; phase
     * then picks idle animation 1 or 0 in states 0 and 16.
     */
    private boolean chained = false;

    /**
     * Once this reaches 0 or less, update() forces the death state 14 unless aiState is 19 or 20.
     */
    public int health = 30;

    private Sprite hitSpark = new Sprite(0),
        bloodPool = new Sprite(9);

    /**
     * Set when death begins so that update() does not re-enter state 14 on every tick; reset()
     * clears it.
     */
    public boolean finished = false;
    private int phase = 0;


    public static final int[] damages =
        {5,
         20,
         40,
         100};
    /**
     * Selects the death animations 10 and 11 instead of 4 and 5.
     */
    public boolean alternate = false;

    /**
     * Shared by all instances and null when loading fails; render() checks before most draws.
     */
    private static Image prisonerImage,
        prisonerImage2,
        prisonerImage3;
    /**
     * Number of sheets loaded successfully, from 0 to 3.
     */
    private static int loadedImages = 0;


    /**
     * Creates the bubble only when effect is not -1, places the bounds at -100,-100 with the size
     * for the type, and starts animation 0.
     */
    public Prisoner(int type, int effect)
        {
        //fall back to type 0 when the second sheet is missing
        this.type = (prisonerImage2 != null) ?  type : 0;

        effectId = effect;
        if (effect != -1)
            this.effect = new SpeechBubble(effect);
        setBounds( -100, -100, widths[getType()], heights[getType()]);
        reset();
        }


    /**
     * animLength is not recomputed here, so call reset() afterwards so the frame count matches the
     * new type's tables.
     */
    public final void setType(int type)
        {
        //fall back to type 0 when the second sheet is missing
        this.type = (prisonerImage2 != null ) ? type : 0;
        }


    public final int getType()
        {
        return type;
        }


    //instance data

    private int animIndex = 0;

    private int animLength = 1;
    private int frameIndex = 0;
    private int tickInFrame = 0;

    /**
     * Restarts animation 0 at its first frame and clears finished; aiState and frameCount are left
     * unchanged.
     */
    public final void reset()
        {
        animIndex = 0;
        animLength = animFrames[type][animIndex].length;
        frameIndex = 0;
        tickInFrame = 0;
        finished = false;
        }


    /**
     * Restarts only when the index changes, so calling it every tick with the same index lets the
     * animation keep running.
     */
    public final void setAnimation(int index)
        {
        if (index != animIndex)
            {
            animIndex = index;
            animLength = animFrames[type][animIndex].length;
            frameIndex = 0;
            tickInFrame = 0;
            frameCount = 0;
            }
        }


    /**
     * Counts ticks against the current frame's duration and returns true on the tick the last
     * frame ends. For durations {2,3}, the frame moves to 1 on the 2nd call, and on the 5th call
     * the animation wraps to frame 0 and returns true.
     */
    private boolean advanceFrame()
        {
        ++tickInFrame;
        ++frameCount;

        //change to next frame
        if (tickInFrame >= frameDurations[type][animIndex][frameIndex])
            {
            tickInFrame = 0;
            frameIndex++;
            //if reached last frame
            if (frameIndex >= animLength)
                {
                frameIndex = 0;
                frameCount = 0;
                return true;
                }
            }
        return false;
        }

    /**
     * State 2 is the leftward, unmirrored facing. The spark is placed at the left edge in that
     * facing and widths[0] to the right otherwise; forward puts it 10 px below the top instead of
     * 26.
     */
    public final void showHitSpark(boolean forward)
        {
        if (forward)
            if (getState() == 2)
                hitSpark.resetAt(true, getPosX(), getPosY() + 10);
            else
                hitSpark.resetAt(true, getPosX() + widths[0], getPosY() + 10);
        else if (getState() == 2)
            hitSpark.resetAt(true, getPosX(), getPosY() + 26);
        else
            hitSpark.resetAt(true, getPosX() + widths[0], getPosY() + 26);
        }

    /**
     * The pool sits 2 or 3 px above the bottom of the type-0 bounds, shifted sideways by offsets
     * built from colorIndexes[0] that depend on the facing and on forward.
     */
    public final void showBloodPool(boolean forward)
        {
        if (forward)
            if (getState() == 2)
                bloodPool.spawnAt(true, getPosX() + colorIndexes[0] - 16, getPosY() + heights[0] - 3);
            else
                bloodPool.spawnAt(true, getPosX() - (colorIndexes[0] + 5), getPosY() + heights[0] - 3);
        else if (getState() == 2)
            bloodPool.spawnAt(true, getPosX() - (colorIndexes[0] - 9), getPosY() + heights[0] - 2);
        else
            bloodPool.spawnAt(true, getPosX() + colorIndexes[0] - 26, getPosY() + heights[0] - 2);
        }

    /**
     * Returns false when off-screen or when states 4 and 12 switch away early; otherwise it
     * returns true, including for state values that have no case.
     */
    public final boolean update(int sx, int sy, int px, int py, boolean playerDying, boolean playerCrouching)
        {
        wasVisible = visible;
        visible = false;
        if (!RectCollision.overlaps(sx * 176, sy * 224, 176, 224, getPosX(), getPosY(), widths[type], heights[type])) return false;

        // States 19 and 20 are excluded here, so a character in either one stays in it whatever
        // its health.
        if (health <= 0 && !finished && aiState != 20 && aiState != 19)
            {
            aiState = 14;
            finished = true;
            }

        visible = true;
        // wasVisible is set to true at once so that render() draws the bubble on this same tick.
        if (wasVisible == false && effectId != -1)
            {
            wasVisible = true;
            if (effect == null) effect = new SpeechBubble(effectId);
            effect.pickRandomText();
            }

        //common states
        if (aiState != 16) waiting = false;
        if (aiState != 17) hiding = false;

        // An exception in any state is printed and the tick still returns true.
        try
            {
            switch (aiState)
                {

                case 0 :
                    // Faces right (state 0) when the player is right of the character's centre,
                    // otherwise left (state 2); the states below reuse this test.
                    if (getPosX() + getWidth() / 2 < px)
                        setState(0);
                    else
                        setState(2);
                    setAnimation(phase == 1 ? 1 : 0);
                    advanceFrame();
                    break;

                case 1 :
                    setAnimation(3);
                    if (getState() == 2)
                        {
                        translate( -1, 0);
                        // Patrol turns around at the screen margins. For sx=1 it turns right once
                        // x<191 and turns left once x+20>352.
                        if (getPosX() < sx * 176 + 15) setState(0);
                        }
                    else
                        {
                        translate(1, 0);
                        if (getPosX() + 20 > 176 * (sx + 1)) setState(2);
                        }
                    advanceFrame();
                    break;

                case 4 :
                    if (getPosX() + getWidth() / 2 < px)
                        setState(0);
                    else
                        setState(2);
                    // Hides instead of attacking while the player is dying.
                    if (playerDying)
                        {
                        aiState = 17;
                        return false;
                        }
                    if (!chained)
                        {
                        setAnimation(6);
                        phase = 1;
                        chained = true;
                        }
                    // Animation 6 plays once, then animation 8 starts together with state 6.
                    if (advanceFrame())
                        {
                        setAnimation(8);
                        aiState = 6;
                        }
                    break;

                case 5 :
                    if (getPosX() + getWidth() / 2 < px)
                        setState(0);
                    else
                        setState(2);
                    if (chained)
                        {
                        setAnimation(7);
                        phase = 0;
                        chained = false;
                        }
                    // Animation 7 plays once, then the character goes back to approaching (state
                    // 12), or hides if the player is dying.
                    if (advanceFrame())
                        {
                        if (playerDying)
                            {
                            setAnimation(0);
                            aiState = 17;
                            break;
                            }
                        setAnimation(6);
                        aiState = 12;
                        }
                    break;

                case 6 :
                    if (getPosX() + getWidth() / 2 < px)
                        setState(0);
                    else
                        setState(2);
                    // Checked before setAnimation(8) so that an animation that is already running
                    // is not restarted first.
                    if (frameCount == shotFrames[type]) GameScreen.music.playTrack(true, 11, true);
                    setAnimation(8);
                    if (advanceFrame())
                        {
                        // When the animation ends, a player more than 20 px away leads back to
                        // state 5. Otherwise nextInt()%2 gives -1, 0 or 1, and its absolute value
                        // splits the choice between state 13 and backing off in state 18.
                        if (Math.abs(px - (getPosX() + getWidth() / 2)) > 20)
                            aiState = 5;
                        else if (Math.abs(random.nextInt() % 2) == 1)
                            {
                            turnRight = false;
                            aiState = 13;
                            }
                        else
                            aiState = 18;
                        }
                    break;

                case 10 :
                    setAnimation(2);
                    // Plays animation 2 once, then goes to idle.
                    if (advanceFrame())
                        aiState = 0;
                    break;

                case 12 :

                    if (flags[1])
                        {
                        aiState = 4;
                        return false;
                        }

                    setAnimation(3);
                    if (getState() == 2)
                        {
                        translate( -1, 0);
                        if (getPosX() < sx * 176 + 15) setState(0);
                        // Turns back toward the player once they are more than 20+{0,2,4} px past
                        // the centre; the right-facing branch below uses 20+{0,2}.
                        if (px - getPosX() - widths[type] / 2 > 20 + Math.abs(random.nextInt() % 3) * 2) setState(0);

                        // Facing left with px=100, this triggers for x from 112 to 114, provided
                        // py-47-y<20. A crouching player makes the strike animation a random
                        // choice.
                        if (getPosX() - (px - 6) >= 18 && getPosX() - (px - 6) <= 20)
                            if (py - 47 - getPosY() < 20)
                                {
                                if (playerCrouching)
                                    turnRight = Math.abs(new Random().nextInt() % 2) == 1;
                                else
                                    turnRight = false;
                                aiState = 13;
                                }

                        }
                    else
                        {
                        translate(1, 0);
                        if (getPosX() + 20 > 176 * (sx + 1)) setState(2);
                        if (getPosX() + widths[type] / 2 - px > 20 + Math.abs(random.nextInt() % 2) * 2) setState(2);
                        if (px - 6 - getPosX() >= 18 && px - 6 - getPosX() <= 20)
                            if (py - 47 - getPosY() < 20)
                                {
                                if (playerCrouching)
                                    turnRight = Math.abs(new Random().nextInt() % 2) == 1;
                                else
                                    turnRight = false;
                                aiState = 13;
                                }

                        }

                    advanceFrame();

                    break;

                case 13 :
                    if (turnRight)
                        setAnimation(9);
                    else
                        setAnimation(2);
                    // Plays the strike animation once, then returns to approaching.
                    if (advanceFrame())
                        aiState = 12;
                    break;

                case 14 :
                    if (alternate)
                        setAnimation(10);
                    else
                        setAnimation(4);
                    // Plays the death animation once, then holds its final animation. State 15
                    // sets -1, which stops update() while render() keeps drawing the body.
                    if (advanceFrame())
                        {
                        finished = true;
                        setAnimation(alternate ? 11 : 5);
                        aiState = 15;
                        }
                    break;

                case 15 :
                    setAnimation(alternate ? 11 : 5);
                    aiState = -1;
                    break;

                case 16 :
                    if (getPosX() + getWidth() / 2 < px)
                        setState(0);
                    else
                        setState(2);
                    if (!waiting)
                        {
                        waiting = true;
                        waitTimer = 0;
                        }
                    setAnimation(phase == 1 ? 1 : 0);
                    advanceFrame();
                    waitTimer++;
                    // The limit is rolled again on every tick, so waiting ends at the earliest
                    // after 21 ticks and at the latest after 31 ticks; states 16 and 17 then
                    // alternate.
                    if (waitTimer > 20 + Math.abs(random.nextInt() % 3) * 5)
                        {
                        aiState = 17;
                        }
                    break;

                case 17 :
                    if (!hiding)
                        {
                        hiding = true;
                        counter = 0;
                        }
                    setAnimation(3);
                    if (getState() == 2)
                        {
                        translate( -1, 0);
                        if (getPosX() < sx * 176 + 15) setState(0);
                        }
                    else
                        {
                        translate(1, 0);
                        if (getPosX() + 20 > 176 * (sx + 1)) setState(2);
                        }
                    advanceFrame();
                    counter++;
                    // Rolled again on every tick as well, so hiding lasts between 71 and 91 ticks
                    // before the character waits again.
                    if (counter > 70 + Math.abs(random.nextInt() % 3) * 10)
                        aiState = 16;
                    break;

                case 18 :
                    setAnimation(3);
                    if (getState() == 2)
                        {
                        translate( -1, 0);
                        if (getPosX() < sx * 176 + 15) setState(0);
                        }
                    else
                        {
                        translate(1, 0);
                        if (getPosX() + 20 > 176 * (sx + 1)) setState(2);
                        }
                    // Backs away until the horizontal gap exceeds 30+{0,2} px, then attacks again
                    // through state 4.
                    if (Math.abs(px - (getPosX() + getWidth() / 2)) > 30 + Math.abs(random.nextInt() % 2) * 2)
                        aiState = 4;
                    advanceFrame();
                    break;

                case 19 :
                    setAnimation(12);
                    advanceFrame();
                    break;

                case 20 :
                    setAnimation(13);
                    advanceFrame();
                    break;

                case 21 :
                    // counter is not reset on entry, so the delay depends on its value when the
                    // state begins; starting from 0 it lasts 20 ticks.
                    counter++;
                    if (counter >= 20)
                        aiState = 12;
                    break;

                case 22 :
                    setAnimation(3);
                    // Moves 2 px per tick and does not turn at the screen edges.
                    translate(getState() == 2 ? -2 : 2, 0);
                    advanceFrame();
                    break;

                case 23 :
                    // No advanceFrame() call, so this state holds the first frame of animation 14.
                    setAnimation(14);
                    break;

                case 24 :
                    setAnimation(15);
                    advanceFrame();
                    break;

                case 25 :
                    setAnimation(16);
                    advanceFrame();
                    break;

                case 27 :
                    setAnimation(18);
                    advanceFrame();
                    break;

                // Covers -1 and the values that have no case (2, 3, 7 to 9, 11 and 26).
                default : return true;

                }
            }
        catch (Exception e)
            {
            System.out.println("Exception durion updating prisoner: " + e.toString());
            System.out.println("Action: " + aiState);
            }

        return true;
        }


    /**
     * A bubble is created only when moving from -1 to a real id; otherwise the existing bubble is
     * reused and given a new text. Setting -1 keeps the object but stops it being drawn.
     */
    public final void setEffectId(int id)
        {
        if (id != -1)
            {
            if (effectId == -1)
                effect = new SpeechBubble(id);
            effectId = id;
            effect.pickRandomText();
            }
        else
            effectId = id;
        }


    /**
     * Transform 0 draws the frame as it is when facing left, and 2 (mirror) draws it otherwise.
     * frameRects entries hold x, y, w, h and the x and y offsets. With w=40, an x offset of 6 and
     * widths 24, x is posX-6 unmirrored and posX-(40-6-24)=posX-10 mirrored, which keeps the
     * anchor mirrored inside the bounds.
     */
    public final void render(Graphics g, int sx, int sy)
        {
        if (!RectCollision.overlaps(sx * 176, sy * 224, 176, 224, getPosX(), getPosY(), widths[type], heights[type])) return;
        // Starts at -2 so the value printed by the catch shows whether the frame lookup failed.
        byte strokeIndex =  -2;
        try
            {
            strokeIndex = animFrames[type][animIndex][frameIndex];

            // In states 14, 15 and -1 the frame is aligned to the bottom of the bounds; in all
            // other states it is aligned to the top.
            if (aiState != 15 && aiState != 14 && aiState != -1)
                {
                if (type == 0)
                    {
                    // Only type 0 uses the third sheet, and only for states 23 and above; other
                    // types always use sheet 2.
                    if (prisonerImage != null && aiState < 23)
                        g.drawRegion(prisonerImage, frameRects[type][strokeIndex][0], frameRects[type][strokeIndex][1], frameRects[type][strokeIndex][2], frameRects[type][strokeIndex][3], (getState() == 2) ? 0 : 2, getPosX() - (getState() == 2 ? frameRects[type][strokeIndex][4] : frameRects[type][strokeIndex][2] - frameRects[type][strokeIndex][4] - widths[type]) - sx * 176, getPosY() - sy * 224 + frameRects[type][strokeIndex][5] - 0, 0);
                    else
                        {
                        //states from 23 on use the third sheet
                        if (aiState == 23 && prisonerImage3 != null)
                            g.drawRegion(prisonerImage3, frameRects[type][strokeIndex][0], frameRects[type][strokeIndex][1], frameRects[type][strokeIndex][2], frameRects[type][strokeIndex][3], (getState() == 2) ? 0 : 2, getPosX() - (getState() == 2 ? frameRects[type][strokeIndex][4] : frameRects[type][strokeIndex][2] - frameRects[type][strokeIndex][4] - widths[type]) - sx * 176, getPosY() - sy * 224 + frameRects[type][strokeIndex][5] - 0, 0);

                        // States 24 and 27 draw rect 27 first, then the current frame raised by
                        // its own height so that it stacks above.
                        if (aiState == 24 || aiState == 27)
                            {
                            g.drawRegion(prisonerImage3, frameRects[type][27][0], frameRects[type][27][1], frameRects[type][27][2], frameRects[type][27][3], (getState() == 2) ? 0 : 2, getPosX() - (getState() == 2 ? frameRects[type][27][4] : frameRects[type][27][2] - frameRects[type][27][4] - widths[type]) - sx * 176, getPosY() - sy * 224 + frameRects[type][27][5] - 0, 0);
                            g.drawRegion(prisonerImage3, frameRects[type][strokeIndex][0], frameRects[type][strokeIndex][1], frameRects[type][strokeIndex][2], frameRects[type][strokeIndex][3], (getState() == 2) ? 0 : 2, getPosX() - (getState() == 2 ? frameRects[type][strokeIndex][4] : frameRects[type][strokeIndex][2] - frameRects[type][strokeIndex][4] - widths[type]) - sx * 176, getPosY() - sy * 224 + frameRects[type][strokeIndex][5] - 0 - frameRects[type][strokeIndex][3], 0);
                            }

                        // State 25 always draws rect 26, and adds the current frame only when it
                        // is rect 30.
                        if (aiState == 25)
                            {
                            g.drawRegion(prisonerImage3, frameRects[type][26][0], frameRects[type][26][1], frameRects[type][26][2], frameRects[type][26][3], (getState() == 2) ? 0 : 2, getPosX() - (getState() == 2 ? frameRects[type][26][4] : frameRects[type][26][2] - frameRects[type][26][4] - widths[type]) - sx * 176, getPosY() - sy * 224 + frameRects[type][26][5] - 0, 0);
                            if (strokeIndex == 30)
                                {
                                g.drawRegion(prisonerImage3, frameRects[type][strokeIndex][0], frameRects[type][strokeIndex][1], frameRects[type][strokeIndex][2], frameRects[type][strokeIndex][3], (getState() == 2) ? 0 : 2, getPosX() - (getState() == 2 ? frameRects[type][strokeIndex][4] : frameRects[type][strokeIndex][2] - frameRects[type][strokeIndex][4] - widths[type]) - sx * 176, getPosY() - sy * 224 + frameRects[type][strokeIndex][5] - 0, 0);
                                }
                            }
                        }
                    }
                else if (prisonerImage2 != null)
                    g.drawRegion(prisonerImage2, frameRects[type][strokeIndex][0], frameRects[type][strokeIndex][1], frameRects[type][strokeIndex][2], frameRects[type][strokeIndex][3], (getState() == 2) ? 0 : 2, getPosX() - (getState() == 2 ? frameRects[type][strokeIndex][4] : frameRects[type][strokeIndex][2] - frameRects[type][strokeIndex][4] - widths[type]) - sx * 176, getPosY() - sy * 224 + frameRects[type][strokeIndex][5] - 0, 0);
                }
            else
                {
                //dying or dead frames are aligned to the bottom of the bounds
                if (type == 0)
                    {
                    if (prisonerImage != null)
                        g.drawRegion(prisonerImage, frameRects[type][strokeIndex][0], frameRects[type][strokeIndex][1], frameRects[type][strokeIndex][2], frameRects[type][strokeIndex][3], (getState() == 2) ? 0 : 2, getPosX() - (getState() == 2 ? frameRects[type][strokeIndex][4] : frameRects[type][strokeIndex][2] - frameRects[type][strokeIndex][4] - widths[type]) - sx * 176, getPosY() - sy * 224 - frameRects[type][strokeIndex][3] + heights[type] - 0, 0);
                    }
                else if (prisonerImage2 != null)
                    g.drawRegion(prisonerImage2, frameRects[type][strokeIndex][0], frameRects[type][strokeIndex][1], frameRects[type][strokeIndex][2], frameRects[type][strokeIndex][3], (getState() == 2) ? 0 : 2, getPosX() - (getState() == 2 ? frameRects[type][strokeIndex][4] : frameRects[type][strokeIndex][2] - frameRects[type][strokeIndex][4] - widths[type]) - sx * 176, getPosY() - sy * 224 - frameRects[type][strokeIndex][3] + heights[type] - 0, 0);

                // The blood pool is drawn after the death animation ends, not while it plays.
                if (aiState != 14)
                    bloodPool.draw(g, sx, sy);
                }

            if (aiState != 19 && aiState != 20)
                hitSpark.draw(g, sx, sy);
            // The bubble is centred above the bounds, 10 px over the top, and only after update()
            // has marked the character as visible.
            if (wasVisible && effectId != -1 && aiState != -1)
                effect.drawBubble(g, getPosX() + widths[type] / 2 - sx * 176, getPosY() - 10 - sy * 224 - 0);
            }
        catch (Exception e)
            {
            System.out.println("exception durion drawing prisoner: " + e.toString());
            System.out.println(strokeIndex);
            }
        }


    /**
     * Each sheet loads on its own, so a failure leaves only that image null. Without sheet 2,
     * every later constructor and setType() call forces type 0.
     */
    static
        {
        loadedImages = 0;
        //load once
        String path = "/prisoner.png";
        String path2 = "/prisoner2.png";
        String path3 = "/pris.png";
        try
            {
            prisonerImage = Image.createImage(path);
            loadedImages++;
            }
        catch (Exception e)
            {
            System.out.println("Exception durion creating prisoner Image: " + e.toString());
            }

        try
            {
            prisonerImage2 = Image.createImage(path2);
            loadedImages++;
            }
        catch (Exception e)
            {
            System.out.println("Exception durion creating prisoner 2 Image: " + e.toString());
            }

        try
            {
            prisonerImage3 = Image.createImage(path3);
            loadedImages++;
            }
        catch (Exception e)
            {
            System.out.println("Exception durion creation prisoner 3 Image");
            }
        }

    }
