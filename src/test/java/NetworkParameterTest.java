import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads the Wi-Fi link of wlan.conf through SmartConfig, as a page does, on each system.
 */
public class NetworkParameterTest {

	private static final Properties wlan = new Properties();
	private static final String[] PARAMETERS = { "interfaceName", "SSID", "gateway", "MTU", "5GHz" };

	@BeforeClass
	public static void readWlanConf() throws Exception {
		String file = System.getenv("WLAN_CONF");
		try (Reader reader = new FileReader(file == null ? "stubs/wlan.conf" : file)) {
			wlan.load(reader);
		}
	}

	@Test
	public void linuxReadsTheLink() throws Exception {
		SmartConfig applet = new SmartConfig();
		assertLink(applet, Integer.parseInt(wlan.getProperty("FREQ")) > 4000);
		assertEquals("", applet.getNetworkParameter("channel", wlan.getProperty("DEVICE")));
	}

	@Test
	public void linuxReadsTheMtuThroughIfconfigWithNoInterfaceCached() throws Exception {
		assertEquals(mtu(), new SmartConfig().getNetworkParameter("MTU", wlan.getProperty("DEVICE")));
	}

	@Test
	public void windowsReadsTheLink() throws Exception {
		SmartConfig applet = onSystem("Windows 7");
		assertLink(applet, Integer.parseInt(wlan.getProperty("CHANNEL")) > 14);
	}

	@Test
	public void otherSystemsReadNothing() throws Exception {
		SmartConfig applet = onSystem("Mac OS X");
		for (String parameter : PARAMETERS) {
			assertEquals(parameter, "", applet.getNetworkParameter(parameter, wlan.getProperty("DEVICE")));
		}
	}

	/**
	 * Builds the applet while os.name names another system.
	 */
	private static SmartConfig onSystem(String osName) {
		String realName = System.getProperty("os.name");
		System.setProperty("os.name", osName);
		try {
			return new SmartConfig();
		} finally {
			System.setProperty("os.name", realName);
		}
	}

	private static void assertLink(SmartConfig applet, boolean band5GHz) throws Exception {
		String interfaceName = applet.getNetworkParameter("interfaceName", "");
		assertEquals(wlan.getProperty("DEVICE"), interfaceName);
		assertEquals(wlan.getProperty("SSID"), applet.getNetworkParameter("SSID", interfaceName));
		assertEquals(wlan.getProperty("GATEWAY"), applet.getNetworkParameter("gateway", interfaceName));
		assertEquals(mtu(), applet.getNetworkParameter("MTU", interfaceName));
		assertEquals(band5GHz + "", applet.getNetworkParameter("5GHz", interfaceName));
	}

	private static String mtu() throws Exception {
		return NetworkInterface.getByName(wlan.getProperty("DEVICE")).getMTU() + "";
	}

}
