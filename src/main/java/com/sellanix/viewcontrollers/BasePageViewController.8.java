package com.sellanix.viewcontrollers;

import Helpers.FileUtilities;
import Helpers.Helper;
import Helpers.MessageHelper;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.analytics.GMGoogleAnalytics;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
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
import com.sellanix.actionviews.audioView;
import com.sellanix.actionviews.contentScrollerView;
import com.sellanix.actionviews.revealView;
import com.sellanix.actionviews.slideShowView;
import com.sellanix.actionviews.urlView;
import com.sellanix.actionviews.videoView;
import com.sellanix.actionviews.widgetView;
import com.sellanix.bookmark.BaseBookmarkDlg;
import com.sellanix.bookmark.BaseBookmarkViewController;
import com.sellanix.views.LockableScrollview;
import com.sellanix.views.PinchingWebView;
import com.sellanix.views.ReaderManager;

import java.util.ArrayList;

public class BasePageViewController extends FragmentActivity implements ScrollViewListener {

	public static MyDirectionalViewPager view;
	
	public static PinchingWebView currentWebView = null;
	
	/**
	 * These are boxed Booleans, used in place of literals throughout.
	 */
	public static Boolean YES = true;
	public static Boolean NO = false;
	public ReaderManager readerManager;

	protected ArrayList<widgetView> widgetViews = new ArrayList<widgetView>();
	
	public static double scalingRatio = 1.0;

	protected static Boolean menuBarShow = true;
	
	public ObservableScrollView scrubber = null;
	protected Boolean indexScrollerShow = false;
	public BaseBookmarkViewController bookmarkmenu = null;
	public Boolean autohideMenuBarCancelled = false;

	protected Boolean inRefresh = false;
	
	public void clearObjectsFromView(RelativeLayout rl){

		if(rl != null)
		{
			int numChildren = rl.getChildCount(); 
			// A layout with a single child is never cleared. With more children, every child that
			// clearViews approves is removed, including the first.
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
	 * Returns the first view whose placement has the same tabletActionID, or null for a null list
	 * or no match. The other findSalvaged methods follow the same rule.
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

		// The measured height is 0 until the menu bar has gone through a measure pass.
		return ll.getMeasuredHeight();

	}
	
	public boolean tapped(int xPosition, int yPosition)
	{
		// While a refresh is in progress every tap is reported as handled and nothing else runs.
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
			// The first tap that follows a pinch is swallowed. It clears the flag and reports the
			// tap as handled.
			if(currentWebView.pinching)
			{
				currentWebView.pinching = false;
				return true;
			}
		}

		Point location = new Point(xPosition, yPosition);

		// Non-pinch pages are drawn with padding. The left pad is always removed, and the top pad
		// is removed unless a tall page sits flush at the top.
		if(!readerManager.currentDoc.isPinch)
		{
			location.x -= PinchingWebView.padLeft;

			if(!isTallPageButtedToTheTop())
				location.y -= PinchingWebView.padTop;
		}

		Boolean isLHS = YES;

		RelativeLayout imageRelativeLayout = null;

		// A tap at or below the top of the menu bar toggles the bar. The tap is not consumed here
		// and still goes on to action hit-testing below.
		if(yPosition >= ll.getTop())
		{
			if(!menuBarShow)
				menuBarShow = true;
			else
				menuBarShow = false;

			ShowMenuBar(NO);
		}
		//if the click is outside the content scroller
		else if(indexScrollerShow && (yPosition < scrubber.getTop() || yPosition > ll.getTop()))
		{
			autohideMenuBarCancelled = true;
			HideContentScroller();
			HideMenuBar();
		}

		// The scroll offset is added only when the feature has exactly one segment, because only
		// then can the segment sit inside a scroll view.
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

			// The tap is mapped into page-image space: strip the padding, add the web view's
			// scroll offset, divide by the zoom, then multiply by screen density. For example,
			// with scale 2 and initialScale 0.5, newscale is 2; padLeft 10 gives padAdjustX 20, so
			// x 220 becomes 200, plus scrollBarLeftPos 100 is 300, divided by 2 is 150, and at
			// density 2 that is 300.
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

				// In landscape the image holds two pages side by side. A tap in the right half is
				// shifted left by half the image width, so both pages use the same coordinates,
				// and LHS is cleared.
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
	
	public boolean handleInteractiveContentTap(Point scrolled_location, Boolean LHS, stackAction activeLayer)
	{
		// The checks run in a fixed order and the first hit wins, so a stack change takes priority
		// over jumps, bookmarks, overlays, animation paths, URLs, products and social links in
		// that order.
		if(readerManager.checkStackTapped(scrolled_location, this.getIsLandscape(),  activeLayer, scalingRatio, scalingRatio) == true)
		{
			playFadeAnimation(BaseGPApplication.getReaderManager().segmentDisplayEffect);

			// After a stack change, either the whole page display is finalised or only the page
			// view is logged. Auto-loaded overlays and animation paths are placed before the
			// tapped ones are loaded.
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

		// Pinch documents already carry a tap scaled into image space, so every check except the
		// stack check uses a ratio of 1. The stack check above always uses scalingRatio.
		double sc = scalingRatio;
		if(readerManager.currentDoc.isPinch)
			sc = 1;

		if(readerManager.checkJumpAction(scrolled_location, this.getIsLandscape(),  activeLayer, sc, sc, LHS) == true)
		{
			jumpToAction();

			return true;
		}

		if(readerManager.checkBookMarkAction(scrolled_location, this.getIsLandscape(),  activeLayer, sc, sc) == true)
		{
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
	 * This class always returns false.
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

			// If the first image path is missing or zero bytes, the path from the other variant is
			// used instead.
			Boolean fileExists = FileUtilities.fileExistsAndIsNotZeroBytes(filepath, true);

			if(!fileExists)
				filepath = readerManager.getPageImagePath(this.getIsLandscape(), readerManager.currentSegment, false);

			// Only the last path segment is kept, so "a/b/c.jpg" gives "c.jpg", which is resolved
			// against the issue folder.
			String split[] = filepath.split("/");
			String filename = split[split.length-1];
			
			webv.imageInfoLeft = PinchingWebView.getImageSize(readerManager.issue._getIssueFolder(), filename);

			if(webv.imageInfoLeft != null)
			{
				// Only a non-pinch image taller than the feature is contiguous. If the size lookup
				// returns null, the previous flag is kept.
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
	
	public PinchingWebView findCurrentSegmentImageView()
	{
		PinchingWebView iv = null;

		RelativeLayout rl = findCurrentSegmentView();

		if(rl != null)
		{

			// The segment layout holds either a scroll view wrapping a layout that holds the web
			// view, or the web view directly. Any other first child gives null.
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
		// Nothing is logged unless the issue has a non-empty ua_number.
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
                int index_end = issueName.lastIndexOf(" - iPad");

                if(index_start!=-1)
                {
                    issueName = issueName.substring(index_start,index_end);
                }
                // The result looks like "/pageview/Issue/p3/s2/Doc/landscape/Layer/Sub". The layer
                // and sublayer parts are appended only when they have names.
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

	public static int CurrentSegmentViewSegment = -1;
	public static int CurrentSegmentViewPage = -1;
	public static RelativeLayout CurrentSegmentViewRelativeLayout = null;
	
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
			
			DirectionalViewPager segmentViewPager = (DirectionalViewPager) view.getViewAtPosition(this.readerManager.currentPage - 1);

			if(segmentViewPager!= null)
			{
				View v = segmentViewPager.getViewAtPosition(this.readerManager.currentSegment - 1);

				// The class must match exactly. A subclass of RelativeLayout, or no view at that
				// position, gives null.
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
	 * Returns true as soon as any placement on the current segment and orientation is on a named
	 * layer, or belongs to an action with hideWhenOtherLayersActive set.
	 */
	public boolean shouldFinaliseForLayerChange()
	{
		ArrayList<GPTabletAction> slideShows = readerManager.getSlideShowsURLSAndVideos();

		if(slideShows != null && slideShows.size() != 0)
		{

			for(GPTabletAction ta : slideShows)
			{

				// The action classes are matched exactly, so subclasses of these actions are not
				// considered.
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
	
}
