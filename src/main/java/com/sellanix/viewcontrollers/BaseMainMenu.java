package com.sellanix.viewcontrollers;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import apprate.AppRate;

import com.velsanor.search.SearchDialog;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.dialogs.SupportDialog;

public class BaseMainMenu extends TabActivity implements TabHost.OnTabChangeListener {
    
	public final static String MSG_TYPE = "android.intent.action.BaseMainMenu"; 
    
	protected BroadcastReceiver mReceiver;
    public static BaseMainMenu context;
    protected int counter = 0;
    public static int storepos = 0;
    public static int libpos = 0;
    public static int internetpos = 0;
    public static int scrappos = 0;
    public static int settingspos = 0;
    
    public AppRate apprate = null; // handle the apprate stuff

    
    public static String TAG = "com.sellanix.viewcontrollers.BaseMainMenu";  
    
    // See if we need to suppress the menu button
    public static boolean IsVisible = false;
    public static boolean SPLASH_SHOWN = false;
    public Boolean splashScreenShowing = true;
    
    protected SupportDialog supportdialog = null;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Remember the reference to this tabactivity
        context = this;
        
        // Watch for custom events being thrown within the app
        ListenForCyvaRenEvents();
        
        // Set content view
        setContentView();

        // If the layout has a search button then we need to be able to handle it
        //  of you can then override this to hide/show the button if you wanted
        setupSearchDialog();

        
        // setup billing
        if(BaseGPApplication.BILLING_ENABLED)
        	initBilling();
        
        // SPLASH_SHOWN is static, so it outlives a recreated activity; the splash is then removed
        // at once. This runs after setContentView, which the view lookups in removeSplashScreen
        // need.
        if ( SPLASH_SHOWN ) {
        	removeSplashScreen();
        }
        
    }
    
    protected void setContentView() {

    	// Open default main.xml
    	setContentView(R.layout.main);
    	
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Once the splash has been removed, splashScreenShowing is already false on this instance,
    	// so clearing this flag makes a later hideSplash skip onSpashClosed.
    	SPLASH_SHOWN = false;
    }
    
    @Override 
    protected void onResume() {
    	super.onResume();
    	IsVisible = true;
    }
    
    @Override
    protected void onDestroy() {
    	// Pairs with the registerReceiver call in ListenForCyvaRenEvents, which onCreate always
    	// runs.
    	unregisterReceiver(mReceiver);
    	super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IsVisible = false;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// If the support dialog is visible and the orientation is changed
    	// the library view collapses back to splash screen
    	// I have had problems fixing so close the support dialog for now
    	if ( supportdialog != null && supportdialog.isShowing() ) supportdialog.dismiss();
    	super.onConfigurationChanged(newConfig);
    	
    }

    
    
    
	/** Search Support **/
    protected void setupSearchDialog() {

    	// Hide for now if in the xml design
        LinearLayout l = (LinearLayout)findViewById(R.id.custommenubtns_left);
		// Search buttons start hidden; only showSearchButton reveals them.
		if ( l != null ) l.setVisibility(View.GONE);

		Button searchButton = (Button)findViewById(R.id.searchbutton);
		if (searchButton != null)
	        searchButton.setOnClickListener(new android.view.View.OnClickListener() {
	       
				@Override
				public void onClick(View v) {
					showSearchDialog();
				}
	
			});
    }
    protected void showSearchButton() {
    	
    	// Search is shown only when a current publication exists and is searchable.
    	if ( BaseGPApplication.getLibrary().currentPub != null && BaseGPApplication.getLibrary().currentPub.searcheable ) {
	    	LinearLayout l = (LinearLayout)findViewById(R.id.custommenubtns_left);
			if ( l != null ) l.setVisibility(View.VISIBLE);
    	} 
    }
    protected void hideSearchButton() {
    	LinearLayout l = (LinearLayout)findViewById(R.id.custommenubtns_left);
		if ( l != null ) l.setVisibility(View.GONE);
    }
    protected void showSearchDialog() {
		double percent = .05;
		int gravity = Gravity.BOTTOM | Gravity.LEFT;
		double screen_height = BaseGPApplication.getScreenHeight();
		// Offset from the bottom edge is 5% of screen height, truncated; for example, a height of
		// 1280 gives 64.
		int y = new Double(percent*screen_height).intValue(); 
		int x = 0;

  		SearchDialog dlg = new SearchDialog(this, R.style.DialogSlideAnim, null, x, y, gravity);
  		dlg.setCancelable(true);
		dlg.show();

    }

    
    
    
    
	/** Methods to overload **/
    
    protected void setupTabs() {}
    protected void returningToStore() {}
    protected void showSettings() {}
    protected void showStore() {}
    protected void showScrapbook() {}
    protected void showOnline() {}
    protected void showLoginScreen() {}
    protected void hideLoginScreen() {}
    protected void showLibrary() {}
    protected void designModeChanged() {}
    
    
    
    
    
	/** Make sure about button shows only one time */
    public void setUpAbout() {
    	if ( BaseGPApplication.SHOW_ABOUT_BUTTON_IN_MAINMENU ) {
	    	LinearLayout l= (LinearLayout)findViewById(R.id.custommenubtn);
			if ( l != null ) l.setVisibility(View.VISIBLE);
		
			Button aboutButton = (Button)findViewById(R.id.aboutbtn);
			if (aboutButton != null) 
				aboutButton.setOnClickListener(new android.view.View.OnClickListener() {
				       
					@Override
					public void onClick(View v) {
						showAbout();
					}
		
				});
    	}
    
    }
    
    
    /** About Support */
    public void showAbout() {
		// Only one support dialog at a time; a new one is built only when none is showing.
		if ( supportdialog == null || !supportdialog.isShowing() ) {
			supportdialog = new SupportDialog(this);
			supportdialog.setCancelable(true);
			supportdialog.show();
	    }
    }
    
    
    
    
    
    /** Splash screen support */
    public void hideSplash() {
    	
    	if ( splashScreenShowing ) {
	    	Handler splashHandler = new Handler();
	    	
			// Run in specified milliseconds
	    	splashHandler.postDelayed( mHideSplashRunnable, 3000 ); 
    	}  else if ( SPLASH_SHOWN ) {
    		// OnSplashClosed is called when app opened then closed
    		// but app is destroyed and recreated and so we need to set this 
    		// again
    		onSpashClosed();
    	}
    }
   
    private Runnable mHideSplashRunnable = new Runnable(){
        public void run() {
    		removeSplashScreen();
      		onSpashClosed();
        }
    };
    protected void removeSplashScreen() {
    	
    	splashScreenShowing = false;  // faster to see if this is gone
    	SPLASH_SHOWN = true;  // statically set so when you return from screen lock it doesn't show 
    	
		// Both views are null-checked, so layouts without a splash do nothing. The image is
		// removed first, then its container is detached from the parent.
		RelativeLayout splashContainer = (RelativeLayout)findViewById(R.id.splashContainer);
		ImageView splashImage = (ImageView)findViewById(R.id.splashScreen);
		if ( splashContainer != null ) {
		    if ( splashImage != null )
		    	splashContainer.removeView(splashImage);
		    
			RelativeLayout parentLayout = (RelativeLayout)splashContainer.getParent();
			if ( parentLayout != null )
				parentLayout.removeView(splashContainer);
		}
    }
    /**
     * This runs every time the splash closes, so the about button and rate-me setup can run again
     * after recreation.
     */
    public void onSpashClosed() {   
    	
    	// Setup about button in top left (if enabled)
    	setUpAbout();
    	
    	// Show Rate me pop up
    	if ( BaseGPApplication.ENABLE_RATE_ME )
    		showRateMe();
    	
    }
    
    
    
    
    
    /** Rate me support */
    public void showRateMe() {
		apprate = new AppRate(this);
        // The rateme layout must contain ratethisapp, remindme and nothanks. Otherwise
        // findViewById returns null and setOnClickListener throws.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
    	LayoutInflater inflater = getLayoutInflater();
        apprate.view = inflater.inflate(R.layout.rateme, null);
        builder.setView(apprate.view);
        Button b = (Button)apprate.view.findViewById(R.id.ratethisapp);
        b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { apprate.PositiveResponse(); } 
		});
        Button b2 = (Button)apprate.view.findViewById(R.id.remindme);
        b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {apprate.NeutralResponse(); } 
		});
        Button b3 = (Button)apprate.view.findViewById(R.id.nothanks);
        b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { apprate.NegativeResponse(); } 
		});
        apprate.setCustomDialog(builder);
        
        // The dialog and thresholds are all set before init() is called.
        apprate.setMinDaysUntilPrompt(BaseGPApplication.RATE_ME_MIN_DAYS_UNTIL_PROMPT);
        apprate.setMinLaunchesUntilPrompt(BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT);
        
        apprate.init();
    }
    
    
    
    
    
	/** Support for tab switching, etc occurring via notifications */
    protected void ListenForCyvaRenEvents() {
        
        mReceiver = new BroadcastReceiver() {
        	
			public void onReceive(Context context, Intent intent) {
				// A missing extra yields -1, and like any code outside 100 to 108 it matches no
				// case and is ignored.
				int msg_type = intent.getIntExtra("msg_type", -1);
				switch (msg_type) {
					
					case 100 : // returning to store
						returningToStore();
						break;
					case 101 : // show scrapbook
						showScrapbook();
						break;
					case 102 : // show settings
						showSettings();
						break;
					case 103 : // show online
						showOnline();
						break;
					case 104 : // show library
						showLibrary();
						break;
					case 105 : // show login
						showLoginScreen();
						break;
					case 106 : // hide login
						hideLoginScreen();
						break;
					case 107 : // redraw UI
						designModeChanged();
						break;
					case 108 : // show search
						// This passes the "Store" tag, so the button shows whenever the current
						// publication is searchable, whatever tab is open.
						showSearchButtonIfStore("Store");
						break;
				}
			}
		};
        // Only broadcasts whose action equals MSG_TYPE reach the receiver, and they carry the int
        // extra "msg_type".
        IntentFilter intentFilter = new IntentFilter(MSG_TYPE);
        // As in the reader: only this app's own broadcasts are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.APP_BROADCAST", null);
    }
    
    
    
    
    
     /** For inapp billing action */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The purchase module gets the result first; super sees it only when there is no module or
    	// the module does not handle it.
    	if(BaseGPApplication.purchaseModule == null || !BaseGPApplication.purchaseModule.handleActivityResult(requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);	
    	}
    }
    
    /**
     * Empty hook, called from onCreate only when BILLING_ENABLED is true.
     */
    public void initBilling() {
    	// if your using in app billing onCreate implement this
    	// this allows the product ids to be initialized
    }
    
    /** Helper for search support */
    public void onTabChanged(String tag) {
    	showSearchButtonIfStore(tag);
    }
    
    protected void showSearchButtonIfStore(String tab) {
    	// The match is case-insensitive; any other tag hides the button. tab must not be null.
    	if ( tab.equalsIgnoreCase("Store") ) {
    		showSearchButton();
    	} else {
    		hideSearchButton();
    	}
    }
    
}
