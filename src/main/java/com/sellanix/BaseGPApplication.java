package com.sellanix;

import Helpers.Helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.billing.google.GooglePurchaseModule;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPUser;
import com.sellanix.statistics.GPReaderStats;
import com.sellanix.views.ReaderManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The application object. It holds the app-wide state (library, reader, user, server URLs, the
 * purchase module) and every setting that SettingsHelper copies in from res/values/settings.xml
 * and the preferences. The defaults below are the values a setting keeps when its resource is
 * empty.
 */
public class BaseGPApplication extends Application {

	public static String TAG = "BaseGPApplication";

	/** The reader version this app can display; an issue needing a newer one is not downloaded. */
	public static final int READER_VERSION = 1;

	/** Name of the app-wide preferences file (keys server, content_server, published_server,
	 * username, password, publication, localtesting). */
	public static final String GPAPPLICATION_PREFS = "GPApplicationPrefs";

	// Instance and context
	public static BaseGPApplication baseGPApplication;
	public static Context context;

	// Model, services and server settings
	public static GPLibrary library;
	public static Integer pubID = 0;
	public static ReaderManager readerManager;
	public static GPReaderStats readerStats;
	public static GPUser user = new GPUser("", "");
	public static String username = "";
	public static String password = "";
	public static String serverURLBase;
	public static String contentURLBase;
	public static String cyvaRenURLBase;
	public static String AttachmentsFolderPath;
	public static IBaseURLFormatter urlFormatter;
	public static GooglePurchaseModule purchaseModule;
	public static boolean usehirescontent = false;
	public static boolean forceVideoDownload = false;

	// HTML templates, read from res/raw in onCreate
	public static String html_single_page;
	public static String html_single_page_scrubber;
	public static String html_double_page_scrubber;
	public static String html_overlay_page;

	// Settings: boolean
	public static boolean ALLOW_BANNERS = true;
	public static boolean ANONYMIZE_ANALYTICS_IP_ENABLED = false;
	public static boolean BILLING_ENABLED = true;
	public static boolean BOOKMARKS_ENABLED = true;
	public static boolean BOOKMARKS_HOMELEFT = true;
	public static boolean BOOKMARKS_INSERTLEFT = false;
	public static boolean CALCULATE_HORIZONTAL_SCRUBBER_MARGIN = false;
	public static boolean DISALLOW_VIDEO_ONDOUBLETAP = false;
	public static boolean ENABLE_RATE_ME = true;
	public static boolean ENABLE_VOUCHERS = false;
	public static boolean FAKEIDS_ENABLED = false;
	public static boolean FORCE_HIRES_CONTENT = false;
	public static boolean FORCE_IS_KINDLE_FIRE = false;
	public static boolean FORCE_LORES_CONTENT = false;
	public static boolean FORCE_SCRUBBER_TO_USE_LANDSCAPE_PARAMETERS = false;
	public static boolean FREESUBSCRIPTIONS_ENABLED = false;
	public static boolean FRONT_SCRUBBER_SHOW_TITLE = true;
	public static boolean GOOGLE_ANALYTICS_ENABLED = false;
	public static boolean INAPP_SUBSCRIPTIONS_ENABLED = true;
	public static boolean IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES = false;
	public static boolean IS_PHONE_VERSION = false;
	public static boolean IS_SINGLE_ISSUE_VERSION = false;
	public static boolean NEVER_HIDE_MENU_BAR = false;
	public static boolean NEW_LIBRARY_ENABLED = true;
	public static boolean ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE = true;
	public static boolean PUSH_ENABLED = false;
	public static boolean SCRAPBOOK_ENABLED = true;
	public static boolean SHOW_ABOUT_BUTTON_IN_MAINMENU = true;
	public static boolean SHOW_BOOKMARK_BUTTON = true;
	public static boolean SHOW_CATEGORY_CHOICE_DLG_ON_ACTION = false;
	public static boolean SHOW_DOWNLOAD_AS_PERCENT = false;
	public static boolean SHOW_EMAIL_IN_SETTINGS = false;
	public static boolean SHOW_FAKE_SUBSCRIPTION_BUTTON_IN_GALLERY = false;
	public static boolean SHOW_FAKE_SUBSCRIPTION_IN_GALLERY = false;
	public static boolean SHOW_LOGIN_BUTTON_IN_NEW_STORE = false;
	public static boolean SHOW_REFRESH_BUTTON_IN_PAGEVIEW = true;
	public static boolean SHOW_SCRAPBOOK_LINK_IN_GALLERY = false;
	public static boolean SHOW_SEARCH_DIALOG_IN_PAGEVIEW = true;
	public static boolean SHOW_SEARCH_DIALOG_IN_STORE = true;
	public static boolean SHOW_SELLANIX_LOGO_IN_SETTINGS = false;
	public static boolean SHOW_SINGLE_CLICK_SCRAPBOOK_BUTTON_IN_PAGEVIEW = true;
	public static boolean SHOW_SOCIAL_BUTTONBAR = true;
	public static boolean SHOW_TEXT_IN_PAGE_VIEW_SCRUBBER = true;
	public static boolean SIMPLE_SCRUBBER_MODE = false;
	public static boolean USE_FRONT_COVER_EXTENSION_PNG = false;
	public static boolean USE_NEW_SCRUBBER = true;
	public static boolean WANT_PRODUCTS = false;
	public static Boolean SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE = Boolean.FALSE;

	// Settings: int
	public static final int STORE_FRONT_LEGACY = 0;
	public static int STORE_FRONT_TYPE = 1;
	/** -1 leaves rotation free, 1 locks portrait, 0 locks landscape. */
	public static int STORE_LOCK_ROTATION = -1;
	public static int STORE_NUMBER_OF_TABS = 0;
	public static int MAX_ISSUES_REFRESH_TRIGGER = 10;
	public static int NUMBER_OF_LINES_IN_SCRUBBER_GALLERY_TITLETEXT = 2;
	/** Milliseconds before the page view's tool bar hides. */
	public static int TOOLBAR_AUTOHIDE_TIME = 5000;
	public static int RATE_ME_MIN_DAYS_UNTIL_PROMPT = 3;
	public static int RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT = 5;
	public static int BOOKMARKS_BUTTONBARMODE = 0;
	public static int NEW_STORE_NOEDITIONS_TEXT_SIZE = 20;
	public static int NEW_STORE_NOEDITIONS_TEXT_COLOUR = 0xFF888888;

	// Settings: colours (ARGB)
	public static int BORDER_COLOUR = 0xFFFFFFFF;
	public static int EMPTY_TEXT_COLOUR = 0xFFFFFFFF;
	public static int FRONT_SCRUBBER_BACKGROUND = 0xFF000000;
	public static int FRONT_SCRUBBER_GALLERY_BACKGROUND = 0xFF222222;
	public static int FRONT_SCRUBBER_GALLERY_TEXT_COLOUR = 0xFFFFFFFF;
	public static int GALLERY_BACKGROUND_COLOUR = 0xFF000000;
	public static int GALLERY_TEXT_COLOUR = 0xFFFFFFFF;
	public static int LIBRARY_BACKGROUND_COLOUR = 0xFF000000;
	public static int LIBRARY_TEXT_COLOUR = 0xFFFFFFFF;
	public static int SCRAPGALLERY_BACKGROUND_COLOUR = 0xFF000000;
	public static int SCRAPGALLERY_TEXT_COLOUR = 0xFFFFFFFF;
	public static int TAB_TEXT_COLOUR = 0xFFFFFFFF;

	// Settings: double
	/** -1 keeps the galleries' own button size (cover width / 2.1). */
	public static double BUTTON_SCALE_FACTOR = -1.0;
	public static double BUTTON_WIDTH = 126.0;
	public static double BUTTON_HEIGHT = 42.0;
	public static double HIRES_DENSITY_TRIGGER = 1.5;
	public static double LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR = 3.0;
	public static double PORTRAIT_HORIZONTAL_SCROLLING_SCALE_FACTOR = 2.0;
	public static double LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR = 2.5;
	public static double PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR = 1.5;
	public static double LANDSCAPE_STANDARD_PHONE_SCALE_FACTOR = 3.0;
	public static double PORTRAIT_STANDARD_PHONE_SCALE_FACTOR = 2.0;
	public static double LANDSCAPE_STANDARD_SCALE_FACTOR = 4.0;
	public static double PORTRAIT_STANDARD_SCALE_FACTOR = 3.0;

	// Settings: String
	public static String COPYRIGHTTEXT = "";
	public static String CUSTOM_DOWNLOAD_STRING = "";
	public static String DEFAULT_MAIL_BODY = "";
	public static String DEFAULT_MAIL_SUBJECT = "";
	public static String DEFAULT_SOCIAL_POST_DESCRIPTION = "";
	public static String DEFAULT_SOCIAL_POST_TITLE = "";
	public static String DEFAULT_SOCIAL_POST_URL = "";
	public static String DEFAULT_WEBSITE = "";
	public static String EMPTY_TEXT = "";
	/** Asset path of a font; "" uses the system font. */
	public static String FRONT_SCRUBBER_GALLERY_TEXT_FONT = "";
	public static String GCM_SENDER_ID = "";
	public static String GOOGLE_SUBSCRIPTION_SUCCESS_TEXT = "Thank you for subscribing.";
	public static String GOOGLE_SUBSCRIPTION_SUCCESS_TITLE = "Subscription";
	public static String ISSUE_DESCRIPTION_FONTNAME = "";
	public static String ISSUE_TITLE_FONTNAME = "";
	public static String PROGRESS_TEXT_PREFIX_PERCENT = "";
	public static String SAVING_SCRAP_TOAST_MESSAGE = "Saving page to the scrapbook";
	public static String SAVING_SCRAP_TO_TOAST_COMPLETE = "Page saved to the scrapbook";
	/** Formatted with the page's document id. */
	public static String SCRAP_BOOK_ALERT_MESSAGE = "Page %s could not be saved to the scrapbook";
	public static String SCRAP_BOOK_ALERT_TITLE = "Scrapbook";
	public static String SCRAP_BOOK_LABEL = "Scrapbook";
	public static String SCRAPBOOK_DELETE_MSG = "Delete this page from the scrapbook?";
	public static String SHOW_FAKE_SUBSCRIPTION_IN_GALLERY_TITLE = "Subscribe";
	public static String SOCIALMEDIA_DEFAULT_URL = "";
	/** '|'-separated store tab names; "" means no tabs. */
	public static String TAB_NAMES = "";

	@Override
	public void onCreate() {
		super.onCreate();
		baseGPApplication = this;
		context = getApplicationContext();

		html_single_page = readTextFromResource(R.raw.singlepage);
		html_single_page_scrubber = readTextFromResource(R.raw.singlepagescrubber);
		html_double_page_scrubber = readTextFromResource(R.raw.doublepagescrubber);
		html_overlay_page = readTextFromResource(R.raw.overlaypage);

		// A subclass may set its own formatter after this.
		if (urlFormatter == null) {
			urlFormatter = new LiveURLFormatter();
		}
	}

	/**
	 * Copies the settings in, then builds the reader manager, the user, the stats and the library
	 * (the library only when a publication id is set). Runs on a worker thread; more than one may
	 * call it, so an existing library is kept.
	 */
	public synchronized void loadApplicationData() {
		SettingsHelper.loadSettingsFromStringsResource();
		SettingsHelper.loadSettingsFromPreferences(library != null);
	}

	public static BaseGPApplication getInstance() {
		return baseGPApplication;
	}

	public static Context getAppContext() {
		return context;
	}

	public static GPLibrary getLibrary() {
		return library;
	}

	public static ReaderManager getReaderManager() {
		return readerManager;
	}

	public static IBaseURLFormatter getURLFormatter() {
		return urlFormatter;
	}

	/** Portrait or landscape from the screen's current size. */
	public static int getRealOrientation() {
		return getScreenWidth() > getScreenHeight() ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** The text of a res/raw file, or "" when it cannot be read. */
	public static String readTextFromResource(int resourceID) {
		try {
			InputStream in = context.getResources().openRawResource(resourceID);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "readTextFromResource: " + e.getMessage());
			return "";
		}
	}

	/** Shows a short toast; safe to call from a worker thread. */
	public static void showToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static boolean checkIssueDataCanBeDisplayedByReader(int readerVersion) {
		if (readerVersion > READER_VERSION) {
			Helper.oppLog(Log.DEBUG, TAG, "Issue needs reader version " + readerVersion + ", this app has " + READER_VERSION);
			return false;
		}
		return true;
	}

	public static boolean isKindleFire() {
		return FORCE_IS_KINDLE_FIRE;
	}

	public static boolean supportsLandscapeOrientation() {
		return STORE_LOCK_ROTATION != 1;
	}

	public static boolean supportsPortraitOrientation() {
		return STORE_LOCK_ROTATION != 0;
	}
}
