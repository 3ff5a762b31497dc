package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.stackAction;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

//--------------------------------------------------------------------------------------------
//	GPDocument
//--------------------------------------------------------------------------------------------

public class GPDocument implements Serializable
	{
	private static final int SERIALIZATION_VERSION = 5;
	static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.gp.GPDocument";
	public static final int UNKNOWN = 0;
	public static final int INDESIGN_PLANNED = 1;
	public static final int INDESIGN_BUTTON_BAR = 2;
	public static final int INDESIGN_MISC = 3;
	public static final int INDESIGN_ADVERT = 4;
	public static final int INDESIGN_PINCHPAGE = 5;
	public static final int INDESIGN_SHORTCUT = 6;

	public static final int PARTIAL_DOWNLOAD_STATE_NOT_STARTED 	= 0;
	public static final int PARTIAL_DOWNLOAD_STATE_IN_PROGRESS 	= 1;
	public static final int PARTIAL_DOWNLOAD_STATE_COMPLETED 	= 3;

	private static final Boolean YES = Boolean.valueOf(true);
	private static final Boolean NO = Boolean.valueOf(false);

	public String docID;
	public String docName;
	public boolean isDirty = false;	// May need to save the document to our datastore
	public String path;
	public int numSegments;
	public GPEdition issue;
	public int pageNumber;
	public boolean downloading;
	private int sectionID;
	public int docType;
	public String sectionName;
	public Integer sectionColour;
	public int documentVersion;
	public int partial_downloadState;
	public int l_startSegment;
	private int  serializationVersion;
	public GPDownloadProgress mDownloadProgress		= null;
	public GPDownloadProgress mRefreshProgress		=null;
	// the enhanced content placed onto this document page/segment
	public ArrayList<GPTabletAction> tabletActionList = new ArrayList<GPTabletAction>();

	//When modifying serializable objects:
	// IF ESSENTIAL
	// 1.	Always add new fields to the END of the list
	// 2.	Increase the version number SERIALIZATION_VERSION
	// 3.	Always add new fields to the end of the SERIALISATION function
	// 4.	Always add new fields to the end of the DEserialisation
	// 5. 	Always add the correct code to read the data from an older version
	// 6.	Bug fixes, or changes that are not stored will be fine !
	// IF NOT ESSENTIAL
	// look for a later update !

	private void writeObject(ObjectOutputStream stream)
		throws IOException
	    {
		serializationVersion = SERIALIZATION_VERSION;
		stream.writeObject(serializationVersion);
		stream.writeObject(docID);
		stream.writeObject(path);
		stream.writeObject(numSegments);
		stream.writeObject(pageNumber);
		stream.writeObject(docName);
		stream.writeObject(tabletActionList);
		stream.writeObject(docType);
		stream.writeObject(sectionName);
		stream.writeObject(sectionColour);
		stream.writeObject(issue);
		stream.writeObject(documentVersion);
		stream.writeObject(partial_downloadState);
		}

     private void readObject(ObjectInputStream stream)
		     throws IOException, ClassNotFoundException
		{
    	 docType = INDESIGN_PLANNED;	// docType may not appear in the old data !

		serializationVersion = (Integer)stream.readObject();
		docID = (String)stream.readObject();
		path = (String)stream.readObject();
		numSegments = (Integer)stream.readObject();

		pageNumber = (Integer)stream.readObject();
		docName = (String)stream.readObject();
		tabletActionList = (ArrayList<GPTabletAction>)stream.readObject();
		if (serializationVersion > 1)
			{
			docType = (Integer)stream.readObject();
			}
		if (serializationVersion > 2)
			{
			sectionName = (String)stream.readObject();
			sectionColour = (Integer)stream.readObject();
			issue = (GPEdition)stream.readObject();
			}
		if (serializationVersion > 3)
			{
			documentVersion = (Integer) stream.readObject();
			}
		if (serializationVersion > SERIALIZATION_VERSION -1)
			{
			partial_downloadState = (Integer) stream.readObject();
			}
		}

	public GPDocument()
		{
		}

	public static String removeExtension(String filePath)
		{
		String separator = System.getProperty("file.separator");
		String filename;

		// Remove the path upto the filename.
		int lastSeparatorIndex = filePath.lastIndexOf(separator);
		if (lastSeparatorIndex == -1)
			{
			filename = filePath;
			}
		else
			{
			filename = filePath.substring(lastSeparatorIndex+1);
			}

		// Remove The Extension
		int extensionIndex = filename.lastIndexOf(".");
		if (extensionIndex != -1)
			{
			filename = filename.substring(0,extensionIndex);
			}

		return filename;
		}

	//----------------------------------------------------------------------------------------
	// GPDocument public methods
	//----------------------------------------------------------------------------------------

	public void getWidget(String gpContentName, Boolean downloadMissing, GPDownloadProgress progress)
		{
		String thisWidgetName = String.format("%s.zip", gpContentName);

		String pathString = String.format("%s/%s", issue._getIssueFolder(), thisWidgetName);

		// See if file exists

		long fileSize = FileUtilities.fileExistsWithSize(pathString, YES);
		if (fileSize > 0l)
			{
			// Already Exists
			Helper.oppLog(Log.DEBUG,TAG,String.format("Already Fetched url: %s",thisWidgetName));
			if (progress != null)
				{
				progress.incrementBytesDownloaded(fileSize, thisWidgetName);
				}
			}
		else if (downloadMissing)
			{
			// Not Exist locally
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			if (formatter != null)
				{
				String actualURLString = formatter.formatDocumentURL(thisWidgetName, path,
						issue.pubID, issue.issueID);
				Helper.oppLog(Log.DEBUG, TAG, String.format("Fetching url: %s", actualURLString));
				FileUtilities.FileToStorage(actualURLString, pathString, progress, false);
				}
			}
		}

	// generic form
	public String getSegmentPathWithPDF(int i_seg, boolean isLandscapeOrientation, boolean wantPDF, boolean wantHiRes)
		{
		String fmt;
		String orientationStr;

		if (isLandscapeOrientation)
			orientationStr = "-L";
		else
			orientationStr = "-P";

		if (wantPDF)
			{
			fmt = ".pdf";		// the full page, flattened
			}
		else if (wantHiRes)
			{
			fmt = "@2x.jpg";	// the full page, flattened, jpg, for hires screens
			}
		else
			{
			fmt = ".jpg";		// the full page, flattened, jpg, for older screens
			}

		String thisSegmentURLString = String.format("d%s-s%d%s%s", docID, i_seg, orientationStr, fmt);

		return thisSegmentURLString;
		}

	// generic form
	public String getOverlayPathWithPDF(int i_seg, String layerName, boolean isLandscapeOrientation, boolean wantPDF, boolean wantHiRes, boolean wantJPEG)
		{
		String fmt;
		String orientationStr;

		if (isLandscapeOrientation)
			orientationStr = "-L";
		else
			orientationStr = "-P";

		if (wantPDF)
			{
			fmt = ".pdf";		// the full page, flattened
			}
		else if (wantHiRes)
			{
			// the full page, flattened, jpg or png, for hires screens

			if (wantJPEG)
				{
				fmt = "@2x.jpg";
				}
			else
				{
				fmt = "@2x.png";
				}
			}
		else
			{
			// the full page, flattened, jpg or png, for older screens

			if (wantJPEG)
				fmt = ".jpg";
			else
				fmt = ".png";
			}

		String thisSegmentURLString = String.format("d%s-s%d%s-%s%s", docID, i_seg, orientationStr, layerName, fmt);

		return thisSegmentURLString;
		}

	public String getAnimationImagePath( int i_seg, String layerName, boolean isLandscapeOrientation, boolean wantHiRes)
		{
		String fmt;
		String orientationStr;

		if (isLandscapeOrientation)
			orientationStr = "-L";
		else
			orientationStr = "-P";

		if (wantHiRes)
			{
			fmt = "@2x.png";	// png, for hires screens
			}
		else
			{
			fmt = ".png";		// png, for older screens
			}

		String anim_imagePathFormat = String.format("d%s-s%d%s-%s%s", docID, i_seg, orientationStr, layerName, fmt);

		return anim_imagePathFormat;
		}

	public String getLayerPathWithPDF(int i_seg, boolean isLandscapeOrientation, String layerName, String fullSelectionString, boolean wantPDF, boolean wantHiResPaths)
		{
		String fmt;
		String orientationStr;

		if (isLandscapeOrientation)
			orientationStr = "-L";
		else
			orientationStr = "-P";

		if (wantHiResPaths)
			{
			fmt = "@2x.jpg";	// the full page, flattened, jpg, for hires screens
			}
		else
			{
			fmt = ".jpg";	// the full page, flattened, jpg, for older screens
			}

		if (wantPDF)
			{
			fmt = ".pdf";		// the full page, flattened
			}

		String url;

		if (layerName == null || layerName.length() < 1)
			{
			// No Layer - just use the background
			url = String.format("d%s-s%d%s%s", docID, i_seg, orientationStr, fmt);
			}
		else if (fullSelectionString == null || fullSelectionString.length() < 1)
			{
			url = String.format("d%s-s%d%s-%s%s", docID, i_seg, orientationStr, layerName, fmt);
			}
		else
			{
			url = String.format("d%s-s%d%s-%s.%s%s", docID, i_seg, orientationStr, layerName, fullSelectionString, fmt);
			}

		return url;
		}

	public Bitmap getButtonBarPath(boolean returnImage, boolean downloadMissing, String fileNameOverride, GPDownloadProgress progress, boolean runInBackgroundThread)
		{
		Bitmap bmp = null;

		String bbImageName;
		String bbImageName_hiRes;

		if (fileNameOverride == null)
			{
			bbImageName = String.format("%s_buttonbar.png", this.docID);
			bbImageName_hiRes = String.format("%s_buttonbar@2x.png", this.docID);
			}
		else
			{
			bbImageName = String.format("%s.png", fileNameOverride);
			bbImageName_hiRes = String.format("%s@2x.png", fileNameOverride);
			}

		String path = String.format("%s/%s", issue._getIssueFolder(), bbImageName);
		String path_hiRes = String.format("%s/%s", issue._getIssueFolder(), bbImageName_hiRes);

		// try to find the image in the folder
		// Try the high res first

		long fileSize;

		fileSize = FileUtilities.fileExistsWithSize(path_hiRes, YES);
		if (fileSize > 0l)
			{
			// Already Exists
			if (progress != null)
				progress.incrementBytesDownloaded(fileSize, bbImageName_hiRes);
			if (returnImage)
				bmp = FileUtilities.loadImageFromDisc(path_hiRes);
			}
		else if (downloadMissing)
			{
			// Not Exist locally
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			if (formatter != null)
				{
				String actualURLString = formatter.formatDocumentURL(bbImageName_hiRes, this.path,
						issue.pubID, issue.issueID);
				Helper.oppLog(Log.INFO, TAG, "Fetching url: " + actualURLString);
				bmp = FileUtilities.LoadBMPFromCloud(actualURLString, path_hiRes, progress, runInBackgroundThread);
				}
			}

		fileSize = FileUtilities.fileExistsWithSize(path, YES);
		if (fileSize > 0l)
			{
			// Already Exists
			if (progress != null)
				progress.incrementBytesDownloaded(fileSize, bbImageName);
			if (returnImage && bmp == null)
				bmp = FileUtilities.loadImageFromDisc(path);
			}
		else if (downloadMissing)
			{
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			if (formatter != null)
				{
				String actualURLString = formatter.formatDocumentURL(bbImageName, this.path,
						issue.pubID, issue.issueID);
				Helper.oppLog(Log.INFO, TAG, "Fetching url: " + actualURLString);
				bmp = FileUtilities.LoadBMPFromCloud(actualURLString, path, progress, runInBackgroundThread);
				}
			}

		return bmp;
		}

	public Bitmap getButtonBarIcon(String fileNameOverride)
		{
		Bitmap bmp;

		// Load the button bar icon from the issue folder, preferring the hi-res version

		String bbImageName;

		if (fileNameOverride == null)
			bbImageName = String.format("%s_buttonbar.png", this.docID);
		else
			bbImageName = fileNameOverride;

		String path = String.format("%s/%s", issue._getIssueFolder(), bbImageName);

		String pathext = (String) path.subSequence(path.length()-4,path.length());
		String path2 = path.substring(0, path.length()-4);
		String path_hiRes = path2 + "@2x" + pathext;

		if (FileUtilities.fileExistsAndIsNotZeroBytes(path_hiRes, YES))
			{
			bmp = FileUtilities.loadImageFromDisc(path_hiRes);
			}
		else if (FileUtilities.fileExistsAndIsNotZeroBytes(path, YES))
			{
			bmp = FileUtilities.loadImageFromDisc(path);
			}
		else
			{
			bmp = null;
			}

		return bmp;
		}

	public Boolean downloadSegmentPath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths, GPDownloadProgress progress)
		{
		Boolean fileAvailable = false;

		String fmt = "@2x.jpg";

		if (wantHiResPaths == false)
			{
			fmt = ".jpg";
			}

		// determine if we have landscape or portrait artwork

		String orientationStr = "-P";

		if (isLandscapeOrientation)
			orientationStr = "-L";

		String thisSegmentURLString = "d" + docID + "-s" + Integer.toString(i_seg) + orientationStr + fmt;

		long fileSize;

		fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), thisSegmentURLString, YES);
		if (fileSize > 0l)
			{
			// Already Exists
			if (progress != null)
				progress.incrementBytesDownloaded(fileSize, thisSegmentURLString);
			fileAvailable = true;
			}
		else
			{
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			String actualURLString = formatter.formatDocumentURL(thisSegmentURLString, path, issue.getPubID(), issue.getIssueID());

			if (FileUtilities.streamFileFromCloudToStorage(actualURLString, issue._getIssueFolder(),
					thisSegmentURLString, "GPDocument:downloadSegmentPath", progress, false) == false)
				{
				Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
				}
			else
				fileAvailable = true;
			}

		return fileAvailable;
		}

	public String getSegmentFilePath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths)
		{
		String fmt;
		if (wantHiResPaths)
			fmt = "@2x.jpg";
		else
			fmt = ".jpg";

		// determine if we have landscape or portrait artwork

		String orientationStr;
		if (isLandscapeOrientation == true)
			{
			orientationStr = "-L";
			}
		else
			{
			orientationStr = "-P";
			}

		String thisSegmentURLString = "d" + docID + "-s" + Integer.toString(i_seg) + orientationStr + fmt;

		return thisSegmentURLString;
		}

	public Boolean downloadSegmentThumbnailPath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths, GPDownloadProgress progress)
		{
		return downloadSegmentNamedItemPath(i_seg, isLandscapeOrientation, wantHiResPaths, progress, "Thumbnail");
		}

	public Boolean downloadSegmentAndroidPath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths, GPDownloadProgress progress)
		{
		return downloadSegmentNamedItemPath(i_seg, isLandscapeOrientation, wantHiResPaths, progress, "Android");
		}

	public Boolean downloadSegmentNamedItemPath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths, GPDownloadProgress progress, String addedName)
		{
		Boolean fileAvailable = false;

		String fmt;
		if (wantHiResPaths)
			fmt = "@2x.jpg";
		else
			fmt = ".jpg";

		// determine if we have landscape or portrait artwork

		String orientationStr;
		if (isLandscapeOrientation == true)
			{
			orientationStr = "-L";
			}
		else
			{
			orientationStr = "-P";
			}

		String thisSegmentURLString = "d" + docID + "-s" + Integer.toString(i_seg) + orientationStr + "-" + addedName + fmt;

		long fileSize;
		fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), thisSegmentURLString, YES);
		if (fileSize > 0l)
			{
			// Already Exists
			if (progress != null)
				progress.incrementBytesDownloaded(fileSize, thisSegmentURLString);
			fileAvailable = true;
			}
		else
			{
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			String actualURLString = formatter.formatDocumentURL(thisSegmentURLString, path, issue.getPubID(), issue.getIssueID());

			if (FileUtilities.streamFileFromCloudToStorage(actualURLString, issue._getIssueFolder(),
					thisSegmentURLString, "GPDocument:downloadSegmentNamedItemPath" + addedName, progress, false) == false)
				{
				Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
				}
			else
				fileAvailable = true;
			}

		return fileAvailable;
		}

	public String getSegmentThumbnailPath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths)
		{
		return getSegmentNamedItemPath(i_seg, isLandscapeOrientation, wantHiResPaths, "Thumbnail");
		}

	public String getSegmentAndroidPath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths)
		{
		return getSegmentNamedItemPath(i_seg, isLandscapeOrientation, wantHiResPaths, "Android");
		}

	public String getSegmentNamedItemPath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths, String addedName)
		{
		String fmt;
		if (wantHiResPaths)
			fmt = "@2x.jpg";
		else
			fmt = ".jpg";

		// determine if we have landscape or portrait artwork

		String orientationStr;
		if (isLandscapeOrientation == true)
			{
			orientationStr = "-L";
			}
		else
			{
			orientationStr = "-P";
			}

		String thisSegmentURLString = "d" + docID + "-s" + Integer.toString(i_seg) + orientationStr + "-" + addedName + fmt;

		return thisSegmentURLString;
		}

	public String getSegmentFilePath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths, String layerName, String fullSelectionString)
		{
		String fmt;
		if (wantHiResPaths)
			fmt = "@2x.jpg";
		else
			fmt = ".jpg";

		// determine if we have landscape or portrait artwork

		String orientationStr;
		if (isLandscapeOrientation)
			{
			orientationStr = "-L";
			}
		else
			{
			orientationStr = "-P";
			}

		String url;

		if (layerName == null || layerName.length() < 1)
			{
			url ="d" + docID + "-s" + i_seg + orientationStr + fmt;
			}
		else if (fullSelectionString == null || fullSelectionString.length() < 1)
			{
			url ="d" + docID + "-s" + i_seg + orientationStr + "-" + layerName + fmt;
			}
		else
			{
			url ="d" + docID + "-s" + i_seg + orientationStr + "-" + layerName + "." + fullSelectionString + fmt;
			}

		return url;
		}

	public String getSegmentFilePathPP(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths)
		{
		String s_path = "";

		if(BasePageViewController.isPinchPageIssue)
			s_path = "d" + docID + "-s" + Integer.toString(i_seg) + "-P" + ".jpg" ;
		else
			s_path = getSegmentFilePath(i_seg,isLandscapeOrientation,wantHiResPaths);

		return s_path;
		}

	public String getGifSlidePath(String filename, String saveFilename, Boolean returnImage, Boolean dlMissingFile)
		{
		String outpath = FileUtilities.getFilePathIfExists(issue._getIssueFolder(), saveFilename);

		IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
		if(outpath != null)
			{
			outpath = "file:///" + outpath;
			}
		else if (formatter != null)
			outpath = formatter.formatDocumentURL(filename, path, issue.getPubID(), issue.getIssueID());
		return outpath;
		}

	public SimpleImageInfo getSlideImageInformationPath(String filename, String saveFilename, Boolean returnImage, Boolean dlMissingFile, GPDownloadProgress progress)
		{
		SimpleImageInfo imageInfo = null;

		long fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), saveFilename, true);
		if (fileSize > 0l)
			{
			// Already Exists
			if (progress != null)
				progress.incrementBytesDownloaded(fileSize, saveFilename);
			if (returnImage)
				imageInfo = GPDocument.getImageSize(issue._getIssueFolder(), saveFilename);
			}
		else if (dlMissingFile == true)
			{
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			if (formatter != null)
				{
				String actualURLString = formatter.formatDocumentURL(filename, path, issue.getPubID(), issue.getIssueID());

				// Not Exist locally
				Boolean result = FileUtilities.streamFileFromCloudToStorage(actualURLString, issue._getIssueFolder(), filename, "GPDocument : getslidePath", progress, false);

				if (result == true && returnImage)
					{
					imageInfo = GPDocument.getImageSize(issue._getIssueFolder(), saveFilename);
					}
				}
			}

		return imageInfo;
		}

	public static SimpleImageInfo getImageSize(String pathString, String fileName)
		{
		return getImageSize(pathString, fileName,false);
		}

	public static SimpleImageInfo getImageSize(String pathString, String fileName, boolean wantActualSize)
		{
		SimpleImageInfo imageInfo = null;

		if (pathString != null && fileName != null)
			{
			File file = new File(pathString, fileName);

			try
				{
				imageInfo = new SimpleImageInfo(file, !wantActualSize);
				}
			catch (IOException e)
				{
				e.printStackTrace();
				}

			if (imageInfo != null)
				{
				imageInfo.folder = pathString;
				imageInfo.filename = fileName;

				Helper.oppLog(Log.DEBUG, TAG, imageInfo.toString());
				}
			}

		return imageInfo;
		}

	public SimpleImageInfo getImageInformation(int i_seg, Boolean isLandscapeOrientation, String fullSelectionString, Boolean wantJPEG)
		{
		SimpleImageInfo imageInfo = null;

		String fmt;
		if (wantJPEG)
			fmt = "jpg";
		else
			fmt = "png";

		String pathString;
		String pathString_hiRes;

		if (isLandscapeOrientation)
			{
			// load the landscape artwork
			pathString = String.format("d%s-s%d-L-%s.%s", docID, i_seg, fullSelectionString, fmt);
			pathString_hiRes = String.format("d%s-s%d-L-%s@2x.%s", docID, i_seg, fullSelectionString, fmt);
			}
		else
			// portrait orientation
			{
			// load the portrait artwork
			pathString = String.format("d%s-s%d-P-%s.%s", docID, i_seg, fullSelectionString, fmt);
			pathString_hiRes = String.format("d%s-s%d-P-%s@2x.%s", docID, i_seg, fullSelectionString, fmt);
			}

		long fileSize;

		fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), pathString_hiRes, true);
		if (fileSize > 0l)
			{
			// Already Exists
			imageInfo = GPDocument.getImageSize(issue._getIssueFolder(), pathString_hiRes);
			}

		fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), pathString, true);
		if (fileSize > 0l)
			{
			// Already Exists
			imageInfo = GPDocument.getImageSize(issue._getIssueFolder(), pathString);
			}

		return imageInfo;
		}

	public String getRevealImagePath(int i_seg, String fullSelectionString, boolean isLandscapeOrientation, boolean wantHiResPaths)
		{
		String fmt;
		if (wantHiResPaths)
			fmt = "reveal@2x.png";	// png, for hires screens
		else
			fmt = "reveal.png";		// png, for older screens

		String anim_imagePathFormat;

		if (isLandscapeOrientation)
			anim_imagePathFormat = String.format("d%s-s%d-L-%s-%s", docID, i_seg, fullSelectionString, fmt);
		else
			anim_imagePathFormat = String.format("d%s-s%d-P-%s-%s", docID, i_seg, fullSelectionString, fmt);

		return anim_imagePathFormat;
		}

	public String getScratchImagePath(int i_seg, String fullSelectionString, boolean isLandscapeOrientation, boolean wantHiResPaths)
		{
		String fmt;
		if (wantHiResPaths)
			fmt = "obscure@2x.png";	// png, for hires screens
		else
			fmt = "obscure.png";	// png, for older screens

		String anim_imagePathFormat;

		if (isLandscapeOrientation)
			anim_imagePathFormat = String.format("d%s-s%d-L-%s-%s",docID, i_seg, fullSelectionString, fmt);
		else
			anim_imagePathFormat = String.format("d%s-s%d-P-%s-%s",docID, i_seg, fullSelectionString, fmt);

		return anim_imagePathFormat;
		}

	public SimpleImageInfo getRevealImageInformation(int i_seg, Boolean isLandscapeOrientation, String fullSelectionString)
		{
		String pathString;
		String pathString_hiRes;

		SimpleImageInfo imageInfo = null;

		if (isLandscapeOrientation)
			{
			// load the landscape artwork
			pathString = String.format("d%s-s%d-L-%s-reveal.png",docID, i_seg, fullSelectionString);
			pathString_hiRes = String.format("d%s-s%d-L-%s-reveal@2x.png",docID, i_seg, fullSelectionString);
			}
		else
			// portrait orientation
			{
			// load the portrait artwork
			pathString = String.format("d%s-s%d-P-%s-reveal.png",docID, i_seg, fullSelectionString);
			pathString_hiRes = String.format("d%s-s%d-P-%s-reveal@2x.png",docID, i_seg, fullSelectionString);
			}

		long fileSize;

		fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), pathString_hiRes, true);
		if (fileSize > 0l)
			{
			// Already Exists
			imageInfo = GPDocument.getImageSize(issue._getIssueFolder(), pathString_hiRes);
			}

		fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), pathString, true);
		if (fileSize > 0l)
			{
			// Already Exists
			imageInfo = GPDocument.getImageSize(issue._getIssueFolder(), pathString);
			}

		return imageInfo;
		}

	public SimpleImageInfo getRevealScratchImageInformation(int i_seg, Boolean isLandscapeOrientation, String fullSelectionString)
		{
		SimpleImageInfo imageInfo = null;

		String pathString;
		String pathString_hiRes;

		if (isLandscapeOrientation)
			{
			// load the landscape obscure artwork
			pathString = String.format("d%s-s%d-L-%s-obscure.png",docID, i_seg, fullSelectionString);
			pathString_hiRes = String.format("d%s-s%d-L-%s-obscure@2x.png",docID, i_seg, fullSelectionString);
			}
		else
			// portrait orientation
			{
			// load the portrait obscure artwork
			pathString = String.format("d%s-s%d-P-%s-obscure.png",docID, i_seg, fullSelectionString);
			pathString_hiRes = String.format("d%s-s%d-P-%s-obscure@2x.png",docID, i_seg, fullSelectionString);
			}

		long fileSize;

		fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), pathString_hiRes, true);
		if (fileSize > 0l)
			{
			// Already Exists
			imageInfo = GPDocument.getImageSize(issue._getIssueFolder(), pathString_hiRes);
			}

		fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), pathString, true);
		if (fileSize > 0l)
			{
			// Already Exists
			imageInfo = GPDocument.getImageSize(issue._getIssueFolder(), pathString);
			}

		return imageInfo;
		}

	//----------------------------------------------------------------------------------------
	// GPDocument static methods
	//----------------------------------------------------------------------------------------

	public static ArrayList<GPDocument> getDocListFromXML(String s_docList, GPEdition theIssue)
		{
		String r_str, s_str;
		String r_elementStartTag, r_elementEndTag;
		String s_elementStartTag, s_elementEndTag;
		GPDocument newDoc;
		int r_elementStart, r_elementEnd;
		int s_elementStart, s_elementEnd;
		ArrayList<GPDocument> array = new ArrayList<GPDocument>();

		r_str = s_docList;

		while (true)
			{
			r_elementStartTag = "<document>";
			r_elementEndTag = "</document>";

			r_elementStart = r_str.indexOf(r_elementStartTag);
			if (r_elementStart == -1)
				{
				return array;
				}

			r_elementEnd = r_str.indexOf(r_elementEndTag);
			if (r_elementEnd == -1)
				{
				return array;
				}
			s_str = r_str.substring(0, r_elementEnd + r_elementEndTag.length());

			// found one instance of <document>...</document>
			// we will call the parser on each one...

			newDoc = new GPDocument();
			newDoc.docID = GPDatabase.extractStringParamFromString("doc_id", s_str);
			newDoc.docName = GPDatabase.extractStringParamFromString("doc_name", s_str);
			newDoc.path = GPDatabase.extractStringParamFromString("path", s_str);
			newDoc.numSegments = GPDatabase.extractIntParamFromString("num_segments", s_str);
			newDoc.pageNumber = GPDatabase.extractIntParamFromString("page_number", s_str);
			newDoc.sectionID = GPDatabase.extractIntParamFromString("section_id", s_str);
			newDoc.docType = GPDatabase.extractIntParamFromString("doc_type", s_str);
			newDoc.documentVersion = GPDatabase.extractIntParamFromString("version", s_str);
			newDoc.isDirty = NO;
			newDoc.issue = theIssue;

			while (true)
				{
				s_elementStartTag = "<section>";
				s_elementEndTag = "</section>";

				s_elementStart = s_str.indexOf(s_elementStartTag);
				if (s_elementStart == -1)
					{
					break;
					}

				s_elementEnd = s_str.indexOf(s_elementEndTag);
				if (s_elementEnd == -1)
					{
					break;
					}
				String sectionString = r_str.substring(0, r_elementEnd + r_elementEndTag.length());
				newDoc.sectionName = GPDatabase.extractStringParamFromString("name", sectionString);
				int red = GPDatabase.extractIntParamFromString("r", sectionString);
				int green = GPDatabase.extractIntParamFromString("g", sectionString);
				int blue = GPDatabase.extractIntParamFromString("b", sectionString);

				newDoc.sectionColour = Color.rgb(red, green, blue);

				break;
				}

			final String buttonBarTypePrefix = "button_";

			if (newDoc.docName.startsWith(buttonBarTypePrefix))
				{
				newDoc.docType = INDESIGN_BUTTON_BAR;
				}

			if (newDoc.docType == -1)
				{
				newDoc.docType = INDESIGN_PLANNED;
				}

			// process any / all tablet actions encoded into the xml...

			final String taString = "<tablet_action>";
			int taStart = s_str.indexOf(taString);
			if (taStart != -1)
				{
				String taStr = s_str.substring(taStart);
				newDoc.tabletActionList = GPTabletAction.getTabletActionListFromXML(taStr, newDoc);
				}

			array.add(newDoc);
			s_str = r_str.substring(r_elementEnd + r_elementEndTag.length());
			r_str = s_str;

			if (r_str.length() <= 0)
				{
				break;
				}
			}

		return array;
		}

	public Boolean checkDocumentContent(Boolean wantLandscape, Boolean wantPortrait, Boolean wantHiResPaths)
		{
		boolean val = true;
		boolean wantL = wantLandscape;
		boolean wantP = wantPortrait;

		String fmt;

		if (wantHiResPaths)
			fmt = "@2x.jpg";
		else
			fmt = ".jpg";

		for (int j = 1; j <= numSegments; j++)
			{
			if (wantL)
				{
				String filename ="d" + docID + "-s" + j + "-L" + fmt;
				Helper.oppLog(Log.DEBUG,TAG + " Issue Folder",issue._getIssueFolder());
				if (FileUtilities.fileExists(issue._getIssueFolder(), filename) == false)
					{
					val = false;
					break;
					}
				}

			if (wantP)
				{
				String filename ="d" + docID + "-s" + j + "-P" + fmt;
				if (FileUtilities.fileExists(issue._getIssueFolder(), filename) == false)
					{
					val = false;
					break;
					}
				}

			if (tabletActionList != null && tabletActionList.size() > 0)
				{
				for (GPTabletAction ta : tabletActionList)
					{
					// stack action
					if (ta.actionType == 1)
						{
						boolean placedL = false;
						boolean placedP = false;

						if (wantL)
							placedL = ta.isPlacedOn(j, YES);

						if (wantP)
							placedP = ta.isPlacedOn(j, NO);

						if (placedL || placedP)
							{
							stackAction sa = (stackAction) ta;

							// one of the layers in this action is layed out on the page on this segment
							// look in the placement array, and check for the layer files
							for (GPTabletActionPlacement pl : sa.tabletActionPlacementList)
								{
								if (placedP && pl.isLandscape == false)
									{
									// check for the layer content

									String filename = "d" + docID + "-s" + j + "-P" + "-" + sa.layerName +  fmt;
									if (FileUtilities.fileExists(issue._getIssueFolder(), filename) == false)
										{
										val = false;
										break;
										}
									}

								if (placedL && pl.isLandscape)
									{
									// check for the layer content

									String filename = "d" + docID + "-s" + j + "-L" + "-" + sa.layerName +  fmt;
									if (FileUtilities.fileExists(issue._getIssueFolder(), filename) == false)
										{
										val = false;
										break;
										}
									}
								}
							}
						}

					if (val == false)
						{
						break;
						}
					}
				}

			if (val == false)
				{
				break;
				}
			}

		return val;
		}

	public Boolean downloadLayerPath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths,
			String fullSelectionString, String layerName, GPDownloadProgress progress)
		{
		Boolean fileAvailable = false;

		String fmt;
		if (wantHiResPaths)
			fmt = "@2x.jpg";
		else
			fmt = ".jpg";

		// determine if we have landscape or portrait artwork

		String orientationStr = "P";

		if (isLandscapeOrientation == true)
			orientationStr = "L";

		// ok, try to compute a url string

		if (layerName == null || layerName.length() < -1)
			{
			fileAvailable = true;
			}
		else
			{
			String filename;

			if (fullSelectionString == null || fullSelectionString.length() < 1)
				{
				filename = "d" + docID + "-s" + i_seg + "-" + orientationStr + "-" + layerName + fmt;
				}
			else
				{
				filename = "d" + docID + "-s" + i_seg + "-" + orientationStr + "-" + layerName + "." + fullSelectionString + fmt;
				}

			long fileSize;

			fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), filename, YES);
			if (fileSize > 0l)
				{
				// Already Exists
				if (progress != null)
					progress.incrementBytesDownloaded(fileSize, filename);
				fileAvailable = true;
				}
			else
				{
				String escapedFilename = filename;
				try
					{
					escapedFilename = URLEncoder.encode(filename, "UTF-8");
					}
				catch (Exception e)
					{
					Helper.oppLog(Log.DEBUG, TAG, e.toString());
					return false;
					}

				IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
				String actualURLString = formatter.formatDocumentURL(escapedFilename, path, issue.getPubID(), issue.getIssueID());
				if (FileUtilities.streamFileFromCloudToStorage(actualURLString, issue._getIssueFolder(),
						filename, "GPDocument:DownloadLayerPath", progress, false) == false)
					{
					Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
					}
				else
					fileAvailable = true;
				}
			}

		return fileAvailable;
		}

	public void getLayerPath(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths,
			String layerName, String fullSelectionString, Boolean returnImage, Boolean dlMissingFile, GPDownloadProgress progress)
		{
		String fmt;
		if (wantHiResPaths)
			fmt = "@2x.jpg";
		else
			fmt = ".jpg";

		// determine if we have landscape or portrait artwork

		String filename;

		if (isLandscapeOrientation)
			{
			// load the landscape artwork
			// check that we have the manipulated content for the image

			if (layerName == null || layerName.length() < 1)
				{
				// use the 'base' image for landscape views
				filename ="d" + docID + "-s" + i_seg + "-L" + fmt;
				}
			else if (fullSelectionString == null || fullSelectionString.length() < 1)
				{
				filename ="d" + docID + "-s" + i_seg + "-L-" + layerName  + fmt;
				}
			else
				{
				filename ="d" + docID + "-s" + i_seg + "-L-" + layerName + "." + fullSelectionString  + fmt;
				}
			}
		else
			// portrait orientation
			{
			// check that we have the manipulated content for the image

			if (layerName == null || layerName.length() < 1)
				{
				// use the 'base' image for portrait views
				filename ="d" + docID + "-s" + i_seg + "-P" + fmt;
				}
			else if (fullSelectionString == null || fullSelectionString.length() < 1)
				{
				filename ="d" + docID + "-s" + i_seg + "-P" + "-" + layerName  + fmt;
				}
			else
				{
				filename ="d" + docID + "-s" + i_seg + "-P" + "-" + layerName + "." + fullSelectionString  + fmt;
				}
			}

		String pathString = String.format("%s/%s", issue._getIssueFolder(), filename);

		long fileSize;

		fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), filename, true);
		if (fileSize > 0l)
			{
			// Already Exists
			if (progress != null)
				progress.incrementBytesDownloaded(fileSize, filename);
			}
		else if (dlMissingFile)
			{
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			if (formatter != null)
				{
				String actualURLString = formatter.formatDocumentURL(filename, path, issue.getPubID(), issue.getIssueID());

				URL editionUrl = null;
				try
					{
					editionUrl = new URL(actualURLString);
					}
				catch (MalformedURLException e)
					{
					Helper.oppLog(Log.DEBUG, "error", e.toString());
					}

				FileUtilities.streamFileFromCloudToStorage(editionUrl.toString(), pathString, filename, "GPDocument:downloadMissing", progress, false);

				if (FileUtilities.fileExists(issue._getIssueFolder(), filename) == false)
					{
					Helper.oppLog(Log.DEBUG, "GetLayerPath : Image Failed to download :", actualURLString);
					}
				}
			}
		}

	public String getLayerPathStr(int i_seg, Boolean isLandscapeOrientation, Boolean wantHiResPaths,
			String layerName, String fullSelectionString, Boolean returnImage, Boolean dlMissingFile)
		{
		// determine if we have landscape or portrait artwork

		String fmt;
		if (wantHiResPaths == true)
			fmt = "@2x.jpg";
		else
			fmt = ".jpg";

		String filename;

		if (isLandscapeOrientation)
			{
			// load the landscape artwork
			// check that we have the manipulated content for the image

			if (layerName == null || layerName.length() < 1)
				{
				// use the 'base' image for landscape views
				filename ="d" + docID + "-s" + i_seg + "-L" + fmt;
				}
			else if (fullSelectionString == null || fullSelectionString.length() < 1)
				{
				filename ="d" + docID + "-s" + i_seg + "-L" + "-" + layerName  + fmt;
				}
			else
				{
				filename ="d" + docID + "-s" + i_seg + "-L" + "-" + layerName + "." + fullSelectionString  + fmt;
				}
			}
		else
			// portrait orientation
			{
			// check that we have the manipulated content for the image

			if (layerName == null || layerName.length() < 1)
				{
				// use the 'base' image for portrait views
				filename ="d" + docID + "-s" + i_seg + "-P" + fmt;
				}
			else if (fullSelectionString == null || fullSelectionString.length() < 1)
				{
				filename ="d" + docID + "-s" + i_seg + "-P" + "-" + layerName  + fmt;
				}
			else
				{
				filename ="d" + docID + "-s" + i_seg + "-P" + "-" + layerName + "." + fullSelectionString  + fmt;
				}
			}

		String pathString = String.format("%s/%s", issue._getIssueFolder(), filename);

		return pathString;
		}

	public String getScrapbookFolderPath()
		{
		String scrapbookFolderPath = ScrapbookData.scrapBookFolderPath;
		return scrapbookFolderPath;
		}

	public void deleteButtonBarPath(String fileNameOverride)
		{
		String bbImageName;
		String bbImageName_hiRes;

		if (fileNameOverride == null)
			{
			bbImageName = String.format("%s_buttonbar.png", this.docID);
			bbImageName_hiRes = String.format("%s_buttonbar@2x.png", this.docID);
			}
		else
			{
			bbImageName = String.format("%s.png", fileNameOverride);
			bbImageName_hiRes = String.format("%s@2x.png", fileNameOverride);
			}

		String path = String.format("%s/%s", issue._getIssueFolder(), bbImageName);
		String path_hiRes = String.format("%s/%s", issue._getIssueFolder(), bbImageName_hiRes);

	 	if(FileUtilities.fileExists(path))
			{
			boolean res = new File(path).delete();
			if(res == false)
				Helper.oppLog(Log.ERROR, "deleteButtonBarPath", "(1)Failed to delete file : " +path);
			}
		if(FileUtilities.fileExists(path_hiRes))
			{
			boolean res = new File(path_hiRes).delete();
			if(res == false)
				Helper.oppLog(Log.ERROR, "deleteButtonBarPath", "(2)Failed to delete file : " +path_hiRes);
			}
		}

	public void deleteLayerPath(int i_seg, boolean isLandscapeOrientation, String layerName, String fullSelectionString)
		{
		String filename = getLayerPathWithPDF(i_seg, isLandscapeOrientation, layerName, fullSelectionString, NO, NO);
		String filename_hiRes = getLayerPathWithPDF(i_seg, isLandscapeOrientation, layerName, fullSelectionString, NO, YES);
		String filename_pdf = getLayerPathWithPDF(i_seg, isLandscapeOrientation, layerName, fullSelectionString, YES, NO);

		String path = String.format("%s/%s", issue._getIssueFolder(), filename);
		String path_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);
		String path_pdf = String.format("%s/%s", issue._getIssueFolder(), filename_pdf);

		boolean res = true;
	 	if(FileUtilities.fileExists(path))
			{
	 		res = new File(path).delete();
			}
	 	if(res == false)
			Helper.oppLog(Log.ERROR, "deleteLayerPath", "(1)Failed to delete file : " +path);
	 	if(FileUtilities.fileExists(path_hiRes))
			{
	 		res = new File(path_hiRes).delete();

			}
	 	if(res == false)
			Helper.oppLog(Log.ERROR, "deleteLayerPath", "(2)Failed to delete file : " +path_hiRes);
	 	if(FileUtilities.fileExists(path_pdf))
			{
	 		res = new File(path_pdf).delete();

			}
	 	if(res == false)
			Helper.oppLog(Log.ERROR, "deleteLayerPath", "(3)Failed to delete file : " +path_pdf);
	 	}

	public void deleteOverlayPath(int i_seg, boolean isLandscapeOrientation, String layerName)
		{
		String filename = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, NO, NO, NO);
		String filename_hiRes = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, NO, YES, NO);
		String filename_JPEG = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, NO, NO, YES);
		String filename_JPEG_hiRes = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, NO, YES, YES);
		String filename_pdf = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, YES, NO, NO);

		String path = String.format("%s/%s", issue._getIssueFolder(), filename);
		String path_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);
		String path_JPEG = String.format("%s/%s", issue._getIssueFolder(), filename_JPEG);
		String path_JPEG_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_JPEG_hiRes);
		String path_pdf = String.format("%s/%s", issue._getIssueFolder(), filename_pdf);

	 	if(FileUtilities.fileExists(path) && new File(path).delete() == false)
			Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(1)Failed to delete file : " +path);
	 	if(FileUtilities.fileExists(path_hiRes) && new File(path_hiRes).delete() == false)
			Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(2)Failed to delete file : " +path_hiRes);
	 	if(FileUtilities.fileExists(path_JPEG) && new File(path_JPEG).delete() == false)
			Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(3)Failed to delete file : " +path_JPEG);
	 	if(FileUtilities.fileExists(path_JPEG_hiRes) && new File(path_JPEG_hiRes).delete() == false)
			Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(4)Failed to delete file : " +path_JPEG_hiRes);
	 	if(FileUtilities.fileExists(path_pdf) && new File(path_pdf).delete() == false)
			Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(5)Failed to delete file : " +path_pdf);

		}

	public void deleteRevealPath(int i_seg, boolean isLandscapeOrientation, String contentLayer)
		{
		String filename = getRevealImagePath(i_seg, contentLayer, isLandscapeOrientation, NO);
		String filename_hiRes = getRevealImagePath(i_seg, contentLayer, isLandscapeOrientation, YES);

		String path = String.format("%s/%s", issue._getIssueFolder(), filename);
		String path_hiRes= String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);

		boolean res = true;
	 	if(FileUtilities.fileExists(path))
			{
	 		res = new File(path).delete();

			}
	 	if(res == false)
			Helper.oppLog(Log.ERROR, "deleteRevealPath1", "(1)Failed to delete file : " +path);
	 	if(FileUtilities.fileExists(path_hiRes))
			{
	 		res = new File(path_hiRes).delete();

			}
	 	if(res == false)
			Helper.oppLog(Log.ERROR, "deleteRevealPath2", "(2)Failed to delete file : " +path_hiRes);

		filename = getScratchImagePath(i_seg, contentLayer, isLandscapeOrientation, NO);
		filename_hiRes = getScratchImagePath(i_seg, contentLayer, isLandscapeOrientation, YES);

		path = String.format("%s/%s", issue._getIssueFolder(), filename);
		path_hiRes= String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);

		res = true;
	 	if(FileUtilities.fileExists(path))
			{
	 		res = new File(path).delete();

			}
	 	if(res == false)
			Helper.oppLog(Log.ERROR, "deleteRevealPath3", "(1)Failed to delete file : " +path);
	 	if(FileUtilities.fileExists(path_hiRes))
			{
	 		res = new File(path_hiRes).delete();

			}
	 	if(res == false)
			Helper.oppLog(Log.ERROR, "deleteRevealPath4", "(2)Failed to delete file : " +path_hiRes);
		}

	public void deleteWidget(String gpContentName)
		{
		String zipWidgetName = String.format("%s.zip", gpContentName);

		String zipFilePath = String.format("%s/%s/", issue._getIssueFolder(), zipWidgetName);
		String unzippedFolderPath = String.format("%s/%s/", issue._getIssueFolder(), gpContentName);

		boolean res = true;

		if (FileUtilities.fileExists(zipFilePath))
			{
	 		res = new File(zipFilePath).delete();

			}
	 	if(res == false)
			Helper.oppLog(Log.ERROR, "deleteWidget", "(1)Failed to delete file : " +zipFilePath);

		if (FileUtilities.fileExists(unzippedFolderPath))
			{
	 		res = new File(unzippedFolderPath).delete();

			}
	 	if(res == false)
			Helper.oppLog(Log.ERROR, "deleteWidget", "(1)Failed to delete file : " +unzippedFolderPath);
		}

	public void deleteSegmentPath(int i_seg, boolean isLandscapeOrientation)
		{
		String filename = getSegmentPathWithPDF(i_seg, isLandscapeOrientation, NO, NO);
		String filename_hiRes = getSegmentPathWithPDF(i_seg, isLandscapeOrientation, NO, YES);
		String filename_pdf = getSegmentPathWithPDF(i_seg, isLandscapeOrientation, YES, NO);
		String filename_thumb = getSegmentThumbnailPath(i_seg, isLandscapeOrientation, NO);
		String filename_thumb_hiRes = getSegmentThumbnailPath(i_seg, isLandscapeOrientation, YES);
		String filename_android = getSegmentAndroidPath(i_seg, isLandscapeOrientation, NO);
		String filename_android_hiRes = getSegmentAndroidPath(i_seg, isLandscapeOrientation, YES);

		String path = String.format("%s/%s", issue._getIssueFolder(), filename);
		String path_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);
		String path_pdf = String.format("%s/%s", issue._getIssueFolder(), filename_pdf);
		String path_thumb = String.format("%s/%s", issue._getIssueFolder(), filename_thumb);
		String path_thumb_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_thumb_hiRes);
		String path_android = String.format("%s/%s", issue._getIssueFolder(), filename_android);
		String path_android_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_android_hiRes);

		boolean res = true;

	 	if(FileUtilities.fileExists(path))
			{
	 		res = new File(path).delete();
			if(res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(1)Failed to delete file : " +path);
	 		if ((i_seg == 1) || docType == INDESIGN_PINCHPAGE)
	 			deleteScrubberThumbnails( path, isLandscapeOrientation);
			}
	 	if(FileUtilities.fileExists(path_hiRes))
			{
	 		res = new File(path_hiRes).delete();
			if(res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(2)Failed to delete file : " +path_hiRes);
	 		if ((i_seg == 1) || docType == INDESIGN_PINCHPAGE)
	 			deleteScrubberThumbnails( path_hiRes, isLandscapeOrientation);
			}
	 	if(FileUtilities.fileExists(path_pdf))
			{
	 		res = new File(path_pdf).delete();
			if(res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(3)Failed to delete file : " +path_pdf);
			}
	 	if(FileUtilities.fileExists(path_thumb))
			{
	 		res = new File(path_thumb).delete();
			if(res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(3)Failed to delete file : " +path_thumb);
			}
	 	if(FileUtilities.fileExists(path_thumb_hiRes))
			{
	 		res = new File(path_thumb_hiRes).delete();
			if(res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(3)Failed to delete file : " +path_thumb_hiRes);
			}
	 	if(FileUtilities.fileExists(path_android))
			{
	 		res = new File(path_android).delete();
			if(res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(4)Failed to delete file : " +path_android);
			}
	 	if(FileUtilities.fileExists(path_android_hiRes))
			{
	 		res = new File(path_android_hiRes).delete();
			if(res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(5)Failed to delete file : " +path_android_hiRes);
			}
	 	}

	public void deleteScrubberThumbnails(String path,boolean isLandscapeOrientation)
		{
		String segmentThumbnail = path  + "_THUMB";

		if (isLandscapeOrientation)
			segmentThumbnail += "_L";

		if (docType == GPDocument.INDESIGN_PINCHPAGE)
			segmentThumbnail += "_PINCH";

		if (FileUtilities.fileExists(segmentThumbnail))
			new File(segmentThumbnail).delete();
		}

	public void copyToScrapBook(String fromFilePath, String toScrapbookFilePath)
		{
		if (FileUtilities.fileExists(fromFilePath))
			{
			if (FileUtilities.fileExists(toScrapbookFilePath))
				{
				new File(toScrapbookFilePath).delete();
				}

			FileUtilities.copy(new File(fromFilePath), new File(toScrapbookFilePath) );
			}
		}

	public void makeCopySegmentPath(int i_seg, boolean isLandscapeOrientation)
		{
		String filename = getSegmentPathWithPDF(i_seg, isLandscapeOrientation, NO, NO);
		String filename_hiRes = getSegmentPathWithPDF(i_seg, isLandscapeOrientation, NO, YES);
		String filename_pdf = getSegmentPathWithPDF(i_seg, isLandscapeOrientation, YES, NO);
		String filename_thumb = getSegmentThumbnailPath(i_seg, isLandscapeOrientation, NO);
		String filename_thumb_hiRes = getSegmentThumbnailPath(i_seg, isLandscapeOrientation, YES);
		String filename_android = getSegmentAndroidPath(i_seg, isLandscapeOrientation, NO);
		String filename_android_hiRes = getSegmentAndroidPath(i_seg, isLandscapeOrientation, YES);

		String path = String.format("%s/%s", issue._getIssueFolder(), filename);
		String path_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);
		String path_pdf = String.format("%s/%s", issue._getIssueFolder(), filename_pdf);
		String path_thumb = String.format("%s/%s", issue._getIssueFolder(), filename_thumb);
		String path_thumb_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_thumb_hiRes);
		String path_android = String.format("%s/%s", issue._getIssueFolder(), filename_android);
		String path_android_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_android_hiRes);

		String scrapbookFilePath = String.format("%s/%s",getScrapbookFolderPath(),filename);
		String scrapbookFilePath_hiRes = String.format("%s/%s",getScrapbookFolderPath(),filename_hiRes);
		String scrapbookFilePath_pdf = String.format("%s/%s",getScrapbookFolderPath(),filename_pdf);
		String scrapbookFilePath_thumb = String.format("%s/%s",getScrapbookFolderPath(),filename_thumb);
		String scrapbookFilePath_thumb_hiRes = String.format("%s/%s",getScrapbookFolderPath(),filename_thumb_hiRes);
		String scrapbookFilePath_android = String.format("%s/%s",getScrapbookFolderPath(),filename_android);
		String scrapbookFilePath_android_hiRes = String.format("%s/%s",getScrapbookFolderPath(),filename_android_hiRes);

		copyToScrapBook(path,scrapbookFilePath);
		copyToScrapBook(path_hiRes,scrapbookFilePath_hiRes);
		copyToScrapBook(path_pdf,scrapbookFilePath_pdf);
		copyToScrapBook(path_thumb,scrapbookFilePath_thumb);
		copyToScrapBook(path_thumb_hiRes,scrapbookFilePath_thumb_hiRes);
		copyToScrapBook(path_android,scrapbookFilePath_android);
		copyToScrapBook(path_android_hiRes,scrapbookFilePath_android_hiRes);
		}

	public void makeCopyButtonBarPath(String fileNameOverride)
		{
		String bbImageName;
		String bbImageName_hiRes;

		if (fileNameOverride == null)
			{
			bbImageName = String.format("%s_buttonbar.png", this.docID);
			bbImageName_hiRes = String.format("%s_buttonbar@2x.png", this.docID);
			}
		else
			{
			bbImageName = String.format("%s.png", fileNameOverride);
			bbImageName_hiRes = String.format("%s@2x.png", fileNameOverride);
			}

		String path = String.format("%s/%s", issue._getIssueFolder(), bbImageName);
		String path_hiRes = String.format("%s/%s", issue._getIssueFolder(), bbImageName_hiRes);

		String scrapbookFilePath = String.format("%s/%s",getScrapbookFolderPath(),bbImageName);
		String scrapbookFilePath_hiRes = String.format("%s/%s",getScrapbookFolderPath(),bbImageName_hiRes);

		copyToScrapBook(path,scrapbookFilePath);
		copyToScrapBook(path_hiRes,scrapbookFilePath_hiRes);
		}

	public void makeCopyLayerPath(int i_seg, boolean isLandscapeOrientation, String layerName, String fullSelectionString)
		{
		String filename = getLayerPathWithPDF(i_seg, isLandscapeOrientation, layerName, fullSelectionString, NO, NO);
		String filename_hiRes = getLayerPathWithPDF(i_seg, isLandscapeOrientation, layerName, fullSelectionString, NO, YES);
		String filename_pdf = getLayerPathWithPDF(i_seg, isLandscapeOrientation, layerName, fullSelectionString, YES, NO);

		String path = String.format("%s/%s", issue._getIssueFolder(), filename);
		String path_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);
		String path_pdf = String.format("%s/%s", issue._getIssueFolder(), filename_pdf);

		String scrapbookFilePath = String.format("%s/%s",getScrapbookFolderPath(),filename);
		String scrapbookFilePath_hiRes = String.format("%s/%s",getScrapbookFolderPath(),filename_hiRes);
		String scrapbookFilePath_pdf = String.format("%s/%s",getScrapbookFolderPath(),filename_pdf);

		copyToScrapBook(path,scrapbookFilePath);
		copyToScrapBook(path_hiRes,scrapbookFilePath_hiRes);
		copyToScrapBook(path_pdf,scrapbookFilePath_pdf);
		}

	public void makeCopyOverlayPath(int i_seg, boolean isLandscapeOrientation, String layerName)
		{
		String filename = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, NO, NO, NO);
		String filename_hiRes = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, NO, YES, NO);
		String filename_JPEG = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, NO, NO, YES);
		String filename_JPEG_hiRes = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, NO, YES, YES);
		String filename_pdf = getOverlayPathWithPDF(i_seg, layerName, isLandscapeOrientation, YES, NO, NO);

		String path = String.format("%s/%s", issue._getIssueFolder(), filename);
		String path_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);
		String path_JPEG = String.format("%s/%s", issue._getIssueFolder(), filename_JPEG);
		String path_JPEG_hiRes = String.format("%s/%s", issue._getIssueFolder(), filename_JPEG_hiRes);
		String path_pdf = String.format("%s/%s", issue._getIssueFolder(), filename_pdf);

		String scrapbookFilePath = String.format("%s/%s",getScrapbookFolderPath(),filename);
		String scrapbookFilePath_hiRes = String.format("%s/%s",getScrapbookFolderPath(),filename_hiRes);

		String scrapbookJPEGFilePath = String.format("%s/%s",getScrapbookFolderPath(),filename_JPEG);
		String scrapbookJPEGFilePath_hiRes = String.format("%s/%s",getScrapbookFolderPath(),filename_JPEG_hiRes);
		String scrapbookFilePath_pdf = String.format("%s/%s",getScrapbookFolderPath(),filename_pdf);

		copyToScrapBook(path,scrapbookFilePath);
		copyToScrapBook(path_hiRes,scrapbookFilePath_hiRes);
		copyToScrapBook(path_JPEG,scrapbookJPEGFilePath);
		copyToScrapBook(path_JPEG_hiRes,scrapbookJPEGFilePath_hiRes);
		copyToScrapBook(path_pdf,scrapbookFilePath_pdf);
		}

	public void makeCopyWidget(String gpContentName)
		{
		String zipWidgetName = String.format("%s.zip", gpContentName);

		String zipFilePath = String.format("%s/%s/", issue._getIssueFolder(), zipWidgetName);
		String unzippedFolderPath = String.format("%s/%s/", issue._getIssueFolder(), gpContentName);

		String scrapbookFilePath = String.format("%s/%s",getScrapbookFolderPath(),zipWidgetName);
		String scrapbookFilePathUZ = String.format("%s/%s",getScrapbookFolderPath(),gpContentName);

		copyToScrapBook(zipFilePath,scrapbookFilePath);
		copyToScrapBook(unzippedFolderPath,scrapbookFilePathUZ);
		}

	public void makeCopyRevealPath(int i_seg, boolean isLandscapeOrientation, String contentLayer)
		{
		String filename = getRevealImagePath(i_seg, contentLayer, isLandscapeOrientation, NO);
		String filename_hiRes = getRevealImagePath(i_seg, contentLayer, isLandscapeOrientation, YES);

		String path = String.format("%s/%s", issue._getIssueFolder(), filename);
		String path_hiRes= String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);

		String scrapbookFilePath = String.format("%s/%s",getScrapbookFolderPath(),filename);
		String scrapbookFilePath_hiRes = String.format("%s/%s",getScrapbookFolderPath(),filename_hiRes);

		copyToScrapBook(path,scrapbookFilePath);
		copyToScrapBook(path_hiRes,scrapbookFilePath_hiRes);

		filename = getScratchImagePath(i_seg, contentLayer, isLandscapeOrientation, NO);
		filename_hiRes = getScratchImagePath(i_seg, contentLayer, isLandscapeOrientation, YES);

		path = String.format("%s/%s", issue._getIssueFolder(), filename);
		path_hiRes= String.format("%s/%s", issue._getIssueFolder(), filename_hiRes);

		scrapbookFilePath = String.format("%s/%s",getScrapbookFolderPath(),filename);
		scrapbookFilePath_hiRes = String.format("%s/%s",getScrapbookFolderPath(),filename_hiRes);

		copyToScrapBook(path,scrapbookFilePath);
		copyToScrapBook(path_hiRes,scrapbookFilePath_hiRes);
		}

    // getters and setters
	public long getDocIDAsLong()
		{
		long theLong = Long.valueOf(this.docID).longValue();
		return theLong;
		}

	public String getDocID()
		{
		return docID;
		}

	public void setDocID(String docID)
		{
		this.docID = docID;
		}

	public String getDocName()
		{
		return docName;
		}

	public void setDocName(String string)
		{
		this.docName = string;
		}

	public String getPath()
		{
		return path;
		}

	public void setPath(String path)
		{
		this.path = path;
		}

	public int getNumSegments()
		{
		return numSegments;
		}

	public void setNumSegments(int numSegments)
		{
		this.numSegments = numSegments;
		}

	public GPEdition getIssue()
		{
		return issue;
		}

	public void setIssue(GPEdition issue)
		{
		this.issue = issue;
		}

	public int getPageNumber()
		{
		return pageNumber;
		}

	public void setPageNumber(int pageNumber)
		{
		this.pageNumber = pageNumber;
		}

	public int getSectionID()
		{
		return sectionID;
		}

	public void setSectionID(int sectionID)
		{
		this.sectionID = sectionID;
		}

	public int getDocType()
		{
		return docType;
		}

	public void setDocType(int docType)
		{
		this.docType = docType;
		}

	public ArrayList<GPTabletAction> getTabletActionList()
		{
		return tabletActionList;
		}

	public void setTabletActionList(ArrayList<GPTabletAction> tabletActionList)
		{
		this.tabletActionList = tabletActionList;
		}


	public Bitmap getLayerImg(String actualImagePath)
		{
		Bitmap img = FileUtilities.loadFromDisc(actualImagePath);
		return img;
		}
	}
