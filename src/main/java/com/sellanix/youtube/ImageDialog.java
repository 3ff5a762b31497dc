/*
 * Dialog that shows one image file. setImage inflates the imagedialog layout, sets the title and
 * puts the decoded bitmap into its ImageView.
 */
package com.sellanix.youtube;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.sellanix.R;

public class ImageDialog extends Dialog {

	public ImageDialog(Context context) {
		super(context);
	}

	public ImageDialog(Context context, int theme) {
		super(context, theme);
	}

	public ImageDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setImage(String filepath){
		setContentView(R.layout.imagedialog);
		setTitle("Image Viewer");
		ImageView image = (ImageView) findViewById(R.id.iview);
		// Decodes the file at full size; if it cannot be decoded, the bitmap is null and the
		// ImageView shows nothing.
		Bitmap myBitmap = BitmapFactory.decodeFile(filepath);
		image.setImageBitmap(myBitmap);
	}
}
