package com.sellanix.actions;

import JSON.JSONUtils;

import com.sellanix.gp.GPDocument;

import org.json.JSONObject;

/**
 * A scratch-to-reveal picture (action type 12): d<doc>-s<seg>-<P|L>-<contentLayer>-obscure.png
 * covers d<doc>-s<seg>-<P|L>-<contentLayer>-reveal.png until rubbed away.
 */
public class revealAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.revealAction";

    public String contentLayer = "";
    public boolean hideWhenOtherLayersActive = false;

    /**
     * jMdata is {"contentLayer": text, "hideWhenOtherLayersActive": true|false}; must be non-null.
     */
    public revealAction(String jMdata) {
        jMetadata = jMdata;

        JSONObject jsonObj = JSONUtils.getJSONObject(jMdata);
        if (jsonObj != null) {
            String layer = JSONUtils.getJSONString(jsonObj, "contentLayer");
            if (layer != null) {
                contentLayer = layer;
            }
            hideWhenOtherLayersActive = JSONUtils.getJSONBoolean(jsonObj, "hideWhenOtherLayersActive");
        }
    }

    /**
     * Deletes the obscure and reveal artwork of every placement.
     */
    public void deleteReveal(GPDocument theDoc) {
        for (GPTabletActionPlacement pl : tabletActionPlacementList) {
            theDoc.deleteRevealPath(pl.segment, pl.isLandscape, contentLayer);
        }
    }

    public void makeCopyRevealToScrapbook(GPDocument theDoc) {
        for (GPTabletActionPlacement pl : tabletActionPlacementList) {
            theDoc.makeCopyRevealPath(pl.segment, pl.isLandscape, contentLayer);
        }
    }
}
