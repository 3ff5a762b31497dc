/*
 * Store screen for one publication: it loads that publication's editions from the shared library,
 * refreshing from the server when online, and sorts the shown editions into regular and special
 * lists. It then downloads each edition's cover one at a time and renders the selected edition's
 * title, description, cover and action buttons, with an optional tab bar and banner. Most actions
 * go through broadcasts: a click sends an intent through Build13MessageHelper, and the receiver
 * registered in onResume dispatches on its "msg_type" extra back into this class. The issue lists,
 * the selected issue and the busy flags are static, so the nested AsyncTasks and any later
 * instance share them. InitializeUI must run before any button or progress method, because it
 * binds the view fields those methods dereference, and the lists must be built before renderStore
 * or the issue scroller use them.
 */
package com.velsanor;

import Helpers.AlertHelper;
import Helpers.ConnectivityHelper;
import Helpers.FileUtilities;
import Helpers.Helper;

import JSON.JSONUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.R;
import com.sellanix.banner.BannerHelper;
import com.sellanix.banner.BannerView;
import com.sellanix.banner.Bannerdata;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPAttachment;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPPublication;
import com.sellanix.network.Connectivity;
import com.sellanix.viewcontrollers.BaseMainMenu;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.GeneralHelper;
import com.zennenex.PrefsHelper;

import download.Downloader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses change behaviour by overriding the empty protected hooks such as afterOnCreate,
 * registerExtraUI, preBuildIssueList, processExtraMessages, setPriceText and issueDownloaded; the
 * base versions do nothing.
 */
public class NewBaseStoreViewController extends Activity {
	/**
	 * Magazine Content Management class
	 *
	 * This class extends the base Activity class and manages a single Magazine within
	 * an application. It is also responsible for showing the contents of a single
	 * Magazine (issues)
	 */

	/**
	 * Internal class for displaying a page
	 */
	public class ShowPageTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Must be assigned before execute; doInBackground passes it unchanged to the reader
		 * manager's loadIssue.
		 */
		public GPEdition issue = null;

		@Override
		protected void onPreExecute() {
			// While this flag is true, refreshAfterConfigChange does nothing, so the store is not
			// re-rendered while the reader is being opened; onActivityResult sets it back to
			// false.
			openingPage = true;
			// Emptying the regular list here means the store must be rebuilt on return;
			// onActivityResult does this on RESULT_OK, and onResume's server refresh rebuilds it
			// in the other cases.
			frontCoverList.clear();
			BannerView.stopAnimating();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// Loading the issue runs on a worker thread; only the activity launch in onPostExecute
			// touches the UI.
			BaseGPApplication.getReaderManager().loadIssue(issue);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Launches the reader with request code 0; its result comes back through
			// onActivityResult.
			StartPageView();
			// Releases any rotation lock set by lockRotation so the sensor decides orientation
			// again.
			unlockOrientation();
			super.onPostExecute(result);
		}
	}

	/**
	 * Internal class for saving data
	 */
	class SaveLibraryTask extends AsyncTask<Void, Void, Boolean> {

		@Override protected void onPreExecute() {

			super.onPreExecute();
		}

		/**
		 * Writes the whole library under its own library path with the name "GPData";
		 * initialiseAttachements starts this with plain execute() after it marks attachments as
		 * expirable.
		 */
		@Override protected Boolean doInBackground(Void... unused) {

				return BaseGPApplication.getLibrary().saveLibrary(
						BaseGPApplication.getLibrary().getLibraryPath(),
				"GPData");

		}
	}

	/**
	 * Refreshes the current publication's issues from the server, then rebuilds and redraws the
	 * store on the UI thread.
	 */
	protected class LoadIssuesFromServerTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			Helper.oppLog(3, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask", "NewBaseStoreViewController:LoadIssuesFromServerTask");
			showSpinner();
			// Set synchronously on the UI thread inside execute(), so any loadIssuesFromServer
			// call made before onPostExecute sees true and starts no second task.
			loadingFromServer = true;
			preLoadIssuesFRomServer();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The library can be null if application data was never loaded; it is loaded here on
			// the worker thread before it is used.
			if (BaseGPApplication.getLibrary() == null) BaseGPApplication.getInstance().loadApplicationData();
			// When offline, the server fetch is skipped but onPostExecute still runs, so the store
			// is rebuilt from the locally held library.
			if (Connectivity.isConnected(BaseGPApplication.getAppContext())) {
				GPLibrary library = BaseGPApplication.getLibrary();
				if (library != null) {
					// A pubID of zero or below means no publication is chosen, and nothing is
					// fetched.
					if (BaseGPApplication.pubID > 0)
					{
						// Holding the library's monitor keeps other code that synchronizes on the
						// same library object out while the publication list is replaced.
						synchronized(library)
						{
							library.loadPubs(BaseGPApplication.pubID);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Helper.oppLog(3, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:onPostExecute", "NewBaseStoreViewController:LoadIssuesFromServerTask:onPostExecute");
			hideSpinner();
			GPLibrary library = BaseGPApplication.getLibrary();
			if (library != null)
			{
				// Rebuilds the lists and redraws the store; if a build is already running,
				// buildIssueListDrawStore only logs and skips it.
				buildIssueListDrawStore();
			}
			// The flag is cleared before the hook runs, so a postLoadIssuesFromServer override may
			// start another server load.
			loadingFromServer = false;
			postLoadIssuesFromServer();
		}
	}

	/**
	 * Rebuilds the issue lists on the UI thread, then downloads covers and renders the store.
	 */
	protected class BuildIssueListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// buildIssueListDrawStore already set this flag before execute; setting it again keeps
			// it true for direct executions of the task.
			DrawWindowThreadExecuting = true;
			showSpinner();
			preBuildIssueList();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// There is no background work; the lists are rebuilt in onPostExecute on the UI thread
			// because they are read by the views.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Without a library the lists keep their previous contents, but rendering still goes
			// ahead in postBuildIssueList.
			if (BaseGPApplication.getLibrary() != null) BuildFrontCoverList();
			// Cleared before postBuildIssueList, so a build requested during rendering is not
			// rejected by the guard.
			DrawWindowThreadExecuting = false;
			hideSpinner();
			// Starts the cover download chain and draws the store from the lists just built.
			postBuildIssueList();
		}
	}
	/**
	 * Class variables
	 */
	public static Context storeContext = null;
	/**
	 * True between onStart or onResume and the next onStop or onPause;
	 * refreshAfterPublicationChange also sets it.
	 */
	public static boolean BaseStoreControllerShowing = false;
	public static boolean didPause = false;
	/**
	 * Guard against running two BuildIssueListTasks at once: set before execute and cleared in
	 * onPostExecute.
	 */
	public static Boolean DrawWindowThreadExecuting = false;
	/**
	 * Guard that keeps LoadIssuesFromServerTask from overlapping; true from its onPreExecute until
	 * its onPostExecute.
	 */
	public static boolean loadingFromServer = false;
	public static String TAG = "com.velsanor.NewBaseStoreViewController";
	/**
	 * The only action the store's receiver filters on; all store messages share it and differ in
	 * their "msg_type" extra.
	 */
	public static String MSG_TYPE = "android.intent.action.MAIN";
	/**
	 * Assigned in onCreate together with storeContext.
	 */
	public static NewBaseStoreViewController self = null;
	//list of all issues
	protected static ArrayList<GPEdition> publicationList = new ArrayList<GPEdition>();
	//list of non-special issues with meta data attached
	protected static ArrayList<GPEdition> frontCoverList = new ArrayList<GPEdition>();
	//list of special issues with meta data attached
	protected static ArrayList<GPEdition> specials = new ArrayList<GPEdition>();
	/**
	 * Queue of editions whose covers are fetched one by one; downloadingCoversIndex is the
	 * position of the next one.
	 */
	protected static ArrayList<GPEdition> downloadCoverList = new ArrayList<GPEdition>();
	/**
	 * Points at frontCoverList or specials, not at a copy, so clearing or filling it changes the
	 * tab's list too; null until a tab or the scroller first sets it.
	 */
	protected static ArrayList<GPEdition> selectedlist = null;
	/**
	 * 0 when the regular tab is shown, 1 for the specials tab; refreshAfterConfigChange and
	 * jumpToIssue use it to restore the tab after redrawing.
	 */
	protected static int tab_selected = 0;

	/**
	 * Banner Controller
	 *
	 * Used for serving banner ads
	 */
	public boolean showportbanner = false;
	/**
	 * Set by InitialiseBannerAttachments to whether any landscape banner entry got an image url;
	 * showportbanner is the portrait counterpart.
	 */
	public boolean showlandbanner = false;
	/**
	 * Filled from the banner settings JSON by processBannerJSON; AddToPList later fills in the url
	 * of the matching attachment.
	 */
	protected ArrayList<Bannerdata> portBannerData = new ArrayList<Bannerdata>();

	protected ArrayList<Bannerdata> landBannerData = new ArrayList<Bannerdata>();

	/**
	 * Set by ShowPageTask while the reader is launched and cleared when it returns; config
	 * refreshes are ignored while it is true.
	 */
	public Boolean openingPage = false;
	public Handler loadIssuesFromServerHandler = null;
	/**
	 * True when the left button panel is in use; each Show* method makes only the left-hand copy
	 * of a button visible while this is true.
	 */
	public boolean leftShowing = true;
	/**
	 * Recreated on every onResume and unregistered in onPause, so messages are handled only while
	 * the activity is in the foreground.
	 */
	protected BroadcastReceiver mReceiver;
	/**
	 * Bound first in registerLayoutItems and rebound with the concrete viewer type in
	 * renderIssueScrollView; null if that cast fails.
	 */
	protected IIssueViewer scrubber;
	protected ImageButton downloadButton = null;
	protected ImageButton downloadButtonLeft = null;
	protected ImageButton pauseButton = null;
	protected ImageButton pauseButtonLeft = null;
	protected ImageButton viewButton = null;
	protected ImageButton viewButtonLeft = null;
	protected ImageButton buyButton = null;
	protected ImageButton buyButtonLeft = null;
	protected TextView buyButtonText = null;
	protected TextView buyButtonLeftText = null;
	protected ImageButton deleteButton = null;
	protected ImageButton deleteButtonLeft = null;
	protected ImageButton subscribeButton = null;
	protected ImageButton loginButton = null;

	protected ProgressBar progressBar = null;
	protected ProgressBar progressBarLeft = null;
	protected TextView progressTextLeft = null;
	protected TextView progressText = null;
	protected ViewGroup progBack = null;
	protected ViewGroup progBackLeft = null;
    protected LinearLayout tabs = null;
    protected ArrayList<View> tablist = new ArrayList<View>();
	/**
	 * Static, so the selection survives the activity being recreated; every button message is
	 * matched against its issueID.
	 */
	public static GPEdition selectedIssue;
	/**
	 * Per instance, unlike the static list it indexes; reset to 0 at creation and whenever a cover
	 * pass starts or ends.
	 */
	protected int downloadingCoversIndex = 0;
	/**
	 * Chooses both the login button's image and whether a click on it sends login or logout; set
	 * by the logged-in and logged-out messages.
	 */
	protected boolean loggedIn = false;
	/**
	 * Banner animation settings read from the banner JSON and passed to BannerView.initialise.
	 */
	public double duration;
	public String typeAnimation;
	Handler configHandler = new Handler();

/**
 * onCreate method.
 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.oppLog(Log.DEBUG,"LIFECYCLE", "onCreate Called");
		// Publishes this instance through the static fields before anything else runs.
		storeContext = this;
		self = this;
		downloadingCoversIndex = 0;
		// Clears a stale flag a previous instance may have left set, so the first server load is
		// not skipped.
		loadingFromServer = false;
		// The layout is set before the hook, so afterOnCreate overrides can find views; the view
		// fields themselves are bound later by InitializeUI in onResume.
		setLayoutFile();
		afterOnCreate();
	}

/**
 * Any post-creation things that child classes of this class would like to run.
 */
	protected void afterOnCreate() {}

	/**
	 * Set the layout file to use.
	 */
	protected void setLayoutFile()
	{
		// Subclasses override this to use another layout; it is also called from
		// onConfigurationChanged and InitializeUI, which re-inflate the whole screen.
		setContentView(R.layout.build13_store_layout);
	}

	public void setSelectedIssue(GPEdition issue) {
		selectedIssue = issue;
	}

	/**
	 * onStart method
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Helper.oppLog(Log.DEBUG,"LIFECYCLE", "onStart Called");
		BaseStoreControllerShowing = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflates the layout for the new orientation, which drops every view reference until
		// InitializeUI binds them again.
		setLayoutFile();
		BannerView.stopAnimating();
		final View mainBackground = findViewById(R.id.mainbackground);
		// Work waits for the first layout pass of the new layout so views have real sizes;
		// drawTabs divides the tab container's width, which is zero before layout.
		mainBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed at once so the rebuild runs a single time, not on every later layout
				// pass.
				mainBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				InitializeUI();
				// The refresh comes back through the receiver as message 61, which calls
				// refreshAfterConfigChange after InitializeUI has bound the new views.
				Build13MessageHelper.sendRefreshAfterConfigChange();
				specialUICodeAfterConfig();
			}
		});
	}

	protected void specialUICodeAfterConfig() {

	}

	protected void refreshAfterPublicationChange()
	{
		// Rebinds the views, then asks for a server reload, which rebuilds the lists and redraws
		// the store when it finishes.
		InitializeUI();
		BaseStoreControllerShowing = true;
		Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
	}

	protected void refreshAfterConfigChange()
	{
		if (!openingPage) {
			// The selection is saved by id because the redraw below may select a different
			// edition; -1 when nothing was selected.
			int selectedIssueId = selectedIssue == null ? -1 : selectedIssue.issueID;
			// Saved because preRenderStore draws the tabs, and drawing them calls showAllIssues,
			// which resets tab_selected to 0.
			int preConfig_tab_selected = tab_selected;
			preRenderStore();
			// Rendering of the issue scroller is requested as a broadcast (message 70) and not run
			// inline.
			Build13MessageHelper.sendRenderIssueScroller();
			if (preConfig_tab_selected == 1) {
				// For example, with specials shown before rotation, tab 1 is highlighted and
				// specials become the selected list again.
				selectSpecialsTab();
			}
			// Looks the saved id up in the current tab's list, so an edition 42 chosen on the
			// specials tab is found there again; with no match the tab's first edition is
			// selected.
			setSelectedIssueByID(selectedIssueId);
			if (selectedIssue != null) {
				if (scrubber != null) {
					scrubber.moveScrubberToIssue(selectedIssue);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Helper.oppLog(Log.DEBUG,"LIFECYCLE", "onStop Called");
		BannerView.stopAnimating();
		BaseStoreControllerShowing = false;
	}

	/**
	 * onPause method
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Helper.oppLog(Log.INFO,"LIFECYCLE", "onPause called");
		// Unregisters the receiver from onResume; button and download messages sent while paused
		// are not handled.
		unregisterReceiver(mReceiver);
		BaseStoreControllerShowing = false;
		// Set here and cleared only in onActivityResult after a RESULT_OK return from the reader.
		didPause = true;
	}

	/**
	 * Method onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Helper.oppLog(Log.DEBUG,"LIFECYCLE", "onResume Called");
		// Creates a new receiver object on each resume; the old one was unregistered in onPause.
		IntentFilter intentFilter = processStoreMessages();
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter);
		}
		// Binds all view fields; it must precede the server refresh, whose result is rendered into
		// these views.
		InitializeUI();
		loadIssuesFromServerHandler = new Handler();
		// check the rotation... if not locked then auto rotate
		if (BaseGPApplication.STORE_LOCK_ROTATION == -1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		BaseStoreControllerShowing = true;
		refreshExternalSubscriptions();
		// The request arrives back as message 79 and calls loadIssuesFromServer, which rebuilds
		// and redraws the store.
		Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
	}

	@Override
	protected void onRestart() {
		Helper.oppLog(Log.DEBUG,"LIFECYCLE", "onRestart Called");
		super.onRestart();
	}

	protected IntentFilter processStoreMessages()
	{
		IntentFilter intentFilter = new IntentFilter(MSG_TYPE);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int issueid = -1;
				// With no "msg_type" extra the value is -1, which matches no case, so only
				// processExtraMessages sees the intent.
				int msg_type = intent.getIntExtra("msg_type", -1);
				switch (msg_type) {
					case 3:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_REFRESH");
						refreshAfterConfigChange();
						break;
					case 71:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_RENDER_BANNER");
						renderBanner();
						break;
					case 6:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_PURCHASE_UPDATED");
						buildIssueListDrawStore();
						break;
					case 9:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_PURCHASES_RESTORED");
						updatePurchased();
						break;
					case 10:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_PRICES_UPDATED");
						updatePrices();
						break;
					case 7:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_PURCHASE_MADE");
						onMessagePurchaseMade(intent);
						break;
					case 8:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_PURCHASE_REVOKED");
						onMessagePurchaseRevoked(intent);
						break;
					case 11:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_DOWNLOAD_INITIALISING");
						onMessageDownloadInitialising(intent);
						break;
					case 12:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_DOWNLOAD_STARTED");
						onMessageDownloadStarted(intent);
						break;
					case 13:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_DOWNLOAD_PROGRESS");
						onMessageDownloadProgress(intent);
						break;
					case 14:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_DOWNLOAD_FINISHED");
						onMessageStoreDownloadFinished(intent);
						break;
					case 15: //ticket expired
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_TICKETEXPIRED");
						ticketExpired();
						break;
					case 19: //subscribe button clicked
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_SUBSCRIBE_BUTTON_CLICKED");
						onSubscribeClicked();
						break;
					case 16: //logged out
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_LOGGED_OUT");
						loggedOut();
						break;
					case 24: //logged in
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_LOGGED_IN");
						loggedIn();
						break;
					case 25: //max users exceeded
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_MAX_USERS_EXCEEDED");
						maxUsersExceeded();
						break;
					case 60:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_PROCESS_NEXT_COVER");
						processNextDownloadingCovers();
						break;
					case 62:
						// Each "id" extra defaults to -1; the handlers act only when it equals the
						// selected issue's issueID.
						issueid = intent.getIntExtra("id", -1);
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_STORE_REFRESH");
						viewIssue(issueid);
						break;
					case 63:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_BUTTON_DELETE_CLICKED");
						issueid = intent.getIntExtra("id", -1);
						deleteIssue(issueid);
						break;
					case 66:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_BUTTON_DOWNLOAD_CLICKED");
						issueid = intent.getIntExtra("id", -1);
						downloadIssue(issueid);
						break;
					case 68:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_BUTTON_BUY_CLICKED");
						issueid = intent.getIntExtra("id", -1);
						buyIssue(issueid);
						break;
					case 65:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_BUTTON_SUBSCRIBE_CLICKED");
						issueid = intent.getIntExtra("id", -1);
						subscribeIssue(issueid);
						break;
					case 69:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_BUTTON_LOGOUT_CLICKED");
						processLogout();
						break;
					case 67:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_BUTTON_PAUSE_CLICKED");
						issueid = intent.getIntExtra("id", -1);
						pauseIssue(issueid);
						break;
					case 64:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_BUTTON_LOGIN_CLICKED");
						processLogin();
						break;
					case 61:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_REFRESH_AFTER_CONFIG_CHANGES");
						refreshAfterConfigChange();
						break;
					case 70:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_RENDER_ISSUE_SCROLL_VIEWER");
						renderIssueScrollView();
						break;
					case 72:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_JUMP_TO_ISSUE_ID");
						issueid = intent.getIntExtra("id", -1);
						setSelectedIssueByID(issueid);
						break;
					case 80:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_JUMP_TO_FROM_SEARCH");
						int issue_id = intent.getIntExtra("issue_id", -1);
						jumpToIssue(issue_id);
						break;
					case 79:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_REFRESH_ISSUES_FROM_SERVER");
						loadIssuesFromServer();
						break;
					case 201:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_ISSUE_DELETED RECEIVED");
						// After a delete finishes, a server refresh is requested so the lists and
						// buttons are rebuilt.
						Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
						break;
					case 78:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG REFRESH DESIGNERS APP BANNER");
						refreshDesignersAppBanner();
						break;
					case 77:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_CLEAR_TEXT");
						clearText();
						break;
					case 76:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_CLEAR_SELECTED_ISSUE");
						setSelectedIssue(null);
						break;
					case 26:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_RESTORE_PURCHASES");
						BaseGPApplication.purchaseModule.restorePreviousPurchases();
						break;
					case 82:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_REFRESH_AFTER_PUBLICATION_CHANGES");
						refreshAfterPublicationChange();
						break;
					case 81:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "CLEAR_ISSUE_LISTS");
						clearIssueLists();
						break;
					case 200:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "MSG_ISSUE_DOWNLOADED");
						issueid = intent.getIntExtra("id", -1);
						break;
					case 86:
						// The int extra is widened to double and compared with the int issueID, so
						// equal ids still match.
						double coverIssueId = intent.getIntExtra("issue_id", -1);
						double c_width = intent.getDoubleExtra("width", -1);
						double c_height = intent.getDoubleExtra("height", -1);
						if (selectedIssue != null && coverIssueId == selectedIssue.issueID) {
							// Resizes the cover only when the size belongs to the selected issue;
							// sizes for other issues are dropped.
							trimCover(c_width,c_height);
						}
						break;
				}
				// Runs after the switch for every message, including those already handled, so
				// overrides can add to or react to any type.
				processExtraMessages(msg_type,intent);
			}
		};
		return intentFilter;
	}

	protected void processExtraMessages(int msgtype, Intent intent)
	{}

	/**
	 * Sizes the cover view to the given width and height; the casts drop the fraction, so 300.7 by
	 * 412.2 becomes 300 by 412 pixels.
	 */
	protected void trimCover(double w, double h) {
		View cover = findViewById(R.id.coverimage);
		cover.getLayoutParams().height = (int) (h);
		cover.getLayoutParams().width = (int) (w);
		cover.requestLayout();
	}

	/**
	 * Empties every list and the selection; because selectedlist aliases one of the tab lists,
	 * clearing it also empties that tab's list.
	 */
	protected void clearIssueLists() {
		Helper.oppLog(Log.DEBUG, "selectedlist", "clearIssueLists - begin");
		downloadCoverList.clear();
		frontCoverList.clear();
		selectedlist.clear();
		specials.clear();
		setSelectedIssue(null);
		Helper.oppLog(Log.DEBUG, "selectedlist", "clearIssueLists - end");
	}

	protected void jumpToIssue(int issueid)
	{
		// Searches only the list of the tab now shown, so an id found only on the other tab
		// selects nothing.
		if (selectedlist != null) {
			for (GPEdition ed : selectedlist) {
				if (ed.issueID == issueid) {
					setSelectedIssue(ed);
					// The tab is saved before preRenderStore because drawing the tabs switches
					// back to the regular tab.
					int preConfig_tab_selected = tab_selected;
					preRenderStore();
					Build13MessageHelper.sendRenderIssueScroller();
					if (preConfig_tab_selected == 1) {
						selectSpecialsTab();
						showSpecialIssues();
					}
					// Selecting by id again re-renders the issue after the redraw, which may have
					// changed the selection.
					setSelectedIssueByID(ed.issueID);
					scrubber.moveScrubberToIssue(selectedIssue);
				}
			}
		}
	}

	protected void clearText() {
		setIssueTitle("");
		setIssueDescription("");
	}

	// -------------------------------------------------------------------------------------
	// Helper Functions
	// -------------------------------------------------------------------------------------
	public void InitializeUI() {
		// Re-inflates the layout, so this must run before any method that reads the view fields
		// bound below.
		setLayoutFile();
		lockRotation();
		// Resets the screen to a blank state: panels hidden, text cleared, badge and spinners
		// hidden, until an issue is rendered.
		hideButtonPanels();
		setIssueDescription("");
		setIssueTitle("");
		hideUpdateBadge();
		hideSpinner();
		hideCoverProgress();

		// The extra UI hook runs before the standard views are bound, and wireButtons runs after,
		// because it dereferences the fields bound by registerLayoutItems.
		registerExtraUI();
		registerLayoutItems();

		wireButtons();
		ShowBannerInCorrectOrientation();
	}

	protected void registerLayoutItems()
	{
		// now load the button panels
		downloadButton = (ImageButton) findViewById(R.id.downloadbuttonB13);
		downloadButtonLeft = (ImageButton) findViewById(R.id.downloadbuttonLeftB13);
		pauseButton = (ImageButton) findViewById(R.id.pausebuttonB13);
		pauseButtonLeft = (ImageButton) findViewById(R.id.pausebuttonLeftB13);
		viewButton = (ImageButton) findViewById(R.id.viewbuttonB13);
		viewButtonLeft = (ImageButton) findViewById(R.id.viewbuttonLeftB13);
		buyButton = (ImageButton) findViewById(R.id.buybuttonB13);
		buyButtonLeft = (ImageButton) findViewById(R.id.buybuttonLeftB13);
		buyButtonText = (TextView) findViewById(R.id.buybuttonTextB13);
		buyButtonLeftText = (TextView) findViewById(R.id.buybuttonLeftTextB13);
		deleteButton = (ImageButton) findViewById(R.id.deletebuttonB13);
		deleteButtonLeft = (ImageButton) findViewById(R.id.deletebuttonLeftB13);
		subscribeButton = (ImageButton) findViewById(R.id.subscribebuttonB13);
		loginButton = (ImageButton) findViewById(R.id.loginbuttonB13);

		// setup the progress bars
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBarLeft = (ProgressBar) findViewById(R.id.progressBarLeft);
		progressTextLeft = (TextView) findViewById(R.id.progressTextLeft);
		progressText = (TextView) findViewById(R.id.progressText);
		progBack = (ViewGroup) findViewById(R.id.progBack);
		progBackLeft = (ViewGroup) findViewById(R.id.progBackLeft);

		//tabbar
		tabs = (LinearLayout) findViewById(R.id.tabs);

		// Any view with this id must implement IIssueViewer or the cast throws;
		// renderIssueScrollView later casts it again to the orientation's viewer type.
		scrubber = (IIssueViewer) findViewById(R.id.newindexscroller);
	}

	protected void wireButtons()
	{
		//Button handlers
		downloadButton.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each left and right copy of a button calls the same handler, which broadcasts a
				// message; the receiver then calls the matching action with the selected issue's
				// id.
				onDownloadClicked();
			}
		});
		downloadButtonLeft.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDownloadClicked();
			}
		});
		pauseButton.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPauseClicked();
			}
		});
		pauseButtonLeft.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPauseClicked();
			}
		});
		viewButton.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewClicked();
			}
		});
		viewButtonLeft.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewClicked();
			}
		});
		deleteButton.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClicked();
			}
		});
		deleteButtonLeft.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClicked();
			}
		});
		subscribeButton.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubscribeClicked();
			}
		});
		loginButton.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single button serves both actions, chosen by the loggedIn flag that
				// renderLoginButton also uses for its image.
				if (loggedIn) {
					onLogoutClicked();
				} else {
					onLoginClicked();
				}
			}
		});
		buyButton.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBuyClicked();
			}
		});
		buyButtonLeft.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBuyClicked();
			}
		});
	}

	protected void buildIssueListDrawStore() {

		// The flag is set synchronously before the task starts, so a second call made before its
		// onPreExecute is rejected and only logged.
		if (DrawWindowThreadExecuting == false) {

			DrawWindowThreadExecuting = true;
			// From Honeycomb the task runs on the thread pool instead of the default serial
			// executor, so a queued task such as a cover download does not delay it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new BuildIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new BuildIssueListTask().execute();
			}
		} else {
			Helper.oppLog(Log.ERROR, "buildIssueListStore", "DrawWindowThreadExecuting==true so task not run");
		}
	}

	protected void preBuildIssueList() {

	}

	protected void postBuildIssueList() {
		// Cover downloading is started by message and proceeds one cover at a time, while the
		// store is drawn at once from the freshly built lists.
		startDownloadingCovers();
		preRenderStore();
	}

	/**
	 * Runs on the UI thread. Rebuilds the three shared lists from the first publication only.
	 * Each shown edition goes to either specials or frontCoverList, and always to
	 * downloadCoverList.
	 */
	protected void BuildFrontCoverList() {

		Helper.oppLog(Log.DEBUG, "selectedlist", "BuildFrontCoverList - begin");

		// The selected id is kept so the same edition can be reselected after the lists are
		// rebuilt; -1 when none was selected.
		int lastSelectedIssueID = selectedIssue == null ? -1 : selectedIssue.issueID;
		downloadCoverList.clear();
		frontCoverList.clear();
		specials.clear();
		// If the edition is not among the shown ones after the rebuild, the selection stays null
		// and renderStore selects the first regular edition.
		selectedIssue = null;

		// Prices are wanted only when a purchase module exists and not all content is free.
		boolean wantPrices = false;
		if (BaseGPApplication.purchaseModule != null) {
			if (!BaseGPApplication.purchaseModule.isAllContentFree()) wantPrices = true;
			else wantPrices = false;
		}

		ArrayList<String> skus = null;
		if (wantPrices) skus = new ArrayList<String>();

		if (BaseGPApplication.library != null) {
			ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();
			// With no publications the method returns with all lists empty and no price request
			// sent.
			if (mypubs == null || mypubs.size() == 0) return;
			// Only the first publication in the library is shown; its edition list becomes
			// publicationList, the list purchase and price updates walk.
			publicationList = mypubs.get(0).getIssueList();
			if (publicationList == null) return;
			for (GPEdition ed : publicationList) {
				if (ed != null && CanShowIssue(ed)) {
					// Owned editions get purchased set to true; for unowned ones the existing flag
					// is left unchanged.
					boolean isFree = ownItem(ed);
					if (isFree) ed.purchased = isFree;
					if (wantPrices) {
						// Empty product ids and the id "free" in any letter case need no price.
						if (ed.productID != null && ed.productID.length() > 0 && ed.productID.equalsIgnoreCase("free") == false) {
							String currentPrice = BaseGPApplication.purchaseModule.getItemPrice(ed.productID);
							// Only products whose price is not cached yet are requested, so a
							// later rebuild asks for nothing already priced.
							if (currentPrice == null || currentPrice.length() == 0) {
								skus.add(ed.productID);
							}
						}
					}
					// Each shown edition lands in exactly one tab list and also in the cover
					// queue; for example, two regular editions and one special give 2, 1 and 3
					// entries.
					if (isSpecial(ed)) {
						specials.add(ed);
					} else {
						frontCoverList.add(ed);
					}
					if (lastSelectedIssueID == ed.issueID) {
						selectedIssue = ed;
					}
					downloadCoverList.add(ed);
				}
			}
		}

		if (wantPrices) {
			if (skus != null && skus.size() > 0) {
				// All missing prices are requested in one call; the result comes back as message
				// 10, which calls updatePrices.
				BaseGPApplication.purchaseModule.requestPrices(skus);
			}
		}
		Helper.oppLog(Log.DEBUG, "selectedlist", "BuildFrontCoverList - end");
	}

	public boolean isSpecial(GPEdition ed) {
		boolean result = false;
		Object special;
		// Null, empty and "{}" metadata are treated as not special without parsing.
		if (ed != null && ed.metadata!=null && ed.metadata.length()!=0 && ed.metadata.equalsIgnoreCase("{}") == false) {
			String meta = ed.metadata;
			try {
				JSONObject obj = new JSONObject(meta);
				// JSONObject.get throws JSONException when the key is absent, and that exception
				// is caught below, leaving the result false.
				special = obj.get("special");
				// Only the string "true" counts; a JSON boolean true parses to a Boolean, which
				// does not equal the string.
				if (special != null && special.equals("true")) result = true;
			} catch(JSONException e) {

			}
		}
		return result;
	}

	public String getTextFromMetadata(GPEdition issue) {
		String text;
		if (issue ==  null || issue.metadata == null) return "";
		String meta = issue.metadata;
		try {
			JSONObject obj = new JSONObject(meta);
			// A missing "description" key throws JSONException, and a non-string value gives an
			// empty string, so the method returns a string in every case.
			Object desc = obj.get("description");
			text = desc instanceof String ? (String) desc : "";
			if (text == null) text = "";
		}
		catch (JSONException e)
		{
			text = "";
		}
		return text;
	}

	protected void loadIssuesFromServer() {
		// The flag is set in the task's onPreExecute, which runs inside execute on this thread, so
		// back-to-back calls start only one load.
		if (loadingFromServer == false) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new LoadIssuesFromServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LoadIssuesFromServerTask().execute();
			}
		}
	}

	protected void pauseIssue(int issueid) {
		if (selectedIssue!=null && selectedIssue.issueID == issueid) {
			// Puts the selected issue into download state 5, for which setButtonState shows the
			// download button in place of pause.
			selectedIssue.setDownloadState(5);
			refreshDownloadState();
		}
	}

	protected void viewIssue(int issueid) {
		if (selectedIssue != null && selectedIssue.issueID == issueid) {
			// The issue is marked read before the dialog or the reader opens.
			selectedIssue.setHasBeenRead();
			if (selectedIssue != null && selectedIssue.hasChanged) {
				// Editions with changes offer an update first; answering No in that dialog opens
				// the existing copy.
				showUpdateIssueDialog(selectedIssue);
			} else {
				showPage(selectedIssue);
			}
		}
	}

	protected void downloadIssue(int issueid) {
		if (selectedIssue != null && selectedIssue.issueID == issueid) {
			// When the reader cannot display this issue's data version, the request is dropped
			// with nothing shown.
			if (BaseGPApplication.checkIssueDataCanBeDisplayedByReader(selectedIssue.supportedReaderVersion)) {
				// Starts the download without the Wi-Fi prompt that
				// checkConnectivityBeforeDownloadingIssue adds for updates.
				startIssueDownload(selectedIssue, false);
			}
		}
	}

	protected void subscribeIssue(int issueid) {
		if (selectedIssue != null && selectedIssue.issueID == issueid) {
			if (BaseGPApplication.purchaseModule != null) {
				BaseGPApplication.purchaseModule.displaySubsUI(NewBaseStoreViewController.this);
			}
		}
	}

	protected void buyIssue(int issueid) {
		if (selectedIssue != null && selectedIssue.issueID == issueid) {
			if (BaseGPApplication.purchaseModule != null) {
				// The purchase is started only when the module reports that purchases can be made;
				// a completed purchase arrives later as message 7.
				if (BaseGPApplication.purchaseModule.canMakePurchases())
					BaseGPApplication.purchaseModule.purchaseItem(selectedIssue.productID);
			}
		}
	}

	protected void deleteIssue(int issueid) {
		if (selectedIssue != null && selectedIssue.issueID == issueid) {
			selectedIssue.setHasBeenRead();
			showDeleteDialog(selectedIssue);
		}
	}

	protected void processLogin() {

	}

	protected void processLogout() {

	}

	protected void refreshDownloadState() {
		if (selectedIssue != null) {
			// Redraws the buttons from the selected issue's own state; nothing changes when no
			// issue is selected.
			setButtonState(selectedIssue.getDownloadState());
		}
	}

	protected void setButtonState(int downloadstate) {
		// Every button and progress view is hidden first, so only the buttons for the current
		// state end up visible.
		HideAll();
		showUpdateBadge();
		if (BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY) ShowButtonSubscribe();
		if (BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE) ShowButtonLogin();
		// State 1 shows progress and pause, 5 shows download, 3 shows view and delete, and 0 shows
		// download if the edition is owned and buy otherwise; any other state leaves only
		// subscribe and login.
		if (downloadstate == 1) {
			ShowProgress();// this will draw the background and text and the progress bar and show the cover progress
			ShowButtonPause();
		} else if (downloadstate == 5) {
			ShowButtonDownload();
		} else if (downloadstate == 3) {
			ShowButtonView();
			ShowButtonDelete();
		} else if (downloadstate == 0 || downloadstate == 5) {
			if (ownItem(selectedIssue)) ShowButtonDownload();
			else ShowButtonBuy();
		}
	}

	public void HideAll() {
		HideProgress();
		HideButtonDownload();
		HideButtonBuy();
		HideButtonView();
		HideButtonDelete();
		HideButtonPause();
		HideProgressBack();
		HideProgressBar();
		HideProgressText();
		HideButtonSubscribe();
		HideButtonLogin();
		hideCoverProgress();// this will only hide the progress bar that rotates round clockwise the front cover
	}

	protected void HideProgress() {
		HideProgressBack();
		HideProgressBar();
		HideProgressText();
	}

	protected void HideButtonDownload() {
		downloadButton.setVisibility(ImageButton.INVISIBLE);
		downloadButtonLeft.setVisibility(ImageButton.INVISIBLE);
	}

	protected void HideButtonBuy() {
		buyButton.setVisibility(Button.INVISIBLE);
		buyButtonText.setVisibility(TextView.INVISIBLE);
		buyButtonLeft.setVisibility(Button.INVISIBLE);
		buyButtonLeftText.setVisibility(TextView.INVISIBLE);
		// Both copies of the buy button and its text become INVISIBLE and keep their space in the
		// layout, unlike hideBuy, which uses GONE.
		buyButtonLeft.setVisibility(Button.INVISIBLE);
	}

	protected void HideButtonView() {
		viewButton.setVisibility(ImageButton.INVISIBLE);
		viewButtonLeft.setVisibility(ImageButton.INVISIBLE);
	}

	protected void HideButtonDelete() {
		deleteButton.setVisibility(ImageButton.INVISIBLE);
		deleteButtonLeft.setVisibility(ImageButton.INVISIBLE);
	}

	protected void HideButtonPause() {
		pauseButton.setVisibility(ImageButton.INVISIBLE);
		pauseButtonLeft.setVisibility(ImageButton.INVISIBLE);
	}

	protected void HideButtonSubscribe() {
		subscribeButton.setVisibility(ImageButton.INVISIBLE);
	}

	protected void HideButtonLogin() {
		loginButton.setVisibility(ImageButton.INVISIBLE);
	}

	protected void HideProgressBack() {
		progBack.setVisibility(ViewGroup.INVISIBLE);
		progBackLeft.setVisibility(ViewGroup.INVISIBLE);
	}

	protected void HideProgressBar() {
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		progressBarLeft.setVisibility(ProgressBar.INVISIBLE);
	}

	protected void HideProgressText() {
		progressText.setVisibility(TextView.INVISIBLE);
		progressTextLeft.setVisibility(TextView.INVISIBLE);
	}

	protected void ShowButtonBuy() {
		showTheCorrectBuyButton();
	}

	protected void ShowButtonView() {
		viewButton.setVisibility(ImageButton.VISIBLE);
		viewButtonLeft.setVisibility(ImageButton.VISIBLE);
		// The left copy is made visible in every case; the right copy is hidden again while the
		// left panel is in use, so one of the two shows.
		if (leftShowing) viewButton.setVisibility(ImageButton.INVISIBLE);
	}

	protected void ShowButtonDownload() {
		downloadButton.setVisibility(TextView.VISIBLE);
		downloadButtonLeft.setVisibility(ImageButton.VISIBLE);
		if (leftShowing) downloadButton.setVisibility(ImageButton.INVISIBLE);
	}

	protected void ShowButtonDelete() {
		deleteButton.setVisibility(ImageButton.VISIBLE);
		deleteButtonLeft.setVisibility(ImageButton.VISIBLE);
		if (leftShowing) deleteButton.setVisibility(ImageButton.INVISIBLE);
	}

	protected void ShowButtonPause() {
		pauseButton.setVisibility(ImageButton.VISIBLE);
		pauseButtonLeft.setVisibility(ImageButton.VISIBLE);
		if (leftShowing) pauseButton.setVisibility(ImageButton.INVISIBLE);
	}

	protected void ShowButtonSubscribe() {
		subscribeButton.setVisibility(ImageButton.VISIBLE);
	}

	protected void ShowButtonLogin() {
		// The image is set before showing, so the button matches the current login state.
		renderLoginButton();
		loginButton.setVisibility(ImageButton.VISIBLE);
	}

	protected void renderLoginButton() {
		if (loggedIn) {
			loginButton.setImageResource(R.drawable.store_buttons_logoff_selector);
		} else {
			loginButton.setImageResource(R.drawable.store_buttons_login_selector);
		}
	}

	protected void ShowProgressBack() {

		// Only one background is shown, on the side of the panel in use.
		if (leftShowing) {
			progBackLeft.setVisibility(ViewGroup.VISIBLE);
		} else {
			progBack.setVisibility(ViewGroup.VISIBLE);
		}

	}

	protected void ShowProgressBar() {

		// With the "localtesting" preference set, the progress bars stay hidden, though text and
		// background still show.
		Boolean designModeOn = PrefsHelper.getBooleanPref("localtesting", false);

		if (designModeOn == false) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			progressBarLeft.setVisibility(ProgressBar.VISIBLE);
		}

	}

	protected void ShowProgressText() {
		progressText.setVisibility(TextView.VISIBLE);
		progressTextLeft.setVisibility(TextView.VISIBLE);
	}

	protected void ShowProgress() {
		ShowProgressBack();
		ShowProgressBar();
		ShowProgressText();
		showCoverProgress();
	}

	protected void showUpdateBadge() {
		ImageView updatebadge = (ImageView) findViewById(R.id.updatebadge);
		if (updatebadge != null) updatebadge.setVisibility(ImageView.INVISIBLE);
		// The badge is hidden first and shown again only for a changed edition, and when the
		// setting requires it, only while a connection exists.
		if ((BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE == false || ConnectivityHelper.isConnected()) && selectedIssue != null && selectedIssue.hasChanged) {

			updatebadge.setVisibility(ImageView.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	public void lockRotation() {
		// STORE_LOCK_ROTATION 1 locks portrait and 0 locks landscape; from API 18 the USER_
		// variants are used, and other values leave orientation as it is.
		if (BaseGPApplication.STORE_LOCK_ROTATION != -1) {
			if (Build.VERSION.SDK_INT >= 18) {
				if (BaseGPApplication.STORE_LOCK_ROTATION == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
				} else if (BaseGPApplication.STORE_LOCK_ROTATION == 0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
				}
			} else {
				if (BaseGPApplication.STORE_LOCK_ROTATION == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (BaseGPApplication.STORE_LOCK_ROTATION == 0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}
	}

	// if we add a purchase then to show as purchased
	protected void setIssuePurchasedState(GPEdition issue) {
		// A newly bought edition goes straight to download, and its buy button is removed from the
		// layout.
		hideBuy();
		startIssueDownload(issue, false);
	}

	protected void setPriceText(GPEdition ed) {

	}

	protected void setTextBuyButton(String text) {
		buyButtonLeftText.setText(text);
		buyButtonText.setText(text);
		// Both copies get the same text and white colour, so the text stays right whichever panel
		// is in use.
		buyButtonText.setTextColor(Color.WHITE);
		buyButtonLeftText.setTextColor(Color.WHITE);
	}

	public void setPurchased(String productid, boolean purchased) {
		if (publicationList == null) return;

		Helper.oppLog(Log.INFO, "oppInAppNotify","setPurchased: sku = " + productid + (purchased ?  " purchased = YES" : " purchased = NO"));

		for (GPEdition ed : publicationList) {
			if (ed != null && ed.getProductID() != null) {
				// Product ids are compared without regard to case, and only the first matching
				// edition is updated.
				if (ed.getProductID().toLowerCase(Locale.UK).equals(productid.toLowerCase())) {
					Helper.oppLog(Log.INFO, "oppInAppNotify","setPurchased: matched = " + ed.getProductID() + ", Issue = " + ed.getName());
					ed.purchased = purchased;
					break;
				}
			}

		}
		// The selected issue is checked on its own, so its buttons change at once: a purchase
		// starts its download, a revoke shows buy again.
		if (selectedIssue != null && selectedIssue.productID != null) {
			if (selectedIssue.productID.toLowerCase(Locale.UK).equals(productid.toLowerCase())) {
				Helper.oppLog(Log.INFO, "oppInAppNotify","setPurchased: gallery = " + selectedIssue.productID);
				if (purchased) {
					setIssuePurchasedState(selectedIssue);
				} else {
					showBuy();
				}
			}
		}

	}

	public void updatePurchased() {
		if (publicationList == null) return;
		for (GPEdition ed : publicationList) {
			if (ed != null) {
				// Re-derives every edition's purchased flag from ownItem, for example after
				// restored purchases.
				ed.purchased = ownItem(ed);
				if (selectedIssue == null) {
					showBuy();
					return;
				}
				// For the selected edition, buy is hidden when owned and shown when not.
				if (selectedIssue.issueID == ed.issueID) {
					if (ed.purchased)
						hideBuy();
					else
						showBuy();
				}
			}
		}
	}

	public void updatePrices() {
		if (BaseGPApplication.purchaseModule == null) return;
		if (publicationList == null) return;
		for (GPEdition ed : publicationList) {
			if (ed != null) {
				// Purchased flags are refreshed before the price check, so an edition bought
				// meanwhile gets no price shown.
				ed.purchased = ownItem(ed);
				if (selectedIssue != null) {
					if (selectedIssue.issueID == ed.issueID) {
						if (BaseGPApplication.purchaseModule != null) {
							// Buy and price are shown only for the selected edition if it is
							// unowned and has a paid product id.
							if (ed.purchased==false && ed.productID!=null && ed.productID.length()!=0 && ed.productID.equalsIgnoreCase("free")==false) {
								showBuy();
								setPriceText(selectedIssue);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Ownership is checked from cheapest to costliest: no product id, the id "free" in any case,
	 * no purchase module, or all content free each count as owned before the two purchase lookups.
	 */
	public boolean ownItem(GPEdition ed) {
		if (ed == null) return false;
		if (ed.productID==null || ed.productID.length()==0) return true;
		if (ed.productID.equalsIgnoreCase("FREE")==true) return true;
		if (BaseGPApplication.purchaseModule == null) return true;
		if (BaseGPApplication.purchaseModule.isAllContentFree()) return true;
		// Checked first with product id and edition date, then with the whole edition; either
		// match counts as owned.
		if (BaseGPApplication.purchaseModule.isItemPurchased(ed.productID, ed.date) == true) return true;
		if (BaseGPApplication.purchaseModule.isItemPurchased(ed) == true) return true;
		return false;
	}

	protected void hideUpdateBadge() {
		ImageView ub = (ImageView) findViewById(R.id.updatebadge);
		if (ub != null) {
			ub.setVisibility(ImageView.INVISIBLE);
		}
	}

	protected void hideCoverProgress() {
		ProgressBar busySpinner = (ProgressBar) findViewById(R.id.coverProgress);
		if (busySpinner != null) busySpinner.setVisibility(ProgressBar.INVISIBLE);
	}

	protected void showCoverProgress() {
		ProgressBar busySpinner = (ProgressBar) findViewById(R.id.coverProgress);
		if (busySpinner != null) busySpinner.setVisibility(ProgressBar.VISIBLE);
	}

	protected void hideBuy() {
		// GONE removes the buy views from the layout, unlike HideButtonBuy, which only makes them
		// invisible.
		buyButtonLeft.setVisibility(Button.GONE);
		buyButton.setVisibility(Button.GONE);
		buyButtonLeftText.setVisibility(TextView.GONE);
		buyButtonText.setVisibility(TextView.GONE);
	}

	protected boolean isLeftShowing() {
		// Reads the panel's visibility directly; the other methods use the leftShowing field,
		// which showLeftButtonPanel and showRightButtonPanel set.
		View panelview = findViewById(R.id.left_button_placeholder);
		int vis = panelview.getVisibility();
		return (vis == View.VISIBLE);
	}

	protected void showBuy() {
		if (selectedIssue != null) {
			// Editions in download state 3 never get a buy button; nothing happens either when no
			// issue is selected.
			if (selectedIssue.getDownloadState() == 3) {
			} else {
				showTheCorrectBuyButton();
			}
		}
	}

	protected void showTheCorrectBuyButton() {
		// Shows the buy button and its text only on the side of the panel in use, and hides the
		// other side's copy.
		if (leftShowing) {
			buyButtonLeft.setVisibility(Button.VISIBLE);
			buyButton.setVisibility(Button.INVISIBLE);
			buyButtonText.setVisibility(TextView.INVISIBLE);
			buyButtonLeftText.setVisibility(TextView.VISIBLE);
		} else {
			buyButton.setVisibility(Button.VISIBLE);
			buyButtonLeft.setVisibility(Button.INVISIBLE);
			buyButtonText.setVisibility(TextView.VISIBLE);
			buyButtonLeftText.setVisibility(TextView.INVISIBLE);
		}
	}

	public void showSpinner() {
		ProgressBar busySpinner = (ProgressBar) findViewById(R.id.myspinner);
		if (busySpinner != null) busySpinner.setVisibility(ProgressBar.VISIBLE);
	}

	protected void hideSpinner() {
		ProgressBar busySpinner = (ProgressBar) findViewById(R.id.myspinner);
		if (busySpinner != null) busySpinner.setVisibility(ProgressBar.INVISIBLE);
	}

	protected void refreshDesignersAppBanner() {
		ImageView topBar = (ImageView) findViewById(R.id.topBar);
		if (topBar == null) {
			Helper.oppLog(Log.DEBUG, "refreshDesignersAppBanner", "top bar not found in layout");
			return;
		} else {
			topBar.setVisibility(View.VISIBLE);
		}

		// The "localtesting" preference chooses the designer images over the production ones, each
		// with its own landscape and portrait version.
		Boolean designModeOn = PrefsHelper.getBooleanPref("localtesting", false);

		if (designModeOn)
		{
			if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			{
				topBar.setImageDrawable(getResources().getDrawable(R.drawable.designerl));
			}
			else
			{
				topBar.setImageDrawable(getResources().getDrawable(R.drawable.designerp));
			}
		}
		else
		{
			if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			{
				topBar.setImageDrawable(getResources().getDrawable(R.drawable.productionl));
			}
			else
			{
				topBar.setImageDrawable(getResources().getDrawable(R.drawable.productionp));
			}

		}
	}

	// hide the top bar with the designer info on it
	// used to hide the top bar when the banner is showing
	public void ShowHideTopBar(boolean show)
	{
		ImageView topbar = (ImageView)findViewById(R.id.topBar);
		// GONE removes the bar from the layout, so the banner can take its space.
		if (topbar != null)
			topbar.setVisibility((show ? View.VISIBLE : View.GONE));
	}

	protected void showDeleteDialog(final GPEdition issue) {

		AlertDialog.Builder builder = new AlertDialog.Builder(NewBaseStoreViewController.this);
		builder.setMessage(
				"Delete Issue. Are you sure you want to delete " + GeneralHelper.cleanName(issue.getName())
						+ "?").setCancelable(true).setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The hook runs before the delete task starts, while the edition still has
						// its files.
						NewBaseStoreViewController.this.onBeforeIssueDelete(issue);
						NewBaseStoreViewController.this.deleteIssue(issue);
						dialog.cancel();
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void onBeforeIssueDelete(GPEdition issue)
	{

	}

	@Override
	public void onBackPressed() {
		// show a message are you sure you want to exit

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.are_you_sure);

		Button yesbtn = (Button) dialog.findViewById(R.id.orangeyes);
		yesbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Reset before finishing, so BaseMainMenu treats its splash as not yet shown.
				BaseMainMenu.SPLASH_SHOWN = false;
				NewBaseStoreViewController.this.finish();
			}
		});

		Button nobtn = (Button) dialog.findViewById(R.id.orangeno);
		nobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	protected void checkConnectivityBeforeDownloadingIssue(final GPEdition issue, final boolean isUpdate) {

		// Without a usable connection an alert is shown and nothing downloads.
		if (ConnectivityHelper.checkCanDownload()) {
			// On mobile data only, the user is asked first; Yes starts the download and No drops
			// it.
			if (ConnectivityHelper.ifJustOn3g()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NewBaseStoreViewController.this);
				builder.setMessage(
						"No Wi-Fi network detected, Would you like to use your mobile carrier data to download this issue?")
						.setCancelable(true).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								startIssueDownload(issue, isUpdate);
								dialog.cancel();
							}
						});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				startIssueDownload(issue, isUpdate);
			}
		} else {
			AlertHelper.showAlert(NewBaseStoreViewController.this,
					"You need to connect to a network to download content");
		}
	}

	protected void startIssueDownload(GPEdition issue, boolean isUpdate) {
		int dstate = issue.getDownloadState();

		// Only states 0, 5 and 3 start a download, so pressing again during state 1 queues nothing
		// twice; accepting 3 lets the update path re-download an edition whose view button is
		// showing.
		if (dstate == 0 || dstate == 5 || dstate == 3) {
			Downloader down = new Downloader();
			down.startIssueDownload(issue, isUpdate);
			// Shows "Queuing....." until progress messages from the downloader replace the text.
			showQeueing();
		}
	}

	protected void showQeueing() {
		ShowProgressBar();
		ShowProgressText();
		setProgressText("Queuing.....");
	}

	protected void StartPageView() {

		Intent pageView = new Intent(NewBaseStoreViewController.this,
				BasePageViewController.class);
		// The "caller" extra tells the reader it was opened from the store.
		pageView.putExtra("caller", "store");
		startActivityForResult(pageView, 0);
	}

	protected void showPage(GPEdition issue) {
		ShowPageTask task = new ShowPageTask();
		task.issue = issue;
		// From Honeycomb the thread pool is used so loading the issue is not held up behind other
		// serial tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	public void unlockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public void showUpdateIssueDialog(final GPEdition issue){
		// Selecting the issue first makes later download messages for it match selectedIssue and
		// update this screen.
		setSelectedIssue(issue);

		AlertDialog.Builder builder = new AlertDialog.Builder(NewBaseStoreViewController.this);
		builder.setMessage(
				"Some changes are available for this edition, would you like to update?")
				.setTitle("New issue updates")
				.setCancelable(true).setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Yes downloads the changes as an update, with the same Wi-Fi prompt as
						// other connectivity checks.
						checkConnectivityBeforeDownloadingIssue(issue, true);
						dialog.cancel();
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				showPage(issue);
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared for any result so config refreshes work again; only RESULT_OK rebuilds the store
		// here.
		openingPage = false;
		if (resultCode == RESULT_OK) {
			buildIssueListDrawStore();
			didPause = false;
		}
	}

	protected boolean CanShowIssue(GPEdition issue) {
		// The base class shows every edition; subclasses override this to filter what
		// BuildFrontCoverList includes.
		return Constants.YES;
	}

	/**
	 * This method is called when a purchase is verified...
	 * @param intent
	 */
	protected void onMessagePurchaseMade(Intent intent) {
		Helper.oppLog(Log.DEBUG,"onMessagePurchaseMade:basestore","Called");
		// The "msg_sku" extra names the product; a message without it changes nothing.
		String extraSKU = intent.getStringExtra("msg_sku");
		Helper.oppLog(Log.INFO, "oppInAppNotify","onMessagePurchaseMade: sku = " + extraSKU);
		if (extraSKU != null) {
			setPurchased(extraSKU, true);
		}
	}

	protected void onMessagePurchaseRevoked(Intent intent) {
		Helper.oppLog(Log.DEBUG,"onMessagePurchaseRevoked:basestore","Called");
		String extraSKU = intent.getStringExtra("msg_sku");
		Helper.oppLog(Log.INFO, "oppInAppNotify","onMessagePurchaseRevoked: sku = " + extraSKU);
		if (extraSKU != null) {
			setPurchased(extraSKU, false);
		}
	}

	/**
	 * This get called when a notification arrives before the download begins.
	 * This can be used to display overlays etc if required (e.g. calling others to initialise ....)
	 * @param intent
	 */
	protected void onMessageDownloadInitialising(Intent intent) {
		Helper.oppLog(Log.DEBUG,"onMessageDownloadInit:basestore","Called");
		// Editions are matched by the "msg_edition" extra; messages for an edition that is not
		// selected are ignored.
		int editionID = intent.getIntExtra("msg_edition", -1);
		if (selectedIssue != null && selectedIssue.issueID == editionID) {
			refreshDownloadState();
		}
	}

	protected void onMessageDownloadStarted(Intent intent) {
		Helper.oppLog(Log.DEBUG,"onMessageDownloadStarted:basestore","Called");
		int editionID = intent.getIntExtra("msg_edition", -1);
		if (selectedIssue != null && selectedIssue.issueID == editionID) {
			// The bar is shown before the button state is refreshed, so progress is visible as
			// soon as the download starts.
			ShowProgressBar();
			refreshDownloadState();
		}
	}

	protected void onMessageDownloadProgress(Intent intent) {
		int editionID = intent.getIntExtra("msg_edition", -1);
		if (selectedIssue != null && selectedIssue.issueID == editionID) {
			// Progress defaults to 0 when missing; the same value and text go to both the left and
			// right copies.
			int currentprogress = intent.getIntExtra("msg_progress_value", 0);
			String progressmsg = intent.getStringExtra("msg_progress_text");
			setProgressBar(currentprogress);
			setProgressText(progressmsg);
		}
	}

	protected void setProgressBar(int currentProgress) {
		// The value is set on both bars; with a ProgressBar's default maximum of 100, a value of
		// 45 fills 45 percent.
		progressBar.setProgress(currentProgress);
		progressBarLeft.setProgress(currentProgress);
	}

	protected void setProgressText(String progressMessage) {
		progressText.setText(progressMessage);
		progressTextLeft.setText(progressMessage);
	}

	protected void onMessageStoreDownloadFinished(Intent intent) {
		int editionID = intent.getIntExtra("msg_edition", -1);
		if (selectedIssue != null && selectedIssue.issueID == editionID) {
			// The buttons are refreshed from the new download state before the issueDownloaded
			// hook runs.
			refreshDownloadState();
			issueDownloaded(editionID);
		}
	}

	protected void refreshExternalSubscriptions() {
		if (BaseGPApplication.purchaseModule == null) return;
		// Only purchase modules that support external subscriptions are asked to refresh them.
		if (!BaseGPApplication.purchaseModule.supportsExternalSubscriptions()) {
			return;
		}
		BaseGPApplication.purchaseModule.refreshExternalSubscription();
	}

	protected void onBuyClicked() {
		if (selectedIssue != null) {
			// Each click handler broadcasts the selected issue's id; with nothing selected, the
			// click does nothing.
			Build13MessageHelper.sendButtonBuyClicked(selectedIssue.issueID);
		}
	}

	protected void onDownloadClicked() {
		if (selectedIssue != null) {
			Build13MessageHelper.sendButtonDownloadClicked(selectedIssue.issueID);
		}
	}

	protected void onPauseClicked() {
		if (selectedIssue != null) {
			Build13MessageHelper.sendButtonPauseClicked(selectedIssue.issueID);
		}
	}

	protected void onViewClicked() {
		if (selectedIssue != null) {
			Build13MessageHelper.sendButtonViewClicked(selectedIssue.issueID);
		}
	}

	protected void onDeleteClicked() {
		if (selectedIssue != null) {
			Build13MessageHelper.sendButtonDeleteClicked(selectedIssue.issueID);
		}
	}

	protected void onSubscribeClicked() {
		if (selectedIssue != null) {
			Build13MessageHelper.sendButtonSubscribeClicked(selectedIssue.issueID);
		}
	}

	protected void onLoginClicked() {
		// Login and logout also need a selected issue, since their messages carry its id.
		if (selectedIssue != null) {
			Build13MessageHelper.sendButtonLoginClicked(selectedIssue.issueID);
		}
	}

	protected void onLogoutClicked() {
		if (selectedIssue != null) {
			Build13MessageHelper.sendButtonLogoutClicked(selectedIssue.issueID);
		}
	}

	protected void loggedOut() {
		// Only the flag and the button image change; what the logout itself does is left to
		// processLogout overrides.
		loggedIn = false;
		renderLoginButton();
	}

	protected void maxUsersExceeded() {

	}

	protected void loggedIn() {
		loggedIn = true;
		renderLoginButton();
	}

	protected void ticketExpired() {
	}

	protected void registerExtraUI() {

	}

	protected void preLoadIssuesFRomServer() {

	}

	protected void postLoadIssuesFromServer()
	{

	}

	/**
	 * END Helper functions
	 */

	/**
	 * Banner Controller
	 *
	 * Here we process and manage all the banner information and views.
	 */

	protected void renderBanner() {

		// Layouts without the banner view skip banner work entirely.
		BannerView banner = (BannerView) findViewById(R.id.overbanner);

		if (banner != null)
		{
			// The banner view is made visible only when settings were loaded, and initialised only
			// when the current orientation's banner list has an image url.
			boolean result = processBannerJSON();
			if (result) {
				banner.setVisibility(View.VISIBLE);
				InitialiseBannerAttachments();

				if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT && showportbanner) {
					ShowHideTopBar(false);
					banner.initialise(portBannerData, landBannerData, this, typeAnimation, duration);

				} else if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE && showlandbanner) {
					ShowHideTopBar(false);
					banner.initialise(portBannerData, landBannerData, this, typeAnimation, duration);

				}
			}
		}
	}

	public void hideBanner()
	{
		BannerView banner = (BannerView) findViewById(R.id.overbanner);
		if (banner != null)
			banner.setVisibility(View.GONE);
		// The top bar comes back when the banner is hidden, since the two share the top area.
		ShowHideTopBar(true);
	}

	public void showBanner()
	{
		BannerView banner = (BannerView) findViewById(R.id.overbanner);
		if (banner != null) {
			banner.setVisibility(View.VISIBLE);
			// Uses the banner lists and animation settings as processBannerJSON and
			// InitialiseBannerAttachments last left them.
			banner.initialise(portBannerData, landBannerData, this, typeAnimation, duration);
			ShowHideTopBar(false);
		}
	}

	// loads the banner settings and fills the portrait and landscape banner lists
	public boolean processBannerJSON() {
		boolean loaded = false;
		// When banners are not allowed, or no settings exist, the method returns false and the
		// lists and settings stay as they were.
		if (BaseGPApplication.ALLOW_BANNERS) {
			String json = BannerHelper.LoadBannerSettings();
			if (json != null && json.length() > 0) {
				JSONObject jsonObj = JSONUtils.getJSONObject(json);
				typeAnimation = JSONUtils.getJSONString(jsonObj, "typeAnimation");
				duration = JSONUtils.getJSONDouble(jsonObj, "duration");
				// The same JSON object fills the portrait list from "portraitBanners" and the
				// landscape list from "landscapeBanners".
				BannerHelper.buildbannerArrays(jsonObj, portBannerData, "portraitBanners");
				BannerHelper.buildbannerArrays(jsonObj, landBannerData, "landscapeBanners");
				loaded = true;
			}
		}
		return loaded;
	}

	public void InitialiseBannerAttachments() {
		// Only the first publication's attachments are used, matching BuildFrontCoverList, which
		// also shows just the first publication.
		if (BaseGPApplication.library.getPubList() != null && BaseGPApplication.library.getPubList().size() > 0) {
			initialiseAttachements(BaseGPApplication.library.getPubList().get(0).attachmentsList);
			// A banner is shown for an orientation only if at least one of its entries got an
			// image url from the attachments.
			showportbanner = ContainsAttachments(portBannerData);
			showlandbanner = ContainsAttachments(landBannerData);
		}
	}

	public void ShowBannerInCorrectOrientation() {
		BannerView banner = (BannerView) findViewById(R.id.overbanner);
		// A missing banner view is only logged; showBanner does its own null check.
		if (banner == null) {
			Helper.oppLog(Log.DEBUG, "banner", "Please chack the banner has been added to the xml for the gallery layout view");
		}
		if ((BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT && showportbanner) || (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE && showlandbanner)) {
			showBanner();
		}
	}

	public void InitBanner()
	{
		// The banner steps run in order: load settings, match attachments to entries, then show
		// for the current orientation.
		Boolean result = processBannerJSON();
		if (result) {
			InitialiseBannerAttachments();
			ShowBannerInCorrectOrientation();
		}
	}

	public boolean ContainsAttachments(ArrayList<Bannerdata> data) {
		boolean found = false;
		// An empty or null list gives false; otherwise one entry with a non-empty url is enough,
		// so urls null, "" and "b.png" give true.
		if (data != null && data.size() != 0) {
			for (Bannerdata banner : data) {
				if (banner.url != null && banner.url.length() > 0) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	public void initialiseAttachements(ArrayList<GPAttachment> attachmentsList) {
		boolean changed = false;

		// Each attachment is marked expirable, and an image whose name contains "banner" has its
		// filename copied into the banner entry with the same attachment id.
		for (GPAttachment newAtt : attachmentsList) {

			// mark every attachment as expirable
			if (!newAtt.expirable) {
				newAtt.expirable = true;
				changed = true;
			}

			// For example "banner_L1.png" goes to the landscape list and "banner1.jpg" to the
			// portrait list; "logo.png" is skipped.
			if (newAtt.filename.contains("banner") && (newAtt.filename.contains("jpg") || newAtt.filename.contains("png"))) {
				if (isLandscape(newAtt.filename)) {
					AddToLList(newAtt.filename, newAtt.attachmentID);
				} else {
					AddToPList(newAtt.filename, newAtt.attachmentID);
				}
			}
		}
		// The library is saved at most once per call, and only when some attachment was changed.
		if (changed) {
			new SaveLibraryTask().execute();
		}
	}

	public void AddToPList(String path, int attachmentid) {
		for (int i = 0; i < portBannerData.size(); i++) {
			// Only the first entry with a matching attachment id gets the path; entries without a
			// matching attachment keep their url.
			if (portBannerData.get(i).attachement_id == attachmentid) {
				portBannerData.get(i).url = path;
				break;
			}
		}
	}

	public void AddToLList(String path, int attachmentid) {
		for (int i = 0; i < landBannerData.size(); i++) {
			if (landBannerData.get(i).attachement_id == attachmentid) {
				landBannerData.get(i).url = path;
				break;
			}
		}
	}

	public boolean isLandscape(String name) {

		boolean result = false;
		// The check is case-sensitive, so "_l" does not count as landscape.
		if (name.contains("_L")) {
			result = true;
		}

		return result;
	}
			/*
			 *   END BANNER CODE
			 */

	public void deleteIssue(GPEdition ed) {
		DeleteTask deltask = new DeleteTask(ed);
		// Runs on the default executor; the broadcast in onPostExecute triggers a server refresh
		// that rebuilds the lists.
		deltask.execute();
	}

	protected class DeleteTask extends AsyncTask<Void, Void, Void> {
		GPEdition ed = null;

		public DeleteTask(GPEdition issue)
		{
			ed = issue;
		}

		@Override
		protected void onPreExecute() {
			// The state is reset before the files are removed, so the buttons switch at once and a
			// second delete cannot show view or delete again.
			ed.setDownloadState(0);
			refreshDownloadState();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... unused) {

			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			// Without a URL formatter the files stay, but the library is still saved below.
			if (ed != null && formatter != null)
			{
				BaseGPApplication.getLibrary().deleteIssue(ed.getPubID(), ed.getIssueID(), true);
				BaseGPApplication.getLibrary().clearCacheForIssue(ed);
				ed.setDownloadState(0);
				// The formatter is told about the deleted issue after its cache is cleared and its
				// state set to 0.
				formatter.notifyDownloadState(ed.pubID, ed.issueID, true);
			}
			BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(),"GPData");
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Message 201 is handled by requesting a server refresh, which rebuilds and redraws
			// the store.
			Build13MessageHelper.sendMessageIssueDeleted(ed.issueID);
		}
	}

	/**
	 * Begin dowload cover code
	 */
	protected void startDownloadingCovers() {
		Helper.oppLog(Log.DEBUG, "startDownloadingCovers", "Function Called");


			// Restarts the pass at the first cover; the message arrives as 60 and calls
			// processNextDownloadingCovers.
			downloadingCoversIndex = 0;
			Build13MessageHelper.sendProcessNextCoverMessage();


	}

	protected void processNextDownloadingCovers() {
		// Covers are processed one at a time: each finished task advances the index and sends
		// message 60 again, so with three editions indexes 0, 1 and 2 are fetched and index 3 ends
		// the pass.
		if (downloadingCoversIndex >= downloadCoverList.size()) {
			endDownloadingCovers();
			// After the last cover, search is shown if the current publication is searchable.
			if (BaseGPApplication.getLibrary().currentPub != null && BaseGPApplication.getLibrary().currentPub.searcheable) {
				Build13MessageHelper.sendMessageShowSearch();
				Helper.oppLog(Log.DEBUG, "showsearch", "showsearch");
			}
		} else {
			GPEdition ed = downloadCoverList.get(downloadingCoversIndex);
			processCover(ed, true);
		}
	}

	protected void processCover(GPEdition ed, boolean processAll) {

		DownloadCoverTask newStoreTask = new DownloadCoverTask();
		newStoreTask.ed = ed;
		newStoreTask.processNext = processAll;
		// The cover file name depends on the current orientation, so a rotation during the pass
		// can fetch the other variant for later covers.
		newStoreTask.fileName = Build13Helper.getFileNameFromOrientation(ed);
		newStoreTask.execute();
	}

	public class DownloadCoverTask extends AsyncTask<Void, Void, Void> {
		public GPEdition ed;
		public String portraitUrl = "";
		public Boolean coverDownloaded = false;
		public Boolean processNext = false;
		public String fileName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// A cover file that exists and is not empty is not downloaded again; otherwise it is
			// fetched and checked again.
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), fileName, true)) {
				portraitUrl = BaseGPApplication.getURLFormatter().formatDocumentURL(fileName, ed.getPath(), ed.getPubID(), ed.getIssueID());
				Helper.oppLog(Log.DEBUG, "DownloadCoverTask", "Downloading... " + portraitUrl);
				FileUtilities.FileToStorage(portraitUrl, ed._getIssueFolder(), fileName, null, false);
				if (FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), fileName, true)) {
					coverDownloaded = true;
				}
			} else {
				coverDownloaded = true;
				Helper.oppLog(Log.DEBUG, "DownloadCoverTask", "File Exists" + ed._getIssueFolder() + fileName);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only the selected edition's cover is redrawn; the others are used once the scroller
			// renders.
			refreshCover(ed);
			if (processNext) {
				// The index is advanced only in chained mode; processCover with processNext false
				// fetches a single cover.
				downloadingCoversIndex++;
				Build13MessageHelper.sendProcessNextCoverMessage();
			}
		}

	}

	protected void refreshCover(GPEdition issue) {
		if (selectedIssue != null) {
			if (issue != null) {
				if (selectedIssue.issueID == issue.issueID) {
					renderLatestImage(issue);
				}
			}
		}
	}

	protected void endDownloadingCovers() {

		// Resets the index, then asks for the scroller and banner to be rendered once every cover
		// has been processed.
		downloadingCoversIndex = 0;
		Helper.oppLog(Log.DEBUG, "endDownloadingCovers", "Function Called");
		Build13MessageHelper.sendRenderIssueScroller();
		Build13MessageHelper.sendRenderBanner();
	}

			/*
			End dowload cover code
			 */

			/*
			Begin Render store layout code
			 */


	// select the issue with the given id, or the first issue of the list if there is none
	protected void setSelectedIssueByID(int issueid) {
		// Falls back to the first edition of the selected list when the id is not found; with an
		// empty or null list the selection is left unchanged.
		GPEdition ed = getIssueByID(issueid);
		if (ed == null) {
			if (selectedlist != null) {
				if (selectedlist.size() > 0) {
					ed = selectedlist.get(0);
				}
			}
		}
		if (ed != null) {
			setSelectedIssue(ed);
			// Setting the issue first matters, since the button handlers and download messages all
			// compare against selectedIssue.
			preRenderIssue(ed);
		}
	}

	protected GPEdition getIssueByID(int issueid) {
		// Only the current tab's list is searched, not publicationList.
		if (selectedlist != null) {
			for (GPEdition edition : selectedlist) {
				if (edition.issueID == issueid) {
					return edition;
				}
			}
		}
		return null;
	}

	protected void preRenderStore() {

		// Tabs are drawn first, because drawing them may call showAllIssues, which sets
		// selectedlist and the selected issue used by renderStore.
		renderTabBar();
		renderStore();
	}

	protected void renderStore() {
		// With no selection the first regular edition is chosen; with no regular editions the
		// no-editions text is shown.
		if (selectedIssue == null && frontCoverList.size() > 0) {
			setSelectedIssue(frontCoverList.get(0));
			preRenderIssue(selectedIssue);
		} else if (selectedIssue == null) {
			showNoEditionsText();
		}
		preRenderIssue(selectedIssue);
		postRenderStore();
	}

	protected void preRenderIssue(final GPEdition edition) {
		// The panel side is chosen first, then rendering waits for the next layout pass, so button
		// visibility follows the panel now in use.
		showButtonPanel(edition);
		final ViewGroup l_panel = (ViewGroup) findViewById(R.id.left_button_placeholder);
		ViewTreeObserver vto = l_panel.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Removed at once so the edition is rendered a single time per call.
				Build13Helper.removeOnGlobalLayoutListener(l_panel, this);
				renderIssue(edition);
			}
		});
		// Forces a layout pass so the listener runs even when nothing else changed.
		l_panel.requestLayout();
	}

	protected void renderIssue(GPEdition edition) {
		if (edition != null) {
			renderIssueDescription(edition);
			renderIssueTitle(edition);
			// Fonts from resources are applied after the text is set, and the setCustomFonts hook
			// runs last so subclasses can override them.
			customiseFonts();
			renderLatestImage(edition);
			// Uses the edition's downloadState field directly, where refreshDownloadState reads it
			// through getDownloadState.
			setButtonState(edition.downloadState);
			setPriceText(edition);
			setCustomFonts();
		}
	}

	protected void setCustomFonts() {

	}

	protected void renderIssueDescription(GPEdition edition) {
		setIssueDescription(getTextFromMetadata(edition));
	}

	protected void setIssueDescription(String desc) {
		TextView latestText = (TextView) findViewById(R.id.latesttext);
		if (latestText != null) {
			latestText.setText(desc);
		}
	}

	protected void renderIssueTitle(GPEdition edition) {
		if (edition != null) {
			setIssueTitle(edition.name);
		}
	}

	protected void setIssueTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.latesttitle);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	protected void hideButtonPanels() {

		ViewGroup l_panel = (ViewGroup) findViewById(R.id.left_button_placeholder);
		ViewGroup r_panel = (ViewGroup) findViewById(R.id.right_button_placeholder);

		// Both panels are removed from layout until an issue is rendered and showButtonPanel makes
		// one or both visible again.
		if (l_panel != null)
			l_panel.setVisibility(ViewGroup.GONE);
		if (r_panel != null)
			r_panel.setVisibility(ViewGroup.GONE);

		if (l_panel != null)
			l_panel.requestLayout();
		if (r_panel != null)
			r_panel.requestLayout();

	}

	protected void showLeftButtonPanel() {
		leftShowing = true;
		ViewGroup l_panel = (ViewGroup) findViewById(R.id.left_button_placeholder);
		ViewGroup r_panel = (ViewGroup) findViewById(R.id.right_button_placeholder);
		// The right panel is also made visible, but while leftShowing is true the Show* methods
		// keep the right-hand buttons hidden.
		l_panel.setVisibility(ViewGroup.VISIBLE);
		r_panel.setVisibility(ViewGroup.VISIBLE);
	}

	protected void showRightButtonPanel() {
		leftShowing = false;
		ViewGroup l_panel = (ViewGroup) findViewById(R.id.left_button_placeholder);
		ViewGroup r_panel = (ViewGroup) findViewById(R.id.right_button_placeholder);
		r_panel.setVisibility(ViewGroup.VISIBLE);
		// The left panel is removed from the layout, so only the right-hand button copies can
		// appear.
		l_panel.setVisibility(ViewGroup.GONE);
	}

	protected void renderTabBar() {
		drawTabs();

	}

	protected String[] getTabList() {
		// TAB_NAMES is split on "|", escaped because split takes a regex; "Issues|Specials" gives
		// two names, and an empty setting gives null so defaults are used.
		return BaseGPApplication.TAB_NAMES.equalsIgnoreCase("") ? null : BaseGPApplication.TAB_NAMES.split("\\|");
	}

	protected void drawTabs() {
		LinearLayout tabContainer = (LinearLayout) findViewById(R.id.tabs);
		// All old tabs are removed and tablist is replaced below, so no stale tab views remain.
		tabContainer.removeAllViews();

		// tab width is the container width divided by the number of tabs per screen width
		double tw = tabContainer.getWidth();
		double num;
		if (Build13Helper.isLandscape())
			num = getResources().getInteger(R.integer.tabs_number_of_tabs_by_screen_width_landscape);
		else
			num = getResources().getInteger(R.integer.tabs_number_of_tabs_by_screen_width_portrait);
		// Tab width is the container width divided by the tabs per screen width, e.g. 1080 px over
		// 3 gives 360 px; before the first layout the width is 0.
		double tabWidth = (double) tw / num;
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams((int) tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);

		// Tabs are shown only when at least one special edition exists; otherwise the container is
		// removed from layout.
		if (specials.size() > 0) {
			tabContainer.setVisibility(LinearLayout.VISIBLE);

			String[] tabnames = getTabList();
			if (tabnames == null) {
				tabnames = new String[]{"REGULAR ISSUES", "SPECIAL ISSUES"};
			}
			tablist = new ArrayList<View>();

			for (int i = 0; i < tabnames.length; i++) {
				TextView tab = new TextView(this);                    // Create a new TextView
				tab.setLayoutParams(tabParams);
				tab.setMaxLines(getResources().getInteger(R.integer.tabs_max_number_of_lines_tab_text));            // number of lines allowed for long tab names
				tab.setText(tabnames[i]);                     // Set the text
				tab.setGravity(getResources().getInteger(R.integer.tab_gravity));
				tab.setTextSize(getResources().getInteger(R.integer.tabs_tab_text_size));        // Set the size of the Text
				tab.setTextColor(getResources().getColor(R.color.tab_text_color));
				// The first tab starts highlighted, matching showAllIssues, which is called after
				// the loop.
				setTabBackgroundDrawable(i, tab);
				tablist.add(tab);
				tabContainer.addView(tab);
				int pad = getResources().getInteger(R.integer.tab_padding);
				tab.setPadding(pad, pad, pad, pad);

			}
			// Drawing the tabs always returns to the regular tab; callers that need specials
			// reselect the tab afterwards.
			showAllIssues();
			listenForTabClicks();
		} else {
			tabContainer.setVisibility(LinearLayout.GONE);
		}
	}

	protected void showButtonPanel(GPEdition issue) {
		// A cover file name containing "frontL" puts the buttons in the left panel; any other name
		// uses the right panel.
		if (Build13Helper.getFileNameFromOrientation(issue).contains("frontL") == true) {
			showLeftButtonPanel();
		} else {
			showRightButtonPanel();
		}
	}

	protected void customiseFonts() {
		String titleFont = getResources().getString(R.string.issue_title_font);
		String descriptionFont = getResources().getString(R.string.issue_description_font);

		TextView title = (TextView) findViewById(R.id.latesttitle);
		// An empty font resource keeps the view's default typeface; otherwise the font is loaded
		// from the app's assets.
		if (titleFont.length() > 0 && title != null) {
			Typeface tf = Typeface.createFromAsset(BaseGPApplication.context.getAssets(), titleFont);
			if (tf != null) title.setTypeface(tf);
		}

		TextView latestText = (TextView) findViewById(R.id.latesttext);
		if (descriptionFont.length() > 0 && latestText != null) {
			Typeface tf = Typeface.createFromAsset(BaseGPApplication.context.getAssets(), descriptionFont);
			if (tf != null) latestText.setTypeface(tf);
		}
	}

	protected void postRenderStore() {
		// InitBanner shows the banner when settings and attachments allow it, then it is checked
		// once more for the current orientation.
		InitBanner();// this will show the banner on the gallery and paint the banner area
		ShowBannerInCorrectOrientation();
	}

	protected void renderLatestImage(final GPEdition issue) {
		IssueCoverView imageWebView = (IssueCoverView) findViewById(R.id.coverimage);
		imageWebView.setVisibility(View.VISIBLE);
		imageWebView.renderLatestImage(issue);
		ViewGroup viewClicker = (ViewGroup) findViewById(R.id.viewclicker);
		// The listener is replaced on each render, so a tap on the cover opens the issue last
		// rendered, and only in download state 3.
		viewClicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (issue.getDownloadState() == 3) {
					viewIssue(issue.issueID);
				}
			}
		});
	}

	protected void setTabBackgroundDrawable(int i, TextView tab) {
		if (i==0) {
			tab.setBackgroundResource(R.drawable.tab_buttons_on);
		} else {
			tab.setBackgroundResource(R.drawable.tab_buttons_off);
		}
	}

	protected void selectSpecialsTab() {
		// Requires tablist to hold at least two tabs, which drawTabs builds only when specials
		// exist.
		highlightSelectedTab(tablist.get(1));
		showSpecialIssues();
	}

	public void listenForTabClicks() {
		// Listeners are set only on the first two tabs, so any further names from TAB_NAMES
		// produce tabs without a click action.
		if (tablist.size() > 0) {
			tablist.get(0).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					highlightSelectedTab(v);
					showAllIssues();
				}
			});
			tablist.get(1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					highlightSelectedTab(v);
					showSpecialIssues();
				}
			});
		}
	}

	public void highlightSelectedTab(View selectedtab) {
		for (View tab : tablist) {
			// Tabs are compared by reference, and every other tab is switched off before the
			// chosen one is switched on.
			if (tab != selectedtab) {
				tab.setBackgroundResource(R.drawable.tab_buttons_off);
			}
		}
		selectedtab.setBackgroundResource(R.drawable.tab_buttons_on);
	}

	protected void renderIssueScrollView() {
		scrubber = null;
		try {
			if (Build13Helper.isLandscape()) {
				// The viewer type follows the orientation; if the layout's view is of another
				// type, the cast fails and the method returns with scrubber null.
				scrubber = (VerticalIssueViewer) findViewById(R.id.newindexscroller);
			} else {
				scrubber = (HorizontalIssueViewer) findViewById(R.id.newindexscroller);
			}
		} catch (ClassCastException e) {
			return;
		}

		// Defaults to the regular list when no tab has set one yet.
		if (selectedlist == null) selectedlist = frontCoverList;

		scrubber.initNewContentScrubber(selectedlist);
	}

	protected void showAllIssues() {
		// Points selectedlist at the regular list itself, selects its first edition, and leaves
		// the selection null when it is empty.
		selectedlist = frontCoverList;
		if (selectedlist.size() > 0) {
			setSelectedIssue(selectedlist.get(0));
			preRenderIssue(selectedIssue);
		} else {
			selectedIssue = null;
		}
		renderIssueScrollView();
		tab_selected = 0;
	}

	protected void showSpecialIssues() {
		// Same as showAllIssues but for specials, and records tab 1 so refreshes can restore this
		// tab.
		selectedlist = specials;
		if (selectedlist.size() > 0) {
			setSelectedIssue(selectedlist.get(0));
			preRenderIssue(selectedIssue);
		} else {
			selectedIssue = null;
		}
		renderIssueScrollView();
		tab_selected = 1;
	}

	protected void showNoEditionsText() {
		TextView txt = (TextView) findViewById(R.id.noeditiontext);
		// Text size comes from a dimension resource and colour from a colour resource, so layouts
		// can style the message.
		txt.setText("There are no editions to display");
		txt.setTextSize(getResources().getDimension(R.dimen.no_editions_text_size));
		txt.setTextColor(getResources().getColor(R.color.no_editions_text_color));
	}

	protected void issueDownloaded(int issueid)
	{
		// Called by onMessageStoreDownloadFinished for the selected issue only; subclasses
		// override it to act on a finished download.
		Helper.oppLog(Log.DEBUG, "issueDownloaded", "issue Download stub called");
	}
}
