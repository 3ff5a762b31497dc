package cyvaren.iconpublishing.motocourse;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TabHost;

import com.sellanix.BaseGPApplication;
import com.sellanix.banner.BannerView;
import com.sellanix.newstorelayout.BaseLibraryView;
import com.sellanix.subscriptions.SubscriptionDetails;
import com.sellanix.viewcontrollers.BaseInternetView;
import com.sellanix.viewcontrollers.BaseMainMenu;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.util.ArrayList;

/**
 * Main Menu Activity for the Application.
 * It serves as the container for the tabs (Store, Library, Scrapbook and Online).
 */
public class MainMenu extends BaseMainMenu {
	
	/**
	 * Static so showScrapbook can reach it. It stays null until setupTabs runs.
	 */
	private static TabHost tabHost;
	
	/**
	 * These flags are static, so a recreated activity sees an already running startup task and
	 * does not start another.
	 */
	public static Boolean startupTaskExecuting = false;
	public static Boolean threadCalled = false;
	/**
	 * The most recently created instance, which receives the tabs when the startup task finishes.
	 */
	private static MainMenu currentInstance;
	private class StartUpThreadTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			startupTaskExecuting = true;
		};
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Ensure Data Load
			if ((!threadCalled) && (BaseGPApplication.getLibrary()==null)) {
				BaseGPApplication.getInstance().loadApplicationData();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Tabs and the splash are handled on the UI thread, after loading has finished.
			startupTaskExecuting = false;
			threadCalled = true;
			MainMenu target = currentInstance;
			if (target != null) {
				target.setupTabs();
				target.hideSplash();
			}
		};
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentInstance = this;
		// Reset so this instance's startup task reloads data if the library is missing.
		threadCalled = false;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		// When a task is already running, it calls setupTabs on the most recently created
		// instance, which is this one.
		if (!startupTaskExecuting) {
			StartUpThreadTask stut = new StartUpThreadTask();
			stut.execute(new Void[0]);
		} 
		IconPurchaseModule pm = new IconPurchaseModule(this);
		pm.publishingFrequency = 7;
		
		// We want to create a GP array of all of the subscription offers
		// available. Alter this as appropriate for your subscriptions
		ArrayList<SubscriptionDetails> subs = new ArrayList<SubscriptionDetails>();
		SubscriptionDetails sub2 = new SubscriptionDetails();
		sub2.mProductIdentifier = "MOTOCOURSE_ANNUAL_SUBSCRIPTION";
		sub2.mProductName = "Yearly";
		sub2.mSubDurationType = 1; // 1 is for Yearly
		subs.add(sub2);
		pm.subscriptionDetails = subs;
		
		// Each onCreate replaces the application-wide purchase module.
		BaseGPApplication.purchaseModule = pm;		
	}
	
	@Override
	protected void onDestroy() {
		if (currentInstance == this) {
			currentInstance = null;
		}
		super.onDestroy();
	}
	
	public MainMenu getInstance() {
        return this;
	 }
	
	@Override
	public void showScrapbook() {
		// scrappos is only assigned when the scrapbook is enabled, and tabHost only after
		// setupTabs.
		tabHost.setCurrentTab(scrappos);		
		super.showScrapbook();
	}

	@Override
	public void setupTabs() { 
		/** TabHost will have Tabs */
        Resources res = getResources(); // Resource object to get Drawables
        tabHost = getTabHost();

        // Positions follow the order tabs are added. With the scrapbook disabled, Online is at 2
        // instead of 3.
        int counter = 0;
        
		/** Setting up the first Tab Store */
        Intent intent = new Intent().setClass(this, StoreView.class);
        TabHost.TabSpec spec = tabHost.newTabSpec("Store").setIndicator("Store", res.getDrawable(R.drawable.store)).setContent(intent);
        tabHost.addTab(spec);
        storepos = counter;counter++;

        /** Setting up the second Tab Library */
        intent = new Intent().setClass(this, BaseLibraryView.class);
		spec = tabHost.newTabSpec("Library").setIndicator("My Library", getResources().getDrawable(R.drawable.library)).setContent(intent);
        tabHost.addTab(spec);	
        libpos = counter; counter++;

        if (BaseGPApplication.SCRAPBOOK_ENABLED) {
 		   // Setup the third Tab. (Scrapbook)
 	        intent = new Intent().setClass(this, BaseScrapBookViewController.class);
 			spec = tabHost.newTabSpec("Scrapbook").setIndicator("Scrapbook",res.getDrawable(R.drawable.scrapbook)).setContent(intent);		
 			tabHost.addTab(spec);
 			scrappos = counter; counter++;
 		}
        
		/** Setting up the last Tab Internet */
        intent = new Intent().setClass(this, BaseInternetView.class);
        spec = tabHost.newTabSpec("Internet").setIndicator("Online", res.getDrawable(R.drawable.online)).setContent(intent);
        tabHost.addTab(spec);
        internetpos = counter;
       
		tabHost.setCurrentTab(storepos);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// These IDs must match the tags passed to newTabSpec.
				if (tabId.equals("Scrapbook")) {
					Intent i = new Intent(BaseScrapBookViewController.MSG_TYPE).putExtra("msg_type",
							5);
					BaseGPApplication.getAppContext().sendBroadcast(i);
				} else if (tabId.equals("Store")) {
					Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type",
							3);
					BaseGPApplication.getAppContext().sendBroadcast(i);
				} else if (tabId.equals("Library")) {
					Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type",
							3);
					BaseGPApplication.getAppContext().sendBroadcast(i);
				}
				// Runs on every tab change, whichever tab is selected.
				BannerView.stopAnimating();
			}

		});	
	}

}
