/*
 * Robolectric tests of the local video wall. Each test writes small fake videos into the
 * DCIM/WCMapp3 folder of the emulated external storage and registers their width and height with
 * the shadow metadata retriever. It then starts LocalVideoWallActivity and runs the main looper.
 * Results are read from the count label and from the path that each grid tile carries in its
 * image's tag. Actions tap a tile and then a tagged button in the newest dialog, and are checked
 * through the next started intent, the latest toast or the files written. The conversion tests
 * poll with waitFor until the output is complete.
 */
package com.lannotix.wcmapp3.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.AlsaVan.WellCam360MainActivity;
import com.hin.wellcam720.R;
import com.lannotix.wcmapp3.global.App.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoWallActivityTest {
	/**
	 * Folder that the activity lists: the tests below show that files written here appear as
	 * tiles.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/WCMapp3");

	/**
	 * Each file's content is "video " plus its name, so each file has its own bytes and length.
	 * The returned path is the same string form the tiles hold in their tags.
	 */
	private String video(String name, int width, int height) throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(("video " + name).getBytes());
		}
		// A width of 0 registers no metadata at all, which gives the unknown.mp4 case and the
		// non-video notes.txt.
		if (width > 0) {
			ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
			ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
		}
		return file.getPath();
	}

	/**
	 * getChildCount counts only the views the grid has laid out, so this matches the full list
	 * only while every tile is on screen; the tests keep to a few files.
	 */
	private static String[] tilePaths(LocalVideoWallActivity wall) {
		GridView grid = wall.findViewById(R.id.gridviewVideo);
		String[] paths = new String[grid.getChildCount()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = (String) grid.getChildAt(i).findViewById(R.id.imageView3).getTag();
		}
		return paths;
	}

	/**
	 * The label's text, for example "3 files".
	 */
	private static String count(LocalVideoWallActivity wall) {
		return ((TextView) wall.findViewById(R.id.totalNumTextVideo)).getText().toString();
	}

	/** Taps the tile of path, then the dialog's button tagged tag. */
	private static void tap(LocalVideoWallActivity wall, String path, String tag) {
		GridView grid = wall.findViewById(R.id.gridviewVideo);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			// Clicks the tile whose tag equals path, passing i as both position and id. If no tile
			// matches, nothing is clicked and the button below is looked up in whatever dialog was
			// shown last.
			if (path.equals(tile.findViewById(R.id.imageView3).getTag())) {
				grid.performItemClick(tile, i, i);
			}
		}
		// findViewWithTag gives null for an absent tag, so a missing button fails the test with a
		// NullPointerException. Idling afterwards runs any work that the click posted.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTheVideosAndRefreshesOnReturn() throws IOException {
		// b is created before a, so the expected a, b, c order is not the creation order. The
		// upper-case .MOV extension still counts as a video, and notes.txt does not.
		String b = video("b.MOV", 1280, 720);
		String a = video("a.mp4", 1280, 720);
		String c = video("c.mp4", 1280, 720);
		video("notes.txt", 0, 0);
		ActivityController<LocalVideoWallActivity> controller = Robolectric.buildActivity(LocalVideoWallActivity.class).setup();
		LocalVideoWallActivity wall = controller.get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("3 files", count(wall));
		assertArrayEquals(new String[] { a, b, c }, tilePaths(wall));

		String d = video("d.mp4", 1280, 720);
		// d appears only after this restart cycle, so the activity must read the folder again on
		// return, not only at creation.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4 files", count(wall));
		assertArrayEquals(new String[] { a, b, c, d }, tilePaths(wall));

		controller.pause().stop().destroy();
		// Once the session is no longer prepared, destroySession throws, so reaching the next line
		// means the activity left it open. assertTrue(false) throws an AssertionError, an Error
		// that catch (Exception) does not catch.
		try {
			GlobalInfo.localPlaySDKSession.destroySession();
			assertTrue("the session was still open", false);
		} catch (Exception expected) {
		}
	}

	@Test
	public void withoutTheFolderShowsNoFiles() {
		// This test writes no files, and the activity must show "0 files" either way.
		LocalVideoWallActivity wall = Robolectric.setupActivity(LocalVideoWallActivity.class);
		assertEquals("0 files", count(wall));
		assertEquals(0, tilePaths(wall).length);
	}

	@Test
	public void playOpensTheViewerOrAnotherPlayer() throws IOException {
		// Only hd, at 1280x720, goes to the built-in viewer with filetype "1". A 3840x1920 file, a
		// name starting with vr360_, and a file without metadata go to an outside player.
		String hd = video("hd.mp4", 1280, 720);
		String big = video("big.mp4", 3840, 1920);
		String vr = video("vr360_hd.mp4", 1280, 720);
		String unknown = video("unknown.mp4", 0, 0);
		LocalVideoWallActivity wall = Robolectric.setupActivity(LocalVideoWallActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		tap(wall, hd, "tagPlay");
		// getNextStartedActivity removes the intent it returns, so each tap below is checked
		// against its own intent only.
		Intent viewer = shadowOf(wall).getNextStartedActivity();
		assertEquals(WellCam360MainActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(hd, viewer.getStringExtra("filepath"));
		assertEquals("1", viewer.getStringExtra("filetype"));

		for (String other : new String[] { big, vr, unknown }) {
			tap(wall, other, "tagPlay");
			Intent view = shadowOf(wall).getNextStartedActivity();
			assertEquals(other, Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.fromFile(new File(other)), view.getData());
			assertEquals("video/mp4", view.getType());
		}
	}

	@Test
	public void shareOffersTheFile() throws IOException {
		String hd = video("hd.mp4", 1280, 720);
		LocalVideoWallActivity wall = Robolectric.setupActivity(LocalVideoWallActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		tap(wall, hd, "tagShare");
		Intent chooser = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals(Uri.fromFile(new File(hd)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Polls up to 200 times at 20 ms each, about 4 s, until the file reaches the expected length
	 * and the latest dialog exists and is closed. Each round idles the main looper so that
	 * messages posted to it are handled. On timeout it returns quietly, and the assertions that
	 * follow report the failure.
	 */
	private static void waitFor(File file, long length) throws InterruptedException {
		for (int i = 0; i < 200 && !(file.length() == length && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void vrConvertsOnceAndOnlySmallVideos() throws Exception {
		String hd = video("hd.mp4", 1280, 720);
		String big = video("big.mp4", 3840, 1920);
		LocalVideoWallActivity wall = Robolectric.setupActivity(LocalVideoWallActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		tap(wall, hd, "tagVR");
		// Taken right after the tap: this is the progress dialog, whose ProgressBar is tagged
		// tagProgress.
		Dialog convertDialog = ShadowDialog.getLatestDialog();
		assertTrue(convertDialog.findViewById(android.R.id.content).findViewWithTag("tagProgress") instanceof ProgressBar);
		// The output is vr360_ plus the source's name, in the same folder. Because the decoder
		// copies the bytes, a length equal to the source's means the copy is complete.
		File converted = new File(folder, "vr360_hd.mp4");
		waitFor(converted, new File(hd).length());
		assertFalse(convertDialog.isShowing());
		assertEquals("Success to Convert Video to VR 360", ShadowToast.getTextOfLatestToast());
		// Three files: hd, big and the new vr360_hd.mp4. This shows the list was refreshed after
		// the conversion.
		assertEquals("3 files", count(wall));
		assertTrue(java.util.Arrays.asList(tilePaths(wall)).contains(converted.getPath()));
		assertArrayEquals(Files.readAllBytes(new File(hd).toPath()), Files.readAllBytes(converted.toPath()));

		// A second conversion of hd is refused because vr360_hd.mp4 now exists with content.
		tap(wall, hd, "tagVR");
		assertEquals("Exsit The File Of VR 360", ShadowToast.getTextOfLatestToast());

		// Both the 3840x1920 file and the converted file itself must be refused.
		for (String refused : new String[] { big, converted.getPath() }) {
			tap(wall, refused, "tagVR");
			assertEquals(refused, "Can't Convert TO VR 360", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void vrConvertsOverAnEmptyFileLeftByAFailedConversion() throws Exception {
		String hd = video("hd.mp4", 1280, 720);
		File converted = new File(folder, "vr360_hd.mp4");
		// With an empty vr360_hd.mp4 already present, the conversion must still run, so a
		// zero-length output does not count as an existing conversion.
		converted.createNewFile();
		LocalVideoWallActivity wall = Robolectric.setupActivity(LocalVideoWallActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		tap(wall, hd, "tagVR");
		waitFor(converted, new File(hd).length());
		assertEquals("Success to Convert Video to VR 360", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File(hd).toPath()), Files.readAllBytes(converted.toPath()));
	}
}
