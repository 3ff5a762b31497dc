package com.sellanix.scrubber;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.newstorelayout.BaseNewStoreFrontView;
import com.sellanix.newstorelayout.BaseNewStoreGalleryImage;
import com.sellanix.viewcontrollers.IObservableScrollView;
import com.sellanix.viewcontrollers.ScrollViewListener;

import java.util.ArrayList;

/**
 * Horizontal scroll view that shows every issue cover in one WebView. It loads the HTML built from
 * the entries and maps a tap's x position to an entry index.
 */
public class FrontGalleryScrubber extends HorizontalScrollView implements IObservableScrollView {

/*Constants*/
    public static int port_newscrubber_entry_width = 220;
    public static int land_newscrubber_entry_width = 261;
    /**
     * Set during buildNewScrubber to the width of each entry as it is sized, so it ends at the
     * last entry's width. The tap handler sizes each entry from its own filename instead.
     */
    public static int entrywidth = 0; //get the item width, set it manually

    /**
     * Static, so it is shared by every instance. Set by the NewScrubberBuildTask constructor and
     * cleared when that task finishes or is cancelled.
     */
    private static Boolean scrubberbuildtaskisrunning = false; //can only run one task at a time
    /**
     * Sum of unscaled entry widths. buildNewScrubber multiplies it by screen density to get
     * pixels.
     */
    private static double GALLERY_TOTAL_WIDTH = 0; //total width of all covers in the scrubber

    //touch controller
    private GestureDetector gs;

    //variables
    private ScrollViewListener scrollViewListener = null;

    private ArrayList<FrontScrubberEntry> scrubberentries = new ArrayList<FrontScrubberEntry>(); //array of scrubber entries


    public FrontGalleryScrubber(Context context) {
        super(context);
    }

    public FrontGalleryScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrontGalleryScrubber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /********************************************************************************************
     *
     * Scrolling
     */
    @Override
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public int getScrollRange() {
        return computeHorizontalScrollRange();
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if(scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /*********************************************************************************************
     *
     * Build scrubber
     */

    public void initNewContentScrubber(ArrayList<SimpleIssue> newcontent) {
        // A call made while a build is running is dropped, not queued.
        if (scrubberbuildtaskisrunning) {
            Log.d("initNewContentScrubber", "init new store scrubber called but scrubber already busy : cancelled");
        } else {
            // The task only appends, so old entries must be cleared first.
            scrubberentries.clear();
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            new NewScrubberBuildTask(newcontent).execute();
        }

    }



    /*********************************************************************************************
     *
     * Jump to the issue index in the scrubber
     */
    public void jumpTo(int index) {

        if (scrubberentries != null) {
            // Indices at or past the end of the list are ignored.
            if (scrubberentries.size() > index) {
                FrontScrubberEntry entry = scrubberentries.get(index);
                BaseNewStoreGalleryImage.self.changeSelectedIssueContent(entry.content);
            }
        }
    }

    /*********************************************************************************************
     *
     * New Scrubber Item HTML
     */
    protected String buildScrubberHTML(FrontScrubberEntry entry) {

        String htmlText;

        // A filename containing "frontL" picks the landscape template. buildNewScrubber uses the
        // same test to pick the width, so the two must stay in step.
        if (entry.content.filename.contains("frontL")) { //not perfect...
            htmlText = BaseGPApplication.readTextFromResource(R.raw.land_gallery_entry);
        } else {
            htmlText = BaseGPApplication.readTextFromResource(R.raw.port_gallery_entry);
        }

        // The image path is the issue folder plus the filename, the same place
        // DownloadScrubberCoversTask writes the cover.
        htmlText = htmlText.replace("_ITEMIMAGE_", entry.content.ed._getIssueFolder() + "/" + entry.content.filename);
        htmlText = htmlText.replace("_ITEMTEXT_", entry.content.getIssueName());

        return htmlText;
    }

    /*********************************************************************************************
     *
     *
     * Build the new scruber
     *
     */

    public void buildNewScrubber() {

        // The total is static and accumulates, so it must be reset on every build.
        GALLERY_TOTAL_WIDTH = 0; //initialise width to 0

        WebView webview = (WebView) findViewById(R.id.newmygallery);

        //get the template
        String template = BaseGPApplication.readTextFromResource(R.raw.newgallery);

        String content = "";
        String basuurl = "";

        for (FrontScrubberEntry entry : scrubberentries) {

            // Only set inside the loop, so with no entries the base URL stays empty.
            basuurl = "file:///";
            String newcontent = buildScrubberHTML(entry);
            content = content + newcontent;

            if (entry.content.filename.contains("frontL")) {
                entrywidth = land_newscrubber_entry_width; //landscape entry size
            } else {
                entrywidth = port_newscrubber_entry_width; //portrait entry size
            }

            // Example: two portrait entries and one landscape entry give 220 + 220 + 261 = 701.
            GALLERY_TOTAL_WIDTH = GALLERY_TOTAL_WIDTH + (double) entrywidth;

        }

        // Converts to pixels. Example: 701 at density 1.5 is 1051.5, which the cast truncates to
        // 1051.
        webview.getLayoutParams().width = (int) (GALLERY_TOTAL_WIDTH * GraphicsHelper.GetDensity());

        //put it into the template
        template = template.replace("_GALLERY_CONTENT_", content);

        //load the html into the webview
        webview.loadDataWithBaseURL(basuurl, template, "text/html", "UTF-8", null);

        //assign the touch listener and single tap listener
        webview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Built on the first touch and reused for every later touch.
                if (gs == null) {
                    gs = new GestureDetector(BaseNewStoreFrontView.self, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {

                            //get the x point of the single touch
                            float x = e.getX();

                            //convert it into the entry number
                            double entrysize = 0;

                            // Add up each entry's width in pixels until the tap x falls inside one.
                            // Example: portrait at density 2 gives 440 px, so x = 900 gives entry 2.
                            int pos = 0;
                            while (pos < scrubberentries.size()) {
                                entrysize += (scrubberentries.get(pos).content.filename.contains("frontL") ? land_newscrubber_entry_width : port_newscrubber_entry_width) * GraphicsHelper.GetDensity();
                                if (x < entrysize) break;
                                pos++;
                            }

                            //jump to that selected item
                            jumpTo(pos);

                            return super.onSingleTapConfirmed(e);
                        } //end of onSingleTapConfirmed
                    });
                }
                gs.onTouchEvent(event);
                // Returning false leaves the event to the WebView and scroll view, so scrolling
                // still works.
                return false;
            }
        });


    }//end of buildScrubber



    /*********************************************************************************************
     *
     * Build scrubber items
     */

    public FrontScrubberEntry buildScrubberItem(SimpleIssue content, int index) {

        //Create the scrubber entry
        FrontScrubberEntry newentry = new FrontScrubberEntry(index, content);

        //download the cover if necessary
        DownloadScrubberCoversTask covertask = new DownloadScrubberCoversTask();
        // Must be set before execute, because doInBackground reads it.
        covertask.issue = content;
        covertask.execute();

        return newentry;

    }

    //download portrait cover background task
    protected class DownloadScrubberCoversTask extends AsyncTask<Void, Void, Void> {
        public SimpleIssue issue;
        public Boolean coverDownloaded = false;
        private boolean coverFetched = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fetches the cover only when the file is missing or zero bytes. coverDownloaded
            // becomes true once a non-empty file exists.
            if (!FileUtilities.fileExistsAndIsNotZeroBytes(issue.ed._getIssueFolder(), issue.filename, true)) {
                String portraitUrl = BaseGPApplication.getURLFormatter().formatDocumentURL(issue.filename, issue.ed.getPath(), issue.ed.getPubID(), issue.ed.getIssueID());

                FileUtilities.FileToStorage(portraitUrl, issue.ed._getIssueFolder(), issue.filename, null, false);

                if (FileUtilities.fileExistsAndIsNotZeroBytes(issue.ed._getIssueFolder(), issue.filename, true)) {
                    coverDownloaded = true;
                    coverFetched = true;
                }
            } else {
                coverDownloaded = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (coverFetched && !scrubberbuildtaskisrunning) {
                buildNewScrubber(); //reload the gallery now the cover exists
            }
        }
    }

    //build the new scrubber
    public class NewScrubberBuildTask extends AsyncTask<Void, Void, Void> {

        ArrayList<SimpleIssue> issues = null;

        public NewScrubberBuildTask(ArrayList<SimpleIssue> covers) {
            issues = covers;
            // Set in the constructor, on the caller's thread, so an initNewContentScrubber call
            // right after this one already sees the task as busy.
            scrubberbuildtaskisrunning = true; //set this task as running
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The flag stays set until onPostExecute, so a call made before this build is shown
            // is dropped rather than clearing the entries this build has made.
            if(scrubberbuildtaskisrunning) {

                //create / download all the scrubber entries from the issues
                int index = 0;
                for(SimpleIssue issue : issues) {
                    // Each item starts its own download task, and the build does not wait for
                    // those downloads.
                    FrontScrubberEntry entry = buildScrubberItem(issue, index);
                    scrubberentries.add(entry);
                    index++;
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            scrubberbuildtaskisrunning = false;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrubberbuildtaskisrunning = false;
            // onPostExecute runs on the UI thread, which buildNewScrubber needs for touching the
            // WebView.
            buildNewScrubber(); //build a new scrubber and show the gallery
        }
    }



}
