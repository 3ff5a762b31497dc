/*
 * Starts MainMenu through AppHost and checks what its start sets up: the loaded library and reader
 * manager, the four tab specs, the splash gone after the Robolectric clock moves 4000 ms,
 * receivers registered as not exported, the Scrapbook switch, the about dialog and the AppRate
 * prompt. The main looper is advanced with StoreSteps.clock before any check that depends on
 * delayed work, and the test that turns SCRAPBOOK_ENABLED off puts it back in finally because
 * statics are shared between tests.
 */
package cyvaren.iconpublishing.motocourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import apprate.AppRate;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.dialogs.SupportDialog;
import com.velsanor.StoreSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;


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
		StoreSteps.clock(4000);
		View splash = menu.findViewById(R.id.splashContainer);
		// A layout without the splash container also passes.
		assertTrue(splash == null || splash.getVisibility() != View.VISIBLE);
		// The menu's and the store's receivers take only this app's own broadcasts.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// The flag is tested as a bit of flags, so other flags set alongside it do not matter.
			assertTrue(receiver.toString(), (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
		}
	}

	@Test
	public void withTheScrapbookDisabledTheMenuHasNoScrapbookTab() throws Exception {
		AppHost.startMainMenu();
		// A recreated MainMenu with the data loaded runs setupTabs again with the setting off.
		BaseGPApplication.SCRAPBOOK_ENABLED = false;
		try {
			// Built directly after the first start has loaded the data, so this instance's tab
			// setup reads the switch while it is off.
			MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
			AppHost.idleUntil(() -> MainMenu.threadCalled, 20000);
			TabHost tabs = menu.getTabHost();
			assertNull(shadowOf(tabs).getSpecByTag("Scrapbook"));
			assertNotNull(shadowOf(tabs).getSpecByTag("Internet"));
			// With Scrapbook gone the tabs run Store, Library, Internet, so Internet sits at index
			// 2.
			assertEquals(2, MainMenu.internetpos);
		} finally {
			BaseGPApplication.SCRAPBOOK_ENABLED = true;
		}
	}

	@Test
	public void aboutButtonOpensTheAboutDialogAndDoneClosesIt() throws Exception {
		MainMenu menu = AppHost.startMainMenu().get();
		StoreSteps.clock(4000);
		// The first launch is below the rate-me thresholds, so no prompt stands in the way.
		assertNull(ShadowDialog.getLatestDialog());
		View about = menu.findViewById(R.id.aboutbtn);
		assertTrue(((View) about.getParent()).getVisibility() == View.VISIBLE);
		about.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SupportDialog);
		assertTrue(dialog.isShowing());
		assertEquals("Motocourse", ((TextView) dialog.findViewById(R.id.appname)).getText().toString());
		// A second click while it shows opens no other dialog.
		about.performClick();
		// Still the same dialog object: the second click reused it or did nothing.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
		dialog.findViewById(R.id.done).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateMePromptShowsOnceTheThresholdsAreReachedAndNoThanksEndsIt() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppRate.PREFS_NAME, Context.MODE_PRIVATE);
		// Four launches so far, the first four days ago: this start is the fifth.
		prefs.edit().putLong(AppRate.PREF_LAUNCH_COUNT, 4)
				.putLong(AppRate.PREF_FIRST_LAUNCH, System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
		MainMenu menu = AppHost.startMainMenu().get();
		StoreSteps.clock(4000);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
		// The prompt shows the very view held by the menu's AppRate object.
		assertTrue(prompt.findViewById(R.id.ratethisapp) == menu.apprate.view.findViewById(R.id.ratethisapp));
		prompt.findViewById(R.id.nothanks).performClick();
		assertFalse(prompt.isShowing());
		assertTrue(prefs.getBoolean(AppRate.PREF_DONT_SHOW_AGAIN, false));
	}
}
