/*
 * Holds one process-wide instance that stores the video playback client given to
 * initVideoPlayback; a later call replaces the stored client.
 */
package com.lannotix.wcmapp3.SDKAPI;

import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;

public class VideoPlayback {
	private static final VideoPlayback instance = new VideoPlayback();
	private ICatchWificamVideoPlayback videoPlayback = null;

	public static VideoPlayback getInstance() {
		return instance;
	}

	public void initVideoPlayback(ICatchWificamVideoPlayback client) {
		videoPlayback = client;
	}
}
