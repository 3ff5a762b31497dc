/*
 * Reads and writes typed values in the single SharedPreferences file named by
 * BaseGPApplication.GPAPPLICATION_PREFS, opened in mode 0 (private). A null key or value is logged
 * and nothing is saved, and getters return their default in that case. Getters catch any exception
 * from the store, such as a key saved under another type, and then return a fixed zero value
 * rather than the default. Writes go through commit, which saves synchronously on the calling
 * thread.
 */
package com.zennenex;

import Helpers.Helper;

import android.content.SharedPreferences;
import android.util.Log;

import com.sellanix.BaseGPApplication;


public class PrefsHelper {
	public static String TAG = "PrefsHelper";

	public static int getIntPref(String key, int defaultval){
		int returnVal = defaultval;
		
		if(key==null){
			Helper.oppLog(Log.ERROR, "getIntPref:Failed", "null value");
		}
		else{
			SharedPreferences settings = BaseGPApplication.getAppContext().getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0);
			try{
				returnVal = settings.getInt(key, defaultval);
			}catch(Exception e){
				Helper.oppLog(Log.DEBUG, TAG, e.getMessage());
				// Example: getIntPref("k", 7) where k holds a String throws ClassCastException
				// inside and gives 0, not 7.
				returnVal = 0;
			}
				
		}
		return returnVal;
	}
	
	/**
	 * Same pattern as getIntPref, with 0L on a type mismatch.
	 */
	public static long getLongPref(String key, long defaultval){
		long returnVal = defaultval;
		
		if(key==null){
			Helper.oppLog(Log.ERROR, "getLongPref:Failed", "null value");
		}
		else{
			SharedPreferences settings = BaseGPApplication.getAppContext().getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0);
			try{
				returnVal = settings.getLong(key, defaultval);
			}catch(Exception e){
				Helper.oppLog(Log.DEBUG, TAG, e.getMessage());
				returnVal = 0L;
			}
				
		}
		return returnVal;
	}

	/**
	 * Both id and value must be non-null; if either is null, the call only logs and skips the
	 * write.
	 */
	public static void saveStringPref(String id, String value){
		if (id==null || value==null){
			Helper.oppLog(Log.ERROR, "saveStringPref:Failed", "null value");
		}
		else{
			SharedPreferences settings = BaseGPApplication.getAppContext().
										 getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(id, value);
			// commit's boolean result is ignored, so a failed write is not reported to the caller.
			editor.commit();
		}
	}
	
	public static void saveBooleanPref(String id, boolean value){
		if (id==null ){
			Helper.oppLog(Log.ERROR, "saveBooleanPref:Failed", "null value");
		}
		else{
			SharedPreferences settings = BaseGPApplication.getAppContext().
										 getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(id, value);
			editor.commit();
		}
		
	}

	public static void saveLongPref(String id, long value){
		if (id==null ){
			Helper.oppLog(Log.ERROR, "saveLongPref:Failed", "null value");
		}
		else{
			SharedPreferences settings = BaseGPApplication.getAppContext().
										 getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(id, value);
			editor.commit();
		}
	}
	
	public static void saveIntPref(String id, int value){
		if (id==null ){
			Helper.oppLog(Log.ERROR, "saveIntPref:Failed", "null value");
		}
		else{
			SharedPreferences settings = BaseGPApplication.getAppContext().
										 getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(id, value);
			editor.commit();
		}
	}

	
	public static Boolean getBooleanPref(String key, boolean defaultval){
		
		// The default is boxed, so callers always get a non-null Boolean from this method.
		Boolean returnVal = defaultval;
		if(key==null ){
			Helper.oppLog(Log.ERROR, "getBooleanPref:Failed", "null value");
		}
		else{
			SharedPreferences settings = BaseGPApplication.getAppContext().
										 getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0);
			try{
				returnVal = settings.getBoolean(key, defaultval);
			}catch(Exception e){
				Helper.oppLog(Log.DEBUG, "getBooleanPref", e.getMessage());
				returnVal = false;
			}
		}
		
		return returnVal;
	}
	
	/**
	 * A null default is replaced by "", so a missing key or a null key yields "" rather than null.
	 */
	public static String getStringPref(String key, String defaultval){
		
		String returnVal = defaultval;
		
		if(key==null){
			Helper.oppLog(Log.INFO, "getStringPref:Failed", "null value");
			if(defaultval==null)defaultval="";	
			returnVal = defaultval;
		}
		else{
			SharedPreferences settings = BaseGPApplication.getAppContext().
										 getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0);
			try{
				if(defaultval==null)defaultval="";	
				returnVal = settings.getString(key, defaultval);
			}catch(Exception e){
				Helper.oppLog(Log.DEBUG, "getStringPref : "+key, e.getMessage());
				returnVal = "";
			}
		}
		
		return returnVal;
	}
	
	
}
