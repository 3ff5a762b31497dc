package com.sellanix.actions;

import JSON.JSONUtils;

import org.json.JSONObject;

/**
 * A web link (action type 2): opened in the browser or a full-screen web view when tapped
 * (mailto:// and tel: links go to the mail or phone app), or otherwise shown in a web view on the
 * page.
 */
public class urlAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.urlAction";

    /** openStyle 0: the page shows the URL in a web view inside the placement */
    public static final int URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED = 1;
    public static final int URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED = 2;

    public String url = "";
    public int openStyle = URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED;
    public boolean hideWhenOtherLayersActive = false;

    // Metadata Enumeration
    private static final int fOpenStyle_0 = 0;
    private static final int fHideWhenOtherLayersActive_1 = 1;
    private static final int fURL_2 = 2;

    /**
     * A non-empty jMdata wins: {"url": text, "openStyle": number, "hideWhenOtherLayersActive":
     * true|false}. Otherwise theData is openStyle~hideWhenOtherLayersActive~url, where the url is
     * all the rest, tildes included. Both arguments must be non-null.
     */
    public urlAction(String theData, String jMdata) {
        metadata = theData;
        jMetadata = jMdata;

        if (jMdata.length() > 0) {
            JSONObject jsonObj = JSONUtils.getJSONObject(jMdata);

            if (jsonObj != null) {
                url = JSONUtils.getJSONString(jsonObj, "url");
                int style = JSONUtils.getJSONInteger(jsonObj, "openStyle");
                if (style != -1) {
                    openStyle = style;
                }
                hideWhenOtherLayersActive = JSONUtils.getJSONBoolean(jsonObj, "hideWhenOtherLayersActive");
            }
        }
        else if (theData.length() > 0) {
            String[] chunks = theData.split("~", 3);

            if (chunks.length > fOpenStyle_0) {
                openStyle = Integer.parseInt(chunks[0]);
            }
            if (chunks.length > fHideWhenOtherLayersActive_1) {
                hideWhenOtherLayersActive = chunks[1].equals("1");
            }
            if (chunks.length > fURL_2) {
                url = chunks[2];
            }
        }
        if (url == null) {
            url = "";
        }
    }
}
