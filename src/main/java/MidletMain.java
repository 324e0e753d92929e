import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet entry point. Creates the main display and initializes it with a GameScreen.
public class MidletMain extends MIDlet {

    private GameScreen screen;  // Main game screen (menu/game logic)
    public static Display display;   // Reference to the Display for drawing
    public static MidletMain instance;    // Singleton instance for external access
    /**
     * Set by pauseApp, so the next startApp only shows the screen again instead of calling start()
     * a second time.
     */
    boolean paused = false;

    public MidletMain() {
        MidletMain.display = Display.getDisplay(this);
         MidletMain.instance = this;
         // display and instance are assigned first, so both are already set while GameScreen is
         // being constructed.
         this.screen = new GameScreen();
    }

    protected final void destroyApp(boolean unconditional) {
    }

    protected final void startApp() {
    if(paused == false)
    {
      MidletMain.display.setCurrent(this.screen);
      // Game logic is started only on the first start, not on resume
	this.screen.start();
     }
     else { 
        MidletMain.display.setCurrent(this.screen);
        paused = false;
       }
    }

    protected final void pauseApp() {
      paused = true;
    }
}
