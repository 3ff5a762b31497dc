/*
 * Refreshes publication data from the server and then rebuilds the issue list, each step in its
 * own AsyncTask. The shared loadingFromServer flag keeps a new task from starting while another
 * one runs. LoadIssuesFromServerTask loads application data if needed, calls loadPubs when the
 * device is online, and when it finishes starts the list-building task. The showSpinner and
 * hideSpinner hooks do nothing here.
 */
package com.calrinex;

import Helpers.Helper;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPLibrary;
import com.sellanix.network.Connectivity;

public class IssueListModule {

    /**
     * Set and cleared in onPreExecute, onPostExecute or the starting method, all on the calling
     * thread, and checked before a task is started.
     */
    boolean loadingFromServer = false;

    public void hideSpinner() {

    }

    public void showSpinner() {

    }

    private void loadIssuesFromServer() {
        // This only checks the flag; LoadIssuesFromServerTask sets it in its own onPreExecute.
        if (!loadingFromServer) {
            // From API level 11 on, plain execute() runs tasks one after another, so the thread
            // pool executor is used to let this task run alongside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= 11) {
                new LoadIssuesFromServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LoadIssuesFromServerTask().execute();
            }
        }
    }

    protected void buildIssueListDrawStore() {
        if (!loadingFromServer) {
            // Set before the task is created, so a second call made before onPostExecute is
            // refused and logged.
            loadingFromServer = true;
            if (Build.VERSION.SDK_INT >= 11) {
                new BuildIssueListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new BuildIssueListTask().execute();
            }
        } else {
            Helper.oppLog(Log.ERROR, "buildIssueListStore", "DrawWindowThreadExecuting==true so task not run");
        }
    }

    protected class BuildIssueListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSpinner();
        }

        @Override
        protected Void doInBackground(Void... params) {
            GPLibrary gpLibrary = BaseGPApplication.getLibrary();
            if (gpLibrary != null) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing the flag here lets the next load or build start.
            loadingFromServer = false;
            hideSpinner();
        }

    }

    private class LoadIssuesFromServerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showSpinner();
            loadingFromServer = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            GPLibrary gpLibrary;

            // If no library is loaded yet, the application data is loaded first, so the
            // connectivity step below has a library to work on.
            if (BaseGPApplication.getLibrary() == null) {
                BaseGPApplication.getInstance().loadApplicationData();
            }

            if (Connectivity.isConnected(BaseGPApplication.getAppContext())) {
                gpLibrary = BaseGPApplication.getLibrary();
                if (gpLibrary != null) {
                    // Publications are fetched only when the device is online, a library exists
                    // and pubID is positive.
                    if (BaseGPApplication.pubID > 0) {
                        // The library object is locked, so loadPubs does not run at the same time
                        // as other code that locks the same instance.
                        synchronized (gpLibrary) {
                            gpLibrary.loadPubs(BaseGPApplication.pubID);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            hideSpinner();
            // The flag must be cleared before buildIssueListDrawStore, which otherwise would see
            // it set, log an error and skip the rebuild.
            loadingFromServer = false;
            GPLibrary gpLibrary = BaseGPApplication.getLibrary();
            if (gpLibrary != null) {
                buildIssueListDrawStore();
            }
        }
    }

}
