/*
 * Loads the app's configuration into static fields of BaseGPApplication and
 * BasePageViewController. loadSettingsFromStringsResource reads a fixed list of string resources.
 * Each one goes through a typed getSetting overload or getColourSetting, which parse the resource
 * text and fall back to the field's current value when the text is empty or does not parse.
 * loadSettingsFromPreferences works out the server URLs, credentials and publication id, from
 * resources when server_url is set and from shared preferences otherwise. It then creates or
 * reuses the reader manager, user, stats and library objects. Every value it settles on is logged
 * through Helper.oppLog.
 */
package com.sellanix;

import Helpers.Helper;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPUser;
import com.sellanix.statistics.GPReaderStats;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.ReaderManager;
import com.zennenex.PrefsHelper;

/**
 * Has no state of its own. Every method is static and reads resources through
 * BaseGPApplication.getAppContext(), so that context must exist before any of them is called.
 */
public class SettingsHelper {

	/**
	 * Returns the resource text verbatim when it is non-empty and target otherwise; nothing is
	 * parsed, so text that looks like a number is still returned as a string. A resource id that
	 * does not exist makes getString throw Resources.NotFoundException instead of falling back.
	 */
	public static String getSetting(int string_resource_id, String target)
	{
		Resources res = BaseGPApplication.getAppContext().getResources();
		String value = res.getString(string_resource_id);

		String result = target;

		if (value != null && value.length()!=0) {
			result = value;
		}

		// The log key is the resource's entry name, so a read of R.string.TAB_NAMES logs as
		// "TAB_NAMES = " followed by the chosen value, whether it came from the resource or from
		// target.
		Helper.oppLog(Log.INFO, res.getResourceEntryName(string_resource_id) +" = ", result);

		return  result;
	}

	/**
	 * Parses the resource text with Double.valueOf, which accepts forms such as "1.5", "2" or
	 * "1e3". Text that fails to parse is logged at ERROR level and target is returned, so a
	 * mistyped value keeps the existing field value without any other signal.
	 */
	public static double getSetting(int string_resource_id, double target)
	{
		Resources res = BaseGPApplication.getAppContext().getResources();
		String value = res.getString(string_resource_id);

		double result = target;

		if (value != null && value.length()!=0) {
			try {
				// Double.valueOf yields a Double that is unboxed into the primitive result; the
				// assignment only happens when parsing succeeds, so result still holds target
				// after a failure.
				result = Double.valueOf(value);
			} catch (NumberFormatException e) {
				Helper.oppLog(Log.ERROR, "saveSetting (double)", e.getMessage());
			}
		}

		Helper.oppLog(Log.INFO, res.getResourceEntryName(string_resource_id) +" = ", "" + result);

		return  result;
	}

	/**
	 * Parses with Integer.valueOf, which takes optionally signed decimal digits only. For example
	 * "-3" gives -3, but "0.75", "0x10" and "3000000000" (beyond int range) all throw
	 * NumberFormatException, are logged, and leave target as the result.
	 */
	public static int getSetting(int string_resource_id, int target)
	{
		Resources res = BaseGPApplication.getAppContext().getResources();
		String value = res.getString(string_resource_id);

		int result = target;

		if (value != null && value.length()!=0) {
			try {
				result = Integer.valueOf(value);
			} catch (NumberFormatException e) {
				Helper.oppLog(Log.ERROR, "saveSetting (integer)", e.getMessage());
			}
		}

		Helper.oppLog(Log.INFO, res.getResourceEntryName(string_resource_id) +" = ", "" + result);

		return  result;
	}

	/**
	 * Maps the words NO/YES, FALSE/TRUE and F/T, in any letter case, to booleans. An empty
	 * resource returns target. Any other non-empty word does not fall back to target; it is handed
	 * to Boolean.valueOf.
	 */
	public static boolean getSetting(int string_resource_id, boolean target)
	{
		Resources res = BaseGPApplication.getAppContext().getResources();
		String value = res.getString(string_resource_id);

		boolean result = target;

		if (value != null && value.length()!=0) {
			try {
				// The chain is checked in order and stops at the first match; "Yes" hits the YES
				// branch and gives true, "f" hits the F branch and gives false.
				if (value.equalsIgnoreCase("NO")) {
						result = false;
				}

				else if (value.equalsIgnoreCase("YES")) {
						result = true;
				}

				else if (value.equalsIgnoreCase("FALSE")) {
						result = false;
				}

				else if (value.equalsIgnoreCase("TRUE")) {
						result = true;
				}

				else if (value.equalsIgnoreCase("F")) {
						result = false;
				}

				else if (value.equalsIgnoreCase("T")) {
						result = true;
				}

				else {
					// Boolean.valueOf returns true only for "true" in any case, which the branches
					// above already catch, so any other word such as "1" or "on" yields false
					// rather than target.
					result = Boolean.valueOf(value);
				}

			} catch (NumberFormatException e) {
				Helper.oppLog(Log.ERROR, "saveSetting (boolean)", e.getMessage());
			}
		}

		Helper.oppLog(Log.INFO, res.getResourceEntryName(string_resource_id) +" = ", "" + result);

		return  result;
	}

	/**
	 * Turns a colour string into a packed ARGB int for the colour fields. Unlike the other
	 * overloads it always attempts the parse, so an empty resource is handled by the catch block
	 * rather than by a length check.
	 */
	public static int getColourSetting(int string_resource_id, int target)
	{
		Resources res = BaseGPApplication.getAppContext().getResources();
		String value = res.getString(string_resource_id);

		int result;

		if (value == null || value.length()==0) {

		}

		try {
			// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of colour names. For
			// example "#FF0000" becomes opaque red, 0xFFFF0000, which as a signed int is -65536. A
			// six-digit form gets full alpha.
			result = Color.parseColor(value);
		} catch (Exception e) {
			result = target;
			Helper.oppLog(Log.ERROR, "saveSetting Color(int)", e.getMessage());
		}

		Helper.oppLog(Log.INFO, res.getResourceEntryName(string_resource_id) +" = ", "" + result);

		return  result;
	}

	/**
	 * Overwrites the listed static fields from same-named or mapped string resources. Each field
	 * is passed as its own fallback, so a blank or unparsable resource leaves the field holding
	 * whatever value it had before this call. The Java type of each field picks the getSetting
	 * overload and therefore how its text is parsed.
	 */
	public static void loadSettingsFromStringsResource()
	{
		// Each assignment both reads and writes the same field. Calling this method again after a
		// field has been changed elsewhere therefore uses the changed value, not the compiled-in
		// one, as the fallback.
		BaseGPApplication.SHOW_TEXT_IN_PAGE_VIEW_SCRUBBER = getSetting(R.string.SHOW_TEXT_IN_PAGE_VIEW_SCRUBBER, BaseGPApplication.SHOW_TEXT_IN_PAGE_VIEW_SCRUBBER);
		BaseGPApplication.SHOW_SINGLE_CLICK_SCRAPBOOK_BUTTON_IN_PAGEVIEW = getSetting(R.string.SHOW_SINGLE_CLICK_SCRAPBOOK_BUTTON_IN_PAGEVIEW, BaseGPApplication.SHOW_SINGLE_CLICK_SCRAPBOOK_BUTTON_IN_PAGEVIEW);
		BaseGPApplication.FORCE_SCRUBBER_TO_USE_LANDSCAPE_PARAMETERS = getSetting(R.string.FORCE_SCRUBBER_TO_USE_LANDSCAPE_PARAMETERS, BaseGPApplication.FORCE_SCRUBBER_TO_USE_LANDSCAPE_PARAMETERS);
		BaseGPApplication.CALCULATE_HORIZONTAL_SCRUBBER_MARGIN = getSetting(R.string.CALCULATE_HORIZONTAL_SCRUBBER_MARGIN, BaseGPApplication.CALCULATE_HORIZONTAL_SCRUBBER_MARGIN);
		BaseGPApplication.USE_FRONT_COVER_EXTENSION_PNG = getSetting(R.string.USE_FRONT_COVER_EXTENSION_PNG, BaseGPApplication.USE_FRONT_COVER_EXTENSION_PNG);
		BaseGPApplication.SHOW_SEARCH_DIALOG_IN_STORE = getSetting(R.string.SHOW_SEARCH_DIALOG_IN_STORE, BaseGPApplication.SHOW_SEARCH_DIALOG_IN_STORE);
		BaseGPApplication.SHOW_SEARCH_DIALOG_IN_PAGEVIEW = getSetting(R.string.SHOW_SEARCH_DIALOG_IN_PAGEVIEW, BaseGPApplication.SHOW_SEARCH_DIALOG_IN_PAGEVIEW);
		BaseGPApplication.SHOW_REFRESH_BUTTON_IN_PAGEVIEW = getSetting(R.string.SHOW_REFRESH_BUTTON_IN_PAGEVIEW, BaseGPApplication.SHOW_REFRESH_BUTTON_IN_PAGEVIEW);

		BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TITLE = getSetting(R.string.google_subscription_success_title, BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TITLE);
		BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TEXT = getSetting(R.string.google_subscription_success, BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TEXT);
		BaseGPApplication.ALLOW_BANNERS = getSetting(R.string.ALLOW_BANNERS, BaseGPApplication.ALLOW_BANNERS);

		BaseGPApplication.SHOW_SELLANIX_LOGO_IN_SETTINGS = getSetting(R.string.SHOW_SELLANIX_LOGO_IN_SETTINGS, BaseGPApplication.SHOW_SELLANIX_LOGO_IN_SETTINGS);
		BaseGPApplication.SHOW_CATEGORY_CHOICE_DLG_ON_ACTION = getSetting(R.string.SHOW_CATEGORY_CHOICE_DLG_ON_ACTION, BaseGPApplication.SHOW_CATEGORY_CHOICE_DLG_ON_ACTION);

		// Colour fields go through getColourSetting rather than the int overload, because
		// Integer.valueOf would reject "#RRGGBB" text and keep the fallback.
		BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_COLOUR = getColourSetting(R.string.FRONT_SCRUBBER_GALLERY_TEXT_COLOUR, BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_COLOUR);
		BaseGPApplication.FRONT_SCRUBBER_GALLERY_BACKGROUND = getColourSetting(R.string.FRONT_SCRUBBER_GALLERY_BACKGROUND, BaseGPApplication.FRONT_SCRUBBER_GALLERY_BACKGROUND);
		BaseGPApplication.FRONT_SCRUBBER_BACKGROUND = getColourSetting(R.string.FRONT_SCRUBBER_BACKGROUND, BaseGPApplication.FRONT_SCRUBBER_BACKGROUND);
		BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE = getSetting(R.string.FRONT_SCRUBBER_SHOW_TITLE, BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE);
		BaseGPApplication.MAX_ISSUES_REFRESH_TRIGGER = getSetting(R.string.MAX_ISSUES_REFRESH_TRIGGER, BaseGPApplication.MAX_ISSUES_REFRESH_TRIGGER);
		BaseGPApplication.USE_NEW_SCRUBBER = getSetting(R.string.USE_NEW_SCRUBBER, BaseGPApplication.USE_NEW_SCRUBBER);

		BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE = getSetting(R.string.SHOW_LOGIN_BUTTON_IN_NEW_STORE, BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE);
		BaseGPApplication.ENABLE_VOUCHERS = getSetting(R.string.ENABLE_VOUCHERS, BaseGPApplication.ENABLE_VOUCHERS);
		BaseGPApplication.NEW_LIBRARY_ENABLED = getSetting(R.string.NEW_LIBRARY_ENABLED, BaseGPApplication.NEW_LIBRARY_ENABLED);

		BaseGPApplication.STORE_FRONT_TYPE = getSetting(R.string.STORE_FRONT_TYPE, BaseGPApplication.STORE_FRONT_TYPE);
		// A numeric field such as this one keeps its old value if the resource holds something
		// Integer.valueOf cannot parse, such as "3 " with a trailing space or "three".
		BaseGPApplication.STORE_NUMBER_OF_TABS = getSetting(R.string.STORE_NUMBER_OF_TABS, BaseGPApplication.STORE_NUMBER_OF_TABS);
		BaseGPApplication.TAB_NAMES = getSetting(R.string.TAB_NAMES, BaseGPApplication.TAB_NAMES);
		BaseGPApplication.TAB_TEXT_COLOUR = getColourSetting(R.string.TAB_TEXT_COLOUR, BaseGPApplication.TAB_TEXT_COLOUR);

		BaseGPApplication.SIMPLE_SCRUBBER_MODE = getSetting(R.string.SIMPLE_SCRUBBER_MODE, BaseGPApplication.SIMPLE_SCRUBBER_MODE);
		BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE = getSetting(R.string.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE, BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE);
		BaseGPApplication.IS_PHONE_VERSION = getSetting(R.string.IS_PHONE_VERSION, BaseGPApplication.IS_PHONE_VERSION);
		BaseGPApplication.STORE_LOCK_ROTATION = getSetting(R.string.STORE_LOCK_ROTATION, BaseGPApplication.STORE_LOCK_ROTATION);
		BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES = getSetting(R.string.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES, BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES);
		BaseGPApplication.LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR = getSetting(R.string.LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR, BaseGPApplication.LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR);
		BaseGPApplication.BUTTON_SCALE_FACTOR = getSetting(R.string.BUTTON_SCALE_FACTOR, BaseGPApplication.BUTTON_SCALE_FACTOR);
		BaseGPApplication.FORCE_LORES_CONTENT = getSetting(R.string.FORCE_LORES_CONTENT, BaseGPApplication.FORCE_LORES_CONTENT);
		BaseGPApplication.FORCE_HIRES_CONTENT = getSetting(R.string.FORCE_HIRES_CONTENT, BaseGPApplication.FORCE_HIRES_CONTENT);
		BaseGPApplication.STORE_LOCK_ROTATION = getSetting(R.string.STORE_LOCK_ROTATION, BaseGPApplication.STORE_LOCK_ROTATION);

		BaseGPApplication.TOOLBAR_AUTOHIDE_TIME = getSetting(R.string.TOOLBAR_AUTOHIDE_TIME, BaseGPApplication.TOOLBAR_AUTOHIDE_TIME);
		// This field is a Boolean object. booleanValue() unboxes it to select the primitive
		// boolean overload, which requires the field to be non-null here or a NullPointerException
		// is thrown. The boolean result is then autoboxed back into the field.
		BaseGPApplication.SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE = getSetting(R.string.SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE, BaseGPApplication.SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE.booleanValue());

		BaseGPApplication.IS_SINGLE_ISSUE_VERSION = getSetting(R.string.IS_SINGLE_ISSUE_VERSION, BaseGPApplication.IS_SINGLE_ISSUE_VERSION);
		BaseGPApplication.LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR= getSetting(R.string.LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR, BaseGPApplication.LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR);
		BaseGPApplication.PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR = getSetting(R.string.PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR, BaseGPApplication.PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR);
		BaseGPApplication.SHOW_DOWNLOAD_AS_PERCENT = getSetting(R.string.SHOW_DOWNLOAD_AS_PERCENT, BaseGPApplication.SHOW_DOWNLOAD_AS_PERCENT);
		BaseGPApplication.NUMBER_OF_LINES_IN_SCRUBBER_GALLERY_TITLETEXT = getSetting(R.string.NUMBER_OF_LINES_IN_SCRUBBER_GALLERY_TITLETEXT, BaseGPApplication.NUMBER_OF_LINES_IN_SCRUBBER_GALLERY_TITLETEXT);

		BaseGPApplication.CUSTOM_DOWNLOAD_STRING = getSetting(R.string.CUSTOM_DOWNLOAD_STRING, BaseGPApplication.CUSTOM_DOWNLOAD_STRING);
		BaseGPApplication.NEVER_HIDE_MENU_BAR = getSetting(R.string.NEVER_HIDE_MENU_BAR, BaseGPApplication.NEVER_HIDE_MENU_BAR);
		BaseGPApplication.SHOW_SCRAPBOOK_LINK_IN_GALLERY = getSetting(R.string.SHOW_SCRAPBOOK_LINK_IN_GALLERY, BaseGPApplication.SHOW_SCRAPBOOK_LINK_IN_GALLERY);

		BaseGPApplication.SHOW_EMAIL_IN_SETTINGS = getSetting(R.string.showemailinsettings, BaseGPApplication.SHOW_EMAIL_IN_SETTINGS);
		BaseGPApplication.DEFAULT_SOCIAL_POST_URL = getSetting(R.string.defaultsocialposturl, BaseGPApplication.DEFAULT_SOCIAL_POST_URL);
		BaseGPApplication.DEFAULT_SOCIAL_POST_TITLE = getSetting(R.string.defaultsocialposttitle, BaseGPApplication.DEFAULT_SOCIAL_POST_TITLE);
		BaseGPApplication.DEFAULT_SOCIAL_POST_DESCRIPTION = getSetting(R.string.defaultsocialpostdescription, BaseGPApplication.DEFAULT_SOCIAL_POST_DESCRIPTION);
		BaseGPApplication.DEFAULT_MAIL_BODY = getSetting(R.string.defaultmailbody, BaseGPApplication.DEFAULT_MAIL_BODY);
		BaseGPApplication.DEFAULT_MAIL_SUBJECT = getSetting(R.string.defaultmailsubject, BaseGPApplication.DEFAULT_MAIL_SUBJECT);

		// The same unboxing applies to isPinchPageIssue, which must therefore be non-null when
		// this runs.
		BasePageViewController.isPinchPageIssue = getSetting(R.string.isPinchPageIssue, BasePageViewController.isPinchPageIssue.booleanValue());
		// The page dimensions are read as plain ints through Integer.valueOf. A resource such as
		// "768" applies, while "768.0" or "768px" fails to parse and the dimension keeps its prior
		// value.
		BasePageViewController.PAGEWIDTH_PORTRAIT = getSetting(R.string.content_width_port, BasePageViewController.PAGEWIDTH_PORTRAIT);
		BasePageViewController.PAGEWIDTH_LANDSCAPE = getSetting(R.string.content_width_land, BasePageViewController.PAGEWIDTH_LANDSCAPE);
		BasePageViewController.PAGEHEIGHT_PORTRAIT = getSetting(R.string.content_height_port, BasePageViewController.PAGEHEIGHT_PORTRAIT);
		BasePageViewController.PAGEHEIGHT_LANDSCAPE = getSetting(R.string.content_height_land, BasePageViewController.PAGEHEIGHT_LANDSCAPE);
		BasePageViewController.BUTT_TALL_PAGES_TO_THE_TOP = getSetting(R.string.butt_tall_pages_to_the_top, BasePageViewController.BUTT_TALL_PAGES_TO_THE_TOP);

		BaseGPApplication.DEFAULT_WEBSITE = getSetting(R.string.defaultsite, BaseGPApplication.DEFAULT_WEBSITE);
		BaseGPApplication.PUSH_ENABLED = getSetting(R.string.support_pushNotifications, BaseGPApplication.PUSH_ENABLED);
		BaseGPApplication.GOOGLE_ANALYTICS_ENABLED = getSetting(R.string.support_googleAnalytics, BaseGPApplication.GOOGLE_ANALYTICS_ENABLED);
		BaseGPApplication.ANONYMIZE_ANALYTICS_IP_ENABLED = getSetting(R.string.support_anonymizeAnalyticsIP, BaseGPApplication.ANONYMIZE_ANALYTICS_IP_ENABLED);
		BaseGPApplication.FREESUBSCRIPTIONS_ENABLED = getSetting(R.string.support_freeSubscriptions, BaseGPApplication.FREESUBSCRIPTIONS_ENABLED);
		BaseGPApplication.INAPP_SUBSCRIPTIONS_ENABLED = getSetting(R.string.support_inAppSubscriptions, BaseGPApplication.INAPP_SUBSCRIPTIONS_ENABLED);
		BaseGPApplication.COPYRIGHTTEXT = getSetting(R.string.copyright, BaseGPApplication.COPYRIGHTTEXT);
		BaseGPApplication.GCM_SENDER_ID = getSetting(R.string.gcm_project_id, BaseGPApplication.GCM_SENDER_ID);

		BaseGPApplication.HIRES_DENSITY_TRIGGER = getSetting(R.string.hiresdensitytrigger, BaseGPApplication.HIRES_DENSITY_TRIGGER);

		BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY = getSetting(R.string.showsubscriptions, BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY);
		BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_BUTTON_IN_GALLERY = getSetting(R.string.showsubscriptionsbutton, BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_BUTTON_IN_GALLERY);
		BaseGPApplication.SHOW_ABOUT_BUTTON_IN_MAINMENU = getSetting(R.string.showaboutinmainmenu, BaseGPApplication.SHOW_ABOUT_BUTTON_IN_MAINMENU);

		BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY_TITLE = getSetting(R.string.subscriptionstitle, BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY_TITLE);
		BaseGPApplication.BILLING_ENABLED = getSetting(R.string.enablebilling, BaseGPApplication.BILLING_ENABLED);

		BaseGPApplication.FAKEIDS_ENABLED = getSetting(R.string.usefakeid, BaseGPApplication.FAKEIDS_ENABLED);

		BaseGPApplication.BOOKMARKS_HOMELEFT = getSetting(R.string.home_button_left, BaseGPApplication.BOOKMARKS_HOMELEFT);
		BaseGPApplication.BOOKMARKS_INSERTLEFT = getSetting(R.string.insert_buttons_left, BaseGPApplication.BOOKMARKS_INSERTLEFT);
		BaseGPApplication.BOOKMARKS_BUTTONBARMODE = getSetting(R.string.button_bar_mode, BaseGPApplication.BOOKMARKS_BUTTONBARMODE);

		BaseGPApplication.BOOKMARKS_ENABLED = getSetting(R.string.enable_bookmarks, BaseGPApplication.BOOKMARKS_ENABLED);
		BaseGPApplication.SHOW_BOOKMARK_BUTTON = getSetting(R.string.show_bookmark_button, BaseGPApplication.SHOW_BOOKMARK_BUTTON);
		BaseGPApplication.SHOW_SOCIAL_BUTTONBAR = getSetting(R.string.show_social_buttonbar, BaseGPApplication.SHOW_SOCIAL_BUTTONBAR);

		BaseGPApplication.SCRAPBOOK_ENABLED = getSetting(R.string.enable_scrapbook, BaseGPApplication.SCRAPBOOK_ENABLED);

		BaseGPApplication.SCRAP_BOOK_ALERT_MESSAGE = getSetting(R.string.scrapbook_alert_msg, BaseGPApplication.SCRAP_BOOK_ALERT_MESSAGE);
		BaseGPApplication.SCRAPBOOK_DELETE_MSG = getSetting(R.string.scrapbook_delete_msg, BaseGPApplication.SCRAPBOOK_DELETE_MSG);
		BaseGPApplication.SCRAP_BOOK_ALERT_TITLE = getSetting(R.string.scrapbook_alert_title, BaseGPApplication.SCRAP_BOOK_ALERT_TITLE);
		BaseGPApplication.SCRAP_BOOK_LABEL = getSetting(R.string.scrapbook_label, BaseGPApplication.SCRAP_BOOK_LABEL);

		BaseGPApplication.SAVING_SCRAP_TOAST_MESSAGE = getSetting(R.string.savingtoscrapmessage, BaseGPApplication.SAVING_SCRAP_TOAST_MESSAGE);
		BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE = getSetting(R.string.savingtoscrapmessagecomplete, BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE);
		BaseGPApplication.EMPTY_TEXT = getSetting(R.string.emptytext, BaseGPApplication.EMPTY_TEXT);
		// Every colour-related setting in this block uses getColourSetting, so each one accepts
		// the same "#RRGGBB" or "#AARRGGBB" forms and falls back on any parse failure.
		BaseGPApplication.EMPTY_TEXT_COLOUR = getColourSetting(R.string.emptytextcolour, BaseGPApplication.EMPTY_TEXT_COLOUR);
		BaseGPApplication.BORDER_COLOUR = getColourSetting(R.string.bordercolour, BaseGPApplication.BORDER_COLOUR);
		BaseGPApplication.SCRAPGALLERY_TEXT_COLOUR = getColourSetting(R.string.scrapgallerytextcolour, BaseGPApplication.SCRAPGALLERY_TEXT_COLOUR);

		BaseGPApplication.GALLERY_TEXT_COLOUR = getColourSetting(R.string.gallerytextcolour, BaseGPApplication.GALLERY_TEXT_COLOUR);
		BaseGPApplication.GALLERY_BACKGROUND_COLOUR = getColourSetting(R.string.gallerybackgroundcolour, BaseGPApplication.GALLERY_BACKGROUND_COLOUR);

		BaseGPApplication.SCRAPGALLERY_BACKGROUND_COLOUR = getColourSetting(R.string.SCRAPGALLERY_BACKGROUND_COLOUR, BaseGPApplication.SCRAPGALLERY_BACKGROUND_COLOUR);

		BaseGPApplication.LIBRARY_TEXT_COLOUR = getColourSetting(R.string.LIBRARY_TEXT_COLOUR, BaseGPApplication.LIBRARY_TEXT_COLOUR);
		BaseGPApplication.LIBRARY_BACKGROUND_COLOUR = getColourSetting(R.string.LIBRARY_BACKGROUND_COLOUR, BaseGPApplication.LIBRARY_BACKGROUND_COLOUR);

		BaseGPApplication.FORCE_IS_KINDLE_FIRE = getSetting(R.string.FORCE_IS_KINDLE_FIRE, BaseGPApplication.FORCE_IS_KINDLE_FIRE);

		BaseGPApplication.SOCIALMEDIA_DEFAULT_URL = getSetting(R.string.SOCIALMEDIA_DEFAULT_URL, BaseGPApplication.SOCIALMEDIA_DEFAULT_URL);
		BaseGPApplication.ENABLE_RATE_ME = getSetting(R.string.ENABLE_RATE_ME, BaseGPApplication.ENABLE_RATE_ME);
		// The rate-me thresholds go through whichever overload matches their field type.
		// Non-numeric text leaves them at their previous values and adds an ERROR log line per bad
		// value.
		BaseGPApplication.RATE_ME_MIN_DAYS_UNTIL_PROMPT = getSetting(R.string.RATE_ME_MIN_DAYS_UNTIL_PROMPT, BaseGPApplication.RATE_ME_MIN_DAYS_UNTIL_PROMPT);
		BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT = getSetting(R.string.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT, BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT);
		BaseGPApplication.ISSUE_TITLE_FONTNAME = getSetting(R.string.ISSUE_TITLE_FONTNAME, BaseGPApplication.ISSUE_TITLE_FONTNAME);
		BaseGPApplication.ISSUE_DESCRIPTION_FONTNAME = getSetting(R.string.ISSUE_DESCRIPTION_FONTNAME, BaseGPApplication.ISSUE_DESCRIPTION_FONTNAME);
		BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT = getSetting(R.string.FRONT_SCRUBBER_GALLERY_TEXT_FONT, BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT);
		BaseGPApplication.WANT_PRODUCTS = getSetting(R.string.WANT_PRODUCTS, BaseGPApplication.WANT_PRODUCTS);

	}

	/**
	 * Picks the connection settings and builds the session objects. resuming is unboxed by the
	 * conditions below, so passing null throws NullPointerException. A true value keeps an
	 * existing reader manager and skips rebuilding the stats and library.
	 */
	public static Boolean loadSettingsFromPreferences(Boolean resuming)
	{
		String server = null;
		String content = null;
		String cyvaRenServer = null;
		String password = null;
		String username = null;
		String temp = null;
		boolean loadedFromStringsFile = false;

		// Mode 0 is Context.MODE_PRIVATE, so the preferences file under GPAPPLICATION_PREFS is
		// private to this app.
		SharedPreferences settings = BaseGPApplication.getAppContext().getSharedPreferences(
				BaseGPApplication.GPAPPLICATION_PREFS, 0);

		//This is an optional settings.

		server = BaseGPApplication.getAppContext().getResources().getString(R.string.server_url);

		// A non-empty server_url resource wins over saved preferences. The content server gets the
		// same URL, cyvaRenServer stays null, and username, password and pubid also come from
		// resources.
		if (server != null && !server.isEmpty()) {
			content = server;
			username = BaseGPApplication.getAppContext().getResources().getString(R.string.username);
			password = BaseGPApplication.getAppContext().getResources().getString(R.string.password);
			temp = BaseGPApplication.getAppContext().getResources().getString(R.string.pubid);
			loadedFromStringsFile = true;
		}

		// The preferences branch runs only when server_url is empty. Each stored URL gets a scheme
		// if it lacks one, and username, password and publication come from the same preferences
		// file.
		if (!loadedFromStringsFile) {
			server = settings.getString("server", "");
			if (server.length() > 0) {
				if (!server.startsWith("http://") && !server.startsWith("https://")) {
					server = String.format("http://%s", server);
				}
			}
			content = settings.getString("content_server", "");
			if (content.length() > 0) {
				if (!content.startsWith("http://") && !content.startsWith("https://")) {
					content = String.format("http://%s", content);
				}
			}

			cyvaRenServer = settings.getString("published_server", "");
			if (cyvaRenServer.length() > 0) {
				if (!cyvaRenServer.startsWith("http://") && !cyvaRenServer.startsWith("https://")) {
					cyvaRenServer = String.format("http://%s", cyvaRenServer);
				}
			}

			username = settings.getString("username", "");
			password = settings.getString("password", "");
			temp = settings.getString("publication", "");

			// With no content_server stored, content falls back to the server URL, already
			// prefixed with a scheme. An empty server then leaves both empty.
			if ((content == null) || (content.length() == 0)) {
				content = server;
			}
		}

			// The publication text becomes the numeric pubID. For example "12" gives 12, while an
			// empty or non-numeric value such as "" or "abc" gives 0, so pubID is always set after
			// this block.
			try {
				BaseGPApplication.pubID = Integer.valueOf(temp);
			} catch (NumberFormatException e) {
				BaseGPApplication.pubID = 0;
			}


	// These assignments publish the chosen values to the shared static fields that the debug logs
	// below read back. cyvaRenURLBase is null whenever the resource branch was taken.
	BaseGPApplication.serverURLBase = server;
    BaseGPApplication.contentURLBase = content;
    BaseGPApplication.cyvaRenURLBase = cyvaRenServer;

	BaseGPApplication.password = password;
	BaseGPApplication.username = username;

	// An existing reader manager survives only when resuming is true and one already exists. In
	// every other case a fresh ReaderManager replaces any previous one.
	if (resuming && BaseGPApplication.readerManager != null) {
	    //don't do anything here
	} else {
		BaseGPApplication.readerManager = new ReaderManager();

	}


	// The monitor is the user object referenced on entry, which is then replaced inside the block.
	// The field must be non-null at this point or the synchronized statement throws
	// NullPointerException.
	synchronized (BaseGPApplication.user) {
		BaseGPApplication.user = new GPUser(username, password);

		// Only on a fresh start are reader stats created, and only if absent, and the library
		// rebuilt. A resumed session keeps both as they were.
		if (!resuming) {

			try {

				if (BaseGPApplication.readerStats == null) {
					BaseGPApplication.readerStats = new GPReaderStats();
				}

				// The "localtesting" boolean preference selects which second argument GPLibrary
				// receives: -4 when it is true and -1 otherwise.
				boolean designMode = PrefsHelper.getBooleanPref("localtesting", false);

				if (designMode) {
					// Integer.valueOf(temp) is parsed again here. A non-numeric publication throws
					// before the library is assigned, the empty catch swallows it, and the library
					// keeps its previous value. The reader stats created above still stay in
					// place.
					BaseGPApplication.library = new GPLibrary(
							Integer.valueOf(temp), -4);
				} else {
					BaseGPApplication.library = new GPLibrary(
							Integer.valueOf(temp), -1);
				}
			} catch (NumberFormatException e) {
			}
		}
	}

		// The debug lines read back the static fields just set. The password is written as a fixed
		// "<hidden>" placeholder instead of its value.
		Helper.oppLog(Log.DEBUG, "settings", "server = " + BaseGPApplication.serverURLBase);
		Helper.oppLog(Log.DEBUG, "settings", "content server = " + BaseGPApplication.contentURLBase);
		Helper.oppLog(Log.DEBUG, "settings", "cyvaren server = " + BaseGPApplication.cyvaRenURLBase);
		Helper.oppLog(Log.DEBUG, "settings", "password = <hidden>");
		Helper.oppLog(Log.DEBUG, "settings", "username = " + BaseGPApplication.username);
		Helper.oppLog(Log.DEBUG, "settings", "pubid = " + BaseGPApplication.pubID.toString());

		// Returns TRUE on every path that completes; failures to parse the publication id are
		// absorbed above rather than reported to the caller.
		return Boolean.TRUE;

	}
}
