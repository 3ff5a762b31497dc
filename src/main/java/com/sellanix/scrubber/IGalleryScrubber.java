package com.sellanix.scrubber;

import android.view.View;

import com.sellanix.SimpleIssue;

import java.util.ArrayList;

/**
 * A strip of cover entries (horizontal or vertical). Each entry's scrubberWebView sizes its
 * container through it once the cover's size is known.
 */
public interface IGalleryScrubber {

    public void setContainerSize(View view, scrubberWebView webview, double width, double height);

    public void setScrubberItems(ArrayList<SimpleIssue> covers);

    public void draw();

    public void reinit();

    public void jumpTo(int index);
}
