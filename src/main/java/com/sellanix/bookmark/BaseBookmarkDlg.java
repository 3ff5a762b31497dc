/*
 * Shows a dialog with a small preview of one document segment and lets the user save that page as
 * a bookmark or to the scrapbook. The constructor and showdlg both fill the labels, pick the first
 * usable image file, size the preview box and load it into a WebView as generated HTML. The static
 * fields dlgcontext and descedit point at the most recently built dialog, so the static helpers
 * act on that one. A button click dismisses the dialog and posts a runnable 100 ms later:
 * bookmarks go to the activity's addBookmark, and scrapbook saves run in the background through
 * AddTask, which keeps the static addingIssue flag.
 */
package com.sellanix.bookmark;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

public class BaseBookmarkDlg extends Dialog {
	private static final String TAG = "BaseBookmarkDlgViewController";
	public Activity mainactivity;
	/**
	 * Set by init to each new instance, so IsShowing and removeKeyboard always refer to the last
	 * dialog constructed.
	 */
	public static BaseBookmarkDlg dlgcontext;
	/**
	 * Static and reassigned by findViews on every construction; removeKeyboard and the bookmark
	 * runnable both read it.
	 */
	public static EditText descedit = null;
	/**
	 * True from AddTask.onPreExecute until its onPostExecute, and checked by
	 * AddScrapPageFromPageView.
	 */
	public static boolean addingIssue = false;

	public RelativeLayout topbar = null;
	public ViewGroup maincontent = null;
	public Button backbtn = null;
	public Button bookmarkbtn = null;
	public Button scrapbookbtn = null;
	public TextView titletxt = null;
	public TextView pagetxt = null;
	public TextView booktxt = null;
	public TextView scrapbooktxt = null;
	public WebView image = null;

	/**
	 * Stored by init and showdlg and read later by mBookRunnable when it builds the BookmarkItem.
	 */
	public int selectedpage = 0;
	public int selectedsegment = 0;
	public int selectedorient = 0;

	public BaseBookmarkDlg(Activity mainactivity, GPDocument doc, int page,
			int seg, int orient) {
		super(mainactivity, R.style.TransparentDialog);
		this.mainactivity = mainactivity;
		// Must come before setContentView, which init calls next, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init(doc, page, seg, orient);
	}

	/**
	 * Returns false until some dialog has been constructed.
	 */
	public static boolean IsShowing() {
		if (dlgcontext == null)
			return false;
		return dlgcontext.isShowing();
	}

	private void init(GPDocument doc, int page, int seg, int orient) {
		dlgcontext = this;
		// findViews must run before listenForClicks and the setText calls below, because every
		// view field is null until it is looked up.
		setContentView(R.layout.custombookmarksdlg);

		findViews();
		listenForClicks();
		selectedpage = page;
		selectedsegment = seg;
		selectedorient = orient;
		pagetxt.setText("Page (" + page + ")");
        titletxt.setText(doc.docName);
        descedit.setText("");

		// Fall back from thumbnail to android image to full segment file
		String fileurl_l = doc.getSegmentThumbnailPath(seg, BasePageViewController.getIsLandscape(), true);
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
				._getIssueFolder(), fileurl_l, true))
			fileurl_l = doc.getSegmentThumbnailPath(seg, BasePageViewController.getIsLandscape(), false);
		// Checks the result of the thumbnail step, so the Android paths are tried only when both
		// thumbnail paths failed.
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
				._getIssueFolder(), fileurl_l, true)) {
			fileurl_l = doc.getSegmentAndroidPath(seg, BasePageViewController.getIsLandscape(), true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
					._getIssueFolder(), fileurl_l, true))
				fileurl_l = doc.getSegmentAndroidPath(seg, BasePageViewController.getIsLandscape(), false);
		}
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
				._getIssueFolder(), fileurl_l, true)) {
			fileurl_l = doc.getSegmentFilePath(seg, BasePageViewController.getIsLandscape(), true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
					._getIssueFolder(), fileurl_l, true))
				fileurl_l = doc.getSegmentFilePath(seg, BasePageViewController.getIsLandscape(), false);
		}
		// Now create the web view...
		double iwidth = 0;
		double iheight = 0;
		SimpleImageInfo info = GPDocument.getImageSize(doc.issue
				._getIssueFolder() + "/", fileurl_l);
		// Edge length in dp of the square box the preview is fitted into: 200, or 80 on the phone
		// build.
		double size = 200;
		if (BaseGPApplication.IS_PHONE_VERSION)
			size = 80;
		// When no size info is returned, iwidth and iheight stay 0, so the preview gets a 0x0
		// layout.
		if (info != null) {
			double d = info.getHeight() / info.getWidth();
			double ratio;
			// The longer side takes the box size and the other side is scaled by the same ratio.
			// For a 1000x500 image with size 200, iwidth is 200, ratio is 0.2 and iheight is 100.
			if (info.getHeight() > info.getWidth()) {
				iheight = size;
				ratio = size / (double) info.getHeight();
				iwidth = (double) info.getWidth() * ratio;
			} else {
				iwidth = size;
				ratio = size / (double) info.getWidth();
				iheight = (double) info.getHeight() * ratio;
			}
		}

		// The layout gets the dp values times screen density, which is 400x200 px at density 2 for
		// the example above, while the HTML gets the unscaled 200x100.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				(int) (GraphicsHelper.GetDensity() * iwidth),
				(int) (GraphicsHelper.GetDensity() * iheight));
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		image.setLayoutParams(p);
		String html = buildHTMLPage(fileurl_l, (int) iwidth, (int) iheight);
		// The issue folder is the base URL, so the file path placed in the HTML resolves relative
		// to it.
		image.loadDataWithBaseURL("file:///" + doc.issue._getIssueFolder()
				+ "/", html, "text/html", "UTF-8", null);
        image.setBackgroundColor(000000);
	}

	/**
	 * The back button is looked up inside the top bar and every other view inside the main
	 * content; the scrapbook label text comes from an application constant.
	 */
	private void findViews() {
		topbar = (RelativeLayout) findViewById(R.id.topbar);
		maincontent = (ViewGroup) findViewById(R.id.maincontent);
		backbtn = (Button) topbar.findViewById(R.id.backbutton);
		bookmarkbtn = (Button) maincontent.findViewById(R.id.bmarkbtn);
		scrapbookbtn = (Button) maincontent.findViewById(R.id.recipebtn);
		descedit = (EditText) maincontent.findViewById(R.id.descriptionedit);
		titletxt = (TextView) maincontent.findViewById(R.id.titletext);
		pagetxt = (TextView) maincontent.findViewById(R.id.pagenumber);
		booktxt = (TextView) maincontent.findViewById(R.id.bmarktext);
		scrapbooktxt = (TextView) maincontent.findViewById(R.id.recipetext);
		scrapbooktxt.setText(BaseGPApplication.SCRAP_BOOK_LABEL);
		image = (WebView) maincontent.findViewById(R.id.image);
	}

	/**
	 * Copies the shared single-page template and replaces every occurrence of each placeholder
	 * with the image path, the size, or zero padding.
	 */
	private String buildHTMLPage(String filel, int iwidth, int iheight) {
		String htmltext = String.valueOf(BaseGPApplication.html_single_page);
		htmltext = htmltext.replace("_LEFTIMAGE_", filel);
		// handle the width;
		htmltext = htmltext.replace("_IMAGEWIDTH_", "" + iwidth);
		htmltext = htmltext.replace("_IMAGEHEIGHT_", "" + iheight);
		// TODO handle the padding
		htmltext = htmltext.replace("_LEFTPAD_", "0");
		htmltext = htmltext.replace("_TOPPAD_", "0");
		return htmltext;
	}

	/**
	 * Refreshes an existing dialog for a new page by repeating init's labels, file fallback and
	 * sizing without looking up views or adding listeners again. It does not call show() itself.
	 */
	public void showdlg(GPDocument doc, int page, int seg, int orient) {
		selectedpage = page;
		selectedsegment = seg;
		selectedorient = orient;
		pagetxt.setText("Page (" + page + ")");
        titletxt.setText(doc.docName);
        descedit.setText("");

		String fileurl_l = doc.getSegmentThumbnailPath(seg, BasePageViewController.getIsLandscape(), true);
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
				._getIssueFolder(), fileurl_l, true))
			fileurl_l = doc.getSegmentThumbnailPath(seg, BasePageViewController.getIsLandscape(), false);
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
				._getIssueFolder(), fileurl_l, true)) {
			fileurl_l = doc.getSegmentAndroidPath(seg, BasePageViewController.getIsLandscape(), true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
					._getIssueFolder(), fileurl_l, true))
				fileurl_l = doc.getSegmentAndroidPath(seg, BasePageViewController.getIsLandscape(), false);
		}
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
				._getIssueFolder(), fileurl_l, true)) {
			fileurl_l = doc.getSegmentFilePath(seg, BasePageViewController.getIsLandscape(), true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue
					._getIssueFolder(), fileurl_l, true))
				fileurl_l = doc.getSegmentFilePath(seg, BasePageViewController.getIsLandscape(), false);
		}
		//Now create the web view...
		double iwidth = 0;
		double iheight = 0;
		SimpleImageInfo info = GPDocument.getImageSize(doc.issue._getIssueFolder() +"/", fileurl_l);
		double size = 200;
		if (BaseGPApplication.IS_PHONE_VERSION)
			size = 80;
		if (info != null)
		{
		    double d = info.getHeight() / info.getWidth();
		    double ratio;
		    if (info.getHeight() > info.getWidth())
		    {
		        iheight = size;
		        ratio = size/(double)info.getHeight();
		        iwidth = (double)info.getWidth()*ratio;
		    }
		    else
		    {
		    	iwidth = size;
		        ratio = size/(double)info.getWidth();
		        iheight = (double)info.getHeight()*ratio;
		        
		    }  
		}

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int)(GraphicsHelper.GetDensity()*iwidth),
                (int)(GraphicsHelper.GetDensity()*iheight));
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(p);
		String html = buildHTMLPage(fileurl_l, (int)iwidth, (int)iheight);
		image.loadDataWithBaseURL("file:///" + doc.issue._getIssueFolder() + "/", html, "text/html", "UTF-8", null);
        image.setBackgroundColor(000000);
	}

	/**
	 * Needs a dialog to have been constructed first, since it reads the static dlgcontext and
	 * descedit.
	 */
	public static void removeKeyboard() {
		InputMethodManager imm = (InputMethodManager) dlgcontext.mainactivity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(descedit.getWindowToken(), 0);
	}

	/* Click listeners for the dialog's buttons and labels */
	public void listenForClicks() {
		// Each label does the same thing as the button next to it, so either one can be tapped.
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseBookmarkDlg.this.dismiss();
			}
		});
		bookmarkbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookClicked();
			}
		});
		booktxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookClicked();
			}
		});
		scrapbookbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrapClicked(ScrapbookData.DEFAULT_CATEGORY);
			}
		});
		scrapbooktxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrapClicked(ScrapbookData.DEFAULT_CATEGORY);
			}
		});
	}

	/**
	 * Created on the constructing thread, so the delayed runnables run on that thread's looper.
	 */
	Handler handler = new Handler();

	/**
	 * Dismisses first; the save runs 100 ms later from the handler.
	 */
	public void bookClicked() {
		this.dismiss();
		// Add the bookmark shortly after the dialog is dismissed
		handler.postDelayed(mBookRunnable, 100);
	}

	/**
	 * Builds the bookmark from the reader's current document, not the doc given to init, plus the
	 * stored page, segment, orientation and typed description. It then refreshes the bookmark
	 * menu's list adapter. mainactivity must be a BasePageViewController for these casts to
	 * succeed.
	 */
	private Runnable mBookRunnable = new Runnable() {
		public void run() {
			BaseBookmarkDlg.removeKeyboard();
			((BasePageViewController) mainactivity).addBookmark(
					new BookmarkItem(
							BasePageViewController.basePageViewControllerContext.readerManager.currentDoc.l_document, selectedpage, selectedsegment, selectedorient, descedit.getText().toString()));
			((BasePageViewController) mainactivity).bookmarkmenu.bookmarklist_adapter
					.notifyDataSetChanged();
		}
	};

	/**
	 * Dismisses first and posts the scrapbook save 100 ms later, in the same way as bookClicked.
	 */
	public void scrapClicked(String category) {
		this.dismiss();
		// Save to the scrapbook shortly after the dialog is dismissed
		handler.postDelayed(mScrapRunnable(category), 100);
	}

	private Runnable mScrapRunnable(String paramStr) {
		// Hides the keyboard and the bookmark menu, then starts an AddTask for the reader's
		// current issue and document with ScrapbookData.DEFAULT_CATEGORY.
		Runnable aRunnable = new Runnable() {
			public void run() {
				BaseBookmarkDlg.removeKeyboard();
				BaseBookmarkViewController.hidemenu();

				AddTask task = new AddTask(BaseGPApplication.getReaderManager().issue, 
						BaseGPApplication.getReaderManager().currentDoc.l_document.docID,
						ScrapbookData.DEFAULT_CATEGORY);
				task.execute();
			}
		};
		return aRunnable;
	}
	
	/**
	 * Starts a save only when no AddTask is marked as running, so repeated requests during a save
	 * are ignored.
	 */
	public static void AddScrapPageFromPageView(GPEdition issue, GPDocument doc)
	{
		if (!addingIssue)
		{
			AddTask task = new AddTask(issue, doc.docID, ScrapbookData.DEFAULT_CATEGORY);
			task.execute();
		}
	}
	
    /**
     * Saves one document page to the scrapbook off the main thread and shows a start toast and a
     * result toast on the main thread.
     */
    public static class AddTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work has finished.
         */
        Boolean res = false;
        GPEdition mIssue = null;
        String mDocID = null;
        String mCategory = null;
        
        public AddTask(GPEdition issue, String docID, String category)
        {
        	mIssue = issue;
        	mDocID = docID;
        	mCategory = category;
        }
        @Override
        protected void onPreExecute() {
            // Set on the main thread before the background work starts, so
            // AddScrapPageFromPageView sees it at once.
            addingIssue = true;
            BaseGPApplication.showToast(BaseGPApplication.SAVING_SCRAP_TOAST_MESSAGE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The save's boolean result decides which toast onPostExecute shows.
            res = ScrapbookData.savePageToScrapBook(mIssue, mDocID, mCategory);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	// Cleared before the toast, whatever the result; the failure message is a format
        	// string that receives the document ID.
        	addingIssue = false;
            if (res)
                BaseGPApplication.showToast(BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE);
            else
                BaseGPApplication.showToast(String.format(BaseGPApplication.SCRAP_BOOK_ALERT_MESSAGE, mDocID));
            super.onPostExecute(result);
        }
    }

}
