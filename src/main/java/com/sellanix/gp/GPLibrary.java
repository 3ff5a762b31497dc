/*
 * Keeps a per-site library of publications, their issues and attachments, saved with Java
 * serialization to a GPData file and merged with lists fetched from the server. The constructor
 * sets up the folder layout, writing shared static paths in BaseGPApplication and ScrapbookData,
 * then reads GPData and picks currentPub. loadPubs logs the user on if needed and merges each
 * fetched publication through addNewIssues, or appends it when it is new. It then saves GPData if
 * changedLibrary was set and downloads missing or changed attachments through
 * refreshAndFetchAllAttachments. The clear and delete methods remove cached issue folders and
 * files on disk and drop in-memory entries, and several methods lock each publication or its
 * attachment list while walking it.
 */
package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.bookmark.ScrapbookData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Instance state covers one site's folders and publication list, but the paths it writes into
 * BaseGPApplication and ScrapbookData are static, so they are shared by every instance and the
 * last one built sets them.
 */
public class GPLibrary
{
    /**
     * Log tag used by the saveLibrary and loadLibrary error messages.
     */
    public static String TAG = "com.sellanix.gp.GPLibrary";
	/**
	 * Static, so shared by all instances; addNewIssues clears it on entry and sets it when a
	 * stored publication's searcheable flag differs from the fetched one, and loadPubs reads it
	 * after each call to mark the library for saving.
	 */
	public static boolean searchableChanged = false;

    /**
     * Only read and written through getLoadFromServer and setLoadFromServer in this class.
     */
    private Boolean loadFromServer = false;

    /**
     * The list that saveLibrary serializes to GPData and loadLibrary replaces; it becomes null
     * after clearLibrary or clearFileSystem, or when loadLibrary reads a null object.
     */
    private ArrayList<GPPublication> pubList = new ArrayList<GPPublication>();

    /**
     * Preferred publication ID; the constructor and loadPubs select the publication with this ID
     * as currentPub, falling back to the first entry.
     */
    public int pubID = 0;

    /**
     * Publication whose attachments refreshAndFetchAllAttachments handles; null when the list is
     * empty or was cleared.
     */
    public GPPublication currentPub = null;

    /**
     * Raised at the start of loadPubs and lowered at its end; the clear methods also lower it.
     */
    public boolean isLoading = false;

    /**
     * -1 selects the layout built with FileUtilities.createFolder; any other value gets a site<ID>
     * folder under the app files folder.
     */
    public int siteID = 0;

    /**
     * Folder holding the GPData file and the target of clearLibrary's file deletion.
     */
    public String libraryPath = "";
    public String picturesPath = "";
    /**
     * Stays null for site -1; otherwise ends with a slash so folder names can be appended
     * directly.
     */
    public String basePath = "";

    /**
     * Set whenever a merge changes stored data; loadPubs resets it on entry and saves GPData only
     * when it ends up set.
     */
    public boolean changedLibrary = false;

    /**
     * Folders are set up before loadLibrary runs because the GPData location comes from
     * libraryPath.
     */
    public GPLibrary(int pubID, int sID) {
        this.siteID = sID;
        this.pubID = pubID;

        //create a path for the library

        Helper.oppLog(Log.DEBUG, "oppLibrary", "starting :  pubid = " + pubID);

        // Site -1 keeps basePath null and asks FileUtilities.createFolder for each folder, so
        // scrapbook pictures get their own folder instead of sitting under the scrapbook folder as
        // in buildNewDirectoryStructure.
        if(siteID == -1){
            this.basePath = null;
            this.libraryPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "GPLib");
            this.picturesPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "Pictures");
            BaseGPApplication.AttachmentsFolderPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "Attachments");

            ScrapbookData.scrapBookFolderPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "SellanixScrapbook");
            ScrapbookData.scrapBookPicturesFolderPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "SellanixScrapbookPictures");
            // The issue file path sits under the scrapbook folder in both layouts.
            ScrapbookData.scrapIssueFilePath = ScrapbookData.scrapBookFolderPath + "/IssueLib";
        }
        else{
            buildNewDirectoryStructure(sID);
        }

        Helper.oppLog(Log.DEBUG, "oppLibrary", "Loading Library: " + this.libraryPath + "/GPData");
        // A missing GPData keeps the empty list from the field initializer; a read error is logged
        // by loadLibrary and also leaves that list in place.
        this.loadLibrary(this.libraryPath, "GPData");

        // loadLibrary stores null here if the file held a null list.
        if(this.pubList == null){
            Helper.oppLog(Log.DEBUG, "oppLibrary", "publist is null");
        }
        else{

            if (this.pubList.size() > 0){
                boolean foundOne = false;
                Helper.oppLog(Log.DEBUG, "oppLibrary", "publication list size = " + this.pubList.size() + " for pubID : " + this.pubID);

                // Unlike loadPubs there is no pubID > 0 guard, so pubID 0 matches only a
                // publication whose ID is 0.
                for (GPPublication walkPub : this.pubList) {
                    if (this.pubID == walkPub.getPubID()) {
                        this.currentPub = walkPub;
                        foundOne = true;
                        break;
                    }
                }

                // Example: pubID 12 with stored IDs 3 and 7 finds no match and selects the first
                // entry, the publication with ID 3.
                if(foundOne == false){
                    this.currentPub = this.pubList.get(0);
                }

            } else {
                Helper.oppLog(Log.DEBUG, "oppLibrary", "publication list size = 0 for pubID : " + this.pubID);
                this.currentPub = null;
            }

            // Sorting is skipped for zero or one issue, which is already in order.
            if(this.currentPub != null && this.currentPub.getIssueList() != null && this.currentPub.getIssueList().size() > 1){
                Collections.sort(this.currentPub.getIssueList(), new DateComparator());
            }
        }
    }

    /**
     * Example: sID 3 gives basePath <filesDir>/site3/ and libraryPath <filesDir>/site3/GPLib.
     */
    private void buildNewDirectoryStructure(int sID) {
        File f = BaseGPApplication.baseGPApplication.getFilesDir();

        this.basePath = f.getPath() + "/site" + sID + "/";
        this.libraryPath = this.basePath + "GPLib";
        this.picturesPath = this.basePath + "Pictures";
        BaseGPApplication.AttachmentsFolderPath = this.basePath + "Attachments";

        ScrapbookData.scrapBookFolderPath           = this.basePath + "SellanixScrapbook";
        ScrapbookData.scrapBookPicturesFolderPath   = ScrapbookData.scrapBookFolderPath + "/SellanixScrapbookPictures";
        ScrapbookData.scrapIssueFilePath            = ScrapbookData.scrapBookFolderPath + "/IssueLib";

        // mkdirs creates missing parents, so the site<ID> folder itself is made by the first call.
        this.makeDirectory(this.libraryPath);
        this.makeDirectory(this.picturesPath);
        this.makeDirectory(BaseGPApplication.AttachmentsFolderPath);
        this.makeDirectory(ScrapbookData.scrapBookFolderPath);
        this.makeDirectory(ScrapbookData.scrapBookPicturesFolderPath);
    }

    public void makeDirectory(String path) {
        File f = new File(path);
        this.makeDirectory(f);
    }

    public void makeDirectory(File dir) {
        // mkdirs returns false when the folder already exists, so isDirectory makes an existing
        // folder count as success; a real failure is only logged, never thrown.
        boolean success = dir.mkdirs() || dir.isDirectory();
        if (success) {
            Helper.oppLog(Log.DEBUG, "GPLibrary:makeDirectory", "directory made" + dir.getPath());
        } else {
            Helper.oppLog(Log.ERROR, "GPLibrary:makeDirectory", "directory make failed" + dir.getPath());
        }
    }

    /**
     * Returns NO without touching disk when there is no application library, no current
     * publication or no attachment list; otherwise it returns YES after the loop even if downloads
     * failed, since those are only logged.
     */
    public boolean refreshAndFetchAllAttachments() {

        boolean retval = Constants.YES;

        if (BaseGPApplication.library == null) {
            retval = Constants.NO;
        }
        else if (this.currentPub == null) {
            retval = Constants.NO;
        }
        else if (this.currentPub.attachmentsList == null) {
            retval = Constants.NO;
        }
        else {
            retval = Constants.NO;

            String attachmentsFolder = BaseGPApplication.AttachmentsFolderPath;

            // Holding the attachment list's lock keeps code that locks the same list object, such
            // as addNewIssues, from changing it during the loop.
            synchronized (this.currentPub.attachmentsList) {

                for (GPAttachment newAtt : this.currentPub.attachmentsList) {

                    boolean refreshAttachmentFile = Constants.NO;

                    String attFileName = String.format("%s", newAtt.filename);

                    // Names that resolve outside the attachments folder, for example through ..
                    // segments, are skipped and never written or deleted.
                    if (!isInFolder(attachmentsFolder, attFileName)) {
                        Helper.oppLog(Log.INFO, "refreshAndFetchAllAttachements", "Skipping attachment outside attachments folder..." + attFileName);
                        continue;
                    }

                    // A failed check means the attachment must be fetched.
                    boolean fileExists = FileUtilities.fileExistsAndIsNotZeroBytes(String.format("%s/%s", attachmentsFolder, attFileName), Constants.YES);

                    if (!fileExists) {
                        refreshAttachmentFile = Constants.YES;
                    }

                    if (newAtt.has_changed) {
                        refreshAttachmentFile = Constants.YES;
                    }

                    // An existing file is deleted only for a changed attachment; has_changed is
                    // cleared and GPData saved at once, so the saved flag is not acted on again on
                    // a later run.
                    if (refreshAttachmentFile && newAtt.has_changed) {
                        FileUtilities.deleteFileFromDisc(String.format("%s/%s", attachmentsFolder, attFileName));
                        newAtt.has_changed = Constants.NO; //clear the flag once the file is deleted
                        BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
                    }

                    if (refreshAttachmentFile) {

                        if (BaseGPApplication.library.currentPub != null) {
                            // The publication ID is read through BaseGPApplication.library, not
                            // through this instance.
                            String url = BaseGPApplication.urlFormatter.formatContentURL(attFileName, BaseGPApplication.library.currentPub.pubID, newAtt.attachmentID, 5);

                            // A null URL skips the download without logging.
                            if (url != null) {
                                // A failed download is only logged and does not change the return
                                // value.
                                if (!FileUtilities.FileToStorage(url, String.format("%s/%s", attachmentsFolder, attFileName), null, false)) {
                                    Helper.oppLog(Log.INFO, "refreshAndFetchAllAttachements", "Error Downloading Attachment..." + attFileName);
                                }
                            }
                        }
                    }
                }
            }

            retval = Constants.YES;

        }
        return retval;
    }

    /**
     * @return the pubList
     */
    public ArrayList<GPPublication> getPubList()
    {
        // Returns the live list, not a copy, so callers share it with saveLibrary and the merge
        // methods.
        return this.pubList;
    }

    /**
     * @param pubList the pubList to set
     */
    public void setPubList(ArrayList<GPPublication> pubList)
    {
        // Replacing the list does not reset currentPub, which can still point into the old list.
        this.pubList = pubList;
    }

    /**
     * The id argument goes to fetchPublicationList while pubID picks currentPub, so the two can
     * differ.
     */
    public void loadPubs(int id) {
        Helper.oppLog(Log.DEBUG, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:loadPubs 1", "loadPubs");

        this.setIsLoading(true);

        Helper.oppLog(Log.DEBUG, "oppLibrary", "loadPubs: START pubid = " + this.pubID);
        this.changedLibrary = false;

        // When logon fails, the whole server block is skipped and only the attachment refresh
        // below runs, against the existing currentPub.
        if (!GPUser.getLoggedOn()) {
            GPUser.logon(BaseGPApplication.getURLFormatter());
        }

        Helper.oppLog(Log.DEBUG, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:loadPubs 2", "loadPubs");

        if (GPUser.getLoggedOn()) {
            Helper.oppLog(Log.DEBUG, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:loadPubs 2a", "loadPubs");
            ArrayList<GPPublication> newPubList = GPPublication.fetchPublicationList(id);
            Helper.oppLog(Log.DEBUG, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:loadPubs 2b", "loadPubs");

            // pubList is null after clearLibrary or clearFileSystem, and addNewIssues iterates it,
            // so it is recreated first.
            if (this.pubList == null) {
                this.pubList = new ArrayList<GPPublication>();
            }

            Helper.oppLog(Log.DEBUG, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:loadPubs 3", "loadPubs");

            if (newPubList != null) {
                for (GPPublication newPub : newPubList) {
                    // YES means a stored publication with the same ID exists and its issues and
                    // attachments were merged into it in place.
                    Boolean foundPub = this.addNewIssues(newPub, Constants.NO);

					//if searchable changes then need to write the library data file.
					if (this.searchableChanged) {
						this.changedLibrary = Constants.YES;
					}

                    // A publication seen for the first time is stored as fetched apart from the
                    // status filter below; its attachments go through no merge or expiry check.
                    if (!foundPub) {

                        this.pubList.add(newPub);

                        ArrayList<GPEdition> issueList = newPub.getIssueList();

                        if (issueList != null) {

                            //filter out the removed issues
                            ArrayList<GPEdition> filteredIssueList = new ArrayList<GPEdition>();

                            // Example: fetched statuses 1, 5 and 2 leave two issues, so status 5
                            // issues never reach the stored list.
                            for (GPEdition walkIssue : issueList) {
                                if (walkIssue.issueStatusID != 5) {
                                    filteredIssueList.add(walkIssue);
                                }
                            }

                            newPub.issueList = filteredIssueList;

                            if (newPub.getIssueList().size() > 1) {
                                Collections.sort(newPub.getIssueList(), new DateComparator());
                            }
                        }

                        this.changedLibrary = true;
                    }
                }
            }

            Helper.oppLog(Log.DEBUG, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:loadPubs 4", "loadPubs");

            // Saving only when something changed avoids rewriting GPData on every refresh.
            if (this.changedLibrary) {
                this.saveLibrary(this.libraryPath, "GPData");
            }

            this.setIsLoading(false);

            // currentPub is chosen only when unset, so an earlier selection survives a reload; the
            // pubID match also needs pubID > 0.
            if (this.pubList != null && this.pubList.size() >= 1) {
                if (this.currentPub == null && this.pubList.size() > 0) {
                    Boolean foundOne = false;

                    if (this.pubID > 0) {
                        for (GPPublication walkPub : this.pubList) {
                            if (this.pubID == walkPub.getPubID()) {
                                this.currentPub = walkPub;
                                foundOne = true;
                                break;
                            }
                        }
                    }

                    if (!foundOne) {
                        this.currentPub = this.pubList.get(0);
                    }
                }
            } else {
                // An empty list clears the selection, which also makes
                // refreshAndFetchAllAttachments return NO below.
                this.currentPub = null;
            }
        }
        Helper.oppLog(Log.DEBUG, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:loadPubs 5", "loadPubs");

        // Runs even when logon failed, using whatever publication is current.
        this.refreshAndFetchAllAttachments();

        Helper.oppLog(Log.DEBUG, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:loadPubs 6", "loadPubs");

        if (this.changedLibrary) {
            Helper.oppLog(Log.DEBUG, "oppLibrary", "loadPubs: END - libchanged  pubid = " + this.pubID);
        }
        else {
            Helper.oppLog(Log.DEBUG, "oppLibrary", "loadPubs: END - nochanges  pubid = " + this.pubID);
        }
		// Lowered again because the logon-failure path skips the earlier reset.
		this.setIsLoading(false);
        Helper.oppLog(Log.DEBUG, "Lifecycle:NewBaseStoreViewController:LoadIssuesFromServerTask:loadPubs 7", "loadPubs");
    }

    /**
     * Matches by issue ID rather than object identity, deletes the issue's cache folder, removes
     * it and saves GPData at once.
     */
    public void removeIssue(GPEdition theEdition) {
        if(theEdition != null && pubList != null){

            for(GPPublication thePub : pubList){

                synchronized(thePub){

                    for(GPEdition ed : thePub.getIssueList()){
                        if(ed.getIssueID() == theEdition.getIssueID()){
                            this.clearCacheForIssue(theEdition);
                            thePub.getIssueList().remove(ed);

                            // save library
                            this.saveLibrary(this.libraryPath, "GPData");
                            // Leaving the inner loop right after remove keeps its iterator from
                            // advancing over a list that was just changed, which ArrayList would
                            // reject with ConcurrentModificationException; the outer loop still
                            // visits the other publications.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes cached issue folders first, while pubList still names them, then every entry in the
     * library and pictures folders, GPData included, and finally drops the in-memory list.
     */
    public void clearLibrary() {
        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearLibrary:BEGIN");

        this.clearCacheForAllIssues();

        File libraryDir = new File(this.libraryPath);
        File[] files = libraryDir.listFiles();

        int count = files.length;
        for (int i = 0; i < count; i++) {
            File fi = files[i];
            FileUtilities.deleteFileFromDisc(this.libraryPath, fi.getName());
        }

        File picturesDir = new File(this.picturesPath);
        files = picturesDir.listFiles();

        count = files.length;
        for (int i = 0; i < count; i++) {
            File fi = files[i];
            FileUtilities.deleteFileFromDisc(this.picturesPath, fi.getName());
        }

		if (this.pubList != null) {
			this.pubList.clear();
		}

        // pubList stays null until loadPubs or loadLibrary sets a new one.
        this.pubList = null;
        this.currentPub = null;

        this.isLoading = false;

        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearLibrary:END");
    }

    /**
     * Same as clearLibrary except that the library and pictures folders are left on disk, so
     * GPData stays and a later loadLibrary can restore the list.
     */
    public void clearFileSystem() {
        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearFileSystem:BEGIN");

        this.clearCacheForAllIssues();

        if (this.pubList != null) {
            this.pubList.clear();
        }

        this.pubList = null;
        this.currentPub = null;

        this.isLoading = false;

        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearFileSystem:END");
    }

    /**
     * Only each issue's own folder, as given by _getIssueFolder, is deleted; attachments and
     * GPData are left.
     */
    public void clearCacheForAllIssues() {
        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearCacheForAllIssues:BEGIN");
        if(pubList != null){
            for(GPPublication thePub : this.pubList){

                synchronized(thePub){

                    if(thePub.issueList != null){
                        for(GPEdition theEd : thePub.issueList){
                            this.clearCacheForIssue(theEd);
                        }
                    }
                }
            }
            Helper.oppLog(Log.DEBUG, "oppLibrary", "clearCacheForAllIssues:END");
        }
    }

    public void clearCacheForIssue(GPEdition theEdition) {
        FileUtilities.deleteDirectory(theEdition._getIssueFolder());
    }

    /**
     * Returns true when the issue exists under the matching publication, even when purge is false;
     * with purge its contents are deleted and it is removed, but GPData is not saved here.
     */
    public boolean deleteIssue(int pubID, int issueID, boolean purge) {
        Helper.oppLog(Log.DEBUG, "oppLibrary", "deleteIssue:BEGIN");

        if (this.pubList == null) {
            return false;
        }
        // Locks the whole list and then each publication, the same per-publication lock that
        // removeIssue and addNewIssues take.
        synchronized (this.pubList) {
            boolean foundIssue = false;
            for (GPPublication oldPub : this.pubList) {
                synchronized (oldPub) {
                    if (oldPub.getPubID() == pubID) {
                        for (GPEdition oldIssue : oldPub.getIssueList()) {
                            if (oldIssue.getIssueID() == issueID) {
                                foundIssue = true;
                                if (purge) {
                                    oldIssue.deleteIssueContents();
                                    oldPub.removeIssue(oldIssue);
                                }
                                break;
                            }
                        }
                        // Only the first publication with a matching ID is searched.
                        break;
                    }
                }
            }

            Helper.oppLog(Log.DEBUG, "oppLibrary", "deleteIssue:END");

            return foundIssue;
        }
    }

    /**
     * @param newPub - The new pub object to search through
     * @param libraryChanged - not used; changes are recorded in changedLibrary
     * @return whether a stored publication with the same ID was found
     */
    public boolean addNewIssues(GPPublication newPub, boolean libraryChanged) {
        Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssues:BEGIN");
        // Cleared here so loadPubs sees only the change made by this call.
        this.searchableChanged = false;

        boolean foundPub = false;

        // this.pubList must not be null here; loadPubs creates it before calling.
        for (GPPublication oldPub : this.pubList) {
            synchronized (oldPub) {
                if (oldPub.getPubID() == newPub.getPubID()) {

					// store searcheable
					if (oldPub.searcheable != newPub.searcheable) {
						oldPub.searcheable = newPub.searcheable;
						this.searchableChanged = true;
					}

                    foundPub = Constants.YES;
                    ArrayList<GPEdition> updatedIssueList = new ArrayList<GPEdition>();

                    ArrayList<GPEdition> newpubIssueList = newPub.getIssueList();

                    // With no fetched issues the method returns before the issue and attachment
                    // merges, leaving the stored lists as they are.
                    if (newpubIssueList == null) {
                        return foundPub;
                    }

                    //match each incoming issue with the stored one of the same ID; unmatched ones are added as new
                    for (GPEdition newIssue : newpubIssueList) {

                        boolean foundIssue = false;

                        if (oldPub != null && oldPub.getIssueList() != null) {
                            for (GPEdition oldIssue : oldPub.getIssueList()) {

                                if (oldIssue.getIssueID() == newIssue.getIssueID()) {

                                    //check if the issue has been removed
                                    if (newIssue.issueStatusID == 5) {
                                        foundIssue = Constants.YES;

                                        //delete the contents unless the download state is 1
                                        if (oldIssue.getDownloadState() != 1)
                                        {
                                            // A stored issue in download state 1 keeps its files
                                            // and status; any other loses covers and contents and
                                            // takes status 5, which drops it in the merge below.
                                            oldIssue.deleteFrontCoverImages();
                                            oldIssue.deleteIssueContents();
                                            oldIssue.issueStatusID = 5;
                                        }
                                    }
                                    else if (oldIssue.getVersionNumber() == newIssue.getVersionNumber() && newIssue.getVersionNumber() != -1) {
                                        foundIssue = Constants.YES;

                                        //the product id can change without a version update
                                        if (!oldIssue.productID.equalsIgnoreCase(newIssue.productID)) {
                                            this.changedLibrary = Constants.YES;
                                            oldIssue.productID = newIssue.productID; //updating the product id
                                            // A new product ID clears purchased, so it must be set
                                            // again for the new product ID.
                                            oldIssue.purchased = Constants.NO;
                                        }

                                    }
                                    else if (oldIssue.getDocumentList() != null && oldIssue.getDocumentList().size() > 0) {
                                        if (newIssue.getVersionNumber() != -1) {
                                            if (oldIssue.hasChanged == Constants.NO) {
                                                //version bump: delete the front cover images
                                                oldIssue.deleteFrontCoverImages();

                                                this.changedLibrary = Constants.YES;
                                            }

                                            oldIssue.hasChanged = Constants.YES;
                                            foundIssue = Constants.YES;
                                        } else {
                                            //the new issue has no version number
                                            foundIssue = Constants.YES;

                                            //update the metadata of the issue
                                            if (oldIssue.getDownloadState() != 1) {
                                                // Version -1 only refreshes metadata, again sparing
                                                // issues in download state 1.
                                                oldIssue.refreshIssueMetaData();
                                            }
                                        }
                                    }

                                    break; //found and processed the issue
                                }
                            }
                        }

                        // An issue with no stored match, or matched with a different version and
                        // no documents, lands here, and the fetched copy takes the stored one's
                        // place through the merge below.
                        if (!foundIssue) {
                            if (newIssue.issueStatusID != 5) {
                                updatedIssueList.add(newIssue);
                                this.changedLibrary = Constants.YES;


                                // Cover images at the new copy's location are deleted.
                                newIssue.deleteFrontCoverImages();
                            }
                        }
                    }



                    // Example: stored A v1 and B v2 with documents, fetched A v1, B v3 and C; only
                    // C is in updatedIssueList, A and B are appended here, and the three are then
                    // sorted by DateComparator.
                    ArrayList<GPEdition> mergeIssueList = new ArrayList<GPEdition>();


                    if (oldPub != null && oldPub.getIssueList() != null) {
                        for (GPEdition oldIssue : oldPub.getIssueList()) {


                            // Stored issues with status 5 are dropped here, including ones marked
                            // just above.
                            if (oldIssue.issueStatusID != 5) {
                                Boolean foundIssue = Constants.NO;

                                for (GPEdition newIssue : updatedIssueList) {
                                    if (oldIssue.getIssueID() == newIssue.getIssueID()) {
                                        foundIssue = Constants.YES;
                                        break;
                                    }
                                }

                                if (!foundIssue) {
                                    mergeIssueList.add(oldIssue);
                                }
                            }

                        }
                    }

                    if (mergeIssueList.size() > 0) {
                        updatedIssueList.addAll(mergeIssueList);
                    }

                    Collections.sort(updatedIssueList, new DateComparator());

                    // The new list object replaces the stored one rather than being copied into
                    // it.
                    oldPub.issueList = updatedIssueList;

                    //add any attachments that we dont have to local latest list
                    ArrayList<GPAttachment> updatedAttachments = new ArrayList<GPAttachment>();

                    // A fetched attachment counts as new unless a stored one has both the same ID
                    // and the same version.
                    synchronized (newPub.attachmentsList) {
                        for (GPAttachment newAtt : newPub.attachmentsList) {

                            boolean found = false;

                            for (GPAttachment oldAtt : oldPub.attachmentsList) {

                                if ((oldAtt.attachmentID == newAtt.attachmentID) && (oldAtt.attachmentVersion == newAtt.attachmentVersion)) {
                                    found = true;
                                }
                            }

                            if (!found) {
                                updatedAttachments.add(newAtt);
                            }

                        }
                    }

                    if (updatedAttachments.size() > 0) {
                        //merge the attachment lists

                        ArrayList<GPAttachment> mergeAttList = new ArrayList<GPAttachment>();

                        // Stored entries whose ID matches a new one are dropped, so a new version
                        // replaces the old. Example: stored 7 v1 and 9 v1, fetched 7 v2 and 9 v1
                        // give updatedAttachments [7 v2] and a merged list [9 v1, 7 v2].
                        synchronized (oldPub.attachmentsList) {
                            for (GPAttachment oldAtt : oldPub.attachmentsList) {
                                boolean foundIssue = false;

                                for (GPAttachment newAtt : updatedAttachments) {
                                    if (oldAtt.attachmentID == newAtt.attachmentID) {
                                        foundIssue = true;
                                        break;
                                    }
                                }

                                if (foundIssue == false) {
                                    mergeAttList.add(oldAtt);
                                }
                            }
                        }

                        mergeAttList.addAll(updatedAttachments);

                        oldPub.attachmentsList = mergeAttList;

                        this.changedLibrary = Constants.YES;
                    }

                    //let's remove expired attachments
                    ArrayList<GPAttachment> nonExpiredList = new ArrayList<GPAttachment>();

                    synchronized (oldPub.attachmentsList) {
                        for (GPAttachment att : oldPub.attachmentsList) {
                            // An expirable stored attachment expires when its ID is missing from
                            // the fetched list; its file is deleted only if the name resolves
                            // inside the attachments folder, and the entry is dropped either way.
                            if (!att.expirable || !isExpired(att.attachmentID, newPub.attachmentsList)) {
                                nonExpiredList.add(att);
                            } else {
                                //delete the attachment
                                if (isInFolder(BaseGPApplication.AttachmentsFolderPath, att.filename)) {
                                    FileUtilities.deleteFileFromDisc(String.format("%s/%s", BaseGPApplication.AttachmentsFolderPath, att.filename));
                                }
                            }
                        }
                    }

                    // Clearing and refilling keeps the same list object, so references to it and
                    // its lock stay the same.
                    oldPub.attachmentsList.clear();
                    oldPub.attachmentsList.addAll(nonExpiredList);
                }
            }
        }

        Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssues:END");

        return foundPub;
    }

    /**
     * Both paths are made canonical, which resolves . and .. segments, then compared against a
     * separator-ended prefix so a sibling such as Attachments2 does not pass for Attachments; a
     * null name or an IOException gives false.
     */
    private static boolean isInFolder(String folder, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String basePath = new File(String.format("%s/", folder)).getCanonicalPath();
            String targetPath = new File(String.format("%s/%s", folder, fileName)).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Linear scan by ID only, ignoring version; an empty list makes every ID expired.
     */
    public boolean isExpired(int attachmentId, ArrayList<GPAttachment> newPubAttachments) {
        for (GPAttachment att : newPubAttachments) {
            if (att.attachmentID == attachmentId) {
                return Constants.NO;
            }
        }

        return Constants.YES;
    }

    /**
     * Merges one fetched issue into the publication with its pubID and returns whether that
     * publication exists; newIssue goes first in the updated list and, through the merge below,
     * takes the place of any stored issue with the same ID, with no save of GPData here.
     */
    public boolean addNewIssue(GPEdition newIssue) {
        Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssue:BEGIN");
        boolean foundPub = Constants.NO;

        for (GPPublication oldPub : this.pubList) {
            synchronized (oldPub) {
                if (oldPub.getPubID() == newIssue.getPubID()) {
                    foundPub = Constants.YES;
                    ArrayList<GPEdition> updatedIssueList = new ArrayList<GPEdition>();

                    boolean foundIssue = Constants.NO;
                    for (GPEdition oldIssue : oldPub.getIssueList()) {
                        if (oldIssue.getIssueID() == newIssue.getIssueID()) {
                            // A stored copy in download state 1 is left untouched; otherwise its
                            // streamVideo setting carries over and the old object gets download
                            // state 5.
                            if (oldIssue.getDownloadState() == 1)
                            {
                                foundIssue = Constants.NO;
                            } else {
                                newIssue.streamVideo = oldIssue.streamVideo;
                                oldIssue.setDownloadState(5);
                            }

                            break;
                        }
                    }

                    if (!foundIssue) {
                        updatedIssueList.add(newIssue);
                    }

                    ArrayList<GPEdition> mergeIssueList = new ArrayList<GPEdition>();

                    // Unlike addNewIssues, stored issues with status 5 are kept here. Example:
                    // stored X1 and X2 with new X2' give [X2'], the merge adds X1, then the list
                    // is sorted.
                    for (GPEdition oldIssue : oldPub.getIssueList()) {
                        boolean foundIssueB = Constants.NO;
                        for (GPEdition updatedIssue : updatedIssueList) {
                            if (oldIssue.getIssueID() == updatedIssue.getIssueID()) {
                                foundIssueB = Constants.YES;
                                break;
                            }
                        }

                        if (!foundIssueB) {
                            mergeIssueList.add(oldIssue);
                        }
                    }

                    if (mergeIssueList.size() > 0) {
                        updatedIssueList.addAll(mergeIssueList);
                    }

                    Collections.sort(updatedIssueList, new DateComparator());

                    oldPub.setIssueList(updatedIssueList);
                }
            }
        }
        Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssue:END");
        return foundPub;
    }

    /**
     * The folder must already exist, since FileOutputStream does not create parents; the whole
     * pubList is written with Java serialization, so every object reachable from it must be
     * Serializable, or the IOException is logged and false returned.
     */
    public Boolean saveLibrary(String folder, String filename) {
        Boolean ret = false;

        FileOutputStream fos = null;
        ObjectOutputStream oo = null;

        // Any leftover .tmp from an earlier failed save is deleted before writing.
        try {
            // The data is written to a temporary file that replaces the old one only once it is
            // complete, so an error while writing keeps the earlier copy.
            FileUtilities.deleteFileFromDisc(folder, filename + ".tmp");
            File file = new File(folder, filename);
            File tmpFile = new File(folder, filename + ".tmp");
            fos = new FileOutputStream(tmpFile);
            oo = new ObjectOutputStream(fos);
            oo.writeObject(this.pubList);
            oo.close();
            // Nulling the streams after a good close keeps the finally block from closing them
            // again.
            oo = null;
            fos = null;

            // The return value reflects the write and the replacement of the old file. An error
            // from flush or close in the finally block is printed and does not change it.
            ret = tmpFile.renameTo(file);
        } catch (IOException ioe) {
            Helper.oppLog(Log.ERROR, TAG + " : saveLibrary ", ioe.toString());
            ret = false;
        } finally {
            try {
                if (oo != null) {
                    oo.flush();
                    oo.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A missing file leaves pubList untouched and returns YES; pubList is assigned only after
     * readObject and the cast succeed, so a corrupt file, an unknown class or a non-list object
     * keeps the earlier list and returns false, and the element type is not checked by the cast.
     */
    public Boolean loadLibrary(String folder, String filename) {

        Boolean retval = Constants.YES;
        FileInputStream fis = null;
        ObjectInputStream oi = null;

        try {
            File file = new File(folder, filename);

            if (file.exists()) {
                fis = new FileInputStream(file);
                oi = new ObjectInputStream(fis);

                this.pubList = (ArrayList<GPPublication>) oi.readObject(); 
            }
        } catch (Exception ex) {
            Helper.oppLog(Log.ERROR, TAG + " : loadLibrary ", ex.toString());
            retval = false;
        } finally {
            try {
                if (oi != null) {
                    oi.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return retval;
    }

    /**
     * @return the libraryPath
     */
    public String getLibraryPath()
    {
        return this.libraryPath;
    }

    public Boolean getIsLoading() {
        return this.isLoading;
    }

    public void setIsLoading(Boolean isLoading) {
        this.isLoading = isLoading;
    }

    public Boolean getLoadFromServer() {
        return this.loadFromServer;
    }

    public void setLoadFromServer(Boolean loadFromServer) {
        this.loadFromServer = loadFromServer;
    }

    /**
     * Positive IDs map to <filesDir>/<ID>, -2 to <filesDir>/_voucher_issues_, and any other value
     * to the files folder itself; this layout has no site prefix, unlike
     * buildNewDirectoryStructure.
     */
    public static String calculateBasePath(int sID) {
        String sitePath = "";
        if (sID > 0) {
            sitePath = String.format("%s/%d", BaseGPApplication.getAppContext().getFilesDir().getPath(), sID);
        } else if (sID == -2) {
            sitePath = String.format("%s/_voucher_issues_", BaseGPApplication.getAppContext().getFilesDir().getPath());
        } else {
            sitePath = BaseGPApplication.getAppContext().getFilesDir().getPath();
        }

        // Removes the six characters of /files. Example: /x/files (8 characters) becomes /x; the
        // positive and -2 branches end in a digit or underscore, so only the last branch can be
        // trimmed.
        if (sitePath.endsWith("files")) {
            sitePath = sitePath.substring(0, sitePath.length() - 6);
        }

        return sitePath;
    }

    public File getStoreZipRootPath(String folderName) {
        // pubID is zero-padded to six digits. Example: pubID 42 and folder store give
        // <filesDir>/000042/store.
        return new File(String.format("%s/%06d/%s", BaseGPApplication.getAppContext().getFilesDir().getPath(), this.pubID, folderName));
    }
}
