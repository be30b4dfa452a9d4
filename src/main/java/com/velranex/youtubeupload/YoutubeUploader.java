/*
 * Turns the Uploader's messages, sent from a new thread on each call, into callbacks on the main
 * looper. what 1 is success with the result in obj, 2 is failure with JSON error text under the
 * bundle key "failed", and 3 is progress with an Integer in obj. onStart runs on the caller's
 * thread before the worker starts, and onFinished follows both success and failure.
 */
package com.velranex.youtubeupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Runs an Uploader off the UI thread and hands its messages to an IUploadResponseHandler on the
 * UI thread.
 */
public class YoutubeUploader implements IYoutubeUploader {
	private Uploader uploader = null;

	public YoutubeUploader(String client_id, String client_secret, Context context) {
		uploader = new Uploader(client_id, client_secret, context);
	}

	@Override
	public void upload(final HashMap<String, String> params, final HashMap<String, String> uploadInfo,
			final IUploadResponseHandler responseHandler) {
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					responseHandler.onSuccess((JSONObject) msg.obj);
					responseHandler.onFinished();
					break;
				case 2:
					JSONObject error;
					try {
						// Error text that is not valid JSON becomes an empty JSONObject, so
						// onFailure still gets an object.
						error = new JSONObject(msg.getData().getString("failed"));
					} catch (JSONException e) {
						error = new JSONObject();
					}
					responseHandler.onFailure(error);
					responseHandler.onFinished();
					break;
				case 3:
					// the Uploader counts per mille
					responseHandler.onProgressUpdate((Integer) msg.obj / 10);
					break;
				}
			}
		};
		responseHandler.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploader.upload(params, uploadInfo, handler);
			}
		}).start();
	}

	@Override
	public Boolean cancel() {
		// cancel returns true whatever the Uploader's cancel does.
		uploader.cancel();
		return true;
	}
}
