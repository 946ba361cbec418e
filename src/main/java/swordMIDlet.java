/*
 * Builds one game canvas, starts its loop on a title scene during construction, shows the canvas
 * when started, and raises pause flags when paused.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class swordMIDlet extends MIDlet {
    public GameCanvas canvas = new GameCanvas(this, 15);

    public swordMIDlet(){
        canvas.setScene(new TitleScene(canvas));
        canvas.startLoop();
    }

    public void startApp(){
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp(){
        // These flags are static, so setting them affects GameCanvas state globally rather than
        // only this canvas.
        GameCanvas.paused = true;
        GameCanvas.pauseMenuOpen = true;
    }

    public void destroyApp(boolean destroyApp) {}
}
