package com.velranex.youtubeupload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.SyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	private static SyncHttpClient syncHttpClient = null;

	public static void Log(String tag, String msg) {
		if (Config.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	/** The error as a JSON string with its type, description and code. */
	public static String getErrorMsg(String type, String description, int code) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("description", description);
			json.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static void sendHandlerMsg(int what, Bundle bundle, Handler handler) {
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/** The one client that every request of the upload goes through. */
	public static synchronized SyncHttpClient getSyncHttpClient() {
		if (syncHttpClient == null) {
			syncHttpClient = new SyncHttpClient();
		}
		return syncHttpClient;
	}
}
