/*
 * Robolectric tests of the media and interactive views on the pages of issue 104, built on the
 * reader that PageActionsTestBase opens. Each test opens the reader, shows one page, finds the
 * view under the current segment view by class, and drives it with taps, double taps, shakes,
 * clicks or calls on the shadow WebView client. Pages with sound or film go through
 * showPageWithMedia, so the media player knows the files' length and can prepare. Timed behaviour
 * is advanced either by idling the main looper or, where the view reads the wall clock, by
 * sleeping.
 */
package com.sellanix.actionviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velsanor.StoreSteps.children;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebViewClient;

import com.sellanix.R;
import com.sellanix.fullscreen.FullScreenSlideShowActivity;
import com.sellanix.fullscreen.FullScreenVideoViewActivity;
import com.velsanor.StoreSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.AppHost;

/** The slides, film, sound, widget, reveal and scroller views the pages of issue 104 carry. */
@RunWith(RobolectricTestRunner.class)
public class PageMediaActionsTest extends PageActionsTestBase {

	@Test
	public void slideshowSwipesAdvancesByItselfAndGoesFullScreen() throws Exception {
		openReader();
		showPage(4);
		// The first slideShowView found under the current page's segment view is the one action 9
		// places.
		slideShowView slides = (slideShowView) children(reader.findCurrentSegmentView(), slideShowView.class).get(0);
		assertEquals(3, slides.mySlideAdapter.getNumSlides());
		slides.view.setCurrentItem(1); // a swipe settles on the next slide
		// The adapter's page-change handling records the settled slide and starts the auto-advance
		// timer.
		assertEquals(1, slides.lastScrollPosition);
		assertTrue(slides.timer_running);
		// Going from slide 1 to 2 needs one timer tick, and the 8-second bound leaves room for it.
		assertTrue(AppHost.idleUntil(() -> slides.lastScrollPosition == 2, 8000)); // every 3 seconds
		// On page 4 a double tap on action 9 toggles full screen in place, without starting an
		// activity.
		doubleTapAction(9);
		assertTrue(slides.isFullScreen);
		doubleTapAction(9);
		assertFalse(slides.isFullScreen);
	}

	@Test
	public void panAndScanSlideshowPansItsPictureAcrossTheScreen() throws Exception {
		openReader();
		showPage(5);
		// On page 5, action 21's double tap starts FullScreenSlideShowActivity instead.
		doubleTapAction(21);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(FullScreenSlideShowActivity.class.getName(), intent.getComponent().getClassName());
		FullScreenSlideShowActivity full = Robolectric.buildActivity(FullScreenSlideShowActivity.class, intent).setup().get();
		ImageView picture = (ImageView) children((ViewGroup) full.findViewById(R.id.fullscreenlayout), ImageView.class).get(0);
		int screen = full.getResources().getDisplayMetrics().widthPixels;
		StoreSteps.clock(3100); // the 3-second pan, to its far end
		assertTrue(picture.getWidth() > screen); // the picture keeps its size: the overflow is what pans
		assertEquals(full.findViewById(android.R.id.content).getHeight(), picture.getHeight()); // no title bar above it
		// A negative x with the right edge still past the screen means the picture has moved left
		// by part of its overflow.
		assertTrue(picture.getX() < 0);
		assertTrue(picture.getX() + picture.getWidth() >= screen); // it still covers the screen
		// The close button finishes the activity.
		full.findViewById(R.id.closebtn).performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void videoPlaysInPlaceGoesFullScreenAndReturns() throws Exception {
		openReader();
		showPageWithMedia(3);
		videoView video = (videoView) children(reader.findCurrentSegmentView(), videoView.class).get(0);
		File movie = new File(reader.readerManager.issue._getPicturesFolder(), "m1-hires.wav");
		// The movie's path is built from the issue's pictures folder and the file name the action
		// gives.
		assertEquals(movie.getPath(), video.moviepath);
		touch(video.player, MotionEvent.ACTION_DOWN); // a touch on the stopped movie starts it, a second later
		StoreSteps.clock(1100);
		assertTrue(video.player.isPlaying());
		// The in-place parent is kept so the test can later prove the player went back to the same
		// container.
		ViewGroup inPlace = (ViewGroup) video.player.getParent();

		Thread.sleep(250); // the player's double-tap clock is the wall clock
		touch(video.player, MotionEvent.ACTION_DOWN);
		touch(video.player, MotionEvent.ACTION_UP); // a single tap on the playing movie
		assertFalse(video.isFullScreen);
		Thread.sleep(250);
		touch(video.player, MotionEvent.ACTION_DOWN);
		// Two downs without an up between them count as the double tap that opens the full-screen
		// activity.
		touch(video.player, MotionEvent.ACTION_DOWN); // a double tap on the playing movie
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(FullScreenVideoViewActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<FullScreenVideoViewActivity> full = Robolectric.buildActivity(FullScreenVideoViewActivity.class, intent).setup();
		// Once the full-screen activity is set up, the player has been moved into it and the flag
		// is set.
		assertTrue(video.isFullScreen);
		assertNotSame(inPlace, video.player.getParent());
		// A pause, stop and restart cycle must not finish the activity or take the player back.
		full.pause().stop().restart().start().resume(); // away to another app and back
		full.get().onBackPressed();
		// Back moves the player into its original container, clears isFullScreen and finishes the
		// activity.
		assertSame(inPlace, video.player.getParent());
		assertFalse(video.isFullScreen);
		assertTrue(full.get().isFinishing());
	}

	@Test
	public void audioPlaysFromItsButtonAndTheShakeItNamesTogglesIt() throws Exception {
		openReader();
		showPageWithMedia(3);
		audioView audio = (audioView) children(reader.findCurrentSegmentView(), audioView.class).get(0);
		// The player is prepared because showPageWithMedia registered a 60-second length for the
		// sound file.
		assertTrue(audio.player.prepared);
		assertFalse(audio.player.isPlaying()); // shake-activated: it waits
		reader.handleShake(); // the first shake, the one the action names
		assertTrue(audio.player.isPlaying());
		// A second shake stops what the first started.
		reader.handleShake();
		assertFalse(audio.player.isPlaying());
		// The play button starts the sound whatever the shake state is.
		audio.button.performClick();
		assertTrue(audio.player.isPlaying());
	}

	@Test
	public void widgetLoadsItsPageAndItsBridgeStoresAndReturnsValues() throws Exception {
		openReader();
		showPage(5);
		widgetView widget = (widgetView) children(reader.findCurrentSegmentView(), widgetView.class).get(0);
		String folder = reader.readerManager.issue._getIssueFolder();
		assertEquals("file:///" + folder + "/widget1/index.html", shadowOf(widget.webview).getLastLoadedUrl());
		// the widget's script navigates to the bridge's URLs; its web view client answers them
		WebViewClient bridge = shadowOf(widget.webview).getWebViewClient();
		// setKeyValue takes key then value; getKeyValue takes key then the name of the script
		// function to call with the stored value.
		assertTrue(bridge.shouldOverrideUrlLoading(widget.webview, "oppolisreader:setKeyValue:bestLap:1m42s"));
		assertTrue(bridge.shouldOverrideUrlLoading(widget.webview, "oppolisreader:getKeyValue:bestLap:showLap"));
		assertEquals("javascript:showLap('1m42s')", shadowOf(widget.webview).getLastLoadedUrl());
		assertTrue(bridge.shouldOverrideUrlLoading(widget.webview, "oppolisreader:getKeyValue:fastestLap:showLap"));
		assertEquals("javascript:showLap('0')", shadowOf(widget.webview).getLastLoadedUrl()); // a key never stored
	}

	@Test
	public void revealAndContentScrollerShowTheirImages() throws Exception {
		openReader();
		showPage(6);
		revealView reveal = (revealView) children(reader.findCurrentSegmentView(), revealView.class).get(0);
		// A reveal view needs both bitmaps: the picture revealed and the one that covers it.
		assertNotNull(reveal.revealBitmap);
		assertNotNull(reveal.obscureBitmap);
		// Page 4 is shown again to reach its content scroller, after the page 6 checks.
		showPage(4);
		contentScrollerView scroller = (contentScrollerView) children(reader.findCurrentSegmentView(), contentScrollerView.class).get(0);
		assertNotNull(((BitmapDrawable) scroller.image.getDrawable()).getBitmap());
		// More than one page shows that the scroller's image is taller than one screen of the
		// view, so it can scroll.
		assertTrue(scroller.numPages > 1);
	}
}
