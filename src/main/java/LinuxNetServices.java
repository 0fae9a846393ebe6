/*
 * Answers the network queries for Linux by running nm-tool, or ifconfig for the MTU, and scanning
 * the text output line by line. Each scan tracks which device block the current line belongs to.
 * Each query starts a new process and returns on the first matching line. It returns an empty
 * string or false when nothing matches or anything throws, and the process is destroyed in every
 * case. getInterfaceName also stores the matched NetworkInterface, which getNetworkInterface and
 * getMTU read, so those two depend on getInterfaceName having run first.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;

public class LinuxNetServices implements SmartConfigOsNetServices {

	/**
	 * Set only by getInterfaceName when it finds a connected wlan device; until then
	 * getNetworkInterface returns null and getMTU falls back to ifconfig.
	 */
	private NetworkInterface networkInterface = null;

	@Override
	public String getInterfaceName() {
		Process pr = null;
		try {
			String cmd = "nm-tool";
			String currentInterfaceName = "";
			boolean isDeviceWlan = false;

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				// A "- Device: " line opens a new device block, and only names starting with wlan
				// count. The name is the third space-split token, e.g. "- Device: wlan0 ..."
				// splits into "-", "Device:", "wlan0".
				if (line.indexOf("- Device: ") == 0) {
					if (line.indexOf("- Device: wlan") == 0) {
						isDeviceWlan = true;
					} else {
						isDeviceWlan = false;
					}
					String[] arr = line.split(" ");
					if (arr.length < 3)
						continue;
					currentInterfaceName = arr[2];
				}

				if (line.indexOf("  State:") == 0) {
					// Splitting on runs of spaces turns "  State: connected" into "", "State:",
					// "connected", so the state word sits at index 2.
					String[] arr = line.split(" +");
					if (arr.length < 3)
						continue;
					if (isDeviceWlan && arr[2].equals("connected")) {
						networkInterface = NetworkInterface.getByName(currentInterfaceName);
						return networkInterface.getDisplayName();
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
			String cmd = "nm-tool";
			String currentInterfaceName = "";
			boolean isCorrectDevice = false;

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				if (line.indexOf("- Device: wlan") == 0) {
					String[] arr = line.split(" ");
					if (arr.length < 3)
						continue;
					currentInterfaceName = arr[2];

					if (currentInterfaceName.equals(interfaceName)) {
						isCorrectDevice = true;
					} else {
						isCorrectDevice = false;
					}

				}

				// Within the requested device, the first line starting with four spaces and an
				// asterisk gives the SSID as the text from index 5 up to the first colon, so "
				// *Home: Infra" yields "Home".
				if (line.indexOf("    *") == 0 && isCorrectDevice) {
					return line.substring(5, line.indexOf(":"));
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
	public String getDefaultGateWay(String interfaceName) {

		Process pr = null;
		try {
			String cmd = "nm-tool";
			String currentInterfaceName = "";
			boolean isCorrectDevice = false;

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				if (line.indexOf("- Device: wlan") == 0) {
					String[] arr = line.split(" ");
					if (arr.length < 3)
						continue;
					currentInterfaceName = arr[2];

					if (currentInterfaceName.equals(interfaceName)) {
						isCorrectDevice = true;
					} else {
						isCorrectDevice = false;
					}

				}

				if (line.indexOf("    Gateway:") == 0 && isCorrectDevice) {
					return line.substring(12).trim();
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
			String cmd = "nm-tool";
			String currentInterfaceName = "";
			boolean isCorrectDevice = false;

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				if (line.indexOf("- Device: wlan") == 0) {
					String[] arr = line.split(" ");
					if (arr.length < 3)
						continue;
					currentInterfaceName = arr[2];

					if (currentInterfaceName.equals(interfaceName)) {
						isCorrectDevice = true;
					} else {
						isCorrectDevice = false;
					}

				}

				String[] arr = line.split(" ");
				if (line.indexOf("    *") == 0 && isCorrectDevice) {
					System.out.println("freq:, " + arr[16]);

					// Only the device's first starred line decides. Its token at index 16 is
					// parsed as an integer, and above 4000 gives true, so 5180 gives true and 2437
					// false. A short line or a non-number throws and ends in false through the
					// catch.
					if (Integer.parseInt(arr[16]) > 4000) {
						return true;
					} else {
						return false;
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

		return false;

	}

	@Override
	public NetworkInterface getNetworkInterface() {
		return this.networkInterface;
	}

	@Override
	public String getMTU(String interfaceName) {

		Process pr = null;
		try {

			// Once getInterfaceName has cached an interface, its MTU is returned whatever
			// interfaceName is passed.
			if (this.networkInterface != null) {
				return this.networkInterface.getMTU() + "";
			}

			String cmd = "ifconfig";
			boolean isCorrectDevice = false;

			Runtime run = Runtime.getRuntime();
			pr = run.exec(cmd);

			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {

				// An unindented line starts a new ifconfig block; the block is selected when that
				// line begins with interfaceName, a prefix test.
				if (line.length() > 0 && line.charAt(0) != ' ') {
					isCorrectDevice = (line.indexOf(interfaceName) == 0);
				}

				if (isCorrectDevice) {
					String[] arr = line.split(" ");
					if (arr.length > 15 && arr[15].indexOf("MTU") != -1)
					{
						// Token 15 holding MTU is read from its fifth character on, so "MTU:1500"
						// yields "1500".
						return arr[15].substring(4).trim();
					} else {
						for (int i = 0; i < arr.length; i++) {
							System.out.println(i + ", " + arr[i]);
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

		return "";

	}

	public String getIDX(String interfaceName) {
		return "";
	}

}
