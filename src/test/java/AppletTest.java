import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.EventQueue;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;

import org.junit.Test;

//The applet's button and error jobs, in the page stand-in as a browser runs it
public class AppletTest
{
    //A page that also keeps each callback with the error code, results and tags it read
    static class page extends web_page
    {
        /**
         * A thread-safe list, because callbacks come from the applet's own threads while the test
         * thread polls and reads it.
         */
        final List<String> calls = new CopyOnWriteArrayList<String>();
        page(String... params) {super(params);}
        public Object call(String name, Object[] args)
        {
            calls.add(name+" "+applet.UZerrorcode+" "+applet.UZresults+" "+applet.UZtags);
            return super.call(name, args);
        }
        //Waits for the page to have had n callbacks
        void await(int n) throws Exception
        {
            // Polls every 50 ms for at most 200 rounds (about ten seconds) and returns without
            // failing; a shortfall then shows up in the caller's assertion on the list.
            for(int i = 0; i < 200 && calls.size() < n; i++) Thread.sleep(50);
        }
    }

    static JButton button(RecoFrontEndsimpleJApplet applet, int index)
    {
        // Buttons are picked by their position in the content pane: the tests use 0 for the
        // recording button and 2 for the TTS button.
        return (JButton)applet.getContentPane().getComponent(index);
    }

    static void click(final JButton b) throws Exception
    {
        // invokeAndWait blocks until the click has run on the event dispatch thread, so its
        // effects are visible to the assertions right after.
        EventQueue.invokeAndWait(new Runnable() {public void run() {b.doClick();}});
    }

    @Test
    public void ttsButtonTogglesStateAndColour() throws Exception
    {
        RecoFrontEndsimpleJApplet applet = new page().load();
        JButton tts = button(applet, 2);
        assertEquals(1, applet.get_tts_state());
        assertEquals(Color.GREEN, tts.getBackground());
        click(tts);
        assertEquals(0, applet.get_tts_state());
        assertEquals(Color.RED, tts.getBackground());
        // Switching TTS off also sets the applet's _stop_sinte flag to 1.
        assertEquals(1, applet._stop_sinte[0]);
        click(tts);
        assertEquals(1, applet.get_tts_state());
        assertEquals(Color.GREEN, tts.getBackground());

        // The sinte_INI parameter set to off makes the applet start with TTS off and a red button.
        applet = new page("sinte_INI=off").load();
        assertEquals(0, applet.get_tts_state());
        assertEquals(Color.RED, button(applet, 2).getBackground());
    }

    @Test
    public void grammarBeforeTheClientRunsIsError2() throws Exception
    {
        page p = new page();
        RecoFrontEndsimpleJApplet applet = p.load();
        applet.UZStartRecoGrammar("http://localhost:9/g");
        assertEquals(2, applet.UZerrorcode);
        assertEquals(List.of("recoerror 2 null null"), p.calls);
    }

    @Test
    public void recWithNoServerIsError1() throws Exception
    {
        // Binding port 0 gets a free port, and closing it at once leaves a port where nothing
        // listens, so the connection is refused.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        page p = new page("host=localhost", "port="+port);
        RecoFrontEndsimpleJApplet applet = p.load();
        click(button(applet, 0));
        assertEquals(1, applet.UZerrorcode);
        assertEquals(List.of("recoerror 1 null null"), p.calls);
        assertEquals(Color.RED, button(applet, 0).getBackground());
    }
}
