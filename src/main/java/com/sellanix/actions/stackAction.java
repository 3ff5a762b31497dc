package com.sellanix.actions;

/**
 * A layer of the page (action type 1): tapping or shaking its trigger shows the layer's artwork
 * d<doc>-s<seg>-<P|L>-<layerName> over the page. Stacks named "close" or "layerclose" close the
 * shown layers instead.
 */
public class stackAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.stackAction";

    public String layerName = "";
    /** the transition used when the layer changes; for close stacks 1 closes all layers */
    public int displayEffect = 0;
    /** a modal layer takes later stacks as sub-layers above it */
    public boolean isModal = false;
    /** stacks of a group always replace the shown layer */
    public String groupName = "";
    public boolean hideOtherContentWhenActive = false;
    public boolean shakeToActivate = false;
    public int numShakes = 0;

    // Metadata Enumeration
    private static final int fLayerName_0 = 0;
    private static final int fDisplayEffect_1 = 1;
    private static final int fIsModal_2 = 2;
    private static final int fGroupName_3 = 3;
    private static final int fHideOtherContentWhenActive_4 = 4;
    private static final int fShakeToActivate_5 = 5;
    private static final int fNumShakes_6 = 6;

    /**
     * theData is the tilde-separated positional string layerName~displayEffect~isModal~groupName~
     * hideOtherContentWhenActive~shakeToActivate~numShakes. Positions missing from the end keep
     * their defaults; flags are true only for "1".
     */
    public stackAction(String theData) {
        metadata = theData;
        String[] chunks = theData.split("~");

        if (chunks.length > fLayerName_0) {
            layerName = chunks[0];
        }
        if (chunks.length > fDisplayEffect_1) {
            displayEffect = Integer.parseInt(chunks[1]);
        }
        if (chunks.length > fIsModal_2) {
            isModal = chunks[2].equals("1");
        }
        if (chunks.length > fGroupName_3) {
            groupName = chunks[3];
        }
        if (chunks.length > fHideOtherContentWhenActive_4) {
            hideOtherContentWhenActive = chunks[4].equals("1");
        }
        if (chunks.length > fShakeToActivate_5) {
            shakeToActivate = chunks[5].equals("1");
        }
        if (chunks.length > fNumShakes_6) {
            numShakes = Integer.parseInt(chunks[6]);
        }
    }
}
