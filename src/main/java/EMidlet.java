/*
 * MIDlet entry point that shows a CardGameCanvas on the device display at construction and starts
 * the canvas's thread when startApp runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EMidlet extends MIDlet {
    private Display display = null;
    private CardGameCanvas screen;

    public EMidlet() {
        display = Display.getDisplay(this);
        screen = new CardGameCanvas(this);
        display.setCurrent(screen);
    }

    public void startApp() {
        // The platform can call startApp again after a pause, so startThread may run more than
        // once.
        screen.startThread();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
