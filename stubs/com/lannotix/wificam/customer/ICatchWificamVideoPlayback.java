/*
 * Stand-in for the camera SDK, which belongs to the camera and can't be had here: a client that a
 * prepared session hands out.
 */
package com.lannotix.wificam.customer;

public class ICatchWificamVideoPlayback {
}
