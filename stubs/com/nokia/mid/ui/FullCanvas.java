/*
 * Stand-in for com.nokia.mid.ui.FullCanvas from Nokia's UI API, which no registry serves.
 * That class is a Canvas that takes the whole screen; this one does just that and nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this stub has no KEY_SOFTKEY constants and lets addCommand work
 * rather than throwing IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
