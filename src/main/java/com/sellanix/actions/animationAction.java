package com.sellanix.actions;

import JSON.JSONUtils;

import com.sellanix.gp.GPDocument;

import org.json.JSONObject;

/**
 * An animation path (action type 13): the artwork d<doc>-s<seg>-<P|L>-<contentLayer> (.png when
 * the background is transparent, .jpg otherwise) moves along the rectangles listed in each
 * placement's metadata. It plays as the segment loads or is toggled by a tap on its first
 * rectangle; playing one path of an activation group stops the others of that group.
 */
public class animationAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.animationAction";

    public String contentLayer = "";
    public boolean transparentBackground = false;
    public boolean playImmediately = false;
    public String activationGroup = "";
    public boolean hideWhenOtherLayersActive = false;

    /** set by the reader once the path has played */
    public boolean hasPlayed = false;

    /**
     * jMdata is {"contentLayer": text, "transparentBackground": true|false, "playImmediately":
     * true|false, "activationGroup": text, "hideWhenOtherLayersActive": true|false}; must be
     * non-null.
     */
    public animationAction(String jMdata) {
        jMetadata = jMdata;

        JSONObject jsonObj = JSONUtils.getJSONObject(jMdata);
        if (jsonObj != null) {
            String layer = JSONUtils.getJSONString(jsonObj, "contentLayer");
            if (layer != null) {
                contentLayer = layer;
            }
            String group = JSONUtils.getJSONString(jsonObj, "activationGroup");
            if (group != null) {
                activationGroup = group;
            }
            transparentBackground = JSONUtils.getJSONBoolean(jsonObj, "transparentBackground");
            playImmediately = JSONUtils.getJSONBoolean(jsonObj, "playImmediately");
            hideWhenOtherLayersActive = JSONUtils.getJSONBoolean(jsonObj, "hideWhenOtherLayersActive");
        }
    }

    /**
     * Deletes the artwork of every placement, in all resolutions and both formats.
     */
    public void deleteAnimationPath(GPDocument theDoc) {
        for (GPTabletActionPlacement pl : tabletActionPlacementList) {
            theDoc.deleteOverlayPath(pl.segment, pl.isLandscape, contentLayer);
        }
    }

    public void makeCopyAnimationPathToScrapbook(GPDocument theDoc) {
        for (GPTabletActionPlacement pl : tabletActionPlacementList) {
            theDoc.makeCopyOverlayPath(pl.segment, pl.isLandscape, contentLayer);
        }
    }
}
