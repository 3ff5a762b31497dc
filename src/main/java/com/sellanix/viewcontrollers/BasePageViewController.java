package com.sellanix.viewcontrollers;
import Helpers.GraphicsHelper;
import Helpers.Helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actionviews.WashingLineScrubberEntry;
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
import com.sellanix.bookmark.BookmarkItem;
import com.sellanix.bookmark.SectionItem;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.shaker.ShakeDetectActivity;
import com.sellanix.shaker.ShakeDetectActivityListener;
import com.sellanix.views.PinchingWebView;
import com.sellanix.views.ReaderManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.UUID;
import Helpers.FileUtilities;
import Helpers.MessageHelper;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.DirectionalViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;
import com.analytics.GMGoogleAnalytics;
import com.sellanix.Constants;
import com.sellanix.Flip3dAnimation;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.animationAction;
import com.sellanix.actions.audioAction;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.overlayAction;
import com.sellanix.actions.revealAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actions.urlAction;
import com.sellanix.actions.videoAction;
import com.sellanix.actions.widgetAction;
import com.sellanix.actionviews.BaseView;
import com.sellanix.actionviews.PageControlView;
import com.sellanix.actionviews.ScrubberEntry;
import com.sellanix.bookmark.BaseBookmarkDlg;
import com.sellanix.comms.CGSize;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPProduct;
import com.sellanix.gp.GPPagePositionList;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.views.LockableScrollview;
import com.velsanor.Build13MessageHelper;
import com.velsanor.refresh.PageViewRefreshIssue;
import com.velsanor.search.SearchDialog;
import com.zennenex.PrefsHelper;
import java.util.Iterator;

/**
 * The activity is both the screen and a shared context: basicInitialisation stores the latest
 * instance in basePageViewControllerContext so static helpers such as populateSectionPages can
 * reach its ReaderManager. It implements ScrollViewListener so onScrollChanged can record where
 * the scrubber has been scrolled to.
 */
public class BasePageViewController extends FragmentActivity implements ScrollViewListener {
	// global flag telling whether the page view is currently showing
	public static boolean BasePageviewcontrollershowing = false;
	
	/**
	 * Design page width in portrait. Scaling ratios, scrubber thumbnail sizes, getFeatureWidth and
	 * the tall-page test all multiply or divide by the four design sizes, so changing them resizes
	 * every page and placement.
	 */
	public static int PAGEWIDTH_PORTRAIT = 768;
	
	/**
	 * Design page height in portrait; an image taller than this (or the landscape height in
	 * landscape) is treated as a tall, vertically scrolling page.
	 */
	public static int PAGEHEIGHT_PORTRAIT = 1004;
	
	/**
	 * Design page width in landscape, used by calculateScaledPageSize and buildNewScrubberItem
	 * when the screen is wider than it is high.
	 */
	public static int PAGEWIDTH_LANDSCAPE = 1024;
	
	/**
	 * Design page height in landscape; with the width it gives the landscape aspect ratio of about
	 * 0.73 used for scrubber covers.
	 */
	public static int PAGEHEIGHT_LANDSCAPE = 748;
	
	/**
	 * Set by finalizePageDisplay to the first child of the current segment layout when that child
	 * is a PinchingWebView. tapped reads its pinching flag to swallow the tap that ends a pinch,
	 * and isTallPageButtedToTheTop reads its contigous flag.
	 */
	public static PinchingWebView currentWebView = null;
  public static String TAG = "com.sellanix.viewcontrollers.BasePageViewController";
	//Used to override whether we really want to remove the old view so we can use it.
  public static Boolean REMOVE_OLD_VIEW = true;
  /**
   * Passed to AddViewToSegment for freshly created views, which have no parent to detach.
   */
  public static Boolean KEEP_OLD_VIEW = false;
  /**
   * Boxed aliases for true and false, passed as Boolean arguments throughout, for example to
   * finalizePageDisplay and changePage.
   */
  public static Boolean YES = true;
  public static Boolean NO = false;
	public static Boolean FROM_ROTATION = true;
	public static Boolean NOT_FROM_ROTATION = false;
  public static final boolean SCRUBBER_OPEN = true;
  public static final boolean SCRUBBER_CLOSED = false;
  /**
   * Zero-based index of the feature shown last. featureChanged and jumpToAction compare it with
   * the new page to decide whether to clean up and rewind the old feature, so it must be updated
   * after every page move.
   */
  public int lastfeature =0;
  /**
   * Zero-based index of the last segment handled by segmentChanged; -1 means none yet in the
   * current feature, so the next segmentChanged call always runs.
   */
  public int lastsegment=0;
    /**
     * Thumbnail width in pixels written by each buildNewScrubberItem call; static, so every call
     * overwrites the previous item's value.
     */
    protected static double scrubber_width = 0;
    /**
     * Set true when the autohide runnable fires. When
     * SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE is set, HideMenuBar only hides the bar
     * once this is true; ShowMenuBar clears it when it starts a new autohide timer.
     */
    public static Boolean bartimercomplete = false;
   /**
    * When true, tall (contigous) pages get no top margin, AddViewToSegment drops the top padding
    * of placements and tapped keeps the vertical tap coordinate unshifted.
    */
   public static boolean BUTT_TALL_PAGES_TO_THE_TOP=false;
    
    /**
     * Replaced in buildScrollerGrid by getStatusBarHeight, which reads the navigation bar height
     * resource; calcMaxHeight subtracts it from the screen height.
     */
    public static double STATUS_BAR_HEIGHT=50.0f;
    /**
     * Screen size in pixels, refreshed on every getIsLandscape call; where the API allows it
     * includes the system bars, so it can exceed the DisplayMetrics size.
     */
    public static double actualScreenWidth;
    public static double actualScreenHeight;
    /**
     * Page size in pixels after calculateScaledPageSize applied scalingRatio; the page web view
     * frame and calculatePageMargins use it.
     */
    public static double screenScaledWidth=0.0f;
    public static double screenScaledHeight=0.0f;
    /**
     * Design-page-to-screen factor from calculateScaledPageSize. Placements, overlay containers,
     * thumbnails and tap hit tests are multiplied by it, so it must be computed for the current
     * page before interactive views are placed.
     */
    public static double scalingRatio=1.0f;
    
	/**
	 * Helper to determine whether the menu bar is shown at the top or not.
	 */
    protected static Boolean menuBarShow = Boolean.valueOf(true);
    /**
     * Parallel to availableSections: the colour at index i belongs to the section name at index i,
     * both filled by buildSectionList.
     */
    public static ArrayList<Integer> availableColours;
    protected static ArrayList<String> availableSections;
	// Storage for interactions present on the page
    protected ArrayList<slideShowView> slideShowViews = new ArrayList<slideShowView>();
    protected ArrayList<videoView> videoViews = new ArrayList<videoView>();
    protected ArrayList<audioView> audioViews = new ArrayList<audioView>();
    protected ArrayList<urlView> urlViews = new ArrayList<urlView>();
    protected ArrayList<contentScrollerView> contentScrollerViews = new ArrayList<contentScrollerView>();
    protected ArrayList<widgetView> widgetViews = new ArrayList<widgetView>();
    /**
     * Replaced wholesale by loadOverlaysForCurrentSegment with the overlays still valid for the
     * current layer state; clearViews and killOverlays remove entries from it.
     */
    protected ArrayList<overlayView> overlayViews = new ArrayList<overlayView>();
    /**
     * Replaced wholesale by loadAnimationPathsForCurrentSegment, following the same rules as
     * overlayViews.
     */
    protected ArrayList<animationView> animationViews = new ArrayList<animationView>();
    protected ArrayList<revealView> revealViews = new ArrayList<revealView>();
    
    /**
     * Every interactive view placed by finalizePageDisplay, without duplicates.
     * cleanUpInteractiveElements stops media and detaches the views listed here, then empties it;
     * salvaged views that are not reused are taken off it.
     */
    public ArrayList<View> cleanUpList = new ArrayList<View>();
    
    /**
     * The menu bar buttons are the Button children of the holders built in CreateDefaultButtons;
     * the click handlers are attached to these objects, so they must be built before initClickBar
     * wires them.
     */
    protected Button contentButton = null;
    protected Button bookmarkButton = null;
    protected Button homeButton = null;
    protected Button socialButtonBar = null;
    protected Button searchButton = null;
    protected Button refreshButton = null;
    protected Button scrapbookButton = null;
    
    /**
     * Natural pixel size of the home drawable from calcButtonBarButtonDimensions; every menu
     * button is laid out at this size, so it must be computed before buildButton runs.
     */
    public int btn_height = 0;
    public int btn_width = 0;
    
    /**
     * Value of the intent extra "caller". The menu code calls caller.equalsIgnoreCase, which needs
     * a non-null value; "scrap" in any case hides the bookmark, scrapbook and document buttons.
     */
    protected String caller;
    /**
     * Makes onStart run basicInitialisation only once per start; onStop clears it, so every start
     * after a stop rebuilds the whole screen.
     */
    protected boolean started = false;
    /**
     * Saved by onConfigurationChanged so the same document can be found again in the position list
     * of the new orientation, where page indices differ.
     */
    protected GPPagePosition lastPagePosition = null; 
    /**
     * Set by basicInitialisation; the first getRelativeLayoutForFeature call made without
     * refreshSegment clears it and schedules forceOverlays, so the overlays load once the first
     * page exists.
     */
    protected boolean initialising = false;
    /**
     * Scroll view around the scrubber web view. Its height is getClosedState or getOpenState, held
     * in density-independent units and multiplied by the density when applied.
     */
    public ObservableScrollView scrubber = null;
    
    /**
     * These grid fields are only reset in initializeUI within this class.
     */
    protected Boolean expanded;
    protected Boolean expiredLastFinalisedViewWhileScrolling;
    protected Boolean firstTime;
    protected int lastFinalisedView_X;
    protected int lastFinalisedView_Y;
    protected float lastGridContentOffset;
    protected float lastGridScrollingContentOffset;
    /**
     * Adapter of the feature pager, recreated in buildScrollerGrid with one item per page
     * position; the scroll locks are forwarded to it.
     */
    protected MyFeatureAdapter myFeatureAdapter;
    protected Boolean resizingGrid;
    protected Boolean scrollingToPage;
    
    ////////////////////////////////////////////////////////
    // NEW CONTENT SCRUBBER VARIABLES                      
    //
		public static Boolean isPinchPageIssue = false;
		/**
		 * True while the scrubber is shown or fading in. ShowContentScroller sets it;
		 * HideContentScroller, refreshIssueStarted, resets and rotation clear it, and the contents
		 * button and tapped read it.
		 */
		protected Boolean indexScrollerShow = Boolean.valueOf(false);
	/**
	 * Blocks the expand button while the height animation runs, so the open and closed state
	 * cannot flip faster than the animation; cleared in onAnimationEnd and whenever the scrubber
	 * is closed or reset.
	 */
	boolean isAnimatingScrubber = false;
	/**
	 * One entry per document in page order, each with up to three segment thumbnails. Only
	 * onPostExecute fills it, on the UI thread; renderScrubber, buildScrubberHTML and
	 * getScrubberEntryWidth read it.
	 */
	public ArrayList<WashingLineScrubberEntry> washinglinescrubberentries = new ArrayList<WashingLineScrubberEntry> ();
	/**
	 * Set when the latest build has installed its entries. With scrubberbuildtaskisrunning it lets
	 * the contents button choose between starting a build, showing a wait message and showing the
	 * scrubber.
	 */
	private Boolean scrubberbuildtaskcompleted = false;
	/**
	 * The most recently constructed build task. Volatile because doInBackground reads it on a
	 * worker thread; an older task that sees another task here breaks out and onPostExecute drops
	 * its entries.
	 */
	private static volatile NewScrubberBuildTask latestScrubberBuildTask = null;
	private WebView scrubberWebView;
	/**
	 * Toggle button found in initNewContentScrubber; each tap animates the scrubber between its
	 * open and closed height.
	 */
	private View washingLineButton;
	
	/**
	 * Thumbnail scale for landscape relative to the design page, times scalingRatio in
	 * buildNewScrubberItem. At ratio 1 a 1024 x 748 page becomes 337 x 246 pixels after
	 * truncation.
	 */
	public static double SCROLLSCALE_LAND = 0.33;
	/**
	 * Portrait thumbnail scale; at ratio 1 a 768 x 1004 page becomes 192 x 251 pixels.
	 */
	public static double SCROLLSCALE_PORT = 0.25;
	/**
	 * Ten density-independent units in pixels, read once when the class loads: 20 pixels at
	 * density 2. onScrollChanged treats it as the spacing between scrubber entries.
	 */
	public static double SCRUBBERGAP = BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density * 10;
	/**
	 * Static, so it is shared by all build tasks: each constructor sets it, and doInBackground
	 * loops while it stays set.
	 */
	public static Boolean scrubberbuildtaskisrunning = false;
	/**
	 * Set on every scrubber scroll by onScrollChanged together with the time and entry position.
	 */
	public static Boolean ScrubberIsMoving = false;
	public static long ScrubberStartTime = 0L;
	public static int ScrubberCurrentPos = 0;
	/**
	 * True while the scrubber is open. renderScrubber chooses the open or closed height from it
	 * and buildScrubberHTML picks the contiguous gallery template only while it is true.
	 */
	public boolean SCRUBBER_STATE = false;
	/**
	 * Thirty percent of the scaled page size, recorded when the second feature is built in
	 * addScrollViewImageToRelativeLayout.
	 */
	public int scrubberGalleryHeight = 0;
	public int scrubberGalleryWidth = 0;
    //
    ////////////////////////////////////////////////////////
	
	final Handler scrub_bar_handler = new Handler();
	   /**
	    * Queue for mOverlaysRunnable; forceOverlays removes any pending run before posting a new
	    * one.
	    */
	   public Handler overlaysHandler = new Handler();
	   public Timer t = new Timer();
	   /**
	    * The orientation last requested by setAllowedOrientation.
	    */
	   public int savedRotationMode = 0;
	
	  /**
	   * Area in pixels available for a page: the full screen width and the screen height less
	   * STATUS_BAR_HEIGHT, set by calcMaxHeight.
	   */
	  public double maxWidth;
	  public double maxHeight;
	
	  /**
	   * Compared by reference with menuBarShow; see the note on that field.
	   */
	  public final Boolean SHOW_MENU_BAR = true;
	  
	  /**
	   * One-based page number saved on rotation. getRelativeLayoutForFeature consumes it once,
	   * resetting it to -1, to load the layer-aware image for that page.
	   */
	  public int rotatedPage = -1;
	  
	  /**
	   * Section items for the bookmark menu, rebuilt by buildSectionList.
	   */
	  public ArrayList<SectionItem> sections = new ArrayList<SectionItem>();
	  
	    /**
	     * Bookmarks of the current issue, static and shared; loadBookMarksFileForThisIssue
	     * replaces it and addBookmark saves it back.
	     */
	    public static ArrayList<BookmarkItem> bookmarks  = new ArrayList<BookmarkItem>();
	    
	    /**
	     * Every document of the issue as a BookmarkItem, rebuilt by populateSectionPages; cleared
	     * in place, so existing holders of the list see the new contents.
	     */
	    public static ArrayList<BookmarkItem> pages =  new ArrayList<BookmarkItem>();
	    /**
	     * Documents of the section chosen in populateSectionPages; null until that first runs.
	     */
	    public static ArrayList<GPDocument> availablePages = null;
	    
	    /**
	     * Shared reader state from BaseGPApplication, assigned in initializeUI; the current page,
	     * segment, document and page position lists all live on it.
	     */
	    public ReaderManager readerManager;
	  	public BaseBookmarkViewController bookmarkmenu = null;
	  	
	  	/**
	  	 * Width in pixels of the scrubber gallery: the column width added once per entry with a
	  	 * first segment. ShowContentScroller divides it by the page count to find where to scroll.
	  	 */
	  	public static double GALLERY_TOTAL_WIDTH = 0.0f;

	  	/**
	  	 * Duration in milliseconds of the scrubber open and close animation.
	  	 */
	  	public static int SCRUBBER_OPEN_SPEED = 500;
	  	
	  	/**
	  	 * The scrubber items are numbered as columns.
	  	 * this controls how many columns are displayed at a time
	  	 * for portrait orientation
	  	 */
	  	public static double NUM_SCRUB_PORT = 5 ; 
	  	
	  	/**
	  	 * The scrubber items are numbered as columns.
	  	 * this controls how many columns are displayed at a time
	  	 * for landscape orientation
	  	 */
	  	
	  	
	  	public static double NUM_SCRUB_LAND = 8; 
	  	
	  				/**
	  				 * Substituted for _ITEM_TEXT_COLOR_ in the gallery template.
	  				 */
	  				public static String ITEM_TEXT_COLOR = "#ffffff";
	            	/**
	            	 * Caption background with an alpha byte in front of the colour, substituted
	            	 * for _ITEM_BACKGROUND_COLOR_.
	            	 */
	            	public static String ITEM_BACKGROUND_COLOR="#aa000000"; // background behind the text 
	            	
	            	/**
	            	 * buildImageToken wraps a file name between these two strings, so
	            	 * "p1.jpg_THUMB" becomes an img tag with that src; the name is placed inside
	            	 * single quotes.
	            	 */
	            	public static String htmlTokenStart = "<img src='";
	            	public static String htmlTokenEnd = "' alt=\"alt\" />";
	            	
	            	/**
	            	 * Cache key and value for findCurrentSegmentView. basicInitialisation clears
	            	 * the layout because the pager is rebuilt, and a changed page or segment also
	            	 * forces a fresh lookup.
	            	 */
	            	public static int CurrentSegmentViewSegment = -1;
	            	public static int CurrentSegmentViewPage = -1;
	            	public static RelativeLayout CurrentSegmentViewRelativeLayout = null;
	            	
	            	/**
	            	 * The proportion of the cell that is the text
	            	  * this is a percentage of the item width and derives the row height
	            	  */
	            	
	            	public static double TEXT_HEIGHT_PROPORTION = 0.2;
	            	
	            	// Fields used to resize scrubber mechanism
	            	public static double WIDTH_COLUMN_L; // width of a column for landscape orientation
	            	public static double MARGIN_L; // space around each item
	            	public static double ITEM_WIDTH_LAND; // full size of an item in landscape mode
	            	public static double HEIGHT_COLUMN_L; // the height of the column
	            	/**
	            	 * Thumbnail height plus caption strip: ITEM_WIDTH_LAND times the landscape
	            	 * page ratio plus ITEM_TEXT_HEIGHT_L.
	            	 */
	            	public static double ITEM_HEIGHT_LAND;
	            	/**
	            	 * Expanded landscape item height, three times ITEM_HEIGHT_LAND.
	            	 */
	            	public static double ITEM_HEIGHT_CONT_LAND;
	            	public static double ITEM_WIDTH_CONT_LAND;
	            	
	            	public static double WIDTH_COLUMN_P; // width of a column for portrait orientation
	            	public static double MARGIN_P; // space around each item
	            	public static double ITEM_WIDTH_PORT; // full size of an item in portrait mode
	            	public static double HEIGHT_COLUMN_P; // the height of the column
	            	/**
	            	 * Portrait counterpart of ITEM_HEIGHT_LAND, built from the portrait page
	            	 * ratio.
	            	 */
	            	public static double ITEM_HEIGHT_PORT;
	            	/**
	            	 * Expanded portrait item height, three times ITEM_HEIGHT_PORT.
	            	 */
	            	public static double ITEM_HEIGHT_CONT_PORT;
	            	public static double ITEM_WIDTH_CONT_PORT;
	           
	            	// Margin proportions reflecting the space around a cell
	            	public static final double MARGIN_PROPORTION_L = 0.02;
	            	
	            	/**
	            	 * With a 160 pixel column this gives an 8 pixel portrait margin, against 3.2
	            	 * pixels at the landscape proportion.
	            	 */
	            	public static final double MARGIN_PROPORTION_P = 0.05;
	            	
	            	public static final String CAPTION_SIZE = "10";
	            	
	            	/**
	            	 * Caption strip height, zero when scrubber text is switched off.
	            	 */
	            	public static double ITEM_TEXT_HEIGHT_L;
	            	public static double ITEM_TEXT_WIDTH_L;
	            	
	            	public static double ITEM_TEXT_HEIGHT_P;
	            	public static double ITEM_TEXT_WIDTH_P;
	            	
	            	/**
	            	 * Set by calculatePageMargins to centre the scaled page; drawFrame sizes the
	            	 * border bars from them and the tall-page frame adds TopMargin to its height.
	            	 */
	            	public static double TopMargin;
	    	        public static double RightMargin;
	    	        public static double BottomMargin;
	    	        public static double LeftMargin;

	    	        /**
	    	         * Scrubber heights in density-independent units from
	    	         * initialiseScrubberDimensions; every user multiplies them by the density
	    	         * again.
	    	         */
	    	        public static int SCRUBBER_CLOSED_L;
	    	    	public static int SCRUBBER_OPEN_L;
	    	    	public static int SCRUBBER_CLOSED_P;
	    	    	public static int SCRUBBER_OPEN_P;
	    	    	
	    	        /**
	    	         * Cover image sizes inside a scrubber column, substituted into the gallery
	    	         * template in density-independent units.
	    	         */
	    	        public static double COVER_WIDTH_L, COVER_WIDTH_P, COVER_HEIGHT_L, COVER_HEIGHT_P,
	    	                COVER_WIDTH_CONT_L, COVER_HEIGHT_CONT_L, COVER_WIDTH_CONT_P, COVER_HEIGHT_CONT_P;
	    	        
	    	        /**
	    	         * The same action string is used for the IntentFilter built in onResume.
	    	         */
	    	        public static final String MSG_TYPE = "android.intent.action.BasePage";
	    	        /**
	    	         * A new receiver is created and registered in every onResume and unregistered
	    	         * in onPause.
	    	         */
	    	        protected BroadcastReceiver mReceiver;
	    	        
	    	        public static final Boolean HIDE_MENU_BAR = false;
	    			
	  	
	   /**
	    * Feature pager, static and replaced by buildScrollerGrid on each initialisation; static
	    * methods such as applyRotation use it directly.
	    */
	   public  static MyDirectionalViewPager  view;
	   
	   /**
	    * Set to the running activity in basicInitialisation; static helpers and showYouTube reach
	    * the activity through it.
	    */
	   public static BasePageViewController basePageViewControllerContext;
	   
	   /**
	    * Inflated menubutton layouts from CreateDefaultButtons. A holder can only have one parent,
	    * so each is added to the menu bar at most once per build or removed before being added
	    * again.
	    */
	   public View contentButtonHolder;
	   public View bookmarkButtonHolder;
	   public View refreshButtonBarHolder;
	   public View homeButtonHolder;
	   public View blankButtonHolder;
	   public View socialButtonBarHolder;
	   public View searchButtonBarHolder;
	   public View scrapbookButtonHolder;
	   
	           /**
	            * Scroll position saved by resetPageToTop under a caller-given key;
	            * restorePageToPreviousPosition only restores for the same key and then clears it.
	            */
	           public UUID savedkey =  null;
	           public float savedscrollx = 0.0F;
	           public float savedscrolly = 0.0F;
	           
	           /**
	            * Whether openWebViewFullScreen flips the page away with a 3D rotation;
	            * closeWebBarView flips it back only when this is true.
	            */
	           public static boolean rotate = true;
	   
	           /**
	            * Passed to DisplayWebView with each flip: true when opening the web bar, false
	            * when closing it.
	            */
	           public static boolean isFirstImage = true;
	           
	           /**
	            * One PageInfo per segment layout built, holding its web view, base URL and HTML so
	            * cleanUpOldView can reload it; tidyPreviousPagesList removes entries.
	            */
	           public ArrayList<PageInfo> previousPages = new ArrayList<PageInfo>();
	           
	           /**
	            * Set when the user hides the bar by tapping; the autohide runnable then does
	            * nothing.
	            */
	           public Boolean autohideMenuBarCancelled = false;
	           /**
	            * Chooses in refreshTask between deleting all issue contents and purging only the
	            * dirty pages of the current document.
	            */
	           private Boolean isUpdatingEntireIssue = false;
	           /**
	            * While true, taps and most button handlers do nothing; set in
	            * refreshTask.onPreExecute and cleared on failure, abort or finish.
	            */
	           protected Boolean inRefresh = false;
	           /**
	            * Pager lock saved when a refresh starts and restored when it ends or aborts.
	            */
	           private Boolean preRefreshLockState = false;
	           /**
	            * Pager lock saved at rotation; SetSegmentRunnable restores it after jumpToAction
	            * has cleared the lock.
	            */
	           boolean savedLockStatePreConfig = false;
	           
	       	/**
	       	 * Posted by forceOverlays 100 ms later. It finalises the display as a rotation,
	       	 * reusing existing views, then loads auto-play overlays before the active overlays,
	       	 * and likewise for animation paths.
	       	 */
	       	protected Runnable mOverlaysRunnable = new Runnable()
	   		{
	   			@Override
	   			public void run()
	   			{
	   				// YES takes the salvage path of finalizePageDisplay: existing views are
	   				// matched to placements by action id and reattached instead of recreated, so
	   				// playing media survive.
	   				finalizePageDisplay(YES);
	   				autoLoadOverlaysForCurrentSegment();
	   				loadOverlaysForCurrentSegment();
	   				autoLoadAnimationPathsForCurrentSegment();
	   				loadAnimationPathsForCurrentSegment();
	   			}
	   		};
	   		
	       	/**
	       	 * Posted by ShowMenuBar when autohide is requested; hides the bar unless the user
	       	 * already closed it by tapping.
	       	 */
	       	protected Runnable mMenuBarRunnable = new Runnable()
	   		{
	   			@Override
	   			public void run()
	   			{
	   				if (!autohideMenuBarCancelled)
	   				{
	   					// Set before HideMenuBar because HideMenuBar may require a completed timer
	   					// before hiding.
	   					bartimercomplete = true;
	   					HideMenuBar();
	   				}
	   			}
	   		};
	       	
	       	/**
	       	 * Posted by getRelativeLayoutForFeature with a 1 ms delay when a segment is refreshed,
	       	 * so the jump runs after the new layout has been returned to the pager and attached.
	       	 */
	       	protected Runnable SetSegmentRunnable = new Runnable()
	   		{
	       		
	   			@Override
	   			public void run()
	   			{
	   				
	   				// Jump to the current segment of the current page without animation.
	   				readerManager.scrollToSegment = readerManager.currentSegment ;
	   				readerManager.animateScroll = false;
	   				Helper.oppLog(4 , "SetScrollToBookMark", "true, SetSegmentRunnable::");
	   				MyFeatureAdapter.SetScrollToBookMark = true; //this causes the page to jump to the bookmark location inside of that page
	   				// jumpToAction clears bookmark_locked, so the lock saved before rotation is
	   				// written back only after it.
	   				jumpToAction();
	   				MyDirectionalViewPager.bookmark_locked = savedLockStatePreConfig;
	   	        
	   			}
	   		};
	   		
	  
			/**
			 * Cast of findViewById; null when the id is not in the current layout.
			 */
			public LinearLayout getLinearLayout(int id) {
			    return (LinearLayout) findViewById(id);    
			}
			
			public Button getButton(int id) {
			    return (Button) findViewById(id);    
			}
			
			/**
			 * Computes every static scrubber size from the screen. For an 800 x 1280 screen:
			 * landscape and portrait columns are 1280/8 and 800/5, both 160 pixels; portrait item
			 * height is 160 x 1004/768 + 32 = 241.2 and landscape 160 x 748/1024 + 32 = 148.9; at
			 * density 2 the closed and open heights become 120 and 361 dp in portrait and 74 and
			 * 223 dp in landscape.
			 */
			public void initialiseScrubberDimensions ()
		    {
		    	// check the settings to see if the scrubber should have text labels or not
		    	if ( !BaseGPApplication.SHOW_TEXT_IN_PAGE_VIEW_SCRUBBER )
		    	{
		    		TEXT_HEIGHT_PROPORTION = 0 ; 
		    		ITEM_TEXT_HEIGHT_L =0 ; 
		    				ITEM_TEXT_HEIGHT_P =  0 ;
		    	}	
		            double x = BaseGPApplication.getScreenWidth();
		            double y = BaseGPApplication.getScreenHeight();
		           
		            double screenWidth, screenHeight;
		            
		            // The short side is taken as the portrait width and the long side as the
		            // portrait height, so the sizes do not depend on the current rotation.
		            if (x < y) {
		                screenWidth  = x;
		                screenHeight = y;
		            } else {
		                screenWidth =  y;
		                screenHeight = x;
		            }
		         
		            // Landscape columns divide the long side, portrait columns the short side.
		            WIDTH_COLUMN_L = screenHeight/NUM_SCRUB_LAND; // width of each column e.g. screen width / number of columns
		            WIDTH_COLUMN_P = screenWidth / NUM_SCRUB_PORT; // width of each column e.g. screen width / number of columns
		            
		            MARGIN_L = WIDTH_COLUMN_L * MARGIN_PROPORTION_L; // margin = 2% of width of the column
		            MARGIN_P = WIDTH_COLUMN_P * MARGIN_PROPORTION_P; // margin = 5% of width of the column
		           
		            // Height over width of each design page: about 1.307 for portrait and 0.730
		            // for landscape.
		            double ratioP = (double)PAGEHEIGHT_PORTRAIT/(double)PAGEWIDTH_PORTRAIT;
		            double ratioL = (double)PAGEHEIGHT_LANDSCAPE/(double)PAGEWIDTH_LANDSCAPE;
		            
		            ITEM_WIDTH_PORT = WIDTH_COLUMN_P ;
		           
		            ITEM_TEXT_HEIGHT_P = ITEM_WIDTH_PORT * TEXT_HEIGHT_PROPORTION; // height
		            ITEM_TEXT_WIDTH_P = ITEM_WIDTH_PORT ;// width
		            
		            ITEM_HEIGHT_PORT = ITEM_WIDTH_PORT *  ratioP + ITEM_TEXT_HEIGHT_P; // height of an item
		            
		            ITEM_WIDTH_LAND = WIDTH_COLUMN_L;
		           
		            ITEM_TEXT_HEIGHT_L = ITEM_WIDTH_LAND * TEXT_HEIGHT_PROPORTION; // height
		            ITEM_TEXT_WIDTH_L = ITEM_WIDTH_LAND ;// width
		            
		            ITEM_HEIGHT_LAND = ITEM_WIDTH_LAND * ratioL + ITEM_TEXT_HEIGHT_L;// height of an item
		            

		            ITEM_WIDTH_CONT_PORT = ITEM_WIDTH_PORT ;
		            // expanded view height is 3 times the regular view height
		            ITEM_HEIGHT_CONT_PORT = ITEM_HEIGHT_PORT *3; // height of an item
		            
		            ITEM_WIDTH_CONT_LAND = ITEM_WIDTH_LAND;
		           
		            ITEM_HEIGHT_CONT_LAND = ITEM_HEIGHT_LAND * 3;

		            HEIGHT_COLUMN_L = ITEM_HEIGHT_CONT_LAND;
		            HEIGHT_COLUMN_P = ITEM_HEIGHT_CONT_PORT;
		            
		            // The cover is narrower than the column by a margin on each side.
		            COVER_WIDTH_L = ITEM_WIDTH_LAND - MARGIN_L * 2; // the width of the cover inside the column
		            COVER_WIDTH_P = ITEM_WIDTH_PORT - MARGIN_P * 2; // the width of the cover inside the column
		            
		            COVER_HEIGHT_L = COVER_WIDTH_L * ratioL; // the height of the cover inside the column
		            COVER_HEIGHT_P = COVER_WIDTH_P * ratioP; // the height of the cover inside the column
		           
		            COVER_WIDTH_CONT_L = COVER_WIDTH_L; // for feature headers in scrubber, the width of the cover inside the column
		            COVER_WIDTH_CONT_P = COVER_WIDTH_P; // for feature headers in scrubber, the width of the cover inside the column
		            
		            // Expanded feature cover height is the whole column less the caption strip.
		            COVER_HEIGHT_CONT_L = HEIGHT_COLUMN_L - ITEM_TEXT_HEIGHT_L; // for feature headers in scrubber, the height of the cover inside the column
		            COVER_HEIGHT_CONT_P = HEIGHT_COLUMN_P - ITEM_TEXT_HEIGHT_P; // for feature headers in scrubber, the height of the cover inside the column
		            
		            // Forcing landscape parameters gives portrait the landscape heights as well.
		            if ( BaseGPApplication.FORCE_SCRUBBER_TO_USE_LANDSCAPE_PARAMETERS )
		            {
		            	// Dividing by the density stores the heights in density-independent units;
		            	// getClosedState and getOpenState return these and callers multiply back.
		            	SCRUBBER_CLOSED_P = (int)(ITEM_HEIGHT_LAND / GraphicsHelper.GetDensity()) ;
			            SCRUBBER_OPEN_P = (int)(ITEM_HEIGHT_CONT_LAND /  GraphicsHelper.GetDensity());
			            SCRUBBER_CLOSED_L = (int)(ITEM_HEIGHT_LAND  / GraphicsHelper.GetDensity());
			            SCRUBBER_OPEN_L = (int)(ITEM_HEIGHT_CONT_LAND / GraphicsHelper.GetDensity());
		            }
		            else
		            {
		            	 SCRUBBER_CLOSED_P = (int)(ITEM_HEIGHT_PORT  / GraphicsHelper.GetDensity()) ;
				            SCRUBBER_OPEN_P = (int)(ITEM_HEIGHT_CONT_PORT / GraphicsHelper.GetDensity());
				            SCRUBBER_CLOSED_L = (int)(ITEM_HEIGHT_LAND / GraphicsHelper.GetDensity());
				            SCRUBBER_OPEN_L = (int)(ITEM_HEIGHT_CONT_LAND / GraphicsHelper.GetDensity());
		            }
		        }
			
	    	/**
	    	 * Created in onCreate; paused and resumed with the activity, it calls handleShake on
	    	 * each detected shake.
	    	 */
	    	ShakeDetectActivity shakeDetectActivity;
	    	
			/**
			 * shakesCount cycles from 1 up to shakesMaxTimes and starts again; shakesMaxTimes is
			 * read from ReaderManager at the start of each cycle.
			 */
			int shakesCount = 0;
	    	int shakesMaxTimes = 0;
	    	
	    	public static LinearLayout webBar = null;
	    	protected static WebView webBarView = null;
	    	protected static ImageView testimage = null;
	    	protected static RelativeLayout testimageview = null;
	    	
	    	/**
	    	 * Pauses every video and audio view on the current page; called from onPause.
	    	 */
	    	protected void pauseInteractiveElements () {
	    	
	    		if (videoViews != null) {
	    			  for ( videoView view : videoViews ) {
	    				  view.pause();
	    			  }
	    		}
	    		
	    		
	    		if (audioViews != null) {
	    			   for ( audioView view : audioViews ) {
	    				  view.pause();
	    			  }
	    		}
	    	}
	    	
	    	/**
	    	 * Only sets up the layout, scrubber flags and shake detection; the full build happens
	    	 * in onStart through basicInitialisation.
	    	 */
	    	@Override 
	    	public void onCreate(Bundle savedInstanceState) {
	    			
	    		super.onCreate(savedInstanceState); 
	    		
	    		setPageLayout();
	    		
	    		// scrubber is still null on a fresh create, so only the flags are reset here.
	    		resetScrubberVariables(); 
	    		
	    		/// UI 
	    		this.started = false;
	    		   shakesCount = 0;
	    		   shakesMaxTimes = 0;
	    		   // shaker 
	    		   shakeDetectActivity = new ShakeDetectActivity(this);
	    		   
	    		   // The listener forwards each detected shake to handleShake.
	    		   shakeDetectActivity.addListener(new ShakeDetectActivityListener() {
	    		      public void shakeDetected() {
	    		    	 handleShake();   
	    		      }
	    		   });
	    		  
	    	}
	    	
		    /**
		     * Recomputes scrubber sizes, hides the scrubber and starts a new background build,
		     * then wires the expand button. It needs scrubber and scrubberWebView from
		     * initializeUI; calling it again replaces the button's click listener and supersedes
		     * any running build.
		     */
		    protected void initNewContentScrubber ()
		    {
		    	initialiseScrubberDimensions ();
				
				 scrubber.setVerticalScrollBarEnabled(false);
				 scrubber.setHorizontalScrollBarEnabled(false);
				
				 scrubber.setVisibility(View.INVISIBLE);
			    	
			    	// The task's constructor runs here on the UI thread: it clears the shared
			    	// entry list, sets the running flag and registers itself as the latest build
			    	// before its background work starts.
			    	new NewScrubberBuildTask().execute();
			    	
			    	washingLineButton = findViewById(R.id.expandscrubber);
	        		washingLineButton.bringToFront();
	        		washingLineButton.setVisibility(View.INVISIBLE);
	        		
	        		// This toggles the scrubber open or closed on a tap
	        		washingLineButton.setOnClickListener(new View.OnClickListener() {
	        			public void onClick(View v) {
	        				
	        				// Taps during an animation are ignored; otherwise the state flips
	        				// first so renderScrubber, run at the end of the animation, picks the
	        				// right templates.
	        				if ( isAnimatingScrubber == false )
	        				{
	        					if ( !SCRUBBER_STATE )
	        					{
	        						SCRUBBER_STATE = true;
	        						 animateTheScrubberTo (getOpenState());
	        					}
	        					else
	        					{
	        						SCRUBBER_STATE = false;
	        						 animateTheScrubberTo (getClosedState());
	        					}
	        				}
	        			}});
			    }
		    
		    /**
		     * Collapses the scrubber at once, without animation, to the closed height for the
		     * current orientation and re-renders it with closed templates. At 120 dp and density 2
		     * both views become 240 pixels high.
		     */
		    public void closeScrubber ()
		    {
		    	double dist = getClosedState() * GraphicsHelper.GetDensity() ;
		    	SCRUBBER_STATE = false;
		    	isAnimatingScrubber = false;
		    	ViewGroup.LayoutParams layoutParams = scrubber.getLayoutParams();
		        layoutParams.height = (int)dist;
		        scrubber.setLayoutParams(layoutParams);
		        layoutParams = scrubberWebView.getLayoutParams();
		        layoutParams.height = (int)dist;
		        scrubberWebView.setLayoutParams(layoutParams);
		        renderScrubber();
		    }
		    
		    /**
		     * Animates the scrubber and its web view together from the current measured height to
		     * endpos dp times density over SCRUBBER_OPEN_SPEED ms. The content is re-rendered only
		     * at the end, because the template choice depends on SCRUBBER_STATE.
		     */
		    public void animateTheScrubberTo (double endpos)
		    {
		    	double d = endpos * GraphicsHelper.GetDensity() ;

		    	isAnimatingScrubber = true;
		    	ValueAnimator anim = ValueAnimator.ofInt(scrubber.getMeasuredHeight(), (int)d);
		        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		            @Override
		            public void onAnimationUpdate(ValueAnimator valueAnimator) {
		                int val = (Integer) valueAnimator.getAnimatedValue();
		                ViewGroup.LayoutParams layoutParams = scrubber.getLayoutParams();
		                layoutParams.height = val;
		                scrubber.setLayoutParams(layoutParams);
		                layoutParams = scrubberWebView.getLayoutParams();
		                layoutParams.height = val;
		                scrubberWebView.setLayoutParams(layoutParams);
		            }
		        });
		        anim.setDuration(SCRUBBER_OPEN_SPEED);
		        anim.start(); 
		        anim.addListener(new AnimatorListenerAdapter() 
		        {
		        
		            @Override
		            public void onAnimationEnd(Animator animation) 
		            {
		            	isAnimatingScrubber = false;
		                renderScrubber();
		            }


		        });
		    }
	


	
    /**
     * Builds one scrubber entry for segment seg (1-based) of a document, or returns null when the
     * document has fewer segments, when a pinch position is asked for a segment past the first, or
     * when the thumbnail reads as 0 x 0. Thumbnails are 0.25 (portrait) or 0.33 (landscape) of the
     * design page times scalingRatio; at ratio 1 a portrait entry is 192 x 251 pixels. Pinch
     * entries are titled with the page number, others with the document name.
     */
    public ScrubberEntry buildNewScrubberItem(boolean wantLandscape, GPDocument doc, boolean isRightPage, GPPagePosition pp, int seg, int pagenum)
    {
        ScrubberEntry rv = null;
        String fileurl_l;
        
        boolean lexists =false;
        Boolean theisthumbnail=false;
        // A document only yields entries for the segments it has. Null means no entry for
        // this segment.
        if (seg > doc.getNumSegments())
        {
        	return null;
        }
        // A pinch position has one image per side, chosen by isRightPage from the left or right
        // start segment.
        if (pp.isPinch)
        {
        	//if this is a pinch, and we're looking at the second segment, return null
        	if (seg > 1)
        		return null;
        	
        	if (!isRightPage)
        	{
        		fileurl_l = doc.getSegmentFilePathPP(pp.l_startSegment + seg,false,false);
        	}
        	else
        	{
        		fileurl_l = doc.getSegmentFilePathPP(pp.r_startSegment + seg,false,false);
        	}

        }
        else
        {
        	// For normal pages the thumbnail path is tried with its last argument true, then
        	// false, then the full segment image the same way; the first that exists with non-zero
        	// size wins, and the last fallback is taken without a check.
        	fileurl_l = doc.getSegmentThumbnailPath(pp.l_startSegment + seg,wantLandscape,true);
            lexists = FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(), fileurl_l,true);
            if (!lexists)
            {
            	fileurl_l = doc.getSegmentThumbnailPath(pp.l_startSegment + seg,wantLandscape,false);
            	lexists = FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(), fileurl_l,true);
            }
            
            if (!lexists)
            {
            	theisthumbnail=false;
            	fileurl_l = doc.getSegmentFilePath(pp.l_startSegment + seg, wantLandscape, true);
                lexists = FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue._getIssueFolder(), fileurl_l,true);
                
                if (!lexists)
                {
                	fileurl_l = doc.getSegmentFilePath(pp.l_startSegment + seg, wantLandscape, false);
                }
            }
        }
        double newscale;
        int iheight;

        //portrait mode by default
        newscale = SCROLLSCALE_PORT * scalingRatio;

        scrubber_width = (PAGEWIDTH_PORTRAIT * newscale);
        iheight = (int)(PAGEHEIGHT_PORTRAIT * newscale);

        if(wantLandscape)
        {
            //we want landscape mode
            newscale = SCROLLSCALE_LAND * scalingRatio;
            scrubber_width = (int)(PAGEWIDTH_LANDSCAPE * newscale);
            iheight =(int)( PAGEHEIGHT_LANDSCAPE * newscale);
        }

       
        String thumb = "";
        if (theisthumbnail)
        {
        	thumb = fileurl_l;
        			
        }
        else
        {	
        	// getThumb scales the chosen image to the thumbnail size and returns the cached file
        	// name relative to the issue folder.
        	thumb = getThumb(fileurl_l,pp.isPinch,doc,iheight,(int)scrubber_width);
        }	
        
        // Reads only the image bounds, so the thumbnail is not decoded here.
        BitmapFactory.Options graphic = GraphicsHelper.getBitmapOptionsImageSize(readerManager.issue._getIssueFolder() +"/" + thumb);
       
        
		boolean iscontigous = false;
        if (graphic != null){
        	
            	// An image more than twice as tall as wide, such as 200 x 500, is marked
            	// contiguous and later uses the contiguous gallery template.
            	if (graphic.outHeight > graphic.outWidth*2)
            	{

            		iscontigous= true;
            	}
            	
            	if (graphic.outHeight == 0 && graphic.outWidth == 0){
            		return null;
            	}
        	
        }
        // The HTML sizes are in density-independent units: 192 x 251 pixels at density 2 become 96
        // x 125.
        String html = buildHTMLStringScrubber(thumb, (int)(scrubber_width/this.getResources().getDisplayMetrics().density), (int)(iheight/getResources().getDisplayMetrics().density)) ;
       

        String title = null;
        if (pp.isPinch)
        	title = pagenum+"";
        else
        	title = doc.getDocName();
        // The root is a file URL of the issue folder, later used as the base URL so the relative
        // image names resolve.
        rv = new ScrubberEntry(iscontigous,thumb, "file:///" + readerManager.issue._getIssueFolder() + "/", html, pagenum,title,(int)scrubber_width,iheight);
        
        return rv;
    }
    
    /**
     * For example "p3.jpg_THUMB" becomes htmlTokenStart + "p3.jpg_THUMB" + htmlTokenEnd.
     */
    public String buildImageToken(String filename)
    {
    	return htmlTokenStart + filename + htmlTokenEnd;
    }
    
    /**
     * Fills one gallery template for an entry at list index page. The template depends on whether
     * the first thumbnail is contiguous and the scrubber is open, or else on whether its name
     * contains "_L". Missing second or third segments blank their image and segment tokens, and
     * captions for them are always blanked. entry.s1 must be non-null; renderScrubber only calls
     * with such entries.
     */
    protected String buildScrubberHTML(WashingLineScrubberEntry entry, int page)
    {
    	String htmltext = "";
    	//a contigous image uses the contigous gallery template while the scrubber is open,
    	//otherwise the standard template for its orientation is used.
    	if ( entry.s1.iscontigous  &&  SCRUBBER_STATE)
    	{
    		htmltext = BaseGPApplication.readTextFromResource(R.raw.washing_line_port_gallery_entry_contigous);
    	}
    	else if ( entry.s1.iscontigous  && !SCRUBBER_STATE)
    	{
    		htmltext = BaseGPApplication.readTextFromResource(R.raw.washing_line_port_gallery_entry);
    		
    	}
    	else
    	{
    		// The "_L" test on the file name is the same one getScrubberEntryWidth uses to pick
    		// the landscape column width.
    		if (entry.s1.filename.contains("_L"))
    		{
    			htmltext = BaseGPApplication.readTextFromResource(R.raw.washing_line_land_gallery_entry);
    		}
    		 else
    	        {
    	    		htmltext = BaseGPApplication.readTextFromResource(R.raw.washing_line_port_gallery_entry);
    	        }
    	}
    	
    	htmltext = htmltext.replace("_ITEMIMAGE_S1_", buildImageToken(entry.s1.filename));
    	htmltext = htmltext.replace("_ITEMTEXT_S1_", entry.s1.title);
    	htmltext = htmltext.replace("_PAGE_", String.valueOf(page));
    	// Segment tokens get the fixed numbers 1, 2 and 3 for the three thumbnails.
    	htmltext = htmltext.replace("_SEGMENT1_",String.valueOf(1));
    	
    	if (entry.s2 != null) 
    	{
    		htmltext = htmltext.replace("_ITEMIMAGE_S2_", buildImageToken(entry.s2.filename));
    		htmltext = htmltext.replace("_SEGMENT2_",String.valueOf(2));

    	}
    	else 
    	{
    		htmltext = htmltext.replace("_ITEMIMAGE_S2_", "");
    		htmltext = htmltext.replace("_SEGMENT2_","");
    	}
    	htmltext = htmltext.replace("_ITEMTEXT_S2_",  "");
    	
    	if (entry.s3  != null) 
    	{
    		htmltext = htmltext.replace("_ITEMIMAGE_S3_", buildImageToken(entry.s3.filename));
    		htmltext = htmltext.replace("_SEGMENT3_",String.valueOf(3));

    	}
    	else  
    	{
    		htmltext = htmltext.replace("_ITEMIMAGE_S3_", "");
    		htmltext = htmltext.replace("_SEGMENT3_","");
    	}
    	
    	htmltext = htmltext.replace("_ITEMTEXT_S3_", "");
    	
    	return htmltext;
    	
    	
    }
    
    /**
     * Heights in density-independent units for the current orientation, refreshed on every call
     * because getIsLandscape rereads the display.
     */
    public int getClosedState(){
		return getIsLandscape()?SCRUBBER_CLOSED_L:SCRUBBER_CLOSED_P;
	}
	
	public int getOpenState(){
		return getIsLandscape()?SCRUBBER_OPEN_L:SCRUBBER_OPEN_P;
	}
     
	 /**
	  * Column width by the orientation of the entry's first thumbnail, judged by "_L" in its file
	  * name, not by the screen.
	  */
	 public double getScrubberEntryWidth(int position){
	    	return washinglinescrubberentries.get(position).s1.filename.contains("_L")?WIDTH_COLUMN_L:WIDTH_COLUMN_P;
	 }
	 
	 
	 public double getColumnHeight(){
		 return getIsLandscape()?HEIGHT_COLUMN_L:HEIGHT_COLUMN_P;
	 }
	 
	 
	 public double getColumnWidth(){
		 return getIsLandscape()?WIDTH_COLUMN_L:WIDTH_COLUMN_P;
	 }
	 
	 public double getItemTextHeight(){
		 return  getIsLandscape()?ITEM_TEXT_HEIGHT_L:ITEM_TEXT_HEIGHT_P;
	 }
	 
	 public double getItemHeight(){
		 return getIsLandscape()?ITEM_HEIGHT_LAND:ITEM_HEIGHT_PORT;
	 }
	 
	 public double getItemWidth(){
		 return getIsLandscape()?ITEM_WIDTH_LAND:ITEM_WIDTH_PORT;
	 }
	 
	 public double getMarginLeft(){
		 return getIsLandscape()?MARGIN_L:MARGIN_P;
	 }
	 
	 /**
	  * Pixels to density-independent units as a truncated integer string: 241.2 pixels at density
	  * 2 gives "120".
	  */
	 public String densityConverted(double input){
		 return (int)(input/GraphicsHelper.GetDensity())+"";
	 }
    
    
    
    /**
     * Rebuilds the whole gallery: sets the scroll view height for the current state, concatenates
     * one template per entry with a first thumbnail, sizes the web view to the total width and
     * loads the page with the last entry's root as base URL. With 40 entries and 160 pixel columns
     * the web view is 6400 pixels wide. With no entries the root stays empty.
     */
    public void renderScrubber()
    {
        if (!SCRUBBER_STATE)
        	scrubber.getLayoutParams().height = (int)(this.getClosedState() * GraphicsHelper.GetDensity());
        else
        	scrubber.getLayoutParams().height = (int)(this.getOpenState() * GraphicsHelper.GetDensity());
        GALLERY_TOTAL_WIDTH = 0;

        String html = BaseGPApplication.readTextFromResource(R.raw.washing_line_newgallery);
        String galleryContent ="";
        String root = "";
        
        // Every entry adds the current orientation's column width, whatever the orientation of its
        // own thumbnail.
        for (int i=0;i<washinglinescrubberentries.size();i++)
        {
            if (washinglinescrubberentries.get(i).s1 != null)
            {
            	
            	root = washinglinescrubberentries.get(i).s1.root;
            	
	            String htmlentry= buildScrubberHTML(washinglinescrubberentries.get(i),i);
	
	
	            galleryContent =galleryContent+htmlentry;
	            GALLERY_TOTAL_WIDTH += getColumnWidth();
            }
        }
        
        // Layout is requested and the scrubber raised above the page views before the new size and
        // content are applied.
        scrubberWebView.requestLayout();
        scrubber.requestLayout();
        scrubber.bringToFront();
        
       scrubberWebView.getLayoutParams().width = (int)GALLERY_TOTAL_WIDTH;
       scrubberWebView.getLayoutParams().height = (int)scrubber.getLayoutParams().height;
                
       // Transparent background so the page shows behind the gallery.
       scrubberWebView.setBackgroundColor(0x00000000);
       html = html.replace("_GALLERY_CONTENT_", galleryContent);
       html = html.replace("_HEIGHT_COLUMN_", densityConverted(getColumnHeight()));
       html = html.replace("_WIDTH_COLUMN_", densityConverted(getColumnWidth()));
       
       html = html.replace("_COVER_HEIGHT_CONT_PORT_", densityConverted(COVER_HEIGHT_CONT_P));
       html = html.replace("_COVER_WIDTH_CONT_PORT_", densityConverted(COVER_WIDTH_P));
       html = html.replace("_COVER_HEIGHT_CONT_LAND_", densityConverted(COVER_HEIGHT_CONT_L));
       html = html.replace("_COVER_WIDTH_CONT_LAND_", densityConverted(COVER_WIDTH_L));
       
       
       html = html.replace("_COVER_HEIGHT_PORT_", densityConverted(COVER_HEIGHT_P));
       html = html.replace("_COVER_WIDTH_PORT_", densityConverted(COVER_WIDTH_P));
       html = html.replace("_COVER_HEIGHT_LAND_", densityConverted(COVER_HEIGHT_L));
       html = html.replace("_COVER_WIDTH_LAND_", densityConverted(COVER_WIDTH_L));
      
       html = html.replace("_MARGIN_LEFT_", densityConverted(getMarginLeft()));
       html = html.replace("_ITEM_TEXT_COLOR_", ITEM_TEXT_COLOR);
       html = html.replace("_ITEM_TEXT_HEIGHT_",densityConverted( getItemTextHeight()));
       html =html.replace("_ITEM_BACKGROUND_COLOR_", ITEM_BACKGROUND_COLOR);
       html = html.replace("_ITEM_TEXT_WIDTH_P_", densityConverted(ITEM_TEXT_WIDTH_P));
       html = html.replace("_ITEM_TEXT_WIDTH_L_", densityConverted(ITEM_TEXT_WIDTH_L));
       //TODO Caption size
       html = html.replace("_CAPTION_SIZE_", "10");
       html = html.replace("_ITEM_HEIGHT_", densityConverted(getItemHeight()));
       html = html.replace("_ITEM_WIDTH_", densityConverted(getItemWidth()));
  	        
       // JavaScript must be on for the page to reach the bridge, which it does under the name
       // "JSInterface". File access lets it show the thumbnails in the issue folder.
       scrubberWebView.getSettings().setJavaScriptEnabled(true);
       scrubberWebView.getSettings().setAllowFileAccess(true);
        // A new bridge object is attached on every render under the same name, replacing the
        // earlier one.
        JavaScriptInterface JSInterface = new JavaScriptInterface(this);
        scrubberWebView.addJavascriptInterface(JSInterface, "JSInterface");
        // Loading with the issue folder as base URL lets the img src values be bare file names.
        scrubberWebView.loadDataWithBaseURL(root, html ,"text/html", "UTF-8", null);
        
        //swallow move events so the web view itself does not scroll
        scrubberWebView.setOnTouchListener(new View.OnTouchListener() {
		     // Only move events are consumed; down and up still reach the web view, so taps on
		     // entries work while the outer scroll view does the scrolling.
		     public boolean onTouch(View v, MotionEvent event) {
		       if(event.getAction() == MotionEvent.ACTION_MOVE ) {
		                  return true;
		            }
		            return false;
		      }
		    });
        
       
    }

    
    /**
     * Writes the width and height in pixels into the existing layout params of the button with the
     * given id.
     */
    public void setButtonIconSize(int w, int h, int id)
    {
        int newh = h;
        int neww = w;
        Button btn = ((Button)findViewById(id));
        ViewGroup.LayoutParams params = btn.getLayoutParams();
        params.height = newh;
        params.width = neww;
    }
    
    
    /*

    CATEGORY:
    SHAKER

    DESCRIPTION:
    Called by the shake detector. Counts the shakes and passes the shake on to the
    current sub layer, the current layer or the page, depending on which ones are modal.
    */
    public void handleShake()
    {
        // With a max of 3 the count runs 1, 2, 3, then the next shake resets it to 0 and
        // increments it to 1, so actions tied to shake counts repeat every three shakes.
        boolean currLayerModal = false, currSubLayerModal = false;
        // The maximum is read only at the start of a cycle, so a change in ReaderManager takes
        // effect after the next wrap.
        if (shakesCount == 0)
            shakesMaxTimes = readerManager.getMaxShakeTimes();
        if (shakesCount == shakesMaxTimes)
            shakesCount = 0;
        shakesCount++;

        //Check if there is a sublayer to the current page (overlay)
        stackAction currLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Constants.NO);
        stackAction currSubLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Constants.YES);

        currLayerModal = currLayer != null && currLayer.isModal;
        currSubLayerModal = currSubLayer != null && currSubLayer.isModal;

        // The sub-layer gets the shake whenever one exists; otherwise the layer gets it (the
        // sub-layer is null, so never modal here), and only with neither does the page itself get
        // it.
        if (currSubLayer != null)

            handleLayerShake(currSubLayer);

        else if (currLayer != null && !currSubLayerModal)

            handleLayerShake(currLayer);
        else if (!currLayerModal && !currSubLayerModal)

            handleLayerShake(null);

    }

    /*

    CATEGORY:
    SHAKER

    DESCRIPTION:
    Applies a shake to the given layer: reloads the segment image and overlays when the
    shake count triggers them, then plays or pauses the audio bound to this shake.
    */
    public void handleLayerShake(stackAction shakeLayer)
    {
        // When the shake changed the layer stack, the image is reloaded, the display effect
        // played, and the interactive views rebuilt only if some placement depends on layers;
        // otherwise the page change is just logged.
        if (readerManager.checkStackShook(shakeLayer,shakesCount,getIsLandscape()))
        {
            reloadImageForCurrentSegment(false);
            playFadeAnimation(readerManager.segmentDisplayEffect);
            if (shouldFinaliseForLayerChange())
                finalizePageDisplay(Constants.NO);
            else
                logPageChangeAnalytics();
        }
        // Overlays bound to this shake count are reloaded separately from the stack change.
        if (readerManager.checkOverlayShook(shakeLayer,shakesCount,getIsLandscape()))
            loadOverlaysForCurrentSegment();

        playAudiosShook();
    }

    /*
    CATEGORY:
    SHAKER

    DESCRIPTION:
    This plays or pauses the audio on the current page that is set to react to the current shake count.
    */
    public void playAudiosShook()
    {
        // For each audio set to react to shakes whose shake count matches the current one: a
        // playing player is paused; a paused or stopped one starts again unless it is a play-once
        // audio that has already played.
        for (audioView audioPlayer : audioViews)
        {
            if (audioPlayer.AudioAction.shakeToActivate != NO)
                if (audioPlayer.AudioAction.numShakes == shakesCount)
                {
                    if (audioPlayer.player.isPlaying())
                        audioPlayer.player.pause();

                    else if ((audioPlayer.currentplaystate == audioPlayer.PLAY_STATE_PAUSED || audioPlayer.currentplaystate == audioPlayer.PLAY_STATE_STOPPED)
                            && (!audioPlayer.AudioAction.playOnlyOnce || (audioPlayer.AudioAction.playOnlyOnce && !audioPlayer.AudioAction.hasPlayed)))
                    {
                        audioPlayer.player.start();
                    }
                }
        }
    }


    public void calcButtonBarButtonDimensions()
    {
        // Decodes the full home drawable only to read its size, then recycles the bitmap; the size
        // is in pixels after resource density scaling.
        android.graphics.BitmapFactory.Options o = new BitmapFactory.Options();

        Bitmap bmp = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.home, o);

        btn_width = bmp.getWidth();

        btn_height = bmp.getHeight();
        bmp.recycle();

    }
    
    /**
     * Rebuilds the screen in place on rotation. It saves the pager lock, page and document, tells
     * the segment adapter which zero-based page and segment to restore, hides the bookmark menu,
     * clears and rebuilds every view without autohide, then looks up the saved document in the new
     * orientation's position list because page indices differ between the two lists. The scrubber
     * is collapsed and hidden before super is called.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
        savedLockStatePreConfig = MyDirectionalViewPager.bookmark_locked;
        
    	rotatedPage = readerManager.currentPage;
    	lastPagePosition = readerManager.currentDoc;
    	// The segment adapter takes zero-based indices, hence the minus one on both.
    	MySegmentAdapter.setForRotate(readerManager.currentPage-1,readerManager.currentSegment-1);
    	if (BaseBookmarkViewController.showing)
    		BaseBookmarkViewController.hidemenuinstant();
        
        ClearOldViews();
        
        // Set after ClearOldViews so the rebuilt pages see the lock state from before the
        // rotation.
        MyFeatureAdapter.SetScrollToBookMark = savedLockStatePreConfig;
        
        basicInitialisation(NO);
         
        if (readerManager.currentPage > 0 && readerManager.currentDoc != null){
            // Finds the saved document and start segment among the rebuilt positions; the
            // zero-based index becomes the one-based currentPage below.
            int newpg = readerManager.currentPagePositions.findPageIndexForDocument(lastPagePosition.l_document,lastPagePosition.l_startSegment);
            GPPagePosition pos = (GPPagePosition) readerManager.currentPagePositions.allPositions().get(newpg);
            readerManager.currentDoc = pos;
            readerManager.currentPage = newpg+1;
            readerManager.refreshCurrentDoc();
    		readerManager.resetSegmentLayers();
    		readerManager.resetSegmentOverlays();
    		readerManager.resetSegmentAnimationPaths();
    		
	    	// After rotation the view returns to the first segment of the page.
	    	readerManager.scrollToSegment = 1;
	        view.setCurrentItem(readerManager.currentPage - 1);
	    	
        }
		// Recorded again so it points at the position in the new orientation.
		lastPagePosition =  readerManager.currentDoc;
      
        view.invalidate();
        indexScrollerShow = false;
        if (scrubber != null)
        	scrubber.setVisibility(View.INVISIBLE);
        if (this.washingLineButton != null)
        	this.washingLineButton.setVisibility(View.INVISIBLE);
        
        // Re-renders at the closed height of the new orientation.
        closeScrubber();
        super.onConfigurationChanged(newConfig);
    }
    

    public ShareViewController getPopOverShare()
    {
        return (ShareViewController)findViewById(R.id.socialmenu);

    }

    @Override
    protected void onStart()
    {
        // Full initialisation only on the first start after creation or a stop, with autohide of
        // the menu bar.
        super.onStart();
        if (!started)    {
        	started = true;
            menuBarShow = SHOW_MENU_BAR;
            basicInitialisation(YES);
        }
        BasePageviewcontrollershowing = true;
        // Reader statistics are optional and only updated when present.
        if (BaseGPApplication.readerStats != null){

            	 BaseGPApplication.readerStats.start(readerManager.issue);
        		
        }
        
    }
    
    
    @Override
    protected void onStop(){
    	super.onStop();
    	// Cleared so the next onStart rebuilds the screen.
    	started = false;
        BasePageviewcontrollershowing= false;
        this.resetScrubberVariables();
    }
    
    
    
    @Override
    protected void onPause(){
    	super.onPause();
    	
    	// Media is paused before the receiver is dropped and the shake sensor stopped.
    	pauseInteractiveElements();
    	
    	this.resetScrubberVariables();
    	
    	shakeDetectActivity.onPause();
    	// Pairs with the registerReceiver in onResume; the receiver is recreated on the next
    	// resume.
    	unregisterReceiver(mReceiver);
    	
    	BasePageviewcontrollershowing= false;
    	if (BaseGPApplication.readerStats != null){
        	
    		BaseGPApplication.readerStats.pause(readerManager.issue);
    	}
    	
    	
    }
    
    /**
     * Clears the scrubber flags so the next contents tap starts a new build. Clearing the static
     * running flag does not stop a build in progress; if that task is still the latest, its
     * onPostExecute installs its entries and marks the build complete.
     */
    protected void resetScrubberVariables(){
    
    	SCRUBBER_STATE = false;
    	this.scrubberbuildtaskcompleted=false;
    	this.scrubberbuildtaskisrunning=false;
    	indexScrollerShow = false;
    	isAnimatingScrubber = false;
    	if (scrubber != null)
		{
    		scrubber.setVisibility(View.INVISIBLE);
		}
    	
    }


    /**
     * Runs a content refresh off the UI thread. onPreExecute broadcasts the start and sets
     * inRefresh; the background step deletes all issue contents or purges the current document's
     * dirty pages, then processRefresh fetches metadata. inRefresh is cleared by processRefresh on
     * failure or by the finish and abort messages.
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
        // A new receiver is registered on every resume and released in onPause.
        super.onResume();
		if (BaseGPApplication.readerStats != null)
			BaseGPApplication.readerStats.resume(readerManager.issue);

        shakeDetectActivity.onResume();
        BasePageviewcontrollershowing = true;
        
		IntentFilter intentFilter = new IntentFilter("android.intent.action.BasePage");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// A missing extra gives -1, which matches no case, so the message is ignored.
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
						// Product details for the dialog arrive in a nested bundle.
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
		// this app. Before it, the signature permission that only this app holds does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.APP_BROADCAST", null);		
		// Places interactive views again after resuming; forceOverlays runs them 100 ms later.
		this.forceOverlays();
    }

    /**
     * Jumps to the page of a document id, keeping the current segment number; only a positive
     * result from findPagePositionByID leads to a jump.
     */
    private void jumpTo(int docid) {    	
    	GPPagePositionList pp;
    	if (getIsLandscape()) {
    		pp = readerManager.landscapePagePositions;
    	} else {
    		pp = readerManager.portraitPagePositions;
    	}
    	pp.findPagePositionForDocumentByID(""+docid);
    	int pagePos = readerManager.issue.findPagePositionByID(docid);
    	if (pagePos>0) {    
    		jumpToPage(pagePos, readerManager.currentSegment);
    	}
	}
	/**
	 * Only single-segment features sit in a scroll view, so only they can be rewound to the top.
	 */
	protected void jumpToTopOfTallPage() {
		if (getNumSegmentsForFeatureIndex(readerManager.currentPage -1) == 1) {
    		RelativeLayout r = findCurrentSegmentView();	    	
	    	// The segment layout's parent is checked before the cast, so a layout in any other
	    	// container is left alone.
	    	ScrollView sv = (r != null && r.getParent() instanceof ScrollView) ? (ScrollView) r.getParent() : null;
	    	if (sv!=null) {
	    		sv.scrollTo(0, 0);
	    	}	    	
    	}
	}
	protected void onHidePageMenuBarReceive() {		
		// Hides the bar only when it is showing.
		if (menuBarShow == SHOW_MENU_BAR) {
			HideMenuBar();
		}
	}
	protected void onShowPageMenuBarReceive() {
		// The bar stays hidden during a refresh.
		if (!inRefresh && menuBarShow == HIDE_MENU_BAR) { 
			ShowMenuBar(NO);
		}
	}
	protected void onShowRemoveFromFavouritesDialog(final Bundle b) {
		// The product is already in the basket: offer to take it out (a quantity of 0).
		new AlertDialog.Builder(this).setTitle(b.getString(GPProduct.BUNDLE_NAME))
			.setMessage("Remove this product from your basket?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Setting the quantity to 0 takes the product out of the basket.
					GPProduct.addProductToBasket((GPProduct) b.getSerializable("product"), (GPEdition) b.getSerializable("issue"), 0);
				}
			})
			.setNegativeButton("No", null).show();
	}
	protected void onShowAddFromFavouritesDialog(Bundle b) {
		// ReaderManager has put one of the product in the basket.
		new AlertDialog.Builder(this).setTitle(b.getString(GPProduct.BUNDLE_NAME))
			.setMessage(b.getString(GPProduct.BUNDLE_DESC) + "\n" + b.getString(GPProduct.BUNDLE_PRICE) + "\nAdded to your basket.")
			.setPositiveButton("OK", null).show();
	}
	
	protected void onYouTubeMessageReceive(Intent intent) {
		
		String url = intent.getStringExtra("url");
		// showYouTube opens the URL with a VIEW intent.
		showYouTube(url);		
		
	}


	protected void onHideBookmarkDialogMessageReceive() {
		hideBookmarkDialog();
	}

	
	protected void onShowCategoryDialogMessageReceive() {
		
	}
	/**
	 * Builds the menu bar. Documents of type 2 or 6 get their own button only when the position
	 * list has special or shortcut pages; index+1 is the one-based place of the document in the
	 * list and becomes the button tag used as a page number. Custom icons from the issue folder
	 * replace the home, contents and share icons when present.
	 */
	public void setupCustomToolBarButtons() {
		ArrayList<View> new_items = new ArrayList<View>();
		if (readerManager.currentPagePositions.specialPageCount > 0 || readerManager.currentPagePositions.shortcutPageCount> 0) {
			int index = 0;
			for (GPDocument doc : readerManager.issue.documentList) {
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
	/**
	 * Empty hook; subclasses receive each custom button with its document name.
	 */
	protected void saveItemByDocname(View item, String docname) {
		
	}
	protected void hideBookmarkDialog() {
		BaseBookmarkViewController.hidemenu();
	}
	/**
	 * Prefers the high-resolution icon, then the low-resolution one; if neither exists or decoding
	 * fails the button keeps its built-in image.
	 */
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

	
	/**
	 * After addView the child carries LinearLayout params generated by the menu bar, so the cast
	 * holds.
	 */
	protected void addToMenuBarAndCenterVertically(View view) {
    	LinearLayout menuBar = getLinearLayout(R.id.menubar);
    	menuBar.addView(view);
    	((LinearLayout.LayoutParams)view.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
	}
	public void resetMenuBar() {
		LinearLayout menuBar = getLinearLayout(R.id.menubar);
		menuBar.removeAllViews();
	}
	/**
	 * With no custom buttons, search, refresh and scrapbook come first, then either bookmark,
	 * home, contents and share (home-left) or bookmark or blank, share, contents, home. With
	 * custom buttons the standard buttons go before or after them by BOOKMARKS_INSERTLEFT.
	 * addSearchButton and addRefreshButton remove their holder before adding, so the second call
	 * from addStandardButtons moves the button rather than failing on a view that already has a
	 * parent.
	 */
	public void AddItemsToToolbar(ArrayList<View> new_items) {
				
		LinearLayout menuBar = getLinearLayout(R.id.menubar);
		if (new_items.size() == 0) {
			addSearchButton();
			addRefreshButton();	
			addScrapbookButton();
			if (BaseGPApplication.BOOKMARKS_HOMELEFT)
			{
				if (BaseGPApplication.BOOKMARKS_ENABLED && !caller.equalsIgnoreCase("scrap")) menuBar.addView(bookmarkButtonHolder);
		    	menuBar.addView(homeButtonHolder);
		    	menuBar.addView(contentButtonHolder);
		    	// A blank holder keeps the spacing when neither bookmarks nor sharing are shown.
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
			if (BaseGPApplication.BOOKMARKS_INSERTLEFT) {
				addStandardButtons();				
			}
			// Document buttons are left out when opened from the scrapbook.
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
	/**
	 * Empty hook run after the menu bar is filled.
	 */
	protected void AfterAddItemsToToolbar(LinearLayout menuBar) {
		
	}
	public void addScrapbookButton()
	{
		// Shown only when enabled and not opened from the scrapbook; unlike search and refresh the
		// holder is not removed first, so it is added once per build.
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
    			// Adds the current left document of the page to the scrapbook unless a refresh is
    			// running.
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
        	menuBar.removeView(this.refreshButtonBarHolder);
        	menuBar.addView(this.refreshButtonBarHolder);
    		refreshButton.setOnClickListener(new View.OnClickListener() {    		
    			public void onClick(View view) {
    				if (!inRefresh) refreshPressed();
    			}
    		});
    	}
    }
    
    public void addSearchButton()
	{    	
		// Only searchable publications get a search button, and none while the "localtesting"
		// preference is set.
		if (BaseGPApplication.getLibrary().currentPub.searcheable)
		{    		    		
			boolean design_mode = PrefsHelper.getBooleanPref("localtesting", false);
	    	if (!design_mode)
	    	{
	    		LinearLayout menuBar = getLinearLayout(R.id.menubar);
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
	
	    // Anchored bottom-left and raised by 5 percent of the screen height: 64 pixels on a 1280
	    // pixel tall screen.
	    int gravity = Gravity.BOTTOM | Gravity.LEFT;
	       
	    double screen_height = BaseGPApplication.getScreenHeight();		
	    int y = (int) (screen_height * 0.05);
	    int x = 0;
		SearchDialog dlg = new SearchDialog(this, R.style.DialogSlideAnim, readerManager.issue, x, y, gravity);    
	    dlg.setCancelable(true);
		dlg.show();
	
	}
	protected void searchPressed() {
		showSearchDialog();
	}
	/**
	 * Non-cancelable choice list: index 0 refreshes the current feature, 1 the whole issue, 2 just
	 * closes the dialog.
	 */
	protected void refreshPressed()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.refresh_message)
	    .setItems(R.array.refresh_choices, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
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
     * Hides the menu bar, shows the spinner, hides the scrubber and locks the pager, saving the
     * lock state for the finish or abort handlers.
     */
    protected void refreshIssueStarted()
    {    	
    	LinearLayout menuBar = getLinearLayout(R.id.menubar);
    	menuBar.setVisibility(View.INVISIBLE);
    	showPageRefreshProgress(true);
    	if (indexScrollerShow) {    		
    		HideContentScroller();
    	}
    	preRefreshLockState = MyDirectionalViewPager.bookmark_locked;
    	MyDirectionalViewPager.bookmark_locked = true;
    }
    /**
     * Restores the lock state from before the refresh and clears the refresh flags.
     */
    protected void refreshIssueAborted()
    {    	    
       	MyDirectionalViewPager.bookmark_locked = preRefreshLockState;
    	isUpdatingEntireIssue = false;
		inRefresh = false;
    	showPageRefreshProgress(false);
    }
    /**
     * After a refresh the page position lists, jump positions, scrubber, menu bar and current
     * image (with the web cache cleared) are rebuilt before the interactive views. Overlays and
     * animation paths are reset, loaded, then auto-play ones are added and the active set loaded
     * again.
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
    
    protected void showPageRefreshProgress(boolean refresh_started) {
    	// The spinner is created on first use with an id from resources, centred in the root
    	// layout; later calls find it by that id and only change visibility.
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
	private void startRefresh() {
    	// From API 11 a plain execute() runs AsyncTasks one at a time, so the thread pool keeps
    	// the refresh from waiting behind the scrubber build.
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
	/**
	 * Runs on the refresh task's worker thread. On a metadata failure it shows a toast on the UI
	 * thread, broadcasts the abort and clears inRefresh; on success it hands the issue to
	 * PageViewRefreshIssue.
	 */
	protected void processRefresh()
	{	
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
   

    /**
     * Order: search, refresh, bookmark (when enabled, shown and not from the scrapbook), then home
     * and contents with home first or last by BOOKMARKS_HOMELEFT.
     */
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
    
    public void CreateDefaultButtons()
    {
    	
        // Eight holders are inflated but only seven buttons built; the blank holder's button is
        // made INVISIBLE, so it still takes its space in the bar.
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
        Button b = (Button) blankButtonHolder.findViewById(R.id.button);
        b.setVisibility(View.INVISIBLE);
    }  


    /**
     * Sizes each button to btn_width x btn_height, so calcButtonBarButtonDimensions must have run
     * first, as basicInitialisation ensures.
     */
    public Button buildButton(View holder, int drawableid) {
        Button button = (Button) holder.findViewById(R.id.button); 
        Helper.setConvertedImage(button, this.getResources(), drawableid);
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(btn_width, btn_height);
        button.setLayoutParams(p1);
        return button;
    }
    
    /**
     * Inflated against the menu bar for its layout params but not attached; callers add it
     * themselves.
     */
    public View createMenuButtonItem() {    	
    	LinearLayout menuBar = getLinearLayout(R.id.menubar);
    	View view = getLayoutInflater().inflate(R.layout.menubutton, menuBar, false);
    	return view;
    }
   
    /**
     * Returns a holder for a document's custom button. Type 6 looks up the image named
     * "<docID>_shortcut" and opens its page with animation; others jump and lock. The tag num is
     * the one-based page used by the press handlers. If no image is found the holder is still
     * returned, with an untagged button that the handlers ignore.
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


	
	
	/**
	 * The tag is a one-based page. Pressing the button of the page already shown goes back to the
	 * previous page and segment; otherwise the current position is saved, but only when it is
	 * within pageCount, and the target opens at segment 1 without animation and with the pager
	 * locked.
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
	 * Saves the current position the same way, then opens the target at segment 1 with animation
	 * and the pager unlocked.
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
	 * SetScrollToBookMark is set during the jump because jumpToAction clears it at its end;
	 * bookmark_locked is set last since jumpToAction unlocks it first.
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
    	// setContentView throws away the whole view hierarchy, so every cached view reference must
    	// be looked up again afterwards.
    	setPageLayout();  // get rid of the old one 
    	LinearLayout basePageControllerWrapper = (LinearLayout)findViewById(R.id.viewContainer);  //and reset it
		basePageControllerWrapper.removeAllViews();	 //as a belt+ braces thing
		
		// Uses the static pager from before the reset to destroy every segment item of every
		// feature through its adapter.
		int pages = view.getNumMItems();
		for (int pagectr=0;pagectr < pages; pagectr++)
			{
			DirectionalViewPager segmentPager = (DirectionalViewPager)view.getNthMItemObject(pagectr);
			MySegmentAdapter segmentAdapter = (MySegmentAdapter)segmentPager.getAdapter();
			int segs = segmentPager.getNumMItems();
			for (int segctr=0;segctr < segs; segctr++)
				{
				segmentAdapter.destroyItem((View)segmentPager,segmentPager.getNthMItemPosition(segctr),segmentPager.getNthMItemObject(segctr));
				}
			}
		}
	
	protected void setPageLayout()
		{
		setContentView(R.layout.page_layout);
		}
	
	public void basicInitialisation(Boolean autohide)
		{
		// Order matters: readerManager and the pager come from initializeUI before anything that
		// reads them, button sizes before buttons, and the bundled jump runs last once the pager
		// exists.
		initialising = true;
		BasePageViewController.basePageViewControllerContext=this;
		// The pager is rebuilt here, so the cached segment layout would be stale.
		BasePageViewController.CurrentSegmentViewRelativeLayout=null; 
		readCaller();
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
	
	/**
	 * Adds a global layout listener that on every layout pass puts the menu under the bookmark
	 * button, clamped to the screen. A button at x 700 with a 300 pixel menu on an 800 pixel
	 * screen puts the menu at 500 and moves its pointer 200 to the right to stay under the button.
	 */
	protected void positionBookmarkMenu()
		{
		if (bookmarkButton != null)
			{
            bookmarkmenu = (BaseBookmarkViewController)findViewById(R.id.bookmarkmenu);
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
								params.leftMargin = (int)bookmark_xpos;
								}
					});
				}
		}
	
	public void loadBookMarksFileForThisIssue()
		{
		// The file key is the issue name followed by its id and "bookmarklist"; a missing or
		// unreadable file gives an empty list.
		bookmarks = (ArrayList<BookmarkItem>) FileUtilities.loadAndDeserialiseObject(readerManager.issue.name+readerManager.issue.getIssueID()+"bookmarklist");
		if (bookmarks == null)
			bookmarks = new ArrayList<BookmarkItem>();
		}


	public void saveBookMarksFileForThisIssue()
		{
		FileUtilities.saveAndSerialiseObject(readerManager.issue.name+readerManager.issue.getIssueID()+"bookmarklist",bookmarks);
		}

    /**
     * A bookmark with the same document id (ignoring case), page and segment replaces the old one
     * at the end of the list; the menu list and the file are updated at once. bookmarkmenu must be
     * set.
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
    	 // Orientation is passed as 1 for portrait and 2 for landscape.
    	 int orient = 1;
         if (basePageViewControllerContext.getIsLandscape())
         	orient = 2;
         BaseBookmarkDlg custombookmarkDlg = new BaseBookmarkDlg(this, basePageViewControllerContext.readerManager.currentDoc.l_document,
         		basePageViewControllerContext.readerManager.currentPage, basePageViewControllerContext.readerManager.currentSegment,orient);
         custombookmarkDlg.show();
    	}
        
    /**
     * Static: collects the documents whose section name matches chosenSection ignoring case,
     * skipping type 2 and unnamed documents, then rebuilds pages from every document, type 2
     * included, each starting at its first segment counted from 1.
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
     * Lists distinct section names, compared ignoring case, in first-seen order, with the colour
     * of the first document of each section or white. Documents named "News", "news" and "Sport"
     * give "News" and "Sport".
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
		   
	/**
	 * Moves to a one-based page and segment through jumpToAction with whatever animation flag
	 * ReaderManager holds.
	 */
	public void jumpToPage(int pageNumber, int segmentNumber)
		{
		readerManager.currentPage = pageNumber;
		readerManager.currentSegment = segmentNumber;
		readerManager.scrollToSegment = segmentNumber;
		jumpToAction();
		}
	
	public void forceOverlays()
		{
		// Repeated calls within 100 ms collapse into one run of mOverlaysRunnable.
		overlaysHandler.removeCallbacks(mOverlaysRunnable);
		overlaysHandler.postDelayed(mOverlaysRunnable, 100);					
		}
				
		public void initPagePositions(boolean orientationOnly)
			{
			// Rebuilds the lists and picks the one for the current orientation; most page lookups
			// go through currentPagePositions.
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
		 * Saves the current scroll under the given key and scrolls a single-segment page to the
		 * top; multi-segment pages are left as they are.
		 */
		public void resetPageToTop(UUID uniqueKey)
		{
			if (getNumSegmentsForFeatureIndex(readerManager.currentPage-1) == 1)
			{
				// find the current view
				RelativeLayout r = findCurrentSegmentView();
				ScrollView sv = (r != null && r.getParent() instanceof ScrollView) ? (ScrollView) r.getParent() : null;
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
		 * Restores the scroll saved by resetPageToTop for the same key only, then clears the key
		 * so the position is restored at most once.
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
		 * Moves both pagers to readerManager's page and scrollToSegment. Order: unlock, relock for
		 * partial documents, clean up and rewind the previous feature if it differs, move the
		 * pagers, refresh the document and its layers, overlays and animation paths, record the
		 * new feature, then schedule interactive views and clear the bookmark scroll flag.
		 */
		public void jumpToAction()
			{
				MyDirectionalViewPager.bookmark_locked = false;
				LockedIfFromPartialDocument();
				if (lastfeature != readerManager.currentPage-1)
				{
					cleanUpOldView(lastfeature,-1);
					setScrollerToTop(lastfeature);
				}
				view.setCurrentItem(readerManager.currentPage-1, readerManager.animateScroll);
				// The inner pager may not exist yet; the segment is then left to the adapter.
				DirectionalViewPager segmentViewPager=(DirectionalViewPager) view.getViewAtPosition(readerManager.currentPage-1);
				if (segmentViewPager != null)
					segmentViewPager.setCurrentItem(readerManager.scrollToSegment-1,readerManager.animateScroll);
				readerManager.refreshCurrentDoc();
				readerManager.resetSegmentLayers();
				readerManager.resetSegmentOverlays();
				readerManager.resetSegmentAnimationPaths();
				lastfeature=readerManager.currentPage-1;
				// -1 makes the next segmentChanged call run for this feature.
				lastsegment=-1;
				forceOverlays();
				MyFeatureAdapter.SetScrollToBookMark =false;
			}		
		
		/**
		 * Shows the bar and, with autohide, posts the hide runnable after TOOLBAR_AUTOHIDE_TIME.
		 */
		protected void ShowMenuBar(Boolean autohide)
			{
			LinearLayout menuBar = (LinearLayout)getLinearLayout(R.id.menubar);
			menuBarShow = SHOW_MENU_BAR;
			if (menuBar != null)
				menuBar.setVisibility(View.VISIBLE);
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
		 * Never hides when NEVER_HIDE_MENU_BAR is set; with the timer setting the bar is hidden
		 * only once the autohide runnable has fired.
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

	protected void readCaller()
	{
		caller = getIntent().getStringExtra("caller");
	}

	/**
	 * Only turns the lock on; a false or missing "locked" extra leaves the current lock unchanged.
	 */
	protected void LockedIfFromPartialDocument()
	{
		boolean locked = getIntent().getBooleanExtra("locked",false);
		if (locked == true)
			MyDirectionalViewPager.bookmark_locked = locked;
	}

	/**
	 * A "jumpindex" above 0 wins over "jumpDocID"; the document id is parsed with
	 * Integer.parseInt, which throws NumberFormatException on non-numeric text.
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
	 * Issue orientation 2 locks landscape, 1 locks portrait, anything else follows the sensor.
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
	 * Tracking starts only when the issue has a non-empty ua_number; logPageChangeAnalytics uses
	 * the same test.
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
     * With rotation the pager flips away first and the bar is shown through the animation
     * listener; without it the bar is shown directly. Loading about:blank first drops the old page
     * before the new URL loads.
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
	 * Static: rotates the pager around its horizontal centre and the web view's vertical centre
	 * over 500 ms, keeping the final angle; DisplayWebView receives isFirstImage to tell opening
	 * from closing.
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
    
	 protected void initWebView()
		{
	    	// The back button stays hidden until the web view has history.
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
	     			// After each page load the back button is shown only when there is history to
	     			// go back to.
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
	     	
	     	// From API 11 the on-screen zoom buttons are hidden while pinch zoom stays on.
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
      * Blanks and hides the web bar, then flips the pager back when it was opened with rotation.
      */
     protected void closeWebBarView()
		{
		webBarView.loadUrl("about:blank");
		webBar.setVisibility(View.INVISIBLE);
		isFirstImage = false;
		if(rotate == true)
			applyRotation(0, -90);
		}

     protected void openInBrowser()
		{
		// The URL is read before the view is blanked; with no URL nothing is opened.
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
	 * The share menu starts hidden and the buttons are rebuilt before the click handlers are
	 * attached, because the handlers bind to the new button objects.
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
	
	protected void toggleIndexScroller()
		{
		// Shows the scrubber when the flag is true and hides it otherwise.
		if (indexScrollerShow==true)
			ShowContentScroller();
		else
			HideContentScroller();
		}



	/**
	 * Show the menu bar if menuBarShow is set, otherwise hide it
	 */
	protected void toggleMenuBar(Boolean autohide) {
		if (menuBarShow) {
			ShowMenuBar(autohide);
		} else {
			HideMenuBar();
		}
	}

	/**
	 * Hide the content scroller view
	 */
	public void HideContentScroller()
	{
        // State is cleared even when the scrubber is already hidden, so the expand button can be
        // used again.
        SCRUBBER_STATE=false;
        isAnimatingScrubber = false;
		// The fade runs only when the scrubber is visible; at its end the scrubber and button are
		// hidden and the scrubber collapsed, and the menu bar is hidden straight away.
		if (scrubber.getVisibility() != View.INVISIBLE) {

			indexScrollerShow = false;
	        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		    anim.setAnimationListener(new Animation.AnimationListener()
		    {
		            @Override
		            public void onAnimationEnd(Animation animation)
		            {
		                 scrubber.setVisibility(View.INVISIBLE);
		                 washingLineButton.setVisibility(View.INVISIBLE);
		                    closeScrubber();

		            }

		            @Override
		            public void onAnimationRepeat(Animation animation) {
		            }

		            @Override
		            public void onAnimationStart(Animation animation) {
		            }
		        });

		    scrubber.startAnimation(anim);
		    washingLineButton.startAnimation(anim);
			HideMenuBar();



		    }
		}
    /**
     * A tap on the bar area hides the bar and scrubber, cancelling autohide, or shows the bar
     * without autohide; ignored during a refresh.
     */
    protected void menuBarClickHandler(LinearLayout menuBar) {
        menuBar.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                if(!inRefresh) {
                    if (menuBarShow) {
                        autohideMenuBarCancelled = true;
                        HideMenuBar();
                        HideContentScroller();


                    } else {
                        ShowMenuBar(NO);
                    }
                }



             }
        });
    }

	/**
	 * Open scrubber: close it. Never built and not building: start a build, which leaves the
	 * scrubber hidden until the next tap. Building: show a wait message. Built: fade it in.
	 */
	protected void contentButtonClickHandler() {
		if (contentButton == null)
			Helper.oppLog(3, "contentButtonClickHandler", "Failed to setup click handler - no button");
		else {
			contentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(!inRefresh) {
						if (indexScrollerShow) {
							HideContentScroller();
						} else if (!BasePageViewController.scrubberbuildtaskisrunning && !scrubberbuildtaskcompleted) {
							// the scrubber has not been built yet
							initNewContentScrubber();
						} else if (BasePageViewController.scrubberbuildtaskisrunning) {
							Toast.makeText(BasePageViewController.this, "Please wait scrubber initialising", Toast.LENGTH_SHORT).show();
						} else {
							ShowContentScroller();
						}
					}
				}
			});
		}
	}

	protected void bookmarkButtonClickHandler() {
		if (bookmarkButton == null)
			Helper.oppLog(3, "bookmarkButtonClickHandler", "Failed to setup click handler - no button");
		else {
			bookmarkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(!inRefresh)
					    showBookmarkMenu();
				}
			});
		}
	}

	protected void socialButtonClickHandler() {
		if (socialButtonBar == null)
			Helper.oppLog(3, "socialButtonClickHandler", "Failed to setup click handler - no button");
		else {
			socialButtonBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(!inRefresh)
					    getPopOverShare().toggle();
				}
			});
		}
	}

    /**
     * Fades the scrubber in and scrolls it so the current page is in view. The page's index in the
     * portrait list (less one, or less two for a landscape pinch) times the gallery width per page
     * gives the offset: 6400 pixels over 40 pages with index 9 scrolls to 1440.
     */
    public void ShowContentScroller()
	{

		if (scrubber.getVisibility() != View.VISIBLE) {
			
			indexScrollerShow = true;
	        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		    anim.setAnimationListener(new Animation.AnimationListener() 
		    {
		            @Override
		            public void onAnimationEnd(Animation animation) 
		            {
		                 scrubber.setVisibility(View.VISIBLE);
		                 washingLineButton.setVisibility(View.VISIBLE);
		            }

		            @Override
		            public void onAnimationRepeat(Animation animation) { }

                    @Override
                    public void onAnimationStart(Animation animation)
                {

                    GPPagePosition pp=null;

                    if(BasePageViewController.getIsLandscape())
                    {
                        pp= readerManager.landscapePagePositions.pagePositionAtIndex(readerManager.currentPage);
                    }else{
                        pp= readerManager.portraitPagePositions.pagePositionAtIndex(readerManager.currentPage);
                    }
                    if(pp!=null)
                    {
                        int pageIndex =0;
                        // check if page is a pinch of two images spread across an LS display
                        if(pp.isPinch && BasePageViewController.getIsLandscape())
                        {
                            pageIndex = readerManager.portraitPagePositions.findPageIndexForDocument(pp.l_document,pp.l_startSegment)-2;
                        }else
                        {
                            pageIndex= readerManager.portraitPagePositions.findPageIndexForDocument(pp.l_document,pp.l_startSegment) -1;
                        }
                        double scrubberWidth = BasePageViewController.GALLERY_TOTAL_WIDTH;
                        // Divides by readerManager.numPages, so the offset assumes entries of
                        // equal width.
                        double pageWidth = scrubberWidth/ readerManager.numPages;
                        double xpos =pageWidth * pageIndex;
                        scrubber.scrollTo((int)xpos,0);
                    }
                }

		        });

		    scrubber.startAnimation(anim);
		    washingLineButton.startAnimation(anim);
		    }
		}

    protected void homeButtonClickHandler() {
		if (homeButton == null)
			Helper.oppLog(3, "homeButtonClickHandler", "Failed to setup click handler - no button");
		else {
			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(!inRefresh)
					    homeButtonClicked();	
				}
			});
		}
	}

	protected void homeButtonClicked() {
		returnToStoreView();
	}

	/**
	 * Show the bookmark menu - toggleing off if visible
	 */
	protected void showBookmarkMenu() {
		// Toggles the bookmark menu.
		if (! BaseBookmarkViewController.showing) {
	    	bookmarkmenu.showmenu();
	    	}	
		else {
			BaseBookmarkViewController.hidemenu();
		}	
			
    }

	/**
	 * Notify the store, unlock bookmarks and close the reader with RESULT_OK
	 */
	protected void returnToStoreView() {
		// Tells the store and scrapbook, unlocks the pager and finishes with RESULT_OK.
		Build13MessageHelper.sendMessageReturningToStoreView();
		Build13MessageHelper.sendMessageToRefreshScrapBook();
		MyDirectionalViewPager.bookmark_locked = false;
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the name of a cached thumbnail, making it first if absent: "p3.jpg" gives
	 * "p3.jpg_THUMB", with "_PINCH" for pinch pages or "_L" in landscape. The image is decoded at
	 * a reduced sample size and, outside simple mode, content scroller, animation and overlay
	 * images are drawn in. An existing cache file is reused as is; null comes back when nothing
	 * could be made.
	 */
	public String getThumb(String fileurl_l, Boolean isPinch, GPDocument doc, int height, int width) {
		Bitmap tempbm = null;
		String oldfilename = fileurl_l+"_THUMB";
		if (isPinch) {
			oldfilename += "_PINCH";
		} else {
			if (getIsLandscape()) {
				oldfilename += "_L";
			}
		}

		if (!FileUtilities.fileExists(doc.getIssue()._getIssueFolder(), oldfilename))
		{
			try {
				// resize the image and cache it
				SimpleImageInfo origimage_l = GPDocument.getImageSize(doc.getIssue()._getIssueFolder() + "/",fileurl_l, true);

				if (origimage_l != null) {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferQualityOverSpeed = true;
					// The sample size reduces the decode towards the requested width and height,
					// keeping memory low for large pages.
					options.inSampleSize = GraphicsHelper.calculateInSampleSize((int)origimage_l.getWidth(),(int) origimage_l.getHeight(), width, height);
					tempbm = BitmapFactory.decodeFile(doc.getIssue()._getIssueFolder() + "/" + fileurl_l,options);

					boolean isRetina = false;
					// "@2x" in the name marks a high-resolution source for the compositing
					// helpers.
					if(fileurl_l.contains("@2x"))
					{
						isRetina= true;
					}else{
						isRetina =false;
					}

					if(!BaseGPApplication.SIMPLE_SCRUBBER_MODE) {
						// Each helper gets the ratio of original to thumbnail width so placements
						// shrink with the image.
						tempbm = contentScrollerView.getAllcontentScrollerImagesResized(isRetina, tempbm, doc, 1, getIsLandscape(), (float) origimage_l.getWidth() / (float) width);
						tempbm = animationView.getAllAnimationImagesResized(isRetina, tempbm, doc, 1, getIsLandscape(), (float) origimage_l.getWidth() / (float) width, new CGSize(tempbm.getWidth(), tempbm.getHeight()));
						tempbm = overlayView.getAllOverlaysImagesResized(isRetina, tempbm, doc, 1, getIsLandscape(), (float) origimage_l.getWidth() / (float) width, new CGSize(tempbm.getWidth(), tempbm.getHeight()));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cache file is written only when a bitmap was made; an exception caught above
				// also ends here with null.
				if (tempbm != null) {
					FileUtilities.saveImageToDisc(doc.getIssue()._getIssueFolder(), oldfilename, tempbm);
					tempbm.recycle();
				} else {
					// no thumbnail was made, also when an error was thrown
					return(null);
				}
			}

		}

		return(oldfilename);
	}
	
	public String buildHTMLStringPage(String filel)
	{
		// Copies the page template, setting the maximum scale to the quoted value '1.0' and the
		// image name.
		String htmltext=String.valueOf(BaseGPApplication.html_overlay_page);
		
		htmltext=htmltext.replace("_MAXSCALE_", "'1.0'");
		
		htmltext=htmltext.replace("_LEFTIMAGE_", filel);
		
		return(htmltext);
	}
	
	protected String buildHTMLStringScrubber(String filel,int iwidth,int iheight)
	{
		// Single-image scrubber template; width and height are in density-independent units.
		String htmltext=String.valueOf(BaseGPApplication.html_single_page_scrubber);
		
		htmltext=htmltext.replace("_LEFTIMAGE_", filel);
		htmltext=htmltext.replace("_IMAGEWIDTH_", "" + (int)(iwidth));
		htmltext=htmltext.replace("_IMAGEHEIGHT_", "" + (int)(iheight));
		return(htmltext);
	}
	
	public String buildHTMLStringScrubber(String filel,String filer,int i_width, int i_height)
	{
		// Two-image variant of the scrubber template for left and right images.
		String htmltext = String.valueOf(BaseGPApplication.html_double_page_scrubber);
		
		htmltext = htmltext.replace("_LEFTIMAGE_", filel);
		htmltext = htmltext.replace("_RIGHTIMAGE_",filer);
		htmltext=htmltext.replace("_IMAGEWIDTH_", "" + (int)(i_width));
		htmltext=htmltext.replace("_IMAGEHEIGHT_", "" + (int)(i_height));
		return(htmltext);
	}
	
	/**
	 * Returns true if landscape and false if portrait
	 * @return
	 */
	public static Boolean getIsLandscape() {

        // Rereads the display on every call, so it reflects rotation at once; callers in loops pay
        // that cost each time.
        getActualScreenDimensions();

		Boolean landscape = false;
		// A square screen counts as portrait.
		if (actualScreenWidth > actualScreenHeight) {
			landscape  = true;
		}
		return (landscape);
	}

	/**
	 * Store the real screen size in pixels, including system decorations where the API allows
	 */
	public static void getActualScreenDimensions() {
		// Starts from DisplayMetrics, which can leave out the system bars.
		Display d = ((WindowManager) BaseGPApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		actualScreenWidth = metrics.widthPixels;
		actualScreenHeight = metrics.heightPixels;
		// API 14 to 16 expose the raw size through hidden methods, called by reflection; any
		// failure keeps the metrics values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				actualScreenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
				actualScreenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
			} catch (Exception e) {
				// keep the metrics values
			}
		}
		// API 17 and later report the full physical size, system bars included, through
		// getRealSize.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
				actualScreenWidth = realSize.x;
				actualScreenHeight = realSize.y;
			} catch (Exception e) {
				// keep the metrics values
			}
		}
	}

	/**
	 * setContentView comes first so the scrubber views can be found; readerManager is assigned
	 * before initPagePositions and buildScrollerGrid read it.
	 */
	public void initializeUI() {
		setPageLayout();
		scrubber = (ObservableScrollView) findViewById(R.id.indexscroller);
		scrubberWebView = (WebView) findViewById(R.id.newmygallery);
		firstTime = true;
		expanded = false;
		lastFinalisedView_Y = -1;
		lastFinalisedView_X = -1;
		lastGridContentOffset = 0;
		lastGridScrollingContentOffset = -1;
		resizingGrid = false;
		scrollingToPage = false;
		expiredLastFinalisedViewWhileScrolling = false;
		readerManager = BaseGPApplication.getReaderManager();
		initPagePositions(false);
		buildScrollerGrid();
	}

	/**
	 * Create the feature pager, attach it to the view container and move to the current page
	 */
	protected void buildScrollerGrid() {
		// A new pager per build, with one item per page position of the current orientation.
		view = new MyDirectionalViewPager(getBaseContext());
		myFeatureAdapter = new MyFeatureAdapter();
		myFeatureAdapter.setNumFeatures(readerManager.currentPagePositions.allPositions().size());
		myFeatureAdapter.setCtx(getBaseContext());
		myFeatureAdapter.setBasePageViewController(this);
		view.setAdapter(myFeatureAdapter);
		view.setOrientation(0);
		LinearLayout basePageControllerWrapper = (LinearLayout) findViewById(R.id.viewContainer);
		basePageControllerWrapper.addView(view);
		view.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);
		FeatureOnPageChangeListener dp = new FeatureOnPageChangeListener();
		dp.setBasePageViewController(this);
		view.setOnPageChangeListener(dp);
		view.setBasePageViewController(this);
		// Sizes are measured before setCurrentItem so the first pages are built with the right
		// maxHeight.
		STATUS_BAR_HEIGHT = getStatusBarHeight();
		getScreenDimensions();
		calcMaxHeight();
		view.setCurrentItem(readerManager.currentPage - 1);
	}

	/**
	 * @param index Feature index
	 * @return
	 */
	public int getNumSegmentsForFeatureIndex(int index) {
		int num = 0;
		if(readerManager.currentPagePositions.count()!=0)
        {

		GPPagePosition pp = readerManager.currentPagePositions.pagePositionAtIndex(index);
		if (pp != null) {
			if (pp.isPinch) {
				// counts as 1 segment
				num =1;

			} else { // not pinch
				num = pp.l_document.getNumSegments();
			}

		}
        }
		return (num);
	}

	/**
	 * @param val Set the vertical scroll state
	 */
	protected void setVerticalScrollLocked(boolean val) {
		myFeatureAdapter.setVerticalScrollLocked(val);
	}

	/**
	 * @param val Set the horizontal scroll state
	 */
	protected void setHorizontalScrollLocked(boolean val) {
		myFeatureAdapter.setHorizontalScrollLocked(val);
	}

    /**
     * Returns the navigation bar height resource, or 0 on Kindle Fire, on devices with a hardware
     * menu key, or when the resource is absent.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if(!BaseGPApplication.isKindleFire())
        {

        if(!hasPhysicalMenuButton())
        {


	         int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
	         if (resourceId > 0) {
	             result = getResources().getDimensionPixelSize(resourceId);
	         	}
	        }
        }
        return result;
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean hasPhysicalMenuButton()
    {
         // API 10 and below always count as having a menu key; from API 14 ViewConfiguration is
         // asked; API 11 to 13 count as having none.
         return Build.VERSION.SDK_INT<= Build.VERSION_CODES.GINGERBREAD_MR1 || (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH && ViewConfiguration.get(this).hasPermanentMenuKey()) ;
    }
	/**
	 * Helper to update the real screen dimensions - values in pixels
	 */
	public static void getScreenDimensions() {

        getActualScreenDimensions();
	}

	
	/**
	 * Helper to return the screen density
	 * @return
	 */
	public static float getScreenDensity() {
		return(BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Caclulate the maximum height and width available for the content gallery
	 */
	
	public void calcMaxHeight() {
		// For example a 1280 pixel tall screen with a 96 pixel bar leaves 1184 pixels.
		maxHeight = actualScreenHeight - STATUS_BAR_HEIGHT ;
		maxWidth = actualScreenWidth;
	}



	/**
	 * Takes one-based indices. For a single-segment feature the interactive views sit in the
	 * layout inside the segment's scroll view; otherwise directly in the segment layout, which is
	 * searched instead.
	 */
	public void removeSegmentViews(int featureIndex, int segmentIndex) {
		int fi = featureIndex-1;
		int si = segmentIndex-1;
		RelativeLayout rl ;
		if (fi>=0) {
			DirectionalViewPager v =  (DirectionalViewPager)view.getViewAtPosition(fi);
			int numsegs = getNumSegmentsForFeatureIndex(fi);
			if (numsegs == 1) {
				rl = (RelativeLayout)(v.getViewAtPosition(si));
				if (rl != null) {
					ScrollView sv = (ScrollView)rl.getChildAt(0);
					if (sv != null) {
						RelativeLayout crl = (RelativeLayout)(sv.getChildAt(0));
						findAndClearViews(crl);
					}
				}
			} else {
				rl = (RelativeLayout)(v.getViewAtPosition(si));
				findAndClearViews(rl);
			}
		}
	}



    /**
     * Position is zero-based. The old feature is cleaned and rewound before lastfeature changes,
     * since both use its index; then the new document, layers and interactive views are loaded.
     */
    public void featureChanged(int position, int segment) {
        if (position != lastfeature) {


            cleanUpOldView(lastfeature, -1);

            readerManager.currentPage = position+1;
            readerManager.currentSegment = segment;
            setScrollerToTop(lastfeature);
            readerManager.refreshCurrentDoc();
            readerManager.resetSegmentLayers();
            readerManager.resetSegmentOverlays();
            readerManager.resetSegmentAnimationPaths();
            finalizePageDisplay(NO);

            autoLoadOverlaysForCurrentSegment();
            loadOverlaysForCurrentSegment();
            autoLoadAnimationPathsForCurrentSegment();
            loadAnimationPathsForCurrentSegment();

            lastfeature = position ;
            lastsegment =-1;
        }
    }

    /**
     * Scrolls a single-segment feature back to the top, or returns a multi-segment feature to its
     * first segment.
     */
    protected void setScrollerToTop(int position) {

        DirectionalViewPager v = (DirectionalViewPager) view.getViewAtPosition(position);
        if (v != null) {
            int numsegs = getNumSegmentsForFeatureIndex(position);

            if (numsegs == 1) {
                RelativeLayout rl = (RelativeLayout) (v.getViewAtPosition(0));
                if (rl != null && rl.getChildCount()>0 &&
                        (rl.getChildAt(0).getClass() == ScrollView.class || rl.getChildAt(0).getClass() == LockableScrollview.class)
                        ) {
                    ScrollView sv = (ScrollView) rl.getChildAt(0);
                    if (sv != null && sv.getClass() == ScrollView.class ||  sv.getClass() == LockableScrollview.class) {
                        sv.scrollTo(0, 0);
                    }
                }
            }else{
                v.setCurrentItem(0);
            }

        }

    }


    /**
     * Position is zero-based. The old segment is cleaned and its interactive views removed while
     * readerManager still holds the old page and segment; only then is the new segment loaded.
     */
    public void segmentChanged(int position) {
        if (position != lastsegment) {

            cleanUpOldView(lastfeature, lastsegment);

            removeSegmentViews(readerManager.currentPage,readerManager.currentSegment);

            readerManager.currentSegment = position+1;
            readerManager.refreshCurrentDoc();
            readerManager.resetSegmentLayers();
            readerManager.resetSegmentOverlays();
            readerManager.resetSegmentAnimationPaths();
            finalizePageDisplay(NO);
            autoLoadOverlaysForCurrentSegment();
            loadOverlaysForCurrentSegment();
            autoLoadAnimationPathsForCurrentSegment();
            loadAnimationPathsForCurrentSegment();
            lastsegment = position ;

        }
    }


	
	/**
	 * Hook called after each page size calculation.
	 */
	public void onPageSizeCalculated() // Overridden for extra steps if required
	{
		
	}
	
	/**
	 * Builds the layout for a zero-based feature and segment. Pinch positions load left and right
	 * images; other pages prefer Android-specific images, falling back to the standard segment
	 * image, and for the page saved at rotation the image of the active layer. The first normal
	 * build schedules the interactive views, and a refreshed segment posts SetSegmentRunnable to
	 * jump to it.
	 */
	public RelativeLayout getRelativeLayoutForFeature(int featureindex, int segmentindex, Boolean refreshSegment)
	{
		if (bookmarkmenu != null)
		{
			BaseBookmarkViewController.hidemenu();
		}
		// loadsAfter hides the page at first so a full-screen video can play before it.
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
    	// Read by calculateScaledPageSize when the web view is sized below.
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
    		
    		// rotatedPage is one-based and featureindex zero-based, hence the plus one.
    		if  (rotatedPage == featureindex+1)
    		{
        		boolean hasAndroidContent = false;
        		// Android-specific images apply only when no layer is active; otherwise the
        		// layer-aware path is used.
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
    			// Animations are suppressed when an Android-specific image is shown.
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
    	if (refreshSegment == false && initialising)
    	{
    		// Cleared so overlays are scheduled only once after initialisation.
    		initialising = false;
    		forceOverlays();
    	}
    	if (refreshSegment)
    	{
    		 new Handler().postDelayed(SetSegmentRunnable, 1);
    	}
    	else
    	{
    		view.requestLayout();
    	}
    	return rl;
	}
	
	/**
	 * Resets the web views of matching built segments by loading a blank page and then their
	 * original HTML, which drops zoom and scroll; non-pinch segments also lose their interactive
	 * views. Segment -1 covers every segment of the feature; a specific one stops at the first
	 * match.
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
						// Pinch views get the initial scale back before the reload.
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
	/**
	 * Removes only the first PageInfo for the layout; breaking right after the removal keeps the
	 * for-each loop from hitting a ConcurrentModificationException.
	 */
	protected void tidyPreviousPagesList(RelativeLayout rl)
	{
		for (PageInfo page : previousPages)
		{
			if (page.Layout == rl)
			{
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
	/**
	 * Absolute path of the current segment image: the issue folder, a slash and the file name.
	 */
	public String getCurrentPagePath()
	{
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
	 * Puts a page web view into rl and records it in pageinfo and previousPages. It sizes the page
	 * (writing the shared scaling and margin statics), marks images taller than the design page as
	 * contiguous, loads HTML by pinch, landscape and HD layout, and wraps normal pages in a scroll
	 * view that only scrolls when tall. Pinch and HD pages sit in a zoomable fixed-size container
	 * instead.
	 */
	protected void addScrollViewImageToRelativeLayout(RelativeLayout rl, String fileurl_l, String fileurl_r, Boolean isPinch, int featureindex, PageInfo pageinfo, Boolean loadsAfter)
	{
		boolean file_l_exists = false;
		String no_content_html = BaseGPApplication.readTextFromResource(R.raw.pageunavailable);
		// The placeholder message sits half the page height down, in density-independent units:
		// 1184 pixels at density 2 gives 296.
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
		// These write shared statics, so the page built last decides scalingRatio and the margins
		// used by every placement.
		calculateScaledPageSize(webView);
		calculatePageMargins();
		webView.contigous = false;
		if (webView.imageInfoLeft!=null)
		{
			if (!isPinch)
			{
	            // Raw image height against the design height: a 2000 pixel tall image on a 1004
	            // portrait page is contiguous, with a scroll height of 2000 times scalingRatio.
	            if (webView.imageInfoLeft.getHeight() > getFeatureHeight())
	           {    
	        	   webView.contigous = true;
	        	   webView.contigousheight = (int) (webView.imageInfoLeft.getHeight() * scalingRatio);
	           }
			}
		}
		RelativeLayout crl = new RelativeLayout(this);
		if (isPinch) 
			crl.setLayoutParams(new RelativeLayout.LayoutParams((int) maxWidth, (int) maxHeight));
		else
			crl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams w; 
		// Tall pages get a frame as high as the scaled image plus the top margin
		if (webView.imageInfoLeft != null && webView.imageInfoLeft.getHeight() > getFeatureHeight())
			w = new RelativeLayout.LayoutParams((int) screenScaledWidth, (int) ((int) webView.imageInfoLeft.getHeight() * scalingRatio + (int)TopMargin));
		else
			w = new RelativeLayout.LayoutParams((int) screenScaledWidth, (int) screenScaledHeight);
		
		// Tall pages lose the top margin when butted to the top, and landscape pinch pages never
		// have one.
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
		// A missing left image shows the placeholder at once; the branches below load it again
		// with a base URL.
		if (webView.imageInfoLeft ==null) {
			pageinfo.HTML = no_content_html;
			webView.loadData(pageinfo.HTML, "text/html", "UTF-8");
		}
		if (isPinch && getIsLandscape())
		{
			webView.pinchenabled = true;
			// The first feature gets the image as the second argument with an empty first, so it
			// fills the second slot of the spread.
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
			// Portrait pinch pages are centred in their container.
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
			if (webView.contigous)
			{
				webView.setFocusable(false);
			}
			LockableScrollview sv = new LockableScrollview(getBaseContext());
			// Only contiguous pages scroll vertically.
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
		// Sizes from the second feature are recorded for the scrubber gallery.
		if (featureindex==1)
		{
			scrubberGalleryHeight = (int) (screenScaledHeight*0.30);
			scrubberGalleryWidth = (int) (screenScaledWidth*0.30);
		}
		
		previousPages.add(pageinfo);
		// Redraws the border bars to match the new margins.
		drawFrame(BUTT_TALL_PAGES_TO_THE_TOP, isPinch);
	}
	/**
	 * Centres the page: maxHeight 1184 and a page 1045 high give a top and bottom margin of
	 * ceil(69.5) = 70; an 800 wide page on an 800 wide screen gets no side margins.
	 */
	protected void calculatePageMargins()
	{
		TopMargin = Math.ceil((maxHeight-screenScaledHeight)/2);
		BottomMargin = TopMargin;
		LeftMargin = ((actualScreenWidth-screenScaledWidth)/2);
		RightMargin = ((actualScreenWidth-screenScaledWidth)/2);
	}
	/**
	 * Sets scalingRatio to the smaller of the width and height fits. Pinch issues fit the image
	 * itself, two side by side in landscape; others fit the design page. maxWidth 1280 and
	 * maxHeight 720 in landscape give wr 1.25 and hr 0.963, so 0.963 is kept unrounded since it is
	 * below 1 and the page is about 985 pixels wide. Callers then rely on the scaled size statics.
	 */
	protected void calculateScaledPageSize(PinchingWebView webView)
	{
		if (webView != null) {
			double wr = 0;
			double hr = 0;
			if (isPinchPageIssue)
			{
				if (webView.imageInfoLeft==null)
				{
					// Without image information the previous ratio and sizes stay in place.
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
				if (isPinchPageIssue && getIsLandscape())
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
					// then scales the page to 800x1045 after flooring, or to 768x1004 where it
					// is truncated to 1.0 below.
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
					// Ratios above 1 are floored to one decimal on screens not above the
					// high-density trigger, except for orientation 4: 1.37 becomes 1.3.
					scalingRatio = Math.floor(scalingRatio * 10);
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
			if (readerManager.issue.orientation != 4)
			{
				webView.calcInitialScale(getIsLandscape(), screenScaledWidth,screenScaledHeight);
			}
			else
			{
				// Orientation 4 pages always start at scale 1.
				PinchingWebView.initialScale = 1;
			}
			onPageSizeCalculated();
		}
		
	}
	/**
	 * Sizes the four border bars around the page from the margins. Top and bottom bars are hidden
	 * for tall or pinch pages; the bottom bar sits at maxHeight less its height, and both side
	 * bars take the left margin width.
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
	    bp.topMargin = (int) (maxHeight-BottomMargin);
	    
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)LeftMargin, (int)actualScreenHeight);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int)LeftMargin, (int)actualScreenHeight);
	    rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	    
	    t.setLayoutParams(tp);
	    b.setLayoutParams(bp);
	    l.setLayoutParams(lp);
	    r.setLayoutParams(rp);
	}



    /**
     * Empty hook for subclasses.
     */
    protected void showAddCategoryDialog() {

    };

	//-------------------------------------------------------------------------------------------------------------
	//	finalizePageDisplay - Place the interactive views for the current segment, reusing the existing ones
	//							after a rotation.
	//-------------------------------------------------------------------------------------------------------------
	public void finalizePageDisplay(Boolean fromRotation) {

        // Reader statistics track the document of each finalised page.
        if(BaseGPApplication.readerStats != null && readerManager.currentDoc != null && readerManager.currentDoc.l_document != null)
			BaseGPApplication.readerStats.changePage(readerManager.currentDoc.l_document);

        urlView.askedIfweWantToWatchYouTube = false;

		ArrayList<slideShowView> salvage_slide_show_views= null;
		ArrayList<videoView> salvage_video_views= null;
		ArrayList<audioView> salvage_audio_views= null;
        ArrayList<urlView> salvage_web_views = null;
        ArrayList<contentScrollerView> salvage_content_scroller_views = null;
		ArrayList<widgetView> salvage_widget_views = null;
		ArrayList<revealView> salvage_reveal_views = null;

		//Remove Views from view and clear lists for the next go-round, OR Keep the views because we are going
		//to try to SALVAGE them and just make sure that they are "visible".
		if(!fromRotation)
			this.cleanUpInteractiveElements();
		else
		{
			// From a rotation the current views are kept as salvage; the fresh lists below then
			// only hold what is placed again.
			salvage_slide_show_views= slideShowViews;
			salvage_video_views		= videoViews;
			salvage_audio_views		= audioViews;
			salvage_web_views		= urlViews;
			salvage_content_scroller_views = contentScrollerViews;
			salvage_widget_views	= widgetViews;
			salvage_reveal_views	= revealViews;
		}
		this.slideShowViews = new ArrayList<slideShowView>();
		this.videoViews		= new ArrayList<videoView>();
		this.audioViews		= new ArrayList<audioView>();
		this.urlViews		= new ArrayList<urlView>();
		this.contentScrollerViews = new ArrayList<contentScrollerView>();
		this.widgetViews	= new ArrayList<widgetView>();
		this.revealViews	= new ArrayList<revealView>();

		// Find interactive elements for segment
		RelativeLayout currentSegmentView = this.findCurrentSegmentView();

        // findCurrentSegmentView returns the inner layout whose first child is the page web view.
        if(currentSegmentView != null && currentSegmentView.getChildAt(0).getClass() == PinchingWebView.class)
            currentWebView = (PinchingWebView) currentSegmentView.getChildAt(0);

		stackAction currLayer				 = readerManager.findCurrentActionForSegment(readerManager.currentSegment,false);
		stackAction currSubLayer			 = readerManager.findCurrentActionForSegment(readerManager.currentSegment,true);
		// A layer counts as active only when its name is non-empty.
		Boolean otherLayerActive = false;
		Boolean otherSubLayerActive = false;

		if(currLayer != null && currLayer.layerName.length() > 0) otherLayerActive = true;
        if(currSubLayer != null && currSubLayer.layerName.length() > 0) otherSubLayerActive = true;

		ArrayList<GPTabletAction> tabletActions = readerManager.getSlideShowsURLSAndVideos();
		if((tabletActions != null) && (tabletActions.size() != 0)) {
			String placedActionLayer;
			Boolean doLayerPlacement;
			Boolean othersAreActive;
			for (GPTabletAction ta : tabletActions) {
				for (GPTabletActionPlacement pl : ta.tabletActionPlacementList) {
					// Placements for the other orientation are skipped.
					if(getIsLandscape() ? !pl.isLandscape : pl.isLandscape) continue;
					if(pl.segment == readerManager.currentSegment) {

						//populate layer and sublayer flags
						placedActionLayer = pl.layername;
						doLayerPlacement  = false;
						othersAreActive   = false;

						if((placedActionLayer != null) && (placedActionLayer.length() > 0)									   ) doLayerPlacement=true;

						// a placement on a layer is only shown while that layer or sublayer is the active one
						if(doLayerPlacement) {

							// A placement on a layer shows only while that layer or sub-layer is
							// active. On the active layer it is skipped when the sub-layer hides
							// other content, and otherwise counts the sub-layer as another active
							// layer; on the active sub-layer nothing else counts as active.
							if (otherLayerActive && currLayer.layerName.equals(placedActionLayer)							   ) { doLayerPlacement=false; if(currSubLayer != null && currSubLayer.hideOtherContentWhenActive) continue; else othersAreActive = otherSubLayerActive;
							}

							if (doLayerPlacement && otherSubLayerActive && currSubLayer.layerName.equals(placedActionLayer)) { doLayerPlacement=false;
							}

							if(doLayerPlacement) continue;
						}
						else if(currLayer != null && currLayer.hideOtherContentWhenActive || currSubLayer != null && currSubLayer.hideOtherContentWhenActive) continue;
						else othersAreActive = otherLayerActive;

						// Each action type is matched by exact class, so one action builds at most
						// one view per placement.
						if(ta.getClass().equals(slideshowAction.class)) {
							slideshowAction sa = (slideshowAction) ta;
							if(!(othersAreActive && sa.hideWhenOtherLayersActive)){
								// Salvaged views are matched by action id, reattached with
								// REMOVE_OLD_VIEW and taken off the salvage list so they survive
								// the removal pass below.
								slideShowView view = this.findSalvagedSlideShow(salvage_slide_show_views,pl);
								if(view == null) {
									view = new slideShowView(this, sa, this, pl);
									this.AddViewToSegment(currentSegmentView, view, pl, KEEP_OLD_VIEW);
									this.AddPageControl(currentSegmentView, view, pl, sa);
									slideShowViews.add(view);
									this.addToCleanUpList(view);
								}else{
									this.AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
									slideShowViews.add(view);
									this.addToCleanUpList(view);
									if(salvage_slide_show_views != null)
										salvage_slide_show_views.remove(view);
								}

							}
						}

						if(ta.getClass().equals(contentScrollerAction.class)) {
							contentScrollerAction csa = (contentScrollerAction) ta;
							if(!(othersAreActive && csa.hideWhenOtherLayersActive)){
                                contentScrollerView view = this.findSalvagedContentScrollerView(salvage_content_scroller_views, pl);
                                String orientation;
                                if (this.getIsLandscape()) {
                                    orientation = "L";
                                } else
                                    orientation = "P";

                                String suffix;
                                if (csa.transparentBackground)
                                    suffix = ".png";
                                else
                                    suffix = ".jpg";

                                String fileName = "d" + csa.docID + "-s" + readerManager.currentSegment + "-" + orientation + "-" + csa.layerName + suffix;
                                String highResFileName = "d" + csa.docID + "-s" + readerManager.currentSegment + "-" + orientation + "-" + csa.layerName + "@2x" + suffix;

                                if (view == null) {
                                    view = new contentScrollerView(this, csa, this, pl, scalingRatio);
                                    this.AddViewToSegment(currentSegmentView, view, pl, KEEP_OLD_VIEW);
                                    this.AddPageControl(currentSegmentView, view, pl, csa);
                                    view.loadScrollerImage(readerManager.issue._getIssueFolder(), fileName, highResFileName, csa.invertScrollPosition);

                                    contentScrollerViews.add(view);
                                    this.addToCleanUpList(view);
                                } else {

                                    view.loadScrollerImage(readerManager.issue._getIssueFolder(), fileName, highResFileName, csa.invertScrollPosition);
                                    this.AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
                                    contentScrollerViews.add(view);
                                    this.addToCleanUpList(view);
                                    if (salvage_content_scroller_views != null)
                                        salvage_content_scroller_views.remove(view);
                                }
                            }
						}

						if (ta.getClass().equals(videoAction.class)) {
							videoAction va = (videoAction) ta;
							// Play-once videos that have already played are not placed again.
							if(!(othersAreActive && va.hideWhenOtherLayersActive) && !(va.playOnlyOnce && va.hasPlayed)){
								videoView view = this.findSalvagedVideoView(salvage_video_views, pl);
								if(view == null) {
									view = new videoView(this, va, this, pl);
									this.AddViewToSegment(currentSegmentView, view, pl, KEEP_OLD_VIEW);
									videoViews.add(view);
									// Full-screen videos take over the screen; others play inside
									// their placement.
									if(va.isFullScreen)
										view.getFullScreen();
									else
										view.showVideoInPlacement();
									this.addToCleanUpList(view);
									view.initMovie(readerManager.issue._getPicturesFolder());
								}else{
									// A salvaged view takes the current placement before it is
									// reattached, since the layout uses the placement's
									// coordinates.
									view.placement = pl;
									this.AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
									videoViews.add(view);
									view.initMovie(readerManager.issue._getPicturesFolder());
									this.addToCleanUpList(view);
									if(salvage_video_views != null)
										salvage_video_views.remove(view);
								}
							}
						}

						else if (ta.getClass().equals(audioAction.class)) {
							audioAction aa = (audioAction) ta;

							// Audio is hidden whenever another layer is active, whatever its hide
							// flag, and play-once audio that has played is skipped.
							if(!(othersAreActive) && !(aa.playOnlyOnce && aa.hasPlayed)){
								audioView view = this.findSalvagedAudioView(salvage_audio_views, pl);
								if(view == null) {

									view = new audioView(this, aa, this, pl);
									this.AddViewToSegment(currentSegmentView, view, pl, KEEP_OLD_VIEW);
									audioViews.add(view);
									this.addToCleanUpList(view);
									view.initAudio(readerManager.issue._getPicturesFolder());
								}else{
									view.placement = pl;
									this.AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
									audioViews.add(view);
									view.initAudio(readerManager.issue._getPicturesFolder());
									this.addToCleanUpList(view);
									if(salvage_audio_views != null)
										salvage_audio_views.remove(view);
								}
							}
						}


						if (ta.getClass().equals(urlAction.class)) {
							urlAction ua = (urlAction) ta;
							if(!(othersAreActive && ua.hideWhenOtherLayersActive)){
								urlView view = this.findSalvagedURLView(salvage_web_views,pl);
								if(view == null) {
									view = new urlView(this, ua, this, pl);
									this.AddViewToSegment(currentSegmentView, view, pl, KEEP_OLD_VIEW);
									view.init();
									urlViews.add(view);
									this.addToCleanUpList(view);
								}else{
									this.AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
									urlViews.add(view);
									this.addToCleanUpList(view);
									if(salvage_web_views != null)
										salvage_web_views.remove(view);
								}
							}
						}

						if (ta.getClass().equals(revealAction.class)) {
							revealAction ua = (revealAction) ta;
							// Reveal views have no hide check and are always placed.
							revealView view = this.findSalvagedRevealView(salvage_reveal_views,pl);
							if(view == null) {
								view = new revealView(this, ua, this, pl);
								this.AddViewToSegment(currentSegmentView, view, pl, KEEP_OLD_VIEW);
								view.init();
								revealViews.add(view);
								this.addToCleanUpList(view);
							}else{
								this.AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
								revealViews.add(view);
								this.addToCleanUpList(view);
								if(salvage_reveal_views != null)
									salvage_reveal_views.remove(view);
							}
						}


						if (ta.getClass().equals(widgetAction.class)) {
							widgetAction wa = (widgetAction) ta;
							if(!(othersAreActive && wa.hideWhenOtherLayersActive)){
								widgetView view = this.findSalvagedWidgetView(salvage_widget_views,pl);
								if(view == null) {

									// Widgets get scalingRatio for their contents.
									view = new widgetView(this, wa, this, pl, scalingRatio);
									this.AddViewToSegment(currentSegmentView, view, pl, KEEP_OLD_VIEW);
									widgetViews.add(view);
									this.addToCleanUpList(view);
									view.startTheWidget(readerManager.issue._getIssueFolder());
								}else{
									this.AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
									widgetViews.add(view);
									view.startTheWidget(readerManager.issue._getIssueFolder());
									this.addToCleanUpList(view);
									if(salvage_widget_views != null)
										salvage_widget_views.remove(view);
								}
							}
						}
					}
				}
			}
		}

		//REMOVE any elements that were NOT reused...  i.e. never were added back in above (like if placements of elements are contingent on layers current actions, etc)
		if(salvage_slide_show_views != null)
			for(slideShowView walkView : salvage_slide_show_views) {
				// Salvaged views not reused are taken off the clean-up list and detached; video
				// and audio are stopped first.
				this.removeFomCleanUpList(walkView);
				ViewGroup pg = ((ViewGroup) (walkView).getParent());
				if (pg != null)
					pg.removeView(walkView);
			}

		if(salvage_video_views != null)
			for(videoView walkView : salvage_video_views) {
				walkView.stopMovie();
				this.removeFomCleanUpList(walkView);
				ViewGroup pg = ((ViewGroup) (walkView).getParent());
				if (pg != null)
					pg.removeView(walkView);
			}

		if(salvage_audio_views != null)
			for(audioView walkView : salvage_audio_views) {
				walkView.stopMovie();
				this.removeFomCleanUpList(walkView);
				ViewGroup pg = ((ViewGroup) (walkView).getParent());
				if (pg != null)
					pg.removeView(walkView);
			}

		if(salvage_web_views != null)
			for(urlView walkView : salvage_web_views) {
				this.removeFomCleanUpList(walkView);
				ViewGroup pg = ((ViewGroup) (walkView).getParent());
				if (pg != null)
					pg.removeView(walkView);
			}

		if(salvage_content_scroller_views != null)
			for(contentScrollerView walkView : salvage_content_scroller_views) {
				walkView.removeAllViews();
				this.removeFomCleanUpList(walkView);
				ViewGroup pg = ((ViewGroup) (walkView).getParent());
				if (pg != null)
					pg.removeView(walkView);
			}


		if(salvage_widget_views != null)
			for(widgetView walkView : salvage_widget_views) {
				this.removeFomCleanUpList(walkView);
				ViewGroup pg = ((ViewGroup) (walkView).getParent());
				if (pg != null)
					pg.removeView(walkView);
			}

		if(salvage_reveal_views != null)
			for(revealView walkView : salvage_reveal_views) {
				this.removeFomCleanUpList(walkView);
				ViewGroup pg = ((ViewGroup) (walkView).getParent());
				if (pg != null)
					pg.removeView(walkView);
			}

		// Analytics and the PageChanged hook run last, after the views are settled.
		logPageChangeAnalytics();

		PageChanged();

	}

	/**
	 * Empty hook run after each finalisation.
	 */
	public void PageChanged()
	{

	}

	/**
	 * Places a view at its placement scaled by scalingRatio plus the web view padding. Placement
	 * 100, 200, 300 x 150 at ratio 1.25 with padding 10 and 20 gives a 375 x 187 view at 135, 270.
	 * Exceptions are logged and swallowed, leaving the view unattached.
	 */
	public void AddViewToSegment(RelativeLayout currentSegmentView, BaseView view, GPTabletActionPlacement pl, Boolean remove) {

		try {

			view.placement = pl;

			if(remove)
			{
				ViewGroup pg = ((ViewGroup) (view).getParent());
				if (pg != null)
					pg.removeView(view);
			}

			// Set trigger size and location to placement coordinates
			RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int)(view.placement.width * scalingRatio), (int) (view.placement.height * scalingRatio));
			sp.leftMargin = (int) ((int) (view.placement.x * scalingRatio) + PinchingWebView.padLeft);

			double padTop = PinchingWebView.padTop;
			// Butted tall pages have no top margin, so the top padding is dropped.
			if(BasePageViewController.isTallPageButtedToTheTop())
				padTop = 0d;

			sp.topMargin = (int) ((int) (view.placement.y * scalingRatio) + padTop);

			currentSegmentView.addView(view, sp);

		} catch(Exception ex) {
			Helper.oppLog(Log.DEBUG, TAG, ex.toString());
		}
	}


	//-------------------------------------------------------------------------------------------------------------
	//	AddPageControl - Add a Page Control - valid for free slide shows and slide shows on rails.
	//-------------------------------------------------------------------------------------------------------------

	public void AddPageControl(RelativeLayout currentSegmentView, slideShowView view, GPTabletActionPlacement pl, slideshowAction sa) {

		// Type 0 means no page control; otherwise the control is built over the segment and linked
		// to the slide show.
		if (sa.pageControlType != 0) {

			view.setId(getResources().getInteger(R.integer.PAGE_CONTROL_ID));	// Associate slide show and page control

			PageControlView p = new PageControlView(this);
			p.init(sa.pageControlType, currentSegmentView, view, pl, sa);
			view.pageControl = p;	// Track page control in slide show
		}
	}

    public void AddPageControl(RelativeLayout currentSegmentView, contentScrollerView view, GPTabletActionPlacement pl, contentScrollerAction sa) {

        // The same as the slide show version, for content scrollers.
        if (sa.pageControlType != 0) {

            view.setId(getResources().getInteger(R.integer.PAGE_CONTROL_ID));	// Associate content scroller and page control

            PageControlView p = new PageControlView(this);
            p.init(sa.pageControlType, currentSegmentView, view, pl, sa);
            view.pageControl = p;	// Track page control in content scroller
        }
    }

	//Keep track of views that we might want to remove when paging to other pages
	//and when staying on the same page during rotation.
	public void addToCleanUpList(View view){
		// contains is a linear search, which keeps the list free of duplicates.
		if(!cleanUpList.contains(view))
			cleanUpList.add(view);
	}
	public void removeFomCleanUpList(View view){
		if(cleanUpList.contains(view))
			cleanUpList.remove(view);
	}

	/**
	 * Walks children from last to first so removals do not shift the indices still to visit. It
	 * descends only into plain LinearLayout and RelativeLayout, by exact class, and removes the
	 * children clearViews recognises.
	 */
	public void findAndClearViews(ViewGroup v){
		if(v != null) {
			int count = v.getChildCount();

			for (int i = count - 1; i > -1; i--) {

				View v0 = (View) v.getChildAt(i);

				if(v0.getClass() == LinearLayout.class || v0.getClass() == RelativeLayout.class)
					findAndClearViews((ViewGroup) v0);
				else{
					if(clearViews(v0)){
						//remove view from view
						View oldview = v.getChildAt(i);

						if(oldview != null){
							v.removeViewAt(i);
						}
					}
				}
			}
		}
	}

	/**
	 * Stops and unlists a view by exact class and returns true when the caller should remove it.
	 * Overlay and animation views are only taken off their own lists, since they are never on the
	 * clean-up list; other classes return false and stay.
	 */
	public Boolean clearViews(View view){

		if(view.getClass() == contentScrollerView.class) {

            contentScrollerView csv = (contentScrollerView) view;
			contentScrollerViews.remove(view);
			this.removeFomCleanUpList(view);
            csv.removeAllViews();
            return true;
        }
		else if(view.getClass() == videoView.class) {

			videoView vv = ((videoView) view);
			vv.stopMovie();
			videoViews.remove(view);
			this.removeFomCleanUpList(view);
			return true;
		}
		else if(view.getClass() == audioView.class) {

			audioView vv = ((audioView) view);
			vv.stopMovie();
			audioViews.remove(view);
			this.removeFomCleanUpList(view);
			return true;
		}
		else if(view.getClass() == overlayView.class){
			((overlayView) view).killAnimation();
			overlayViews.remove(view);
			return true;
		}
		else if(view.getClass() == animationView.class){
			((animationView) view).killAnimation();
			animationViews.remove(view);
			return true;
		}
		else if(view.getClass() == widgetView.class){
			widgetViews.remove(view);
			this.removeFomCleanUpList(view);
			return true;
		}
		else if(view.getClass() == slideShowView.class){
			slideShowViews.remove(view);
			this.removeFomCleanUpList(view);
			return true;
		}
		else if(view.getClass() == urlView.class){
			urlViews.remove(view);
			this.removeFomCleanUpList(view);
			return true;
		}
		else if(view.getClass() == revealView.class){
			revealViews.remove(view);
			this.removeFomCleanUpList(view);
			return true;
		}
		return false;
	}

	/**
	 * Clears the interactive views of the inner layout and drops the PageInfo of both layouts.
	 */
	public void destroySegmentViews(RelativeLayout crl, RelativeLayout rl){
		findAndClearViews(crl);
		tidyPreviousPagesList(crl);
		tidyPreviousPagesList(rl);
	}

	/**
	 * First removes recognised views from the current segment, then stops and detaches the rest of
	 * the clean-up list by class; web link views load a blank page first. The list is emptied at
	 * the end.
	 */
	public void cleanUpInteractiveElements() {

		//Find current segment for removing non-cached elements from layout
		RelativeLayout currentSegmentView = this.findCurrentSegmentView();

		this.clearObjectsFromView(currentSegmentView);

		//now let's loop through our lists of launch action objects and clean up each type.
		for(View v : this.cleanUpList){

			if(v.getClass().equals(videoView.class)){
				videoView vid = (videoView) v;
				vid.stopMovie();

				ViewGroup pg = ((ViewGroup) (v).getParent());
				if (pg != null)
					pg.removeView(v);
			}

			if(v.getClass().equals(urlView.class)){
				urlView vid = (urlView) v;

				//blank the web view before it is dropped
				WebView webview = ((WebView) vid.webView);
				if(webview!=null) webview.loadUrl("about:blank");

				ViewGroup pg = ((ViewGroup) (v).getParent());
				if (pg != null)
					pg.removeView(v);
			}

			if(v.getClass().equals(audioView.class)){
				audioView vid = (audioView) v;
				vid.stopMovie();

				ViewGroup pg = ((ViewGroup) (v).getParent());
				if (pg != null)
					pg.removeView(v);
			}

			if(v.getClass().equals(slideShowView.class)){
				ViewGroup pg = ((ViewGroup) (v).getParent());
				if (pg != null)
					pg.removeView(v);
			}

			if(v.getClass().equals(contentScrollerView.class)){
				ViewGroup pg = ((ViewGroup) (v).getParent());
				if (pg != null)
					pg.removeView(v);
			}

			if(v.getClass().equals(widgetView.class)){
				ViewGroup pg = ((ViewGroup) (v).getParent());
				if (pg != null)
					pg.removeView(v);
			}
		}

		//empty the clean-up list.
		this.cleanUpList.clear();
	}


	
	/**
	 * Acts only when there is more than the page web view; index 0 is still visited, but
	 * clearViews returns false for the web view, so it stays.
	 */
	public void clearObjectsFromView(RelativeLayout rl){

		if(rl != null)
		{
			int numChildren = rl.getChildCount(); 
			if(numChildren > 1)
			{
				// walk backwards so removals don't shift the remaining indices
				for(int i = numChildren-1; i > -1; i--)
				{
					View childview = rl.getChildAt(i);
					if(clearViews(childview))
					{
						rl.removeView(childview);
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns the first salvaged view whose placement has the same action id, or null for a null
	 * list or no match.
	 */
	protected slideShowView findSalvagedSlideShow(ArrayList<slideShowView> arrayList, GPTabletActionPlacement pl)
	{
		if(arrayList != null)
		{
			for(slideShowView s : arrayList)
			{
				if(s.placement.tabletActionID.equals(pl.tabletActionID))
					return s;
			}
		return null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Same search for video views.
	 */
	protected videoView findSalvagedVideoShow(ArrayList<videoView> arrayList, GPTabletActionPlacement pl)
	{
		if(arrayList != null)
		{
			for(videoView v : arrayList)
			{
				if(v.placement.tabletActionID.equals(pl.tabletActionID))
					return v;
			}
		return null;
		}
		else
		{
			return null;
		}
	}
	

	/**
	 * Same search for content scroller views.
	 */
	protected contentScrollerView findSalvagedContentScrollerView(ArrayList<contentScrollerView> arrayList, GPTabletActionPlacement pl)
	{
		if(arrayList != null)
		{
			for(contentScrollerView v : arrayList)
			{
				if(v.placement.tabletActionID.equals(pl.tabletActionID))
					return v;
			}
		return null;
		}
		else
		{
			return null;
		}
	}
	

	/**
	 * Same search for web link views.
	 */
	protected urlView findSalvagedURLView(ArrayList<urlView> arrayList, GPTabletActionPlacement pl)
	{
		if(arrayList != null)
		{
			for(urlView v : arrayList)
			{
				if(v.placement.tabletActionID.equals(pl.tabletActionID))
					return v;
			}
		return null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Same search for widget views.
	 */
	protected widgetView findSalvagedWidgetView(ArrayList<widgetView> arrayList, GPTabletActionPlacement pl)
	{
		if(arrayList != null)
		{
			for(widgetView v : arrayList)
			{
				if(v.placement.tabletActionID.equals(pl.tabletActionID))
					return v;
			}
		return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Same search for video views; finalizePageDisplay uses this one.
	 */
	public videoView findSalvagedVideoView(ArrayList<videoView> arrayList, GPTabletActionPlacement pl)
	{
		if(arrayList != null)
		{
			for(videoView v : arrayList)
			{
				if(v.placement.tabletActionID.equals(pl.tabletActionID))
					return v;
			}
		return null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Same search for audio views.
	 */
	public audioView findSalvagedAudioView(ArrayList<audioView> arrayList, GPTabletActionPlacement pl) 
	{
		if(arrayList != null)
		{
			for(audioView v : arrayList)
			{
				if(v.placement.tabletActionID.equals(pl.tabletActionID))
					return v;
			}
		return null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Same search for reveal views.
	 */
	public revealView findSalvagedRevealView(ArrayList<revealView> arrayList, GPTabletActionPlacement pl) 
	{
		if(arrayList != null)
		{
			for(revealView v : arrayList)
			{
				if(v.placement.tabletActionID.equals(pl.tabletActionID))
					return v;
			}
		return null;
		}
		else
		{
			return null;
		}
	}
	
	public int getMenuBarHeight()
	{
		LinearLayout ll = this.getLinearLayout(R.id.menubar);

		// Measured height, 0 until the bar has been laid out.
		return ll.getMeasuredHeight();

	}
	
	/**
	 * Turns a screen tap into page coordinates and hands it to handleTap. During a refresh, or
	 * when it ends a pinch, the tap is swallowed. The web view padding is subtracted, taps at or
	 * below the menu bar top toggle the bar, taps outside an open scrubber close it,
	 * single-segment pages add their scroll offset, and pinch pages are rescaled into image
	 * coordinates with the side of the spread recorded.
	 */
	public boolean tapped(int xPosition, int yPosition)
	{
		if(inRefresh)
			return true;

		LinearLayout ll = this.getLinearLayout(R.id.menubar);

		if(bookmarkmenu != null)
		{
			if(BaseBookmarkViewController.showing && BaseBookmarkDlg.IsShowing())
			{
				BaseBookmarkViewController.hidemenu();
			}
		}

		if(currentWebView != null)
		{
			if(currentWebView.pinching)
			{
				currentWebView.pinching = false;
				return true;
			}
		}

		Point location = new Point(xPosition, yPosition);

		if(!readerManager.currentDoc.isPinch)
		{
			location.x -= PinchingWebView.padLeft;

			if(!isTallPageButtedToTheTop())
				location.y -= PinchingWebView.padTop;
		}

		Boolean isLHS = YES;

		RelativeLayout imageRelativeLayout = null;

		// The raw y is compared, before any padding is taken off.
		if(yPosition >= ll.getTop())
		{
			if(!menuBarShow)
				menuBarShow = true;
			else
				menuBarShow = false;

			toggleMenuBar(NO);
		}
		//if the click is outside the content scroller
		else if(indexScrollerShow && (yPosition < scrubber.getTop() || yPosition > ll.getTop()))
		{
			autohideMenuBarCancelled = true;
			HideContentScroller();
			HideMenuBar();
		}

		// Only single-segment pages, pinch pages included, are looked up here, so the pinch branch
		// below has its layout.
		if(getNumSegmentsForFeatureIndex(readerManager.currentPage-1) == 1)
		{
			imageRelativeLayout = findCurrentSegmentView();

			if(imageRelativeLayout == null)
				return false;

			if(imageRelativeLayout.getParent() == null)
				return false;//abort mission!


			if(imageRelativeLayout.getParent().getClass() == ScrollView.class || imageRelativeLayout.getParent().getClass() == LockableScrollview.class)
			{
				ScrollView sv = (ScrollView)imageRelativeLayout.getParent();


				if(sv == null)
					return false;//abort mission!
				//adjust touch for scroll position

				location.x += sv.getScrollX(); 
				location.y += sv.getScrollY();

			}
		}

		if(readerManager.currentDoc.isPinch)
		{
			PinchingWebView webview = null;
			if(imageRelativeLayout.getChildAt(0).getClass() == PinchingWebView.class)
			{
				webview = (PinchingWebView) imageRelativeLayout.getChildAt(0);
			}

			// Combined zoom: getScale 1.5 with initialScale 0.5 gives 1.5, so a translated x of
			// 450 becomes 300 and then 600 at density 2.
			double newscale = webview.getScale() *  PinchingWebView.initialScale * 2;

			{
				double padAdjustX = PinchingWebView.padLeft * webview.getScale();
				double padAdjustY = PinchingWebView.padTop;

				location.x -= padAdjustX;
				location.y -= padAdjustY;

				Point translated_location = new Point(location.x + webview.scrollBarLeftPos,  location.y + webview.scrollBarTopPos);

				Point scaled_location = new Point((int) (translated_location.x/newscale),(int) ( translated_location.y/newscale));

				scaled_location.x *= getScreenDensity();
				scaled_location.y *= getScreenDensity();

				location = scaled_location;

				// In landscape the right half of the spread is a separate page, so its x is
				// shifted back by half the image width.
				if(this.getIsLandscape() && scaled_location.x <=  (webview.getWidth()/2))
				{
					isLHS = YES;
				}
				else if(this.getIsLandscape() && scaled_location.x >  (webview.getWidth()/2))
				{
					isLHS = NO;
					location.x = (int) (scaled_location.x - ((double)webview.imageInfoLeft.getWidth()/2.0));
				}
			}
		}

		return handleTap(location, isLHS);

	}
	
	/**
	 * Returns true when the sub-layer, the layer or the base page handled the tap, checked in that
	 * order.
	 */
	public boolean handleTap(Point scrolled_location, Boolean LHS)
	{
		stackAction currLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, NO);
		stackAction currSubLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, YES);
		
		boolean currLayerModal = false;
		boolean currSubLayerModal = false;

		if(currLayer != null)
		{
			if(currLayer.isModal == true)
				currLayerModal = true;
		}
			
		if(currSubLayer != null)
		{
			if(currSubLayer.isModal == true)
				currSubLayerModal = true;
		}
			
		/*
		The way this logic works is that the 3 layers of actions are considered 
		in this way: first check the sublayer; only check the layer if the sublayer 
		isn't modal; only check the base layer if neither of the layers are modal.
		*/
		
		//sublayer action is in front, check it first
		if(currSubLayer != null)
		{
			if(handleInteractiveContentTap(scrolled_location, LHS, currSubLayer))
				return true;
		}
		
		//the layer is next highest (in between the sublayer and base layer), check it second
		if(currLayer != null)
		{
			//if the sublayer is modal, dont check the layer in the middle
			if(!currSubLayerModal)
			{
				if(handleInteractiveContentTap(scrolled_location, LHS, currLayer))
					return true;
			}
		}
		
		//the base layer is the last to be checked, but only if the sublayer and layer arent modal
		if(!currLayerModal && !currSubLayerModal)
		{
			//this checks the base layer
			if(handleInteractiveContentTap(scrolled_location, LHS, null))
				return true;
		}

		return false;
	}
	
	/**
	 * Tries each kind of hit in turn and stops at the first: a layer change (reloading the image
	 * and views), a page jump, a bookmark, an overlay, an animation path, a web link, a product,
	 * then a social action.
	 */
	public boolean handleInteractiveContentTap(Point scrolled_location, Boolean LHS, stackAction activeLayer)
	{
		if(readerManager.checkStackTapped(scrolled_location, this.getIsLandscape(),  activeLayer, scalingRatio, scalingRatio) == true)
		{
			playFadeAnimation(BaseGPApplication.getReaderManager().segmentDisplayEffect);

			if(shouldFinaliseForLayerChange())
				finalizePageDisplay(false);	
			else
				logPageChangeAnalytics();

			autoLoadOverlaysForCurrentSegment();
			loadOverlaysForCurrentSegment();
			autoLoadAnimationPathsForCurrentSegment();
			loadAnimationPathsForCurrentSegment();

			return true;

		}

		double sc = scalingRatio;
		// Pinch coordinates are already in image units, so the later checks use a scale of 1; the
		// stack check always uses scalingRatio.
		if(readerManager.currentDoc.isPinch)
			sc = 1;

		if(readerManager.checkJumpAction(scrolled_location, this.getIsLandscape(),  activeLayer, sc, sc, LHS) == true)
		{
			jumpToAction();

			return true;
		}

		if(readerManager.checkBookMarkAction(scrolled_location, this.getIsLandscape(),  activeLayer, sc, sc) == true)
		{
			// A category dialog is requested by broadcast when configured; otherwise the bookmark
			// dialog opens.
			if(BaseGPApplication.SHOW_CATEGORY_CHOICE_DLG_ON_ACTION == true)
				MessageHelper.sendShowCategoryDialogMessagePageView();
			else
				showBookmarkDlg();

			return true;
		}


		if(readerManager.checkOverlayTapped(scrolled_location, this.getIsLandscape(),  activeLayer, sc, sc) == true)
		{
			loadOverlaysForCurrentSegment();
			
			return true;
		}
		
		if(readerManager.checkAnimationPathTapped(scrolled_location, this.getIsLandscape(),  activeLayer, sc, sc) == true)
		{
			loadAnimationPathsForCurrentSegment();

			return true;
		}

		if(readerManager.checkUrlAction(scrolled_location, this.getIsLandscape(),  activeLayer, sc, sc, LHS, this))
		{
			return true;
		}


		if(readerManager.checkProductAction(scrolled_location, this.getIsLandscape(),  activeLayer, sc, sc, LHS, this))
		{
			return true;
		}

		if(readerManager.checkSocialMediaAction(scrolled_location, this.getIsLandscape(),  activeLayer, sc, sc, LHS))
		{
			return true;
		}

		return false;

	}

	/**
	 * Hook for subclasses to take over web link actions; returning false here lets the default
	 * handling run.
	 */
	public boolean OverrideHandleURLAction(urlAction ua, GPTabletActionPlacement pl)
	{
		return false;
	}

	//every transition style currently just reloads the segment image
	public void playFadeAnimation(int transition)
	{

		switch (transition) {

		case 1:
			reloadImageForCurrentSegment(false);
			break;

		default: 
			reloadImageForCurrentSegment(false);
			break;

		}
	
	}
	
	/**
	 * Reloads the current segment's image, preferring the path with the last argument true. Only
	 * the file name after the last slash is kept, so the image is loaded relative to the issue
	 * folder. The tall flag is refreshed from the image height, and the web cache is cleared when
	 * asked.
	 */
	public void reloadImageForCurrentSegment(boolean clearCache)
	{
		String root= "file:///" + readerManager.issue._getIssueFolder()+ "/";

		PinchingWebView webv = findCurrentSegmentImageView();

		if(webv != null)
		{	
			
			if(clearCache)
				webv.clearCache(true);
			
			String filepath;

			filepath = readerManager.getPageImagePath(this.getIsLandscape(), readerManager.currentSegment, true);

			Boolean fileExists = FileUtilities.fileExistsAndIsNotZeroBytes(filepath, true);

			if(!fileExists)
				filepath = readerManager.getPageImagePath(this.getIsLandscape(), readerManager.currentSegment, false);

			// "/data/issue/p1.jpg" splits to "p1.jpg".
			String split[] = filepath.split("/");
			String filename = split[split.length-1];
			
			webv.imageInfoLeft = PinchingWebView.getImageSize(readerManager.issue._getIssueFolder(), filename);

			if(webv.imageInfoLeft != null)
			{
				if(!readerManager.currentDoc.isPinch && webv.imageInfoLeft.getHeight() > getFeatureHeight())
				{
					webv.contigous = true;
				}
				else
				{
					webv.contigous = false;
				}
			}

			// orientation 4 is the HD pinch layout
			webv.loadDataWithBaseURL(root, readerManager.issue.orientation == 4 ? webv.buildHTMLStringHDPinchPagePage(filename): webv.buildHTMLStringPage(filename), "text/html", "UTF-8", null);
		}
	}
	
	/**
	 * Handles both the outer segment layout (scroll view, inner layout, web view) and the inner
	 * layout whose first child is the web view.
	 */
	public PinchingWebView findCurrentSegmentImageView()
	{
		PinchingWebView iv = null;

		RelativeLayout rl = findCurrentSegmentView();

		if(rl != null)
		{

			if(rl.getChildAt(0).getClass() == ScrollView.class || rl.getChildAt(0).getClass() == LockableScrollview.class)
			{
				ScrollView sv = (ScrollView)rl.getChildAt(0);
				RelativeLayout crl = (RelativeLayout) sv.getChildAt(0);
				iv = (PinchingWebView) crl.getChildAt(0);

			}
			else if(rl.getChildAt(0).getClass() == PinchingWebView.class)
			{
				iv = (PinchingWebView)rl.getChildAt(0);
			}
		}

		return iv;
	}
	
	protected void logPageChangeAnalytics()
	{
		if (BaseGPApplication.getReaderManager().issue.ua_number != null && !BaseGPApplication.getReaderManager().issue.ua_number.equals(""))
		{
            String currLayerName = "";
            boolean currLayerHasName = false;

            stackAction currLayer = BaseGPApplication.getReaderManager().findCurrentActionForSegment(BaseGPApplication.getReaderManager().currentSegment, Boolean.FALSE);
            stackAction currSubLayer = BaseGPApplication.getReaderManager().findCurrentActionForSegment(BaseGPApplication.getReaderManager().currentSegment, Boolean.TRUE);
			try
			{
                currLayerHasName = (currLayer != null && currLayer.layerName.length()>0) ? true : false;
                Boolean otherLayerActive = currLayerHasName;
                currLayerName = currLayerHasName ? String.format("/%s", currLayer.layerName) : "";


                boolean otherSubLayerActive = (currSubLayer != null && currSubLayer.layerName.length()>0) ? true : false;
                String currSubLayerName = otherSubLayerActive ? String.format("/%s", currSubLayer.layerName): "";

                String issueName = BaseGPApplication.getReaderManager().issue.getName();
                int index_start = issueName.indexOf(" - iPad");

                if(index_start!=-1)
                {
                    issueName = issueName.substring(0,index_start);
                }
                String pagePath = String.format("/pageview/%s/p%d/s%d/%s/%s", issueName, BaseGPApplication.getReaderManager().currentPage, BaseGPApplication.getReaderManager().currentSegment, BaseGPApplication.getReaderManager().currentDoc.l_document.getDocName(),(this.getIsLandscape())?"landscape":"portrait");
                if(otherLayerActive)
                {
                    pagePath += currLayerName;
                }
                if(otherSubLayerActive)
                {
                    pagePath += currSubLayerName;
                }
				GMGoogleAnalytics.pageChangeAnalytics(pagePath);

			}
			catch(NullPointerException ne)
			{
				Helper.oppLog(6, "logPageChangeAnalytics", "null pointer exception");
			}
		}
		
	}
	
	/**
	 * Returns the inner layout holding the current page web view, cached while page and segment
	 * stay the same. On a miss the key is updated and the pagers searched; a missing view or one
	 * not exactly a RelativeLayout returns null, leaving a null cache so the next call looks
	 * again.
	 */
	public RelativeLayout findCurrentSegmentView()
	{
		RelativeLayout rl = null;
		
		// reuse the cached layout while page and segment are unchanged
		if(readerManager.currentPage == CurrentSegmentViewPage && readerManager.currentSegment == CurrentSegmentViewSegment && CurrentSegmentViewRelativeLayout != null)
		{
			rl = CurrentSegmentViewRelativeLayout;
		
		}
		else 
		{
			CurrentSegmentViewSegment = readerManager.currentSegment;
			CurrentSegmentViewPage = readerManager.currentPage;
			CurrentSegmentViewRelativeLayout = null;
			
			DirectionalViewPager segmentViewPager = (DirectionalViewPager) view.getViewAtPosition(this.readerManager.currentPage - 1);

			if(segmentViewPager!= null)
			{
				View v = segmentViewPager.getViewAtPosition(this.readerManager.currentSegment - 1);

				if ( v == null || v.getClass() != RelativeLayout.class)
				{
					return null;
				}

				RelativeLayout orl = (RelativeLayout) segmentViewPager.getViewAtPosition(this.readerManager.currentSegment - 1);

				ViewGroup sv = (ViewGroup) orl.getChildAt(0);


				if (sv != null)
				{
					CurrentSegmentViewRelativeLayout = (RelativeLayout) sv.getChildAt( 0 );
				}
			}
			rl = CurrentSegmentViewRelativeLayout;
		}
		
		return rl;
	}
	
	
	/**
	 * True when any placement of an interactive action type on the current segment and orientation
	 * is on a layer or hides when other layers are active, so a layer change needs a full
	 * finalise; otherwise only analytics are logged.
	 */
	public boolean shouldFinaliseForLayerChange()
	{
		ArrayList<GPTabletAction> slideShows = readerManager.getSlideShowsURLSAndVideos();

		if(slideShows != null && slideShows.size() != 0)
		{

			for(GPTabletAction ta : slideShows)
			{

				if(ta.getClass().equals(slideshowAction.class) || ta.getClass().equals(videoAction.class) || ta.getClass().equals(audioAction.class) ||  ta.getClass().equals(urlAction.class) ||
						ta.getClass().equals(contentScrollerAction.class) || ta.getClass().equals(overlayAction.class) || ta.getClass().equals(animationAction.class)  || ta.getClass().equals(revealAction.class) || ta.getClass().equals(widgetAction.class))
				{

					for(GPTabletActionPlacement pl : ta.tabletActionPlacementList)

					{
						// only placements on the current segment in the current orientation matter
						if(pl.isLandscape == this.getIsLandscape() && pl.segment == readerManager.currentSegment)
						{

							String placedActionlayer = pl.layername;

							if(placedActionlayer != null && !placedActionlayer.equals(""))
							{
								return true;
							}

							if(ta.getClass().equals(slideshowAction.class))
							{
								slideshowAction a = (slideshowAction) ta;

								if(a.hideWhenOtherLayersActive)
								{
									return true;
								}

							}

							if(ta.getClass().equals(videoAction.class))
							{
								videoAction a = (videoAction) ta;

								if(a.hideWhenOtherLayersActive)
								{
									return true;
								}
							}

							if(ta.getClass().equals(audioAction.class))
							{
								audioAction a = (audioAction) ta;

								if(a.hideWhenOtherLayersActive)
								{
									return true;
								}
							}

							if(ta.getClass().equals(urlAction.class))
							{
								urlAction a = (urlAction) ta;

								if(a.hideWhenOtherLayersActive)
								{
									return true;
								}
							}
							if(ta.getClass().equals(contentScrollerAction.class))
							{
								contentScrollerAction a = (contentScrollerAction) ta;

								if(a.hideWhenOtherLayersActive)
								{
									return true;
								}
							}

							if(ta.getClass().equals(overlayAction.class))
							{
								overlayAction a = (overlayAction) ta;

								if(a.hideWhenOtherLayersActive)
								{
									return true;
								}
							}

							if(ta.getClass().equals(animationAction.class))
							{
								animationAction a = (animationAction) ta;

								if(a.hideWhenOtherLayersActive)
								{
									return true;
								}
							}

							if(ta.getClass().equals(revealAction.class))
							{
								revealAction a = (revealAction) ta;

								if(a.hideWhenOtherLayersActive)
								{
									return true;
								}
							}

							if(ta.getClass().equals(widgetAction.class))
							{
								widgetAction a = (widgetAction) ta;

								if(a.hideWhenOtherLayersActive)
								{
									return true;
								}
							}

						}
					}

				}

			}
		}


		return false;
	}



    public static boolean isTallPageButtedToTheTop()
    {
        // True only with the setting on and the current page web view tall.
        return BUTT_TALL_PAGES_TO_THE_TOP && currentWebView != null && currentWebView.contigous;
    }

    /**
     * Auto-play overlays follow the sub-layer when one exists, otherwise the layer, which may be
     * null.
     */
    public void autoLoadOverlaysForCurrentSegment()
    {
        stackAction currAction = readerManager.findCurrentActionForSegment(readerManager.currentSegment,YES);
        if(currAction == null)
        {
            currAction = readerManager.findCurrentActionForSegment(readerManager.currentSegment,false);
        }
        readerManager.loadAutoPlayOverlays(getIsLandscape(),currAction);
    }

    public void autoLoadAnimationPathsForCurrentSegment()
    {
        stackAction currAction = readerManager.findCurrentActionForSegment(readerManager.currentSegment,YES);
        if(currAction == null)
        {
            currAction = readerManager.findCurrentActionForSegment(readerManager.currentSegment,false);
        }
        readerManager.loadAutoPlayAnimationPaths(getIsLandscape(),currAction);
    }

    /**
     * Shows the overlays valid for the current layer state, using the same layer rules as
     * finalizePageDisplay. Overlays no longer valid are stopped and their wrappers removed, valid
     * ones keep running, and new placements get a wrapper sized 2000 times scalingRatio (2500 at
     * ratio 1.25), or the scroll height plus top margin on a tall page.
     */
    public void loadOverlaysForCurrentSegment()
    {
        ArrayList<overlayAction> a_oA = readerManager.findActiveOverlaysForSegment(readerManager.currentSegment);
        ArrayList<overlayView> a_oV = new ArrayList<overlayView>();
        ArrayList<GPTabletActionPlacement> a_oAP = new ArrayList<GPTabletActionPlacement>();
        ArrayList<GPTabletActionPlacement> a_oAPnew = new ArrayList<GPTabletActionPlacement>();

        stackAction currLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment,NO);
        stackAction currSubLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment,YES);
        Boolean isLayerActive = ((currLayer == null) || (currLayer.layerName.length() <= 0))?NO:YES;
        Boolean isSubLayerActive = ((currSubLayer == null) || (currSubLayer.layerName.length() <= 0))?NO:YES;
        if(a_oA!= null) {
            for (overlayAction walkA_oA : a_oA) {
                for (GPTabletActionPlacement pl : walkA_oA.tabletActionPlacementList) {
                    if (pl.isLandscape == getIsLandscape() && pl.segment == readerManager.currentSegment) {
                        String aL = pl.layername;
                        Boolean hideSelf = NO;
                        if ((aL != null) && (aL.length() > 0)) {
                            Boolean shouldSkip = YES;
                            if (isLayerActive && currLayer.layerName.equals(aL)) {
                                shouldSkip = NO;
                                if ((currSubLayer != null) && (currSubLayer.hideOtherContentWhenActive)) {
                                    continue;
                                }
                                hideSelf = isSubLayerActive;
                            }
                            if(shouldSkip && isSubLayerActive && currSubLayer.layerName.equals(aL))
                            {
                                shouldSkip = false;
                            }
                            if(shouldSkip){continue;}
                        } else// it is local to the segment
                        {
                            if (((currLayer != null) && (currLayer.hideOtherContentWhenActive))
                                    || ((currSubLayer != null) && (currSubLayer.hideOtherContentWhenActive))) {
                                continue;
                            }
                            hideSelf = isLayerActive;
                        }

                        if (hideSelf) //if layer is active and hide others is true
                        {
                            if (walkA_oA.hideWhenOtherLayersActive) {
                                continue;
                            }
                        }
                        a_oAP.add(pl);
                    }

                }
            }
        }

        if(overlayViews != null) { //hide overlays that needs hiding
            for (overlayView walkA_oV : overlayViews) {
                // Overlays are stopped before the list is split, so none keeps animating once
                // dropped.
                if (!a_oAP.contains(walkA_oV.placement)) {
                    walkA_oV.killAnimation();
                }
            }
            //from now on only animate what is alive
            for (overlayView walkA_oV : overlayViews) {
                if (a_oAP.contains(walkA_oV.placement)) {
                    a_oV.add(walkA_oV);
                    a_oAPnew.add(walkA_oV.placement);
                } else {

                    RelativeLayout rl = (RelativeLayout) walkA_oV.getParent();
                    if (rl != null) {
                        LinearLayout ll = (LinearLayout) rl.getParent();
                        if (ll != null) {
                            RelativeLayout containerView = (RelativeLayout) ll.getParent();
                            if (containerView != null) {
                                // An overlay sits in a RelativeLayout inside a LinearLayout added
                                // to the segment view; the whole wrapper is removed.
                                rl.removeAllViews();
                                ll.removeAllViews();
                                containerView.removeView(ll);
                            }
                        }
                    }
                }
            }
        }

        RelativeLayout currentImageView = findCurrentSegmentView();
        PinchingWebView vw = null;
        if(currentImageView != null) {
            if ((currentImageView.getChildCount() > 0) && (currentImageView.getChildAt(0).getClass() == PinchingWebView.class)) {
                vw = (PinchingWebView) currentImageView.getChildAt(0);
            }
            for (GPTabletActionPlacement walkA_oAP : a_oAP) {
                //if not already animating it
                if (!a_oAPnew.contains(walkA_oAP)) {
                    for (overlayAction walkA_oA : a_oA) {
                        if (walkA_oA.tabletActionPlacementList.contains(walkA_oAP)) {
                            LinearLayout ll = new LinearLayout(this);
                            ll.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            RelativeLayout rl = new RelativeLayout(this);
                            if (vw.contigous == NO) {
                                rl.setLayoutParams(new ViewGroup.LayoutParams((int) (2000.0 * scalingRatio), (int) ((2000.0 * scalingRatio))));
                            } else {
                                rl.setLayoutParams(new ViewGroup.LayoutParams((int) (2000.0 * scalingRatio), (int) ((vw.contigousheight + TopMargin))));
                            }
                            ll.addView(rl);
                            currentImageView.addView(ll);
                            overlayView overlayview = new overlayView(this, walkA_oA, this, walkA_oAP);
                            rl.addView(overlayview);
                            a_oV.add(overlayview);
                            // Animation starts only when the overlay image was found.
                            if (overlayview.OverlayImageInfo != null) {
                                overlayview.animateoverlay();
                            }
                        }
                    }
                }
            }
        }

        // The new list holds only live overlays, kept and new.
        overlayViews = a_oV;
    }

    /**
     * Shows the animation paths valid for the current layer state, following the same rules and
     * wrappers as loadOverlaysForCurrentSegment.
     */
    public void loadAnimationPathsForCurrentSegment()
    {
        ArrayList<animationAction> a_oA = readerManager.findActiveAnimationPathsForSegment(readerManager.currentSegment);
        ArrayList<animationView> a_oV = new ArrayList<animationView>();
        ArrayList<GPTabletActionPlacement> a_oAP = new ArrayList<GPTabletActionPlacement>();
        ArrayList<GPTabletActionPlacement> a_oAPnew = new ArrayList<GPTabletActionPlacement>();

        stackAction currLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment,NO);
        stackAction currSubLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment,YES);
        Boolean isLayerActive = ((currLayer == null) || (currLayer.layerName.length() <= 0))?NO:YES;
        Boolean isSubLayerActive = ((currSubLayer == null) || (currSubLayer.layerName.length() <= 0))?NO:YES;
        if(a_oA!= null) {
            for (animationAction walkA_oA : a_oA) {
                for (GPTabletActionPlacement pl : walkA_oA.tabletActionPlacementList) {
                    if (pl.isLandscape == getIsLandscape() && pl.segment == readerManager.currentSegment) {
                        String aL = pl.layername;
                        Boolean hideSelf = NO;
                        if ((aL != null) && (aL.length() > 0)) {
                            Boolean shouldSkip = YES;
                            if (isLayerActive && currLayer.layerName.equals(aL)) {
                                shouldSkip = NO;
                                if ((currSubLayer != null) && (currSubLayer.hideOtherContentWhenActive)) {
                                    continue;
                                }
                                hideSelf = isSubLayerActive;
                            }
                            if(shouldSkip && isSubLayerActive && currSubLayer.layerName.equals(aL))
                            {
                                shouldSkip = false;
                            }
                            if(shouldSkip){continue;}
                        } else// it is local to the segment
                        {
                            if (((currLayer != null) && (currLayer.hideOtherContentWhenActive))
                                    || ((currSubLayer != null) && (currSubLayer.hideOtherContentWhenActive))) {
                                continue;
                            }
                            hideSelf = isLayerActive;
                        }

                        if (hideSelf) //if layer is active and hide others is true
                        {
                            if (walkA_oA.hideWhenOtherLayersActive) {
                                continue;
                            }
                        }
                        a_oAP.add(pl);
                    }

                }
            }
        }

        if(animationViews != null) { //hide animation paths that need hiding
            for (animationView walkA_oV : animationViews) {
                // Paths no longer valid are stopped before the list is split.
                if (!a_oAP.contains(walkA_oV.placement)) {
                    walkA_oV.killAnimation();
                }
            }
            //from now on only animate what is alive
            for (animationView walkA_oV : animationViews) {
                if (a_oAP.contains(walkA_oV.placement)) {
                    a_oV.add(walkA_oV);
                    a_oAPnew.add(walkA_oV.placement);
                } else {

                    RelativeLayout rl = (RelativeLayout) walkA_oV.getParent();
                    if (rl != null) {
                        LinearLayout ll = (LinearLayout) rl.getParent();
                        if (ll != null) {
                            RelativeLayout containerView = (RelativeLayout) ll.getParent();
                            if (containerView != null) {
                                rl.removeAllViews();
                                ll.removeAllViews();
                                containerView.removeView(ll);
                            }
                        }
                    }
                }
            }
        }

        RelativeLayout currentImageView = findCurrentSegmentView();
        PinchingWebView vw = null;
        if(currentImageView != null) {
            if ((currentImageView.getChildCount() > 0) && (currentImageView.getChildAt(0).getClass() == PinchingWebView.class)) {
                vw = (PinchingWebView) currentImageView.getChildAt(0);
            }
            for (GPTabletActionPlacement walkA_oAP : a_oAP) {
                //if not already animating it
                if (!a_oAPnew.contains(walkA_oAP)) {
                    for (animationAction walkA_oA : a_oA) {
                        if (walkA_oA.tabletActionPlacementList.contains(walkA_oAP)) {
                            LinearLayout ll = new LinearLayout(this);
                            ll.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            RelativeLayout rl = new RelativeLayout(this);
                            if (vw.contigous == NO) {
                                rl.setLayoutParams(new ViewGroup.LayoutParams((int) (2000.0 * scalingRatio), (int) ((2000.0 * scalingRatio))));
                            } else {
                                rl.setLayoutParams(new ViewGroup.LayoutParams((int) (2000.0 * scalingRatio), (int) ((vw.contigousheight + TopMargin))));
                            }
                            ll.addView(rl);
                            currentImageView.addView(ll);
                            animationView animview = new animationView(this, walkA_oA, this, walkA_oAP);
                            rl.addView(animview);
                            a_oV.add(animview);
                            // Playback starts only when the path image was found.
                            if (animview.AnimationPathImageInfo != null) {
                                animview.playAnimations();
                            }
                        }
                    }
                }
            }
        }

        animationViews = a_oV;
    }

    /**
     * Stops and detaches every overlay and empties the list; the emptied wrapper layouts stay in
     * the segment view.
     */
    public void killOverlays()
    {
        if (overlayViews != null) {
            for (overlayView walkA_oV : overlayViews) {
                walkA_oV.killAnimation();
                RelativeLayout rl = (RelativeLayout) walkA_oV.getParent();
                if (rl != null) {
                    rl.removeView(walkA_oV);
                    rl.removeAllViews();
                }
            }
            overlayViews.clear();
        }
    }

    /**
     * Stops and detaches every animation path and empties the list, leaving the wrappers as
     * killOverlays does.
     */
    public void killAnimationPaths()
    {
        if (animationViews != null) {
            for (animationView walkA_oV : animationViews) {
                walkA_oV.killAnimation();
                RelativeLayout rl = (RelativeLayout) walkA_oV.getParent();
                if (rl != null) {
                    rl.removeView(walkA_oV);
                    rl.removeAllViews();
                }
            }
            animationViews.clear();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Views and animations are torn down before the activity finishes.
        clearTheDecks();
        returnToStoreView();
    }

    // stops all overlays and animations and destroys every segment item of every page
    protected void clearTheDecks()
    {
        killOverlays();
        killAnimationPaths();
        LinearLayout basePageControllerWrapper = (LinearLayout) findViewById(R.id.viewContainer);
        if (basePageControllerWrapper != null) {
            // The container is emptied, then every segment item of every feature is destroyed
            // through its adapter.
            basePageControllerWrapper.removeAllViews();
            int numItems = view.getNumMItems();
            for (int i = 0; i < numItems; i++) {
                DirectionalViewPager pager = (DirectionalViewPager) view.getNthMItemObject(i);
                MySegmentAdapter adapter = (MySegmentAdapter) pager.getAdapter();
                int numSegments = pager.getNumMItems();
                for (int s = 0; s < numSegments; s++) {
                    adapter.destroyItem((View) pager, pager.getNthMItemPosition(s), pager.getNthMItemObject(s));
                }
            }
        }
    }

    /**
     * True when the action has a placement on the segment and orientation whose layer matches: a
     * named placement needs a layer with the same name ignoring case ("Map" matches "map"), an
     * unnamed one needs no layer.
     */
    public boolean actionHasPlacement(GPTabletAction ta, stackAction layer, int segNo, boolean landscape)
    {
        for (GPTabletActionPlacement tp : ta.tabletActionPlacementList) {
            if (tp.segment != segNo || tp.isLandscape != landscape) {
                continue;
            }
            String placementLayer = tp.layername;
            boolean layerMatches;
            if (placementLayer != null && placementLayer.length() > 0) {
                layerMatches = layer != null && layer.layerName.equalsIgnoreCase(placementLayer);
            } else {
                // a placement without a layer only matches when no layer is given
                layerMatches = layer == null;
            }
            if (layerMatches) {
                return Constants.YES;
            }
        }
        return Constants.NO;
    }

    @Override
    public void onScrollChanged(IObservableScrollView scrollView, int x, int y, int oldx, int oldy)
    {
        // Records that the scrubber moved, when, and which entry is at the left edge: x 1000 with
        // entries 192 wide and a 20 pixel gap gives entry 4.
        ScrubberIsMoving = true;
        ScrubberStartTime = System.currentTimeMillis();
        ScrubberCurrentPos = (int) (x / (ScrubberEntry.width + SCRUBBERGAP));
    }

    /**
     * Exposed to the scrubber page under the name "JSInterface".
     */
    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void scrubberClicked(final int page,final int seg) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int pageIndex = 0;

                    GPPagePosition pp = readerManager.portraitPagePositions.pagePositionAtIndex(page);
                    if(pp!= null)
                    {
                        pageIndex = readerManager.currentPagePositions.findPageIndexForDocument(pp.l_document,pp.l_startSegment);
                    }
                    readerManager.currentPage = pageIndex+1;
                    readerManager.currentSegment = seg;
                    readerManager.scrollToSegment = seg;
                    jumpToAction();
                    HideContentScroller();

                }
            });
        }

    }

    // Builds the wash-line scrubber entries on a background thread, then renders the scrubber.
    public class NewScrubberBuildTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shown while building and cancelled when the task ends either way.
         */
        Toast toast = null;
        /**
         * Filled on the worker thread and copied to the shared list only in onPostExecute, so the
         * UI thread never sees a half-built list.
         */
        private final ArrayList<WashingLineScrubberEntry> builtEntries = new ArrayList<WashingLineScrubberEntry>();

        /**
         * Runs on the UI thread before execute: clears the shared entries and flags and registers
         * this task as the latest, superseding any earlier build.
         */
        public NewScrubberBuildTask() {
            toast = Toast.makeText(BasePageViewController.this, "building...", Toast.LENGTH_SHORT);
            toast.show();
            washinglinescrubberentries.clear();
            scrubberbuildtaskcompleted = NO;
            scrubberbuildtaskisrunning = YES;
            latestScrubberBuildTask = this;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Thumbnails are built for portrait unless the issue does not support it.
            Boolean isLandscape = false;
            if (!readerManager.issue.supportsOrientation(isLandscape))
                isLandscape = true;
            int pageNum = 0;
            // The flag is cleared at the end of the first pass unless a newer build has started.
            // Either way the body runs at most once.
            // Clearing the flag before the loop starts skips the build. Clearing it mid-pass
            // (onCancelled) does not stop the pass.
            while (scrubberbuildtaskisrunning) {

                // For each position the left document and then the right one each add an entry
                // with their first three segments; pageNum counts documents, so a two-document
                // position advances it by two.
                for (int placementIndex = 0; placementIndex < readerManager.currentPagePositions.pageCount; placementIndex++) {
                    GPPagePosition pp = readerManager.currentPagePositions.pagePositionAtIndex(placementIndex);
                    if (pp.l_document != null) {
                        pageNum++;
                        ScrubberEntry a = buildNewScrubberItem(isLandscape, pp.l_document, false, pp, 1, pageNum);
                        ScrubberEntry b = buildNewScrubberItem(isLandscape, pp.l_document, false, pp, 2, pageNum);
                        ScrubberEntry c = buildNewScrubberItem(isLandscape, pp.l_document, false, pp, 3, pageNum);
                        // Entries are collected on the worker thread and handed to the shared
                        // list in onPostExecute, on the UI thread.
                        builtEntries.add(new WashingLineScrubberEntry(a, b, c));
                    }
                    if (pp.r_document != null) {
                        pageNum++;
                        ScrubberEntry a = buildNewScrubberItem(isLandscape, pp.r_document, true, pp, 1, pageNum);
                        ScrubberEntry b = buildNewScrubberItem(isLandscape, pp.r_document, true, pp, 2, pageNum);
                        ScrubberEntry c = buildNewScrubberItem(isLandscape, pp.r_document, true, pp, 3, pageNum);
                        builtEntries.add(new WashingLineScrubberEntry(a, b, c));
                    }
                }

                // A newer build has started, so this one stops without touching the running flag,
                // which the newer task owns.
                if (latestScrubberBuildTask != this)
                    break;
                scrubberbuildtaskisrunning = NO;
            }
            return null;
        }

        @Override
        protected void onCancelled()
        {
            // The running flag is cleared so the contents button can start a new build.
            toast.cancel();
            scrubberbuildtaskisrunning = NO;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            toast.cancel();
            // Superseded builds drop their entries; only the latest installs them, marks
            // completion and renders.
            if (latestScrubberBuildTask != this)
                return;
            washinglinescrubberentries.addAll(builtEntries);
            scrubberbuildtaskisrunning = NO;
            scrubberbuildtaskcompleted = YES;
            renderScrubber();
        }
    }
}
