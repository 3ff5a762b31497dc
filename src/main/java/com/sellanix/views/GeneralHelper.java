package com.sellanix.views;

/**
 * Text helpers for what the app shows to the user.
 */
public class GeneralHelper {

	/**
	 * An issue or document name as it is shown: XML/HTML character references from the server's
	 * data decoded ("Tom &amp; Jerry" gives "Tom & Jerry"), surrounding blanks removed; "" for null.
	 */
	public static String cleanName(String name) {
		if (name == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(name.length());
		int i = 0;
		while (i < name.length()) {
			char c = name.charAt(i);
			int end = (c == '&') ? name.indexOf(';', i) : -1;
			if (end > i + 1 && end - i <= 10) {
				String ref = decodeReference(name.substring(i + 1, end));
				if (ref != null) {
					sb.append(ref);
					i = end + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString().trim();
	}

	private static String decodeReference(String ref) {
		if (ref.equals("amp")) return "&";
		if (ref.equals("lt")) return "<";
		if (ref.equals("gt")) return ">";
		if (ref.equals("quot")) return "\"";
		if (ref.equals("apos")) return "'";
		if (ref.equals("nbsp")) return " ";
		if (ref.startsWith("#")) {
			try {
				int code = (ref.length() > 1 && (ref.charAt(1) == 'x' || ref.charAt(1) == 'X'))
						? Integer.parseInt(ref.substring(2), 16)
						: Integer.parseInt(ref.substring(1));
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}
}
