/*
 * Stand-in for the camera SDK, which belongs to the camera and can't be had here.
 */
package com.lannotix.wificam.customer.exception;

public class IchInvalidSessionException extends Exception {
	public IchInvalidSessionException(String message) {
		super(message);
	}
}
