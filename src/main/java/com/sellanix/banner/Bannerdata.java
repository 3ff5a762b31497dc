package com.sellanix.banner;

/**
 * One banner of the banner settings: the attachment it shows and, once that attachment is known,
 * its file name in the attachments folder.
 */
public class Bannerdata {
	/** File name in BaseGPApplication.AttachmentsFolderPath; empty until an attachment matches. */
	public String url = "";
	public int attachement_id = -1;

	public Bannerdata(int attachmentID) {
		attachement_id = attachmentID;
	}
}
