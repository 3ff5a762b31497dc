package com.billing;

/**
 * An owned subscription: its product id and the time it runs from and to (ms since 1970).
 */
public class SKUSub {

	public String mSKU;
	public long mStartTime;
	public long mEndTime;

	public SKUSub(String sku, long startTime, long endTime) {
		mSKU = sku;
		mStartTime = startTime;
		mEndTime = endTime;
	}
}
