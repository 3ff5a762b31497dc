package com.sellanix.actions;

import android.content.Context;
import android.content.Intent;

import com.sellanix.BaseGPApplication;
import com.sellanix.viewcontrollers.BasePageViewController;

/**
 * A share button (action type 11): offers the post's title, text and link to the apps that can
 * share text. Parts the metadata leaves empty come from the publication's default social post.
 */
public class socialMediaAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.socialMediaAction";

    public String postTitle = "";
    public String postDescription = "";
    public String postURL = "";

    // Metadata Enumeration
    private static final int fPostTitle_0 = 0;
    private static final int fPostDescription_1 = 1;
    private static final int fPostURL_2 = 2;

    /**
     * theData is title~description~url, where the url is all the rest, tildes included.
     */
    public socialMediaAction(String theData) {
        metadata = theData;
        String[] chunks = theData.split("~", 3);

        if (chunks.length > fPostTitle_0) {
            postTitle = chunks[0];
        }
        if (chunks.length > fPostDescription_1) {
            postDescription = chunks[1];
        }
        if (chunks.length > fPostURL_2) {
            postURL = chunks[2];
        }
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return "";
    }

    /**
     * Opens the share chooser. False, with nothing shown, when neither the action nor the
     * publication's settings give anything to share.
     */
    public boolean shareSocialMediaAction() {
        String title = firstNonEmpty(postTitle, BaseGPApplication.DEFAULT_SOCIAL_POST_TITLE);
        String text = firstNonEmpty(postDescription, BaseGPApplication.DEFAULT_SOCIAL_POST_DESCRIPTION);
        String url = firstNonEmpty(postURL, BaseGPApplication.DEFAULT_SOCIAL_POST_URL, BaseGPApplication.SOCIALMEDIA_DEFAULT_URL);

        if (title.length() == 0 && text.length() == 0 && url.length() == 0) {
            return false;
        }

        String body = text;
        if (url.length() > 0) {
            body = (body.length() > 0) ? body + " " + url : url;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);

        Intent chooser = Intent.createChooser(shareIntent, title.length() > 0 ? title : "Share");
        Context context = BasePageViewController.basePageViewControllerContext;
        if (context == null) {
            context = BaseGPApplication.getAppContext();
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        return true;
    }
}
