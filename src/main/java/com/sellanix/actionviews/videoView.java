/*
 * Hosts a video player for one placed video action on a page. The constructor builds a transparent
 * RelativeLayout holding a MyVideoView and wires touch and completion listeners. initMovie then
 * picks a local file or a stream. Local playback goes through startTheMovie, which opens the file
 * after a one-second delay and hands its descriptor to the player. Streaming runs
 * StreamMovieNotOnMainThread, which resolves a URL off the main thread and sets it as the player's
 * URI. Both paths end in startPlayer and reveal the page's web view; full screen hands this
 * instance to FullScreenVideoViewActivity through a static field, and showVideoInPlacement puts
 * the player back into its scaled placement rectangle.
 */
package com.sellanix.actionviews;

import Helpers.AlertHelper;
import Helpers.FileUtilities;
import Helpers.Helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.videoAction;
import com.sellanix.fullscreen.FullScreenVideoViewActivity;
import com.sellanix.network.Connectivity;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.PinchingWebView;

import java.io.FileInputStream;
import java.util.UUID;

public class videoView extends BaseView {

	public static String TAG = "com.sellanix.actionview.videoView";
	public static Boolean YES = true;
	public static Boolean NO  = false;
		
	public videoAction VideoAction = null;
	public MyVideoView player = null;
	private String VIDEOURL = "";
	public MediaController mediaController = null;
	
	public Boolean isFullScreen = false;
	
	 /* Touches */
    public UUID uniqueKey = null;
    /**
     * Time in milliseconds of the previous finger-down on the player; it starts at 0, so the first
     * tap always gives a large gap and never counts as a double tap.
     */
    public long lasttouch = 0;
	
    /**
     * Kept open while the player reads through its descriptor; each startTheMovie run closes the
     * previous stream before opening a new one.
     */
    FileInputStream fileInputStream = null;
		
	/* STORAGE */
	public String moviepath = null;		
	public Context videoViewContext;
	public RelativeLayout view;
			
	public videoView(Context ctx, videoAction action, BasePageViewController c, GPTabletActionPlacement p){
		
		super(ctx);					
		uniqueKey = UUID.randomUUID();								
		videoViewContext = ctx;				
		VideoAction = action;
		
		parentController = c;
		placement = p;									
		
		player = new MyVideoView(view_context);										
										
		view = new RelativeLayout(ctx);
		addView(view);
				
		/* Draw the player */
		view.addView(player);
		player.setBackgroundColor(Color.argb(0, 0, 0, 0));		
		// The player starts fully transparent; startPlayer sets its alpha to 1 once playback has
		// been set up.
		player.setAlpha(0);		
		view.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		player.mEnableTouches = action.allowUserInteraction;
				
		if(action.allowUserInteraction)
			player.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {			
					
					// Only finger-down events are handled; returning false lets the player process
					// the event as usual.
					if(event.getAction() != MotionEvent.ACTION_DOWN) return false;
					
					long t = System.currentTimeMillis();
					long diff = t - lasttouch;
					lasttouch = t;
																															
					// A tap on a local movie that is loaded but not playing starts it; otherwise
					// two downs under 200 ms apart toggle full screen. Downs at 1000 and 1150 give
					// a diff of 150 and toggle; downs at 1000 and 1300 give 300 and do nothing.
					if(moviepath != null && ! (player == null) && !(player.isPlaying())){						
						startTheMovie(moviepath,true);
					}						
					else if(diff < 200 && !BaseGPApplication.DISALLOW_VIDEO_ONDOUBLETAP)
					{															
						if(isFullScreen)													
							FullScreenVideoViewActivity.self.closeView();
						else
							getFullScreen();
					}											
										
					return false;
				}
			});
		
		
		// Hides the whole view when playback ends; startPlayer later sets its own completion
		// listener on the player too.
		if(action.hideWhenFinished)
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {				
				setVisibility(View.GONE);				
			}
		});
	}
	
	/* show content only after a movie has started to load */	
	public PinchingWebView ShowPageContentAfterVideoLoads(){	
		
		// Expects the parent to be a RelativeLayout whose first child is a PinchingWebView, since
		// both casts throw ClassCastException otherwise; the method always returns null.
		RelativeLayout view = (RelativeLayout) videoView.this.getParent();
		if(view!=null)
		{
			PinchingWebView pview = (PinchingWebView) view.getChildAt(0);
			
			if(pview!=null)
			{
				if(pview.getVisibility() != android.view.View.VISIBLE)
					pview.setVisibility(android.view.View.VISIBLE);
			}
		}
		
		return null;
	}
	
	public void showVideoInPlacement(){
				  Helper.oppLog(Log.INFO, TAG, "Showing in placement");
		
		// The page position is restored under this view's uniqueKey, the same key its touch state
		// uses.
		BasePageViewController.basePageViewControllerContext.restorePageToPreviousPosition(uniqueKey);		
		isFullScreen=false;
		
		removeView(view);
		setBackgroundColor(Color.argb(0,0,0,0));		
		// Size and position are the placement scaled by scalingRatio. With x 100, ratio 1.5 and
		// padLeft 20, the leftMargin is 170; the scaled value is truncated to int before the
		// padding is added.
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int)(placement.width * BasePageViewController.scalingRatio),(int)(placement.height * BasePageViewController.scalingRatio));
    	sp.leftMargin = (int) ((int)(placement.x * BasePageViewController.scalingRatio) + PinchingWebView.padLeft);
    	double padTop = PinchingWebView.padTop;
    	
    	// Tall pages butted to the top get no top padding.
    	if(BasePageViewController.isTallPageButtedToTheTop()) padTop = 0;
    	sp.topMargin = (int) ((int)(placement.y * BasePageViewController.scalingRatio) + padTop); 
    	setLayoutParams(sp);
		
    	// A fresh inner layout replaces the removed one, but the player is added to this view
    	// directly rather than inside it.
    	view = new RelativeLayout(videoViewContext);
		addView(view);
		view.setBackgroundColor(Color.RED);			
					
		// A view can have only one parent, so the player is detached first; adding it while it is
		// still attached would throw IllegalStateException.
		RelativeLayout parent = (RelativeLayout)player.getParent();
		if(parent != null)parent.removeView(player);;
    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    	p.addRule(RelativeLayout.ALIGN_PARENT_TOP, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    	p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    	p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    	p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    	
    player.setLayoutParams(p);
    	
    	addView(player);
	}

	
	public void getFullScreen()
	{
		// Ignored while the full-screen activity is already showing.
		if(FullScreenVideoViewActivity.showing) return;
		
		Helper.oppLog(Log.INFO, TAG, "Get full screen");
		
		Intent fullscreen = new Intent(this.videoViewContext,FullScreenVideoViewActivity.class);				
		// The activity finds this instance through the static parent field, so the field is set
		// before the activity starts.
		FullScreenVideoViewActivity.parent = this;
		BasePageViewController.basePageViewControllerContext.startActivity(fullscreen);		
		isFullScreen = true;		
	}
			
	/**
	 * Streams when the issue asks for streaming and neither the action nor the app forces a
	 * download. Otherwise it plays a local file that exists and is not empty. If the file is
	 * missing, it streams unless the app-wide download is forced, in which case nothing plays.
	 */
	public void initMovie(String picturesPath) {		
				
		Boolean willStream = NO;
		
		if(parentController.readerManager.issue.streamVideo &&
		   ! VideoAction.isForceDownload &&
		   ! BaseGPApplication.forceVideoDownload		   
		)
		{
			willStream = YES;
		}
		else
		{
			String movieName = VideoAction.theVideoFile != null ? VideoAction.theVideoFile.getVideoName() : null;
			// The path is only used after the null checks below, so a null directory or name never
			// reaches the player.
			String path =  picturesPath + "/" + movieName;
					
			if(picturesPath!=null	&&	movieName !=null && FileUtilities.fileExistsAndIsNotZeroBytes(picturesPath, movieName, true))
			{
					String hiPath ="";
					if(VideoAction.theVideoFile!=null)hiPath=VideoAction.theVideoFile.hiresPath;
					
					Helper.oppLog(Log.DEBUG, TAG, "Playing downloaded video from local file system: " + hiPath);					
			 				  
					if(player == null) return;
					
					moviepath = path;				
					startTheMovie(moviepath,VideoAction.isAutoPlay);					
			}		
			else if(!BaseGPApplication.forceVideoDownload)
			{
				String hiPath ="";
				if(VideoAction.theVideoFile!=null)hiPath=VideoAction.theVideoFile.hiresPath;
				
				Helper.oppLog(Log.DEBUG, TAG, "Video content missing, attempting to stream: " + hiPath);					
				willStream=true;			
			}
		}
			
		// The stream URL is resolved asynchronously; playback starts in the task's onPostExecute.
		if(willStream == YES){new StreamMovieNotOnMainThread().execute();}		
					
	}
	
	public void pause()	
	{	
		if ( (player!=null) && player.isPlaying() ) 
		{			
			// Only a playing player is paused, so calling this twice or before playback is
			// harmless.
			player.pausePlayback();
			Helper.oppLog(Log.INFO, TAG, "pausing video on hibernate");
		}
	}
	
	public void startTheMovie(final String url, final boolean startPlaying){
		
		if(player!=null)
			if(url != null){
				// The Handler posts to the calling thread's looper, and the file is opened one
				// second later. Exceptions are only logged, which leaves the player unchanged if
				// the file cannot be opened.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
								
					try {
						if(fileInputStream != null) fileInputStream.close();
						fileInputStream = new FileInputStream(url);
						player.setVideoFD(fileInputStream.getFD(),startPlaying);
						Helper.oppLog(Log.INFO, TAG,"Playing Movie From Local disc");								
									
						startPlayer(startPlaying);
						ShowPageContentAfterVideoLoads();
					  					
					} catch (Exception e) {										
						Helper.oppLog(Log.DEBUG, TAG,e.getMessage());					
					}	
						
					}
				}, 1000);			
					
			}
				
	}
	
	public void startPlayer(boolean beginPlaying ) {
		
		if (player !=null)
		{
			// Replaces any completion listener on the player: repeat restarts playback, otherwise
			// hideWhenFinished closes full screen first and then hides the view.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (VideoAction.repeat)
						player.start();
					else if (VideoAction.hideWhenFinished)
					{
						if(videoView.this.isFullScreen)
							if(FullScreenVideoViewActivity.self!=null)
								FullScreenVideoViewActivity.self.closeView();
						
						videoView.this.setVisibility(View.GONE);
					}						
				}
			});
			
			VideoAction.hasPlayed = true;
		
			player.setBackgroundColor(Color.argb(1,1,1,1));
			// Positions playback at 1 ms before the optional start.
			player.seekTo(1);
			
			if(beginPlaying)
				player.start(); // if the autoplay play bool on the movie is true , the movie will always play on start
			
			player.setAlpha(1);	
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					player.setBackgroundColor(0);	
					// The null check runs when preparation completes; the controller itself is
					// built inside the size-change callback.
					if(VideoAction.showControls && mediaController == null)
						mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
							@Override
							public void onVideoSizeChanged(MediaPlayer mp, int width,int height) {							
									mediaController = new CustomMediaController(view_context);
									player.setMediaController(mediaController);									
							        mediaController.setEnabled(true);
							        mediaController.setMediaPlayer(player);
							        mediaController.setAnchorView(player);
							        mediaController.show(3000);
								}
							});						
				}
			});
				
			// A saved resume point is used once and then cleared, so later starts begin from the
			// normal position.
			if (player.canResume) // if the state of the video view is resumable, seek to its previous state
			{
				player.seekTo(player.resumePoint);
				player.canResume = false;
				player.resumePoint = 0;
			}	
				
			// Once a controller exists, every later start shows it for 3 seconds.
			if(mediaController!=null)
				mediaController.show(3000);
			
		}
	}

	
	public void stopMovie(){
		// Assumes player is non-null, unlike the other methods, which check it.
		if(player.isPlaying()){
			player.stopPlayback();
		}
		
		try
		{
			// startTheMovie closes each earlier stream before it opens the next, so this closes
			// the last one.
			if ( fileInputStream != null )
			 fileInputStream.close();	 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground checks the connection
	 * and resolves VIDEOURL, and onPostExecute dismisses the dialog and then alerts or plays.
	 */
	private class StreamMovieNotOnMainThread extends AsyncTask<Void, Void, Void> {
		        
		private ProgressDialog dialog = new ProgressDialog(videoViewContext);
		private boolean canPlay = true;
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("getting content url");
			dialog.show();
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			
			// A slow connection only sets a flag; the URL is still resolved, but the flag wins in
			// onPostExecute.
			if(!com.sellanix.network.Connectivity.isConnectedFast(view_context))
				canPlay = false;
									
			if(VideoAction.theVideoFile!=null)
			VIDEOURL = VideoAction.theVideoFile.getVideoURL(true,BaseGPApplication.getURLFormatter());
				
			return null;
		}
				
		protected void onPostExecute(Void result) {
			
			if(dialog.isShowing())
			dialog.dismiss();
			
			if (!canPlay)				
				AlertHelper.showAlert(BasePageViewController.basePageViewControllerContext,"Sorry. Video playback needs a fast network connection.");
			else if(VIDEOURL==null || VIDEOURL.length()==0) 
			{
				AlertHelper.showAlert(BasePageViewController.basePageViewControllerContext,"Sorry. Can't find the video stream for playback.");
			}
			else
			{			
				try {
					Uri videoURI = Uri.parse(VIDEOURL);
					player.setVideoURI(videoURI);
					startPlayer(VideoAction.isAutoPlay);
					ShowPageContentAfterVideoLoads();
					Helper.oppLog(Log.INFO, TAG,"Playing Streamed Movie");
				} catch (Exception e) {										
					Helper.oppLog(Log.DEBUG, TAG,e.getMessage());					
				}	
			}
		}
    }
	
}
