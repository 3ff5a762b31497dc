/*
 * Sets up the application: after the base setup, installs a LiveURLFormatter and turns on the fake
 * subscription shown in the gallery.
 */
package cyvaren.iconpublishing.motocourse;

import com.sellanix.BaseGPApplication;
import com.sellanix.LiveURLFormatter;

public class GPApplication extends BaseGPApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		urlFormatter = new LiveURLFormatter();
		SHOW_FAKE_SUBSCRIPTION_IN_GALLERY = true;
	}
}
