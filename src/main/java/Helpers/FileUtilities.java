package Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.widgetAction;
import com.sellanix.gp.GPDownloadProgress;
import com.sellanix.image_utilities.Decompress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files on disc: existence checks, folders, copy and delete, images and serialised objects, and the
 * downloads from the content server to disc.
 *
 * A download does an HTTP GET, writes the body to a temporary name beside the target and renames it
 * on success, so no partial or empty file is ever left under the final name. On the
 * GPDownloadProgress it is given (may be null) it adds the bytes as they arrive (taken back if the
 * download fails), and counts the file as downloaded or failed.
 */
public class FileUtilities {

	private static final String TAG = "FileUtilities";
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	// ---- existence -------------------------------------------------------------------------------

	/**
	 * True when the file exists and is not empty; logs a missing file when logMissing.
	 */
	public static boolean fileExistsAndIsNotZeroBytes(String fullPath, boolean logMissing) {
		return fileExistsWithSize(fullPath, logMissing) > 0;
	}

	public static boolean fileExistsAndIsNotZeroBytes(String folder, String fileName, boolean logMissing) {
		return fileExistsWithSize(folder, fileName, logMissing) > 0;
	}

	public static boolean fileExists(String fullPath) {
		return fullPath != null && new File(fullPath).exists();
	}

	public static boolean fileExists(String folder, String fileName) {
		return folder != null && fileName != null && new File(folder, fileName).exists();
	}

	/**
	 * The file's size in bytes, 0 when it is absent.
	 */
	public static long fileExistsWithSize(String fullPath, boolean logMissing) {
		return (fullPath == null) ? 0 : sizeOf(new File(fullPath), logMissing);
	}

	public static long fileExistsWithSize(String folder, String fileName, boolean logMissing) {
		return (folder == null || fileName == null) ? 0 : sizeOf(new File(folder, fileName), logMissing);
	}

	private static long sizeOf(File file, boolean logMissing) {
		if (file.isFile()) {
			return file.length();
		}
		if (logMissing) {
			Helper.oppLog(Log.DEBUG, TAG, "No file " + file.getPath());
		}
		return 0;
	}

	/**
	 * folder/fileName when that file exists, else null.
	 */
	public static String getFilePathIfExists(String folder, String fileName) {
		return fileExists(folder, fileName) ? new File(folder, fileName).getPath() : null;
	}

	// ---- folders and deletion --------------------------------------------------------------------

	/**
	 * Creates (if needed) the app-private folder "name" in the app's data directory, beside "files",
	 * and returns its absolute path.
	 */
	public static String createFolder(Context ctx, String name) {
		return ctx.getDir(name, Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * Creates (if needed) parentPath/name and returns its path, or null when it cannot be created.
	 */
	public static String createSubFolder(String parentPath, String name) {
		File dir = new File(parentPath, name);
		if (dir.mkdirs() || dir.isDirectory()) {
			return dir.getPath();
		}
		Helper.oppLog(Log.ERROR, TAG, "Cannot create folder " + dir.getPath());
		return null;
	}

	public static void deleteDirectory(String path) {
		if (path != null) {
			recursiveDeleteFileOrFolder(new File(path));
		}
	}

	public static void deleteDirectory(File dir) {
		recursiveDeleteFileOrFolder(dir);
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public static void recursiveDeleteFileOrFolder(File f) {
		if (f == null) {
			return;
		}
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				recursiveDeleteFileOrFolder(child);
			}
		}
		if (f.exists() && !f.delete()) {
			Helper.oppLog(Log.ERROR, TAG, "Cannot delete " + f.getPath());
		}
	}

	public static void deleteFileFromDisc(String fullPath) {
		if (fullPath != null) {
			deleteFile(new File(fullPath));
		}
	}

	public static void deleteFileFromDisc(String folder, String fileName) {
		if (folder != null && fileName != null) {
			deleteFile(new File(folder, fileName));
		}
	}

	private static void deleteFile(File file) {
		if (file.isFile() && !file.delete()) {
			Helper.oppLog(Log.ERROR, TAG, "Cannot delete " + file.getPath());
		}
	}

	/**
	 * Copies src to dst (replacing it); failures are logged.
	 */
	public static void copy(File src, File dst) {
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			if (!writeStreamToFile(in, dst, null, null, -1)) {
				Helper.oppLog(Log.ERROR, TAG, "Cannot copy " + src + " to " + dst);
			}
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "Cannot copy " + src + " to " + dst + " : " + e);
		} finally {
			close(in);
		}
	}

	// ---- downloads --------------------------------------------------------------------------------

	/**
	 * Downloads url to folder/fileName; true when the whole file was saved.
	 */
	public static boolean streamFileFromCloudToStorage(String url, String folder, String fileName, String logTag,
			GPDownloadProgress progress, boolean runInBackgroundThread) {
		return fetch(url, new File(folder, fileName), logTag, progress, runInBackgroundThread);
	}

	/**
	 * Downloads the zip url to folder/zipName (kept, it marks the widget as fetched) and unzips it
	 * into folder/widgetName, where widgetView looks for the widget's pages.
	 */
	public static boolean streamFileFromCloudToStorageAndUnzip(String url, String folder, String zipName, String logTag,
			widgetAction wa, GPDownloadProgress progress, boolean runInBackgroundThread) {
		if (!streamFileFromCloudToStorage(url, folder, zipName, logTag, progress, false)) {
			return false;
		}
		new Decompress(new File(folder, zipName).getPath(), new File(folder, wa.widgetName).getPath()).unzip();
		return true;
	}

	public static boolean FileToStorage(String url, String fullPath, GPDownloadProgress progress, boolean runInBackgroundThread) {
		return fetch(url, new File(fullPath), TAG, progress, runInBackgroundThread);
	}

	public static boolean FileToStorage(String url, String folder, String fileName, GPDownloadProgress progress,
			boolean runInBackgroundThread) {
		return fetch(url, new File(folder, fileName), TAG, progress, runInBackgroundThread);
	}

	/**
	 * Downloads url to savePath and returns the decoded image, or null when the download or the
	 * decoding fails. When runInBackgroundThread, the download runs on its own thread and null is
	 * returned at once (the file is there once it is done).
	 */
	public static Bitmap LoadBMPFromCloud(String url, String savePath, GPDownloadProgress progress, boolean runInBackgroundThread) {
		if (fetch(url, new File(savePath), TAG, progress, runInBackgroundThread)) {
			return loadImageFromDisc(savePath);
		}
		return null;
	}

	/**
	 * Downloads now, or on a new thread (then returns false: nothing is saved yet).
	 */
	private static boolean fetch(final String url, final File target, final String logTag, final GPDownloadProgress progress,
			boolean runInBackgroundThread) {
		if (runInBackgroundThread) {
			new Thread(new Runnable() {
				public void run() {
					download(url, target, logTag, progress);
				}
			}).start();
			return false;
		}
		return download(url, target, logTag, progress);
	}

	private static boolean download(String url, File target, String logTag, GPDownloadProgress progress) {
		boolean ok = false;
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			Helper.oppLog(Log.DEBUG, logTag, "Downloading " + url + " to " + target);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setInstanceFollowRedirects(true);
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				long[] counted = new long[1];
				ok = writeStreamToFile(in, target, progress, counted, connection.getContentLength());
				if (!ok && progress != null && counted[0] > 0) {
					progress.incrementBytesDownloaded(-counted[0]);
				}
			} else {
				Helper.oppLog(Log.ERROR, logTag, "HTTP " + status + " : " + url);
			}
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, logTag, "Download failed : " + url + " : " + e);
		} finally {
			close(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (progress != null) {
			if (ok) {
				progress.addProcessedFileName(target.getName());
				progress.incrementDownloadedCount();
			} else {
				progress.incrementFailedCount();
			}
		}
		return ok;
	}

	/**
	 * Writes the stream to a temporary file beside target and renames it to target when it is not
	 * empty and has the expected length (-1: unknown). Bytes go to progress as they are written and
	 * are counted in counted[0] when given.
	 */
	private static boolean writeStreamToFile(InputStream in, File target, GPDownloadProgress progress, long[] counted,
			long expected) {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		File temp = new File(parent, target.getName() + ".part");
		OutputStream out = null;
		long total = 0;
		boolean ok = false;
		try {
			out = new BufferedOutputStream(new FileOutputStream(temp));
			InputStream bin = new BufferedInputStream(in);
			byte[] buffer = new byte[16 * 1024];
			int n;
			while ((n = bin.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				total += n;
				if (counted != null) {
					counted[0] = total;
				}
				if (progress != null) {
					progress.incrementBytesDownloaded(n);
				}
			}
			out.close();
			out = null;
			if (expected >= 0 && total != expected) {
				Helper.oppLog(Log.ERROR, TAG, "Short file " + total + " of " + expected + " bytes : " + target);
			} else {
				ok = total > 0 && (!target.exists() || target.delete()) && temp.renameTo(target);
			}
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "Cannot write " + target + " : " + e);
		} finally {
			close(out);
			if (!ok) {
				temp.delete();
			}
		}
		return ok;
	}

	// ---- images and objects -----------------------------------------------------------------------

	public static Bitmap loadImageFromDisc(String fullPath) {
		if (!fileExistsAndIsNotZeroBytes(fullPath, true)) {
			return null;
		}
		return BitmapFactory.decodeFile(fullPath);
	}

	public static Bitmap loadFromDisc(String fullPath) {
		return loadImageFromDisc(fullPath);
	}

	/**
	 * Saves the bitmap to folder/fileName: JPEG when the name ends in .jpg or .jpeg, PNG otherwise.
	 */
	public static void saveImageToDisc(String folder, String fileName, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		String lower = fileName.toLowerCase();
		boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
		File file = new File(folder, fileName);
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			bmp.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "Cannot save image " + file + " : " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * Reads back an object saved with saveAndSerialiseObject under this name (in the app's files
	 * folder); null when absent or unreadable.
	 */
	public static Object loadAndDeserialiseObject(String name) {
		return loadAndDeserialiseObject(new File(BaseGPApplication.getAppContext().getFilesDir(), name));
	}

	public static Object loadAndDeserialiseObject(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			return in.readObject();
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "Cannot read object " + file + " : " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Saves a Serializable object under this name in the app's files folder.
	 */
	public static void saveAndSerialiseObject(String name, Object obj) {
		File file = new File(BaseGPApplication.getAppContext().getFilesDir(), name);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			out.writeObject(obj);
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "Cannot save object " + file + " : " + e);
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
