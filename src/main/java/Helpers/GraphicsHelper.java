package Helpers;

import android.graphics.BitmapFactory;

import com.sellanix.BaseGPApplication;
import com.sellanix.comms.CGSize;

/**
 * Screen density and image-size arithmetic.
 */
public class GraphicsHelper {

	/**
	 * The display's logical density (1.0 at 160 dpi, 2.0 at 320 dpi ...).
	 */
	public static float GetDensity() {
		return BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Width and height (outWidth/outHeight) of a drawable resource, without decoding its pixels.
	 */
	public static BitmapFactory.Options getResourceOptionsImageSize(int drawableResId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(BaseGPApplication.getAppContext().getResources(), drawableResId, options);
		return options;
	}

	/**
	 * Width and height (outWidth/outHeight) of an image file, without decoding its pixels; -1 when unreadable.
	 */
	public static BitmapFactory.Options getBitmapOptionsImageSize(String fullPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fullPath, options);
		return options;
	}

	/**
	 * The largest power of two that keeps both sides of a width x height image at least as large
	 * as reqWidth x reqHeight, for BitmapFactory.Options.inSampleSize.
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * The size of an image scaled, keeping its aspect ratio, to fit inside a box: one side fills the
	 * box, the other fits within it. An image 300 x 400 in a box 200 x 200 gives 150 x 200.
	 */
	public static CGSize calculateImageSizeToFillSpace(double imageWidth, double imageHeight, double boxWidth, double boxHeight) {
		if (imageWidth <= 0 || imageHeight <= 0) {
			return new CGSize(boxWidth, boxHeight);
		}
		double scale = Math.min(boxWidth / imageWidth, boxHeight / imageHeight);
		return new CGSize(imageWidth * scale, imageHeight * scale);
	}
}
