/*
 * Sends one-off notifications as broadcasts through the application context. Each intent carries a
 * message type under MessageTypes.MSG_TYPE, and some also carry an error text or a Bundle, so a
 * receiver registered for the matching action can tell the cases apart by that type.
 */
package Helpers;

import android.content.Intent;
import android.os.Bundle;

import com.sellanix.BaseGPApplication;
import com.sellanix.viewcontrollers.MessageTypes;

/**
 * Broadcasts to the store ("android.intent.action.MAIN") and the page view
 * ("android.intent.action.BasePage"), in the manner of com.velsanor.Build13MessageHelper.
 */
public class MessageHelper {

	/**
	 * This one alone goes out under the MAIN action rather than BasePage, so it reaches a
	 * different set of receivers.
	 */
	public static void sendMaxUsersExceededMessage(String errMsg) {
		Intent intent = new Intent("android.intent.action.MAIN")
				.putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_MAX_USERS_EXCEEDED);
		intent.putExtra(MessageTypes.ERROR_MESSAGE, errMsg);
		BaseGPApplication.getAppContext().sendBroadcast(intent);
	}

	public static void sendShowCategoryDialogMessagePageView() {
		Intent intent = new Intent("android.intent.action.BasePage")
				.putExtra(MessageTypes.MSG_TYPE, MessageTypes.SHOW_CATEGORY_CHOICE_DLG);
		BaseGPApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * The caller's Bundle rides along under MessageTypes.BUNDLE; this message and the add one
	 * differ only in their type value.
	 */
	public static void sendShowRemoveProductDialogMessage(Bundle b) {
		Intent intent = new Intent("android.intent.action.BasePage")
				.putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_SHOW_REMOVE_FROM_FAVORITES_DIALOG);
		intent.putExtra(MessageTypes.BUNDLE, b);
		BaseGPApplication.getAppContext().sendBroadcast(intent);
	}

	public static void sendShowAddProductDialogMessage(Bundle b) {
		Intent intent = new Intent("android.intent.action.BasePage")
				.putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_SHOW_ADD_FROM_FAVORITES_DIALOG);
		intent.putExtra(MessageTypes.BUNDLE, b);
		BaseGPApplication.getAppContext().sendBroadcast(intent);
	}
}
