/*
 * Checks the Wi-Fi link values that SmartConfig.getNetworkParameter returns against a properties
 * file loaded once before the tests. The Linux tests use the real os.name, while the Windows and
 * other-system tests swap os.name only while the applet is built, so they rely on the applet
 * picking its system at construction. Expected MTUs come from NetworkInterface for the same
 * device. One test uses the ip tool to crowd a second adapter with addresses and a default route,
 * and then removes them.
 */
import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads the Wi-Fi link of wlan.conf through SmartConfig, as a page does, on each system.
 */
public class NetworkParameterTest {

	/**
	 * Shared by every test; the keys read are DEVICE, SSID, GATEWAY, FREQ and CHANNEL.
	 */
	private static final Properties wlan = new Properties();
	private static final String[] PARAMETERS = { "interfaceName", "SSID", "gateway", "MTU", "5GHz" };

	@BeforeClass
	public static void readWlanConf() throws Exception {
		// When WLAN_CONF is unset, the path is resolved against the working directory.
		String file = System.getenv("WLAN_CONF");
		try (Reader reader = new FileReader(file == null ? "stubs/wlan.conf" : file)) {
			wlan.load(reader);
		}
	}

	@Test
	public void linuxReadsTheLink() throws Exception {
		SmartConfig applet = new SmartConfig();
		// A FREQ above 4000 is expected to make the applet report the 5GHz flag as true.
		assertLink(applet, Integer.parseInt(wlan.getProperty("FREQ")) > 4000);
		// A parameter name outside the known set is expected to yield an empty string.
		assertEquals("", applet.getNetworkParameter("channel", wlan.getProperty("DEVICE")));
	}

	@Test
	public void linuxReadsTheMtuThroughIfconfigWithNoInterfaceCached() throws Exception {
		// A fresh applet is used, and interfaceName is never asked first, so the MTU must be found
		// from the device name alone.
		assertEquals(mtu(), new SmartConfig().getNetworkParameter("MTU", wlan.getProperty("DEVICE")));
	}

	/**
	 * A wired adapter listed before the Wi-Fi one, with a gateway of its own and more addresses than
	 * a pipe holds.
	 */
	@Test(timeout = 30000)
	public void readsTheWifiLinkPastABusyWiredAdapter() throws Exception {
		StringBuilder commands = new StringBuilder();
		for (int i = 0; i < 2000; i++) {
			// Each of the 2000 addresses is unique: i / 250 gives the third octet 0 to 7, and i %
			// 250 + 1 gives the fourth octet 1 to 250, so i = 251 gives 10.0.1.2.
			commands.append("addr add 10.0." + i / 250 + "." + (i % 250 + 1) + "/32 dev ap0\n");
		}
		// A second default route on ap0 must not replace the expected Wi-Fi gateway.
		ip(commands + "route add default via 192.0.2.1 dev ap0 onlink metric 100\n");
		try {
			String device = wlan.getProperty("DEVICE");
			assertEquals(wlan.getProperty("GATEWAY"), new SmartConfig().getNetworkParameter("gateway", device));
			assertEquals(mtu(), new SmartConfig().getNetworkParameter("MTU", device));
			assertEquals(wlan.getProperty("GATEWAY"), onSystem("Windows 7").getNetworkParameter("gateway", device));
		} finally {
			// Runs even when an assertion fails, so later tests see ap0 empty again.
			ip("route del default dev ap0\naddr flush dev ap0\n");
		}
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
			// The parameter name is the assertion message, so a failure names which parameter
			// returned text.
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
			// os.name is JVM-wide, so it is restored even if the constructor throws.
			System.setProperty("os.name", realName);
		}
	}

	private static void assertLink(SmartConfig applet, boolean band5GHz) throws Exception {
		String interfaceName = applet.getNetworkParameter("interfaceName", "");
		assertEquals(wlan.getProperty("DEVICE"), interfaceName);
		assertEquals(wlan.getProperty("SSID"), applet.getNetworkParameter("SSID", interfaceName));
		assertEquals(wlan.getProperty("GATEWAY"), applet.getNetworkParameter("gateway", interfaceName));
		assertEquals(mtu(), applet.getNetworkParameter("MTU", interfaceName));
		// Concatenation turns the boolean into "true" or "false".
		assertEquals(band5GHz + "", applet.getNetworkParameter("5GHz", interfaceName));
	}

	/**
	 * Runs ip commands in the namespace of the tests.
	 */
	private static void ip(String commands) throws Exception {
		// "-batch -" makes ip read commands from its standard input.
		Process ip = new ProcessBuilder("ip", "-batch", "-").redirectOutput(ProcessBuilder.Redirect.INHERIT)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Closing the writer ends ip's input; without it, waitFor would block.
		try (Writer writer = new OutputStreamWriter(ip.getOutputStream())) {
			writer.write(commands);
		}
		assertEquals(0, ip.waitFor());
	}

	private static String mtu() throws Exception {
		// The MTU is compared as a decimal string.
		return NetworkInterface.getByName(wlan.getProperty("DEVICE")).getMTU() + "";
	}

}
