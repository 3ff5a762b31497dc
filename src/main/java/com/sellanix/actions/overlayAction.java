package com.sellanix.actions;

import com.sellanix.gp.GPDocument;

/**
 * Artwork laid over the page (action type 9), d<doc>-s<seg>-<P|L>-<contentLayer>.png (or .jpg for
 * JPEG content). It shows at once or is toggled by a tap or by shaking; showing one overlay of an
 * activation group hides the others of that group.
 */
public class overlayAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.overlayAction";

    public String contentLayer = "";
    public boolean jpegContent = false;
    /** shown as soon as the segment loads rather than when tapped */
    public boolean playImmediately = false;
    public String activationGroup = "";
    public boolean hideWhenOtherLayersActive = false;
    public boolean shakeToActivate = false;
    public int numShakes = 0;

    /** set by the reader once the overlay has played */
    public boolean hasPlayed = false;

    // Metadata Enumeration
    private static final int fContentLayer_0 = 0;
    private static final int fJpegContent_1 = 1;
    private static final int fPlayImmediately_2 = 2;
    private static final int fActivationGroup_3 = 3;
    private static final int fHideWhenOtherLayersActive_4 = 4;
    private static final int fShakeToActivate_5 = 5;
    private static final int fNumShakes_6 = 6;

    /**
     * theData is contentLayer~jpegContent~playImmediately~activationGroup~
     * hideWhenOtherLayersActive~shakeToActivate~numShakes; flags are true only for "1" and
     * positions missing from the end keep their defaults.
     */
    public overlayAction(String theData) {
        metadata = theData;
        String[] chunks = theData.split("~");

        if (chunks.length > fContentLayer_0) {
            contentLayer = chunks[0];
        }
        if (chunks.length > fJpegContent_1) {
            jpegContent = chunks[1].equals("1");
        }
        if (chunks.length > fPlayImmediately_2) {
            playImmediately = chunks[2].equals("1");
        }
        if (chunks.length > fActivationGroup_3) {
            activationGroup = chunks[3];
        }
        if (chunks.length > fHideWhenOtherLayersActive_4) {
            hideWhenOtherLayersActive = chunks[4].equals("1");
        }
        if (chunks.length > fShakeToActivate_5) {
            shakeToActivate = chunks[5].equals("1");
        }
        if (chunks.length > fNumShakes_6) {
            numShakes = Integer.parseInt(chunks[6]);
        }
    }

    /**
     * Deletes the overlay files of every placement, in all resolutions and both formats.
     */
    public void deleteContent(GPDocument theDoc) {
        for (GPTabletActionPlacement pl : tabletActionPlacementList) {
            theDoc.deleteOverlayPath(pl.segment, pl.isLandscape, contentLayer);
        }
    }

    public void makeCopyContentToScrapbook(GPDocument theDoc) {
        for (GPTabletActionPlacement pl : tabletActionPlacementList) {
            theDoc.makeCopyOverlayPath(pl.segment, pl.isLandscape, contentLayer);
        }
    }
}
