/*
 * Decides whether an issue counts as purchased. It first matches the lowercased issue name,
 * ignoring case, against the owned SKUs. Failing that, it checks whether any owned subscription
 * ends on or after the issue's start date.
 */
package cyvaren.iconpublishing.motocourse;

import Helpers.Helper;

import android.app.Activity;
import android.util.Log;

import com.billing.SKUSub;
import com.billing.google.GooglePurchaseModule;
import com.sellanix.Constants;

import java.util.Date;

public class IconPurchaseModule extends GooglePurchaseModule {

	public IconPurchaseModule(Activity act) {
		super(act);
	}
	
	@Override
	public Boolean isItemPurchased(String itemName, String startDate) {
		String item_id = itemName.toLowerCase();
		
		if (mOwnedSkus != null) {
			for (String sku : mOwnedSkus) {
				if (sku.equalsIgnoreCase(item_id)) {
					return Constants.YES;
				}
			}
		}
		
		// Let's check for subscriptions
		if ((mOwnedSubs != null) && (mOwnedSubs.size()>0)) {
			Date issueStartDate = new Date(startDate);
			long issueStart = issueStartDate.getTime();//issue start day.
			// The end date is used only in the log line below; the decision compares the issue
			// start alone.
			long issueEnd = calculateIssueEndDate(issueStartDate);
			Helper.oppLog(Log.DEBUG, TAG, "isItemPurchased: IssueID=" + itemName + ", Starts: " + getDateAsString(issueStart) + ", Ends:" + getDateAsString(issueEnd));
			for (SKUSub walkSub : mOwnedSubs) {
				// A subscription's start time is only logged, so a subscription whose end is on or
				// after the issue start covers that issue even if the issue came out before the
				// subscription began.
				if (issueStart <= walkSub.mEndTime) {
					Helper.oppLog(Log.DEBUG, TAG, "isItemPurchased: Overlaps=" + walkSub.mSKU + ", Starts: " + getDateAsString(walkSub.mStartTime) + ", Ends:" + getDateAsString(walkSub.mEndTime));
					return Constants.YES;
				}
			}
		}

		return Constants.NO;
	}
}
