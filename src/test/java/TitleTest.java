/*
 * Runs the title screen through Host: the splash at state 0 until the menu at state 11, which
 * images are loaded, and the four menu entries that LEFT and RIGHT move through. It also checks
 * what the start, help and quit entries do.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class TitleTest {

    @Test
    public void startRunsFromTheSplashToTheTitleMenu() throws Exception {
        swordMIDlet midlet = Host.start();
        TitleScene title = (TitleScene) midlet.canvas.scene;
        assertEquals(0, title.state);
        Host.titleMenu(midlet);
        assertEquals(11, title.state);
        assertEquals(176, title.titleImage.getWidth());
        assertEquals(4, title.menuSprite.tiles.length);
        assertEquals(2, title.arrowSprite.tiles.length);
    }

    @Test
    public void menuCursorWrapsAndStartOpensTheLevelScene() throws Exception {
        swordMIDlet midlet = Host.start();
        TitleScene title = Host.titleMenu(midlet);
        Host.tap(midlet.canvas, Host.LEFT);
        // LEFT from entry 0 wraps to 3, and RIGHT from 3 wraps back to 0.
        assertEquals(3, title.selection);
        Host.tap(midlet.canvas, Host.RIGHT);
        assertEquals(0, title.selection);
        Host.tap(midlet.canvas, Host.LEFT_SOFT);
        // Start needs two frames after the key before the canvas holds a GameplayScene.
        Host.step(midlet.canvas, 2);
        assertTrue(midlet.canvas.scene instanceof GameplayScene);
    }

    @Test
    public void helpIsShownAsAFormAndOkComesBack() throws Exception {
        swordMIDlet midlet = Host.start();
        GameCanvas canvas = midlet.canvas;
        TitleScene title = Host.titleMenu(midlet);
        // RIGHT moves to entry 1; choosing it shows a Form one frame later while the title stays
        // at 11, and okCommand brings back the canvas.
        Host.tap(canvas, Host.RIGHT);
        Host.tap(canvas, Host.LEFT_SOFT);
        Host.step(canvas, 1);
        assertTrue(Host.current(midlet) instanceof Form);
        assertEquals(11, title.state);
        canvas.commandAction(canvas.okCommand, Host.current(midlet));
        assertSame(canvas, Host.current(midlet));
    }

    @Test
    public void quitEndsTheLoopAndTheMIDlet() throws Exception {
        swordMIDlet midlet = Host.start();
        Host.titleMenu(midlet);
        // LEFT wraps to entry 3; quit is set only on the frame after the key, not by the key
        // itself.
        Host.tap(midlet.canvas, Host.LEFT);
        Host.tap(midlet.canvas, Host.LEFT_SOFT);
        assertFalse(midlet.canvas.quit);
        Host.step(midlet.canvas, 1);
        assertTrue(midlet.canvas.quit);
        // MIDlet's private destroyed field is read by reflection to show that the MIDlet was
        // destroyed.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(midlet));
    }
}
