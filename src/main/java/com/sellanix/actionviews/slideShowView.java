/*
 * Shows a page-embedded slideshow, either as a 360-degree spinner or as a pager of image slides
 * that can switch between a placement-sized layout and a full-screen layout. The constructor picks
 * the path. The two draw methods rebuild the pager through initPager, restore lastScrollPosition,
 * attach the change listener, destroy the previous pager and then start auto-advance. The adapter
 * calls renderSlide to build each page from an HTML template plus an optional caption.
 * Auto-advance runs either as a repeating Timer that posts changeView to the UI thread or as a
 * looping zoom animation that advances at the end of each leg.
 */
package com.sellanix.actionviews;

import Helpers.Helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.slideshowAction;
import com.sellanix.fullscreen.FullScreenSlideShowActivity;
import com.sellanix.gp.GPPicture;
import com.sellanix.image_utilities.GifWebView;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.LockableScrollview;
import com.sellanix.views.PinchingWebView;

import java.util.Timer;
import java.util.TimerTask;

public class slideShowView  extends BaseView{
	public static String TAG="com.sellanix.actionview.SlideShowView";
	/**
	 * Distance per pan leg in pixels, multiplied by the direction sign in pan.
	 */
	public int panDistanceX=0,panDistanceY=0;
	public static final int left=1;
	public static final int right=2;
	public static final int up=3;
	GifWebView im = null;
	RelativeLayout fullscreen = null;
	public slideshowAction slideShow;
	public MyDirectionalSlideViewPager view;
	public MySlideAdapter mySlideAdapter;
	public Web360View view360;
	public PageControlView pageControl;
	/**
	 * Scale and offsets consumed by PanAndZoom; -1 passed there means keep the stored value.
	 */
	public float lastScaleFactor=1;
	public float newScaleFactor=1;
	public float lastX=0;
	public float newX=0;
	public float newY=0;
	public float lastY=0;
	
	/**
	 * Gates the zoom loop in ScrollViews: the loop restarts itself only while this is true, and
	 * doubleTapped clears it to stop the loop.
	 */
	private boolean zoomingSlide = false;
	public AnimationSet animSet=null;
	public boolean isFullScreen=false;
	public boolean zoomingIn;
	public boolean isPanningUp;
	public boolean isPanningLeft;
	public int lastScrollPosition;
	/**
	 * Read by renderSlide when new pages are built and toggled by taps, so pages created later
	 * match the visible ones.
	 */
	public boolean captionShowing;
	
	public Context context=null;
 
    public boolean timer_running = false;
    /**
     * Previous pager, kept until the new one is attached and then handed to destroyOldSlideView.
     */
    MyDirectionalSlideViewPager oldSlideView = null;
    
 
    /**
     * Posted to the UI thread by the timer task because the Timer thread must not touch views.
     */
    private Runnable UpdateSlideOnTimer = new Runnable()
    {
        public void run()
        {
            changeView();
        }
    };
 
    public slideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public slideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * With a 360 or one-loop action only the Web360View is built and no pager is created, so view
	 * stays null on that path.
	 */
	public slideShowView(Context context,slideshowAction theAction,BasePageViewController theParentController,GPTabletActionPlacement thePlacement)
	{		
		super(context);
		this.context=context;
		this.slideShow = theAction;
		this.parentController = theParentController;
		this.placement=thePlacement;
		
		if(slideShow.threeSixtyDegree || slideShow.isThreeSixtyOneLoop)
  		{
  			view360 = new Web360View(context); 
  			view360.parentController = theParentController;
  			view360.setBackgroundColor(Color.TRANSPARENT);
  			view360.slideShow=slideShow;
  			view360.placement=thePlacement;
  			addView(view360);
  			// The HTML is built before drawFrame(0) so the first frame has a page to draw into.
  			view360.buildHTML(parentController);
  			view360.drawFrame(0);
  			if((slideShow.startSpinningImmediately))
  				view360.startAnimation(Web360View.animationState_FORWARD);//start player immediately
  		}
  		else
  		{
  			drawPlacementView();
  		}
	}
	
	
	/**
	 * Records the index so that rebuilt pagers and changeView continue from the current slide.
	 */
	public void slideChanged(int position)
	{
		lastScrollPosition = position;
		if(pageControl != null)
			pageControl.setDots(position);
	}
	
	/**
	 * Returns an empty layout when no image information is found. Otherwise the image view is
	 * child 0 and the caption container child 1, an order tapped relies on.
	 */
	public RelativeLayout renderSlide(int position)
	{
		 Boolean isGif = false;
		 GPPicture pic = slideShow.pictureList.get(position);
		 RelativeLayout rl = new RelativeLayout(context);
		 
		 if(pic.ext.equalsIgnoreCase(".gif"))
			 isGif = true;
		 
		 SimpleImageInfo OverlayImageInfo = parentController.readerManager.currentDoc.l_document.getSlideImageInformationPath(pic.hiresPath,pic.slidePath,Boolean.TRUE,Boolean.TRUE,null);
		 
		 if(OverlayImageInfo != null)
		 {
			 GifWebView im = new GifWebView(context);
			 // Turn off hardware acceleration
			 im.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			 
			 // For GIFs none of the sizing or HTML loading below runs; only the layout params
			 // further down are applied.
			 if(!isGif)
			 {			 			  
				  if (isFullScreen)
				  {
					  //fill from top to bottom and center horizontally				  
					  float density=BasePageViewController.getScreenDensity();					  
					  //first trim image to fit
					  double hRatio = ((double) BasePageViewController.screenScaledWidth/density) / (double) OverlayImageInfo.getWidth();  
					  double vRatio = ((double) BasePageViewController.screenScaledHeight/density) / (double) OverlayImageInfo.getHeight();  
					  if(vRatio>hRatio)
						  vRatio=hRatio;
					  if(vRatio>1.0)
						  vRatio=1.0;
					  double scaled_width=(int)((double)OverlayImageInfo.getWidth() * vRatio * density);
					  double scaled_height=(int)((double)OverlayImageInfo.getHeight() * vRatio * density);	
					  int xoffset = (int)((BasePageViewController.screenScaledWidth - scaled_width)/2);
					  int yoffset = (int)((BasePageViewController.screenScaledHeight - scaled_height)/2);
					  
					  im.setVerticalScrollBarEnabled(false);
					  im.setHorizontalScrollBarEnabled(false);
					  im.setScrollbarFadingEnabled(true);				 		  
					  im.getSettings().setUseWideViewPort(true);
					  im.getSettings().setLoadWithOverviewMode(true);
					  
					  RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int) (BasePageViewController.screenScaledWidth), 
									  (int) (BasePageViewController.screenScaledHeight+1));
					  
					  im.setBackgroundColor(Color.BLACK);
					  im.setLayoutParams(sp);		      
					  
					  String html = buildHTMLStringPage(OverlayImageInfo.folder +"/" + OverlayImageInfo.filename,(int)scaled_width,(int)scaled_height,xoffset,yoffset);
					  String root ="file:///" + OverlayImageInfo.folder + "/";
					  
					  im.loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);

					  
				  }
				  else
				  {

					  //fill from top to bottom and center horizontally				  
					 					   
					  //first trim image to fit
					  double wscale = ((int)(placement.width * BasePageViewController.scalingRatio)/(double)OverlayImageInfo.getWidth());
					  double hscale = ((int)(placement.height * BasePageViewController.scalingRatio)/(double)OverlayImageInfo.getHeight());
					  if(wscale>hscale)
						  wscale=hscale;
					  if(wscale>1)
						  wscale=1;
					  int scaled_width=(int)(OverlayImageInfo.getWidth() * wscale);
					  int scaled_height=(int)(OverlayImageInfo.getHeight() * wscale);
					  int xoffset = (int)(((placement.width * BasePageViewController.scalingRatio) - scaled_width)/2);
					  int yoffset = (int)(((placement.height * BasePageViewController.scalingRatio) - scaled_height)/2);
					  					
					  
					  im.setScrollbarFadingEnabled(true);
					  im.setVerticalScrollBarEnabled(false);
					  im.setHorizontalScrollBarEnabled(false);					
					  im.getSettings().setUseWideViewPort(true);
					  im.getSettings().setLoadWithOverviewMode(true);
					  
					  RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int)(scaled_width), (int)(scaled_width));
					 
					  im.setBackgroundColor(Color.TRANSPARENT);
					  im.setLayoutParams(sp);		      
					  
					  String html = buildHTMLStringPage(OverlayImageInfo.folder +"/" + OverlayImageInfo.filename,(int)scaled_width,(int)scaled_height,xoffset,yoffset);
					  String root ="file:///" + OverlayImageInfo.folder + "/";
					  
					  im.loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);
				  }
				  
				 
	
				  
			 }
			 
			 // In placement mode the params set above are replaced by wrap-content centred in the
			 // slide layout.
			 if(!isFullScreen)
			 {
				  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				  params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				  im.setLayoutParams(params);
			 }
			 
			  rl.addView(im);	 		  
			   
			  if(slideShow.showCaptions)
			  {
				  RelativeLayout tl = new RelativeLayout(context);
				  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				  if(captionShowing)
					  tl.setVisibility(View.VISIBLE);
				  else
					  tl.setVisibility(View.INVISIBLE);
				  
				  // captionPosition 1 pins the caption to the top, 3 centres it vertically, and
				  // any other value pins it to the bottom.
				  int pos = slideShow.captionPosition;
				  if(pos==1)
					  lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				  else if(pos==3)
					  lp.addRule(RelativeLayout.CENTER_VERTICAL);
				  else 
					  lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				  tl.setLayoutParams(lp);
				  
				  TextView tv = new TextView(context);
				  
				  // Red is read from the low byte and blue from bits 16-23, so 0x0000FF yields red
				  // 255; the text is always fully opaque.
				  int textColor = slideShow.captionTextColor;
				  int alpha = 255;
				  int blue = (textColor & 0xff0000) >> 16;
				  int green = (textColor & 0xff00) >> 8;
				  int red = (textColor & 0xff);
				  
				  tv.setTextColor(Color.argb(alpha, red, green, blue));
				  
				  int backgroundColor = slideShow.captionBgColor;
				  // Opacity is a fraction scaled to 0-255, so 0.5 gives alpha 127 after
				  // truncation.
				  alpha = (int) (255 * slideShow.captionBgOpacity);
				  blue = (backgroundColor & 0xff0000) >> 16;
				  green = (backgroundColor & 0xff00) >> 8;
				  red = (backgroundColor & 0xff);
				  
				  tv.setBackgroundColor(Color.argb(alpha,  red, green, blue));
				  if(isFullScreen)
					  tv.setWidth((int)(BasePageViewController.screenScaledWidth));
				  else
					  tv.setWidth((int)(placement.width * BasePageViewController.scalingRatio));
				  tv.setGravity(Gravity.CENTER_HORIZONTAL);
				  tv.setTextSize((float) slideShow.captionFontSize);
				  tv.setText(Html.fromHtml(pic.caption));
				  tl.addView(tv);
				  rl.addView(tl);
			  }				 
		 }
		return rl;
	}
	
	/**
	 * Fills the single-page HTML template; the pixel sizes and paddings are divided by density
	 * into CSS units, so width 1600 at density 2 becomes 800.
	 */
	public String buildHTMLStringPage(String filel,int w,int h,int leftpad,int toppad)
	{		
		String htmltext;
		float density=BasePageViewController.getScreenDensity();
		htmltext=String.valueOf(BaseGPApplication.html_single_page).replace("_MAXSCALE_" , "'1.0'").replace("_LEFTIMAGE_",filel);
		htmltext=htmltext.replace("_IMAGEWIDTH_", "" + (int)(w / density)  );
		htmltext=htmltext.replace("_IMAGEHEIGHT_", "" +  (int)(h / density)  );
		htmltext=htmltext.replace("_TOPPAD_", "" + (int)(toppad / density)  );
		htmltext=htmltext.replace("_LEFTPAD_", "" + (int)(leftpad / density)  );

		return htmltext; 

	}
	
	/**
	 * On each animation end it reverses the pan direction through redirect, so panning ping-pongs
	 * between the two edges.
	 */
	public class SlideAnimationListener implements Animator.AnimatorListener
	{
		boolean isHorizontal;
		
		SlideAnimationListener(boolean horizontal)
		{
			isHorizontal=horizontal;
		}
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) 
		{
			im.invalidate();
			redirect(isHorizontal);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}
		
	}

	/**
	 * Toggles the caption flag first, then either leaves full screen by rebuilding the placement
	 * view or, if tapForFullScreen is set, enters full screen.
	 */
	public void doubleTapped()
	{
		if(slideShow.showCaptions)
			captionShowing = !captionShowing;
			
		if(isFullScreen)
		{
			stopCyclingImages();
			zoomingSlide = false;
			
			isFullScreen = false;
			clearAnimation();
			drawPlacementView();
		}
		else if (slideShow.tapForFullScreen)
		{
			//show full screen view....
			isFullScreen = true;		  
			
			// With panning on, the slides are handed to a separate activity through its static
			// fields, and the intent extras carry the start index and timing; isFullScreen is
			// still set to true here.
			if(slideShow.panningOn) //pan n scan, open fullscreen activity
			{
				Intent fullscreenslideshow=new Intent( context, FullScreenSlideShowActivity.class);
				FullScreenSlideShowActivity.pictureList=slideShow.pictureList;
				FullScreenSlideShowActivity.parent=this;
				fullscreenslideshow.putExtra("lastScrollPosition", lastScrollPosition);
				fullscreenslideshow.putExtra("secondsToChangeImage", slideShow.secondsToChangeImage);
				fullscreenslideshow.putExtra("changeImage", slideShow.changeImage);
				BasePageViewController.basePageViewControllerContext.startActivity(fullscreenslideshow);
			} else {
				drawFullScreenView();
			}
		}	
	}
	
	/**
	 * Only pages currently instantiated by the pager are updated; pages built later read
	 * captionShowing in renderSlide.
	 */
	public void tapped()
	{
		if(slideShow.showCaptions)
		{
			clearAnimation();
			captionShowing = !captionShowing;
			int numSlides = view.getNumMItems();
			 
			for(int i=0;i<numSlides;i++)
			{
				int pos = view.getNthMItemPosition(i);
				RelativeLayout rl = (RelativeLayout) view.getViewAtPosition(pos);
				// Index 1 is the caption container added after the image, and it is absent when
				// captions were not built.
				RelativeLayout tl = (RelativeLayout) rl.getChildAt(1);
				
				if(tl != null)
				{
					if(captionShowing)
						tl.setVisibility(View.VISIBLE);
					else
						tl.setVisibility(View.INVISIBLE);
				}
			}
		}
		else //captions not enabled, handle as a double tap
		{
			doubleTapped();
		}
	}							  		
	
	/**
	 * Clears the WebView cache and its database files before a rebuild so slide pages are loaded
	 * afresh.
	 */
	private void clearWebCache() 
	{
		new WebView(context).clearCache(true);	
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}	
	
	/**
	 * Order matters: the timer is stopped and the old pager removed before the new one is built,
	 * and the old one is destroyed only after the new pager is attached.
	 */
	private void drawPlacementView()
	{
		stopCyclingImages();	
		
		clearWebCache();
		removeView(view);		
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		// Box size and position are the placement scaled by scalingRatio, with the page padding
		// added to the margins.
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int)(placement.width * BasePageViewController.scalingRatio), (int)(placement.height * BasePageViewController.scalingRatio));
		sp.leftMargin = (int) (((int)(placement.x * BasePageViewController.scalingRatio)) + PinchingWebView.padLeft);		
		
		double padTop = PinchingWebView.padTop;
		// No top padding when the tall page sits against the top edge.
		if (BasePageViewController.isTallPageButtedToTheTop()==true)
			padTop = 0;
		   
		sp.topMargin = (int) (((int)(placement.y * BasePageViewController.scalingRatio)) + padTop);							   
		setLayoutParams(sp);		
						
		oldSlideView = initPager();
		view.setCurrentItem(lastScrollPosition);
		setListeners();
		addView(view);
		
		destroyOldSlideView(oldSlideView);
		
		//start auto scrolling
		autoScrollViewsIfNeeded();
	}	
	
	/**
	 * Returns the previous pager so the caller can destroy it after the new one is in place; the
	 * new adapter gets one slide per picture.
	 */
	private MyDirectionalSlideViewPager initPager()
	{
		oldSlideView = view;
		
		view = new MyDirectionalSlideViewPager(context);	 
		view.setSlideShowView(this);
		
		//setup our adapter		
		mySlideAdapter=new MySlideAdapter();
		mySlideAdapter.setNumSlides(slideShow.pictureList.size());
		mySlideAdapter.setCtx(context);
		mySlideAdapter.setSlideShowView(this);
		view.setAdapter(mySlideAdapter);
		
		// 1 = vertical, 0 = horizontal
		if(slideShow.scrollOrientation)
			view.setOrientation(1);
		else
			view.setOrientation(0);
		
		
		return oldSlideView;
	}
	
	/**
	 * Removes the first child, which is the current pager, and brings this view to the front
	 * before sizing it to the screen.
	 */
	private void drawFullScreenView()
	{
		
		removeViewAt(0);		
		this.bringToFront();
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int) (BasePageViewController.screenScaledWidth), 
				   (int) (BasePageViewController.screenScaledHeight+1));		
				 
		sp.leftMargin = (int) (PinchingWebView.padLeft);

		double padTop = PinchingWebView.padTop;
		if (BasePageViewController.isTallPageButtedToTheTop()==true)
			padTop = 0;		
		sp.topMargin = (int) (padTop);
		
		RelativeLayout parentView = ((RelativeLayout)this.getParent());
		// Inside a LockableScrollview the top margin is shifted by the scroll offset so the
		// full-screen view covers the visible area; the exact class comparison means subclasses
		// are not matched.
		if(parentView.getParent()!= null && parentView.getParent().getClass() == com.sellanix.views.LockableScrollview.class)
		{
			LockableScrollview parentScroller = (LockableScrollview) parentView.getParent();		
			sp.topMargin += parentScroller.getScrollY();
		}								   
		setLayoutParams(sp);		
		setBackgroundColor(Color.BLACK);
		
		
		oldSlideView = initPager();
		view.setCurrentItem(lastScrollPosition);
		setListeners();
		addView(view);
		
		//destroy our old slide view
		destroyOldSlideView(oldSlideView);
		
		//start auto scrolling
		autoScrollViewsIfNeeded();
	}
	
	private void setListeners()
	{
		SlideOnChangeListener changeListener = new SlideOnChangeListener();
		changeListener.setSlideShowView(this);		
		view.setOnPageChangeListener(changeListener);
	}
	
	/**
	 * changeImage without scrollingOn starts the timer; scrollingOn starts the zoom loop whatever
	 * changeImage says.
	 */
	private void autoScrollViewsIfNeeded()
	{
		if (slideShow.changeImage && !slideShow.scrollingOn)
	      {
	    	  ChangeViews(slideShow.secondsToChangeImage);
	      }
	      else if (slideShow.scrollingOn)
	      {
	    	  //zoom in a bit and out a bit until we come back to start
	    	  zoomingSlide = true;
	    	  zoomingIn = true;
	    	  ScrollViews();
	      }
	      
	}
	
	/**
	 * Alternates 1.0 to 1.5 and back over 3 seconds. Each end flips the direction, advances one
	 * slide and starts the next leg, until zoomingSlide is false.
	 */
	public void ScrollViews()
	{
		float start = 1;
			
		
		if(zoomingIn)
			start = 1.0f;
		else
			start = 1.5f;
		
		float end;
		
		if(zoomingIn)
			end = 1.5f;
		else
			end = 1.0f;
		    	  	    	    	  	      	  
	    Animation zoomAnim = new ScaleAnimation(start, end, start, end);
	    zoomAnim.initialize((int)(view.getWidth() * BasePageViewController.scalingRatio),
	    				    (int)(view.getHeight() * BasePageViewController.scalingRatio),	    				    
	    				    (int) BasePageViewController.screenScaledWidth,
	    				    (int) BasePageViewController.screenScaledHeight);
	    Animation.AnimationListener animationListener = new Animation.AnimationListener() {				
							 
			@Override
			public void onAnimationStart(Animation animation) {
						
			}
						
			@Override
			public void onAnimationRepeat(Animation animation) {
						
			}
						
			@Override
			public void onAnimationEnd(Animation animation) {
				if(zoomingSlide)
				{
					   
					zoomingIn = !zoomingIn;
					//change slide and then scroll back up...
					changeView();
					ScrollViews();
				}							
			}
		};
		zoomAnim.setAnimationListener(animationListener);
		zoomAnim.setDuration(3000);
	    startAnimation(zoomAnim);
	
	}
 
    /**
     * Repeats at the given interval with a floor of 1 second. seconds is truncated before
     * multiplying, so 2.5 gives 2000 ms and 0.5 gives 0, raised to 1000. context must be an
     * Activity for runOnUiThread.
     */
    public void ChangeViews(double seconds)
    {
    	long duration = (long) seconds * 1000;
    	if(duration < 1000)
    		duration = 1000;
    	
        timer_running = true;
        imageChangeTimer = new Timer();
        imageChangeTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                ((Activity) context).runOnUiThread(UpdateSlideOnTimer);  //change image on the UI thread
            }
        }, duration, duration);
    }
 
    /**
     * A cancelled Timer cannot be rescheduled, so ChangeViews creates a fresh one each time.
     */
    private Timer imageChangeTimer;
    public void stopCyclingImages()
    {
    	Helper.oppLog(Log.DEBUG, "slideShowView", "Timer Stop Called");
        if (imageChangeTimer != null)
        {
            imageChangeTimer.cancel();
        }
        timer_running = false;
    }
 
    /**
     * Advances one slide with wraparound: with 5 slides, index 4 becomes 5 and then resets to 0.
     */
    public void changeView()
    {
 
        lastScrollPosition++;
        
        if(lastScrollPosition == mySlideAdapter.getNumSlides())
        	lastScrollPosition = 0;
        
        view.setCurrentItemInternal(lastScrollPosition, true, true);   

    }
     
    /**
     * Scale factors below 1 are ignored. The previous target scale becomes the start scale, and
     * the 1 ms durations with fill-after make the move an immediate jump that stays applied.
     */
    public void PanAndZoom(float scaleFactor,float x,float y)
    {
    	if(scaleFactor == -1)
    		scaleFactor = lastScaleFactor;
    	
    	if(scaleFactor < 1)
    		return;
    	
    	//-1 keeps the last position
    	if(x == -1)
    		x = lastX;
    	if(y == -1)
    		y = lastY;
    	
    	lastScaleFactor=newScaleFactor;
    	newScaleFactor=scaleFactor;
    	newX=x;
    	newY=y;
    	    	
    	//pan and scan, animate view
    	animSet=new AnimationSet(false);
    	animSet.setFillAfter(true);
    	Animation zoomAnim;
       
   	     zoomAnim = new ScaleAnimation(lastScaleFactor, newScaleFactor,lastScaleFactor, newScaleFactor);
   	     zoomAnim.setDuration(1);
   	     
   	     Animation tranAnim;
    	tranAnim = new TranslateAnimation(lastX, newX, lastY, newY);
   	    tranAnim.setDuration(1);   	    
   	    animSet.addAnimation(zoomAnim);
   	    animSet.addAnimation(tranAnim);
   	   
   	    startAnimation(animSet);
   	           
    	return;
    }
    
    
    /**
     * Flips the direction flag for the chosen axis; a flag that becomes true pans by -1, otherwise
     * by +1.
     */
    public void redirect(boolean horiz)
    {
		if (horiz)
			isPanningLeft=!isPanningLeft;
		else 
			isPanningUp=!isPanningUp;
	
		pan(horiz,horiz?(isPanningLeft?-1:1):(isPanningUp?-1:1));
    }
    
    /**
     * Acts only in full screen, animating the x or y of fullscreen by the pan distance times dir
     * over 20 seconds.
     */
    public void pan(boolean horizontal,int dir)
    {
    	if(isFullScreen)
    	{
    		float start;
    		float end;
			if(horizontal)
			{
				start=fullscreen.getX();
				end=start + (panDistanceX*dir); 
			}
			else
			{
				start=fullscreen.getY();
				end=start + (panDistanceY*dir); 
			}
            
    		view.allowPinchAndZoom=true;
    		ObjectAnimator anim = ObjectAnimator.ofFloat(fullscreen, horizontal?"x":"y", start,end);
    		anim.setDuration(20000);
    		anim.start();
    		anim.addListener(new SlideAnimationListener(horizontal));
    	}
    }
    
    /**
     * Skipped on the first build, when there is no old pager. Otherwise it stops the 360 animation
     * if that mode is set, stops the timer, and destroys every instantiated page through the old
     * pager's own adapter.
     */
    private void destroyOldSlideView(MyDirectionalSlideViewPager oldSlideView)
	{
		//clean up oldSlideView
		if(oldSlideView!=null)
		{			
			if(slideShow.threeSixtyDegree)
			{
				//clean up
				view360.stopAnimation();				
			}			
			
			stopCyclingImages();		
			
			//cleanup old view
			int numItems = oldSlideView.getNumMItems();
			MySlideAdapter adapter = (MySlideAdapter) oldSlideView.getAdapter();
			for(int i=0;i<numItems;i++)
			{
				adapter.destroyItem((View) oldSlideView, oldSlideView.getNthMItemPosition(i),oldSlideView.getNthMItemObject(i));
			}
		}			
	}
}
