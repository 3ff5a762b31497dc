/*
 * Static helpers that fetch one issue's media files into its issue folder. Each method first
 * builds a file name and checks for a non-empty local copy with `fileExistsWithSize`. When a copy
 * exists, its size is credited to the progress tracker and the download is skipped. Otherwise the
 * name is URL-encoded, the application's URL formatter turns it into an address, and
 * `FileUtilities` streams the file to storage. Layer files are named
 * "d<docID>-s<segment>-<P|L>-<layer><ext>", where a hi-res request adds "@2x" before the
 * extension. The layer methods return true without fetching anything when the layer is null or
 * empty.
 */
package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.widgetAction;
import com.sellanix.database_access.IBaseURLFormatter;

public class DownloadHelper 
{
	public static String TAG="com.sellanix.gp.DownloadHelper";
	
	/**
	 * Each picture is saved under its `slidePath` but fetched by its encoded `hiresPath`. An
	 * encoding error or a failed download is only logged and the loop moves on, so this method
	 * returns true in every case.
	 */
	public static Boolean downloadSlideShowPics(slideshowAction sa, GPDocument doc, GPDownloadProgress progress)
	{
		GPEdition issue = doc.getIssue();
		for(GPPicture pic : sa.pictureList)
    	{
			String saveFilename = pic.slidePath;
			// A positive size means the file is already present; its bytes are still credited, so
			// the progress totals include skipped files.
			long fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), saveFilename, true);
			if (fileSize > 0)
			{
				if (progress != null)
				{
					progress.incrementBytesDownloaded(fileSize, saveFilename);
				}
				continue;
			}
			
	        String escapedFilename="";
			try
			{
				escapedFilename = java.net.URLEncoder.encode(pic.hiresPath, "UTF-8");
			} 
			catch (Exception ex) 
			{
				Helper.oppLog(Log.DEBUG, TAG, ex.toString());
				continue;
			}
			
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			// Slide pictures use `formatContentURL`, which takes publication and issue IDs but not
			// the document path.
			String url = formatter.formatContentURL(escapedFilename, doc.getIssue().getPubID(), doc.getIssue().getIssueID(),0); 
	
		    Helper.oppLog(Log.DEBUG, "Downloading Slide", url);
		    if (!FileUtilities.streamFileFromCloudToStorage(url,issue._getIssueFolder(),  saveFilename, "DownloadLayerSlide", progress,false))
		    {
		    	Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
		    }
    	}
		return true;			
	}
	
	/**
	 * Fetches "<widgetName>.zip" and unzips it through `streamFileFromCloudToStorageAndUnzip`,
	 * passing `wa` along. If the zip already exists, the method returns true without unzipping it
	 * again here.
	 */
	public static Boolean downloadWidget(widgetAction wa, GPDocument doc, GPDownloadProgress progress)
	{
		Boolean okay = false;
		String filename = wa.widgetName + ".zip";
        // Check if the file exists locally
		GPEdition issue = doc.getIssue();
        // Existence is checked against the zip name, not the unzipped contents.
        long fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), filename, true);
	    if (fileSize > 0)
	    {
			if (progress != null)
			{
				progress.incrementBytesDownloaded(fileSize, filename);
			}
			
			return true;
	    }
	    	        
        String escapedFilename="";
		try 
		{
			escapedFilename = java.net.URLEncoder.encode(filename, "UTF-8");
		} 
		catch (Exception ex) 
		{
			Helper.oppLog(Log.DEBUG, TAG, ex.toString());
			// An encoding failure returns false, unlike the slideshow loop, which skips and
			// continues.
			return false;
		}
		
		IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
		String url = formatter.formatDocumentURL(escapedFilename, doc.getPath(), issue.getPubID(), issue.getIssueID());

	    Helper.oppLog(Log.DEBUG, "Downloading Widget", url);
	    if (!FileUtilities.streamFileFromCloudToStorageAndUnzip(url, issue._getIssueFolder(), filename, "DownloadLayerWidget", wa, progress,false))
	    {
	    	Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
   	    	okay = false;
	    }
	    else
	    {
	    	okay = true;
	    }
	    return okay;
	}
	
	/**
	 * `landscape`, `wantHiRes` and `wantJPEG` are unboxed, so none of them may be null.
	 */
	public static Boolean downloadOverlayLayer(int segment, Boolean landscape, Boolean wantHiRes, Boolean wantJPEG, String layer, GPDocument doc, GPDownloadProgress progress)
	{
		Boolean okay = false;
		GPEdition issue = doc.getIssue();
		String ext = "";
        String page_orientation = "P";
        if (landscape)
        {
            page_orientation = "L";
        }
        
        // The two flags pick one of four extensions, for example hi-res with JPEG gives "@2x.jpg"
        // and neither flag gives ".png".
        if (wantHiRes)
        {
        	if (wantJPEG)
        	{
                ext = "@2x.jpg";
        	}
        	else
        	{
        		ext = "@2x.png";
        	}
        }
        else
        {
        	if (wantJPEG)
        	{
        		ext = ".jpg";
        	}
        	else
        	{
        		ext = ".png";
        	}
        }
                        
        // No layer means nothing to fetch, which counts as success.
        if (layer == null || layer.length() < 1)
        {
        	okay = true;
        }
        else
        {
	        String filename = "d" + doc.getDocID() + "-s" + segment + "-" + page_orientation + "-" + layer + ext;
	
	        // Check if the file exists locally
	        long fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), filename, true);
		    if (fileSize > 0)
		    {
				if (progress != null)
				{
					progress.incrementBytesDownloaded(fileSize, filename);
				}
				
				// Returns at once, so `okay` is used only on the download path.
				return true;
		    }
		    	        
	        String escapedFilename="";
			try 
			{
				escapedFilename = java.net.URLEncoder.encode(filename, "UTF-8");
			} 
			catch (Exception ex) 
			{
				Helper.oppLog(Log.DEBUG, TAG, ex.toString());
				return false;
			}
			
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			String url = formatter.formatDocumentURL(escapedFilename, doc.getPath(), issue.getPubID(), issue.getIssueID());
	
	        Helper.oppLog(Log.DEBUG, "Downloading OA", url);
	        if (!FileUtilities.streamFileFromCloudToStorage(url, issue._getIssueFolder(), filename, "DownloadLayerOA",progress,false))
	        {
	        	Helper.oppLog(Log.DEBUG, "Error", "Download Failed");
	        	okay = false;
	        }
	        else
	        {
	        	okay = true;
	        }
        }
        return okay;
	}

	/**
	 * Always JPEG; only the hi-res flag and an optional sublayer change the name.
	 */
	public static Boolean downloadLayerPath(int segment, Boolean landscape, Boolean wantHiRes, String sublayer, String layer, GPDocument doc, GPDownloadProgress progress)
	{
		Boolean okay = false;
		Helper.oppLog(Log.INFO, "downloadLayerPath", "Segement = " + segment);
		GPEdition issue = doc.getIssue();
		String ext = ".jpg";
        if (wantHiRes)
        {
        	ext = "@2x.jpg";
        }

        String page_orientation = "P";
        if (landscape)
        {
            page_orientation = "L";
        }
        if (layer == null || layer.length() == 0)
        {
        	okay = true;
        }
        else
        {
	        String filename;
	        
	        // A sublayer goes in front of the layer, joined by a dot. For example, doc 5, segment
	        // 2, portrait, sublayer "a", layer "bg" and no hi-res give "d5-s2-P-a.bg.jpg".
	        if (sublayer != null && sublayer.length() >= 1)
	        {
	            filename = "d" + doc.getDocID() + "-s" + segment + "-" + page_orientation + "-" + sublayer + "." + layer + ext;
	        }
	        else
	        {
	            filename = "d" + doc.getDocID() + "-s" + segment + "-" + page_orientation + "-" + layer + ext;
	        }
	        Helper.oppLog(Log.INFO, "downloadLayerPath", "filename = " + filename);
	        // Check if the file exists locally
	        long fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), filename, true);
		    if (fileSize > 0)
		    {
				if (progress != null)
				{
					progress.incrementBytesDownloaded(fileSize, filename);
				}
				return true;
		    }

	        
	        String escapedFilename="";
			try 
			{
				escapedFilename = java.net.URLEncoder.encode(filename, "UTF-8");
			} 
			catch (Exception ex) 
			{
				Helper.oppLog(Log.DEBUG, TAG, ex.toString());
				return false;
			}
			
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			Helper.oppLog(Log.INFO, "downloadLayerPath", "escapedfilename = " + escapedFilename);
			// The filename is encoded before it goes into the URL, while the raw filename is used
			// for local storage.
			String url = formatter.formatDocumentURL(escapedFilename, doc.getPath(), issue.getPubID(), issue.getIssueID());
	
	        Helper.oppLog(Log.DEBUG, "Downloading SA", url);
	        if (!FileUtilities.streamFileFromCloudToStorage(url, issue._getIssueFolder(), filename, "DownloadLayerPath", progress,false))
	        {
	        	Helper.oppLog(Log.DEBUG, TAG, "Download Failed : download layer path" + url);
	        	okay = false;
	        }
	        else
	        {
	        	okay = true;
	        }
        }
        return okay;
	}

	public static Boolean downloadContentScrollerLayer(int segment, Boolean landscape, Boolean wantHiRes, String layer, Boolean transparent, GPDocument doc, GPDownloadProgress progress)
	{
		Boolean okay = false;
		GPEdition issue = doc.getIssue();
        String ext;
        String page_orientation = "P";
        if (landscape)
        {
            page_orientation = "L";
        }
               
        if (layer == null || layer.length() < 1)
        {
        	okay = true;
        }
        else
        {
	        ext = ".jpg";
	        if (wantHiRes)
	        {
	        	ext = "@2x.jpg";
		    }
	        
	        // For example, hi-res and transparent give "@2x.png", while hi-res and not transparent
	        // give "@2x.jpg".
	        if (transparent)
	        {
	        	ext = ".png";	        		
		        if (wantHiRes)
		        {
		        	ext = "@2x.png";
			    }
	        }
	
	        // Built only when a layer is given, because the extension is set only in this branch.
	        String filename = "d" + doc.getDocID() + "-s" + segment + "-" + page_orientation + "-" + layer + ext;
	                
	        // Check if the file exists locally
    		Helper.oppLog(Log.DEBUG, "Download Content Scroller", filename);
	        long fileSize =  FileUtilities.fileExistsWithSize(issue._getIssueFolder(), filename, true);
		    if (fileSize > 0)
		    {
				if (progress != null)
				{
					progress.incrementBytesDownloaded(fileSize, filename);
				}

				return true;
		    }


	        
	        String escapedFilename="";
			try 
			{
				escapedFilename = java.net.URLEncoder.encode(filename, "UTF-8");
			} 
			catch (Exception ex) 
			{
				Helper.oppLog(Log.DEBUG, TAG, ex.toString());
				return false;
			}
			
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			String url = formatter.formatDocumentURL(escapedFilename, doc.getPath(), issue.getPubID(), issue.getIssueID());
	
	        Helper.oppLog(Log.DEBUG, "Downloading CSA", url);
	        if (!FileUtilities.streamFileFromCloudToStorage(url, issue._getIssueFolder(), filename, "downloadContentScrollerLayer",progress, false))
	        {
	        	Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
	        	okay = false;
	        }
	        else
	        {
	        	okay = true;
	        }
        }

        return okay;
	}

	/**
	 * Takes primitive booleans, so there is no null unboxing here. The extra `name` goes between
	 * the layer and the extension.
	 */
	public static boolean downloadRevealLayer(String name, int segment, boolean landscape, boolean wantHiRes, String layer, GPDocument doc, GPDownloadProgress progress)
	{
		boolean okay = false;
		GPEdition issue = doc.getIssue();
		
        String suffix = ".png";
        if (wantHiRes)
        {
        	suffix = "@2x.png";
        }
        suffix = name + suffix;
        String page_orientation = "P";
        if (landscape)
        {
            page_orientation = "L";
        }
               
        if (layer == null || layer.length() < 1)
        {
        	okay = true;
        }
        else
        {
	        String filename = "d" + doc.getDocID() + "-s" + segment + "-" + page_orientation + "-" + layer + suffix;
	              
	        // Check if the file exists locally
	        long fileSize = FileUtilities.fileExistsWithSize(issue._getIssueFolder(), filename, true);
		    if (fileSize > 0)
		    {
				if (progress != null)
				{
					progress.incrementBytesDownloaded(fileSize, filename);
				}
				
				return true;
		    }
		    
	        
	        String escapedFilename="";
			try 
			{
				escapedFilename = java.net.URLEncoder.encode(filename, "UTF-8");
			} 
			catch (Exception ex) 
			{
				Helper.oppLog(Log.DEBUG, TAG, ex.toString());
				return false;
			}
			
			String url = BaseGPApplication.getURLFormatter().formatDocumentURL(escapedFilename, doc.getPath(), issue.getPubID(), issue.getIssueID());
	
	        Helper.oppLog(Log.DEBUG, "Downloading RA", url);
	        if (!FileUtilities.streamFileFromCloudToStorage(url, issue._getIssueFolder(), filename, "downloadRevealLayer",progress,false))
	        {
	        	Helper.oppLog(Log.DEBUG, "Error", "Download Failed");
	        	okay = false;
	        }
	        else
	        {
	        	okay = true;
	        }
 
        }
        return okay;
	}
}
