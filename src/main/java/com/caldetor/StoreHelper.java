/*
 * Static lookups for the current publication's issues and documents, plus a builder for JavaScript
 * call strings.
 */
package com.caldetor;

import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;

public class StoreHelper {

	private final static String SFP = "('";
	private final static String JFP = "','";
	private final static String EFP = "')";
	
	/**
	 * Example: buildURL("cb","a","b") gives cb('a','b'); with one argument it gives cb(''), and
	 * with none it gives ('').
	 */
	public static String buildURL(String... strings){
		
		String url = "";
		if(strings.length > 0 )url = strings[0];
		url += SFP;
		if(strings.length > 1 )
			for(int i = 1; i < strings.length; i ++){
				url += strings[i];
				if (i != strings.length -1)
					url += JFP;
			}
		url += EFP;
		
		return url;
	}
	
	/**
	 * Searches only the library's current publication. A non-numeric issueID throws
	 * NumberFormatException, and no match returns null.
	 */
	public static GPEdition getIssue(String issueID){
		GPEdition retEd = null;
		
		GPPublication pub = BaseGPApplication.getLibrary().currentPub;
		// this gets issue from current pub only
		for (GPEdition e : pub.issueList)
			if (e.issueID == Integer.parseInt(issueID)) {
				retEd = e;
				break;
			}
        return retEd;
	}
	
	/**
	 * Returns "" when no name matches, whereas the zero-based page lookup below returns null on a
	 * miss.
	 */
	public static String getDocIDByDocName(String docName, GPEdition ed){
		for (GPDocument doc : ed.documentList){
			if (doc.docName.equalsIgnoreCase(docName)) return doc.docID;
		}
		return "";
	}
	
	public static String getDocIDByPageNumber(int pageNum, GPEdition ed){
		if (ed != null && ed.documentList != null && pageNum >= 0 && pageNum < ed.documentList.size())
			return ed.documentList.get(pageNum).docID;
		else
			return null;
	}
}
