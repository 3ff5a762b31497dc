package com.caldetor;

import Helpers.Helper;

import JSON.JSONUtils;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/* ---------------------------------------------------------------------------------------

  This is basically a container for a handler which accepts request from the Store controller

 Each request is of the form:
 
 		command/payload

 A command is a single string and triggers a specific request generally implemented using one or more 
 functions derived from the RequestHandler base class.

 The payload is passed as a JSON object encoded as a string. 
 
 At a minimum the payload contains a javascript callback function that can be called to report results
 for the request. Other data in the payload is generally specific to the request.

 Typically the callback function of the payload jsonRoot should be used.

 TO use a json payload, There are a couple of steps:
 
 1. In your RequestHandler class, parse the payload

		if ( !parsePayload(payload)) return false;
			
		2. In your RequestHandler load the callback and parameters	
			
			String callback = callbackFunction();
			String md5 		= getStringParameter("md5");
			String size		= getStringParameter("size");

		3. Extract any other parameters

--------------------------------------------------------------------------------------- */

public class RequestHandler {
	
	private static String defaultHandlerToken = "store://";
	
	/**
	 * Set by parsePayload and overwritten on each call, so a handler reused for another request
	 * loses the earlier payload. While it is null, the getters return "", -1 or false.
	 */
	protected JSONObject jsonRoot;
	
	/** Indicates if this request handler could handle the specified request prefix (the command) */
	public static boolean couldHandleRequest( String request) 
	{ 
		return request.startsWith( defaultHandlerToken); 
	}
	
	/** Handles the specific request */
	public boolean handleRequest(String command, String payload, WebView webView, Activity activity)
	{
		Helper.oppLog(Log.DEBUG, "store", "URL Request>> CMD:"+command+" PAYLOAD:"+payload);
		return false;
	}
	
	
	/**
	 * Parse the payload and store the object in JSONObject  
	 * @param  payload JSON object encoded as a string corresponding to the payload for this request
	 * @return true if successful, the object stored in jsonRoot     **/
	public boolean parsePayload(String payload)
	{
		jsonRoot = null;
		jsonRoot = JSONUtils.getJSONObject(payload);
		// False when JSONUtils yields no object; callers should stop handling the request then.
		return jsonRoot != null;
	}
	
	/**
	 * Every request must have a callback function which is a javascript function that is called with the results of the request.
	 * @return String with the callback function
	 */
	public String callbackFunction()
	{
		return (jsonRoot != null) ? JSONUtils.getJSONString( jsonRoot, "callback") : "";
	}
	
	/**
	 * Optional Callback function if the request fails.
	 * @return String with the callback function if the request fails appropriately
	 */
	public String errorFunction()
	{
		return (jsonRoot != null) ? JSONUtils.getJSONString( jsonRoot, "error") : "";
	}
	
	/**
	 * Returns the named parameter from the payload as a String. 
	 * The payload was converted to a JSON object during parsePayload and cached
	 * @param parameterName the name of the parameter corresponding to the request and the parameter of interest 
	 * @return String representing parameter or "" if payload could not be parsed
	 */
	public String getStringParameter(String parameterName){
		return (jsonRoot != null) ? JSONUtils.getJSONString( jsonRoot, parameterName) : "";	
	}
	
	/**
	 * Returns the named parameter from the payload as an Integer. 
	 * The payload was converted to a JSON object during parsePayload and cached
	 * @param parameterName the name of the parameter corresponding to the request and the parameter of interest 
	 * @return int representing parameter or -1 if payload could not be parsed
	 */
	public int getIntParameter(String parameterName){
		return (jsonRoot != null) ? JSONUtils.getJSONInteger( jsonRoot, parameterName) : -1;	
	}
	
	/**
	 * Returns the named parameter from the payload as a boolean. 
	 * The payload was converted to a JSON object during parsePayload and cached
	 * @param parameterName the name of the parameter corresponding to the request and the parameter of interest 
	 * @return the parameter value, or false if payload could not be parsed
	 */
	public boolean getBoolParameter(String parameterName){
		return (jsonRoot != null) ? JSONUtils. getJSONBoolean( jsonRoot, parameterName) : false;	
	}
	
	/**
	 * URL-encodes a string, using %20 for spaces
	 * @param url the string to encode
	 * @param format the character encoding to use
	 * @return the encoded string, or the input unchanged if the encoding is not supported
	 */
	public static String encodeString(String url, String format){
		
		try {
			// URLEncoder turns spaces into "+", which is swapped for %20 so the text reads as a
			// space inside a URL path: "a b" becomes "a%20b". A literal "+" is encoded as %2B
			// first, so it is not affected.
			url = URLEncoder.encode(url, format).replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			Helper.oppLog(Log.ERROR, "store", "failed to encode url"+url);
		}
		return url;
		
	}
	
	
	
}
