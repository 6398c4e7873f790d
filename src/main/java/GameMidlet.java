/*
 * Application entry point. The constructor creates one GameCanvas, startApp makes it the current
 * display and destroyApp clears the display. exit runs destroyApp and then tells the platform the
 * MIDlet has finished.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Game MIDlet.
 */
public class GameMidlet extends MIDlet {
    public GameCanvas gameScreen = null;

    /**
     * Constructor.
     */
    public GameMidlet() {
        gameScreen = new GameCanvas(this);        
    }

    /** Destroy the application. */
    public final void destroyApp(boolean unconditional) {
        Display display = Display.getDisplay(this);
        display.setCurrent(null);        
    }

    /** Pause the application. */
    public final void pauseApp() {  
    }

    /** Start the application. */
    public final void startApp() {
        Display display = Display.getDisplay(this);
        display.setCurrent(gameScreen);
    }      
    
    /** Exit the application. */
    public final void exit() {
        this.destroyApp(true);
        // Must follow destroyApp, because the platform does not call destroyApp after
        // notifyDestroyed.
        notifyDestroyed();
    }
    
    
}
