package com.sellanix;

import Helpers.Helper;

import android.util.Log;

import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPPublication;
import com.sellanix.gp.GPUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The formatter for the publisher's live servers. Calls go to BaseGPApplication.serverURLBase,
 * files to contentURLBase; both are set by SettingsHelper. Calls that act for the user carry the
 * ticket GPUser obtained at logon.
 *
 * Scheme (server = serverURLBase, content = contentURLBase):
 *   server/logon?user=U&password=W                         -> the ticket, or "^-1^reason^^"
 *   server/issues?pub=P[&issue=I]&ticket=T[&doc_id=D]      -> the publication list text
 *   server/products|productpictures|basket?pub=P&issue=I&ticket=T -> "@@" record sets
 *   server/candownload?pub=P&issue=I&ticket=T              -> "1" or "0"
 *   server/notify?pub=P&issue=I&state=downloaded|deleted&ticket=T
 *   content/document?pub=P&issue=I&path=X&file=F           -> an issue file
 *   content/content?pub=P&id=N&mode=M&file=F               -> media (id = issue) or attachment (mode 5, id = attachment)
 *   content/productcontent?pub=P&issue=I&product=N&file=F  -> a product picture
 */
public class LiveURLFormatter implements IBaseURLFormatter {

	public static String TAG = "LiveURLFormatter";

	static final int kTimeoutMillis = 15000;
	// The longest canDownloadIssue keeps its (UI) caller waiting for the server's answer.
	static final int kCanDownloadWaitMillis = 2000;

	static final ExecutorService callThreads = Executors.newCachedThreadPool();

	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	static String ticketParam() {
		return "&ticket=" + encode(GPUser.getTicket());
	}

	// The file name goes in as given: callers URL-encode names that need it.
	static String serverCall(String command, String query) {
		if (BaseGPApplication.serverURLBase == null || BaseGPApplication.serverURLBase.length() == 0) {
			return null;
		}
		return BaseGPApplication.serverURLBase + "/" + command + "?" + query;
	}

	static String contentCall(String command, String query) {
		String base = BaseGPApplication.contentURLBase;
		if (base == null || base.length() == 0) {
			base = BaseGPApplication.serverURLBase;
		}
		if (base == null || base.length() == 0) {
			return null;
		}
		return base + "/" + command + "?" + query;
	}

	static int currentPubID() {
		return BaseGPApplication.pubID == null ? 0 : BaseGPApplication.pubID;
	}

	public String formatLogonURL(String username, String password) {
		return serverCall("logon", "user=" + encode(username) + "&password=" + encode(password));
	}

	// filter, first and count are not sent: every caller asks for whole lists.
	public String formatListPubIssuesURL(int pubID, int issueID, String filter, boolean allIssues, int first, int count) {
		String query = "pub=" + pubID;
		if (!allIssues) {
			query += "&issue=" + issueID;
		}
		return serverCall("issues", query + ticketParam());
	}

	public String formatDocumentURL(String filename, String path, int pubID, int issueID) {
		return contentCall("document", "pub=" + pubID + "&issue=" + issueID + "&path=" + encode(path) + "&file=" + filename);
	}

	public String formatContentURL(String filename, int pubID, int id, int mode) {
		return contentCall("content", "pub=" + pubID + "&id=" + id + "&mode=" + mode + "&file=" + filename);
	}

	public String formatListIssueProductsURL(int issueID) {
		return serverCall("products", "pub=" + currentPubID() + "&issue=" + issueID + ticketParam());
	}

	public String formatListIssueProductPicturesURL(int issueID) {
		return serverCall("productpictures", "pub=" + currentPubID() + "&issue=" + issueID + ticketParam());
	}

	public String formatGetProductBasketURL(int issueID) {
		return serverCall("basket", "pub=" + currentPubID() + "&issue=" + issueID + ticketParam());
	}

	public String formatProductContentURL(int pubID, int issueID, int productID, String filename) {
		return contentCall("productcontent", "pub=" + pubID + "&issue=" + issueID + "&product=" + productID + "&file=" + filename);
	}

	public String ExecuteFunction(String url) {
		return executeCall(url);
	}

	/**
	 * Runs a GET and returns the body as text, or null when the call fails or the server answers
	 * with an HTTP error. Blocks: call it off the UI thread.
	 */
	public static String executeCall(String url) {
		if (url == null) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(kTimeoutMillis);
			connection.setReadTimeout(kTimeoutMillis);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Helper.oppLog(Log.DEBUG, TAG, "HTTP " + connection.getResponseCode() + " for " + url.replaceFirst("\\?.*$", ""));
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Helper.oppLog(Log.DEBUG, TAG, "Call failed: " + url.replaceFirst("\\?.*$", "") + " " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public boolean hasPrefix(String text, String prefix) {
		return text != null && prefix != null && text.startsWith(prefix);
	}

	/**
	 * Downloader calls this on the UI thread. A free or owned issue, as the publication list fetched
	 * in the background gave it for this user, is answered at once; for any other the call runs on a
	 * worker thread and the caller waits at most kCanDownloadWaitMillis; no answer in time counts as "no".
	 */
	public boolean canDownloadIssue(int pubID, int issueID) {
		GPEdition listed = listedEdition(pubID, issueID);
		if (listed != null && !Boolean.TRUE.equals(listed.expiredIssue)
				&& ("FREE".equalsIgnoreCase(listed.productID) || Boolean.TRUE.equals(listed.owned))) {
			return true;
		}
		final String url = serverCall("candownload", "pub=" + pubID + "&issue=" + issueID + ticketParam());
		if (url == null) {
			return false;
		}
		Future<String> reply = callThreads.submit(new Callable<String>() {
			public String call() {
				return executeCall(url);
			}
		});
		try {
			String answer = reply.get(kCanDownloadWaitMillis, TimeUnit.MILLISECONDS);
			return answer != null && answer.trim().equals("1");
		} catch (Exception e) {
			reply.cancel(true);
			Helper.oppLog(Log.DEBUG, TAG, "canDownloadIssue: no answer for issue " + issueID);
			return false;
		}
	}

	/** The edition as the library's last publication list holds it, or null. */
	static GPEdition listedEdition(int pubID, int issueID) {
		GPLibrary library = BaseGPApplication.getLibrary();
		if (library != null && library.getPubList() != null) {
			for (GPPublication pub : new ArrayList<GPPublication>(library.getPubList())) {
				if (pub.getPubID() == pubID && pub.getIssueList() != null) {
					for (GPEdition ed : new ArrayList<GPEdition>(pub.getIssueList())) {
						if (ed.getIssueID() == issueID) {
							return ed;
						}
					}
				}
			}
		}
		return null;
	}

	/** Sent on a worker thread; a failure is only logged. */
	public void notifyDownloadState(int pubID, int issueID, boolean deleted) {
		final String url = serverCall("notify", "pub=" + pubID + "&issue=" + issueID
				+ "&state=" + (deleted ? "deleted" : "downloaded") + ticketParam());
		if (url == null) {
			return;
		}
		callThreads.execute(new Runnable() {
			public void run() {
				if (executeCall(url) == null) {
					Helper.oppLog(Log.DEBUG, TAG, "notifyDownloadState failed: " + url);
				}
			}
		});
	}
}
