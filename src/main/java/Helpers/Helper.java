package Helpers;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.Button;

import com.sellanix.BaseGPApplication;

/**
 * General helpers: logging, the screen-size bucket, menu-bar button images.
 */
public class Helper {

	/**
	 * Logs msg at priority (Log.DEBUG, Log.INFO, Log.ERROR ...). A null message or tag is logged as "null".
	 */
	public static void oppLog(int priority, String tag, String msg) {
		Log.println(priority, String.valueOf(tag), String.valueOf(msg));
	}

	/**
	 * The screen-size bucket of the device: "small", "normal", "large" or "xlarge" (never null;
	 * "normal" when the size is undefined).
	 */
	public static String getSizeName() {
		int size = BaseGPApplication.getAppContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (size) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "small";
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "large";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "xlarge";
			default:
				return "normal";
		}
	}

	/**
	 * Puts the bitmap on the button as its background, as a drawable at the screen's density.
	 */
	public static void setConvertedImage(Button button, Bitmap bmp) {
		if (button != null && bmp != null) {
			button.setBackground(new BitmapDrawable(button.getResources(), bmp));
		}
	}

	/**
	 * Puts the drawable resource on the button as its background.
	 */
	public static void setConvertedImage(Button button, Resources res, int drawableId) {
		if (button != null && res != null) {
			button.setBackground(res.getDrawable(drawableId));
		}
	}
}
