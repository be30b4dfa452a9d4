/*
 * Runs the 360 viewer under Robolectric, once with a photo and once with a video. For the photo it
 * checks the name label, the decoded bitmap, the share intent, border visibility across
 * orientation changes, the label after recreation and removal of the temp folder on destroy. For
 * the video it checks the control fragments, play and pause, the time text and seek bar under a
 * shadow clock, seeking, and sharing. After each action that posts work, it idles the main looper
 * so the asserts see the result.
 */
package com.AlsaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AlsaVan.Util.FSUtil;
import com.hin.wellcam720.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WellCam360MainActivityTest {

	/**
	 * The viewer takes the path from the filepath extra and its kind from filetype, "0" for a
	 * photo and "1" for a video. Idling afterwards runs the message 0 that GLViewFragment posts
	 * from onCreateView, which opens the file.
	 */
	private static ActivityController<WellCam360MainActivity> open(String path, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WellCam360MainActivity.class)
				.putExtra("filepath", path).putExtra("filetype", type);
		ActivityController<WellCam360MainActivity> controller = Robolectric.buildActivity(WellCam360MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static Intent sharedIntent(WellCam360MainActivity viewer) {
		// The share button starts a chooser, and the actual send intent sits inside it under
		// EXTRA_INTENT.
		viewer.findViewById(R.id.local_photo_share_button).performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void photoShowsNameImageAndShares() throws IOException {
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/pano.jpg");
		photo.getParentFile().mkdirs();
		// A 200x100 JPEG lets the asserts check the decoded bitmap's width and height.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ActivityController<WellCam360MainActivity> controller = open(photo.getPath(), "0");
		WellCam360MainActivity viewer = controller.get();

		assertEquals("pano.jpg", ((TextView) viewer.findViewById(R.id.local_photo_name)).getText().toString());
		// fragment_root_fs holds the GL view, and its mBitmap is what OpenFile decoded for type 0.
		GLViewFragment gl = (GLViewFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_root_fs);
		assertEquals(200, gl.mBitmap.getWidth());
		assertEquals(100, gl.mBitmap.getHeight());

		Intent send = sharedIntent(viewer);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));

		View border = viewer.findViewById(R.id.fragment_bd_bot);
		// Landscape is expected to hide the bottom border and portrait to show it again;
		// configurationChange applies each qualifier to the same activity, so the same border view
		// is checked.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, border.getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, border.getVisibility());

		// After recreate, the new instance must show the same name once idling lets it open the
		// file again.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pano.jpg", ((TextView) controller.get().findViewById(R.id.local_photo_name)).getText().toString());

		// Creating WellCam720/Temp just before teardown checks that destroying the viewer deletes
		// that folder.
		File temp = new File(FSUtil.getRootPath("WellCam720/Temp"));
		temp.mkdirs();
		controller.pause().stop().destroy();
		assertFalse(temp.exists());
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the 300 ms timer of the controls to post its tick, then handles it. */
	private static void tick() throws InterruptedException {
		// The sleep uses real time, because idling the paused looper does not move the timer; 400
		// ms covers one 300 ms period, and idling 20 ms then runs the posted tick.
		Thread.sleep(400);
		idleFor(20);
	}

	@Test
	public void videoPlaysAndFollowsItsControls() throws Exception {
		String path = new File(Environment.getExternalStorageDirectory(), "DCIM/WCMapp3/clip.mp4").getPath();
		// Registers a four-hour clip (14,400,000 ms) with the shadow player, so it prepares and
		// plays without real media; 0 is its preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4 * 3600000, 0));
		ActivityController<WellCam360MainActivity> controller = open(path, "1");
		WellCam360MainActivity viewer = controller.get();
		GLViewFragment gl = (GLViewFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_root_fs);

		assertEquals("clip.mp4", ((TextView) viewer.findViewById(R.id.local_photo_name)).getText().toString());
		// A video puts ControlFragment at the top and VideoFragment at the bottom.
		assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_root_top) instanceof ControlFragment);
		assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.fragment_root_bot) instanceof VideoFragment);
		assertTrue(gl.aeMediaPlayer.isMediaPlaying());

		ImageView play = viewer.findViewById(R.id.imgPlay);
		play.performClick();
		// 150 ms lets the pause take effect and the icon switch to video_play.
		idleFor(150);
		assertFalse(gl.aeMediaPlayer.isMediaPlaying());
		assertEquals(R.drawable.video_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		idleFor(150);
		assertTrue(gl.aeMediaPlayer.isMediaPlaying());
		assertEquals(R.drawable.video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

		SeekBar seekBar = viewer.findViewById(R.id.seekBarVideo);
		TextView time = viewer.findViewById(R.id.txtInfo);
		int start = gl.aeMediaPlayer.mediaPlayer.getCurrentPosition();
		// Advancing by the remainder brings playback to exactly 3,600,000 ms, one hour, from
		// wherever it had already reached.
		idleFor(3600000 - start);
		tick();
		assertEquals("01:00:00", time.getText().toString());
		// The seek bar spans 1000 steps: 3,600,000 of 14,400,000 ms is a quarter, giving 250, and
		// setting 500 below maps back to 7,200,000 ms, shown as 02:00:00.
		assertEquals(250, seekBar.getProgress());

		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// The listener is called by hand around setProgress, as a touch drag would call it.
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(500);
		listener.onStopTrackingTouch(seekBar);
		idleFor(150);
		assertEquals("02:00:00", time.getText().toString());
		// The 200 ms tolerance covers playback advancing during the 150 ms idle.
		assertEquals(7200000, gl.aeMediaPlayer.mediaPlayer.getCurrentPosition(), 200);

		Intent send = sharedIntent(viewer);
		// Sharing a video is expected to pause playback.
		assertFalse(gl.aeMediaPlayer.isMediaPlaying());
		assertEquals("video/*", send.getType());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Once the screen is gone, its timer posts no more ticks.
		controller.pause().stop().destroy();
		// Idling 200 ms runs a tick that is already queued; the real 400 ms sleep then gives the
		// timer a full period, and a next scheduled time of Duration.ZERO shows nothing new was
		// posted.
		idleFor(200);
		Thread.sleep(400);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
