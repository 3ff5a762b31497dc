package Helpers;

import com.sellanix.BaseGPApplication;
import com.sellanix.network.Connectivity;

/**
 * com.sellanix.network.Connectivity on the application context.
 */
public class ConnectivityHelper {

	public static boolean isConnected() {
		return Connectivity.isConnected(BaseGPApplication.getAppContext());
	}

	/**
	 * True when any network that can carry a download is connected.
	 */
	public static boolean checkCanDownload() {
		return Connectivity.isConnected(BaseGPApplication.getAppContext());
	}

	/**
	 * True when the only connection is mobile data, so the user is asked before a download.
	 */
	public static boolean ifJustOn3g() {
		return Connectivity.isConnectedMobile(BaseGPApplication.getAppContext());
	}
}
