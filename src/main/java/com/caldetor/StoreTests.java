/*
 * Sends fixed, hand-built replies to the store page so its JavaScript handlers can be run without
 * real store events. Each method adds a few fields and the edition's issue and publication IDs to
 * the JSONObject it is given. It builds a callFrameFunction URL through StoreHelper.buildURL with
 * an empty frame name and loads that URL into the WebView. Each method returns false only if
 * filling the object throws JSONException.
 */
package com.caldetor;

import android.webkit.WebView;

import com.sellanix.gp.GPEdition;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreTests {
	
	
	/**
	 * Sends setSubscribeButtonState with "showing" set to the argument exactly as passed, so true
	 * sends showing:true.
	 */
	public static boolean testHideSubscribeButton(WebView webView, GPEdition ed, JSONObject jsonObj, boolean hidden) {
		
		boolean result = true;
		
		try {
			// The caller's object is changed in place, so reusing one object across calls would
			// carry earlier keys into later replies.
			jsonObj.put("showing", hidden);
			jsonObj.put(StoreRequestHandler.ISSUE_ID, ed.issueID);
			jsonObj.put(StoreRequestHandler.PUBID, ed.pubID);
			
			String jsonObjStr = jsonObj.toString();
			String encodedPayload = StoreHelper.buildURL(StoreRequestHandler.CALL_FRAME_FUNCTION, "setSubscribeButtonState", "" , jsonObjStr);
		
			//load url called in activity
			webView.loadUrl(encodedPayload);
				
			result = true;
			
		} catch (JSONException ex) {
			result = false;
		}
		
		return result;
	}

	/**
	 * Same message as testHideSubscribeButton, with showing fixed at false.
	 */
	public static boolean testShowSubscribeButton(WebView webView, GPEdition ed, JSONObject jsonObj) {
		
		boolean result = true;
		
		try {
			jsonObj.put("showing", false);
			jsonObj.put(StoreRequestHandler.ISSUE_ID, ed.issueID);
			jsonObj.put(StoreRequestHandler.PUBID, ed.pubID);
			
			String jsonObjStr = jsonObj.toString();
			String encodedPayload = StoreHelper.buildURL(StoreRequestHandler.CALL_FRAME_FUNCTION, "setSubscribeButtonState", "" , jsonObjStr);
		
			//load url called in activity
			webView.loadUrl(encodedPayload);
				
			result = true;
			
		} catch (JSONException ex) {
			result = false;
		}
		
		return result;
	}

	/**
	 * Reports a finished download: progress equals total, and state is 3, the code
	 * processDocumentDownload treats as fully downloaded. The reply goes to the callback named
	 * receievedRefreshIssueDownloadStatus, spelled exactly as written.
	 */
	public static boolean testDownloadComplete(WebView webView, GPEdition ed, JSONObject jsonObj) {

		boolean result = true;
		
		try {
			jsonObj.put(StoreRequestHandler.DOWNLOADED_PROGRESS, ed.getCorrectIssueSize());
			jsonObj.put(StoreRequestHandler.DOWNLOADED_TOTAL, ed.getCorrectIssueSize());
			// 3 = downloaded
			jsonObj.put(StoreRequestHandler.DOWNLOAD_STATE, 3);
			jsonObj.put(StoreRequestHandler.ISSUE_ID, ed.issueID);
			jsonObj.put(StoreRequestHandler.PUBID, ed.pubID);
			
			String jsonObjStr = jsonObj.toString();
			
			String encodedPayload = StoreHelper.buildURL(StoreRequestHandler.CALL_FRAME_FUNCTION, "receievedRefreshIssueDownloadStatus", "" , jsonObjStr);

		
			//load url called in activity
			webView.loadUrl(encodedPayload);
				
			result = true;
			
		} catch (JSONException ex) {
			result = false;
		}
		
		return result;
		
	}

	/**
	 * Reports progress as half the issue size with state 1, sent to the same callback as
	 * testDownloadComplete.
	 */
	public static boolean testDownloadProgress(WebView webView, GPEdition ed, JSONObject jsonObj) {

		boolean result = true;
		
		try {
			jsonObj.put(StoreRequestHandler.DOWNLOADED_PROGRESS, ed.getCorrectIssueSize() / 2);
			jsonObj.put(StoreRequestHandler.DOWNLOADED_TOTAL, ed.getCorrectIssueSize());
			// 1 = downloading
			jsonObj.put(StoreRequestHandler.DOWNLOAD_STATE, 1);
			jsonObj.put(StoreRequestHandler.ISSUE_ID, ed.issueID);
			jsonObj.put(StoreRequestHandler.PUBID, ed.pubID);
			
			String jsonObjStr = jsonObj.toString();
			
			String encodedPayload = StoreHelper.buildURL(StoreRequestHandler.CALL_FRAME_FUNCTION, "receievedRefreshIssueDownloadStatus", "" , jsonObjStr);

		
			//load url called in activity
			webView.loadUrl(encodedPayload);
				
			result = true;
			
		} catch (JSONException ex) {
			result = false;
		}
		
		return result;
		
	}

	/**
	 * Sets the price label through setPriceText to the word free instead of an amount.
	 */
	public static boolean testSetPriceFree(WebView webView, GPEdition ed, JSONObject jsonObj) {

		boolean result = true;
		
		try {
			jsonObj.put("price", "free");
			jsonObj.put(StoreRequestHandler.ISSUE_ID, ed.issueID);
			jsonObj.put(StoreRequestHandler.PUBID, ed.pubID);
			
			String jsonObjStr = jsonObj.toString();
			
			String encodedPayload = StoreHelper.buildURL(StoreRequestHandler.CALL_FRAME_FUNCTION, "setPriceText", "" , jsonObjStr);

		
			//load url called in activity
			webView.loadUrl(encodedPayload);
				
			result = true;
			
		} catch (JSONException ex) {
			result = false;
		}
		
		return result;
		
	}

	/**
	 * Same message as testSetPriceFree, with the fixed amount string 4.50.
	 */
	public static boolean testSetPriceText(WebView webView, GPEdition ed, JSONObject jsonObj) {

		boolean result = true;
		
		try {
			jsonObj.put("price", "4.50");
			jsonObj.put(StoreRequestHandler.ISSUE_ID, ed.issueID);
			jsonObj.put(StoreRequestHandler.PUBID, ed.pubID);
			
			String jsonObjStr = jsonObj.toString();
			
			String encodedPayload = StoreHelper.buildURL(StoreRequestHandler.CALL_FRAME_FUNCTION, "setPriceText", "" , jsonObjStr);

		
			//load url called in activity
			webView.loadUrl(encodedPayload);
				
			result = true;
			
		} catch (JSONException ex) {
			result = false;
		}
		
		return result;
		
	}

	/**
	 * Sends setLoggedInState with loggedin false; testLoggedIn sends the same message with true.
	 */
	public static boolean testLoggedOut(WebView webView, GPEdition ed, JSONObject jsonObj) {

		boolean result = true;
		
		try {
			jsonObj.put("loggedin", false);
			jsonObj.put(StoreRequestHandler.ISSUE_ID, ed.issueID);
			jsonObj.put(StoreRequestHandler.PUBID, ed.pubID);
			
			String jsonObjStr = jsonObj.toString();
			
			String encodedPayload = StoreHelper.buildURL(StoreRequestHandler.CALL_FRAME_FUNCTION, "setLoggedInState", "" , jsonObjStr);

		
			//load url called in activity
			webView.loadUrl(encodedPayload);
				
			result = true;
			
		} catch (JSONException ex) {
			result = false;
		}
		
		return result;
		
	}
	
	public static boolean testLoggedIn(WebView webView, GPEdition ed, JSONObject jsonObj) {

		boolean result = true;
		
		try {
			jsonObj.put("loggedin", true);
			jsonObj.put(StoreRequestHandler.ISSUE_ID, ed.issueID);
			jsonObj.put(StoreRequestHandler.PUBID, ed.pubID);
			
			String jsonObjStr = jsonObj.toString();
			
			String encodedPayload = StoreHelper.buildURL(StoreRequestHandler.CALL_FRAME_FUNCTION, "setLoggedInState", "" , jsonObjStr);

		
			//load url called in activity
			webView.loadUrl(encodedPayload);
				
			result = true;
			
		} catch (JSONException ex) {
			result = false;
		}
		
		return result;
		
	}

	/**
	 * Sends setBuyButtonState with showBuy set to true.
	 */
	public static boolean testShowBuyButton(WebView webView, GPEdition ed, JSONObject jsonObj) {
		
		boolean result = true;
		
		try {
			jsonObj.put("showBuy", true);
			jsonObj.put(StoreRequestHandler.ISSUE_ID, ed.issueID);
			jsonObj.put(StoreRequestHandler.PUBID, ed.pubID);
			
			String jsonObjStr = jsonObj.toString();
			String encodedPayload = StoreHelper.buildURL(StoreRequestHandler.CALL_FRAME_FUNCTION, "setBuyButtonState", "" , jsonObjStr);
		
			//load url called in activity
			webView.loadUrl(encodedPayload);
				
			result = true;
			
		} catch (JSONException ex) {
			result = false;
		}
		
		return result;
	}
	
	

}
