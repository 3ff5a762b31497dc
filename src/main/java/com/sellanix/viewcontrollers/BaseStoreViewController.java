package com.sellanix.viewcontrollers;

import Helpers.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sellanix.BaseGPApplication;
import com.sellanix.SimpleIssue;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;
import com.sellanix.newstorelayout.BaseLibraryGalleryImage;
import com.sellanix.newstorelayout.BaseLibraryView;
import com.sellanix.views.GalleryImage;
import com.velsanor.Build13MessageHelper;
import com.velsanor.NewBaseStoreViewController;

import java.util.ArrayList;

/**
 * Store screen that shows the issues as a grid of GalleryImage cells, one per SimpleIssue. It is
 * NewBaseStoreViewController with the grid in place of the scroller and single selected cover:
 * MSG_TYPE, self, selectedIssue, publicationList, the server load, the view/download/delete/pause/
 * buy handlers and the banner code are the ones NewBaseStoreViewController holds.
 */
public class BaseStoreViewController extends NewBaseStoreViewController {

	/**
	 * The most recently created grid store. Unlike NewBaseStoreViewController.storeContext it only
	 * ever holds a BaseStoreViewController, so callers may cast it.
	 */
	public static Context storeContext = null;

	/**
	 * One entry per cell of the grid, in display order. Refilled in place by BuildFrontCoverList.
	 */
	public static ArrayList<SimpleIssue> frontCoverList = new ArrayList<SimpleIssue>();

	protected LinearLayout mainback = null;

	/**
	 * Set by a store refresh (message 3); the next drawing then asks the server for changes.
	 */
	protected boolean refreshFromServerAfterDraw = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storeContext = this;
	}

	/**
	 * The layout hook of the grid stores.
	 */
	protected void setContentView() {
		setLayoutFile();
	}

	public void resetContentView() {
		setContentView();
		SetBackGroundColour();
		registerExtraUI();
	}

	protected void SetBackGroundColour() {
		View back = findViewById(com.sellanix.R.id.mainbackground);
		if (back instanceof LinearLayout) {
			mainback = (LinearLayout) back;
			mainback.setBackgroundColor(BaseGPApplication.GALLERY_BACKGROUND_COLOUR);
		}
	}

	@Override
	public void InitializeUI() {
		resetContentView();
		lockRotation();
		buildIssueListDrawStore();
	}

	public boolean CanShowIssue(GPEdition issue, int pos) {
		return CanShowIssue(issue);
	}

	/**
	 * Finds an edition of the current issue list by its name, or null.
	 */
	public static GPEdition getIssue(String name) {
		if (name == null || publicationList == null) return null;
		for (GPEdition ed : publicationList) {
			if (ed != null && name.equals(ed.getName())) return ed;
		}
		return null;
	}

	/**
	 * Called by the edition, on its download thread, once all of it is on disk.
	 */
	public void IssueDownloaded(final GPEdition ed) {
		runOnUiThread(new Runnable() {
			public void run() {
				issueDownloaded(ed.issueID);
				buildIssueListDrawStore();
			}
		});
	}

	public void setDeleteFlags(ArrayList<SimpleIssue> list) {
		for (SimpleIssue s : list) {
			s.deleteFlag = true;
		}
	}

	public void clearSimpleIssuesThatAreSetToDelete(ArrayList<SimpleIssue> list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).deleteFlag) list.remove(i);
		}
	}

	/**
	 * Runs on a worker thread: one SimpleIssue per shown edition of the first publication, reusing
	 * the existing entries.
	 */
	@Override
	public void BuildFrontCoverList() {
		setDeleteFlags(frontCoverList);
		if (BaseGPApplication.library == null) return;
		ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();
		if (mypubs == null || mypubs.size() == 0) return;
		publicationList = mypubs.get(0).getIssueList();
		if (publicationList == null) return;
		int index = 0;
		int pos = 0;
		for (GPEdition ed : publicationList) {
			if (ed == null) continue;
			if (!CanShowIssue(ed, pos++)) continue;
			ed.purchased = ed.purchased || ownItem(ed);
			SimpleIssue s;
			if (index >= frontCoverList.size()) {
				s = new SimpleIssue(ed.getName(), ed.getProductID());
				frontCoverList.add(s);
			} else {
				s = frontCoverList.get(index);
				s.setIssueName(ed.getName());
			}
			s.ed = ed;
			s.productID = ed.getProductID();
			s.setFilename(GPEdition.getValidCoverExtension(ed.supportsOrientation(true) && !ed.supportsOrientation(false) ? "frontL.jpg" : "frontP.jpg"));
			s.issuefolder = ed._getIssueFolder();
			s.deleteFlag = false;
			s.index = index++;
		}
		clearSimpleIssuesThatAreSetToDelete(frontCoverList);
	}

	@Override
	protected void postBuildIssueList() {
		boolean refresh = refreshFromServerAfterDraw;
		refreshFromServerAfterDraw = false;
		// each drawing starts from a fresh layout, with the library's empty text hidden
		resetContentView();
		AfterDrawWindow(refresh);
	}

	/**
	 * Draws one cell per entry of frontCoverList, in rows as wide as the cells allow, then loads
	 * the covers. With mRefreshFromServerAfterDraw the issues are then reloaded from the server.
	 */
	public void AfterDrawWindow(boolean mRefreshFromServerAfterDraw) {
		ViewGroup holder = mainback != null ? mainback : (ViewGroup) findViewById(com.sellanix.R.id.mainbackground);
		if (holder != null) {
			ScrollView scroller = (ScrollView) holder.findViewWithTag("storegrid");
			if (scroller == null) {
				scroller = new ScrollView(this);
				scroller.setTag("storegrid");
				holder.addView(scroller, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			scroller.removeAllViews();
			LinearLayout grid = new LinearLayout(this);
			grid.setOrientation(LinearLayout.VERTICAL);
			scroller.addView(grid);

			// GalleryImage sizes a cell as the screen width divided by this factor.
			boolean landscape = BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE;
			double factor = BaseGPApplication.IS_PHONE_VERSION
					? (landscape ? BaseGPApplication.LANDSCAPE_STANDARD_PHONE_SCALE_FACTOR : BaseGPApplication.PORTRAIT_STANDARD_PHONE_SCALE_FACTOR)
					: (landscape ? BaseGPApplication.LANDSCAPE_STANDARD_SCALE_FACTOR : BaseGPApplication.PORTRAIT_STANDARD_SCALE_FACTOR);
			int perRow = Math.max(1, (int) factor);

			LinearLayout row = null;
			for (SimpleIssue s : frontCoverList) {
				if (row == null || row.getChildCount() >= perRow) {
					row = new LinearLayout(this);
					row.setOrientation(LinearLayout.HORIZONTAL);
					grid.addView(row);
				}
				GalleryImage cell = createGalleryImage();
				cell.setGallery(s);
				row.addView(cell);
				wireGalleryButtons(cell);
				cell.refreshVisibleCover(true);
			}
		}
		if (mRefreshFromServerAfterDraw) {
			Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
		}
	}

	protected GalleryImage createGalleryImage() {
		if (this instanceof BaseLibraryView) return new BaseLibraryGalleryImage(this, null);
		return new GalleryImage(this, null);
	}

	/**
	 * A cell's buttons select its edition and send the same messages as the store's buttons.
	 */
	protected void wireGalleryButtons(final GalleryImage cell) {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				GPEdition ed = cell.content == null ? null : cell.content.ed;
				if (ed == null) return;
				setSelectedIssue(ed);
				if (v == cell.viewButton || v == cell.viewclicker) {
					if (ed.getDownloadState() == 3) Build13MessageHelper.sendButtonViewClicked(ed.issueID);
				} else if (v == cell.deleteButton) {
					Build13MessageHelper.sendButtonDeleteClicked(ed.issueID);
				} else if (v == cell.downloadButton) {
					Build13MessageHelper.sendButtonDownloadClicked(ed.issueID);
				} else if (v == cell.pauseButton) {
					Build13MessageHelper.sendButtonPauseClicked(ed.issueID);
				} else if (v == cell.buyButton) {
					Build13MessageHelper.sendButtonBuyClicked(ed.issueID);
				} else if (v == cell.subscribeButton) {
					Build13MessageHelper.sendButtonSubscribeClicked(ed.issueID);
				}
			}
		};
		View[] buttons = {cell.viewButton, cell.viewclicker, cell.deleteButton, cell.downloadButton, cell.pauseButton, cell.buyButton, cell.subscribeButton};
		for (View b : buttons) {
			if (b != null) b.setOnClickListener(listener);
		}
	}

	protected SimpleIssue findEntry(int issueid) {
		for (SimpleIssue s : frontCoverList) {
			if (s.ed != null && s.ed.issueID == issueid) return s;
		}
		return null;
	}

	/**
	 * Makes the entry with this id the selected issue, so the inherited handlers act on it.
	 */
	protected void selectEntry(int issueid) {
		SimpleIssue s = findEntry(issueid);
		if (s != null) setSelectedIssue(s.ed);
	}

	@Override
	protected void refreshDownloadState() {
		if (selectedIssue == null) return;
		SimpleIssue s = findEntry(selectedIssue.issueID);
		if (s != null && s.view != null) s.view.setButtonState(selectedIssue.getDownloadState());
	}

	@Override
	protected void showQeueing() {
		if (selectedIssue == null) return;
		SimpleIssue s = findEntry(selectedIssue.issueID);
		if (s != null && s.view != null) s.view.showQueing();
	}

	protected void showProgress(int issueid, int value, String text) {
		SimpleIssue s = findEntry(issueid);
		if (s != null && s.view != null) {
			s.currentprogress = value;
			s.progressmsg = text;
			if (s.view.progBar != null) s.view.progBar.setProgress(value);
			if (s.view.progText != null) s.view.progText.setText(text);
		}
	}

	/**
	 * The grid's receiver: the same messages as the store's, acted on in the grid's cells.
	 */
	@Override
	protected IntentFilter processStoreMessages() {
		IntentFilter intentFilter = new IntentFilter(MSG_TYPE);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int msg_type = intent.getIntExtra("msg_type", -1);
				int issueid = intent.getIntExtra("id", -1);
				int edition = intent.getIntExtra("msg_edition", -1);
				Helper.oppLog(Log.DEBUG, "MSG RECEIVED", "BaseStoreViewController " + msg_type);
				switch (msg_type) {
					case 3:
						refreshFromServerAfterDraw = true;
						buildIssueListDrawStore();
						break;
					case 61:
					case 6:
					case 9:
					case 10:
					case 200:
						buildIssueListDrawStore();
						break;
					case 7:
					case 8:
						String sku = intent.getStringExtra("msg_sku");
						if (sku != null) {
							for (SimpleIssue s : frontCoverList) {
								if (s.ed != null && sku.equalsIgnoreCase(s.ed.getProductID())) s.ed.purchased = (msg_type == 7);
							}
						}
						buildIssueListDrawStore();
						break;
					case 11:
					case 12:
					case 14:
						SimpleIssue s = findEntry(edition);
						if (s != null && s.view != null) s.view.setButtonState(s.ed.getDownloadState());
						if (msg_type == 14) issueDownloaded(edition);
						break;
					case 13:
						showProgress(edition, intent.getIntExtra("msg_progress_value", 0), intent.getStringExtra("msg_progress_text"));
						break;
					case 62:
						selectEntry(issueid);
						viewIssue(issueid);
						break;
					case 63:
						selectEntry(issueid);
						deleteIssue(issueid);
						break;
					case 66:
						selectEntry(issueid);
						downloadIssue(issueid);
						break;
					case 67:
						selectEntry(issueid);
						pauseIssue(issueid);
						break;
					case 68:
						selectEntry(issueid);
						buyIssue(issueid);
						break;
					case 65:
						selectEntry(issueid);
						subscribeIssue(issueid);
						break;
					case 79:
						loadIssuesFromServer();
						break;
					case 201:
						Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
						break;
					case 26:
						if (BaseGPApplication.purchaseModule != null) BaseGPApplication.purchaseModule.restorePreviousPurchases();
						break;
				}
				processExtraMessages(msg_type, intent);
			}
		};
		return intentFilter;
	}
}
