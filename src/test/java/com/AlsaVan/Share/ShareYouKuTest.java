/*
 * Drives the share activity end to end against a local UploadServer whose received files land in a
 * temporary folder. Each test writes a 1,300,000-byte random video to external storage, opens the
 * activity with an ACTION_SEND intent for it, fills in the title and tags, presses upload and
 * pumps the main looper until a toast appears. Config.UPLOAD_SERVER is pointed at the server's
 * port, so the create request reaches it.
 */
package com.AlsaVan.Share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.AlsaVan.Util.FSUtil;
import com.hin.wellcam720.R;
import com.velranex.youtubeupload.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class ShareYouKuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private UploadServer server;
	private File received;
	private File video;
	private ShareYouKu screen;

	@Before
	public void shareAVideo() throws Exception {
		received = tmp.newFolder("server");
		// Port 0 is passed and the real port is read back with getPort after start.
		server = new UploadServer(0, received);
		server.start();
		Config.UPLOAD_SERVER = "http://127.0.0.1:" + server.getPort();

		// 1,300,000 bytes is more than two 524288-byte slices, so the upload takes three slices
		// and the last one is partial; seed 3 makes the bytes the same on every run.
		byte[] bytes = new byte[1300000];
		new Random(3).nextBytes(bytes);
		video = new File(Environment.getExternalStorageDirectory(), "DCIM/WCMapp3/trip.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), bytes);
		Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
		// The manifest must resolve a video ACTION_SEND to ShareYouKu as its first match.
		assertEquals(ShareYouKu.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(send, 0).get(0).activityInfo.name);
		screen = Robolectric.buildActivity(ShareYouKu.class, send).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void upload(String title, String tags) throws InterruptedException {
		((EditText) screen.findViewById(R.id.upload_title)).setText(title);
		((EditText) screen.findViewById(R.id.upload_tags)).setText(tags);
		// The reset lets the wait below see only this upload's toast.
		ShadowToast.reset();
		screen.findViewById(R.id.upload_button).performClick();
		// A disabled button right after the click shows that onStart ran synchronously inside the
		// click.
		assertFalse(screen.findViewById(R.id.upload_button).isEnabled());
		// Up to 500 rounds of 20 ms, about ten seconds, give the worker thread real time, and each
		// idle runs the progress and result messages posted so far.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Re-enabled widgets show that onFinished ran after the result.
		assertTrue(screen.findViewById(R.id.upload_button).isEnabled());
		assertTrue(screen.findViewById(R.id.upload_title).isEnabled());
	}

	@Test
	public void uploadsTheSharedVideo() throws Exception {
		// Setting up the activity is expected to have already placed a copy named vr360_trip.mp4
		// under WellCam360/Temp.
		assertTrue(new File(FSUtil.getRootPath("WellCam360/Temp/vr360_trip.mp4")).isFile());

		upload("Trip", "360");
		assertEquals("Upload succeeded", ShadowToast.getTextOfLatestToast());
		// Reaching 100 needs the last progress message to carry the full per-mille count, since
		// anything below 1000 divides to at most 99.
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.upload_progress)).getProgress());
		// A byte-for-byte match checks that every slice arrived with the right range and in the
		// right order.
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(received, "trip.mp4").toPath()));
	}

	@Test
	public void anEmptyTitleIsReportedMissing() throws Exception {
		upload("", "360");
		// The empty title is left out of the request, and the toast shows the server's description
		// of the missing field.
		assertEquals("Upload failed: Necessary parameter missing", ShadowToast.getTextOfLatestToast());
	}
}
