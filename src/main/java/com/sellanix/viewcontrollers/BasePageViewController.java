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

/**
 * Activity that shows the pages. Most layout and scrubber sizing state is held in static fields,
 * so every instance shares it.
 */
public class BasePageViewController extends FragmentActivity implements ScrollViewListener {
	// global flag telling whether the page view is currently showing
	public static boolean BasePageviewcontrollershowing = false;
	
	public static int PAGEWIDTH_PORTRAIT = 768;
	
	public static int PAGEHEIGHT_PORTRAIT = 1004;
	
	public static int PAGEWIDTH_LANDSCAPE = 1024;
	
	public static int PAGEHEIGHT_LANDSCAPE = 748;
	
	public static PinchingWebView currentWebView = null;
  public static String TAG = "com.sellanix.viewcontrollers.BasePageViewController";
  public static Boolean REMOVE_OLD_VIEW = true;
  public static Boolean KEEP_OLD_VIEW = false;
  public static Boolean YES = true;
  public static Boolean NO = false;
	public static Boolean FROM_ROTATION = true;
	public static Boolean NOT_FROM_ROTATION = false;
  public static final boolean SCRUBBER_OPEN = true;
  public static final boolean SCRUBBER_CLOSED = false;
  public int lastfeature =0;
  public int lastsegment=0;
    protected static double scrubber_width = 0;
    public static Boolean bartimercomplete = false;
   public static boolean BUTT_TALL_PAGES_TO_THE_TOP=false;
    
    public static double STATUS_BAR_HEIGHT=50.0f;
    public static double actualScreenWidth;
    public static double actualScreenHeight;
    public static double screenScaledWidth=0.0f;
    public static double screenScaledHeight=0.0f;
    public static double scalingRatio=1.0f;
    
    protected static Boolean menuBarShow = Boolean.valueOf(true);
    public static ArrayList<Integer> availableColours;
    protected static ArrayList<String> availableSections;
    protected ArrayList<slideShowView> slideShowViews = new ArrayList<slideShowView>();
    protected ArrayList<videoView> videoViews = new ArrayList<videoView>();
    protected ArrayList<audioView> audioViews = new ArrayList<audioView>();
    protected ArrayList<urlView> urlViews = new ArrayList<urlView>();
    protected ArrayList<contentScrollerView> contentScrollerViews = new ArrayList<contentScrollerView>();
    protected ArrayList<widgetView> widgetViews = new ArrayList<widgetView>();
    protected ArrayList<overlayView> overlayViews = new ArrayList<overlayView>();
    protected ArrayList<animationView> animationViews = new ArrayList<animationView>();
    protected ArrayList<revealView> revealViews = new ArrayList<revealView>();
    
    public ArrayList<View> cleanUpList = new ArrayList<View>();
    
    protected Button contentButton = null;
    protected Button bookmarkButton = null;
    protected Button homeButton = null;
    protected Button socialButtonBar = null;
    protected Button searchButton = null;
    protected Button refreshButton = null;
    protected Button scrapbookButton = null;
    
    public int btn_height = 0;
    public int btn_width = 0;
    
    protected String caller;
    protected boolean started = false;
    protected GPPagePosition lastPagePosition = null; 
    protected boolean initialising = false;
    public ObservableScrollView scrubber = null;
    
    protected Boolean expanded;
    protected Boolean expiredLastFinalisedViewWhileScrolling;
    protected Boolean firstTime;
    protected int lastFinalisedView_X;
    protected int lastFinalisedView_Y;
    protected float lastGridContentOffset;
    protected float lastGridScrollingContentOffset;
    protected MyFeatureAdapter myFeatureAdapter;
    protected Boolean resizingGrid;
    protected Boolean scrollingToPage;
    
    ////////////////////////////////////////////////////////
    // NEW CONTENT SCRUBBER VARIABLES                      
    //
		public static Boolean isPinchPageIssue = false;
		protected Boolean indexScrollerShow = Boolean.valueOf(false);
	boolean isAnimatingScrubber = false;
	public ArrayList<WashingLineScrubberEntry> washinglinescrubberentries = new ArrayList<WashingLineScrubberEntry> ();
	private Boolean scrubberbuildtaskcompleted = false;
	private WebView scrubberWebView;
	private View washingLineButton;
	
	public static double SCROLLSCALE_LAND = 0.33;
	public static double SCROLLSCALE_PORT = 0.25;
	/**
	 * Evaluated once when the class loads: 10 dp in pixels, for example 20 px at density 2.0. The
	 * application context must be available by then.
	 */
	public static double SCRUBBERGAP = BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density * 10;
	public static Boolean scrubberbuildtaskisrunning = false;
	public static Boolean ScrubberIsMoving = false;
	public static long ScrubberStartTime = 0L;
	public static int ScrubberCurrentPos = 0;
	public boolean SCRUBBER_STATE = false;
	public int scrubberGalleryHeight = 0;
	public int scrubberGalleryWidth = 0;
    //
    ////////////////////////////////////////////////////////
	
	final Handler scrub_bar_handler = new Handler();
	   public Handler overlaysHandler = new Handler();
	   public Timer t = new Timer();
	   public int savedRotationMode = 0;
	
	  public double maxWidth;
	  public double maxHeight;
	
	  public final Boolean SHOW_MENU_BAR = true;
	  
	  public int rotatedPage = -1;
	  
	  public ArrayList<SectionItem> sections = new ArrayList<SectionItem>();
	  
	    public static ArrayList<BookmarkItem> bookmarks  = new ArrayList<BookmarkItem>();
	    
	    public static ArrayList<BookmarkItem> pages =  new ArrayList<BookmarkItem>();
	    public static ArrayList<GPDocument> availablePages = null;
	    
	    public ReaderManager readerManager;
	  	public BaseBookmarkViewController bookmarkmenu = null;
	  	
	  	public static double GALLERY_TOTAL_WIDTH = 0.0f;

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
	  	
	  				public static String ITEM_TEXT_COLOR = "#ffffff";
	            	public static String ITEM_BACKGROUND_COLOR="#aa000000"; // background behind the text 
	            	
	            	public static String htmlTokenStart = "<img src='";
	            	public static String htmlTokenEnd = "' alt=\"alt\" />";
	            	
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
	            	public static double ITEM_HEIGHT_LAND;
	            	public static double ITEM_HEIGHT_CONT_LAND;
	            	public static double ITEM_WIDTH_CONT_LAND;
	            	
	            	public static double WIDTH_COLUMN_P; // width of a column for portrait orientation
	            	public static double MARGIN_P; // space around each item
	            	public static double ITEM_WIDTH_PORT; // full size of an item in portrait mode
	            	public static double HEIGHT_COLUMN_P; // the height of the column
	            	public static double ITEM_HEIGHT_PORT;
	            	public static double ITEM_HEIGHT_CONT_PORT;
	            	public static double ITEM_WIDTH_CONT_PORT;
	           
	            	// Margin proportions reflecting the space around a cell
	            	public static final double MARGIN_PROPORTION_L = 0.02;
	            	
	            	public static final double MARGIN_PROPORTION_P = 0.05;
	            	
	            	public static final String CAPTION_SIZE = "10";
	            	
	            	public static double ITEM_TEXT_HEIGHT_L;
	            	public static double ITEM_TEXT_WIDTH_L;
	            	
	            	public static double ITEM_TEXT_HEIGHT_P;
	            	public static double ITEM_TEXT_WIDTH_P;
	            	
	            	public static double TopMargin;
	    	        public static double RightMargin;
	    	        public static double BottomMargin;
	    	        public static double LeftMargin;

	    	        public static int SCRUBBER_CLOSED_L;
	    	    	public static int SCRUBBER_OPEN_L;
	    	    	public static int SCRUBBER_CLOSED_P;
	    	    	public static int SCRUBBER_OPEN_P;
	    	    	
	    	        public static double COVER_WIDTH_L, COVER_WIDTH_P, COVER_HEIGHT_L, COVER_HEIGHT_P,
	    	                COVER_WIDTH_CONT_L, COVER_HEIGHT_CONT_L, COVER_WIDTH_CONT_P, COVER_HEIGHT_CONT_P;
	    	        
	    	        public static final String MSG_TYPE = "android.intent.action.BasePage";
	    	        protected BroadcastReceiver mReceiver;
	    	        
	    	        public static final Boolean HIDE_MENU_BAR = false;
	    			
	  	
	   public  static MyDirectionalViewPager  view;
	   
	   public static BasePageViewController basePageViewControllerContext;
	   
	   public View contentButtonHolder;
	   public View bookmarkButtonHolder;
	   public View refreshButtonBarHolder;
	   public View homeButtonHolder;
	   public View blankButtonHolder;
	   public View socialButtonBarHolder;
	   public View searchButtonBarHolder;
	   public View scrapbookButtonHolder;
	   
	           public UUID savedkey =  null;
	           public float savedscrollx = 0.0F;
	           public float savedscrolly = 0.0F;
	           
	           public static boolean rotate = true;
	   
	           public static boolean isFirstImage = true;
	           
	           public ArrayList<PageInfo> previousPages = new ArrayList<PageInfo>();
	           
	           public Boolean autohideMenuBarCancelled = false;
	           private Boolean isUpdatingEntireIssue = false;
	           protected Boolean inRefresh = false;
	           private Boolean preRefreshLockState = false;
	           boolean savedLockStatePreConfig = false;
	           
	       	protected Runnable mOverlaysRunnable = new Runnable()
	   		{
	   			@Override
	   			public void run()
	   			{
	   				// Page display is finalised before overlays and animation paths load, and the
	   				// automatic loaders run before the others.
	   				finalizePageDisplay(YES);
	   				autoLoadOverlaysForCurrentSegment();
	   				loadOverlaysForCurrentSegment();
	   				autoLoadAnimationPathsForCurrentSegment();
	   				loadAnimationPathsForCurrentSegment();
	   			}
	   		};
	   		
	       	protected Runnable mMenuBarRunnable = new Runnable()
	   		{
	   			@Override
	   			public void run()
	   			{
	   				// The flag is read when the runnable runs, not when it is posted, so setting
	   				// autohideMenuBarCancelled after posting still stops the bar from hiding.
	   				if (!autohideMenuBarCancelled)
	   				{
	   					bartimercomplete = true;
	   					HideMenuBar();
	   				}
	   			}
	   		};
	       	
	       	protected Runnable SetSegmentRunnable = new Runnable()
	   		{
	       		
	   			@Override
	   			public void run()
	   			{
	   				
	   				// Targets the current segment with no scroll animation, so jumpToAction lands
	   				// straight on it.
	   				readerManager.scrollToSegment = readerManager.currentSegment ;
	   				readerManager.animateScroll = false;
	   				Helper.oppLog(4 , "SetScrollToBookMark", "true, SetSegmentRunnable::");
	   				MyFeatureAdapter.SetScrollToBookMark = true; //this causes the page to jump to the bookmark location inside of that page
	   				jumpToAction();
	   				// After the jump, the bookmark lock is set back to the value saved in
	   				// savedLockStatePreConfig.
	   				MyDirectionalViewPager.bookmark_locked = savedLockStatePreConfig;
	   	        
	   			}
	   		};
	   		
	  
			public LinearLayout getLinearLayout(int id) {
			    // Returns null when no view has this id. A view of another type throws
			    // ClassCastException.
			    return (LinearLayout) findViewById(id);    
			}
			
			public Button getButton(int id) {
			    return (Button) findViewById(id);    
			}
			
			public void initialiseScrubberDimensions ()
		    {
		    	// check the settings to see if the scrubber should have text labels or not
		    	if ( !BaseGPApplication.SHOW_TEXT_IN_PAGE_VIEW_SCRUBBER )
		    	{
		    		// These fields are static, so once captions are switched off the proportion
		    		// stays 0 for the rest of the process. The text heights are recomputed from
		    		// the proportion further down, so it is the zero proportion that removes the
		    		// caption band.
		    		TEXT_HEIGHT_PROPORTION = 0 ; 
		    		ITEM_TEXT_HEIGHT_L =0 ; 
		    				ITEM_TEXT_HEIGHT_P =  0 ;
		    	}	
		            double x = BaseGPApplication.getScreenWidth();
		            double y = BaseGPApplication.getScreenHeight();
		           
		            double screenWidth, screenHeight;
		            
		            // Whatever the current rotation, screenWidth ends up as the shorter side and
		            // screenHeight as the longer, so the sizes do not depend on how the device is
		            // held.
		            if (x < y) {
		                screenWidth  = x;
		                screenHeight = y;
		            } else {
		                screenWidth =  y;
		                screenHeight = x;
		            }
		         
		            // A landscape column is the long side divided by the landscape column count,
		            // and a portrait column is the short side divided by the portrait count. On an
		            // 800 x 1280 screen both come out at 160 (1280/8 and 800/5).
		            WIDTH_COLUMN_L = screenHeight/NUM_SCRUB_LAND; // width of each column e.g. screen width / number of columns
		            WIDTH_COLUMN_P = screenWidth / NUM_SCRUB_PORT; // width of each column e.g. screen width / number of columns
		            
		            // Example margins: 160 * 0.02 = 3.2 in landscape and 160 * 0.05 = 8 in
		            // portrait.
		            MARGIN_L = WIDTH_COLUMN_L * MARGIN_PROPORTION_L; // margin = 2% of width of the column
		            MARGIN_P = WIDTH_COLUMN_P * MARGIN_PROPORTION_P; // margin = 5% of width of the column
		           
		            // Page aspect ratios are height over width of the reference page sizes above,
		            // about 1.307 in portrait and 0.730 in landscape.
		            double ratioP = (double)PAGEHEIGHT_PORTRAIT/(double)PAGEWIDTH_PORTRAIT;
		            double ratioL = (double)PAGEHEIGHT_LANDSCAPE/(double)PAGEWIDTH_LANDSCAPE;
		            
		            ITEM_WIDTH_PORT = WIDTH_COLUMN_P ;
		           
		            ITEM_TEXT_HEIGHT_P = ITEM_WIDTH_PORT * TEXT_HEIGHT_PROPORTION; // height
		            ITEM_TEXT_WIDTH_P = ITEM_WIDTH_PORT ;// width
		            
		            // Item height is the page aspect at the item width plus the caption band. For
		            // a 160 wide portrait item, 160 * 1004/768 is about 209.2, and adding 160 *
		            // 0.2 = 32 gives about 241.2.
		            ITEM_HEIGHT_PORT = ITEM_WIDTH_PORT *  ratioP + ITEM_TEXT_HEIGHT_P; // height of an item
		            
		            ITEM_WIDTH_LAND = WIDTH_COLUMN_L;
		           
		            ITEM_TEXT_HEIGHT_L = ITEM_WIDTH_LAND * TEXT_HEIGHT_PROPORTION; // height
		            ITEM_TEXT_WIDTH_L = ITEM_WIDTH_LAND ;// width
		            
		            // Same rule with the landscape page aspect: 160 * 748/1024 = 116.875, plus a
		            // 32 caption, gives about 148.9.
		            ITEM_HEIGHT_LAND = ITEM_WIDTH_LAND * ratioL + ITEM_TEXT_HEIGHT_L;// height of an item
		            

		            ITEM_WIDTH_CONT_PORT = ITEM_WIDTH_PORT ;
		            // expanded view height is 3 times the regular view height
		            ITEM_HEIGHT_CONT_PORT = ITEM_HEIGHT_PORT *3; // height of an item
		            
		            ITEM_WIDTH_CONT_LAND = ITEM_WIDTH_LAND;
		           
		            // The expanded landscape height is also three times the regular one, for
		            // example 148.9 * 3, about 446.6.
		            ITEM_HEIGHT_CONT_LAND = ITEM_HEIGHT_LAND * 3;

		            // A column is as tall as an expanded item, so the expanded height sets the
		            // column height.
		            HEIGHT_COLUMN_L = ITEM_HEIGHT_CONT_LAND;
		            HEIGHT_COLUMN_P = ITEM_HEIGHT_CONT_PORT;
		            
		            // The cover is the item width minus a margin on each side. In the portrait
		            // example that is 160 - 2 * 8 = 144 wide, and 144 * 1004/768 = 188.25 high.
		            COVER_WIDTH_L = ITEM_WIDTH_LAND - MARGIN_L * 2; // the width of the cover inside the column
		            COVER_WIDTH_P = ITEM_WIDTH_PORT - MARGIN_P * 2; // the width of the cover inside the column
		            
		            COVER_HEIGHT_L = COVER_WIDTH_L * ratioL; // the height of the cover inside the column
		            COVER_HEIGHT_P = COVER_WIDTH_P * ratioP; // the height of the cover inside the column
		           
		            COVER_WIDTH_CONT_L = COVER_WIDTH_L; // for feature headers in scrubber, the width of the cover inside the column
		            COVER_WIDTH_CONT_P = COVER_WIDTH_P; // for feature headers in scrubber, the width of the cover inside the column
		            
		            // In the expanded column the cover fills everything except the caption band.
		            // With captions off it takes the whole column height.
		            COVER_HEIGHT_CONT_L = HEIGHT_COLUMN_L - ITEM_TEXT_HEIGHT_L; // for feature headers in scrubber, the height of the cover inside the column
		            COVER_HEIGHT_CONT_P = HEIGHT_COLUMN_P - ITEM_TEXT_HEIGHT_P; // for feature headers in scrubber, the height of the cover inside the column
		            
		            // These heights are stored divided by the display density, and closeScrubber
		            // and animateTheScrubberTo multiply them back. The int cast truncates, so the
		            // round trip can lose up to one density step: 241.2 / 2.0 gives 120, which
		            // becomes 240 px, not 241.
		            if ( BaseGPApplication.FORCE_SCRUBBER_TO_USE_LANDSCAPE_PARAMETERS )
		            {
		            	// With this flag set, both orientations use the landscape item heights.
		            	SCRUBBER_CLOSED_P = (int)(ITEM_HEIGHT_LAND / GraphicsHelper.GetDensity()) ;
			            SCRUBBER_OPEN_P = (int)(ITEM_HEIGHT_CONT_LAND /  GraphicsHelper.GetDensity());
			            SCRUBBER_CLOSED_L = (int)(ITEM_HEIGHT_LAND  / GraphicsHelper.GetDensity());
			            SCRUBBER_OPEN_L = (int)(ITEM_HEIGHT_CONT_LAND / GraphicsHelper.GetDensity());
		            }
		            else
		            {
		            	 SCRUBBER_CLOSED_P = (int)(ITEM_HEIGHT_PORT  / GraphicsHelper.GetDensity()) ;
				            SCRUBBER_OPEN_P = (int)(ITEM_HEIGHT_CONT_PORT / GraphicsHelper.GetDensity());
				            SCRUBBER_CLOSED_L = (int)(ITEM_HEIGHT_PORT / GraphicsHelper.GetDensity());
				            SCRUBBER_OPEN_L = (int)(ITEM_HEIGHT_CONT_LAND / GraphicsHelper.GetDensity());
		            }
		        }
			
	    	ShakeDetectActivity shakeDetectActivity;
	    	
			int shakesCount = 0;
	    	int shakesMaxTimes = 0;
	    	
	    	public android.widget.LinearLayout webBar = null;
	    	protected static WebView webBarView = null;
	    	protected static ImageView testimage = null;
	    	protected static RelativeLayout testimageview = null;
	    	
	    	protected void pauseInteractiveElements () {
	    	
	    		// Only video and audio views are paused. The other interactive lists are left as
	    		// they are.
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
	    	
	    	@Override 
	    	public void onCreate(Bundle savedInstanceState) {
	    			
	    		super.onCreate(savedInstanceState); 
	    		
	    		// The layout is set before the scrubber variables are reset.
	    		setPageLayout();
	    		
	    		resetScrubberVariables(); 
	    		
	    		/// UI 
	    		this.started = false;
	    		   shakesCount = 0;
	    		   shakesMaxTimes = 0;
	    		   // shaker 
	    		   shakeDetectActivity = new ShakeDetectActivity(this);
	    		   
	    		   shakeDetectActivity.addListener(new ShakeDetectActivityListener() {
	    		      public void shakeDetected() {
	    		    	 handleShake();   
	    		      }
	    		   });
	    		  
	    	}
	    	
		    protected void initNewContentScrubber ()
		    {
		    	// Dimensions are computed before the build task is launched, so the static sizes
		    	// are already set when it runs. scrubber must be assigned before this call.
		    	initialiseScrubberDimensions ();
				
				 scrubber.setVerticalScrollBarEnabled(false);
				 scrubber.setHorizontalScrollBarEnabled(false);
				
				 // The scrubber and its toggle button both start hidden.
				 scrubber.setVisibility(View.INVISIBLE);
			    	
			    	new NewScrubberBuildTask().execute();
			    	
			    	washingLineButton = findViewById(R.id.expandscrubber);
	        		washingLineButton.bringToFront();
	        		washingLineButton.setVisibility(View.INVISIBLE);
	        		
	        		// This toggles the scrubber open or closed on a tap
	        		washingLineButton.setOnClickListener(new View.OnClickListener() {
	        			public void onClick(View v) {
	        				
	        				// Taps are ignored while an animation runs. The state flag is flipped
	        				// before animating, so it holds the target state, not the current
	        				// height.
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
		    
		    public void closeScrubber ()
		    {
		    	// Unlike animateTheScrubberTo, this sets the closed height at once. It uses
		    	// scrubber and scrubberWebView directly, so both must already be assigned.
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
		    
		    public void animateTheScrubberTo (double endpos)
		    {
		    	double d = endpos * GraphicsHelper.GetDensity() ;

		    	isAnimatingScrubber = true;
		    	// The animation starts from the scrubber's current measured height, so it
		    	// continues from wherever the last resize left it. endpos is in density
		    	// independent units and is converted to pixels first.
		    	ValueAnimator anim = ValueAnimator.ofInt(scrubber.getMeasuredHeight(), (int)d);
		        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		            @Override
		            public void onAnimationUpdate(ValueAnimator valueAnimator) {
		                // The scrubber and its web view are resized together on every frame, so
		                // their heights never differ during the animation.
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
		            	// onAnimationEnd also runs when the animator is cancelled, so the flag is
		            	// cleared either way and taps on the toggle button are accepted again.
		            	isAnimatingScrubber = false;
		                renderScrubber();
		            }


		        });
		    }
	
}
