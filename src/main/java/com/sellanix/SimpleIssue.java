package com.sellanix;

import com.sellanix.gp.GPEdition;
import com.sellanix.views.GalleryImage;

/**
 * One cover cell's content in the store and library galleries: the edition, its cover file and
 * the download progress shown on the cell.
 */
public class SimpleIssue
{
	public String issueName;
	public String productID;
	public String filename;
	public String date;
	public String issuefolder;
	public GPEdition ed = null;

	public String progressmsg = "";
	public int currentprogress = 0;
	public int index = 0;

	public boolean deleting = false;
	public boolean deleteFlag = false;
	public boolean isvisible = false;
	public boolean isFirst = false;

	/** the cell currently showing this issue, or null */
	public GalleryImage view = null;

	public SimpleIssue(String issueName, String productID)
	{
		this.issueName = issueName;
		this.productID = productID;
	}

	public String getIssueName()
	{
		return issueName;
	}

	public void setIssueName(String issueName)
	{
		this.issueName = issueName;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}
}
