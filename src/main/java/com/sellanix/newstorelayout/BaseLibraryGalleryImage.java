/*
 * Sizes and fills one library cover tile. showCover derives a tile width from the screen width and
 * a phone or tablet scale factor for the current orientation, then derives the cover height from
 * the chosen image's aspect ratio. It resizes the progress strip, name label, background and
 * button strip, and centres the cover WebView at either the real cover size or a 200 by 300 blank
 * size. The cover is drawn by loading generated HTML into the WebView, with a base URL pointing at
 * bundled drawables or at the issue folder. The blankLoaded and coverLoaded flags it sets let a
 * later call skip reloading what is already shown.
 */
package com.sellanix.newstorelayout;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.GalleryImage;

public class BaseLibraryGalleryImage extends GalleryImage {

	public BaseLibraryGalleryImage(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@Override
	public void setGalleryLayout(){

		// Inflated with a null root, so this call does not attach the layout to any view.
		galleryLayout = (LinearLayout) View.inflate(getContext(), R.layout.library_gallery_image, null);
	 
	}
	
	@Override
	protected void SetTextColour(){
		
		if (imageName != null)
		  imageName.setTextColor(BaseGPApplication.LIBRARY_TEXT_COLOUR);	
	}

	@Override
	protected void showCover(Boolean showBlank) {
		
		// For the library we want to show the front cover and container
	
		// don't keep loading cover if already loaded.
		if ((showBlank==true && blankLoaded==true) || (showBlank==false && coverLoaded==true)) return;
		
		// check if we dont have content
		if (content.ed == null) {
			// A tile with no edition is hidden instead of sized.
			setVisibility(INVISIBLE);
			return;
		}
		
		// The width divisor is one of four factors: phone or tablet, landscape or portrait; for
		// example a 1200 pixel wide screen with a factor of 4 gives iwidth 300.
		int orientation = BaseGPApplication.getRealOrientation();
		
		if (BaseGPApplication.IS_PHONE_VERSION) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			    iwidth = (int) ((double) BaseGPApplication.getScreenWidth()	/ BaseGPApplication.LANDSCAPE_STANDARD_PHONE_SCALE_FACTOR);
			} else {
				iwidth = (int) ((double) BaseGPApplication.getScreenWidth()	/ BaseGPApplication.PORTRAIT_STANDARD_PHONE_SCALE_FACTOR);
			}
			
		} else {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				iwidth = (int) ((double) BaseGPApplication.getScreenWidth()	/ BaseGPApplication.LANDSCAPE_STANDARD_SCALE_FACTOR);
			} else {
				iwidth = (int) ((double) BaseGPApplication.getScreenWidth()	/ BaseGPApplication.PORTRAIT_STANDARD_SCALE_FACTOR);
			}

		}

		double iheight = 0.0;
		double portrait_screen_width_default = BasePageViewController.PAGEWIDTH_PORTRAIT;
		double portrait_screen_height_default = BasePageViewController.PAGEHEIGHT_PORTRAIT;
		
		SimpleImageInfo size = null;

		double scale_amount;
		
		// The two special product IDs take their size from a bundled drawable, which is decoded
		// only to read its dimensions and is then recycled.
		if (content.productID.equalsIgnoreCase("subscribebutton")) {
			Bitmap subbmp= BitmapFactory.decodeResource(BaseGPApplication.context.getResources(), R.drawable.subscribecover);
			scale_amount = iwidth / subbmp.getWidth();
			iheight = subbmp.getHeight() * scale_amount;
			portrait_screen_width_default = subbmp.getWidth();
			portrait_screen_height_default = subbmp.getHeight();
			subbmp.recycle();
			
		} else if (content.productID.equalsIgnoreCase("scrapbookcover")) {
			Bitmap subbmp= BitmapFactory.decodeResource(BaseGPApplication.context.getResources(), R.drawable.scrapbookcover);
			scale_amount = iwidth / subbmp.getWidth();
			iheight = subbmp.getHeight() * scale_amount;
			portrait_screen_width_default = subbmp.getWidth();
			portrait_screen_height_default = subbmp.getHeight();
			subbmp.recycle();
			
		} else if (content.ed != null && FileUtilities.fileExistsAndIsNotZeroBytes(
				content.ed._getIssueFolder(), content.filename, true)) {
			// get real front cover
			size = GPDocument.getImageSize(content.ed
					._getIssueFolder() + "/", content.filename);
			// If the image size cannot be read, iheight stays 0.0 and the cover is later laid out
			// with zero height.
			if (size != null) {
				scale_amount = iwidth / size.getWidth();
				iheight = size.getHeight() * scale_amount;
			}
		} else {
			// file is not downloaded so show the blank
			showBlank = true;
		}
		
		// Default base URL is the app's drawable resources, so bundled names such as nocover.png
		// resolve there; only the downloaded-cover branch switches it to the issue folder.
		String filename = "file:///android_res/drawable/";

		if (size != null) {
			portrait_screen_width_default = size.getWidth();
			portrait_screen_height_default = size.getHeight();
		}
				
		double portrait_scale_amount = iwidth / portrait_screen_width_default;
		
		double portrait_height = portrait_screen_height_default * portrait_scale_amount;
		
		progressBack.getLayoutParams().width = (int) iwidth;
		if (imageName != null)
		   imageName.getLayoutParams().width = (int) iwidth;
		
		// Background height is fixed at 1.31 times the width, whatever the cover's own ratio;
		// iwidth 300 gives 393.
		LinearLayout.LayoutParams wd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((int) iwidth * 1.31));
		galleryback.setLayoutParams(wd);
	
		
		LinearLayout bb = (LinearLayout) findViewById(R.id.buttons_back);
		bb.getLayoutParams().width = (int) iwidth;

		// blank cover keeps a 200 x 300 aspect ratio
		double blankScale = iwidth / 200.0;
		// For iwidth 300 the scale is 1.5, giving a 300 by 450 blank.
		double blankHeight = 300.0 * blankScale;
		double blankWidth = iwidth;
		
		// showBlank may have been forced true above when the cover file is missing or zero bytes.
		if (showBlank) {
			RelativeLayout.LayoutParams wd2 = new RelativeLayout.LayoutParams((int) blankWidth, (int) blankHeight);
			wd2.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageWebView.setLayoutParams(wd2);
		} else {
			RelativeLayout.LayoutParams wd3 = new RelativeLayout.LayoutParams((int) iwidth, (int) iheight);
			wd3.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageWebView.setLayoutParams(wd3);
		}

		imageWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		imageWebView.setScrollbarFadingEnabled(true);
		imageWebView.setVerticalScrollBarEnabled(false);
		imageWebView.setHorizontalScrollBarEnabled(false);

		String data;
	
		if (content.productID.equalsIgnoreCase("subscribebutton")) {					
			data = buildHTMLString("subscribecover.png", (int) iwidth, (int) iheight);
			this.blankLoaded = false;
			this.coverLoaded = false;
		} else if (content.productID.equalsIgnoreCase("scrapbookcover")) {
			data = buildHTMLString("scrapbookcover.png", (int) iwidth, (int) iheight);
			this.blankLoaded = false;
			this.coverLoaded = false;			
		} else if (IsDummy) {
			// A dummy tile shows nocover.png at half width and counts as blank-loaded, so a later
			// blank request is skipped.
			data = buildHTMLString("nocover.png", (int) iwidth/2, (int) iheight);
			this.blankLoaded = true;
			this.coverLoaded = false;
		} else {
			if (!showBlank) {
				
				// Landscape covers are pinned to the bottom of the tile; params is the object set
				// above at full cover size, so only the rule is added.
				if (content.filename.equalsIgnoreCase("frontL.jpg")) {
					RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)imageWebView.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
			
				data = buildHTMLString(content.filename, (int) iwidth, (int) iheight);
				// The cover's relative file name in the HTML now resolves against the downloaded
				// issue folder.
				filename = "file:///" + content.ed._getIssueFolder() + "/";
				Helper.oppLog(3, TAG, filename + content.filename);
				this.blankLoaded = false;
				this.coverLoaded = true;
			}
			else {
				data = buildHTMLString("nocover.png", (int) blankWidth, (int) blankHeight);
				this.blankLoaded = true;
				this.coverLoaded = false;
			}
		}
		
		imageWebView.loadDataWithBaseURL(filename, data, "text/html", "UTF-8", null);

		imageWebView.setBackgroundColor(Color.TRANSPARENT);

		
		double buttonwidth = iwidth / 2.1;

		// -1.0 means no configured factor, leaving width over 2.1; iwidth 300 then gives about
		// 142.9.
		if (BaseGPApplication.BUTTON_SCALE_FACTOR != -1.0) {
			buttonwidth = iwidth / BaseGPApplication.BUTTON_SCALE_FACTOR;
		}

		// Button height keeps the configured BUTTON_HEIGHT to BUTTON_WIDTH ratio, applied to all
		// six buttons below.
		scale_amount = BaseGPApplication.BUTTON_HEIGHT / BaseGPApplication.BUTTON_WIDTH;

		double buttonheight = buttonwidth * scale_amount;

		setButtonSize(buttonwidth,buttonheight,downloadButton);
		setButtonSize(buttonwidth,buttonheight,buyButton);
		setButtonSize(buttonwidth,buttonheight,viewButton);
		setButtonSize(buttonwidth,buttonheight,deleteButton);
		setButtonSize(buttonwidth,buttonheight,pauseButton);
		setButtonSize(buttonwidth,buttonheight,subscribeButton);
	
	}
	
		
}
