package com.sellanix.actions;

import com.sellanix.gp.GPDocument;

/**
 * A scrolling panel (action type 7) showing the layer artwork d<doc>-s<seg>-<P|L>-<layerName>
 * (.png when the background is transparent, .jpg otherwise) inside its placement.
 */
public class contentScrollerAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.contentScrollerAction";

    public String layerName = "";
    public boolean transparentBackground = false;
    /** start scrolled to the far end */
    public boolean invertScrollPosition = false;
    /** 0 for no page dots, as slideshowAction.pageControlType */
    public int pageControlType = 0;
    public boolean hideWhenOtherLayersActive = false;

    // Metadata Enumeration
    private static final int fLayerName_0 = 0;
    private static final int fTransparentBackground_1 = 1;
    private static final int fInvertScrollPosition_2 = 2;
    private static final int fPageControlType_3 = 3;
    private static final int fHideWhenOtherLayersActive_4 = 4;

    /**
     * theData is layerName~transparentBackground~invertScrollPosition~pageControlType~
     * hideWhenOtherLayersActive; flags are true only for "1" and positions missing from the end
     * keep their defaults.
     */
    public contentScrollerAction(String theData) {
        metadata = theData;
        String[] chunks = theData.split("~");

        if (chunks.length > fLayerName_0) {
            layerName = chunks[0];
        }
        if (chunks.length > fTransparentBackground_1) {
            transparentBackground = chunks[1].equals("1");
        }
        if (chunks.length > fInvertScrollPosition_2) {
            invertScrollPosition = chunks[2].equals("1");
        }
        if (chunks.length > fPageControlType_3) {
            pageControlType = Integer.parseInt(chunks[3]);
        }
        if (chunks.length > fHideWhenOtherLayersActive_4) {
            hideWhenOtherLayersActive = chunks[4].equals("1");
        }
    }

    /**
     * Deletes the layer files of every placement, in all resolutions and both formats.
     */
    public void deleteContent(GPDocument theDoc) {
        for (GPTabletActionPlacement pl : tabletActionPlacementList) {
            theDoc.deleteOverlayPath(pl.segment, pl.isLandscape, layerName);
        }
    }

    public void makeCopyContentToScrapbook(GPDocument theDoc) {
        for (GPTabletActionPlacement pl : tabletActionPlacementList) {
            theDoc.makeCopyOverlayPath(pl.segment, pl.isLandscape, layerName);
        }
    }
}
