/*
 * Tracks bytes and asset counts for one download run and reports them to an `IThreaded` handle as
 * a message and a percentage. Callers construct the tracker, call `start` to create the
 * processed-name list and send "Initialising", then set the expected total, add bytes while
 * fetching, and call `finish` to drop the list and send "Finished" at 100. Added bytes build up in
 * a pending chunk and move into the downloaded total only once the chunk passes 200 KiB, which
 * limits how often progress is posted. `postProgress` turns the totals into text and a capped
 * percentage.
 */
package com.sellanix.gp;

import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.activities.IThreaded;

import java.util.ArrayList;

public class GPDownloadProgress 
{
	private IThreaded mThreadHandle;
	private long mBytesToDownload;
	private long mBytesDownloaded;
	/**
	 * Bytes added since the last post, not yet included in `mBytesDownloaded`.
	 */
	private long mBytesInThisChunk;
	private long mNumFailedAssets;
	private long mNumSkippedAssets;
	private long mNumDownloadedAssets;
	/**
	 * Names whose bytes have already been credited; null before `start` and after `finish`.
	 */
	ArrayList<String> mProcessedFileNames;
	
	public GPDownloadProgress(IThreaded threadHandle)
	{
		// `reset` leaves the name list and the handle alone; the handle is assigned right after.
		reset();
		mThreadHandle = threadHandle;
	}

	public void reset()
	{
		mBytesToDownload = 0;
		mBytesDownloaded = 0;
		mBytesInThisChunk = 0;
		mNumFailedAssets =0;
		mNumSkippedAssets =0;
		mNumDownloadedAssets = 0;
	}

	public void incrementFailedCount()
	{
		mNumFailedAssets++;
	}
	
	public void incrementSkippedCount()
	{
		mNumSkippedAssets++;
	}
	
	public void incrementDownloadedCount()
	{
		mNumDownloadedAssets++;
	}
	
	public long getFailedCount()
	{
		return mNumFailedAssets;
	}

	public long getSkippedCount()
	{
		return mNumSkippedAssets;
	}

	public long getDownloadedCount()
	{
		return mNumDownloadedAssets;
	}
	
	public void reportDownloadActivity()
	{
		Helper.oppLog(Log.DEBUG, "oppDownloadReport", "failed = " + mNumFailedAssets + ", skipped = " + mNumSkippedAssets + ", downloaded = " + mNumDownloadedAssets);
	}
	
	public void setBytesDownloaded(long numBytes)
	{
		mBytesDownloaded = numBytes;
		// Replaces the total outright and posts only when it exceeds 204800 bytes.
		if (mBytesDownloaded > 200 * 1024) // update every n bytes
		{
			postProgress();
		}		
	}
	
	public void addProcessedFileName(String name)
	{
		boolean alreadyInList = false;
			
		// Creates the list if it is missing, so this works even before `start`.
		if (mProcessedFileNames == null)
		{
			mProcessedFileNames = new ArrayList<String>();
		}
			
		synchronized(mProcessedFileNames)
		{
			for (String walkName : mProcessedFileNames)
			{
				// Names are matched case-insensitively, so "A.jpg" and "a.JPG" are stored once.
				if (walkName.equalsIgnoreCase(name))
				{
					alreadyInList = true;
					break;	
				}
			}			
			if (!alreadyInList)
			{
				mProcessedFileNames.add(name);
			}
		}				
	}
	
	
	
	public void incrementBytesDownloaded(long numBytes)
	{	
		mBytesInThisChunk += numBytes;
		// Example: three 100 KiB calls leave 102400, then 204800 (not above the limit), then
		// 307200, which posts. A negative count forces a flush, folding the pending bytes and the
		// negative amount in together.
		if (mBytesInThisChunk > 200 * 1024 || numBytes < 0) // update every n bytes or on a negative count
		{
			mBytesDownloaded += mBytesInThisChunk;
			mBytesInThisChunk = 0;
			postProgress();
		}		
	}

	public void incrementBytesDownloaded(long numBytes, String fileName)
	{
		boolean alreadyInList = false;
		// Before `start` or after `finish` the list is null, and these bytes are not counted at
		// all.
		if (mProcessedFileNames != null)
		{
			synchronized(mProcessedFileNames)
			{
				if (mProcessedFileNames != null)
				{
					for (String walkName : mProcessedFileNames)
					{
						if (walkName.equalsIgnoreCase(fileName))
						{
							alreadyInList = true;
							break;	
						}
					}
				}
				if (mProcessedFileNames == null)
				{
					alreadyInList = true;
				}
				else if (!alreadyInList)
				{
					mProcessedFileNames.add(fileName);
				}
			}
			
			// Bytes count only the first time a name is seen, so a file checked by several helpers
			// is credited once.
			if (!alreadyInList)
			{
				mBytesInThisChunk += numBytes;
				if (mBytesInThisChunk > 200 * 1024) // update every n bytes
				{
					mBytesDownloaded += mBytesInThisChunk;
					mBytesInThisChunk = 0;
					postProgress();
				}		
			}
		}
	}
	

	/**
	 * Resets the byte counters but leaves the asset counts unchanged.
	 */
	public void setbytesToDownload(long numBytes)
	{
		mBytesToDownload = numBytes;
		mBytesDownloaded = 0;
		mBytesInThisChunk = 0;
	}

	public void start()
	{
		mProcessedFileNames = new ArrayList<String>();
		if (mThreadHandle != null)
		{
			mThreadHandle.UpdateProgress("Initialising", 0);
		}
	}
	
	public void preprocessMessage(String msg)
	{
		if (mThreadHandle != null)
		{
			mThreadHandle.UpdateProgress(msg, 0);
		}		
	}
	
	public void finish()
	{
		synchronized(mProcessedFileNames)
		{
			mProcessedFileNames = null;
		}
		if (mThreadHandle != null)
		{
			mThreadHandle.UpdateProgress("Finished", 100);
		}
	}
	
	public void postProgress()
	{
		if (mThreadHandle != null)
		{
			String progressStr;
	
			long progress = 0;
			
			if (mBytesToDownload > 0)
			{
				// Integer percentage, for example 5 MiB of 20 MiB gives 25. Without a known total
				// it stays 0.
				progress = 100 * mBytesDownloaded / mBytesToDownload;
			}
			
			if (progress > 100)
			{
				progress = 100;
			}
			
			// `megaBytesTotal` holds the downloaded amount and `megaBytesDown` the expected total,
			// as the message order shows.
			float megaBytesTotal = mBytesDownloaded / (1024.0f * 1024.0f);
			if (mBytesToDownload > 0)
			{
				float megaBytesDown = mBytesToDownload / (1024.0f * 1024.0f);
				progressStr = String.format("%.2f of %.2f MB", megaBytesTotal, megaBytesDown);
			}
			else
			{
				progressStr = String.format("Downloading %.2f MB", megaBytesTotal);
			}
			
			// Percent mode replaces the MB text; otherwise a non-empty custom string replaces it.
			if (BaseGPApplication.SHOW_DOWNLOAD_AS_PERCENT)
			{
				progressStr  = String.format("%s%d",BaseGPApplication.PROGRESS_TEXT_PREFIX_PERCENT,(int)progress);
				progressStr += "%"; 
			}
			else if (BaseGPApplication.CUSTOM_DOWNLOAD_STRING != null && BaseGPApplication.CUSTOM_DOWNLOAD_STRING.length() > 0)
			{
				progressStr = BaseGPApplication.CUSTOM_DOWNLOAD_STRING;
			}					
			
			// The numeric percentage is sent whatever text was chosen.
			mThreadHandle.UpdateProgress(progressStr, (int)progress);
		}
	}
}
