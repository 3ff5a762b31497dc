package cyvaren.iconpublishing.motocourse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.billing.google.GoogleSubscriberPanel;
import com.sellanix.R;
import com.sellanix.dialogs.SupportDialog;
import com.sellanix.newstorelayout.BaseLibraryView;
import com.sellanix.viewcontrollers.BaseInternetView;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.velsanor.StoreSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AppHost;

/**
 * The screens within three touches of the start, on a phone of 360 by 740 dp: each control shown has
 * a size and lies on the screen, and each step is a touch on the screen that reaches its control.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

	/** The store's, library's and reader's statics outlive a test (one JVM): none is carried into or out of this one. */
	@Before
	@After
	public void newProcess() {
		StoreSteps.clearReaderStatics();
		BaseStoreViewController.frontCoverList.clear();
		BaseStoreViewController.DrawWindowThreadExecuting = false;
		BaseScrapBookViewController.StoreThreadExecuting = false;
	}

	@Test
	public void everyScreenFromTheStartFitsAndItsControlsAreReachedByTouch() throws Exception {
		MainMenu menu = AppHost.startMainMenu().get();
		StoreSteps.clock(4000); // the splash goes
		fits(menu);
		dialogFitsAndCloses(menu, R.id.aboutbtn, SupportDialog.class, R.id.done);

		// the tab bar's part is the host's: Robolectric's TabHost draws no tabs
		menu.getTabHost().setCurrentTabByTag("Store");
		StoreView store = AppHost.openTab(menu, "Store", StoreView.class).get();
		StoreSteps.waitForScroller(store);
		StoreSteps.choose(store, 101);
		fits(store);
		dialogFitsAndCloses(store, R.id.subscribebuttonB13, GoogleSubscriberPanel.class, R.id.google_done);

		touch(store, R.id.downloadbuttonB13);
		assertTrue(AppHost.idleUntil(() -> store.findViewById(R.id.viewbuttonB13).isShown(), 20000));
		fits(store);
		touch(store, R.id.viewbuttonB13);
		BasePageViewController reader = StoreSteps.buildReader(StoreSteps.startedReader(store)).get();
		StoreSteps.idle(300);
		fits(reader);
		touch(reader, reader.bookmarkButtonHolder.findViewById(R.id.button));
		StoreSteps.idle(500);
		fits(reader);

		menu.getTabHost().setCurrentTabByTag("Library");
		BaseLibraryView library = AppHost.openTab(menu, "Library", BaseLibraryView.class).get();
		assertTrue(AppHost.idleUntil(() -> BaseStoreViewController.frontCoverList.size() == 1
				&& BaseStoreViewController.frontCoverList.get(0).view != null, 10000));
		fits(library);
		touch(library, BaseStoreViewController.frontCoverList.get(0).view.deleteButton);
		assertNotNull(ShadowDialog.getLatestDialog());
		fits(ShadowDialog.getLatestDialog());

		menu.getTabHost().setCurrentTabByTag("Scrapbook");
		fits(AppHost.openTab(menu, "Scrapbook", BaseScrapBookViewController.class).get());
		menu.getTabHost().setCurrentTabByTag("Internet");
		fits(AppHost.openTab(menu, "Internet", BaseInternetView.class).get());
	}

	// ---- helpers

	/** A touch on the button opens the dialog, which fits; a touch on its close button closes it. */
	private static void dialogFitsAndCloses(Activity screen, int button, Class<? extends Dialog> type, int close) {
		touch(screen, button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(type.isInstance(dialog));
		fits(dialog);
		touch(dialog, close);
		assertFalse(dialog.isShowing());
	}

	private static void fits(Activity screen) {
		fits(screen.getWindow().getDecorView());
	}

	private static void fits(Dialog dialog) {
		assertTrue(dialog.isShowing());
		fits(dialog.getWindow().getDecorView());
	}

	private static void fits(View root) {
		root.requestLayout();
		StoreSteps.idle(50);
		check(root, root, false);
	}

	/**
	 * Each control shown (a clickable view, a text with words) has a size, and outside scrolling views
	 * it lies within the screen. WebViews are left out, as Robolectric gives them no size.
	 */
	private static void check(View v, View root, boolean scrolled) {
		if (!v.isShown() || v instanceof WebView) {
			return;
		}
		// an empty list is no control
		boolean control = (v.isClickable() && !(v instanceof AbsListView && ((AbsListView) v).getChildCount() == 0))
				|| (v instanceof TextView && ((TextView) v).getText().length() > 0);
		if (control) {
			String name = name(v);
			assertTrue(name + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			assertTrue(name + " is off the screen at " + at[0] + "," + at[1], scrolled || (at[0] >= 0 && at[1] >= 0
					&& at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight()));
		}
		if (v instanceof ViewGroup) {
			boolean scrolls = scrolled || v instanceof AbsListView || v instanceof ScrollView || v instanceof HorizontalScrollView
					|| v instanceof DirectionalViewPager;
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(((ViewGroup) v).getChildAt(i), root, scrolls);
			}
		}
	}

	private static void touch(Activity screen, int id) {
		touch(screen, screen.findViewById(id));
	}

	private static void touch(Dialog dialog, int id) {
		touch(dialog.getWindow().getDecorView(), dialog.findViewById(id));
	}

	private static void touch(Activity screen, View control) {
		touch(screen.getWindow().getDecorView(), control);
	}

	/** A tap on the screen at the control's middle: the control is shown there, nothing covers it. */
	private static void touch(View root, View control) {
		assertTrue(name(control) + " not shown", control.isShown());
		int[] at = new int[2];
		control.getLocationInWindow(at);
		float x = at[0] + control.getWidth() / 2f;
		float y = at[1] + control.getHeight() / 2f;
		assertTrue(name(control) + " is off the screen", x > 0 && y > 0 && x < root.getWidth() && y < root.getHeight());
		View hit = topmost(root, x, y);
		assertTrue(name(control) + " is covered by " + (hit == null ? "nothing" : name(hit)), hit != null && within(hit, control));
		long now = SystemClock.uptimeMillis();
		assertTrue(StoreSteps.touch(root, now, now, MotionEvent.ACTION_DOWN, x, y));
		StoreSteps.touch(root, now, now + 50, MotionEvent.ACTION_UP, x, y);
		StoreSteps.idle(200);
	}

	/** The last-drawn clickable view shown under the point, as a touch finds it. */
	private static View topmost(View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (!v.isShown() || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View hit = topmost(g.getChildAt(i), x, y);
				if (hit != null) {
					return hit;
				}
			}
		}
		return v.isClickable() ? v : null;
	}

	private static boolean within(View v, View ancestor) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}

	private static String name(View v) {
		String id = v.getId() >= 0x01000000 ? v.getResources().getResourceEntryName(v.getId()) : "";
		return v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "");
	}
}
