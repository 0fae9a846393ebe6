/*
 * Loads SmartConfig against a recording page window and sends settings through it. Before each
 * test, a fresh applet gets a Page through JSObject.setWindow and is painted once; the interface
 * name and gateway are then read. A test may start WifiDevice as a child JVM listening at the
 * gateway, and it reads the outcome from the calls that the applet makes on the page. Every test
 * ends with stopTransmitting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import netscape.javascript.JSObject;

/**
 * Loads SmartConfig as a page does and sends the settings through it.
 */
public class SmartConfigTest {

	/**
	 * Sixteen ASCII characters give the 16-byte key that FirstTimeConfig.round accepts.
	 */
	private static final String KEY = "0123456789abcdef";

	/**
	 * The page window: records each call that the applet makes.
	 */
	private static class Page extends JSObject {

		/**
		 * A blocking queue lets event() wait for calls made from the transmitting thread; each
		 * call is recorded as the name plus its first argument, such as "onSmartConfigConnect
		 * FTC_SUCCESS".
		 */
		final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		@Override
		public Object call(String methodName, Object... args) {
			calls.add(args.length == 0 ? methodName : methodName + " " + args[0]);
			return null;
		}

	}

	private SmartConfig applet;
	private Page page;
	private String interfaceName;
	private String gateway;

	@Before
	public void load() {
		applet = new SmartConfig();
		page = new Page();
		// The window must be set before paint, because onAppletLoad is expected from paint.
		JSObject.setWindow(applet, page);
		applet.paint(null);
		interfaceName = applet.getNetworkParameter("interfaceName", "");
		gateway = applet.getNetworkParameter("gateway", interfaceName);
	}

	@After
	public void stop() {
		applet.stopTransmitting();
	}

	@Test
	public void paintsCallOnAppletLoadOnce() {
		// A second paint must add no further call.
		applet.paint(null);
		assertEquals(Arrays.asList("onAppletLoad"), Arrays.asList(page.calls.toArray()));
	}

	@Test
	public void deviceDecodesTheEncryptedSettings() throws Exception {
		Process device = startDevice("Device-1", KEY);
		// The arguments are the interface, SSID, gateway, password, encryption key and ackString;
		// the ackString matches the name the device announces.
		applet.startTransmitting(interfaceName, "HomeNetwork", gateway, "s3cret", KEY, "Device-1");
		assertEquals("onSmartConfigConnect FTC_SUCCESS", event());
		assertEquals("SSID: HomeNetwork\nPassword: s3cret\n", output(device));
	}

	@Test
	public void nullPasswordAndKeySendThePlaceholdersUnencrypted() throws Exception {
		// Started without a key, so the device decrypts nothing.
		Process device = startDevice("Device-2");
		applet.startTransmitting("", "HomeNetwork", gateway, null, null, "Device-2");
		assertEquals("onSmartConfigConnect FTC_SUCCESS", event());
		assertEquals("SSID: HomeNetwork\nPassword: ^^No-KEY^^\n", output(device));
	}

	@Test
	public void noDeviceTimesOut() throws Exception {
		// No device is running, so no announcement comes and the timeout event follows after
		// FirstTimeConfig.TIMEOUT.
		applet.startTransmitting("", "HomeNetwork", gateway, "s3cret", KEY, "Device-3");
		assertEquals("onSmartConfigConnect FTC_TIMEOUT", event());
	}

	@Test
	public void keyOfOtherLengthThan16BytesFails() throws Exception {
		// A 24-byte key makes round throw InvalidKeyException, which is reported as an error.
		applet.startTransmitting("", "HomeNetwork", gateway, "s3cret", KEY + "01234567", "Device-4");
		assertEquals("onSmartConfigConnect FTC_ERROR", event());
	}

	@Test
	public void stopEndsTheTransmission() throws Exception {
		// Expects stopTransmitting to return quietly when nothing has been started.
		applet.stopTransmitting();
		DatagramPacket packet = new DatagramPacket(new byte[FirstTimeConfig.START], FirstTimeConfig.START);
		try (DatagramSocket before = new DatagramSocket(new InetSocketAddress(gateway, FirstTimeConfig.PORT))) {
			applet.startTransmitting("", "HomeNetwork", gateway, "s3cret", KEY, "Device-5");
			// Blocks until the first datagram arrives, which shows the run is sending.
			before.receive(packet);
			applet.stopTransmitting();
		}
		// Bound only after the first socket closes, because both use the same address and port.
		try (DatagramSocket after = new DatagramSocket(new InetSocketAddress(gateway, FirstTimeConfig.PORT))) {
			after.setSoTimeout(500);
			after.receive(packet);
			fail("A datagram reached the gateway after stopTransmitting.");
		} catch (SocketTimeoutException expected) {
		}
		// Only onAppletLoad is recorded, so stopping produced no event.
		assertEquals(Arrays.asList("onAppletLoad"), Arrays.asList(page.calls.toArray()));
	}

	/**
	 * Starts WifiDevice in the network that this test runs in.
	 */
	private Process startDevice(String... args) throws Exception {
		// The child JVM uses the same java binary and class path; its arguments are gateway, name
		// and an optional key.
		String[] command = { System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "WifiDevice", gateway };
		ProcessBuilder builder = new ProcessBuilder(concat(command, args));
		return builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	private static String[] concat(String[] first, String[] second) {
		String[] all = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	/**
	 * Returns what the device printed once it has ended.
	 */
	private static String output(Process device) throws Exception {
		// Fails if the device has not exited within 10 seconds.
		assertTrue(device.waitFor(10, TimeUnit.SECONDS));
		return new String(device.getInputStream().readAllBytes());
	}

	/**
	 * Returns the next call of the page after onAppletLoad.
	 */
	private String event() throws Exception {
		assertEquals("onAppletLoad", page.calls.take());
		// Returns null if no event comes within the timeout plus 10 seconds, so the caller's
		// assertEquals fails.
		return page.calls.poll(FirstTimeConfig.TIMEOUT + 10000, TimeUnit.MILLISECONDS);
	}

}
