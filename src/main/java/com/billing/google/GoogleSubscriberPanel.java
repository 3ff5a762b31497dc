/*
 * Shows a title-less subscription dialog with Done, monthly, yearly and restore buttons, and hides
 * either pay button whose subscription ID is null. The pay and restore buttons pass their work to
 * BaseGPApplication.purchaseModule. Nothing in this class calls restoreBegins, restoreEnds or
 * purchaseEnds; they let the purchase flow lock the buttons during a restore, report the outcome
 * in an alert and close the panel.
 */
package com.billing.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;

public class GoogleSubscriberPanel extends Dialog 
{
	/**
	 * Alerts are built on this activity rather than on the dialog, so an alert stays on screen
	 * after the panel is dismissed.
	 */
	public Activity parentActivity = null;

	public Button doneButton = null;
	public Button payAnnuallyButton= null;
	public Button payMonthlyButton = null;
	public Button restorePurchasesButton = null;

	/**
	 * A null ID removes the matching pay button from the layout (GONE) in the constructor.
	 */
	public String monthlySubsID = null;
	public String yearlySubsID = null;
	
	public GoogleSubscriberPanel(Activity context, String mSubsID, String ySubsID) 
	{
		super(context);

		parentActivity = context;

		monthlySubsID = mSubsID;
		yearlySubsID = ySubsID;

		// This has to come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  

		setContentView(R.layout.google_subscription_panel);

		doneButton = (Button)findViewById(R.id.google_done);
		payAnnuallyButton = (Button)findViewById(R.id.google_annually_btn);
		payMonthlyButton = (Button)findViewById(R.id.google_monthly_btn);
		restorePurchasesButton = (Button)findViewById(R.id.google_restore_purchases_btn);
		
		if(monthlySubsID == null)
			payMonthlyButton.setVisibility(View.GONE);
		
		if(yearlySubsID == null)
			payAnnuallyButton.setVisibility(View.GONE);

		WireButtons();
	};
	
	
	public void showAlert(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(title);
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
				public void onClick(DialogInterface dialog, int id) 
				{
						dialog.cancel();
				}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Disables every shown action except Done while a restore runs; restoreEnds re-enables the
	 * same set. Only visible buttons are touched, so a pay button hidden for a null ID stays as it
	 * was.
	 */
	public void restoreBegins()
	{
		if(payMonthlyButton.getVisibility() == View.VISIBLE)
			payMonthlyButton.setEnabled(false);
		
		if(payAnnuallyButton.getVisibility() == View.VISIBLE)
			payAnnuallyButton.setEnabled(false);
		
		restorePurchasesButton.setEnabled(false);
	}
	
	public void restoreEnds(long numRestored)
	{
		if(payMonthlyButton.getVisibility() == View.VISIBLE)
			payMonthlyButton.setEnabled(true);
		
		if(payAnnuallyButton.getVisibility() == View.VISIBLE)
			payAnnuallyButton.setEnabled(true);
		
		restorePurchasesButton.setEnabled(true);
		
		String msg = "";
		
		if(numRestored > 0)
		{
			msg = "Your subscriptions have been restored. Issues included in your subscription are now available for download in the store tab.";
		}
		else
			msg = "There were no subscriptions available to restore.";
		
		showAlert("Subscriptions", msg);
		
		// When nothing was restored the panel stays open so the user can still pay. With one or
		// more restored it closes behind the alert.
		if(numRestored > 0)
			this.dismiss();
	}
	
	/**
	 * purchasedSKU is not read: every call shows the same success text and closes the panel.
	 */
	public void purchaseEnds(String purchasedSKU)
	{
		String msg = BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TEXT;
		showAlert(BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TITLE, msg);
		
		this.dismiss();
	}
	
	public void WireButtons()
	{
		doneButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				GoogleSubscriberPanel.this.dismiss();
			}
		});

		payAnnuallyButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				BaseGPApplication.purchaseModule.purchaseItem(yearlySubsID);
			}
		});
		
		payMonthlyButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				BaseGPApplication.purchaseModule.purchaseItem(monthlySubsID);
			}
		});
		
		restorePurchasesButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				BaseGPApplication.purchaseModule.restorePreviousPurchases();
			}
		});
	}
}
