package com.sellanix.statistics;

import Helpers.Helper;

import android.os.SystemClock;
import android.util.Log;

import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;

/**
 * Reading statistics for the open edition: time spent reading (paused while the reader is in the
 * background or a full-screen video plays) and pages viewed. The totals are logged when the
 * edition is closed.
 */
public class GPReaderStats {
	public static String TAG = "GPReaderStats";

	private GPEdition edition = null;
	private long startedAt = 0;
	private long readingTime = 0;
	private int pagesViewed = 0;
	private boolean running = false;

	public synchronized void start(GPEdition ed) {
		edition = ed;
		readingTime = 0;
		pagesViewed = 0;
		startedAt = SystemClock.elapsedRealtime();
		running = true;
		Helper.oppLog(Log.DEBUG, TAG, "start " + describe(ed));
	}

	public synchronized void pause(GPEdition ed) {
		if (running && ed == edition) {
			readingTime += SystemClock.elapsedRealtime() - startedAt;
			running = false;
		}
	}

	public synchronized void resume(GPEdition ed) {
		if (!running && ed != null && ed == edition) {
			startedAt = SystemClock.elapsedRealtime();
			running = true;
		}
	}

	public synchronized void stop(GPEdition ed) {
		if (ed == null || ed != edition) return;
		pause(ed);
		Helper.oppLog(Log.DEBUG, TAG, "stop " + describe(ed) + ": " + (readingTime / 1000) + " s, " + pagesViewed + " pages");
		edition = null;
	}

	public synchronized void changePage(GPDocument doc) {
		if (edition != null && doc != null) {
			pagesViewed++;
			Helper.oppLog(Log.DEBUG, TAG, "page " + doc.getDocID() + " (" + doc.getDocName() + ") of " + describe(edition));
		}
	}

	private static String describe(GPEdition ed) {
		return ed == null ? "none" : ed.name + " (" + ed.issueID + ")";
	}
}
