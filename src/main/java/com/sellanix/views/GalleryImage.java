/*
 * Shows one edition's cover as a tile in a store gallery, with a cover picture, a title, a
 * progress area and buttons whose visibility follows the edition's download state. setGallery
 * inflates the layout, binds the child views, shows a placeholder and sets the initial buttons.
 * Later, refreshCover or refreshVisibleCover decides whether the tile is on screen and calls
 * loadFrontCover. loadFrontCover shows the cover from the issue folder if it is there, and
 * otherwise starts a DownloadCoverTask that fetches it and calls showCover when done. The static
 * fields alternative_layout, showupdateonright and customrender apply to every tile, and
 * customrender, when set, takes over showCover entirely.
 */
package com.sellanix.views;

import Helpers.ConnectivityHelper;
import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.scrubber.IScrubberInterface;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;

public class GalleryImage extends LinearLayout implements IScrubberInterface, ITabView {
	public LinearLayout galleryLayout = null;
	public static String TAG="com.sellanix.views.GalleryImage";
	/**
	 * Layout resource id for the tile; -1 means R.layout.gallery_image is used. It is static, so a
	 * change affects every tile inflated after it.
	 */
	public static int alternative_layout=-1;
	public TextView imageName; 
	/**
	 * When true, setButtonState hides every button, and showCover loads nocover.png at half the
	 * tile width.
	 */
	public boolean IsDummy = false;
	/**
	 * setButtonSize overwrites this with the last sized button's width, and showUpdate uses it as
	 * both the width and the height of the badge; it is 100 until a button is sized.
	 */
	public int updatewidth=100;
	public ScrapWebView imageWebView = null;

	public LinearLayout progressBack = null;
	public TextView progText;
	public ProgressBar progBar;

	public Button subscribeButton = null;
	public Button downloadButton = null;
	public Button buyButton = null;
	public Button viewButton = null;
	public Button deleteButton = null;
	public Button pauseButton = null;
	public ImageView update = null;
	public ViewGroup viewclicker;
	public ViewGroup galleryback;
	public ProgressBar refreshProgress = null;
	public SimpleIssue content = null;
	/**
	 * The background task writes this and onPostExecute reads it on the UI thread; loadFrontCover
	 * clears it before each load.
	 */
	public Boolean coverDownloaded = false; 
	/**
	 * These two flags record whether the web view holds the placeholder or the real cover, so that
	 * showCover can skip a reload of the same kind.
	 */
	public boolean blankLoaded = false;
	public boolean coverLoaded = false;
	public boolean downloadCoverTaskRunning = false;
	/**
	 * showBuy and hideBuy always set these two flags to opposite values. setButtonState applies
	 * them last, and only for download states other than 1, 3 and 5.
	 */
	public Boolean forceShowBuy = false;
	public Boolean forceHideBuy = false;
	public String lastCoverDownloaded = "";

	/**
	 * Tile width in pixels, worked out by showCover from the screen width; every size that
	 * showCover sets is derived from it.
	 */
	public double iwidth;

	public static boolean showupdateonright=false;

	/**
	 * When set, showCover hands the whole job to this hook, and none of its sizing or HTML loading
	 * runs.
	 */
	public static ICustomRenderExtension customrender=null;

	/**
	 * Fetches one cover file into the edition's issue folder; ed and fname must be set before
	 * execute.
	 */
	protected class DownloadCoverTask extends AsyncTask<Void, Void, Void> {
		public GPEdition ed;
		public String fname;
		String portraitUrl = "";
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the spinner and the placeholder appear before
			// the download begins.
			showRefresh(true);
			showCover(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The lock is the edition object, so tasks from different tiles for the same edition
			// download one at a time. The second task then finds the file and takes the else
			// branch.
			synchronized (ed)
			{
				// The file is checked again under the lock because another task may have written
				// it since loadFrontCover checked.
				if (!FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), fname,true))
				{
					portraitUrl = BaseGPApplication.getURLFormatter().formatDocumentURL(fname,ed.getPath(),ed.getPubID(),ed.getIssueID());
					
					Helper.oppLog(4, "DownloadCoverTask","Downloading Cover " + portraitUrl);

					FileUtilities.FileToStorage(portraitUrl, ed._getIssueFolder(), fname, null,false);
					// An empty or failed download leaves coverDownloaded false, so the placeholder
					// stays; a later loadFrontCover call tries again.
					if (FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), fname,true))
					{
						coverDownloaded = true;
					}
				}
				else
				{
					coverDownloaded = true;
					Helper.oppLog(4, "DownloadCoverTask","Cover already exists " + ed._getIssueFolder()+fname);

				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask calls onCancelled instead of this for a cancelled task, so a replaced task
			// does not change the views.
			showRefresh(false);
			if (coverDownloaded )
			{
				showCover(false);
			}
			else
			{
				showCover(true);
			}
		}
	}
	/**
	 * This first task is never executed; its PENDING status lets the first loadFrontCover pass its
	 * RUNNING checks.
	 */
	DownloadCoverTask task = new DownloadCoverTask();
	public GalleryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ImageView updatebadge = null;
	public GalleryImage mContext = this;
	/**
	 * The layout is inflated without a parent, so setGallery must add it to this view itself.
	 */
	public void setGalleryLayout () {
			
			if (alternative_layout!=-1)
			{
				galleryLayout = (LinearLayout) View.inflate(this.getContext(), alternative_layout,null);
			}
			else
			{
				galleryLayout = (LinearLayout) View.inflate(this.getContext(), R.layout.gallery_image,null);
			}
	}
	/**
	 * refreshProgress stays null when the layout has no R.id.refreshProgress, and INVISIBLE keeps
	 * the space it takes.
	 */
	protected void showRefresh(Boolean val)
	{
		if (refreshProgress != null)
		{
			if (val)
			{
				refreshProgress.setVisibility(View.VISIBLE);
			}
			else
			{
				refreshProgress.setVisibility(View.INVISIBLE);
			}
		}
	}
	public void loadFrontCover(GPEdition ed,String fname)
	{
		// A cancelled task keeps status RUNNING until its background work returns, so in that case
		// it is replaced by a new one.
		if (task.getStatus() == AsyncTask.Status.RUNNING)
		{
			task.cancel(true);
			task = new DownloadCoverTask();
			showRefresh(false);
		}
		
		// The file name is stored in content before any branch because showCover reads
		// content.filename to find the cover.
		coverDownloaded = false;
		content.filename = fname;
		// A cover already on disk is shown right away, and no task is started.
		if (FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), fname, true))
		{
			showCover(false);
			coverDownloaded = true;
		}
		else
		{
			// Any running task was replaced above, so this branch normally starts a new task with
			// ed and fname set before execute.
			if (task.getStatus() != AsyncTask.Status.RUNNING)
			{
				task = new DownloadCoverTask();
				task.ed = ed;
				task.fname = fname;
				try
				{		
					
					// An AsyncTask runs at most once, so each load gets a new one above. The catch
					// logs an error instead of propagating it.
					task.execute();
				}
				catch (Exception ex)
				{
					Helper.oppLog(Log.ERROR, "GalleryImage:LoadFrontCover", ex.getMessage());
				}
			}
		}						
	}
	/**
	 * The shared template html_single_page is filled in, with pixel sizes divided by display
	 * density; for example, 600 px at density 2.0 becomes 300. Both paddings are always 0.
	 */
	protected String buildHTMLString(String filel,int iwidth,int iheight) {
        String htmltext = String.valueOf(BaseGPApplication.html_single_page);
        int leftpad = 0;
        int toppad = 0;
        htmltext = htmltext.replace("_LEFTIMAGE_", filel);
        htmltext = htmltext.replace("_IMAGEWIDTH_", "" + (int)(iwidth/getResources().getDisplayMetrics().density));
        htmltext = htmltext.replace("_IMAGEHEIGHT_","" + (int)(iheight/getResources().getDisplayMetrics().density));
        htmltext = htmltext.replace("_LEFTPAD_","" + leftpad);
        htmltext = htmltext.replace("_TOPPAD_","" + toppad);
        
        return htmltext;
    }
	/**
	 * blank asks for the placeholder. The method also switches to the placeholder itself when the
	 * cover file is missing.
	 */
	protected void showCover(Boolean blank)
	{
		if (customrender!=null)
		{
			customrender.showCover(blank,this);
		}
		else
		{
			// Nothing is done when the requested kind is already loaded, so repeated scroll
			// refreshes do not lay the tile out again.
			if ((blank && blankLoaded) || ((!blank) && coverLoaded))
			{
			  //do nothing
			}
			else
			{
				
				// The divisor comes from the first matching mode (phone, single issue, horizontal
				// scrolling with large images, or standard) and then from the orientation. For
				// example, a 1080 px screen divided by 3 gives an iwidth of 360.
				int orient = BaseGPApplication.getRealOrientation();
	
				if (BaseGPApplication.IS_PHONE_VERSION) {
					if (orient == Configuration.ORIENTATION_LANDSCAPE) {
						iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_STANDARD_PHONE_SCALE_FACTOR);
					} else {
						iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_STANDARD_PHONE_SCALE_FACTOR);
					}
				} else if (BaseGPApplication.IS_SINGLE_ISSUE_VERSION) {
					if (orient == Configuration.ORIENTATION_LANDSCAPE) {
						iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR);
					} else {
						iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR);
					}
				} else if (BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES) {
					if (orient == Configuration.ORIENTATION_LANDSCAPE) {
						iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR);
					} else {
						iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_HORIZONTAL_SCROLLING_SCALE_FACTOR);
					}
				} else {
					if (orient == Configuration.ORIENTATION_LANDSCAPE) {
						iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_STANDARD_SCALE_FACTOR);
					} else {
						iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_STANDARD_SCALE_FACTOR);
					}
				}
			
				// iheight stays 0 when the cover file exists but its size cannot be read.
				double iheight = 0;
	
				double portraitwidth = BasePageViewController.PAGEWIDTH_PORTRAIT;
				double portraitheight = BasePageViewController.PAGEHEIGHT_PORTRAIT;
	
				SimpleImageInfo info = null;
				// For the two bundled drawables, the height is scaled from the bitmap bounds; a
				// 400x600 image with an iwidth of 360 gives a ratio of 0.9 and an iheight of 540.
				if (content.productID.equalsIgnoreCase("subscribebutton")) {
					BitmapFactory.Options options = GraphicsHelper.getResourceOptionsImageSize(R.drawable.subscribecover);
					double ratio = iwidth/options.outWidth;
					iheight = options.outHeight*ratio;
					portraitwidth = options.outWidth;
					portraitheight = options.outHeight;
				} else if (content.productID.equalsIgnoreCase("scrapbookcover")) {
					BitmapFactory.Options options = GraphicsHelper.getResourceOptionsImageSize(R.drawable.scrapbookcover);
					double ratio = iwidth/options.outWidth;
					iheight = options.outHeight*ratio;
					portraitwidth = options.outWidth;
					portraitheight = options.outHeight;
				}
				else
				{
					// use the downloaded cover's own size so it keeps its proportions
					if (FileUtilities.fileExistsAndIsNotZeroBytes(content.ed._getIssueFolder(), content.filename, true))
					{
						info = GPDocument.getImageSize(content.ed._getIssueFolder()+"/", content.filename);
						if (info!=null)
						{
							double ratio = iwidth/info.getWidth();
							iheight = info.getHeight()*ratio;
						}
					}
					else
					{
						// When the file is missing, the placeholder path is used even if the
						// caller asked for the cover.
						blank = true;
					}					
				}
				// Base URL for the HTML page: the drawable folder for bundled images, replaced by
				// the issue folder further down for a downloaded cover.
				String root = "file:///android_res/drawable/";
				if (info!=null)
				{
					portraitwidth = info.getWidth();
					portraitheight = info.getHeight();
				}
	
				double portraitratio = iwidth / portraitwidth;
				double d = portraitheight * portraitratio;
	
				// This local copy hides the field for the rest of the method; the layout code
				// below still reads this.iwidth, which has the same value.
				double iwidth = this.iwidth;
				// progressBack must sit inside a RelativeLayout, or this cast throws.
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) progressBack.getLayoutParams();
				p.width = (int) this.iwidth;
				progressBack.setLayoutParams(p);
	
				if (imageName != null) {
					RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) imageName.getLayoutParams();
					p1.width = (int) this.iwidth;
					imageName.setLayoutParams(p1);
				}
	
				// The background height is 1.31 times the width, truncated; an iwidth of 360 gives
				// 471.
				LinearLayout.LayoutParams w1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (((int) this.iwidth)*1.31));
				galleryback.setLayoutParams(w1);
	
				// buttons_back is found through galleryLayout, which setGallery added as a child
				// of this view; the layout must contain it.
				ViewGroup buttons_back = (ViewGroup) this.findViewById(R.id.buttons_back);
	
				ViewGroup.LayoutParams buttons_back_params = buttons_back.getLayoutParams();
				buttons_back_params.width = (int) this.iwidth;
				buttons_back.setLayoutParams(buttons_back_params);
	
				// The placeholder box is always 2:3 at full width; an iwidth of 360 gives 360 by
				// 540.
				double blankratio = iwidth / 200;
				double blankheight = 300 * blankratio;
				double blankwidth = iwidth;
	
				if (blank) {
					RelativeLayout.LayoutParams w = new RelativeLayout.LayoutParams(
							(int) blankwidth, (int) blankheight);
					w.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageWebView.setLayoutParams(w);
				} else {
					RelativeLayout.LayoutParams w = new RelativeLayout.LayoutParams(
							(int) iwidth, (int) iheight);
					w.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageWebView.setLayoutParams(w);
				}
	
				imageWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				imageWebView.setScrollbarFadingEnabled(true);
				imageWebView.setVerticalScrollBarEnabled(false);
				imageWebView.setHorizontalScrollBarEnabled(false);
	
				String html = "";
				// Both flags are cleared for the two special products, so those are loaded again
				// on every call.
				if (content.productID.equalsIgnoreCase("subscribebutton")) {
					html = buildHTMLString("subscribecover.png", (int) iwidth,
							(int) iheight);
					blankLoaded = false;
					coverLoaded = false;
				} else if (content.productID.equalsIgnoreCase("scrapbookcover")) {
					html = buildHTMLString("scrapbookcover.png", (int) iwidth,
							(int) iheight);
					blankLoaded = false;
					coverLoaded = false;
				} else {
					if (IsDummy) {
						html = buildHTMLString("nocover.png", (int) iwidth / 2,
								(int) iheight);
						blankLoaded = true;
						coverLoaded = false;
					} else {
						if (!blank) {
							// A cover with this front-cover name is also pinned to the bottom of
							// its parent, which adds a rule to the params set just above.
							if (content.filename
									.equalsIgnoreCase(GPEdition
											.getValidCoverExtension("frontL.jpg"))) {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageWebView
										.getLayoutParams();
								params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							}
							html = buildHTMLString(content.filename, (int) iwidth,
									(int) iheight);

							// The base URL becomes the issue folder, so the bare file name in the
							// HTML resolves to the downloaded cover.
							root = "file:///"
									+ content.ed._getIssueFolder()
									+ "/";
							Helper.oppLog(Log.DEBUG, TAG,
									root + content.filename);
							blankLoaded = false;
							coverLoaded = true;
						} else {
							html = buildHTMLString("nocover.png", (int) blankwidth,
									(int) blankheight);
							blankLoaded = true;
							coverLoaded = false;
						}
					}
				}
				imageWebView.loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);
				// A colour of 0 is fully transparent, so the tile background shows around the
				// image.
				imageWebView.setBackgroundColor(0x0);
	
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
	
				// In horizontal scrolling mode the first issue gets a left margin that centres it,
				// for example (1080 - 360) / 2 = 360; the other issues get 50.
				if (BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES) {
					params.leftMargin = 50;
					double swidth = BaseGPApplication.getScreenWidth();
					double leftmargin = (swidth - this.iwidth)/2;
					if (content.isFirst)
					{
						params.leftMargin = (int)leftmargin;
					}
					this.setLayoutParams(params);
				}
	
				// Button width is iwidth / 2.1 unless BUTTON_SCALE_FACTOR is set; for example, an
				// iwidth of 420 gives 200. The height keeps the BUTTON_HEIGHT to BUTTON_WIDTH
				// ratio.
				double wb = iwidth / 2.1;
				if (BaseGPApplication.BUTTON_SCALE_FACTOR!=-1)
				{
					wb = iwidth / BaseGPApplication.BUTTON_SCALE_FACTOR;
				}
				double ratio = BaseGPApplication.BUTTON_HEIGHT / BaseGPApplication.BUTTON_WIDTH;
				double hb = wb * ratio;
	
				setButtonSize(wb, hb, downloadButton);
				setButtonSize(wb, hb, buyButton);
				setButtonSize(wb, hb, viewButton);
				setButtonSize(wb, hb, deleteButton);
				setButtonSize(wb, hb, pauseButton);
				setButtonSize(wb, hb, subscribeButton);
			}
		}		
	}
	/**
	 * Null buttons are skipped, and non-null ones must sit in a RelativeLayout. Each sized button
	 * also updates updatewidth, so the badge size follows the buttons.
	 */
	public void setButtonSize(double w,double h,Button btn)
	{
		if (btn != null)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			params.height = (int) h;
			params.width = (int) w;
			btn.setLayoutParams(params);
			updatewidth=(int)w;
		}
	}
	/**
	 * getLocalVisibleRect reports whether any part of the view is on screen. forced loads the
	 * cover anyway. Hidden tiles go back to the placeholder, and the special products or a null
	 * edition never load.
	 */
	public void refreshVisibleCover(boolean forced)
	{
		content.isvisible=getLocalVisibleRect(new Rect());
		if (forced || content.isvisible)
		{
			if (!content.productID.equalsIgnoreCase("subscribebutton") && !content.productID.equalsIgnoreCase("scrapbookcover") && content.ed!=null)
			{
				loadFrontCover(content.ed,content.filename);
			}
		}
		else
		{
			showCover(true);
		}
		
	}
	/**
	 * Visibility here is worked out from the scroller position, not from the view's geometry. The
	 * branch for a hidden tile logs content.ed.name, so content.ed must be set.
	 */
	public void refreshCover(int yposofscroller,int heightofscroller,int index)
	{
		content.isvisible = isVisible(yposofscroller,heightofscroller);
		if (content.isvisible)
		{
			if (!content.productID.equalsIgnoreCase("subscribebutton") && !content.productID.equalsIgnoreCase("scrapbookcover"))
			{
				loadFrontCover(content.ed,content.filename);
			}
		}
		else
		{
			Helper.oppLog(3, "GalleryImageLrefreshCover", "Is Not Visible " + content.ed.name);
		}		
	}
	/**
	 * The parent must be a LinearLayout. A vertical parent counts as one per row; a horizontal one
	 * counts all its children as a single row.
	 */
	public int NumberInRow()
	{
		LinearLayout parentLayout = null;
		parentLayout = (LinearLayout)this.getParent();
		
		if (parentLayout.getOrientation()==LinearLayout.VERTICAL)
		{
			return 1;
		}
		else
		{			
			return parentLayout.getChildCount();
		}
	}
	/**
	 * The tolerance extends the visible area by one tile height. For example, with a height of
	 * 400, index 5 and 2 per row: row = 5/2+1 = 3, so the top is 1200 and the bottom 1600. With
	 * the scroller at 1000 and a height of 800, the area runs from 1000 to 2200, and the tile is
	 * visible.
	 */
	public Boolean isVisible(int yposofscroller,int heightofscroller)
	{
		 
		int TOLLERANCE =this.getHeight();
		int row = (content.index / NumberInRow())+1;
		
		int topofimage = (row)*this.getHeight();
		int bottomofimage = (topofimage + this.getHeight());
		int topofvisiblearea = yposofscroller;
		int bottomofvisiblearea = yposofscroller + heightofscroller + TOLLERANCE;
		if (bottomofimage >= topofvisiblearea && bottomofimage<bottomofvisiblearea)
		{
			return true;
		}
		else if (topofimage <= bottomofvisiblearea && topofimage>topofvisiblearea)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}			
	/**
	 * content.ed must be set, because its download state is read again.
	 */
	public void showBuy() {
		forceShowBuy = true;
		forceHideBuy = false;
		setButtonState(content.ed.getDownloadState());
	}
	public void hideBuy() {
		forceShowBuy = false;
		forceHideBuy = true;
		setButtonState(content.ed.getDownloadState());
	}
	/**
	 * Only an unpurchased edition with a product ID other than "free" (in any case) asks the
	 * purchase module; the method does nothing with the result.
	 */
	public void updatePrice()
	{
		if (content!=null && content.ed!=null && BaseGPApplication.purchaseModule!=null && !content.ed.purchased && content.ed.productID!=null && content.ed.productID.length()!=0 && !content.ed.productID.equalsIgnoreCase("free"))
		{
			BaseGPApplication.purchaseModule.getItemPrice(content.ed.productID);
		}			
	}
	/**
	 * The badge is hidden first and shown again only when the edition has changed. It is shown
	 * only while online if ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE is set. The overlay ImageView is
	 * created at most once, guarded by updatebadge == null.
	 */
	public void showUpdate() {
		
		if (updatebadge!=null)
		{
			updatebadge.setVisibility(View.INVISIBLE);
		}
		if ((!BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE || ConnectivityHelper.isConnected()) && (content != null) && (content.ed!=null) && (! content.productID.equalsIgnoreCase("subscribebutton")) && (! content.productID.equalsIgnoreCase("scrapbookcover")) && (content.ed.hasChanged)) {

			if (updatebadge==null)
			{

				// The badge is built with BaseStoreViewController.self as its context and added
				// inside the web view, so it lies over the cover.
				update = new ImageView(BaseStoreViewController.self);

				update.setImageDrawable(BaseGPApplication.context.getResources().getDrawable(R.drawable.update));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(updatewidth,updatewidth);
				if (showupdateonright)
				{
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				update.setLayoutParams(params);
				imageWebView.addView(update);
				updatebadge = update;
			}
			else
			{
				updatebadge.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Expects the progress views and the pause button to be bound already.
	 */
	public void showQueing() {
		progressBack.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.VISIBLE);
		progBar.setVisibility(View.VISIBLE);
		progText.setVisibility(View.VISIBLE);
		progText.setText("Queueing......");
	}
	/**
	 * The badge is refreshed first. Dummy tiles and the two special products hide the buttons with
	 * GONE. Regular editions first hide every button with INVISIBLE, which keeps the layout, and
	 * then show the ones for the state; for example, state 0 shows download if the edition is
	 * free, or buy if not.
	 */
	public void setButtonState(int downloadstate) {
		showUpdate();
		if (IsDummy) {
			downloadButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			viewButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			subscribeButton.setVisibility(View.GONE);

			progressBack.setVisibility(View.INVISIBLE);
			progBar.setVisibility(View.INVISIBLE);
		} else {
			if (content.productID.equalsIgnoreCase("subscribebutton")) {
				downloadButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
				viewButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				if (BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_BUTTON_IN_GALLERY) {
					subscribeButton.setVisibility(View.VISIBLE);
				} else {
					subscribeButton.setVisibility(View.INVISIBLE);
				}
				progressBack.setVisibility(View.INVISIBLE);
				progBar.setVisibility(View.INVISIBLE);
			} else {
				if (content.productID.equalsIgnoreCase("scrapbookcover")) {
					downloadButton.setVisibility(View.GONE);
					buyButton.setVisibility(View.GONE);
					viewButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.GONE);
					subscribeButton.setVisibility(View.GONE);
					progressBack.setVisibility(View.INVISIBLE);
					progBar.setVisibility(View.INVISIBLE);
				} else {
					subscribeButton.setVisibility(View.GONE);
					downloadButton.setVisibility(View.INVISIBLE);
					buyButton.setVisibility(View.INVISIBLE);
					viewButton.setVisibility(View.INVISIBLE);
					deleteButton.setVisibility(View.INVISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					if (downloadstate == 1) // issue is downloading
					{
						progressBack.setVisibility(View.VISIBLE);
						pauseButton.setVisibility(View.VISIBLE);
						progBar.setVisibility(View.VISIBLE);
					} else if (downloadstate == 5) 
					{
						// State 5 shows only the download button.
						downloadButton.setVisibility(View.VISIBLE);
						progressBack.setVisibility(View.INVISIBLE);
						progBar.setVisibility(View.INVISIBLE);
					} else if (downloadstate == 3) // issue is downloaded
					{
						viewButton.setVisibility(View.VISIBLE);
						deleteButton.setVisibility(View.VISIBLE);

						progressBack.setVisibility(View.INVISIBLE);
						progBar.setVisibility(View.INVISIBLE);
					} else {
						if (downloadstate == 0
								|| downloadstate == 5) // issue is not downloaded
						{
							// While the edition is being deleted, no button is shown and the
							// spinner is shown instead.
							if (!(content.deleting)) {
								if (isfree()) {
									downloadButton.setVisibility(View.VISIBLE);
								}
								else {
									buyButton.setVisibility(View.VISIBLE);
								}
								refreshProgress.setVisibility(View.INVISIBLE);
							}
							else
							{
								refreshProgress.setVisibility(View.VISIBLE);
							}
							progressBack.setVisibility(View.INVISIBLE);
							progBar.setVisibility(View.INVISIBLE);
						}
						// These run after the state checks, so a forced choice overrides the free
						// or paid decision.
						if (forceShowBuy) {
							downloadButton.setVisibility(View.INVISIBLE);
							buyButton.setVisibility(View.VISIBLE);
						}
						if (forceHideBuy) {
							downloadButton.setVisibility(View.VISIBLE);
							buyButton.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * A null edition counts as free. Here "FREE" is matched with its case, unlike updatePrice, and
	 * productID must be non-null when ed is set.
	 */
	protected Boolean isfree() {
		if (content.ed == null) {
			return true;
		} else {
			if (content.ed.productID.equals("FREE")
					|| content.ed.purchased == true
					|| BaseGPApplication.BILLING_ENABLED == false) {
				return true;
			} else {
				return false;
			}
		}
	}

	protected void SetTextColour() {
		if (imageName != null) {
			imageName.setTextColor(BaseGPApplication.GALLERY_TEXT_COLOUR);
		}
	}

	/**
	 * Looks only in galleryLayout, so setGalleryLayout must run first. setButtonSize skips null
	 * buttons, but setButtonState calls all six directly, so the layout must define them.
	 */
	public void assignButtons() {
		subscribeButton = (Button) galleryLayout.findViewById(R.id.subscribebutton);
		downloadButton = (Button) galleryLayout.findViewById(R.id.downloadbutton);
		buyButton = (Button) galleryLayout.findViewById(R.id.buybutton);
		viewButton = (Button) galleryLayout.findViewById(R.id.viewbutton);
		deleteButton = (Button) galleryLayout.findViewById(R.id.deletebutton);
		pauseButton = (Button) galleryLayout.findViewById(R.id.pausebutton);
	}

	public void assignProgress() {
		progBar = (ProgressBar) galleryLayout.findViewById(R.id.progressBar);
		progText = (TextView) galleryLayout.findViewById(R.id.progressText);
		progressBack = (LinearLayout) galleryLayout.findViewById(R.id.progBack);
	}

	/**
	 * The name and the web view are given the ids 4 and 2; the web view must exist, because setId
	 * is called on it without a check.
	 */
	public void assignImageViews() {
		galleryback = (RelativeLayout) galleryLayout.findViewById(R.id.gallery_back);
		viewclicker = (RelativeLayout) galleryLayout.findViewById(R.id.viewclicker);
		
		imageName = (TextView) galleryLayout.findViewById(R.id.covername);
		if (imageName != null) {
			imageName.setId(4);
		}
		imageWebView = (ScrapWebView) galleryLayout.findViewById(R.id.coverimage);
		imageWebView.setId(2);
		
	}

	/**
	 * The font is loaded from assets on each call; an empty font name keeps the default.
	 */
	public void setTextFonts() {
		if (BaseGPApplication.ISSUE_TITLE_FONTNAME.length() > 0) {
			if (imageName != null) {
				Typeface tf = Typeface.createFromAsset(BaseGPApplication.context.getAssets(), BaseGPApplication.ISSUE_TITLE_FONTNAME);
				if (tf != null) {
					imageName.setTypeface(tf);
				}
			}
		}
	}

	/**
	 * The order matters. content is set before showCover reads it, and the layout is added before
	 * the assign methods search it. showCover also casts this view's layout params to LinearLayout
	 * params, so the tile must already sit in a LinearLayout.
	 */
	public void setGallery(SimpleIssue s) {
		s.view = this.mContext;
	 
		// The edition is looked up by issue name and may be null, in which case the buttons get
		// state 0 and the name is left unset.
		GPEdition ed = BaseStoreViewController.getIssue(s.getIssueName());
		content = s;
		setGalleryLayout();
		this.removeAllViews();
		this.addView(galleryLayout);
		refreshProgress = (ProgressBar) galleryLayout.findViewById(R.id.refreshProgress);
		showRefresh(false);
		assignImageViews();
		assignProgress();
		assignButtons();
		showCover(true);
		setInitialButtonState(ed);
		SetTextColour();
		setTextFonts();
		setIssueName(ed);
	}

	public void setIssueName(GPEdition ed) {

		if (ed != null && ed.name != null) {
			if (imageName != null) {
				imageName.setText(GeneralHelper.cleanName(ed.name));
			}
		} 
	}

	/**
	 * For state 1 the edition is asked for progress so that the progress views can update; a null
	 * edition is treated as state 0.
	 */
	public void setInitialButtonState(GPEdition ed) {
		if (ed != null) {
			int downloadstate = ed.getDownloadState();
			if (downloadstate == 1) {
				ed.askForProgress();
			}
			setButtonState(downloadstate);
		}
		else
		{
			setButtonState(0);
		}
	}
	/**
	 * These ITabView methods do nothing, and ShouldWeShowTabs always returns false, so tiles never
	 * show tabs.
	 */
	@Override
	public void changeSelectedIssueContent(SimpleIssue simpleIssue) {
		
	}
	@Override
	public void assigntabFilters() {
		
		
	}
	@Override
	public void highlightSelectedTab(View selectedtab) {
		
		
	}
	@Override
	public boolean ShouldWeShowTabs() {
		return false;
	}
	
	
}
