/*
 * Product action built from either a JSON metadata string or a legacy "~" separated string; the
 * JSON form wins whenever it is non-empty.
 */
package com.sellanix.actions;

import JSON.JSONUtils;

import org.json.JSONObject;

public class productAction extends GPTabletAction {

    /**
     * constant to serialise the object.
     */
    private static final long serialVersionUID = 1L;
    public static String TAG = "com.sellanix.actions.productAction";

    public int parentID;
    public String metadata;
    public String jMetadata;
    public String productName;
    public int productID;

    public productAction() {
        super();
    }

    /**
     * Both arguments must be non-null. The legacy form is parentID~productID~productName, read by
     * position, so "12~345~Shoes" gives parentID 12, productID 345 and the name Shoes. Missing
     * fields keep -1, -1 and the empty name.
     */
    public productAction(String theData, String jMdata) {
        metadata = theData;
        jMetadata = jMdata;

        parentID = -1;
        productName = "";
        productID = -1;

        if(jMdata.length() > 0) {
            JSONObject jsonObj = JSONUtils.getJSONObject(jMetadata);

            if (jsonObj != null) {
                productName = JSONUtils.getJSONString(jsonObj, "productName");
                productID = JSONUtils.getJSONInteger(jsonObj, "productID");
            }
        }
        else if (theData.length() > 0){
            String[] chunks = theData.split("~");

            if (chunks.length > 0) {
                parentID = Integer.parseInt(chunks[0]);
            }
            if (chunks.length > 1) {
                productID = Integer.parseInt(chunks[1]);
            }
            if (chunks.length > 2) {
                productName  = chunks[2];
            }
        }
    }
}
