/*
 * Stand-in for the camera SDK, which belongs to the camera and can't be had here.
 */
package com.lannotix.wificam.customer;

public class ICatchWificamConfig {
	private static final ICatchWificamConfig instance = new ICatchWificamConfig();
	private boolean ptpipEnabled = true;

	public static ICatchWificamConfig getInstance() {
		return instance;
	}

	public void disablePTPIP() {
		ptpipEnabled = false;
	}

	boolean isPTPIPEnabled() {
		return ptpipEnabled;
	}
}
