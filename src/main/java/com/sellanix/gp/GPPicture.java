/*
 * Models a picture or video item parsed from a "~"-delimited record. It keeps the derived hires
 * and slide paths and turns the hires path into a content URL through an IBaseURLFormatter.
 * Writing to and reading from an object stream goes through a hand-written field order. Local
 * copies use the file name pictureID + "-hires" + ext, rebuilt the same way by getVideoName,
 * downloadVideo, makeCopyToScrapbook and delete, so those methods agree on where the file lives.
 */
package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.util.Log;

import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.database_access.IBaseURLFormatter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class GPPicture extends GPItem implements Serializable
{
	public static String TAG="com.sellanix.gp.GPPicture";
	static final long serialVersionUID = 1L;
	private static final int SERIALIZATION_VERSION = 1;
	private int serializationVersion;
	
	/**
	 * Writes a version number and then eleven fields one by one, with ints boxed as Integer;
	 * readObject reads them back with casts, so the two orders and types must match exactly.
	 */
	private void writeObject(java.io.ObjectOutputStream oos) throws IOException
	{
		// set serialization version and write it
		serializationVersion = SERIALIZATION_VERSION;
		oos.writeObject(serializationVersion);
		
		// write the rest of the fields
		oos.writeObject(this.pubID);				// 1
		oos.writeObject(this.issueID);				// 2
		oos.writeObject(this.pictureID);			// 3
		oos.writeObject(this.typeID);				// 4
		oos.writeObject(this.name);					// 5
		oos.writeObject(this.IDStr);				// 6
		oos.writeObject(this.ext);					// 7
		oos.writeObject(this.thumbPath0);			// 8
		oos.writeObject(this.hiresPath);			// 9
		oos.writeObject(this.caption);				// 10
		oos.writeObject(this.slidePath);			// 11
	}
	
	/**
	 * The stored version is read but no field depends on it; every field is read in write order,
	 * and a mismatch in order or type fails with a ClassCastException.
	 */
	private void readObject(java.io.ObjectInputStream ois) throws IOException,
			ClassNotFoundException 
	{
		// read version
		this.serializationVersion = (Integer) ois.readObject();
		
		// read the fields of the version
		this.pubID = (Integer) ois.readObject();				// 1
		this.issueID = (Integer) ois.readObject();				// 2
		this.pictureID = (String) ois.readObject();				// 3
		this.typeID = (Integer) ois.readObject();				// 4
		this.name = (String) ois.readObject();					// 5
		this.IDStr = (String) ois.readObject();					// 6
		this.ext = (String) ois.readObject();					// 7
		this.thumbPath0 = (String) ois.readObject();			// 8
		this.hiresPath = (String) ois.readObject();				// 9
		this.caption = (String) ois.readObject();				// 10
		this.slidePath = (String) ois.readObject();				// 11
	}	
	
	public int pubID;
	public int issueID;
	public int typeID;
	
	public String name;
	public String caption;
	public String slidePath;
	
	public String thumbPath0;
	public String pictureID;
	public String IDStr;
	public String ext;
	public String hiresPath;
	
	/**
	 * Fields are pictureID, name, IDStr, ext, an optional typeID and an optional caption. With
	 * fewer than four fields, every field keeps its default. ext is appended with no separator, so
	 * "p1~Cover~d7~.mp4~2" gives hiresPath "/d7/p1-hires.mp4" and slidePath "/p1-hires.mp4".
	 */
	public GPPicture(String record)
    {
		String[] recs = record.split("~");
		
		if(recs.length >= 4)
		{
			int i = 0;
			this.pictureID = recs[i++];
			this.name = recs[i++];
			this.IDStr = recs[i++];
			this.ext = recs[i++];
			if(recs.length > 4)
				this.typeID = Integer.parseInt(recs[i++]);
			if(recs.length > 5)
				this.caption = recs[i];
			
			this.thumbPath0 = "";
			
			this.hiresPath = "/" + this.IDStr + "/" + this.pictureID + "-hires" + this.ext;
					
			this.slidePath = "/" + this.pictureID + "-hires" + this.ext;			
		}    	
    }
	
	/**
	 * Requests format mode 2 when streamed and 1 otherwise, and returns null when no formatter is
	 * given.
	 */
	public String getVideoURL(Boolean streamed, IBaseURLFormatter urlFormatter)
	{
		String url = null;
		
		if(urlFormatter != null)
		{
			url = urlFormatter.formatContentURL(this.hiresPath, this.pubID, this.issueID, streamed ? 2:1);
		}
		
		return url;
	}	
	
	public void downloadImages(IBaseURLFormatter urlFormatter, String pictureBasePath)
	{	
		if ((urlFormatter == null)||(pictureBasePath==null))
			return;
		
		String localPath=String.format("%s/%s", pictureBasePath,this.hiresPath);
	}
	
	public double getSize(String pictureBasePath)
	{
		double len=0;
		
		String localPath=String.format("%s/%s", pictureBasePath,this.hiresPath);
		return len;
	}
	
	public String getVideoName()
	{
		return this.pictureID + "-hires" + this.ext;
	}
	
	/**
	 * If the file already exists with a non-zero size, its size is reported to progress as
	 * downloaded bytes and no network request is made. Otherwise the non-streamed URL is streamed
	 * into pictureBasePath, and a failure is only logged.
	 */
	public void downloadVideo(IBaseURLFormatter urlFormatter, String pictureBasePath, GPDownloadProgress progress)
	{				
		String filename = this.pictureID + "-hires" + this.ext;
		long video_filesize = FileUtilities.fileExistsWithSize(pictureBasePath, filename, true);
		if(video_filesize > 0)
		{
			if(progress != null)
				progress.incrementBytesDownloaded(video_filesize, filename);
		}
		else
		{
			String url = urlFormatter.formatContentURL(hiresPath, pubID, issueID, 1); // not streamed
			Helper.oppLog(Log.DEBUG,"Downloading Video",url);
			String route = "GPPicture:DownloadVideo";
			boolean success = FileUtilities.streamFileFromCloudToStorage(url, pictureBasePath, filename, route, progress, false);
			if(!success)
			{
				Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
			}
			else
			{
				Helper.oppLog(Log.DEBUG, TAG, "Download Success");
				}
		}
	}
	
	/**
	 * Deletes the path passed in itself, and only when it exists and is not zero bytes; the
	 * outcome is only logged.
	 */
	public void removeFromFileSystem(String pictureBasePath)
	{
		if(pictureBasePath != null && FileUtilities.fileExistsAndIsNotZeroBytes(pictureBasePath, true))
		{
			File f = new File(pictureBasePath);
			Boolean success = f.delete();
			if(success)
			{
				Helper.oppLog(Log.DEBUG, TAG, "removeFromFileSystemSuccess "+f.getName());
			}
			else
			{
				Helper.oppLog(Log.ERROR, TAG, "removeFromFileSystemFailure "+f.getName());
			}
		}
	}
		
	/**
	 * The existing scrapbook copy is deleted first. If that delete fails, the error is logged but
	 * the copy is still attempted.
	 */
	public void makeCopyToScrapbook(String picturesFolder)
	{
		boolean res = true;
		String filename = this.pictureID + "-hires" + this.ext;
		String frompath = picturesFolder + "/" + filename;
		String topath = ScrapbookData.scrapBookPicturesFolderPath + "/" + filename;
		
		// first, delete the toPath file if it exists
		if (FileUtilities.fileExists(topath))
		{
			File f = new File(topath);
			res = f.delete();
		}
		
		// res stays true when there was nothing to delete, so only a failed delete logs.
		if (!res)
			Helper.oppLog(Log.ERROR, "makeCopyToScrapbook", "Failed to delete file : "+topath);
		
		// copy the file
		FileUtilities.copy(new File(frompath), new File(topath));
	}
	
	/**
	 * Removes pictureBasePath/pictureID-hires+ext when present; a null base path or an absent file
	 * does nothing and logs nothing.
	 */
	public void delete(String pictureBasePath)
	{
		boolean res = true;
		if(pictureBasePath != null)
		{
			String filename = this.pictureID + "-hires" + this.ext;
			String localPath=String.format("%s/%s", pictureBasePath,filename);

			// if it exists, delete it
			if (FileUtilities.fileExists(localPath))
			{
				File f = new File(localPath);
				res = f.delete();
			}
			
			if (!res)
				Helper.oppLog(Log.ERROR, "makeCopyLayerPath", "(1)Failed to delete file : "+localPath);
		}
	}	
}
