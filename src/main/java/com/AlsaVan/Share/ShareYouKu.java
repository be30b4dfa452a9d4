/*
 * Lets the user convert the video to a VR 360 file before upload, and uploads the converted file
 * instead once conversion succeeds. onCreate works out a temp path from the video title and wires
 * a convert button whose confirmation dialog starts ConvertVideoVRTask. The task runs
 * qyVideoEyeApi.decode off the main thread, with ConvertVideoVRHandler registered through
 * SetHandle. The handler treats codes 0, 1 and 2 as start, progress and success, and every other
 * code as failure. It records the outcome in mConvertFlag, which getUploadFile reads to pick the
 * file.
 */
package com.AlsaVan.Share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.AlsaVan.Util.FSUtil;
import com.AlsaVan.VideoEye.qyVideoEyeApi;
import com.velranex.youkuupload.sdk.activity.UploadVideoActivity;

import java.text.DecimalFormat;

public class ShareYouKu extends UploadVideoActivity {
	private String tempRootPath = "";
	private String videoTitleName = "";
	// for convert to VR
	private qyVideoEyeApi videoEyeObj = null;
	private int mConvertFlag = -1;

	/*
	 * (non-Javadoc)
	 * @see com.velranex.youkuupload.sdk.activity.UploadVideoActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read after super.onCreate so the inherited videoTitle is available; the temp file is
		// "vr360_" plus that title inside the WellCam360/Temp root.
		tempRootPath = FSUtil.getRootPath("WellCam360/Temp");
		videoTitleName = videoTitle;

		String tempFilePath = getTempFile();
		// Created up front because the convert listener opens its dialog only when this file
		// already exists.
		if(!FSUtil.IsFileExsit(tempFilePath)) {
			FSUtil.CreateFile(tempFilePath);
		}
		Log.d("dahfsjd", videoTitleName + " 123: " + videoFileName + " 345: " + tempFilePath);

		// Captured so the anonymous listener can pass the activity to the dialog builder; inside
		// the listener, this would be the listener itself.
		ShareYouKu ku = this;

		// --- convert to VR video ---
		butConvert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tempFilePath = getTempFile();
				if(FSUtil.IsFileExsit(tempFilePath)) {
					// Created before the dialog because ConvertVideoVRTask's constructor calls
					// SetHandle on it, which would throw on null.
					if(videoEyeObj == null) {
						videoEyeObj = new qyVideoEyeApi();
					}

					// --- confirm the converting operation ---
					ConfirmConvertVideoDialogBuilder builder = new ConfirmConvertVideoDialogBuilder(ku);
					AlertDialog alert = builder.create();
					alert.show();
				}
			} // end onclick
		});
		
		// The convert button starts hidden; its listener stays attached.
		butConvert.setVisibility(View.GONE);
	}
	
	@Override
	public String getTempFile() {
		String tempFilePath = tempRootPath + "/" + "vr360_" + videoTitleName;
		return tempFilePath;
	}
	
	/**
	 * 
	 * @return the converted file once conversion succeeded, otherwise the original video
	 */
	@Override
	public String getUploadFile() {
		// The flag is 2 only after the success code arrives; start (0), progress (1) and failure
		// (-1) all fall back to the original video.
		return (mConvertFlag == 2 ? getTempFile() : getVideoFile());
	}
	
	public void toggleConvertFlag(int flag) {
		mConvertFlag = flag;
	}

	public void toggleConvertEnabled(boolean ebable) {
		butConvert.setEnabled(ebable);
	}
	
	private class ConfirmConvertVideoDialogBuilder extends AlertDialog.Builder {
		private ShareYouKu activity = null;

		public ConfirmConvertVideoDialogBuilder(ShareYouKu activity) {
			super(activity);
			
			this.activity = activity;
			// The user must answer with a button; cancel has a null listener, so it only closes
			// the dialog.
			this.setCancelable(false);
			this.setMessage("Convert Video to VR 360 ?");
			this.setNegativeButton("cancel", null);
			this.setPositiveButton("yes", new ConfirmConvertVideoDialogOnClickListener());
		}

		private class ConfirmConvertVideoDialogOnClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each conversion gets a fresh handler; the arguments are the source video, then
				// the temp path as destination.
				ConvertVideoVRTask convertVideoVRloadTask = new ConvertVideoVRTask(activity, new ConvertVideoVRHandler(activity));
				convertVideoVRloadTask.execute(activity.getVideoFile(), activity.getTempFile());
			}
		}
	} // End class ConfirmConvertVideoDialogBuilder

	public class ConvertVideoVRHandler extends Handler {
		private ShareYouKu activity;
		private DecimalFormat decimalFormat = null;

		public ConvertVideoVRHandler(ShareYouKu activity) {
			this.activity = activity;

			decimalFormat = new DecimalFormat("##0.0");
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(0x00 == msg.what) {
				activity.toggleConvertFlag(0);
				activity.toggleConvertEnabled(false);
				activity.toggleUploadingFlag(true);
				activity.toggleWidgetsEnabled(false);

				activity.resetProgress();
				Toast.makeText(activity, "Start to Convert ...", Toast.LENGTH_LONG).show();
			} else if(0x01 == msg.what) {
				activity.toggleConvertFlag(1);

				// arg1 is in tenths of a percent: 537 gives bar progress 53 (the cast truncates)
				// and the text " 53.7%".
				int progress = (int) (0.1 * msg.arg1);
				activity.getProgressBarUploadVideo().setProgress(progress);
				activity.getTextViewProgress().setText(" " + decimalFormat.format(0.1 * msg.arg1) + "%");
			} else if(0x02 == msg.what) {
				activity.toggleConvertFlag(2);
				activity.toggleConvertEnabled(true);
				activity.getTextViewProgress().setText("100%");
				activity.toggleWidgetsEnabled(true);

				activity.resetProgress();
				Toast.makeText(activity, "Success to Convert Video to VR 360", Toast.LENGTH_LONG).show();
			} else {
				activity.toggleConvertFlag(-1);
				activity.toggleConvertEnabled(true);
				activity.toggleWidgetsEnabled(true);

				activity.resetProgress();
				Toast.makeText(activity, "Failed to Convert Video to VR 360", Toast.LENGTH_LONG).show();
			}
		}
	} // End class ConvertVideoVRHandler
	
	/**
     * convert video file to VR 360
     *
     */
    private class ConvertVideoVRTask extends AsyncTask<String, Integer, String> {
        private ShareYouKu activity = null;
        private Handler mhandler = null;

        public ConvertVideoVRTask(ShareYouKu activity, Handler handle) {
            this.activity = activity;
            this.mhandler = handle;

            // Registers the handler before execute runs, so messages raised during decode reach
            // ConvertVideoVRHandler.
            activity.videoEyeObj.SetHandle(mhandler);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
        	String strVideoPath = params[0];
			String str360Path = params[1];

			// Runs on a worker thread; the outcome reaches the activity only through handler
			// messages, since onPostExecute is empty.
			qyVideoEyeApi.decode(activity.videoEyeObj, strVideoPath, str360Path);
            
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    } // End class ConvertVideoVRTask
} // End class ShareYouKu
