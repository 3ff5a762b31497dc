package com.sellanix.viewcontrollers;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.DirectionalViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.velsanor.Build13MessageHelper;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actionviews.animationView;
import com.sellanix.actionviews.contentScrollerView;
import com.sellanix.actionviews.overlayView;
import com.sellanix.bookmark.BaseBookmarkViewController;
import com.sellanix.comms.CGSize;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.views.LockableScrollview;
import com.sellanix.views.ReaderManager;

public class BasePageViewController extends FragmentActivity implements ScrollViewListener {

	public static MyDirectionalViewPager view;

    public static Boolean NO = false;
    public static double  STATUS_BAR_HEIGHT = 50;

    protected MyFeatureAdapter myFeatureAdapter;
	public ReaderManager readerManager;
	public static double actualScreenWidth  = 0;
	public static double actualScreenHeight = 0;
	public double maxHeight;
	public double maxWidth ;

    protected Boolean expiredLastFinalisedViewWhileScrolling;
	/**
	 * Helper to determine whether the menu bar is shown at the top or not.
	 */
	protected static Boolean menuBarShow = true;

	public static  Boolean scrubberbuildtaskisrunning = false;

	public static double GALLERY_TOTAL_WIDTH = 0;

	protected Button contentButton = null;
	protected Button bookmarkButton = null;
	protected Button homeButton = null;
    protected Button socialButtonBar = null ;
	
	public ObservableScrollView scrubber = null;

	
	protected  Boolean indexScrollerShow = false;
    boolean isAnimatingScrubber = false;

	private Boolean scrubberbuildtaskcompleted= false;

	public BaseBookmarkViewController bookmarkmenu = null;

    public Boolean autohideMenuBarCancelled = false;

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
        SCRUBBER_STATE=false;
        isAnimatingScrubber = false;
		if (scrubber.getVisibility() != View.INVISIBLE) {

			// The flag is cleared at once so the content button toggles correctly, but the
			// scrubber only becomes invisible and is closed when the fade ends.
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

		    // The same fade runs on both the scrubber and its button.
		    scrubber.startAnimation(anim);
		    washingLineButton.startAnimation(anim);
			HideMenuBar();



		    }
		}
    protected Boolean inRefresh = false;
    protected void menuBarClickHandler(LinearLayout menuBar) {
        menuBar.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                // Taps are ignored while a refresh is in progress.
                if(!inRefresh) {
                    if (menuBarShow) {
                        // Records that the user hid the bar by hand, so auto-hide is treated as
                        // cancelled.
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

	protected void contentButtonClickHandler() {
		if (contentButton == null)
			Helper.oppLog(3, "contentButtonClickHandler", "Failed to setup click handler - no button");
		else {
			contentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(!inRefresh) {
						// The scrubber is built only on the first tap. Taps while the build is
						// running just show a notice, and later taps show the built scrubber.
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

    public void ShowContentScroller()
	{

		if (scrubber.getVisibility() != View.VISIBLE) {
			
			// The views become visible only when the fade-in ends. The scroll position is set as
			// it starts, so the scrubber opens on the current page.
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
                            // A pinch page covers two portrait pages in landscape, so it steps
                            // back one further than the -1 used to turn the 1-based portrait index
                            // into a 0-based one.
                            pageIndex = readerManager.portraitPagePositions.findPageIndexForDocument(pp.l_document,pp.l_startSegment)-2;
                        }else
                        {
                            pageIndex= readerManager.portraitPagePositions.findPageIndexForDocument(pp.l_document,pp.l_startSegment) -1;
                        }
                        // Pages are taken as equal slices of the gallery width. For example, a
                        // width of 2000 with 20 pages gives 100 per page, so pageIndex 4 scrolls
                        // to x = 400.
                        double scrubberWidth = BasePageViewController.GALLERY_TOTAL_WIDTH;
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
    private View washingLineButton;
    private WebView scrubberWebView;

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
		Build13MessageHelper.sendMessageReturningToStoreView();
		Build13MessageHelper.sendMessageToRefreshScrapBook();
		// Bookmarks are unlocked before the reader closes.
		MyDirectionalViewPager.bookmark_locked = false;
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	protected Boolean firstTime;
	protected Boolean expanded;
	public int lastfeature = 0;
	public int lastsegment = 0;
	public boolean SCRUBBER_STATE = false;

	public String getThumb(String fileurl_l, Boolean isPinch, GPDocument doc, int height, int width) {
		Bitmap tempbm = null;
		// Cache name is the source name plus "_THUMB", then "_PINCH" for pinch pages or "_L" for
		// other pages in landscape, e.g. "p1.jpg" becomes "p1.jpg_THUMB_L". Width and height are
		// not part of the name, so the first thumbnail cached for a name is reused at any later
		// size.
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
					options.inSampleSize = GraphicsHelper.calculateInSampleSize((int)origimage_l.getWidth(),(int) origimage_l.getHeight(), width, height);
					tempbm = BitmapFactory.decodeFile(doc.getIssue()._getIssueFolder() + "/" + fileurl_l,options);

					boolean isRetina = false;
					// Retina is judged only by "@2x" in the file name.
					if(fileurl_l.contains("@2x"))
					{
						isRetina= true;
					}else{
						isRetina =false;
					}

					if(!BaseGPApplication.SIMPLE_SCRUBBER_MODE) {
						// The scale handed to the overlay painters is original width over
						// requested width, e.g. 2048 / 256 = 8.
						tempbm = contentScrollerView.getAllcontentScrollerImagesResized(isRetina, tempbm, doc, 1, getIsLandscape(), (float) origimage_l.getWidth() / (float) width);
						tempbm = animationView.getAllAnimationImagesResized(isRetina, tempbm, doc, 1, getIsLandscape(), (float) origimage_l.getWidth() / (float) width, new CGSize(tempbm.getWidth(), tempbm.getHeight()));
						tempbm = overlayView.getAllOverlaysImagesResized(isRetina, tempbm, doc, 1, getIsLandscape(), (float) origimage_l.getWidth() / (float) width, new CGSize(tempbm.getWidth(), tempbm.getHeight()));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Returning from finally makes every path without a bitmap yield null, including a
				// null image size, a failed decode and a caught exception. The bitmap is recycled
				// once saved and must not be used after this.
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
		String htmltext=String.valueOf(BaseGPApplication.html_overlay_page);
		
		// String.replace replaces every occurrence of a placeholder, not only the first.
		htmltext=htmltext.replace("_MAXSCALE_", "'1.0'");
		
		htmltext=htmltext.replace("_LEFTIMAGE_", filel);
		
		return(htmltext);
	}
	
	protected String buildHTMLStringScrubber(String filel,int iwidth,int iheight)
	{
		String htmltext=String.valueOf(BaseGPApplication.html_single_page_scrubber);
		
		htmltext=htmltext.replace("_LEFTIMAGE_", filel);
		htmltext=htmltext.replace("_IMAGEWIDTH_", "" + (int)(iwidth));
		htmltext=htmltext.replace("_IMAGEHEIGHT_", "" + (int)(iheight));
		return(htmltext);
	}
	
	public String buildHTMLStringScrubber(String filel,String filer,int i_width, int i_height)
	{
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

        getActualScreenDimensions();

		Boolean landscape = false;
		// A square screen counts as portrait. Each call re-reads the static screen size first.
		if (actualScreenWidth > actualScreenHeight) {
			landscape  = true;
		}
		return (landscape);
	}

	/**
	 * Store the real screen size in pixels, including system decorations where the API allows
	 */
	public static void getActualScreenDimensions() {
		Display d = ((WindowManager) BaseGPApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		actualScreenWidth = metrics.widthPixels;
		actualScreenHeight = metrics.heightPixels;
		// From API 14 to 16 the raw size is read through reflection, and from 17 on through
		// getRealSize. If either call fails, the getMetrics values stay in place, and they can
		// leave out system decorations.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				actualScreenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
				actualScreenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
			} catch (Exception e) {
				// keep the metrics values
			}
		}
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
		// readerManager must be assigned before initPagePositions and buildScrollerGrid, because
		// the grid reads its page positions.
		readerManager = BaseGPApplication.getReaderManager();
		initPagePositions(false);
		buildScrollerGrid();
	}

	/**
	 * Create the feature pager, attach it to the view container and move to the current page
	 */
	protected void buildScrollerGrid() {
		// The pager is static, so every build replaces the one seen by all instances.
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
		// The bar height and screen size must be set before calcMaxHeight, which subtracts one
		// from the other.
		STATUS_BAR_HEIGHT = getStatusBarHeight();
		getScreenDimensions();
		calcMaxHeight();
		// currentPage is 1-based, while pager items are 0-based.
		view.setCurrentItem(readerManager.currentPage - 1);
	}

	/**
	 * @param index Feature index
	 * @return
	 */
	public int getNumSegmentsForFeatureIndex(int index) {
		int num = 0;
		// Returns 0 when there are no positions or none at this index. A pinch page always counts
		// as one segment.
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


    protected Boolean resizingGrid;



	protected Boolean scrollingToPage;
	
	protected int lastFinalisedView_Y;
	protected int lastFinalisedView_X;
	protected float lastGridContentOffset;
	protected float lastGridScrollingContentOffset;

    public int getStatusBarHeight() {
        int result = 0;
        if(!BaseGPApplication.isKindleFire())
        {

        if(!hasPhysicalMenuButton())
        {


	         // The value read is the system navigation bar height, not the status bar. It stays 0
	         // on Kindle Fire, when a physical menu key exists, or when the resource is missing.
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
         // API 10 and below always count as having a menu key. API 12 and 13 never do.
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
		// The usable height is the real screen height minus the bar height from
		// getStatusBarHeight.
		maxHeight = actualScreenHeight - STATUS_BAR_HEIGHT ;
		maxWidth = actualScreenWidth;
	}



	public void removeSegmentViews(int featureIndex, int segmentIndex) {
		// Both indexes arrive 1-based. A featureIndex of 0 does nothing.
		int fi = featureIndex-1;
		int si = segmentIndex-1;
		RelativeLayout rl ;
		if (fi>=0) {
			DirectionalViewPager v =  (DirectionalViewPager)view.getViewAtPosition(fi);
			int numsegs = getNumSegmentsForFeatureIndex(fi);
			// A single-segment page wraps its content in a ScrollView inside the layout, so the
			// views to clear sit one level deeper than in a multi-segment page.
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



    public void featureChanged(int position, int segment) {
        if (position != lastfeature) {


            // The old feature is cleaned up and scrolled back to its top before currentPage moves
            // on, while lastfeature still names the feature being left.
            cleanUpOldView(lastfeature, -1);

            // Pager positions are 0-based and currentPage is 1-based.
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
            // Setting -1 forces the next segmentChanged to run, since pager positions are never
            // negative.
            lastsegment =-1;
        }
    }

    protected void setScrollerToTop(int position) {

        DirectionalViewPager v = (DirectionalViewPager) view.getViewAtPosition(position);
        if (v != null) {
            int numsegs = getNumSegmentsForFeatureIndex(position);

            // A single-segment feature is reset by scrolling its ScrollView to the top. A
            // multi-segment feature goes back to its first segment.
            if (numsegs == 1) {
                RelativeLayout rl = (RelativeLayout) (v.getViewAtPosition(0));
                // Classes are compared exactly, so a ScrollView subclass other than
                // LockableScrollview is left as it is.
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


    public void segmentChanged(int position) {
        if (position != lastsegment) {

            cleanUpOldView(lastfeature, lastsegment);

            // This runs before currentSegment changes, so it clears the views of the segment being
            // left.
            removeSegmentViews(readerManager.currentPage,readerManager.currentSegment);

            // currentSegment is 1-based.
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
	
}
