package com.caldetor;

import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.banner.Bannerdata;
import com.sellanix.gp.GPEdition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Build14Helper {
	
	/**
	 * Helper method to build a JSON array of banner paths
	 * @param jsonObj - object that contains data
	 * @param type - type to extract from the json object
	 * @param bannerData - list of banners whose urls are used for the entries
	 * @return JSONArray containing specific type of data
	 */
	public static JSONArray buildBannerJSON(JSONObject jsonObj, String type, ArrayList<Bannerdata> bannerData){
		JSONArray returnArray = new JSONArray();
		try{
			JSONArray array = jsonObj.getJSONArray(type);
			if(array!=null)
				for(int i = 0; i < array.length(); i++){
					JSONObject entry = new JSONObject();
					entry.put("value", BaseGPApplication.AttachmentsFolderPath+"/"+ bannerData.get(i).url);
					returnArray.put(entry);
				}
		}catch(JSONException e){
			Helper.oppLog(Log.ERROR, "buildBannerJSON", "Error parsing banner json");
		}
		return returnArray;
	}
	
	
	/**
	 * issueID must parse as an int or NumberFormatException is thrown. Returns an empty object
	 * when no edition matches.
	 */
	public static JSONObject getIssueDetails(String issueID){
		int issid = Integer.parseInt(issueID);
		GPEdition ed =  NewWebStoreViewController.store.getIssueByIssueID(issid);
		if (ed==null){
			ed =  NewWebStoreViewController.store.getIssueByIssueID(issid);
		}
		JSONObject jsonObject = new JSONObject();
		if(ed!=null)
			try {
				jsonObject.put("name", ed.getName());
				jsonObject.put("description", ed.getDescriptionStr());
			} catch (JSONException e) {
				Helper.oppLog(Log.ERROR, "getIssueDetails()"+ErrorStrings.JSON_EXCEPTION, e.getMessage());
			}
		return jsonObject;
	}
}
