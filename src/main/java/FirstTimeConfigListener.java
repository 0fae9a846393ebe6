/**
 * Callback for the outcome of a configuration run: success, error or timeout.
 */
public interface FirstTimeConfigListener {
	public enum FtcEvent {
		FTC_SUCCESS, FTC_ERROR, FTC_TIMEOUT
	}

	public void onFirstTimeConfigEvent(FtcEvent event, Exception ex);
}
