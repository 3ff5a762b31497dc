/*
 * Splits a delimited server response into records and fields and reads them one record at a time.
 * Init checks the two-character start marker, strips it and splits the rest into records.
 * getNextRecord then splits the record at currentIndex into fields, and the getNthField accessors
 * read that current record. A failed Init leaves a message in error, which stops getNextRecord and
 * lets reportError show it.
 */
package com.sellanix.gp;

import Helpers.AlertHelper;
import Helpers.Helper;

import android.content.Context;
import android.util.Log;

public class GPRecordSet {
	
	public static String TAG = "com.sellanix.gp.GPRecordSet";
	
	/**
	 * Index of the next record getNextRecord will read; starts at 0 and only grows.
	 */
	public int currentIndex;
	public String startMarker;
	public String recordMarker;
	public String fieldMarker;
	public String  error;
	String records[];
	String currentRecordValues[];
	
	public static int kGPRecordDefaultStyle = 0;
	public static int kGPRecordOldStyle = 1;
	public static int kGPRecordNewStyle = 2;
	
	boolean Init(String responseString, String sm, String rm, String fm) {
		boolean result = false;
		startMarker = sm;
		recordMarker = rm;
		fieldMarker = fm;
		
		if (responseString == null) {
			error = "Invalid response from server, nothing returned.";
			Helper.oppLog(Log.INFO, TAG, error);
		} else if (responseString.length() < 2) {
			 error = "Invalid response from server, data length too short.";
			 Helper.oppLog(Log.INFO, TAG, error);
		} else {
			String startOfDataMarker = responseString.substring(0, 2);
			if (startOfDataMarker.equalsIgnoreCase(startMarker)==false) { 
				error = "Invalid response from server, no start of data marker found.";
				Helper.oppLog(Log.INFO, TAG, error);
			} else {
				responseString = responseString.substring(2);
				// the record marker is a regular expression
				records = responseString.split(recordMarker);
				result = true;
			}
		}
		
		
		return result;
	}
		
		
	
	/**
	 * Any style value other than these three leaves the set uninitialised.
	 */
	void Init(String responseString, int recordStyle) {
		if (recordStyle == kGPRecordNewStyle) {
			Init(responseString, "@@", "\\^\\^", "\\^");
		} 
		if (recordStyle == kGPRecordOldStyle || recordStyle == kGPRecordDefaultStyle) {
			Init(responseString, "@@", "\\|", "\\^");
		}
	}
	
	GPRecordSet(String responseString) {
		Init(responseString, kGPRecordNewStyle);
	}
	GPRecordSet() {}
	
	
	/**
	 * Index 0 and indexes past the end give the default (-1 here), so fields are read from 1;
	 * getNextRecord must have succeeded first.
	 */
	long getNthFieldAsLong(int index) {
		
		long value = -1;
		if (index > 0 && index < currentRecordValues.length) {
			String castToLong = currentRecordValues[index];
			value = Long.parseLong(castToLong);
		}
		return value;
	}
	
	String getNthField(int index) {
		
		String returnVal ="";
		if (index > 0 && index < currentRecordValues.length) {
			returnVal = currentRecordValues[index];
		}
		return returnVal;
	}
	int   getNthFieldAsInt(int index)  {
		
		int returnVal =-1;
		if (index > 0 && index < currentRecordValues.length) {
				returnVal=Integer.parseInt(currentRecordValues[index]);
		}
		return returnVal;
	}
	
	
	/**
	 * Only true, yes, y or 1, in any case, read as true.
	 */
	boolean getNthFieldAsBOOL(int index) {
		boolean value = false;
		
		if (index > 0 && index < currentRecordValues.length) {
			String strValue = currentRecordValues[index];
			if (strValue.equalsIgnoreCase("true") || strValue.equalsIgnoreCase("yes")  ||  strValue.equalsIgnoreCase("y")  ||  strValue.equalsIgnoreCase("1")) {
				value = true;
			} else {
				value = false;
			}
		}
		return value;
	}
	
	float getNthFieldAsFloat(int index) {
		float value = -1;
		if (index > 0 && index < currentRecordValues.length) {
			String strValue = currentRecordValues[index];
			value = Float.parseFloat(strValue);
		}
		return value;
	}
	
	/**
	 * Also stops at the first empty record, so records after an empty one are not reached.
	 */
	boolean getNextRecord() {
		boolean result = false;
		if (error == null || error.length() <= 0) {
			if (currentIndex < records.length) {
				String temp = records[currentIndex];
				if (temp.length() > 0) {
					currentRecordValues = records[currentIndex].split(fieldMarker);
					currentIndex++;
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when error holds a message, after alerting and logging it.
	 */
	boolean reportError(Context context) {
		boolean result = false;
		if (error != null && error.length() > 0) {
			AlertHelper.showAlert(context, "CyvaRen Database Error", ("Details: " + error));
			Helper.oppLog(Log.DEBUG,TAG, "GPDatabase Error: " + error);
			result = true;
		}
		return result;
	}
	
	
	
}
