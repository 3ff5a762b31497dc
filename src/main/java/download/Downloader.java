/*
 * Runs whole-issue and single-document downloads as AsyncTasks and reports them by broadcasting
 * BaseStoreViewController.MSG_TYPE intents whose msg_type tells receivers what happened.
 * startIssueDownload checks reader support, the URL formatter and the download state, marks the
 * issue as state 1, then starts a DownloadTask. startPartialIssueDownload starts a
 * DownloadDocumentTask directly. The static counters rise when a task starts, fall when it
 * finishes, fails to start, or is cancelled while cancelling is set. UpdateProgress forwards
 * progress to the registered DownloadTask.
 */
package download;

import Helpers.Helper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.sellanix.BaseGPApplication;
import com.sellanix.activities.IThreaded;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.BaseStoreViewController;

public class Downloader implements IThreaded {
	public static int downloadcount=0;//the number of issue downloads in progress.
	public static int partial_downloadcount=0;
	private long lastUpdate = 0;
	public DownloadTask DownloadThreadTaskHandle;
	public DownloadDocumentTask DownloadDocumentTaskHandle;
	public int progress=0;
	public String progressmsg="";
	public Boolean startDownload = false;
	public Boolean running = false;
	public Boolean cancelling = false;
	public static String TAG = "Downloader";
	/**
	 * Passed as the IThreaded handle to the edition's download methods; it defaults to this
	 * object.
	 */
	public IThreaded issueDetailHandle = this;

	public void startIssueDownload(GPEdition selectedIssue, boolean pIsUpdate) {
		boolean applicationCanDownloadIssue = true;
		// A null issue, or one the reader version cannot display, skips everything, including
		// startDownloading.
		if (selectedIssue != null) {
			if (!BaseGPApplication.checkIssueDataCanBeDisplayedByReader(selectedIssue.getSupportedReaderVersion())) {
				applicationCanDownloadIssue = false;
			}
		} else {
			applicationCanDownloadIssue = false;
		}
		if (applicationCanDownloadIssue) {
			// check the magazine provider is valid
			IBaseURLFormatter urlFormatter = BaseGPApplication.getURLFormatter();
			if (urlFormatter != null) {
				startDownload = false;
				// Only states 0, 3 and 5 may start; any other state, such as the 1 this method
				// sets, leaves startDownload false so no task starts.
				if ((selectedIssue.getDownloadState() == 3)
						|| (selectedIssue.getDownloadState() == 5)
						|| (selectedIssue.getDownloadState() == 0)) {
					// Only download when the back end still allows the issue to be downloaded
					if (urlFormatter.canDownloadIssue(selectedIssue.getPubID(), selectedIssue.getIssueID())) {
						// State 1 is set and message 11 broadcast before the task is created.
						selectedIssue.setDownloadState(1);
						Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type",
								11).putExtra("msg_edition",
								selectedIssue.getIssueID());
							BaseGPApplication.getAppContext().sendBroadcast(i);
						startDownload = true;
					}
				}
				// This passes the startDownload field, which is true only when this call set the
				// issue to state 1.
				startDownloading(selectedIssue, startDownload, pIsUpdate);
			}
		}

	}

	public void startPartialIssueDownload(GPEdition pIssue, String pDocumentId, String pDocumentName, int pDocumentPos, boolean pIsUpdate) {
		// Already running is only logged; the call still starts another task.
		if (running)
			Helper.oppLog(Log.DEBUG, "TAG", "ERROR WE ARE ALREADY RUNNING THE DOWNLOAD FOR THIS DOCUMENT");
		running = true;
		try {
			// With a cancellation flagged, the flag is cleared and the counter is left as is; for
			// example a count of 1 stays 1 instead of becoming 2.
			if (cancelling) {
				// we will lose a download
				cancelling = false;
			} else {
				partial_downloadcount++;
			}
			DownloadDocumentTask myDwn = new DownloadDocumentTask(pIssue, pDocumentId, pDocumentName, pDocumentPos, pIsUpdate);
			// From API 11 AsyncTasks run one at a time by default, so the thread pool executor
			// lets several downloads run at once; older versions run them in parallel with
			// execute.
			if (Build.VERSION.SDK_INT >= 11) {
				myDwn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				myDwn.execute(new Void[0]);
			}
		} catch (Exception e) {
			// Undoes the increment when creating or starting the task throws.
			partial_downloadcount--;
			Helper.oppLog(android.util.Log.DEBUG, TAG, e.getMessage());

		}
	}

	private void startDownloading(GPEdition selectedIssue, Boolean startDownload, boolean update) {

		if (startDownload == true) {
			if (running)
				Helper.oppLog(Log.DEBUG, "TAG", "ERROR WE ARE ALREADY RUNNING THE DOWNLOAD FOR THIS ISSUE");
			running = true;
			try {
				if (cancelling) {
					// we will lose a download
					cancelling = false;
				} else {
					downloadcount++;
				}
				DownloadTask myDwn = new DownloadTask(selectedIssue, update);//call the asynctask.
				if (Build.VERSION.SDK_INT >= 11) {
					myDwn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					myDwn.execute(new Void[0]);
				}
			} catch (Exception e) {
				downloadcount--;
				Helper.oppLog(android.util.Log.DEBUG, TAG, e.getMessage());

			}
		}
	}

	public void IssueDelete(GPEdition selectedIssue) {
		// Issues in state 1 stay in the library, so an issue marked as downloading is not removed.
		if (selectedIssue.getDownloadState() != 1) {
			BaseGPApplication.library.removeIssue(selectedIssue);
			sendStoreRefresh();
		}
	}

	private void sendStoreRefresh() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type", 3);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public class DownloadDocumentTask extends AsyncTask<Void, Void, Void> {
		private GPEdition issue;
		private String docId;
		private String docName;
		private int docPos;
		private GPDocument ret = null;
		private boolean isUpdate = false;
		public String showError = "";

		public DownloadDocumentTask(GPEdition pIssue, String pDocumentId, String pDocumentName, int pDocumentPos, boolean pIsUpdate) {
			docId = pDocumentId;
			docName = pDocumentName;
			docPos = pDocumentPos;
			issue = pIssue;
			isUpdate = pIsUpdate;
		}

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			showError = "";
			// Registers this task on the outer Downloader so other code can reach the current
			// document download.
			DownloadDocumentTaskHandle = this;
			Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type", 402).putExtra( "msg_document", docId).putExtra( "msg_edition",
							issue.getIssueID());
			BaseGPApplication.getAppContext().sendBroadcast(i);
			// This resets the outer Downloader's lastUpdate; DownloadTask throttles with its own
			// field.
			lastUpdate = 0;
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(final Void... args) {
			// ret is the downloaded document or null, read later in onPostExecute on the UI
			// thread.
			ret = issue.downloadDocumentForIssue(issueDetailHandle, docId, docName, docPos, isUpdate);
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type",
					404).putExtra("msg_edition",
					issue.getIssueID()).putExtra( "msg_document",
					docId);
			BaseGPApplication.getAppContext().sendBroadcast(i);
			// The count falls whatever ret is; only a non-null result is marked state 3.
			partial_downloadcount--;
			if (ret != null)
				ret.partial_downloadState = 3;
		}

		@Override
		protected void onCancelled() {
			// A cancelled AsyncTask does not run onPostExecute, so only here can a flagged
			// cancellation lower the count.
			if (cancelling) {
				partial_downloadcount--;
				cancelling = false;
			}
			super.onCancelled();
		}
	}

	public class DownloadTask extends AsyncTask<Void, Void, Void> {
		private GPEdition issue;
		private boolean isUpdate = false;
		public String showError = "";
		private long lastUpdate = 0;
		/**
		 * Minimum gap in milliseconds between progress broadcasts.
		 */
		private static final long INTERVAL_BROADCAST = 800;

		public DownloadTask(GPEdition pIssue, boolean pIsUpdate) {
			issue = pIssue;
			isUpdate = pIsUpdate;
		}

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			showError = "";
			DownloadThreadTaskHandle = this;
			Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra( "msg_type",
					12).putExtra("msg_edition",
					issue.getIssueID());
			BaseGPApplication.getAppContext().sendBroadcast(i);
			lastUpdate = 0;

		}

		// can use UI thread here
		@Override
		protected void onProgressUpdate(final Void... params) {
			// lastUpdate starts at 0, so the first call always broadcasts; after that a call 500
			// ms later is dropped and one 900 ms later sends message 13 with the latest progress
			// fields.
			if (System.currentTimeMillis() - lastUpdate > INTERVAL_BROADCAST) {
				lastUpdate = System.currentTimeMillis();
				Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type", 13).putExtra( "msg_edition",
								issue.getIssueID()).putExtra("msg_progress_text", progressmsg).putExtra( "msg_progress_value",
								progress);
				BaseGPApplication.getAppContext().sendBroadcast(i);
			}

		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(final Void... args) {
			// An error string; null or empty means success, checked in onPostExecute.
			showError = issue.downloadIssue(issueDetailHandle, isUpdate);
			return null;
		}

		public void showProgress() {
			// publishProgress can be called from the worker thread and runs onProgressUpdate on
			// the UI thread, which reads the outer progress and progressmsg.
			this.publishProgress((Void[]) null);
		}

		@Override
		protected void onPostExecute(final Void result) {
			// downloadcount falls by one either way; only success broadcasts message 14 and saves
			// the library under the name GPData.
			if ((showError != null) && (showError.length() > 0)) {
				// We have an error if we're here
				Toast.makeText(BaseGPApplication.context, "Download Error", Toast.LENGTH_LONG).show();
				downloadcount--;
			} else {
				Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type",
						14).putExtra( "msg_edition",
						issue.getIssueID());
				BaseGPApplication.getAppContext().sendBroadcast(i);
				downloadcount--;
				BaseGPApplication.getLibrary().saveLibrary(
						BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
			}
		}

		@Override
		protected void onCancelled() {
			if (cancelling) {
				downloadcount--;
				cancelling = false;
			}
			super.onCancelled();
		}
	}

	@Override
	public void UpdateProgress(String message, int amount) {
		// Does nothing until a DownloadTask has registered itself in onPreExecute; otherwise
		// stores the values and has that task publish them.
		if (DownloadThreadTaskHandle != null) {
			progress = amount;
			progressmsg = message;
			DownloadThreadTaskHandle.showProgress();
		}
	}
}
