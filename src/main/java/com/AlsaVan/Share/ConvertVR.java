package com.AlsaVan.Share;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.AlsaVan.Util.FSUtil;
import com.AlsaVan.VideoEye.qyVideoEyeApi;

import java.io.File;

public class ConvertVR {
	// for VideoVR
	private String tempRootPath = "";
	private String videoTitleName = "vr360_temp.mp4";
	private String videoFileName = "";
	// for convert to VR
	private qyVideoEyeApi videoEyeObj = null;

	private Handler msgHandle = null;
	private Context mContext = null;

	public ConvertVR(Context context, String filePath, Handler handler) {
		initVR(context, filePath, handler);
	}
	
	/**
	 * Starts the conversion unless a VR file with content already exists (message 4).
	 */
	private void initVR(Context context, String filePath, Handler handler) {
		mContext = context;
		msgHandle = handler;
		videoFileName = filePath;
		// split the path into directory and file name
		int pos = filePath.lastIndexOf("/");
		// With no "/" in the path, pos is -1 and the directory becomes "". For "/a/b.mp4", pos is
		// 2, giving "/a" and "b.mp4".
		tempRootPath = filePath.substring(0, pos == -1 ? 0 : pos);
		videoTitleName = filePath.substring(pos + 1, filePath.length());

		String tempFilePath = getTempFile();
		// A file with content at that path skips conversion, and message 4 is sent instead. An
		// empty one, left by a conversion that failed or was cut short, is converted over.
		if(!FSUtil.IsFileExsit(tempFilePath) || new File(tempFilePath).length() == 0) {
			FSUtil.CreateFile(tempFilePath);

			// Conversion starts only if the file is there now. Otherwise no message is sent at
			// all.
			if(FSUtil.IsFileExsit(getTempFile())) {
				// The task constructor calls SetHandle on videoEyeObj, so it must exist before the
				// task is built.
				if(videoEyeObj == null) {
					videoEyeObj = new qyVideoEyeApi();
				}
				
				ConvertVideoVRTask convertVideoVRloadTask = new ConvertVideoVRTask(this, msgHandle);
				convertVideoVRloadTask.execute(getVideoFile(), getTempFile());
			}
		} else {
			msgHandle.sendEmptyMessage(4);
		}
	}

	public String getTempFile() {
		// For "/a/b.mp4" this yields "/a/vr360_b.mp4".
		String tempFilePath = tempRootPath + "/" + "vr360_" + videoTitleName;
		return tempFilePath;
	}
	
	public String getVideoFile() {
		return videoFileName;
	}

	/** 
	 * Converts the video in the background and sends message 22 when done.
	 */
	private class ConvertVideoVRTask extends AsyncTask<String, Integer, String> {
		private ConvertVR activity = null;
		private Handler msgHandle = null;

		public ConvertVideoVRTask(ConvertVR activity, Handler handle) {
			this.activity = activity;
			this.msgHandle = handle;

			activity.videoEyeObj.SetHandle(handle);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String strVideoPath = params[0];
			String str360Path = params[1];

			qyVideoEyeApi.decode(activity.videoEyeObj, strVideoPath, str360Path);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 22 is 0x16, which DialogUtil reports as "OK". It is sent whenever decode returns,
			// whatever its outcome.
			msgHandle.sendEmptyMessage(22);
		}
	} // End class ConvertVideoVRTask
}
