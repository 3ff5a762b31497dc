package com.sellanix.database_access;

/**
 * Builds every URL the app sends to the publisher's servers and runs the plain calls. The
 * application object holds one (BaseGPApplication.urlFormatter).
 */
public interface IBaseURLFormatter {

	/** Logon call for GPUser; the reply is the ticket, or "^-1^reason^^". */
	public String formatLogonURL(String username, String password);

	/**
	 * Publication list: every issue of the publication when allIssues is true, else the one issue
	 * (callers may append "&doc_id=N"). Returns null when no server is set.
	 */
	public String formatListPubIssuesURL(int pubID, int issueID, String filter, boolean allIssues, int first, int count);

	/** A file of an issue (pages, layers, covers, button bars, widgets, store.zip). */
	public String formatDocumentURL(String filename, String path, int pubID, int issueID);

	/**
	 * Media and attachments. mode: 0 slide, 1 video to download, 2 video to stream, 5 attachment;
	 * id is the issue ID, or the attachment ID in mode 5.
	 */
	public String formatContentURL(String filename, int pubID, int id, int mode);

	public String formatListIssueProductsURL(int issueID);

	public String formatListIssueProductPicturesURL(int issueID);

	public String formatGetProductBasketURL(int issueID);

	public String formatProductContentURL(int pubID, int issueID, int productID, String filename);

	/** Runs a GET and returns the body, or null on failure. */
	public String ExecuteFunction(String url);

	public boolean hasPrefix(String text, String prefix);

	/** Asks the server whether this user may download the issue now. */
	public boolean canDownloadIssue(int pubID, int issueID);

	/** Tells the server an issue was downloaded, or deleted. */
	public void notifyDownloadState(int pubID, int issueID, boolean deleted);
}
