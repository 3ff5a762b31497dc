package com.sellanix.viewcontrollers;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.velsanor.Build13MessageHelper;
import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.R;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.animationAction;
import com.sellanix.actions.overlayAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actionviews.ScrubberEntry;
import com.sellanix.actionviews.WashingLineScrubberEntry;
import com.sellanix.actionviews.animationView;
import com.sellanix.actionviews.overlayView;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.views.PinchingWebView;
import com.sellanix.views.ReaderManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reader activity holding the page pager, the overlay and animation views of the current segment,
 * and the scrubber. The static fields are shared by all instances.
 */
public class BasePageViewController extends FragmentActivity implements ScrollViewListener
{

    public static double TopMargin;
    public static MyDirectionalViewPager view = null;
    public static PinchingWebView currentWebView = null;
    public static Boolean YES = true;
    public static Boolean NO = false;
    public static boolean BUTT_TALL_PAGES_TO_THE_TOP = false;
    public static double scalingRatio = 1.0;
    // gap between scrubber entries, in pixels
    public static double SCRUBBERGAP = 10.0F
            * BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density;
    public static Boolean scrubberbuildtaskisrunning = false;
    public static Boolean ScrubberIsMoving = false;
    public static long ScrubberStartTime = 0L;
    public static int ScrubberCurrentPos = 0;
    public ReaderManager readerManager;
    protected ArrayList<overlayView> overlayViews = new ArrayList<overlayView>();
    protected ArrayList<animationView> animationViews = new ArrayList<animationView>();

    public ArrayList<WashingLineScrubberEntry> washinglinescrubberentries = new ArrayList<WashingLineScrubberEntry>();
    private Boolean scrubberbuildtaskcompleted = false;
    private Boolean isUpdatingEntireIssue = false;
    protected Boolean inRefresh = false;

    /**
     * True only when the option is on and the current web view is contiguous. False while no web
     * view is current.
     */
    public static boolean isTallPageButtedToTheTop()
    {
        return BUTT_TALL_PAGES_TO_THE_TOP && currentWebView != null && currentWebView.contigous;
    }

    /**
     * Prefers the current sublayer's action and falls back to the main layer's action. The result
     * may still be null.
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
     * Works out which overlay placements belong on screen for the current segment, keeps views
     * whose placement is still wanted, detaches the rest and builds views for new placements. A
     * placement must match the current orientation and segment. A placement with a layer name
     * shows only when it names the current layer or the current sublayer. A placement without one
     * is dropped whenever either layer hides other content.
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
                            // A placement on the current layer is dropped outright when the
                            // sublayer hides other content, even if the sublayer has the same
                            // name.
                            if (isLayerActive && currLayer.layerName.equals(aL)) {
                                shouldSkip = NO;
                                if ((currSubLayer != null) && (currSubLayer.hideOtherContentWhenActive)) {
                                    continue;
                                }
                                // hideSelf marks content that yields to a more specific layer.
                                // Here that is a main-layer placement while a sublayer is active.
                                // For local placements it is any active main layer. The action's
                                // hideWhenOtherLayersActive decides whether it is then skipped.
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

        // Animations are stopped in a separate pass before any view is detached. Surviving views
        // are reused rather than rebuilt, so their animation carries on. Their placements go into
        // a_oAPnew so no duplicate is created below.
        if(overlayViews != null) { //hide overlays that needs hiding
            for (overlayView walkA_oV : overlayViews) {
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

                    // The casts rely on the nesting built below: segment view (RelativeLayout) >
                    // LinearLayout > RelativeLayout > overlay view. The wrapper is removed only
                    // when that whole chain is still attached.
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
            // The class is compared exactly, so a subclass of PinchingWebView in that slot is not
            // picked up.
            if ((currentImageView.getChildCount() > 0) && (currentImageView.getChildAt(0).getClass() == PinchingWebView.class)) {
                vw = (PinchingWebView) currentImageView.getChildAt(0);
            }
            for (GPTabletActionPlacement walkA_oAP : a_oAP) {
                //if not already animating it
                if (!a_oAPnew.contains(walkA_oAP)) {
                    // Every action whose placement list contains this placement gets its own view.
                    for (overlayAction walkA_oA : a_oA) {
                        if (walkA_oA.tabletActionPlacementList.contains(walkA_oAP)) {
                            LinearLayout ll = new LinearLayout(this);
                            ll.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            RelativeLayout rl = new RelativeLayout(this);
                            if (vw.contigous == NO) {
                                // Holder size in pixels: 2000 scaled by scalingRatio, e.g. 1.5
                                // gives 3000 x 3000. Contiguous pages take the web view's
                                // contigousheight plus TopMargin as the height instead.
                                rl.setLayoutParams(new ViewGroup.LayoutParams((int) (2000.0 * scalingRatio), (int) ((2000.0 * scalingRatio))));
                            } else {
                                rl.setLayoutParams(new ViewGroup.LayoutParams((int) (2000.0 * scalingRatio), (int) ((vw.contigousheight + TopMargin))));
                            }
                            ll.addView(rl);
                            currentImageView.addView(ll);
                            overlayView overlayview = new overlayView(this, walkA_oA, this, walkA_oAP);
                            rl.addView(overlayview);
                            a_oV.add(overlayview);
                            if (overlayview.OverlayImageInfo != null) {
                                overlayview.animateoverlay();
                            }
                        }
                    }
                }
            }
        }

        // Only kept and newly built views remain tracked. Detached ones are dropped from the list.
        overlayViews = a_oV;
    }

    /**
     * Same selection, reuse and detach rules as loadOverlaysForCurrentSegment, applied to
     * animation paths.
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
     * Stops every overlay and empties each one's inner holder, then forgets them all. The outer
     * LinearLayout wrappers stay attached to the segment view.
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
     * Same teardown as killOverlays, for animation paths.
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
        // Content is torn down before leaving for the store.
        clearTheDecks();
        returnToStoreView();
    }

    // stops all overlays and animations and destroys every segment item of every page
    protected void clearTheDecks()
    {
        // Overlay and animation views are stopped before the container is emptied. Each page item
        // is a segment pager, and each segment is torn down through that pager's adapter. This
        // requires view to be set whenever the container exists.
        killOverlays();
        killAnimationPaths();
        LinearLayout basePageControllerWrapper = (LinearLayout) findViewById(R.id.viewContainer);
        if (basePageControllerWrapper != null) {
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
     * Returns YES on the first placement for this segment and orientation whose layer matches.
     * Layer names compare case-insensitively here, unlike the exact match used when loading
     * overlays and animation paths. An empty placement list gives NO.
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
        ScrubberIsMoving = true;
        ScrubberStartTime = System.currentTimeMillis();
        // Entry index under the scroll offset, truncated toward zero. With an entry width of 100
        // and density 2.0 (gap 20), x = 250 gives 250 / 120 = 2.
        ScrubberCurrentPos = (int) (x / (ScrubberEntry.width + SCRUBBERGAP));
    }


    public class refreshTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            Build13MessageHelper.sendPageViewRefreshStarted();

            super.onPreExecute();
            // Set on the UI thread before the background work starts.
            inRefresh = YES;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A full-issue update deletes all issue contents. Otherwise only the dirty pages of
            // the current document are purged. processRefresh then runs on the worker thread.
            if(isUpdatingEntireIssue) {
                    readerManager.issue.deleteIssueContents(NO);
            }
            else
                readerManager.issue.purgeDirtyPages(readerManager.currentDoc);

            processRefresh();
            return null;
        }
    }

    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void scrubberClicked(final int page,final int seg) {

            // Methods called from page script do not arrive on the UI thread, so all reader state
            // and view changes are posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int pageIndex = 0;

                    // The tapped page is looked up in the portrait positions, then mapped by
                    // document and start segment into the current orientation's positions.
                    // currentPage is set one above that index, and to 1 when no position exists.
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
         * The constructor runs on the thread that creates the task. It clears the previous entries
         * and raises the running flag before any background work starts.
         */
        Toast toast = null;

        public NewScrubberBuildTask() {
            toast = Toast.makeText(BasePageViewController.this, "building...", Toast.LENGTH_SHORT);
            toast.show();
            washinglinescrubberentries.clear();
            scrubberbuildtaskcompleted = NO;
            scrubberbuildtaskisrunning = YES;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Builds in portrait unless the issue does not support portrait.
            Boolean isLandscape = false;
            if (!readerManager.issue.supportsOrientation(isLandscape))
                isLandscape = true;
            int pageNum = 0;
            // The flag is cleared at the end of the first pass, so the body runs at most once.
            // Clearing the flag before the loop starts skips the build. Clearing it mid-pass
            // (onCancelled) does not stop the pass.
            while (scrubberbuildtaskisrunning) {

                // Each page position yields up to two entries, left document before right. pageNum
                // counts only present documents from 1. For example, positions [left+right, left
                // only] give pages 1, 2, 3. Each entry holds three ScrubberEntry items, indexed 1
                // to 3.
                for (int placementIndex = 0; placementIndex < readerManager.currentPagePositions.pageCount; placementIndex++) {
                    GPPagePosition pp = readerManager.currentPagePositions.pagePositionAtIndex(placementIndex);
                    if (pp.l_document != null) {
                        pageNum++;
                        ScrubberEntry a = buildNewScrubberItem(isLandscape, pp.l_document, false, pp, 1, pageNum);
                        ScrubberEntry b = buildNewScrubberItem(isLandscape, pp.l_document, false, pp, 2, pageNum);
                        ScrubberEntry c = buildNewScrubberItem(isLandscape, pp.l_document, false, pp, 3, pageNum);
                        // Entries are appended from the worker thread. They should be read only
                        // once scrubberbuildtaskcompleted is YES.
                        washinglinescrubberentries.add(new WashingLineScrubberEntry(a, b, c));
                    }
                    if (pp.r_document != null) {
                        pageNum++;
                        ScrubberEntry a = buildNewScrubberItem(isLandscape, pp.r_document, true, pp, 1, pageNum);
                        ScrubberEntry b = buildNewScrubberItem(isLandscape, pp.r_document, true, pp, 2, pageNum);
                        ScrubberEntry c = buildNewScrubberItem(isLandscape, pp.r_document, true, pp, 3, pageNum);
                        washinglinescrubberentries.add(new WashingLineScrubberEntry(a, b, c));
                    }
                }

                scrubberbuildtaskisrunning = NO;
            }
            return null;
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled build leaves scrubberbuildtaskcompleted at NO and renders nothing.
            toast.cancel();
            scrubberbuildtaskisrunning = NO;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            toast.cancel();
            scrubberbuildtaskisrunning = NO;
            scrubberbuildtaskcompleted = YES;
            // Rendering runs on the UI thread, after the completed flag is set.
            renderScrubber();
        }
    }

}
