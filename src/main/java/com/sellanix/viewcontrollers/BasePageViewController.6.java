package com.sellanix.viewcontrollers;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actions.stackAction;
import com.sellanix.actionviews.animationView;
import com.sellanix.actionviews.audioView;
import com.sellanix.actionviews.contentScrollerView;
import com.sellanix.actionviews.overlayView;
import com.sellanix.actionviews.revealView;
import com.sellanix.actionviews.slideShowView;
import com.sellanix.actionviews.urlView;
import com.sellanix.actionviews.videoView;
import com.sellanix.actionviews.widgetView;
import com.sellanix.bookmark.BaseBookmarkViewController;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.views.LockableScrollview;
import com.sellanix.views.PinchingWebView;
import com.sellanix.views.ReaderManager;

import java.util.ArrayList;

/**
 * Activity that builds each reader page as a RelativeLayout holding a PinchingWebView. Scaling
 * ratio, scaled size and margins are static, so the page built most recently sets them for every
 * instance and for the frame bars.
 */
public class BasePageViewController extends FragmentActivity implements ScrollViewListener{
	public ReaderManager readerManager;
	public static MyDirectionalViewPager view;
	public static int PAGEWIDTH_PORTRAIT = 768;
	public static int PAGEHEIGHT_PORTRAIT = 1004;
	public static int PAGEWIDTH_LANDSCAPE = 1024;
	public static int PAGEHEIGHT_LANDSCAPE = 748;
	public static boolean BUTT_TALL_PAGES_TO_THE_TOP = false;
	public static double LeftMargin;
	public static double RightMargin;
	public static double TopMargin;
	public static double BottomMargin;
	public static double screenScaledWidth=0;
	public static double screenScaledHeight=0;
	public static double scalingRatio=1;
	protected ArrayList<slideShowView> slideShowViews = new ArrayList<slideShowView>();
	protected ArrayList<videoView> videoViews = new ArrayList<videoView>();
	protected ArrayList<audioView> audioViews = new ArrayList<audioView>();
	protected ArrayList<urlView> urlViews = new ArrayList<urlView>();
	protected ArrayList<contentScrollerView> contentScrollerViews = new ArrayList<contentScrollerView>();
	protected ArrayList<widgetView> widgetViews = new ArrayList<widgetView>();
	protected ArrayList<overlayView> overlayViews = new ArrayList<overlayView>();
	protected ArrayList<animationView> animationViews = new ArrayList<animationView>();
	protected ArrayList<revealView> revealViews = new ArrayList<revealView>();
	public static double actualScreenWidth;
	public ArrayList<View> cleanUpList =  new ArrayList<View>();
	protected boolean initialising = false;
	public int rotatedPage = -1;
	public static Boolean isPinchPageIssue = false;
	public double maxWidth;
	public double maxHeight;
	public static double actualScreenHeight;                          
	public BaseBookmarkViewController bookmarkmenu = null;
	public int scrubberGalleryHeight = 0;
	public int scrubberGalleryWidth = 0;
	public ArrayList<PageInfo> previousPages = new ArrayList<PageInfo>();
	
	public void onPageSizeCalculated() // Overridden for extra steps if required
	{
		
	}
	
	/**
	 * Builds the layout for one feature and segment. Both indexes are 0-based here, while
	 * ReaderManager and GPDocument are passed segmentindex+1. Each built page is recorded in
	 * previousPages for later cleanup.
	 */
	public RelativeLayout getRelativeLayoutForFeature(int featureindex, int segmentindex, Boolean refreshSegment)
	{
		if (bookmarkmenu != null)
		{
			BaseBookmarkViewController.hidemenu();
		}
		Boolean loadsAfter = readerManager.checkIfSegmentLoadsAfterFullScreenVideo(getIsLandscape(), segmentindex+1, featureindex);
		PageInfo pageinfo = new PageInfo();
		pageinfo.featureindex = featureindex;
		pageinfo.segmentindex = segmentindex;
		GPDocument doc;
    	calcMaxHeight();
    	String filepathl="";
    	String filepathr="";
		
    	RelativeLayout rl = new RelativeLayout(getBaseContext());
    	rl.setLayoutParams(new RelativeLayout.LayoutParams((int)maxWidth, (int)maxHeight));
    	GPPagePosition pp = readerManager.currentPagePositions.pagePositionAtIndex(featureindex);
    	doc = pp.l_document;
    	isPinchPageIssue = pp.isPinch;
    	if (pp.isPinch)
    	{
    		filepathl = doc.getSegmentFilePathPP(pp.l_startSegment+1, getIsLandscape(), false);
    		GPDocument rdoc = pp.r_document;
    		if (rdoc != null)
    		{
    			filepathr = rdoc.getSegmentFilePathPP(pp.r_startSegment+1, getIsLandscape(), false);
    		}
        	addScrollViewImageToRelativeLayout(rl,filepathl, filepathr, true, featureindex, pageinfo, loadsAfter);
    	}
    	else
    	{
    		stackAction mainLayer = readerManager.findCurrentActionForSegment(segmentindex+1, false);
    		stackAction subLayer = readerManager.findCurrentActionForSegment(segmentindex+1, true);
    		String currLayer = "";
    		String currSubLayer = "";
    		if (mainLayer != null) currLayer = mainLayer.layerName;
    		if (subLayer != null) currSubLayer = subLayer.layerName;
    		
    		// rotatedPage is 1-based, hence featureindex+1. It is reset to -1 below, so only the
    		// first rebuild after a rotation takes this branch.
    		if  (rotatedPage == featureindex+1)
    		{
        		boolean hasAndroidContent = false;
        		// Android-specific content is only tried when neither a main nor a sub layer
        		// action is current. Otherwise the layered file path is used.
        		if (currLayer.length() ==0 && currSubLayer.length() == 0)
        		{
	    			filepathl = doc.getSegmentAndroidPath(segmentindex+1, getIsLandscape(), true);
	    			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(),filepathl,true))
	    			{
		    			filepathl = doc.getSegmentAndroidPath(segmentindex+1, getIsLandscape(), false);
	    			}
	    			hasAndroidContent = FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(),filepathl,true);
        		}
    			if (!hasAndroidContent)
    			{
	    			filepathl = doc.getSegmentFilePath(segmentindex+1, getIsLandscape(), true, currLayer,currSubLayer);
	    			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(),filepathl,true))
	    			{
		    			filepathl = doc.getSegmentFilePath(segmentindex+1, getIsLandscape(), false, currLayer,currSubLayer);
	    			}
    			}
    			rotatedPage = -1;
    			pp.suppressAnimations = hasAndroidContent;
    		}
    		else
    		{
    			filepathl = doc.getSegmentAndroidPath(segmentindex+1, getIsLandscape(), true);
    			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(),filepathl,true))
    			{
	    			filepathl = doc.getSegmentAndroidPath(segmentindex+1, getIsLandscape(), false);
    			}
    			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(),filepathl,true))
    			{
	    			filepathl = doc.getSegmentFilePath(segmentindex+1, getIsLandscape(), true);
	    			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(),filepathl,true))
	    			{
		    			filepathl = doc.getSegmentFilePath(segmentindex+1, getIsLandscape(), false);
	    			}
    			}
    			else
    			{
    				// We found Android content for the base layer so should
    				// display right away without effects
    				pp.suppressAnimations = true;
    			}
    		}
	    	addScrollViewImageToRelativeLayout(rl,filepathl, "", false, featureindex, pageinfo, loadsAfter);
    	}
    	// Overlays are forced only once, on the first non-refresh build after initialising is set.
    	if (refreshSegment == false && initialising)
    	{
    		initialising = false;
    		forceOverlays();
    	}
    	if (refreshSegment)
    	{
    		 // Runs SetSegmentRunnable from the message queue after this call returns, rather than
    		 // inside the layout build.
    		 new Handler().postDelayed(SetSegmentRunnable, 1);
    	}
    	else
    	{
    		view.requestLayout();
    	}
    	return rl;
	}
	
	/**
	 * A segmentindex of -1 reloads every recorded page of the feature. Any other value stops after
	 * the first matching page. Each page is blanked and then reloaded from its stored HTML and
	 * root.
	 */
	protected void cleanUpOldView(int featureindex, int segmentindex)
	{
		for (PageInfo page : previousPages)
		{
			if (page.featureindex == featureindex)
			{
				if (segmentindex == -1 || segmentindex == page.segmentindex)
				{
					if (page.isPinch)
					{
						page.webView.setInitialScale(100);
						page.webView.loadUrl("about:blank");
						page.webView.loadDataWithBaseURL(page.root, page.HTML, "text/html", "UTF-8", null);
						page.webView.requestLayout();
					}
					else
					{
						page.webView.loadUrl("about:blank");
						page.webView.loadDataWithBaseURL(page.root, page.HTML, "text/html", "UTF-8", null);
						page.webView.requestLayout();
						findAndClearViews(page.Layout);
					}
					if (segmentindex != -1)
					{
						break;
					}
				}
			}
		}
	}
	protected void tidyPreviousPagesList(RelativeLayout rl)
	{
		for (PageInfo page : previousPages)
		{
			if (page.Layout == rl)
			{
				// The break is required. Continuing the for-each after remove would throw
				// ConcurrentModificationException, so only the first matching entry is removed.
				previousPages.remove(page);
				break;
			}
		}
	}
	protected void resetContentArrays()
	{
		slideShowViews.clear();
		videoViews.clear();
		urlViews.clear();
		contentScrollerViews.clear();
		overlayViews.clear();
		widgetViews.clear();
		audioViews.clear();
		revealViews.clear();
		animationViews.clear();
		cleanUpList.clear();
	}
	public String getCurrentPagePath()
	{
		// currentPage is 1-based, while currentSegment is passed to getSegmentFilePath unchanged.
		GPPagePosition pp =readerManager.currentPagePositions.pagePositionAtIndex(readerManager.currentPage-1);
			GPDocument doc = pp.l_document;
		String filepathl;
		if (pp.isPinch)
		{
			filepathl = doc.getSegmentFilePathPP(pp.l_startSegment+1, getIsLandscape(), false);
		}
		else
		{
			filepathl = doc.getSegmentFilePath(readerManager.currentSegment, getIsLandscape(), true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(),filepathl,true))
			{
				filepathl = doc.getSegmentFilePath(readerManager.currentSegment, getIsLandscape(), false);
			}
		}
		return readerManager.issue._getIssueFolder()+"/"+filepathl;
	}
	/**
	 * Sizes, wraps and loads the web view for one page. Pinch pages and orientation 4 get a
	 * zoomable fixed frame. Other pages go in a LockableScrollview that scrolls only for tall
	 * pages.
	 */
	protected void addScrollViewImageToRelativeLayout(RelativeLayout rl, String fileurl_l, String fileurl_r, Boolean isPinch, int featureindex, PageInfo pageinfo, Boolean loadsAfter)
	{
		boolean file_l_exists = false;
		String no_content_html = BaseGPApplication.readTextFromResource(R.raw.pageunavailable);
		// Half the page height converted by the screen density. For example, maxHeight 1004 at
		// density 2 gives 251.
		double t_margin = (maxHeight/2)/GraphicsHelper.GetDensity();
		no_content_html = no_content_html.replace("_TOP_MARGIN_", ""+(int)t_margin);
		String root = "file:///"+readerManager.issue._getIssueFolder()+"/";
		PinchingWebView webView = new PinchingWebView(this);
		pageinfo.Layout = rl;
		pageinfo.webView = webView;
		pageinfo.root = root;
		pageinfo.isPinch = isPinch;
		webView.initWebView();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		if (!fileurl_l.equals("")) {
			webView.imageInfoLeft = PinchingWebView.getImageSize(readerManager.issue._getIssueFolder(),fileurl_l);
		}
		if (!fileurl_r.equals("")) {
			webView.imageInfoRight = PinchingWebView.getImageSize(readerManager.issue._getIssueFolder(),fileurl_r);
		}
		
		if (webView.imageInfoLeft !=null)
			file_l_exists = true;

		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		// The scaled size must be computed before the margins, because calculatePageMargins reads
		// screenScaledWidth and screenScaledHeight.
		calculateScaledPageSize(webView);
		calculatePageMargins();
		webView.contigous = false;
		if (webView.imageInfoLeft!=null)
		{
			if (!readerManager.currentDoc.isPinch)
			{
	            // A page counts as tall only in non-pinch documents, when its image is higher than
	            // the feature height. The scroll height is the image height times scalingRatio.
	            if (webView.imageInfoLeft.getHeight() > getFeatureHeight())
	           {    
	        	   webView.contigous = true;
	        	   webView.contigousheight = (int) (webView.imageInfoLeft.getHeight() * scalingRatio);
	           }
			}
		}
		RelativeLayout crl = new RelativeLayout(this);
		if (readerManager.currentDoc.isPinch) 
			crl.setLayoutParams(new RelativeLayout.LayoutParams((int) maxWidth, (int) maxHeight));
		else
			crl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams w; 
		// Tall pages get a frame as high as the scaled image plus the top margin
		if (webView.imageInfoLeft != null && webView.imageInfoLeft.getHeight() > getFeatureHeight())
			w = new RelativeLayout.LayoutParams((int) screenScaledWidth, (int) ((int) webView.imageInfoLeft.getHeight() * scalingRatio + (int)TopMargin));
		else
			w = new RelativeLayout.LayoutParams((int) screenScaledWidth, (int) screenScaledHeight);
		
		// Landscape pinch spreads always sit at the top, whatever the tall-page setting.
		w.topMargin = (BUTT_TALL_PAGES_TO_THE_TOP && webView.contigous) ? 0 :  (int) TopMargin;
		if (isPinch&&getIsLandscape()) w.topMargin =0; 
		w.leftMargin = (int) LeftMargin;
		      
		webView.setLayoutParams(w);
		webView.setBackgroundColor(0x00000000);
		webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		if (isPinch || readerManager.issue.orientation == 4)
		{
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setInitialScale(100);
		}
		if (loadsAfter)
		{
			webView.setVisibility(View.INVISIBLE);
		}
		// With no left image, file_l_exists is false as well, so every branch below also loads the
		// unavailable page.
		if (webView.imageInfoLeft ==null) {
			pageinfo.HTML = no_content_html;
			webView.loadData(pageinfo.HTML, "text/html", "UTF-8");
		}
		if (isPinch && getIsLandscape())
		{
			webView.pinchenabled = true;
			// The first feature passes only the left file, as the second argument, with an empty
			// first argument.
			if (featureindex==0)
			{
				if (file_l_exists==false)
				{ 
					pageinfo.HTML = no_content_html;
				}
				else
				{
					pageinfo.HTML = webView.buildHTMLStringPage("",fileurl_l);
				}
			}
			else
			{
				if (file_l_exists==false)
				{ 
					pageinfo.HTML = no_content_html;
				}
				else
				{
						pageinfo.HTML = webView.buildHTMLStringPage(fileurl_l,fileurl_r);
				}
			}
			webView.loadDataWithBaseURL(root, pageinfo.HTML, "text/html", "UTF-8",null);
		}
		else if (isPinch && !getIsLandscape())
		{
			webView.pinchenabled = true;
			if (file_l_exists==false)
			{ 
				pageinfo.HTML = no_content_html;
			}
			else
			{
					pageinfo.HTML = webView.buildHTMLStringPagePinch(fileurl_l);
			}
			// w is the object already set on the web view, so this rule still applies at the next
			// layout.
			w.addRule(RelativeLayout.CENTER_IN_PARENT);
			webView.loadDataWithBaseURL(root, pageinfo.HTML, "text/html", "UTF-8",null);
		}
		else
		{
			if (readerManager.issue.orientation == 4)
			{
				if (file_l_exists==false)
				{ 
					pageinfo.HTML = no_content_html;
				}
				else
				{
					pageinfo.HTML = webView.buildHTMLStringHDPinchPagePage(fileurl_l);
				}
				webView.pinchenabled = true;
			}
			else
			{
				
				if (file_l_exists==false)
				{ 
					pageinfo.HTML = no_content_html;
				}
				else
				{
					pageinfo.HTML = webView.buildHTMLStringPage(fileurl_l);
				}
				webView.pinchenabled = false;
			}
			webView.loadDataWithBaseURL(root, pageinfo.HTML, "text/html", "UTF-8",null);
		}
		if (!isPinch && readerManager.issue.orientation != 4)
		{
			// Tall pages stay unfocusable so the surrounding scroll view handles the scrolling.
			if (webView.contigous)
			{
				webView.setFocusable(false);
			}
			LockableScrollview sv = new LockableScrollview(getBaseContext());
			sv.mScrollable = webView.contigous;
			sv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			sv.setHorizontalFadingEdgeEnabled(false);
			sv.setVerticalFadingEdgeEnabled(false);
			sv.setVerticalScrollBarEnabled(false);
			sv.setHorizontalScrollBarEnabled(false);
			sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
			crl.addView(webView);
			sv.addView(crl);
			rl.addView(sv);
		}
		else
		{			
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			crl.addView(webView);
			RelativeLayout svl = new RelativeLayout(getBaseContext());
			svl.setLayoutParams(new RelativeLayout.LayoutParams((int)maxWidth, (int)maxHeight));
			svl.addView(crl);
			rl.addView(svl);
		}
		// Gallery size is taken from the page built for feature 1: 30% of its scaled size. For
		// example, 768x1004 gives 230x301.
		if (featureindex==1)
		{
			scrubberGalleryHeight = (int) (screenScaledHeight*0.30);
			scrubberGalleryWidth = (int) (screenScaledWidth*0.30);
		}
		
		previousPages.add(pageinfo);
		drawFrame(BUTT_TALL_PAGES_TO_THE_TOP, isPinch);
	}
	/**
	 * The margins centre the scaled page. The vertical margin uses maxHeight and the horizontal
	 * one uses actualScreenWidth. For example, maxHeight 1004 with a scaled height of 1000 gives
	 * TopMargin 2, and a width of 800 with a scaled width of 768 gives LeftMargin 16.
	 */
	protected void calculatePageMargins()
	{
		TopMargin = Math.ceil((maxHeight-screenScaledHeight)/2);
		BottomMargin = TopMargin;
		LeftMargin = ((actualScreenWidth-screenScaledWidth)/2);
		RightMargin = ((actualScreenWidth-screenScaledWidth)/2);
	}
	/**
	 * Picks the smaller of the width and height ratios, so the whole page fits inside maxWidth by
	 * maxHeight.
	 */
	protected void calculateScaledPageSize(PinchingWebView webView)
	{
		if (webView != null) {
			double wr = 0;
			double hr = 0;
			if (readerManager.currentDoc.isPinch)
			{
				if (webView.imageInfoLeft==null)
				{
					// With no image info the statics keep the values from the previous page, and
					// onPageSizeCalculated is not called.
					return;
				}
				if (getIsLandscape())
					wr = maxWidth/(webView.imageInfoLeft.getWidth()*2.0);
				else
					wr = maxWidth/webView.imageInfoLeft.getWidth();
				hr = maxHeight/webView.imageInfoLeft.getHeight();
				if (wr<hr)
				{
					scalingRatio = wr;
				}
				else if (wr>hr)
				{
					scalingRatio = hr;
				}
				else
				{
					scalingRatio = wr;
				}
				screenScaledHeight = webView.imageInfoLeft.getHeight()*scalingRatio;
				if (readerManager.currentDoc.isPinch && getIsLandscape())
					screenScaledWidth = webView.imageInfoLeft.getWidth()*scalingRatio*2.0;
				else
					screenScaledWidth = webView.imageInfoLeft.getWidth()*scalingRatio;
			}
			else
			{
				if (getIsLandscape())
				{
					wr = maxWidth/PAGEWIDTH_LANDSCAPE;
					hr = maxHeight/PAGEHEIGHT_LANDSCAPE;
				}
				else
				{
					// Fixed design page sizes are used here. For example, maxWidth 800 and
					// maxHeight 1232 in portrait give wr 1.0417 and hr 1.227. The ratio 1.0417
					// then scales the page to 800x1045 after flooring.
					wr = maxWidth/PAGEWIDTH_PORTRAIT;
					hr = maxHeight/PAGEHEIGHT_PORTRAIT;
				}
				if (wr<hr)
				{
					scalingRatio = wr;
				}
				else
				{
					scalingRatio = hr;
				}
				
				if ((readerManager.issue.orientation != 4) 
						&& (!(getScreenDensity()>BaseGPApplication.HIRES_DENSITY_TRIGGER))
						&& (scalingRatio>1))
				{
					scalingRatio *= 10;
					scalingRatio /= 10;
				}
				if (getIsLandscape())
				{
					screenScaledHeight = (int) Math.floor(PAGEHEIGHT_LANDSCAPE * scalingRatio);
					screenScaledWidth = (int) Math.floor(PAGEWIDTH_LANDSCAPE * scalingRatio);
				}
				else
				{
					screenScaledHeight = (int) Math.floor(PAGEHEIGHT_PORTRAIT * scalingRatio);
					screenScaledWidth = (int) Math.floor(PAGEWIDTH_PORTRAIT * scalingRatio);
				}
			}
			// Orientation 4 skips the per-view initial scale and sets the shared static to 1.
			if (readerManager.issue.orientation != 4)
			{
				webView.calcInitialScale(getIsLandscape(), screenScaledWidth,screenScaledHeight);
			}
			else
			{
				PinchingWebView.initialScale = 1;
			}
			// Subclasses see the updated statics here, before the margins are calculated.
			onPageSizeCalculated();
		}
		
	}
	/**
	 * Colours and positions the four border bars around the page. The top and bottom bars show
	 * only for pages that are neither tall nor pinch.
	 */
	public void drawFrame(boolean tall,boolean pinch)
	{
		View t,b,l,r;
	    t = (View) findViewById (R.id.topbar);
	    b = (View) findViewById (R.id.botbar);
	    l = (View) findViewById (R.id.leftbar);
	    r = (View) findViewById (R.id.rightbar);
	    l.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);
	    r.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);
	    t.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);
	    b.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);
	    if (!tall && !pinch)
	    {
	    	t.setVisibility(View.VISIBLE);
	    	b.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	t.setVisibility(View.INVISIBLE);
	    	b.setVisibility(View.INVISIBLE);
	    }
	    RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams((int)actualScreenWidth, (int)TopMargin);
	    tp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams((int)actualScreenWidth, (int)BottomMargin);
	    bp.leftMargin = 0;
	    // The bottom bar is placed by offset from the top, ending at maxHeight.
	    bp.topMargin = (int) (maxHeight-BottomMargin);
	    
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)LeftMargin, (int)actualScreenHeight);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    // The right bar's width comes from LeftMargin, which calculatePageMargins always sets
	    // equal to RightMargin.
	    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int)LeftMargin, (int)actualScreenHeight);
	    rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	    
	    t.setLayoutParams(tp);
	    b.setLayoutParams(bp);
	    l.setLayoutParams(lp);
	    r.setLayoutParams(rp);
	}


}
