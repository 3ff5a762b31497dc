package com.sellanix.shaker;

/**
 * Hears a shake of the device.
 */
public interface ShakeDetectActivityListener {
	void shakeDetected();
}
