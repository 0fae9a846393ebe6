package netscape.javascript;

import java.applet.Applet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the browser's page window, as the browser hands it to an applet. A page implements
 * call and hands itself in with setWindow.
 */
public abstract class JSObject {

	private static final Map<Applet, JSObject> windows = new ConcurrentHashMap<Applet, JSObject>();

	/**
	 * Calls the page's function methodName with args.
	 */
	public abstract Object call(String methodName, Object... args);

	/**
	 * Hands the page window of applet in, as the browser does when it loads the applet.
	 */
	public static void setWindow(Applet applet, JSObject window) {
		windows.put(applet, window);
	}

	/**
	 * Returns the window that the page handed in for applet.
	 */
	public static JSObject getWindow(Applet applet) {
		return windows.get(applet);
	}

}
