/*
 * Holds one level of a tile-based game built on the MIDP lcdui API: a tile map read from a
 * resource, the tile sheet and sprites, and six Vectors of int[] records for animations, tile
 * events, items, enemies, floaters and obstacles, each paired with a count that must stay equal to
 * the Vector's size. loadStep is called with rising indices to load resources and build the scroll
 * buffer. loadLevel then reads a map and clears every list, after which callers add tile events
 * and obstacles through the public add methods. Each frame, update runs tile events, obstacle
 * paths, animations, items and enemies in that order, and render draws the buffered ground layer,
 * the live tile layers and the entities. Entity records hold screen pixels, so scrollBy shifts
 * them all whenever it moves the view, and code turns them back into map cells by adding scroll.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {

    /**
     * Size in pixels of the off-screen buffer: the screen size divided into whole tiles, plus one
     * tile in each axis. It is set in loadStep step 0x1f, so a buffer shifted by up to one tile
     * still covers the screen.
     */
    public int[] viewSize;
    /**
     * World pixel position of the buffer's top-left corner, kept equal to tileCoord times the tile
     * size. tileOrigin minus scroll is where the buffer and the tile grid land on screen, a value
     * above minus one tile and at most zero while scroll is not negative.
     */
    public int[] tileOrigin;
    /**
     * Map column and row shown in the buffer's top-left cell. redrawRegion adds buffer cell
     * offsets to it to find map tiles, and scrollBy changes it only when scroll crosses a tile
     * boundary.
     */
    public int[] tileCoord;
    /**
     * World pixel offset of the screen's top-left corner. Screen coordinates plus scroll give
     * world pixels, as toWorld, getTile and the enemy tile lookups compute.
     */
    public int[] scroll;
    /**
     * Map size in pixels, mapSize times the tile size, set by loadLevel.
     */
    public int[] worldSize;
    /**
     * Map size in tiles as read from the resource, column count first. getTileIndex treats
     * anything outside it as empty.
     */
    public int[] mapSize;
    /**
     * One row of directions per obstacle type, indexed by obstacle[0]. advancePhases holds each
     * entry for 8 frames at 2 pixels a frame. Every row has as many DIR_DOWN as DIR_UP entries and
     * as many DIR_RIGHT as DIR_LEFT entries. Row 0 has 14 entries, which makes a 112-frame cycle.
     */
    public final int[][] moveTable;
    /**
     * Frame counter per obstacle type, one slot per moveTable row. All obstacles of the same type
     * read the same counter, so they move in step.
     */
    public int[] phases;
    /**
     * Tile indices indexed [column][row]. readMap fills them, and tile events, animations and
     * crumbleTiles rewrite them at run time. The values index tileSet.tileTypes and
     * tileSet.tileLayers.
     */
    public short[][] tiles;
    public GameCanvas game;
    public Player player;
    /**
     * Tile sheet of the map, loaded at step 0x1a; step 0x1f attaches its tileTypes and tileLayers
     * tables. Its width and height are the tile size used in every pixel-to-tile conversion except
     * crumbleTiles, which shifts by 4.
     */
    public TileSheet tileSet;
    public TileSheet leafSprite;
    public TileSheet appearSprite;
    public TileSheet gem1Sprite;
    public TileSheet gem2Sprite;
    public TileSheet snakeOpenSprite;
    public TileSheet snakeClosedSprite;
    public TileSheet boomSprite;
    public Image keyImage;
    public Image stoneImage;
    public Image plantImage;
    public Image gameOverImage;
    /**
     * Off-screen image of size viewSize that holds only the layer-0 tiles around the screen.
     * scrollBy moves its contents, and redrawRegion fills newly exposed cells.
     */
    public Image buffer;
    public Graphics bufferGraphics;
    /**
     * Set by a type 10 tile event; renderGameOver draws gameOverImage while it is true.
     */
    public boolean finished;
    /**
     * Records {type, x, y, counter, frame, done} built by addAnimation, with x and y in screen
     * pixels. updateAnimations removes a record once done is 1.
     */
    public Vector animations;
    /**
     * Records {type, tileX, tileY, id, data} built by addTileEvent. tileX and tileY are map cells,
     * and types 4 and 8 move them as the event follows a pushed tile.
     */
    public Vector tileEvents;
    /**
     * Records {type, x, y, frame, 0} in screen pixels, built by addItem and taken by updateItems
     * when the moving player touches them.
     */
    public Vector items;
    /**
     * Records {type, x, y, counter, direction, animation frame, hit points, state} in screen
     * pixels, built by addEnemy.
     */
    public Vector enemies;
    /**
     * Records {type, x, y, id} in screen pixels, where y is the bottom edge. addFloater keeps them
     * in rising y order so renderFloaters can draw the player between them.
     */
    public Vector floaters;
    /**
     * Records {type, x, y, startGX, endGX, 0}. x and y move with advancePhases and scrollBy, and
     * hitObstacle and renderObstacles use startGX and endGX as width and height in 16-pixel cells.
     */
    public Vector obstacles;
    /**
     * Each count mirrors the size of its Vector: the add methods and the removals change both
     * together, and the loops run up to the count rather than to size().
     */
    public int animationCount;
    public int tileEventCount;
    public int itemCount;
    public int enemyCount;
    public int floaterCount;
    public int obstacleCount;
    /**
     * Temporary holder for the record an add method is building; it is set back to null before
     * each add method returns.
     */
    public int[] scratch;
/*
    Level Constructor
 */
    public Level(GameCanvas game, Player player) {
        // The constructor makes only the small arrays and moveTable. Sprites, Vectors and the
        // buffer come from loadStep, so loadStep must run through 0x1f before loadLevel, update or
        // render.
        viewSize = new int[2];
        tileOrigin = new int[2];
        tileCoord = new int[2];
        scroll = new int[2];
        worldSize = new int[2];
        mapSize = new int[2];
        // Four slots, one per moveTable row; obstacle types must stay within 0 to 3 to index both.
        phases = new int[4];
        this.game = game;
        this.player = player;
        // Per-step movement directions of each obstacle path (8 frames per step)
        moveTable = new int[][]{
                    {
                        Player.DIR_NONE, Player.DIR_NONE, Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_NONE, Player.DIR_NONE, Player.DIR_UP, Player.DIR_UP, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT
                    }, {
                        Player.DIR_NONE, Player.DIR_NONE,
                        Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN,
                        Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN,
                        Player.DIR_NONE, Player.DIR_NONE,
                        Player.DIR_UP, Player.DIR_UP, Player.DIR_UP, Player.DIR_UP, Player.DIR_UP, Player.DIR_UP,
                        Player.DIR_UP, Player.DIR_UP, Player.DIR_UP, Player.DIR_UP, Player.DIR_UP, Player.DIR_UP }, {
                        Player.DIR_NONE, Player.DIR_NONE,
                        Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT,
                        Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT,
                        Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT,
                        Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT,
                        Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT,
                        Player.DIR_NONE, Player.DIR_NONE,
                        Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT,
                        Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT,
                        Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT,
                        Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT,
                        Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT }, {
                        Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT,
                        Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT,
                        Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT, Player.DIR_RIGHT,
                        Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN, Player.DIR_DOWN,
                        Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT,
                        Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT,
                        Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT, Player.DIR_LEFT,
                        Player.DIR_UP, Player.DIR_UP, Player.DIR_UP, Player.DIR_UP, Player.DIR_UP }
                };
    }

    // Performs one loading step and returns the index of the next step
    public final int loadStep(int index) {

        // Steps 0x11 to 0x20 do work and any other index does nothing, so a caller can count up
        // from zero and every call still advances by one. Order matters: 0x12 makes the Vectors
        // that loadLevel clears, and 0x1f needs tileSet from 0x1a and the game's screen size.
        switch (index) {
            case 0x11:
                game.loadResource("/world.bin");
                break;

            case 0x12:
                // Creates new empty Vectors for all six lists. loadLevel only clears them, so this
                // step must come before it.
                animations = new Vector();
                tileEvents = new Vector();
                items = new Vector();
                enemies = new Vector();
                floaters = new Vector();
                obstacles = new Vector();
                break;
            case 0x13:
                appearSprite = game.loadSprite("appear.png", 16, 16);
                // In updateAnimations a frame advances once its counter exceeds the delay. A delay
                // of 2 therefore shows each frame for 3 updates, and this three-frame effect lasts
                // 9 updates.
                appearSprite.frameDelays = new byte[]{
                    2, 2, 2
                };
                break;
            case 0x14:
                boomSprite = game.loadSprite("boom.png", 26, 27);
                // A delay of 1 shows each of the five boom frames for 2 updates, 10 updates in
                // all.
                boomSprite.frameDelays = new byte[]{
                    1, 1, 1, 1, 1
                };
                break;
            case 0x15:
                gameOverImage = game.loadImage("gameover.png");
                break;
            case 0x16:
                gem1Sprite = game.loadSprite("gem1.png", 7, 14);
                break;
            case 0x17:
                gem2Sprite = game.loadSprite("gem2.png", 12, 16);
                break;
            case 0x18:
                game.loadImage("hp.png");
                keyImage = game.loadImage("key.png");
                break;
            case 0x19:
                leafSprite = game.loadSprite("leaf.png", 24, 17);
                // Four frames at delay 1 end a type 0 animation after 8 updates.
                leafSprite.frameDelays = new byte[]{
                    1, 1, 1, 1
                };
                break;
            case 0x1a:
                // The tile sheet must load before step 0x1f, which reads its width and height.
                tileSet = game.loadSprite("map.png", 16, 16);
                break;
            case 0x1b:
                plantImage = game.loadImage("plant.png");
                break;
            case 0x1c:
                snakeClosedSprite = game.loadSprite("snakec.png", 24, 16);
                break;
            case 0x1d:
                snakeOpenSprite = game.loadSprite("snakeo.png", 24, 16);
                break;
            case 0x1e:
                stoneImage = game.loadImage("stone.png");
                break;
            case 0x1f:
                // tileTypes per tile index. canMove blocks a move only on type 1, while enemy
                // walks, enemy charges and the pushes of tile events 4 and 8 test for type 0.
                // Values -1 and -2 pass canMove like 0 but fail those tests. The table covers
                // indices 0 to 179, so map and run-time tile values must stay in that range.
                tileSet.tileTypes = new byte[]{
                	/*0*/1,1,1,1,1,1,1,1,1,1,1,1,
                	/*12*/0,0,0,0,1,1,1,1,1,1,0,1,
                	/*24*/0,0,1,1,1,1,0,1,1,1,0,1,
                	/*36*/0,0,0,0,1,1,1,1,1,1,1,1,
                	/*48*/0,0,1,0,1,1,1,1,1,1,0,1,
                	/*60*/-2,0,0,0,1,1,0,1,1,1,0,1,
                	/*72*/-1,0,0,0,1,1,1,1,1,1,1,1,
                	/*84*/1,1,1,1,1,-1,-1,-1,0,0,0,0,
                	/*96*/1,1,1,1,1,-1,-1,-1,1,1,1,1,
                	/*108*/1,0,1,0,0,-1,-1,-1,1,1,1,0,
                	/*120*/1,1,1,1,1,1,0,1,1,1,1,1,
                	/*132*/1,1,1,1,1,1,0,1,1,1,1,1,
                	/*144*/1,0,0,1,1,1,0,1,1,1,1,1,
                	/*156*/1,1,1,1,1,1,0,1,1,1,1,1,
                	/*168*/1,1,0,0,1,1,1,1,1,1,1,1
                };
                // tileLayers per tile index: redrawRegion draws layer 0 into the buffer,
                // renderWorld draws layer 1 live beneath the entities, and renderWorld draws layer
                // 2 live on top of them. No code draws any other value.
                tileSet.tileLayers = new byte[]{
                	/*0*/1,1,1,1,0,0,0,0,0,1,1,1,
                	/*12*/1,1,1,1,0,0,0,0,0,2,2,2,
                	/*24*/1,1,1,1,0,0,0,0,0,2,2,2,
                	/*36*/1,0,0,0,0,0,0,0,0,1,1,1,
                	/*48*/1,0,1,0,0,0,0,0,0,2,2,2,
                	/*60*/1,0,0,0,1,1,1,1,1,2,2,2,
                	/*72*/1,1,0,0,1,1,0,0,0,0,0,0,
                	/*84*/0,0,0,0,0,0,0,0,0,0,0,0,
                	/*96*/0,0,0,0,0,0,0,0,0,0,0,0,
                	/*108*/0,0,0,1,1,0,0,0,0,0,0,1,
                	/*120*/0,0,0,1,1,0,0,0,0,0,0,0,
                	/*132*/1,2,2,1,0,0,0,0,0,0,0,0,
                	/*144*/1,2,2,1,0,0,0,0,0,0,0,0,
                	/*156*/1,2,2,1,0,0,0,0,0,0,0,0,
                	/*168*/2,2,2,2,2,2,1,1,1,1,0,0
                };
                // Example with 16-pixel tiles and a 176 by 208 screen: (11 + 1) * 16 = 192 and (13
                // + 1) * 16 = 224. That gives one spare tile column and one spare row, so the
                // buffer still covers the screen when it is offset by up to a tile.
                viewSize[0] = (game.screenWidth / tileSet.width + 1) * tileSet.width;
                viewSize[1] = (game.screenHeight / tileSet.height + 1) * tileSet.height;
                // The buffer is mutable so bufferGraphics can draw into it. It holds no tiles
                // until loadLevel redraws it.
                buffer = Image.createImage(viewSize[0], viewSize[1]);
                bufferGraphics = buffer.getGraphics();
                break;
            case 32:
                // Step 32 is 0x20, the last step that does work.
                game.releaseResources();
                break;
            default:
                break;
        }
        // The caller feeds the returned value back in. Nothing here marks the end, so the caller
        // decides when to stop.
        return index + 1;
    }

    /**
     * Repaints a rectangle of buffer cells, given in cells from the buffer's top-left, from the
     * map at tileCoord. It draws layer-0 tiles only and leaves off-map cells black.
     */
    private final void redrawRegion(int startX, int startY, int numTilesX, int numTilesY) {
        // Clip and fill use the same pixel rectangle, so neighbouring buffer cells are not
        // touched.
        bufferGraphics.setClip(startX * tileSet.width, startY * tileSet.height, tileSet.width
                * numTilesX, tileSet.height * numTilesY);
        // Clearing first matters: layer 1 and 2 tiles and off-map cells draw nothing here, so the
        // old contents would otherwise show through.
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(startX * tileSet.width, startY * tileSet.height, tileSet.width
                * numTilesX, tileSet.height * numTilesY);
        for (int i = 0; i < numTilesX; i++) {
            for (int j = 0; j < numTilesY; j++) {
                // Buffer cell (startX + i, startY + j) shows map cell tileCoord plus that offset;
                // getTileIndex returns -1 outside the map.
                int tileIndex = getTileIndex(tileCoord[0] + startX + i, tileCoord[1] + startY + j);
                if (tileIndex >= 0) {
                    if (tileSet.tileLayers[tileIndex] == 0) {
                        tileSet.drawTile(bufferGraphics, tileIndex, (startX + i) * tileSet.width, (startY + j) * tileSet.height);
                    }
                }
            }

        }

    }

    /**
     * Replaces tiles and mapSize with the map read from the named class resource.
     */
    private void readMap(String name) {
        try {
            InputStream is = getClass().getResourceAsStream(name);
            DataInputStream dis = new DataInputStream(is);
            // Format: one unsigned byte for the column count and one for the row count, each 0 to
            // 255, then one unsigned byte per cell.
            int numTilesX = dis.readUnsignedByte();
            int numTilesY = dis.readUnsignedByte();
            mapSize[0] = numTilesX;
            mapSize[1] = numTilesY;
            if (tiles != null) {
                tiles = null;
            }
            tiles = new short[numTilesX][numTilesY];
            // The file stores cells row by row, but the array is indexed [column][row], hence the
            // inner loop over columns. Example: in a 3-column map, the fifth byte is column 1, row
            // 1.
            for (int j = 0; j < numTilesY; j++) {
                for (int i = 0; i < numTilesX; i++) {
                    tiles[i][j] = (short) dis.readUnsignedByte();
                }
            }
            is.close();
        } catch (Exception e) {
            // Any read error, including the null stream of a missing resource, is printed and
            // swallowed, so the caller gets no signal. If the failure comes after the header,
            // mapSize already holds the new size and the new tiles array is partly zero.
            e.printStackTrace();
        }
    }

    /**
     * Bounds-checked lookup used by the two drawing paths. Any cell outside mapSize reads as -1,
     * which the callers skip.
     */
    private int getTileIndex(int tileX, int tileY) {
        if ((tileX < 0) || (tileY < 0) || (tileX >= mapSize[0]) || (tileY >= mapSize[1])) {
            return -1;
        }
        return tiles[tileX][tileY];
    }

    /**
     * Needs loadStep through 0x1f first, since it uses tileSet, the buffer and the Vectors. It
     * resets the view to the map's top-left, repaints the whole buffer, restarts all obstacle
     * paths and empties every list. The caller must add the map's tile events and obstacles
     * afterward, or they are cleared here.
     */
    public final void loadLevel(String name) {
        readMap(name);
        worldSize[0] = mapSize[0] * tileSet.width;
        worldSize[1] = mapSize[1] * tileSet.height;
        scroll[0] = 0;
        scroll[1] = 0;
        tileOrigin[0] = 0;
        tileOrigin[1] = 0;
        tileCoord[0] = 0;
        tileCoord[1] = 0;
        // tileCoord is zeroed before this call because redrawRegion reads it. The counts cover the
        // whole buffer, for example 192 / 16 = 12 columns.
        redrawRegion(0, 0, viewSize[0] / tileSet.width, viewSize[1] / tileSet.height);
        phases[0] = 0;
        phases[1] = 0;
        phases[2] = 0;
        phases[3] = 0;
        // Clearing the lists after the redraw is fine, because redrawRegion reads only tiles and
        // not the entity lists.
        animations.removeAllElements();
        tileEvents.removeAllElements();
        items.removeAllElements();
        enemies.removeAllElements();
        floaters.removeAllElements();
        obstacles.removeAllElements();
        animationCount = 0;
        tileEventCount = 0;
        itemCount = 0;
        enemyCount = 0;
        floaterCount = 0;
        obstacleCount = 0;
    }

    /**
     * Drops the references to images, the map and the lists. viewSize, scroll and the other small
     * arrays are built only in the constructor, so this object cannot load again; a new Level is
     * needed.
     */
    public final void dispose() {
        buffer = null;
        bufferGraphics = null;
        tiles = null;
        mapSize = null;
        tileOrigin = null;
        tileCoord = null;
        tileSet = null;
        viewSize = null;
        scroll = null;
        worldSize = null;
        leafSprite = null;
        appearSprite = null;
        gem1Sprite = null;
        gem2Sprite = null;
        snakeOpenSprite = null;
        snakeClosedSprite = null;
        boomSprite = null;
        keyImage = null;
        stoneImage = null;
        plantImage = null;
        gameOverImage = null;
        // Each Vector is emptied before its field is dropped. The null checks let dispose run even
        // if loading never reached step 0x12.
        if (animations != null) {
            animations.removeAllElements();
        }
        animations = null;
        if (tileEvents != null) {
            tileEvents.removeAllElements();
        }
        tileEvents = null;
        if (items != null) {
            items.removeAllElements();
        }
        items = null;
        if (enemies != null) {
            enemies.removeAllElements();
        }
        enemies = null;
        if (floaters != null) {
            floaters.removeAllElements();
        }
        floaters = null;
        if (obstacles != null) {
            obstacles.removeAllElements();
        }
        obstacles = null;
    }

    /**
     * One game frame. Tile events run first, so the animations and enemies they add are advanced
     * in the same frame by the later steps.
     */
    public final void update() {
        updateTileEvents();
        advancePhases();
        updateAnimations();
        updateItems();
        updateEnemies();
    }

    /**
     * Runs each tile event record according to its type. A record that has done its job is
     * removed, and some types rewrite their own fields to follow a moved tile or to count frames.
     */
    private void updateTileEvents() {
        for (int i = 0; i < tileEventCount; i++) {
            // In the layout {type, tileX, tileY, id, data}, tileX and tileY are the map cell the
            // event watches. id and data mean different things per type, often a second cell
            // packed into one int and split with GameCanvas.getHigh and getLow.
            int[] tileEvent = (int[]) tileEvents.elementAt(i);
            switch (tileEvent[0]) {
                // Type 0 animates its cell with id as a frame counter and is not removed here.
                case 0:
                    tileEvent[3]++;
                    // Counter 1 shows tile 50, counters 2 and 3 show 64, and counters 4 and 5 show
                    // 50, so each tile stays for two frames. Both tiles are layer 1, so
                    // renderWorld shows the change without touching the buffer.
                    if ((tileEvent[3] % 4 == 0) || (tileEvent[3] % 4 == 1)) {
                        tiles[tileEvent[1]][tileEvent[2]] = 50;
                    } else {
                        tiles[tileEvent[1]][tileEvent[2]] = 64;
                    }
                    break;
                // Type 1 fires once, when the moving player's hitbox overlaps its cell. data packs
                // the target cell and id picks the change made there; the record is then removed
                // whatever the id.
                case 1:
                    if (player.moving) {
                        // The cell's screen position is its column times the tile size minus
                        // scroll, written through tileOrigin and tileCoord. The player's rectangle
                        // is pos plus the hitBox offsets {left, top, right, bottom}.
                        if (GameCanvas.rectOverlaps(
                                tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                                tileSet.height, tileSet.width,
                                player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                            int tileX = GameCanvas.getHigh(tileEvent[4]);
                            int tileY = GameCanvas.getLow(tileEvent[4]);
                            switch (tileEvent[3]) {
                                // Id 0 writes a 3-column by 4-row block of fixed tile indices with
                                // the target as its top-centre cell, covering columns tileX - 1 to
                                // tileX + 1 and rows tileY to tileY + 3. It then plays the appear
                                // effect on the block's top and bottom centre cells.
                                case 0:
                                    tiles[tileX - 1][tileY] = 3;
                                    tiles[tileX][tileY] = 36;
                                    tiles[tileX + 1][tileY] = 2;
                                    tiles[tileX - 1][tileY + 1] = 57;
                                    tiles[tileX][tileY + 1] = 58;
                                    tiles[tileX + 1][tileY + 1] = 59;
                                    tiles[tileX - 1][tileY + 2] = 69;
                                    tiles[tileX][tileY + 2] = 70;
                                    tiles[tileX + 1][tileY + 2] = 71;
                                    tiles[tileX - 1][tileY + 3] = 27;
                                    tiles[tileX][tileY + 3] = 48;
                                    tiles[tileX + 1][tileY + 3] = 26;
                                    addAnimation(1, tileX, tileY, 0);
                                    addAnimation(1, tileX, tileY + 3, 0);
                                    // Trigger tile 12, which a type 5 event sets before it adds
                                    // this record, becomes 13.
                                    if (tiles[tileEvent[1]][tileEvent[2]] == 12) {
                                        tiles[tileEvent[1]][tileEvent[2]] = 13;
                                    }
                                    break;
                                // Id 1 adds a type 3 event at the target with id 0, and id 2 adds
                                // one with id 1, so the reward there is score or a key.
                                case 1:
                                    addTileEvent(3, tileX, tileY, 0, 0);
                                    if (tiles[tileX][tileY] != 0 || tiles[tileX][tileY] != 1) {
                                        tiles[tileX][tileY] = 0;
                                    }
                                    if (tiles[tileEvent[1]][tileEvent[2]] == 12) {
                                        tiles[tileEvent[1]][tileEvent[2]] = 13;
                                    }
                                    addAnimation(1, tileX, tileY, 0);
                                    break;
                                case 2:
                                    addTileEvent(3, tileX, tileY, 1, 0);
                                    if (tiles[tileX][tileY] != 0 || tiles[tileX][tileY] != 1) {
                                        tiles[tileX][tileY] = 0;
                                    }
                                    if (tiles[tileEvent[1]][tileEvent[2]] == 12) {
                                        tiles[tileEvent[1]][tileEvent[2]] = 13;
                                    }
                                    addAnimation(1, tileX, tileY, 0);
                                    break;
                                // Id 3 acts only while the trigger still holds tile 12. It then
                                // fills the 3-column by 2-row block that starts at the target with
                                // tile 119.
                                case 3:
                                    if (tiles[tileEvent[1]][tileEvent[2]] == 12) {
                                        tiles[tileEvent[1]][tileEvent[2]] = 13;
                                        tiles[tileX][tileY] = 119;
                                        tiles[tileX + 1][tileY] = 119;
                                        tiles[tileX + 2][tileY] = 119;
                                        tiles[tileX][tileY + 1] = 119;
                                        tiles[tileX + 1][tileY + 1] = 119;
                                        tiles[tileX + 2][tileY + 1] = 119;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The removal is guarded so that tileEventCount drops only when the
                            // record is really in the list.
                            if (tileEvents.contains(tileEvent)) {
                                tileEvents.removeElement(tileEvent);
                                tileEventCount--;
                            }
                        }
                    }
                    break;

                // Type 2 is a reusable trigger on tile 24. When the moving player overlaps it, the
                // tile becomes 25 and an action runs; once the moving player is off the cell
                // again, the tile returns to 24 and can fire again. This record stays in the list.
                case 2:
                    if (tiles[tileEvent[1]][tileEvent[2]] == 24) {
                        if (player.moving) {
                            if (GameCanvas.rectOverlaps(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                                    tileSet.height, tileSet.width,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                tiles[tileEvent[1]][tileEvent[2]] = 25;
                                // Id 0 opens the block at the data cell with no further condition.
                                if (tileEvent[3] == 0) {
                                    int tileX = GameCanvas.getHigh(tileEvent[4]);
                                    int tileY = GameCanvas.getLow(tileEvent[4]);
                                    if (tiles[tileX][tileY] == 10) {
                                        tiles[tileX - 1][tileY] = 3;
                                        tiles[tileX][tileY] = 36;
                                        tiles[tileX + 1][tileY] = 2;
                                        tiles[tileX - 1][tileY + 1] = 57;
                                        tiles[tileX][tileY + 1] = 58;
                                        tiles[tileX + 1][tileY + 1] = 59;
                                        tiles[tileX - 1][tileY + 2] = 69;
                                        tiles[tileX][tileY + 2] = 70;
                                        tiles[tileX + 1][tileY + 2] = 71;
                                        tiles[tileX - 1][tileY + 3] = 27;
                                        tiles[tileX][tileY + 3] = 48;
                                        tiles[tileX + 1][tileY + 3] = 26;
                                        addAnimation(1, tileX, tileY, 0);
                                        addAnimation(1, tileX, tileY + 3, 0);
                                    } else if (tiles[tileX][tileY] == 46) {
                                        tiles[tileX - 1][tileY - 3] = 3;
                                        tiles[tileX][tileY - 3] = 36;
                                        tiles[tileX + 1][tileY - 3] = 2;
                                        tiles[tileX - 1][tileY - 2] = 57;
                                        tiles[tileX][tileY - 2] = 58;
                                        tiles[tileX + 1][tileY - 2] = 59;
                                        tiles[tileX - 1][tileY - 1] = 69;
                                        tiles[tileX][tileY - 1] = 70;
                                        tiles[tileX + 1][tileY - 1] = 71;
                                        tiles[tileX - 1][tileY] = 27;
                                        tiles[tileX][tileY] = 48;
                                        tiles[tileX + 1][tileY] = 26;
                                        addAnimation(1, tileX, tileY - 3, 0);
                                        addAnimation(1, tileX, tileY, 0);
                                    }
                                } else {
                                    // Otherwise id packs a second cell, and the block opens only
                                    // while that cell holds 179. Type 8 events and type 7
                                    // animations place tile 179 where a pushed object rests.
                                    int oX = GameCanvas.getHigh(tileEvent[3]);
                                    int oY = GameCanvas.getLow(tileEvent[3]);
                                    int tileX = GameCanvas.getHigh(tileEvent[4]);
                                    int tileY = GameCanvas.getLow(tileEvent[4]);
                                    if (tiles[oX][oY] == 179) {
                                        if (tiles[tileX][tileY] == 10) {
                                            tiles[tileX - 1][tileY] = 3;
                                            tiles[tileX][tileY] = 36;
                                            tiles[tileX + 1][tileY] = 2;
                                            tiles[tileX - 1][tileY + 1] = 57;
                                            tiles[tileX][tileY + 1] = 58;
                                            tiles[tileX + 1][tileY + 1] = 59;
                                            tiles[tileX - 1][tileY + 2] = 69;
                                            tiles[tileX][tileY + 2] = 70;
                                            tiles[tileX + 1][tileY + 2] = 71;
                                            tiles[tileX - 1][tileY + 3] = 27;
                                            tiles[tileX][tileY + 3] = 48;
                                            tiles[tileX + 1][tileY + 3] = 26;
                                            addAnimation(1, tileX, tileY, 0);
                                            addAnimation(1, tileX, tileY + 3, 0);
                                        } else if (tiles[tileX][tileY] == 46) {
                                            tiles[tileX - 1][tileY - 3] = 3;
                                            tiles[tileX][tileY - 3] = 36;
                                            tiles[tileX + 1][tileY - 3] = 2;
                                            tiles[tileX - 1][tileY - 2] = 57;
                                            tiles[tileX][tileY - 2] = 58;
                                            tiles[tileX + 1][tileY - 2] = 59;
                                            tiles[tileX - 1][tileY - 1] = 69;
                                            tiles[tileX][tileY - 1] = 70;
                                            tiles[tileX + 1][tileY - 1] = 71;
                                            tiles[tileX - 1][tileY] = 27;
                                            tiles[tileX][tileY] = 48;
                                            tiles[tileX + 1][tileY] = 26;
                                            addAnimation(1, tileX, tileY - 3, 0);
                                            addAnimation(1, tileX, tileY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    } else if ((tiles[tileEvent[1]][tileEvent[2]] == 25)
                            && (player.moving)
                            && (!GameCanvas.rectOverlaps(
                            tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                            tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                            tileSet.width, tileSet.height,
                            player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                            player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1]))) {
                        // Leaving the cell while moving resets 25 to 24; a player who stands still
                        // keeps it at 25.
                        tiles[tileEvent[1]][tileEvent[2]] = 24;
                    }
                    break;

                case 3:
                    // Opening needs keyAction FIRE while facing up, and the player fully inside the
                    // cell below this one.
                    if ((game.keyAction == GameCanvas.FIRE) && (player.direction == Player.DIR_UP)) {
                        if (GameCanvas.rectContains(
                                tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                tileOrigin[1] - scroll[1] + (tileEvent[2] + 1 - tileCoord[1]) * tileSet.height,
                                tileSet.width, tileSet.height,
                                player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                            if (tiles[tileEvent[1]][tileEvent[2]] == 0) {
                                tiles[tileEvent[1]][tileEvent[2]] = 1;
                            }
                            // The player is set to state 1, direction 0 and not attacking while
                            // the reward shows. The type 2 animation sets state back to 0 after 15
                            // updates.
                            player.state = 1;
                            player.direction = 0;
                            player.attacking = false;
                            switch (tileEvent[3]) {
                                case 0:
                                    // The unsigned shift clears the sign bit, so the remainder is
                                    // 0, 1 or 2, giving 20, 30 or 50 points. The same value picks
                                    // the gem2Sprite frame that is shown.
                                    int rand = (GameCanvas.random.nextInt() >>> 1) % 3;
                                    switch (rand) {
                                        case 0:
                                            player.addScore(20);
                                            break;
                                        case 1:
                                            player.addScore(30);
                                            break;
                                        case 2:
                                            player.addScore(50);
                                            break;
                                    }
                                    addAnimation(2, tileEvent[1], tileEvent[2], rand);
                                    break;
                                case 1:
                                    // Frame -1 makes renderAnimations draw keyImage instead of a
                                    // gem. player.keyCount is raised by one, and event types 7
                                    // and 9 each use one up.
                                    addAnimation(2, tileEvent[1], tileEvent[2], -1);
                                    player.keyCount++;
                                    break;
                            }
                            if (tileEvents.contains(tileEvent)) {
                                tileEvents.removeElement(tileEvent);
                                tileEventCount--;
                            }
                        }
                    }
                    break;

                // Type 4 lets the player push its tile up to data times. Each push needs the
                // player in state 0 with tick above 7, facing the push, fully inside the cell on
                // the near side, and a tileTypes 0 tile beyond. The record moves with the tile and
                // is removed when data reaches 0.
                case 4:
                    if ((player.state == 0) && (player.tick > 7)) {
                        if ((player.direction == Player.DIR_DOWN)
                                && (tileEvent[4] > 0)
                                && (tileSet.tileTypes[tiles[tileEvent[1]][tileEvent[2] + 1]] == 0)) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - 1 - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                // The frame 0 to 3 follows the push direction, but animation type
                                // 3 reads player.direction when it ends, so the cell it writes
                                // depends on the direction at that moment.
                                addAnimation(3, tileEvent[1], tileEvent[2], 0);
                                // State 2 and tick 0 hold the player during the push; the type 3
                                // animation sets state back to 0 after 9 updates.
                                player.state = 2;
                                player.tick = 0;
                                // The old cell changes at once, to 15 for vertical pushes and to
                                // 14 for horizontal ones. The destination gets tile 76 only when
                                // the animation ends, after it has drawn tile 76 sliding 2 pixels
                                // per update.
                                tiles[tileEvent[1]][tileEvent[2]] = 15;
                                // The record now watches the destination cell, so the next push
                                // starts from there.
                                tileEvent[2]++;
                                tileEvent[4]--;
                            }
                        } else if ((player.direction == Player.DIR_UP)
                                && (tileEvent[4] > 0)
                                && (tileSet.tileTypes[tiles[tileEvent[1]][tileEvent[2] - 1]] == 0)) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] + 1 - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                addAnimation(3, tileEvent[1], tileEvent[2], 1);
                                player.state = 2;
                                player.tick = 0;
                                tiles[tileEvent[1]][tileEvent[2]] = 15;
                                tileEvent[2]--;
                                tileEvent[4]--;
                            }
                        } else if ((player.direction == Player.DIR_LEFT)
                                && (tileEvent[4] > 0)
                                && (tileSet.tileTypes[tiles[tileEvent[1] - 1][tileEvent[2]]] == 0)) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] + 1 - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                addAnimation(3, tileEvent[1], tileEvent[2], 2);
                                player.state = 2;
                                player.tick = 0;
                                tiles[tileEvent[1]][tileEvent[2]] = 14;
                                tileEvent[1]--;
                                tileEvent[4]--;
                            }
                        } else if ((player.direction == Player.DIR_RIGHT)
                                && (tileEvent[4] > 0)
                                && (tileSet.tileTypes[tiles[tileEvent[1] + 1][tileEvent[2]]] == 0)) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - 1 - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                addAnimation(3, tileEvent[1], tileEvent[2], 3);
                                player.state = 2;
                                player.tick = 0;
                                tiles[tileEvent[1]][tileEvent[2]] = 14;
                                tileEvent[1]++;
                                tileEvent[4]--;
                            }
                        }
                        // After the last allowed push the record is removed, leaving the tile
                        // where it stopped.
                        if ((tileEvent[4] == 0) && (tileEvents.contains(tileEvent))) {
                            tileEvents.removeElement(tileEvent);
                            tileEventCount--;
                        }
                    }
                    break;

                // Type 5 waits for the player to attack while its cell holds 66, the tile
                // crumbleTiles leaves in place of 65, and then becomes a trigger. Ids 0, 2 and 3
                // set tile 12 and add a type 1 event with id 0, 1 or 2. Id 1 sets tile 24 and adds
                // a type 2 event. Each passes data on as the target cell.
                case 5:
                    if ((player.attacking) && (tiles[tileEvent[1]][tileEvent[2]] == 66)) {
                        switch (tileEvent[3]) {
                            case 0:
                                tiles[tileEvent[1]][tileEvent[2]] = 12;
                                addTileEvent(1, tileEvent[1], tileEvent[2], 0, tileEvent[4]);
                                addAnimation(1, tileEvent[1], tileEvent[2], 0);
                                break;
                            case 1:
                                tiles[tileEvent[1]][tileEvent[2]] = 24;
                                addTileEvent(2, tileEvent[1], tileEvent[2], 0, tileEvent[4]);
                                addAnimation(1, tileEvent[1], tileEvent[2], 0);
                                break;
                            case 2:
                                tiles[tileEvent[1]][tileEvent[2]] = 12;
                                addTileEvent(1, tileEvent[1], tileEvent[2], 1, tileEvent[4]);
                                addAnimation(1, tileEvent[1], tileEvent[2], 0);
                                break;
                            case 3:
                                tiles[tileEvent[1]][tileEvent[2]] = 12;
                                addTileEvent(1, tileEvent[1], tileEvent[2], 2, tileEvent[4]);
                                addAnimation(1, tileEvent[1], tileEvent[2], 0);
                                break;
                        }
                        if (tileEvents.contains(tileEvent)) {
                            tileEvents.removeElement(tileEvent);
                            tileEventCount--;
                        }
                    }
                    break;

                // Type 6 runs in two phases. While id is non-zero it holds a packed centre cell,
                // and the first overlap by the moving player spawns four enemies two cells
                // diagonally from that centre and clears id. With id 0, once the moving player
                // finds the enemy list empty, the event opens the block at the data cell and is
                // removed.
                case 6:
                    if (tileEvent[3] != 0) {
                        if (player.moving) {
                            // Screen position of the trigger cell, reused below as the base for
                            // the enemy positions.
                            int tileX = tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width;
                            int tileY = tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height;
                            if (GameCanvas.rectOverlaps(tileX, tileY, tileSet.height, tileSet.width,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                int tX = GameCanvas.getHigh(tileEvent[3]);
                                int tY = GameCanvas.getLow(tileEvent[3]);
                                addAnimation(1, tX - 2, tY + 2, 0);
                                addAnimation(1, tX + 2, tY + 2, 0);
                                addAnimation(1, tX - 2, tY - 2, 0);
                                addAnimation(1, tX + 2, tY - 2, 0);
                                // An enemy's x is the trigger's screen x plus the column distance
                                // to the spawn cell in pixels. Example: trigger at column 10 drawn
                                // at x 40, centre column 15, 16-pixel tiles: 40 + (15 - 10 - 2) *
                                // 16 = 88, the screen x of column 13. The start direction is a
                                // random 0 to 3.
                                addEnemy(0, tileX + (tX - tileEvent[1] - 2) * tileSet.width, tileY
                                        + (tY - tileEvent[2] - 2) * tileSet.height,
                                        (GameCanvas.random.nextInt() >>> 1) % 4);
                                addEnemy(0, tileX + (tX - tileEvent[1] - 2) * tileSet.width, tileY
                                        + (tY - tileEvent[2] + 2) * tileSet.height,
                                        (GameCanvas.random.nextInt() >>> 1) % 4);
                                addEnemy(0, tileX + (tX - tileEvent[1] + 2) * tileSet.width, tileY
                                        + (tY - tileEvent[2] - 2) * tileSet.height,
                                        (GameCanvas.random.nextInt() >>> 1) % 4);
                                addEnemy(0, tileX + (tX - tileEvent[1] + 2) * tileSet.width, tileY
                                        + (tY - tileEvent[2] + 2) * tileSet.height,
                                        (GameCanvas.random.nextInt() >>> 1) % 4);
                                // Clearing id switches the record to its second phase, so the
                                // enemies spawn once.
                                tileEvent[3] = 0;
                            }
                        }
                    } else if (player.moving && enemies.size() == 0) {
                        int tileX = GameCanvas.getHigh(tileEvent[4]);
                        int tileY = GameCanvas.getLow(tileEvent[4]);
                        if (tiles[tileX][tileY] == 10) {
                            tiles[tileX - 1][tileY] = 3;
                            tiles[tileX][tileY] = 36;
                            tiles[tileX + 1][tileY] = 2;
                            tiles[tileX - 1][tileY + 1] = 57;
                            tiles[tileX][tileY + 1] = 58;
                            tiles[tileX + 1][tileY + 1] = 59;
                            tiles[tileX - 1][tileY + 2] = 69;
                            tiles[tileX][tileY + 2] = 70;
                            tiles[tileX + 1][tileY + 2] = 71;
                            tiles[tileX - 1][tileY + 3] = 27;
                            tiles[tileX][tileY + 3] = 48;
                            tiles[tileX + 1][tileY + 3] = 26;
                            addAnimation(1, tileX, tileY, 0);
                            addAnimation(1, tileX, tileY + 3, 0);
                        } else if (tiles[tileX][tileY] == 147) {
                            tiles[tileX][tileY - 1] = 177;
                            tiles[tileX][tileY] = 112;
                            tiles[tileX][tileY + 1] = 175;
                            tiles[tileX - 1][tileY - 1] = 169;
                            tiles[tileX - 1][tileY] = 171;
                            tiles[tileX - 1][tileY + 1] = 173;
                            tiles[tileX - 2][tileY - 1] = 168;
                            tiles[tileX - 2][tileY] = 170;
                            tiles[tileX - 2][tileY + 1] = 172;
                            tiles[tileX - 3][tileY - 1] = 176;
                            tiles[tileX - 3][tileY] = 111;
                            tiles[tileX - 3][tileY + 1] = 174;
                            addAnimation(1, tileX, tileY, 0);
                            addAnimation(1, tileX - 3, tileY, 0);
                        }
                        if (tileEvents.contains(tileEvent)) {
                            tileEvents.removeElement(tileEvent);
                            tileEventCount--;
                        }
                    }
                    break;

                case 7:
                    // Each door uses up one key of player.keyCount. The player must face it from
                    // the next cell and fully inside that cell. Facing down or up opens a vertical
                    // block, and facing left or right opens a horizontal block.
                    if ((player.keyCount > 0) && (player.tick > 7)) {
                        // Facing down, the player stands in the cell above, so the 3 by 4 block is
                        // written downward with the record's cell as its top centre.
                        if (player.direction == Player.DIR_DOWN) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - 1 - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                tiles[tileEvent[1] - 1][tileEvent[2]] = 3;
                                tiles[tileEvent[1]][tileEvent[2]] = 36;
                                tiles[tileEvent[1] + 1][tileEvent[2]] = 2;
                                tiles[tileEvent[1] - 1][tileEvent[2] + 1] = 57;
                                tiles[tileEvent[1]][tileEvent[2] + 1] = 58;
                                tiles[tileEvent[1] + 1][tileEvent[2] + 1] = 59;
                                tiles[tileEvent[1] - 1][tileEvent[2] + 2] = 69;
                                tiles[tileEvent[1]][tileEvent[2] + 2] = 70;
                                tiles[tileEvent[1] + 1][tileEvent[2] + 2] = 71;
                                tiles[tileEvent[1] - 1][tileEvent[2] + 3] = 27;
                                tiles[tileEvent[1]][tileEvent[2] + 3] = 48;
                                tiles[tileEvent[1] + 1][tileEvent[2] + 3] = 26;
                                addAnimation(1, tileEvent[1], tileEvent[2], 0);
                                addAnimation(1, tileEvent[1], tileEvent[2] + 3, 0);
                                player.keyCount--;
                                if (tileEvents.contains(tileEvent)) {
                                    tileEvents.removeElement(tileEvent);
                                    tileEventCount--;
                                }
                            }
                        } else if (player.direction == Player.DIR_UP) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] + 1 - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                tiles[tileEvent[1] - 1][tileEvent[2]] = 27;
                                tiles[tileEvent[1]][tileEvent[2]] = 48;
                                tiles[tileEvent[1] + 1][tileEvent[2]] = 26;
                                tiles[tileEvent[1] - 1][tileEvent[2] - 2] = 57;
                                tiles[tileEvent[1]][tileEvent[2] - 2] = 58;
                                tiles[tileEvent[1] + 1][tileEvent[2] - 2] = 59;
                                tiles[tileEvent[1] - 1][tileEvent[2] - 1] = 69;
                                tiles[tileEvent[1]][tileEvent[2] - 1] = 70;
                                tiles[tileEvent[1] + 1][tileEvent[2] - 1] = 71;
                                tiles[tileEvent[1] - 1][tileEvent[2] - 3] = 3;
                                tiles[tileEvent[1]][tileEvent[2] - 3] = 36;
                                tiles[tileEvent[1] + 1][tileEvent[2] - 3] = 2;
                                addAnimation(1, tileEvent[1], tileEvent[2], 0);
                                addAnimation(1, tileEvent[1], tileEvent[2] - 3, 0);
                                player.keyCount--;
                                if (tileEvents.contains(tileEvent)) {
                                    tileEvents.removeElement(tileEvent);
                                    tileEventCount--;
                                }
                            }
                        } else if (player.direction == Player.DIR_LEFT) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] + 1 - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                tiles[tileEvent[1]][tileEvent[2] - 1] = 177;
                                tiles[tileEvent[1]][tileEvent[2]] = 112;
                                tiles[tileEvent[1]][tileEvent[2] + 1] = 175;
                                tiles[tileEvent[1] - 1][tileEvent[2] - 1] = 169;
                                tiles[tileEvent[1] - 1][tileEvent[2]] = 171;
                                tiles[tileEvent[1] - 1][tileEvent[2] + 1] = 173;
                                tiles[tileEvent[1] - 2][tileEvent[2] - 1] = 168;
                                tiles[tileEvent[1] - 2][tileEvent[2]] = 170;
                                tiles[tileEvent[1] - 2][tileEvent[2] + 1] = 172;
                                tiles[tileEvent[1] - 3][tileEvent[2] - 1] = 176;
                                tiles[tileEvent[1] - 3][tileEvent[2]] = 111;
                                tiles[tileEvent[1] - 3][tileEvent[2] + 1] = 174;
                                addAnimation(1, tileEvent[1], tileEvent[2], 0);
                                addAnimation(1, tileEvent[1] - 3, tileEvent[2], 0);
                                player.keyCount--;
                                if (tileEvents.contains(tileEvent)) {
                                    tileEvents.removeElement(tileEvent);
                                    tileEventCount--;
                                }
                            }
                        } else if (player.direction == Player.DIR_RIGHT) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - 1 - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                tiles[tileEvent[1]][tileEvent[2] - 1] = 176;
                                tiles[tileEvent[1]][tileEvent[2]] = 111;
                                tiles[tileEvent[1]][tileEvent[2] + 1] = 174;
                                tiles[tileEvent[1] + 1][tileEvent[2] - 1] = 168;
                                tiles[tileEvent[1] + 1][tileEvent[2]] = 170;
                                tiles[tileEvent[1] + 1][tileEvent[2] + 1] = 172;
                                tiles[tileEvent[1] + 2][tileEvent[2] - 1] = 169;
                                tiles[tileEvent[1] + 2][tileEvent[2]] = 171;
                                tiles[tileEvent[1] + 2][tileEvent[2] + 1] = 173;
                                tiles[tileEvent[1] + 3][tileEvent[2] - 1] = 177;
                                tiles[tileEvent[1] + 3][tileEvent[2]] = 112;
                                tiles[tileEvent[1] + 3][tileEvent[2] + 1] = 175;
                                addAnimation(1, tileEvent[1], tileEvent[2], 0);
                                addAnimation(1, tileEvent[1] + 3, tileEvent[2], 0);
                                player.keyCount--;
                                if (tileEvents.contains(tileEvent)) {
                                    tileEvents.removeElement(tileEvent);
                                    tileEventCount--;
                                }
                            }
                        }
                    }
                    break;

                // Type 8 lets the player push an object, drawn as a floater, any number of times.
                // Its cell holds tile 179 while the object rests there, id matches the floater's
                // id, and data keeps the tile the object covers. The push conditions are those of
                // type 4.
                case 8:
                    if ((player.state == 0) && (player.tick > 7)) {
                        if ((player.direction == Player.DIR_DOWN)
                                && (tileSet.tileTypes[tiles[tileEvent[1]][tileEvent[2] + 1]] == 0)) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - 1 - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                // Animation type 7 moves the floater with this id 2 pixels per
                                // update for 8 updates and then writes 179 into the destination.
                                addAnimation(7, tileEvent[1], tileEvent[2], tileEvent[3]);
                                player.state = 2;
                                player.tick = 0;
                                // A destination holding 24 is switched to 25 before it is saved,
                                // so 25 is what returns when the object leaves it.
                                if (tiles[tileEvent[1]][tileEvent[2] + 1] == 24) {
                                    tiles[tileEvent[1]][tileEvent[2] + 1] = 25;
                                }
                                // Example: an object on cell A over tile 5 is pushed right into
                                // cell B, which holds 24. B becomes 25, A gets 5 back, data
                                // becomes 25, the record moves to B, and B shows 179 when the
                                // animation ends.
                                tiles[tileEvent[1]][tileEvent[2]] = (short) tileEvent[4];
                                tileEvent[4] = tiles[tileEvent[1]][tileEvent[2] + 1];
                                tileEvent[2]++;
                            }
                        } else if ((player.direction == Player.DIR_UP)
                                && (tileSet.tileTypes[tiles[tileEvent[1]][tileEvent[2] - 1]] == 0)) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] + 1 - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                addAnimation(7, tileEvent[1], tileEvent[2], tileEvent[3]);
                                player.state = 2;
                                player.tick = 0;
                                if (tiles[tileEvent[1]][tileEvent[2] - 1] == 24) {
                                    tiles[tileEvent[1]][tileEvent[2] - 1] = 25;
                                }
                                tiles[tileEvent[1]][tileEvent[2]] = (short) tileEvent[4];
                                tileEvent[4] = tiles[tileEvent[1]][tileEvent[2] - 1];
                                tileEvent[2]--;
                            }
                        } else if ((player.direction == Player.DIR_LEFT)
                                && (tileSet.tileTypes[tiles[tileEvent[1] - 1][tileEvent[2]]] == 0)) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] + 1 - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                addAnimation(7, tileEvent[1], tileEvent[2], tileEvent[3]);
                                player.state = 2;
                                player.tick = 0;
                                if (tiles[tileEvent[1] - 1][tileEvent[2]] == 24) {
                                    tiles[tileEvent[1] - 1][tileEvent[2]] = 25;
                                }
                                tiles[tileEvent[1]][tileEvent[2]] = (short) tileEvent[4];
                                tileEvent[4] = tiles[tileEvent[1] - 1][tileEvent[2]];
                                tileEvent[1]--;
                            }
                        } else if ((player.direction == Player.DIR_RIGHT)
                                && (tileSet.tileTypes[tiles[tileEvent[1] + 1][tileEvent[2]]] == 0)) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - 1 - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                addAnimation(7, tileEvent[1], tileEvent[2], tileEvent[3]);
                                player.state = 2;
                                player.tick = 0;
                                if (tiles[tileEvent[1] + 1][tileEvent[2]] == 24) {
                                    tiles[tileEvent[1] + 1][tileEvent[2]] = 25;
                                }
                                tiles[tileEvent[1]][tileEvent[2]] = (short) tileEvent[4];
                                tileEvent[4] = tiles[tileEvent[1] + 1][tileEvent[2]];
                                tileEvent[1]++;
                            }
                        }
                    }
                    break;

                // Type 9 spends a key like type 7 but changes only its own cell, to tile 73. It
                // fires only from the cell above while facing down or from the cell below while
                // facing up.
                case 9:
                    if ((player.keyCount > 0) && (player.tick > 7)) {
                        if (player.direction == Player.DIR_DOWN) {
                            if (GameCanvas.rectContains(
                                    tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                    tileOrigin[1] - scroll[1] + (tileEvent[2] - 1 - tileCoord[1]) * tileSet.height,
                                    tileSet.width, tileSet.height,
                                    player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                    player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                                tiles[tileEvent[1]][tileEvent[2]] = 73;
                                addAnimation(1, tileEvent[1], tileEvent[2], 0);
                                player.keyCount--;
                                if (tileEvents.contains(tileEvent)) {
                                    tileEvents.removeElement(tileEvent);
                                    tileEventCount--;
                                }
                            }
                        } else if ((player.direction == Player.DIR_UP)
                                && (GameCanvas.rectContains(
                                tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                                tileOrigin[1] - scroll[1] + (tileEvent[2] + 1 - tileCoord[1]) * tileSet.height,
                                tileSet.width, tileSet.height,
                                player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                                player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1]))) {
                            tiles[tileEvent[1]][tileEvent[2]] = 73;
                            addAnimation(1, tileEvent[1], tileEvent[2], 0);
                            player.keyCount--;
                            if (tileEvents.contains(tileEvent)) {
                                tileEvents.removeElement(tileEvent);
                                tileEventCount--;
                            }
                        }
                    }
                    break;

                // Type 10 ends the level: the moving player's overlap sets finished and removes
                // the record.
                case 10:
                    if ((player.moving)
                            && (GameCanvas.rectOverlaps(
                            tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                            tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                            tileSet.height, tileSet.width,
                            player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                            player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1]))) {
                        finished = true;
                        if (tileEvents.contains(tileEvent)) {
                            tileEvents.removeElement(tileEvent);
                            tileEventCount--;
                        }
                    }
                    break;

                // Type 11 counts frames of overlap in data, using a fixed 16 by 16 cell and no
                // moving test. After enough frames in a row it turns its cell into tile 72.
                case 11:
                    if (GameCanvas.rectOverlaps(
                            tileOrigin[0] - scroll[0] + (tileEvent[1] - tileCoord[0]) * tileSet.width,
                            tileOrigin[1] - scroll[1] + (tileEvent[2] - tileCoord[1]) * tileSet.height,
                            16, 16,
                            player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                            player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1])) {
                        // Starting from 0, nine overlapping frames in a row are needed: eight
                        // raise data to 8 and the ninth writes tile 72.
                        if (tileEvent[4] < 8) {
                            tileEvent[4]++;
                        } else {
                            tiles[tileEvent[1]][tileEvent[2]] = 72;
                            if (tileEvents.contains(tileEvent)) {
                                tileEvents.removeElement(tileEvent);
                                tileEventCount--;
                            }
                        }
                    } else {
                        // Any frame without overlap starts the count again.
                        tileEvent[4] = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Moves each obstacle 2 pixels along its type's path, then advances the per-type counters.
     */
    private void advancePhases() {
        for (int i = 0; i < obstacleCount; i++) {
            int[] obstacle = (int[]) obstacles.elementAt(i);
            // Each moveTable entry lasts 8 frames, so a phase counter of 37 selects entry 4.
            int phase = phases[obstacle[0]] / 8;
            int dir = moveTable[obstacle[0]][phase];
            // Codes 0 to 3 move down, up, left and right in screen pixels; any other code leaves
            // the obstacle in place for that frame.
            switch (dir) {
                case 0:
                    obstacle[2] += 2;
                    break;
                case 1:
                    obstacle[2] -= 2;
                    break;
                case 2:
                    obstacle[1] -= 2;
                    break;
                case 3:
                    obstacle[1] += 2;
                    break;
            }
        }
        // Counters advance after the obstacles move, and each wraps at its row length times 8, for
        // example 14 entries wrap at 112. Every type's counter runs even when no obstacle of that
        // type exists.
        for (int i = 0; i < phases.length; i++) {
            phases[i]++;
            if (phases[i] >= moveTable[i].length * 8) {
                phases[i] = 0;
            }
        }
    }


    /**
     * Advances each animation record by one update and removes those marked done. Some types also
     * change player state, tiles, items or floaters when they end.
     */
    private void updateAnimations() {
        for (int i = 0; i < animationCount; i++) {
            int[] animation = (int[]) animations.elementAt(i);
            switch (animation[0]) {
                // Types 0, 1 and 6 step through their sprite's frameDelays. The counter in [3]
                // rises each update, the frame in [4] advances when the counter exceeds that
                // frame's delay, and done is set once the frame passes the last one.
                case 0:
                    animation[3]++;
                    if (animation[3] > leafSprite.frameDelays[animation[4]]) {
                        animation[4]++;
                        animation[3] = 0;
                    }
                    if (animation[4] >= leafSprite.frameDelays.length) {
                        animation[5] = 1;
                    }
                    break;

                case 1:
                    animation[3]++;
                    if (animation[3] > appearSprite.frameDelays[animation[4]]) {
                        animation[4]++;
                        animation[3] = 0;
                    }
                    if (animation[4] >= appearSprite.frameDelays.length) {
                        animation[5] = 1;
                    }
                    break;

                // Type 2 shows a reward rising over the player for 15 updates, holding player.tick
                // at 0 for the first 6 and at 1 after that. On the 16th update it is done and the
                // player returns to state 0.
                case 2:
                    if (animation[3] < 15) {
                        animation[3]++;
                        if (animation[3] < 7) {
                            player.tick = 0;
                        } else {
                            player.tick = 1;
                        }
                    } else {
                        animation[5] = 1;
                        player.tick = 0;
                        player.state = 0;
                    }
                    break;
                // Type 3 runs 8 updates for a type 4 push. On the next update it writes tile 76
                // one cell beyond its start, in the player's current direction, and frees the
                // player.
                case 3:
                    if (animation[3] < 8) {
                        animation[3]++;
                    } else {
                        animation[5] = 1;
                        player.tick = 0;
                        player.state = 0;
                        switch (player.direction) {
                            case 0:
                                // Screen x plus scroll gives world pixels, and dividing by the
                                // tile size gives the start column. Example: x 80, scroll 0,
                                // 16-pixel tiles, facing down: column 5, and the start row plus 1.
                                tiles[(scroll[0] + animation[1]) / tileSet.width][(scroll[1] + animation[2])
                                        / tileSet.height + 1] = 76;
                                break;
                            case 1:
                                tiles[(scroll[0] + animation[1]) / tileSet.width][(scroll[1] + animation[2])
                                        / tileSet.height - 1] = 76;
                                break;
                            case 2:
                                tiles[(scroll[0] + animation[1]) / tileSet.width - 1][(scroll[1] + animation[2])
                                        / tileSet.height] = 76;
                                break;
                            case 3:
                                tiles[(scroll[0] + animation[1]) / tileSet.width + 1][(scroll[1] + animation[2])
                                        / tileSet.height] = 76;
                                break;
                        }
                    }
                    break;

                // Type 4 waits 8 updates and then drops a gem item 5 pixels to the right, using
                // its frame 0 to 2. renderAnimations bounces the gem during the wait.
                case 4:
                    if (animation[3] < 8) {
                        animation[3]++;
                    } else {
                        animation[5] = 1;
                        addItem(0, animation[1] + 5, animation[2], animation[4]);
                    }
                    break;

                // Type 5 runs 4 updates while renderAnimations lifts the collected gem 3 pixels
                // per update.
                case 5:
                    if (animation[3] < 4) {
                        animation[3]++;
                    } else {
                        animation[5] = 1;
                    }
                    break;

                case 6:
                    animation[3]++;
                    if (animation[3] > boomSprite.frameDelays[animation[4]]) {
                        animation[4]++;
                        animation[3] = 0;
                    }
                    if (animation[4] >= boomSprite.frameDelays.length) {
                        animation[5] = 1;
                    }
                    break;

                // Type 7 moves its floater, found by the id in [4], 2 pixels per update in the
                // player's direction for 8 updates, 16 pixels in all. It then writes 179 at the
                // next cell and frees the player.
                case 7:
                    if (animation[3] < 8) {
                        animation[3]++;
                        switch (player.direction) {
                            case 0:
                                moveFloaters(animation[4], 0, 2);
                                break;
                            case 1:
                                moveFloaters(animation[4], 0, -2);
                                break;
                            case 2:
                                moveFloaters(animation[4], -2, 0);
                                break;
                            case 3:
                                moveFloaters(animation[4], 2, 0);
                                break;
                        }
                    } else {
                        animation[5] = 1;
                        player.tick = 0;
                        player.state = 0;
                        switch (player.direction) {
                            case 0:
                                tiles[(scroll[0] + animation[1]) / tileSet.width][(scroll[1] + animation[2])
                                        / tileSet.height + 1] = 179;
                                break;
                            case 1:
                                tiles[(scroll[0] + animation[1]) / tileSet.width][(scroll[1] + animation[2])
                                        / tileSet.height - 1] = 179;
                                break;
                            case 2:
                                tiles[(scroll[0] + animation[1]) / tileSet.width - 1][(scroll[1] + animation[2])
                                        / tileSet.height] = 179;
                                break;
                            case 3:
                                tiles[(scroll[0] + animation[1]) / tileSet.width + 1][(scroll[1] + animation[2])
                                        / tileSet.height] = 179;
                                break;
                        }
                    }
                    break;
            }
            // A record marked done leaves the list together with its count. When i is above 0, the
            // index steps back so the record shifted into this slot is visited in the same pass.
            if ((animation[5] == 1) && (animations.contains(animation))) {
                animations.removeElement(animation);
                animationCount--;
                if (i > 0) {
                    i--;
                }
            }
        }
    }

    private void updateItems() {
        for (int i = 0; i < itemCount; i++) {
            int[] item = (int[]) items.elementAt(i);
            // An item is taken when its 7 by 14 box overlaps the moving player's full sprite
            // rectangle at pos, not the hitbox that tile events use.
            if ((player.moving)
                    && (GameCanvas.rectOverlaps(player.pos[0], player.pos[1],
                    player.spriteWidth, player.spriteHeight, item[1], item[2], 7, 14))) {
                // Layout of each item: {type, x, y, frame, 0}. A type 0 gem scores 1, 5 or 10 by
                // frame. A type 1 item raises player.keyCount.
                switch (item[0]) {
                    case 0:
                        if (item[3] == 0) {
                            player.addScore(1);
                        } else if (item[3] == 1) {
                            player.addScore(5);
                        } else if (item[3] == 2) {
                            player.addScore(10);
                        }
                        // The type 5 animation starts at the item's screen position and shows the
                        // same gem frame rising.
                        addAnimation(5, item[1], item[2], item[3]);
                        break;
                    case 1:
                        player.keyCount++;
                        break;
                }
                // The item is removed even when its type is neither 0 nor 1.
                items.removeElement(item);
                itemCount--;
            }
        }
    }

    /**
     * Runs each enemy's state machine in [7]: state 0 chooses, 1 walks one cell, 2 charges, 3
     * pauses, and 4 is knocked back after a hit. It then cycles the animation frame, hurts the
     * player on a charge hit, and removes enemies that are out of hit points.
     */
    private void updateEnemies() {
        for (int i = 0; i < enemyCount; i++) {
            int[] enemy = (int[]) enemies.elementAt(i);
            switch (enemy[0]) {
                case 0:
                    // State 0 charges when the enemy's centre lines up with the player's sprite on
                    // either axis, testing the vertical line first. Otherwise it picks a random
                    // direction and walks only if the next cell is tileTypes 0; if not, it tries
                    // again next frame.
                    switch (enemy[7]) {
                        case 0:
                            // Example: snake width 24, enemy x 40, player x 45 and width 16. The
                            // centre 52 lies between 45 and 61, so the enemy charges up or down
                            // toward the player.
                            if ((enemy[1] + snakeOpenSprite.width / 2 > player.pos[0])
                                    && (enemy[1] + snakeOpenSprite.width / 2 < player.pos[0] + player.spriteWidth)) {
                                if (enemy[2] < player.pos[1]) {
                                    enemy[4] = Player.DIR_DOWN;
                                } else {
                                    enemy[4] = Player.DIR_UP;
                                }
                                enemy[7] = 2;
                            } else if ((enemy[2] + snakeOpenSprite.height / 2 > player.pos[1])
                                    && (enemy[2] + snakeOpenSprite.height / 2 < player.pos[1] + player.spriteHeight)) {
                                if (enemy[1] < player.pos[0]) {
                                    enemy[4] = Player.DIR_RIGHT;
                                } else {
                                    enemy[4] = Player.DIR_LEFT;
                                }
                                enemy[7] = 2;
                            } else {
                                enemy[4] = (GameCanvas.random.nextInt() >>> 1) % 4;
                                switch (enemy[4]) {
                                    case 0:
                                        // The next cell is found from the enemy's top-left corner
                                        // in world pixels, (scroll + x) divided by the tile size.
                                        if (tileSet.tileTypes[tiles[(scroll[0] + enemy[1]) / tileSet.width][(scroll[1] + enemy[2])
                                                / tileSet.height + 1]] == 0) {
                                            enemy[7] = 1;
                                        } else {
                                            enemy[7] = 0;
                                        }
                                        break;
                                    case 1:
                                        if (tileSet.tileTypes[tiles[(scroll[0] + enemy[1]) / tileSet.width][(scroll[1] + enemy[2])
                                                / tileSet.height - 1]] == 0) {
                                            enemy[7] = 1;
                                        } else {
                                            enemy[7] = 0;
                                        }
                                        break;
                                    case 2:
                                        if (tileSet.tileTypes[tiles[(scroll[0] + enemy[1]) / tileSet.width - 1][(scroll[1] + enemy[2])
                                                / tileSet.height]] == 0) {
                                            enemy[7] = 1;
                                        } else {
                                            enemy[7] = 0;
                                        }
                                        break;
                                    case 3:
                                        if (tileSet.tileTypes[tiles[(scroll[0] + enemy[1]) / tileSet.width + 1][(scroll[1] + enemy[2])
                                                / tileSet.height]] == 0) {
                                            enemy[7] = 1;
                                        } else {
                                            enemy[7] = 0;
                                        }
                                        break;
                                }
                            }
                            break;
                        // State 1 moves 2 pixels per frame for 8 frames, one 16-pixel cell, then
                        // returns to state 0.
                        case 1:
                            if (enemy[3] < 8) {
                                enemy[3]++;
                                switch (enemy[4]) {
                                    case 0:
                                        enemy[2] += 2;
                                        break;
                                    case 1:
                                        enemy[2] -= 2;
                                        break;
                                    case 2:
                                        enemy[1] -= 2;
                                        break;
                                    case 3:
                                        enemy[1] += 2;
                                }
                            } else {
                                enemy[7] = 0;
                                enemy[3] = 0;
                            }
                            break;
                        // State 2 charges 4 pixels per frame until the cell ahead is not tileTypes
                        // 0, then pauses in state 3.
                        case 2:
                            enemy[3]++;
                            switch (enemy[4]) {
                                case 0:
                                    enemy[2] += 4;
                                    break;
                                case 1:
                                    enemy[2] -= 4;
                                    break;
                                case 2:
                                    enemy[1] -= 4;
                                    break;
                                case 3:
                                    enemy[1] += 4;
                            }
                            // The cell ahead is tested every 4 frames, that is after each 16
                            // pixels, so an enemy that started on a cell boundary stops on one.
                            if (enemy[3] % 4 == 0) {
                                switch (enemy[4]) {
                                    case 0:
                                        if (tileSet.tileTypes[tiles[(scroll[0] + enemy[1]) / tileSet.width][(scroll[1] + enemy[2])
                                                / tileSet.height + 1]] != 0) {
                                            enemy[7] = 3;
                                            enemy[3] = 0;
                                        }
                                        break;
                                    case 1:
                                        if (tileSet.tileTypes[tiles[(scroll[0] + enemy[1]) / tileSet.width][(scroll[1] + enemy[2])
                                                / tileSet.height - 1]] != 0) {
                                            enemy[7] = 3;
                                            enemy[3] = 0;
                                        }
                                        break;
                                    case 2:
                                        if (tileSet.tileTypes[tiles[(scroll[0] + enemy[1]) / tileSet.width - 1][(scroll[1] + enemy[2])
                                                / tileSet.height]] != 0) {
                                            enemy[7] = 3;
                                            enemy[3] = 0;
                                        }
                                        break;
                                    case 3:
                                        if (tileSet.tileTypes[tiles[(scroll[0] + enemy[1]) / tileSet.width + 1][(scroll[1] + enemy[2])
                                                / tileSet.height]] != 0) {
                                            enemy[7] = 3;
                                            enemy[3] = 0;
                                        }
                                        break;
                                }
                            }
                            break;
                        // State 3 waits 17 frames: the counter climbs to 16, and the next frame
                        // returns to state 0.
                        case 3:
                            if (enemy[3] < 16) {
                                enemy[3]++;
                            } else {
                                enemy[3] = 0;
                                enemy[7] = 0;
                            }
                            break;
                        // State 4, set by crumbleTiles, pushes the enemy 4 pixels away from the
                        // player on each axis for 4 frames and then returns to state 0.
                        // renderEnemies draws the closed sprite meanwhile.
                        case 4:
                            if (enemy[3] < 4) {
                                enemy[3]++;
                                if (enemy[1] < player.pos[0]) {
                                    enemy[1] -= 4;
                                } else {
                                    enemy[1] += 4;
                                }
                                if (enemy[2] < player.pos[1]) {
                                    enemy[2] -= 4;
                                } else {
                                    enemy[2] += 4;
                                }
                            } else {
                                enemy[3] = 0;
                                enemy[7] = 0;
                            }
                    }
                    // On odd counter values the frame in [5] cycles through 0, 1 and 2; states
                    // that keep the counter at 0 do not animate.
                    if (enemy[3] % 2 == 1) {
                        if (enemy[5] < 2) {
                            enemy[5]++;
                        } else {
                            enemy[5] = 0;
                        }
                    }
                    // A charging enemy whose 24 by 16 box overlaps the player's hitbox hurts the
                    // player unless player.state is 9. It then pauses in state 3, so it hits once
                    // per charge.
                    if ((enemy[7] == 2)
                            && (player.state != 9)
                            && (GameCanvas.rectOverlaps(enemy[1], enemy[2], 24, 16,
                            player.pos[0] + player.hitBox[0], player.pos[1] + player.hitBox[1],
                            player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1]))) {
                        player.hurt();
                        enemy[7] = 3;
                    }
                    // An enemy with no hit points left is removed once it is out of state 4, with
                    // a boom animation at its screen position. addEnemy gives 2 hit points, so two
                    // hits from crumbleTiles are needed.
                    if ((enemy[6] <= 0) && (enemy[7] != 4)) {
                        addAnimation(6, enemy[1], enemy[2], 0);
                        if (enemies.contains(enemy)) {
                            enemies.removeElement(enemy);
                            enemyCount--;
                        }
                    }
                    break;
            }

        }
    }

    // Types 5 and 6 take screen coordinates, all others take tile coordinates
    private void addAnimation(int type, int tileX, int tileY, int frame) {
        int x;
        int y;
        if ((type == 5) || (type == 6)) {
            x = tileX;
            y = tileY;
            scratch = new int[]{type, x, y, 0, frame, 0};
        } else {
            // Converts a tile to screen pixels: the column times the tile size, minus scroll.
            // Example: column 10, scroll 100, 16-pixel tiles, tileCoord 6 and tileOrigin 96: 96 -
            // 100 + 4 * 16 = 60, which equals 160 - 100.
            x = tileOrigin[0] - scroll[0] + (tileX - tileCoord[0]) * tileSet.width;
            y = tileOrigin[1] - scroll[1] + (tileY - tileCoord[1]) * tileSet.height;
            scratch = new int[]{type, x, y, 0, frame, 0};
        }
        // The new record goes at the end of the list, so updateAnimations reaches it in the same
        // pass if that pass is still running.
        animations.addElement(scratch);
        animationCount++;
        scratch = null;
    }

    /**
     * Adds an item record; x and y are screen pixels, as addAnimation type 4 passes them.
     */
    private void addItem(int type, int x, int y, int frame) {
        scratch = new int[]{type, x, y, frame, 0};
        items.addElement(scratch);
        itemCount++;
        scratch = null;
    }

    /**
     * A new enemy starts in state 0 with counter 0, animation frame 0 and 2 hit points; x and y
     * are screen pixels and direction is 0 to 3.
     */
    private void addEnemy(int type, int x, int y, int direction) {
        scratch = new int[]{type, x, y, 0, direction, 0, 2, 0};
        enemies.addElement(scratch);
        enemyCount++;
        scratch = null;
    }

    // Keeps floaters sorted by their y coordinate
    private void addFloater(int type, int x, int y, int id) {
        scratch = new int[]{type, x, y, id};
        for (int i = 0; i < floaterCount; i++) {
            int[] floater = (int[]) floaters.elementAt(i);
            // A floater goes in front of the first one lower on screen, so floaters with equal y
            // keep their insertion order.
            if (y < floater[2]) {
                floaters.insertElementAt(scratch,i);
                scratch = null;
                floaterCount++;
                return;
            }
        }
        floaters.addElement(scratch);
        floaterCount++;
        scratch = null;
    }

    /**
     * Adds a tile event record at the end of the list. Type 8 also creates its floater and stamps
     * tile 179 on the cell, so data must already hold the tile that lay there, which type 8
     * restores when the object is pushed.
     */
    public final void addTileEvent(int type, int tileX, int tileY, int id, int data) {
        scratch = new int[]{type, tileX, tileY, id, data};
        tileEvents.addElement(scratch);
        if (type == 8) {
            // The floater is placed at the cell's screen x and at its screen y plus 16, the cell's
            // bottom edge with 16-pixel tiles, since floaters use y as their bottom edge.
            addFloater(0, tileOrigin[0] - scroll[0] + (tileX - tileCoord[0]) * tileSet.width, tileOrigin[1] - scroll[1] + (tileY - tileCoord[1]) * tileSet.height + 16, id);
            tiles[tileX][tileY] = 179;
        }
        tileEventCount++;
        scratch = null;
    }

    /**
     * Converts the tile position to pixels without subtracting scroll. The result matches the
     * screen coordinates of other records only while scroll is 0, as it is right after loadLevel.
     */
    public final void addObstacle(int type, int x, int y, int startGX, int endGX) {
        int tX = x * tileSet.width;
        int tY = y * tileSet.height;
        scratch = new int[]{type, tX, tY, startGX, endGX, 0};
        obstacles.addElement(scratch);
        obstacleCount++;
        scratch = null;
    }

    /**
     * Only the first floater carrying the id moves, so ids are expected to be distinct.
     */
    private void moveFloaters(int id, int dx, int dy) {
        for (int i = 0; i < floaterCount; i++) {
            int[] floater = (int[]) floaters.elementAt(i);
            if (floater[3] == id) {
                floater[1] += dx;
                floater[2] += dy;
                return;
            }
        }
    }

    /**
     * Converts screen pixels to world pixels as a new array, leaving the argument unchanged.
     */
    public final int[] toWorld(int[] arg) {
        return new int[]{arg[0] + scroll[0], arg[1] + scroll[1]};
    }

    /**
     * Converts world pixels to screen pixels as a new array.
     */
    public final int[] toScreen(int[] arg) {
        return new int[]{arg[0] - scroll[0], arg[1] - scroll[1]};
    }

    /**
     * Returns the type of the first obstacle whose box overlaps the player's hitbox placed at
     * posArg, a screen position, or -1 when none does.
     */
    public final int hitObstacle(int[] posArg) {
        for (int i = 0; i < obstacleCount; i++) {
            int[] obstacle = (int[]) obstacles.elementAt(i);
            // A cheap visibility test comes first, so obstacles wholly off screen are skipped.
            // Width and height are [3] and [4] times 16.
            if ((obstacle[1] + obstacle[3] * 16 >= 0)
                    && (obstacle[1] <= game.screenWidth)
                    && (obstacle[2] + obstacle[4] * 16 >= 0)
                    && (obstacle[2] <= game.screenHeight)) {
                if (GameCanvas.rectOverlaps(posArg[0] + player.hitBox[0], posArg[1] + player.hitBox[1],
                        player.hitBox[2] - player.hitBox[0], player.hitBox[3] - player.hitBox[1],
                        obstacle[1], obstacle[2], obstacle[3] * 16, obstacle[4] * 16)) {
                    return obstacle[0];
                }
            }
        }
        return -1;
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        // Anchor 20 is TOP | LEFT. The buffer lands at tileOrigin - scroll: scroll 100 with
        // 16-pixel tiles puts it at 96 - 100 = -4, and the spare column covers the right edge.
        g.drawImage(buffer, tileOrigin[0] - scroll[0], tileOrigin[1] - scroll[1], 20);
        renderWorld(g);
    }

    public final void renderGameOver(Graphics g) {
        if (finished) {
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on point (64, 64).
            g.drawImage(gameOverImage, 64, 64, 3);
        }
    }

    // Draws floaters above the player's feet, then the player, then the rest
    private void renderFloaters(Graphics g) {
        int i;
        for (i = 0; i < floaterCount; i++) {
            int[] floater = (int[]) floaters.elementAt(i);
            // Floaters off screen are skipped without ending the first loop. The image is drawn 32
            // pixels above y because y is the bottom edge.
            if ((floater[1] + 16 >= 0)
                    && (floater[1] <= game.screenWidth)
                    && (floater[2] >= 0)
                    && ((floater[2] - 32) <= game.screenHeight)) {
                // The list is in rising y order, so the first visible floater at or below the
                // player's bottom edge ends the first loop. That floater and all later ones are
                // drawn after the player, on top of it.
                if (floater[2] >= (player.pos[1] + player.spriteHeight)) {
                    break;
                }
                g.drawImage(stoneImage, floater[1], floater[2] - 32, 20);
            }
        }

        player.paint(g);

        for (; i < floaterCount; i++) {
            int[] floater = (int[]) floaters.elementAt(i);
            if ((floater[1] + 16 >= 0)
                    && (floater[1] <= game.screenWidth)
                    && (floater[2] >= 0)
                    && ((floater[2] - 32) <= game.screenHeight)) {
                g.drawImage(stoneImage, floater[1], floater[2] - 32, 20);
            }
        }
    }

    /**
     * Draws each animation by type at its screen position. Type 7 draws nothing here, because its
     * floater moves instead.
     */
    private void renderAnimations(Graphics g) {
        for (int i = 0; i < animationCount; i++) {
            int[] animation = (int[]) animations.elementAt(i);
            switch (animation[0]) {
                case 0:
                    leafSprite.drawTile(g, animation[4], animation[1], animation[2] - 8);
                    break;
                case 1:
                    appearSprite.drawTile(g, animation[4], animation[1], animation[2]);
                    break;
                case 2:
                    if (animation[4] >= 0) {
                        // Type 2 ignores its own x and y and follows the player, 4 pixels to the
                        // right and one pixel higher per update.
                        gem2Sprite.drawTile(g, animation[4], player.pos[0] + 4, player.pos[1] - animation[3]);
                    } else {
                        g.drawImage(keyImage, player.pos[0] + 4, player.pos[1] - animation[3], 20);
                    }
                    break;
                case 3:
                    switch (player.direction) {
                        case 0:
                            // Type 3 slides tile 76 from the start cell 2 pixels per update in the
                            // player's direction, reaching the next 16-pixel cell at count 8.
                            tileSet.drawTile(g, 76, animation[1], animation[2] + animation[3] * 2);
                            break;
                        case 1:
                            tileSet.drawTile(g, 76, animation[1], animation[2] - animation[3] * 2);
                            break;
                        case 2:
                            tileSet.drawTile(g, 76, animation[1] - animation[3] * 2, animation[2]);
                            break;
                        case 3:
                            tileSet.drawTile(g, 76, animation[1] + animation[3] * 2, animation[2]);
                            break;
                    }
                    break;
                case 4:
                    // Counter values 0 to 8 give offsets of 2, 4, 6, 4, 2, 0, 2, 0 and 1 pixels
                    // up, a short bounce before the item appears. The +5 matches the item's x
                    // offset in updateAnimations.
                    switch (animation[3]) {
                        case 0:
                            gem1Sprite.drawTile(g, animation[4], animation[1] + 5, animation[2] - 2);
                            break;
                        case 1:
                            gem1Sprite.drawTile(g, animation[4], animation[1] + 5, animation[2] - 4);
                            break;
                        case 2:
                            gem1Sprite.drawTile(g, animation[4], animation[1] + 5, animation[2] - 6);
                            break;
                        case 3:
                            gem1Sprite.drawTile(g, animation[4], animation[1] + 5, animation[2] - 4);
                            break;
                        case 4:
                            gem1Sprite.drawTile(g, animation[4], animation[1] + 5, animation[2] - 2);
                            break;
                        case 5:
                            gem1Sprite.drawTile(g, animation[4], animation[1] + 5, animation[2]);
                            break;
                        case 6:
                            gem1Sprite.drawTile(g, animation[4], animation[1] + 5, animation[2] - 2);
                            break;
                        case 7:
                            gem1Sprite.drawTile(g, animation[4], animation[1] + 5, animation[2]);
                            break;
                        case 8:
                            gem1Sprite.drawTile(g, animation[4], animation[1] + 5, animation[2] - 1);
                            break;
                    }
                    break;
                case 5:
                    // Starts 8 pixels above the item and rises 3 pixels per update, reaching 20
                    // pixels at count 4.
                    gem1Sprite.drawTile(g, animation[4], animation[1], animation[2] - 8 - animation[3] * 3);
                    break;
                case 6:
                    boomSprite.drawTile(g, animation[4], animation[1], animation[2]);
                    break;
            }
        }
    }

    /**
     * Items draw at their screen x and y: type 0 as the gem1 frame in [3], type 1 as keyImage.
     */
    private void renderItems(Graphics g) {
        for (int i = 0; i < itemCount; i++) {
            int[] item = (int[]) items.elementAt(i);
            switch (item[0]) {
                case 0:
                    gem1Sprite.drawTile(g, item[3], item[1], item[2]);
                    break;
                case 1:
                    g.drawImage(keyImage, item[1], item[2], 20);
                    break;
            }
        }
    }

    private void renderEnemies(Graphics g) {
        for (int i = 0; i < enemyCount; i++) {
            int[] enemy = (int[]) enemies.elementAt(i);
            switch (enemy[0]) {
                case 0:
                    if (enemy[7] == 4) {
                        // The sprite frame is direction times 3 plus the animation frame, giving
                        // three frames per direction; the closed sprite is used in state 4.
                        snakeClosedSprite.drawTile(g, enemy[4] * 3 + enemy[5], enemy[1], enemy[2]);
                    } else {
                        snakeOpenSprite.drawTile(g, enemy[4] * 3 + enemy[5], enemy[1], enemy[2]);
                    }
                    break;
            }
        }
    }

    /**
     * Tiles each obstacle with plantImage in 16-pixel cells, [3] across and [4] down, skipping
     * cells wholly off screen.
     */
    private void renderObstacles(Graphics g) {
        for (int i = 0; i < obstacleCount; i++) {
            int[] obstacle = (int[]) obstacles.elementAt(i);
            for (int j = 0; j < obstacle[3]; j++) {
                for (int k = 0; k < obstacle[4]; k++) {
                    if ((obstacle[1] + j * 16 + 16 >= 0)
                            && (obstacle[1] + j * 16 <= game.screenWidth)
                            && (obstacle[2] + k * 16 + 16 >= 0)
                            && (obstacle[2] + k * 16 <= game.screenHeight)) {
                        g.drawImage(plantImage, obstacle[1] + j * 16, obstacle[2] + k * 16, 20);
                    }
                }
            }
        }
    }

    /**
     * Draws layer 1 tiles, then obstacles, items, enemies, floaters with the player, and
     * animations, then layer 2 tiles on top, so layer 2 covers everything that moves.
     */
    private void renderWorld(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        // Java division rounds toward zero, so a negative scroll steps one tile left: scroll -5
        // gives 0 and then -1. scrollBy uses the same rule, which keeps this value equal to
        // tileCoord.
        int startTileX = scroll[0] / tileSet.width;
        if (scroll[0] < 0) {
            startTileX--;
        }
        int startTileY = scroll[1] / tileSet.height;
        if (scroll[1] < 0) {
            startTileY--;
        }
        // The live layers span the whole buffer area, one tile wider than the screen, matching the
        // buffer's grid.
        int numTilesX = viewSize[0] / tileSet.width;
        int numTilesY = viewSize[1] / tileSet.height;
        for (int i = 0; i < numTilesY; i++) {
            for (int j = 0; j < numTilesX; j++) {
                int tileIndex = getTileIndex(startTileX + j, startTileY + i);
                if (tileIndex >= 0) {
                    // Only layer 1 is drawn here: layer 0 is already in the buffer, and layer 2
                    // waits until after the entities.
                    if (tileSet.tileLayers[tileIndex] == 1) {
                        tileSet.drawTile(g, tileIndex, tileOrigin[0] - scroll[0] + j * tileSet.width,
                                tileOrigin[1] - scroll[1] + i * tileSet.height);
                    }
                }
            }

        }

        // Entities draw in this order, so later lists overlap earlier ones.
        renderObstacles(g);

        renderItems(g);

        renderEnemies(g);

        renderFloaters(g);

        renderAnimations(g);

        // Layer 2 goes last so it covers the entities and the player.
        for (int i = 0; i < numTilesY; i++) {
            for (int j = 0; j < numTilesX; j++) {
                int tileIndex = getTileIndex(startTileX + j, startTileY + i);
                if (tileIndex >= 0) {
                    if (tileSet.tileLayers[tileIndex] == 2) {
                        tileSet.drawTile(g, tileIndex, tileOrigin[0] - scroll[0] + j * tileSet.width,
                                tileOrigin[1] - scroll[1] + i * tileSet.height);
                    }
                }
            }

        }
    }

    /**
     * Moves the view by the given pixels. Entity records are in screen pixels, so each one is
     * shifted the other way. When the view crosses a tile boundary, the buffer contents shift by
     * one tile and the uncovered cells are repainted.
     */
    public final void scrollBy(int amountX, int amountY) {
        // A zero move changes nothing, so the loops below are skipped.
        if ((amountX == 0) && (amountY == 0)) {
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            int[] item = (int[]) items.elementAt(i);
            item[1] -= amountX;
            item[2] -= amountY;
        }
        for (int i = 0; i < animationCount; i++) {
            int[] animation = (int[]) animations.elementAt(i);
            animation[1] -= amountX;
            animation[2] -= amountY;
        }
        for (int i = 0; i < enemyCount; i++) {
            int[] enemy = (int[]) enemies.elementAt(i);
            enemy[1] -= amountX;
            enemy[2] -= amountY;
        }
        for (int i = 0; i < floaterCount; i++) {
            int[] floater = (int[]) floaters.elementAt(i);
            floater[1] -= amountX;
            floater[2] -= amountY;
        }
        for (int i = 0; i < obstacleCount; i++) {
            int[] obstacle = (int[]) obstacles.elementAt(i);
            obstacle[1] -= amountX;
            obstacle[2] -= amountY;
        }
        // scroll may go negative or past the map; cells off the map paint black.
        scroll[0] += amountX;
        scroll[1] += amountY;
        int newX = scroll[0] / tileSet.width;
        if (scroll[0] < 0) {
            newX--;
        }
        int newY = scroll[1] / tileSet.height;
        if (scroll[1] < 0) {
            newY--;
        }
        // dX and dY are how many columns and rows the top-left tile moved; for small scrolls they
        // are -1, 0 or 1.
        int dX = newX - tileCoord[0];
        int dY = newY - tileCoord[1];
        if (dX != 0) {
            tileOrigin[0] = newX * tileSet.width;
            tileCoord[0] = newX;
            if (dX < 0) {
                // When scrolling left, columns are copied one tile to the right, from the
                // rightmost down to column 1, so each source column is read before it is
                // overwritten. Column 0 is then repainted from the map. Example with 12 columns
                // and dX -1: columns 11 to 1 take the contents of 10 to 0.
                for (int i = viewSize[0] / tileSet.width + dX; i > 0; i--) {
                    bufferGraphics.setClip(i * tileSet.width, 0, tileSet.width, viewSize[1]);
                    bufferGraphics.drawImage(buffer, tileSet.width, 0, 20);
                }
                // The leftmost -dX columns are the newly exposed ones.
                redrawRegion(0, 0, -dX, viewSize[1] / tileSet.height);
            } else {
                // When scrolling right, one draw shifts the buffer a tile left, clipped so the
                // last column is not drawn; then the rightmost dX columns are repainted.
                bufferGraphics.setClip(0, 0, viewSize[0] - tileSet.width, viewSize[1]);
                bufferGraphics.drawImage(buffer, -tileSet.width, 0, 20);
                redrawRegion(viewSize[0] / tileSet.width - dX, 0, dX, viewSize[1] / tileSet.height);
            }
        }
        // Vertical scrolling follows the same steps with rows.
        if (dY != 0) {
            tileOrigin[1] = newY * tileSet.height;
            tileCoord[1] = newY;
            if (dY < 0) {
                for (int i = viewSize[1] / tileSet.width + dY; i > 0; i--) {
                    bufferGraphics.setClip(0, i * tileSet.height, viewSize[0], tileSet.height);
                    bufferGraphics.drawImage(buffer, 0, tileSet.height, 20);
                }
                redrawRegion(0, 0, viewSize[0] / tileSet.width, -dY);
            } else {
                bufferGraphics.setClip(0, 0, viewSize[0], viewSize[1] - tileSet.height);
                bufferGraphics.drawImage(buffer, 0, -tileSet.height, 20);
                redrawRegion(0, viewSize[1] / tileSet.height - dY, viewSize[0] / tileSet.width, dY);
            }
        }
    }

    /**
     * Returns the tile index under a screen point. There is no bounds check, so the point must lie
     * on the map or the array access throws.
     */
    public final int getTile(int tileX, int tileY) {
        return tiles[(scroll[0] + tileX) / tileSet.width][(scroll[1] + tileY) / tileSet.height];
    }

    /**
     * Returns the tileTypes value under a screen point, with the same bounds rule as getTile.
     */
    public final int getTileFlags(int tileX, int tileY) {
        return tileSet.tileTypes[tiles[(scroll[0] + tileX) / tileSet.width][(scroll[1] + tileY) / tileSet.height]];
    }

    /**
     * Checks the leading edge of a hitbox at screen position relX, relY for a move: direction 0
     * tests the bottom corners, 1 the top corners, 2 the left corners and 3 the right corners. The
     * move is refused only when one of those corners lies on a tileTypes 1 tile.
     */
    public final boolean canMove(int direction, int relX, int relY, int[] hitBox) {
        switch (direction) {
            case 0:
                // Example: relY 100, hitBox bottom 15, scroll 0 and 16-pixel tiles give row (100 +
                // 15) / 16 = 7 for both bottom corners.
                if ((tileSet.tileTypes[tiles[(scroll[0] + relX + hitBox[0]) / tileSet.width][(scroll[1] + relY + hitBox[3])
                        / tileSet.height]] != 1)
                        && (tileSet.tileTypes[tiles[(scroll[0] + relX + hitBox[2]) / tileSet.width][(scroll[1] + relY + hitBox[3])
                        / tileSet.height]] != 1)) {
                    return true;
                }
                break;
            case 1:
                if ((tileSet.tileTypes[tiles[(scroll[0] + relX + hitBox[0]) / tileSet.width][(scroll[1] + relY + hitBox[1])
                        / tileSet.height]] != 1)
                        && (tileSet.tileTypes[tiles[(scroll[0] + relX + hitBox[2]) / tileSet.width][(scroll[1] + relY + hitBox[1])
                        / tileSet.height]] != 1)) {
                    return true;
                }
                break;
            case 2:
                if ((tileSet.tileTypes[tiles[(scroll[0] + relX + hitBox[0]) / tileSet.width][(scroll[1] + relY + hitBox[1])
                        / tileSet.height]] != 1)
                        && (tileSet.tileTypes[tiles[(scroll[0] + relX + hitBox[0]) / tileSet.width][(scroll[1] + relY + hitBox[3])
                        / tileSet.height]] != 1)) {
                    return true;
                }
                break;
            case 3:
                if ((tileSet.tileTypes[tiles[(scroll[0] + relX + hitBox[2]) / tileSet.width][(scroll[1] + relY + hitBox[1])
                        / tileSet.height]] != 1)
                        && (tileSet.tileTypes[tiles[(scroll[0] + relX + hitBox[2]) / tileSet.width][(scroll[1] + relY + hitBox[3])
                        / tileSet.height]] != 1)) {
                    return true;
                }
                break;
            // Any other direction is allowed without a test.
            default:
                return true;
        }
        return false;
    }

    // Hits a 10x10 area at the given offset: crumbles tiles 65 and stuns enemies
    public final void crumbleTiles(int relX, int relY, byte[] hitBox) {
        // newX and newY are the world pixels of the hit box's top-left corner. Shifting right by 4
        // divides by 16, matching the 16-pixel map tiles loaded in loadStep.
        int newX = scroll[0] + relX + hitBox[0];
        int newY = scroll[1] + relY + hitBox[1];
        // The four corners of a 10 by 10 box are tested. When two corners share a cell, the first
        // turns 65 into 66 and the second finds nothing to do, so a cell crumbles once.
        if (tiles[newX >> 4][newY >> 4] == 65) {
            if (tiles[newX >> 4][newY >> 4] == 65) {
                tiles[newX >> 4][newY >> 4] = 66;
                addAnimation(0, newX >> 4, newY >> 4, 0);
                // One time in three, a type 4 animation also drops a gem of frame 0 to 2.
                if ((GameCanvas.random.nextInt() >>> 1) % 3 == 0) {
                    addAnimation(4, newX >> 4, newY >> 4, (GameCanvas.random.nextInt() >>> 1) % 3);
                }
            }
        }
        // Addition binds tighter than shift, so this is (newY + 10) >> 4.
        if (tiles[newX >> 4][newY + 10 >> 4] == 65) {
            if (tiles[newX >> 4][newY + 10 >> 4] == 65) {
                tiles[newX >> 4][newY + 10 >> 4] = 66;
                addAnimation(0, newX >> 4, newY + 10 >> 4, 0);
                if ((GameCanvas.random.nextInt() >>> 1) % 3 == 0) {
                    addAnimation(4, newX >> 4, newY + 10 >> 4, (GameCanvas.random.nextInt() >>> 1) % 3);
                }
            }
        }
        if (tiles[newX + 10 >> 4][newY >> 4] == 65) {
            if (tiles[newX + 10 >> 4][newY >> 4] == 65) {
                tiles[newX + 10 >> 4][newY >> 4] = 66;
                addAnimation(0, newX + 10 >> 4, newY >> 4, 0);
                if ((GameCanvas.random.nextInt() >>> 1) % 3 == 0) {
                    addAnimation(4, newX + 10 >> 4, newY >> 4, (GameCanvas.random.nextInt() >>> 1) % 3);
                }
            }
        }
        if (tiles[newX + 10 >> 4][newY + 10 >> 4] == 65) {
            if (tiles[newX + 10 >> 4][newY + 10 >> 4] == 65) {
                tiles[newX + 10 >> 4][newY + 10 >> 4] = 66;
                addAnimation(0, newX + 10 >> 4, newY + 10 >> 4, 0);
                if ((GameCanvas.random.nextInt() >>> 1) % 3 == 0) {
                    addAnimation(4, newX + 10 >> 4, newY + 10 >> 4, (GameCanvas.random.nextInt() >>> 1) % 3);
                }
            }
        }
        // Enemies already in state 4 are skipped. Every other enemy whose 24 by 16 box overlaps
        // the 10 by 10 hit box, in screen pixels, loses one hit point and starts state 4 from
        // counter 0.
        for (int i = 0; i < enemyCount; i++) {
            int[] enemy = (int[]) enemies.elementAt(i);
            if ((enemy[7] == 4)
                    || (!GameCanvas.rectOverlaps(relX + hitBox[0], relY + hitBox[1], 10, 10,
                    enemy[1], enemy[2], 24, 16))) {
                continue;
            }
            enemy[6]--;
            enemy[7] = 4;
            enemy[3] = 0;
        }
    }
}
