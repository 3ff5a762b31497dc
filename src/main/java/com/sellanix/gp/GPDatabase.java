package com.sellanix.gp;

/**
 * Reads values out of the tag text the server sends: the value of a tag is the text between the
 * first "<tag>" and the first "</tag>" after it, taken as it stands (no entity decoding). Parent
 * values must therefore come before any child element that reuses the same tag name.
 */
public class GPDatabase
{
	public static String TAG = "com.sellanix.gp.GPDatabase";

	public GPDatabase()
	{
	}

	/**
	 * The text of the first tag element, or "" when the tag is absent or not closed.
	 */
	public static String extractStringParamFromString(String tag, String source)
	{
		if (tag == null || source == null)
			return "";

		String startTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";

		int start = source.indexOf(startTag);
		if (start == -1)
			return "";

		start += startTag.length();
		int end = source.indexOf(endTag, start);
		if (end == -1)
			return "";

		return source.substring(start, end);
	}

	/**
	 * The value of the first tag element as an int, or -1 when the tag is absent, empty or not a
	 * whole number.
	 */
	public static int extractIntParamFromString(String tag, String source)
	{
		String value = extractStringParamFromString(tag, source).trim();
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
