package com.sellanix.actions;

import com.sellanix.gp.GPDocument;

/**
 * An HTML widget (action type 8): <widgetName>.zip is fetched into the issue folder, unzipped to
 * <widgetName>/ and shown in a web view inside the placement.
 */
public class widgetAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.widgetAction";

    public String widgetName = "";
    /** the widget may be scrolled and zoomed */
    public boolean scaleToFit = false;
    public boolean hideWhenOtherLayersActive = false;

    // Metadata Enumeration
    private static final int fWidgetName_0 = 0;
    private static final int fScaleToFit_1 = 1;
    private static final int fHideWhenOtherLayersActive_2 = 2;

    /**
     * theData is widgetName~scaleToFit~hideWhenOtherLayersActive; flags are true only for "1" and
     * positions missing from the end keep their defaults.
     */
    public widgetAction(String theData) {
        metadata = theData;
        String[] chunks = theData.split("~");

        if (chunks.length > fWidgetName_0) {
            widgetName = chunks[0];
        }
        if (chunks.length > fScaleToFit_1) {
            scaleToFit = chunks[1].equals("1");
        }
        if (chunks.length > fHideWhenOtherLayersActive_2) {
            hideWhenOtherLayersActive = chunks[2].equals("1");
        }
    }

    public void deleteWidget(GPDocument theDoc) {
        theDoc.deleteWidget(widgetName);
    }

    public void makeCopyWidgetToScrapbook(GPDocument theDoc) {
        theDoc.makeCopyWidget(widgetName);
    }
}
