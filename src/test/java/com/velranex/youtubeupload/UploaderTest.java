/*
 * Robolectric tests of Uploader and YoutubeUploader against the local UploadServer stub. Before
 * each test the server starts on a free port, Config.UPLOAD_SERVER is pointed at it, and a
 * 1,300,000-byte random clip is written. Uploader reports through Handler messages, captured by
 * recorder: what 3 is progress with obj in thousandths, 1 is success with a JSONObject, and 2 is
 * failure with JSON text under "failed" holding a code. The Uploader tests check results as soon
 * as upload returns, so they rely on it finishing on the calling thread. YoutubeUploader reports
 * through callbacks, which the last test polls for.
 */
package com.velranex.youtubeupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private UploadServer server;
	private File received;
	private File video;
	private final List<Message> messages = new ArrayList<Message>();

	@Before
	public void startServer() throws Exception {
		received = tmp.newFolder("server");
		// Port 0 lets the system choose a free port, and getPort reads the one it chose.
		server = new UploadServer(0, received);
		server.start();
		// A static setting, so each test overwrites it with its own server's address.
		Config.UPLOAD_SERVER = "http://127.0.0.1:" + server.getPort();
		// Three slices for 1,300,000 bytes means ceil(1300000 / SLICE_SIZE) = 3, so SLICE_SIZE
		// lies between 433,334 and 649,999. The fixed seed 7 gives the same bytes on every run.
		byte[] bytes = new byte[1300000];
		new Random(7).nextBytes(bytes);
		video = tmp.newFile("clip.mp4");
		Files.write(video.toPath(), bytes);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Takes key/value pairs in order. An odd count fails with ArrayIndexOutOfBoundsException on
	 * the last key.
	 */
	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private HashMap<String, String> info() {
		return map("title", "Clip", "tags", "360", "file_name", video.getPath());
	}

	/** Records each message as it is sent, on the sending thread; cancels at the first progress. */
	private Handler recorder(final Uploader cancelOnProgress) {
		// Every send path of a Handler ends in sendMessageAtTime, so each message is seen at the
		// moment it is sent. Returning true without queuing means no message is ever handled.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				// Stores a copy, since the sender may reuse or recycle the original Message.
				messages.add(Message.obtain(msg));
				// Cancels at the first progress message, what 3, which lets cancelStopsTheUpload
				// expect exactly one slice.
				if (cancelOnProgress != null && msg.what == 3) {
					cancelOnProgress.cancel();
				}
				return true;
			}
		};
	}

	private Message last() {
		return messages.get(messages.size() - 1);
	}

	private int failureCode() throws Exception {
		assertEquals(2, last().what);
		// The failure's JSON arrives as a string in the message's data bundle under "failed".
		return new JSONObject(last().getData().getString("failed")).getInt("code");
	}

	private Uploader uploader() {
		return new Uploader(Config.CLIENT_ID, Config.CLIENT_SECRET, RuntimeEnvironment.getApplication());
	}

	@Test
	public void uploadsInSlicesUntilTheServerHoldsTheFile() throws Exception {
		uploader().upload(map("access_token", Config.ACCESS_TOKEN), info(), recorder(null));

		assertEquals(3, server.slicesWritten());
		int progress = 0;
		// Every message but the last must be progress that never decreases and ends at 1000. The
		// last must be success, and the server's copy must equal the clip byte for byte.
		for (Message msg : messages.subList(0, messages.size() - 1)) {
			assertEquals(3, msg.what);
			assertTrue((Integer) msg.obj >= progress);
			progress = (Integer) msg.obj;
		}
		assertEquals(1000, progress);
		assertEquals(1, last().what);
		assertTrue(last().obj instanceof JSONObject);
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(received, "clip.mp4").toPath()));
	}

	@Test
	public void refusesBadInputBeforeAnyRequest() throws Exception {
		// A missing access token and a missing title both give 1012, and a file that does not
		// exist gives 120020001. The empty server folder then shows that none of these sent a
		// request.
		uploader().upload(new HashMap<String, String>(), info(), recorder(null));
		assertEquals(1012, failureCode());

		HashMap<String, String> noTitle = info();
		noTitle.remove("title");
		uploader().upload(map("access_token", Config.ACCESS_TOKEN), noTitle, recorder(null));
		assertEquals(1012, failureCode());

		uploader().upload(map("access_token", Config.ACCESS_TOKEN),
				map("title", "Clip", "tags", "360", "file_name", video.getPath() + ".gone"), recorder(null));
		assertEquals(120020001, failureCode());

		assertEquals(0, received.list().length);
	}

	@Test
	public void reportsATokenThatTheServerRefuses() throws Exception {
		// The stub answers 401 to an empty token, which the uploader reports as code 50002.
		uploader().upload(map("access_token", ""), info(), recorder(null));
		assertEquals(50002, failureCode());
		assertEquals(0, received.list().length);
	}

	@Test
	public void cancelStopsTheUpload() throws Exception {
		Uploader uploader = uploader();
		uploader.upload(map("access_token", Config.ACCESS_TOKEN), info(), recorder(uploader));

		// After cancelling at the first progress, only one PUT reached the server. The received
		// file holds exactly SLICE_SIZE bytes, so nothing after the first slice was written.
		assertEquals(1, server.slicesWritten());
		assertEquals(3, last().what);
		assertEquals(Config.SLICE_SIZE, new File(received, "clip.mp4").length());
	}

	@Test
	public void youtubeUploaderEndsInSuccessThenFinished() throws Exception {
		final List<String> calls = new ArrayList<String>();
		new YoutubeUploader(Config.CLIENT_ID, Config.CLIENT_SECRET, RuntimeEnvironment.getApplication())
				.upload(map("access_token", Config.ACCESS_TOKEN), info(), new IUploadResponseHandler() {
					public void onStart() {
						calls.add("start");
					}

					public void onProgressUpdate(int percent) {
						calls.add("progress " + percent);
					}

					public void onSuccess(JSONObject jsonObject) {
						calls.add("success");
					}

					public void onFailure(JSONObject errorJson) {
						calls.add("failure");
					}

					public void onFinished() {
						calls.add("finished");
					}
				});
		// Up to 500 rounds of 20 ms, about 10 s, idling the main looper so that callbacks posted
		// to it run. The final progress here is 100, a percent, unlike Uploader's 1000.
		for (int i = 0; i < 500 && !calls.contains("finished"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("start", calls.get(0));
		assertEquals(List.of("progress 100", "success", "finished"), calls.subList(calls.size() - 3, calls.size()));
		assertFalse(calls.contains("failure"));
	}
}
