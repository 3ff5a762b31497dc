/*
 * Loads a downsampled cover bitmap for an edition, deletes an edition's downloaded content off the
 * UI thread, and asks the user to confirm that deletion. When the user picks Yes in
 * showDeleteDialog, it calls deleteIssue. deleteIssue sets the edition's download state to 0,
 * removes the issue from the library and its cache, and saves the library in the background. It
 * then sends an issue-deleted message back on the UI thread. getScaledCover returns null when the
 * cover file is missing, its size cannot be read, or decoding throws.
 */
package com.calrinex;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.velsanor.Build13Helper;
import com.velsanor.Build13MessageHelper;
import com.sellanix.BaseGPApplication;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.views.GeneralHelper;

public class IssueHelper {


    /**
     * Reads only the image dimensions first, so the sample size is picked before any pixels are
     * decoded. Note that this method takes height before width, while calculateInSampleSize
     * receives width before height.
     */
    public static Bitmap getScaledCover(GPEdition edition, int reqHeight, int reqWidth) {
        /* finds and returns the cover bitmap, downsampled to the requested size */
        Bitmap cover = null;
        String name = Build13Helper.getFileNameFromOrientation(edition);
        String fullPath = edition._getIssueFolder();

        if (FileUtilities.fileExists(fullPath, name)) {
            try {
                SimpleImageInfo info = GPDocument.getImageSize(fullPath + "/", name, true);

                if (info != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferQualityOverSpeed = true;
                    // A larger inSampleSize makes BitmapFactory skip pixels, so the decoded bitmap
                    // is smaller than the file and uses less memory.
                    options.inSampleSize = GraphicsHelper.calculateInSampleSize(
                        (int) info.getWidth(), (int) info.getHeight(), reqWidth, reqHeight);

                    cover = BitmapFactory.decodeFile(fullPath + "/" + name, options);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cover;
    }


    /**
     * Runs the delete in an AsyncTask so that file and library work stays off the UI thread; the
     * callbacks before and after the work run on the UI thread.
     */
    public static void deleteIssue(final GPEdition edition) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The state is reset on the UI thread before the background work starts, so the
                // edition shows the new state right away.
                edition.setDownloadState(0);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                final IBaseURLFormatter baseURLFormatter = BaseGPApplication.getURLFormatter();
                // The issue is removed only when both the edition and the URL formatter exist, but
                // the library is saved in every case.
                if (edition != null) {
                    if (baseURLFormatter != null) {
                        BaseGPApplication.getLibrary().deleteIssue(edition.getPubID(), edition.getIssueID(), true);
                        BaseGPApplication.getLibrary().clearCacheForIssue(edition);
                        edition.setDownloadState(0);
                        baseURLFormatter.notifyDownloadState(edition.pubID, edition.issueID, true);
                    }
                }
                // The library is saved to its own path under the name "GPData" after the deletion,
                // so the removal is written to disk.
                BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // This runs on the UI thread only after doInBackground has returned, so listeners
                // learn of the deletion after the library has been saved.
                Build13MessageHelper.sendMessageIssueDeleted(edition.issueID);
            }
        };
        asyncTask.execute(new Void[0]);
    }

    /**
     * Builds a cancelable confirmation dialog that shows the cleaned edition name; only the Yes
     * button starts a deletion.
     */
    public static void showDeleteDialog(final GPEdition issue, Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder
            .setMessage("Delete Issue. Are you sure you want to delete " +
                GeneralHelper.cleanName(issue.getName()) + "?")
            .setCancelable(true)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    //call the thread to delete issue
                    IssueHelper.deleteIssue(issue);
                    dialog.cancel();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
