/*
 * Tracks where the reader is in a loaded edition and works out what a tap or shake on the current
 * page should do. loadIssue builds a portrait list and a landscape list of page positions from the
 * edition and starts at page 1, segment 1 of the portrait list. The go* navigation methods move
 * between pages and segments, and currentDoc always follows currentPage. Per-segment state is kept
 * in tables keyed by the segment number within the page: the open main layer and sub-layer, the
 * active overlays and the active animation paths. A page change clears all of that state. The
 * check* methods walk the current document's tablet actions and match placements by absolute
 * segment, orientation, tap frame and layer, then update this state, navigate, or send messages
 * and intents.
 */
package com.sellanix.views;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;
import Helpers.MessageHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.analytics.GMGoogleAnalytics;
import com.velsanor.Build13MessageHelper;
import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.animationAction;
import com.sellanix.actions.audioAction;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.jumpAction;
import com.sellanix.actions.myRect;
import com.sellanix.actions.overlayAction;
import com.sellanix.actions.productAction;
import com.sellanix.actions.revealAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.socialMediaAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actions.urlAction;
import com.sellanix.actions.videoAction;
import com.sellanix.actions.widgetAction;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.gp.GPPagePositionList;
import com.sellanix.gp.GPProduct;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * All reader state is held in public mutable fields, and callers read and write it directly.
 * BaseGPApplication.getReaderManager() returns a ReaderManager, and the scrapbook task reaches it
 * through that accessor.
 */
public class ReaderManager {

	/**
	 * Close types are compared against the displayEffect of a "close" or "layerclose" stack
	 * action. kCloseAllLayers (1) closes the main layer as well as the sub-layer; any other value
	 * closes only the sub-layer when one is open.
	 */
	public static int kCloseCurrentLayer = 0;
	public static int kCloseAllLayers = 1;
	/**
	 * Guard that allows only one scrapbook save at a time. AddPageToScrapBook sets it, and the
	 * task's onPostExecute clears it on the UI thread.
	 */
	public boolean addingScrapPage = false;

	public static final Boolean YES = true;
	public static final Boolean NO = false;

	public static String TAG = ReaderManager.class.getCanonicalName();
	
	/**
	 * Open main layer per page-relative segment. These keys are currentSegment values and are not
	 * offset by l_startSegment.
	 */
	private Hashtable<Integer, stackAction> segmentLayers;
	/**
	 * Open sub-layer per segment. It is set when a stack action is opened while the main layer is
	 * modal.
	 */
	private Hashtable<Integer, stackAction> segmentSubLayers;
	/**
	 * Active overlays per segment. An entry is removed once its list empties, so a missing key and
	 * "no overlays" mean the same thing.
	 */
	private Hashtable<Integer, ArrayList<overlayAction>> segmentOverlays;
	private Hashtable<Integer, ArrayList<animationAction>> segmentAnimations;
	/**
	 * Display effect of the last layer change. It is reset to 0 at the start of each stack tap or
	 * shake check, so 0 means nothing changed.
	 */
	public int segmentDisplayEffect;

	/**
	 * The tables are created here and only cleared later, so they stay non-null unless replaced
	 * from outside.
	 */
	public ReaderManager() {
		segmentLayers = new Hashtable<Integer, stackAction>();
		segmentSubLayers = new Hashtable<Integer, stackAction>();
		segmentOverlays = new Hashtable<Integer, ArrayList<overlayAction>>();
		segmentAnimations = new Hashtable<Integer, ArrayList<animationAction>>();
	}

	/**
	 * Set by loadIssue; used for the issue folder, analytics, products and building the position
	 * lists.
	 */
	public GPEdition issue;
	
	/**
	 * 1-based index into currentPagePositions; page 1 is element 0.
	 */
	public int currentPage;
	/**
	 * 1-based segment within the current page; it becomes absolute when the document's start
	 * segment is added.
	 */
	public int currentSegment;

	/**
	 * Position saved before a jump, so a jump to page -1 can return here. -1 means there is no
	 * earlier position yet.
	 */
	public int previousPage;
	public int previousSegment;
	public boolean animateScroll;
	/**
	 * Page-relative segment a jump asks the view to scroll to, or -1 when the jump lands at the
	 * top.
	 */
	public int scrollToSegment;
	/**
	 * Description of the last bookmark jump action hit by checkBookMarkAction.
	 */
	public String jumpActionbookmarkDesc;

	public GPPagePositionList portraitPagePositions;
	public GPPagePositionList landscapePagePositions;
	/**
	 * Always points at one of the two orientation lists; rebuildPagePositionLists tests which one
	 * by reference.
	 */
	public GPPagePositionList currentPagePositions;
	public GPPagePosition currentDoc;
	/**
	 * Taken from the portrait list in loadIssue only; rebuilding the lists does not update it.
	 */
	public int numPages;
	
	public void rebuildPagePositionLists(boolean forceRebuild) {
		
		// The current orientation must be captured before the lists are replaced. Afterwards the
		// old reference no longer matches either list. If both this and the portrait list are
		// null, the test is true and portrait is chosen.
		Boolean currentIsPortrait = (portraitPagePositions == currentPagePositions);
		
		// A list is built only when it is missing or a rebuild is forced; otherwise the existing
		// object is kept.
		if(portraitPagePositions == null || forceRebuild == true) {			
			GPPagePositionList portaitPositions = GPPagePositionList.initWithInterfaceOrientation(1, issue);
			portraitPagePositions = portaitPositions;
		}

		if(landscapePagePositions == null || forceRebuild == true) {			
			GPPagePositionList landscapePositions = GPPagePositionList.initWithInterfaceOrientation(2, issue);
			landscapePagePositions = landscapePositions;
		}

		// Re-points the current list at the freshly built list of the same orientation. currentDoc
		// is not refreshed here; refreshCurrentDoc does that.
		currentPagePositions = (currentIsPortrait ? portraitPagePositions : landscapePagePositions);
	}

	public Boolean havePinchPages() {
		// Requires currentPagePositions to be set, which happens in loadIssue.
		return (currentPagePositions.pinchPageCount > 0);
	}
	
	/**
	 * Resets all navigation and per-segment state for a new edition. Any exception is logged and
	 * swallowed, which can leave the fields only partly set.
	 */
	public void loadIssue(GPEdition theIssue) {
		try
		{
			issue = theIssue;
		
			currentPage = 1;
			currentSegment = 1;
			
			// -1 marks that there is no pending scroll and no earlier page to return to.
			scrollToSegment = -1;
			previousPage = -1;
			previousSegment = -1;
			segmentDisplayEffect = 0;
			addingScrapPage = false;
			
			GPPagePositionList portaitPositions = GPPagePositionList.initWithInterfaceOrientation(1, issue);
			portraitPagePositions = portaitPositions;

			GPPagePositionList landscapePositions = GPPagePositionList.initWithInterfaceOrientation(2, issue);
			landscapePagePositions = landscapePositions;

			// A new issue always starts in the portrait list, whatever the device orientation is;
			// rebuild or refresh calls adjust it later.
			currentPagePositions = portraitPagePositions;
			// Page 1 maps to index 0.
			currentDoc = currentPagePositions.pagePositionAtIndex(currentPage - 1);

			numPages = portaitPositions.pagePositions.size();

			resetSegmentLayers();
			resetSegmentOverlays();
			resetSegmentAnimationPaths();
			// Clears hasPlayed on play-once media, so reopening an edition plays them again.
			resetPlayOnceActions();
		}
		catch(Exception e)
		{
			// Only the message is logged; the caller is not told that loading failed.
			Helper.oppLog(Log.ERROR, TAG, e.getMessage());
		}
	}

	public void refreshCurrentDoc() {
		// Re-reads the position for the same page number from the current list, for use after that
		// list has been swapped or rebuilt.
		currentDoc = (GPPagePosition) currentPagePositions.allPositions().get(currentPage - 1);
	}
	
	/**
	 * Called whenever the page changes, because the tables are keyed only by segment and would
	 * otherwise carry state over to the new page.
	 */
	public void resetSegmentLayers() {
		segmentLayers.clear();
		segmentSubLayers.clear();
	}
	
	public void resetSegmentOverlays() {
		segmentOverlays.clear();
	}

	public void resetSegmentAnimationPaths() {
		segmentAnimations.clear();
	}

	/**
	 * Returns the live list stored in the table, so any change to it changes the segment's state
	 * directly. Returns null when the table is empty or has no entry for segNo.
	 */
	public ArrayList<overlayAction> findActiveOverlaysForSegment(int segNo) {
		
		ArrayList<overlayAction> ret = null;
		
		if (segmentOverlays != null && segmentOverlays.size() > 0) {
			ret = (ArrayList<overlayAction>) segmentOverlays.get(segNo);
		}
		
		return(ret);
	}

	public ArrayList<animationAction> findActiveAnimationPathsForSegment(int segNo) {
		
		ArrayList<animationAction> ret = null;
		
		if (segmentAnimations != null && segmentAnimations.size() > 0) {
			ret = (ArrayList<animationAction>) segmentAnimations.get(segNo);
		}
		
		return(ret);
	}

	/**
	 * Uses exact class matches, so subclasses of these action types keep their hasPlayed flag.
	 */
	private void resetPlayOnceActions() {
		if (issue != null) {
			for (GPDocument walkdoc : issue.documentList) {
				for (GPTabletAction ta : walkdoc.tabletActionList) {
					if (ta.getClass() == videoAction.class) {
						videoAction va = (videoAction)ta;
						va.hasPlayed = false;
					}
					
					if (ta.getClass() == audioAction.class) {
						audioAction va = (audioAction)ta;
						va.hasPlayed = false;
					}

					if (ta.getClass() == overlayAction.class) {
						overlayAction oa = (overlayAction)ta;
						oa.hasPlayed = false;
					}

					if (ta.getClass() == animationAction.class) {
						animationAction oa = (animationAction)ta;
						oa.hasPlayed = false;
					}
				}
			}
		}
	}

	/**
	 * When the last overlay is removed, the key is deleted so later lookups return null rather
	 * than an empty list.
	 */
	public void removeOverlayFromSegment(overlayAction action, int segNo) {
		
		ArrayList<overlayAction> overlayArray = findActiveOverlaysForSegment(segNo);
		
		if(overlayArray != null) {
			overlayArray.remove(action);
			
			if (overlayArray.size() == 0) {
				segmentOverlays.remove(segNo);
			}
		}
	}

	public void removeAnimationPathFromSegment(animationAction action, int segNo) {
		
		ArrayList<animationAction> animationArray = findActiveAnimationPathsForSegment(segNo);
		
		if(animationArray != null) {
			animationArray.remove(action);
			
			if (animationArray.size() == 0) {
				segmentAnimations.remove(segNo);
			}
		}
	}

	/**
	 * Activates an overlay on a segment and keeps activation groups exclusive. Example: active A
	 * (group "g"), B (group "G") and C (no group); adding D with group "g" removes A and B (the
	 * group test ignores case), keeps C and appends D. A new segment list skips the group check
	 * because it has nothing to expire.
	 */
	public void addOverlayToSegment(overlayAction action, int segNo) {
		
		ArrayList<overlayAction> overlayArray = findActiveOverlaysForSegment(segNo);
		
		if(overlayArray == null) {
			overlayArray = new ArrayList<overlayAction>();
			segmentOverlays.put(segNo, overlayArray);
		}
		
		else if((action.activationGroup != null) && (action.activationGroup.length() > 0)) {
			
			// Matches are collected first and removed afterwards; removing inside the for-each
			// would throw ConcurrentModificationException.
			ArrayList<overlayAction> expireArray = new ArrayList<overlayAction>();
			
			for(overlayAction walkOverlay: overlayArray) {
				
				// An overlay without a group never expires another, and is never expired by one.
				if((walkOverlay.activationGroup != null) && (walkOverlay.activationGroup.length() != 0) && (walkOverlay.activationGroup.equalsIgnoreCase(action.activationGroup))) {
					expireArray.add(walkOverlay);
				}
			}
			
			for(overlayAction walkOverlay : expireArray) {
				overlayArray.remove(walkOverlay);
			}
		}
		
		// Prevents duplicates. An action that was just expired by its own group is re-added at the
		// end.
		if(overlayArray.contains(action) == false) {
			overlayArray.add(action);
		}
	}

	/**
	 * Same rules as addOverlayToSegment, applied to animation paths: a new list if none exists,
	 * otherwise same-group entries are dropped, and there are no duplicates.
	 */
	public void addAnimationPathToSegment(animationAction action, int segNo) {
		
		ArrayList<animationAction> animationArray = findActiveAnimationPathsForSegment(segNo);
		
		if(animationArray == null) {
			animationArray = new ArrayList<animationAction>();
			segmentAnimations.put(segNo, animationArray);
		}
		
		else if((action.activationGroup != null) && (action.activationGroup.length() > 0)) {
			
			ArrayList<animationAction> expireArray = new ArrayList<animationAction>();
			
			for(animationAction walkAnim: animationArray) {
				
				if((walkAnim.activationGroup != null) && (walkAnim.activationGroup.length() != 0) && (walkAnim.activationGroup.equalsIgnoreCase(action.activationGroup))) {
					expireArray.add(walkAnim);
				}
			}
			
			for(animationAction walkAnim : expireArray) {
				animationArray.remove(walkAnim);
			}
		}
		
		if(animationArray.contains(action) == false) {
			animationArray.add(action);
		}
	}
	
	/**
	 * isSubSeg selects the sub-layer table instead of the main-layer table. Returns null when
	 * nothing is open on segNo.
	 */
	public stackAction findCurrentActionForSegment(int segNo, Boolean isSubSeg) {
		
		stackAction ret = null;
		
		if (isSubSeg) {
			if (segmentSubLayers != null && segmentSubLayers.size() > 0) {
				ret = (stackAction) segmentSubLayers.get(segNo);
			}
		}
		else {
			if (segmentLayers != null && segmentLayers.size() > 0) {
				ret = (stackAction) segmentLayers.get(segNo);
			}
		}
		
		return(ret);
	}
	
	/**
	 * Passing null closes the layer on that segment; a non-null action replaces whatever was open
	 * there.
	 */
	public void setCurrentActionForSegment(stackAction action, int segNo, Boolean isSubSeg) {
		if(action == null) {
			if (isSubSeg) {
				if (segmentSubLayers != null) {
					segmentSubLayers.remove(segNo);
				}
			}
			else {
				if (segmentLayers != null) {
					segmentLayers.remove(segNo);
				}
			}
		}
		else {
			if (isSubSeg) {
				if (segmentSubLayers == null) {
				    segmentSubLayers = new Hashtable<Integer, stackAction>();
				}
				segmentSubLayers.put(segNo, action);
			}
			else {
				if (segmentLayers == null) {
				    segmentLayers = new Hashtable<Integer, stackAction>();
				}
				segmentLayers.put(segNo, action);
			}
		}
	}
		
	/**
	 * Converts the 1-based page index to a list index and returns the left document's docType.
	 * Returns 1 when the index is out of range or the page has no left document.
	 */
	public int getPageType(Boolean landscape, int segment, int pageIndex) {
		int idx  = (pageIndex - 1);
		if( (idx < 0) || (idx > currentPagePositions.count()) )	
			return 1; // normal page type in the case of error
		else
		{
			GPPagePosition pp = currentPagePositions.pagePositionAtIndex(idx);
			if (pp.l_document != null)
			    return pp.l_document.docType;
			else
				return 1;
		}
	}
	
	/**
	 * Picks the image for a segment in this order. First, a main layer that is open and placed on
	 * the segment gives a layer path, which is returned without any file check; if a placed
	 * sub-layer is also open, it is added to that path. Second, with no layer open, the
	 * Android-specific file under the issue folder is returned if it exists and is not empty.
	 * Otherwise the generic segment file path is returned. Returns null when there is no current
	 * document.
	 */
	public String getPageImagePath(Boolean landscape, int segment, boolean wantHiRes) {
	
		String androidPath = null;
		
		if (currentDoc != null) {
			int currSegment = segment;
			
			stackAction currLayer = findCurrentActionForSegment(currSegment, NO);
			if (currLayer != null) {
				// An open layer that is not placed on this segment skips the Android-specific
				// check and falls through to the generic path.
				if (currLayer.isPlacedOn(currSegment, landscape)) {
					stackAction currSubLayer = findCurrentActionForSegment(currSegment, YES);
					if ((currSubLayer != null) && (currSubLayer.isPlacedOn(currSegment, landscape))) {
						androidPath = currentDoc.l_document.getLayerPathStr(currSegment, landscape, wantHiRes, currLayer.layerName, currSubLayer.layerName, YES, NO);
					}
					else {
						androidPath = currentDoc.l_document.getLayerPathStr(currSegment, landscape, wantHiRes, currLayer.layerName, null, YES, NO);
					}
					return androidPath;
				}
			}
			else {
				androidPath = issue._getIssueFolder() + "/" + currentDoc.l_document.getSegmentAndroidPath(currSegment, landscape, wantHiRes);
				if (FileUtilities.fileExistsAndIsNotZeroBytes(androidPath, true)) {
					return androidPath;
				}
			}
			
			androidPath = issue._getIssueFolder() + "/" + currentDoc.l_document.getSegmentFilePath(currSegment, landscape, wantHiRes);
		}
		
		return androidPath;
	}
	
	/**
	 * Gathers the action types the page shows as embedded content. Returns null when there is no
	 * current document or no action list, and an empty list when nothing matches.
	 */
	public ArrayList<GPTabletAction> getSlideShowsURLSAndVideos() {
		
		ArrayList<GPTabletAction> retList = null;
		
		if (currentDoc != null && currentDoc.l_document.getTabletActionList() != null) {
			retList = new ArrayList<GPTabletAction>();
			
			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList()) {
				if (ta.getClass().equals(slideshowAction.class)) {
					retList.add(ta);
				}
				else if(ta.getClass().equals(contentScrollerAction.class)) {
					retList.add(ta);
				}
				else if (ta.getClass().equals(videoAction.class)) {
					retList.add(ta);
				}
				else if (ta.getClass().equals(audioAction.class)) {
					retList.add(ta);
				}
				else if (ta.getClass().equals(urlAction.class)) {
					urlAction ua = (urlAction)ta;
                    // URL actions that open in a browser or full screen on tap are left out;
                    // checkUrlAction handles those.
                    if (ua.openStyle != urlAction.URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED && ua.openStyle != urlAction.URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED) {
                    	retList.add(ta);
                    }
				}
				else if (ta.getClass().equals(widgetAction.class))
				{
					widgetAction wa = (widgetAction) ta;
					retList.add(wa);
				}
				else if(ta.getClass().equals(revealAction.class))
				{
					revealAction wa = (revealAction) ta;
					retList.add(wa);
				}
				else if(ta.getClass().equals(animationAction.class))
				{
					animationAction wa = (animationAction) ta;
					retList.add(wa);
				}
			}
		}
		return(retList);
	}

	/**
	 * Returns NO at segment 1; otherwise moves up one segment within the same page.
	 */
	public Boolean goUp() {
		Boolean b = YES;
		if (currentSegment == 1) {
			b = NO;
		}
		else {
			currentSegment--;
		}
		return b;
	}

	public Boolean goDown() {
		Boolean b = YES;
		// The last segment is the left document's segment count for the current page. Moving past
		// it returns NO.
		if (currentSegment == ((GPPagePosition) currentPagePositions.allPositions().get(currentPage - 1)).l_document.getNumSegments()) {
			b = NO;
		}
		else {
			currentSegment++;
		}
		return b;
	}

	/**
	 * Returns NO on page 1. A page change resets the segment to 1 and clears layer, overlay and
	 * animation state, because that state is keyed only by segment.
	 */
	public Boolean goLeft() {
		Boolean b = YES;
		if (currentPage == 1) {
			b = NO;
		}
		else {
			currentSegment = 1;
			currentPage--;
			currentDoc = (GPPagePosition) currentPagePositions.allPositions().get(currentPage - 1);
			resetSegmentLayers();
			resetSegmentOverlays();
			resetSegmentAnimationPaths();
		}
		return b;
	}

	public Boolean goRight() {
		Boolean b = YES;
		// Uses >= so that a currentPage beyond the list still blocks moving further right.
		if (currentPage >= currentPagePositions.allPositions().size()) {
			b = NO;
		}
		else {
			currentSegment = 1;
			currentPage++;
			currentDoc = (GPPagePosition) currentPagePositions.allPositions().get(currentPage - 1);
			resetSegmentLayers();
			resetSegmentOverlays();
			resetSegmentAnimationPaths();
		}
		return b;
	}
	
	/**
	 * Returns NO when already on pageNum. pageNum must be from 1 to the list size, because it is
	 * used as index pageNum - 1.
	 */
	public Boolean goToPage(int pageNum) {
		Boolean b = YES;
		if (currentPage == pageNum) {
			b = NO;
		}
		else {
			currentSegment = 1;
			currentPage = pageNum;
			currentDoc = (GPPagePosition) currentPagePositions.allPositions().get(currentPage - 1);
			resetSegmentLayers();
			resetSegmentOverlays();
			resetSegmentAnimationPaths();
		}
		return b;
	}

	
	/**
	 * Resolves a tap on stack (layer) actions. Placements must match the absolute segment and
	 * orientation and contain the scaled tap. "close" and "layerclose" hits only record that a
	 * close happened, and the scan goes on. The first other hit returns YES after one of these:
	 * closing the active main layer with its sub-layer, closing the active sub-layer, opening a
	 * grouped action as the main layer, or opening as a sub-layer when the main layer is modal and
	 * as the main layer when it is not.
	 */
	public Boolean checkStackTapped(Point tapLocation, Boolean forLandscape, stackAction layer, double widthScale, double heightScale) {
		
		Boolean b = NO;
		int closeType = kCloseCurrentLayer;
		// Reset first, so that a tap that changes nothing leaves the effect at 0.
		segmentDisplayEffect = 0;
		
		if (currentDoc == null) {
		}
		else if (currentDoc.l_document.getTabletActionList() == null) {
		}
		else if (currentDoc.l_document.getTabletActionList().size() < 1) {
		}
		else{
			stackAction mainLayer = findCurrentActionForSegment(currentSegment, NO);
			stackAction subLayer = findCurrentActionForSegment(currentSegment, YES);
			Boolean hadClose = NO;

			// Placements store absolute segments: page-relative segment 2 with l_startSegment 3
			// matches placement segment 5.
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;
			
			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList()) {
				if (ta.getClass() == stackAction.class) {
					stackAction sa = (stackAction)ta;
					Boolean isModal = NO;
					
					if (mainLayer != null) {
						// Modality comes from the main layer that was open when the tap began.
						// Changes made during this call do not affect it.
						isModal = mainLayer.isModal;
					}
					
					for (GPTabletActionPlacement tp : sa.tabletActionPlacementList) {
						if (tp.segment == realCurrentSegment && tp.isLandscape == forLandscape) {
							if (tp.frame.contains((int) tapLocation.x, (int) tapLocation.y,widthScale, heightScale)) {
								String placementLayer = tp.layername;
								Boolean isClose = NO;
								if (sa.name.equalsIgnoreCase("close")) {
									isClose = YES;
								}
								Boolean isLayerClose = NO;
								if (sa.name.equalsIgnoreCase("layerclose")) {
									isLayerClose = YES;
								}
								
								// For the layer logic, if a layer is specified, then it must be the right one, if not, then
								// we should be viewing the main body of the page
								if ((isClose == NO) && 
										(
												((placementLayer != null) && (placementLayer.length() > 0)) ? 
														(
																(layer == null) || (!layer.layerName.equals(placementLayer))
														)
												: 
													layer != null) 
										) 
									{
									}
								else 
								{
									if (isClose || isLayerClose) {
										hadClose = YES;
										// If several close placements are hit, the last one
										// decides the close type.
										closeType = sa.displayEffect;
									}
									else {
										// Tapping the stack that is already the main layer closes
										// it together with any sub-layer.
										if (mainLayer == sa) {
											b = YES;
											setCurrentActionForSegment(null, currentSegment, NO);
											setCurrentActionForSegment(null, currentSegment, YES);
											segmentDisplayEffect = sa.displayEffect;
											logEventChangeAnalytics(sa);
											return(true);
										}
										else if (subLayer == sa) {
											b = YES;
											setCurrentActionForSegment(null, currentSegment, YES);
											segmentDisplayEffect = sa.displayEffect;
											logEventChangeAnalytics(sa);
											return(true);
										}
										
										// An action with a group name always becomes the main
										// layer, even when the current main layer is modal.
										if (sa.groupName != null && sa.groupName.length() > 0) {
											// If a Layer
											setCurrentActionForSegment(sa, currentSegment, NO);
											segmentDisplayEffect = sa.displayEffect;
											logEventChangeAnalytics(sa);
											return(true);	 
										}
										else {
											if (isModal) {
												b = YES;
												setCurrentActionForSegment(sa, currentSegment, YES);
												segmentDisplayEffect = sa.displayEffect;
												logEventChangeAnalytics(sa);
												return(true);
											}
											else {
												b  = YES;
												setCurrentActionForSegment(sa, currentSegment, NO);
												segmentDisplayEffect = sa.displayEffect;
												logEventChangeAnalytics(sa);
												return(true);
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Applies a recorded close after the scan. An open sub-layer closes first, and the
			// main layer closes too only for kCloseAllLayers. With no sub-layer, the main layer
			// closes whatever the close type is. The effect comes from the layer that closed last:
			// with both open and type 1, it is the main layer's effect.
			if (hadClose) {
				if (subLayer != null) {
					b = YES;
					setCurrentActionForSegment(null, currentSegment, YES);
					segmentDisplayEffect = subLayer.displayEffect;
					if (mainLayer != null && closeType == kCloseAllLayers) {
						setCurrentActionForSegment(null, currentSegment, NO);
						segmentDisplayEffect = mainLayer.displayEffect;
					}
				}
				else if (mainLayer != null) {
		               b = YES;
					   setCurrentActionForSegment(null, currentSegment, NO);
					   segmentDisplayEffect = mainLayer.displayEffect;
				}
			}
		}			
		
		return(b);
	}
	
    /**
     * Reports an action only when analytics is enabled, the issue has a non-empty tracking number
     * and the action's enabled flag is 1. The formatted string goes only to the debug log.
     */
    public void logEventChangeAnalytics(GPTabletAction gAction) {
    	if (BaseGPApplication.GOOGLE_ANALYTICS_ENABLED && 
				(issue.ua_number != null && !issue.ua_number.equals("")) &&
                	gAction.enabled == 1) {
			String eventName = String.format("Analytic Event: category:%s action:%s label:%s", gAction.category, gAction.analytics, gAction.label);
			Helper.oppLog(Log.DEBUG, TAG, eventName);
			GMGoogleAnalytics.eventChangeAnalytics(gAction);
		}
    }
	
	/**
	 * Returns all overlay actions of the left document, or null when there is no document or
	 * action list.
	 */
	public ArrayList<GPTabletAction> getOverlayActions() {
		
		ArrayList<GPTabletAction> retList = null;
		
		if (currentDoc != null && currentDoc.l_document.getTabletActionList() != null) {
			retList = new ArrayList<GPTabletAction>();
			
			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList()) {
				if (ta.getClass().equals(overlayAction.class)) {
					retList.add(ta);
				}
			}
		}
		
		return(retList);
	}

	/**
	 * Toggles a tap-activated overlay on the current segment. Overlays with playImmediately set
	 * are ignored here, because the auto-play loader handles them. The first matching hit adds or
	 * removes the overlay and returns YES; adding also expires same-group overlays. Layer names
	 * are compared ignoring case here.
	 */
	public Boolean checkOverlayTapped(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale) {
		
		Boolean b = NO;
		
		if (currentDoc == null) {
		}
		else if (currentDoc.l_document.getTabletActionList() == null) {
		}
		else if (currentDoc.l_document.getTabletActionList().size() < 1) {
		}
		else {
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;
			
			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList()) {
				if (ta.getClass() == overlayAction.class) {
					overlayAction oa = (overlayAction)ta;
					if (oa.playImmediately == NO) {
						for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
							if (tp.segment == realCurrentSegment && tp.isLandscape == forLandscape) {
								if (tp.frame.contains((int) tapPoint.x, (int) tapPoint.y, widthScale, heightScale)) {

									String placementLayer = tp.layername;
									if(placementLayer != null && placementLayer.length() > 0) {
										if(layer == null || !layer.layerName.equalsIgnoreCase(placementLayer)) {
											// continue moves on to this overlay's next placement,
											// not to the next action.
											continue;
										}
									}
									else if(layer != null) {
										continue;
									}

									Boolean isActive = NO;
									// The active table is keyed by the page-relative segment,
									// while placements were matched on the absolute segment.
									ArrayList<overlayAction> segOverlays = findActiveOverlaysForSegment(currentSegment);
									
									if(segOverlays != null) {
										if(segOverlays.indexOf(oa) != -1) {
											isActive = YES;
										}
									}
									
									if(isActive) {
										removeOverlayFromSegment(oa, currentSegment);
									}
									else {
										addOverlayToSegment(oa, currentSegment);
									}
									
									logEventChangeAnalytics(oa);

									b = YES;
									return(b);
								}
							}
						}
					}
				}
			}
		}
		
		return(b);
	}


	/**
	 * Like checkOverlayTapped for animation paths, except that the hit area comes from the
	 * placement's metadata string instead of tp.frame. An animated path's frame can span its whole
	 * route, so only the first rectangle in the metadata is tested.
	 */
	public Boolean checkAnimationPathTapped(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale) {
		
		Boolean b = NO;
		
		if (currentDoc == null) {
		}
		else if (currentDoc.l_document.getTabletActionList() == null) {
		}
		else if (currentDoc.l_document.getTabletActionList().size() < 1) {
		}
		else {
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;
			
			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList()) {
				if (ta.getClass() == animationAction.class) {
					animationAction oa = (animationAction)ta;
					if (oa.playImmediately == NO) {
						for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
							if (tp.segment == realCurrentSegment && tp.isLandscape == forLandscape) {
								// Limit the frame of the non-animated actions to just the first rectangle in the metadata...
								String tmpMetadata;
								// StringTokenizer drops empty tokens, so an empty leading field
								// before "^" would disappear and shift every position. A space is
								// prefixed to keep it as the first token.
								if (tp.metadata.startsWith("^")){
									tmpMetadata = " " + (String) tp.metadata;
								}
								else {
									tmpMetadata = (String) tp.metadata;
								}
								
								StringTokenizer tokens = new StringTokenizer(tmpMetadata, "^");
								// The rectangle sits in fields 4 to 7. Example:
								// "^a^b^10.5^20^30^40" becomes " ^a^b^10.5^20^30^40", which has 7
								// tokens, and gives rect (10, 20, 30, 40). Metadata with fewer
								// tokens never matches. A non-numeric field makes
								// Double.parseDouble throw NumberFormatException out of this
								// method.
								if(tokens.countTokens() >= 7) {
									double fHotSpotLeft, fHotSpotTop, fHotSpotWidth, fHotSpotHeight;
									
									// skip the first three fields
									tokens.nextToken();
									tokens.nextToken();
									tokens.nextToken();
									
									fHotSpotLeft = Double.parseDouble(tokens.nextToken());
									fHotSpotTop = Double.parseDouble(tokens.nextToken());
									fHotSpotWidth = Double.parseDouble(tokens.nextToken());
									fHotSpotHeight = Double.parseDouble(tokens.nextToken());
									// The double values are truncated toward zero before the
									// scaled containment test.
									myRect tapFrame = new myRect((int)fHotSpotLeft, (int)fHotSpotTop, (int)fHotSpotWidth, (int)fHotSpotHeight);

									if (tapFrame.contains((int) tapPoint.x, (int) tapPoint.y, widthScale, heightScale)) {
										
										String placementLayer = tp.layername;
										if(placementLayer != null && placementLayer.length() > 0) {
											if(layer == null || !layer.layerName.equalsIgnoreCase(placementLayer)) {
												continue;
											}
										}
										else if(layer != null) {
											continue;
										}

										Boolean isActive = NO;
										ArrayList<animationAction> segAnims = findActiveAnimationPathsForSegment(currentSegment);
										
										if(segAnims != null) {
											if(segAnims.indexOf(oa) != -1) {
												isActive = YES;
											}
										}
										
										if(isActive) {
											removeAnimationPathFromSegment(oa, currentSegment);
										}
										else {
											addAnimationPathToSegment(oa, currentSegment);
										}
										
										logEventChangeAnalytics(oa);

										b = YES;
										return(b);
									}
								}
							}
						}
					}
				}
			}
		}
		
		return(b);
	}

	/**
	 * Activates every auto-play overlay placed on the current segment and orientation that fits
	 * the shown layer. Returns YES if at least one was added. Nothing is loaded when the page
	 * suppresses animations and no layer is open; an open layer still loads its overlays. Overlays
	 * are only added, never removed, but same-group adds expire earlier ones, so only the last
	 * auto-play overlay of a group stays.
	 */
	public Boolean loadAutoPlayOverlays(Boolean forLandscape, stackAction layer) {
		Boolean b = NO;
		
		if (currentDoc == null) {
		}
		else if (currentDoc.l_document.tabletActionList == null) {
		}
		else if (currentDoc.l_document.tabletActionList.size() < 1) {
		}
		else if (currentDoc.suppressAnimations == YES && layer == null) {
		}
		else {
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;
			
			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList()) {
				if (ta.getClass().equals(overlayAction.class)) {
					overlayAction oa = (overlayAction)ta;
					if (oa.playImmediately != NO) {
						for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
							if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape)) {
								
								// for stacks, don't show any overlay that isn't in the current layer
								String placementLayer = tp.layername;
								if(placementLayer != null && placementLayer.length() > 0) {
									// Layer names are compared case-sensitively here, unlike the
									// tap toggles.
									if(layer == null || !layer.layerName.equals(placementLayer)) {
										continue;
									}
								}
								else if(layer != null) {
									continue;
								}
								
								// if it's already active, we don't want to add it again
								Boolean isActive = NO;
								ArrayList<overlayAction> segOverlays = findActiveOverlaysForSegment(currentSegment);

								if(segOverlays != null) {
									if(segOverlays.indexOf(oa) != -1) {
										isActive = YES;
									}
								}
								
								// only add it if it's not already active
								if (isActive == NO) {
									addOverlayToSegment(oa, currentSegment);
									b = YES;
								}
							}
						}
					}
				}
			}
		}
		
		return(b);
	}

	/**
	 * Same flow as loadAutoPlayOverlays, applied to auto-play animation paths and the animation
	 * table.
	 */
	public Boolean loadAutoPlayAnimationPaths(Boolean forLandscape, stackAction layer) {
		Boolean b = NO;
		
		if (currentDoc == null) {
		}
		else if (currentDoc.l_document.tabletActionList == null) {
		}
		else if (currentDoc.l_document.tabletActionList.size() < 1) {
		}
		else if (currentDoc.suppressAnimations == YES && layer == null) {
		}
		else {
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;
			
			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList()) {
				if (ta.getClass().equals(animationAction.class)) {
					animationAction oa = (animationAction)ta;
					if (oa.playImmediately != NO) {
						for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
							if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape)) {
								
								// for stacks, don't show any animation path that isn't in the current layer
								String placementLayer = tp.layername;
								if(placementLayer != null && placementLayer.length() > 0) {
									if(layer == null || !layer.layerName.equals(placementLayer)) {
										continue;
									}
								}
								else if(layer != null) {
									continue;
								}
								
								// if it's already active, we don't want to add it again
								Boolean isActive = NO;
								ArrayList<animationAction> segAnimationPaths = findActiveAnimationPathsForSegment(currentSegment);

								if((segAnimationPaths != null) && (segAnimationPaths.indexOf(oa) != -1)) {
									isActive = YES;
								}
								
								// only animate if it's not already active
								if (isActive == NO) {
									addAnimationPathToSegment(oa, currentSegment);
									b = YES;
								}
							}
						}
					}
				}
			}
		}
		
		return(b);
	}
	
	/**
	 * Handles a tap on a non-bookmark jump action in the left or right document of the spread, as
	 * lhs selects; the segment offset comes from the matching side. On a pinch page, any
	 * orientation matches and the layer filter is skipped. On a hit it records the old position,
	 * moves to the target page position and sets the segment and scroll target. It returns YES
	 * only when a target was found.
	 */
	public Boolean checkJumpAction(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale, Boolean lhs) {
		Boolean b = NO;
		if (currentDoc == null) {
		}
		else {

			GPDocument tapDoc = lhs ? currentDoc.l_document : currentDoc.r_document;

			if (tapDoc == null) {
			}
			else if (tapDoc.tabletActionList == null) {
			}
			else if (tapDoc.tabletActionList.size() < 1) {
			}
			else {
				int realCurrentSegment = currentSegment + (lhs ? currentDoc.l_startSegment : currentDoc.r_startSegment);
				int jumpPage;
				int jumpSegment; 
				
				for (GPTabletAction ta : tapDoc.getTabletActionList()) {
					if (ta.getClass().equals(jumpAction.class)) {
						jumpAction ja = (jumpAction)ta;
						for (GPTabletActionPlacement tp : ja.tabletActionPlacementList) {
							// isPinch lets placements of either orientation match on pinch pages.
							if ((tp.segment == realCurrentSegment) && ((tp.isLandscape == forLandscape) || currentDoc.isPinch))
							{
								if (tp.frame.contains((int) tapPoint.x, (int) tapPoint.y, widthScale, heightScale))
								{
									if (currentDoc.isPinch == NO)
									{

										String placementLayer = tp.layername;
										if(placementLayer != null && placementLayer.length() > 0) {
											if(layer == null || !layer.layerName.equals(placementLayer)) {
												continue;
											}
										}
										else if(layer != null) {
											continue;
										}
										
									}
									
									// Bookmark jumps are not navigated here; checkBookMarkAction
									// reads them.
									if (ja.isBookmark == NO) {
									
										jumpPage = ja.jumpToPage;
										jumpSegment = ja.jumpToSegment;
										
										// A target page of -1 means "go back": the saved previous
										// page and segment are used. With no saved page, the
										// placement is skipped.
										if (jumpPage == -1) {
											jumpPage = previousPage;
											jumpSegment = previousSegment;
										}
										
										if(jumpPage == -1)
											continue;
									
										GPPagePosition pp;
										
										// Finds the first position whose left document has the
										// target page number and enough segments. If none
										// qualifies, the scan continues with the remaining
										// placements and actions.
										for(Iterator<GPPagePosition> i = currentPagePositions.allPositions().iterator(); i.hasNext();) {
											pp = i.next();
											if(pp.l_document.pageNumber == jumpPage) {
												if (jumpSegment <= (pp.l_startSegment + pp.l_numSegments)) {
													// Must be computed before currentPage is reassigned
													// below; otherwise it would always be true.
													boolean samePage = ((currentPagePositions.allPositions().indexOf(pp) + 1) == currentPage);
													Helper.oppLog(Log.INFO, TAG, "ACTION NAME = " + ja.name);
													b = YES;
													previousPage = currentPage;
													previousSegment = currentSegment;
													animateScroll = ja.animate; 
													currentDoc = pp;
													currentPage =  currentPagePositions.allPositions().indexOf(pp) + 1;
													currentSegment = 1;
													scrollToSegment = -1;
													// Turns the absolute target segment into a
													// page-relative one. Example: l_startSegment 2,
													// l_numSegments 3, jumpSegment 4 gives
													// scrollToSegment and currentSegment 2. A
													// jumpSegment of 2 or less lands on segment 1 with
													// no scroll.
													if (jumpSegment > pp.l_startSegment) {
														if (jumpSegment <= (pp.l_startSegment + pp.l_numSegments)) {
															scrollToSegment = jumpSegment - pp.l_startSegment;
															currentSegment = scrollToSegment;
														}
													}
													// A jump to another page clears per-segment state. A
													// jump within the same page keeps it and sends the
													// message that moves the view to the top of the tall
													// page.
													if (samePage == NO) {
														resetSegmentLayers();
														resetSegmentOverlays();
														resetSegmentAnimationPaths();
													}
													else {
														Build13MessageHelper.sendMessageJumpToTopOfTallPage();
													}

													logEventChangeAnalytics(ta);
													return(true);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return(b);
	}
	
	// check to see if a bookmark jump page action was tapped
	public boolean checkBookMarkAction(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale) {
		boolean b = NO;
		if (currentDoc == null) {
		}
		else if (currentDoc.l_document.tabletActionList == null) {
		}
		else if (currentDoc.l_document.tabletActionList.size() < 1) {
		}
		else {
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;
			
			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList()) {
				if (ta.getClass().equals(jumpAction.class)) {
					jumpAction ja = (jumpAction)ta;
					for (GPTabletActionPlacement tp : ja.tabletActionPlacementList) {
						if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape)) {
							if (tp.frame.contains((int) tapPoint.x, (int) tapPoint.y, widthScale, heightScale)) {
								String placementLayer = tp.layername;
								if(placementLayer != null && placementLayer.length() > 0) {
									if(layer == null || !layer.layerName.equalsIgnoreCase(placementLayer)) {
										continue;
									}
								}
								else if(layer != null) {
									continue;
								}

								if (ja.isBookmark) {
									jumpActionbookmarkDesc = ja.description; 
									b = YES;
									return(b);
								}
							}
						}
					}
				}
			}
		}
		
		return(b);
	}
	
	
	/**
	 * Starts a background save of the current left document to the scrapbook under category. A
	 * call made while a save is still running is dropped silently. The document ID is captured at
	 * call time, so later navigation does not change what is saved.
	 */
	public void AddPageToScrapBook(String category){
		
		if(!addingScrapPage) {
			addingScrapPage = true;
			AddPageToScrapbookTask task = new AddPageToScrapbookTask(BaseGPApplication.getReaderManager().issue, BaseGPApplication.getReaderManager().currentDoc.l_document.docID, category);
			task.execute();
		}
	}
	
    /**
     * Shows a "saving" toast before the save. Runs ScrapbookData.savePageToScrapBook off the UI
     * thread, then clears the guard and shows a success toast or a failure message that includes
     * the document ID.
     */
    private class AddPageToScrapbookTask extends AsyncTask<Void, Void, Void> {
        
    	Boolean res = false;
		GPEdition mIssue;
		String mDocID;
		String mCategory = null;
		
		public AddPageToScrapbookTask(GPEdition issue, String docID, String category){
			mIssue = issue;
			mDocID = docID; 
			mCategory = category;
		}
		
		@Override
		protected void onPreExecute() {
			
			BaseGPApplication.showToast(BaseGPApplication.SAVING_SCRAP_TOAST_MESSAGE);
			
			super.onPreExecute();
		}

        @Override
        protected Void doInBackground(Void... arg0) {

    		res = ScrapbookData.savePageToScrapBook(mIssue, mDocID, mCategory);

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
        	// Cleared before the toasts, so a new save can start even if showing a toast fails.
        	addingScrapPage = false;
        	if(res){
        		BaseGPApplication.showToast(BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE);
        	}else{
        		BaseGPApplication.showToast(String.format(BaseGPApplication.SCRAP_BOOK_ALERT_MESSAGE, mDocID));
        	}
            super.onPostExecute(result);
        }

    }
    
	/**
	 * Handles a tap on a social media action with the same side, pinch and layer rules as
	 * checkJumpAction. The action is reported to analytics before sharing. If sharing reports it
	 * is not configured, an alert is shown and NO is returned. NO therefore covers both "no hit"
	 * and "hit but not shared", while the first hit always ends the scan.
	 */
	public Boolean checkSocialMediaAction(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale, Boolean lhs) {
		Boolean b = NO;
		if (currentDoc == null) {
		}
		else {

			GPDocument tapDoc = lhs ? currentDoc.l_document : currentDoc.r_document;

			if (tapDoc == null) {
			}
			else if (tapDoc.tabletActionList == null) {
			}
			else if (tapDoc.tabletActionList.size() < 1) {
			}
			else {
				int realCurrentSegment = currentSegment + (lhs ? currentDoc.l_startSegment : currentDoc.r_startSegment);

				for (GPTabletAction ta : tapDoc.getTabletActionList()) {
					if (ta.getClass().equals(socialMediaAction.class)) {
						socialMediaAction pa = (socialMediaAction)ta;
						for (GPTabletActionPlacement tp : pa.tabletActionPlacementList) {
							if ((tp.segment == realCurrentSegment) && ((tp.isLandscape == forLandscape) || currentDoc.isPinch)) {

								if (tp.frame.contains((int) tapPoint.x, (int) tapPoint.y, widthScale, heightScale)) {
									if (currentDoc.isPinch == NO) {

										String placementLayer = tp.layername;
										if(placementLayer != null && placementLayer.length() > 0) {
											if(layer == null || !layer.layerName.equals(placementLayer)) {
												continue;
											}
										}
										else if(layer != null) {
											continue;
										}

									}
									logEventChangeAnalytics(pa);
									
									if(pa.shareSocialMediaAction()) {
										b = YES;
										return(b);
									}
									else {
										showAlert("No Social Media Keys", "Social media is not configured for this publication");
										b = NO;
										return(b);
									}
								}
							}
						}
					}
				}
			}
		}

		return(b);
	}
	
	
	// showAlert is a helper method for defining an AlertDialog
	public void showAlert(String title, String message) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(BasePageViewController.basePageViewControllerContext); 
		builder.setTitle(title);
		builder.setMessage(message)           
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
		});
		AlertDialog alert = builder.create(); 
		alert.show(); 
	}
	
	public Boolean checkUrlAction(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale, Boolean lhs, BasePageViewController controller) {
		Boolean b = NO;
		if (currentDoc == null) {
		}
		else {

			GPDocument tapDoc = lhs ? currentDoc.l_document : currentDoc.r_document;

			if (tapDoc == null) {
			}
			else if (tapDoc.tabletActionList == null) {
			}
			else if (tapDoc.tabletActionList.size() < 1) {
			}
			else {
				int realCurrentSegment = currentSegment + (lhs ? currentDoc.l_startSegment : currentDoc.r_startSegment);

				for (GPTabletAction ta : tapDoc.getTabletActionList()) {
					if (ta.getClass().equals(urlAction.class)) {
						urlAction ua = (urlAction)ta;
                        Boolean tappable = ua.openStyle == urlAction.URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED || ua.openStyle == urlAction.URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED;
                        if (tappable) {
                            for (GPTabletActionPlacement tp : ua.tabletActionPlacementList) {
                                if ((tp.segment == realCurrentSegment) && ((tp.isLandscape == forLandscape) || currentDoc.isPinch)) {
                                    if (tp.frame.contains((int) tapPoint.x, (int) tapPoint.y, widthScale, heightScale)) {
                                        if (!currentDoc.isPinch) {

                                            String placementLayer = tp.layername;
                                            if(placementLayer != null && placementLayer.length() > 0) {
                                                if(layer == null || !layer.layerName.equals(placementLayer)) {
                                                    continue;
                                                }
                                            }
                                            else if(layer != null) {
                                                continue;
                                            }

                                        }
                                        logEventChangeAnalytics(ua);
                                        
                                        if (!controller.OverrideHandleURLAction(ua, tp))
                                        {
	                                        if (ua.openStyle == urlAction.URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED) {

	                                            // send the email address from the URL to an email app
	                                            // URL format for adding subject and body will look like this:
	                                            // mailto://user@mail.example?body=how%20are%20you&subject=hello
	                                            
	                                        	String email="";
	                                            String subject="";
	                                            String body="";
	                                            
	                                            if (ua.url.startsWith("mailto://")) {
	                                            	Uri uri = Uri.parse(ua.url);
	
	                                            	// getQueryParameter returns null for a missing
	                                            	// parameter, so the null checks below replace null
	                                            	// with empty strings.
	                                            	subject = uri.getQueryParameter("subject");
	                                                body = uri.getQueryParameter("body");
	
	                                                int questionMarkLocation = ua.url.indexOf("?");
	                                                
	                                                if (questionMarkLocation == -1)
	                                                {
	                                                	questionMarkLocation = ua.url.length();
	                                                }
	                                                
	                                                // skip the "mailto://" prefix
	                                                email = ua.url.substring(9, questionMarkLocation);
	                                                
	                                                if(subject == null) {
	                                                	subject = "";
	                                                }
	                                                if(body == null) {
	                                                	body = "";
	                                                }
	                                                if(email == null) {
	                                                	email = "";
	                                                }

		                                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
		                                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		                                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		                                            // Carriage returns become <br> before HTML parsing,
		                                            // so line breaks in the body survive in the
		                                            // text/html mail.
		                                            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body.toString()
		                                            		.replace("\r", "<br>")));
		                                            emailIntent.setType("text/html");
		                                            BasePageViewController.basePageViewControllerContext.startActivity(emailIntent);
	
	
	                                            }
	                                            else if(ua.url.startsWith("tel:")) {
	                                            	Intent callIntent = new Intent(Intent.ACTION_DIAL);
	                                            	callIntent.setData(Uri.parse(ua.url));
	                                            	BasePageViewController.basePageViewControllerContext.startActivity(callIntent);
	                                            }
	                                            else {
	                                            	BasePageViewController.basePageViewControllerContext.openInBrowser(ua.url);
	                                            	b = YES;
	                                            	return(b);
	                                            }
	
	                                        }
	                                        else if(ua.openStyle == urlAction.URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED)
	                                        {
	                                        	BasePageViewController.basePageViewControllerContext.openWebViewFullScreen(ua.url, false);
	                                        	b = YES;
	                                        	return(b);
	                                        }
                                        }
                                    }
                                }
                            }
                        }
					}
				}
			}
		}

		return(b);
	}
	
    /**
     * Handles a tap on a product action in the chosen side's document. Orientation must match
     * exactly, even on pinch pages, and the layer filter always applies. If addProduct adds
     * nothing, a remove-product dialog message is sent for each product with that ID; its bundle
     * carries the issue and the product.
     */
    public Boolean checkProductAction(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale, Boolean lhs, BasePageViewController controller) {
        Boolean b = NO;
        if (currentDoc == null) {
        }
        else {
            GPDocument tapDoc = lhs ? currentDoc.l_document : currentDoc.r_document;
				
            if (tapDoc == null) {
            }
            else if (tapDoc.tabletActionList == null) {
            }
            else if (tapDoc.tabletActionList.size() < 1) {
            }
            else {
                int realCurrentSegment = currentSegment + (lhs ? currentDoc.l_startSegment : currentDoc.r_startSegment);

            	for (GPTabletAction ta : tapDoc.getTabletActionList()) {
                    if (ta.getClass().equals(productAction.class)) {
                        productAction pa = (productAction)ta;
                        for (GPTabletActionPlacement tp : pa.tabletActionPlacementList) {
                            if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape)) {
                                if (tp.frame.contains((int) tapPoint.x, (int) tapPoint.y, widthScale, heightScale)) {
                                    
                                    String placementLayer = tp.layername;
									if(placementLayer != null && placementLayer.length() > 0) {
										if(layer == null || !layer.layerName.equals(placementLayer)) {
											continue;
										}
									}
									else if(layer != null) {
										continue;
									}
                                    
                                    logEventChangeAnalytics(pa);
                                    
                                    // addProduct returns false when the product is already in the
                                    // basket or its ID is unknown. In the second case, the loop
                                    // below finds nothing to send.
                                    if(!addProduct(pa.productID, tapPoint, controller)) {
	                                    for (GPProduct prod : issue.productList) {
	                                    	if(prod.productID == pa.productID) {
	                                    		
	                                			Bundle b1 = prod.toBundle(issue);
	                                			b1.putSerializable("issue", issue);          			
	                    						b1.putSerializable("product", prod);
	                                    		MessageHelper.sendShowRemoveProductDialogMessage(b1);
	                                    	}
	                                    }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return(b);
    }
    
    /**
     * Uses only the first product with the ID. If none of it is in the basket, it sends an
     * add-product dialog positioned at the tap, adds one unit to the basket and returns true. If
     * the basket already holds it, it stops and returns false without changing anything.
     */
    public boolean addProduct(int productID, Point tap, BasePageViewController controller) {
    	for (GPProduct prod : issue.productList) {
    		if(prod.productID == productID) {

    			int x = 0;
    			int y = 0;
    			x = tap.x;
    			y = tap.y;
    			
    			int numInBasket = GPProduct.getProductCountFromBasket(prod, issue);
    			
    			if(numInBasket == 0) {
    				
                    // The top and bottom margins are divided by the display density before they
                    // are taken from the screen height, giving the visible page height used below.
                    double margins = (BasePageViewController.TopMargin + BasePageViewController.BottomMargin) / GraphicsHelper.GetDensity();
                    double screen_height = BaseGPApplication.getScreenHeight() - margins;
					
                    if (tap.y > screen_height)
                    {
						// Folds a tap on a tall scrolled page back into one screen height.
						// Example: screen_height 1000 and tap.y 2350 give multiples 2 and y 350.
						int multiples = (int) (tap.y / screen_height);
						y = (int) (tap.y - (multiples * screen_height));
					}
    			
                    Bundle b = prod.toBundle(issue);
        			b.putInt("X", x);
    				b.putInt("Y", y);
        			MessageHelper.sendShowAddProductDialogMessage(b);
        			
        			GPProduct.addProductToBasket(prod, issue, 1);
        			
        			return true;
    			}
    			
				break;
    		}
    	}
    	return false;
    }
    
	/**
	 * pageIndex is used directly as a list index here, unlike getPageType, which subtracts 1.
	 * segment is compared with placement segments as given, so it must be absolute. Returns true
	 * when the left document has a video that loads the page after playing and still may play (not
	 * play-once, or not yet played), placed on no layer for this segment and orientation.
	 */
	public Boolean checkIfSegmentLoadsAfterFullScreenVideo(Boolean landscape, int segment, int pageIndex) {
		int idx = pageIndex;
		if( (idx < 0) || (idx > currentPagePositions.count()) )	
			return(false); // index does not exist
		GPPagePosition pp = (GPPagePosition) currentPagePositions.pagePositionAtIndex(idx);
		if(pp == null) {
			return (false);
		}
		
		for (GPTabletAction ta : pp.l_document.tabletActionList) {
			if (ta.getClass() == videoAction.class) {
				videoAction va = (videoAction)ta;
				if (va.loadPageAfterVideo && ((va.playOnlyOnce == false) || (va.hasPlayed == false))) {
					for (GPTabletActionPlacement tp : ta.tabletActionPlacementList) {
						if (((tp.layername == null) || (tp.layername.length() == 0)) && 
								(tp.segment == segment) &&
									(tp.isLandscape == landscape)) { 
							return(true);
						}
					}
				}
			}
		}
		return(false);
	}


	/**
	 * Opens a chooser for a plain-text mail with url as the only recipient; no subject or body is
	 * set.
	 */
	public void displayComposerSheet(String url, BasePageViewController parentController) {
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {url});
		emailIntent.setType("text/plain");
		
		BasePageViewController.basePageViewControllerContext.startActivity(Intent.createChooser(emailIntent, "Send a mail ..."));
    }

	/**
	 * Returns the largest shake count among the left document's shake-activated stack, overlay and
	 * audio actions. Returns 0 when there are none or the document has no actions.
	 */
	public int getMaxShakeTimes() {
		
		int maxShakes = 0;
		
		if ((currentDoc != null) && (currentDoc.l_document != null) && (currentDoc.l_document.tabletActionList != null)) {
			for (GPTabletAction ta : currentDoc.l_document.tabletActionList) {
				if (ta.getClass().equals(stackAction.class)) {
					stackAction sa = (stackAction)ta;
					if ((sa != null) && (sa.shakeToActivate)) {
						maxShakes = Math.max(maxShakes, sa.numShakes);
					}
				}
				else if (ta.getClass().equals(overlayAction.class)) {
					overlayAction oa = (overlayAction)ta;
					if ((oa != null) && (oa.shakeToActivate)) {
						maxShakes = Math.max(maxShakes, oa.numShakes);
					}
				}
				else if (ta.getClass().equals(audioAction.class)) {
					audioAction aa = (audioAction)ta;
					if ((aa != null) && (aa.shakeToActivate)) {
						maxShakes = Math.max(maxShakes, aa.numShakes);
					}
				}
			}
		}
		
		return(maxShakes);
	}

	/**
	 * Shake version of checkStackTapped. Stack actions match when shake activation is on and their
	 * shake count equals nShakes exactly, with no tap frame test. It has no group-name branch. An
	 * unlayered placement is not skipped while a layer is shown: it counts as a layer close only
	 * if the shown layer's name equals the placement's layer name ignoring case, which a null
	 * placement layer never does. Otherwise it goes through the open and close logic.
	 */
	public boolean checkStackShook(stackAction layer, int nShakes, Boolean forLandscape) {
		boolean b = NO;
		int closeType = kCloseCurrentLayer;
		segmentDisplayEffect = 0;
		
		if (currentDoc == null) {
		}
		else if ((currentDoc.l_document.tabletActionList == null) ||
				(currentDoc.l_document.tabletActionList.size() < 1)) {
		}
		else {
			
			stackAction mainLayer = findCurrentActionForSegment(currentSegment, NO);
			stackAction subLayer = findCurrentActionForSegment(currentSegment, YES);
			boolean hadClose = NO;

			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;

			for (GPTabletAction ta : currentDoc.l_document.tabletActionList) {
				if (ta.getClass().equals(stackAction.class)) {
                    stackAction sa = (stackAction)ta;
                    if (sa.shakeToActivate == YES && sa.numShakes == nShakes) {
                    	boolean isModal = NO;
                    	if (mainLayer != null) {
                    		isModal = mainLayer.isModal;
                    	}
                        for (GPTabletActionPlacement tp : sa.tabletActionPlacementList) {
                        	if (tp.segment == realCurrentSegment && tp.isLandscape == forLandscape) {
                        		String placementLayer = tp.layername;
                        		Boolean isClose = NO;
                        		if (sa.name.equalsIgnoreCase("close")) {
                        			isClose = YES;
                        		}
                        		Boolean isLayerClose = NO;
                        		if (sa.name.equalsIgnoreCase("layerclose")) {
                        			isLayerClose = YES;
                        		}
                        		
								/*
	                                	For the layer logic, if a layer is specified, then it must be the right one, if not, then we should be viewing the main body of the page
	                                */
                        		if (isClose == NO)
                        		{
                        			if ((placementLayer != null) && (placementLayer.length() > 0))
                        			{
                        				// Layer names are compared ignoring case here, unlike the
                        				// tap path.
                        				if ((layer == null) || (!layer.layerName.equalsIgnoreCase(placementLayer))) 
                        				{
                        					continue;
                        				}
                        			} 
                        			else if (layer != null) 
                        			{
										Helper.oppLog(Log.DEBUG, "checkShake", String.format("%s", placementLayer));
                        				if (layer.layerName.equalsIgnoreCase(placementLayer))
                        				{
                        					isLayerClose = YES;
                        				}
                        			}
                        		}
               
                        		if (isClose || isLayerClose) {
                        			hadClose = YES;
                        			closeType = sa.displayEffect;
                        		}
                        		else {
                        			if (mainLayer == sa) {
                        				b = YES;
                        				setCurrentActionForSegment(null, currentSegment, NO);
                        				setCurrentActionForSegment(null, currentSegment, YES);
                        				segmentDisplayEffect = sa.displayEffect;
                        				logEventChangeAnalytics(sa);
                        				return(true);
                        			}
                        			else if (subLayer == sa) {
                        				b = YES;
                        				setCurrentActionForSegment(null, currentSegment, YES);
                        				segmentDisplayEffect = sa.displayEffect;
                        				logEventChangeAnalytics(sa);
                        				return(true);
                        			}
                        			else {
                        				if (isModal) {
                        					b = YES;
                        					setCurrentActionForSegment(sa, currentSegment, YES);
                        					segmentDisplayEffect = sa.displayEffect;
                        					logEventChangeAnalytics(sa);
                        					return(true);
                        				}
                        				else {
                        					b = YES;
                        					setCurrentActionForSegment(sa, currentSegment, NO);
                        					segmentDisplayEffect = sa.displayEffect;
                        					logEventChangeAnalytics(sa);
                        					return(true);
                        				}
                        			}
                        		}
                        	}
                        }
                    }
				}
			}
			
			
			// Same close handling as the tap path: the sub-layer closes first, the main layer also
			// closes for kCloseAllLayers, and a lone main layer always closes.
			if (hadClose) {
				if (subLayer != null) {
					b = YES;
					setCurrentActionForSegment(null, currentSegment, YES);
					segmentDisplayEffect = subLayer.displayEffect;
					if(mainLayer != null && closeType == kCloseAllLayers) {
						setCurrentActionForSegment(null, currentSegment, NO);
						if(mainLayer != null) {
							segmentDisplayEffect = mainLayer.displayEffect;
						}
					}
				}
				else {
					if(mainLayer != null) {
						b = YES;
						setCurrentActionForSegment(null, currentSegment, NO);
						segmentDisplayEffect = mainLayer.displayEffect;
					}
				}
			}
		}
		
		return(b);
	}

	/**
	 * Toggles a non-auto-play overlay that is shake-activated with exactly nShakes on the first
	 * placement matching segment, orientation and layer. Adding still expires same-group overlays.
	 * Layer names are compared case-sensitively here.
	 */
	public boolean checkOverlayShook(stackAction layer, int nShakes, boolean forLandscape) {
		boolean b = NO;
		
		if (currentDoc == null) {
		}
		else if (currentDoc.l_document.tabletActionList == null) {
		}
		else if (currentDoc.l_document.getTabletActionList().size() < 1) {
		}
		else {
            int realCurrentSegment = currentSegment + currentDoc.l_startSegment;
            for (GPTabletAction ta : currentDoc.l_document.tabletActionList) {
                if (ta.getClass().equals(overlayAction.class)) {
                    overlayAction oa = (overlayAction)ta;
                    if (oa.playImmediately == NO) {
                        if (oa.shakeToActivate != NO && oa.numShakes == nShakes) {
                            for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
                                if (tp.segment == realCurrentSegment && tp.isLandscape == forLandscape) {
                                    
									String placementLayer = tp.layername;
									if(placementLayer != null && placementLayer.length() > 0) {
										if(layer == null || !layer.layerName.equals(placementLayer)) {
											continue;
										}
									}
									else if(layer != null) {
										continue;
									}
									
									// toggle the overlay: remove it if active, otherwise add it
									boolean isActive = NO;
									ArrayList<overlayAction> segOverlays = findActiveOverlaysForSegment(currentSegment);

									if(segOverlays != null) {
										if(segOverlays.indexOf(oa) != -1) {
											isActive = YES;
										}
									}
									
									if(isActive) {
										removeOverlayFromSegment(oa, currentSegment);
									}
									else {
										addOverlayToSegment(oa, currentSegment);
									}
									
									logEventChangeAnalytics(ta);

									b = YES;
									return(b);
                                }
                            }
                        }
                    }
                }
            }
        }

		return(b);
	}

}
