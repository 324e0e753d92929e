/** Base class for on-screen objects: position, size and a state value (2 means mirrored drawing). */
public class Entity {
    private int width;
    private int height;
    /**
     * Position starts at (-100, -100) until setBounds or a position setter replaces it.
     */
    private int posX = -100;
    private int posY = -100;
    private int state = 0;

    /**
     * Replaces position and size together; values are stored as given, without checks for negative
     * size.
     */
    public final void setBounds(int posX, int posY, int width, int height) {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
    }

    public final void setState(int state) { this.state = state; }

    /**
     * Only 2 maps to 0; any other state, such as 1, becomes 2, so toggling from 1 gives 2, then 0.
     */
    public final void toggleState() { state = state == 2 ? 0 : 2; }

    public final int getState() { return state; }

    /**
     * Width and height getters are the only non-final accessors, so subclasses may report a
     * different size.
     */
    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public final int getPosX() { return posX; }

    public final int getPosY() { return posY; }

    /**
     * Offsets add to the position with no clamping.
     */
    public final void translate(int dx, int dy) { posX += dx; posY += dy; }

    public final void setPosX(int x) { posX = x; }

    public final void setPosY(int y) { posY = y; }

    public final void setPosition(int x, int y) { posX = x; posY = y; }
}
