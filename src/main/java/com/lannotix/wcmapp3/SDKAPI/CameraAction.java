/*
 * Holds one process-wide instance that stores the camera control client given to initCameraAction;
 * a later call replaces it.
 */
package com.lannotix.wcmapp3.SDKAPI;

import com.lannotix.wificam.customer.ICatchWificamControl;

public class CameraAction {
	private static final CameraAction instance = new CameraAction();
	private ICatchWificamControl cameraControl = null;

	public static CameraAction getInstance() {
		return instance;
	}

	public void initCameraAction(ICatchWificamControl client) {
		cameraControl = client;
	}
}
