package com.plist;

import java.util.HashMap;
import java.util.Map;

/**
 * A property list of text keys and values (the ecommerce basket, webCache and globalWebCache).
 * PListHelper reads and writes it as an XML property list of a single dict.
 */
public class PList {

	public Map<String, String> webDict = new HashMap<String, String>();

	public PList() {
	}
}
