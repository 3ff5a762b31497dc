package com.sellanix.gp;

import Helpers.Helper;
import Helpers.MessageHelper;

import android.util.Log;

import com.sellanix.BaseGPApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPPublication
 * Objects used to store information about a GoPublish Publication
 *
 */
public class GPPublication implements Serializable  {
	
	/**
	 * Stored streams carry this number, so changing it makes every previously saved publication
	 * fail to deserialize.
	 */
	static final long serialVersionUID=4;
	public static String TAG = "com.sellanix.gp.GPPublication";
	
	/*
	 * Object version. It is written first so that the reader knows which set
	 * of variables follows, for compatibility with older files.
	 */
	private int serializationVersion;
	
	public String _legacy_picturesFolder;
	
	/**
	 * GPAttachment List of this publication. 
	 */
	public ArrayList<GPAttachment> attachmentsList = new ArrayList<GPAttachment>();
	/**
	 * Publication Name
	 * */
	public String name;
	/**
	 * Whether search is enabled for this publication
	 * */
	public boolean searcheable=false;
	/**
	 * Publication ID
	 * */
	public int pubID;
	/**
	 * List of issues within this publication
	 * */
	public ArrayList<GPEdition> issueList;
	/**
     * Whether video is streamed
     * */
    public Boolean streamVideo;
    
	public ArrayList<GPEdition> getIssueList() {
		return issueList;
	}
	/**
	 * @param issueList
	 */
	public void setIssueList(ArrayList<GPEdition> issueList) {
		this.issueList = issueList;
	}
	
	
	/**
	 * @param ed GPEdition to be removed
	 */
	public boolean removeIssue(GPEdition ed) {
		boolean statusOK=false;
		if (issueList!=null){
			statusOK= issueList.remove(ed);
		}
		 
		return statusOK;
	}
	/**
	 * @return the streamVideo
	 */
	public Boolean getStreamVideo() {
		return streamVideo;
	}
	/**
	 * @param streamVideo the streamVideo to set
	 */
	public void setStreamVideo(Boolean streamVideo) {
		this.streamVideo = streamVideo;
	}
	
    /**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the pubID
	 */
	public int getPubID() {
		return pubID;
	}
	/**
	 * @param pubID the pubID to set
	 */
	public void setPubID(int pubID) {
		this.pubID = pubID;
	}
	
	
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Always writes version 4, so every guarded block below except the last runs. New fields
		// go at the end under a new version check, so older streams stay readable.
		serializationVersion = 4;
		// Values go out as boxed objects, so readObject must cast to Integer/Boolean. The order
		// here must match readObject exactly.
		oos.writeObject(serializationVersion);
		oos.writeObject(pubID);
		oos.writeObject(name);
		oos.writeObject(streamVideo);
		oos.writeObject(issueList);
		if (serializationVersion>1){
			oos.writeObject(_legacy_picturesFolder);          

		}
		
		if (serializationVersion>2){
			oos.writeObject(attachmentsList);          

		}
		if (serializationVersion>3){
			 oos.writeObject(searcheable);          
		}
		if (serializationVersion>4){
		}
		
	}
	
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
        // Field initializers do not run during deserialization, so for a version 2 or lower stream
        // attachmentsList stays null, and below version 4 searcheable stays false.
        serializationVersion=(Integer)ois.readObject();
        pubID=(Integer)ois.readObject();
        name=(String)ois.readObject();
        streamVideo=(Boolean)ois.readObject();
		issueList=(ArrayList<GPEdition>)ois.readObject();
        if (serializationVersion>1){
			_legacy_picturesFolder=(String)ois.readObject();
		}
        if (serializationVersion>2){
			attachmentsList=(ArrayList<GPAttachment>)ois.readObject();
		}
        if (serializationVersion>3){
			 // Unboxing is safe because writeObject always writes a non-null boxed primitive here.
			 searcheable=(boolean)((Boolean)ois.readObject());
		}
        if (serializationVersion>4){
		}
	}
	
   
	/**
	 * Will call server and get a list of all publications.  Since every publication will return a few issues.  
	 * This function will get all ISSUE information about all the publications. 
	 * @param pubID publication ID passed to the list request
	 * @return	ArrayList<GPPublication> with each Edition in each Publication, or null on error.  
	 */
	public static ArrayList<GPPublication> fetchPublicationList(int pubID){
		// Each publication's XML ends with this token. Text after the last occurrence is ignored.
		String rangeToken = "</pub>";
		String pubStr = null;
		ArrayList<GPPublication> returnArray = new ArrayList<GPPublication>();
		
		String listFullStr;
		String urlCmd = BaseGPApplication.urlFormatter.formatListPubIssuesURL(pubID,-1,null,true, -1,-1);
		if (urlCmd == null) {
			// Returns null on a failed URL build, no response, or an error prefix. Returns an
			// empty list when the response has no "</pub>" at all.
			returnArray = null;
		}else {
			
			listFullStr =  BaseGPApplication.urlFormatter.ExecuteFunction(urlCmd);
		
			if (listFullStr == null) {
				Helper.oppLog(Log.DEBUG, "Response notification to GPPublication ", " response null");
				returnArray = null;
			} else if (BaseGPApplication.urlFormatter.hasPrefix(listFullStr, "^-1^")) {
				Helper.oppLog(Log.DEBUG, "Response notification to GPPublication ", listFullStr);
				returnArray = null;
			} else if (BaseGPApplication.urlFormatter.hasPrefix(listFullStr, "^-2^")) {
				int len = listFullStr.length();
				// Strips the 4-character "^-2^" prefix and two trailing characters, e.g. "^-2^Too
				// many^^" (14 chars) gives substring(4,12) = "Too many".
				String errMsg = listFullStr.substring(4,len-2);
				
				MessageHelper.sendMaxUsersExceededMessage(errMsg);
				returnArray = null;
			} else {
				int endIndex;
				do {
					endIndex = listFullStr.indexOf(rangeToken);
					if (endIndex ==-1){
						break;
					}
					pubStr = listFullStr.substring(0, endIndex);
					
					GPPublication pub = new GPPublication();
					
					pub.name=GPDatabase.extractStringParamFromString("name", pubStr);
					pub.pubID=GPDatabase.extractIntParamFromString("id", pubStr);
					
	                String settings = GPDatabase.extractStringParamFromString("settings", pubStr);
					
					if (settings!=null && settings.length()!=0){
						JSONObject json;
						try {
							json = new JSONObject(settings);
						
							 if(json!=null){
								   // Throws JSONException when the key is missing or not boolean.
								   // It is caught below, leaving searcheable false.
								   boolean bool = json.getBoolean("searchEnabled");
								   pub.searcheable=bool;
							      }
							 
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					// Fetched publications always stream video.
					pub.streamVideo= true;
					
					// Issue XML is taken from the first "<issue>" to the end of this publication's
					// chunk.
					int issueIndex= pubStr.indexOf("<issue>");
					if (issueIndex !=-1){
						
						String issueStr = pubStr.substring(issueIndex);
						pub.issueList= GPEdition.getIssueListFromXML(issueStr, pub);
					}
					
					// The list holds this same object, so attachments assigned below still appear
					// in the result.
					returnArray.add(pub);
					
					String startToken = "<attachments>";
					String endToken = "</attachments>";
					
					int startIndex = pubStr.indexOf(startToken);
					int attachmentsEndIndex = pubStr.indexOf(endToken);
					
					if(startIndex != -1 && attachmentsEndIndex != -1){
						// Only the text strictly between the two tags is parsed.
						String attachmentStr = pubStr.substring(startIndex+startToken.length(),attachmentsEndIndex);
						pub.attachmentsList = GPAttachment.getAttachmentsListFromXML(attachmentStr);
					}
					
					// Drops this chunk plus its "</pub>". The loop ends when nothing remains or no
					// further token is found.
					listFullStr = listFullStr.substring(rangeToken.length()+endIndex);
					
				} while (listFullStr.length() > 0);
				
			}
		
		}

		return returnArray;
	}

}
