/*
 * Stand-in for the native video re-projection library, which can't be had here: decode writes dst
 * from the bytes of src and reports to the Handler that was set: 0 at the start, 1 with arg1 in
 * tenths of a percent as it goes, 2 when done, 3 when src can't be read or dst can't be written.
 */
package com.AlsaVan.VideoEye;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class qyVideoEyeApi {
	private Handler mHandler = null;

	public void SetHandle(Handler handler) {
		mHandler = handler;
	}

	public static int decode(qyVideoEyeApi api, String src, String dst) {
		api.mHandler.sendEmptyMessage(0);
		long total = new File(src).length();
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[64 * 1024];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				api.mHandler.obtainMessage(1, (int) (done * 1000 / total), 0).sendToTarget();
			}
		} catch (IOException e) {
			api.mHandler.sendEmptyMessage(3);
			return -1;
		}
		api.mHandler.sendEmptyMessage(2);
		return 0;
	}
}
