/*
 * Applet that the web page drives to read Wi-Fi settings and to start or stop a configuration
 * broadcast. On first paint it fetches the JavaScript window and calls onAppletLoad.
 * getNetworkParameter answers page queries through the OS driver chosen in the constructor.
 * startTransmitting builds a FirstTimeConfig with a UDP socket and reports failures to the page
 * through a SmartConfigConnectListener. Querying interfaceName first lets the driver cache the
 * NetworkInterface that startTransmitting later hands on.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;

import netscape.javascript.JSObject;

public class SmartConfig extends Applet {

	private static final long serialVersionUID = -3768466663234242358L;

	private String appletStringValue = "";
	private JSObject window;
	private boolean appletInit = false;

	private SmartConfigOsNetServices osNetDriver = null;

	private FirstTimeConfig ftc;

	/**
	 * Used for the key bytes when startTransmitting receives a null encryptionKey.
	 */
	private String enkey = "^^NO-ENC^^";

	private void setAppletStringReturnValue(String val) {
		this.appletStringValue = val;
	}

	private void setDriverAccordingToOS() {
		String osName = System.getProperty("os.name").toLowerCase();
		// Set in the constructor, ahead of the sockets startTransmitting opens.
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.out.println(osName);

		// Matches are substrings of the lowercased os.name; any other system gets
		// VoidOsNetServices, whose queries throw.
		if (osName.indexOf("win") > -1)
			this.osNetDriver = new Windows7NetServices();

		if (osName.indexOf("linux") > -1)
			this.osNetDriver = new LinuxNetServices();

		if (osNetDriver == null)
			osNetDriver = new VoidOsNetServices();

	}

	public SmartConfig() {
		setDriverAccordingToOS();

	}

	public void startTransmitting(final String interfaceName, final String ssid, final String gatewayIpAddress,
			final String password, final String encryptionKey, final String ackString) {

		// doPrivileged runs the body with the applet's own permissions rather than those of the
		// calling page script.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {

				DatagramSocket soc = null;
				SmartConfigConnectListener listener = new SmartConfigConnectListener();
				// window is set on the first paint; the listener passes events to the page through
				// it.
				listener.setJSWindow(window);
				try {

					// A run that an earlier call started ends before this one starts.
					if (ftc != null)
						ftc.stopTransmitting();
					NetworkInterface nif = null;
					boolean specificNetworkInterfaceFound = false;

					// A non-empty interfaceName only picks up the driver's cached interface, which
					// is null unless getInterfaceName ran earlier. Either way the socket binds any
					// local address on an ephemeral port.
					if (!"".equals(interfaceName)) {
						nif = osNetDriver.getNetworkInterface();
						if (nif != null) {
							specificNetworkInterfaceFound = true;
							Enumeration<InetAddress> nifAddresses = nif.getInetAddresses();
							System.out.println("Interface address: " + nif.getInetAddresses());
							soc = new DatagramSocket(new InetSocketAddress(0));
							System.out.println("Using " + interfaceName + " as a network interface.");
							System.out.println("NIF: " + nif.getInterfaceAddresses());
							System.out.println("IP: " + nifAddresses.nextElement());
							System.out.println("Default gateway: " + gatewayIpAddress);
						}
					}

					if (!specificNetworkInterfaceFound) {
						soc = new DatagramSocket(new InetSocketAddress(0));
						System.out.println("Defaulting to os routing.");
					}

					// A null password is replaced by the fixed string below and a null
					// encryptionKey by enkey; keys become bytes in the platform default charset.
					if (password == null) {
						if (encryptionKey == null) {
							ftc = new FirstTimeConfig(listener, "^^No-KEY^^", enkey.getBytes(), gatewayIpAddress, ssid,
									ackString);
						} else {
							ftc = new FirstTimeConfig(listener, "^^No-KEY^^", encryptionKey.getBytes(),
									gatewayIpAddress, ssid, ackString);
						}

					} else {
						if (encryptionKey == null) {
							ftc = new FirstTimeConfig(listener, password, enkey.getBytes(), gatewayIpAddress, ssid,
									ackString);
						} else {
							ftc = new FirstTimeConfig(listener, password, encryptionKey.getBytes(), gatewayIpAddress,
									ssid, ackString);
						}

					}

					ftc.setTransmitDataGramSocket(soc);
					ftc.setNetworkInterface(nif);
					ftc.transmitSettings();

				} catch (Exception e) {
					e.printStackTrace();
					// Releases the socket when setup fails before the page is told FTC_ERROR.
					if (soc != null)
						soc.close();
					listener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_ERROR, e);
				}
				return null;
			}
		});
	}

	public void stopTransmitting() {

		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					// ftc is null until startTransmitting has built one; the resulting exception
					// is caught and printed.
					ftc.stopTransmitting();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});

	}

	public void setNetworkInterface() {

	}

	public String getNetworkParameter(final String parameter, final String interfaceName) {
		// Cleared first so an unknown parameter name or a driver exception returns an empty
		// string.
		setAppletStringReturnValue("");

		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {

				try {

					if (parameter.equals("interfaceName")) {
						setAppletStringReturnValue(osNetDriver.getInterfaceName());
					} else if (parameter.equals("SSID")) {
						setAppletStringReturnValue(osNetDriver.getSSID(interfaceName));
					} else if (parameter.equals("gateway")) {
						setAppletStringReturnValue(osNetDriver.getDefaultGateWay(interfaceName));
					} else if (parameter.equals("MTU")) {
						setAppletStringReturnValue(osNetDriver.getMTU(interfaceName));
					} else if (parameter.equals("5GHz")) {
						setAppletStringReturnValue(osNetDriver.get5GHz(interfaceName) + "");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		// doPrivileged runs synchronously, so the value set inside is ready here; 5GHz comes back
		// as "true" or "false".
		return appletStringValue;
	}

	public void paint(Graphics g) {
		// appletInit limits the window lookup and onAppletLoad call to the first paint.
		if (!appletInit) {
			window = JSObject.getWindow(this);
			window.call("onAppletLoad");
			System.out.println("Smart Config applet started and loaded");
		}
		appletInit = true;

	}

}
