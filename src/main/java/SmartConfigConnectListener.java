/*
 * Forwards each configuration event to the page by calling its JavaScript function
 * onSmartConfigConnect with the event as the only argument; the exception is not passed on.
 */
import netscape.javascript.JSObject;

public class SmartConfigConnectListener implements FirstTimeConfigListener {

	private JSObject window;

	@Override
	public void onFirstTimeConfigEvent(FtcEvent event, Exception ex) {

		System.out.println("telling applet we are done with event " + event);

		// call javascript
		Object[] args = new Object[1];
		args[0] = event;
		this.window.call("onSmartConfigConnect", args);
	}

	public void setJSWindow(JSObject window) {
		this.window = window;
	}

}
