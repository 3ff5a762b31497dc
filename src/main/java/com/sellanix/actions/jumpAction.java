package com.sellanix.actions;

/**
 * A link to another page of the issue (action type 0), or, with jumpToPage -1, back to the page of
 * the last jump. A bookmark jump opens the bookmark dialog instead.
 */
public class jumpAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.jumpAction";

    /** the target document; GPEdition.updatePageJumpPositions turns it into jumpToPage */
    public int jumpToDocID = -1;
    /** the target page, -1 for "back" */
    public int jumpToPage = -1;
    /** 1-based segment of the target page */
    public int jumpToSegment = 1;
    public boolean animate = false;
    public boolean isBookmark = false;

    // Metadata Enumeration
    private static final int fJumpToDocID_0 = 0;
    private static final int fJumpToPage_1 = 1;
    private static final int fJumpToSegment_2 = 2;
    private static final int fAnimate_3 = 3;
    private static final int fIsBookmark_4 = 4;

    /**
     * theData is jumpToDocID~jumpToPage~jumpToSegment~animate~isBookmark. Positions missing from the
     * end keep their defaults; flags are true only for "1".
     */
    public jumpAction(String theData) {
        metadata = theData;
        // "".split("~") gives one empty chunk, so empty metadata keeps every default.
        String[] chunks = theData.length() > 0 ? theData.split("~") : new String[0];

        if (chunks.length > fJumpToDocID_0) {
            jumpToDocID = Integer.parseInt(chunks[0]);
        }
        if (chunks.length > fJumpToPage_1) {
            jumpToPage = Integer.parseInt(chunks[1]);
        }
        if (chunks.length > fJumpToSegment_2) {
            jumpToSegment = Integer.parseInt(chunks[2]);
        }
        if (chunks.length > fAnimate_3) {
            animate = chunks[3].equals("1");
        }
        if (chunks.length > fIsBookmark_4) {
            isBookmark = chunks[4].equals("1");
        }
    }
}
