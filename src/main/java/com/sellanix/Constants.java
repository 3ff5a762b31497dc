package com.sellanix;

/**
 * Objective-C style truth values the shared code reads (com.caldetor.Constants is another class).
 */
public class Constants {

	public static final boolean YES = true;
	public static final boolean NO = false;
}
