/*
 * Static helpers for edition covers: they pick a cover file by the edition's orientation value,
 * turn a height into a width with fixed ratios, read the device orientation and fill an HTML
 * gallery entry. buildScrubberHTML chooses both its template and its cover file from the same
 * orientation test.
 */
package com.velsanor;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPEdition;

public class Build13Helper
{
	/**
	 * Orientation 2 maps to frontL.jpg. Any other value, or a null edition, maps to frontP.jpg;
	 * each name is passed through GPEdition.getValidCoverExtension.
	 */
	public static String getFileNameFromOrientation(GPEdition ed)
	{
		String retVal = "";

		if(ed==null)
		{
			return GPEdition.getValidCoverExtension("frontP.jpg");
		}
		if(ed.orientation==2)
		{
			retVal = GPEdition.getValidCoverExtension("frontL.jpg");
		}
		else
		{
			retVal = GPEdition.getValidCoverExtension("frontP.jpg");
		}

		return retVal;
	}

	
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
	    // Before API level 16 only removeGlobalOnLayoutListener exists; newer levels use the
	    // renamed method.
	    if (Build.VERSION.SDK_INT < 16) {
	        v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	    } else {
	        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	    }
	}
	
	public static boolean isLandscape()
	{
		boolean landscape_started = false;
		
		Configuration cfg = BaseGPApplication.baseGPApplication.getResources().getConfiguration();
		
		if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
			landscape_started = true;
		
		return landscape_started;
	}
	
	public static boolean isLandscapeImageFromEdition(GPEdition ed)
	{
		return (ed.orientation==2);
	}
	
	public static double imageRatioLandscapeImage()
	{
		return 1.3307985067367554;
	}
	
	public static double imageRatioPortraitImage()
	{
		return 0.7485029697418213;
	}
	
	/**
	 * For example, a maximum height of 300 gives about 399.2 here and about 224.6 in the portrait
	 * version.
	 */
	public static double imageWidthFromMaxHeightLandscape(double maxHeight)
	{
		return imageRatioLandscapeImage() * maxHeight;
	}

	public static double imageWidthFromMaxHeightPortrait(double maxHeight)
	{
		return imageRatioPortraitImage() * maxHeight;
	}

	
	/**
	 * ed must be non-null. String.replace swaps every occurrence of each placeholder, and the
	 * image path joins the issue folder with the cover name from getFileNameFromOrientation.
	 */
	protected static String buildScrubberHTML(GPEdition ed)
	{
		String htmlText = "";
		
		if(isLandscapeImageFromEdition(ed))
		{
			htmlText = BaseGPApplication.readTextFromResource(R.raw.build13_land_gallery_entry);
		}
		else
		{
			htmlText = BaseGPApplication.readTextFromResource(R.raw.build13_port_gallery_entry);
		}
		
		htmlText = htmlText.replace("_ITEMIMAGE_", ed._getIssueFolder() + "/" + Build13Helper.getFileNameFromOrientation(ed));
		htmlText = htmlText.replace("_ITEMTEXT_", ed.name);
		htmlText = htmlText.replace("_ISSUE_ID_", ""+ed.issueID);
		
		return htmlText;
	}

}
