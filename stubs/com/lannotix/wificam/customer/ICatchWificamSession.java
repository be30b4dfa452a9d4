/*
 * Stand-in for the camera SDK, which belongs to the camera and can't be had here. With PTP/IP
 * disabled the session is local and is prepared without any network call; a session over PTP/IP
 * needs the camera, which is not there.
 */
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidPasswdException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchPtpInitFailedException;

public class ICatchWificamSession {
	private boolean prepared = false;

	public boolean prepareSession(String ipAddress, String username, String password)
			throws IchInvalidPasswdException, IchPtpInitFailedException {
		if (ICatchWificamConfig.getInstance().isPTPIPEnabled()) {
			throw new IchPtpInitFailedException("no camera at " + ipAddress);
		}
		prepared = true;
		return true;
	}

	public ICatchWificamVideoPlayback getVideoPlaybackClient() throws IchInvalidSessionException {
		checkPrepared();
		return new ICatchWificamVideoPlayback();
	}

	public ICatchWificamPlayback getPlaybackClient() throws IchInvalidSessionException {
		checkPrepared();
		return new ICatchWificamPlayback();
	}

	public ICatchWificamControl getControlClient() throws IchInvalidSessionException {
		checkPrepared();
		return new ICatchWificamControl();
	}

	public boolean destroySession() throws IchInvalidSessionException {
		checkPrepared();
		prepared = false;
		return true;
	}

	private void checkPrepared() throws IchInvalidSessionException {
		if (!prepared) {
			throw new IchInvalidSessionException("session not prepared");
		}
	}
}
