/*
 * Reads and writes a PList's string map as an XML property list: a plist root holding one dict of
 * alternating key and string elements. Loading walks the parse events, pairing each string with
 * the key before it. Saving writes to a .tmp file and renames it over the target. Both methods
 * catch exceptions, log them, report failure as null or false, and close their stream through the
 * quiet close helper.
 */
package com.plist;

import Helpers.Helper;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Loads and saves a PList as an XML property list: a dict of key/string pairs.
 */
public class PListHelper {

	private static final String TAG = "PListHelper";

	/**
	 * The plist in folder/fileName, or null when the file is absent or unreadable.
	 */
	public static PList loadAPList(String folder, String fileName) {
		File file = new File(folder, fileName);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			PList plist = new PList();
			String key = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("key".equals(parser.getName())) {
						key = parser.nextText();
					} else if ("string".equals(parser.getName())) {
						String value = parser.nextText();
						if (key != null) {
							plist.webDict.put(key, value);
						}
						// The key is cleared after each string, so a string with no key before it
						// is dropped; for example, two strings after one key add only the first.
						key = null;
					}
				}
				event = parser.next();
			}
			return plist;
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "loadAPList " + file + " : " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes the plist to folder/fileName (through a temporary file, so a failed write leaves the
	 * old file); true on success.
	 */
	public static boolean savePList(String folder, String fileName, PList p) {
		if (p == null || folder == null || fileName == null) {
			return false;
		}
		File file = new File(folder, fileName);
		File temp = new File(folder, fileName + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", null);
			xml.startTag(null, "plist");
			xml.attribute(null, "version", "1.0");
			xml.startTag(null, "dict");
			for (Map.Entry<String, String> entry : p.webDict.entrySet()) {
				// Null keys or values are left out of the file, so loading it back gives a map
				// without them.
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				xml.startTag(null, "key").text(entry.getKey()).endTag(null, "key");
				xml.startTag(null, "string").text(entry.getValue()).endTag(null, "string");
			}
			xml.endTag(null, "dict");
			xml.endTag(null, "plist");
			xml.endDocument();
			// Closing here, before the rename, flushes the file; setting out to null stops the
			// finally block from closing it twice.
			out.close();
			out = null;
			return temp.renameTo(file);
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "savePList " + file + " : " + e);
			temp.delete();
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}
