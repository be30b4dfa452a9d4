package com.hin.wellcam720;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.lannotix.wcmapp3.Activity.LocalVideoWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app as its host does: puts the video files of the folder named by -Dvideos into the
 * device's DCIM/WCMapp3/, launches the launcher activity and prints what the screen shows. Run by
 * the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/WCMapp3");
		camera.mkdirs();
		File[] files = new File(System.getProperty("videos", ".")).listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.isFile()) {
				Files.copy(file.toPath(), new File(camera, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		LocalVideoWallActivity wall = Robolectric.setupActivity(LocalVideoWallActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(((TextView) wall.findViewById(R.id.totalNumTextVideo)).getText());
		GridView grid = wall.findViewById(R.id.gridviewVideo);
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println(grid.getChildAt(i).findViewById(R.id.imageView3).getTag());
		}
	}
}
