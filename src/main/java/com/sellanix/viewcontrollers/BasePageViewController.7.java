package com.sellanix.viewcontrollers;
import Helpers.Helper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.audioAction;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.revealAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actions.urlAction;
import com.sellanix.actions.videoAction;
import com.sellanix.actions.widgetAction;
import com.sellanix.actionviews.BaseView;
import com.sellanix.actionviews.PageControlView;
import com.sellanix.actionviews.animationView;
import com.sellanix.actionviews.audioView;
import com.sellanix.actionviews.contentScrollerView;
import com.sellanix.actionviews.overlayView;
import com.sellanix.actionviews.revealView;
import com.sellanix.actionviews.slideShowView;
import com.sellanix.actionviews.urlView;
import com.sellanix.actionviews.videoView;
import com.sellanix.actionviews.widgetView;
import com.sellanix.views.PinchingWebView;
import com.sellanix.views.ReaderManager;

import java.util.ArrayList;

public class BasePageViewController extends FragmentActivity implements ScrollViewListener {

	public static MyDirectionalViewPager view;

	public ReaderManager readerManager;

    public static PinchingWebView currentWebView = null;

	public static String TAG = "com.sellanix.viewcontrollers.BasePageViewController";

	//Used to override whether we really want to remove the old view so we can use it.
	public static Boolean REMOVE_OLD_VIEW = true;
	/**
	 * Passed as the remove flag of AddViewToSegment. New views have no parent and use
	 * KEEP_OLD_VIEW. Salvaged views still sit in the old layout and use REMOVE_OLD_VIEW, because
	 * Android refuses to add a view that already has a parent.
	 */
	public static Boolean KEEP_OLD_VIEW = false;

	public static double scalingRatio = 1.0;

	// Storage for interactions present on the page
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

    protected void showAddCategoryDialog() {

    };

	//-------------------------------------------------------------------------------------------------------------
	//	finalizePageDisplay - Place the interactive views for the current segment, reusing the existing ones
	//							after a rotation.
	//-------------------------------------------------------------------------------------------------------------
	public void finalizePageDisplay(Boolean fromRotation) {

        // Page statistics are recorded only when the stats object, the current document and its
        // l_document all exist.
        if(BaseGPApplication.readerStats != null && readerManager.currentDoc != null && readerManager.currentDoc.l_document != null)
			BaseGPApplication.readerStats.changePage(readerManager.currentDoc.l_document);

        // The YouTube prompt is reset on every page display, so it may be asked again on this
        // page.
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
			// On rotation the old lists become salvage pools. Each reused view is taken out of its
			// pool, and whatever is left at the end is detached below.
			salvage_slide_show_views= slideShowViews;
			salvage_video_views		= videoViews;
			salvage_audio_views		= audioViews;
			salvage_web_views		= urlViews;
			salvage_content_scroller_views = contentScrollerViews;
			salvage_widget_views	= widgetViews;
			salvage_reveal_views	= revealViews;
		}
		// Always start new lists, so the salvage pools above stay separate from the views placed
		// on this pass.
		this.slideShowViews = new ArrayList<slideShowView>();
		this.videoViews		= new ArrayList<videoView>();
		this.audioViews		= new ArrayList<audioView>();
		this.urlViews		= new ArrayList<urlView>();
		this.contentScrollerViews = new ArrayList<contentScrollerView>();
		this.widgetViews	= new ArrayList<widgetView>();
		this.revealViews	= new ArrayList<revealView>();

		// Find interactive elements for segment
		RelativeLayout currentSegmentView = this.findCurrentSegmentView();

        // Updated only when the first child's class is exactly PinchingWebView; otherwise the
        // previous value is kept.
        if(currentSegmentView != null && currentSegmentView.getChildAt(0).getClass() == PinchingWebView.class)
            currentWebView = (PinchingWebView) currentSegmentView.getChildAt(0);

		stackAction currLayer				 = readerManager.findCurrentActionForSegment(readerManager.currentSegment,false);
		stackAction currSubLayer			 = readerManager.findCurrentActionForSegment(readerManager.currentSegment,true);
		Boolean otherLayerActive = false;
		Boolean otherSubLayerActive = false;

		// A layer counts as active only when its name is not empty.
		if(currLayer != null && currLayer.layerName.length() > 0) otherLayerActive = true;
        if(currSubLayer != null && currSubLayer.layerName.length() > 0) otherSubLayerActive = true;

		ArrayList<GPTabletAction> tabletActions = readerManager.getSlideShowsURLSAndVideos();
		if((tabletActions != null) && (tabletActions.size() != 0)) {
			String placedActionLayer;
			Boolean doLayerPlacement;
			Boolean othersAreActive;
			for (GPTabletAction ta : tabletActions) {
				for (GPTabletActionPlacement pl : ta.tabletActionPlacementList) {
					// Skip placements drawn for the other orientation.
					if(getIsLandscape() ? !pl.isLandscape : pl.isLandscape) continue;
					if(pl.segment == readerManager.currentSegment) {

						//populate layer and sublayer flags
						placedActionLayer = pl.layername;
						doLayerPlacement  = false;
						othersAreActive   = false;

						if((placedActionLayer != null) && (placedActionLayer.length() > 0)									   ) doLayerPlacement=true;

						// a placement on a layer is only shown while that layer or sublayer is the active one
						if(doLayerPlacement) {

							// A layered placement is kept only if its layer name equals the active
							// layer or the active sublayer; any other layer name falls through to
							// the continue below. On a layer match the placement is dropped when
							// the sublayer hides other content, and otherwise sits behind the
							// sublayer if one is active.
							if (otherLayerActive && currLayer.layerName.equals(placedActionLayer)							   ) { doLayerPlacement=false; if(currSubLayer != null && currSubLayer.hideOtherContentWhenActive) continue; else othersAreActive = otherSubLayerActive;
							}

							if (doLayerPlacement && otherSubLayerActive && currSubLayer.layerName.equals(placedActionLayer)) { doLayerPlacement=false;
							}

							if(doLayerPlacement) continue;
						}
						else if(currLayer != null && currLayer.hideOtherContentWhenActive || currSubLayer != null && currSubLayer.hideOtherContentWhenActive) continue;
						else othersAreActive = otherLayerActive;

						// Action types are matched by exact class, so a subclass of one of these
						// actions is never placed.
						if(ta.getClass().equals(slideshowAction.class)) {
							slideshowAction sa = (slideshowAction) ta;
							if(!(othersAreActive && sa.hideWhenOtherLayersActive)){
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

                                    // Salvaged scrollers reload too, because the orientation
                                    // letter in the file name changes after a rotation.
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
									if(va.isFullScreen)
										view.getFullScreen();
									else
										view.showVideoInPlacement();
									this.addToCleanUpList(view);
									view.initMovie(readerManager.issue._getPicturesFolder());
								}else{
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

						// Reveal views are placed regardless of othersAreActive.
						if (ta.getClass().equals(revealAction.class)) {
							revealAction ua = (revealAction) ta;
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
				// These salvaged views were not placed again, for example because the active layer
				// changed. Media views are stopped first, then each view is dropped from the
				// clean-up list and detached.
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
				// A leftover scroller is emptied of its children before it is detached.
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

		// Analytics and the PageChanged hook run only after all placement and removal is finished.
		logPageChangeAnalytics();

		PageChanged();

	}

	/**
	 * Empty hook called at the end of every page display.
	 */
	public void PageChanged()
	{

	}

	/**
	 * Sizes and positions the view from its placement scaled by scalingRatio and offset by the web
	 * view padding. With x=101, ratio 1.5 and padLeft 20, the left margin is (int)151.5 + 20 =
	 * 171. Any exception is logged and swallowed, so one bad placement does not stop the rest of
	 * the page.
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
			// Tall pages butted to the top get no top padding.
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

		// A pageControlType of 0 means the slide show has no page control.
		if (sa.pageControlType != 0) {

			// Every slide show with a page control gets this same ID from resources.
			view.setId(getResources().getInteger(R.integer.PAGE_CONTROL_ID));	// Associate slide show and page control

			PageControlView p = new PageControlView(this);
			p.init(sa.pageControlType, currentSegmentView, view, pl, sa);
			view.pageControl = p;	// Track page control in slide show
		}
	}

    public void AddPageControl(RelativeLayout currentSegmentView, contentScrollerView view, GPTabletActionPlacement pl, contentScrollerAction sa) {

        if (sa.pageControlType != 0) {

            // Every content scroller with a page control gets this same ID from resources.
            view.setId(getResources().getInteger(R.integer.PAGE_CONTROL_ID));	// Associate content scroller and page control

            PageControlView p = new PageControlView(this);
            p.init(sa.pageControlType, currentSegmentView, view, pl, sa);
            view.pageControl = p;	// Track page control in content scroller
        }
    }

	//Keep track of views that we might want to remove when paging to other pages
	//and when staying on the same page during rotation.
	public void addToCleanUpList(View view){
		// The contains check keeps each view in the list at most once.
		if(!cleanUpList.contains(view))
			cleanUpList.add(view);
	}
	public void removeFomCleanUpList(View view){
		if(cleanUpList.contains(view))
			cleanUpList.remove(view);
	}

	/**
	 * Walks children from last to first, so removeViewAt(i) never shifts a child that has not been
	 * visited yet. It descends only into children whose class is exactly LinearLayout or
	 * RelativeLayout, not their subclasses. A null group does nothing.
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
	 * Stops media or animation where the type has it, and drops the view from its type list and
	 * the clean-up list. Returns true only for recognised types, which tells the caller to detach
	 * the view.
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
	 * Clears interactive views inside crl before both layouts are tidied.
	 */
	public void destroySegmentViews(RelativeLayout crl, RelativeLayout rl){
		findAndClearViews(crl);
		tidyPreviousPagesList(crl);
		tidyPreviousPagesList(rl);
	}

	/**
	 * Clears the current segment, then stops and detaches every tracked video, URL, audio, slide
	 * show, scroller and widget view. The clean-up list is emptied afterwards.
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
				// Loading a blank page stops whatever the page was playing or running before the
				// view is dropped.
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
}
