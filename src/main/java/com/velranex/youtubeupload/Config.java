package com.velranex.youtubeupload;

/**
 * Settings of the upload. The server is the upload server stand-in on this machine.
 */
public class Config {
	public static boolean DEBUG = false;

	/** Where create sends its request; the server answers with the upload's own address. */
	public static String UPLOAD_SERVER = "http://127.0.0.1:8090";

	/** Bytes sent in one slice. */
	public static final int SLICE_SIZE = 512 * 1024;

	public static String ACCESS_TOKEN = "local-access-token";
	public static String CLIENT_ID = "wellcam720";
	public static String CLIENT_SECRET = "wellcam720-secret";
}
