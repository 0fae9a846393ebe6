import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends the network name and key to a Wi-Fi device being set up, and waits for the device to
 * announce itself over mDNS. The device sees only the lengths of the frames on air, so only the
 * lengths of the datagrams carry the settings.
 */
public class FirstTimeConfig implements Runnable {

	/**
	 * Port of the gateway that the datagrams go to.
	 */
	public static final int PORT = 15000;

	/**
	 * Length of the datagram that starts each round.
	 */
	public static final int START = 600;

	/**
	 * Added to each payload byte to give the length of its datagram.
	 */
	public static final int OFFSET = 100;

	/**
	 * Milliseconds that a run waits for the device's announcement.
	 */
	public static final int TIMEOUT = 30000;

	/**
	 * Milliseconds spent listening for the announcement after each datagram.
	 */
	public static final int DELAY = 5;

	/**
	 * The encryption key that SmartConfig passes when the page gives none: the key goes as it is.
	 */
	private static final byte[] NO_ENCRYPTION = "^^NO-ENC^^".getBytes();

	private static final String MDNS_GROUP = "224.0.0.251";
	private static final int MDNS_PORT = 5353;

	private final FirstTimeConfigListener listener;
	private final String key;
	private final byte[] encryptionKey;
	private final String ip;
	private final String ssid;
	private final String ackString;

	private DatagramSocket transmitSocket;
	private NetworkInterface networkInterface;
	private Thread worker;
	private volatile boolean stopped = false;

	public FirstTimeConfig(FirstTimeConfigListener listener, String key, byte[] encryptionKey, String ip,
			String ssid, String ackString) {
		this.listener = listener;
		this.key = key;
		this.encryptionKey = encryptionKey;
		this.ip = ip;
		this.ssid = ssid;
		this.ackString = ackString;
	}

	public void setTransmitDataGramSocket(DatagramSocket transmitSocket) {
		this.transmitSocket = transmitSocket;
	}

	/**
	 * Sets the interface to listen on for the announcement; null leaves it to the system.
	 */
	public void setNetworkInterface(NetworkInterface networkInterface) {
		this.networkInterface = networkInterface;
	}

	/**
	 * Starts the run in the background and returns.
	 */
	public void transmitSettings() {
		worker = new Thread(this, "FirstTimeConfig");
		worker.start();
	}

	/**
	 * Ends the run. The listener hears no event after this.
	 */
	public void stopTransmitting() throws InterruptedException {
		synchronized (this) {
			stopped = true;
		}
		if (Thread.currentThread() != worker) {
			worker.join();
		}
	}

	/**
	 * Sends rounds until the device announces itself, TIMEOUT passes, a failure or a stop.
	 */
	@Override
	public void run() {
		MulticastSocket announcements = null;
		try {
			int[] round = round();
			InetSocketAddress device = new InetSocketAddress(InetAddress.getByName(ip), PORT);
			announcements = new MulticastSocket(MDNS_PORT);
			announcements.joinGroup(new InetSocketAddress(InetAddress.getByName(MDNS_GROUP), MDNS_PORT),
					networkInterface);
			announcements.setSoTimeout(DELAY);
			byte[] filler = new byte[START];
			byte[] buffer = new byte[9000];
			long deadline = System.currentTimeMillis() + TIMEOUT;
			for (int i = 0; !stopped; i = (i + 1) % round.length) {
				transmitSocket.send(new DatagramPacket(filler, round[i], device));
				if (announced(announcements, buffer)) {
					report(FirstTimeConfigListener.FtcEvent.FTC_SUCCESS, null);
				} else if (System.currentTimeMillis() > deadline) {
					report(FirstTimeConfigListener.FtcEvent.FTC_TIMEOUT, null);
				}
			}
		} catch (Exception e) {
			report(FirstTimeConfigListener.FtcEvent.FTC_ERROR, e);
		} finally {
			transmitSocket.close();
			if (announcements != null) {
				announcements.close();
			}
		}
	}

	/**
	 * Returns the datagram lengths of one round: START, then OFFSET plus each payload byte. The
	 * payload is the SSID, then the key, each after its length.
	 */
	private int[] round() throws Exception {
		byte[] secret = key.getBytes(StandardCharsets.UTF_8);
		if (!Arrays.equals(encryptionKey, NO_ENCRYPTION)) {
			if (encryptionKey.length != 16) {
				throw new InvalidKeyException("The encryption key has " + encryptionKey.length + " bytes, not 16.");
			}
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey, "AES"));
			secret = aes.doFinal(Arrays.copyOf(secret, (secret.length + 15) / 16 * 16));
		}
		byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(name.length);
		payload.writeBytes(name);
		payload.write(secret.length);
		payload.writeBytes(secret);

		byte[] bytes = payload.toByteArray();
		int[] round = new int[bytes.length + 1];
		round[0] = START;
		for (int i = 0; i < bytes.length; i++) {
			round[i + 1] = OFFSET + (bytes[i] & 0xff);
		}
		return round;
	}

	/**
	 * Waits up to DELAY for a datagram, and tells whether it holds ackString.
	 */
	private boolean announced(MulticastSocket announcements, byte[] buffer) throws Exception {
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		try {
			announcements.receive(packet);
		} catch (SocketTimeoutException e) {
			return false;
		}
		return new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).contains(ackString);
	}

	/**
	 * Tells the listener how the run ended, unless it has ended already.
	 */
	private synchronized void report(FirstTimeConfigListener.FtcEvent event, Exception ex) {
		if (!stopped) {
			stopped = true;
			listener.onFirstTimeConfigEvent(event, ex);
		}
	}

}
