/*
 * Shows an existing video player full screen by moving its player view into this activity, then
 * puts the player back when the view is closed. Whoever starts the activity sets the static
 * `parent` first; `onStart` then calls `showVideo`, which builds a black container with a close
 * button and hands off to `reParentPlayer` to detach the player from its original RelativeLayout.
 * The close button and Back both stop the movie and call `closeView`, which restores the player,
 * clears `parent` and finishes. The static `showing` and `self` fields are set while the activity
 * is live and cleared in `finish`. Pause and resume are passed on to the reader statistics for the
 * current issue when those statistics exist.
 */
package com.sellanix.fullscreen;

import Helpers.Helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actionviews.CustomMediaController;
import com.sellanix.actionviews.videoView;

public class FullScreenVideoViewActivity extends Activity
{
	private static final String TAG = "FullScreenVideoViewActivity";
	/**
	 * Static handoff from the launching code: read by `showVideo`, the close paths and the
	 * reparenting methods, and set back to null in `closeView`.
	 */
	public static videoView parent = null;
	/**
	 * Set in `onCreate` and cleared in `finish`, so other code can reach the live instance.
	 */
	public static FullScreenVideoViewActivity self = null;
	/**
	 * The layout the player was taken from, captured in `reParentPlayer` so
	 * `restoreParentagePlayer` can put it back.
	 */
	private RelativeLayout previousParent = null;
	private RelativeLayout fullscreen = null;
	/**
	 * Layout params of `previousParent` itself (not of the player), saved before the move and
	 * reapplied on restore.
	 */
	private android.widget.RelativeLayout.LayoutParams previousParentlp = null;
	/**
	 * True from `onStart` until `finish`.
	 */
	public static boolean showing = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.fullscreen_video);
          self = this;
    }
    
    @Override
	public void onStart()
	{
            super.onStart();
            showing = true;
    		// Runs only until the player has been moved into this activity.
    		if (fullscreen == null) showVideo();
	}
	
	@Override
	protected void onPause() 
	{
		if (BaseGPApplication.readerStats != null)
		{
			BaseGPApplication.readerStats.pause(BaseGPApplication.readerManager.issue);
		}
        super.onPause();
	}

	@Override
	protected void onResume() 
	{
		if (BaseGPApplication.readerStats != null)
		{
			BaseGPApplication.readerStats.resume(BaseGPApplication.readerManager.issue);
		}
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	private void showVideo()
	{
		// With no parent, `fullscreen` stays null, so the next `onStart` tries again.
		if(parent==null) Helper.oppLog(Log.ERROR, TAG, "No videoView reference supplied");
		else
		{
			ViewGroup.LayoutParams sp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			fullscreen = new RelativeLayout(this); 
			fullscreen.setLayoutParams(sp);
			fullscreen.setBackgroundColor(Color.BLACK);
			
			// The button is built with the videoView's context rather than this activity.
			Button closebutton = new Button(parent.videoViewContext); 
			closebutton.setBackgroundResource(R.drawable.closebtn);
			fullscreen.addView(closebutton);
			RelativeLayout.LayoutParams close_button_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			close_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			close_button_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closebutton.setLayoutParams(close_button_params);
			closebutton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					parent.stopMovie();
					closeView();
				}
			});
				
			// `R.id.layout` in `fullscreen_video` must be a RelativeLayout, or this cast throws.
			RelativeLayout rootPageLayout = (RelativeLayout)findViewById(R.id.layout);
			rootPageLayout.addView(fullscreen);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			p.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			// The params are set before the move, so the player fills and centres in the new
			// container.
			parent.player.setLayoutParams(p);
			// This needs `fullscreen`, which is created above, so it must come after the container
			// is built.
			reParentPlayer();
		    
			// Moves the player last in the container's child order, so it is drawn after the close
			// button.
			parent.player.bringToFront();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
	    // Same steps as the close button, when a parent was supplied.
	    if (parent != null)
	    {
	        parent.stopMovie();
	        closeView();
	    }
	    super.onBackPressed();
	}
	
	@Override
	public void finish()
	{
		showing = false;
		self = null;
		super.finish();
	}
	
	private void reParentPlayer()
	{
		// The player's current parent must be a RelativeLayout for this cast.
		previousParent = (RelativeLayout)parent.player.getParent();
		previousParentlp = (RelativeLayout.LayoutParams) previousParent.getLayoutParams();
		previousParent.removeView(parent.player);
		fullscreen.addView(parent.player);
		if(parent.VideoAction.showControls)
        {
    		// A new controller is created with this activity as its context and anchored to the
    		// player in its new place.
    		parent.mediaController = new CustomMediaController(this); 
    		parent.player.setMediaController(parent.mediaController);
    		parent.mediaController.setEnabled(true);
    		parent.mediaController.setMediaPlayer(parent.player);
    		parent.mediaController.setAnchorView(parent.player);
        }
	}
	
	private void restoreParentagePlayer()
	{
		fullscreen.removeView(parent.player);
		previousParent.addView(parent.player);
		// Reapplies the params saved in `reParentPlayer` to the original parent layout.
		previousParent.setLayoutParams(previousParentlp);
		parent.player.bringToFront();
		if(parent.VideoAction.showControls)
        {
    		// The controller is rebuilt again, this time with the videoView's context, for the
    		// player's original window.
    		parent.mediaController = new CustomMediaController(parent.videoViewContext); 
    		parent.player.setMediaController(parent.mediaController);
    		parent.mediaController.setEnabled(true);
    		parent.mediaController.setMediaPlayer(parent.player);
    		parent.mediaController.setAnchorView(parent.player);
        }
	}
	
	
	/**
	 * The steps run in this order: the restore reads `parent`, so `parent` is cleared only
	 * afterwards, and `finish` comes last.
	 */
	public void closeView()
	{
		restoreParentagePlayer();
		parent.isFullScreen = false;
		parent = null;
		finish();
	}
}
