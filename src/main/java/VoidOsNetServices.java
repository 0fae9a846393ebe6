/*
 * Fallback driver used when os.name matches neither Windows nor Linux. Every string or boolean
 * query throws SmartConfigOsServicesException, which getNetworkParameter catches, so the page
 * receives an empty string.
 */
import java.net.NetworkInterface;

public class VoidOsNetServices implements SmartConfigOsNetServices{

	@Override
	public String getDefaultGateWay(String interfaceName)
			throws SmartConfigOsServicesException {		
		throw new SmartConfigOsServicesException("getDefaultGateWay() is not implemented for your OS.");
	}

	@Override
	public String getInterfaceName() throws SmartConfigOsServicesException {
		throw new SmartConfigOsServicesException("getInterfaceName() is not implemented for your OS.");
	}

	@Override
	public String getSSID(String interfaceName)
			throws SmartConfigOsServicesException {
		throw new SmartConfigOsServicesException("getSSID() is not implemented for your OS.");
	}

	@Override
	public boolean get5GHz(String interfaceName)
			throws SmartConfigOsServicesException {		
		throw new SmartConfigOsServicesException("get5GHz() is not implemented for your OS.");
	}

	@Override
	public String getMTU(String interfaceName)
			throws SmartConfigOsServicesException {
		throw new SmartConfigOsServicesException("getMTU() is not implemented for your OS.");
	}
	
	public String getIDX(String interfaceName)
			throws SmartConfigOsServicesException {
		
		throw new SmartConfigOsServicesException("getIDX() is not implemented for your OS.");
		
	}

	@Override
	public NetworkInterface getNetworkInterface()
			throws SmartConfigOsServicesException {	
		// Returning null instead of throwing lets startTransmitting fall back to default routing;
		// an exception there would reach the page as FTC_ERROR.
		return null;
	} 
	
}
