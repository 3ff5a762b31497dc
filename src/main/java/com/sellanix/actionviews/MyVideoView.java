package com.sellanix.actionviews;

import Helpers.Helper;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.io.FileDescriptor;

/**
 * Video player of videoView. It remembers where playback was paused so that videoView can resume
 * there, plays local files through an open descriptor, and ignores touches unless the action
 * allows user interaction.
 */
public class MyVideoView extends VideoView {

	private static final String TAG = "MyVideoView";
	public boolean mEnableTouches = true;
	public boolean canResume = false;
	public int resumePoint = 0;
	private ParcelFileDescriptor openDescriptor = null;

	public MyVideoView(Context context) {
		super(context);
	}

	/**
	 * Pauses and keeps the position, so the next startPlayer seeks back to it.
	 */
	public void pausePlayback() {
		resumePoint = getCurrentPosition();
		canResume = true;
		pause();
	}

	/**
	 * Plays a local file from an open descriptor. A duplicate is kept open while it plays, since
	 * the caller may close its stream.
	 */
	public void setVideoFD(FileDescriptor fd, boolean startPlaying) {
		try {
			closeDescriptor();
			openDescriptor = ParcelFileDescriptor.dup(fd);
			setVideoPath("/proc/self/fd/" + openDescriptor.getFd());
			if (startPlaying)
				requestFocus();
		} catch (Exception e) {
			Helper.oppLog(Log.DEBUG, TAG, "" + e.getMessage());
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		closeDescriptor();
	}

	private void closeDescriptor() {
		if (openDescriptor != null) {
			try {
				openDescriptor.close();
			} catch (Exception e) {
				Helper.oppLog(Log.DEBUG, TAG, "" + e.getMessage());
			}
			openDescriptor = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnableTouches)
			return false;
		return super.onTouchEvent(ev);
	}
}
