package com.lannotix.wcmapp3.log;

import com.AlsaVan.Util.FSUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to a file on the device's storage.
 */
public class WriteLogToDevice {
	private static final String LOG_FILE = "WCMapp3/Log/log.txt";

	public static synchronized void writeLog(String tag, String msg) {
		String path = FSUtil.getRootPath(LOG_FILE);
		FSUtil.CreateFile(path);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(path, true)) {
			writer.write(time + " " + tag + " " + msg + "\n");
		} catch (IOException e) {
			// logging never stops the app
		}
	}
}
