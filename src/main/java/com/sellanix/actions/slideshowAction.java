/*
 * Slideshow action whose settings come from a positional "~" separated metadata string and whose
 * pictures come from a "|" separated media list. The constructor sets defaults first, then
 * overwrites each setting whose position exists in the metadata. It then builds one GPPicture per
 * media record, stamped with the issue IDs. The remaining methods walk that picture list to
 * download, measure, delete or copy picture files under a base path.
 */
package com.sellanix.actions;

import Helpers.Helper;

import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPPicture;

import java.util.ArrayList;

public class slideshowAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.slideshowAction";

    /**
     * Fields
     */
    public int captionBgColour;
    public int captionTextColour;
    public int parentID = -1;
    public int basketID = -1;

    /**
     * Held as strings, hiding the base class int fields of the same name; the constructor parses
     * them back to ints for each picture, so they must contain numeric text.
     */
    public String pubID;
    public String issueID;

    public boolean panningOn = false;
    public boolean scrollOrientation = false;
    public boolean continousScrolling = false;
    public boolean scrollingOn = false;
    public double scrollingSpeed = 0.0;

    /**
     * Kept only when the metadata has fewer than five fields; index 4 replaces it otherwise.
     */
    public double secondsToChangeImage = 2000.0;
    public boolean changeImage = false;
    public boolean tapForFullScreen;

    public ArrayList<GPPicture> pictureList;
    public boolean showCaptions;
    public String captionFontName;
    public double captionFontSize;
    public int captionTextColor;
    public int captionBgColor;
    public double captionBgOpacity;
    public int captionPosition;     // 1=Caption Top, 2=Caption Bottom, 3=Caption Center.
    public boolean hideWhenOtherLayersActive;
    public int pageControlType;     // enum slideShowPageControlType
    public boolean threeSixtyDegree;
    public boolean startSpinningImmediately;
    public boolean startSpinningOnce;
    public boolean isThreeSixtyOneLoop;
    public double fUnused3;
    public double fUnused4;
    public double fUnused5;
    public double fUnused6;

    public static final int ePageControlNone = 0;
    public static final int ePageControlAbove = 1;
    public static final int ePageControlBelow = 2;
    public static final int ePageControlTop = 3;
    public static final int ePageControlMiddle = 4;
    public static final int ePageControlBottom = 5;
    public static final int ePageControlLeft = 6;
    public static final int ePageControlRight = 7;
    public static final int ePageControlLeftInside = 8;
    public static final int ePageControlRightInside = 9;

    public static final int eCaptionTop = 1;
    public static final int eCaptionBottom = 2;
    public static final int eCaptionCenter = 3;

    // Metadata Enumeration
    private static final int fParentActionID_0 = 0;
    private static final int fSlideShowBasketID_1 = 1;
    private static final int fTapForFullScreen_2 = 2;
    private static final int fChangeImage_3 = 3;
    private static final int fChangeImageInterval_4 = 4;
    private static final int fPanImage_5 = 5;
    private static final int fPanZoomSpeed_6 = 6;
    private static final int fSwipeOrientation_7 = 7;
    private static final int fContinuousScrolling_8 = 8;
    private static final int fCaptionFontSize_9 = 9;
    private static final int fCaptionBackgroundOpacity_10 = 10;
    private static final int fUnused3_11 = 11;
    private static final int fZoomImage_12 = 12;
    private static final int fUnused4_13 = 13;
    private static final int fUnused5_14 = 14;
    private static final int fUnused6_15 = 15;
    private static final int fShowCaptions_16 = 16;
    private static final int fCaptionFontName_17 = 17;
    private static final int fCaptionTextColour_18 = 18;
    private static final int fCaptionBackgroundColour_19 = 19;
    private static final int fCaptionPosition_20 = 20;  // 1=Caption Top, 2=Caption Bottom, 3=Caption Center.
    private static final int fHideWhenOtherLayersActive_21 = 21;
    private static final int fPageControlType_22 = 22;  // enum slideShowPageControlType
    private static final int f360show_23 = 23;
    private static final int fStartSpinningImmediately_24 = 24;
    private static final int fStartSpinningOnce_25 = 25;
    private static final int fIsThreeSixtyOneLoop_26 = 26;   // should the 360 image spin once or loop?

    /**
     * theData must be non-empty with a numeric first field, because index 0 is always present
     * after split and is parsed as an int. String.split drops trailing empty strings, so "7~3~~"
     * yields just two chunks and every later setting keeps its default.
     */
    public slideshowAction(String theData, String mediaList, String pubID, String issueID) {

        this.pubID = pubID;
        this.issueID = issueID;

        pictureList = new ArrayList<GPPicture>();

        // Set defaults in case not all metadata passed.
        showCaptions = false;
        // Defaults for the caption, page control and 360 settings, kept for any index the metadata
        // does not reach.
        captionFontName = "Helvetica-Bold";
        captionFontSize = 10;
        captionTextColor = 0xFFFFFF;
        captionBgColor = 0;
        captionBgOpacity = 75;
        captionPosition = 2;    // Default to Bottom now.
        hideWhenOtherLayersActive = false;
        pageControlType = ePageControlNone;
        threeSixtyDegree = false;
        startSpinningImmediately = false;
        startSpinningOnce = false;
        isThreeSixtyOneLoop = false;

        metadata = theData;
        String[] chunks = theData.split("~");

        // Each index is read only when the split array is longer than it. For example,
        // "7~3~1~0~2500" sets parentID 7, basketID 3, tapForFullScreen true, changeImage false and
        // secondsToChangeImage 2500.0, and nothing else.
        if (chunks.length > fParentActionID_0) {
            parentID = Integer.parseInt(chunks[0]);
        }
        if (chunks.length > fSlideShowBasketID_1) {
            basketID = Integer.parseInt(chunks[1]);
        }
        if (chunks.length > fTapForFullScreen_2) {
            // Flags are true only for the exact text "1"; "0", "true" or any other text gives
            // false.
            tapForFullScreen  = chunks[2].equals("1") ? true : false;
        }
        if (chunks.length > fChangeImage_3) {
            changeImage  = chunks[3].equals("1") ? true : false;
        }
        if (chunks.length > fChangeImageInterval_4) {
            secondsToChangeImage = Double.parseDouble(chunks[4]);
        }
        if (chunks.length > fPanImage_5) {
            panningOn  = chunks[5].equals("1") ? true : false;
        }
        if (chunks.length > fPanZoomSpeed_6) {
            scrollingSpeed = Double.parseDouble(chunks[6]);
        }
        if (chunks.length > fSwipeOrientation_7) {
            scrollOrientation  = chunks[7].equals("1") ? true : false;
        }
        if (chunks.length > fContinuousScrolling_8) {
            continousScrolling  = chunks[8].equals("1") ? true : false;
        }
        if (chunks.length > fCaptionFontSize_9) {
            captionFontSize = Double.parseDouble(chunks[9]);
        }
        if (chunks.length > fCaptionBackgroundOpacity_10) {
            captionBgOpacity = Double.parseDouble(chunks[10]);
        }
        // Indices 11, 13, 14 and 15 are still parsed as doubles, so they must hold numeric text
        // even though they only fill the fUnused fields.
        if (chunks.length > fUnused3_11) {
            fUnused3 = Double.parseDouble(chunks[11]);
        }
        if (chunks.length > fZoomImage_12) {
            scrollingOn  = chunks[12].equals("1") ? true : false;
        }
        if (chunks.length > fUnused4_13) {
            fUnused4 = Double.parseDouble(chunks[13]);
        }
        if (chunks.length > fUnused5_14) {
            fUnused5 = Double.parseDouble(chunks[14]);
        }
        if (chunks.length > fUnused6_15) {
            fUnused6 = Double.parseDouble(chunks[15]);
        }
        if (chunks.length > fShowCaptions_16) {
            showCaptions  = chunks[16].equals("1") ? true : false;
        }
        if (chunks.length > fCaptionFontName_17) {
            captionFontName = chunks[17];
        }
        if (chunks.length > fCaptionTextColour_18) {
            // Colours are parsed as decimal integers, so white arrives as 16777215, the same value
            // as the 0xFFFFFF default.
            captionTextColor = Integer.parseInt(chunks[18]);
        }
        if (chunks.length > fCaptionBackgroundColour_19) {
            captionBgColor = Integer.parseInt(chunks[19]);
        }
        if (chunks.length > fCaptionPosition_20) {
            captionPosition = Integer.parseInt(chunks[20]);
        }
        if (chunks.length > fHideWhenOtherLayersActive_21) {
            hideWhenOtherLayersActive  = chunks[21].equals("1") ? true : false;
        }
        if (chunks.length > fPageControlType_22) {
            pageControlType = Integer.parseInt(chunks[22]);
        }
        // A size of 0 read from index 9 becomes 14, while the untouched default of 10 is kept;
        // none of the later 360 fields touch the font size.
        if (captionFontSize == 0)
            captionFontSize = 14;

        if (chunks.length > f360show_23) {
            threeSixtyDegree  = chunks[23].equals("1") ? true : false;
        }
        if (chunks.length > fStartSpinningImmediately_24) {
            startSpinningImmediately  = chunks[24].equals("1") ? true : false;
        }
        if (chunks.length > fStartSpinningOnce_25) {
            startSpinningOnce  = chunks[25].equals("1") ? true : false;
        }
        if (chunks.length > fIsThreeSixtyOneLoop_26){
            isThreeSixtyOneLoop = chunks[26].equals("1") ? true : false;
        }

        // the media list holds one picture record per "|" separated entry
        if (mediaList != null && mediaList.length()> 0)
        {

            // The bar is escaped because split takes a regular expression, where a bare "|" would
            // match the empty string between every character.
            String[] picRecords = mediaList.split("\\|");

            for (int i=0; i < picRecords.length; i++){
                GPPicture pic = new GPPicture(picRecords[i]);

                // Every picture gets the slideshow's publication and issue IDs; the string fields
                // must parse as ints or the constructor throws NumberFormatException.
                pic.pubID = Integer.parseInt(this.pubID);
                pic.issueID = Integer.parseInt(this.issueID);

                pictureList.add(pic);
            }
        }
    }

    /**
     * Downloads each picture's images. Any entry whose runtime class is not exactly GPPicture,
     * subclasses included, is only logged at level 3 and skipped.
     */
    public void downLoadPicture(IBaseURLFormatter urlFormatter, String pictureBasePath)
    {
        if (pictureList != null && pictureList.size() >= 1)
        {
            for (GPPicture thePic : pictureList)
            {
                if (thePic.getClass() != GPPicture.class)
                    Helper.oppLog(3, TAG, "Found non Picture Class in Slideshow picture list");
                else
                    thePic.downloadImages(urlFormatter, pictureBasePath);
            }
        }
    }

    /**
     * Sums the sizes that every picture reports under the base path; a null or empty list gives
     * 0.0. Unlike the other loops, this one applies no class check.
     */
    public double getSize(String pictureBasePath)
    {
        double size = 0.0;
        if (pictureList != null && pictureList.size() >= 1)
        {
            for (GPPicture thePic : pictureList)
                size = size + thePic.getSize(pictureBasePath);
        }
        return size;
    }

    /**
     * Deletes each picture's files under the base path, with the same skip and log for entries
     * that are not exactly GPPicture.
     */
    public void deletePicture(String pictureBasePath)
    {
        if (pictureList != null && pictureList.size() >= 1)
        {
            for (GPPicture thePic : pictureList)
            {
                if (thePic.getClass() != GPPicture.class)
                    Helper.oppLog(3, TAG, "Found non Picture Class in Slideshow picture list");
                else {
                    thePic.delete(pictureBasePath);
                }
            }
        }
    }

    /**
     * Copies each exact GPPicture into the given scrapbook folder and skips and logs any other
     * entry in the same way.
     */
    public void makeCopyPictureToScrapbook(String picturesFolder)
    {
        if (pictureList != null && pictureList.size() >= 1)
        {
            for (GPPicture thePic : pictureList)
            {
                if (thePic.getClass() != GPPicture.class)
                    Helper.oppLog(3, TAG, "Found non Picture Class in Slideshow picture list");
                else
                    thePic.makeCopyToScrapbook(picturesFolder);
            }
        }
    }
}
