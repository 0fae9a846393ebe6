/**
 * Checked exception the OS network drivers throw, carrying a message.
 */
public class SmartConfigOsServicesException extends Exception{

	private static final long serialVersionUID = 3450921759719956838L;

	public SmartConfigOsServicesException(String message)
	{
		super(message);
	}

}
