/*
 * Fixed error texts; JSON_EXCEPTION is appended to log tags when building JSON fails.
 */
package com.caldetor;

public class ErrorStrings {

	public final static String JSON_EXCEPTION = "JSON_EXCEPTION";
	public final static String PARSE_PAYLOAD_ERROR = "Unable to parse payload";
	
	
	
}
