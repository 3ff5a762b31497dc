/*
 * Lays out a horizontally scrolling row of issue covers and turns a tap on one into a selection.
 * init must run first: it stores the parent and scale factor and creates the inner LinearLayout
 * that reinit and draw depend on. setScrubberItems puts the issue list into
 * BaseNewStoreFrontView's static coverList and calls draw. draw inflates one entry view per issue
 * whose ed is set and adds it to the row. Each entry's web view loads its cover and stays hidden
 * until the page finishes. The touch handler records which entry was touched, and a confirmed
 * single tap passes that issue to the parent through jumpTo.
 */
package com.sellanix.scrubber;

import Helpers.GraphicsHelper;
import Helpers.Helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.newstorelayout.BaseNewStoreFrontView;
import com.sellanix.newstorelayout.Constants;
import com.sellanix.views.GalleryImage;

import java.util.ArrayList;

public class GalleryScrubber extends HorizontalScrollView implements IGalleryScrubber {

    private static final String TAG = "GalleryScrubber";
    private Context context = null;
    public int touchedPosition = 0;

    /**
     * Static, so every instance shares it; reinit resets it to 0.
     */
    public static int ScrubberCurrentPos = 0;
    public ArrayList<ScrubberEntry> scrubberentries = new ArrayList<ScrubberEntry>();
    public IScrubberInterface parent = null;
    /**
     * Set by init and passed to each cover's loadFrontCover.
     */
    double screen_scale_factor = 0d;
    double view_width = 0d;
    private LinearLayout myGallery;
    private double view_height;
    //touch controller
    protected GestureDetector gs;
    /**
     * Index of the most recently touched entry. It is written on every touch before the shared
     * detector sees the event, so a confirmed single tap jumps to that entry.
     */
    public int lasttouch = 0;

    //Constants
    public static final double SCRUBBER_IMAGE_TOP_MARGIN = 16d;

    public GalleryScrubber(Context context) {
        super(context);
        this.context = context;
    }

    public GalleryScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GalleryScrubber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Makes the outer view 1.2 times the given width, leaving a gap beside each cover: a width of
     * 100 gives a container 120 wide around a 100-wide web view. It also stores the size in
     * view_width and view_height, which insertCover reads when it sizes the badge, so it has to
     * run before that.
     */
    public void setContainerSize(View view, scrubberWebView webview, double width, double height) {
        // Change the width of the containing relative layout
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams((int) ((int) width * 1.2), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(vp);
        view_width = width;
        view_height = height;

        // Resize the inner webview
        webview.getLayoutParams().height = (int) view_height;
        webview.getLayoutParams().width = (int) view_width;
    }

    /**
     * Inflates and sets up the view for one scrubber entry. Called from draw.
     */

    public View insertCover(int num, ScrubberEntry entry) {

        LayoutInflater _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = _inflater.inflate(R.layout.scrubber_entry, null);
        view.setBackgroundColor(BaseGPApplication.FRONT_SCRUBBER_BACKGROUND);

        entry.titleview = (TextView) view.findViewById(R.id.gallery_title);

        entry.titleview.setLines(1); //stabilised 1 line

        entry.titleview.setTextColor(BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_COLOUR);

        // An empty font name keeps the default typeface; otherwise the font is loaded from assets
        // again for each inserted entry.
        if (BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT.length() > 0) {
            Typeface tf = Typeface.createFromAsset(BaseGPApplication.context.getAssets(), BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT);
            if (tf != null) {
                entry.titleview.setTypeface(tf);
            }
        }

        entry.titleview.setText(entry.content.ed.name);

        // Hidden titles are GONE so they take no space, while shown titles start INVISIBLE so
        // their space is kept until the cover finishes loading.
        if(!BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE)
            entry.titleview.setVisibility(View.GONE);
        else
            entry.titleview.setVisibility(View.INVISIBLE);

        entry.loadingview = (TextView) view.findViewById(R.id.loading);
        entry.loadingview.setVisibility(View.INVISIBLE);

        entry.webview = (scrubberWebView) view.findViewById(R.id.gallery_image);
        entry.webview.setFocusable(false);
        entry.webview.setBackgroundColor(0x00000000);
        entry.webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        entry.webview.setScrollbarFadingEnabled(true);
        entry.webview.setVerticalScrollBarEnabled(false);
        entry.webview.setHorizontalScrollBarEnabled(false);
        // The index is the entry's position in coverList, and the touch handler copies it into
        // lasttouch.
        entry.webview.index = num;
        entry.webview.setVisibility(View.INVISIBLE);
        entry.webview.container = view;
        entry.webview.scrubber = this;

        // Every entry is sized with the portrait constants.
        setContainerSize(view, entry.webview, Constants.SCRUBBER_IMAGE_WIDTH_PORT, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
        entry.webview.loadFrontCover(entry.content, screen_scale_factor, false);

        entry.updatebadge = (ImageView) view.findViewById(R.id.updatebadge);
        entry.updatebadge.setImageDrawable(BaseGPApplication.context.getResources().getDrawable(R.drawable.new_store_update_small));
        // The badge is half the cover width, taken from the view_width that setContainerSize set
        // just above.
        entry.updatebadge.getLayoutParams().width = (int) (view_width / 2);
        entry.updatebadge.getLayoutParams().height = (int) (view_width / 2);
        ScrubberHelper.showUpdate(entry);

        /** This is where the magic happens
         * When the cover web view is finished loading, this makes it a transparent background
         * and shows the web view and the title for the image.
         *
         */
        entry.webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Walks up from the web view to its RelativeLayout and then to that layout's
                // parent in order to find the image and the title.
                RelativeLayout entry = (RelativeLayout) view.getParent();
                LinearLayout l = (LinearLayout) entry.getParent();

                // Get the web view to remove the background
                WebView web = (WebView) entry.findViewById(R.id.gallery_image);
                web.setBackgroundColor(0x00000000);

                // Get the title of the web view...
                TextView title = (TextView) l.findViewById(R.id.gallery_title);

                web.setVisibility(View.VISIBLE);
                // The title appears only when titles are enabled, which matches the GONE state set
                // when the entry was inserted.
                if(BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE)
                    title.setVisibility(View.VISIBLE);

            }
        });



        //assign the touch listener and single tap listener
        entry.webview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                RelativeLayout entry = (RelativeLayout) v.getParent();
                scrubberWebView web = (scrubberWebView) entry.findViewById(R.id.gallery_image);

                // Because the index is recorded before the event reaches the detector, a single
                // detector created on first touch can serve every entry.
                lasttouch = web.index;

                if (gs == null) {

                    gs = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            jumpTo(lasttouch);
                            return super.onSingleTapConfirmed(e);
                        } //end of onSingleTapConfirmed
                    });
                }
                gs.onTouchEvent(event);
                // Returning false leaves the event to the web view and the scroll view, so
                // dragging still scrolls the row.
                return false;
            }
        });

        return view;
    }

    public void jumpTo(int newitem) {

        // When no parent is set, a tap is only logged.
        if (this.parent == null) {
            Helper.oppLog(6, TAG, "You have not set the parent in gallery scrubber");
        }
        else if (BaseNewStoreFrontView.coverList != null) {
            if (BaseNewStoreFrontView.coverList.size() >= newitem) {
                // The issue is looked up in the shared coverList by the same index that draw
                // assigned.
                this.parent.changeSelectedIssueContent(BaseNewStoreFrontView.coverList.get(newitem));
            }
        }

    }

    public void init(double scalefactor, GalleryImage parent) {
        this.parent = parent;
        screen_scale_factor = scalefactor;
        // Clears any earlier row before adding a new LinearLayout, which every entry view goes
        // into.
        this.removeAllViews();

        myGallery = new LinearLayout(context);
        this.addView(myGallery);
        /*Disable the scroll bars of the scrubber on startup*/
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        reinit();
    }

    public void reinit() {

        myGallery.removeAllViews();
        ScrubberCurrentPos = 0;
        touchedPosition = 0;
    }

    @Override
    public void setScrubberItems(ArrayList<SimpleIssue> covers) {
        reinit();
        // The list is stored in BaseNewStoreFrontView's static coverList, which both draw and
        // jumpTo read.
        BaseNewStoreFrontView.coverList = covers;
        scrubberentries.clear();
        draw();
    }

    @Override
    public void draw() {
        int topmargin = 0;

        // With titles hidden, covers are pushed down by 16 dp instead; at density 2 that is 32
        // pixels.
        if(!BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE)
            topmargin = (int) (SCRUBBER_IMAGE_TOP_MARGIN * (double) GraphicsHelper.GetDensity()) ;

        if (BaseNewStoreFrontView.coverList != null) {
            for (int i = 0; i < BaseNewStoreFrontView.coverList.size(); i++) {
                ScrubberEntry entry = new ScrubberEntry(i, BaseNewStoreFrontView.coverList.get(i));
                // Issues without ed are skipped, but i is still passed on, so each view's index
                // keeps matching its position in coverList.
                if (entry.content.ed != null) {
                    scrubberentries.add(entry);
                    View view = insertCover(i, entry);
                    myGallery.addView(view);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // The margin is set after addView, once the row has given the view
                    // LinearLayout params.
                    params.setMargins(0, topmargin, 0, 0);
                }
            }
        }
    }


}
