/*
 * Animates a figure that turns toward the player and moves through phases while its screen is
 * shown. update runs each tick: it tests visibility, sets the facing, and runs a phase switch that
 * picks a row of frameSequences through setSequence and steps it with advanceFrame. render then
 * draws the frameRects entry for the current sequence and frame, plus part overlays from partLinks
 * while sequence 0 plays. Leaving the screen clears visible and drops to phase 0. The sheet is
 * static, so one load serves every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Walker extends Entity
{
    private static Image        sheet;
    /**
     * Set only after a successful load, so loadSheet tries again on later constructions after a
     * failure.
     */
    private static boolean      loaded         = false;

    /**
     * Ticks since the current sequence was set or last wrapped; phase 3 starts a track when it
     * reaches 5.
     */
    public int                  frameCount     = 0;
    private int                 sequenceLength = 0;
    /**
     * Starts at -1 so that the first setSequence call always takes effect.
     */
    private int                 sequence       = -1;
    private int                 frame          = 0;
    private int                 tick           = 0;
    public boolean              visible;
    /**
     * Phase for update's switch, 0 to 3; public, so other code may set it.
     */
    public int                  phase          = 0;

    /**
     * Each row lists frameRects indices; row 0 has ten entries, one for each row of partLinks.
     */
    private final byte[][]      frameSequences =
                                               { { 1, 1, 0, 1, 1, 1, 1, 1,
                                                      1, 1 },
                                                { 1, 2, 4 },
                                                { 4, 2, 1 },
                                                { 4, 3, 4 }, };

    /**
     * Ticks to hold each frame, in the same shape as frameSequences.
     */
    private final byte[][]      frameDurations =
                                               { { 5, 5, 5, 5, 5, 5, 5, 5,
                                                      5, 5 },
                                                { 2, 3, 3 },
                                                { 2, 3, 20 },
                                                { 3, 2, 127 }, };

    // sprite data

    private byte[][]            frameRects     =
                                               {
                                                /* 0 */{ 0, 0, 17, 48, 0, 0 },
                                                /* 1 */{ 17, 0, 26, 48, 9, 0 },
                                                /* 2 */{ 43, 0, 25, 48, 8, 0 },
                                                /* 3 */{ 0, 48, 33, 48, 16, 0 },
                                                /* 4 */{ 33, 48, 29, 48, 12, 0 }, };

    /**
     * Read in render with column 2 as source x, 3 as source y, 0 as width and 1 as height.
     */
    private byte[][]            partRects      =
                                               {
                                                /* 0 */{ 3, 8, 62, 62 },
                                                /* 1 */{ 3, 14, 62, 48 },
                                                /* 2 */{ 5, 2, 62, 76 },
                                                /* 3 */{ 3, 6, 62, 70 }, };

    /**
     * One row per frame of sequence 0; an empty row draws no parts, and a row with six entries
     * draws two.
     */
    private byte[][]            partLinks      =
                                               {
                                                /* 0 */
                                                { 0, 12, 4 },
                                                /* 1 */
                                                { 1, 10, 0 },
                                                /* 2 */
                                                {},
                                                /* 3 */
                                                { 1, 10, 0, 2, 2, 6 },
                                                /* 4 */
                                                { 1, 10, 0, 2, 4, 6 },
                                                /* 5 */
                                                { 0, 12, 4, 2, 4, 6 },
                                                /* 6 */
                                                { 1, 10, 0, 3, 2, 1 },
                                                /* 7 */
                                                { 0, 12, 4, 3, 2, -1 },
                                                /* 8 */
                                                { 0, 12, 2 },
                                                /* 9 */
                                                { 1, 10, 0 }, };

    /*
     * Each entry holds triples: 0 part index, 1 x offset, 2 y offset
     */

    private static void loadSheet()
    {
        // An image that fails to load leaves sheet null, which render treats as nothing to draw.
        if ( loaded )
            return;
        try
        {
            sheet = Image.createImage( "/pahan.png" );
            loaded = true;
        }
        catch ( Exception e )
        {
            System.out.println( "Exception durion creating pahan Img: "
                    + e.toString() );
        }
    }

    /**
     * Constructor. Sets up the walker.
     * 
     * @param screenIdx
     * @param row
     */
    public Walker( int screenIdx, int row )
    {
        setPosition( screenIdx, row ); // place the walking actor

        reset(); // reset everything to the correct state.
        loadSheet();
    }

    /**
     * Resets the walker to its initial state.
     */
    private void reset()
    {
        // Reset vars
        frame = 0;
        tick = 0;
        phase = 1;
        // Because sequence starts at -1, this call always runs and sets sequenceLength for row 1.
        setSequence( 1 );
    }

    /**
     * Changes the sequence and restarts it from its first frame.
     * 
     * @param seq
     *        New sequence identifier.
     */
    private void setSequence( int seq )
    {
        // Only a different sequence restarts the animation
        if ( seq != sequence )
        {
            sequence = seq;
            sequenceLength = frameSequences[ sequence ].length;
            frame = 0;
            // Resetting frameCount lets phase 3's frameCount == 5 check count from the start of
            // the sequence.
            frameCount = 0;
        }
    }

    /**
     * Updates the current frame to the next one.
     * 
     * @return Returns <code>true</code> if the current sequence has
     *         reached its end,
     *         <code>false</code> otherwise.
     */
    private boolean advanceFrame()
    {
        // Returns true on the call that ends the last frame. Example: sequence 1 holds {2, 3, 3},
        // so the eighth call returns true and play restarts at frame 0.
        tick++ ;
        frameCount++ ;
        if ( ( tick ) >= frameDurations[ sequence ][ frame ] )
        {
            // Frame update
            tick = 0;
            frame++ ;
            if ( frame >= sequenceLength )
            {
                // Repeat sequence
                frame = 0;
                frameCount = 0;
                return true;
            }
        }
        // No end of sequence reached
        return false;
    }

    /**
     * Causes the Walker to execute its life cycle once.
     * 
     * @param screenIdx
     *        current screen idx
     * @param row
     *        current screen row
     * @param playerX
     *        x-pos of the player
     * @param hasKatana
     *        selects the phase that follows phase 2
     */
    public final void update( int screenIdx, int row, int playerX,
                              boolean hasKatana )
    {
        // Check if sprite is currently visible
        if ( RectCollision.overlaps( screenIdx * 176, row * 224, 176, 224,
                getPosX(), getPosY(), 17, 48 ) )
        {
            // Visibility uses a 17 by 48 box whose top-left is (posX, posY), inside the 176 by 224
            // area of the current screen.
            visible = true;

            // Face the player
            setState( getPosX() + ( getWidth() / 2 ) < playerX ? 0 : 2 );

            // Check current phase
            switch ( phase )
            {
                case 0:
                    setSequence( 0 );
                    advanceFrame();
                    break;
                // Plays sequence 1 once (8 ticks), then stays in sequence 3 as phase 3.
                case 1:
                    setSequence( 1 );
                    if ( advanceFrame() )
                    {
                        setSequence( 3 );
                        phase = 3;
                    }
                    break;
                // After one pass of sequence 1, goes back to phase 1 without a katana or to idle
                // phase 0 with one.
                case 2:
                    setSequence( 1 );
                    if ( advanceFrame() )
                    {
                        if ( !hasKatana )
                        {
                            setSequence( 1 );
                            phase = 1;
                        }
                        else
                        {
                            setSequence( 0 );
                            phase = 0;
                        }
                    }
                    break;
                case 3:
                    setSequence( 3 );
                    advanceFrame();
                    // frameCount resets whenever sequence 3 wraps, so track 11 starts once per
                    // pass, which lasts 3 + 2 + 127 = 132 ticks.
                    if ( frameCount == 5 )
                    {
                        GameScreen.music.playTrack( true, 11, true );
                    }
                    break;
            }
        }
        else
        {
            visible = false; // do not draw
            // Nothing in this class moves from phase 0 to another phase, so a walker that has left
            // the screen stays in sequence 0 until phase is set from outside.
            if ( phase != 0 )
            {
                // Switch back to phase 0
                phase = 0;

                setSequence( 0 );
            }
        }
    }

    /**
     * Renders the walker.
     * 
     * @param graphics
     * @param screenIdx
     * @param row
     */
    public final void render( Graphics graphics, int screenIdx, int row )
    {
        if ( !visible )
            return;

        try
        {
            if ( sheet == null )
                return;
            // Draw either horizontal flipped or unflipped
            if ( getState() == 2 )
            {
                graphics
                        .drawRegion(
                                sheet,
                                frameRects[ frameSequences[ sequence ][ frame ] ][ 0 ],
                                frameRects[ frameSequences[ sequence ][ frame ] ][ 1 ],
                                frameRects[ frameSequences[ sequence ][ frame ] ][ 2 ],
                                frameRects[ frameSequences[ sequence ][ frame ] ][ 3 ],
                                0,
                                ( getPosX() ) - frameRects[ frameSequences[ sequence ][ frame ] ][ 4 ] - ( screenIdx * 176 ),
                                ( getPosY() ) - ( row * 224 ) - 0,
                                0 );
            }
            else
            {
                graphics
                        .drawRegion(
                                sheet,
                                frameRects[ frameSequences[ sequence ][ frame ] ][ 0 ],
                                frameRects[ frameSequences[ sequence ][ frame ] ][ 1 ],
                                frameRects[ frameSequences[ sequence ][ frame ] ][ 2 ],
                                frameRects[ frameSequences[ sequence ][ frame ] ][ 3 ],
                                javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                                ( getPosX() )
                                        - ( frameRects[ frameSequences[ sequence ][ frame ] ][ 2 ] - frameRects[ frameSequences[ sequence ][ frame ] ][ 4 ] - 17 ) - ( screenIdx * 176 ),
                                ( getPosY()) - ( row * 224 ) - 0,
                                0 );
            }

            // In sequence 0, draw the extra parts
            if ( sequence == 0 )
            {
                // Each triple in this frame's partLinks row draws one part, so the count is the
                // row length divided by 3.
                for ( int i = 0; i < partLinks[ frame ].length / 3; i++ )
                {
                    if ( getState() != 2 )
                    {
                        // Mirrored parts reflect their x offset: part 0 (width 3) with offset 12
                        // lands at posX - (3 - 12 - 17) = posX + 26, compared with posX - 12
                        // unmirrored; y is posY plus the triple's third value in both cases.
                        graphics
                                .drawRegion(
                                        sheet,
                                        partRects[ partLinks[ frame ][ 3 * i ] ][ 2 ],
                                        partRects[ partLinks[ frame ][ 3 * i ] ][ 3 ],
                                        partRects[ partLinks[ frame ][ 3 * i ] ][ 0 ],
                                        partRects[ partLinks[ frame ][ 3 * i ] ][ 1 ],
                                        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                                        ( getPosX() )
                                                - ( partRects[ partLinks[ frame ][ 3 * i ] ][ 0 ] - partLinks[ frame ][ 3 * i + 1 ] - 17 ) - ( screenIdx * 176 ),
                                        ( getPosY() ) - ( row * 224 )
                                                + partLinks[ frame ][ 3 * i + 2 ] - 0,
                                        0 );
                    }
                    else
                    {
                        graphics
                                .drawRegion(
                                        sheet,
                                        partRects[ partLinks[ frame ][ 3 * i ] ][ 2 ],
                                        partRects[ partLinks[ frame ][ 3 * i ] ][ 3 ],
                                        partRects[ partLinks[ frame ][ 3 * i ] ][ 0 ],
                                        partRects[ partLinks[ frame ][ 3 * i ] ][ 1 ],
                                        0,
                                        ( getPosX() ) - ( screenIdx * 176 )
                                                - partLinks[ frame ][ 3 * i + 1 ],
                                        ( getPosY() ) - ( row * 224 )
                                                + partLinks[ frame ][ 3 * i + 2 ] - 0,
                                        0 );
                    }
                }
            }
        }
        catch ( Exception e )
        {}
    }
}
