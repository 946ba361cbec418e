/*
 * Each test gets a fresh swordMIDlet from start, while the emulator device is set up only on the
 * first call in the JVM. Setup reaches Headless's private emulator field to get its Common and
 * calls initParams. Before construction, start resets the static game state, and it then waits out
 * the MIDlet's own loop thread. Tests then drive the scene only through step, tap and hold. The
 * helpers titleMenu, levelSelect and play chain: each runs the one before it, then steps on to its
 * own state.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's default device without a window, as its Headless launcher does, and
 * starts swordMIDlet with its game loop stopped, so that a test steps the scenes itself, one
 * update a frame as GameCanvas.run does. Key codes are the ones the emulator gives.
 */
final class Host {

    /**
     * Soft keys are -6 and -7, arrows -1 to -4 and the centre key -5; KEY_7 is the character code
     * of '7'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            SELECT = -5, KEY_7 = '7';

    /**
     * Static, so only the first test in a run sets up the device.
     */
    private static boolean deviceReady;

    static synchronized swordMIDlet start() throws Exception {
        if (!deviceReady) {
            Field emulator = Headless.class.getDeclaredField("emulator");
            emulator.setAccessible(true);
            Common common = (Common) emulator.get(new Headless());
            // --rms memory keeps record stores in memory rather than on disk.
            common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            deviceReady = true;
        }
        // Statics of GameCanvas survive from the previous test, so paused and pauseMenuOpen are
        // set here before any scene runs.
        GameCanvas.paused = true;
        GameCanvas.pauseMenuOpen = false;
        // A new start of the program has only the first level unlocked.
        GameplayScene.unlocked = null;
        // Threads alive before construction, so the game loop can be told apart from them.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        swordMIDlet midlet = new swordMIDlet();
        // The loop that the constructor starts sees paused and does nothing; it is ended and
        // waited for, so that only the test updates the scene.
        midlet.canvas.quit = true;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(e.getValue());
            // A new thread with an empty stack has already ended, and one inside GameCanvas.run is
            // the loop; either is joined for up to 5 seconds.
            if (!before.contains(e.getKey()) && (stack.equals("[]") || stack.contains("GameCanvas.run"))) {
                e.getKey().join(5000);
            }
        }
        // quit goes back to false, so a test that checks quitting sees it set only by the game.
        midlet.canvas.quit = false;
        GameCanvas.paused = false;
        return midlet;
    }

    /** One frame of GameCanvas.run: the scene updates, then the key of the frame is cleared. */
    static void step(GameCanvas canvas, int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.scene.update();
            // keyAction is cleared after every update, so a press acts for one frame only.
            GameCanvas.keyAction = 0;
        }
    }

    /** A key pressed and released between two frames. */
    static void tap(GameCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        step(canvas, 1);
    }

    /** A key held down for some frames. */
    static void hold(GameCanvas canvas, int keyCode, int frames) {
        canvas.keyPressed(keyCode);
        step(canvas, frames);
        // The key is released after the last frame, so every stepped frame runs with it down.
        canvas.keyReleased(keyCode);
    }

    /** The screen shown once the display has handled every change asked of it so far. */
    static Displayable current(swordMIDlet midlet) throws InterruptedException {
        final CountDownLatch handled = new CountDownLatch(1);
        Display display = Display.getDisplay(midlet);
        // callSerially runs once the display has processed the changes queued before it, so the
        // latch marks that point.
        display.callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        // After 10 seconds the screen is returned anyway, handled or not.
        handled.await(10, TimeUnit.SECONDS);
        return display.getCurrent();
    }

    /** From the start to the title menu (TitleScene state 11). */
    static TitleScene titleMenu(swordMIDlet midlet) {
        stepTo(midlet.canvas, midlet.canvas.scene, 11);
        return (TitleScene) midlet.canvas.scene;
    }

    /** From the title menu's "start" to GameplayScene's level select screen (state 2). */
    static GameplayScene levelSelect(swordMIDlet midlet) {
        titleMenu(midlet);
        tap(midlet.canvas, LEFT_SOFT);
        // Two frames let the canvas switch to the new GameplayScene before it is read.
        step(midlet.canvas, 2);
        GameplayScene scene = (GameplayScene) midlet.canvas.scene;
        stepTo(midlet.canvas, scene, 2);
        return scene;
    }

    /** Level 0 started from the select screen and played up to state 12. */
    static GameplayScene play(swordMIDlet midlet) {
        GameplayScene scene = levelSelect(midlet);
        tap(midlet.canvas, LEFT_SOFT);
        stepTo(midlet.canvas, scene, 12);
        return scene;
    }

    /** Frames until the scene reaches the state, 100 at the most. */
    private static void stepTo(GameCanvas canvas, Scene scene, int state) {
        // Gives up silently after 100 frames; the caller's assertions then show the state was not
        // reached.
        for (int i = 0; i < 100 && scene.state != state; i++) {
            step(canvas, 1);
        }
    }
}
