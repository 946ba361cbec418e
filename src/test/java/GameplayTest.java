/*
 * Drives whole play sessions through Host: keys are pressed and frames are stepped by the test,
 * and the scene state and level data are read back. Host.start clears GameplayScene.unlocked, so
 * each test begins with only level 0 open. The tests cover the level select, the way back to the
 * title, walking a level to its exit, the pause menu and the shop's purchase path.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class GameplayTest {

    @Test
    public void levelSelectLoadsChoosesAndStartsOnlyUnlockedLevels() throws Exception {
        swordMIDlet midlet = Host.start();
        GameCanvas canvas = midlet.canvas;
        GameplayScene scene = Host.levelSelect(midlet);
        // State 2 is the select screen, reached only after the player sprite, the tile set and the
        // font have been loaded.
        assertEquals(2, scene.state);
        assertEquals(20, scene.player.spriteWidth);
        assertEquals(180, scene.mapStage.tileSet.tileTypes.length);
        assertEquals(12, scene.font.tiles.length);

        // DOWN at level 0 stays at 0, and nine UPs end at 7 rather than 1, so the cursor stops at
        // both ends instead of wrapping.
        Host.tap(canvas, Host.DOWN);
        assertEquals(0, scene.level);
        for (int i = 0; i < 9; i++) {
            Host.tap(canvas, Host.UP);
        }
        assertEquals(7, scene.level);
        // Level 7 is still locked, so LEFT_SOFT leaves the select screen as it is.
        Host.tap(canvas, Host.LEFT_SOFT);
        assertEquals(2, scene.state);

        for (int i = 0; i < 7; i++) {
            Host.tap(canvas, Host.DOWN);
        }
        // Level 0 is open and starts at state 10; 22 frames later it is at state 12 with map 17
        // cells wide, 60 high and 12 tile events.
        Host.tap(canvas, Host.LEFT_SOFT);
        assertEquals(10, scene.state);
        Host.step(canvas, 22);
        assertEquals(12, scene.state);
        assertEquals(17, scene.mapStage.mapSize[0]);
        assertEquals(60, scene.mapStage.mapSize[1]);
        assertEquals(12, scene.mapStage.tileEventCount);
    }

    @Test
    public void rightSoftKeyReturnsToTheTitleMenu() throws Exception {
        swordMIDlet midlet = Host.start();
        Host.levelSelect(midlet);
        // RIGHT_SOFT swaps in a TitleScene at state 10, which needs one frame to reach the menu
        // state 11.
        Host.tap(midlet.canvas, Host.RIGHT_SOFT);
        assertTrue(midlet.canvas.scene instanceof TitleScene);
        assertEquals(10, midlet.canvas.scene.state);
        Host.step(midlet.canvas, 1);
        assertEquals(11, midlet.canvas.scene.state);
    }

    @Test
    public void playerWalksAttacksAndTheExitEndsTheLevel() throws Exception {
        swordMIDlet midlet = Host.start();
        GameCanvas canvas = midlet.canvas;
        GameplayScene scene = Host.play(midlet);
        Level level = scene.mapStage;
        Player player = scene.player;

        Host.hold(canvas, Host.RIGHT, 4);
        assertEquals(Player.DIR_RIGHT, player.direction);
        // Four frames of holding RIGHT give three steps of scroll.
        assertEquals(3 * player.speed, level.scroll[0]);
        // The left border (column 0) stops the walk in column 1.
        Host.hold(canvas, Host.LEFT, 40);
        int stopped = level.scroll[0];
        Host.hold(canvas, Host.LEFT, 5);
        assertEquals(stopped, level.scroll[0]);
        // Scroll plus screen position plus hitBox[0] is the hit box's left edge on the map,
        // divided by 16-pixel cells to give column 1.
        assertEquals(1, (level.scroll[0] + player.pos[0] + player.hitBox[0]) / 16);

        Host.hold(canvas, Host.SELECT, 1);
        assertTrue(player.attacking);
        // Three more frames pass after the attack starts before the walk goes on.
        Host.step(canvas, 3);

        // Down to the bottom border, up to row 55, then right over the exit at (7,55).
        Host.hold(canvas, Host.DOWN, 240);
        Host.hold(canvas, Host.UP, 13);
        assertEquals(55, (level.scroll[1] + player.pos[1] + player.hitBox[3]) / 16);
        // RIGHT stays pressed across frames until the exit sets finished, for 40 frames at the
        // most.
        canvas.keyPressed(Host.RIGHT);
        for (int i = 0; i < 40 && !level.finished; i++) {
            Host.step(canvas, 1);
        }
        canvas.keyReleased(Host.RIGHT);
        assertTrue(level.finished);
        Host.step(canvas, 1);
        assertEquals(13, scene.state);
        // Reaching the exit does not unlock the next level at once; that happens only once the end
        // sequence has run its 12 frames back to state 2.
        assertFalse(GameplayScene.unlocked[1]);
        Host.step(canvas, 12);
        assertEquals(2, scene.state);
        assertTrue(GameplayScene.unlocked[1]);
        // finished is cleared again, so the same Level object can start another level.
        assertFalse(level.finished);

        // Back to the title menu and in again, level 1 still starts.
        Host.tap(canvas, Host.RIGHT_SOFT);
        scene = Host.levelSelect(midlet);
        Host.tap(canvas, Host.UP);
        Host.tap(canvas, Host.LEFT_SOFT);
        assertEquals(1, scene.level);
        assertEquals(10, scene.state);
    }

    @Test
    public void pauseMenuContinuesOrGoesBackAndVisibilityRaisesIt() throws Exception {
        swordMIDlet midlet = Host.start();
        GameCanvas canvas = midlet.canvas;
        GameplayScene scene = Host.play(midlet);

        // LEFT_SOFT in play opens the pause menu, and while it is open held keys do not scroll the
        // map.
        Host.tap(canvas, Host.LEFT_SOFT);
        assertTrue(GameCanvas.pauseMenuOpen);
        Host.hold(canvas, Host.RIGHT, 5);
        assertEquals(0, scene.mapStage.scroll[0]);
        Host.tap(canvas, Host.LEFT_SOFT);
        assertFalse(GameCanvas.pauseMenuOpen);
        assertEquals(12, scene.state);

        // The second entry (menuIndex 1) closes the menu and, one frame later, leaves for the
        // select screen.
        Host.tap(canvas, Host.LEFT_SOFT);
        Host.tap(canvas, Host.DOWN);
        assertEquals(1, scene.menuIndex);
        Host.tap(canvas, Host.LEFT_SOFT);
        assertFalse(GameCanvas.pauseMenuOpen);
        Host.step(canvas, 1);
        assertEquals(2, scene.state);

        // hideNotify pauses the game and raises the menu; showNotify lifts the pause but leaves
        // the menu up, so play resumes only through a choice in it.
        canvas.hideNotify();
        assertTrue(GameCanvas.paused);
        assertTrue(GameCanvas.pauseMenuOpen);
        canvas.showNotify();
        assertFalse(GameCanvas.paused);
        assertTrue(GameCanvas.pauseMenuOpen);
    }

    @Test
    public void shopListsFiveLevelsAndConfirmSendsThroughRunRendererUnpaid() throws Exception {
        swordMIDlet midlet = Host.start();
        GameCanvas canvas = midlet.canvas;
        Host.levelSelect(midlet);

        // KEY_7 on the select screen shows the shop as a List of five levels.
        Host.tap(canvas, Host.KEY_7);
        List list = (List) Host.current(midlet);
        assertEquals(5, list.size());
        list.setSelectedIndex(2, true);
        // buyCommand shows a confirmation Form, and cancelCommand returns to the same List.
        canvas.commandAction(canvas.buyCommand, list);
        assertTrue(Host.current(midlet) instanceof Form);
        canvas.commandAction(canvas.cancelCommand, Host.current(midlet));
        assertSame(list, Host.current(midlet));

        canvas.commandAction(canvas.buyCommand, list);
        // Confirming hands both codes to RunRenderer and returns to the canvas; as no message is
        // sent, no level from 1 to 7 gets unlocked.
        canvas.commandAction(canvas.confirmCommand, Host.current(midlet));
        assertEquals("YOUR_SERVICE_CODE", RunRenderer.getInstance().serviceCode);
        assertEquals("YOUR_BILLING_CODE", RunRenderer.getInstance().billingCode);
        assertSame(canvas, Host.current(midlet));
        for (int i = 1; i < 8; i++) {
            assertFalse(GameplayScene.unlocked[i]);
        }
    }
}
