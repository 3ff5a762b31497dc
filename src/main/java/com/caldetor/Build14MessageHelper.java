/*
 * Sends one broadcast through the application context with the MAIN action and an int extra
 * msg_type of 400.
 */
package com.caldetor;

import android.content.Intent;

import com.sellanix.BaseGPApplication;

public class Build14MessageHelper {

	public static String MSG_TYPE = "android.intent.action.MAIN";
	
	public static void sendSaveLibraryMessage(){
		Intent i = new Intent(MSG_TYPE)
		.putExtra("msg_type", 400);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
}
