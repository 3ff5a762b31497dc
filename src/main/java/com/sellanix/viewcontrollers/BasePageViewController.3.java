package com.sellanix.viewcontrollers;

import Helpers.FileUtilities;
import Helpers.Helper;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.velsanor.Build13MessageHelper;
import com.velsanor.refresh.PageViewRefreshIssue;
import com.velsanor.search.SearchDialog;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.bookmark.BaseBookmarkDlg;
import com.sellanix.bookmark.BaseBookmarkViewController;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPagePositionList;
import com.sellanix.shaker.ShakeDetectActivity;
import com.sellanix.views.ReaderManager;
import com.zennenex.PrefsHelper;

import java.util.ArrayList;

public class BasePageViewController extends FragmentActivity implements ScrollViewListener {
    public View contentButtonHolder;
    public View bookmarkButtonHolder;
    public View homeButtonHolder;
    public View blankButtonHolder;
    public View socialButtonBarHolder;
    public View refreshButtonBarHolder;
    public View searchButtonBarHolder;	
    public View scrapbookButtonHolder;

    protected Button contentButton = null;
    protected Button bookmarkButton = null;
    protected Button homeButton = null;
    protected Button socialButtonBar = null;
    protected Button searchButton = null;
    protected Button refreshButton = null;	
    protected Button scrapbookButton = null;
    protected String caller;
    ShakeDetectActivity shakeDetectActivity;
    public int btn_height = 0;
    public int btn_width = 0;
    public static boolean BasePageviewcontrollershowing = false;
    public static Boolean YES = true;
    public static Boolean NO = false;
    protected static Boolean menuBarShow = true;
    public final Boolean SHOW_MENU_BAR = true;
    public static final Boolean HIDE_MENU_BAR = false;
    public ReaderManager readerManager;
    protected Boolean indexScrollerShow = false;
    private Boolean isUpdatingEntireIssue = false;
    protected Boolean inRefresh = false;
    private Boolean preRefreshLockState = false;

    
    protected BroadcastReceiver mReceiver;
    /**
     * onPreExecute runs on the UI thread and sets inRefresh before the background work starts.
     * onPostExecute adds nothing, so completion is reported only through processRefresh and the
     * messages it triggers.
     */
    public class refreshTask extends AsyncTask<Void,Void,Void> {
		@Override
		protected void onPreExecute()
		{			
			Build13MessageHelper.sendPageViewRefreshStarted();						
			super.onPreExecute();	
			inRefresh = YES;
		}		
		@Override
		protected void onPostExecute(Void result)
		{			
			super.onPostExecute(result);
		}
		@Override
		protected Void doInBackground(Void... params) 
		{ 						
			// A full-issue refresh deletes the issue contents. Otherwise only the dirty pages of
			// the current document are purged.
			if (isUpdatingEntireIssue) {
				readerManager.issue.deleteIssueContents(NO);
			} else {
				readerManager.issue.purgeDirtyPages(readerManager.currentDoc);
			}						
			processRefresh();
			return null;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
		if (BaseGPApplication.readerStats != null)
			BaseGPApplication.readerStats.resume(readerManager.issue);

        shakeDetectActivity.onResume();
        BasePageviewcontrollershowing = true;
        
		IntentFilter intentFilter = new IntentFilter("android.intent.action.BasePage");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// A missing msg_type gives -1, which matches no case, so the intent is ignored.
				int msg_type = intent.getIntExtra("msg_type", -1);
				switch (msg_type) {
					case 2:{
						
						onYouTubeMessageReceive(intent);
						break;
					}		
					
					case 21:{
						onShowCategoryDialogMessageReceive();
						break;
					}	
					case 35:{
						Bundle b = intent.getBundleExtra("bundle");
						onShowRemoveFromFavouritesDialog(b);
						break;
					}							
					case 36:{
						Bundle b = intent.getBundleExtra("bundle");
						onShowAddFromFavouritesDialog(b);
						break;
					}
					case 20:{
						onHideBookmarkDialogMessageReceive();
						break;
					}					
					case 22: {
						onHidePageMenuBarReceive();
						break;
					}
					
					case 23: {
						onShowPageMenuBarReceive();
						break;
					}
					case 73:{
						refreshIssueStarted();
						break;
					}
					case 74:{
						refreshIssueFinished();
						break;
					}
					case 83:{
						refreshIssueAborted();
						break;
					}
					case 300: {
						jumpToTopOfTallPage();	
						break;
					}
					
					case 80: {
						int docid = intent.getIntExtra("doc_id", -1);
						jumpTo(docid);
						break;
					}
				}
			}
		};
		// From TIRAMISU on, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within
		// this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mReceiver, intentFilter);		
		this.forceOverlays();
    }

    private void jumpTo(int docid) {    	
    	GPPagePositionList pp;
    	if (getIsLandscape()) {
    		pp = readerManager.landscapePagePositions;
    	} else {
    		pp = readerManager.portraitPagePositions;
    	}
    	pp.findPagePositionForDocumentByID(""+docid);
    	int pagePos = readerManager.issue.findPagePositionByID(docid);
    	// Only a positive position triggers a jump. Zero and negative results are ignored.
    	if (pagePos>0) {    
    		jumpToPage(pagePos, readerManager.currentSegment);
    	}
	}
	protected void jumpToTopOfTallPage() {
		// currentPage is one higher than the feature index passed here. The scroll to top only
		// applies to features with exactly one segment.
		if (getNumSegmentsForFeatureIndex(readerManager.currentPage -1) == 1) {
    		RelativeLayout r = findCurrentSegmentView();	    	
	    	ScrollView sv = (ScrollView) r.getParent();	    	
	    	if (sv!=null) {
	    		sv.scrollTo(0, 0);
	    	}	    	
    	}
	}
	protected void onHidePageMenuBarReceive() {		
		// menuBarShow is a Boolean object compared by reference. This only works because
		// autoboxing of true/false yields the cached Boolean.TRUE/FALSE instances, so any value
		// assigned here must come from autoboxing too.
		if (menuBarShow == SHOW_MENU_BAR) {
			HideMenuBar();
		}
	}
	protected void onShowPageMenuBarReceive() {
		// Showing the menu bar is suppressed while a refresh is running, so the bar hidden by
		// refreshIssueStarted stays hidden.
		if (!inRefresh && menuBarShow == HIDE_MENU_BAR) { 
			ShowMenuBar(NO);
		}
	}
	protected void onShowRemoveFromFavouritesDialog(Bundle b) { }
	protected void onShowAddFromFavouritesDialog(Bundle b) { }
	
	protected void onYouTubeMessageReceive(Intent intent) {
		
		String url = intent.getStringExtra("url");
		showYouTube(url);		
		
	}


	protected void onHideBookmarkDialogMessageReceive() {
		hideBookmarkDialog();
	}

	
	protected void onShowCategoryDialogMessageReceive() {
		
	}
	public void setupCustomToolBarButtons() {
		ArrayList<View> new_items = new ArrayList<View>();
		// Custom buttons are only built when special or shortcut pages exist. index counts every
		// document, so the tag a button gets is its 1-based position in documentList.
		if (readerManager.currentPagePositions.specialPageCount > 0 || readerManager.currentPagePositions.shortcutPageCount> 0) {
			int index = 0;
			for (GPDocument doc : readerManager.issue.documentList) {
				// For type 6 documents the button image file name is "<docID>_shortcut".
				if (doc.docType == 2 || doc.docType == 6) {
					View item = loadButtonForDocument(doc,index+1);
					if (item != null) {
						saveItemByDocname(item,doc.getDocName());
						new_items.add(item);
					}
				}
				index +=1;
			}
		}
		setUpCustomButtonIcons(homeButton, "buttonbar_home@2x.png","buttonbar_home.png");
		setUpCustomButtonIcons(contentButton,"buttonbar_contents@2x.png","buttonbar_contents.png");					
		setUpCustomButtonIcons(socialButtonBar,"buttonbar_social@2x.png","buttonbar_social.png");	
		AddItemsToToolbar(new_items);
	}
	protected void saveItemByDocname(View item, String docname) {
		
	}
	protected void hideBookmarkDialog() {
		BaseBookmarkViewController.hidemenu();
	}
	public void setUpCustomButtonIcons(Button btn, String hires, String lowres) {
		
		String path = String.format("%s/%s",readerManager.issue._getIssueFolder(),hires);		
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(path, YES)) {
			path = String.format("%s/%s",readerManager.issue._getIssueFolder(),lowres);
			
		}
		if (FileUtilities.fileExistsAndIsNotZeroBytes(path, YES))  {
			
			Bitmap img = FileUtilities.loadFromDisc(path);
			if (img != null) {		
				Helper.setConvertedImage(btn, img);
			} 						
		} 		
	}

	
	protected void addToMenuBarAndCenterVertically(View view) {
    	LinearLayout menuBar = getLinearLayout(R.id.menubar);
    	menuBar.addView(view);
    	((LinearLayout.LayoutParams)view.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
	}
	public void resetMenuBar() {
		LinearLayout menuBar = getLinearLayout(R.id.menubar);
		menuBar.removeAllViews();
	}
	public void AddItemsToToolbar(ArrayList<View> new_items) {
				
		LinearLayout menuBar = getLinearLayout(R.id.menubar);
		// Holders are appended in call order, so the order of these branches sets the on-screen
		// order. With a "scrap" caller, bookmark and custom buttons are left out; caller must be
		// non-null.
		if (new_items.size() == 0) {
			addSearchButton();
			addRefreshButton();	
			addScrapbookButton();
			if (BaseGPApplication.BOOKMARKS_HOMELEFT)
			{
				if (BaseGPApplication.BOOKMARKS_ENABLED && !caller.equalsIgnoreCase("scrap")) menuBar.addView(bookmarkButtonHolder);
		    	menuBar.addView(homeButtonHolder);
		    	menuBar.addView(contentButtonHolder);
		    	// When neither bookmarks nor the social bar are shown, the blank holder fills the
		    	// empty slot.
		    	if (!BaseGPApplication.BOOKMARKS_ENABLED && !BaseGPApplication.SHOW_SOCIAL_BUTTONBAR) menuBar.addView(blankButtonHolder);
		    	if (BaseGPApplication.SHOW_SOCIAL_BUTTONBAR) 
		    	{
		    		menuBar.addView(socialButtonBarHolder);
		    		this.getPopOverShare().init();
		    	}

			} else
		    {	    
		    	if (BaseGPApplication.BOOKMARKS_ENABLED && !caller.equalsIgnoreCase("scrap")) 
		    	{
		    		menuBar.addView(bookmarkButtonHolder);
		    	}
		    	else menuBar.addView(blankButtonHolder);
		    	if (BaseGPApplication.SHOW_SOCIAL_BUTTONBAR) 
		    	{
		    		menuBar.addView(socialButtonBarHolder);
		    		this.getPopOverShare().init();
		    	}
		    	menuBar.addView(contentButtonHolder);
		    	menuBar.addView(homeButtonHolder);
		    }
		    AfterAddItemsToToolbar(menuBar);
		} else {
			addSearchButton();
			addRefreshButton();			
			addScrapbookButton();
			// BOOKMARKS_INSERTLEFT chooses whether the standard buttons go before or after the
			// document buttons.
			if (BaseGPApplication.BOOKMARKS_INSERTLEFT) {
				addStandardButtons();				
			}
			if (!caller.equalsIgnoreCase("scrap")) {				
				for (View b:new_items) {
					menuBar.addView(b);
				}
			}
			if (!BaseGPApplication.BOOKMARKS_INSERTLEFT) {		
				addStandardButtons();				
			}
			AfterAddItemsToToolbar(menuBar);			
		}
		
	}	 
	protected void AfterAddItemsToToolbar(LinearLayout menuBar) {
		
	}
	public void addScrapbookButton()
	{
		if (BaseGPApplication.SHOW_SINGLE_CLICK_SCRAPBOOK_BUTTON_IN_PAGEVIEW && 
				!caller.equalsIgnoreCase("scrap"))
		{
			LinearLayout menuBar = getLinearLayout(R.id.menubar);
			menuBar.addView(scrapbookButtonHolder);
			scrapBookClickHandler();
		}
	}
	protected void scrapBookClickHandler() {
		scrapbookButton.setOnClickListener(new View.OnClickListener() {    		
    		public void onClick(View view) {
    			if (!inRefresh) {
    				BaseBookmarkDlg.AddScrapPageFromPageView(readerManager.issue, readerManager.currentDoc.l_document);
    			}    			
    		}
    	});
		
	}
    public void addRefreshButton()
    {
    	if (BaseGPApplication.SHOW_REFRESH_BUTTON_IN_PAGEVIEW)
    	{    	    
        	LinearLayout menuBar = getLinearLayout(R.id.menubar);
        	menuBar.addView(this.refreshButtonBarHolder);
        	menuBar.removeView(this.refreshButtonBarHolder);
    		refreshButton.setOnClickListener(new View.OnClickListener() {    		
    			public void onClick(View view) {
    				if (!inRefresh) refreshPressed();
    			}
    		});
    	}
    }
    
    public void addSearchButton()
	{    	
		if (BaseGPApplication.getLibrary().currentPub.searcheable)
		{    		    		
			boolean design_mode = PrefsHelper.getBooleanPref("localtesting", false);
	    	if (!design_mode)
	    	{
	    		LinearLayout menuBar = getLinearLayout(R.id.menubar);
	    		// The view is removed before it is added because a view that already has a parent
	    		// cannot be added again. addStandardButtons calls this a second time after
	    		// AddItemsToToolbar already has.
	    		menuBar.removeView(this.searchButtonBarHolder);
	    		menuBar.addView(this.searchButtonBarHolder);
	       	  	searchButton.setOnClickListener(new View.OnClickListener() {
	       	  		public void onClick(View view) {    				    				
	       	  			if (!inRefresh) searchPressed();
	       	  		}    		
	       	  	});
	       	  }
		}
	}
	protected void showSearchDialog()
	{		
	
	    int gravity = Gravity.BOTTOM | Gravity.LEFT;
	       
	    double screen_height = BaseGPApplication.getScreenHeight();		
	    // The dialog's y offset is 5% of the screen height; for example, 1920 gives 96.
	    int y = (int) (screen_height * 0.05);
	    int x = 0;
		SearchDialog dlg = new SearchDialog(this, R.style.DialogSlideAnim, readerManager.issue, x, y, gravity);    
	    dlg.setCancelable(true);
		dlg.show();
	
	}
	protected void searchPressed() {
		showSearchDialog();
	}
	protected void refreshPressed()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.refresh_message)
	    .setItems(R.array.refresh_choices, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               // These cases follow the order of the R.array.refresh_choices entries. The
	               // dialog is not cancelable, so a choice must be made.
	               switch (which)
	               {
		               case 0:
		            	   refreshCurrentFeature();break;
		               case 1:
		            	   refreshEntireIssue();break;	                 
		               case 2:
		            	   dialog.dismiss();break;
	               }
	           }
	    });
		builder.setCancelable(false);
		builder.create();	
		builder.show();
	}
    /**
     * This hides the menu bar and content scroller and locks bookmarks for the duration of the
     * refresh.
     */
    protected void refreshIssueStarted()
    {    	
    	LinearLayout menuBar = getLinearLayout(R.id.menubar);
    	menuBar.setVisibility(View.INVISIBLE);
    	showPageRefreshProgress(true);
    	if (indexScrollerShow) {    		
    		HideContentScroller();
    	}
    	// The lock state before the refresh is saved here so that both refreshIssueFinished and
    	// refreshIssueAborted can put it back. If neither of those follows a start, bookmarks stay
    	// locked.
    	preRefreshLockState = MyDirectionalViewPager.bookmark_locked;
    	MyDirectionalViewPager.bookmark_locked = true;
    }
    protected void refreshIssueAborted()
    {    	    
       	// This restores the lock saved by refreshIssueStarted. If no start came first, it writes
       	// the field's initial false.
       	MyDirectionalViewPager.bookmark_locked = preRefreshLockState;
    	isUpdatingEntireIssue = false;
		inRefresh = false;
    	showPageRefreshProgress(false);
    }
    /**
     * Page positions are rebuilt before the jump positions and scrubber that depend on them. The
     * menu bar is cleared before initClickBar rebuilds it, and overlays and animation paths are
     * reset before they are loaded again.
     */
    protected void refreshIssueFinished()
    {
    	MyDirectionalViewPager.bookmark_locked = preRefreshLockState;
    	isUpdatingEntireIssue = false;	    	
        showPageRefreshProgress(false);        	
    	BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(),"GPData");
    	inRefresh = false;
    	LinearLayout menuBar = getLinearLayout(R.id.menubar);
    	menuBar.setVisibility(View.VISIBLE);
    	initPagePositions(true);    	
    	readerManager.issue.updatePageJumpPositions();
    	
        initNewContentScrubber();
        
    	resetMenuBar();
		initClickBar(false);
		reloadImageForCurrentSegment(true);
		finalizePageDisplay(false);
		readerManager.resetSegmentOverlays();
        readerManager.resetSegmentAnimationPaths();
        loadOverlaysForCurrentSegment();
        loadAnimationPathsForCurrentSegment();
        
        autoLoadOverlaysForCurrentSegment();
        loadOverlaysForCurrentSegment();
        
        autoLoadAnimationPathsForCurrentSegment();
        loadAnimationPathsForCurrentSegment();
    }  
    
    /**
     * The progress bar is created once and found again on later calls by its resource-defined id.
     */
    protected void showPageRefreshProgress(boolean refresh_started) {
    	RelativeLayout root = (RelativeLayout) this.findViewById(R.id.layout);
    	ProgressBar prog = (ProgressBar) root.findViewById(getResources().getInteger(R.integer.REFRESH_PROGRESS_ID));
    	
    	if (prog == null) {
    		prog = new ProgressBar(this);
    		prog.setId(getResources().getInteger(R.integer.REFRESH_PROGRESS_ID));
    		
    		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(
    	            RelativeLayout.LayoutParams.WRAP_CONTENT,
    	            RelativeLayout.LayoutParams.WRAP_CONTENT);
    		params.addRule(RelativeLayout.CENTER_IN_PARENT);
        	prog.setLayoutParams(params);
    		root.addView(prog);
    	}
    	if (refresh_started) {
    		prog.setVisibility(View.VISIBLE);
    	} else {
    		prog.setVisibility(View.GONE);
    	}
    }

	protected void refreshCurrentFeature()
    {	
		isUpdatingEntireIssue = NO;
		startRefresh();
    }	
    protected void refreshEntireIssue()
    {	
    	isUpdatingEntireIssue = YES;
		startRefresh();
    }
	/**
	 * From HONEYCOMB on, the thread pool executor keeps the refresh from queuing behind other
	 * AsyncTasks on the default serial executor.
	 */
	private void startRefresh() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		new refreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    	else 
    		new refreshTask().execute(new Void[0]);
    }
	protected void startIssueRefresh(GPEdition issue)
	{
		PageViewRefreshIssue ref = new PageViewRefreshIssue();
		ref.startIssueRefresh(issue);
	}
	protected void processRefresh()
	{	
		// This runs on the refresh task's background thread. On failure, the refresh is reported
		// as aborted and inRefresh is cleared so the buttons accept presses again.
		if (readerManager.issue.refreshIssueMetaData() != GPEdition.RefreshMetaDataResultSuccess)
		{	
			// Called from the refresh task's background thread; a toast needs the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast toast;	
					toast = Toast.makeText(BasePageViewController.this,"Content update failed, please try again.",  Toast.LENGTH_SHORT);
					toast.show();
				}
			});
			Build13MessageHelper.sendPageViewRefreshAborted();
			inRefresh = NO;
		}
		else
		{			
			startIssueRefresh(readerManager.issue);
		}
	}
   

    public void addStandardButtons() {
    	    	
    	this.addSearchButton();	
		this.addRefreshButton();		
    	LinearLayout menuBar = getLinearLayout(R.id.menubar);
    	if (BaseGPApplication.BOOKMARKS_ENABLED && BaseGPApplication.SHOW_BOOKMARK_BUTTON && !caller.equalsIgnoreCase("scrap")) {
    		menuBar.addView(bookmarkButtonHolder);   
    	}
    	if (BaseGPApplication.BOOKMARKS_HOMELEFT) {
    		menuBar.addView(homeButtonHolder);
    	}    	
    	menuBar.addView(contentButtonHolder);
    	if (!BaseGPApplication.BOOKMARKS_HOMELEFT) {
    		menuBar.addView(homeButtonHolder);
    	}
    	
    }
    
    /**
     * btn_width and btn_height must be set before this runs, because buildButton sizes every
     * button with them and the default 0 gives zero-size buttons.
     */
    public void CreateDefaultButtons()
    {
    	
        bookmarkButtonHolder = createMenuButtonItem();
        homeButtonHolder = createMenuButtonItem();
        contentButtonHolder = createMenuButtonItem();
        blankButtonHolder = createMenuButtonItem();
        socialButtonBarHolder = createMenuButtonItem();
        refreshButtonBarHolder = createMenuButtonItem();
        searchButtonBarHolder = createMenuButtonItem();
        scrapbookButtonHolder = createMenuButtonItem();
        
        bookmarkButton = buildButton(bookmarkButtonHolder,R.drawable.bookmarkstore);        
        contentButton = buildButton(contentButtonHolder,R.drawable.contents);    	        
        homeButton = buildButton(homeButtonHolder,R.drawable.home);
        socialButtonBar = buildButton(socialButtonBarHolder,R.drawable.share);        
        refreshButton = buildButton(refreshButtonBarHolder, R.drawable.refresh);
        searchButton = buildButton(searchButtonBarHolder, R.drawable.search_b13);
        scrapbookButton = buildButton(scrapbookButtonHolder, R.drawable.scrapbook);
        // INVISIBLE rather than GONE keeps the blank slot taking up space.
        Button b = (Button) blankButtonHolder.findViewById(R.id.button);
        b.setVisibility(View.INVISIBLE);
    }  


    public Button buildButton(View holder, int drawableid) {
        Button button = (Button) holder.findViewById(R.id.button); 
        Helper.setConvertedImage(button, this.getResources(), drawableid);
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(btn_width, btn_height);
        button.setLayoutParams(p1);
        return button;
    }
    
    public View createMenuButtonItem() {    	
    	LinearLayout menuBar = getLinearLayout(R.id.menubar);
    	// attachToRoot is false so the view gets menubar-style layout params without being added.
    	// Callers add it themselves.
    	View view = getLayoutInflater().inflate(R.layout.menubutton, menuBar, false);
    	return view;
    }
   
    /**
     * The holder is always returned. When no image is found, its button has no listener and no
     * tag.
     */
    public View loadButtonForDocument(final GPDocument doc,final int num)
    {    	
        View custombuttonHolder = createMenuButtonItem();
        String buttonFileName = null;
        if (doc.docType == 6) {
        	buttonFileName = String.format("%s_shortcut",doc.docID);
        }
        final Bitmap buttonImage = doc.getButtonBarPath(YES, NO,buttonFileName,null,false);
        if (buttonImage != null) {        	
            final Button customButton = (Button) custombuttonHolder.findViewById(R.id.button);
            if (doc.docType == 6) {
            	customButton.setOnClickListener(new View.OnClickListener() {    		
    	    		public void onClick(View view) {
    	    			shortcutButtonPressed(customButton);
    	    		}
    	    	});
            } else {
	        	customButton.setOnClickListener(new View.OnClickListener() {
	    	
	    	  		public void onClick(View view) {    				
	    	      		customBarButtonPressed(customButton);
	    	  		}    		
	    	  	});
            }
        	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(btn_width, btn_height);    
        	customButton.setLayoutParams(p);               
        	Helper.setConvertedImage(customButton, buttonImage);
        	customButton.setTag(num);
        }
    	return custombuttonHolder;
    }
}
