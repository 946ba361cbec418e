/*
 * Base screen that holds a state number and two step counters; subclasses override the empty
 * render, update and onVisibilityChanged hooks.
 */
import javax.microedition.lcdui.Graphics;

public class Scene
{
    public int state = 0;

    public int stepCount = 0;

    public int subStepCount = 0;

    public GameCanvas gameCanvas = null;

    public Scene(GameCanvas canvas)
    {
        this.gameCanvas = canvas;
    }

    public void render(Graphics g) {}

    public void onVisibilityChanged() {}

    public void update() {}

    /**
     * Both state changers zero the step counters, so each state starts counting afresh.
     */
    public final void advanceState()
    {
        this.state += 1;
        this.stepCount = 0;
        this.subStepCount = 0;
    }

    public final void setState(int s)
    {
        this.state = s;
        this.stepCount = 0;
        this.subStepCount = 0;
    }
}
