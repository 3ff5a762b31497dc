package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.velsanor.Build13MessageHelper;
import com.sellanix.BaseGPApplication;
import com.sellanix.LiveURLFormatter;
import com.sellanix.R;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.animationAction;
import com.sellanix.actions.audioAction;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.jumpAction;
import com.sellanix.actions.overlayAction;
import com.sellanix.actions.revealAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actions.videoAction;
import com.sellanix.actions.widgetAction;
import com.sellanix.activities.IThreaded;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.database_access.downloadInfo;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.plist.PList;
import com.plist.PListHelper;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds edition information, including all documents the edition has,
 * download state, etc.
 * <p/>
 * This contains essential issue information so it is persisted together with
 * the library.
 */

public class GPEdition implements Serializable {

    public static final int ISSUE_STATUS_UNKNOWN = -1; // unknown status
    public static final int ISSUE_STATUS_REVIEW = 0;
    public static final int ISSUE_STATUS_TEST = 1;
    public static final int ISSUE_STATUS_PUBLISHED = 2; // Issue available
    public static final int ISSUE_STATUS_EXPIRED = 3; // Issue expired
    public static final int ISSUE_STATUS_TAKEDOWN = 5; // Issue taken down
    public static final int eControlledByApplication = -1;
    public static final int eSupportsPortraitOnly = 1;
    public static final int eSupportsLandscapeOnly = 2;
    public static final int eSupportsBoth = 3;
    public static final int eSupportsHalf = 4;
    public static final boolean YES = true;
    public static final boolean NO = false;
    public static final int DOWNLOAD_STATE_NOT_STARTED = 0;
    public static final int DOWNLOAD_STATE_IN_PROGRESS = 1;
    public static final int DOWNLOAD_STATE_COMPLETED = 3;
    public static final int DOWNLOAD_STATE_DELETED = 4;
    public static final int DOWNLOAD_STATE_CANCELLED = 5;
    private static final int SERIALIZATION_VERSION = 14;
    public static final int NOT_FOUND = -1;
    public static String TAG = "com.sellanix.gp.GPEdition";
    static final long serialVersionUID = 1;
    public static ArrayList<Bitmap> pics = new ArrayList<Bitmap>();
    public static String currentMessage = "";
    public static int RefreshMetaDataResultSuccess = 1;
    public static int RefreshMetaDataResultTicketExpired = 2;
    public static int RefreshMetaDataResultFailed = 3;
    public ArrayList<GPDocument> documentList = new ArrayList<GPDocument>();
    public ArrayList<GPProduct> productList = new ArrayList<GPProduct>();
    public GPDatabase comms = new GPDatabase();
    public Boolean streamVideo = false; // when false, download all movies.
    public int pubID;
    public int issueID;
    public String name;
    public String path;
    public String descriptionStr;
    public String productID;
    public Boolean owned;
    public int downloadState;
    public Boolean downloading;
    public Boolean allContentDownloaded;
    public Boolean someContentDownloaded;
    public Boolean downloadThreadEnabled;
    public downloadInfo info = new downloadInfo();
    public Boolean purchased = false;
    public int versionNumber;
    public int supportedReaderVersion;
    public int sizeinbytes;
    public int orientation;
    public int serializationVersion;
    public Boolean downloadFailed = false;
    public Boolean isNew;
    public String ua_number;
    public String metadata;
    public String date;
    public Boolean expiredIssue;
    public int issueStatusID;
    public int hires_sizeinbytes;
    public int hires_sizeinbytes_jpeg;
    public int volumeNumber;
    public int issueNumber;
    public boolean hasChanged = false;
    public boolean isSingleFeatureChannelIssue = false;
    public long lastUpdated = 0;
    public String __issueFolder;
    private String __picturesFolder;
    private GPDownloadProgress mDownloadProgress = null;
    private GPDownloadProgress mRefreshProgress = null;
    private Boolean mFetchedDefaultButtonBarItems = NO;

    private boolean hasbeenread = false;

    public void setHasBeenRead() {

        if (!hasbeenread) {
            hasbeenread = true;
            new SaveLibraryTask().execute();
        }
    }

    public Boolean checkIssueDirtyPages() {
        for (GPDocument walkDoc : documentList) {
            if (walkDoc != null) {
                if (walkDoc.isDirty) {
                    return YES;
                }
            }
        }
        return NO;
    }

    public void purgeDirtyPages(GPPagePosition theDocPos) {
        // clean up is done just like on removal of an issue
        deleteFrontCoverImages();

        deleteAllDocumentsForPosition(theDocPos);
    }

    public void deleteAllDocumentsForPosition(GPPagePosition thePos) {
        // go through all the pages in the position, and delete them
        if (thePos.l_document != null) {
            deleteAllContentInDocument(thePos.l_document);
        }

        if (thePos.r_document != null) {
            deleteAllContentInDocument(thePos.r_document);
        }
    }

    public static String getValidCoverExtension(String oldCoverName) {
        String coverName = oldCoverName;

        if (BaseGPApplication.USE_FRONT_COVER_EXTENSION_PNG) {
            coverName = oldCoverName.replace("jpg", "png");
        }

        return coverName;
    }

    public void deleteFrontCoverImages() {
        Boolean wantL = supportsOrientation(YES);
        Boolean wantP = supportsOrientation(NO);

        if (wantP) {
            FileUtilities.deleteFileFromDisc(_getIssueFolder(), getValidCoverExtension("frontP.jpg"));
            FileUtilities.deleteFileFromDisc(_getIssueFolder(), getValidCoverExtension("frontP@2x.jpg"));
        }

        if (wantL) {
            FileUtilities.deleteFileFromDisc(_getIssueFolder(), getValidCoverExtension("frontL.jpg"));
            FileUtilities.deleteFileFromDisc(_getIssueFolder(), getValidCoverExtension("frontL@2x.jpg"));
        }
    }

    // Purpose: Create a list of issues contained within an XML issue listing.
    // Requires: Issue contained in Pub entity
    public static ArrayList<GPEdition> getIssueListFromXML(String source, GPPublication thePub) {
        ArrayList<GPEdition> array = new ArrayList<GPEdition>();
        int elementStart, elementEnd;
        String stok = "<issue>";
        String etok = "</issue>";
        String issueStr;
        Boolean done = false;

        do {
            elementStart = source.indexOf(stok);
            elementEnd = source.indexOf(etok);

            if (elementStart != NOT_FOUND && elementEnd != NOT_FOUND) {
                // construct the issue
                issueStr = source.substring(0, elementEnd + etok.length());
                GPEdition edition = new GPEdition();
                edition.name = GPDatabase.extractStringParamFromString("issue_name", issueStr);
                edition.descriptionStr = edition.name;
                edition.issueID = GPDatabase.extractIntParamFromString("issue_id", issueStr);
                edition.issueStatusID = GPDatabase.extractIntParamFromString("status_id", issueStr);
                edition.issueNumber = GPDatabase.extractIntParamFromString("issue_number", issueStr);
                edition.volumeNumber = GPDatabase.extractIntParamFromString("issue_volume", issueStr);
                edition.ua_number = GPDatabase.extractStringParamFromString("ua_number", issueStr);
                edition.date = GPDatabase.extractStringParamFromString("date", issueStr);
                edition.path = GPDatabase.extractStringParamFromString("path", issueStr);
                edition.pubID = thePub.getPubID();
                edition.productID = GPDatabase.extractStringParamFromString("store_id", issueStr);
                if (edition.productID == null || edition.productID.length() == 0) {
                    edition.productID = "FREE";
                }

                int ownedVal = GPDatabase.extractIntParamFromString("owned", issueStr);
                edition.owned = (ownedVal == 1) ? Boolean.TRUE : Boolean.FALSE;
                edition.versionNumber = GPDatabase.extractIntParamFromString("version", issueStr);
                edition.supportedReaderVersion = GPDatabase.extractIntParamFromString("reader_version", issueStr);
                if (edition.supportedReaderVersion == -1) {
                    edition.supportedReaderVersion = 1; // default to one
                }

                edition.sizeinbytes = GPDatabase.extractIntParamFromString("size_in_bytes", issueStr);
                if (edition.sizeinbytes < 0) {
                    edition.sizeinbytes = 0;
                }
                edition.hires_sizeinbytes = GPDatabase.extractIntParamFromString("hires_size_in_bytes", issueStr);
                if (edition.hires_sizeinbytes < 0) {
                    edition.hires_sizeinbytes = 0;
                }

                // hi res JPEG content size
                edition.hires_sizeinbytes_jpeg = GPDatabase.extractIntParamFromString("hires_size_in_bytes_jpg", issueStr);
                if (edition.hires_sizeinbytes_jpeg < 0) {
                    edition.hires_sizeinbytes_jpeg = 0;
                }

                int androidsize = GPDatabase.extractIntParamFromString("android_size_in_bytes", issueStr);
                if (androidsize > 0) {
                    edition.sizeinbytes = androidsize;
                }

                int androidsizehires = GPDatabase.extractIntParamFromString("android_size_in_bytes_hires", issueStr);
                if (androidsizehires > 0) {
                    edition.hires_sizeinbytes_jpeg = androidsizehires;
                }

                edition.orientation = GPDatabase.extractIntParamFromString("orientation", issueStr);
                if (edition.orientation == -1) {
                    edition.orientation = eControlledByApplication; // supports both
                }

                int expiredVal = GPDatabase.extractIntParamFromString("expired", issueStr);
                edition.expiredIssue = (expiredVal == 1) ? Boolean.TRUE : Boolean.FALSE;

                String metadataString = GPDatabase.extractStringParamFromString("metadata", issueStr);
                if (metadataString.startsWith("<![CDATA[")) {
                    metadataString = metadataString.substring(9);
                }
                if (metadataString.endsWith("]]>")) {
                    metadataString = metadataString.substring(0, metadataString.length() - 3);
                }
                edition.metadata = metadataString;

                // get the documents
                int docLoc = issueStr.indexOf("<document>");
                if (docLoc != GPEdition.NOT_FOUND) {
                    String docStr = issueStr.substring(docLoc);
                    edition.documentList = GPDocument.getDocListFromXML(docStr, edition);
                }
                array.add(edition);

                source = source.substring(elementEnd + etok.length());
                if (source.length() <= 0) {
                    done = true;
                }
            } else {
                done = true;
            }

        } while (!done);

        return array;
    }

    public int refreshIssueMetaData() {
        return refreshIssueMetaData(NOT_FOUND);
    }

    // Purpose: Get an issue's source data and parse the results.
    // Requires: Issue contained in Pub entity
    public int refreshIssueMetaData(int featureID) {
        String response;
        int foundIt = RefreshMetaDataResultFailed; // init as failed

        IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
        if (formatter != null) {

            String urlString = formatter.formatListPubIssuesURL(pubID, issueID, null, NO, -1, -1);
            if (urlString == null) {
                return foundIt;
            }

            if (featureID > 0) {
                urlString += "&doc_id=" + featureID;
            }

            response = formatter.ExecuteFunction(urlString);

            if (response == null) {
                Helper.oppLog(Log.DEBUG, "refreshIssueMetadata", " response null to:" + urlString);
                return foundIt;
            } else if (response.startsWith("-1^")) {
                Helper.oppLog(Log.DEBUG, "refreshIssueMetadata", " Invalid Response notification to GPEdition:" + response);
                return foundIt;
            }

            if (!response.startsWith("@@~~~~")) {

                do {
                    int rangeEnd = response.indexOf(Tokens.pubEndToken);
                    if (rangeEnd == NOT_FOUND) {
                        break;
                    }

                    String pubStr = response.substring(0, rangeEnd);
                    int walkPubID = GPDatabase.extractIntParamFromString("id", pubStr);

                    if (walkPubID == pubID) {
                        // we found the pub
                        int issueRange = pubStr.indexOf(Tokens.issueStartToken);

                        if (issueRange != NOT_FOUND) {
                            String issueStr = pubStr.substring(issueRange);
                            updateIssueMetaDataFromXML(issueStr);
                        }
                        foundIt = RefreshMetaDataResultSuccess;
                    }

                    if (foundIt != RefreshMetaDataResultSuccess) {
                        String newString = response.substring(rangeEnd + Tokens.pubEndToken.length());
                        response = newString;
                    }
                } while (foundIt != RefreshMetaDataResultSuccess && response.length() > 0);
            } else {
                foundIt = RefreshMetaDataResultTicketExpired;

                Helper.oppLog(Log.DEBUG, "refreshIssueMetadata", "Invalid ticketID, Check that only one device is connected: " + response);
                Intent i = new Intent(BaseStoreViewController.MSG_TYPE);
                i.putExtra("msg_type", 15);
                BaseGPApplication.getAppContext().sendBroadcast(i);
            }
        }
        return foundIt;
    }

    protected boolean shouldUpdate() {
        boolean update = true;

        if (lastUpdated != 0) {

            // Check if enough time has passed since the last update - 1 minute
            long current = System.currentTimeMillis();
            long seconds = (current - lastUpdated) / 1000;

            Helper.oppLog(Log.DEBUG, "shouldUpdate", String.format("There are %d seconds since update", seconds));

            if (seconds < 60) {

                update = false;
            }
        }

        return update;
    }

    public boolean refreshIssueMetaData(Boolean forceNow, int featureID) {
        String response;
        boolean foundIt;

        boolean shouldUpdate = shouldUpdate();

        if (forceNow || shouldUpdate) {

            foundIt = false; // init as failed

            IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
            if (formatter != null) {

                String urlString = formatter.formatListPubIssuesURL(pubID, issueID, null, NO, -1, -1);
                if (urlString == null) {
                    return foundIt;
                }

                if (featureID > 0) {
                    urlString += "&doc_id=" + featureID;
                }

                response = formatter.ExecuteFunction(urlString);

                if (response == null) {
                    Helper.oppLog(Log.DEBUG, "refreshIssueMetadata", " response null to:" + urlString);
                    return foundIt;
                } else if (response.startsWith("-1^")) {
                    Helper.oppLog(Log.DEBUG, "refreshIssueMetadata", " Invalid Response notification to GPEdition:" + response);
                    return foundIt;
                }

                if (!response.startsWith("@@~~~~")) {

                    do {
                        int rangeEnd = response.indexOf(Tokens.pubEndToken);
                        if (rangeEnd == NOT_FOUND) {
                            break;
                        }

                        String pubStr = response.substring(0, rangeEnd);
                        int walkPubID = GPDatabase.extractIntParamFromString("id", pubStr);

                        if (walkPubID == pubID) {
                            // we found the pub
                            int issueRange = pubStr.indexOf(Tokens.issueStartToken);

                            if (issueRange != NOT_FOUND) {
                                String issueStr = pubStr.substring(issueRange);
                                updateIssueMetaDataFromXML(issueStr);
                            }
                            foundIt = true;
                        }

                        if (!foundIt) {
                            String newString = response.substring(rangeEnd + Tokens.pubEndToken.length());
                            response = newString;
                        }
                    } while (!foundIt && response.length() > 0);
                    lastUpdated = System.currentTimeMillis();

                } else {
                    foundIt = false;
                    Helper.oppLog(Log.DEBUG, "refreshIssueMetadata", "Invalid ticketID, Check that only one device is connected: " + response);
                    Intent i = new Intent(BaseStoreViewController.MSG_TYPE);
                    i.putExtra("msg_type", 15);
                    BaseGPApplication.getAppContext().sendBroadcast(i);
                }
            }
            return foundIt;
        } else {
            return true; // Return true as it already has the meta data
        }
    }

    // Purpose: Update all the jump actions that exist within this issue with
    // location information.
    // Jump actions provide a link between a location and the bookmarks that
    // navigate to that location.
    // Requires: the issue to contain a doc list populated with jump actions.
    // <jump_to_doc_id>33422</jump_to_doc_id>
    //	<jump_to_external_url></jump_to_external_url>
    //	<jump_type_id>1</jump_type_id>
    public void updatePageJumpPositions() {
        ArrayList<jumpAction> tempArray = new ArrayList<jumpAction>();

        for (GPDocument walkDoc : documentList) {
            for (GPTabletAction ta : walkDoc.tabletActionList) {
                if (ta.getClass() == jumpAction.class) {
                    tempArray.add((jumpAction) ta);
                }
            }
        }

        for (jumpAction ja : tempArray) {
            int pagePos = findPagePositionByID(ja.jumpToDocID);
            if (pagePos > 0) {
                // found page ID
                ja.jumpToPage = pagePos;
            }
        }

    }

    // Purpose: For a given doc ID - get the doc's page position (1-based).
    // Returns 0 if not found, -1 for an invalid ID.
    public int findPagePositionByID(int docID) {
        int i = 0;

        if (docID > 0) {
            i = 1;
            int tdocID = 0;

            for (GPDocument walkDoc : documentList) {
                try {
                    tdocID = Integer.parseInt(walkDoc.docID);
                    if (tdocID == docID) {
                        return i;
                    }
                } catch (NumberFormatException e) {
                    Helper.oppLog(Log.ERROR, TAG, "Unable to parse docid in findPagePositionByID : " + docID);
                }
                i++;
            }
            i = 0;
        } else {
            i = -1;
        }
        return i;
    }

    // if the doc is split, we have to provide a checker. So pass in L and P,
    // depending on what we support
    // gets the file at the right lo/hi res

    public void fetchDocument(GPDocument theDoc, IBaseURLFormatter formatter, boolean wantHiRes, int index) {
        Boolean wantL = supportsOrientation(YES) && theDoc.docType != 5;
        Boolean wantP = supportsOrientation(NO);
        Boolean isHiRes = wantHiRes && theDoc.docType != 5;

        if (wantL && wantP && orientation == eSupportsHalf && index > 2 && ((index & 1) == 0)) {
            // half support: even pages past the second skip landscape
            wantL = NO;
        }

        if (theDoc.docType == 2 || theDoc.docType == 6) {
            String buttonFileName = null;

            if (theDoc.docType == 6) {
                buttonFileName = String.format("%s_shortcut", theDoc.docID);
            }

            theDoc.getButtonBarPath(NO, true, buttonFileName, mDownloadProgress, false);

            if (!mFetchedDefaultButtonBarItems) {
                theDoc.getButtonBarPath(NO, true, "buttonbar_home", mDownloadProgress, true);
                theDoc.getButtonBarPath(NO, true, "buttonbar_contents", mDownloadProgress, true);
                mFetchedDefaultButtonBarItems = true;
            }
        }

        // check that there are the two files required
        // and then check to see whether there are any actions.
        for (int segment = 1; segment <= theDoc.numSegments && downloadState != DOWNLOAD_STATE_CANCELLED; segment++) {
            if (wantP) {
                if (!theDoc.downloadSegmentPath(segment, NO, isHiRes, mDownloadProgress)) {
                    downloadFailed = true;
                }
                if (segment == 1) {
                    // fetch lower res thumbnail path for each document
                    theDoc.downloadSegmentThumbnailPath(segment, NO, isHiRes, mDownloadProgress);
                }

                theDoc.downloadSegmentAndroidPath(segment, NO, isHiRes, mDownloadProgress);
            }
            if (wantL) {
                if (!theDoc.downloadSegmentPath(segment, YES, isHiRes, mDownloadProgress)) {
                    downloadFailed = true;
                }
                if (segment == 1) {
                    // fetch lower res thumbnail path for each document
                    theDoc.downloadSegmentThumbnailPath(segment, YES, isHiRes, mDownloadProgress);
                }
                theDoc.downloadSegmentAndroidPath(segment, YES, isHiRes, mDownloadProgress);
            }

            if (theDoc.tabletActionList == null) {
                continue;
            }

            for (GPTabletAction ta : theDoc.tabletActionList) {
                if (downloadState == DOWNLOAD_STATE_CANCELLED) {
                    return;
                }

                if (!ta.isPlacedOn(segment)) {
                    continue;
                }

                if (ta.getClass() == stackAction.class) {
                    stackAction sa = (stackAction) ta;
                    DownloadStack(segment, wantL, wantP, isHiRes, sa, theDoc);
                } else if (ta.getClass() == slideshowAction.class) {
                    slideshowAction sa = (slideshowAction) ta;
                    DownloadSlideShowAction(segment, wantL, wantP, sa, theDoc, formatter);
                } else if (ta.getClass() == contentScrollerAction.class) {
                    contentScrollerAction csa = (contentScrollerAction) ta;
                    DownloadContentScroller(segment, wantL, wantP, isHiRes, csa, theDoc);
                } else if (ta.getClass() == overlayAction.class) {
                    overlayAction oa = (overlayAction) ta;
                    DownloadOverlayAction(segment, wantL, wantP, isHiRes, oa, theDoc);
                } else if (ta.getClass() == videoAction.class) {
                    videoAction va = (videoAction) ta;
                    Boolean downloadVideo = YES;
                    // only download if configured to. If force download, then it's yes to download.
                    if (streamVideo && !va.isForceDownload && !BaseGPApplication.forceVideoDownload) {
                        downloadVideo = NO;
                    }
                    if (downloadVideo) {
                        DownloadMovieAction(va, theDoc, formatter);
                    }

                } else if (ta.getClass() == audioAction.class) {
                    audioAction va = (audioAction) ta;

                    DownloadAudioAction(va, theDoc, formatter);

                } else if (ta.getClass() == widgetAction.class) {
                    widgetAction wa = (widgetAction) ta;
                    DownloadWidgetAction(segment, wantL, wantP, wa, theDoc);
                } else if (ta.getClass() == revealAction.class) {
                    revealAction wa = (revealAction) ta;
                    DownloadRevealAction(segment, wantL, wantP, isHiRes, wa, theDoc);
                } else if (ta.getClass() == animationAction.class) {
                    animationAction wa = (animationAction) ta;
                    DownloadAnimationPathAction(segment, wantL, wantP, isHiRes, wa, theDoc);
                }
            }
        }
    }

    // Attempt to fetch all the products and their pictures, if there are any.

    void fetchECommerceProducts(IBaseURLFormatter formatter) {
        ArrayList<GPProduct> products;
        String productsPath;

        // The URLs are formatted by the formatter, then called using a general purpose function.

        String productsURL = formatter.formatListIssueProductsURL(issueID);
        String productPicturesURL = formatter.formatListIssueProductPicturesURL(issueID);
        if (productsURL == null || productPicturesURL == null) {
            return;
        }

        String productsResponseStr = LiveURLFormatter.executeCall(productsURL);

        if (productsResponseStr != null && productsResponseStr.length() != 0) {
            if (productsResponseStr.startsWith("-1^")) {
                Helper.oppLog(Log.DEBUG, TAG, "fetchECommerceProducts - Invalid Response notification to GPEdition - " + productsResponseStr);
            } else {
                String productPicturesResponseStr = LiveURLFormatter.executeCall(productPicturesURL);
                if (productPicturesResponseStr != null && productPicturesResponseStr.length() != 0) {
                    if (productPicturesResponseStr.startsWith("-1^")) {
                        Helper.oppLog(Log.DEBUG, TAG, "fetchECommerceProducts - Invalid Response notification to GPEdition - " + productPicturesResponseStr);
                    } else {
                        products = GPProduct.getProductListFromRecordset(productsResponseStr, productPicturesResponseStr);

                        // we need a product folder to put products into.
                        productsPath = FileUtilities.createSubFolder(_getIssueFolder(), "products");
                        if (productsPath != null) {
                            for (GPProduct prod : products) {
                                // fetch the thumbnail
                                prod.getProductImagePath(formatter, this, NO, YES, prod.thumbnailFile);
                                for (String walkImageFile : prod.imageFileList) {
                                    prod.getProductImagePath(formatter, this, NO, YES, walkImageFile);
                                }
                            }

                            productList = products;
                        }
                    }
                } else {
                    Helper.oppLog(Log.DEBUG, TAG, "fetchECommerceProducts - productPicturesResponseStr empty");
                }
            }
        } else {
            Helper.oppLog(Log.DEBUG, TAG, "fetchECommerceProducts - productsResponseStr empty");
        }
    }

    // Fetch the basket information for this issue and save it as the "ecommerce" dictionary.

    void fetchECommerceBasket(IBaseURLFormatter formatter) {
        // The URL is formatted by the formatter, then called using a general purpose function.
        String basketURL = formatter.formatGetProductBasketURL(issueID);
        if (basketURL == null) {
            return;
        }

        String basketResponseStr = LiveURLFormatter.executeCall(basketURL);

        if (basketResponseStr != null && basketResponseStr.length() != 0) {
            if (basketResponseStr.startsWith("-1^")) {
                Helper.oppLog(Log.DEBUG, TAG, "fetchECommerceBasket - Invalid Response notification to GPEdition - " + basketResponseStr);
            } else {

                GPRecordSet rSet = new GPRecordSet();
                rSet.Init(basketResponseStr, GPRecordSet.kGPRecordOldStyle);

                if (rSet.getNextRecord()) {
                    String basketID = rSet.getNthField(1);
                    String customerData = rSet.getNthField(2);
                    String productData = rSet.getNthField(3);

                    String dictionaryPath = _getIssueFolder() + "/" + "ecommerce";
                    FileUtilities.deleteFileFromDisc(dictionaryPath);

                    PList newEcommerceDict = new PList();
                    newEcommerceDict.webDict.put("basketID", basketID);
                    newEcommerceDict.webDict.put("customerData", customerData);
                    newEcommerceDict.webDict.put("productData", productData);

                    Boolean success = PListHelper.savePList(_getIssueFolder(), "ecommerce", newEcommerceDict);

                    if (!success) {
                        Helper.oppLog(Log.DEBUG, "GPProduct", "Failed to save new ecommerce dictionary");
                    }

                }
            }

        } else {
            Helper.oppLog(Log.DEBUG, TAG, "fetchECommerceBasket - basketResponseStr empty");
        }
    }

    public int compareIssueDates(GPEdition ed) {
        Date lhs = new Date(date);
        Date rhs = new Date(ed.date);

        return lhs.compareTo(rhs);
    }

    public Boolean supportsOrientation(Boolean landscape) {
        if (landscape) {
            if (BaseGPApplication.supportsLandscapeOrientation()) {
                return (orientation == eControlledByApplication) ? YES : (orientation == eSupportsLandscapeOnly || orientation == eSupportsBoth || orientation == eSupportsHalf);
            }
        } else {
            if (BaseGPApplication.supportsPortraitOrientation()) {
                return (orientation == eControlledByApplication) ? YES : (orientation == eSupportsPortraitOnly || orientation == eSupportsBoth || orientation == eSupportsHalf);
            }
        }
        return NO;
    }

    private void cleanname() {
        // now we can create folders with these things in them
        name = name.replaceAll("/", " ");
    }

    public void deleteIssueContents() {
        deleteIssueContents(true);
    }

    public void deleteIssueContents(boolean setStatus) {
        Helper.oppLog(Log.DEBUG, TAG, "Deleted issue contents!");

        File issueFolder = new File(_getIssueFolder());
        FileUtilities.recursiveDeleteFileOrFolder(issueFolder);

        if (documentList != null) {
            for (GPDocument theDoc : documentList) {
                for (GPTabletAction ta : theDoc.tabletActionList) {
                    if (ta.getClass() == slideshowAction.class) {
                        slideshowAction ss = (slideshowAction) ta;
                        for (GPPicture thePic : ss.pictureList) {
                            if (FileUtilities.fileExists(theDoc.getIssue()._getIssueFolder(), thePic.slidePath)) {
                                FileUtilities.deleteFileFromDisc(theDoc.getIssue()._getIssueFolder(), thePic.slidePath);
                            }
                        }
                    } else if (ta.getClass() == videoAction.class) {
                        videoAction va = (videoAction) ta;
                        String movieName = null;
                        if (va.theVideoFile != null) {
                            movieName = va.theVideoFile.getVideoName();
                        }
                        if (_getPicturesFolder() != null && movieName != null) {
                            if (FileUtilities.fileExistsAndIsNotZeroBytes(_getPicturesFolder(), movieName, true)) {
                                FileUtilities.deleteFileFromDisc(_getPicturesFolder(), va.theVideoFile.getVideoName());
                            }
                        }
                    } else if (ta.getClass() == audioAction.class) {
                        audioAction va = (audioAction) ta;
                        String movieName = null;
                        if (va.theAudioFile != null) {
                            movieName = va.theAudioFile.getVideoName();
                        }
                        if (_getPicturesFolder() != null && movieName != null) {
                            if (FileUtilities.fileExistsAndIsNotZeroBytes(_getPicturesFolder(), movieName, true)) {
                                FileUtilities.deleteFileFromDisc(_getPicturesFolder(), va.theAudioFile.getVideoName());
                            }
                        }
                    }
                }
            }
        }

        someContentDownloaded = NO;
        allContentDownloaded = NO;
        if (setStatus && downloadState != GPEdition.DOWNLOAD_STATE_NOT_STARTED) {
            downloadState = GPEdition.DOWNLOAD_STATE_NOT_STARTED;
        }
    }

    private Boolean updateIssueMetaDataFromXML(String source) {
        int elementStart, elementEnd;
        int walkIssueID = GPEdition.NOT_FOUND;
        Boolean foundIt = NO;

        do {
            elementStart = source.indexOf(Tokens.issueStartToken);
            elementEnd = source.indexOf(Tokens.issueEndToken);

            if (elementStart == NOT_FOUND || elementEnd == NOT_FOUND) {
                break;
            }

            // we found an issue string
            String issueStr = source.substring(0, elementEnd + Tokens.issueEndToken.length());

            walkIssueID = GPDatabase.extractIntParamFromString("issue_id", issueStr);
            if (walkIssueID == issueID) {
                // construct the issue
                name = GPDatabase.extractStringParamFromString("issue_name", issueStr);
                descriptionStr = name;
                issueStatusID = GPDatabase.extractIntParamFromString("status_id", issueStr);
                issueNumber = GPDatabase.extractIntParamFromString("issue_number", issueStr);
                volumeNumber = GPDatabase.extractIntParamFromString("issue_volume", issueStr);
                ua_number = GPDatabase.extractStringParamFromString("ua_number", issueStr);
                date = GPDatabase.extractStringParamFromString("date", issueStr);
                path = GPDatabase.extractStringParamFromString("path", issueStr);
                productID = GPDatabase.extractStringParamFromString("store_id", issueStr);
                if (productID == null || productID.length() == 0) {
                    productID = "FREE";
                }
                owned = (GPDatabase.extractIntParamFromString("owned", issueStr) == 1) ? Boolean.TRUE : Boolean.FALSE;
                versionNumber = GPDatabase.extractIntParamFromString("version", issueStr);
                supportedReaderVersion = GPDatabase.extractIntParamFromString("reader_version", issueStr);
                if (supportedReaderVersion == -1) {
                    supportedReaderVersion = 1; // default to one
                }
                sizeinbytes = GPDatabase.extractIntParamFromString("size_in_bytes", issueStr);
                if (sizeinbytes < 0) {
                    sizeinbytes = 0;
                }
                hires_sizeinbytes = GPDatabase.extractIntParamFromString("hires_size_in_bytes", issueStr);
                if (hires_sizeinbytes < 0) {
                    hires_sizeinbytes = 0;
                }

                // hi res JPEG content size
                hires_sizeinbytes_jpeg = GPDatabase.extractIntParamFromString("hires_size_in_bytes_jpg", issueStr);
                if (hires_sizeinbytes_jpeg < 0) {
                    hires_sizeinbytes_jpeg = 0;
                }

                int androidsize = GPDatabase.extractIntParamFromString("android_size_in_bytes", issueStr);
                if (androidsize > 0) {
                    sizeinbytes = androidsize;
                }

                int androidsizehires = GPDatabase.extractIntParamFromString("android_size_in_bytes_hires", issueStr);
                if (androidsizehires > 0) {
                    hires_sizeinbytes_jpeg = androidsizehires;
                }

                orientation = GPDatabase.extractIntParamFromString("orientation", issueStr);
                if (orientation == -1) {
                    orientation = eControlledByApplication; // support both
                }
                expiredIssue = (GPDatabase.extractIntParamFromString("expired", issueStr) == 1) ? Boolean.TRUE : Boolean.FALSE;
                String metadataString = GPDatabase.extractStringParamFromString("metadata", issueStr);
                if (metadataString.startsWith("<![CDATA[")) {
                    metadataString = metadataString.substring(9);
                }
                if (metadataString.endsWith("]]>")) {
                    metadataString = metadataString.substring(0, metadataString.length() - 3);
                }
                metadata = metadataString;

                // get the documents
                int docRange = issueStr.indexOf(Tokens.docStartToken);
                if (docRange != NOT_FOUND) {
                    String docStr = issueStr.substring(docRange);
                    documentList = GPDocument.getDocListFromXML(docStr, this);
                }

                foundIt = true;
                break;
            }
            if (!foundIt) {
                String newString = source.substring(elementEnd + Tokens.issueEndToken.length());
                source = newString;
            }
        } while (!foundIt && source.length() > 0);

        return foundIt;
    }

    // Purpose - decide whether hi res content is used, from the forced settings,
    // the screen density and the available hi res content.
    // Returns: true or false

    public boolean supportsHiResJPEGContent() {
        boolean supportsHires;
        supportsHires = false;

        // Forced overrides.
        if (!BaseGPApplication.FORCE_LORES_CONTENT) {
            if (BaseGPApplication.FORCE_HIRES_CONTENT) {
                supportsHires = true;
            } else {
                float screenDensity = BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density;
                if (screenDensity > BaseGPApplication.HIRES_DENSITY_TRIGGER) {
                    if (hires_sizeinbytes_jpeg > 0) {
                        supportsHires = true;
                    } else if (BaseGPApplication.usehirescontent) {
                        // there is no size in bytes, but hi res content is wanted anyway (usehirescontent).
                        supportsHires = true; // No safety net
                    }
                }
            }
        }
        return supportsHires;
    }

    public String refreshIssue(IThreaded handle, boolean isUpdate) {
        if (documentList == null || ((documentList != null) && (documentList.size() == 0))) {
            if (refreshIssueMetaData() != RefreshMetaDataResultSuccess) {
                if (mRefreshProgress != null) {
                    mRefreshProgress.finish();
                    mRefreshProgress = null;
                }
                return String.format(BaseGPApplication.baseGPApplication.getResources().getString(R.string.download_error_message), name);
            }
        } else {
            if (isUpdate) {
                if (!updateIssue()) {
                    return String.format(BaseGPApplication.baseGPApplication.getResources().getString(R.string.download_error_message), name);
                }
            }
        }

        doThreadedRefreshIssue();

        return "";
    }

    public void askForProgress() {
        // make the instance progress thread report its progress
        if (mDownloadProgress != null) {
            mDownloadProgress.postProgress();
        }
    }

    public Boolean IsCancelled() {
        Boolean cancelled = false;
        if (downloadState == GPEdition.DOWNLOAD_STATE_CANCELLED) {
            downloading = Boolean.FALSE;
            cancelled = true;
        }
        return cancelled;
    }

    public String downloadIssue(IThreaded handle, boolean isUpdate) {
        mDownloadProgress = new GPDownloadProgress(handle);
        mDownloadProgress.start();
        downloading = true;

        if (documentList == null || ((documentList != null) && (documentList.size() == 0))) {
            if (refreshIssueMetaData() != RefreshMetaDataResultSuccess) {
                if (mDownloadProgress != null) {
                    mDownloadProgress.finish();
                    mDownloadProgress = null;
                }

                return String.format(BaseGPApplication.baseGPApplication.getResources().getString(R.string.download_error_message), name);
            }
        } else {
            if (isUpdate) {
                if (!updateIssue()) {
                    return String.format(BaseGPApplication.baseGPApplication.getResources().getString(R.string.download_error_message), name);
                }
            }
        }

        if (mDownloadProgress != null) {
            mDownloadProgress.setbytesToDownload(getCorrectIssueSize());
        }

        doThreadedDownload();

        if (mDownloadProgress != null) {
            mDownloadProgress.finish();
            mDownloadProgress.reportDownloadActivity();
            mDownloadProgress = null;
        }

        return "";
    }

    // The document is looked up by position, then by ID or, without an ID, by name.
    public GPDocument downloadDocumentForIssue(IThreaded handle, String docid, String docname, int docpos, boolean isUpdate) {
        if (documentList == null || ((documentList != null) && (documentList.size() == 0))) {
            if (refreshIssueMetaData() != RefreshMetaDataResultSuccess) {
                return null;
            }
        } else {
            if (isUpdate) {
                if (!updateIssue()) {
                    return null;
                }
            }
        }

        GPDocument partialDoc = null;

        if (documentList != null && (documentList.size() != 0)) {
            if (docpos != -1 && docpos < documentList.size()) {
                // search page position
                partialDoc = documentList.get(docpos);
            }
            if (docid != null) {
                // search id
                for (GPDocument doc : documentList) {
                    if (doc.docID.equalsIgnoreCase(docid)) {
                        partialDoc = doc;
                        break;
                    }
                }
            } else if (docname != null) {
                // search name
                for (GPDocument doc : documentList) {
                    if (doc.docName.equalsIgnoreCase(docname)) {
                        partialDoc = doc;
                        break;
                    }
                }
            }

            if (partialDoc != null) {
                partialDoc.mDownloadProgress = new GPDownloadProgress(handle);
                partialDoc.mDownloadProgress.start();
                partialDoc.downloading = true;

                doThreadedDownloadDocument(partialDoc);

                if (partialDoc.mDownloadProgress != null) {
                    partialDoc.mDownloadProgress.finish();
                    partialDoc.mDownloadProgress.reportDownloadActivity();
                    partialDoc.mDownloadProgress = null;
                }

            }
        }
        return partialDoc;
    }

    public void doThreadedRefreshIssue() {
        Helper.oppLog(Log.DEBUG, TAG, "Kicking off refresh");

        int index = 0;
        Boolean wantHiRes = supportsHiResJPEGContent();
        IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
        ArrayList<GPDocument> processArray;
        synchronized (documentList) {
            processArray = documentList;
        }

        mFetchedDefaultButtonBarItems = NO;

        boolean wantProducts = BaseGPApplication.WANT_PRODUCTS;

        if (wantProducts) {
            if (mDownloadProgress != null) {
                mDownloadProgress.preprocessMessage("Fetching Products...");
            }
            fetchECommerceProducts(formatter);
            if (mDownloadProgress != null) {
                mDownloadProgress.preprocessMessage("Fetching Products......");
            }
            fetchECommerceBasket(formatter);
        }

        for (GPDocument theDoc : processArray) {
            if (IsCancelled()) {
                return;
            }
            index++;
            fetchDocument(theDoc, formatter, wantHiRes, theDoc.docType == 2 ? 1 : index);
            if (IsCancelled()) {
                return;
            }
        }

        if (downloadState == DOWNLOAD_STATE_IN_PROGRESS) {
            if (mDownloadProgress != null && mDownloadProgress.getFailedCount() > 0) {
                // errors, refresh cancelled
                downloadState = DOWNLOAD_STATE_CANCELLED;
                Build13MessageHelper.sendPageViewRefreshCancelled();
            } else {
                downloadState = DOWNLOAD_STATE_COMPLETED;
            }
        }

        if (downloadState == DOWNLOAD_STATE_COMPLETED) {

        }

    }

    public void doThreadedDownload() {
        Helper.oppLog(Log.DEBUG, TAG, "Kicking off download");
        boolean tryAgain;

        boolean wantHiRes = supportsHiResJPEGContent();
        IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
        ArrayList<GPDocument> processArray;

        synchronized (documentList) {
            processArray = documentList;
        }

        mFetchedDefaultButtonBarItems = NO;

        int numRetries = 0;

        do {
            int index = 0;
            tryAgain = false;

            for (GPDocument theDoc : processArray) {
                if (IsCancelled()) {
                    return;
                }
                index++;
                fetchDocument(theDoc, formatter, wantHiRes, theDoc.docType == 2 ? 1 : index);
                if (IsCancelled()) {
                    return;
                }
            }

            boolean wantProducts = BaseGPApplication.WANT_PRODUCTS;

            if (wantProducts) {
                mDownloadProgress.preprocessMessage("Fetching Products...");
                fetchECommerceProducts(formatter);
                mDownloadProgress.preprocessMessage("Fetching Products......");
                fetchECommerceBasket(formatter);
            }

            if (downloadState == DOWNLOAD_STATE_IN_PROGRESS) {
                if (mDownloadProgress != null && mDownloadProgress.getFailedCount() > 0) {
                    // failures, retry up to 3 attempts
                    ++numRetries;
                    if (numRetries < 3) {
                        tryAgain = true;
                        mDownloadProgress.reset();
                        Helper.oppLog(Log.DEBUG, TAG, "Download retrying due to failures, attempt = " + (numRetries + 1));
                    }
                }
            }
        } while (tryAgain);

        if (downloadState == DOWNLOAD_STATE_IN_PROGRESS) {
            if (mDownloadProgress != null && mDownloadProgress.getFailedCount() > 0) {
                // too many errors, download cancelled
                downloadState = DOWNLOAD_STATE_CANCELLED;
            } else {
                downloadState = DOWNLOAD_STATE_COMPLETED;
                if (formatter != null && !isSingleFeatureChannelIssue) {
                    formatter.notifyDownloadState(pubID, issueID, false);
                    if (BaseStoreViewController.storeContext != null) {
                        BaseStoreViewController viewController = (BaseStoreViewController) BaseStoreViewController.storeContext;
                        viewController.IssueDownloaded(this);
                    } else {
                        Build13MessageHelper.sendMessageIssueDownloaded(issueID);
                    }
                }
            }
        } else if (downloadState != DOWNLOAD_STATE_COMPLETED) {
            downloadState = DOWNLOAD_STATE_CANCELLED;
        }

        if (!isSingleFeatureChannelIssue) {
            if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_LEGACY) {
                Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type", 3);
                BaseGPApplication.getAppContext().sendBroadcast(i);
            }
        }
    }

    public void doThreadedDownloadDocument(GPDocument partialDoc) {
        Helper.oppLog(Log.DEBUG, TAG, "Kicking off download");

        int numRetries = 0;
        boolean tryAgain;

        boolean wantHiRes = supportsHiResJPEGContent();
        IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
        ArrayList<GPDocument> processArray;

        synchronized (documentList) {
            processArray = documentList;
        }

        do {
            int index = 0;
            tryAgain = false;

            for (GPDocument theDoc : processArray) {
                if (IsCancelled()) {
                    return;
                }
                index++;

                int theIndex = (theDoc.docType == 2) ? 1 : index;

                if (theDoc.docID.equalsIgnoreCase(partialDoc.docID)) {
                    // only fetch the doc we are interested in
                    partialDoc.partial_downloadState = DOWNLOAD_STATE_IN_PROGRESS;
                    fetchDocument(partialDoc, formatter, wantHiRes, theIndex);
                    break;
                }

                if (IsCancelled()) {
                    return;
                }
            }

            if (partialDoc.partial_downloadState == DOWNLOAD_STATE_IN_PROGRESS) {
                if (partialDoc.mDownloadProgress != null && partialDoc.mDownloadProgress.getFailedCount() > 0) {
                    // failures, retry up to 3 attempts
                    ++numRetries;
                    if (numRetries < 3) {
                        tryAgain = true;
                        partialDoc.mDownloadProgress.reset();
                        Helper.oppLog(Log.DEBUG, TAG, "Download retrying due to failures, attempt = " + (numRetries + 1));
                    }
                }
            }
        } while (tryAgain);

        if (partialDoc.partial_downloadState == DOWNLOAD_STATE_COMPLETED) {
            Build13MessageHelper.sendMessageDocumentDownloaded(issueID, partialDoc.docID);
        } else if (partialDoc.partial_downloadState != DOWNLOAD_STATE_COMPLETED) {
            partialDoc.partial_downloadState = DOWNLOAD_STATE_NOT_STARTED;
        }
    }

    private void DownloadStack(int segment, Boolean wantL, Boolean wantP, Boolean wantHiRes, stackAction sa, GPDocument theDoc) {
        //If not available in current orientation then skip download for this orientation

        Boolean placed_landscape = (wantL) ? sa.isPlacedOn(segment, YES) : false;
        Boolean placed_portrait = (wantP) ? sa.isPlacedOn(segment, NO) : false;

        if (sa.name.equalsIgnoreCase("close") || sa.name.equalsIgnoreCase("layerclose")) {
            // close actions have no content to download
            return;
        }

        for (GPTabletActionPlacement pl : sa.tabletActionPlacementList) {
            String placedActionLayer = pl.layername;

            // grouped stacks use the stack's own layer
            if (sa.groupName != null && sa.groupName.length() > 0) {
                placedActionLayer = null;
            }

            if (placed_landscape) {
                if (!DownloadHelper.downloadLayerPath(segment, YES, wantHiRes, placedActionLayer, sa.layerName, theDoc, mDownloadProgress)) {
                    downloadFailed = true;
                }
            }
            if (placed_portrait) {
                if (!DownloadHelper.downloadLayerPath(segment, NO, wantHiRes, placedActionLayer, sa.layerName, theDoc, mDownloadProgress)) {
                    downloadFailed = true;
                }
            }
        }
    }

    private void DownloadContentScroller(int segment, Boolean wantL, Boolean wantP, Boolean wantHiRes, contentScrollerAction csa, GPDocument theDoc) {
        // If not available in current orientation then skip download for this orientation

        Boolean placed_landscape = (wantL) ? csa.isPlacedOn(segment, YES) : false;
        Boolean placed_portrait = (wantP) ? csa.isPlacedOn(segment, NO) : false;

        if (placed_landscape) {
            if (!DownloadHelper.downloadContentScrollerLayer(segment, YES, wantHiRes, csa.layerName, csa.transparentBackground, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
        if (placed_portrait) {
            if (!DownloadHelper.downloadContentScrollerLayer(segment, NO, wantHiRes, csa.layerName, csa.transparentBackground, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
    }

    private void DownloadOverlayAction(int segment, Boolean wantL, Boolean wantP, Boolean wantHiRes, overlayAction oa, GPDocument theDoc) {
        //If not available in current orientation then skip download for this orientation
        Boolean placed_landscape = (wantL) ? oa.isPlacedOn(segment, YES) : false;
        Boolean placed_portrait = (wantP) ? oa.isPlacedOn(segment, NO) : false;

        if (placed_landscape) {
            if (!DownloadHelper.downloadOverlayLayer(segment, YES, wantHiRes, oa.jpegContent, oa.contentLayer, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
        if (placed_portrait) {
            if (!DownloadHelper.downloadOverlayLayer(segment, NO, wantHiRes, oa.jpegContent, oa.contentLayer, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
    }

    private void DownloadWidgetAction(int segment, Boolean wantL, Boolean wantP, widgetAction wa, GPDocument theDoc) {
        // If not available in current orientation then skip download for this orientation
        Boolean placed_landscape = (wantL) ? wa.isPlacedOn(segment, YES) : false;
        Boolean placed_portrait = (wantP) ? wa.isPlacedOn(segment, NO) : false;

        if (placed_landscape || placed_portrait) {
            if (!DownloadHelper.downloadWidget(wa, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
    }

    private void DownloadSlideShowAction(int segment, Boolean wantL, Boolean wantP, slideshowAction sa, GPDocument theDoc, IBaseURLFormatter formatter) {
        // If not available in current orientation then skip download for this orientation

        Boolean placed_landscape = (wantL) ? sa.isPlacedOn(segment, YES) : false;
        Boolean placed_portrait = (wantP) ? sa.isPlacedOn(segment, NO) : false;

        if (placed_landscape || placed_portrait) {
            if (!DownloadHelper.downloadSlideShowPics(sa, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
    }

    private void DownloadMovieAction(videoAction ta, GPDocument theDoc, IBaseURLFormatter formatter) {
        Boolean downloadVideo = YES;

        // only download if configured to. If force download, then it's yes to download.
        if (streamVideo && !ta.isForceDownload && !BaseGPApplication.forceVideoDownload) {
            downloadVideo = NO;
        }

        if (downloadVideo && ta.theVideoFile != null) {
            ta.theVideoFile.downloadVideo(BaseGPApplication.getURLFormatter(), this._getPicturesFolder(), mDownloadProgress);
        }
    }

    private void DownloadAudioAction(audioAction ta, GPDocument theDoc, IBaseURLFormatter formatter) {
        if (ta.theAudioFile != null) {
            ta.theAudioFile.downloadVideo(BaseGPApplication.getURLFormatter(), this._getPicturesFolder(), mDownloadProgress);
        }
    }

    private void DownloadAnimationPathAction(int segment, Boolean wantL, Boolean wantP, Boolean wantHiRes, animationAction apa, GPDocument theDoc) {
        // If not available in current orientation then skip download for this orientation
        Boolean placed_landscape = (wantL) ? apa.isPlacedOn(segment, YES) : false;
        Boolean placed_portrait = (wantP) ? apa.isPlacedOn(segment, NO) : false;

        if (placed_landscape) {
            if (!DownloadHelper.downloadOverlayLayer(segment, YES, wantHiRes, !apa.transparentBackground, apa.contentLayer, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
        if (placed_portrait) {
            if (!DownloadHelper.downloadOverlayLayer(segment, NO, wantHiRes, !apa.transparentBackground, apa.contentLayer, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
    }

    private void DownloadRevealAction(int segment, boolean wantL, boolean wantP, boolean wantHiRes, revealAction wa, GPDocument theDoc) {
        // Downloads both the obscure and the reveal layer.
        //If not available in current orientation then skip download for this orientation
        Boolean placed_landscape = (wantL) ? wa.isPlacedOn(segment, YES) : false;
        Boolean placed_portrait = (wantP) ? wa.isPlacedOn(segment, NO) : false;

        if (placed_landscape) {
            if (!DownloadHelper.downloadRevealLayer("-obscure", segment, YES, wantHiRes, wa.contentLayer, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
            if (!DownloadHelper.downloadRevealLayer("-reveal", segment, YES, wantHiRes, wa.contentLayer, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
        if (placed_portrait) {
            if (!DownloadHelper.downloadRevealLayer("-obscure", segment, NO, wantHiRes, wa.contentLayer, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }

            if (!DownloadHelper.downloadRevealLayer("-reveal", segment, NO, wantHiRes, wa.contentLayer, theDoc, mDownloadProgress)) {
                downloadFailed = true;
            }
        }
    }

    public int getCorrectIssueSize() {
        int issueBytes;
        // must check if there are bytes for hires
        // and if the issue supports hires
        if (this.hires_sizeinbytes_jpeg > 0 && supportsHiResJPEGContent()) {
            issueBytes = this.hires_sizeinbytes_jpeg;
        } else {
            issueBytes = this.sizeinbytes;
        }

        return issueBytes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescriptionStr() {
        return descriptionStr;
    }

    public void setDescriptionStr(String descriptionStr) {
        this.descriptionStr = descriptionStr;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public Boolean getOwned() {
        return owned;
    }

    public void setOwned(Boolean owned) {
        this.owned = owned;
    }

    public ArrayList<GPDocument> getDocumentList() {
        return documentList;
    }

    public void setDocumentList(ArrayList<GPDocument> documentList) {
        this.documentList = documentList;
    }

    public GPDatabase getComms() {
        return comms;
    }

    public void setComms(GPDatabase comms) {
        this.comms = comms;
    }

    public Boolean getStreamVideo() {
        return streamVideo;
    }

    public void setStreamVideo(Boolean streamVideo) {
        this.streamVideo = streamVideo;
    }

    public String _getIssueFolder() {
        if (__issueFolder != null) {

            return __issueFolder;

        } else {

            String baseFolder = BaseGPApplication.getLibrary().basePath;
            cleanname();

            if ((baseFolder != null) && (baseFolder.length() != 0)) {

                __issueFolder = baseFolder + name;
                FileUtilities.createSubFolder(baseFolder, name);

            } else {

                __issueFolder = FileUtilities.createFolder(BaseGPApplication.getAppContext(), name);
            }
            return __issueFolder;
        }
    }

    public void _setIssueFolder(String issueFolder) {
        __issueFolder = issueFolder;
    }

    public Boolean getSomeContentDownloaded() {
        return someContentDownloaded;
    }

    public void setSomeContentDownloaded(Boolean someContentDownloaded) {
        this.someContentDownloaded = someContentDownloaded;
    }

    public Boolean getAllContentDownloaded() {
        return allContentDownloaded;
    }

    public void setAllContentDownloaded(Boolean allContentDownloaded) {
        this.allContentDownloaded = allContentDownloaded;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public Boolean getDownloadThreadEnabled() {
        return downloadThreadEnabled;
    }

    public void setDownloadThreadEnabled(Boolean downloadThreadEnabled) {
        this.downloadThreadEnabled = downloadThreadEnabled;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public int getSupportedReaderVersion() {
        return supportedReaderVersion;
    }

    public void setSupportedReaderVersion(int supportedReaderVersion) {
        this.supportedReaderVersion = supportedReaderVersion;
    }

    public int getSizeinbytes() {
        return sizeinbytes;
    }

    public void setSizeinbytes(int sizeinbytes) {
        this.sizeinbytes = sizeinbytes;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getSerializationVersion() {
        return serializationVersion;
    }

    public void setSerializationVersion(int serializationVersion) {
        this.serializationVersion = serializationVersion;
    }

    public ArrayList<GPProduct> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<GPProduct> productList) {
        this.productList = productList;
    }

    public Boolean getPurchased() {
        return purchased;
    }

    public void setPurchased(Boolean purchased) {
        this.purchased = purchased;
    }

    public Boolean getDownloadFailed() {
        return downloadFailed;
    }

    public void setDownloadFailed(Boolean downloadFailed) {
        this.downloadFailed = downloadFailed;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public static ArrayList<Bitmap> getPics() {
        return pics;
    }

    public static void setPics(ArrayList<Bitmap> pics) {
        GPEdition.pics = pics;
    }

    public Boolean getDownloading() {
        return downloading;
    }

    public void setDownloading(Boolean downloading) {
        this.downloading = downloading;
    }

    public String getUa_number() {
        return ua_number;
    }

    public void setUa_number(String ua_number) {
        this.ua_number = ua_number;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public int getHires_sizeinbytes() {
        return hires_sizeinbytes;
    }

    public void setHires_sizeinbytes(int hires_sizeinbytes) {
        this.hires_sizeinbytes = hires_sizeinbytes;
    }

    public int getIssueStatusID() {
        return issueStatusID;
    }

    public void setIssueStatusID(int issueStatusID) {
        this.issueStatusID = issueStatusID;
    }

    public int getVolumeNumber() {
        return volumeNumber;
    }

    public void setVolumeNumber(int volumeNumber) {
        this.volumeNumber = volumeNumber;
    }

    public int getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(int issueNumber) {
        this.issueNumber = issueNumber;
    }

    public static String getCurrentMessage() {
        return currentMessage;
    }

    public static void setCurrentMessage(String currentMessage) {
        GPEdition.currentMessage = currentMessage;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public static int getEcontrolledbyapplication() {
        return eControlledByApplication;
    }

    public static int getEsupportsportraitonly() {
        return eSupportsPortraitOnly;
    }

    public static int getEsupportslandscapeonly() {
        return eSupportsLandscapeOnly;
    }

    public static int getEsupportsboth() {
        return eSupportsBoth;
    }

    public static int getIssueStatusUnknown() {
        return ISSUE_STATUS_UNKNOWN;
    }

    public static int getIssueStatusReview() {
        return ISSUE_STATUS_REVIEW;
    }

    public static int getIssueStatusTest() {
        return ISSUE_STATUS_TEST;
    }

    public static int getIssueStatusPublished() {
        return ISSUE_STATUS_PUBLISHED;
    }

    public static int getIssueStatusExpired() {
        return ISSUE_STATUS_EXPIRED;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public int getPubID() {
        return pubID;
    }

    public void setPubID(int pubID) {
        this.pubID = pubID;
    }

    public int getIssueID() {
        return issueID;
    }

    public void setIssueID(int issueID) {
        this.issueID = issueID;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        serializationVersion = SERIALIZATION_VERSION;
        oos.writeObject(serializationVersion);
        oos.writeObject(issueID);
        oos.writeObject(name);
        oos.writeObject(date);
        oos.writeObject(path);
        oos.writeObject(__issueFolder);
        oos.writeObject(downloadState);
        oos.writeObject(info);
        oos.writeObject(streamVideo);
        oos.writeObject(documentList);
        oos.writeObject(productID);
        oos.writeObject(pubID);
        oos.writeObject(versionNumber);
        oos.writeObject(this.supportedReaderVersion);
        oos.writeObject(this.sizeinbytes);
        oos.writeObject(this.orientation);
        oos.writeObject(__picturesFolder);
        oos.writeObject(purchased);

        if (serializationVersion > 1) {
            oos.writeObject(productList);
            oos.writeObject(isNew);
            oos.writeObject(issueNumber);
            oos.writeObject(volumeNumber);
            oos.writeObject(issueStatusID);
            oos.writeObject(ua_number);
            oos.writeObject(hires_sizeinbytes);
            oos.writeObject(metadata);
            oos.writeObject(allContentDownloaded);
            oos.writeObject(someContentDownloaded);
        }

        if (serializationVersion > 12) {
            oos.writeObject(hires_sizeinbytes_jpeg);
        }

        if (serializationVersion > 13) {
            oos.writeObject(hasbeenread);
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {

        // set the defaults here, so that fields missing from an older
        // serialized version keep sensible values.
        versionNumber = 1;
        this.supportedReaderVersion = 1;
        this.sizeinbytes = 0;
        this.orientation = eControlledByApplication; // default to whichever the app supports
        this.isNew = false;
        issueStatusID = ISSUE_STATUS_PUBLISHED;
        this.serializationVersion = (Integer) ois.readObject();

        issueID = (Integer) ois.readObject();
        name = (String) ois.readObject();
        date = (String) ois.readObject();
        path = (String) ois.readObject();
        __issueFolder = (String) ois.readObject();
        __issueFolder = null;
        downloadState = (Integer) ois.readObject();
        info = (downloadInfo) ois.readObject();
        streamVideo = (Boolean) ois.readObject();
        documentList = (ArrayList<GPDocument>) ois.readObject();
        for (GPDocument theDoc : documentList) {
            theDoc.setIssue(this);
        }
        productID = (String) ois.readObject();
        pubID = (Integer) ois.readObject();
        versionNumber = (Integer) ois.readObject();
        supportedReaderVersion = (Integer) ois.readObject();
        sizeinbytes = (Integer) ois.readObject();
        orientation = (Integer) ois.readObject();
        __picturesFolder = (String) ois.readObject();
        __picturesFolder = null;
        purchased = (Boolean) ois.readObject();

        if (serializationVersion > 1) {
            productList = (ArrayList<GPProduct>) ois.readObject();
            isNew = (Boolean) ois.readObject();
            issueNumber = (Integer) ois.readObject();
            volumeNumber = (Integer) ois.readObject();
            issueStatusID = (Integer) ois.readObject();
            ua_number = (String) ois.readObject();
            hires_sizeinbytes = (Integer) ois.readObject();
            metadata = (String) ois.readObject();
            allContentDownloaded = (Boolean) ois.readObject();
            someContentDownloaded = (Boolean) ois.readObject();
        }
        if (serializationVersion > 12) {
            this.hires_sizeinbytes_jpeg = (Integer) ois.readObject();
        }

        if (serializationVersion > 13) {
            this.hasbeenread = (Boolean) ois.readObject();
        }

        this.descriptionStr = this.name;
    }

    public void deleteAllContentInDocument(GPDocument theDoc) {
        Boolean wantL = supportsOrientation(YES);
        Boolean wantP = supportsOrientation(NO);

        for (int segment = 1; segment <= theDoc.numSegments; segment++) {

            if (wantL) {
                theDoc.deleteSegmentPath(segment, YES);
                theDoc.deleteLayerPath(segment, YES, "Android", null);
            }

            if (wantP) {
                theDoc.deleteSegmentPath(segment, NO);
                theDoc.deleteLayerPath(segment, NO, "Android", null);
            }

            if (theDoc.docType == 2 || theDoc.docType == 6) {

                String buttonFileName = null;

                if (theDoc.docType == 6) {
                    buttonFileName = String.format("%s_shortcut", theDoc.docID);
                }

                theDoc.deleteButtonBarPath(buttonFileName);
                theDoc.deleteButtonBarPath("buttonbar_home");
                theDoc.deleteButtonBarPath("buttonbar_contents");
            }

            for (GPTabletAction ta : theDoc.tabletActionList) {
                if (!ta.isPlacedOn(segment)) {
                    continue;
                }

                if (ta.getClass() == stackAction.class) {

                    Boolean placed_landscape = (wantL) ? ta.isPlacedOn(segment, YES) : false;
                    Boolean placed_portrait = (wantP) ? ta.isPlacedOn(segment, NO) : false;
                    stackAction sa = (stackAction) ta;
                    
                    // close actions have no content
                    boolean isClose = (sa.name.toUpperCase().indexOf("Close".toUpperCase()) != -1);
                    
                    if(!isClose)
                    {
	                    for (GPTabletActionPlacement pl : ta.tabletActionPlacementList) {
	                        String placedActionLayer = pl.layername;
	
	                        if (placedActionLayer != null && placedActionLayer.length() > 0) {
	
	                            if (placed_landscape) {
	                                theDoc.deleteLayerPath(segment, YES, placedActionLayer, sa.layerName);
	                            }
	                            if (placed_portrait) {
	                                theDoc.deleteLayerPath(segment, NO, placedActionLayer, sa.layerName);
	                            }
	                        } else {
	                            if (placed_landscape) {
	                                theDoc.deleteLayerPath(segment, YES, sa.layerName, null);
	                            }
	                            if (placed_portrait) {
	                                theDoc.deleteLayerPath(segment, NO, sa.layerName, null);
	                            }
	                        }
	                    }

                    }

                } else if (ta.getClass() == slideshowAction.class) {
                    slideshowAction sa = (slideshowAction) ta;
                    sa.deletePicture(_getPicturesFolder());

                } else if (ta.getClass() == contentScrollerAction.class) {
                    contentScrollerAction csa = (contentScrollerAction) ta;
                    csa.deleteContent(theDoc);

                } else if (ta.getClass() == overlayAction.class) {
                    overlayAction oa = (overlayAction) ta;
                    oa.deleteContent(theDoc);

                } else if (ta.getClass() == audioAction.class) {
                    audioAction aa = (audioAction) ta;

                    if (aa.theAudioFile != null) {
                        aa.theAudioFile.delete(this._getPicturesFolder());
                    }
                } else if (ta.getClass() == videoAction.class) {
                    videoAction va = (videoAction) ta;
                    if (va.theVideoFile != null) {
                        va.theVideoFile.delete(this._getPicturesFolder());
                    }
                } else if (ta.getClass() == widgetAction.class) {
                    widgetAction wa = (widgetAction) ta;
                    wa.deleteWidget(theDoc);
                } else if (ta.getClass() == revealAction.class) {
                    revealAction wa = (revealAction) ta;
                    wa.deleteReveal(theDoc);
                } else if (ta.getClass() == animationAction.class) {
                    animationAction wa = (animationAction) ta;
                    wa.deleteAnimationPath(theDoc);
                }
            }
        }
    }

    public void copyAllDocumentToScrapbook(GPDocument theDoc) {
        Boolean wantL = supportsOrientation(YES);
        Boolean wantP = supportsOrientation(NO);

        for (int segment = 1; segment <= theDoc.numSegments; segment++) {

            if (wantL) {
                theDoc.makeCopySegmentPath(segment, YES);
            }

            if (wantP) {
                theDoc.makeCopySegmentPath(segment, NO);
            }

            if (theDoc.docType == 2 || theDoc.docType == 6) {

                String buttonFileName = null;
                if (theDoc.docType == 6) {
                    buttonFileName = String.format("%s_shortcut.png", theDoc.docID);
                }

                theDoc.deleteButtonBarPath(buttonFileName);
            }
            theDoc.makeCopyButtonBarPath("buttonbar_home");
            theDoc.makeCopyButtonBarPath("buttonbar_contents");

            for (GPTabletAction ta : theDoc.tabletActionList) {
                if (!ta.isPlacedOn(segment)) {
                    continue;
                }

                if (ta.getClass() == stackAction.class) {
                    Boolean placed_landscape = (wantL) ? ta.isPlacedOn(segment, YES) : false;
                    Boolean placed_portrait = (wantP) ? ta.isPlacedOn(segment, NO) : false;
                    stackAction sa = (stackAction) ta;
                    
                    // close actions have no content
                    boolean isClose = (sa.name.toUpperCase().indexOf("Close".toUpperCase()) != -1);
                    
                    if(!isClose)
                    {
	                    for (GPTabletActionPlacement pl : ta.tabletActionPlacementList) {
	                        String placedActionLayer = pl.layername;
	
	                        if (placedActionLayer != null && placedActionLayer.length() > 0) {
	
	                            if (placed_landscape) {
	                                theDoc.makeCopyLayerPath(segment, YES, placedActionLayer, sa.layerName);
	                            }
	                            if (placed_portrait) {
	                                theDoc.makeCopyLayerPath(segment, NO, placedActionLayer, sa.layerName);
	                            }
	                        } else {
	                            if (placed_landscape) {
	                                theDoc.makeCopyLayerPath(segment, YES, sa.layerName, null);
	                            }
	                            if (placed_portrait) {
	                                theDoc.makeCopyLayerPath(segment, NO, sa.layerName, null);
	                            }
	                        }
	                    }
                    }

                } else if (ta.getClass() == slideshowAction.class) {
                    slideshowAction sa = (slideshowAction) ta;
                    sa.makeCopyPictureToScrapbook(_getPicturesFolder());

                } else if (ta.getClass() == contentScrollerAction.class) {
                    contentScrollerAction csa = (contentScrollerAction) ta;
                    csa.makeCopyContentToScrapbook(theDoc);

                } else if (ta.getClass() == overlayAction.class) {
                    overlayAction oa = (overlayAction) ta;
                    oa.makeCopyContentToScrapbook(theDoc);

                } else if (ta.getClass() == audioAction.class) {
                    audioAction aa = (audioAction) ta;

                    if (aa.theAudioFile != null) {
                        aa.theAudioFile.makeCopyToScrapbook(this._getPicturesFolder());
                    }
                } else if (ta.getClass() == videoAction.class) {
                    videoAction va = (videoAction) ta;
                    if (va.theVideoFile != null) {
                        va.theVideoFile.makeCopyToScrapbook(_getPicturesFolder());
                    }
                } else if (ta.getClass() == widgetAction.class) {
                    widgetAction wa = (widgetAction) ta;
                    wa.makeCopyWidgetToScrapbook(theDoc);
                } else if (ta.getClass() == revealAction.class) {
                    revealAction wa = (revealAction) ta;
                    wa.makeCopyRevealToScrapbook(theDoc);
                } else if (ta.getClass() == animationAction.class) {
                    animationAction wa = (animationAction) ta;
                    wa.makeCopyAnimationPathToScrapbook(theDoc);
                }
            }
        }
    }

    public String _getPicturesFolder() {
        if (__picturesFolder != null) {

            return __picturesFolder;

        } else {

            String baseFolder = BaseGPApplication.getLibrary().basePath;
            cleanname();

            if ((baseFolder != null) && (baseFolder.length() != 0)) {

                __picturesFolder = baseFolder + "Pictures";
                FileUtilities.createSubFolder(baseFolder, "Pictures");

            } else {

                __picturesFolder = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "Pictures");
            }
            return __picturesFolder;
        }
    }

    public void _setPicturesFolder(String picturesFolder) {
        __picturesFolder = picturesFolder;
    }

    public boolean updateIssue() {
        boolean ret = false;
        GPEdition newIssue = new GPEdition();
        newIssue.issueID = this.issueID;
        newIssue.pubID = this.pubID;
        int result = newIssue.refreshIssueMetaData();
        if (result == RefreshMetaDataResultSuccess) {
            if (newIssue.versionNumber != versionNumber) {
                deleteFrontCoverImages();
                for (GPDocument newDoc : newIssue.documentList) {
                    for (GPDocument oldDoc : this.documentList) {
                        if (newDoc.docID.equalsIgnoreCase(oldDoc.docID) && newDoc.documentVersion != oldDoc.documentVersion) {
                            // the document changed, remove its old content
                            deleteAllContentInDocument(oldDoc);
                            break;
                        }
                    }
                }
                for (GPDocument oldDoc : this.documentList) {
                    Boolean foundDoc = false;
                    for (GPDocument newDoc : newIssue.documentList) {
                        if (oldDoc.docID.equalsIgnoreCase(newDoc.docID)) {
                            foundDoc = true;
                            break;
                        }
                    }
                    if (!foundDoc) {
                        // the document is no longer in the issue
                        deleteAllContentInDocument(oldDoc);
                    }
                }

                // reload this issue's metadata for the new version
                this.refreshIssueMetaData();
                this.hasChanged = false;
            }
            ret = true;
        }

        return ret;
    }

    public class SaveLibraryTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean success = BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
            return success;
        }
    }

}
