import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Door placed in a level. Manages the door graphic, an attached sprite,
// open/closed state, position, and hit testing.
public final class Door {

    
    private int x;         // Door position X (pixels)
    private int y;         // Door position Y (pixels)
    private int slot;      // Slot index
    private int frame;     // Door type index into the frame tables (0-5)
    private boolean open;  // true if door is open
    
    // Sprite attached to the door; drawn on top of the door image
    public Sprite sprite;

    // ── Static sprite image resources ──────────────────────────────────────
    public static Image image;               // Door spritesheet image
    private static final int[] frameWidths = {24, 24, 25, 25, 16, 16};  // Width of each door type
    // Source table: [srcX, srcY_row] pairs for the 6 door types
    private static final byte[] frameTable = {0, 1, 0, 0, 48, 0, 48, 1, 98, 0, 98, 1};
    public static boolean imageLoaded = false;   // true if image has been loaded from resources

    /**
     * Loads door spritesheet once (shared across all door instances).
     * Guard ensures no redundant loading attempts.
     */
    private static void loadImage() {
        if (imageLoaded) {
            return;  // Already loaded
        }
        try {
            image = Image.createImage("/doorsn.png");
            imageLoaded = true;
        } catch (Exception e) {
            // Image not found - door will not draw graphics
        }
    }

    /**
     * Constructor: creates door at given position with given door type.
     * Also creates an attached Sprite.
     *
     * @param x Position X in pixels
     * @param y Position Y in pixels
     * @param frame Door type index (0-5)
     * @param open true if door is already open at spawn
     * @param slot Slot index
     * @param userVar Initial sprite phase
     */
    public Door(int x, int y, int frame, boolean open, int slot, int userVar) {
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.slot = slot;
        this.open = open;
        // Create attached sprite (kind 8) at 12px right and 6px above the door origin
        this.sprite = new Sprite(8, x + 12, y - 6);
        this.sprite.setPhase(userVar);  // Set initial sprite phase
        loadImage();                     // Load door image if needed
    }

    /**
     * Returns door X position (pixels).
     *
     * @return X coordinate
     */
    public final int getX() {
        return this.x;
    }

    /**
     * Returns door Y position (pixels).
     *
     * @return Y coordinate
     */
    public final int getY() {
        return this.y;
    }

    /**
     * Returns door visual width for hit testing.
     * Type 4 doubles the base width; others use table lookup.
     *
     * @return Width in pixels
     */
    public final int getWidth() {
        return this.frame == 4 ? 2 * frameWidths[this.frame] : frameWidths[this.frame];
    }

    /**
     * Returns door height (always 54 pixels).
     *
     * @return Height in pixels
     */
    public static int getHeight() {
        return 54;
    }

    /**
     * Returns slot index.
     *
     * @return Slot
     */
    public final int getSlot() {
        return this.slot;
    }

    /**
     * Returns true if door is open.
     *
     * @return true if open
     */
    public final boolean isOpen() {
        return this.open;
    }

    /**
     * Sets door open/closed state.
     *
     * @param open true to open, false to close
     */
    public final void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Checks if given coordinates are within door bounds.
     *
     * @param x Test X
     * @param y Test Y
     * @return true if (x,y) is inside door area
     */
    public final boolean contains(int x, int y) {
        return x > getX() && x < getX() + getWidth() && y > getY() && y < getY() + getHeight();
    }

    /**
     * Renders the door image to screen.
     * Type 4 is drawn only when open, as two adjacent regions, without the sprite;
     * all other types draw one region (closed or open variant) and the attached sprite.
     *
     * @param g Graphics context
     * @param camX Horizontal screen index (multiplied by 176 pixels)
     * @param camY Vertical screen index (multiplied by 224 pixels)
     */
    public final void paint(Graphics g, int camX, int camY) {
        try {
            // Culling: skip if door is outside visible screen area
            if (!RectCollision.overlaps(getX(), getY(), getWidth(), getHeight(), camX * 176, camY * 224, 176, 224)) {
                return;
            }
            if (this.frame == 4) {                 // Special: two-part door of type 4
                if (this.open) {
                    // Part 1: first half of door at offset (-8)
                    byte sourceX = frameTable[2 * this.frame];
                    int sourceY = frameTable[2 * this.frame + 1] * 54;
                    g.drawRegion(image, sourceX, sourceY, frameWidths[this.frame], getHeight(), 0, getX() - 8 - camX * 176, getY() - camY * 224 - 0 + 10, 0);
                    // Part 2: second half of door positioned after first
                    sourceX = frameTable[2 * (this.frame + 1)];
                    sourceY = frameTable[2 * (this.frame + 1) + 1] * 54;
                    g.drawRegion(image, sourceX, sourceY, frameWidths[this.frame + 1], getHeight(), 0, getX() - 8 + frameWidths[this.frame] - camX * 176, getY() - camY * 224 - 0 + 10, 0);
                }
            } else {                               // Standard door
                // Source X: open variant sits right of the closed one
                int sourceX = frameTable[2 * this.frame] + (this.open ? frameWidths[this.frame] : 0);
                int sourceY = frameTable[2 * this.frame + 1] * 54;
                g.drawRegion(image, sourceX, sourceY, getWidth(), getHeight(), 0, getX() - camX * 176, getY() - camY * 224 - 0 + 10, 0);
                this.sprite.draw(g, camX, camY);  // Draw attached sprite
            }
        } catch (Exception e) {
            // Silently catch any drawing errors
        }
    }
}
