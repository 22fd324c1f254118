package AT3D;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first start creates the canvas and the game thread; later starts only show the
 * canvas again.
 */
public class AT3D_2 extends MIDlet {
    GameCanvas canvas;

    public void startApp() {
        if(canvas == null) {
            canvas = new GameCanvas(Display.getDisplay(this));
            new GameThread(canvas, this).start();
        }
        canvas.repaintScreen();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
