package com.sellanix.gp;

import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.database_access.IBaseURLFormatter;

/**
 * The reader's account on the publisher's server. logon sends the current user's name and
 * password through the URL formatter; the server answers with a ticket, which the formatter then
 * puts into the calls made for this user, or with "^-1^reason^^".
 */
public class GPUser {
	public static String TAG = "GPUser";

	private static boolean loggedOn = false;
	private static String ticket = "";

	public String username;
	public String password;

	/** A new user (new credentials) has to log on again. */
	public GPUser(String username, String password) {
		this.username = username;
		this.password = password;
		setTicket(false, "");
	}

	public static synchronized boolean getLoggedOn() {
		return loggedOn;
	}

	/** The ticket of the last successful logon, "" when there is none. */
	public static synchronized String getTicket() {
		return ticket;
	}

	private static synchronized void setTicket(boolean on, String value) {
		loggedOn = on;
		ticket = value;
	}

	public static boolean logon(IBaseURLFormatter formatter) {
		boolean ok = false;
		String newTicket = "";
		GPUser user = BaseGPApplication.user;
		if (formatter != null && user != null) {
			String url = formatter.formatLogonURL(user.username, user.password);
			String response = (url == null) ? null : formatter.ExecuteFunction(url);
			if (response != null && !formatter.hasPrefix(response, "^-") && !formatter.hasPrefix(response, "-1^")) {
				newTicket = response.trim();
				ok = newTicket.length() > 0;
			}
			Helper.oppLog(Log.DEBUG, TAG, "logon " + (ok ? "succeeded" : "failed: " + response));
		}
		setTicket(ok, newTicket);
		return ok;
	}
}
