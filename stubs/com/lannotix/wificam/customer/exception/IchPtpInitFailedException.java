/*
 * Stand-in for the camera SDK, which belongs to the camera and can't be had here.
 */
package com.lannotix.wificam.customer.exception;

public class IchPtpInitFailedException extends Exception {
	public IchPtpInitFailedException(String message) {
		super(message);
	}
}
