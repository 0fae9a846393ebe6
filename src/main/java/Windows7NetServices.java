/*
 * Answers the network queries on Windows by running netsh commands and scanning their text output
 * line by line. Interface-specific queries track which block or table row the current line belongs
 * to and return on the first match. A failed or matchless run yields an empty string or false, or
 * the string 0 from the IPv6 helper. getInterfaceName also stores the NetworkInterface found by
 * the index read from the IPv6 interface table, and getNetworkInterface returns that field.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;

public class Windows7NetServices implements SmartConfigOsNetServices {

	private NetworkInterface networkInterface = null;

	@Override
	public String getDefaultGateWay(String interfaceName) {

		boolean parsingAllowed = false;

		Process pr = null;
		try {

			String cmd = "netsh interface ip show address";

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				// A line with a quote opens an interface block named by the text between the first
				// two quotes, e.g. Configuration for interface "Wi-Fi" gives Wi-Fi.
				if (line.indexOf("\"") != -1) {
					String[] arr = line.split("\"");
					String localInterfaceName = arr[1].trim();

					if (localInterfaceName.equals(interfaceName)) {
						parsingAllowed = true;
					} else {
						parsingAllowed = false;
					}

					continue;
				}

				if (!parsingAllowed)
					continue;

				// Splitting on colons keeps only the text between the first and second colon as
				// the value.
				String[] arr = line.split(":");
				if (arr.length < 2)
					continue;
				String parameter = arr[0].trim();
				String value = arr[1].trim();

				if (parameter.indexOf("Default Gateway") > -1) {
					return value;
				}
			}
			pr.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pr != null)
				pr.destroy();
		}

		return "";

	}

	@Override
	public String getInterfaceName() {
		String name = "";
		Process pr = null;
		try {

			String cmd = "NETSH WLAN SHOW INTERFACE";

			boolean parsingAllowed = false;

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				String[] arr = line.split(":");

				if (arr.length < 2)
					continue;
				String parameter = arr[0].trim();
				String value = arr[1].trim();

				// If State reads connected after a Name line, that name is returned and its index
				// looked up. If it comes before, the next Name line is returned without storing a
				// NetworkInterface.
				if (parameter.equals("State")) {

					parsingAllowed = value.equals("connected");

					if (parsingAllowed == true && name != "") {
						// getIDX runs a second netsh command, and its result must parse as an
						// integer, otherwise the catch leads to an empty string.
						networkInterface = NetworkInterface.getByIndex(Integer.parseInt(this.getIDX(name)));
						return name;
					}

				}

				if (parameter.equals("Name")) {
					name = value;

					if (parsingAllowed == true) {
						return name;
					}

				}

			}
			pr.waitFor();
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if (pr != null)
				pr.destroy();
		}

		return "";

	}

	@Override
	public String getSSID(String interfaceName) {

		Process pr = null;
		try {

			String cmd = "NETSH WLAN SHOW INTERFACE";

			boolean parsingAllowed = false;

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				String[] arr = line.split(":");

				if (arr.length < 2)
					continue;
				String parameter = arr[0].trim();
				String value = arr[1].trim();

				if (parameter.equals("Name")) {
					parsingAllowed = value.equals(interfaceName);
				}

				// parameter must equal SSID exactly, so a BSSID line in the same block is skipped.
				if (parameter.equals("SSID") && parsingAllowed) {
					return value;
				}

			}
			pr.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pr != null)
				pr.destroy();
		}

		return "";

	}

	@Override
	public boolean get5GHz(String interfaceName) {

		Process pr = null;
		try {

			String cmd = "NETSH WLAN SHOW INTERFACE";

			boolean parsingAllowed = false;

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				String[] arr = line.split(":");

				if (arr.length < 2)
					continue;
				String parameter = arr[0].trim();
				String value = arr[1].trim();

				// Only Channel lines after a Name line equal to interfaceName count; a non-numeric
				// channel throws and the method returns false.
				if (parameter.equals("Name")) {
					parsingAllowed = value.equals(interfaceName);
				}

				// channels above 14 are in the 5 GHz band
				if (parameter.equals("Channel") && parsingAllowed && Integer.parseInt(value) > 14) {
					return true;
				}

			}
			pr.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pr != null)
				pr.destroy();
		}

		return false;

	}

	@Override
	public String getMTU(String interfaceName) {

		Process pr = null;
		try {

			String cmd = "netsh interface ipv4 show interface";

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				// A row whose state reads disconnected also contains connected, so the name after
				// it is compared the same way.
				int connectedIndex = line.indexOf("connected");

				if (connectedIndex != -1) {

					String parsedInterfaceName = line.substring(connectedIndex + "connected".length()).trim();

					if (parsedInterfaceName.equals(interfaceName)) {
						// Leading whitespace gives an empty first token: "  11  25  1500
						// connected  Wi-Fi" splits into "", 11, 25, 1500, connected, Wi-Fi, and
						// index 3 is returned.
						String[] arr = line.split("[\t ]+");
						if (arr.length < 4)
							continue;
						return arr[3];
					}

				}

			}
			pr.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pr != null)
				pr.destroy();
		}

		// ipv4 did not find it, try ipv6:

		return getIPV6Param(interfaceName, "MTU");

	}

	public String getIDX(String interfaceName) {

		return getIPV6Param(interfaceName, "idx");

	}

	/**
	 * Parses the IPv6 interface table the same way getMTU parses the IPv4 one, returning token 3
	 * for MTU or token 1 for idx. It returns the string 0 when no row matches, which
	 * getInterfaceName then parses as index 0.
	 */
	private String getIPV6Param(String interfaceName, String param) {
		Process pr = null;
		try {
			String cmd = "netsh interface ipv6 show interface";

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				int connectedIndex = line.indexOf("connected");

				if (connectedIndex != -1) {

					String parsedInterfaceName = line.substring(connectedIndex + "connected".length()).trim();

					if (parsedInterfaceName.equals(interfaceName)) {
						String[] arr = line.split("[\t ]+");
						if (arr.length < 4)
							continue;

						if (param.equals("MTU")) {
							return arr[3];
						} else if (param.equals("idx")) {
							return arr[1];
						}

					}

				}

			}
			pr.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pr != null)
				pr.destroy();
		}

		return "0";

	}

	@Override
	public NetworkInterface getNetworkInterface() throws SmartConfigOsServicesException {

		return this.networkInterface;

	}
}
