// Stand-in for the web page and the browser with its Java plug-in that host the applet.
// Arguments: the applet's <param>s as name=value. Each line on standard input is the page's
// script calling a public method of the applet: a name, then its arguments ("quoted" when they
// hold spaces or are empty). The page's callbacks print a line each.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import netscape.javascript.JSObject;

public class web_page extends JSObject implements AppletStub, AppletContext
{
    RecoFrontEndsimpleJApplet applet;
    Map<String,String> params = new HashMap<String,String>();

    public web_page(String[] args)
    {
        for(String a : args)
        {
            int eq = a.indexOf('=');
            params.put(a.substring(0,eq), a.substring(eq+1));
        }
    }

    //Creates the applet, shows it in its window, then init() and start()
    public RecoFrontEndsimpleJApplet load()
    {
        applet = new RecoFrontEndsimpleJApplet();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(90,40));
        JFrame frame = new JFrame("RecoFrontEndsimpleJApplet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);
        applet.init();
        applet.start();
        return applet;
    }

    //The page's callbacks
    public Object call(String name, Object[] args)
    {
        System.out.println(name+" UZresults="+applet.UZresults+" UZtags="+applet.UZtags
            +" UZerrorcode="+applet.UZerrorcode+" UZerrorstr="+applet.UZerrorstr);
        return null;
    }

    //The page's script: a call of a public method of the applet, as LiveConnect makes it
    public Object script(String line) throws Exception
    {
        List<String> words = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while(m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        if(words.isEmpty()) return null;
        for(Method method : applet.getClass().getMethods())
        {
            Class<?>[] types = method.getParameterTypes();
            if(!method.getName().equals(words.get(0)) || types.length != words.size()-1) continue;
            Object[] values = new Object[types.length];
            for(int i = 0; i < types.length; i++)
                values[i] = types[i] == int.class ? (Object)Integer.valueOf(words.get(i+1)) : words.get(i+1);
            return method.invoke(applet, values);
        }
        throw new NoSuchMethodException(line);
    }

    public static void main(String[] args) throws Exception
    {
        web_page page = new web_page(args);
        page.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line = in.readLine()) != null)
        {
            try
            {
                Object result = page.script(line);
                if(result != null) System.out.println(result);
            }
            catch(Exception e)
            {
                System.out.println(e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    //AppletStub
    public boolean isActive() {return true;}
    public URL getDocumentBase() {return null;}
    public URL getCodeBase() {return null;}
    public String getParameter(String name) {return params.get(name);}
    public AppletContext getAppletContext() {return this;}
    public void appletResize(int width, int height) {}

    //AppletContext: showDocument prints the URL that the browser would open
    public void showDocument(URL url) {System.out.println("showDocument "+url);}
    public void showDocument(URL url, String target) {showDocument(url);}
    public void showStatus(String status) {}
    public AudioClip getAudioClip(URL url) {return null;}
    public Image getImage(URL url) {return null;}
    public Applet getApplet(String name) {return null;}
    public Enumeration<Applet> getApplets() {return Collections.enumeration(Collections.singletonList((Applet)applet));}
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) {return null;}
    public Iterator<String> getStreamKeys() {return Collections.<String>emptyIterator();}
}
