/*
 * Lays out issue covers in a vertically scrolling list and passes taps to a parent that changes
 * the selected issue. init must run first, because it creates the inner vertical LinearLayout that
 * reinit, setScrubberItems and draw all use. setScrubberItems publishes the issue list in the
 * static BaseNewStoreFrontView.coverList. draw then builds one inflated entry for each issue that
 * has an edition, and insertCover links each entry's scrubberWebView back to this scrubber so it
 * can resize its container once the cover's size is known. One gesture detector, shared by every
 * entry, turns a confirmed single tap into jumpTo with the index of the entry last touched.
 */
package com.sellanix.scrubber;

import Helpers.Helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.newstorelayout.BaseNewStoreFrontView;
import com.sellanix.newstorelayout.Constants;
import com.sellanix.views.GalleryImage;

import java.util.ArrayList;

public class VerticalGalleryScrubber extends ScrollView implements IGalleryScrubber {


    private final static String TAG = "VerticalGalleryScrubber";
    /**
     * Static, so every instance shares it; reinit resets it to 0.
     */
    public static int ScrubberCurrentPos = 0;
    public int touchedPosition = 0;
    protected GestureDetector gs;
    public ArrayList<ScrubberEntry> scrubberentries = new ArrayList<ScrubberEntry>();
    public IScrubberInterface parent = null;
    double screen_scale_factor = 0;
    double view_width = 0;
    /**
     * The coverList index of the entry touched most recently. The shared detector's tap callback
     * has no view of its own, so it reads this value.
     */
    public int lasttouch = 0;
    private LinearLayout myGallery;
    private Context context = null;
    private double view_height;

    public VerticalGalleryScrubber(Context context) {
        super(context);
        this.context = context;
    }

    public VerticalGalleryScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VerticalGalleryScrubber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The container is made 1.3 times the image height while the web view gets exactly the image
     * size, e.g. an iheight of 200 gives a 260-pixel container around a 200-pixel web view.
     * view_width and view_height keep the latest values, and insertCover reads view_width to size
     * the badge.
     */
    public void setContainerSize(View v, scrubberWebView wv, double iwidth, double iheight) {

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (iheight * 1.3));
        v.setLayoutParams(ll);
        view_width = iwidth;
        view_height = iheight;

        wv.getLayoutParams().height = (int) view_height;
        wv.getLayoutParams().width = (int) view_width;
    }

    /**
     * Builds one entry view from the scrubber_entry layout and stores its child views in the
     * entry; the caller adds the returned view to the gallery. The image and title stay hidden
     * until the web view finishes loading the cover page.
     */
    public View insertCover(int pos, ScrubberEntry scrubberentry) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.scrubber_entry, null);

        v.setBackgroundColor(BaseGPApplication.FRONT_SCRUBBER_BACKGROUND);
        scrubberentry.titleview = (TextView) v.findViewById(R.id.gallery_title);
        scrubberentry.titleview.setLines(1);
        scrubberentry.titleview.setTextColor(BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_COLOUR);
        scrubberentry.titleview.setText(scrubberentry.content.ed.name);
        scrubberentry.titleview.setPadding(20, 0, 20, 0);
        // GONE removes the title from the layout. INVISIBLE keeps its space, so onPageFinished can
        // reveal it without shifting the entry.
        if (!BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE) {
            scrubberentry.titleview.setVisibility(View.GONE);
        } else {
            scrubberentry.titleview.setVisibility(View.INVISIBLE);
        }

        // A font is loaded only when an asset name is configured; otherwise the layout's typeface
        // stays.
        if (BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT.length() > 0) {
            Typeface tf = Typeface.createFromAsset(BaseGPApplication.context.getAssets(), BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT); // Font name
            if (tf != null)
                scrubberentry.titleview.setTypeface(tf);
        }

        scrubberentry.loadingview = (TextView) v.findViewById(R.id.loading);
        scrubberentry.loadingview.setVisibility(View.INVISIBLE);

        scrubberentry.webview = (scrubberWebView) v.findViewById(R.id.gallery_image);
        scrubberentry.webview.setFocusable(false);

        scrubberentry.webview.setBackgroundColor(Color.TRANSPARENT);
        scrubberentry.webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        scrubberentry.webview.setScrollbarFadingEnabled(true);
        scrubberentry.webview.setVerticalScrollBarEnabled(false);
        scrubberentry.webview.setHorizontalScrollBarEnabled(false);
        // pos is the coverList index, not the position in scrubberentries, which skips issues that
        // have no edition; jumpTo relies on this.
        scrubberentry.webview.index = pos;
        scrubberentry.webview.setVisibility(View.INVISIBLE);
        // Setting container and scrubber before loadFrontCover lets showCover resize this entry's
        // container as soon as it has computed a size.
        scrubberentry.webview.container = v;
        scrubberentry.webview.scrubber = this;

        // This first sizing uses the portrait constants. loadFrontCover then runs showCover,
        // either directly or through the download task's onPreExecute, and that call sizes the
        // entry again from the image's own proportions.
        setContainerSize(v, scrubberentry.webview, Constants.SCRUBBER_IMAGE_WIDTH_PORT, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
        scrubberentry.webview.loadFrontCover(scrubberentry.content, screen_scale_factor, false);

        scrubberentry.updatebadge = (ImageView) v.findViewById(R.id.updatebadge);
        scrubberentry.updatebadge.setImageDrawable(BaseGPApplication.context.getResources().getDrawable(R.drawable.new_store_update_small));
        // view_width holds the width passed in the last setContainerSize call, so the badge is
        // half of that width, e.g. 120 for a width of 240.
        scrubberentry.updatebadge.getLayoutParams().width = (int) (view_width / 2);
        scrubberentry.updatebadge.getLayoutParams().height = (int) (view_width / 2);
        ScrubberHelper.showUpdate(scrubberentry);

        scrubberentry.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Walks up from the web view to its RelativeLayout and then to that layout's
                // LinearLayout parent; these casts depend on the nesting in scrubber_entry.
                RelativeLayout contentWatchInfo = (RelativeLayout) view.getParent();
                LinearLayout detailsPanel = (LinearLayout) contentWatchInfo.getParent();
                WebView imageView = (WebView) contentWatchInfo.findViewById(R.id.gallery_image);
                TextView title = (TextView) detailsPanel.findViewById(R.id.gallery_title);

                imageView.setVisibility(View.VISIBLE);
                if (BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE)
                    title.setVisibility(View.VISIBLE);
            }
        });

        scrubberentry.webview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                RelativeLayout rl = (RelativeLayout) v.getParent();

                scrubberWebView wv = (scrubberWebView) rl.findViewById(R.id.gallery_image);
                lasttouch = wv.index;

                // Created on the first touch of any entry, then reused by all of them.
                if (gs == null)
                    gs = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                        public boolean onSingleTapConfirmed(MotionEvent e) {

                            jumpTo(lasttouch);
                            return super.onSingleTapConfirmed(e);
                        }
                    });

                gs.onTouchEvent(event);

                // Returning false leaves the event unconsumed, so the web view and the scroll view
                // still handle it; the detector only observes.
                return false;

            }
        });
        return v;
    }

    @Override
    public void jumpTo(int index) {
        // A missing parent is only logged, and an index beyond coverList is ignored.
        if (parent == null)
            Helper.oppLog(Log.ERROR, TAG, "You have not set the parent in gallery scrubber");
        else {
            if (BaseNewStoreFrontView.coverList != null && BaseNewStoreFrontView.coverList.size() > index)
                parent.changeSelectedIssueContent(BaseNewStoreFrontView.coverList.get(index));
        }
    }

    public void init(double screen_scale, GalleryImage parent) {
        this.parent = parent;
        screen_scale_factor = screen_scale;
        // Clears any earlier gallery, so init can be called again without stacking layouts.
        removeAllViews();

        myGallery = new LinearLayout(context);
        myGallery.setOrientation(LinearLayout.VERTICAL);

        addView(myGallery);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        reinit();
    }

    @Override
    public void reinit() {
        // Removes the entry views and resets the positions but keeps scrubberentries;
        // setScrubberItems clears that list itself.
        myGallery.removeAllViews();
        ScrubberCurrentPos = 0;
        touchedPosition = 0;
    }

    @Override
    public void setScrubberItems(ArrayList<SimpleIssue> coverList) {
        reinit();

        BaseNewStoreFrontView.coverList = coverList;

        // Empty the existing scrubber entries
        scrubberentries.clear();
        draw();
    }

    @Override
    public void draw() {

        if (BaseNewStoreFrontView.coverList != null) {
            myGallery.getLayoutParams().height = 20000;
            for (int i = 0; i < BaseNewStoreFrontView.coverList.size(); i++) {

                ScrubberEntry scrubentry = new ScrubberEntry(i, BaseNewStoreFrontView.coverList.get(i));

                // An issue without an edition gets no entry, but i still advances, so later
                // entries keep their coverList index.
                if (scrubentry.content.ed != null) {
                    scrubberentries.add(scrubentry);
                    myGallery.addView(insertCover(i, scrubentry));
                }
            }
        }

    }
}
