import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Wi-Fi device being set up. It reads one round of FirstTimeConfig's datagrams by
 * their lengths, prints the SSID and key that it decoded, and announces its name over mDNS. It
 * checks nothing. Usage: WifiDevice gateway name [encryptionKey]
 */
public class WifiDevice {

	public static void main(String[] args) throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(args[0], FirstTimeConfig.PORT));
		byte[] payload = readRound(socket);
		socket.close();

		int ssidLength = payload[0] & 0xff;
		byte[] key = Arrays.copyOfRange(payload, ssidLength + 2, payload.length);
		if (args.length > 2) {
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(args[2].getBytes(), "AES"));
			key = aes.doFinal(key);
		}
		System.out.println("SSID: " + new String(payload, 1, ssidLength, StandardCharsets.UTF_8));
		System.out.println("Password: " + new String(key, StandardCharsets.UTF_8).replaceAll("\0+$", ""));

		byte[] name = args[1].getBytes(StandardCharsets.UTF_8);
		DatagramSocket announcer = new DatagramSocket();
		announcer.send(new DatagramPacket(name, name.length, InetAddress.getByName("224.0.0.251"), 5353));
		announcer.close();
	}

	/**
	 * Returns the payload of the first whole round that follows a START datagram.
	 */
	private static byte[] readRound(DatagramSocket socket) throws Exception {
		ByteArrayOutputStream payload = null;
		while (true) {
			DatagramPacket packet = new DatagramPacket(new byte[FirstTimeConfig.START], FirstTimeConfig.START);
			socket.receive(packet);
			if (packet.getLength() == FirstTimeConfig.START) {
				payload = new ByteArrayOutputStream();
				continue;
			}
			if (payload == null) {
				continue;
			}
			payload.write(packet.getLength() - FirstTimeConfig.OFFSET);
			byte[] bytes = payload.toByteArray();
			int ssidLength = bytes[0] & 0xff;
			if (bytes.length > ssidLength + 1 && bytes.length == ssidLength + 2 + (bytes[ssidLength + 1] & 0xff)) {
				return bytes;
			}
		}
	}

}
