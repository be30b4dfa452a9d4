package com.lannotix.wcmapp3.global.App;

import android.app.Activity;

import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;

/**
 * State shared across the app's screens.
 */
public class GlobalInfo {
	private static final GlobalInfo instance = new GlobalInfo();

	/** The file that the last local preview showed; its share and delete act on it. */
	public static String CurrentLocalPreviewPhotoPath = "";

	public static ICatchWificamSession localPlaySDKSession = null;
	public static ICatchWificamVideoPlayback localVideoPlaybackClint = null;
	public static ICatchWificamPlayback localPlaybackClint = null;
	public static ICatchWificamControl localControlClint = null;

	private Activity currentApp = null;

	public static GlobalInfo getInstance() {
		return instance;
	}

	public void setCurrentApp(Activity activity) {
		currentApp = activity;
	}
}
