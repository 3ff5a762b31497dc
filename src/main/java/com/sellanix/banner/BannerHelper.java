package com.sellanix.banner;

import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the banner settings attachment: {"typeAnimation", "duration", "portraitBanners":
 * [{"attachmentID"}], "landscapeBanners": [...]}.
 */
public class BannerHelper {

	/** Name of the settings attachment in the attachments folder. */
	public static final String BANNER_SETTINGS_FILE = "bannersettings.json";

	/**
	 * Returns the settings JSON text, or null when the attachment has not been downloaded.
	 */
	public static String LoadBannerSettings() {
		if (BaseGPApplication.AttachmentsFolderPath == null) return null;
		File f = new File(BaseGPApplication.AttachmentsFolderPath, BANNER_SETTINGS_FILE);
		if (!f.isFile() || f.length() == 0) return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] data = new byte[(int) f.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) break;
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			Helper.oppLog(Log.ERROR, "BannerHelper", "LoadBannerSettings: " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * Refills list with one entry per element of the array under key; the callers keep their
	 * lists, so the old entries are cleared first.
	 */
	public static void buildbannerArrays(JSONObject settings, ArrayList<Bannerdata> list, String key) {
		list.clear();
		if (settings == null) return;
		JSONArray banners = settings.optJSONArray(key);
		if (banners == null) return;
		for (int i = 0; i < banners.length(); i++) {
			JSONObject entry = banners.optJSONObject(i);
			if (entry != null && entry.has("attachmentID")) {
				list.add(new Bannerdata(entry.optInt("attachmentID", -1)));
			}
		}
	}
}
