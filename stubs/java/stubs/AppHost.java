/*
 * HOST (test scope, not shipped): does the Android host's part, with Robolectric as the device, for the
 * start command (StartApp) and the tests. It starts the content-server stand-in on a free loopback port,
 * points the app's settings at it (the preferences SettingsHelper reads), registers the billing stand-in,
 * starts the launcher Activity MainMenu as a fresh process would, and runs the main looper until
 * MainMenu's startup task has loaded the data and set up the tabs.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sellanix.BaseGPApplication;

import cyvaren.iconpublishing.motocourse.MainMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class AppHost {

	private static ContentServer server;
	/** The device (Robolectric's application of one test) the server's state belongs to. */
	private static Application serverDevice;

	private AppHost() {
	}

	/**
	 * The content-server stand-in on a free loopback port. Each test is a new device under Robolectric,
	 * so each gets a server of its own, whose recorded state (downloads notified) starts empty.
	 */
	public static synchronized ContentServer server() throws IOException {
		if (server == null || serverDevice != RuntimeEnvironment.getApplication()) {
			if (server != null) {
				server.stop();
			}
			server = new ContentServer(new File("stubs/data"));
			server.start(0);
			serverDevice = RuntimeEnvironment.getApplication();
		}
		return server;
	}

	/** Points the app at the stand-ins, as a user's settings would. */
	public static void pointAppAtStandIns(BillingServiceStandIn billing) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		String url = server().getURL();
		SharedPreferences.Editor prefs = app.getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0).edit();
		prefs.putString("server", url).putString("content_server", url).putString("published_server", url)
				.putString("publication", "1").commit();
		shadowOf(app).setComponentNameAndServiceForBindService(BillingServiceStandIn.COMPONENT, billing);
	}

	/** Starts MainMenu as the launcher does in a new process, and waits until its startup task is done. */
	public static ActivityController<MainMenu> startMainMenu() throws IOException {
		return startMainMenu(new BillingServiceStandIn());
	}

	public static ActivityController<MainMenu> startMainMenu(BillingServiceStandIn billing) throws IOException {
		pointAppAtStandIns(billing);
		// A new process starts with no library and no startup task (the statics of the one before).
		BaseGPApplication.library = null;
		MainMenu.startupTaskExecuting = false;
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		idleUntil(() -> MainMenu.threadCalled, 20000);
		return controller;
	}

	/** Starts the Activity of a MainMenu tab, as the host's LocalActivityManager does for the tab shown. */
	public static <T extends Activity> ActivityController<T> openTab(MainMenu menu, String tag, Class<T> type) {
		Intent intent = shadowOf(shadowOf(menu.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs the main looper (and lets background tasks work) until the condition holds or the time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
