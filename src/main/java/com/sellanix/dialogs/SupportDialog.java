/*
 * Fills the About dialog's labels with the app name, package version, reader version and the
 * device's maker, model and Android release. The Done button closes it.
 */
package com.sellanix.dialogs;

import Helpers.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;

/**
 * The About dialog of the main menu: app name and version, the reader version and the device.
 */
public class SupportDialog extends Dialog {
	public static String TAG = "SupportDialog";

	/**
	 * Kept to reach the package manager and package name when the dialog is created.
	 */
	private Activity activity;

	public SupportDialog(Activity act) {
		super(act);
		activity = act;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView, since Android refuses window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.supportdialog);

		String version = "";
		// If the package lookup fails, the error is logged and the label reads just "Version ".
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "No package info: " + e.getMessage());
		}

		((TextView) findViewById(R.id.appname)).setText(R.string.app_name);
		((TextView) findViewById(R.id.appversion)).setText("Version " + version);
		((TextView) findViewById(R.id.readerversion)).setText("Reader version " + BaseGPApplication.READER_VERSION);
		((TextView) findViewById(R.id.device)).setText(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);

		Button done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
