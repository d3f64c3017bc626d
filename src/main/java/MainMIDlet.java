import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

    private Display display = Display.getDisplay(this);
    private GameCanvas game = new GameCanvas(this, display);
    private Thread gameThread = new Thread(game);
    private MainScreen screen;

    public MainMIDlet() {
        // The game thread starts before the first screen is built, so the game loop is already
        // running when startApp shows that screen.
        gameThread.start();
        screen = new MainScreen(this, game);
    }

    public void startApp() {
        display.setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
