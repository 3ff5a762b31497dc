/*
 * Shared constants: integer codes that name screen, store, download, login and page events, and
 * string keys. Every integer value here is distinct, so a switch over them cannot hit two cases
 * with one value.
 */
package com.sellanix.viewcontrollers;

public class MessageTypes {

	/**
	 * Codes 101 to 108 cover showing tabs and screens and the design-mode change.
	 */
	public static final int MSG_SHOW_SCRAPBOOK_TAB = 101;
	public static final int MSG_SHOW_SETTINGS_TAB = 102;
	public static final int MSG_SHOW_INTERNET_TAB = 103;
	public static final int MSG_SHOW_LIBRARY_TAB = 104;
	public static final int MSG_SHOW_LOGIN_SCREEN = 105;
	public static final int MSG_HIDE_LOGIN_SCREEN = 106;
	public static final int MSG_DESIGN_MODE_CHANGED= 107;
	public static final int MSG_SHOW_SEARCH= 108;
	
	
	public static final int CLEAR_ISSUE_LISTS = 81;
	
	public static final int MSG_CLEAR_TEXT = 77;
	public static final int MSG_CLEAR_SELECTED_ISSUE = 76;
	
	/**
	 * Page view refresh lifecycle: started, complete and cancelled are 73 to 75, and aborted is
	 * 83, declared further down.
	 */
	public static final int MSG_PAGE_VIEW_REFRESH_STARTED = 73;
	public static final int MSG_PAGE_VIEW_REFRESH_COMPLETE = 74;
	public static final int MSG_PAGE_VIEW_REFRESH_CANCELLED = 75;
	public static final int MSG_REFRESH_AFTER_PUBLICATION_CHANGES = 82;
	
	
	
	/**
	 * Favorites dialogs; remove is 35 and add is 36.
	 */
	public static final int MSG_SHOW_ADD_FROM_FAVORITES_DIALOG = 36;
	public static final int MSG_SHOW_REMOVE_FROM_FAVORITES_DIALOG = 35;
	
	/**
	 * Feature download stages in the order a download moves through them, 31 to 34. Store
	 * downloads at 11 to 14 and document downloads at 401 to 404 follow the same four stages.
	 */
	public static final int MSG_FEATURE_DOWNLOAD_INITIALISING = 31;
	public static final int MSG_FEATURE_DOWNLOAD_STARTED = 32;
	public static final int MSG_FEATURE_DOWNLOAD_PROGRESS = 33;
	public static final int MSG_FEATURE_DOWNLOAD_FINISHED = 34;
	
	/**
	 * Declared out of numeric order: issue downloaded 200, deleted 201, partial document 202.
	 */
	public static final int MSG_DOCUMENT_PARTIAL_DOWNLOADED = 202;
	public static final int MSG_ISSUE_DOWNLOADED = 200;
	public static final int MSG_ISSUE_DELETED = 201;

	
	
	/**
	 * Codes 86 and 87 pair a rendered cover size with aligning the progress bar to that cover.
	 */
	public static final int MSG_COVER_RENDERED_WITH_SIZE = 86;
	public static final int MSG_ALIGH_PROGRESS_BAR_WITH_COVER = 87;
	public static final int MSG_JUMP_TO_FROM_SEARCH = 80;
	
	public static final int MSG_PAGE_VIEW_REFRESH_ABORTED = 83;
	public static final int MSG_BUTTON_CONTINUE_DOWNLOAD_AFTER_VALID_LOGIN = 84;
	
	public static final int MSG_REFRESH_ISSUES_FROM_SERVER = 79;
	public static final int MSG_JUMP_TO_ISSUE_ID = 72;
	
	public static final int MSG_RENDER_ISSUE_SCROLL_VIEWER = 70;
	
	public static final int MSG_REFRESH_AFTER_CONFIG_CHANGES = 61;
	public static final int MSG_REFRESH_DESIGNERS_APP_BANNER = 78;
	public static final int MSG_TICKETEXPIRED = 15;

	/**
	 * Low codes 4 and 5 sit between the store codes 3 and 6, but they are declared here apart from
	 * them.
	 */
	public static final int MSG_PROCESS_SCRAPBOOK_REFRESH = 5;
	public static final int MSG_COVER_REFRESH = 4;
	public static final int MSG_LOGIN_CLICKED = 17;
	

	/**
	 * Page menu bar toggle pair: hide is 22 and show is 23.
	 */
	public static final int HIDE_PAGE_MENU_BAR = 22;
	public static final int SHOW_PAGE_MENU_BAR = 23;
	
	/**
	 * Category choice and bookmark dialog codes are 21 and 20.
	 */
	public static final int SHOW_CATEGORY_CHOICE_DLG = 21;
	public static final int MSG_HIDE_BOOKMARK_DLG = 20;
	
	public static final int MSG_SUBSCRIBE_BUTTON_CLICKED = 19;
	public static final int MSG_LOGOUT_CLICKED = 18;
	/**
	 * Login state codes are 16 for logged out and 24 for logged in; 25 is a separate code for too
	 * many users.
	 */
	public static final int MSG_LOGGED_OUT = 16;
	
	
	
	public static final int MSG_LOGGED_IN = 24;
	public static final int MSG_MAX_USERS_EXCEEDED = 25;

	public static final int MSG_RESTORE_PURCHASES = 26;
	/**
	 * Pager arrow states 27 to 30: both, none, left only and right only.
	 */
	public static final int MSG_HORIZONTAL_PAGER_SHOW_BOTH_ARROW = 27;
	public static final int MSG_HORIZONTAL_PAGER_SHOW_NO_ARROW = 28;
	public static final int MSG_HORIZONTAL_PAGER_SHOW_LEFT_ARROW = 29;
	public static final int MSG_HORIZONTAL_PAGER_SHOW_RIGHT_ARROW = 30;

	
	
	
	
	public static final int MSG_YOU_TUBE = 2;
	/**
	 * Store codes 2 to 14, apart from 4 and 5 declared above, cover refresh, purchases, prices and
	 * download stages.
	 */
	public static final int MSG_STORE_REFRESH = 3;
	public static final int MSG_STORE_PURCHASE_UPDATED = 6;
	
	public static final int MSG_STORE_PURCHASE_MADE = 7;
	public static final int MSG_STORE_PURCHASE_REVOKED = 8;
	public static final int MSG_STORE_PURCHASES_RESTORED = 9;
	public static final int MSG_STORE_PRICES_UPDATED = 10;
	public static final int MSG_STORE_DOWNLOAD_INITIALISING = 11;
	public static final int MSG_STORE_DOWNLOAD_STARTED = 12;
	public static final int MSG_STORE_DOWNLOAD_PROGRESS = 13;
	public static final int MSG_STORE_DOWNLOAD_FINISHED = 14;
	/**
	 * Button click codes are 62 to 69, and 85 shows the logon screen.
	 */
	public static final int MSG_BUTTON_VIEW_CLICKED = 62;
	public static final int MSG_BUTTON_DELETE_CLICKED = 63;
	public static final int MSG_BUTTON_LOGIN_CLICKED = 64;
	public static final int MSG_BUTTON_SUBSCRIBE_CLICKED = 65;
	public static final int MSG_BUTTON_DOWNLOAD_CLICKED = 66;
	public static final int MSG_BUTTON_PAUSE_CLICKED = 67;
	public static final int MSG_BUTTON_BUY_CLICKED = 68;
	public static final int MSG_BUTTON_SHOWLOGON_SCREEN = 85;
	public static final int MSG_BUTTON_LOGOUT_CLICKED = 69;
	public static final int MSG_RENDER_BANNER = 71;
	public static final int MSG_PROCESS_NEXT_COVER = 60;
	public static final int MSG_RETURNING_TO_STORE = 100;
	/**
	 * 400 starts its own block, next to the document download stages 401 to 404.
	 */
	public static final int B14_MSG_SAVE_LIBRARY = 400;
	public static final int MSG_DOCUMENT_DOWNLOAD_INITIALISING = 401;
	public static final int MSG_DOCUMENT_DOWNLOAD_STARTED = 402;
	public static final int MSG_DOCUMENT_DOWNLOAD_PROGRESS = 403;
	public static final int MSG_DOCUMENT_DOWNLOAD_FINISHED = 404;
	/**
	 * 300 is the only code in its hundred.
	 */
	public static final int MSG_JUMP_TO_TOP_OF_TALL_PAGE = 300;

	
	/**
	 * String keys, each with a distinct lowercase value, so two keys never share a name.
	 */
	public static final String MSG_SKU = "msg_sku";
	public static final String MSG_EDITION = "msg_edition";
	
	public static final String MSG_FEATURE = "msg_feature";
	public static final String MSG_DOCUMENT = "msg_document";
	public static final String ERROR_MESSAGE = "errormessage";
	
	
	public static final String MSG_PROGRESS_VALUE = "msg_progress_value";
	public static final String MSG_PROGRESS_TEXT = "msg_progress_text";
	public static final String PAGER_ID = "pager_id";
	/**
	 * Same name as BaseScrapBookViewController.MSG_TYPE but a different value, so the two are not
	 * interchangeable.
	 */
	public static final String MSG_TYPE = "msg_type";
	
	/**
	 * Its value is "bundle", distinct from every other key here.
	 */
	public static final String BUNDLE = "bundle";
	
	
}
