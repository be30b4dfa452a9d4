package com.lannotix.wcmapp3.Tool;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileTools {

	/**
	 * The full paths of the .mp4 and .mov files (any case) directly in external storage + dir,
	 * sorted by name. Empty, never null, when there are none or the folder is missing.
	 */
	public static String[] getLocalVideoUrls(String dir) {
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir);
		List<String> paths = new ArrayList<String>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName().toLowerCase(Locale.ROOT);
				if (file.isFile() && (name.endsWith(".mp4") || name.endsWith(".mov"))) {
					paths.add(file.getAbsolutePath());
				}
			}
		}
		Collections.sort(paths);
		return paths.toArray(new String[0]);
	}
}
