package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MyDirectionalViewPager;
import com.sellanix.viewcontrollers.MyFeatureAdapter;
import com.velsanor.search.SearchDialog;

import cyvaren.iconpublishing.motocourse.StoreView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import download.Downloader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.AppHost;
import stubs.BillingServiceStandIn;

/** Test code only, no tests: the steps the store and reader tests share, as a user or the host takes them. */
public final class StoreSteps {

	private StoreSteps() {
	}

	/** The store's statics outlive a test (one JVM): none is carried into or out of one. */
	public static void clearStoreStatics() {
		// a grid store of an earlier test would get the download-finished calls
		BaseStoreViewController.storeContext = null;
		NewBaseStoreViewController.selectedIssue = null;
		NewBaseStoreViewController.selectedlist = null;
		NewBaseStoreViewController.DrawWindowThreadExecuting = false;
		SearchDialog.showing = false;
	}

	/** The store's and the reader's statics. */
	public static void clearReaderStatics() {
		clearStoreStatics();
		MyDirectionalViewPager.bookmark_locked = false;
		MyFeatureAdapter.SetScrollToBookMark = false;
	}

	/** Starts the app on that billing stand-in and opens its Store tab. */
	public static ActivityController<StoreView> openStore(BillingServiceStandIn billing) throws Exception {
		return AppHost.openTab(AppHost.startMainMenu(billing).get(), "Store", StoreView.class);
	}

	public static ActivityController<StoreView> openStore() throws Exception {
		return openStore(new BillingServiceStandIn());
	}

	/** Waits until the store has loaded its issue list, selected one, and lists this issue. */
	public static void waitForIssueList(int id) {
		assertTrue("issues listed", AppHost.idleUntil(() -> !NewBaseStoreViewController.loadingFromServer
				&& NewBaseStoreViewController.selectedIssue != null && issue(id) != null, 20000));
	}

	/** Waits until the store's scroller shows the covers and its details the selected issue. */
	public static void waitForScroller(StoreView store) {
		WebView covers = (WebView) store.findViewById(R.id.newmygallery);
		assertTrue("store drawn", AppHost.idleUntil(() -> shadowOf(covers).getLastLoadDataWithBaseURL() != null
				&& NewBaseStoreViewController.selectedIssue != null && text(store, R.id.latesttitle).length() > 0, 20000));
	}

	/** Selects the issue with the store's message 72, as the search and the web store do. */
	public static void select(int id) {
		if (NewBaseStoreViewController.selectedIssue == null || NewBaseStoreViewController.selectedIssue.issueID != id) {
			Build13MessageHelper.sendJumpToIssueByID(id);
		}
		assertTrue(AppHost.idleUntil(() -> NewBaseStoreViewController.selectedIssue != null
				&& NewBaseStoreViewController.selectedIssue.issueID == id, 20000));
	}

	/** Taps the issue's cover in the store's scroller, as its page script does (scrubberClicked). */
	public static void choose(StoreView store, int id) {
		WebView covers = (WebView) store.findViewById(R.id.newmygallery);
		((HorizontalIssueViewer.JavaScriptInterface) shadowOf(covers).getJavascriptInterface("JSInterface")).scrubberClicked(id);
		assertTrue(AppHost.idleUntil(() -> NewBaseStoreViewController.selectedIssue != null
				&& NewBaseStoreViewController.selectedIssue.issueID == id && issue(id).name.equals(text(store, R.id.latesttitle)), 20000));
	}

	/** The store's Download button on the selected issue; waits until its View button shows. */
	public static void downloadByButton(StoreView store) {
		click(store, R.id.downloadbuttonB13, R.id.downloadbuttonLeftB13);
		assertTrue("downloaded", AppHost.idleUntil(() -> shown(store, R.id.viewbuttonB13, R.id.viewbuttonLeftB13), 20000));
	}

	/** The store's Download message (66) for the selected issue; waits until it is downloaded (state 3). */
	public static void download(int id) {
		Build13MessageHelper.sendButtonDownloadClicked(id);
		assertTrue("downloaded", AppHost.idleUntil(() -> NewBaseStoreViewController.selectedIssue.getDownloadState() == 3, 20000));
	}

	/** The store's View message (62); gives the Intent of the reader it starts. */
	public static Intent view(Activity store, int id) {
		Build13MessageHelper.sendButtonViewClicked(id);
		return startedReader(store);
	}

	/** The reader a store started for a result (the host's part is only to take the Intent). */
	public static Intent startedReader(Activity store) {
		assertTrue(AppHost.idleUntil(() -> shadowOf(store).peekNextStartedActivityForResult() != null, 20000));
		Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
		assertEquals(BasePageViewController.class.getName(), intent.getComponent().getClassName());
		assertEquals("store", intent.getStringExtra("caller"));
		return intent;
	}

	/** The host's part: the reader started with the Intent a screen gave. */
	public static ActivityController<BasePageViewController> buildReader(Intent intent) {
		return Robolectric.buildActivity(BasePageViewController.class, intent).setup();
	}

	/** An Activity started by an Intent naming it, as another screen of the app starts it. */
	public static <T extends Activity> T startByIntent(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Starts the app's downloader on the issue and waits until it is downloaded. */
	public static void downloadNow(GPEdition ed) {
		new Downloader().startIssueDownload(ed, false);
		assertTrue(AppHost.idleUntil(() -> ed.getDownloadState() == 3, 20000));
	}

	/** The issue of the library's first publication with that id, once listed. */
	public static GPEdition issue(int id) {
		GPLibrary library = BaseGPApplication.getLibrary();
		if (library == null || library.getPubList() == null || library.getPubList().isEmpty()) {
			return null;
		}
		for (GPEdition ed : library.getPubList().get(0).getIssueList()) {
			if (ed != null && ed.issueID == id) {
				return ed;
			}
		}
		return null;
	}

	/** The issue once the library lists it (not asserted: null when it never does). */
	public static GPEdition listedIssue(int id) {
		AppHost.idleUntil(() -> issue(id) != null, 10000);
		return issue(id);
	}

	public static String ids(List<GPEdition> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (GPEdition ed : list) {
			ids.add(ed.issueID);
		}
		return ids.toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Of a store button in its right and left place, the one shown (else the left). */
	public static View button(Activity store, int right, int left) {
		return store.findViewById(right).isShown() ? store.findViewById(right) : store.findViewById(left);
	}

	public static boolean shown(Activity store, int right, int left) {
		return button(store, right, left).isShown();
	}

	/** Clicks the store button shown, and lets the store answer. */
	public static void click(Activity store, int right, int left) {
		View button = button(store, right, left);
		assertTrue(button.isShown());
		button.performClick();
		idle(100);
	}

	/** One touch event on the view, as the touch screen sends it; whether the view handled it. */
	public static boolean touch(View v, long down, long time, int action, float x, float y) {
		return v.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	/** Yes on the dialog. */
	public static void yes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
	}

	/** Background tasks wait until released, so the screen can be seen mid-download. */
	public static List<Runnable> holdBackgroundTasks() {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	public static void release(List<Runnable> held) {
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : held) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		}
	}

	/** Runs the main looper for that long while background tasks work. */
	public static void idle(long millis) {
		AppHost.idleUntil(() -> false, millis);
	}

	/** The views of a type anywhere under the group. */
	public static List<View> children(ViewGroup group, Class<?> type) {
		List<View> found = new ArrayList<View>();
		for (int i = 0; group != null && i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (type.isInstance(v)) {
				found.add(v);
			} else if (v instanceof ViewGroup) {
				found.addAll(children((ViewGroup) v, type));
			}
		}
		return found;
	}

	/** Moves Robolectric's clock on, running what falls due. */
	public static void clock(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
