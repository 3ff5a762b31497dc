/*
 * Holds one scrubber slot: the issue it shows, its position in the list, and references to its
 * views. The constructor leaves every view null, showing false and blank empty, so views must be
 * attached before they are used.
 */
package com.sellanix.scrubber;

import android.widget.ImageView;
import android.widget.TextView;

import com.sellanix.SimpleIssue;

public class FrontScrubberEntry {

    public SimpleIssue content;
    public int index;

    public scrubberWebView webview;
    public ImageView updatebadge;
    public TextView titleview;
    public TextView loadingview;
    public String blank;
    public Boolean showing;
    public boolean islandscape;



    public FrontScrubberEntry(int ind, SimpleIssue content) {
        index = ind;
        webview = null;
        updatebadge = null;
        titleview = null;
        loadingview = null;
        blank = "";
        showing = false;
        this.content = content;

    }

    /**
     * Only the index is printed, which is enough to tell entries apart in logs.
     */
    public String toString() {
        String out = "ScrubberEntry : ";
        out += " Index = " + index;
        return out;
    }


}
