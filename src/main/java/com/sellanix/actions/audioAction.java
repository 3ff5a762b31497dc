package com.sellanix.actions;

import com.sellanix.gp.GPPicture;

/**
 * A sound placed on the page (action type 6). The sound is the first record of the media list,
 * downloaded to the pictures folder as <pictureID>-hires<ext>; it may be started by shaking.
 */
public class audioAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.audioAction";

    public GPPicture theAudioFile = null;

    public boolean playOnlyOnce = false;
    public boolean hideWhenOtherLayersActive = false;
    public boolean shakeToActivate = false;
    public int numShakes = 0;

    /** set by the reader once the sound has played */
    public boolean hasPlayed = false;

    // Metadata Enumeration
    private static final int fPlayOnlyOnce_0 = 0;
    private static final int fHideWhenOtherLayersActive_1 = 1;
    private static final int fShakeToActivate_2 = 2;
    private static final int fNumShakes_3 = 3;

    /**
     * theData is playOnlyOnce~hideWhenOtherLayersActive~shakeToActivate~numShakes;
     * flags are true only for "1" and positions missing from the end keep their defaults.
     */
    public audioAction(String theData, String mediaList, int pubID, int issueID) {
        metadata = theData;
        String[] chunks = theData.split("~");

        if (chunks.length > fPlayOnlyOnce_0) {
            playOnlyOnce = chunks[0].equals("1");
        }
        if (chunks.length > fHideWhenOtherLayersActive_1) {
            hideWhenOtherLayersActive = chunks[1].equals("1");
        }
        if (chunks.length > fShakeToActivate_2) {
            shakeToActivate = chunks[2].equals("1");
        }
        if (chunks.length > fNumShakes_3) {
            numShakes = Integer.parseInt(chunks[3]);
        }

        // the sound is the first record of the "|" separated media list
        if (mediaList != null && mediaList.length() > 0) {
            GPPicture pic = new GPPicture(mediaList.split("\\|")[0]);
            pic.pubID = pubID;
            pic.issueID = issueID;
            theAudioFile = pic;
        }
    }
}
