package com.sellanix.viewcontrollers;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.R;
import com.sellanix.actions.stackAction;
import com.sellanix.actionviews.ScrubberEntry;
import com.sellanix.actionviews.WashingLineScrubberEntry;
import com.sellanix.actionviews.audioView;
import com.sellanix.bookmark.BaseBookmarkViewController;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.shaker.ShakeDetectActivity;
import com.sellanix.views.ReaderManager;

import java.util.ArrayList;

public class BasePageViewController extends FragmentActivity  implements  ScrollViewListener  {
	
    public ScrubberEntry buildNewScrubberItem(boolean wantLandscape, GPDocument doc, boolean isRightPage, GPPagePosition pp, int seg, int pagenum)
    {
        ScrubberEntry rv = null;
        String fileurl_l;
        
        boolean lexists =false;
        Boolean theisthumbnail=false;
        // A single-segment document only yields entries for seg 0 or 1. Null means no entry for
        // this segment.
        if (doc.getNumSegments() == 1 && seg > 1)
        {
        	return null;
        }
        // A pinch uses the full segment file of the page side that was pinched. A non-pinch entry
        // always starts from the left start segment.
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
        	// Lookup order for the non-pinch image: the thumbnail with the flag true, then false,
        	// then the full segment file true, then false. The last path is used even if it does
        	// not exist. Zero-byte files count as missing.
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

        // scrubber_width is static, so every call overwrites it for all instances. Portrait at
        // scalingRatio 1: 768 * 0.25 = 192 wide and 1004 * 0.25 = 251 high.
        scrubber_width = (PAGEWIDTH_PORTRAIT * newscale);
        iheight = (int)(PAGEHEIGHT_PORTRAIT * newscale);

        if(wantLandscape)
        {
            //we want landscape mode
            newscale = SCROLLSCALE_LAND * scalingRatio;
            // Landscape at scalingRatio 1: 1024 * 0.33 = 337.92, which truncates to 337, and 748 *
            // 0.33 = 246.84, which truncates to 246.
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
        	thumb = getThumb(fileurl_l,pp.isPinch,doc,iheight,(int)scrubber_width);
        }	
        
        BitmapFactory.Options graphic = GraphicsHelper.getBitmapOptionsImageSize(readerManager.issue._getIssueFolder() +"/" + thumb);
       
        
		boolean iscontigous = false;
        if (graphic != null){
        	
            	// An image more than twice as tall as it is wide, for example 200 x 500, is
            	// treated as a contiguous strip. A 0 x 0 result means the image could not be read,
            	// so no entry is made.
            	if (graphic.outHeight > graphic.outWidth*2)
            	{

            		iscontigous= true;
            	}
            	
            	if (graphic.outHeight == 0 && graphic.outWidth == 0){
            		return null;
            	}
        	
        }
        // The HTML is sized in density-independent units. For example, 192 px at density 2 gives
        // 96.
        String html = buildHTMLStringScrubber(thumb, (int)(scrubber_width/this.getResources().getDisplayMetrics().density), (int)(iheight/getResources().getDisplayMetrics().density)) ;
       

        String title = null;
        if (pp.isPinch)
        	title = pagenum+"";
        else
        	title = doc.getDocName();
        rv = new ScrubberEntry(iscontigous,thumb, "file:///" + readerManager.issue._getIssueFolder() + "/", html, pagenum,title,(int)scrubber_width,iheight);
        
        return rv;
    }
    
    /**
     * Produces <img src='filename' alt="alt" />. The filename sits inside single quotes, so it
     * must not contain one.
     */
    public String buildImageToken(String filename)
    {
    	return htmlTokenStart + filename + htmlTokenEnd;
    }
    
    /**
     * Fills one gallery entry from a template. Missing second or third segments have their
     * placeholders blanked. The S2 and S3 text slots are always blank. String.replace swaps every
     * occurrence.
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
    		// Non-contiguous entries pick the landscape template when the filename contains "_L".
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
    
    public int getClosedState(){
		return getIsLandscape()?SCRUBBER_CLOSED_L:SCRUBBER_CLOSED_P;
	}
	
	public int getOpenState(){
		return getIsLandscape()?SCRUBBER_OPEN_L:SCRUBBER_OPEN_P;
	}
     
	 public double getScrubberEntryWidth(int position){
	    	// The width follows each entry's own filename ("_L" marks landscape), not the current
	    	// orientation.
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
	  * Turns pixels into a truncated density-independent string for the HTML. For example, 300 at
	  * density 1.5 gives "200".
	  */
	 public String densityConverted(double input){
		 return (int)(input/GraphicsHelper.GetDensity())+"";
	 }
    
    
    
    /**
     * Sizes the scrubber for its open or closed state and rebuilds the whole gallery HTML. The
     * scrubber height is stored in dp and scaled to px by density.
     */
    public void renderScrubber()
    {
        if (!SCRUBBER_STATE)
        	scrubber.getLayoutParams().height = (int)(this.getClosedState() * GraphicsHelper.GetDensity());
        else
        	scrubber.getLayoutParams().height = (int)(this.getOpenState() * GraphicsHelper.GetDensity());
        // The total is reset before summing, so repeated renders do not accumulate width.
        GALLERY_TOTAL_WIDTH = 0;

        String html = BaseGPApplication.readTextFromResource(R.raw.washing_line_newgallery);
        String galleryContent ="";
        String root = "";
        
        // Entries without s1 are skipped. The loop index is still passed as the page, so page
        // numbers match list positions.
        for (int i=0;i<washinglinescrubberentries.size();i++)
        {
            if (washinglinescrubberentries.get(i).s1 != null)
            {
            	
            	// The base URL comes from the last entry that has s1. With no such entry it stays
            	// empty.
            	root = washinglinescrubberentries.get(i).s1.root;
            	
	            String htmlentry= buildScrubberHTML(washinglinescrubberentries.get(i),i);
	
	
	            galleryContent =galleryContent+htmlentry;
	            GALLERY_TOTAL_WIDTH += getColumnWidth();
            }
        }
        
        scrubberWebView.requestLayout();
        scrubber.requestLayout();
        scrubber.bringToFront();
        
       // The web view is as wide as all columns together, which lays the gallery out in one row
       // inside the scrolling scrubber.
       scrubberWebView.getLayoutParams().width = (int)GALLERY_TOTAL_WIDTH;
       scrubberWebView.getLayoutParams().height = (int)scrubber.getLayoutParams().height;
                
       // Fully transparent ARGB, so the scrubber background shows through.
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
       // "JSInterface".
       scrubberWebView.getSettings().setJavaScriptEnabled(true);
        JavaScriptInterface JSInterface = new JavaScriptInterface(this);
        scrubberWebView.addJavascriptInterface(JSInterface, "JSInterface");
        scrubberWebView.loadDataWithBaseURL(root, html ,"text/html", "UTF-8", null);
        
        //swallow move events so the web view itself does not scroll
        scrubberWebView.setOnTouchListener(new View.OnTouchListener() {
		     public boolean onTouch(View v, MotionEvent event) {
		       // Consuming move events stops the web view from scrolling itself. Returning false
		       // for other actions lets taps through.
		       if(event.getAction() == MotionEvent.ACTION_MOVE ) {
		                  return true;
		            }
		            return false;
		      }
		    });
        
       
    }

    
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
        boolean currLayerModal = false, currSubLayerModal = false;
        // The maximum is read again at the start of each cycle, so the count runs 1..max and
        // wraps. With a max of 3 the shakes count 1, 2, 3, 1, 2. If the max is 0 or less, the
        // count never wraps.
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

        // A sub layer takes the shake first, even when it is not modal; otherwise the current
        // layer takes it, and only when neither layer is modal does the page itself (null) take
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
        // A null layer means the page itself.
        if (readerManager.checkStackShook(shakeLayer,shakesCount,getIsLandscape()))
        {
            reloadImageForCurrentSegment(false);
            playFadeAnimation(readerManager.segmentDisplayEffect);
            if (shouldFinaliseForLayerChange())
                finalizePageDisplay(Constants.NO);
            else
                logPageChangeAnalytics();
        }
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
        for (audioView audioPlayer : audioViews)
        {
            // Only audio bound to the current shake count reacts. Playing audio pauses. Paused or
            // stopped audio starts, unless it may play only once and already has.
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
        android.graphics.BitmapFactory.Options o = new BitmapFactory.Options();

        // The home drawable is decoded only to read its size in pixels. It is recycled right away
        // to free the bitmap.
        Bitmap bmp = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.home, o);

        btn_width = bmp.getWidth();

        btn_height = bmp.getHeight();
        bmp.recycle();

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
        // The lock state must be saved before ClearOldViews. It goes back to the feature adapter
        // before basicInitialisation rebuilds the pager.
        savedLockStatePreConfig = MyDirectionalViewPager.bookmark_locked;
        
    	rotatedPage = readerManager.currentPage;
    	lastPagePosition = readerManager.currentDoc;
    	// The adapter takes 0-based page and segment values, while readerManager keeps them
    	// 1-based.
    	MySegmentAdapter.setForRotate(readerManager.currentPage-1,readerManager.currentSegment-1);
    	if (BaseBookmarkViewController.showing)
    		BaseBookmarkViewController.hidemenuinstant();
        
        ClearOldViews();
        
        MyFeatureAdapter.SetScrollToBookMark = savedLockStatePreConfig;
        
        basicInitialisation(NO);
         
        if (readerManager.currentPage > 0 && readerManager.currentDoc != null){
            // Page indexes differ between orientations, so the page is found again by its document
            // and start segment in the new layout. The result is 0-based, while currentPage is
            // 1-based.
            int newpg = readerManager.currentPagePositions.findPageIndexForDocument(lastPagePosition.l_document,lastPagePosition.l_startSegment);
            GPPagePosition pos = (GPPagePosition) readerManager.currentPagePositions.allPositions().get(newpg);
            readerManager.currentDoc = pos;
            readerManager.currentPage = newpg+1;
            readerManager.refreshCurrentDoc();
    		readerManager.resetSegmentLayers();
    		readerManager.resetSegmentOverlays();
    		readerManager.resetSegmentAnimationPaths();
    		
	    	readerManager.scrollToSegment = 1;
	        view.setCurrentItem(readerManager.currentPage - 1);
	    	
        }
		lastPagePosition =  readerManager.currentDoc;
      
        view.invalidate();
        indexScrollerShow = false;
        if (scrubber != null)
        	scrubber.setVisibility(View.INVISIBLE);
        if (this.washingLineButton != null)
        	this.washingLineButton.setVisibility(View.INVISIBLE);
        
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
        super.onStart();
        // basicInitialisation runs once per start. onStop clears started, so the next start
        // initialises again.
        if (!started)    {
        	started = true;
            menuBarShow = SHOW_MENU_BAR;
            basicInitialisation(YES);
        }
        BasePageviewcontrollershowing = true;
        if (BaseGPApplication.readerStats != null){

            	 BaseGPApplication.readerStats.start(readerManager.issue);
        		
        }
        
    }
    
    
    @Override
    protected void onStop(){
    	super.onStop();
    	started = false;
        BasePageviewcontrollershowing= false;
        this.resetScrubberVariables();
    }
    
    
    
    @Override
    protected void onPause(){
    	super.onPause();
    	
    	pauseInteractiveElements();
    	
    	this.resetScrubberVariables();
    	
    	shakeDetectActivity.onPause();
    	// unregisterReceiver throws if mReceiver is not currently registered, so every pause must
    	// follow a matching registration.
    	unregisterReceiver(mReceiver);
    	
    	BasePageviewcontrollershowing= false;
    	if (BaseGPApplication.readerStats != null){
        	
    		BaseGPApplication.readerStats.pause(readerManager.issue);
    	}
    	
    	
    }
    
    /**
     * Closes the scrubber and clears the build flags, so the next open rebuilds its content.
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

    protected ArrayList<audioView> audioViews = new ArrayList<audioView>();
    
  
    public int btn_height = 0;
    public int btn_width = 0;
   

    /**
     * The static fields below are shared by every instance of this controller.
     */
    public static boolean BasePageviewcontrollershowing = false;
    /**
     * Reference page sizes in pixels. Scrubber item sizes are these multiplied by the scroll scale
     * and scalingRatio.
     */
    public static int PAGEWIDTH_PORTRAIT = 768;
    public static int PAGEHEIGHT_PORTRAIT = 1004;
    public static int PAGEWIDTH_LANDSCAPE = 1024;
    public static int PAGEHEIGHT_LANDSCAPE = 748;
    public static  Boolean YES = true;
    public static  Boolean NO = false;
    

    protected static double scrubber_width = 0;
    public static MyDirectionalViewPager view;

    public static double scalingRatio = 1;

    
    public static double COVER_WIDTH_L;
    public static double COVER_HEIGHT_L;
    
    public static double COVER_WIDTH_P;
    public static double COVER_HEIGHT_P;
    
    public static double COVER_HEIGHT_CONT_L;
    
    public static double COVER_HEIGHT_CONT_P;
    
    public static double MARGIN_L;
    public static double MARGIN_P;
    
    public static double ITEM_TEXT_WIDTH_P; 
    public static double ITEM_TEXT_WIDTH_L;
    
    public static double ITEM_TEXT_HEIGHT_L;
    public static double ITEM_TEXT_HEIGHT_P;
    
    public static double ITEM_HEIGHT_PORT;
    public static double ITEM_HEIGHT_LAND;
    
    public static double ITEM_WIDTH_PORT;
    public static double ITEM_WIDTH_LAND;
    
    public static double  HEIGHT_COLUMN_P;
    public static double  HEIGHT_COLUMN_L;
    public static double  WIDTH_COLUMN_P;
    public static double  WIDTH_COLUMN_L;

    
    public static int SCRUBBER_CLOSED_P;
    public static int SCRUBBER_OPEN_P;
    public static int SCRUBBER_CLOSED_L;
    public static int SCRUBBER_OPEN_L;
      
    
    public static double SCROLLSCALE_LAND = 0.33;
    public static double SCROLLSCALE_PORT = 0.25;
   
    public static Boolean scrubberbuildtaskisrunning = false;
    protected static Boolean menuBarShow = true;
    public static double GALLERY_TOTAL_WIDTH = 0;
    public static String ITEM_TEXT_COLOR = "#ffffff";
    public static String ITEM_BACKGROUND_COLOR = "#aa000000";
    public static String htmlTokenStart = "<img src='";
    public static String htmlTokenEnd = "' alt=\"alt\" />";
    
    protected BroadcastReceiver mReceiver;
    public ReaderManager readerManager;
    
    protected boolean started=false;
   
    
    
    protected GPPagePosition lastPagePosition = null;
  
    public ObservableScrollView scrubber = null;
    
	private WebView scrubberWebView;
	
	
    protected Boolean indexScrollerShow = false;
    boolean isAnimatingScrubber = false;
    public ArrayList<WashingLineScrubberEntry> washinglinescrubberentries = new ArrayList<WashingLineScrubberEntry>();
    private View washingLineButton;
    private Boolean scrubberbuildtaskcompleted = false;
    public final Boolean SHOW_MENU_BAR = true;
    public int rotatedPage = -1;
    
    ShakeDetectActivity shakeDetectActivity;
    
    int shakesCount = 0, shakesMaxTimes = 0;

    public boolean SCRUBBER_STATE = false;
  
    boolean savedLockStatePreConfig = false;
    
}
