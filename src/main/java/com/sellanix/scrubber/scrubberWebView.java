/*
 * Shows one issue's front cover in a web view by filling an HTML template with the image name and
 * size, then loading it against a base URL where that file lives. loadFrontCover shows a cover
 * that is already on disk straight away. Otherwise it starts a DownloadCoverTask, which first
 * shows a placeholder drawable, then fetches the file in the background and calls showCover again
 * when it is done. showCover works out a display size from the image's proportions and passes it
 * to the owning scrubber's setContainerSize. The downloadTaskRunning and coverDownloaded flags are
 * shared between these calls and the task's background thread.
 */
package com.sellanix.scrubber;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;
import Helpers.MySize;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.gp.GPEdition;
import com.sellanix.newstorelayout.BaseNewStoreGalleryImage;
import com.sellanix.newstorelayout.Constants;
import com.sellanix.views.NonLeakingWebView;

public class scrubberWebView extends NonLeakingWebView {

    private SimpleIssue content;
    /**
     * True from the start of a DownloadCoverTask until its onPostExecute; while it is set,
     * loadFrontCover loads nothing.
     */
    private boolean downloadTaskRunning;
    public int index = 0;
    /**
     * Decides between the downloaded cover and the placeholder in showCover; the background task
     * writes it.
     */
    private boolean coverDownloaded = false;
    public double screen_scale = 0;
    public View container = null;
    /**
     * The scrubber that inflated this view sets both fields. Whenever container is set, scrubber
     * must be set too, because showCover calls it without a check.
     */
    public IGalleryScrubber scrubber = null;

    public scrubberWebView(Context context) {
        super(context);
    }

    public scrubberWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public scrubberWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * content and screen_scale are stored even while a download is running, so the task's later
     * showCover call uses the newest values.
     */
    public void loadFrontCover(SimpleIssue content, double screen_scale, boolean isverticalscrubber) {
        this.content = content;
        this.screen_scale = screen_scale;

        if (!downloadTaskRunning) {
            coverDownloaded = false;
            // Only a non-empty file in the issue folder counts as downloaded; a zero-byte file
            // leads to a new download.
            if (FileUtilities.fileExistsAndIsNotZeroBytes(content.ed._getIssueFolder(), content.filename, true)) {
                coverDownloaded = true;
                showCover(isverticalscrubber);
            } else {

                downloadTaskRunning = true;
                DownloadCoverTask task = new DownloadCoverTask();
                task.isverticalscrubber = isverticalscrubber;
                task.ed = content.ed;
                task.fname = content.filename;
                task.execute();
            }
        }
    }

    /**
     * Both branches take the same steps: read the image bounds, pick a target size, resize the
     * container, then load the HTML. Only the image file and the base URL differ.
     */
    public void showCover(boolean isverticalscrubber) {

        if (!coverDownloaded) {
            int nocover = R.drawable.nocover;
            // A cover whose filename contains frontL gets the nocoverl placeholder instead of
            // nocover.
            boolean isl = content.filename.contains("frontL");
            if (isl)
                nocover = R.drawable.nocoverl;

            BitmapFactory.Options options = GraphicsHelper.getResourceOptionsImageSize(nocover);
            double iwidth = options.outWidth;
            double iheight = options.outHeight;

            // heightfactor is height over width, e.g. a 600x800 image gives 1.333.
            double heightfactor = iheight / iwidth;


            // The vertical layout fixes the width to VERTICAL_SCRUBBER_WIDTH and derives the
            // height in either orientation. With a factor of 1.333 and a width of 150, MySize
            // receives a height of 200.
            if (isverticalscrubber) {

                MySize targetsize;
                if (iwidth > iheight) {
                    targetsize = new MySize(screen_scale, Constants.VERTICAL_SCRUBBER_WIDTH, Constants.VERTICAL_SCRUBBER_WIDTH * heightfactor);
                } else {
                    targetsize = new MySize(screen_scale, Constants.VERTICAL_SCRUBBER_WIDTH, Constants.VERTICAL_SCRUBBER_WIDTH * heightfactor);
                }

                if (container != null)
                    scrubber.setContainerSize(container, this, (int) targetsize.width, (int) targetsize.height);

                String filedata = buildHTMLString("nocover.png", (int) targetsize.width, (int) targetsize.height);
                if (isl)
                    filedata = buildHTMLString("nocoverl.png", (int) targetsize.width, (int) targetsize.height);

                // This base URL makes the bare file name in the HTML resolve to the app's drawable
                // resources.
                String baseurl = "file:///android_res/drawable/";
                loadDataWithBaseURL(baseurl, filedata, "text/html", "UTF-8", null);

            } else {


                // Here a landscape image keeps SCRUBBER_IMAGE_HEIGHT_PORT as its height and scales
                // the width, e.g. 800x600 gives a factor of 0.75, so a height of 180 passes a
                // width of 240 to MySize. A portrait or square image takes both port constants
                // unchanged.
                MySize targetsize;
                if (iwidth > iheight) {
                    targetsize = new MySize(screen_scale, Constants.SCRUBBER_IMAGE_HEIGHT_PORT / heightfactor, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
                } else {
                    targetsize = new MySize(screen_scale, Constants.SCRUBBER_IMAGE_WIDTH_PORT, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
                }

                if (container != null)
                    scrubber.setContainerSize(container, this, (int) targetsize.width, (int) targetsize.height);

                String filedata = buildHTMLString("nocover.png", (int) targetsize.width, (int) targetsize.height);
                if (isl)
                    filedata = buildHTMLString("nocoverl.png", (int) targetsize.width, (int) targetsize.height);

                String baseurl = "file:///android_res/drawable/";
                loadDataWithBaseURL(baseurl, filedata, "text/html", "UTF-8", null);
            }

        } else if (coverDownloaded) {
            // Read only the image bounds of the downloaded cover
            BitmapFactory.Options options = GraphicsHelper.getBitmapOptionsImageSize(content.ed._getIssueFolder() + "/" + content.filename);
            double iwidth = options.outWidth;
            double iheight = options.outHeight;

            double heightfactor = iheight / iwidth;


            if (isverticalscrubber) {

                MySize targetsize;
                if (iwidth > iheight) {
                    targetsize = new MySize(screen_scale, Constants.VERTICAL_SCRUBBER_WIDTH, Constants.VERTICAL_SCRUBBER_WIDTH * heightfactor);
                } else {
                    targetsize = new MySize(screen_scale, Constants.VERTICAL_SCRUBBER_WIDTH, Constants.VERTICAL_SCRUBBER_WIDTH * heightfactor);
                }

                if (container != null)
                    scrubber.setContainerSize(container, this, (int) targetsize.width, (int) targetsize.height);

                String filedata = buildHTMLString(this.content.filename, (int) targetsize.width, (int) targetsize.height);
                // The cover name in the HTML is relative, so the base URL must be the issue folder
                // where the download stored it.
                String baseurl = "file:///" + content.ed._getIssueFolder() + "/";
                loadDataWithBaseURL(baseurl, filedata, "text/html", "UTF-8", null);

            } else {


                MySize targetsize;
                if (iwidth > iheight) {
                    targetsize = new MySize(screen_scale, Constants.SCRUBBER_IMAGE_HEIGHT_PORT / heightfactor, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
                } else {
                    targetsize = new MySize(screen_scale, Constants.SCRUBBER_IMAGE_WIDTH_PORT, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
                }

                if (container != null)
                    scrubber.setContainerSize(container, this, (int) targetsize.width, (int) targetsize.height);

                String filedata = buildHTMLString(this.content.filename, (int) targetsize.width, (int) targetsize.height);
                String baseurl = "file:///" + content.ed._getIssueFolder() + "/";
                loadDataWithBaseURL(baseurl, filedata, "text/html", "UTF-8", null);
            }
        }

    }

    /**
     * Fills the placeholders of the shared single-page HTML template. The pixel size is divided by
     * display density because the web view scales page units by that density, e.g. 300 pixels at
     * density 2.0 becomes 150.
     */
    protected String buildHTMLString(String leftImage, int iwidth, int iheight) {

        // Both pads are always 0, but the template's pad placeholders are still filled.
        int leftpad = 0;
        int toppad = 0;

        String htmltext = "" + BaseGPApplication.html_single_page;
        htmltext = htmltext.replace("_LEFTIMAGE_", leftImage);
        htmltext = htmltext.replace("_IMAGEWIDTH_", "" + (int) (iwidth / getResources().getDisplayMetrics().density));
        htmltext = htmltext.replace("_IMAGEHEIGHT_", "" + (int) (iheight / getResources().getDisplayMetrics().density));

        htmltext = htmltext.replace("_LEFTPAD_", "" + leftpad);
        htmltext = htmltext.replace("_TOPPAD_", "" + toppad);

        return htmltext;
    }

    /**
     * ed and fname are copied from content when the task starts; showCover still reads the view's
     * current content.
     */
    protected class DownloadCoverTask extends AsyncTask<Void, Void, Void> {


        public boolean isverticalscrubber;
        public GPEdition ed;
        public String fname;
        String portraitUrl = "";

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before the download while coverDownloaded is still false,
            // so the placeholder appears at once.
            showCover(isverticalscrubber);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!coverDownloaded) {

                // Locking on the edition stops two tasks from downloading the same issue's cover
                // at once. The file check is repeated inside the lock because another task may
                // have finished the download meanwhile.
                synchronized (ed) {
                    if (!FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), fname, true)) { // download the portrait file
                        portraitUrl = BaseGPApplication.getURLFormatter().formatDocumentURL(fname, ed.getPath(), ed.getPubID(), ed.getIssueID());
                        Helper.oppLog(Log.INFO, "DownloadCoverTask", "Downloading Cover (scrubber) " + portraitUrl);
                        FileUtilities.FileToStorage(portraitUrl, ed._getIssueFolder(), fname, null, false);
                        // coverDownloaded is set only if the download left a non-empty file, so a
                        // failed download keeps the placeholder.
                        if (FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), fname, true))
                            coverDownloaded = true;

                    } else {
                        coverDownloaded = true;
                        Helper.oppLog(Log.INFO, "DownloadCoverTask", "Cover already exists (scrubber) "+ed._getIssueFolder()+fname);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the UI thread, this shows the downloaded cover, or the placeholder again if
            // the download failed. It then clears the flag so loadFrontCover can start another
            // load.
            showCover(isverticalscrubber);
            downloadTaskRunning = false;

            if (coverDownloaded) {
                // Asks the store gallery to refresh its image for this issue, now that the file is
                // on disk.
                BaseNewStoreGalleryImage.self.refreshImage(ed.issueID);

            }
        }
    }

}
