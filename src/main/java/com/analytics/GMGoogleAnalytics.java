package com.analytics;

import Helpers.Helper;

import android.content.Context;
import android.util.Log;

import com.sellanix.actions.GPTabletAction;

/**
 * Stand-in for the analytics tracker (the SDK it wrapped can no longer be had). It sends
 * nothing: it only logs what it would send - the tracker start and stop with the issue's
 * tracking id, page views by path, and events by category, action and label.
 */
public class GMGoogleAnalytics {
	private static final String TAG = "GMGoogleAnalytics";

	/** The tracking id of the running tracker, null while stopped. */
	private static String trackingId = null;

	public static void startTracker(String ua, Context context) {
		trackingId = ua;
		Helper.oppLog(Log.DEBUG, TAG, "would start tracker " + ua);
	}

	public static void stopTracker() {
		if (trackingId != null)
			Helper.oppLog(Log.DEBUG, TAG, "would stop tracker " + trackingId);
		trackingId = null;
	}

	public static void pageChangeAnalytics(String pagePath) {
		Helper.oppLog(Log.DEBUG, TAG, "would send page view " + pagePath + " to " + trackingId);
	}

	public static void eventChangeAnalytics(GPTabletAction action) {
		Helper.oppLog(Log.DEBUG, TAG, "would send event category:" + action.category + " action:" + action.analytics
				+ " label:" + action.label + " to " + trackingId);
	}
}
