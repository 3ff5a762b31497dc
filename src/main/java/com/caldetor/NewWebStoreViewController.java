/*
 * Shows the store's editions in a horizontal pager and keeps web-based store pages in step with
 * download, purchase and login state. onCreate loads the edition list on a background thread. On a
 * first start it then fetches the first edition's cover and zip, shows the pager, and fetches the
 * rest in the background. While the activity is resumed, a broadcast receiver dispatches store
 * messages by their "msg_type" extra to handlers. Those handlers build
 * "javascript:callFrameFunction" URLs with StoreHelper.buildURL and load them into web views
 * looked up through StoreRequestHandler. publicationList is shared by the pager, the handlers and
 * the background tasks.
 */
package com.caldetor;

import Helpers.AlertHelper;
import Helpers.ConnectivityHelper;
import Helpers.FileUtilities;
import Helpers.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.webkit.WebView;

import com.velsanor.Build13Helper;
import com.velsanor.Build13MessageHelper;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.views.GeneralHelper;

import download.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewWebStoreViewController extends Activity{

	/**
	 * Static, so it survives activity recreation; it is only written in onConfigurationChanged,
	 * and BuildIssueListTask treats 0 as a first start that must download the first page before
	 * showing the pager.
	 */
	public static int savedPagerIndex = 0;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static NewWebStoreViewController store = null;
	protected Pager pager = null;
	/**
	 * Created and registered anew in each onResume by processMessages, and unregistered in
	 * onPause, so registrations and unregistrations stay paired.
	 */
	protected BroadcastReceiver mReceiver;
	/**
	 * Replaced as a whole by BuildIssueListTask and DeleteTask with the first publication's issue
	 * list; getIssueAt indexes it by pager position, which holds because displayStore builds the
	 * pager from this same list.
	 */
	protected ArrayList<GPEdition> publicationList = new ArrayList<GPEdition>();
	public ArrayList<RequestHandler> requestHandlerList = new ArrayList<RequestHandler>();
	public StoreRequestHandler storeRequestHandler;
	/**
	 * Pushed to every store web view by setLoggedInState.
	 */
	protected boolean loggedIn = false;
	/**
	 * Created by startDocumentDownload and dismissed when a document download finishes.
	 */
	private ProgressDialog partialDownloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = this;
		// The layout must be set before buildIssueList, because that task's onPostExecute looks up
		// the pager views.
		setContentView(R.layout.b14_activity_base_store_view_controller_pager);
		// Runs asynchronously, so initialise below executes before the edition list has been
		// loaded.
		buildIssueList();
		initialise();
	}

	protected void initialise() {
		requestHandlerList.add(new RequestHandler());
		// Assigns the storeRequestHandler field and adds the same instance to the list in one
		// step.
		requestHandlerList.add(storeRequestHandler = new StoreRequestHandler());
		
		pager = (Pager)findViewById(R.id.pager);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each page change makes the adapter unzip the newly selected edition's content.
				pager.adapter.unzipItem(position, true);
			}
		});
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pager != null)
		{
			// Remembers the visible page so that a recreated activity can jump back to it after
			// the list reloads.
			savedPagerIndex = pager.getCurrentItem();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers a fresh receiver; it must run on each resume because onPause unregistered the
		// previous one.
		processMessages();
		// Rebuilds the pager from publicationList as it stands, which can still be the empty
		// initial list if loading has not finished.
		displayStore();
	}

	protected void processMessages() {
		IntentFilter intentFilter = new IntentFilter(BaseStoreViewController.MSG_TYPE);
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A missing "msg_type" yields -1, which matches no case, so such broadcasts are
				// ignored.
				int msg_type = intent.getIntExtra( "msg_type", -1 );
				switch(msg_type)
				{
					// Only logged; no other action is taken for this message.
					case 82:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_REFRESH_AFTER_PUBLICATION_CHANGES");
						break;
					case 24:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_LOGGED_IN");
						loggedIn();
						break;
					case 16:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_LOGGED_OUT");
						loggedOut();
						break;
					case 25:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_MAX_USERS_EXCEEDED");
						maxUsersExceeded();
						break;
					case 11:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_STORE_DOWNLOAD_INITIALISING");
						onMessageDownloadInitialising(intent);
						break;
					case 12:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_STORE_DOWNLOAD_STARTED");
						onMessageDownloadStarted(intent);
						break;
					case 13:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_STORE_DOWNLOAD_PROGRESS");
						onMessageDownloadProgress(intent);
						break;
					case 14:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_STORE_DOWNLOAD_FINISHED");
						onMessageStoreDownloadFinished(intent);
						break;
					// Only logged; the document-finished handling runs under 404.
					case 402:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_DOCUMENT_DOWNLOAD_FINISHED");
						break;
					case 404:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_DOCUMENT_DOWNLOAD_FINISHED");
						onMessageDocumentDownloadFinished(intent);
						break;
					case 7:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_STORE_PURCHASE_MADE");
						onMessagePurchaseMade(intent);
						break;
					case 9:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_STORE_PURCHASES_RESTORED");
						updatePurchased();
						break;
					case 8:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_STORE_PURCHASE_REVOKED");
						onMessagePurchaseRevoked(intent);
						break;
					case 10:
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","MSG_STORE_PRICES_UPDATED");
						updatePrices();
						break;
					case 400:
						// Saving the library touches storage, so it runs in an AsyncTask rather
						// than in the receiver on the UI thread.
						SaveLibraryTask saveLibraryTask = new SaveLibraryTask();
						saveLibraryTask.execute();
						Helper.oppLog(Log.DEBUG, "MSG RECEIVED","SAVE_LIBRARY");
						break;
				}
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	class SaveLibraryTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Writes the library to its own path under the name "GPData", the same call DeleteTask
			// makes after a deletion.
			Boolean b = BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(),"GPData");
			return b;
		}
	}

	protected void showPartialDownloadDialog(){
		// The dialog cannot be cancelled, so only onMessageDocumentDownloadFinished removes it.
		partialDownloadDialog = new ProgressDialog(this);
		partialDownloadDialog.setMessage("Downloading page...");
		partialDownloadDialog.setIndeterminate(true);
		partialDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		partialDownloadDialog.setCancelable(false);
		partialDownloadDialog.show();
	}

	protected GPEdition getIssueAt(int pos) {
		// Positions outside the list make ArrayList.get throw IndexOutOfBoundsException.
		return publicationList.get(pos);
	}

	protected int getSelectedIssueID() {
		return getIssueAt(pager.getCurrentItem()).issueID;
	}

	protected void nextPage() {
		// Unlike jumpToPage, this and previousPage pass the neighbouring index without checking
		// the range.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}

	protected void previousPage() {
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}

	protected void jumpToPage(int page) {
		// With 5 editions and page 2 showing, jumpToPage(2) does nothing, jumpToPage(5) is ignored
		// and jumpToPage(4) moves the pager.
		if (page > -1  && (page < pager.adapter.getCount()) && (page != pager.getCurrentItem())) {
			pager.setCurrentItem(page);
		}
	}

	protected void jumpToEditionByID(int editionID) {
		// A negative position from the adapter means no edition matched, and nothing moves.
		int pos = pager.adapter.getIssuePositionFromID(editionID);
		if (pos > -1) {
			jumpToPage(pos);
		}
	}

	protected void jumpToEditionByPosition(int pos) {
		if (pos > -1) {
			jumpToPage(pos);
		}
	}

	protected void jumpToEditionByName(String editionName) {
		int pos = pager.adapter.getIssuePositionByName(editionName);
		if (pos > -1) {
			jumpToPage(pos);
		}
	}

	public GPEdition getIssueByIssueID(int issueID) {
		// Linear search that returns the first edition with a matching id, or null; the message
		// handlers guard against null with checkIssueNotNull.
		for(GPEdition e:publicationList) {
			if(e.issueID==issueID) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Recomputes ownership for every edition and sends the matching buy-button state to that
	 * edition's web view.
	 */
	public void updatePurchased() {
		if (publicationList != null) {
			for (GPEdition ed : publicationList) {
				if (ed != null) {
					ed.purchased = ownItem(ed);
					if (ed.purchased) {
						hideBuy(ed);
					} else {
						showBuy(ed);
					}
				}
			}
		}
	}

	protected void loggedOut() {
		loggedIn = false;
		setLoggedInState();
	}

	protected void maxUsersExceeded() {

	}

	protected void loggedIn() {
		loggedIn = true;
		setLoggedInState();
	}

	protected void setLoggedInState() {
		// Sends {"loggedin": true|false} to every registered store web view rather than to one
		// looked up by issue.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("loggedin", loggedIn);
			final String url = StoreHelper.buildURL("javascript:callFrameFunction", "setLoggedInState", "", jsonObject.toString());
			for(WebViewForIssue w:StoreRequestHandler.webStoreReferences) {
				if(w!=null && w.webView!=null) {
					w.webView.loadUrl(url);
				}
			}
		} catch (JSONException e) {
			Helper.oppLog(Log.ERROR, "setPriceText()", e.getMessage());
		}
	}

	protected void setPriceText(GPEdition ed, String priceText) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The page receives {"issueID": id, "price": text}; if no web view is registered for
			// that issue, nothing is sent.
			jsonObject.put("issueID", ed.issueID);
			jsonObject.put("price", priceText);
			final String url = StoreHelper.buildURL("javascript:callFrameFunction", "setPriceText", "", jsonObject.toString());
			WebView webView = StoreRequestHandler.getReferencesWebView(ed.issueID);
			if(webView!=null) {
				webView.loadUrl(url);
			}
		} catch (JSONException e) {
			Helper.oppLog(Log.ERROR, "setPriceText()", e.getMessage());
		}
	}

	protected void setIssuePurchasedState(GPEdition ed) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("issueID", ed.issueID);
			// Sends the edition's current purchased flag, so callers set ed.purchased before
			// calling.
			jsonObject.put("purchased", ed.purchased);
			final String url = StoreHelper.buildURL("javascript:callFrameFunction", "setIssuePurchasedState", "", jsonObject.toString());
			WebView webView = StoreRequestHandler.getReferencesWebView(ed.issueID);
			if(webView!=null) {
				webView.loadUrl(url);
			}
		} catch (JSONException e) {
			Helper.oppLog(Log.ERROR, "setIssuePurchasedState()", e.getMessage());
		}
	}

	public void showBuy(GPEdition ed) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("issueID", ed.issueID);
			jsonObject.put("showBuy", true);
			final String url = StoreHelper.buildURL("javascript:callFrameFunction", "setBuyButtonState", "", jsonObject.toString());
			WebView webView = StoreRequestHandler.getReferencesWebView(ed.issueID);
			if(webView!=null) {
				webView.loadUrl(url);
			}
		} catch (JSONException e) {
			Helper.oppLog(Log.ERROR, "showBuy()", e.getMessage());
		}
	}

	public void hideBuy(GPEdition ed) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("issueID", ed.issueID);
			// Unlike showBuy, hiding the button also sends the edition's path under "pubID".
			jsonObject.put("pubID", ed.path);
			jsonObject.put("showBuy", false);
			final String url = StoreHelper.buildURL("javascript:callFrameFunction", "setBuyButtonState", "", jsonObject.toString());
			WebView webView = StoreRequestHandler.getReferencesWebView(ed.issueID);
			if(webView!=null) {
				webView.loadUrl(url);
			}
		} catch (JSONException e) {
			Helper.oppLog(Log.ERROR, "hideBuy()", e.getMessage());
		}
	}

	public void updatePrices() {
    	// Prices are requested only when a purchase module exists; owned editions and editions
    	// with an empty or "free" product id get no price text.
    	if (BaseGPApplication.purchaseModule!=null && publicationList!=null) {
			for (GPEdition ed : publicationList) {
				if (ed != null) {
					ed.purchased = ownItem(ed);
					if (BaseGPApplication.purchaseModule != null) {
						if (!ed.purchased) {
							if (ed.productID != null && ed.productID.length() != 0 && !ed.productID.equalsIgnoreCase("free")) {
								String price = BaseGPApplication.purchaseModule.getItemPrice(ed.productID);
								setPriceText(ed,price);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checks run in order and stop at the first that grants ownership: a product id of null, empty
	 * or "free" in any case; no purchase module; all content free; purchased by product id and
	 * date; purchased as an edition. For example, productID "FREE" returns true without consulting
	 * the module.
	 */
	public boolean ownItem(GPEdition ed) {
		if (ed == null) {
			return false;
		}
		boolean result = false;
		if (ed.productID == null || ed.productID.length() == 0 || ed.productID.equalsIgnoreCase("FREE")) {
			// free item
			result = true;
		} else {
			if (BaseGPApplication.purchaseModule == null) { // no purchase module
				result = true;
			} else if (BaseGPApplication.purchaseModule.isAllContentFree()) {
				result = true;
			} else if (BaseGPApplication.purchaseModule.isItemPurchased(ed.productID, ed.date)) {
				result = true;
			} else if (BaseGPApplication.purchaseModule.isItemPurchased(ed)) {
				result = true;
			}
		}
		return result;
	}

	protected void onMessagePurchaseMade(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessagePurchaseMade:basestore","Called");
		// The product id comes from the "msg_sku" extra; a broadcast without it is ignored.
		String sku = intent.getStringExtra("msg_sku");
		Helper.oppLog(Log.INFO, "oppInAppNotify","onMessagePurchaseMade: sku = " + sku);
		if (sku != null) {
			setPurchased(sku, true);
		}
	}

	/**
	 * Marks only the first edition whose product id matches ignoring case, then updates its web
	 * view: purchased shows the purchased state, not purchased shows the buy button again.
	 */
	public void setPurchased(String productid, boolean purchased) {
		if (publicationList != null) {
			Helper.oppLog(Log.INFO, "oppInAppNotify","setPurchased: sku = " + productid + (purchased ? " purchased = YES" : " purchased = NO"));
			String productId64;
			for (GPEdition ed : publicationList) {
				productId64 = ed.getProductID();
				if (productId64.toLowerCase(Locale.UK).equals(productid.toLowerCase())) {
					ed.purchased = purchased;
					if (purchased) {
						setIssuePurchasedState(ed);
					} else {
						showBuy(ed);
					}
					break;
				}
			}
		}
	}

	protected void onMessagePurchaseRevoked(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessagePurchaseRevoked:basestore","Called");
		String sku = intent.getStringExtra("msg_sku");
		Helper.oppLog(Log.INFO, "oppInAppNotify","onMessagePurchaseRevoked: sku = " + sku);
		if (sku != null) {
			setPurchased(sku,false);
		}
	}

	protected void onMessageDownloadInitialising(Intent intent) {
		// A missing "msg_edition" yields -1, and an id that matches no edition is ignored by the
		// null check.
		int issueID = intent.getIntExtra( "msg_edition", -1);
		GPEdition ed = getIssueByIssueID(issueID);
		if (checkIssueNotNull(ed)) {
			// Reports progress 0 with download state 0 while the download is being prepared.
			refreshDownloadState(ed, 0, 0);
		}
	}

	protected void onMessageDownloadStarted(Intent intent) {
		int issueID = intent.getIntExtra( "msg_edition", -1);
		GPEdition ed = getIssueByIssueID(issueID);
		if (checkIssueNotNull(ed)) {
			// Reports progress 0 with download state 1 once the download has begun.
			refreshDownloadState(ed, 0, 1);
		}
	}

	protected void onMessageDownloadProgress(Intent intent) {
		int editionID = intent.getIntExtra( "msg_edition", -1);
		// Progress defaults to 0 when the extra is absent and is passed through unchanged as the
		// "downloaded" value.
		int currentProgress = intent.getIntExtra("msg_progress_value", 0);
		Helper.oppLog(Log.DEBUG, "onMessageDownloadProgress : " + currentProgress, "");
		GPEdition ed = getIssueByIssueID(editionID);
		if (checkIssueNotNull(ed)) {
			refreshDownloadState(ed, currentProgress, 1);
		}
	}

	protected void onMessageStoreDownloadFinished(Intent intent) {
		int editionID = intent.getIntExtra( "msg_edition", -1);
		GPEdition ed = getIssueByIssueID(editionID);
		if (checkIssueNotNull(ed)) {
			// 5 = paused, 3 = finished
			if (ed.downloadState == 5) {
				pauseIssue(ed.issueID);
			} else {
				// refreshDownloadState forces progress to 100 for state 3, so the 100 passed here
				// is also what the page receives.
				refreshDownloadState(ed, 100, 3);
			}
		}
	}

	protected void onMessageDocumentDownloadFinished(Intent intent) {
		if (partialDownloadDialog != null) {
			// Closes the spinner that startDocumentDownload opened before the issue is opened.
			partialDownloadDialog.dismiss();
		}
		int editionID = intent.getIntExtra("msg_edition", -1);
		String docID = intent.getStringExtra("msg_document");
		// Opens the issue at the downloaded document with page number -1 and locked set to true.
		viewIssue(editionID,docID,-1,true);
	}

	protected void pauseIssue(int issueID) {
		GPEdition ed = getIssueByIssueID(issueID);
		if (checkIssueNotNull(ed)) {
			// Stores the paused state on the edition, so a later finished message for it becomes a
			// pause refresh and startIssueDownload can restart it.
			ed.setDownloadState(5);
			refreshDownloadState(ed, 0, 5);
		}
	}

	protected void viewIssue(int issueID, String docID, int pageNumber, boolean locked) {
		final GPEdition ed = getIssueByIssueID(issueID);
		if (checkIssueNotNull(ed)) {
			// The edition is marked as read before choosing between the update prompt and opening
			// the page.
			ed.setHasBeenRead();
			if (ed.hasChanged) {
				showUpdateIssueDialog(ed,docID,pageNumber);
			} else {
				showPage(ed,docID,pageNumber,locked);
			}
		}
	}

	public void showUpdateIssueDialog(final GPEdition issue, final String docID, final int pageNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Some changes are available for this edition, would you like to update?")
			   .setTitle("New issue updates")
			   .setCancelable(true)
			   .setPositiveButton("Yes",
			        new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Yes downloads the edition again as an update after the connectivity
							// check, instead of opening it.
							checkConnectivityBeforeDownloadingIssue(issue,true);
				    	   dialog.cancel();
				       }
			        })
			   .setNegativeButton("No",
				   	   new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// No opens the existing content with locked false, whatever locked
							// value viewIssue received.
							showPage(issue,docID,pageNumber,false);
							dialog.cancel();
						}
				   });
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void showPage(GPEdition issue, String documentID, int pageNumber, boolean locked) {
		ShowPageTask showPageTask = new ShowPageTask();
		showPageTask.issue = issue;
		showPageTask.pageNumber = pageNumber;
		showPageTask.documentID = documentID;
		showPageTask.locked = locked;

		// From API 11 on, AsyncTask.execute runs tasks one at a time, so the thread pool executor
		// lets this run alongside the download tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			showPageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			showPageTask.execute();
		}
	}

	/**
	 * Callers fill the public fields before executing; onPostExecute hands them to StartPageView.
	 */
	public class ShowPageTask extends AsyncTask<Void,Void,Void> {

		public GPEdition issue = null;
		public int pageNumber = -1;
		public boolean locked = false;
		public String documentID = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Loads the issue into the reader manager off the UI thread; the page activity starts
			// only after this completes.
			BaseGPApplication.getReaderManager().loadIssue(issue);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			StartPageView(pageNumber,documentID,locked);
			super.onPostExecute(result);
		}
	}

	protected void StartPageView(int pageNumber, String documentID, boolean locked) {
		// The reader activity receives the caller tag, the document id to jump to, the locked flag
		// and the page index, and is started for a result with request code 0.
		Intent pageView = new Intent(this, BasePageViewController.class);
		pageView.putExtra("caller", "store");
		pageView.putExtra("jumpDocID", documentID);
		pageView.putExtra("locked", locked);
		pageView.putExtra("jumpindex", pageNumber);
		startActivityForResult(pageView, 0);
	}

	/**
	 * Chooses which navigation arrows to show from the pager position. With 3 editions, page 0
	 * gives SHOW_NEXT_ONLY, page 1 SHOW_BOTH and page 2 SHOW_PREV_ONLY; a single edition gives
	 * SHOW_NONE.
	 */
	public int getCurrentNavState() {
		int page = pager.getCurrentItem();
		boolean hasNext = false;
		boolean hasPrev = false;

		if (page > 0) {
			hasPrev = true;
		}
		if (page < publicationList.size() - 1) {
			hasNext = true;
		}
		if (publicationList == null || publicationList.size() == 0) {
			return Constants.SHOW_NONE;
		}
		else if (hasNext && hasPrev) {
			return Constants.SHOW_BOTH;
		}
		else if (!hasNext && !hasPrev) {
			return Constants.SHOW_NONE;
		}
		else {
			return (hasNext) ? Constants.SHOW_NEXT_ONLY : Constants.SHOW_PREV_ONLY;
		}
	}

	protected void checkConnectivityBeforeDownloadingIssue(final GPEdition issue, final boolean isUpdate) {
		// There are three outcomes: no usable network shows an alert, a mobile-only connection
		// asks before downloading, and any other connection downloads at once.
		if (ConnectivityHelper.checkCanDownload()) {
			// can download content.
			if (ConnectivityHelper.ifJustOn3g()) {
				// ask user before using 3g.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("No Wi-Fi network detected, Would you like to use your mobile carrier data to download this issue?")
					   .setCancelable(true)
					   .setPositiveButton("Yes",
					        new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									startIssueDownload(issue,isUpdate);
						    	   dialog.cancel();
						       }
					        })
					   .setNegativeButton("No",
						   	   new DialogInterface.OnClickListener() {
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
			AlertHelper.showAlert(this, "You need to connect to a network to download content");
		}
	}

	protected void startIssueDownload(GPEdition issue, boolean isUpdate) {
		// The existing comment lists 0, 5 and 3; any other state, such as the 1 sent while
		// downloading, starts nothing, so a repeated request cannot start a second download.
		int dState = issue.getDownloadState();
		// only when not downloaded, paused or finished
		if ( (dState == 0) || (dState == 5) || (dState == 3) ) {
			Downloader down = new Downloader();
			down.startIssueDownload(issue,isUpdate);
		}
	}

	protected void startDocumentDownload(GPEdition issue, String docid, String docname, int docpos, boolean isUpdate) {
		int dState = issue.getDownloadState();
		// Same state gate as startIssueDownload; the spinner is shown only when a partial download
		// actually starts.
		if ( (dState == 0) || (dState == 5) || (dState == 3) ) {
			Downloader down = new Downloader();
			down.startPartialIssueDownload(issue,docid,docname,docpos,isUpdate);
			showPartialDownloadDialog();
		}
	}

	private boolean checkIssueNotNull(GPEdition ed) {
		if (ed == null) {
			return false;
		} else {
			return true;
		}
	}

	protected void subscribeIssue(int issueID) {
		Helper.oppLog(Log.DEBUG,"Subscribe Clicked","Subscribe Clicked");
		// Opens the purchase module's subscription screen when a module exists.
		if (BaseGPApplication.purchaseModule != null) BaseGPApplication.purchaseModule.displaySubsUI(this);
	}

	protected void IssueBuyPressed(int issueID) {
		Helper.oppLog(Log.DEBUG,"Buy Clicked","Buy Clicked");
		GPEdition ed = getIssueByIssueID(issueID);
		// A purchase starts only when the edition is found and the purchase module exists and
		// reports that it can make purchases; the edition's product id is what gets bought.
		if (ed != null && BaseGPApplication.purchaseModule != null && BaseGPApplication.purchaseModule.canMakePurchases()) BaseGPApplication.purchaseModule.purchaseItem(ed.productID);
	}

	protected void processLogin() {
		Helper.oppLog(Log.DEBUG,"Login Clicked","Login Clicked");
	}

	protected void processLogout() {
		Helper.oppLog(Log.DEBUG,"Logout Clicked","Logout Clicked");
	}

	protected void showDeleteDialog(final int issueID) {
		final GPEdition ed = getIssueByIssueID(issueID);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The edition name is passed through GeneralHelper.cleanName before it is shown in the
		// question.
		builder.setMessage("Delete Issue. Are you sure you want to delete " + GeneralHelper.cleanName(ed.getName()) + "?")
		.setCancelable(true)
			   .setPositiveButton("Yes",
					   new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   deleteIssue(ed);
							   dialog.cancel();
						   }
					   })
			.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The edition is marked as read before its files are removed on a background thread.
	 */
	protected void deleteIssue(GPEdition ed) {
		if (checkIssueNotNull(ed)) {
			ed.setHasBeenRead();
			DeleteTask delTask = new DeleteTask(ed);
			delTask.execute();
		}
	}

	/**
	 * onPreExecute resets the edition to state 0 and updates its web view before any files are
	 * removed; the background work deletes and reloads; onPostExecute broadcasts the deleted issue
	 * id.
	 */
	private class DeleteTask extends AsyncTask<Void, Void, Void> {
		GPEdition ed = null;
		public DeleteTask(GPEdition issue) {
			ed = issue;
		}

		@Override
		protected void onPreExecute() {
			ed.setDownloadState(0);
			refreshDownloadState(ed,0,0);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			if (ed != null && formatter != null) {
				// File deletion, cache clearing and the download-state notice happen only when a
				// URL formatter is available.
				BaseGPApplication.getLibrary().deleteIssue(ed.pubID,ed.getIssueID(),true);
				BaseGPApplication.getLibrary().clearCacheForIssue(ed);
				ed.setDownloadState(0);
				formatter.notifyDownloadState(ed.pubID,ed.issueID,true);
			}
			// The library is saved and reloaded even when the deletion above was skipped.
			BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(),"GPData");
			if (BaseGPApplication.library != null) {
				// Reload Pubs
				BaseGPApplication.library.loadPubs(BaseGPApplication.pubID);
				ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();
				if (mypubs != null && mypubs.size() > 0) {
					// Replaces the shared list from the background thread with the first
					// publication's reloaded issues.
					publicationList = mypubs.get(0).getIssueList();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Build13MessageHelper.sendMessageIssueDeleted(ed.issueID);
		}
	}

	/**
	 * Sends {"downloaded", "total", "downloadstate", "issueID", "pubID"} to the page callback and
	 * frame name held by StoreRequestHandler. It returns false only when the JSON cannot be built,
	 * and true when no web view is registered even though nothing was sent.
	 */
	protected boolean refreshDownloadState(GPEdition ed, int currentProgress, int downloadState) {
		boolean success = true;
		final String callback = StoreRequestHandler.downloadCallback;
		final String frameName = StoreRequestHandler.downloadFrameName;

		// finished downloads always report full progress
		if (downloadState == 3) {
			currentProgress = 100;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("downloaded", currentProgress);
			jsonObject.put("total", ed.getCorrectIssueSize());
			jsonObject.put("downloadstate", downloadState);
			jsonObject.put("issueID", ed.issueID);
			jsonObject.put("pubID", ed.path);
			final String url = StoreHelper.buildURL("javascript:callFrameFunction", callback, frameName, jsonObject.toString());
			WebView webView = StoreRequestHandler.getReferencesWebView(ed.issueID);
			if(webView!=null) {
				webView.loadUrl(url);
			}
		} catch (JSONException e) {
			Helper.oppLog(Log.ERROR, "processGetFileStore()", e.getMessage());
			success = false;
		}
		return success;
	}

	protected void buildIssueList() {
		// From API 11 on, this uses the thread pool for the same reason as showPage.
		if (Build.VERSION.SDK_INT >= 11) {
			new BuildIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			new BuildIssueListTask().execute();
		}
	}

	protected class BuildIssueListTask extends AsyncTask<Void,Void,Void> {

		/**
		 * The dialog is created with the activity as its context when the task is constructed, and
		 * it is shown in onPreExecute.
		 */
		private ProgressDialog dialog = new ProgressDialog(NewWebStoreViewController.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait..");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			if (BaseGPApplication.getLibrary() != null && BaseGPApplication.library != null) {
				// Loads publications for BaseGPApplication.pubID and keeps only the first
				// publication's issues; if none load, publicationList keeps its previous contents.
				BaseGPApplication.library.loadPubs(BaseGPApplication.pubID);
				ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();
				if (mypubs != null && mypubs.size() > 0) {
					publicationList = mypubs.get(0).getIssueList();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// On a first start the first page is downloaded before the pager is shown; after
			// recreation the pager is shown at once and returns to the saved page.
			if (savedPagerIndex == 0) {
				Helper.oppLog(Log.DEBUG, "DownloadCoverTask", "onPostExecute");
				if (Build.VERSION.SDK_INT >= 11) {
					new DownloadFirstPageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new DownloadFirstPageTask().execute();
				}
			} else {
				displayStore();
				jumpToPage(savedPagerIndex);
			}
		}
	}

	/**
	 * Fetches only edition 0's cover and zip so the store can show quickly, then shows the pager
	 * at page 0 and starts DownloadZipsTask for the remaining editions.
	 */
	private class DownloadFirstPageTask extends AsyncTask<File,Void,Boolean> {
		@Override
		protected Boolean doInBackground(File... file) {
			Boolean result = true;
			if (publicationList != null && publicationList.size() > 0) {
				downloadCover(publicationList.get(0));
				downloadZip(publicationList.get(0));
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			displayStore();
			pager.setCurrentItem(0);
			if (Build.VERSION.SDK_INT >= 11) {
				new DownloadZipsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				new DownloadZipsTask().execute();
			}
		}
	}

	private class DownloadZipsTask extends AsyncTask<File,Void,Boolean> {
		@Override
		protected Boolean doInBackground(File... file) {
			Boolean result = true;
				if (publicationList != null) {
					int count = 0;
					for (GPEdition ed : publicationList) {
						// If index is higher than the first download all zips and covers to storage.
						if (count > 0) {
							downloadCover(ed);
							downloadZip(ed);
						}
						count++;
					}
				}
			return result;
		}
	}

	/**
	 * The cover file name depends on orientation through Build13Helper, and the cover is
	 * downloaded only if that file is missing or empty in the issue folder.
	 */
	private void downloadCover(GPEdition ed) {
		String portraitImageName = Build13Helper.getFileNameFromOrientation(ed);
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), portraitImageName, true)) {
			String url = BaseGPApplication.getURLFormatter().formatDocumentURL(portraitImageName, ed.getPath(), ed.pubID, ed.getIssueID());
			Helper.oppLog(Log.DEBUG, "Download Cover", "Downloading... " + url);
			FileUtilities.FileToStorage(url, ed._getIssueFolder(), portraitImageName, null, false);
		}
	}

	/**
	 * The zip is downloaded on every call without checking for an existing file, and it is stored
	 * locally as "page.zip" even though the default remote name is "store.zip".
	 */
	private void downloadZip(GPEdition ed) {
		String zipName = "page.zip";
		File zip = new File(ed._getIssueFolder(), "/" + zipName);

		String alternativeZipURL = getAlternativeZipDownloadURL();
		String zipFileURL;
		if (alternativeZipURL == null) {
			zipFileURL = BaseGPApplication.getURLFormatter().formatDocumentURL("store.zip", ed.getPath(), ed.pubID, ed.getIssueID());
		} else {
			zipFileURL = alternativeZipURL;
		}

		FileUtilities.FileToStorage(zipFileURL, zip.getPath(), null, false);
		File unzipDirectory = new File(ed._getIssueFolder(), "unzipped");
		// When the edition has changed, the old unzipped content is removed so that stale files
		// are not mixed with the new zip; the folder is then created again, empty.
		if (unzipDirectory.exists() && ed.hasChanged) {
			FileUtilities.deleteDirectory(unzipDirectory);
		}
		FileUtilities.createSubFolder(ed._getIssueFolder(), "unzipped");
	}

	/**
	 * Returning null makes downloadZip build the zip URL with the URL formatter; a subclass can
	 * return a different URL.
	 */
	protected String getAlternativeZipDownloadURL() {
		return null;
	}

	protected void displayStore() {
		// Looks up the pager again and initialises it with the current list and its container, so
		// it can be called repeatedly as the list changes.
		pager = (Pager)findViewById(R.id.pager);
		PagerContainer mContainer = (PagerContainer) findViewById(R.id.pager_container);
    	pager.initPager(publicationList,mContainer);
	}
}
