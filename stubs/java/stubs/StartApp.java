/*
 * LAUNCHER (test scope, not shipped): the README's start command. With Robolectric as the device it
 * does the host's part and no more: AppHost starts the content-server stand-in on a free loopback
 * port, points the app at it and starts GPApplication and MainMenu; the Store tab is opened as the
 * tab host does; then it prints what the window shows (the tabs, the store's issue list and the
 * selected issue) and writes PNGs of the main menu's and the store's windows to target/.
 * Run: mvn -q test-compile exec:exec@start
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sellanix.R;

import cyvaren.iconpublishing.motocourse.MainMenu;
import cyvaren.iconpublishing.motocourse.StoreView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		System.out.println("Content server stand-in: " + AppHost.server().getURL());
		MainMenu menu = AppHost.startMainMenu().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		TabHost tabs = menu.getTabHost();
		StringBuilder tabNames = new StringBuilder();
		for (String tag : new String[] {"Store", "Library", "Scrapbook", "Internet"}) {
			if (shadowOf(tabs).getSpecByTag(tag) != null) {
				tabNames.append('[').append(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel()).append("] ");
			}
		}
		System.out.println("Tabs: " + tabNames.toString().trim());
		View splash = menu.findViewById(R.id.splashContainer);
		System.out.println("Splash shown: " + (splash != null && splash.isShown()));

		StoreView store = AppHost.openTab(menu, "Store", StoreView.class).get();
		TextView title = (TextView) store.findViewById(R.id.latesttitle);
		AppHost.idleUntil(() -> title.getText().length() > 0, 30000);
		WebView scroller = (WebView) store.findViewById(R.id.newmygallery);
		ShadowWebView.LoadDataWithBaseURL page = scroller == null ? null : shadowOf(scroller).getLastLoadDataWithBaseURL();
		System.out.println("Store issue list: " + (page == null ? "(none)" : shownText(page.data)));
		System.out.println("Selected issue: " + title.getText() + " - "
				+ ((TextView) store.findViewById(R.id.latesttext)).getText());
		writePng(menu, "target/mainmenu.png");
		writePng(store, "target/store.png");
		System.out.println("Wrote target/mainmenu.png and target/store.png");
	}

	/** The text a page shows: its markup, scripts and styles taken away. */
	private static String shownText(String html) {
		return html.replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " | ")
				.replaceAll("\\s+", " ").replaceAll("( \\|)+", " |").replaceAll("^[ |]+|[ |]+$", "");
	}

	private static void writePng(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
