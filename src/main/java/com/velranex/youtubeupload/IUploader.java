/*
 * Contract for starting an upload with parameter maps reported through a Handler, plus cancel.
 */
package com.velranex.youtubeupload;

import android.os.Handler;

import java.util.HashMap;

public interface IUploader {
	public void upload(HashMap<String,String> params,HashMap<String,String> uploadInfo,Handler handler);
	public void cancel();
}
