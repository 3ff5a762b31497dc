/*
 * String pieces for building local page URLs and folder names, plus four distinct int codes for
 * which navigation controls show.
 */
package com.caldetor;

public class Constants {

	public final static String FILE_ROOT = "file:///";
	public final static String UNZIPPED_FOLDER_STR = "unzipped";
	public final static String DEFAULT_PAGE_NAME = "page.html";
	public final static String PAGE_STR = "page";
	
	public static int SHOW_NEXT_ONLY = 1;
	public static int SHOW_PREV_ONLY = 2;
	public static int SHOW_BOTH = 3;
	public static int SHOW_NONE = 4;
	
}
