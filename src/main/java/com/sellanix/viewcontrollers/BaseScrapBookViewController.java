/*
 * Shows the scrapbook as a vertical scroller of page covers for one category, and lets the user
 * open or delete pages or switch categories. Each refresh inflates the layout again and runs
 * StoreRefreshTask, which reads the saved GPEdition for CurrentCategory on a worker thread. On the
 * main thread drawWindow then builds one ScrapSimpleIssue per document and hands the list to the
 * scroller with its view and delete listeners. Opening a page goes through ShowPageTask and the
 * page viewer, and deleting goes through a confirm dialog and DeleteTask; both paths end in
 * another refresh. scrapIssue, frontCoverList, scroller and the flags are static, so every
 * instance shares them.
 */
package com.sellanix.viewcontrollers;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.R;
import com.sellanix.ScrapSimpleIssue;
import com.sellanix.actionviews.Web360View;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;
import com.sellanix.views.GeneralHelper;
import com.sellanix.views.ScrapBookVerticalSnappingScrollView;
import com.sellanix.views.ScrapIssueDeleteSelected;
import com.sellanix.views.ScrapIssueViewSelected;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses plug in through the empty hooks BeforeInitializeUI, AfterInitializeUI,
 * onCatagorySelected, categoryRenamed, processCatagoryDelete, issueDeleted and addNewCategory.
 * They can also override setContentView, but the replacement layout must still hold the empty,
 * busyspinner and imageScroller ids.
 */
public class BaseScrapBookViewController extends Activity {
	


	/**
	 * Set true in onStart and onResume and false in onPause and onStop, so it is true only while
	 * this screen is in the foreground.
	 */
	public static boolean BaseScrapbookViewControllerShowing = false;
	/**
	 * Set true in StoreRefreshTask.onPreExecute, and set false in its onPostExecute or when
	 * refresh cancels a running task.
	 */
	public static Boolean StoreThreadExecuting = false;	
	public static String TAG = "com.sellanix.viewcontrollers.BaseScrapBookViewController";
	/**
	 * Cleared and rebuilt by drawScrapbookWindow with one entry per scrapbook document, and
	 * emptied by clearCovers before a page opens.
	 */
	public static ArrayList<ScrapSimpleIssue> frontCoverList = new ArrayList<ScrapSimpleIssue>();
	
	/**
	 * Reassigned every time the layout is inflated, so it always points at the latest
	 * imageScroller view.
	 */
	public static ScrapBookVerticalSnappingScrollView scroller = null;
	public static Boolean frontCoverUpdated = false;
	
	public static String MSG_TYPE = "android.intent.action.MAIN";
	
	protected LinearLayout mainback;
	/**
	 * pageindex is the 1-based position from getPageIndex. Request code 0 brings control back to
	 * onActivityResult when the page viewer closes.
	 */
	protected void StartPageView(int pageindex)
	{
		Intent view = new Intent(BaseScrapBookViewController.this, BasePageViewController.class);
		view.putExtra("caller", "scrap");
		view.putExtra("jumpindex", pageindex);
        startActivityForResult(view, 0);
		
	}
		
	/**
	 * Holds the most recently created instance.
	 */
	public static BaseScrapBookViewController self = null;
	
	/**
	 * Read on the worker thread by StoreRefreshTask and read at click time by the delete listener,
	 * so a change affects the next load and the next delete.
	 */
	private String CurrentCategory = ScrapbookData.DEFAULT_CATEGORY;
	/**
	 * Filled from the first publication's issue list before each load, and searched by getIssue.
	 */
	public static List<GPEdition> publicationList;
	
	
	public Handler scrollerHandler = new Handler();
	
	StoreRefreshTask task = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseScrapBookViewController.self = this;
        // Only builds the views; loading happens in onResume, which calls refresh.
        InitializeUI(false);

        scrollerHandler = new Handler(); 
        
    }
	

	
	public void onCatagorySelected(String cat)
	{
		
	}
		
	public void changeCategory(String newCategory)
	{
		CurrentCategory = newCategory;
	}
	
	public void categoryRenamed(String oldName, String newName)
	{
		
	}
	
	public void resetCategoryToDefault()
	{
		CurrentCategory = ScrapbookData.DEFAULT_CATEGORY;
	}
	
	@Override
	public void onStart()
	{
		
		super.onStart();
		
		BaseScrapbookViewControllerShowing = true;
		
	}
	
	@Override
	public void onStop()
	{
		BaseScrapbookViewControllerShowing = false;
		super.onStop();
		
	}
		
	@Override
	public void onPause()
	{		
		super.onPause();
		BaseScrapbookViewControllerShowing = false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads the scrapbook each time the activity returns to the foreground, including after
		// the page viewer closes.
		refresh();
		BaseScrapbookViewControllerShowing = true;
	}
	
	
	
	protected void SetBackGroundColour ()
	{
		scroller.setBackgroundColor(BaseGPApplication.SCRAPGALLERY_BACKGROUND_COLOUR);
	}
	
	// The image for the 'no issues' screen
	public static boolean SHOW_EMPTY_SCRAPBOOK_IMAGE = true;
	/**
	 * The two values are passed to setBackground: true shows the empty view, false hides it.
	 */
	public static boolean SHOW_NORMAL_SCRAPBOOK_IMAGE = false;
	
	protected ProgressBar busySpinner = null;

	/**
	 * The order matters: hideSpinner uses busySpinner, which resetContentView looks up, so the
	 * layout must be inflated before the spinner is hidden.
	 */
	public void InitializeUI(Boolean fromrotate)
	{
		BeforeInitializeUI(fromrotate);
		
		resetContentView();
		
		hideSpinner();
		
		AfterInitializeUI(fromrotate);
	}
	
	protected void BeforeInitializeUI(Boolean fromrotate)
	{}
	protected void AfterInitializeUI(Boolean fromrotate)
	{}
	// Shown when the scrapbook has no pages
	public View emptytext = null;
	

	/**
	 * Inflates a fresh layout and replaces the old view references. The empty view stays hidden
	 * until drawScrapbookWindow decides whether the list is empty.
	 */
	public void resetContentView()
	{
		
		setContentView();
		
		emptytext = findViewById(R.id.empty);
		emptytext.setVisibility(View.GONE);
		busySpinner = (ProgressBar) findViewById(R.id.busyspinner);
		
		scroller = (ScrapBookVerticalSnappingScrollView) findViewById(R.id.imageScroller);
		SetBackGroundColour();
		
	}
	
	protected void setContentView()
	{
		setContentView(R.layout.scrap_gallery_layout);
	}

	public void showSpinner()
	{
		busySpinner.setVisibility(View.VISIBLE);
	}
	public void hideSpinner()
	{
		busySpinner.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * While a page is opening, the layout is only inflated again. Otherwise the scrapbook is also
	 * reloaded, because the new views start without covers.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		resetContentView();

		if (openingPage)
		{
			super.onConfigurationChanged( newConfig); return;
		}

		busySpinner = (ProgressBar) findViewById(R.id.busyspinner);
		hideSpinner();
		refresh();
		super.onConfigurationChanged( newConfig);

	};
	
	/**
	 * If a load is running it is cancelled with interruption. A cancelled AsyncTask does not reach
	 * onPostExecute, so the flag is cleared here instead.
	 */
	public void refresh()
	{
		resetContentView();
		if (StoreThreadExecuting)
		{
			if (task != null)
				task.cancel(true);
			StoreThreadExecuting = false;
		}
		task = new StoreRefreshTask();
		task.execute();
		
		
		
		
	}
	public Runnable refeshRunnable = null;
	
	/**
	 * Gives the scroller an empty list; setScroller later installs frontCoverList.
	 */
	public void setUpScroller()
	{
		if (scroller != null)
		{
			scroller.setFeatureItems(new ArrayList<ScrapSimpleIssue>());
		}
	}
	public static GPEdition scrapIssue = null;
	public static GPEdition selectedIssue = null;
	
	/**
	 * A null or empty category loads the default file, and otherwise the file named after the
	 * category in the scrapbook folder, e.g. "Travel" gives scrapBookFolderPath + "/Travel". A
	 * missing file leaves scrapIssue null, which drawScrapbookWindow shows as an empty scrapbook.
	 * This runs on the worker thread.
	 */
	public void loadScrapIssue(String category)
	{
		
		String filePath = ScrapbookData.scrapIssueFilePath;
		
		if (category != null && category.length() != 0)
		{
			filePath = ScrapbookData.scrapBookFolderPath + "/" + category;
		}
		GPEdition theIssue = null;
		
		if (FileUtilities.fileExists(filePath))
		{
			theIssue = (GPEdition)FileUtilities.loadAndDeserialiseObject(new File(filePath));
			theIssue._setIssueFolder(ScrapbookData.scrapBookFolderPath);
			theIssue._setPicturesFolder(ScrapbookData.scrapBookPicturesFolderPath);
		}
		
		scrapIssue = theIssue;
		
	}
	
	/**
	 * Unlike loadScrapIssue, a null or empty category does not fall back to the default file; it
	 * gives null. Also null when the file is missing or has no documents.
	 */
	public GPDocument getFirstPageForCategory(String category)
	{
		GPDocument result = null;
		if (category != null && !category.isEmpty())
		{
			
			String filePath = ScrapbookData.scrapBookFolderPath + "/" + category;
			GPEdition theIssue = null;
			
			if (FileUtilities.fileExists(filePath))
			{
				theIssue = (GPEdition)FileUtilities.loadAndDeserialiseObject(new File(filePath));
				theIssue._setIssueFolder(ScrapbookData.scrapBookFolderPath);
				theIssue._setPicturesFolder(ScrapbookData.scrapBookPicturesFolderPath);
			}
			
			
			
			if (theIssue != null && theIssue.documentList != null && theIssue.documentList.size() > 0)
			{
				result = theIssue.documentList.get(0);
			}
		}
		return result;
	}


	/**
	 * Loads the current category off the main thread and redraws when done; refresh keeps a
	 * reference to it so it can be cancelled.
	 */
	protected class StoreRefreshTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		public void onPreExecute() {
			
			Web360View.FORCE_STOP_ANIMATION = true;
			StoreThreadExecuting = true;
			showSpinner();
			
			// Only the first publication's issues are kept, and an empty or null list leaves
			// publicationList unchanged.
			ArrayList<GPPublication> mypubs = 	BaseGPApplication.library.getPubList();
			if (mypubs!= null && mypubs.size() > 0)
				publicationList =  mypubs.get(0).getIssueList(); // only the first GPPublication is used
			super.onPreExecute();
		
		}

		@Override
		public Void doInBackground(Void... params) {

			loadScrapIssue(CurrentCategory);
			return null;
		};
		
		public void onPostExecute(Void result)
		{
			StoreThreadExecuting = false;
			hideSpinner();
			
			// Runs on the main thread, so building the covers and touching views is allowed here.
			drawWindow(false);
			
		}
		
	}
	/**
	 * Builds the cover list, attaches it and its listeners to the scroller, then asks every cover
	 * to refresh with the current scroll offset, viewport height and its index.
	 */
	protected void drawWindow(Boolean fromRotate) {
		showSpinner();
		drawScrapbookWindow();
		hideSpinner();
		setScroller();
		refreshAllCovers();
	}
	
	/**
	 * Both listeners call back into this activity. The delete listener reads CurrentCategory when
	 * it is clicked, not when it is installed.
	 */
	public void setScroller()
	{
		scroller = (ScrapBookVerticalSnappingScrollView) findViewById(R.id.imageScroller);
		scroller.setFeatureItems(frontCoverList);
		
		scroller.setGetSelectedIssueViewListener(new ScrapIssueViewSelected() {
			
			@Override
			public void IssueViewSelected(ScrapSimpleIssue issue) {
				BaseScrapBookViewController.this.showIssue(issue);
				
			}
		});
		
		scroller.setGetSelectedIssueDeleteListener(new ScrapIssueDeleteSelected() {
			
			@Override
			public void IssueDeleteSelected(ScrapSimpleIssue issue) {
				
				BaseScrapBookViewController.this.IssueDeletePressed(issue,CurrentCategory);
							
			}
		});
		
		
	}
	
	/**
	 * Category entries go to the processCatagoryDelete hook, and pages need a confirmation first.
	 */
	public void IssueDeletePressed(ScrapSimpleIssue issue,String Category)
	{
		
		if (issue.isCategoryMenuItem)
		{
			
			processCatagoryDelete(issue);
			
		}
		else
		{
			showDeleteDialog(issue, Category);
		}
	}
	
	protected void processCatagoryDelete(ScrapSimpleIssue issue)
	{
		
	}

	protected void issueDeleted(String docid,String category )
	{}

	/**
	 * selectedIssue is looked up by name in publicationList and is null if no edition matches.
	 * Deletion only starts when the user taps Yes.
	 */
	public void showDeleteDialog(final ScrapSimpleIssue issue, final String category) {
		
		

		selectedIssue =  getIssue(issue.issueName);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		
		builder.setMessage("Delete Issue. Are you sure you want to delete " + GeneralHelper.cleanName(issue.currentDoc.docName) + "?")
		.setCancelable(true)
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						DeleteTask task = new DeleteTask();
						task.issue = issue;
						task.category = category;
						task.execute();
						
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
	 * issue and category must be set before execute; the worker thread reads them.
	 */
	public class DeleteTask extends AsyncTask<Void, Void, Void>
	{
		public ScrapSimpleIssue issue;
		protected String category;
		@Override
		public void onPreExecute() {
			
			showSpinner();
			
			super.onPreExecute();
			
		}
		
		@Override
		public Void doInBackground(Void... params) {
		
			ScrapbookData.deleteDocumentFromScrapbook(issue.currentDoc,category);
			return null;
		};
		
		
		@Override
		public void onPostExecute(Void result) {
			// The subclass hook runs before the reload, while the deleted document's id is still
			// at hand.
			issueDeleted(issue.currentDoc.docID, category);
			refresh();
			
		}
	}
	
	/**
	 * Matches names ignoring case and returns the first match. It returns null when
	 * publicationList is null or nothing matches; issueName must not be null.
	 */
	public static GPEdition getIssue(String issueName )
	{

		GPEdition issue = null;
		if (publicationList == null)
			return issue;
		
		for (GPEdition edition : publicationList) {
			if (issueName.equalsIgnoreCase((edition.getName()))) 
			{
				issue = edition;
				break;
			}
		}
		
		return issue;
		
	}


	public void setBackground(boolean showisempty)
	{
			
				if (showisempty)
					emptytext.setVisibility(View.VISIBLE);
				else
					emptytext.setVisibility(View.GONE);
					
			} 
		
	
	
	/**
	 * A null scrapIssue or document list is logged and shown as empty. A list with zero documents
	 * also shows the empty view, but still resets the scroller.
	 */
	public void drawScrapbookWindow() {
		
		
		frontCoverList.clear();
		
		if (scrapIssue != null && scrapIssue.documentList != null)
		{
		
		// Build a cover entry for every scrapbook page
		for (GPDocument doc : scrapIssue.documentList)
		{
			String pagename = getPageName(doc);
				
			ScrapSimpleIssue s = new ScrapSimpleIssue(pagename, doc );
		
			s.filename = pagename;
			s.filenamehires = String.format("d%s-s%d-P%s", s.currentDoc.docID, 1, "@2x.jpg");
			frontCoverList.add(s);
			
		}
		if (scrapIssue.documentList.size() == 0)
			this.setBackground(SHOW_EMPTY_SCRAPBOOK_IMAGE);
		else
			{
			this.setBackground(SHOW_NORMAL_SCRAPBOOK_IMAGE);
			}
		
				
		setUpScroller();
		}
		else
		{
			Helper.oppLog(Log.ERROR, "Drawscrapbook", "issue is null");
			this.setBackground(SHOW_EMPTY_SCRAPBOOK_IMAGE);
		}
	}
	
	
	/**
	 * Uses segment 1 in portrait when portrait is supported, and falls back to landscape when that
	 * path is null or portrait is unsupported. It can return null when neither orientation yields
	 * a path.
	 */
	public String getPageName(GPDocument theDoc)
	{
		
		String filenameImg = null;
		if (BaseGPApplication.supportsPortraitOrientation())
		{
			filenameImg = theDoc.getSegmentPathWithPDF(1, Constants.NO,  Constants.NO, Constants.NO);
		}
		// if there is no portrait, just show landscape
		if (filenameImg == null && BaseGPApplication.supportsLandscapeOrientation())
		{
			filenameImg = theDoc.getSegmentPathWithPDF(1, Constants.YES,  Constants.NO, Constants.NO);
		}
		return filenameImg;
		
	}
	
	/**
	 * Same per-cover refresh as refreshAllCovers, but it requires a non-null scroller and leaves
	 * the spinner alone.
	 */
	public void refreshCovers()
	{
		
		int pos = scroller.getScrollY();
		int height = scroller.getHeight();
		int count = 0;
		for (ScrapSimpleIssue issue : frontCoverList)
		{
			issue.refreshCover(pos,height, count );	
			
			count++;
			
		}
		
		
	}
	public void refreshAllCovers()
	{
		// Set every cover to load
		
		if (scroller != null)
		{
			int pos =  scroller.getScrollY();
			int height =  scroller.getHeight();
			
			for (int i = 0; i < frontCoverList.size();i++) {
				frontCoverList.get(i).refreshCover(pos,height, i );			
			}
			hideSpinner();
			
		}
		
	}
	/**
	 * The shared list is emptied in place, so the scroller's reference to it also becomes empty.
	 */
	public void clearCovers()
	{
		
		frontCoverList.clear();
		scroller.setFeatureItems(frontCoverList);
		
	}

		
	// true while a page view is being opened
	public Boolean openingPage = false;
	
	/**
	 * Clears the covers, loads scrapIssue into the reader manager off the main thread, then opens
	 * the page viewer at the chosen document's 1-based position. Index 0 means the document was
	 * not found, and no page is opened.
	 */
	public class ShowPageTask extends AsyncTask<Void, Void, Void>
	{
		public ScrapSimpleIssue issue;
		
		@Override
		public void onPreExecute() {
			openingPage = true;
			clearCovers();
			super.onPreExecute();
		}
		
		@Override
		public Void doInBackground(Void... params) {
			BaseGPApplication.getReaderManager().loadIssue(scrapIssue);
			
			return null;
		}
		
		
		public void onPostExecute(Void result) {
			int index = getPageIndex(issue);
			if (index > 0) 
			{
				StartPageView(index);
			}
			super.onPostExecute(result);

		}
	}

	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		 
		
		// Cleared whatever the result. Only RESULT_OK reloads here, but onResume reloads anyway
		// when the activity comes back.
		this.openingPage = false;
		if (resultCode == RESULT_OK )
		{
			refresh();
		}
	    
		 
	}
	
	/**
	 * Counts from 1, so the third document returns 3, and 0 means no docID matched, ignoring case.
	 * scrapIssue and its document list must not be null.
	 */
	public int getPageIndex(ScrapSimpleIssue issue)
	{
		int pageind = 0;
		for (GPDocument doc : scrapIssue.documentList)
		{
			pageind++;
			if (doc.docID.equalsIgnoreCase(issue.currentDoc.docID))
			{
				return pageind;
			}

		}
		return 0;
		
	}
	
	protected void addNewCategory()
	{}
	/**
	 * A category entry with an empty name triggers addNewCategory. Any other category entry
	 * switches category and reloads, and a page entry is opened through ShowPageTask.
	 */
	public void showIssue(ScrapSimpleIssue issue)
	{
		
		if (issue.isCategoryMenuItem)
		{
			
			if (issue.issueCategory.length()== 0)
			{
				addNewCategory();
			}
			else
			{
				onCatagorySelected(issue.issueCategory);
				changeCategory(issue.issueCategory);
				refresh();
			}
		}
		else
		{
			ShowPageTask task = new ShowPageTask();
			task.issue = issue;
			task.execute();
		}
		
	}
	
}
