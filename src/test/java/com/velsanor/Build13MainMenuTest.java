/*
 * Checks that Build13MainMenu, built from an explicit Intent after AppHost has started the main
 * menu once, maps each of its tab buttons onto a TabHost tab. The test resets the
 * startupTaskExecuting static, waits for threadCalled, then taps the Library, Scrapbook, Internet
 * and Store buttons in turn through tab, which checks the current tag, the tapped button's BRIGHT
 * alpha and the class named by that tab's content Intent.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.sellanix.R;
import com.sellanix.newstorelayout.BaseLibraryView;
import com.sellanix.viewcontrollers.BaseInternetView;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppHost;

/** The Build 13 main menu, started by intent once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class Build13MainMenuTest {

	@Test
	public void startedByIntentItsTabButtonsSwitchBetweenTheScreensItNames() throws Exception {
		AppHost.startMainMenu();
		// Reset after AppHost's start and before the activity is built, so the new instance does
		// not see what that start left in the static.
		Build13MainMenu.startupTaskExecuting = false;
		Build13MainMenu menu = StoreSteps.startByIntent(Build13MainMenu.class);
		assertTrue(AppHost.idleUntil(() -> Build13MainMenu.threadCalled, 20000));
		TabHost tabs = menu.getTabHost();
		assertEquals("Store", tabs.getCurrentTabTag()); // the store is shown first
		assertEquals(1f, menu.findViewById(R.id.store_tab).getAlpha(), 0);

		tab(menu, R.id.library_tab, "Library", BaseLibraryView.class);
		tab(menu, R.id.scrapbook_tab, "Scrapbook", BaseScrapBookViewController.class);
		tab(menu, R.id.online_tab, "Internet", BaseInternetView.class);
		tab(menu, R.id.store_tab, "Store", BaseStoreViewController.class);
		// Internet was tapped just before Store; its button back at DIM shows that a tap dims the
		// button it leaves.
		assertEquals(Build13MainMenu.DIM, menu.findViewById(R.id.online_tab).getAlpha(), 0);
	}

	/** Taps a tab button: its tab is shown, bright, and holds the screen it names. */
	private static void tab(Build13MainMenu menu, int button, String tag, Class<?> screen) {
		menu.findViewById(button).performClick();
		TabHost tabs = menu.getTabHost();
		assertEquals(tag, tabs.getCurrentTabTag());
		assertEquals(Build13MainMenu.BRIGHT, menu.findViewById(button).getAlpha(), 0);
		// Only the component class name of the Intent given to the tab's spec is compared, read
		// through Robolectric's TabHost and TabSpec shadows.
		Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(screen.getName(), content.getComponent().getClassName());
	}
}
