package com.sellanix.actions;

import com.sellanix.gp.GPDatabase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Where an action sits on a document: its segment and orientation, its frame in page units (x, y,
 * width, height, and the same as the tap rectangle frame), the layer it belongs to (empty for the
 * page body) and its own metadata.
 */
public class GPTabletActionPlacement implements Serializable
{
    static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.GPTabletActionPlacement";

    /** the ID of the action this placement belongs to */
    public String tabletActionID;
    /** 1-based segment of the document */
    public int segment;
    public boolean isLandscape;
    public double x;
    public double y;
    public double width;
    public double height;
    public myRect frame;
    /** the stack layer the placement is on; null or empty for the page itself */
    public String layername;
    public String metadata;

    /**
     * Parses every tablet_action_placement element in the text: segment, is_landscape (1 for
     * landscape), x, y, width, height, layer_name and metadata. An empty list when there is none.
     */
    public static ArrayList<GPTabletActionPlacement> getTabletActionListFromXML(String placements, GPTabletAction action)
    {
        String elementStartTag = "<tablet_action_placement>";
        String elementEndTag = "</tablet_action_placement>";
        ArrayList<GPTabletActionPlacement> array = new ArrayList<GPTabletActionPlacement>();

        while (placements != null && placements.length() > 0)
        {
            int elementStart = placements.indexOf(elementStartTag);
            int elementEnd = placements.indexOf(elementEndTag);
            if (elementStart == -1 || elementEnd == -1 || elementEnd < elementStart)
                break;

            String placementStr = placements.substring(elementStart + elementStartTag.length(), elementEnd);

            GPTabletActionPlacement pl = new GPTabletActionPlacement();
            pl.tabletActionID = action.tabletActionID;
            pl.segment = GPDatabase.extractIntParamFromString("segment", placementStr);
            pl.isLandscape = GPDatabase.extractIntParamFromString("is_landscape", placementStr) == 1;
            pl.x = extractDouble("x", placementStr);
            pl.y = extractDouble("y", placementStr);
            pl.width = extractDouble("width", placementStr);
            pl.height = extractDouble("height", placementStr);
            pl.frame = new myRect((int) pl.x, (int) pl.y, (int) pl.width, (int) pl.height);
            pl.layername = GPDatabase.extractStringParamFromString("layer_name", placementStr);
            pl.metadata = GPDatabase.extractStringParamFromString("metadata", placementStr);

            array.add(pl);

            placements = placements.substring(elementEnd + elementEndTag.length());
        }
        return array;
    }

    private static double extractDouble(String tag, String source)
    {
        try
        {
            return Double.parseDouble(GPDatabase.extractStringParamFromString(tag, source).trim());
        }
        catch (NumberFormatException e)
        {
            return 0.0;
        }
    }
}
