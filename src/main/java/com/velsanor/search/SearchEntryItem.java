/*
 * Holds one search hit parsed from the search server's JSON and fetches its cover thumbnail.
 * parseJSONObject reads each field through the tryGet helpers, which fall back to "", 0 or false
 * when a key is missing or unreadable. It then resolves a "follow the issue" orientation using the
 * edition's orientation. getCover makes the requested box match the page's shape, posts the hit's
 * identifiers and that size as JSON, and decodes the reply as a bitmap, returning null on any
 * failure. It reads StoreSearch.Search_Server, which doSearch sets, so a search must run first.
 */
package com.velsanor.search;

import Helpers.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsanor.Build13Constants;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEntryItem {

  /**
   * The three orientationMode values: the server sends 0, 1 or 2 under the "isLandscape" key, and
   * 2 means follow the issue.
   */
  public static final int eIssueOrientation = 2;
  public static final int eLandscape = 1;
  public static final int ePortrait = 0;
  public static final String kSearchThumbnailAPI = "/GMSearchText/";
  public String issueName;
  public String text;
  public String keywords;
  public int orientationMode;
  public int segment;
  public int width;
  public String layer;
  public String issueID;
  public String title;
  public int height;
  public String search;
  public String description;
  public String pubID;
  public String ID;
  public String docID;
  public String companyID;
  public int x;
  public int y;
  public boolean inTitle;
  public boolean inDescription;
  public boolean inKeywords;
  public int numTexts;
  public int rank;
  /**
   * Always overwritten by parseJSONObject with the caller's flag.
   */
  public boolean calledFromStore = true;

  public Bitmap getCover(double width, double height) {

    // Portrait derives the width from the height, landscape derives the height from the width, and
    // mode 2 leaves both as given.
    if (orientationMode == ePortrait) {
      width = height * Build13Constants.PORTRAIT_SCALE_FACTOR;
    }
    else if (orientationMode == eLandscape) {
      height = width / Build13Constants.LANDSCAPE_SCALE_FACTOR;
    }
    Bitmap bitmap = null;
    // Search_Server is empty until doSearch has run, and then this is only the path.
    String connectToURL = (String.format("%s%s", StoreSearch.Search_Server, kSearchThumbnailAPI));
    Helper.oppLog(3, "Search Connection URL: %s", connectToURL);

    JSONObject sendData = new JSONObject();
    try {
      // Sizes are truncated when sent, so 150.7 goes out as 150.
      sendData.put("width", (int)width);
      sendData.put("height", (int)height);
      sendData.put("companyID", companyID);
      sendData.put("pubID", pubID);
      sendData.put("issueID", issueID);
      sendData.put("docID", docID);
      sendData.put("segment", segment);
      // Sends the resolved orientation, 0, 1 or 2, back under the key it was read from.
      sendData.put("isLandscape", orientationMode);
    } catch (JSONException e) {
      Helper.oppLog(3, "Failed to build send search send data", e.getMessage());
      return null;
    }

    DefaultHttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPostRequest = new HttpPost(connectToURL);
    try {
      StringEntity se = new StringEntity(sendData.toString());
      httpPostRequest.setEntity(se);
      httpPostRequest.setHeader("Accept", "application/json");
      httpPostRequest.setHeader("Content-type", "application/json");
      // A blocking network call; any failure is caught below and leaves bitmap null, and
      // decodeStream also gives null when the body is not an image.
      HttpResponse response = (HttpResponse) httpClient.execute(httpPostRequest);
      HttpEntity entity = response.getEntity();
      if (entity != null) {
        InputStream is = entity.getContent();
        try {
          // decode the response into a bitmap
          bitmap = BitmapFactory.decodeStream(is);
        } finally {
          is.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();

    } finally {
      // Each call creates its own client and shuts down its connections, whether or not the
      // request succeeded.
      httpClient.getConnectionManager().shutdown();
    }
    return bitmap;
  }

  /**
   * A missing key gives "" and a log line; Android's getString also accepts numbers, so 42 is read
   * as "42".
   */
  public static String tryGetString(JSONObject newObj, String param) {
    String ret = "";
    try {
      ret = newObj.getString(param);
      Helper.oppLog(3, "parameter found" + param, "" + ret);
    } catch (Exception e) {
      Helper.oppLog(3, "unable to get parameter from search json", param);
    }
    return ret;
  }

  /**
   * A missing key gives 0, which looks the same as a real 0; a missing "isLandscape" therefore
   * reads as portrait.
   */
  public static int tryGetInteger(JSONObject newobj, String param) {
    int ret = 0;
    try {
      ret = newobj.getInt(param);
      Helper.oppLog(3, "parameter found" + param, "" + ret);
    } catch (Exception e) {
      Helper.oppLog(3, "unable to get parameter from search json", param);
    }
    return ret;
  }

  public static boolean tryGetBoolean(JSONObject newobj, String param) {
    boolean ret = false;
    try {
      ret = newobj.getBoolean(param);
      Helper.oppLog(3, "parameter found" + param, "" + ret);
    } catch (Exception e) {
      Helper.oppLog(3, "unable to get parameter from search json", param);
    }
    return ret;
  }

  /**
   * Never returns null; a failure partway leaves the remaining fields at their defaults.
   */
  public static SearchEntryItem parseJSONObject(JSONObject newobj,  final int editionOrientation, boolean calledFromStore) {
    final SearchEntryItem res = new SearchEntryItem();
    res.calledFromStore = calledFromStore;
    try {
      res.issueName = tryGetString(newobj, "issueName");
      res.text = tryGetString(newobj, "text");
      res.keywords = tryGetString(newobj, "keywords");
      res.orientationMode = tryGetInteger(newobj, "isLandscape");
      res.segment = tryGetInteger(newobj, "segment");
      res.width = tryGetInteger(newobj, "width");
      res.layer = tryGetString(newobj, "layer");
      res.issueID = tryGetString(newobj, "issueID");
      res.title = tryGetString(newobj, "title");
      res.height = tryGetInteger(newobj, "height");
      res.search = tryGetString(newobj, "search");
      res.description = tryGetString(newobj, "description");
      res.pubID = tryGetString(newobj, "pubID");
      res.ID = tryGetString(newobj, "ID");
      res.docID = tryGetString(newobj, "docID");
      res.companyID = tryGetString(newobj, "companyID");
      res.x = tryGetInteger(newobj, "x");
      res.y = tryGetInteger(newobj, "y");
      res.inTitle = tryGetBoolean(newobj, "inTitle");
      res.inDescription = tryGetBoolean(newobj, "inDescription");
      res.inKeywords = tryGetBoolean(newobj, "inKeywords");
      res.numTexts = tryGetInteger(newobj, "numTexts");
      res.rank = tryGetInteger(newobj, "rank");

      // Resolve the issue orientation from the edition's orientation setting
      if (res.orientationMode == eIssueOrientation) {
        switch (editionOrientation) {
          case 1:
            res.orientationMode = ePortrait;
            break;
          case 2:
            res.orientationMode = eLandscape ;
            break;
          case -1:
            res.orientationMode = eIssueOrientation ;
            break;
          default:
            res.orientationMode = ePortrait ;
            break ;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

}
