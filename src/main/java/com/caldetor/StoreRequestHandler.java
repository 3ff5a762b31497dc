/*
 * Routes named requests from a store web page to handlers that parse a JSON payload, act on the
 * store controller in NewWebStoreViewController.store, and usually answer by loading a javascript
 * callFrameFunction URL into the same WebView. Each handler calls parsePayload and reads
 * parameters such as the callback name, frame name and issue ID only after that call succeeds.
 * Download requests also record the callback, the frame name and the requesting WebView in static
 * state, so they remain reachable by issue ID after the request returns. The boolean result tells
 * the caller whether a request type was recognised and handled.
 */
package com.caldetor;

import Helpers.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;

import com.velsanor.Build13Helper;
import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;
import com.sellanix.views.GeneralHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreRequestHandler extends RequestHandler {
	
	/**
	 * Passed as the first argument to StoreHelper.buildURL for every reply; the built string is
	 * given to loadUrl, and its javascript: scheme makes the WebView run the script instead of
	 * navigating.
	 */
	public static final String CALL_FRAME_FUNCTION = "javascript:callFrameFunction";
	
	/**
	 * JSON keys of download status replies: total carries getCorrectIssueSize, downloaded the
	 * progress, and downloadstate the edition's state code.
	 */
	public static final String DOWNLOADED_TOTAL = "total";
	public static final String DOWNLOADED_PROGRESS = "downloaded";
	public static final String DOWNLOAD_STATE = "downloadstate";
	
	/**
	 * Keys read from request payloads and echoed back in replies.
	 */
	public static final String ISSUE_POS = "issuePos";
	public static final String ISSUE_NAME = "issueName";
	public static final String ISSUE_ID = "issueID";
	public static final String PUBID = "pubID";
	public static final String PATH = "path";
	public static final String NAV_STATE = "navstate";
	
	/**
	 * Payload key naming the page frame that the reply callback is addressed to.
	 */
	public static final String FRAMENAME = "framename";
	
	/**
	 * Keys that pick one document inside an issue, by index, ID or name.
	 */
	public static final String PAGE_NUMBER = "pageNumber";
	public static final String DOCID = "docID";
	public static final String DOC_NAME = "docName";
	
	/**
	 * Callback and frame name of the most recent downloadIssue request; each new download request
	 * overwrites them, and being static they outlive the handler call.
	 */
	public static String downloadFrameName;
	public static String downloadCallback;
	
	/**
	 * Holds at most one entry per issue ID, because addWebViewReference updates an existing entry
	 * instead of adding a duplicate.
	 */
	public static ArrayList<WebViewForIssue> webStoreReferences = new ArrayList<WebViewForIssue>();
	
	/**
	 * Linear search by issue ID; returns null when no download request has registered a WebView
	 * for that issue.
	 */
	public static WebView getReferencesWebView(int issueID){
		
		for (WebViewForIssue webViewForIssueObj : webStoreReferences) {
			
			if(webViewForIssueObj.issueID == issueID){
				return webViewForIssueObj.webView;
			}
			
		}
		return null;
	}
	
	/**
	 * Replaces the WebView of an existing entry for this issue, otherwise appends a new entry, so
	 * re-downloading issue 7 from another view points issue 7 at the newer view.
	 */
	public static void addWebViewReference(WebView webViewRef, int issueID){
		
		for (WebViewForIssue webViewForIssueObj : webStoreReferences) {
			
			if(webViewForIssueObj.issueID == issueID){
				webViewForIssueObj.webView = webViewRef;
				return;
			}
			
		}
		
		webStoreReferences.add(new WebViewForIssue(webViewRef, issueID));
		
	}
	

	/**
	 * Matches requestType case-insensitively, so "DOWNLOADISSUE" reaches processDownloadIssue; any
	 * unlisted type returns false. requestType must be non-null because equalsIgnoreCase is called
	 * on it.
	 */
	@Override
	public boolean handleRequest(String requestType,
			                     String payload, 
			                     WebView webView, 
			                     Activity activty) {
		
		if(requestType.equalsIgnoreCase("initStore")){
			return processInitStore(payload, webView);
		}
		else if(requestType.equalsIgnoreCase("downloadIssue")){
			return processDownloadIssue(payload, webView);
		} 
		else if(requestType.equalsIgnoreCase("refreshIssueDownloadStatus")){
			return processRefreshIssueDownloadStatus(payload, webView);
		}
		else if(requestType.equalsIgnoreCase("viewIssue")){
			return processViewIssue(payload, webView);
		}
		else if(requestType.equalsIgnoreCase("pauseIssue")){
			return processPauseIssue(payload, webView);
		}
		else if(requestType.equalsIgnoreCase("archiveIssue")){
			return processArchiveIssue(payload, webView);
		}
		else if(requestType.equalsIgnoreCase("nextPage")){
			return nextPage();
		}
		else if(requestType.equalsIgnoreCase("previousPage")){
			return previousPage();
		}
		else if(requestType.equalsIgnoreCase("jumpToEditionByID")){
			return jumpToEditionByID(payload);
		}
		else if(requestType.equalsIgnoreCase("jumpToEditionByPosition")){
			return jumpToEditionByPosition(payload);
		}
		else if(requestType.equalsIgnoreCase("jumpToEditionByName")){
			return jumpToEditionByName(payload);
		}
		else if(requestType.equalsIgnoreCase("viewIssueByDocumentID")){
			return viewIssueByDocumentID(payload, webView);
		}
		else if(requestType.equalsIgnoreCase("viewIssueByPageNumber")){
			return viewIssueByPageNumber(payload, webView);
		}
		else if(requestType.equalsIgnoreCase("viewIssueByDocumentName")){
			return viewIssueByDocumentName(payload, webView);
		}
		else if(requestType.equalsIgnoreCase("processBuyIssue")){
			return processBuyIssue(payload);
		}
		else if(requestType.equalsIgnoreCase("processSubscribeClicked")){
			return processSubscribeClicked(payload);
		}
		else if(requestType.equalsIgnoreCase("processLoginClicked")){
			return processLoginClicked();
		}
		else if(requestType.equalsIgnoreCase("processLogoutClicked")){
			return processLogoutClicked();
		}
		else if(requestType.equalsIgnoreCase("unitTestClicked")){
			return unitTestClicked(payload, webView);
		}
		
		
		return false;
	}
	
	
	/**
	 * Sends one canned reply chosen by the unittest number: 0 logged in, 1 logged out, 2 price
	 * text, 3 free price, 4 half progress, 5 download complete, 6 subscribe button, 7 buy button.
	 * Any other number returns true without sending anything. Returns false when parsing fails or
	 * the issue is not found.
	 */
	private boolean unitTestClicked(String payload, WebView webView) {
		
		boolean result = false;
		
		if(parsePayload(payload)){
			//Get value for key
			String issueID = getStringParameter(ISSUE_ID);
			int testNum = getIntParameter("unittest");
			
			GPEdition ed = StoreHelper.getIssue(issueID);
			
			if(ed != null){
				
				// A fresh object per call, because the test methods add their keys to whatever
				// object they are given.
				JSONObject jsonObj = new JSONObject();
				
				switch(testNum){
				case 0:
					result = StoreTests.testLoggedIn(webView, ed, jsonObj);
					break;
				case 1:
					result = StoreTests.testLoggedOut(webView, ed, jsonObj);
					break;
				case 2:
					result = StoreTests.testSetPriceText(webView, ed, jsonObj);
					break;
				case 3:
					result = StoreTests.testSetPriceFree(webView, ed, jsonObj);
					break;
				case 4:
					result = StoreTests.testDownloadProgress(webView, ed, jsonObj);
					break;
				case 5:
					result = StoreTests.testDownloadComplete(webView, ed, jsonObj);
					break;
				case 6:
					result = StoreTests.testShowSubscribeButton(webView, ed, jsonObj);
					break;
				case 7:
					result = StoreTests.testShowBuyButton(webView, ed, jsonObj);
					break;
				
				default:
					result = true; //Dummy, just return true
					break;
				}
	
			}
			
		}else{
			Helper.oppLog(Log.ERROR, "viewIssueByDocumentName() - Failed to parse json payload:%@" , payload );
		}
		

		return result;
	}
	
	
	/**
	 * Acknowledges the page at once with an empty payload, then looks the document up by name
	 * inside the issue. Returns true whenever the issue exists, even if processDocumentDownload
	 * found nothing to view or download. Returns false only when parsing fails or the issue is
	 * unknown.
	 */
	private boolean viewIssueByDocumentName(String payload, WebView webView) {
		
		boolean result = false;
		
		if(parsePayload(payload)){
			
			String callback = callbackFunction();
			String frameName = getStringParameter(FRAMENAME);
			// The acknowledgement goes out before the lookup, so the page hears back even when no
			// document matches.
			String encodedPayload = StoreHelper.buildURL(CALL_FRAME_FUNCTION, callback, frameName, "");
			
			webView.loadUrl(encodedPayload);
			
			//Get value for key
			String issueID = getStringParameter(ISSUE_ID);
			String docNameStr = getStringParameter(DOC_NAME);
			
			GPEdition ed = StoreHelper.getIssue(issueID);
			
			if(ed != null){
				if(processDocumentDownload(null, docNameStr, -1, ed)){
					result = true;
				}	
				
				result = true;
			}
			
		}else{
			Helper.oppLog(Log.ERROR, "viewIssueByDocumentName() - Failed to parse json payload:%@" , payload );
		}
		

		return result;
	}
	
	
	/**
	 * Same flow as viewIssueByDocumentName, but the document is picked by its zero-based index in
	 * the issue's document list, passed on as pageNumber.
	 */
	private boolean viewIssueByPageNumber(String payload, WebView webView) {
		
		boolean result = false;
		
		if(parsePayload(payload)){
			
			String callback = callbackFunction();
			String frameName = getStringParameter(FRAMENAME);
			String encodedPayload = StoreHelper.buildURL(CALL_FRAME_FUNCTION, callback, frameName, "");
			
			webView.loadUrl(encodedPayload);
			
			//Get value for key
			String issueID = getStringParameter(ISSUE_ID);
			int pageNumber = getIntParameter(PAGE_NUMBER);
			
			GPEdition ed = StoreHelper.getIssue(issueID);
			
			if(ed != null){
				if(processDocumentDownload(null, null, pageNumber, ed)){
					result = true;
				}	
				
				result = true;
			}
			
		}else{
			Helper.oppLog(Log.ERROR, "viewIssueByPageNumber() - Failed to parse json payload:%@" , payload );
		}
		

		return result;
	}
	
	/**
	 * result starts as true, so the method returns true even for an unknown issue or an unmatched
	 * document; only a parse failure returns false. A null edition is passed straight on, and
	 * processDocumentDownload returns false for it.
	 */
	private boolean viewIssueByDocumentID(String payload, WebView webView) {
		
		boolean result = true;
		
		if(parsePayload(payload)){
			
			String callback = callbackFunction();
			String frameName = getStringParameter(FRAMENAME);
			String encodedPayload = StoreHelper.buildURL(CALL_FRAME_FUNCTION, callback, frameName, "");
			
			webView.loadUrl(encodedPayload);
			
			//Get value for key
			String issueID = getStringParameter(ISSUE_ID);
			String docIDStr = getStringParameter(DOCID);
			
			GPEdition ed = StoreHelper.getIssue(issueID);
			
			if(processDocumentDownload(docIDStr, null, -1, ed)){
				result = true;
			}
			
		}else{
			Helper.oppLog(Log.ERROR, "viewIssueByDocumentID() - Failed to parse json payload:%@" , payload );
			result = false;
		}
		

		return result;
	}
	
	/**
	 * Chooses between viewing and downloading. A fully downloaded edition (state 3) opens
	 * directly. An edition with no documents yet starts a document download for the requested
	 * target. Otherwise the page index is tried first, then each document in list order is matched
	 * on ID and then on name, both case-insensitively. Returns false for a null edition, when
	 * nothing matches, or when every match has a partial state other than 0 or 3.
	 */
	private boolean processDocumentDownload(String docID, String docNameStr, int pageNumber, GPEdition ed) {
		
		/*
		 *  If the issue is already downloaded, view it.
		 *  If it has no documents yet, start the document download.
		 *  Otherwise view or download the document found by position, ID or name.
		 */
		
		if(ed != null && ed.getDownloadState() == 3){
			NewWebStoreViewController.store.viewIssue(ed.issueID, docID, -1, false);
			return true;
		}else{
			
			if(ed != null){
							
				if(ed.documentList.size() == 0){
					NewWebStoreViewController.store.startDocumentDownload(ed, docID, docNameStr, pageNumber, false);
					return true;
				}else{
					
					//Handle what happens if docs exist but not complete
					if(pageNumber != -1){
						
						// With 4 documents, index 3 is used and index 4 falls through to the ID
						// and name search. Callers pass -1 or a non-negative index, because a
						// value below -1 reaches get and throws.
						if(pageNumber < ed.getDocumentList().size()){
							GPDocument doc = ed.getDocumentList().get(pageNumber);
							
							// Null ID and name make the view or download target the page index
							// alone.
							if(viewOrPartialDownloadDocument(null, null, pageNumber, ed, doc)){
								return true;
							}
						}
						
					}
					
					//Search by ID and name
					for (GPDocument doc : ed.getDocumentList()) {

						// A document that matches on both ID and name is tried a second time only
						// if the first try returned false.
						if(docID != null){
							if(doc.docID.equalsIgnoreCase(docID)){
								if(viewOrPartialDownloadDocument(docID, docNameStr, pageNumber, ed, doc)){
									return true;
								}
							}
						}
						
						if(docNameStr != null){
							if(doc.docName.equalsIgnoreCase(docNameStr)){
								if(viewOrPartialDownloadDocument(docID, docNameStr, pageNumber, ed, doc)){
									return true;
								}
							}
						}
						
					}
					
				}
				
			}
			
		}
		
		return false;
	}
	
	
	
	/**
	 * Acts on one document's partial_downloadState. State 3 opens the document with the partial
	 * flag set, and state 0 starts its download. Any other state returns false, so the caller goes
	 * on searching.
	 */
	private boolean viewOrPartialDownloadDocument(String docID, String docNameStr, int pageNumber, GPEdition ed, GPDocument doc){
		
		// 3 = downloaded, 0 = not downloaded
		if(doc.partial_downloadState == 3){
			NewWebStoreViewController.store.viewIssue(ed.issueID, docID, pageNumber, true);
			return true;
		}
		else if(doc.partial_downloadState == 0){
			NewWebStoreViewController.store.startDocumentDownload(ed, docID, docNameStr, pageNumber, false);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Page navigation calls the store controller directly and reports success unconditionally.
	 */
	private boolean nextPage(){
		
		NewWebStoreViewController.store.nextPage();
				
		
		return true;
	}
	
	private boolean previousPage(){
		
		NewWebStoreViewController.store.previousPage();
				
		return true;
	}
	
	
	/**
	 * Returns true even when the payload fails to parse, in which case no jump happens; the
	 * jumpToEdition handlers below behave the same way.
	 */
	private boolean jumpToPage(String payload){
		
		if(parsePayload(payload)){
			
			int pageNumber = getIntParameter(PAGE_NUMBER);
			NewWebStoreViewController.store.jumpToPage(pageNumber);
			
		}
				
		return true;
	}
	
	private boolean jumpToEditionByID(String payload){
		
		if(parsePayload(payload)){
			
			String issueIDStr = getStringParameter(ISSUE_ID);
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric issue ID,
			// and nothing here catches it.
			int issueID = Integer.parseInt(issueIDStr);
			
			NewWebStoreViewController.store.jumpToEditionByID(issueID);
			
		}
				
		return true;
				
	}
	
	
	private boolean jumpToEditionByName(String payload){
		
		if(parsePayload(payload)){
			
			String issueIDName = getStringParameter(ISSUE_NAME);
			
			NewWebStoreViewController.store.jumpToEditionByName(issueIDName);
			
		}
				
		return true;
				
	}
	
	private boolean jumpToEditionByPosition(String payload){
		
		if(parsePayload(payload)){
			
			int issuePos = getIntParameter(ISSUE_POS);
			
			NewWebStoreViewController.store.jumpToEditionByPosition(issuePos);
			
		}
				
		return true;
				
	}

	/**
	 * Answers the page with the edition's current download state, always reporting 0 downloaded
	 * next to the total size. The issue is resolved through getIssueByIssueID, and the result is
	 * used without a null check, so the issue ID must name an existing edition. Returns true when
	 * parsing fails.
	 */
	private boolean processRefreshIssueDownloadStatus(String payload, WebView webView) {
		
		Boolean result = true;
		
		if(parsePayload(payload)){
			//get the callback function
			String callback = callbackFunction();
			String frameName = getStringParameter(FRAMENAME);
			
			//Get value for key
			String issueID = getStringParameter(ISSUE_ID);
			
			GPEdition ed = NewWebStoreViewController.store.getIssueByIssueID(Integer.parseInt(issueID));
			
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put(DOWNLOADED_PROGRESS, 0);
				jsonObj.put(DOWNLOADED_TOTAL, ed.getCorrectIssueSize());
				jsonObj.put(DOWNLOAD_STATE, ed.downloadState);
				jsonObj.put(ISSUE_ID, ed.issueID);
				jsonObj.put(PUBID, ed.pubID);
				
				String jsonObjStr = jsonObj.toString();
				String encodedPayload = StoreHelper.buildURL(CALL_FRAME_FUNCTION, callback, frameName, jsonObjStr);

			
				//load url called in activity
				webView.loadUrl(encodedPayload);
					
				result = true;
				
			} catch (JSONException ex) {
				Helper.oppLog(Log.ERROR, "processGetFileStore()", ex.getMessage());
				result = false;
			}

		}
		
		return result;

	}
	
	
	/**
	 * Marks the edition paused (state 5) and answers with an empty JSON object. Returns true even
	 * when parsing fails or the issue is unknown.
	 */
	private boolean processPauseIssue(String payload, WebView webView) {
		
		Boolean result = true;
		
		if(parsePayload(payload)){
			//get the callback function
			String callback = callbackFunction();
			String frameName = getStringParameter(FRAMENAME);
			
			//Get value for key
			String issueID = getStringParameter(ISSUE_ID);
			
			GPEdition ed = StoreHelper.getIssue(issueID);
			
			if(ed != null){
				// 5 = paused
				ed.setDownloadState(5);
			}
			
			
			//Create JSON object
			JSONObject retVal = new JSONObject();

			
			// The reply carries "{}", while the view handlers send an empty string.
			String jsonObj = retVal.toString();
			String encodedPayload = StoreHelper.buildURL(CALL_FRAME_FUNCTION, callback, frameName, jsonObj);
			
			//Call the JS function
			webView.loadUrl(encodedPayload);
			
			result = true;
		}
		
		return result;

	}
	
	
	/**
	 * Tells the page which issue to show when the store loads. The loop takes the first edition
	 * whose ID equals the selected issue ID, or simply the first edition when the selected ID is
	 * -1. If no edition matches, the reply keeps issueID -1 and empty strings. Returns false on a
	 * parse or JSON failure.
	 */
	private boolean processInitStore(String payload, WebView webView) {
		
		Boolean result = false;
		
		if(parsePayload(payload)){
			//get the callback function
			String callback = callbackFunction();
			String frameName = getStringParameter(FRAMENAME);
			
			GPPublication pub = BaseGPApplication.getLibrary().currentPub;
			
			int issueID = -1;
			String frontCoverPath = "";
			String issueDescription = "";
			String issueName = "";
			
			for (GPEdition ed : pub.issueList) {
								
				if( ed.getIssueID() == NewWebStoreViewController.store.getSelectedIssueID() || 
						NewWebStoreViewController.store.getSelectedIssueID() == -1){
					
					issueID = ed.getIssueID();
					// Joins the issue folder and the file name from Build13Helper with a slash, so
					// folder "/x/12" and file "cover.jpg" give "/x/12/cover.jpg".
					frontCoverPath = ed._getIssueFolder()
						+ "/" 
						+ Build13Helper.getFileNameFromOrientation(ed);
					
					issueDescription = ed.getDescriptionStr();
					issueName = ed.getName();
					
					break;
				}
				
				
			}
			
			int navState = NewWebStoreViewController.store.getCurrentNavState();
			
			//Create JSON object
			JSONObject retVal = new JSONObject();

			try {
				retVal.put("name", issueName);
				retVal.put("description", issueDescription);
				retVal.put(PUBID, pub.getPubID());
				retVal.put(ISSUE_ID, issueID);
				retVal.put(PATH, frontCoverPath);
				retVal.put(NAV_STATE, navState);
				
				String jsonObj = retVal.toString();
				String encodedPayload = StoreHelper.buildURL(CALL_FRAME_FUNCTION, callback, frameName, jsonObj);
				
				//Call the JS function
				webView.loadUrl(encodedPayload);
				
				result = true;
			}
			catch (JSONException e) {
				Helper.oppLog(Log.ERROR, "processGetIssueFrontCoverPath", "Front cover load not called due to JSONException");
			}
		}
		else {
			Helper.oppLog(Log.DEBUG, "processGetIssueFrontCoverPath", "Unable to parse payload");
		}
		
		return result;

	}
	
	/**
	 * Registers the requester, starts the issue download, then replies at once with an initial
	 * status. The static callback and frame name keep only the latest downloadIssue request, while
	 * WebViews are kept per issue. For an unknown issue no download starts and every reply field
	 * is 0. Returns false only on a parse or JSON failure.
	 */
	private boolean processDownloadIssue(String payload, WebView webView) {
				
		Boolean result = true;
				
		if(parsePayload(payload)){
			//get the callback function
			String callback = callbackFunction();
			String frameName = getStringParameter(FRAMENAME);
			
			// Saved before startIssueDownload runs, so anything that reads them during the start
			// already sees this request's values.
			downloadCallback = callback;
			downloadFrameName = frameName; 
			
			//Get value for key
			String issueID = getStringParameter(ISSUE_ID);
			
			GPEdition ed = StoreHelper.getIssue(issueID);
			
			if(ed != null){
				// Registering the view before starting the download means a lookup by this issue
				// ID during the download finds it.
				StoreRequestHandler.addWebViewReference(webView, ed.issueID);
			}
	
			if(ed != null){
				NewWebStoreViewController.store.startIssueDownload(ed, false);
			}
			
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put(DOWNLOADED_PROGRESS, 0);
				jsonObj.put(DOWNLOADED_TOTAL, (ed != null) ? ed.getCorrectIssueSize() : 0);
				// downloadState is read after startIssueDownload returns, so the reply shows the
				// state that call left behind.
				jsonObj.put(DOWNLOAD_STATE, (ed != null) ? ed.downloadState : 0);
				jsonObj.put(ISSUE_ID, (ed != null) ? ed.issueID : 0);
				jsonObj.put(PUBID, (ed != null) ? ed.pubID : 0);
				
				String jsonObjStr = jsonObj.toString();
				String encodedPayload = StoreHelper.buildURL(CALL_FRAME_FUNCTION, callback, frameName , jsonObjStr);

			
				//load url called in activity
				webView.loadUrl(encodedPayload);
					
				result = true;
				
			} catch (JSONException ex) {
				Helper.oppLog(Log.ERROR, "processGetFileStore()", ex.getMessage());
				result = false;
			}

		}
		else{
			Helper.oppLog(Log.ERROR, "processDownloadIssue() - Failed to parse json payload:%@" , payload );
			result = false;
		}
		
		return result;
		
	}
	
	
	/**
	 * Unlike the buy handler, an unknown issue still reaches subscribeIssue, with issue ID 0.
	 */
	private boolean processSubscribeClicked(String payload){
		
		boolean result = false;
		
		if(parsePayload(payload)){
			
			//Get the issue
			String issueID = "";
			issueID = getStringParameter(ISSUE_ID);
			GPEdition ed = StoreHelper.getIssue(issueID);
			
			NewWebStoreViewController.store.subscribeIssue((ed != null) ? ed.issueID : 0 );
			result = true;
			
			
		}
		else {
			Helper.oppLog(Log.ERROR, "processSubscribeClicked() - Failed to parse json payload:%@" , payload);
		}
		
		return result;
		
	}
	
	/**
	 * Forwards to the store controller without reading a payload, and always returns true; logout
	 * below works the same way.
	 */
	private boolean processLoginClicked(){
		
		boolean result = false;
		
		NewWebStoreViewController.store.processLogin();
		result = true;
		
		return result;
		
	}
	

	private boolean processLogoutClicked(){
		
		boolean result = false;
		
		NewWebStoreViewController.store.processLogout();
		result = true;
		
		return result;
		
	}
	
	/**
	 * Returns true after a successful parse even if the issue is unknown and no purchase was
	 * started.
	 */
	private boolean processBuyIssue(String payload){
		
		boolean result = false;
		
		if(parsePayload(payload)){
		
			//Get the issue
			String issueID = "";
			issueID = getStringParameter(ISSUE_ID);
			GPEdition ed = StoreHelper.getIssue(issueID);
			
			if(ed != null){
				NewWebStoreViewController.store.IssueBuyPressed(ed.issueID);
			}
			
			result = true;
			
		}
		else {
			Helper.oppLog(Log.ERROR, "processBuyIssue() - Failed to parse json payload:%@" , payload);
		}
		
		return result;

	}
	
	/**
	 * Opens the issue with no document, page -1 and the partial flag set, then answers with an
	 * empty payload. The answer is sent even when the issue is unknown.
	 */
	private boolean processViewIssue(String payload, WebView webView) {
		
		Boolean result = true;
	
		if(parsePayload(payload)){
			//get the callback function
			String callback = callbackFunction();
			String frameName = getStringParameter(FRAMENAME);
			
			//Get value for key
			String issueID = getStringParameter(ISSUE_ID);
			
			GPEdition ed = StoreHelper.getIssue(issueID);
			
			if(ed != null){
				NewWebStoreViewController.store.viewIssue(ed.issueID, null, -1, true);
			}
			
			String encodedPayload = StoreHelper.buildURL(CALL_FRAME_FUNCTION, callback, frameName, "");
			
			//load url called in activity
			webView.loadUrl(encodedPayload);
		}
		else{
			Helper.oppLog(Log.ERROR, "processViewIssue() - Failed to parse json payload:%@" , payload );
			result = false;
		}
		
		return result;
		
	}
	
	
	/**
	 * Asks for confirmation before deleting the issue. The page gets its reply only after Yes; No
	 * just closes the dialog and sends nothing. Always returns false, including after a dialog was
	 * shown.
	 */
	private boolean processArchiveIssue(String payload, WebView webView) {
			
		if(parsePayload(payload)){
			//get the callback function
			final String callback = callbackFunction();
			final String frameName = getStringParameter(FRAMENAME);
			// Final locals let the anonymous click listeners capture these values.
			final WebView webViewObj = webView;
		
			//Get value for key
			String issueID = getStringParameter(ISSUE_ID);

			final GPEdition ed = StoreHelper.getIssue(issueID);
			
			final String title = "Delete Issue";
			
			if(ed != null){
				NewWebStoreViewController.store.showDeleteDialog(ed.issueID);
			}
			
			// The store controller is the Context the dialog is built on. For an unknown issue the
			// builder gets no message or buttons, yet the dialog is still created and shown.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(NewWebStoreViewController.store);
			
			if(ed != null){
			
				alertBuilder.setMessage(title+". Are you sure you want to delete " + GeneralHelper.cleanName(ed.getName()) + "?")
	    	    .setCancelable(true)
	    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int id) {
	    	    		// The issue is deleted first, and the page is told afterwards with an
	    	    		// empty payload.
	    	    		NewWebStoreViewController.store.deleteIssue(ed);
	            	
	            		String encodedPayload = StoreHelper.buildURL(CALL_FRAME_FUNCTION, callback, frameName, "");
	            	
	            		//load url called in activity
	            		webViewObj.loadUrl(encodedPayload);
	            		
	            		dialog.cancel();
	    	    }
	    	    })
	    	    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int id) {
	    	    		dialog.cancel();
	    	    }
	    	    });
			
			}
        
			AlertDialog alert = alertBuilder.create();
			alert.show();

		}
		else{
			Helper.oppLog(Log.ERROR, "processArchiveIssue()Unable to parse payload", payload);
		}
		
		return false;

	}

}
