/*
 * Callback set for reporting an upload's start, end, result JSON and percent progress.
 */
package com.velranex.youtubeupload;

import org.json.JSONObject;

public interface IUploadResponseHandler {
	public void onStart();
	public void onFinished();
	public void onSuccess(JSONObject jsonObject);
	public void onFailure(JSONObject errorJson);
	public void onProgressUpdate(int percent);
}
