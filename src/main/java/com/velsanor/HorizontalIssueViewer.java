/*
 * Shows a horizontally scrolling strip of edition covers by filling an HTML template with sizes
 * and per-edition markup and loading it into a WebView child. The WebView's layout width is set to
 * the summed item widths, so the enclosing HorizontalScrollView does the scrolling.
 * initNewContentScrubber copies the edition list, reads the view's height and calls
 * buildNewScrubber, which derives every size from that height and from resource percentages.
 * moveScrubberToIssue only records an offset, using the item widths from the last build, and the
 * offset is applied when the next page load finishes. A tap in the page comes back through the
 * JavaScript bridge and is broadcast as a jump-to-issue message.
 */
package com.velsanor;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.comms.CGSize;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class HorizontalIssueViewer extends HorizontalScrollView implements IIssueViewer {

    /**
     * Static, so every instance shares it. It is reset to 0 and re-summed in pixels on each build,
     * then used as the WebView's layout width.
     */
    protected static double  GALLERY_TOTAL_WIDTH = 0;

    /**
     * Guard against re-entry: a call to initNewContentScrubber while a build is under way is
     * dropped, not queued.
     */
    protected boolean busy = false;

    /**
     * The copy of the editions being shown. It is replaced on each init, so later changes to the
     * caller's list do not affect the strip.
     */
    protected ArrayList<GPEdition> data = new ArrayList<GPEdition>();

    /**
     * Height in pixels captured at init. All cover and margin sizes scale from it, so 0, which is
     * what getHeight returns before layout, gives zero-sized items.
     */
    protected double containerheight = 0;

    /**
     * Pixel width of one landscape or portrait item, including both side margins. Both stay 0
     * until the first build.
     */
    protected double item_width_port = 0;
    protected double item_width_land = 0;

    /**
     * Pixel offset of the chosen issue, applied by scrollTo in onPageFinished after each load.
     */
    protected int scrollpos = 0;

    /** Construction of View in code */
    public HorizontalIssueViewer(Context context)
    {
        super(context);
    }

    /** Construction of View from XML layout file */
    public HorizontalIssueViewer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // Construct with inflation from layout and specify a style
    public HorizontalIssueViewer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void moveScrubberToIssue(GPEdition issue)
    {
        // Sums the widths of items before the target. width is an int, so each += truncates. For
        // example, with port 120.6 and land 200.4, after one portrait and one landscape item width
        // is (int)(0+120.6)=120, then (int)(120+200.4)=320.
        int width = 0;
        if (data != null)
        {
            Iterator<GPEdition> itr = data.iterator();

            while (itr.hasNext())
            {
                GPEdition i = itr.next();
                // Editions match by issueID. If none matches, the loop ends and scrollpos keeps
                // its old value. Nothing scrolls here: the offset takes effect after the next page
                // load.
                if (i.issueID == issue.issueID)
                {
                    scrollpos = width;
                    return;
                }
                // Uses the same orientation test that buildNewScrubber uses to sum
                // GALLERY_TOTAL_WIDTH, so offsets line up with the item positions in the page.
                if (Build13Helper.isLandscapeImageFromEdition(i))
                    width += item_width_land;
                else
                    width += item_width_port;
            }
        }
        else
        {
            Helper.oppLog(Log.DEBUG, "HorizontalIssueViewer : moveScrubberToIssue", "cancelled : no data");
        }
    }

    // used to perform initial setup and subsequent changes
    @Override
    public void initNewContentScrubber(ArrayList<GPEdition> source)
    {
        // busy is cleared only after buildNewScrubber returns. If it throws, busy stays true and
        // later init calls are ignored.
        if (!busy) {
            busy = true;

            // The height must be read after layout. Called earlier, every derived dimension is 0.
            containerheight = this.getHeight();

            // work on a copy of the source so it can't be modified whilst being dealt with
            data.clear();
            data = null;
            // A new list built from source replaces the old one, so the build iterates a list no
            // caller holds.
            data = new ArrayList<GPEdition>(source);

            this.setVerticalScrollBarEnabled(false);
            this.setHorizontalScrollBarEnabled(false);

            // Scroll bars and overscroll are turned off here on the container; buildNewScrubber
            // does the same on the WebView.
            this.setOverScrollMode(OVER_SCROLL_NEVER);
            buildNewScrubber();
            busy = false;
        }
    }

    /**
     * Needs containerheight and data to be set first, as initNewContentScrubber does. It can be
     * called again to rebuild, which reloads the whole page.
     */
    public void buildNewScrubber()
    {
        GALLERY_TOTAL_WIDTH = 0;

        WebView webview = (WebView) this.findViewById(R.id.newmygallery);

        // The template holds tokens such as _ITEM_WIDTH_PORT_ that are replaced below; any token
        // left unreplaced stays in the page as literal text.
        String html = BaseGPApplication.readTextFromResource(R.raw.build13_horizontal_scrubber);

        // calculate all dimensions
        final double side_margin_percent = 1.0d * this.getResources().getInteger(R.integer.front_gallery_scrubber_side_margin_percent) / 100;
        // Each margin resource is an integer percent divided by 100. For example, with
        // containerheight 400, text 20% and top 5%: text area 80, top margin 20, cover height
        // 400-80-20=300.
        final double top_margin_percent = 1.0d * this.getResources().getInteger(R.integer.front_gallery_scrubber_top_margin_percent) / 100;
        final double text_area_height_percent = 1.0d * this.getResources().getInteger(R.integer.front_gallery_scrubber_text_area_height_percent) / 100;

        // total height occupied by the item
        double total_item_height = containerheight;

        // actual space given to the text
        double text_area_height = containerheight * text_area_height_percent;

        // if the text is off, we don't show any title so the space occupied by
        // the text is 0
        if (!BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE)
            text_area_height = 0;

        // With titles off, text_area_height is 0, so the cover takes the height minus the top
        // margin (380 in the example above).
        double top_margin_height = containerheight * top_margin_percent;
        double cover_height = total_item_height - text_area_height
                - top_margin_height;

        // Both orientations share one cover height. Only the width changes, by the landscape or
        // portrait scale factor.
        double cover_width_land = cover_height
                * Build13Constants.LANDSCAPE_SCALE_FACTOR;
        double cover_width_port = cover_height
                * Build13Constants.PORTRAIT_SCALE_FACTOR;

        // Side margins also scale from the container height, not the width. With 2% of 400 = 8,
        // each item is its cover width plus 16.
        double side_margin_width = containerheight * side_margin_percent;

        item_width_land = cover_width_land + side_margin_width
                + side_margin_width;
        item_width_port = cover_width_port + side_margin_width
                + side_margin_width;

        // iterate over all values to change and apply them
        int background_color =this.getResources().getColor(R.color.main_scroller_background);
        // The background token is replaced only when the colour int differs from 0xFFFFFF;
        // otherwise it is left in the template.
        if (this.getResources().getColor(R.color.main_scroller_background) != 0xFFFFFF) {
            html = html.replace("_ITEM_BACKGROUND_COLOR_", String.format("#%06X", (0xFFFFFF & background_color)));
        }

        int item_text_color = this.getResources().getColor(R.color.main_scroller_text_colour);
        // Masking with 0xFFFFFF drops the alpha byte to give #RRGGBB. For example, 0xFF336699
        // becomes "#336699".
        html = html.replace("_ITEM_TEXT_COLOR_", String.format("#%06X", (0xFFFFFF & item_text_color)));



        // Pixel sizes are divided by density and truncated before insertion. For example, a
        // 300-pixel cover height at density 2 becomes "150".
        html = html.replace("_ITEM_HEIGHT_PORT_",
                "" + (int) (total_item_height / GraphicsHelper.GetDensity()));
        html = html.replace("_ITEM_WIDTH_PORT_",
                "" + (int) (item_width_port / GraphicsHelper.GetDensity()));
        html = html.replace("_ITEM_HEIGHT_LAND_",
                "" + (int) (total_item_height / GraphicsHelper.GetDensity()));
        html = html.replace("_ITEM_WIDTH_LAND_",
                "" + (int) (item_width_land / GraphicsHelper.GetDensity()));

        html = html.replace("_COVER_HEIGHT_P_",
                "" + (int) (cover_height / GraphicsHelper.GetDensity()));
        html = html.replace("_COVER_HEIGHT_L_",
                "" + (int) (cover_height / GraphicsHelper.GetDensity()));
        html = html.replace("_COVER_WIDTH_P_",
                "" + (int) (cover_width_port / GraphicsHelper.GetDensity()));
        html = html.replace("_COVER_WIDTH_L_",
                "" + (int) (cover_width_land / GraphicsHelper.GetDensity()));
        html = html.replace("_MARGIN_LEFT_",
                "" + (int) (side_margin_width / GraphicsHelper.GetDensity()));
        html = html.replace("_MARGIN_TOP_",
                "" + (int) (top_margin_height / GraphicsHelper.GetDensity()));
        html = html.replace("_ITEM_TEXT_HEIGHT_",
                "" + (int) (text_area_height / GraphicsHelper.GetDensity()));

        html = html.replace("_ITEM_TEXT_WIDTH_L_",
                "" + (int) (cover_width_land / GraphicsHelper.GetDensity()));
        html = html.replace("_ITEM_TEXT_WIDTH_P_",
                "" + (int) (cover_width_port / GraphicsHelper.GetDensity()));

        // The font size goes into the template as the raw resource integer, with no density
        // conversion.
        int fontSize = this.getResources().getInteger(R.integer.scrubber_font_size);

        html = html.replace("_CAPTION_SIZE_","" + fontSize);

        String builder = "";

        String root = "";

        double image_left_margin = 0;

        if (data != null) {
            synchronized (data)
            {
                for (GPEdition ed : data) {
                    root = "file:///";
                    // Entries are appended in list order, so the page order matches the order
                    // moveScrubberToIssue walks.
                    String htmlentry = Build13Helper.buildScrubberHTML(ed);

                    // The margin is recomputed while it is still 0, so it comes from the first
                    // edition that yields a non-zero value. That single value is used for every
                    // item.
                    if (image_left_margin == 0) {
                        image_left_margin = calculateImageLeftMargin(cover_height, cover_width_land, cover_width_port, ed);
                        image_left_margin = (image_left_margin / GraphicsHelper.GetDensity());
                    }

                    builder += htmlentry;

                    // Widths are summed in pixels. This total, not the density-divided template
                    // sizes, sets the WebView's width.
                    if (Build13Helper.isLandscapeImageFromEdition(ed))
                        GALLERY_TOTAL_WIDTH += item_width_land;
                    else
                        GALLERY_TOTAL_WIDTH += item_width_port;
                }

                // set the total size of the scrollable container within
                // the web view
                webview.getLayoutParams().width = (int) GALLERY_TOTAL_WIDTH;

                // The layout width set just above takes effect through requestLayout in
                // onPageFinished.
                webview.setHorizontalScrollBarEnabled(false);
                webview.setVerticalScrollBarEnabled(false);

                // update our HTML template to take:
                // - any extra parameters
                // - the built HTML content
                html = html.replace("_IMAGE_MARGIN_", ""
                        + (int) (image_left_margin));
                // String.replace substitutes every occurrence, so the template may use
                // _GALLERY_CONTENT_ more than once.
                html = html.replace("_GALLERY_CONTENT_", builder);

                // Here we set the JavaScript Interface so we can communicate with
                // JavaScript interface in the webview
                final JavaScriptInterface JSInterface = new JavaScriptInterface(NewBaseStoreViewController.self);
                WebSettings webSettings = webview.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webview.addJavascriptInterface(JSInterface, "JSInterface");

                // transparent background and no overscroll
                webview.setBackgroundColor(0);
                // A background colour of 0 is fully transparent, so the container's colour shows
                // through the page.
                webview.setOverScrollMode(View.OVER_SCROLL_NEVER);

                // show the view and restore the scroll position once the page has loaded
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The view is shown and laid out only once the page has loaded, so the new
                        // width and content appear together.
                        webview.setVisibility(VISIBLE);
                        webview.bringToFront();
                        webview.invalidate();
                        webview.requestLayout();
                        // Scrolls this HorizontalScrollView, not the WebView, to the offset from
                        // moveScrubberToIssue. HorizontalScrollView clamps it to the content
                        // range.
                        HorizontalIssueViewer.this.scrollTo(scrollpos, 0);
                    }
                });
                webview.loadDataWithBaseURL(root, html, "text/html", "UTF-8",
                        null);
            }
        }
    }

    /**
     * Returns a left offset in pixels that centres the fitted cover within its slot. It returns 0
     * when the cover file is missing, has zero bytes or has an unreadable size.
     */
    protected double calculateImageLeftMargin(double cover_height, double cover_width_land, double cover_width_port, GPEdition ed) {

        double left_margin = 0;
        CGSize calculatedImageSize;
        if (FileUtilities.fileExistsAndIsNotZeroBytes(
                ed._getIssueFolder(),
                Build13Helper.getFileNameFromOrientation(ed), true)) {
            // at this point, we have an image in the issue folder so get its
            // dimensions
            SimpleImageInfo info = GPDocument.getImageSize(
                    ed._getIssueFolder() + "/",
                    Build13Helper.getFileNameFromOrientation(ed), true);

            // and fit it into a space the size of the cover for its orientation
            if (info != null) {

                // The image is fitted into the slot for its own orientation, landscape or portrait
                // width by the shared cover height.
                if (Build13Helper.isLandscapeImageFromEdition(ed))
                    calculatedImageSize = GraphicsHelper
                            .calculateImageSizeToFillSpace(
                                    info.getWidth(),
                                    info.getHeight(),
                                    cover_width_land,
                                    cover_height);
                else
                    calculatedImageSize = GraphicsHelper
                            .calculateImageSizeToFillSpace(
                                    info.getWidth(),
                                    info.getHeight(),
                                    cover_width_port,
                                    cover_height);

                // now we have a space with the correct dimension that will
                // accommodate the item : we need to know what the left
                // margin of this will be so that we can have a
                // 'centered effect'
                if (Build13Helper.isLandscapeImageFromEdition(ed))
                    left_margin = ((cover_width_land - calculatedImageSize
                            .getWidth()) / 2.0d);
                else
                    left_margin = ((cover_width_port - calculatedImageSize
                            .getWidth()) / 2.0d);
            }
        }
        return left_margin;
    }

    /**
     * Converts a pixel value to density units, truncates it and replaces every occurrence of the
     * token. For example, 101 at density 2 becomes 50.5, then "50".
     */
    protected String injectExtraParameter(String htmlentry, String paramToken, double value)
    {
        // transform the value from pixel to DP for good accuracy if substitutions in the template
        // have to occur.
        value = (value / GraphicsHelper.GetDensity());

        // update the string in the html file
        htmlentry = htmlentry.replace(paramToken,
                "" + (int) (value));
        return htmlentry;
    }

    public class JavaScriptInterface
    {
        Context mContext;

        JavaScriptInterface (Context c)
        {
            mContext = c;
        }

        @JavascriptInterface
        public void scrubberClicked (final int id)
        {
            // WebView calls bridge methods on a background thread, so the broadcast is posted to
            // the UI thread of NewBaseStoreViewController.self before it is sent.
            NewBaseStoreViewController.self.runOnUiThread(new Runnable() {
                public void run() {

                    Build13MessageHelper.sendJumpToIssueByID(id);
                }
            });
        }
    }
}
