package com.sellanix.activities;

/**
 * A worker that shows the progress of a download or refresh (see GPDownloadProgress).
 */
public interface IThreaded {

	/**
	 * @param message text to show, for example "1.20 of 5.00 MB"
	 * @param progress 0 to 100
	 */
	void UpdateProgress(String message, int progress);
}
