/*
 * Checks three parts of GameCanvas on a started program. The first is reading images and tile
 * sheets by name from the /play.bin pack, in any order and when the stream skips in small steps.
 * The second is the edge rules of rectOverlaps and rectContains, and the third is that pack keeps
 * two values that getHigh and getLow return.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameCanvasTest {

    @Test
    public void resourcePackGivesEntriesInAnyOrder() throws Exception {
        GameCanvas canvas = Host.start().canvas;
        canvas.loadResource("/play.bin");
        // The pack's stream skips less than asked at a time, as compressed streams do.
        canvas.resourceStream = new DataInputStream(new FilterInputStream(canvas.resourceStream) {
            public long skip(long n) throws IOException {
                return super.skip(Math.min(n, 512));
            }
        });
        Image sword = canvas.loadImage("sword.png");
        // The sword image comes out 216 by 18 pixels.
        assertEquals(12 * 18, sword.getWidth());
        assertEquals(18, sword.getHeight());
        // An entry before the stream's position reopens the pack.
        TileSheet hearts = canvas.loadSprite("heart.png", 9, 9);
        assertEquals(3, hearts.tiles.length);
        Image cheer = canvas.loadImage("cheer.png");
        assertEquals(20, cheer.getWidth());
        assertEquals(25, cheer.getHeight());
        // A name not in the pack gives null from both loaders, not an exception.
        assertNull(canvas.loadImage("missing.png"));
        assertNull(canvas.loadSprite("missing.png", 8, 8));
        // Called last, after every lookup the test makes on the pack.
        canvas.releaseResources();
    }

    @Test
    public void rectanglesThatTouchOverlapAndCornersAreInclusive() {
        // The first rectangle spans 0 to 10 and the second starts at 10, yet they overlap, so
        // shared edges count; starting at 11 they do not.
        assertTrue(GameCanvas.rectOverlaps(0, 0, 10, 10, 10, 10, 5, 5));
        assertTrue(GameCanvas.rectOverlaps(5, 5, 10, 10, 0, 0, 5, 5));
        assertFalse(GameCanvas.rectOverlaps(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(GameCanvas.rectOverlaps(0, 0, 10, 10, 0, 11, 5, 5));
        // The second rectangle spans 0 to 5 and the first starts at 6, so there is no overlap,
        // while starting at 5 (as above) there is.
        assertFalse(GameCanvas.rectOverlaps(6, 0, 10, 10, 0, 0, 5, 5));
        assertFalse(GameCanvas.rectOverlaps(0, 6, 10, 10, 0, 0, 5, 5));
        // An inner rectangle equal to the outer one is contained; 12 + 5 = 17 passes the outer
        // edge at 16, and -1 lies left of 0.
        assertTrue(GameCanvas.rectContains(0, 0, 16, 16, 0, 0, 16, 16));
        assertTrue(GameCanvas.rectContains(0, 0, 16, 16, 7, 1, 5, 5));
        assertFalse(GameCanvas.rectContains(0, 0, 16, 16, 12, 1, 5, 5));
        assertFalse(GameCanvas.rectContains(0, 0, 16, 16, 1, 12, 5, 5));
        assertFalse(GameCanvas.rectContains(0, 0, 16, 16, -1, 1, 5, 5));
    }

    @Test
    public void packKeepsBothHalves() {
        int cell = GameCanvas.pack(58, 1);
        assertEquals(58, GameCanvas.getHigh(cell));
        assertEquals(1, GameCanvas.getLow(cell));
        // A negative high half comes back unchanged, next to a low half of 54.
        assertEquals(-3, GameCanvas.getHigh(GameCanvas.pack(-3, 54)));
        assertEquals(54, GameCanvas.getLow(GameCanvas.pack(-3, 54)));
    }
}
