package com.sellanix.actionviews;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.sellanix.R;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.audioAction;
import com.sellanix.viewcontrollers.BasePageViewController;

/**
 * Audio of a page: the file from the pictures folder plays as the segment shows, or, when the
 * action says shake to activate, on the given shake (BasePageViewController.playAudiosShook).
 * A play/pause button sits at the placement.
 */
public class audioView extends BaseView {

	public static String TAG = "com.sellanix.actionview.audioView";
	public final int PLAY_STATE_STOPPED = 0;
	public final int PLAY_STATE_PLAYING = 1;
	public final int PLAY_STATE_PAUSED = 2;

	public audioAction AudioAction = null;
	public AudioPlayer player = null;
	public int currentplaystate = PLAY_STATE_STOPPED;
	public ImageButton button = null;

	/** A media player that keeps currentplaystate and the button in step with start and pause. */
	public class AudioPlayer extends MediaPlayer {
		public boolean prepared = false;

		@Override
		public void start() {
			// nothing to play until a file is loaded
			if (!prepared)
				return;
			super.start();
			AudioAction.hasPlayed = true;
			setPlayState(PLAY_STATE_PLAYING);
		}

		@Override
		public void pause() {
			super.pause();
			setPlayState(PLAY_STATE_PAUSED);
		}

		@Override
		public void stop() {
			super.stop();
			setPlayState(PLAY_STATE_STOPPED);
		}
	}

	public audioView(Context context, audioAction action, BasePageViewController controller, GPTabletActionPlacement pl) {
		super(context);
		AudioAction = action;
		parentController = controller;
		placement = pl;
		button = new ImageButton(context);
		button.setBackgroundColor(0);
		button.setImageResource(R.drawable.play_audio);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying())
					player.pause();
				else
					player.start();
			}
		});
		addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		player = new AudioPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setPlayState(PLAY_STATE_STOPPED);
			}
		});
	}

	private void setPlayState(int state) {
		currentplaystate = state;
		button.setImageResource(state == PLAY_STATE_PLAYING ? R.drawable.pause_audio : R.drawable.play_audio);
	}

	public void initAudio(String picturesFolder) {
		String name = AudioAction.theAudioFile != null ? AudioAction.theAudioFile.getVideoName() : null;
		if (picturesFolder == null || name == null || !FileUtilities.fileExistsAndIsNotZeroBytes(picturesFolder, name, true)) {
			Helper.oppLog(Log.DEBUG, TAG, "audio file missing: " + name);
			return;
		}
		try {
			if (!player.prepared) {
				player.setDataSource(picturesFolder + "/" + name);
				player.prepare();
				player.prepared = true;
			}
			if (!AudioAction.shakeToActivate && !player.isPlaying() && !(AudioAction.playOnlyOnce && AudioAction.hasPlayed))
				player.start();
		} catch (Exception e) {
			Helper.oppLog(Log.DEBUG, TAG, "" + e.getMessage());
		}
	}

	public void pause() {
		if (player.isPlaying())
			player.pause();
	}

	/** Stops the player and unloads its file; called when the page goes. */
	public void stopMovie() {
		try {
			if (player.isPlaying())
				player.stop();
		} catch (Exception e) {
			Helper.oppLog(Log.DEBUG, TAG, "" + e.getMessage());
		}
		player.reset();
		player.prepared = false;
		setPlayState(PLAY_STATE_STOPPED);
	}
}
