/*
 * Shows the issue covers as a vertical list in a ScrollView by filling an HTML template with pixel
 * sizes and one entry per edition, then loading it into a child WebView. initNewContentScrubber
 * records the view's width, copies the editions and calls buildNewScrubber. buildNewScrubber
 * derives item heights from that width and sums them into the WebView's height.
 * moveScrubberToIssue walks the same heights to find a scroll offset, which takes effect when a
 * page load next finishes. Taps in the page reach JavaScriptInterface, which forwards the issue ID
 * on the UI thread.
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
import android.widget.ScrollView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.comms.CGSize;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;

import java.util.ArrayList;

/**
 * Vertical scrubber implementation for Build 13
 */
public class VerticalIssueViewer extends ScrollView implements IIssueViewer {

	/**
	 * Width in pixels taken from getWidth() when the list is set; every size in the template
	 * derives from it, so it is zero if the view has not been laid out yet.
	 */
	private double containerwidth = 0;
	/**
	 * Set by buildNewScrubber and read by moveScrubberToIssue, so offsets come out zero until a
	 * build has run.
	 */
	private double item_height_port = 0;
	private double item_height_land = 0;
	
	/**
	 * Static, so shared by every instance; buildNewScrubber resets it and then adds one item
	 * height per edition.
	 */
	private static double GALLERY_TOTAL_HEIGHT = 0;
	
	/**
	 * Vertical offset in pixels applied once the page finishes loading.
	 */
	private int scrollpos = 0;
	
	private ArrayList<GPEdition> data = new ArrayList<GPEdition>();
	
	/**
	 * Guards initNewContentScrubber against re-entry while a build runs.
	 */
	private boolean busy = false;
	
	public VerticalIssueViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalIssueViewer(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public VerticalIssueViewer(Context context) {
		super(context);
	}

	/**
	 * Builds the scrubber HTML from the current data and loads it
	 * into the gallery web view, using the stored container width.
	 */
	public void buildNewScrubber() {
		
		// Must be zeroed because the loop below adds to it with +=.
		GALLERY_TOTAL_HEIGHT = 0;
		
		WebView webview = (WebView) this.findViewById(R.id.newmygallery);
		
		String html = BaseGPApplication.readTextFromResource(R.raw.build13_vertical_scrubber);
		
		// Resources hold whole percents, so 5 becomes 0.05 of the item width.
		double side_margin_percent = this.getResources().getInteger(R.integer.front_gallery_scrubber_side_margin_percent) / 100.0;
		double top_margin_percent = this.getResources().getInteger(R.integer.front_gallery_scrubber_top_margin_percent) / 100.0;
		double text_area_height_percent = this.getResources().getInteger(R.integer.front_gallery_scrubber_text_area_height_percent) / 100.0;
		
		double total_item_width = containerwidth;
		
		double text_area_height = total_item_width * text_area_height_percent;
		
		if (BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE == false) {
			text_area_height = 0;
		}
		
		double top_margin_height = total_item_width * top_margin_percent;
		double side_margin_width = total_item_width * side_margin_percent;
		
		double cover_width = total_item_width;
		
		
		
		// Covers span the full item width; each height is that width divided by the orientation's
		// scale factor.
		double cover_height_land = cover_width / Build13Constants.LANDSCAPE_SCALE_FACTOR;
		double cover_height_port = cover_width / Build13Constants.PORTRAIT_SCALE_FACTOR;
		
		// An item stacks cover, top margin and caption; side margins add no height.
		item_height_land = cover_height_land + top_margin_height + text_area_height;
		item_height_port = cover_height_port + top_margin_height + text_area_height;
		
		int background_color = this.getResources().getColor(R.color.main_scroller_background);
		int item_text_color  = this.getResources().getColor(R.color.main_scroller_text_colour);
		
		
		// The mask drops the alpha byte, so 0xFF336699 is written as "#336699".
		html = html.replace("_ITEM_BACKGROUND_COLOR_", String.format("#%06X", 0xFFFFFF & background_color));
		html = html.replace("_ITEM_TEXT_COLOR_", String.format("#%06X", 0xFFFFFF & item_text_color));
		
		
		// Pixels become density-independent units; 900 px at density 2.0 gives "450.0", since
		// Math.floor returns a double.
		html = html.replace("_ITEM_HEIGHT_PORT_", "" + Math.floor(item_height_port / GraphicsHelper.GetDensity()));
		html = html.replace("_ITEM_WIDTH_PORT_", "" + Math.floor(total_item_width / GraphicsHelper.GetDensity()));
		
		html = html.replace("_ITEM_HEIGHT_LAND_", "" + Math.floor(item_height_land / GraphicsHelper.GetDensity()));
		html = html.replace("_ITEM_WIDTH_LAND_", "" + Math.floor(total_item_width / GraphicsHelper.GetDensity()));
		
		html = html.replace("_COVER_HEIGHT_P_", "" + Math.floor(cover_height_port / GraphicsHelper.GetDensity()));
		html = html.replace("_COVER_HEIGHT_L_", "" + Math.floor(cover_height_land / GraphicsHelper.GetDensity()));
		
		html = html.replace("_COVER_WIDTH_P_", "" + Math.floor(cover_width / GraphicsHelper.GetDensity()));
		html = html.replace("_COVER_WIDTH_L_", "" + Math.floor(cover_width / GraphicsHelper.GetDensity()));
		
		html = html.replace("_MARGIN_LEFT_", "" + Math.floor(side_margin_width / GraphicsHelper.GetDensity()));
		html = html.replace("_MARGIN_TOP_", "" + Math.floor(top_margin_height / GraphicsHelper.GetDensity()));
		
		html = html.replace("_ITEM_TEXT_HEIGHT_", "" + Math.floor(text_area_height / GraphicsHelper.GetDensity()));
		// Caption width leaves one side margin on each side of the cover.
		html = html.replace("_ITEM_TEXT_WIDTH_L_", "" + Math.floor((cover_width - side_margin_width - side_margin_width) / GraphicsHelper.GetDensity()));
		html = html.replace("_ITEM_TEXT_WIDTH_P_", "" + Math.floor((cover_width - side_margin_width - side_margin_width) / GraphicsHelper.GetDensity()));
		
		int fontSize = this.getResources().getInteger(R.integer.scrubber_font_size);
		
		html = html.replace("_CAPTION_SIZE_", "" + fontSize);
		
		String gallery_content = "";
		String baseurl = "";
		
		double image_left_margin = 0;
		
		if (data != null) {
			synchronized (data) {

				for (GPEdition ed : data ) {

					baseurl="file:///";

					String htmlentry = Build13Helper.buildScrubberHTML(ed);

					// Recomputed for each edition until one gives a non-zero margin; that single
					// value then serves every item through _IMAGE_MARGIN_.
					if (image_left_margin==0) {
						image_left_margin = calculateImageLeftMargin(Build13Helper.isLandscapeImageFromEdition(ed) ? cover_height_land : cover_height_port, cover_width, cover_width, ed);
						image_left_margin = image_left_margin / GraphicsHelper.GetDensity();
					}
					
					gallery_content += htmlentry;
					
					// Two portrait items of 500 px each make the total 1000 px.
					if (Build13Helper.isLandscapeImageFromEdition(ed)) {
						GALLERY_TOTAL_HEIGHT += item_height_land;
					}
					else {
						GALLERY_TOTAL_HEIGHT += item_height_port;
					}
				}
			}

			// The WebView is as tall as its whole content, so the outer ScrollView does the
			// scrolling.
			webview.getLayoutParams().height = (int) GALLERY_TOTAL_HEIGHT;

			this.getLayoutParams().width = (int)total_item_width;
			webview.getLayoutParams().width = (int)total_item_width;

			this.setHorizontalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.setVerticalScrollBarEnabled(false);

			webview.setBackgroundColor(0);
	
			html = html.replace("_IMAGE_MARGIN_", "" + (int)image_left_margin);
			
			html = html.replace("_GALLERY_CONTENT_", gallery_content);

			// Exposed to page script under the name "JSInterface", using
			// NewBaseStoreViewController.self as the context.
			JavaScriptInterface JSInterface = new JavaScriptInterface(NewBaseStoreViewController.self);

			WebSettings webSettings = webview.getSettings();

			webSettings.setJavaScriptEnabled(true);

			webview.addJavascriptInterface(JSInterface, "JSInterface");
			
			webview.setOverScrollMode(OVER_SCROLL_NEVER);

			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

					// Scrolls only after load, when the content is tall enough to reach the saved
					// offset.
					VerticalIssueViewer.this.scrollTo(0,scrollpos);

					webview.setVisibility(View.VISIBLE);

					webview.bringToFront();
					webview.requestLayout();
				}
			});

			webview.loadDataWithBaseURL(baseurl,html,"text/html","UTF-8",null);
		}
		
	}
	
	
	@Override
	public void initNewContentScrubber(ArrayList<GPEdition> source) {
		
		// A call made while a build is running returns at once and is dropped.
		if (busy) return;
		busy = true;
		
		// Captured here, so a later resize has no effect until this method runs again.
		containerwidth = this.getWidth();
		
		data.clear();
		data = null;
		// Copies source, so later changes to the caller's list do not alter what is shown.
		data = new ArrayList<GPEdition>(source);
		
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		
		buildNewScrubber();
		
		busy = false;
		
	}
	
	
	/**
	 * Returns the horizontal offset in pixels that centres the fitted cover image, or 0 when the
	 * cover file is missing or its size cannot be read; a 600 px cover slot with a 480 px fitted
	 * image gives (600 - 480) / 2 = 60.
	 */
	protected double calculateImageLeftMargin(double cover_height, double cover_width_land, double cover_width_port, GPEdition ed) {
		
		double left_margin_value = 0;
		
		if (FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), Build13Helper.getFileNameFromOrientation(ed), true)) {
			
			SimpleImageInfo info = GPDocument.getImageSize(ed._getIssueFolder() + "/", Build13Helper.getFileNameFromOrientation(ed), true);
			
			if (info!=null) {
			
				CGSize calculatedImageSize; 
				
				if (Build13Helper.isLandscapeImageFromEdition(ed)) {
					calculatedImageSize = GraphicsHelper.calculateImageSizeToFillSpace(info.getWidth(), info.getHeight(), cover_width_land, cover_height);
				}
				else {
					calculatedImageSize = GraphicsHelper.calculateImageSizeToFillSpace(info.getWidth(), info.getHeight(), cover_width_port, cover_height);
				}
				
				
				if (Build13Helper.isLandscapeImageFromEdition(ed)) {
					left_margin_value = (cover_width_land - calculatedImageSize.getWidth()) / 2.0;
				}
				else {
					left_margin_value = (cover_width_port - calculatedImageSize.getWidth()) / 2.0;
				}
				
			}	
		}
		
		return left_margin_value;
	}
	
	
	/**
	 * Scrubber object to attach to JavaScript.
	 */
	public class JavaScriptInterface {
		
		Context mContext;
		
		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** When clicked, jump to the selected issue */
		@JavascriptInterface
		public void scrubberClicked(final int id) {
			
			// Methods marked @JavascriptInterface run on a WebView thread, so the jump is posted
			// to the UI thread.
			NewBaseStoreViewController.self.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							Build13MessageHelper.sendJumpToIssueByID(id);
						}
					}
			);
			
		}
		
		
	}


	/* (non-Javadoc)
	 * @see com.velsanor.IIssueViewer#moveScrubberToIssue(com.sellanix.gp.GPEdition)
	 */
	@Override
	public void moveScrubberToIssue(GPEdition ed) {
		
		// int accumulator: += casts each sum back to int, so heights of 500.7 give 500, then (int)
		// 1000.7 = 1000.
		int posn = 0;
		
		if (data != null) {
		
			for (GPEdition item : data) {

				// Matches by issueID; if no edition matches, scrollpos keeps its previous value.
				if (item.issueID == ed.issueID) {
					scrollpos = posn;
					break;
				}

				if (Build13Helper.isLandscapeImageFromEdition(item)) posn += item_height_land;
				else posn += item_height_port;
			}
		}
		else {
			// With no list, the offset is left unchanged and only a debug line is logged.
			Helper.oppLog(Log.DEBUG, "VerticalIssueViewer : moveScrubberToIssue", "cancelled : no data");
		}
		
	}
}
