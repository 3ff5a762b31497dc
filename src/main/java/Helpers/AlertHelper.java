/*
 * Builds and shows a message dialog whose single OK button only dismisses it; a null title leaves
 * the dialog untitled.
 */
package Helpers;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Simple message dialogs with one OK button.
 */
public class AlertHelper {

	public static void showAlert(Context ctx, String message) {
		showAlert(ctx, null, message);
	}

	public static void showAlert(Context ctx, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}
}
