package JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json wrappers that give null (or a default) instead of throwing.
 */
public class JSONUtils {

	/**
	 * The parsed object, or null when json is null or not a JSON object.
	 */
	public static JSONObject getJSONObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The value as text (numbers are converted), or null when absent.
	 */
	public static String getJSONString(JSONObject o, String key) {
		if (o == null || key == null || !o.has(key) || o.isNull(key)) {
			return null;
		}
		try {
			return o.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The value as an int (numeric text is converted), or -1 when absent or not a number.
	 */
	public static int getJSONInteger(JSONObject o, String key) {
		if (o == null || key == null) {
			return -1;
		}
		return o.optInt(key, -1);
	}

	/**
	 * The value as a double (numeric text is converted), or 0 when absent or not a number.
	 */
	public static double getJSONDouble(JSONObject o, String key) {
		if (o == null || key == null) {
			return 0;
		}
		return o.optDouble(key, 0);
	}

	/**
	 * The value as a boolean (the text "true"/"false" is converted), or false when absent.
	 */
	public static boolean getJSONBoolean(JSONObject o, String key) {
		if (o == null || key == null) {
			return false;
		}
		return o.optBoolean(key, false);
	}

	/**
	 * The array, or null when absent or not an array.
	 */
	public static JSONArray getJSONArray(JSONObject o, String key) {
		if (o == null || key == null) {
			return null;
		}
		return o.optJSONArray(key);
	}

	public static void putJSONString(JSONObject o, String value, String key) {
		put(o, key, value);
	}

	public static void putJSONInteger(JSONObject o, int value, String key) {
		put(o, key, value);
	}

	public static void putJSONArray(JSONObject o, JSONArray value, String key) {
		put(o, key, value);
	}

	private static void put(JSONObject o, String key, Object value) {
		if (o == null || key == null) {
			return;
		}
		try {
			o.put(key, value);
		} catch (JSONException e) {
			Helpers.Helper.oppLog(6, "JSONUtils", e.getMessage());
		}
	}
}
