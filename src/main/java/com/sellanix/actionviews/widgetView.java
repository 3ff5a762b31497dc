/*
 * Shows an HTML widget inside a web view sized from a placement and acts on command URLs that the
 * page navigates to. The constructor builds and configures the web view. startTheWidget picks a
 * landing page from the issue folder or the app files directory and installs myWebClient, which
 * passes every overridden URL to loadPList. loadPList splits colon-separated commands to read and
 * write key-value plists, edit ecommerce cart data, start an email intent, log analytics or report
 * a location to a JavaScript callback. pendingLocationListener is shared by loadPList, the window
 * attach and detach hooks and the listener itself, which clears it after its first fix.
 */
package com.sellanix.actionviews;

import Helpers.FileUtilities;
import Helpers.Helper;

import JSON.JSONUtils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.analytics.GMGoogleAnalytics;
import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.widgetAction;
import com.sellanix.gp.GPDocument;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.ReaderManager;
import com.plist.PList;
import com.plist.PListHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class widgetView extends BaseView{

	public Context widgetViewContext;
	public OppWebView webview	= null;
	public widgetAction wAction = null;
	public static String TAG = "com.sellanix.actionview.widgetView";
	/**
	 * Location request still waiting for a fix: registered again on attach, removed on detach, and
	 * cleared by the listener once it reports.
	 */
	private WidgetLocationListener pendingLocationListener = null;

	public widgetView(Context context, widgetAction wa, BasePageViewController parent, GPTabletActionPlacement placement, double scalingRatio) {
		super(context);
		widgetViewContext = context;
		wAction = wa;
		parentController = parent;
		this.placement = placement;

		// Pixel size is the placement scaled and truncated, e.g. a 300x200 placement at ratio 1.5
		// gives 450x300.
		LinearLayout.LayoutParams   fillParentLayout	 = new LinearLayout.LayoutParams((int)(placement.width*scalingRatio), (int)(placement.height*scalingRatio)); 
		webview	= new OppWebView(view_context);
		webview.setLayoutParams(fillParentLayout);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setBackgroundColor(0);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(false);
		// Initial scale is a percentage, so ratio 1.5 gives 150 and ratio 1.0 gives 100.
		int initialScale = (int)(100.0*scalingRatio);
		webview.setInitialScale(initialScale);
		webview.setPadding(0, 0, 0, 0);
		// Scrolling is off by default; only scaleToFit turns on scrolling, scroll bars and
		// built-in zoom.
		webview.setAllowScroll(0);
		if(wa.scaleToFit == true){
			webview.setAllowScroll(1);
			webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalScrollBarEnabled(true);
			webview.getSettings().setBuiltInZoomControls(true);
		}
		// Enable the use of Javascript in the widgets 
		webview.getSettings().setJavaScriptEnabled(true);
		
		// Enable the use of plugins (Video etc) in the widgets 
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// Enable the use of DOM Storage in the widgets 
		webview.getSettings().setDomStorageEnabled(true);
	
	}

	/**
	 * Only replaces the stored placement; the web view's layout size set in the constructor is
	 * left as it was.
	 */
	public void setNewPlacementPosition(GPTabletActionPlacement thePlacement){
		placement = thePlacement;
	}
	
	/**
	 * Returns without loading if there is no web view.
	 */
	public void startTheWidget(String issueFolderName){

		if(webview == null){
			return;
		}
		String theLandingPage = null;
		
		String widgetLandingPageNew  = issueFolderName + "/" + wAction.widgetName +"/default.html";
		String widgetLandingPageNew2 = issueFolderName + "/" + wAction.widgetName +"/default.htm";
		String widgetLandingPageNew3 = issueFolderName + "/" + wAction.widgetName +"/index.html";
		String widgetLandingPageNew4 = issueFolderName + "/" + wAction.widgetName +"/index.htm";
		String widgetLandingPageOld = BaseGPApplication.getAppContext().getFilesDir().toString() + "/WIDGETS/" + wAction.widgetName +"/default.html";
		
		String edgeWidgetLandingPageNew = issueFolderName + "/" + wAction.widgetName +"/Assets/" + wAction.widgetName + ".html";
		String edgeWidgetLandingPageOld = BaseGPApplication.getAppContext().getFilesDir().toString() + "/WIDGETS/" + wAction.widgetName +"/Assets/" + wAction.widgetName + ".html";
		
		//if new widgets style is used find the html file
		if(FileUtilities.fileExists(widgetLandingPageNew)){
			theLandingPage = widgetLandingPageNew;
		}
		if(FileUtilities.fileExists(widgetLandingPageNew2)){
			theLandingPage = widgetLandingPageNew2;
		}
		if(FileUtilities.fileExists(widgetLandingPageNew3)){
			theLandingPage = widgetLandingPageNew3;
		}
		if(FileUtilities.fileExists(widgetLandingPageNew4)){
			theLandingPage = widgetLandingPageNew4;
		}
		// The older WIDGETS folder and the Assets-based pages are tried only when no new-style
		// page was found, in this order.
		if(theLandingPage == null && FileUtilities.fileExists(widgetLandingPageOld)){
			theLandingPage = widgetLandingPageOld;
		}
		if(theLandingPage == null && FileUtilities.fileExists(edgeWidgetLandingPageNew)){
			theLandingPage = edgeWidgetLandingPageNew;
		}
		if(theLandingPage == null && FileUtilities.fileExists(edgeWidgetLandingPageOld)){
			theLandingPage = edgeWidgetLandingPageOld;
		}
		
		// When no candidate exists the default.html path is still used, so a page is always
		// requested.
		if(theLandingPage == null){
			theLandingPage = widgetLandingPageNew;
		}
		
		String widgetPath ="file:///"+ theLandingPage;
		webview.setWebViewClient(new myWebClient());
		webview.loadUrl(widgetPath); 
		// The parent check lets startTheWidget be called again to reload the page without adding
		// the web view a second time.
		if(webview.getParent()==null)
			addView(webview);
		
	}


	/**
	 * The global variant of a command (action equal to defaultAction) stores in the library path;
	 * any other action uses the current document's issue folder, so a current document must be
	 * open.
	 */
	private String getPath(String action, String defaultAction){
		ReaderManager rm = BaseGPApplication.getReaderManager();
		GPDocument doc   = rm.currentDoc.l_document;
		String path		 = "";
		
		if(action.equals(defaultAction)){
			path = BaseGPApplication.getLibrary().getLibraryPath();
		}else{
			path = doc.getIssue()._getIssueFolder();
		}
		return path;  
	}
	
	/**
	 * Pairs with getPath: global commands use the globalWebCache file, per-issue commands the
	 * webCache file.
	 */
	private String getFile(String action, String defaultAction){
		String file		 = "";
		if(action.equals(defaultAction)){
			file = "globalWebCache";
		}else{
			file = "webCache";
		}
		return file;  
	}
	
	// Encodes a value for use inside a single-quoted JavaScript string literal
	private static String jsStringContent(String value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9') || c==' '){
				sb.append(c);
			}else{
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		return sb.toString();
	}
	
	//================================================================================================
	public boolean loadPList(String url, WebView view) {
		//================================================================================================
		String request = url;
		// Commands have exactly four colon-separated parts for the store actions, e.g.
		// oppolisreader:setKeyValue:score:42; a value containing a colon yields more parts and
		// skips these branches.
		String[] array = request.split("\\:");

		if(array.length==4 && array[0].equals("oppolisreader") ){
			if(array[1].equals("setKeyValue") || array[1].equals("setGlobalKeyValue")){
				String path		= getPath(array[1],"setGlobalKeyValue");
				String file		= getFile(array[1],"setGlobalKeyValue");
				PList kvPlist = PListHelper.loadAPList(path, file);
				if(kvPlist == null){
					 kvPlist = new PList();
				}
				// Overwrites any earlier value for the key; a failed save is only logged and the
				// command still counts as handled.
				kvPlist.webDict.put(array[2], array[3]);
				if(!PListHelper.savePList(path, file, kvPlist)){
					Helper.oppLog(Log.DEBUG,"WidgetView","Failed to save dictionary");
				}
				return true;
			}else if(array[1].equals("getKeyValue") || array[1].equals("getGlobalKeyValue")){
				String path		= getPath(array[1],"getGlobalKeyValue");
				String file		= getFile(array[1],"getGlobalKeyValue");
				PList kvPlist	= PListHelper.loadAPList(path, file);
				String value	= "0";
				if(kvPlist!=null && kvPlist.webDict.get(array[2])!=null){
					value	= kvPlist.webDict.get(array[2]);
				}
				view.loadUrl("javascript:"+array[3]+"('"+jsStringContent(value)+"')");
				return true;	
			}else if(array[1].equals("getKeyValueString") || array[1].equals("getGlobalKeyValueString")){
				String path		= getPath(array[1],"getGlobalKeyValueString");
				String file		= getFile(array[1],"getGlobalKeyValueString");
				PList kvPlist	= PListHelper.loadAPList(path, file);
				String value	= "0";
				if(kvPlist!=null && kvPlist.webDict.get(array[2])!=null){
					value	= kvPlist.webDict.get(array[2]);
				}
				view.loadUrl("javascript:"+array[3]+"('"+jsStringContent(value)+"')");
				return true;	
			}
			
		}
		// Ecommerce data always lives in the ecommerce file of the current issue folder, with no
		// global variant.
		if(array.length==4 && array[0].equals("ecommerce") ){
			ReaderManager rm = BaseGPApplication.getReaderManager();
			GPDocument doc		 = rm.currentDoc.l_document;
			
			if(array[1].equals("setKeyValue")){
				PList kvPlist	     	 = PListHelper.loadAPList(doc.getIssue()._getIssueFolder(), "ecommerce");
				if(kvPlist == null){
					kvPlist = new PList();
				}
				kvPlist.webDict.put(array[2], array[3]);
				if(!PListHelper.savePList(doc.getIssue()._getIssueFolder(), "ecommerce", kvPlist)){
					Helper.oppLog(Log.DEBUG,"widgetView","Failed to save ecommerce dictionary");
				}
				return true;
			}else if(array[1].equals("getKeyValue")){
				PList kvPlist	= PListHelper.loadAPList(doc.getIssue()._getIssueFolder(), "ecommerce");
				String value	= "0";
				// Unlike the oppolisreader getters, a missing key is not replaced by 0 here; the
				// null reaches jsStringContent and the callback receives the text null.
				if(kvPlist!=null){
					value	= kvPlist.webDict.get(array[2]);
				}
				view.loadUrl("javascript:"+array[3]+"('"+jsStringContent(value)+"')");
			
				return true;	
			}
			else if (array[1].equals("sendMailTo")){
				// Part 2 is the recipient and part 3 the body; the intent is started from the
				// shared BasePageViewController context.
				String mailtoaddress = array[2];
				String mailtomessage = array[3];
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_TEXT, mailtomessage);
				email.putExtra(Intent.EXTRA_EMAIL, new String[] {mailtoaddress});
				email.setType("text/plain");
				BasePageViewController.basePageViewControllerContext.startActivity(email);
				return true;				
			}
			else if(array[1].equals("removeProduct")){
				// Finds the first item in customerData.itemList whose inventoryItemID matches part
				// 2 ignoring case and sets its quantity to 0 rather than deleting it; e.g.
				// ecommerce:removeProduct:SKU1:onRemoved runs onRemoved('1') on a match, otherwise
				// onRemoved('0').
				Boolean found = false;
				String thePID = array[2];
				PList kvPlist	= PListHelper.loadAPList(doc.getIssue()._getIssueFolder(), "ecommerce");
				if(kvPlist!=null){
					String value = kvPlist.webDict.get("customerData");
					if(value!=null){
						JSONObject json = JSONUtils.getJSONObject(value);
						if(json!=null){
							JSONArray jArray = JSONUtils.getJSONArray(json, "itemList");
							if(jArray!=null){
								try{
									for(int i=0;i<jArray.length();i++){
										JSONObject obj = jArray.getJSONObject(i);
										String key	= JSONUtils.getJSONString(obj, "inventoryItemID");
										if(key!=null){
											if(key.equalsIgnoreCase(thePID)){
												JSONUtils.putJSONInteger(obj, 0, "quantity");
												found = true;
												break;
											}
										}
									}
								}catch(JSONException exc){
								}
								if(found){
									String newvalue = json.toString();
									kvPlist.webDict.put("customerData", newvalue);
								}
							}
						}
					}
				}
				// The store is rewritten only when an item changed.
				if(found){
					if(!PListHelper.savePList(doc.getIssue()._getIssueFolder(), "ecommerce", kvPlist)){
						Helper.oppLog(Log.DEBUG,"WidgetView","Failed to update ecommercedictionary");
					}
				}
				String value = "0";
				if(found){
					value = "1";
				}
				view.loadUrl("javascript:"+array[3]+"('"+value+"')");
				return true;
			}
		}
		// Analytics needs at least three parts and a non-empty ua_number on the issue; event fills
		// category, action and label from parts 2 to 4, leaving absent ones empty.
		if (array.length>2 && array[0].equals("widgetanalytics") ){
			if (parentController.readerManager.issue.ua_number != null && parentController.readerManager.issue.ua_number.equals("") == false)
			{
				if (array[1].equals("pageview"))
				{
					GMGoogleAnalytics.pageChangeAnalytics(array[2] );
				}
				else if (array[1].equals("event"))
				{				
					GPTabletAction dummyAction = new GPTabletAction();
					dummyAction.category = "";
					dummyAction.analytics = "";
					dummyAction.label = "";
			
					if (array.length > 2)
						dummyAction.category = array[2];
					if (array.length > 3)
						dummyAction.analytics = array[3];
					if (array.length > 4)
						dummyAction.label = array[4];
					GMGoogleAnalytics.eventChangeAnalytics(dummyAction );
				}
			}
		}
		else 
		if (array.length>2 && array[0].equals("geolocation") ){
			if(array[1].equals("currentPosition")){
				Location location;
        		LocationManager locationManager = (LocationManager) parentController.getSystemService(Context.LOCATION_SERVICE);
        		if (locationManager != null ) {
        			// The last cached network fix is preferred, then the GPS one; only when both
        			// are missing is a live update requested.
        			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        			if(location == null){
        				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        			}
        			if(location != null){
        				// Report the cached position to the widget callback
        				String lat = String.format(Locale.US, "%.8f", location.getLatitude());
        				String lon = String.format(Locale.US, "%.8f", location.getLongitude());
        				Helper.oppLog(Log.DEBUG,"widgetLocation","Cached Location = "+lat+" : "+lon);
        				view.loadUrl("javascript:"+array[2]+"('"+lat+"','"+lon+"')");
        			}else{
        				// Register with the location listener.
        				if(pendingLocationListener != null){
        					locationManager.removeUpdates(pendingLocationListener);
        				}
        				WidgetLocationListener loactionListener = new WidgetLocationListener(this,array[2]);
        				pendingLocationListener = loactionListener;
        				// Uses the network provider with zero minimum time and distance so the
        				// first available fix triggers the listener.
        				locationManager.requestLocationUpdates("network",0,0,loactionListener);
        			}
        		}
			}
		}else{
			// URLs matched by no branch above (and not analytics or geolocation) are loaded into
			// the page; a failure is only printed.
			try{
				view.loadUrl(url, null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// Always true, so the web view never handles a navigation itself.
		return true;
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		if(pendingLocationListener != null){
			LocationManager locationManager = (LocationManager) parentController.getSystemService(Context.LOCATION_SERVICE);
			if(locationManager != null){
				locationManager.requestLocationUpdates("network",0,0,pendingLocationListener);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		if(pendingLocationListener != null){
			LocationManager locationManager = (LocationManager) parentController.getSystemService(Context.LOCATION_SERVICE);
			if(locationManager != null){
				locationManager.removeUpdates(pendingLocationListener);
			}
		}
	}
	
	// Location Listener Definition
	class WidgetLocationListener implements LocationListener{
		public widgetView wv				= null;
		public String cb 			= null;

		WidgetLocationListener(widgetView wv, String callBack){
			this.wv = wv;
			this.cb = callBack;
		}
		
		public void onLocationChanged(android.location.Location location) {
			// Report the new position to the widget callback
			String lat = String.format(Locale.US, "%.8f", location.getLatitude());
			String lon = String.format(Locale.US, "%.8f", location.getLongitude());
			Helper.oppLog(Log.DEBUG,"widgetLocation","New Location = "+lat+" : "+lon);
			wv.webview.loadUrl("javascript:"+cb+"('"+lat+"','"+lon+"')");
			 // Remove listener 
			LocationManager locationManager = (LocationManager) ((widgetView)wv).parentController.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(this);
			// Only clears the field if it still refers to this listener, leaving a newer request
			// in place.
			if(wv.pendingLocationListener == this){
				wv.pendingLocationListener = null;
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
	}

	// Routes page URL loads through loadPList
	public class myWebClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return loadPList(url, view);
		}
	}
	
}
