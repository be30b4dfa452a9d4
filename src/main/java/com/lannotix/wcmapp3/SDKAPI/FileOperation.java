/*
 * Holds one process-wide instance that stores the playback client given to initFileOperation; a
 * later call replaces the stored client.
 */
package com.lannotix.wcmapp3.SDKAPI;

import com.lannotix.wificam.customer.ICatchWificamPlayback;

public class FileOperation {
	private static final FileOperation instance = new FileOperation();
	private ICatchWificamPlayback playback = null;

	public static FileOperation getInstance() {
		return instance;
	}

	public void initFileOperation(ICatchWificamPlayback client) {
		playback = client;
	}
}
