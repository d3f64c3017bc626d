import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class ExitTest {

    @Test
    public void exitPromptLeadsToMoreGamesWhoseFireOpensThePortalAndExits() throws Exception {
        final MidletHarness h = MidletHarness.startToMenu();
        // The host stands between the MIDlet and the phone: note what the MIDlet asks of it.
        final Vector asked = new Vector();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // Proxy.newProxyInstance works only because MicroEmulator is an interface. Every call
        // except platformRequest reaches the real host, so the MIDlet runs as usual.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            asked.addElement(args[0]);
                            // The request is only recorded and never reaches the host. Answering
                            // false means the phone does not insist that the MIDlet exit first.
                            return Boolean.FALSE;
                        }
                        if (method.getName().equals("notifyDestroyed")) {
                            asked.addElement("notifyDestroyed");
                        }
                        // notifyDestroyed is noted and then forwarded, so the host still sees the
                        // MIDlet end.
                        return method.invoke(host, args);
                    }
                }));
        // Exit (item 8): the prompt's No returns to the menu, Yes goes to More games (-22).
        int[][] answers = {{MidletHarness.RIGHT_SOFT, -4}, {MidletHarness.FIRE, -22}};
        for (int i = 0; i < answers.length; i++) {
            h.select(8);
            h.tap(MidletHarness.FIRE);
            h.waitState(-20);
            h.waitPanelOpen();
            h.tap(answers[i][0]);
            h.waitState(answers[i][1]);
        }
        // Fire there asks the phone to open the portal, then ends the loop and the MIDlet. (The host
        // then stops painting, so the loop thread waits in serviceRepaints and cannot be joined.)
        h.hold(MidletHarness.FIRE);
        h.waitFor("the MIDlet to end", new MidletHarness.Condition() {
            public boolean holds() throws Exception {
                // Two entries means both the portal request and notifyDestroyed have arrived. The
                // next line checks their order.
                return asked.size() == 2;
            }
        });
        // The order matters: the portal is asked for before the MIDlet is destroyed.
        assertEquals("[http://portal.example/gamecms/go/jpgd, notifyDestroyed]", asked.toString());
        // The loop thread cannot be joined, so its end is read from the private running flag
        // instead.
        assertFalse("the game loop goes on", ((Boolean) h.field("running")).booleanValue());
    }
}
