import java.awt.Frame;

import netscape.javascript.JSObject;

/**
 * Stand-in for the browser and the web page that load SmartConfig. It shows the applet in a Frame;
 * when the applet loads it reads the Wi-Fi link and sends the settings, and it prints how that
 * ended and exits. Usage: SmartConfigPage ackString [password [encryptionKey]]
 */
public class SmartConfigPage extends JSObject {

	private final SmartConfig applet = new SmartConfig();
	private final String[] args;

	private SmartConfigPage(String[] args) {
		this.args = args;
	}

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Usage: SmartConfigPage ackString [password [encryptionKey]]");
			System.exit(2);
		}
		SmartConfigPage page = new SmartConfigPage(args);
		JSObject.setWindow(page.applet, page);
		Frame frame = new Frame("SmartConfig");
		frame.add(page.applet);
		frame.setSize(320, 120);
		frame.setVisible(true);
	}

	@Override
	public Object call(String methodName, Object... args) {
		if (methodName.equals("onAppletLoad")) {
			System.out.println("onAppletLoad");
			String interfaceName = applet.getNetworkParameter("interfaceName", "");
			String ssid = applet.getNetworkParameter("SSID", interfaceName);
			String gateway = applet.getNetworkParameter("gateway", interfaceName);
			System.out.println("interfaceName: " + interfaceName);
			System.out.println("SSID: " + ssid);
			System.out.println("gateway: " + gateway);
			System.out.println("MTU: " + applet.getNetworkParameter("MTU", interfaceName));
			System.out.println("5GHz: " + applet.getNetworkParameter("5GHz", interfaceName));
			applet.startTransmitting(interfaceName, ssid, gateway, argument(1), argument(2), argument(0));
		} else if (methodName.equals("onSmartConfigConnect")) {
			System.out.println("onSmartConfigConnect: " + args[0]);
			applet.stopTransmitting();
			System.exit(0);
		}
		return null;
	}

	private String argument(int index) {
		return index < args.length ? args[index] : null;
	}

}
