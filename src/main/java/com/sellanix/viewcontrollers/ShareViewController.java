/*
 * Builds a popover holding one share button and shows or hides it on toggle; init has to run
 * first, as it creates the button and starts the popover hidden. Pressing the button reads the
 * issue and current document from the static reader controller, sends them as plain text to a
 * chooser, and hides the popover.
 */
package com.sellanix.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellanix.views.ReaderManager;

/**
 * The reader's share popover (R.id.socialmenu), opened and closed by the toolbar's share button.
 * Its button hands the issue and page being read to the system share sheet.
 */
public class ShareViewController extends LinearLayout {

	public ShareViewController(Context context) {
		super(context);
	}

	public ShareViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		// Clearing first means calling init again still leaves a single button.
		removeAllViews();
		Button share = new Button(getContext());
		share.setText("Share this page");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePage();
				setVisibility(View.GONE);
			}
		});
		addView(share);
		setVisibility(View.GONE);
	}

	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		// bringToFront keeps the shown popover above sibling views added after it.
		if (getVisibility() == View.VISIBLE)
			bringToFront();
	}

	protected void sharePage() {
		BasePageViewController reader = BasePageViewController.basePageViewControllerContext;
		// With no reader, manager or issue nothing is shared, though the click handler still hides
		// the popover; issue "Spring" with document "Gardens" gives subject "Spring" and text
		// "Spring - Gardens".
		if (reader == null || reader.readerManager == null || reader.readerManager.issue == null)
			return;
		ReaderManager rm = reader.readerManager;
		String text = rm.issue.name;
		if (rm.currentDoc != null && rm.currentDoc.l_document != null)
			text += " - " + rm.currentDoc.l_document.getDocName();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, rm.issue.name);
		send.putExtra(Intent.EXTRA_TEXT, text);
		reader.startActivity(Intent.createChooser(send, "Share"));
	}
}
