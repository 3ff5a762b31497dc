package com.sellanix.gp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A publication attachment (store banners and the like), fetched into the attachments folder.
 */
public class GPAttachment implements Serializable
{
	static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.gp.GPAttachment";

	public int attachmentID;
	public int attachmentVersion;
	public String filename;
	/** set while the file on disk is older than this entry; cleared once the old file is deleted */
	public boolean has_changed;
	public boolean expirable;

	/**
	 * Parses every <attachment> element of the text between <attachments> and </attachments>:
	 * attachment_id, version, filename and expirable (1 when the attachment expires once the server
	 * no longer lists it). A freshly parsed entry is marked changed, so a new
	 * attachment, or a new version of one, replaces any file of that name already on disk.
	 */
	public static ArrayList<GPAttachment> getAttachmentsListFromXML(String source)
	{
		String startTag = "<attachment>";
		String endTag = "</attachment>";
		ArrayList<GPAttachment> array = new ArrayList<GPAttachment>();

		while (source != null)
		{
			int start = source.indexOf(startTag);
			int end = source.indexOf(endTag);
			if (start == -1 || end == -1 || end < start)
				break;

			String attStr = source.substring(start + startTag.length(), end);

			GPAttachment att = new GPAttachment();
			att.attachmentID = GPDatabase.extractIntParamFromString("attachment_id", attStr);
			att.attachmentVersion = GPDatabase.extractIntParamFromString("version", attStr);
			att.filename = GPDatabase.extractStringParamFromString("filename", attStr);
			att.has_changed = true;
			att.expirable = GPDatabase.extractIntParamFromString("expirable", attStr) == 1;
			array.add(att);

			source = source.substring(end + endTag.length());
		}
		return array;
	}
}
