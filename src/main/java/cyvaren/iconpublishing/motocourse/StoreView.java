/*
 * Store screen that keeps a static reference to its latest instance and sets the buy button text.
 * Issues in download state 3 hide the button. Other issues show the purchase module's price, with
 * a "BUY - " prefix on screens that are not small or normal, and the text is sized by screen size
 * class.
 */
package cyvaren.iconpublishing.motocourse;

import Helpers.Helper;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velsanor.NewBaseStoreViewController;
import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPEdition;

public class StoreView extends NewBaseStoreViewController {
	/**
	 * Holds the most recently created StoreView. It is null before the first onCreate and
	 * after that StoreView is destroyed.
	 */
	public static Context context = null;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;		
	}	
	
	@Override
	protected void onDestroy()
	{
		// Clears the reference only when it still points at this instance, so destroying an older
		// StoreView after a newer one was created keeps the newer one reachable.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void setPriceText(GPEdition issue) {
		super.setPriceText(issue);
		if (issue.getDownloadState() == 3) {
			hideBuy();
		} else {
			// Small and normal screens show the bare price; in both branches a missing price falls
			// back to "BUY".
			if (Helper.getSizeName().equalsIgnoreCase("small") ||
				Helper.getSizeName().equalsIgnoreCase("normal")) {
				String price = BaseGPApplication.purchaseModule.getItemPrice(issue.productID);
				if (price != null) {
					setTextBuyButton(price);
				} else {
					setTextBuyButton("BUY");
				}				
			} else {
				String price = BaseGPApplication.purchaseModule.getItemPrice(issue.productID);
				if (price != null) {
					setTextBuyButton("BUY - " + price);
				} else {
					setTextBuyButton("BUY");
				}				
			}
			setButtonTextSize(buyButtonLeftText);
			setButtonTextSize(buyButtonText);			
		}
	}
	
	/**
	 * Uses size 10 for small and normal, 14 for large and 16 for xlarge; any other size name keeps
	 * the current size, and the text is limited to one line in every case.
	 */
	protected void setButtonTextSize(TextView btn) {
		if (Helper.getSizeName().equalsIgnoreCase("small")) {
			btn.setTextSize(10);		
		}
		else if (Helper.getSizeName().equalsIgnoreCase("normal")) {
			btn.setTextSize(10);		
		}
		else if (Helper.getSizeName().equalsIgnoreCase("large")) {
			btn.setTextSize(14);		
		}
		else if (Helper.getSizeName().equalsIgnoreCase("xlarge")) {
			btn.setTextSize(16);		
		}
		btn.setMaxLines(1);		
	}
}
