package com.velsanor;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;

/**
 * WebView that shows one edition's front cover, sized to fit inside the view while keeping the
 * image's aspect ratio.
 */
public class IssueCoverView extends WebView {

	/**
	 * Set after the first buildHTMLString call. While it is true, the rendered-size message is not
	 * sent again.
	 */
	public boolean resizeCalled = false;
	
	public IssueCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IssueCoverView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public IssueCoverView(Context context) {
		super(context);
	}
	
	/**
	 * prompt the webkit to re-render the latest edition front page
	 */
	public void renderLatestImage(GPEdition edition) {
		
		String html;
		// Placeholder images load from app drawables through this base URL. It is replaced by the
		// issue folder when the edition has its own cover.
		String baseurl = "file:///android_res/drawable/";
		
		boolean isHardcodedImage = false;
		
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.setScrollbarFadingEnabled(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		
		double image_aspect = 0;
		
		// do we have a valid image?
		if (FileUtilities.fileExistsAndIsNotZeroBytes(edition._getIssueFolder(), Build13Helper.getFileNameFromOrientation(edition), true)) {
			
			SimpleImageInfo info = GPDocument.getImageSize(edition._getIssueFolder() + "/", Build13Helper.getFileNameFromOrientation(edition), true);
			image_aspect = (double) info.getWidth() / (double) info.getHeight();
		}
		else {
			isHardcodedImage = true;
			
			BitmapFactory.Options opts = null;
			
			// check the type of image to render
			if (Build13Helper.getFileNameFromOrientation(edition).contains("frontL") ) {
				opts = GraphicsHelper.getResourceOptionsImageSize(R.drawable.nocoverl);
			}
			else {
				opts = GraphicsHelper.getResourceOptionsImageSize(R.drawable.nocover);
			}
			
			// Casting before dividing keeps the fraction: 600x800 gives 0.75, not 0.
			image_aspect = (double) opts.outWidth  / (double) opts.outHeight;
		}
		
		// select correct data loading method to suit HD file, or hard coded file
		
		if (isHardcodedImage==false) {
			// The trailing slash lets the bare file name in the page resolve inside the issue
			// folder.
			baseurl =  "file:///" + edition._getIssueFolder() + "/";
			
			if (Build13Helper.getFileNameFromOrientation(edition).contains("frontL") ) {
				html = buildHTMLString(Build13Helper.getFileNameFromOrientation(edition),true,image_aspect,edition.getIssueID());
			}
			else {
				html = buildHTMLString(Build13Helper.getFileNameFromOrientation(edition),false,image_aspect,edition.getIssueID());
			}
		}
		else {
			
			// base folder stays on the Android resources; pick the placeholder to suit the orientation
			
			if (Build13Helper.getFileNameFromOrientation(edition).contains("frontL") ) {
				html = buildHTMLString("nocoverl.png",true,image_aspect,edition.getIssueID());
			}
			else {
				html = buildHTMLString("nocover.png",true,image_aspect,edition.getIssueID());
			}
		}
			
		// Transparent, so the parent shows around a cover narrower or shorter than the view.
		this.setBackgroundColor(0x00000000);
		// Passing false clears only the in-memory cache; disk cache files are kept.
		this.clearCache(false);
		this.loadDataWithBaseURL(baseurl, html, "text/html", "UTF-8", null);
		
		return;
		
	}
	
	
	/**
	 * Add settings into page data for this reader
	 * @return the page HTML with the image name, size and padding filled in
	 */
	protected String buildHTMLString(String filel, boolean isLandscapeImage, double image_aspect, int issueid) {
		
		double html_imagewidth = 0;
		double html_imageheight = 0;
		
		double viewr_aspect;
		
		// Pixel sizes; both are 0 before the view has been laid out.
		double csview_width  = getWidth();
		double csview_height = getHeight();
		
		viewr_aspect = image_aspect;
		
		// landscape images fit the full width of the view, limited by its height
		if (isLandscapeImage == true) {

			// Fit by width, then by height if too tall. A 1000x800 view with aspect 1.5 gives
			// 1000x666.
			html_imagewidth  = csview_width;
			html_imageheight = html_imagewidth / viewr_aspect;
			
			if (html_imageheight>csview_height) {
				html_imageheight = csview_height;
				html_imagewidth = html_imageheight * viewr_aspect;
			}
		}
		else {
			// Fit by height first. A 1000x800 view with aspect 0.75 gives 600x800; width is only
			// clamped when the image is wider than the view.
			html_imageheight = csview_height;
			html_imagewidth  = html_imageheight * viewr_aspect;	
			
			if (html_imagewidth > csview_width) {
				html_imagewidth = csview_width;
				html_imageheight = html_imagewidth / viewr_aspect;
			}
		}
		
		final double padding_left = 0;
		final double padding_top  = 0;
		
		// insert the correct padding data in to the HTML page
		String htmltext = String.valueOf(BaseGPApplication.html_single_page).replace("_LEFTIMAGE_", filel );
		
		// Dividing by density turns pixels into CSS pixels: 720 px at density 2.0 gives 360.
		htmltext = htmltext.replace("_IMAGEWIDTH_", "" + (int)(html_imagewidth / this.getResources().getDisplayMetrics().density));
		htmltext = htmltext.replace("_IMAGEHEIGHT_", "" + (int)(html_imageheight / this.getResources().getDisplayMetrics().density));
		htmltext = htmltext.replace("_LEFTPAD_", "" + (int)(padding_left));
		htmltext = htmltext.replace("_TOPPAD_", "" + (int)(padding_top));
		
		if (resizeCalled == false) {
			// The sizes sent here are still in pixels, not CSS pixels.
			Build13MessageHelper.sendMessageFrontCoverRenderedWithSize(html_imagewidth, html_imageheight, issueid);
		}
		resizeCalled = true;
		
		return htmltext;
	}
	
	
	
}
