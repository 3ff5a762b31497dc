package com.sellanix.bookmark;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.util.Log;

import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The scrapbook: saved pages are copied, with all their content, into the scrapbook folder, and
 * their documents are kept in a scrapbook edition serialised to scrapIssueFilePath (or, for a
 * category, to a file of that name in the scrapbook folder). The paths are set by GPLibrary.
 */
public class ScrapbookData
{
	public static String TAG = "com.sellanix.bookmark.ScrapbookData";

	public static String scrapBookFolderPath;
	public static String scrapBookPicturesFolderPath;
	public static String scrapIssueFilePath;

	/** the default category is the scrapbook edition file itself */
	public static String DEFAULT_CATEGORY = "";

	private static String getScrapIssueFilePath(String category)
	{
		if (category != null && category.length() != 0)
		{
			return scrapBookFolderPath + "/" + category;
		}
		return scrapIssueFilePath;
	}

	/**
	 * The scrapbook edition of the category, with its folders pointed at the scrapbook; a new empty
	 * one when none has been saved yet.
	 */
	private static synchronized GPEdition loadScrapIssue(String category)
	{
		String filePath = getScrapIssueFilePath(category);
		GPEdition scrapIssue = null;

		if (FileUtilities.fileExists(filePath))
		{
			scrapIssue = (GPEdition) FileUtilities.loadAndDeserialiseObject(new File(filePath));
		}

		if (scrapIssue == null)
		{
			scrapIssue = new GPEdition();
			scrapIssue.name = (category != null && category.length() != 0) ? category : "Scrapbook";
			scrapIssue.descriptionStr = scrapIssue.name;
			scrapIssue.productID = "FREE";
			scrapIssue.orientation = GPEdition.eControlledByApplication;
			scrapIssue.downloadState = GPEdition.DOWNLOAD_STATE_COMPLETED;
			scrapIssue.documentList = new ArrayList<GPDocument>();
		}

		scrapIssue._setIssueFolder(scrapBookFolderPath);
		scrapIssue._setPicturesFolder(scrapBookPicturesFolderPath);
		return scrapIssue;
	}

	private static synchronized boolean saveScrapIssue(GPEdition scrapIssue, String category)
	{
		boolean ret = false;
		ObjectOutputStream oo = null;
		try
		{
			oo = new ObjectOutputStream(new FileOutputStream(getScrapIssueFilePath(category)));
			oo.writeObject(scrapIssue);
			ret = true;
		}
		catch (IOException ioe)
		{
			Helper.oppLog(Log.ERROR, TAG + " : saveScrapIssue ", ioe.toString());
		}
		finally
		{
			try
			{
				if (oo != null)
					oo.close();
			}
			catch (IOException ioe)
			{
				Helper.oppLog(Log.ERROR, TAG + " : saveScrapIssue ", ioe.toString());
			}
		}
		return ret;
	}

	/**
	 * Copies the document's files to the scrapbook and adds the page to the category's scrapbook
	 * edition, replacing an earlier copy of the same document. False when the document is not in
	 * the issue or the scrapbook cannot be written.
	 */
	public static boolean savePageToScrapBook(GPEdition issue, String docID, String category)
	{
		if (issue == null || docID == null || issue.documentList == null)
			return false;

		GPDocument theDoc = null;
		for (GPDocument walkDoc : issue.documentList)
		{
			if (docID.equalsIgnoreCase(walkDoc.docID))
			{
				theDoc = walkDoc;
				break;
			}
		}
		if (theDoc == null)
		{
			Helper.oppLog(Log.ERROR, TAG, "savePageToScrapBook: no document " + docID);
			return false;
		}

		issue.copyAllDocumentToScrapbook(theDoc);

		synchronized (ScrapbookData.class)
		{
			GPEdition scrapIssue = loadScrapIssue(category);

			// the copy belongs to the scrapbook edition, so the source issue is not saved with it
			GPDocument scrapDoc = new GPDocument();
			scrapDoc.docID = theDoc.docID;
			scrapDoc.docName = theDoc.docName;
			scrapDoc.path = theDoc.path;
			scrapDoc.numSegments = theDoc.numSegments;
			scrapDoc.pageNumber = theDoc.pageNumber;
			scrapDoc.setSectionID(theDoc.getSectionID());
			scrapDoc.docType = theDoc.docType;
			scrapDoc.sectionName = theDoc.sectionName;
			scrapDoc.sectionColour = theDoc.sectionColour;
			scrapDoc.documentVersion = theDoc.documentVersion;
			scrapDoc.tabletActionList = theDoc.tabletActionList;
			scrapDoc.issue = scrapIssue;

			for (int i = 0; i < scrapIssue.documentList.size(); i++)
			{
				if (scrapIssue.documentList.get(i).docID.equalsIgnoreCase(docID))
				{
					scrapIssue.documentList.remove(i);
					break;
				}
			}
			scrapIssue.documentList.add(scrapDoc);

			return saveScrapIssue(scrapIssue, category);
		}
	}

	/**
	 * Removes the page from the category's scrapbook edition, deletes its copied files and saves
	 * the scrapbook.
	 */
	public static boolean deleteDocumentFromScrapbook(GPDocument doc, String category)
	{
		if (doc == null || doc.docID == null)
			return false;

		synchronized (ScrapbookData.class)
		{
			GPEdition scrapIssue = loadScrapIssue(category);

			GPDocument found = null;
			for (GPDocument walkDoc : scrapIssue.documentList)
			{
				if (walkDoc.docID.equalsIgnoreCase(doc.docID))
				{
					found = walkDoc;
					break;
				}
			}
			if (found == null)
				return false;

			scrapIssue.deleteAllContentInDocument(found);
			scrapIssue.documentList.remove(found);

			return saveScrapIssue(scrapIssue, category);
		}
	}
}
