package com.sellanix.viewcontrollers;

import Helpers.FileUtilities;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.analytics.GMGoogleAnalytics;
import com.sellanix.BaseGPApplication;
import com.sellanix.Flip3dAnimation;
import com.sellanix.R;
import com.sellanix.bookmark.BaseBookmarkDlg;
import com.sellanix.bookmark.BaseBookmarkViewController;
import com.sellanix.bookmark.BookmarkItem;
import com.sellanix.bookmark.SectionItem;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.views.ReaderManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class BasePageViewController extends FragmentActivity implements ScrollViewListener 
	{
	public static final Boolean HIDE_MENU_BAR = false;
	public final Boolean SHOW_MENU_BAR = true;
	public static BasePageViewController basePageViewControllerContext;
	public static MyDirectionalViewPager view;
	public static double actualScreenWidth = 0;
	public static ArrayList<Integer> availableColours;
	public static int PAGEWIDTH_PORTRAIT=768;
	public static int PAGEHEIGHT_PORTRAIT=1004;
	public static int	PAGEWIDTH_LANDSCAPE=1024;
	public static int   PAGEHEIGHT_LANDSCAPE=748;			
	public static Boolean YES = true;
	public static Boolean NO = false;
	protected String caller;
	public int lastfeature=0;
	public int lastsegment=0;
	protected Button bookmarkButton=null;
	protected boolean initialising = false;
	protected Boolean indexScrollerShow=false;
	final Handler scrub_bar_handler = new Handler();
	public Handler overlaysHandler = new Handler();
	public int savedRotationMode=0;
	public ReaderManager readerManager;
	public static Boolean bartimercomplete= false;
	protected static Boolean menuBarShow=true;
	public static LinearLayout webBar=null;
	protected static WebView webBarView=null;
	public static boolean isFirstImage = true; 
	public static boolean rotate = true;
	public ArrayList<SectionItem> sections=new ArrayList<SectionItem>();
	protected static ArrayList<String> availableSections;
    public static ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
    public static ArrayList<BookmarkItem> pages = new ArrayList<BookmarkItem>();	
    public static ArrayList<GPDocument> availablePages=null;
    public BaseBookmarkViewController bookmarkmenu=null;
   	public static RelativeLayout CurrentSegmentViewRelativeLayout=null;
   	protected Boolean inRefresh=false;
  	public float savedscrollx=0;
	public float savedscrolly=0;
	public UUID savedkey=null;
	
	
	/**
	 * Ignored while refreshing or when the button has no page tag. Tapping the current page
	 * returns to the saved previous page and segment without animation or scroll lock.
	 */
	public void customBarButtonPressed(Button b) 
		{
		if ((inRefresh == true) || (b.getTag() == null))
			return;
		if (readerManager.currentPage == (Integer) b.getTag())
		 {
         // we've tapped on the current page so what we want to do is hop back to the last page we were on
		 changePage(readerManager.previousPage,readerManager.previousSegment,NO,NO);
		 }
         else
		 {
         // Only positions up to pageCount are saved as the previous page.
         if (readerManager.currentPage <= readerManager.currentPagePositions.pageCount)
			 {
		    //Save the current position only if it is a pukka page
			readerManager.previousPage = readerManager.currentPage;
        	readerManager.previousSegment = readerManager.currentSegment;
        	}
		 changePage((Integer) b.getTag(),1,NO,YES);
	     }
		}
	
	/**
	 * Always jumps to segment 1 of the tagged page, animated and unlocked.
	 */
	public void shortcutButtonPressed(Button b) 
		{
		if ((inRefresh == true) || (b.getTag() == null))
			return;
		 if (readerManager.currentPage <= readerManager.currentPagePositions.pageCount)
			{
        	readerManager.previousPage = readerManager.currentPage;
        	readerManager.previousSegment = readerManager.currentSegment;
        	}
		changePage((Integer) b.getTag(),1,YES,NO);
		}
	
	/**
	 * Callers pass 1-based page and segment numbers. SetScrollToBookMark is forced true only for
	 * the duration of jumpToAction, which clears it at its end. The final value and
	 * bookmark_locked are applied after the jump, because jumpToAction resets bookmark_locked to
	 * false.
	 */
	protected void changePage(int targetPage, int targetSegment, Boolean animated,Boolean lockscroller) 
		{
		readerManager.currentPage = targetPage;
  		readerManager.currentSegment = targetSegment;
  		readerManager.animateScroll = animated;
  		MyFeatureAdapter.SetScrollToBookMark= true;
  		jumpToAction();
		finalizePageDisplay(false);
  		if (lockscroller == true)
  			MyFeatureAdapter.SetScrollToBookMark= true;
  			else
  				MyFeatureAdapter.SetScrollToBookMark= false;
  		MyDirectionalViewPager.bookmark_locked = lockscroller;
		}
	
	// force clears all of the segment views
    public void ClearOldViews()
		{
    	setPageLayout();  // get rid of the old one 
    	LinearLayout basePageControllerWrapper = (LinearLayout)findViewById(R.id.viewContainer);  //and reset it
		basePageControllerWrapper.removeAllViews();	 //as a belt+ braces thing
		
		int pages = view.getNumMItems();
		for (int pagectr=0;pagectr < pages; pagectr++)
			{
			DirectionalViewPager ddaa = (DirectionalViewPager)view.getNthMItemObject(pagectr);
			MySegmentAdapter mgr = (MySegmentAdapter)ddaa.getAdapter();
			int segs = ddaa.getNumMItems();
			for (int segctr=0;segctr < segs; segctr++)
				{
				mgr.destroyItem((View)ddaa,ddaa.getNthMItemPosition(segctr),ddaa.getNthMItemObject(segctr));
				}
			}
		}
	
	protected void setPageLayout()
		{
		setContentView(R.layout.page_layout);
		}
	
	/**
	 * The order matters. The static context is set first because static helpers such as
	 * populateSectionPages read it. Page positions are rebuilt before the issue's jump positions
	 * are updated. Intent extras are read last, so any jump runs once pagers, positions and
	 * bookmarks exist.
	 */
	public void basicInitialisation(Boolean autohide)
		{
		initialising = true;
		BasePageViewController.basePageViewControllerContext=this;
		BasePageViewController.CurrentSegmentViewRelativeLayout=null; 
		getCaller_2();
		calcButtonBarButtonDimensions();
		initializeUI();
		initWebView();
		initPagePositions(false);
		readerManager.issue.updatePageJumpPositions();
		initNewContentScrubber();
		initClickBar(autohide);
		setupBookmarks();
		setupAnalytics();
		setAllowedOrientation();
		getBundledExtras();
		}
	
	public void setupBookmarks()
		{
		LinearLayout menuBar = (LinearLayout)getLinearLayout(R.id.menubar);
        loadBookMarksFileForThisIssue();
        buildSectionList();
        bookmarkmenu = (BaseBookmarkViewController)findViewById(R.id.bookmarkmenu);
        if (bookmarkmenu != null)
        	bookmarkmenu.init(this,menuBar,bookmarks,sections,pages);
        positionBookmarkMenu();
        afterSetupBookmarks();
		}
	
	protected void afterSetupBookmarks()
		{
		
		}
	
	protected void positionBookmarkMenu()
		{
		if (bookmarkButton != null)
			{
            bookmarkmenu = (BaseBookmarkViewController)findViewById(R.id.bookmarkmenu);
			// The listener stays registered, so this runs on every layout pass. Example: screen
			// 1024, button at x=900, menu 300 wide: 1200 > 1024, so the menu's left margin becomes
			// 724 and its triangle shifts 176 right to stay under the button.
			bookmarkButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
					{
                        @Override
						public void onGlobalLayout()
							{
							int[] location = { 0, 0 };
							bookmarkButton.getLocationOnScreen(location);	
							double bookmark_xpos = location[0];
							double bookMarkMenuWidth = bookmarkmenu.getWidth();
							double triangle_pos = 0;
							if ((bookmark_xpos + bookMarkMenuWidth) > actualScreenWidth)
									{
									double saved_bookmark_xpos = bookmark_xpos;
									bookmark_xpos = actualScreenWidth - bookMarkMenuWidth;
									triangle_pos = ((saved_bookmark_xpos + (bookMarkMenuWidth)) - actualScreenWidth);
									bookmarkmenu.moveTriangleByLeftMargin((int) (triangle_pos));
									}
								RelativeLayout.LayoutParams params = 
											(RelativeLayout.LayoutParams) bookmarkmenu.getLayoutParams();
								// The existing layout params object is changed in place.
								params.leftMargin = (int)bookmark_xpos;
								}
					});
				}
		}
	
	public void loadBookMarksFileForThisIssue()
		{
		// The file name is issue name + issue ID + "bookmarklist". A missing or unreadable file
		// leaves an empty list.
		bookmarks = (ArrayList<BookmarkItem>) FileUtilities.loadAndDeserialiseObject(readerManager.issue.name+readerManager.issue.getIssueID()+"bookmarklist");
		if (bookmarks == null)
			bookmarks = new ArrayList<BookmarkItem>();
		}


	public void saveBookMarksFileForThisIssue()
		{
		FileUtilities.saveAndSerialiseObject(readerManager.issue.name+readerManager.issue.getIssueID()+"bookmarklist",bookmarks);
		}

    /**
     * An existing bookmark with the same document ID (case-insensitive), page and segment is
     * replaced, and the new one goes to the end. Requires bookmarkmenu to have been found in
     * setupBookmarks. The list is written to disk on every add.
     */
    public void addBookmark(BookmarkItem bookmarkItem)
    	{
    	 for(Iterator<BookmarkItem> bookmark_iterator = bookmarks.iterator(); bookmark_iterator.hasNext();)
         	{
    		 	BookmarkItem b = bookmark_iterator.next();
 	    		if((b.documentID.equalsIgnoreCase(bookmarkItem.documentID)) && (b.documentPage == bookmarkItem.documentPage)  && (b.documentSegment == bookmarkItem.documentSegment))
 	    		bookmark_iterator.remove();
 	    	}
    	 bookmarks.add(bookmarkItem);
    	 bookmarkmenu.bookmarklist_adapter.notifyDataSetChanged();
    	 saveBookMarksFileForThisIssue();   
    	}

    public void showBookmarkDlg()
    	{
    	 // 1 means portrait, 2 means landscape, as passed to the dialog.
    	 int orient = 1;
         if (basePageViewControllerContext.getIsLandscape())
         	orient = 2;
         BaseBookmarkDlg custombookmarkDlg = new BaseBookmarkDlg(this, basePageViewControllerContext.readerManager.currentDoc.l_document,
         		basePageViewControllerContext.readerManager.currentPage, basePageViewControllerContext.readerManager.currentSegment,orient);
         custombookmarkDlg.show();
    	}
        
    /**
     * Static: needs basePageViewControllerContext to be set by basicInitialisation. Type 2
     * documents and those with no section name are left out of availablePages. The section match
     * ignores case.
     */
    public static void populateSectionPages(String chosenSection)
    	{
    	ArrayList<GPDocument> sectionsPages = new ArrayList<GPDocument>();
        
    	GPEdition ed = BasePageViewController.basePageViewControllerContext.readerManager.issue;
		for (Iterator<GPDocument> doc_iterator = ed.getDocumentList().iterator(); doc_iterator.hasNext();)
			{
			GPDocument walkDoc = doc_iterator.next();
			
			// skip documents of type 2
    		if (walkDoc.docType == 2)
    			continue;
    		
			// if the section name on the page isn't empty
			if ((walkDoc.sectionName != null) && (walkDoc.sectionName.length() != 0))
				{
				// then if it is the section we wanna work with ..
				if (walkDoc.sectionName.equalsIgnoreCase(chosenSection))
					{
					sectionsPages.add(walkDoc);
					}
				}
			}
		availablePages = sectionsPages;
    	  		
    	// create a complete list of every page in the entire mag
    	BasePageViewController.pages.clear();
    	// Every document, including type 2, gets an entry here, starting at segment one past
    	// l_startSegment.
    	for (Iterator<GPDocument> doc_iterator = ed.getDocumentList().iterator(); doc_iterator.hasNext();)
    		{
    		GPDocument walkDoc = doc_iterator.next();
    		BasePageViewController.pages.add(new BookmarkItem(walkDoc,walkDoc.pageNumber,
    				walkDoc.l_startSegment + 1,
    				1,
    				""));
    		}
        }
    
    /**
     * Sections keep first-seen order and the spelling of their first occurrence, deduplicated
     * ignoring case. availableColours runs in parallel by index and uses white when a section has
     * no colour.
     */
    public void buildSectionList()
    	{
		ArrayList<String> sectionsList = new ArrayList<String>();
		ArrayList<Integer> coloursList = new ArrayList<Integer>();
		GPEdition ed = readerManager.issue;
		
	  	for (Iterator<GPDocument> doc_iterator = ed.getDocumentList().iterator(); doc_iterator.hasNext();)
    		{
    		GPDocument walkDoc = doc_iterator.next();
    		
    		// skip documents of type 2
    		if (walkDoc.getDocType() == 2)
    			continue;
    		if ((walkDoc.sectionName == null) || (walkDoc.sectionName.length() == 0))
    			continue;
    		
    		boolean found = NO;
    		for (Iterator<String> section_iterator = sectionsList.iterator(); section_iterator.hasNext();)
    			{
    			String walkName = section_iterator.next();
    			if (walkDoc.sectionName.equalsIgnoreCase(walkName))
    					{
    					found = YES; // yep - its already in the list
    					break;
    					}
    			}
    		if (found == NO)
    			{
    			sectionsList.add(walkDoc.sectionName); // add it to the list
    			if (walkDoc.sectionColour != null)
    				coloursList.add(walkDoc.sectionColour);   // for the colour to use in the text
    			else
    				coloursList.add(Integer.valueOf(Color.WHITE));
    			}
    		}
		availableSections = sectionsList;
		availableColours = coloursList;
		sections.clear();
		for (Iterator<String> section_iterator = availableSections.iterator(); section_iterator.hasNext();)
			{
			String sectionName = section_iterator.next();
			sections.add(new SectionItem(sectionName));
			}
	}
		   
	public void jumpToPage(int pageNumber, int segmentNumber)
		{
		readerManager.currentPage = pageNumber;
		readerManager.currentSegment = segmentNumber;
		readerManager.scrollToSegment = 1;
		jumpToAction();
		}
	
	/**
	 * Removing the pending run first means repeated calls within 100 ms give a single overlay
	 * refresh.
	 */
	public void forceOverlays()
		{
		overlaysHandler.removeCallbacks(mOverlaysRunnable);
		overlaysHandler.postDelayed(mOverlaysRunnable, 100);					
		}
				
		/**
		 * After a rebuild, the position list matching the current orientation becomes the active
		 * one.
		 */
		public void initPagePositions(boolean orientationOnly)
			{
			readerManager.rebuildPagePositionLists(orientationOnly);
			if (getIsLandscape())
				readerManager.currentPagePositions = readerManager.landscapePagePositions;
			else
				readerManager.currentPagePositions = readerManager.portraitPagePositions;
			}

		public static int getFeatureWidth()
		    {
		    return getIsLandscape() ? PAGEWIDTH_LANDSCAPE:PAGEWIDTH_PORTRAIT;
		    }
		
		public static int getFeatureHeight()
		    {
		    return getIsLandscape() ? PAGEHEIGHT_LANDSCAPE:PAGEHEIGHT_PORTRAIT;
		    }

		/**
		 * Only single-segment features are handled. The scroll offset is stored under uniqueKey,
		 * so only the same key can restore it.
		 */
		public void resetPageToTop(UUID uniqueKey)
		{
			if (getNumSegmentsForFeatureIndex(readerManager.currentPage-1) == 1)
			{
				// find the current view
				RelativeLayout r = findCurrentSegmentView();
				ScrollView sv = ((ScrollView) r.getParent());
				if (sv != null)
				{
					savedkey = uniqueKey;
					savedscrollx = sv.getScrollX();
					savedscrolly = sv.getScrollY();
					sv.scrollTo(0, 0);
				}
			}
		}
		
		/**
		 * The restore happens once: the key is cleared afterwards, so later calls do nothing.
		 */
		public void restorePageToPreviousPosition(UUID uniqueKey)
		{
			if ((savedkey != null) && (getNumSegmentsForFeatureIndex(readerManager.currentPage-1) == 1))
			{
				// find the current view
				RelativeLayout r = findCurrentSegmentView();
				ScrollView sv = ((ScrollView) r.getParent());
				{
				    if ((sv != null) && (uniqueKey.equals(savedkey)))
				    {
						sv.scrollTo((int) savedscrollx, (int) savedscrolly);
						savedkey = null;
				    }
				}
			}
		}

        
		/**
		 * currentPage is 1-based while pager items and lastfeature are 0-based, hence the -1
		 * throughout. bookmark_locked is cleared first, so only the intent's "locked" extra can
		 * set it again here.
		 */
		public void jumpToAction()
			{
				MyDirectionalViewPager.bookmark_locked = false;
				LockedIfFromPartialDocument();
				// Leaving a feature cleans up its views and scrolls it back to the top before the
				// pager moves.
				if (lastfeature != readerManager.currentPage-1)
				{
					cleanUpOldView(lastfeature,-1);
					setScrollerToTop(lastfeature);
				}
				view.setCurrentItem(readerManager.currentPage-1, readerManager.animateScroll);
				// The inner pager is positioned from scrollToSegment (1-based), not from
				// currentSegment. It is null when that feature's view has not been created.
				DirectionalViewPager segmentViewPager=(DirectionalViewPager) view.getViewAtPosition(readerManager.currentPage-1);
				if (segmentViewPager != null)
					segmentViewPager.setCurrentItem(readerManager.scrollToSegment-1,readerManager.animateScroll);
				readerManager.refreshCurrentDoc();
				readerManager.resetSegmentLayers();
				readerManager.resetSegmentOverlays();
				readerManager.resetSegmentAnimationPaths();
				lastfeature=readerManager.currentPage-1;
				// -1 marks that no segment has been recorded yet for the new feature.
				lastsegment=-1;
				forceOverlays();
				MyFeatureAdapter.SetScrollToBookMark =false;
			}		
		
		protected void ShowMenuBar(Boolean autohide)
			{
			LinearLayout menuBar = (LinearLayout)getLinearLayout(R.id.menubar);
			menuBarShow = SHOW_MENU_BAR;
			if (menuBar != null)
				menuBar.setVisibility(View.VISIBLE);
			// After TOOLBAR_AUTOHIDE_TIME the runnable marks the timer complete and tries to hide
			// the bar.
			if (autohide==true)
				{
				bartimercomplete=false;
				scrub_bar_handler.postDelayed(mMenuBarRunnable, BaseGPApplication.TOOLBAR_AUTOHIDE_TIME);
				}
			}
		
		  @Override
		    public void finish()
		        {
		        super.finish();
		        }

		/**
		 * Nothing hides while NEVER_HIDE_MENU_BAR is set. When
		 * SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE is set, the bar stays until the
		 * autohide timer has fired.
		 */
		public void HideMenuBar()
			{
			LinearLayout menuBar = (LinearLayout)getLinearLayout(R.id.menubar);
			if (BaseGPApplication.NEVER_HIDE_MENU_BAR == false)
				{
				if ((BaseGPApplication.SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE == false) ||
						(bartimercomplete == true))
						{
						menuBarShow=BasePageViewController.HIDE_MENU_BAR;
						if (menuBar != null)
							menuBar.setVisibility(View.INVISIBLE);
						}
				}
			}

	protected Runnable mMenuBarRunnable = new Runnable()
		{
		@Override
		public void run()
			{
			if (autohideMenuBarCancelled==false)
				{
				// Set before hiding so the timer condition in HideMenuBar passes.
				bartimercomplete=true;
				HideMenuBar();
				}
			}
		};

	protected void getCaller_2()
	{
		caller = getIntent().getStringExtra("caller");
	}

	protected void LockedIfFromPartialDocument()
	{
		boolean locked = getIntent().getBooleanExtra("locked",false);
		if (locked == true)
			MyDirectionalViewPager.bookmark_locked = locked;
	}

	/**
	 * A jumpindex above 0 wins. Otherwise jumpDocID is parsed as an integer, and a non-numeric
	 * value throws NumberFormatException.
	 */
	protected void getBundledExtras()
	{
		Intent bundle = getIntent();
		
		String jumpDoc = bundle.getStringExtra("jumpDocID");
		int jumpPos=bundle.getIntExtra("jumpindex", -1);
		if (jumpPos > 0)
			jumpToPage(jumpPos,1);
		else if (jumpDoc != null)
			jumpTo(Integer.parseInt(jumpDoc));
		
	}

	/**
	 * Issue orientation 2 locks landscape, 1 locks portrait, and anything else follows the sensor.
	 * Nothing is set when there is no issue.
	 */
	protected void setAllowedOrientation()
		{
		if (BaseGPApplication.getReaderManager().issue != null)
			{
			if (BaseGPApplication.getReaderManager().issue.getOrientation() == 2) 
				{
				savedRotationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				setRequestedOrientation(savedRotationMode);
 				} 
			else if (BaseGPApplication.getReaderManager().issue.getOrientation() == 1)
				{
				savedRotationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				setRequestedOrientation(savedRotationMode);
				}
			else
				{
				savedRotationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				setRequestedOrientation(savedRotationMode);
				}
			}
		}

	protected void showYouTube(String url)
	{
		basePageViewControllerContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	
    @Override
	protected void onDestroy()
    	{
	    GMGoogleAnalytics.stopTracker();
	     if (BaseGPApplication.readerStats != null)
	    	 BaseGPApplication.readerStats.stop(readerManager.issue);
	     super.onDestroy();
    	}

	/**
	 * An empty ua_number is treated the same as a missing one.
	 */
	protected void setupAnalytics()
		{
		// start tracking using google analytics - but only if we have a valid ua_number
    	if ((BaseGPApplication.getReaderManager().issue.ua_number != null) && (!BaseGPApplication.getReaderManager().issue.ua_number.equals("")))
			GMGoogleAnalytics.startTracker(BaseGPApplication.getReaderManager().issue.ua_number,this);
		}

	public void openInBrowser(String newwebViewURL) 
		{
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(newwebViewURL));
	    startActivity(i);	
		}

    /**
     * With rotation on, the pager flips to reveal the web bar. Otherwise the bar is shown
     * directly.
     */
    public void openWebViewFullScreen(String newwebViewURL, Boolean rotateEnabled) 
	    {
    	rotate = rotateEnabled;
    	if(rotate == true){  		
    		isFirstImage = true;
    		applyRotation(0, 90);
    		webBarView.loadUrl("about:blank");  // otherwise the DOM of the previous page sticks around
    		webBarView.loadUrl(newwebViewURL);
    	}else{    		
    		webBarView.loadUrl("about:blank");//To cancel any javascript that might have been running
    		webBar.setVisibility(View.VISIBLE);
    		webBarView.loadUrl(newwebViewURL);    		
    	}		
	}
	
	/**
	 * The pivot takes its x from the pager width and its y from the web view height. setFillAfter
	 * keeps the end angle once the 500 ms animation ends. The listener receives isFirstImage to
	 * tell opening from closing.
	 */
	protected static void applyRotation(float start, float end) 
		{
		// Find the center of the container
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = webBarView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3dAnimation rotation =
		     new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayWebView(isFirstImage,view,webBarView));

		view.startAnimation(rotation);
		}
    
	 /**
	  * The back button starts hidden and is shown only while the web view has history.
	  */
	 protected void initWebView()
		{
	    	getButton(R.id.backbtn).setVisibility(View.GONE);
	     	webBar = (LinearLayout) findViewById(R.id.webbar);
	     	webBarView = (WebView) findViewById(R.id.webview); 
	     	WebChromeClient mWebChromeClient = new WebChromeClient();
	     	webBarView.setWebChromeClient(mWebChromeClient);
	     	WebViewClient client = new WebViewClient()
	     		{
	     		@Override
	     		public void onPageFinished(WebView view, String url)
	     			{
	     			if (webBarView.canGoBack())
	     				{
	            		getButton(R.id.backbtn).setVisibility(View.VISIBLE);
	            		}
	            	else
	            		{
	            		getButton(R.id.backbtn).setVisibility(View.GONE);
	            		}
	     			}
	     		};
	     	webBarView.setWebViewClient(client);
	     	webBarView.getSettings().setJavaScriptEnabled(true);
	     	webBarView.getSettings().setLoadWithOverviewMode(true);
	     	webBarView.getSettings().setUseWideViewPort(true); 

	     	webBarView.getSettings().setLoadsImagesAutomatically(true);
	     	webBarView.getSettings().setLightTouchEnabled(true);
	     	webBarView.getSettings().setDomStorageEnabled(true);
	     	webBarView.getSettings().setSaveFormData(true);
	     	webBarView.getSettings().setBuiltInZoomControls(true);
	     	
	     	// setDisplayZoomControls exists from Honeycomb on. Pinch zoom stays enabled but the
	     	// on-screen buttons are hidden.
	     	if   (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	     		webBarView.getSettings().setDisplayZoomControls(false);

	 	     	getButton(R.id.backbtn).setOnClickListener(new View.OnClickListener()
	     	     {
	     	     @Override
	     	     public void onClick(View v)
	     	    	 {
	     	    	 if (webBarView.canGoBack())
	     	    		 {
	     	    		 webBarView.goBack();
	     	    		 }
	     	    	 }
	     	     });
	     	     	
	 		getButton(R.id.closebtn).setOnClickListener(new View.OnClickListener()
	 	     	{
		 	     	@Override
		 	 	     public void onClick(View v)
		 	 	     {
		 	 	    	 closeWebBarView();
		 	 	     }
	 	     	});		 		
	 		getButton(R.id.browserbtn).setOnClickListener(new View.OnClickListener()
		     	{
		     	@Override
		 	     public void onClick(View v)
		 	 	     {
		 	 	   	 openInBrowser();
		 	 	     }
		     	});	 	     	     	
		}

     /**
      * isFirstImage is cleared before the -90 flip so the listener treats it as closing.
      */
     protected void closeWebBarView()
		{
		webBarView.loadUrl("about:blank");
		webBar.setVisibility(View.INVISIBLE);
		isFirstImage = false;
		if(rotate == true)
			applyRotation(0, -90);
		}

     /**
      * The URL is read before the view is blanked, otherwise about:blank would be opened. It is
      * null when nothing has loaded.
      */
     protected void openInBrowser()
		{
		String currentUrl = webBarView.getUrl();
	    webBarView.loadUrl("about:blank");
	    webBar.setVisibility(View.INVISIBLE);
	     if (currentUrl != null)
	     	{
	     	Intent i = new Intent(Intent.ACTION_VIEW);
	     	i.setData(Uri.parse(currentUrl));
	         startActivity(i);
	     	}
		}
  
	/**
	 * menuBarShow is static, so the bar's shown or hidden state carries over between instances.
	 */
	protected void initClickBar(Boolean autohide)
		{
		LinearLayout menuBar = (LinearLayout)getLinearLayout(R.id.menubar);
		View share = getPopOverShare();
		if (share != null)
			share.setVisibility(View.GONE);
		CreateDefaultButtons();
		setupCustomToolBarButtons();
		if (menuBarShow==true)
			ShowMenuBar(autohide);
		else
			HideMenuBar();
		homeButtonClickHandler();
		socialButtonClickHandler();
		bookmarkButtonClickHandler();
		contentButtonClickHandler();
		menuBarClickHandler(menuBar);
		}
	
	/**
	 * Applies the current indexScrollerShow value; it does not flip it.
	 */
	protected void toggleIndexScroller()
		{
		if (indexScrollerShow==true)
			ShowContentScroller();
		else
			HideContentScroller();
		}
	}
