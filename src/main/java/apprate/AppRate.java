package apprate;

import Helpers.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days. The
 * caller supplies the dialog (setCustomDialog) and wires its buttons to the three responses; the
 * counts and the answer are kept in this class's own preferences file.
 */
public class AppRate {
	public static String TAG = "AppRate";

	public static final String PREFS_NAME = "apprate_prefs";
	public static final String PREF_LAUNCH_COUNT = "launch_count";
	public static final String PREF_FIRST_LAUNCH = "date_firstlaunch";
	public static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** The dialog's content, inflated by the caller. */
	public View view;

	private Activity hostActivity;
	private SharedPreferences prefs;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private long minDaysUntilPrompt = 0;
	private long minLaunchesUntilPrompt = 0;

	public AppRate(Activity act) {
		hostActivity = act;
		prefs = act.getSharedPreferences(PREFS_NAME, 0);
	}

	public AppRate setCustomDialog(AlertDialog.Builder builder) {
		dialogBuilder = builder;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long days) {
		minDaysUntilPrompt = days;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long launches) {
		minLaunchesUntilPrompt = launches;
		return this;
	}

	/** Counts this launch and shows the dialog when both thresholds are reached. */
	public void init() {
		if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) return;

		long launches = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(PREF_FIRST_LAUNCH, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_LAUNCH_COUNT, launches);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(PREF_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		if (launches >= minLaunchesUntilPrompt
				&& System.currentTimeMillis() >= firstLaunch + minDaysUntilPrompt * DAY_MILLIS) {
			showDialog();
		}
	}

	private void showDialog() {
		if (dialogBuilder == null || hostActivity.isFinishing()) return;
		dialog = dialogBuilder.create();
		dialog.show();
	}

	/** Rate now: opens the store page and never asks again. */
	public void PositiveResponse() {
		prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
		String pkg = hostActivity.getPackageName();
		try {
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException e) {
			Helper.oppLog(Log.ERROR, TAG, "No store to rate in: " + e.getMessage());
		}
		dismiss();
	}

	/** Remind me later: the counts start again. */
	public void NeutralResponse() {
		prefs.edit().putLong(PREF_LAUNCH_COUNT, 0).putLong(PREF_FIRST_LAUNCH, System.currentTimeMillis()).commit();
		dismiss();
	}

	/** No thanks: never asks again. */
	public void NegativeResponse() {
		prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
		dismiss();
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}
}
