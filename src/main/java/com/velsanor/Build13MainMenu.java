/*
 * Main tab screen. A background AsyncTask loads application data, and then, on the UI thread, the
 * code builds the store, library, scrapbook and internet tabs, wires the custom tab bar views and
 * selects the store tab. tabHost, savedTab and the startup flags are static and shared across
 * instances. Each tab switch records its index in savedTab, dims every tab bar view but the chosen
 * one and broadcasts a store refresh. On a configuration change the layout is reloaded, and after
 * a short delay the tabs are rebuilt and the saved tab is reselected.
 */
package com.velsanor;

import Helpers.Helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.banner.BannerView;
import com.sellanix.newstorelayout.BaseLibraryView;
import com.sellanix.viewcontrollers.BaseInternetView;
import com.sellanix.viewcontrollers.BaseMainMenu;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;

public class Build13MainMenu extends BaseMainMenu {

	protected TabSpec librarySpec;
	protected TabSpec internetSpec;
	protected TabSpec scrapbookSpec;
	protected TabSpec storeSpec;


	protected String tab_label_internet = "Internet";
	protected String tab_label_scrapbook = "Scrapbook";
	protected String tab_label_store = "Store";
	protected String tab_label_library = "Library";

	protected static final String TAB_STR_INTERNET = "Internet";
	protected static final String TAB_STR_SCRAPBOOK = "Scrapbook";
	protected static final String TAB_STR_STORE = "Store";
	protected static final String TAB_STR_LIBRARY = "Library";

	public static final float BRIGHT = 1.0f;

	public static final float DIM = .5f;

	protected static TabHost tabHost;

	/**
	 * True from onPreExecute until onPostExecute or onDestroy; onCreate reads it so a second
	 * startup task is not started.
	 */
	public static Boolean startupTaskExecuting = false;

	/**
	 * Reset in onCreate and set when a startup task finishes; while it is false, a null library
	 * triggers a data load.
	 */
	public static Boolean threadCalled = false;
	
	protected View internet_tab;
	protected View store_tab;
	protected View scrapbook_tab;
	protected View library_tab;

	/**
	 * Starts at -1 before any tab has been shown in the process.
	 */
	public static int savedTab = -1;

	private StartUpThreadTask startupTask;


	private class StartUpThreadTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute() 
		{
			startupTaskExecuting = true;
		}

		/**
		 * Runs off the UI thread. Data is loaded only when no startup pass has finished since the
		 * last onCreate and no library exists yet.
		 */
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			if( threadCalled == false && BaseGPApplication.getLibrary() == null )
				BaseGPApplication.getInstance().loadApplicationData();
			return null;
		}


		/**
		 * Runs on the UI thread, where startUpTasks can work with views.
		 */
		@Override
		protected void onPostExecute(Void result) 
		{
			threadCalled = true;
			startupTaskExecuting = false;
			startUpTasks();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Helper.oppLog(Log.DEBUG, "Lifecycle:Build13MainMenu:onRestart",
				"Build13MainMenu:onRestart");

	}

	@Override
	protected void onResume() {
		super.onResume();

		Helper.oppLog(Log.DEBUG, "Lifecycle:Build13MainMenu:onResume",
				"Build13MainMenu:onResume");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(startupTask != null)
		{
			// A cancelled AsyncTask skips onPostExecute, so the flag is cleared here; otherwise
			// the next onCreate would never start a task.
			startupTask.cancel(false);
			startupTask = null;
			startupTaskExecuting = false;
		}

		Helper.oppLog(Log.DEBUG, "Lifecycle:Build13MainMenu:onDestroy",
				"Build13MainMenu:onDestroy");

	}

	@Override
	protected void onPause() {
		super.onPause();

		Helper.oppLog(Log.DEBUG, "Lifecycle:Build13MainMenu:onPause",
				"Build13MainMenu:onPause");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared so that a new instance reloads data if the library is still null.
		threadCalled = false;

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Skips a second task while one is still pending. A task from a destroyed instance is
		// cancelled in onDestroy, so this instance starts its own and builds its own tabs.
		if(!startupTaskExecuting)
		{
			StartUpThreadTask t = new StartUpThreadTask();
			startupTask = t;
			t.execute();
		}

		Helper.oppLog(Log.DEBUG, "Lifecycle:Build13MainMenu:onCreate",
				"Build13MainMenu:onCreate");

	}

	protected void startUpTasks()
	{

		// setupTabs ends by selecting the store tab, so the splash is hidden only after a tab is
		// showing.
		setupTabs();

		hideSplash();
	};

	@Override
	protected void setupSearchDialog() {
		// The button starts hidden; its click handler is attached anyway so it works once
		// showSearchButton makes it visible.
		hideSearchButton();

		ImageView i = getSearchButton();
		if(i!=null)
		{
			i.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0)
				{
					showSearchDialog();
				}
			});
		}
	}

	@Override
	protected void showSearchButton() {
		ImageView i = getSearchButton();

		if(i!=null) {

			// The button is visible only when a current publication exists and is flagged
			// searcheable; otherwise it is hidden.
			if(BaseGPApplication.getLibrary().currentPub!=null)
			{
				if(BaseGPApplication.getLibrary().currentPub.searcheable)
					i.setVisibility(View.VISIBLE);
				else
					hideSearchButton();
			}
			else
				hideSearchButton();

		}
	}

	protected ImageView getSearchButton() {
		return ((ImageView) findViewById(R.id.searchbutton));
	}

	@Override
	protected void hideSearchButton() {
		ImageView i = getSearchButton();
		if(i!=null)
			i.setVisibility(View.INVISIBLE);
	}

	public void setUpAbout()
	{
		ImageView s = getAboutButton();

		if(s!=null)
		{
			if(BaseGPApplication.SHOW_ABOUT_BUTTON_IN_MAINMENU)
				s.setVisibility(View.VISIBLE);
			else
				s.setVisibility(View.INVISIBLE);

			s.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					showAbout();
				}
			});
		}
	}
	protected ImageView getAboutButton() {
		return ((ImageView) findViewById(R.id.aboutbtn));
	}	

	@Override
	protected void showSearchButtonIfStore(String id)
	{
		// The tab id is matched without regard to case, and the flag must also be set; every other
		// tab hides the button.
		if(id.equalsIgnoreCase(TAB_STR_STORE) && BaseGPApplication.SHOW_SEARCH_DIALOG_IN_STORE)
		{
			showSearchButton();
		}
		else
		{
			hideSearchButton();
		}
	}


	protected void setContentView()
	{
		setContentView(R.layout.b13_main_menu_layout);
	}

	@Override
	public void showScrapbook() {
		tabHost.setCurrentTab(scrappos);

		super.showScrapbook();
	}


	/**
	 * Text already in the layout overrides the default and is returned, while an empty view is
	 * filled with the default. For example, with an empty store_text the label stays Store and the
	 * view shows Store. A missing view returns the default unchanged.
	 */
	protected  String setTabText(int resource_id, String text)
	{
		TextView tx = ((TextView) findViewById(resource_id));
		if(tx!=null && tx.getText().length()>0)
		{
			text = tx.getText().toString();
		}
		else if(tx!=null)
		{
			tx.setText(text);
		}
		return text;
	}

	@Override
	public void setupTabs()
	{
		// Labels are resolved before the specs are built because each spec uses its label as both
		// tag and indicator.
		tabHost = getTabHost();  // The activity TabHost

		tab_label_store = setTabText(R.id.store_text,tab_label_store);
		tab_label_library = setTabText(R.id.library_text,tab_label_library);
		tab_label_scrapbook = setTabText(R.id.scrapbook_text,tab_label_scrapbook);
		tab_label_internet = setTabText(R.id.online_text,tab_label_internet);

		storeSpec = tabHost.newTabSpec(tab_label_store).setIndicator(tab_label_store, getResources().getDrawable(R.drawable.ic_launcher))
		.setContent(getStoreViewClass());

		// When the scrapbook is disabled this field is not assigned, so on a first call it stays
		// null and addScrapbookTab skips it.
		if(BaseGPApplication.SCRAPBOOK_ENABLED)
		{
			scrapbookSpec = tabHost.newTabSpec(tab_label_scrapbook).setIndicator(tab_label_scrapbook, getResources().getDrawable(R.drawable.ic_launcher))
			.setContent(getScrapbookViewClass());
		}

		librarySpec = tabHost.newTabSpec(tab_label_library).setIndicator(tab_label_library, getResources().getDrawable(R.drawable.ic_launcher))
		.setContent(getLibraryViewClass());

		internetSpec = tabHost.newTabSpec(tab_label_internet).setIndicator(tab_label_internet, getResources().getDrawable(R.drawable.ic_launcher))
		.setContent(getInternetViewClass());

		addTabsToStoreInOrder();

		newTabBarHandler();
	}

	/**
	 * Tabs are added in the order store, library, scrapbook, internet. counter advances only when
	 * a tab is added, so each stored position equals that tab's index in the TabHost. With no
	 * scrapbook spec, store is 0, library 1 and internet 2.
	 */
	protected void addTabsToStoreInOrder()
	{
		int counter = 0;

		if(addStoreTab(counter))
			counter++;

		if(addLibraryTab(counter))
			counter++;

		if(addScrapbookTab(counter))
			counter++;

		if(addInternetTab(counter))
			counter++;
	}

	protected boolean addInternetTab(int count)
	{
		if (internetSpec != null)
		{
			internetpos = count;
			tabHost.addTab(internetSpec);
			return true;
		}
		else
			return false;
	}

	protected boolean addStoreTab(int count)
	{
		if (storeSpec != null)
		{
			storepos = count;
			tabHost.addTab(storeSpec);
			return true;
		}
		else
			return false;
	}

	protected boolean addLibraryTab(int count)
	{
		if (librarySpec != null)
		{
			libpos = count;
			tabHost.addTab(librarySpec);
			return true;
		}
		else
			return false;
	}

	protected boolean addScrapbookTab(int count)
	{
		if(scrapbookSpec != null)
		{
			scrappos = count;
			tabHost.addTab(scrapbookSpec);
			return true;
		}
		else
			return false;
	}


	protected Intent getInternetViewClass()
	{
		return new Intent().setClass(this, BaseInternetView.class);
	}

	protected Intent getStoreViewClass()
	{
		return new Intent().setClass(this, BaseStoreViewController.class);
	}

	protected Intent getScrapbookViewClass()
	{
		return new Intent().setClass(this, BaseScrapBookViewController.class);
	}

	protected Intent getLibraryViewClass()
	{
		return new Intent().setClass(this, BaseLibraryView.class);
	}

	/**
	 * Each listener is attached only when its view exists in the current layout, and scrapbook_tab
	 * is looked up only when the scrapbook is enabled.
	 */
	protected void newTabBarHandler()
	{
		store_tab = findViewById(R.id.store_tab);
		internet_tab = findViewById(R.id.online_tab);

		if(BaseGPApplication.SCRAPBOOK_ENABLED)
			scrapbook_tab = findViewById(R.id.scrapbook_tab);

		library_tab = findViewById(R.id.library_tab);

		if(store_tab != null)
		{
			store_tab.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					showStoreTab();
				}
			});
		}

		if(internet_tab != null) 
		{
			internet_tab.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					showOnlineTab();
				}
			});
		}

		if(scrapbook_tab != null) 
		{
			scrapbook_tab.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					showScrapTab();
				}
			});
		}

		if(library_tab != null) 
		{
			library_tab.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					showLibraryTab();
				}
			});
		}

		// Selecting the store tab also dims the other tab bar views, so it has to come after those
		// fields are looked up.
		showInitialTab();
	}

	protected void showInitialTab()
	{
		showStoreTab();
	}

	/**
	 * t must be non-null. Every tab bar view that was found is set to half opacity, and then t
	 * alone is set back to full.
	 */
	protected void dimTabs(View t)
	{
		if(library_tab != null) 
		{
			library_tab.setAlpha(DIM);
		}

		if(internet_tab != null) 
		{
			internet_tab.setAlpha(DIM);
		}

		if(scrapbook_tab != null) 
		{
			scrapbook_tab.setAlpha(DIM);
		}

		if(store_tab != null) 
		{
			store_tab.setAlpha(DIM);
		}

		t.setAlpha(BRIGHT);
	}


	protected void showStoreTab()
	{
		savedTab = storepos;

		// Every tab switch stops the banner animation before the tab changes.
		BannerView.stopAnimating();

		dimTabs(store_tab);
		setTab(storepos);

		sendStoreRefresh();

		showSearchButtonIfStore(TAB_STR_STORE);
	}

	protected void setTab(int pos)
	{
		savedTab = pos;
		tabHost.setCurrentTab(pos);
	}


	/**
	 * Checks run in the order store, library, internet, scrapbook, so if two positions are equal
	 * the first match wins. If st matches none of them, the host is left on internetpos.
	 */
	protected void restoreTab(int st)
	{
		tabHost.setCurrentTab(internetpos);

		if(st == storepos)
			showStoreTab();
		else if(st == libpos)
			showLibraryTab();
		else if (st == internetpos)
			showOnlineTab();
		else if (st == scrappos)
			showScrapTab();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		onConfigChange();
	}

	/**
	 * setContentView replaces the layout, so tabs and tab bar listeners are built again by
	 * startUpTasks, after a 50 ms delay on a Handler bound to the UI thread.
	 */
	protected void onConfigChange()
	{
		setContentView();

		Helper.oppLog(Log.DEBUG, "Build13MainMenu:onConfigurationChanged",
				"Build13MainMenu:onConfigurationChanged");

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Read before startUpTasks because that call ends in showStoreTab, which
				// overwrites savedTab with storepos.
				int st = savedTab;

				startUpTasks();

				restoreTab(st);
			}
		}, 50L);
	}

	protected void showLibraryTab()
	{
		BannerView.stopAnimating();

		dimTabs(library_tab);
		setTab(libpos);
		sendStoreRefresh();

		library_tab.setAlpha(BRIGHT);
	}

	protected void showOnlineTab()
	{
		BannerView.stopAnimating();

		dimTabs(internet_tab);
		setTab(internetpos);
		sendStoreRefresh();
	}

	protected void showScrapTab()
	{
		BannerView.stopAnimating();

		dimTabs(scrapbook_tab);
		setTab(scrappos);
		sendStoreRefresh();
	}

	/**
	 * Broadcasts msg_type 3 under BaseStoreViewController.MSG_TYPE on every tab switch, not only
	 * for the store tab.
	 */
	protected void sendStoreRefresh()
	{
		Intent msgint = new Intent(BaseStoreViewController.MSG_TYPE);
		msgint.putExtra("msg_type", 3);
		BaseGPApplication.getAppContext().sendBroadcast(msgint);
	} 

}
