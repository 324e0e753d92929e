/*
 * Loads one tile level from a resource and keeps a pre-rendered image of the map block the camera
 * shows. loadLevel reads the map size, the tile size, a table giving each tile number a type, and
 * the row-major grid of tile numbers; it must run before setCamera or checkCollision, which read
 * that grid. setCamera works in blocks of 11 x 14 tiles and redraws the off-screen buffer only
 * when the block changes, and paint just copies that buffer to the screen. checkCollision uses the
 * same block origin to test two points against tiles of type 7.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    /**
     * Width of one camera block in pixels, matching the 11 * 16 used in checkCollision.
     */
    public static final int PIXELS_PER_LARGE_TILE = 176;
    public static final int SCREEN_HEIGHT = 220;
    /**
     * Shared by all maps and loaded once in the static initializer; it stays null if tiles.png
     * fails to load.
     */
    private static Image tileSheet;
    private int tilesPerRow;

    private int pixelWidth;
    private int pixelHeight; // without panel
    private int viewCols;
    private int viewRows;
    /**
     * Maps tile number minus 1 to a type 0..8; numbers not listed in the level file stay at type
     * 0.
     */
    private int[] tileTypes;
    private int mapWidth;
    private int mapHeight;
    private int tileWidth;
    private int tileHeight;

    private boolean loaded = false;
    /**
     * Row-major grid of mapWidth bytes per row; Java bytes are signed, so readers add 256 to
     * negatives to get tile numbers 0..255, where 0 is empty.
     */
    private byte[] tiles;

    private Graphics bufferGraphics;
    private Image bufferImage;

    /**
     * Top-left tile of the current block; -1 forces the first setCamera to render.
     */
    private int originX = -1;
    private int originY = -1;
    /**
     * Camera block in block units, which checkCollision uses to turn world pixels into
     * block-relative columns and rows.
     */
    private int cameraCellX =-1;
    private int cameraCellY =-1;

    static {
        try {
            tileSheet = Image.createImage("/tiles.png");
        } catch (Exception exception) {
        }
    }

  /**
   * The buffer is w x 220 whatever h is, and starts black, so paint shows an empty screen before
   * the first setCamera.
   */
  public TileMap(int w, int h, int numVisibleCols, int numVisibleRows) {
        this.pixelWidth = w;
        this.pixelHeight = h;
        this.pixelHeight=SCREEN_HEIGHT; // height is fixed regardless of h
        this.viewCols = numVisibleCols;
        this.viewRows = numVisibleRows;
        this.bufferImage = Image.createImage( this.pixelWidth, this.pixelHeight );
        this.bufferGraphics = bufferImage.getGraphics();
        this.bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect( 0, 0, bufferImage.getWidth(), bufferImage.getHeight() );
    }

   /**
    * Does nothing once loaded unless reload is true. Layout, read as unsigned bytes: width,
    * height, tile width, tile height, the type-table size, then for each of 9 types a count
    * followed by that many 1-based tile numbers, then width * height tile bytes. On any failure
    * the message is printed and loaded stays false, so a later call tries again.
    */
   public final void loadLevel( boolean reload ) {
    DataInputStream levelLoader = null;
    try {
        if ( this.loaded && !reload ) return;

        levelLoader = new DataInputStream( this.getClass().getResourceAsStream("/l12.leg") );

     this.mapWidth = levelLoader.read(); // level width in tiles
     this.mapHeight =levelLoader.read();// level height in tiles
     this.tileWidth = levelLoader.read();
     this.tileHeight = levelLoader.read();
        // Needs tileSheet loaded; setCamera uses this count to find each tile's column and row on
        // the sheet.
        this.tilesPerRow = tileSheet.getWidth() / this.tileWidth;

        int tlx = levelLoader.read();
        this.tileTypes = new int[tlx];

        // for each of the 9 tile types: a count followed by that many tile numbers
        for( int i = 0; i < 9; i++ ) {
            for( int j = levelLoader.read(); j > 0; j-- ) {
                // Tile n lands at index n - 1, and a number listed under two types keeps the later
                // one.
                this.tileTypes[levelLoader.read() - 1] = i;
            }
        }
        this.tiles = new byte[this.mapWidth * this.mapHeight];
        levelLoader.readFully( tiles );
        this.loaded = true;
        } catch (Exception ex) {
         System.out.println("Exception in initLevel:MMap : "+ex.toString());
        }
        try { levelLoader.close(); } catch (Exception ex) {}
    }

    /**
     * Returns -1 for indexes past the table, which never equals the solid type.
     */
    private int typeOf( int tile ) {
        if(tile < this.tileTypes.length) { return this.tileTypes[tile]; }
        return -1;
    }

    /**
     * Tests the tile under x and the one under x + width, in the row holding y - height / 2,
     * inside the current camera block. Returns 1 when only the right point is on a solid (type 7)
     * tile, 2 when only the left one is, and 0 when both or neither are. Example: block 1, x =
     * 200, width = 10 gives columns (200 - 176) / 16 = 1 and 34 / 16 = 2.
     */
    public final int checkCollision( int x, int width, int y, int height ) {
        int leftTile, rightTile;
        int leftCol = (x -this.cameraCellX * 11 * 16) / 16;
        int rightCol = (x - this.cameraCellX * 11 * 16 + width) / 16;
        int row = (y -this.cameraCellY * 14 * 16 - height / 2) / 16;
        boolean leftFree = true, rightFree = true;
        int TILE_TYPE_SOLID = 7;

        leftTile = tiles[(this.originY + row) * this.mapWidth + (this.originX + leftCol)];
        if( leftTile < 0 ) {
            leftTile = 0x100 + leftTile;
        }
        if ( leftTile != 0 && this.typeOf(leftTile - 1) == TILE_TYPE_SOLID ) {
            leftFree = false;
        }
        rightTile = tiles[(this.originY + row) * this.mapWidth + (this.originX + rightCol)];
        if( rightTile < 0 ) {
            rightTile = 0x100 + rightTile;
        }
        if ( rightTile != 0 && this.typeOf(rightTile - 1) == TILE_TYPE_SOLID ) {
            rightFree = false;
        }
        if (  (leftFree && !rightFree))return 1;
        else if (!leftFree && rightFree)return 2;
        else return 0;
    }

    public final int getPixelWidth() {
        return ( this.mapWidth * this.tileWidth);
    }

    /**
     * Block coordinates become tile origins at 11 columns and 14 rows per block. The viewRows x
     * viewCols tiles from that origin are redrawn only when the origin moved; tile n is cut from
     * sheet index n - 1, so with 8 tiles per row tile 10 comes from sheet column 1, row 1. Any
     * exception stops drawing, leaves the buffer partly filled and prints the last tile number.
     */
    public final void setCamera(int cellsLeft, int cellsTop) {
        boolean redrawBuf = false;

        this.cameraCellX = cellsLeft;
        this.cameraCellY = cellsTop;

         cellsLeft = cellsLeft * 11;
        cellsTop = cellsTop * 14;

        if(cellsLeft != this.originX) {
            this.originX = cellsLeft;
            redrawBuf = true;
        }
        if(cellsTop != this.originY) {
            this.originY = cellsTop;
            redrawBuf = true;
        }
        if ( redrawBuf ) {
            this.bufferGraphics.setColor( 0x000000 );
            this.bufferGraphics.fillRect( 0, 0, this.bufferImage.getWidth(), this.bufferImage.getHeight() );
            int tileNum = -1;
            try {
                for( int row = this.originY; row < this.viewRows + this.originY; row++ ) {
                    for( int col = this.originX; col < this.originX + this.viewCols; col++ ) {
                        tileNum = tiles[(row + 0) * this.mapWidth + col];
                        if( tileNum < 0 ) {
                             tileNum = 0x100 + tileNum;
                        }
                        if ( tileNum != 0 ) {
                          bufferGraphics.drawRegion(tileSheet, (tileNum - 1) % this.tilesPerRow * this.tileWidth, 
                          ((tileNum - 1) / this.tilesPerRow )* this.tileHeight, this.tileWidth, 
                          this.tileHeight, 0, (col - this.originX) * this.tileWidth, 
                          (row - this.originY) * this.tileHeight, 0);
                        }
                    }
                }
            } catch(Exception e) {
                System.out.println("Exception in draw MMap: "+e.toString());
                System.out.println("tileNum = " + tileNum);
            }
        }
    }

    /**
     * Copies the buffer to the screen's top-left; setCamera must run first to bring it up to date.
     */
    public final void paint(Graphics gd) {
       gd.drawImage(bufferImage, 0, 0, 0);
   }

}
