/*
 * Per-OS queries SmartConfig relies on: connected interface name, SSID, gateway, band, MTU and the
 * NetworkInterface. An implementation throws SmartConfigOsServicesException when it cannot answer
 * a query.
 */
import java.net.NetworkInterface;

public interface SmartConfigOsNetServices {
	
	public String getInterfaceName() throws SmartConfigOsServicesException ;
	public String getSSID(String interfaceName) throws SmartConfigOsServicesException ;
	public String getDefaultGateWay(String interfaceName) throws SmartConfigOsServicesException ;
	public boolean get5GHz(String interfaceName) throws SmartConfigOsServicesException ;
	public String getMTU(String interfaceName) throws SmartConfigOsServicesException ;
	public NetworkInterface getNetworkInterface() throws SmartConfigOsServicesException ;
	
}
