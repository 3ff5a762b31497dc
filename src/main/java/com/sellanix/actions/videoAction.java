package com.sellanix.actions;

import com.sellanix.gp.GPPicture;

/**
 * A movie placed on the page (action type 3). The movie is the first record of the media list,
 * streamed or downloaded to the pictures folder as <pictureID>-hires<ext>.
 */
public class videoAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.videoAction";

    public GPPicture theVideoFile = null;

    public boolean isAutoPlay = false;
    public boolean isFullScreen = false;
    public boolean showControls = true;
    public boolean repeat = false;
    public boolean hideWhenFinished = false;
    public boolean allowUserInteraction = true;
    public boolean playOnlyOnce = false;
    /** the page's segment is shown once the (full-screen) movie has played */
    public boolean loadPageAfterVideo = false;
    public boolean hideWhenOtherLayersActive = false;
    /** download the movie even when the issue streams its videos */
    public boolean isForceDownload = false;

    /** set by the reader once the movie has played */
    public boolean hasPlayed = false;

    // Metadata Enumeration
    private static final int fAutoPlay_0 = 0;
    private static final int fFullScreen_1 = 1;
    private static final int fShowControls_2 = 2;
    private static final int fRepeat_3 = 3;
    private static final int fHideWhenFinished_4 = 4;
    private static final int fAllowUserInteraction_5 = 5;
    private static final int fPlayOnlyOnce_6 = 6;
    private static final int fLoadPageAfterVideo_7 = 7;
    private static final int fHideWhenOtherLayersActive_8 = 8;
    private static final int fForceDownload_9 = 9;

    /**
     * theData is the tilde-separated flags autoPlay~fullScreen~showControls~repeat~
     * hideWhenFinished~allowUserInteraction~playOnlyOnce~loadPageAfterVideo~
     * hideWhenOtherLayersActive~forceDownload, each true only for "1"; positions missing from the
     * end keep their defaults. pubID and issueID must parse as ints when the media list is
     * non-empty.
     */
    public videoAction(String theData, String mediaList, String pubID, String issueID) {
        metadata = theData;
        String[] chunks = theData.split("~");

        if (chunks.length > fAutoPlay_0) {
            isAutoPlay = chunks[0].equals("1");
        }
        if (chunks.length > fFullScreen_1) {
            isFullScreen = chunks[1].equals("1");
        }
        if (chunks.length > fShowControls_2) {
            showControls = chunks[2].equals("1");
        }
        if (chunks.length > fRepeat_3) {
            repeat = chunks[3].equals("1");
        }
        if (chunks.length > fHideWhenFinished_4) {
            hideWhenFinished = chunks[4].equals("1");
        }
        if (chunks.length > fAllowUserInteraction_5) {
            allowUserInteraction = chunks[5].equals("1");
        }
        if (chunks.length > fPlayOnlyOnce_6) {
            playOnlyOnce = chunks[6].equals("1");
        }
        if (chunks.length > fLoadPageAfterVideo_7) {
            loadPageAfterVideo = chunks[7].equals("1");
        }
        if (chunks.length > fHideWhenOtherLayersActive_8) {
            hideWhenOtherLayersActive = chunks[8].equals("1");
        }
        if (chunks.length > fForceDownload_9) {
            isForceDownload = chunks[9].equals("1");
        }

        // the movie is the first record of the "|" separated media list
        if (mediaList != null && mediaList.length() > 0) {
            GPPicture pic = new GPPicture(mediaList.split("\\|")[0]);
            pic.pubID = Integer.parseInt(pubID);
            pic.issueID = Integer.parseInt(issueID);
            theVideoFile = pic;
        }
    }
}
