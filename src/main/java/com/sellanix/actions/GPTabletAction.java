/*
 * Models an interactive action placed on a document's pages and turns a tagged text block into a
 * list of such actions. getTabletActionListFromXML cuts out each tablet_action element and reads
 * its parameters through GPDatabase. It picks a subclass by the action type code, then fills the
 * shared base fields, the analytics values and the placement list. Custom writeObject and
 * readObject stream the base fields in one fixed order behind a leading version number, so the two
 * methods must change together. The isPlacedOn overloads answer placement queries against the list
 * built by the parser or restored from a stream.
 */
package com.sellanix.actions;

import JSON.JSONUtils;

import com.sellanix.gp.GPDatabase;
import com.sellanix.gp.GPDocument;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class GPTabletAction implements Serializable {

    /**
     * constant to serialise the object.
     */
    static final long serialVersionUID = 1L;

    public static String TAG = "com.sellanix.actions.GPTabletActionn";

    /**
     * Fields
     */
    public String docID;

    public String tabletActionID;

    public String GUID;

    public String name;

    public String description;

    /**
     * Raw metadata text, which the parser stores here for every action type. A subclass that
     * declares a field with the same name hides this one, but the parser writes through a
     * GPTabletAction reference, so it sets this base field.
     */
    protected String metadata;
    // this maybe json based
    public String jMetadata;


    /**
     * Holds one of the ACTION_TYPE_ codes below; the parser copies the raw code, so values with no
     * matching constant are kept as they are.
     */
    public int actionType;

    /**
     * pubID and issueID are copied by the parser from the owning document's issue, not read from
     * the action element.
     */
    public int pubID;

    public int issueID;

    /**
     * Starts as an empty list rather than null, so an action without any tablet_action_placement
     * element still has a usable list; the parser replaces it only when such an element exists.
     */
    public ArrayList<GPTabletActionPlacement> tabletActionPlacementList = new ArrayList<GPTabletActionPlacement>();

    // enum tabletActionType
    public static final int ACTION_TYPE_JUMP = 0;
    public static final int ACTION_TYPE_STACK = 1;
    public static final int ACTION_TYPE_URL = 2;
    public static final int ACTION_TYPE_MOVIE = 3;
    public static final int ACTION_TYPE_SLIDESHOW = 4;
    public static final int ACTION_TYPE_CANVAS = 5;
    public static final int ACTION_TYPE_AUDIO = 6;
    public static final int ACTION_TYPE_CONTENT_SCROLLER = 7;
    public static final int ACTION_TYPE_WIDGET = 8;
    public static final int ACTION_TYPE_OVERLAY = 9;
    public static final int ACTION_TYPE_PRODUCT = 10;
    public static final int ACTION_TYPE_SOCIAL_MEDIA = 11;
    public static final int ACTION_TYPE_REVEAL = 12;
    public static final int ACTION_TYPE_ANIMATION_PATH = 13;


    // Analytics additions
    public String analytics;
    public String category;
    public String label;
    /**
     * True only when the analytics JSON holds noninteraction equal to 1; any other value, or no
     * analytics block, leaves it false.
     */
    public boolean noninteraction;
    public int enabled;

    /**
     * serialisation version; version 2 adds the json metadata and analytics fields
     */
    private static final int SERIALIZATION_VERSION = 2;
    /**
     * Set to SERIALIZATION_VERSION just before writing; after reading it holds the version found
     * in the stream, which decides whether the version 2 fields follow.
     */
    private int serializationVersion;


    /**
     * object (de)serialisation
     *
     * the types and the order of the written fields must match the reading side
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // handle version number an upgrade
        serializationVersion = SERIALIZATION_VERSION;
        // order is important must match
        oos.writeObject(serializationVersion);
        oos.writeObject(docID);
        oos.writeObject(tabletActionID);
        oos.writeObject(GUID);
        oos.writeObject(name);
        oos.writeObject(description);
        oos.writeObject(metadata);
        // The int fields go through writeObject and are boxed to Integer, so readObject must cast
        // them back through Integer rather than read primitives.
        oos.writeObject(actionType);
        oos.writeObject(pubID);
        oos.writeObject(issueID);
        oos.writeObject(tabletActionPlacementList);
        // Always true when writing, because the version was just set to 2; the check mirrors the
        // read side, where a version 1 stream ends here.
        if (serializationVersion > 1) {
            oos.writeObject(jMetadata);
            oos.writeObject(category);
            oos.writeObject(analytics);
            oos.writeObject(label);
            // Written as a primitive, unlike its neighbours, so the reader must call readBoolean
            // at this same position.
            oos.writeBoolean(noninteraction);
            oos.writeObject(enabled);
        }

    }


    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        // order is important must match - read in the version - do this first and tell the object
        serializationVersion = (Integer) ois.readObject();
        docID = (String) ois.readObject();
        tabletActionID = (String) ois.readObject();
        GUID = (String) ois.readObject();
        name = (String) ois.readObject();
        description = (String) ois.readObject();
        metadata = (String) ois.readObject();
        actionType = (Integer) ois.readObject();
        pubID = (Integer) ois.readObject();
        issueID = (Integer) ois.readObject();
        tabletActionPlacementList = (ArrayList<GPTabletActionPlacement>) ois.readObject();
        if (serializationVersion > 1) {
            jMetadata = (String) ois.readObject();
            category = (String) ois.readObject();
            analytics = (String) ois.readObject();
            label = (String) ois.readObject();
            noninteraction = ois.readBoolean();
            enabled = (Integer) ois.readObject();
        }
    }

    /**
     * Repeatedly takes the first tablet_action element from the remaining text, builds one action
     * from it and appends it, so actions come back in document order. theDoc and its issue must be
     * non-null, because they supply the document ID and the publication and issue IDs for every
     * action. Parsing stops when no start or end tag remains or the text is used up, so an empty
     * input returns an empty list.
     */
    public static ArrayList<GPTabletAction> getTabletActionListFromXML(String tablet_actions, GPDocument theDoc) {
        GPTabletAction action;

        String elementStartTag;
        String elementEndTag;
        int elementStart;
        int elementEnd;
        String actionStr;

        String actionID;
        int actionType;
        String GUID;
        String name; // can be empty
        String description; // can be empty
        String metadata; // can be empty
        String jMetaData;
        String mediaList;
        String analytics_metadata;

        ArrayList<GPTabletAction> array = new ArrayList<GPTabletAction>();

        do {
            elementStartTag = "<tablet_action>";
            elementEndTag = "</tablet_action>";

            elementStart = tablet_actions.indexOf(elementStartTag);
            if (elementStart == -1) {
                break;
            }

            // Finds the first end tag in the remaining text, which pairs with the first start tag
            // as long as elements are not nested.
            elementEnd = tablet_actions.indexOf(elementEndTag);
            if (elementEnd == -1) {
                break;
            }

            // Parameters are looked up only in the inner text of this one element.
            actionStr = tablet_actions.substring(elementStart + elementStartTag.length(), elementEnd);

            actionID = GPDatabase.extractStringParamFromString("tablet_action_id", actionStr);
            actionType = GPDatabase.extractIntParamFromString("action_type", actionStr);
            GUID = GPDatabase.extractStringParamFromString("guid", actionStr);
            name = GPDatabase.extractStringParamFromString("name", actionStr);
            description = GPDatabase.extractStringParamFromString("description", actionStr);
            metadata = GPDatabase.extractStringParamFromString("metadata", actionStr);
            jMetaData = GPDatabase.extractStringParamFromString("jmetadata", actionStr);

            mediaList = GPDatabase.extractStringParamFromString("media_list", actionStr);

            analytics_metadata = GPDatabase.extractStringParamFromString("analytics_metadata", actionStr);

            // create the action from the metadata
            videoAction va;
            productAction pa;
            jumpAction ja;
            stackAction sa;
            slideshowAction ss;
            urlAction ua;
            audioAction aa;
            socialMediaAction sma;
            revealAction rva;
            animationAction panim;
            widgetAction wa;

            // Each type passes its own inputs to the subclass. Reveal and animation path use only
            // the JSON metadata, URL and product use both forms, and the media types also get the
            // media list and issue IDs. Codes without a case, such as ACTION_TYPE_CANVAS, produce
            // a plain GPTabletAction.
            switch (actionType) {
                case GPTabletAction.ACTION_TYPE_JUMP:
                    ja = new jumpAction(metadata);
                    action = ja;
                    break;
                case GPTabletAction.ACTION_TYPE_STACK:
                    sa = new stackAction(metadata);
                    action = sa;
                    break;
                case GPTabletAction.ACTION_TYPE_URL:
                    ua = new urlAction(metadata, jMetaData);
                    action = ua;
                    break;
                case GPTabletAction.ACTION_TYPE_MOVIE:
                    // videoAction and slideshowAction take the IDs as strings, while audioAction
                    // takes ints; slideshowAction parses the strings back with Integer.parseInt.
                    va = new videoAction(metadata, mediaList, Integer.toString(theDoc.getIssue().getPubID()),
                            Integer.toString(theDoc.getIssue().getIssueID()));
                    action = va;
                    break;
                case GPTabletAction.ACTION_TYPE_SLIDESHOW:
                    ss = new slideshowAction(metadata, mediaList, Integer.toString(theDoc.getIssue().getPubID()),
                            Integer.toString(theDoc.getIssue().getIssueID()));
                    action = ss;
                    break;
                case GPTabletAction.ACTION_TYPE_AUDIO:
                    aa = new audioAction(metadata, mediaList, theDoc.getIssue().getPubID(), theDoc.getIssue().getIssueID());
                    action = aa;
                    break;
                case GPTabletAction.ACTION_TYPE_CONTENT_SCROLLER:
                    contentScrollerAction ca = new contentScrollerAction(metadata);
                    action = ca;
                    break;
                case GPTabletAction.ACTION_TYPE_WIDGET:
                    wa = new widgetAction(metadata);
                    action = wa;
                    break;
                case GPTabletAction.ACTION_TYPE_OVERLAY:
                    overlayAction oa = new overlayAction(metadata);
                    action = oa;
                    break;
                case GPTabletAction.ACTION_TYPE_PRODUCT:
                    pa = new productAction(metadata, jMetaData);
                    action = pa;
                    break;
                case GPTabletAction.ACTION_TYPE_SOCIAL_MEDIA:
                    sma = new socialMediaAction(metadata);
                    action = sma;
                    break;
                case GPTabletAction.ACTION_TYPE_REVEAL:
                    rva = new revealAction(jMetaData);
                    action = rva;
                    break;
                case GPTabletAction.ACTION_TYPE_ANIMATION_PATH:
                    panim = new animationAction(jMetaData);
                    action = panim;
                    break;
                default:
                    action = new GPTabletAction();
                    break;
            }

            // extract the good stuff from the JSON
            if (analytics_metadata != null && analytics_metadata.length() > 0) {
                JSONObject jsonObj = JSONUtils.getJSONObject(analytics_metadata);

                if (jsonObj != null) {
                    action.category = JSONUtils.getJSONString(jsonObj, "category");
                    action.analytics = JSONUtils.getJSONString(jsonObj, "action");
                    action.label = JSONUtils.getJSONString(jsonObj, "label");
                    action.noninteraction = JSONUtils.getJSONInteger(jsonObj, "noninteraction") == 1 ? true : false;
                    action.enabled = JSONUtils.getJSONInteger(jsonObj, "enabled");
                }
            }

            // These base fields are set after construction, overwriting whatever a subclass
            // constructor placed in them, such as slideshowAction's metadata.
            action.docID = theDoc.getDocID();
            action.tabletActionID = actionID;
            action.GUID = GUID;
            action.name = name;
            action.description = description;
            action.metadata = metadata;
            action.actionType = actionType;

            action.pubID = theDoc.getIssue().getPubID();
            action.issueID = theDoc.getIssue().getIssueID();

            // build the tablet placement ArrayList
            String actionStartTag = "<tablet_action_placement>";
            // The placement parser receives everything from the first placement tag to the end of
            // this action's body, together with the action as owner.
            int actionStart = actionStr.indexOf(actionStartTag);
            if (actionStart != -1) {
                String actionPlacementStr = actionStr.substring(actionStart);

                action.tabletActionPlacementList = GPTabletActionPlacement.getTabletActionListFromXML(actionPlacementStr, action);
            }

            array.add(action);

            // Drops the consumed element and its end tag so that the next round finds the
            // following action.
            tablet_actions = tablet_actions.substring(elementEnd + elementEndTag.length());
        } while (tablet_actions.length() > 0);

        return array;
    }

    /**
     * Returns true at the first placement that matches both the segment and the orientation;
     * returns false when the list is null or nothing matches.
     */
    public Boolean isPlacedOn(int segment, Boolean landscape)
    {
        if (tabletActionPlacementList != null)
        {
            for (GPTabletActionPlacement pl : tabletActionPlacementList)
            {
                if (pl.isLandscape == landscape && pl.segment == segment)
                    return true;
            }
        }
        return false;
    }

    /**
     * Matches on the segment alone, whatever the orientation.
     */
    public Boolean isPlacedOn(int segment)
    {
        if (tabletActionPlacementList != null)
        {
            for (GPTabletActionPlacement pl : tabletActionPlacementList)
            {
                if (pl.segment == segment)
                    return true;
            }
        }
        return false;
    }
}
