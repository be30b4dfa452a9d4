package com.velranex.youtubeupload;

import java.io.File;
import java.util.HashMap;

/**
 * One upload: its parameters, the step it is at, its token and the address the server gave it.
 */
public class VideoInfo {
	private HashMap<String, String> uploadInfo;
	private int step = 0;
	private String uploadToken = null;
	private String uploadServerUri = null;

	public VideoInfo(HashMap<String, String> uploadInfo) {
		this.uploadInfo = uploadInfo;
	}

	/** True when the file named by file_name exists and can be read. */
	public boolean checkUploadInfo() {
		File file = new File(uploadInfo.get("file_name"));
		return file.isFile() && file.canRead();
	}

	public HashMap<String, String> getUploadInfo() {
		return uploadInfo;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getUploadToken() {
		return uploadToken;
	}

	public void setUploadToken(String uploadToken) {
		this.uploadToken = uploadToken;
	}

	public String getUploadServerUri() {
		return uploadServerUri;
	}

	public void setUploadServerUri(String uploadServerUri) {
		this.uploadServerUri = uploadServerUri;
	}
}
