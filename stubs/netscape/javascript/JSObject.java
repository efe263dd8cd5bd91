// Stand-in for the browser plug-in's bridge from an applet to its page (a host's API).
// The page stand-in (web_page) is the applet's AppletContext and this page window too.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject
{
    //Calls a function of the page's script
    public abstract Object call(String methodName, Object[] args);

    //The page window that holds the applet
    public static JSObject getWindow(Applet applet)
    {
        return (JSObject)applet.getAppletContext();
    }
}
