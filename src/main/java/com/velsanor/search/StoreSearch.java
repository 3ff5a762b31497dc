/*
 * Sends a text search to the server and turns the JSON array in the reply into SearchEntryItem
 * objects. doSearch picks the server base URL and stores it in the static Search_Server, which
 * SearchEntryItem.getCover also reads. It then builds a request body with the publication and an
 * optional issue, posts it through SendHttpPost, and parses each array element with
 * parseJSONObject. SendHttpPost reads the whole body as text and returns null when there is no
 * body or anything fails. doSearch turns that null into an empty list.
 */
package com.velsanor.search;

import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSearch {

    public static String TAG = "StoreSearch";

    public static final String kSearchThumbnailAPI = "/GMSearchText/GetThumbnail";
    public static final String kSearchAPI = "/GMSearchText/search";

    /**
     * Set on each doSearch call; before the first one it is empty.
     */
    public static String Search_Server = "";

    /**
     * Blocking; Android forbids network access on the main thread, so callers run this from a
     * background task.
     */
    public static JSONArray SendHttpPost(String URL, JSONObject jsonObjSend) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpPostRequest = new HttpPost(URL);
            StringEntity se;
            se = new StringEntity(jsonObjSend.toString());
            httpPostRequest.setEntity(se);
            httpPostRequest.setHeader("Accept", "application/json");
            httpPostRequest.setHeader("Content-type", "application/json");
            long t = System.currentTimeMillis();
            HttpResponse response = httpclient.execute(httpPostRequest);
            Log.i(TAG, "HTTPResponse received in [" + (System.currentTimeMillis() - t) + "ms]");

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // A Simple JSON Response Read
                InputStream instream = entity.getContent();
                response.getFirstHeader("Content-Encoding");
                // convert content stream to a String
                String resultString = convertStreamToString(instream);
                instream.close();
                // Transform the String into a JSONArray
                JSONArray jsonResult = new JSONArray(resultString);
                return jsonResult;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        // Reached when the response has no body.
        return null;
    }

    /**
     * An editionID of -1 marks a search from the store: every hit is flagged calledFromStore and
     * issue -1 is sent.
     */
    public static ArrayList<SearchEntryItem> doSearch(String searchWord, final int editionID, final int editionSupportsOrientation) {

      boolean CalledFromStore = false ;

      if (editionID == -1) {
        CalledFromStore = true ;
      }

      // cyvaRenURLBase is preferred. Only null falls back to serverURLBase, not an empty string.
      Search_Server = BaseGPApplication.cyvaRenURLBase ;
      if (Search_Server == null) {
        Search_Server = BaseGPApplication.serverURLBase;
      }
      String connectToURL = (String.format("%s%s", Search_Server, kSearchAPI));
      Helper.oppLog(3, "Search Connection URL: %s", connectToURL);

      ArrayList<SearchEntryItem> resultsList = new ArrayList<SearchEntryItem>() ;

      int issueID = -1 ;
      // Only positive IDs pass through: 57 sends 57, while 0 sends -1 but is not flagged as a
      // store search.
      if (editionID != -1 && editionID > 0) {
        issueID = editionID ;
      }

      JSONObject sendData = new JSONObject();
      try {
        sendData.put("search", searchWord);
        sendData.put("pubID", BaseGPApplication.pubID);
        sendData.put("companyID", 1);
        sendData.put("issueID", issueID);
        sendData.put("htmlText", true);
        sendData.put("textClipSize", 100);
        sendData.put("isPrivileged", true);
      } catch (JSONException e) {
          Helper.oppLog(3, "Failed to build send search send data", e.getMessage());
          // null is returned only when the body cannot be built; otherwise the result is a list,
          // which may be empty.
          return null;
      }

      JSONArray resultsArray = SendHttpPost(connectToURL, sendData);
      // A null or empty reply leaves the list empty.
      if (resultsArray != null && resultsArray.length() > 0) {

        for (int i=0 ; i<resultsArray.length(); i++) {
          try {
            JSONObject newobj = resultsArray.getJSONObject(i) ;
            final SearchEntryItem newResult = SearchEntryItem.parseJSONObject(newobj, editionSupportsOrientation, CalledFromStore) ;

            // parseJSONObject never returns null, so each element that is a JSON object is added;
            // other elements throw and are skipped.
            if (newResult != null) {
              resultsList.add(newResult) ;
            }
          } catch (JSONException e) {
            e.printStackTrace() ;
          }
        }

      }

      return resultsList ;
    }

    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a reply of "[", "{...}", "]" on three lines is
                // joined as "[{...}]", which JSON parsing accepts.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here even when reading fails.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
