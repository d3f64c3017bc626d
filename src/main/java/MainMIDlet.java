import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

    private Display display = Display.getDisplay(this);
    private GameCanvas game = new GameCanvas(this, display);
    private Thread gameThread = new Thread(game);
    private GameCanvas screen;

    public MainMIDlet() {
        // The game thread starts before the screen is chosen, so the game loop is already
        // running when startApp shows that screen: the game canvas, the program's only screen.
        gameThread.start();
        screen = game;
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
