/*
 * Animates and draws one in-world object, picked by an integer mode: lights, a walking bullet, a
 * bomb, a fire that plays a destruction sequence, rings, gates and pickups. Each instance keeps
 * its own position and frame state, while the images, the random source and fireMode are static
 * and shared by every instance. The constructor picks a starting animation through resetAnimation.
 * After that each draw call advances the animation or movement by one tick and also paints, so the
 * game's draw rate sets the animation speed. draw takes the camera page in page units and turns
 * world pixels into screen pixels by subtracting the page origin.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private int mode;
    public boolean touching = false; // set by draw() when the sprite overlaps the visible page
    /**
     * Shared by every sprite for the light flicker, the walk jitter and the scattered dots of
     * MODE_RING_SPECIAL.
     */
    static Random random = new Random();

    private static boolean imagesLoaded = false;
    /**
     * Main sheet read by most modes; ySheet serves MODE_BLOCK and MODE_GATE, lightSheet the light
     * modes and fireSheet MODE_FIRE.
     */
    public static Image spriteSheet;
    public static Image ySheet;
    public static Image lightSheet;
    public static Image fireSheet;
    
    private int posX; // x
    private int posY; // y
    private int flip = 2;   // drawRegion transform: 0 = none (moving left), 2 = mirrored (moving right)
    /**
     * Starts at -1, which shortens the first frame by one tick; advanceJitter then sets it to 0, 4
     * or 8 after each frame step and to 0, 2 or 4 after a full cycle.
     */
    private int jitter = -1;// extra ticks added to the current frame duration
    private int frameIndex = -1; // index in current animation frames
    /**
     * Starts at -1, so after construction the first frame needs one call more than its duration;
     * spawnAt and resetAt set it to 0 instead.
     */
    private int tick = -1; // tick counter
    
    /**
     * -1 means no animation yet, so the first setAnimation call with any id of 0 or more takes
     * effect. MODE_BULLET_NORMAL, MODE_FIRE and MODE_RING also use it as the row of their frame
     * tables.
     */
    public int animId = -1;
    private int frameCount = -1; // no of frames in current animation
    
    /**
     * Current frame list and per-frame tick counts, set from the static arrays passed to
     * setAnimation; they stay null for modes that resetAnimation does not handle.
     */
    private int[] frames;
    private int[] durations;
    
    /**
     * Rows of x, y, width, height on spriteSheet for the light modes, indexed by the values in
     * walkFrames.
     */
    private static final byte[][] regionTable = {{49, 0, 16, 16, 0}, {49, 16, 16, 16, 0}};
    /**
     * Frame sequence for both light modes; only entries of value 0 are painted, so the 1 entries
     * are the dark gaps of the flicker, each lasting its duration plus the random jitter.
     */
    private static final int[] walkFrames = {0, 1, 0, 1, 0, 1, 0, 1};
    private static final int[] walkDurations = {15, 5, 4, 8, 6, 10, 4, 8};
  
    /**
     * Source rectangles on spriteSheet for MODE_FIRE_IDLE, indexed by idleFrames; only the first
     * is ever painted.
     */
    private static final byte[][] fireRegions = {{65, 0, 16, 16, 0}, {65, 16, 16, 16, 0}};

    private static final int[] idleFrames = {0, 1};
    private static final int[] idleDurations = {5, 5};

    /**
     * Shared switch for every MODE_FIRE_IDLE sprite: 0 hides them and stops their animation, 1
     * animates and paints them, and any other value animates them without painting.
     */
    public static int fireMode = 0;
    
    /**
     * Source rectangles on spriteSheet for MODE_BULLET_NORMAL as x, y, width, height; animFrames
     * holds indexes into this table.
     */
    private static final byte[][] sheetRegions = {{11, 18, 16, 6, 0}, {32, 26, 15, 6, 0}, {0, 35, 12, 8, 0}, {12, 35, 12, 9, 0}, {24, 35, 11, 9, 0}, {35, 35, 11, 9, 0}, {49, 16, 16, 6, 0}};
    /**
     * Row 0 is the walk cycle, row 1 plays when the bullet reaches x = 59 or 60 plus a multiple of
     * 176, and row 2 at 118 or 119 plus a multiple of 176; during rows 1 and 2 the bullet does not
     * move.
     */
    private static final int[][] animFrames = {{0, 6, 1, 6}, {2, 3, 2, 3, 2, 3, 4, 5}, {6, 2, 6}};
    private static final int[][] animDurations = {{1, 1, 1, 1}, {4, 4, 4, 4, 4, 4, 10, 7}, {10, 10, 4}};
    /**
     * Source rectangles on fireSheet for MODE_FIRE as x, y, width, height, x offset, y offset,
     * where draw adds the offsets to the position; row 0 is empty and row 11 is the layer painted
     * behind animations 2 and 3.
     */
    private static final byte[][] effectRegions = {{0, 0, 0, 0, 0}, {65, 96, 2, 1, 14, 11}, {60, 88, 5, 4, 14, 8}, {60, 92, 5, 5, 15, 7}, {65, 87, 3, 5, 18, 3}, {60, 80, 7, 7, 4, 14}, {45, 80, 15, 18, 1, 9}, {45, 53, 32, 27, -7, 3}, {0, 53, 45, 46, -11, -10}, {48, 0, 48, 48, -13, -5}, {0, 0, 48, 53, -16, -8}, {77, 48, 16, 32, 0, 0}};
    /**
     * Row 0 loops while intact, rows 1 and 2 play once each after setDestroyed(true), and row 3
     * then holds the empty region. Row 2 has three frames but only two durations, so advanceFrame
     * times all three with the first entry, 3 ticks.
     */
    private static final int[][] effectFrames = {{0, 1, 2, 3, 4}, {6, 7, 8}, {9, 10, 0}, {0}};
    private static final int[][] effectDurations = {{6, 3, 3, 3, 3}, {3, 3, 3}, {3, 3}, {20}};

    public boolean destroyed = false;
    /**
     * x, y, width, height on spriteSheet of the MODE_BULLET_PHASED image.
     */
    private static final byte[] bulletRegion = {0, 17, 11, 12};
    private int phase = 1;    // 0 = hidden, 1 = drawn, 2 = drawn and stepping downwards
    private int offsetY = 0;
    private int offsetMax = 5;   // offsetY wraps to 0 at this value
    /**
     * Counts draws in phase 2; every tickPerStep draws offsetY grows by one, so with 2 and 5 each
     * offset 0..4 is held for two draws, a 10-draw cycle.
     */
    private int subTick = 0;
    private int tickPerStep = 2;    // ticks per offsetY step
    // x, y, width, height, x offset, y offset
    private static final byte[][] blinkRegions = {{65, 16, 4, 4,0,0}, {69, 16, 10, 13,4,4}, {49, 22, 8, 8,2,2},{57,22, 7, 6,2,1} };
    /**
     * The blink plays once: draw hides the sprite when this 4-frame, 2-tick cycle wraps, so after
     * spawnAt it is painted on 8 draws.
     */
    private static final int[] blinkFrames = {0, 1, 2, 3};
    private static final int[] blinkDurations = {2, 2, 2, 2};

    /**
     * Gates painting for MODE_BLINKIE and MODE_RING; spawnAt and resetAt set it and a finished
     * blink clears it.
     */
    private boolean visible = false;

    /**
     * Columns as in blinkRegions, but draw subtracts the x offset and adds the y offset. Row 0 is
     * an empty region held for 20 ticks, so the bomb shows nothing for that stretch before its
     * three 3-tick frames.
     */
    private static final byte[][] bombRegions = {{0, 0, 0, 0,0,0}, {11, 24, 4, 3,0,0}, {15, 24, 8, 6,3,2},{25,24, 7, 6,2,3}};
    private static final int[] bombFrames = {0, 1, 2, 3};
    private static final int[] bombDurations = {20, 3, 3, 3};

    /**
     * x, y, width, height and an x offset that draw subtracts, so the -6 of row 1 paints it 6
     * pixels right of posX.
     */
    private static final byte[][] ringRegions = {{32, 24, 11, 2,0}, {0, 30, 22, 5,-6}};
    /**
     * Row 0 plays frames 0 and 1 once, then draw switches to row 1, which repeats frame 1 every 10
     * ticks.
     */
    private static final int[][] ringFrames = {{0, 1}, {1}};
    private static final int[][] ringDurations = {{3, 3}, {10}};

    /**
     * x, y, width, height of the MODE_FLAG image on spriteSheet; its width and height also form
     * the page-test box.
     */
    private static final int[] flagRegion={32,26,7,6};
    
    /**
     * Source x on ySheet for MODE_GATE: index 0 when not toggled, 1 when toggled.
     */
    private static final int[] flagOffsets = {0, 15}; 
    
    /**
     * Chooses which of the two gate images MODE_GATE paints.
     */
    public boolean toggled = false;
    public boolean enabled = false;

    /**
     * Per-variant source rectangle on spriteSheet for MODE_HEALTH: variant 0 is 16 x 17 at (0,0),
     * variant 1 is 12 x 14 at (37,0).
     */
    private static final int[] xOffsets={0,37}; 
    private static final int[] yOffsets={0,0}; 
    public static final int[] widths={16,12};
    public static final int[] heights={17,14};
    
    public boolean hidden = false;
    public static final int[] extents = { 50, 20 };
    /**
     * Selects the MODE_HEALTH image; only 0 and 1 have table entries.
     */
    public byte variant;
    public boolean dead = false;
    
    /**
     * Leaves the position at 0,0. mode is set only by the constructors, so it fixes which draw
     * branch runs for the sprite's whole life.
     */
    public Sprite(int mode) {
        this.mode = mode;
        this.loadImages();
        this.resetAnimation();
    }
    
    public Sprite(int mode,int posx,int posy) {
        this.mode = mode;
        this.posX=posx;
        this.posY=posy;
        this.loadImages();
        this.resetAnimation();
    }
    
    /**
     * Always builds a MODE_HEALTH sprite; variant picks its image and must be 0 or 1.
     */
    public Sprite(int px, int py, byte variant) {
        this.posX = px;
        this.posY = py;
        this.variant = variant;
        this.mode = 14;
        this.loadImages();
        this.resetAnimation();
    }

    /**
     * Each sheet is loaded in its own try, so a missing file leaves only that field null.
     * imagesLoaded becomes true once any of y.png, light.png or fire.png loads, and later
     * constructions then skip all four loads; pr.png alone does not set it.
     */
    private static void loadImages() {
    if( imagesLoaded ) return;

     try {
        Sprite.spriteSheet = Image.createImage("/pr.png");
     } catch(Exception ex) { }
     try {
        Sprite.ySheet = Image.createImage("/y.png");
        imagesLoaded = true;
     } catch(Exception ex) { }
     try {
        Sprite.lightSheet = Image.createImage("/light.png");
        imagesLoaded = true;
     } catch(Exception ex) { }
     try {
        Sprite.fireSheet = Image.createImage("/fire.png");
        imagesLoaded = true;
     } catch(Exception ex) { }
    }

    /**
     * Picks the starting animation for animated modes; the other modes keep frames null and never
     * advance a frame counter. Every branch passes animId 0, which takes effect because animId
     * starts at -1.
     */
    private void resetAnimation() {
        switch (this.mode) { // set initial_animation;
            case MODE_LIGHT:
                // A single 10-tick frame of value 0, so draw paints this light on every call while
                // advanceJitter only cycles the timer.
                this.setAnimation(new int[] { 0 }, new int[]{ 10}, 0);
                break;
            case MODE_FIRE_IDLE:
                this.setAnimation(idleFrames, idleDurations, 0);
                break;
            case MODE_BLINKIE:
                this.setAnimation(blinkFrames, blinkDurations, 0);
                break;
            case MODE_FLICKER_LIGHT:
                this.setAnimation(walkFrames, walkDurations, 0); // walking
                break;
            case MODE_BULLET_NORMAL:
                this.setAnimation(animFrames[0], animDurations[0], 0); 
                break;
            case MODE_BOMB:
                this.setAnimation(bombFrames, bombDurations, 0);
                break;
            case MODE_FIRE:
                this.setAnimation(effectFrames[0], effectDurations[0], 0);
                break;
            case MODE_RING:
                this.visible = false;
                this.setAnimation(ringFrames[0], ringDurations[0], 0);
                break;
            default:
                break;
        }
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final void setPosition( int posx, int posy ) {
        this.posX = posx;
        this.posY = posy;
    }

    /**
     * Other modes ignore the call. offsetY restarts at 0 but subTick keeps its count, so the first
     * step after a change can come after one draw instead of two.
     */
    public final void setPhase( int phase ) { // set phase
        if (this.mode == MODE_BULLET_PHASED) {
            this.phase = phase;
            this.offsetY = 0;
        }
    }

    /**
     * Switches only when animId differs, so calling it every tick with the same id keeps the
     * running animation instead of restarting it. tick carries over, so the new first frame can
     * end early.
     */
    private void setAnimation( int[] frames, int[] duration, int animId ) {
        if( animId != this.animId ) {
            this.animId = animId;
            this.durations = duration;
            this.frames = frames;
            this.frameCount = frames.length;
            this.frameIndex = 0;
        }
    }

    /**
     * Counts one tick and steps to the next frame when tick reaches that frame's duration. Returns
     * true only on the call that wraps frameIndex back to 0, which callers use to detect the end
     * of a one-shot. Example: durations {5, 5} starting from tick 0 step on the 5th call and wrap
     * on the 10th.
     */
    private boolean advanceFrame() {
        int frame = this.frameIndex;
        if( this.durations.length < this.frameCount ) { // fewer durations than frames: use the first one
            frame = 0;
        }

        this.tick++;

        if(this.tick >= this.durations[frame]) {
            this.tick = 0;
            this.frameIndex++;
            if( this.frameIndex >= this.frameCount) {
                this.frameIndex = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Steps like advanceFrame, but each frame lasts its duration plus jitter. jitter is redrawn on
     * every step; nextInt() % 3 lies in -2..2, so the abs gives 0..2 before scaling. Example: a
     * 15-tick walk frame lasts 15, 19 or 23 ticks.
     */
    private boolean advanceJitter() { //same as advanceframe but with jitter
       int frame = this.frameIndex;
         if( this.durations.length < this.frameCount ) { // fewer durations than frames: use the first one
            frame = 0;
        }

        this.tick++;
        if(this.tick >= this.durations[frame] + this.jitter) {
            this.tick = 0;
            this.jitter = Math.abs(random.nextInt() % 3) * 4; // 0-8
            this.frameIndex++;
            if( this.frameIndex >= this.frameCount) {
                this.frameIndex = 0;
                this.jitter = Math.abs(random.nextInt() % 3) * 2; // 0-4
                return true;
            }
        }
        return false;
    }

    private void move( int dx, int dy ) {
        this.posX += dx;
        this.posY += dy;
    }

    /**
     * Places the sprite and restarts the current animation at frame 0 with tick 0, keeping animId
     * and jitter; spawnAt does the same.
     */
    public final void resetAt(boolean visible, int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        this.visible = visible;
        this.frameIndex = 0;
        this.tick = 0;
    }

    public final void spawnAt( boolean visible, int posX, int posY ) {
        this.visible = visible;
        this.posX = posX;
        this.posY = posY;
        this.frameIndex = 0;
        this.tick = 0;
    }

    /**
     * true starts the destruction sequence (animation 1) and false returns to the looping intact
     * flame (0). Because setAnimation ignores a repeated id, a call made while that animation is
     * already running does not restart it. MODE_FIRE's draw then moves on from 1 to 2 to 3 by
     * itself.
     */
    public final void setDestroyed(boolean destroyed) {
        if (destroyed) {
            this.setAnimation(effectFrames[ANIM_DESTROYED], effectDurations[ANIM_DESTROYED], ANIM_DESTROYED);
            this.destroyed = true;
        } else {
            this.setAnimation(effectFrames[ANIM_INTACT], effectDurations[ANIM_INTACT], ANIM_INTACT);
            this.destroyed = false;
        }
    }

    /**
     * Works in world pixels: the visible page starts at oX * 176 and oY * 224 and is 176 x 224 in
     * size, and each object is painted at its position minus that origin. Most modes test their
     * own box against the page, store the result in touching and skip painting and animation when
     * off-page. MODE_BLINKIE, MODE_BULLET_NORMAL, MODE_BULLET_PHASED and MODE_RING still advance
     * while off-page.
     */
    public final void draw( Graphics g, int oX, int oY ) { // oX, oY = page of the camera
        switch (this.mode) {
            case MODE_LIGHT:
            case MODE_FLICKER_LIGHT:
                // Off-page lights neither paint nor advance, so their flicker pauses until the
                // page shows them.
                if (!RectCollision.overlaps( oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, this.getPosX(), this.getPosY(), 16, 16 )) 
                    return;
                this.advanceJitter();
                try {
                    // walkFrames is indexed directly even in MODE_LIGHT, whose single frame keeps
                    // frameIndex at 0, so that mode paints on every call.
                    if (walkFrames[frameIndex] == 0) {
                        // Prefers the light.png image, placed 14 pixels left and 7 down, and
                        // returns; the spriteSheet region is painted only when light.png did not
                        // load.
                        if (lightSheet != null) {
                            g.drawImage(lightSheet, this.getPosX() - oX * TileMap.PIXELS_PER_LARGE_TILE - 14,
                                    this.getPosY() - oY * PAGE_HEIGHT + 7, 0);
                            return;
                        }
                        g.drawRegion( Sprite.spriteSheet, regionTable[walkFrames[frameIndex]][0], regionTable[walkFrames[frameIndex]][1], regionTable[walkFrames[frameIndex]][2], regionTable[walkFrames[frameIndex]][3], 0,
                                this.getPosX( ) - oX * TileMap.PIXELS_PER_LARGE_TILE,
                                this.getPosY() - oY * PAGE_HEIGHT, 0 );
                    }
                } catch (Exception ex) {
                }
                break;
            case MODE_FIRE_IDLE:
                // Needs both overlap and a nonzero fireMode before the animation advances.
                if (RectCollision.overlaps( oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, this.getPosX(), this.getPosY(), 16, 16 ) && fireMode != 0) {
                    this.advanceFrame( );
                    try {
                       // Paints only frame 0 of the two 5-tick frames, so the fire blinks every 5
                       // ticks, and only when fireMode is 1.
                       if ( fireMode==1 && idleFrames[frameIndex]==0)
                       g.drawRegion( Sprite.spriteSheet, fireRegions[idleFrames[frameIndex]][0], fireRegions[idleFrames[frameIndex]][1], fireRegions[idleFrames[frameIndex]][2], fireRegions[idleFrames[frameIndex]][3], 0,
                                this.getPosX( ) - oX * TileMap.PIXELS_PER_LARGE_TILE,
                                this.getPosY() - oY * PAGE_HEIGHT, 0 );
                    } catch (Exception ex) {
                    }
                }
                break;
            case MODE_BLINKIE:
                // Invisible blinks also skip advancing, so the one-shot waits at frame 0 until
                // spawnAt or resetAt shows it again.
                if(!this.visible) return;
                try {
                    g.drawRegion( Sprite.spriteSheet, blinkRegions[blinkFrames[frameIndex]][0], blinkRegions[blinkFrames[frameIndex]][1], blinkRegions[blinkFrames[frameIndex]][2], blinkRegions[blinkFrames[frameIndex]][3], 0,
                            this.getPosX() - oX * TileMap.PIXELS_PER_LARGE_TILE-blinkRegions[blinkFrames[frameIndex]][4],
                            this.getPosY() - oY * PAGE_HEIGHT-blinkRegions[blinkFrames[frameIndex]][5]-0, 0 );
                } catch (Exception ex) {
                }
                // The frame is painted before advancing, so the last frame is still shown on the
                // call that ends the blink.
                if(this.advanceFrame( )) this.visible = false; // oneshot & exit
                break;
            case MODE_BULLET_NORMAL:
                // touching uses a 15 x 6 box, but it does not stop movement or painting.
                this.touching = RectCollision.overlaps( oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT,TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, this.getPosX(), this.getPosY(),15, 6 );
                // While walking (animId 0) the bullet moves 2 pixels on every draw toward its
                // facing, and advanceJitter only cycles the walk frames. In animations 1 and 2 it
                // stands still; on the call that finishes them it resumes walking and takes one
                // step.
                if( this.animId == 0 ) {
                    this.advanceJitter();
                    this.move(flip==0 ?-2 :2, 0);
                } else if( this.advanceFrame() ) {
                    this.setAnimation(animFrames[0], animDurations[0], 0);
                    this.move( this.flip==0 ?-2 :2, 0);
                }

                // turn around at the ends of the level
                if( this.getPosX( ) < 10 && this.flip==0 ) {
                    this.flip = 2;
                }
                // Turns only when heading toward the edge just passed, so the bullet reverses once
                // instead of flipping on every call while outside 10..1050.
                if( this.getPosX( ) > 1050 && this.flip==2 ) {
                    this.flip = 0;
                }
                // Triggers animation 1 where (x + 117) % 176 is 0 or 1, that is x = 59, 60, 235,
                // 236 and so on, which the 2-pixel steps always hit. Example: x = 59 gives 176 %
                // 176 = 0. When it ends, the resuming step moves x out of that window, so it does
                // not trigger again at once.
                if( Math.abs((this.getPosX() + 117) % 176) <2 )
                    this.setAnimation(animFrames[1], animDurations[1], 1);
                // Likewise triggers animation 2 at x = 118, 119, 294, 295 and so on, e.g. 118 + 58
                // = 176.
                if( Math.abs((this.getPosX() + 58) % 176) < 2 )
                    this.setAnimation(animFrames[2], animDurations[2], 2);
                try {
                 // flip is the drawRegion transform, and the region height is subtracted from y,
                 // so posY is the bottom edge of every frame whatever its height.
                 g.drawRegion(spriteSheet,sheetRegions[animFrames[animId][frameIndex]][0],sheetRegions[animFrames[animId][frameIndex]][1],sheetRegions[animFrames[animId][frameIndex]][2],sheetRegions[animFrames[animId][frameIndex]][3],flip,this.getPosX()-oX*TileMap.PIXELS_PER_LARGE_TILE,    this.getPosY()-oY*PAGE_HEIGHT - sheetRegions[animFrames[animId][frameIndex]][3], 0);          
                } catch (Exception ex) {             }
                break;
            case MODE_BOMB:
                // Uses a 10 x 10 box; off-page bombs neither animate nor paint.
                if (!RectCollision.overlaps( oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, this.getPosX(), this.getPosY(), 10, 10 )) {
                    this.touching = false;
                    return;
                }
                this.touching = true;
              
                this.advanceFrame();
                try {
                   // Example: frame 2 (8 x 6 at 15,24) is painted 3 pixels left of and 2 below
                   // posX, posY.
                   g.drawRegion( Sprite.spriteSheet, bombRegions[bombFrames[frameIndex]][0], bombRegions[bombFrames[frameIndex]][1], bombRegions[bombFrames[frameIndex]][2], bombRegions[bombFrames[frameIndex]][3], 0,
                            this.getPosX()-oX * TileMap.PIXELS_PER_LARGE_TILE-bombRegions[bombFrames[frameIndex]][4],
                            this.getPosY() + bombRegions[bombFrames[frameIndex]][5] - oY * PAGE_HEIGHT, 0);
                    
                } catch (Exception ex) {
                }
                break;
            case MODE_FIRE:
                if (!RectCollision.overlaps( oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, this.getPosX(), this.getPosY(), 16, 16 )) {
                    this.touching = false;
                    return;
                }
                this.touching = true;
                // Animations 1 and 2 are one-shots: when one finishes, animId moves to the next
                // row and setAnimation starts it, so a destroyed fire runs 1, 2, 3 and then loops
                // row 3. Animations 0 and 3 loop.
                if (this.animId != 0 && this.animId != 3) {
                    if (this.advanceFrame( )) {
                        this.animId++;
                        this.setAnimation(effectFrames[this.animId], effectDurations[this.animId], this.animId);
                    }
                } else {
                    this.advanceFrame( );
                }
                try {
                    // From animation 2 onward the row 11 image is painted first, so the current
                    // frame is layered over it.
                    if (this.animId > 1) {
                        g.drawRegion(fireSheet,effectRegions[11][0], effectRegions[11][1], effectRegions[11][2],effectRegions[11][3], 0,
                                this.getPosX() - oX * TileMap.PIXELS_PER_LARGE_TILE+effectRegions[11][4], this.getPosY() - oY * PAGE_HEIGHT+effectRegions[11][5] - 0,0 );
                    }
                    // Offsets are added here; e.g. frame 8 (45 x 46 at 0,53) is painted 11 pixels
                    // left of and 10 above posX, posY.
                    g.drawRegion( fireSheet, effectRegions[effectFrames[this.animId][this.frameIndex]][0], effectRegions[effectFrames[this.animId][this.frameIndex]][1], effectRegions[effectFrames[this.animId][this.frameIndex]][2], effectRegions[effectFrames[this.animId][this.frameIndex]][3], 0,
                            this.getPosX( ) - oX * TileMap.PIXELS_PER_LARGE_TILE + effectRegions[effectFrames[this.animId][this.frameIndex]][4], this.getPosY( ) - oY * PAGE_HEIGHT + effectRegions[effectFrames[this.animId][this.frameIndex]][5], 0);
                } catch (Exception ex) {
                    break;
                }
                break;
            case MODE_BULLET_PHASED:
                  // Phase 0 skips both painting and stepping; this mode has no page test and no
                  // try around drawRegion.
                  if( phase == 0 ) return;
                   g.drawRegion(spriteSheet, bulletRegion[0],bulletRegion[1],bulletRegion[2],bulletRegion[3],0, this.getPosX() - oX * TileMap.PIXELS_PER_LARGE_TILE, this.getPosY() + this.offsetY - oY * PAGE_HEIGHT - 0,0); 
                          // Only phase 2 steps; see subTick for the timing.
                          if( phase == 2 ) {          // step downwards
                    this.subTick++;   
                    if( this.subTick >= this.tickPerStep ) {
                         this.subTick = 0;
                         this.offsetY++;
                         if( this.offsetY >= this.offsetMax ) {
                              this.offsetY = 0;
                              break;
                         }
                    }
               }
               break;
            case MODE_RING:
                 // Painting needs both touching and visible, but the animation advances on every
                 // call, so a ring spawned off-page may already be on row 1 when it appears.
                 this.touching = RectCollision.overlaps( oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, getPosX(), getPosY(),10, 10 );
                try {
                    if( this.touching && this.visible ) {
                    g.drawRegion(spriteSheet,ringRegions[ringFrames[animId][frameIndex]][0], ringRegions[ringFrames[animId][frameIndex]][1], ringRegions[ringFrames[animId][frameIndex]][2], ringRegions[ringFrames[animId][frameIndex]][3], 0,
                            this.getPosX() - oX * TileMap.PIXELS_PER_LARGE_TILE-ringRegions[ringFrames[animId][frameIndex]][4],
                            this.getPosY() - oY * PAGE_HEIGHT, 0 ); 
                    }
                } catch (Exception ex) {
                }
                if( this.advanceFrame( ) )
                    this.setAnimation(ringFrames[1], ringDurations[1], 1);
                break;
            case MODE_RING_SPECIAL:
                if (!RectCollision.overlaps( oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, this.getPosX(), this.getPosY(), 16, 16 )) {
                    this.touching = false;
                    return;
                }
                this.touching = true;
                // extraDots is 0..3, giving 4 to 7 black dots per call within 16 x 10 pixels of
                // the position; a drawLine with equal ends sets one pixel, and each call scatters
                // a new pattern.
                int extraDots = Math.abs(random.nextInt( ) % 4);
                g.setColor(0);
                // scatter a few random black dots inside the sprite area
                for (int dot = 0; dot < 4 + extraDots; dot++) {
                    int dotX = Math.abs(random.nextInt( ) % 16);
                    int dotY = Math.abs(random.nextInt( ) % 10);
                    g.drawLine(this.getPosX( ) + dotX - oX * TileMap.PIXELS_PER_LARGE_TILE, this.getPosY( ) + dotY - oY * PAGE_HEIGHT - 0, this.getPosX( ) + dotX - oX * TileMap.PIXELS_PER_LARGE_TILE, this.getPosY( ) + dotY - oY * PAGE_HEIGHT - 0);
                }
                break;
            case MODE_FLAG:
                // Painted only; touching is not updated for flags.
                if (RectCollision.overlaps(oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, this.getPosX(), this.getPosY(), flagRegion[2], flagRegion[3])) {
                    g.drawRegion(spriteSheet, flagRegion[0], flagRegion[1], flagRegion[2],flagRegion[3], 0, this.getPosX() - oX * TileMap.PIXELS_PER_LARGE_TILE, this.getPosY() - oY * PAGE_HEIGHT - 0, 0);
                } 
                break;
            case MODE_BLOCK:
                // The 28 x 39 image at the top-left of ySheet, painted only while on the page.
                this.touching = RectCollision.overlaps(oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, this.posX, this.posY, 28, 39);
                if( !this.touching )
                    return;
                g.drawRegion( ySheet, 0, 0, 28, 39, 0, this.posX - oX * TileMap.PIXELS_PER_LARGE_TILE, this.posY - oY * PAGE_HEIGHT - 0, 0);
                break;
            case MODE_GATE:
                touching = RectCollision.overlaps(oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, this.posX, this.posY, 15, 27);
                if( !touching )
                     return;
                // The gate image is 15 x 27 at y 39 of ySheet, with x 15 when toggled and 0
                // otherwise.
                if( toggled )
                    g.drawRegion( ySheet, flagOffsets[1], 39, 15, 27, 0, this.posX - oX * TileMap.PIXELS_PER_LARGE_TILE, this.posY - oY * PAGE_HEIGHT - 0, 0);
                else g.drawRegion( ySheet, flagOffsets[0], 39, 15, 27, 0, this.posX - oX * TileMap.PIXELS_PER_LARGE_TILE, this.posY - oY * PAGE_HEIGHT - 0, 0);
                break;
            case MODE_HEALTH:
                if( hidden ) {
                    return;
                }
                // The page test always uses variant 0's 16 x 17 box, even for variant 1. This
                // drawRegion has no try, so a variant other than 0 or 1 throws out of draw.
                touching = RectCollision.overlaps(oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, posX, posY, widths[0], heights[0]);
                if (!touching)
                    return;
                g.drawRegion( Sprite.spriteSheet, xOffsets[variant], yOffsets[variant], widths[variant], heights[variant], 0,
                        this.getPosX( ) - oX * TileMap.PIXELS_PER_LARGE_TILE,
                        this.getPosY() - oY * PAGE_HEIGHT, 0 );
                break;
            case MODE_ENERGY:
                // dead skips painting and leaves touching at its last value, as hidden does for
                // MODE_HEALTH.
                if( dead ) {
                    return;
                }
                touching = RectCollision.overlaps(oX * TileMap.PIXELS_PER_LARGE_TILE, oY * PAGE_HEIGHT, TileMap.PIXELS_PER_LARGE_TILE, PAGE_HEIGHT, posX, posY, 13, 12);
                if (!touching)
                    return;
                g.drawRegion(spriteSheet, 16,0, 13, 12, 0, posX - oX*TileMap.PIXELS_PER_LARGE_TILE, posY - oY*PAGE_HEIGHT, 0);
                break;
            default:
                break;
        }
    }

    private static final int PAGE_HEIGHT = 224; // height of one camera page in pixels

    /**
     * Mode numbers tested by resetAnimation and draw; any other value reaches both default
     * branches, so such a sprite neither animates nor paints.
     */
    private static final int MODE_LIGHT = -2;
    private static final int MODE_FIRE_IDLE = -1;
    private static final int MODE_BLINKIE = 0;
    private static final int MODE_FLICKER_LIGHT = 1;
    private static final int MODE_BULLET_NORMAL = 2;
    private static final int MODE_BOMB = 3;
    private static final int MODE_FIRE = 4;
    private static final int MODE_BULLET_PHASED = 8;
    private static final int MODE_RING = 9;
    private static final int MODE_RING_SPECIAL = 10;
    private static final int MODE_FLAG = 11;
    private static final int MODE_BLOCK = 12;
    private static final int MODE_GATE = 13;
    private static final int MODE_HEALTH = 14;
    private static final int MODE_ENERGY = 15;

    /**
     * animId values for MODE_FIRE used by setDestroyed.
     */
    private static final int ANIM_INTACT = 0;

    private static final int ANIM_DESTROYED = 1;
}
