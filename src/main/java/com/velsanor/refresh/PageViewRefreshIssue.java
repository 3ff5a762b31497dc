/*
 * Refreshes one edition on a background AsyncTask and reports the outcome on the UI thread.
 * startIssueRefresh builds a DownloadTask. Before running, the task records itself in
 * DownloadThreadTaskHandle. It then calls the edition's refreshIssue off the main thread, passing
 * this object as its IThreaded callback. On finish it either shows a toast with the returned error
 * text or saves the library, and in both cases decrements downloadCount and sends a
 * refresh-completed message.
 */
package com.velsanor.refresh;

import Helpers.Helper;

import android.os.AsyncTask;
import android.widget.Toast;

import com.velsanor.Build13MessageHelper;
import com.sellanix.BaseGPApplication;
import com.sellanix.activities.IThreaded;
import com.sellanix.gp.GPEdition;

public class PageViewRefreshIssue implements IThreaded {

  public static String TAG = "PageViewDownloader" ;
  /**
   * Static, so every instance shares one count; it is decremented when a task finishes and on a
   * flagged cancel.
   */
  public static int downloadCount = 0 ;
  public DownloadTask DownloadThreadTaskHandle ;
  public int progress = 0 ;
  /**
   * If this is true when the task is cancelled, onCancelled decrements downloadCount once and
   * clears the flag.
   */
  public Boolean cancelling = false ;

  public IThreaded issueDetailHandle = this;


  public void startIssueRefresh(GPEdition Issue) {

    if (Issue != null) {
      try {
        DownloadTask issueRefreshThread = new DownloadTask(Issue);
        // From API 11 on, plain execute runs tasks one after another, so the thread pool executor
        // lets several refreshes run at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
          issueRefreshThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
          // refresh issue
          issueRefreshThread.execute();
        }
      } catch(Exception e) {
        // Failures while creating or starting the task are logged and not rethrown.
        Helper.oppLog(3, TAG, e.getMessage());
      }
    }
  }

  public class DownloadTask extends AsyncTask<Void, Void, Void> {
    private GPEdition issue ;
    public String showError = "" ;


    public DownloadTask(GPEdition issue) {
      this.issue = issue ;
    }

    @Override
    protected void onPreExecute() {
      showError = "" ;
      DownloadThreadTaskHandle = this ;

    }

    @Override
    protected Void doInBackground(Void... padding) {
      // Runs on the worker thread; a non-empty returned string is treated as an error message, and
      // null or "" means success.
      showError = issue.refreshIssue(issueDetailHandle, true) ;
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      // For example, a returned "timeout" shows "Download Error : timeout" and skips the library
      // save.
      if (showError != null && showError.length() > 0) {
        Toast.makeText(BaseGPApplication.context, String.format("Download Error : %s", showError), Toast.LENGTH_LONG).show() ;
        downloadCount--;
      }
      else {
        downloadCount--;
        BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
      }
      Build13MessageHelper.sendPageViewRefreshCompleted();
    }

    @Override
    protected void onCancelled() {
      if (cancelling) {
        downloadCount--;
        cancelling = false;
      }
      super.onCancelled();
    }



  }

  @Override
  public void UpdateProgress(String action, int progress) {

  }

}
