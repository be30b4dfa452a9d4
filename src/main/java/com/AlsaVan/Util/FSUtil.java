package com.AlsaVan.Util;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * File helpers on the device's external storage.
 */
public class FSUtil {

	/** The external storage root followed by "/" and name. */
	public static String getRootPath(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
	}

	/** The part of the path after the last '/'. */
	public static String GetFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	public static boolean IsDirExist(String path) {
		return new File(path).isDirectory();
	}

	public static boolean IsFileExsit(String path) {
		return new File(path).isFile();
	}

	/** Creates the file, and its missing parent folders, when it does not exist yet. */
	public static boolean CreateFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** Deletes the folder with everything in it. */
	public static void DeleteFolder(String path) {
		deleteAll(new File(path));
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/**
	 * Copies the assets folder assetDir, with its sub-folders, into destDir/assetDir. names, when
	 * not null, limits the copy to the entries of those names; null copies every entry. A missing
	 * assets folder copies nothing.
	 */
	public static void CopyAllFile(AssetManager assets, String assetDir, String destDir, String[] names) {
		String[] entries;
		try {
			entries = assets.list(assetDir);
		} catch (IOException e) {
			return;
		}
		if (entries == null) {
			return;
		}
		for (String entry : entries) {
			if (names != null && !Arrays.asList(names).contains(entry)) {
				continue;
			}
			String assetPath = assetDir + "/" + entry;
			String[] children = null;
			try {
				children = assets.list(assetPath);
			} catch (IOException e) {
				// read as a file below
			}
			if (children != null && children.length > 0) {
				CopyAllFile(assets, assetPath, destDir, null);
			} else {
				copyAsset(assets, assetPath, new File(destDir, assetPath));
			}
		}
	}

	private static void copyAsset(AssetManager assets, String assetPath, File dest) {
		dest.getParentFile().mkdirs();
		try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			// an entry that can't be read is skipped
		}
	}
}
