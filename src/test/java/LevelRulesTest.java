/*
 * Tests Level and Player directly, each on a newly started game played to state 12. Map1 is then
 * reloaded to drop its events, the player is reset, and GameCanvas.random is seeded with 7 so
 * random outcomes repeat. Most tests place tiles, tile events or obstacles by hand next to the
 * player's cell (4,5). They then call level.update or player.update and check tiles, counts and
 * player state. The tiles array is indexed by column, then row.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of Level and Player on map1, emptied of its events: the player stands at screen
 * (64,64) with no scroll, its hit box in cell (4,5).
 */
public class LevelRulesTest {

    /**
     * Tile numbers used throughout: a floor, a blocking wall, a closed gate, and a hole that drops
     * the player.
     */
    static final int FLOOR = 37, WALL = 4, GATE = 10, HOLE = 72;

    Level level;
    Player player;

    @Before
    public void emptyMap1() throws Exception {
        GameplayScene scene = Host.play(Host.start());
        level = scene.mapStage;
        player = scene.player;
        level.loadLevel("/map1.MAP");
        player.reset();
        player.moving = true;
        GameCanvas.random = new Random(7);
    }

    void updates(int frames) {
        for (int i = 0; i < frames; i++) {
            level.update();
        }
    }

    @Test
    public void onlyBlockingTilesStopAMoveInEachDirection() {
        // Each row holds a direction, the column and row of the cell next to (4,5) that way, and
        // the 16-pixel move into it; only the wall blocks, while hole and floor let the move
        // through.
        int[][] cases = {
            {Player.DIR_DOWN, 4, 6, 0, 16}, {Player.DIR_UP, 4, 4, 0, -16},
            {Player.DIR_LEFT, 3, 5, -16, 0}, {Player.DIR_RIGHT, 5, 5, 16, 0}};
        for (int[] c : cases) {
            int x = player.pos[0] + c[3], y = player.pos[1] + c[4];
            level.tiles[c[1]][c[2]] = WALL;
            assertFalse(level.canMove(c[0], x, y, player.hitBox));
            level.tiles[c[1]][c[2]] = HOLE;
            assertTrue(level.canMove(c[0], x, y, player.hitBox));
            level.tiles[c[1]][c[2]] = FLOOR;
            assertTrue(level.canMove(c[0], x, y, player.hitBox));
        }
    }

    @Test
    public void scrollKeepsTileCoordAndOriginInStep() {
        // tileCoord is scroll divided by 16 rounded down, and tileOrigin is 16 times that: (20,33)
        // gives (1,2) and (16,32); (-5,-7) gives (-1,-1) and (-16,-16), not (0,0).
        level.scrollBy(20, 33);
        assertArrayEquals(new int[] {1, 2}, level.tileCoord);
        assertArrayEquals(new int[] {16, 32}, level.tileOrigin);
        level.scrollBy(-25, -40);
        assertArrayEquals(new int[] {-5, -7}, level.scroll);
        assertArrayEquals(new int[] {-1, -1}, level.tileCoord);
        assertArrayEquals(new int[] {-16, -16}, level.tileOrigin);
    }

    @Test
    public void swordCrumblesWalls() {
        level.tiles[7][7] = 65;
        level.tiles[8][7] = FLOOR;
        // Pixel (120,120) lies in cell (7,7), since 120 / 16 = 7; tile 65 there becomes 66 while
        // the floor beside it stays, and at least one animation starts.
        level.crumbleTiles(120, 120, new byte[] {0, 0});
        assertEquals(66, level.tiles[7][7]);
        assertEquals(FLOOR, level.tiles[8][7]);
        assertTrue(level.animationCount >= 1);
    }

    @Test
    public void switchOpensItsGateAndIsUsedUp() {
        level.tiles[7][13] = GATE;
        // A type 1 event under the player carries the packed target cell (7,13); one update turns
        // the gate there to 36, also sets (6,13) to 3 and (7,16) to 48, and uses the event up.
        level.addTileEvent(1, 4, 5, 0, GameCanvas.pack(7, 13));
        updates(1);
        assertEquals(36, level.tiles[7][13]);
        assertEquals(3, level.tiles[6][13]);
        assertEquals(48, level.tiles[7][16]);
        assertEquals(0, level.tileEventCount);
    }

    @Test
    public void chestsGivePointsOrAKeyAndDoorsUseKeys() {
        player.direction = Player.DIR_UP;
        level.tiles[4][4] = 0;
        // A type 3 chest above the player, which faces up: one update without a key does nothing,
        // and keyAction 8 opens it to tile 1.
        level.addTileEvent(3, 4, 4, 0, 0);
        updates(1);
        assertEquals(0, level.tiles[4][4]);
        GameCanvas.keyAction = 8;
        updates(1);
        GameCanvas.keyAction = 0;
        assertEquals(1, level.tiles[4][4]);
        assertTrue(player.score == 20 || player.score == 30 || player.score == 50);
        assertEquals(0, player.keyCount);
        // After 16 more updates the player is back in state 0, now facing down.
        updates(16);
        assertEquals(0, player.state);

        assertEquals(Player.DIR_DOWN, player.direction);
        player.direction = Player.DIR_UP;
        // The same chest with argument 1 gives a key instead of points.
        level.addTileEvent(3, 4, 4, 1, 0);
        GameCanvas.keyAction = 8;
        updates(1);
        GameCanvas.keyAction = 0;
        assertEquals(1, player.keyCount);
        updates(16);

        // A door below the player: facing it after pushing on it for a while, with a key.
        player.direction = Player.DIR_DOWN;
        player.tick = 8;
        level.tiles[4][6] = GATE;
        player.keyCount = 0;
        // A type 7 door with tick 8 stays shut and keeps its event while the player has no key;
        // with one key it opens to 36, takes the key and is removed.
        level.addTileEvent(7, 4, 6, 0, 0);
        updates(1);
        assertEquals(GATE, level.tiles[4][6]);
        assertEquals(1, level.tileEventCount);
        player.keyCount = 1;
        updates(1);
        assertEquals(36, level.tiles[4][6]);
        assertEquals(0, player.keyCount);
        assertEquals(0, level.tileEventCount);
    }

    @Test
    public void blockMovesOnPushAndStopsWhenItsPushesRunOut() {
        player.direction = Player.DIR_DOWN;
        player.tick = 8;
        level.tiles[4][6] = 76;
        // A type 4 block with last argument 1: a push sets player state 2, leaves tile 15 behind
        // and drops the event; 9 updates later the block's tile 76 sits one row down and the
        // player is back in state 0.
        level.addTileEvent(4, 4, 6, 0, 1);
        updates(1);
        assertEquals(2, player.state);
        assertEquals(15, level.tiles[4][6]);
        assertEquals(0, level.tileEventCount);
        updates(9);
        assertEquals(76, level.tiles[4][7]);
        assertEquals(0, player.state);
    }

    @Test
    public void stoneOnOnePlateLetsTheOtherPlateOpenTheGate() {
        player.direction = Player.DIR_DOWN;
        player.tick = 8;
        level.tiles[4][7] = 24;
        level.tiles[10][10] = GATE;
        // Adding a type 8 stone sets its cell to 179 at once; its last argument, FLOOR here, is
        // the tile put back when the stone is pushed off.
        level.addTileEvent(8, 4, 6, 0, FLOOR);
        assertEquals(179, level.tiles[4][6]);
        updates(1);
        assertEquals(FLOOR, level.tiles[4][6]);
        updates(9);
        assertEquals(179, level.tiles[4][7]);
        assertEquals(0, player.state);

        level.tiles[4][5] = 24;
        // A type 2 plate under the player, with the packed cells of the other plate (holding the
        // stone) and of the gate: one update turns the plate to 25 and opens the gate to 36.
        level.addTileEvent(2, 4, 5, GameCanvas.pack(4, 7), GameCanvas.pack(10, 10));
        updates(1);
        assertEquals(25, level.tiles[4][5]);
        assertEquals(36, level.tiles[10][10]);

        // A stone pushed off an opened gate's tile 171 puts 171 back.
        player.direction = Player.DIR_UP;
        player.tick = 8;
        level.addTileEvent(8, 4, 4, 0, 171);
        updates(1);
        assertEquals(171, level.tiles[4][4]);
    }

    @Test
    public void crumblingFloorBecomesAHoleOnTheNinthFrame() {
        // A type 11 event under the player leaves the floor for 8 updates, turns it into a hole on
        // the 9th and removes itself.
        level.addTileEvent(11, 4, 5, 0, 0);
        updates(8);
        assertEquals(FLOOR, level.tiles[4][5]);
        updates(1);
        assertEquals(HOLE, level.tiles[4][5]);
        assertEquals(0, level.tileEventCount);
    }

    @Test
    public void map6CrackedFloorDropsAStandingPlayerOnceAndRespawnsAboveIt() {
        level.loadLevel("/map6.MAP");
        player.reset();
        level.addTileEvent(11, 12, 21, 0, 0);
        // The scrolls of 128, 240 and then 24 pixels put the player on the cracked cell (12,21) of
        // map6.
        level.scrollBy(128, 240);
        player.update();
        level.scrollBy(0, 24);
        for (int i = 0; i < 40; i++) {
            player.update();
            level.update();
        }
        assertEquals(HOLE, level.tiles[12][21]);
        assertEquals(5, player.lives);
        // One life is lost, and the hit box's top edge comes back in row 20, the row above the
        // hole.
        assertEquals(20, (level.scroll[1] + player.pos[1] + player.hitBox[1]) / 16);
    }

    @Test
    public void plantsCycleAndCarryThePlayerOverAHoleElseThePlayerDrops() {
        level.addObstacle(0, 2, 2, 2, 2);
        int[] plant = (int[]) level.obstacles.elementAt(0);
        // The plant moves to (80,64) after 56 updates and is back at (32,32) with phase 0 after
        // 112.
        updates(56);
        assertArrayEquals(new int[] {80, 64}, new int[] {plant[1], plant[2]});
        updates(56);
        assertEquals(0, level.phases[0]);
        assertArrayEquals(new int[] {32, 32}, new int[] {plant[1], plant[2]});

        player.update();
        level.scrollBy(0, 8);
        level.tiles[4][5] = HOLE;
        plant[1] = 64;
        plant[2] = 72;
        level.phases[0] = 16;
        player.update();
        assertEquals(0, player.state);
        // A plant at (64,72) with phase 16 under the player keeps it off the hole in (4,5): state
        // stays 0 and scroll[1] goes from 8 to 10.
        assertEquals(10, level.scroll[1]);

        level.obstacles.removeAllElements();
        level.obstacleCount = 0;
        // Its lower corners still on the floor of row 6, the player stays.
        player.update();
        assertEquals(Player.STATE_WALK, player.state);
        level.tiles[4][6] = HOLE;
        // With row 6 also a hole the player drops; 6 updates later it walks again at (64,54) with
        // one life gone.
        player.update();
        assertEquals(Player.STATE_DROP, player.state);
        for (int i = 0; i < 6; i++) {
            player.update();
        }
        assertEquals(Player.STATE_WALK, player.state);
        assertEquals(5, player.lives);
        assertArrayEquals(new int[] {64, 54}, player.pos);
    }

    @Test
    public void blockedOnTile28ThePlayerJumpsThreeCellsRightAndLandsLevel() {
        level.tiles[5][5] = 28;
        player.direction = Player.DIR_RIGHT;
        // keyHeld stays 5 while 16 updates run.
        GameCanvas.keyHeld = 5;
        for (int i = 0; i < 3 + 13; i++) {
            player.update();
        }
        GameCanvas.keyHeld = 0;
        assertEquals(Player.STATE_WALK, player.state);
        assertEquals(48, level.scroll[0]);
        // The jump has scrolled 48 pixels, three 16-pixel cells, with the player's screen row
        // unchanged at 64.
        assertEquals(64, player.pos[1]);
    }

    @Test
    public void chargingSnakeHurtsOnceAndTwoStunsBlowItUp() {
        // An ambush centred two cells right of the player puts a snake in the player's column.
        level.addTileEvent(6, 4, 5, GameCanvas.pack(6, 5), 0);
        updates(1);
        // The ambush adds four enemies, the first at (64,48), one cell above the player in its
        // column.
        assertEquals(4, level.enemyCount);
        int[] snake = (int[]) level.enemies.elementAt(0);
        assertArrayEquals(new int[] {64, 48}, new int[] {snake[1], snake[2]});
        // Updates run until a life is lost, at most 12 of them.
        for (int i = 0; i < 12 && player.lives == 6; i++) {
            updates(1);
        }
        assertEquals(5, player.lives);
        assertEquals(Player.STATE_DAMAGE, player.state);
        assertEquals(3, snake[7]);
        // 20 more updates cost no further life after the first hit.
        updates(20);
        assertEquals(5, player.lives);

        snake = (int[]) level.enemies.elementAt(0);
        // The first sword stroke at the snake's position sets snake[7] to 4 and snake[6] to 1, and
        // the snake survives 5 updates.
        level.crumbleTiles(snake[1], snake[2], new byte[] {0, 0});
        assertEquals(4, snake[7]);
        assertEquals(1, snake[6]);
        updates(5);
        assertTrue(level.enemies.contains(snake));
        level.crumbleTiles(snake[1], snake[2], new byte[] {0, 0});
        // A second stroke removes it within 5 updates and adds an animation of type 6.
        updates(5);
        assertFalse(level.enemies.contains(snake));
        boolean boom = false;
        for (int i = 0; i < level.animationCount; i++) {
            boom |= ((int[]) level.animations.elementAt(i))[0] == 6;
        }
        assertTrue(boom);
    }
}
