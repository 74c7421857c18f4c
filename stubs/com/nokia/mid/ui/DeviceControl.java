/*
 * Stand-in for the Nokia UI API's DeviceControl: the phone's lights and vibrator, which the
 * emulator does not have, so these do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void setLights(int num, int level) {
	}

	public static void startVibra(int freq, long duration) {
	}

	public static void stopVibra() {
	}
}
