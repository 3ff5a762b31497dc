package cyvaren.iconpublishing.motocourse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void startLoadsDataShowsTheFourTabsAndHidesTheSplash() throws Exception {
		MainMenu menu = AppHost.startMainMenu().get();
		assertNotNull(BaseGPApplication.getLibrary());
		assertNotNull(BaseGPApplication.readerManager);
		TabHost tabs = menu.getTabHost();
		for (String tag : new String[] {"Store", "Library", "Scrapbook", "Internet"}) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View splash = menu.findViewById(R.id.splashContainer);
		assertTrue(splash == null || splash.getVisibility() != View.VISIBLE);
	}
}
