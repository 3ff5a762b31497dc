/*
 * Represents a shop product and the basket operations around it. getProductListFromRecordset
 * builds products from one record set and then attaches thumbnail and image names from a second
 * set, matching on productID. The basket is the "itemList" array inside a JSON string stored under
 * "customerData" in the issue folder's "ecommerce" property list. addProductToBasket sets an
 * item's quantity there and saves the list back, while getProductCountFromBasket only reads it.
 * Product images sit under the issue folder's "products" directory. getProductImagePath returns or
 * downloads them only after a canonical-path check that the name stays inside that directory.
 */
package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import JSON.JSONUtils;

import android.os.Bundle;
import android.util.Log;

import com.sellanix.database_access.IBaseURLFormatter;
import com.plist.PList;
import com.plist.PListHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPProduct implements Serializable
{
	static final long serialVersionUID = 1L;
	private static final int SERIALIZATION_VERSION = 1;
	private int serializationVersion;
	
	/**
	 * Writes the version and then twelve fields in a fixed order, with the booleans and ints
	 * boxed; the version check at the end never runs while the constant is 1.
	 */
	private void writeObject(java.io.ObjectOutputStream oos) throws IOException
	{
		// set serialization version and write it
		serializationVersion = SERIALIZATION_VERSION;
		oos.writeObject(serializationVersion);
		
		// write the rest of the fields
		oos.writeObject(this.productID);			// 1
		oos.writeObject(this.productPictureLibraryID);	// 2
		oos.writeObject(this.price);				// 3
		oos.writeObject(this.needsQuantity);		// 4
		oos.writeObject(this.salesTaxPercentage);	// 5
		oos.writeObject(this.sku);					// 6
		oos.writeObject(this.requiresShipping);		// 7
		oos.writeObject(this.active);				// 8
		oos.writeObject(this.description);			// 9
		oos.writeObject(this.thumbnailFile);		// 10
		oos.writeObject(this.name);					// 11
		oos.writeObject(this.imageFileList);		// 12


		if(serializationVersion > 1)
		{
		}

	}	
	
	/**
	 * Mirrors writeObject field for field, including the unchecked cast of the image name list.
	 * Any change to the field order must be made in both methods.
	 */
	@SuppressWarnings("unchecked")
	private void readObject(java.io.ObjectInputStream ois) throws IOException,
			ClassNotFoundException 
	{
		// read version
		this.serializationVersion = (Integer) ois.readObject();
		
		// read the fields of the version
		this.productID = (Integer) ois.readObject();
		this.productPictureLibraryID = (Integer) ois.readObject();			// 2
		this.price = (String) ois.readObject();								// 3
		this.needsQuantity = (Boolean) ois.readObject();		// 4
		this.salesTaxPercentage = (String) ois.readObject();				// 5
		this.sku = (String) ois.readObject();								// 6
		this.requiresShipping = (Boolean) ois.readObject();			// 7
		this.active = (Integer) ois.readObject();				// 8
		this.description = (String) ois.readObject();										// 9
		this.thumbnailFile = (String) ois.readObject();										// 10
		this.name = (String) ois.readObject();												// 11
		this.imageFileList = (ArrayList<String>) ois.readObject();										// 12
		
		if(this.serializationVersion > 1)
		{
		}
	}	
	
	
	public static String TAG = "com.sellanix.gp.GPProduct";

	public int productID;
	public int productPictureLibraryID;
	public String price;
	public boolean needsQuantity;
	public String salesTaxPercentage;
	public String sku;
	public boolean requiresShipping;
	public int active;
	public String name;
	public String description;
	public String thumbnailFile;
	public ArrayList<String> imageFileList;
	
	
	/**
	 * Copies the scalar fields under the BUNDLE_ keys and adds the thumbnail's full local path as
	 * issueFolder/products/thumbnailFile; imageFileList is not included.
	 */
	public Bundle toBundle(GPEdition issue)
	{
		Bundle b = new Bundle();

		b.putInt(BUNDLE_PRODUCTID, this.productID);
		b.putInt(BUNDLE_LIBID, this.productPictureLibraryID);
		b.putString(BUNDLE_PRICE, this.price);
		b.putBoolean(BUNDLE_QTY, this.needsQuantity);
		b.putString(BUNDLE_SALESTAX, this.salesTaxPercentage);
		b.putString(BUNDLE_SKU, this.sku);
		b.putBoolean(BUNDLE_REQ_SHIP, this.requiresShipping);
		b.putInt(BUNDLE_ACTIVE, this.active);
		b.putString(BUNDLE_NAME, this.name);
		b.putString(BUNDLE_DESC, this.description);
		b.putString(BUNDLE_THUMB, this.thumbnailFile);

		String issuefolder = issue._getIssueFolder()+"/products/"+this.thumbnailFile;
		b.putString(BUNDLE_IMAGEPATH, issuefolder);

		return b;
	}
	
	/**
	 * Keys shared by toBundle and whatever reads the bundle, so a renamed value breaks the
	 * matching reader.
	 */
	public static final String 
		BUNDLE_PRODUCT = "product",
		BUNDLE_PRODUCTID = "productID",
		BUNDLE_LIBID = "productPictureLibraryID",
		BUNDLE_PRICE = "price",
		BUNDLE_QTY = "needsQuantity",
		BUNDLE_SALESTAX = "salesTaxPercentage",
		BUNDLE_SKU = "sku",
		BUNDLE_REQ_SHIP = "requiresShipping",
		BUNDLE_ACTIVE = "active",
		BUNDLE_NAME = "name",
		BUNDLE_DESC = "description",
		BUNDLE_THUMB = "thumbnailFile",
		BUNDLE_ISSUE = "issue",
		BUNDLE_IMAGEPATH = "imagepath";

	/**
	 * Field numbers come from the record layout: 1 is the ID, 3 to 9 are library ID, price,
	 * quantity flag, tax, sku, shipping flag and active, and 12 and 13 are name and description.
	 * Fields 2, 10 and 11 are not read.
	 */
	static public ArrayList<GPProduct> getProductListFromRecordset(String source, String imageSource)
	{
		ArrayList<GPProduct> array = new ArrayList<GPProduct>();

		// load products
		GPRecordSet rSet = new GPRecordSet();
		rSet.Init(source, GPRecordSet.kGPRecordOldStyle);
		while(rSet.getNextRecord())
		{
			GPProduct product = new GPProduct();
			product.productID = rSet.getNthFieldAsInt(1);
			product.productPictureLibraryID = rSet.getNthFieldAsInt(3);
			product.price = rSet.getNthField(4);
			product.needsQuantity = rSet.getNthFieldAsBOOL(5);
			product.salesTaxPercentage = rSet.getNthField(6);
			product.sku = rSet.getNthField(7);
			product.requiresShipping = rSet.getNthFieldAsBOOL(8);
			product.active = rSet.getNthFieldAsInt(9);
			product.name = rSet.getNthField(12);
			product.description = rSet.getNthField(13);
			
			array.add(product);
		}
		
		// load the product images
		GPRecordSet rSet2 = new GPRecordSet();
		rSet2.Init(imageSource, GPRecordSet.kGPRecordOldStyle);
		while(rSet2.getNextRecord())
		{
			// Image records link to a product through field 3. Each record is matched by a linear
			// scan over all products, and only the first product with that ID is updated; a later
			// record for the same product overwrites the earlier one.
			int inventoryObjectID = rSet2.getNthFieldAsInt(3);
			
			// find associated product and update thumbnail and image list
			for (GPProduct product : array)
			{
				if (inventoryObjectID == product.productID)
				{
					// get the thumbnail file name
					product.thumbnailFile = rSet2.getNthField(4);
					
					// image file names are delimited by '?'
					String images = rSet2.getNthField(5);
					
					// if we have valid images, then get the indivdiual ones and store them in ArrayList
					if((images != null) && (images.length() > 0))
					{
						ArrayList<String> imageFiles = new ArrayList<String>();
						
						String[] files;
						// Without a '?' the whole value is one name unless it is a single space,
						// which gives an empty list. With separators, empty pieces are dropped, so
						// "?a.jpg?b.jpg?" gives [a.jpg, b.jpg]. A null or empty value leaves
						// imageFileList as it was.
						if (images.indexOf("?") == -1)
						{
							if (!images.equalsIgnoreCase(" "))
								imageFiles.add(images);
						}
						else
						{
							files = images.split("\\?");
							
							for (String walkFile : files)
								if(walkFile.length() > 0)
									imageFiles.add(walkFile);
						}
						product.imageFileList = imageFiles;
					}
					
					break;
				}
			}
		}
		
		return array;
	}
	
	
	/**
	 * Works only when the ecommerce file exists and is not empty, and only when it holds a
	 * parsable "customerData" JSON object; in any other case nothing is saved.
	 */
	static public void addProductToBasket(GPProduct product, GPEdition issue, int amount)
	{
		if (product == null)
			return;

		// if the ecommerce dictionary does NOT exist, then return
		String dictionaryPath = issue._getIssueFolder()+"/ecommerce";
		if(FileUtilities.fileExistsAndIsNotZeroBytes(dictionaryPath, true))
		{
			boolean updated = false;
			PList dictionary = PListHelper.loadAPList(issue._getIssueFolder(), "ecommerce");
			if(dictionary == null)
				dictionary = new PList();
			
			// Note: The customerData entry is JSON whereas other entries are PLIST
			String customerData = dictionary.webDict.get("customerData");
			String basketID = dictionary.webDict.get("basketID");
			
			if(customerData != null)
			{
				JSONObject updateObject = JSONUtils.getJSONObject(customerData);
				
				if(updateObject != null)
				{
					JSONArray itemList = JSONUtils.getJSONArray(updateObject, "itemList");
					if(itemList == null)
					{
						itemList = new JSONArray();
						JSONUtils.putJSONArray(updateObject, itemList, "itemList");
					}
					
					boolean foundIt = false;
					// A matching inventoryItemID has its quantity replaced by amount, not
					// increased. An item with quantity 1 called with amount 3 ends at 3. A
					// JSONException on one item skips just that item.
					for(int i = 0; i < itemList.length(); i++)
					{
						try
						{
							JSONObject basketItemDictionary = itemList.getJSONObject(i);
							
							String prodIDStr = JSONUtils.getJSONString(basketItemDictionary, "inventoryItemID");
							if(prodIDStr != null)
								if(Integer.parseInt(prodIDStr) == product.productID)
								{
									JSONUtils.putJSONInteger(basketItemDictionary, amount, "quantity");
									foundIt = true;
									break;
								}
							
						}
						catch(JSONException e)
						{};
					}
					
					// A new item gets ID "-1", the stored basketID, an empty creation string, and
					// the product's price and tax rate as strings.
					if(!foundIt)
					{
						JSONObject newItem = new JSONObject();
						JSONUtils.putJSONString(newItem, "-1", "ID");
						JSONUtils.putJSONString(newItem, basketID, "basketID");
						JSONUtils.putJSONString(newItem, "", "created");
						JSONUtils.putJSONInteger(newItem, amount, "quantity");
						JSONUtils.putJSONString(newItem, product.price, "price");
						JSONUtils.putJSONString(newItem, product.salesTaxPercentage, "taxRate");
						JSONUtils.putJSONInteger(newItem, product.productID, "inventoryItemID");
						
						itemList.put(newItem);
					}
					
					// since we made these changes, need to update the JSON for storage
					String updatedString = updateObject.toString();
					dictionary.webDict.put("customerData", updatedString);
					updated = true;
				}
			}
			
			// if we updated the dictionary, then save it.
			if(updated)
			{
				String fn = issue._getIssueFolder();
				
				if (!PListHelper.savePList(fn, "ecommerce", dictionary))
				{
					Helper.oppLog(Log.DEBUG, "GPProduct", "Failed to update ecommerce dictionary");
				}
			}
		}
	}
	
	/**
	 * Returns the quantity of the first item whose inventoryItemID parses to this productID.
	 * Negative quantities come back as 0, and a missing file, missing entry, missing list or
	 * absent product also gives 0.
	 */
	public static int getProductCountFromBasket(GPProduct product, GPEdition issue)
	{
		int ret = 0;

		// if the ecommerce dictionary does NOT exist, then return
		String dictionaryPath = issue._getIssueFolder()+"/ecommerce";
		if(FileUtilities.fileExistsAndIsNotZeroBytes(dictionaryPath, true))
		{
			PList dictionary = PListHelper.loadAPList(issue._getIssueFolder(), "ecommerce");
			if(dictionary == null)
				dictionary = new PList();
			
			// Note: The customerData entry is JSON whereas other entries are PLIST
			String customerData = dictionary.webDict.get("customerData");
			
			if(customerData != null)
			{
				JSONObject updateObject = JSONUtils.getJSONObject(customerData);
				
				if(updateObject != null)
				{
					JSONArray items = JSONUtils.getJSONArray(updateObject, "itemList");
					
					if (items != null)
					{
						for(int i = 0; i < items.length(); i++)
						{
							try
							{
								JSONObject basketItem = items.getJSONObject(i);
								
								String inventoryID = JSONUtils.getJSONString(basketItem, "inventoryItemID");
								if(inventoryID != null)
									if(Integer.parseInt(inventoryID) == product.productID)
									{
										ret = JSONUtils.getJSONInteger(basketItem, "quantity");
										if(ret < 0)
											ret = 0;
										break;
									}								
							}
							catch(JSONException e)
							{};
						}						
					}					
				}
			}				
		}
		
		return ret;	
	}

	/**
	 * The name is checked against the products folder before any use. An existing non-empty local
	 * file is returned only when returnImage is set. Otherwise, when downloadMissing is set, the
	 * file is fetched and re-checked on disk. Every other outcome returns null.
	 */
	public String getProductImagePath(IBaseURLFormatter formatter, GPEdition issue, boolean returnImage, boolean downloadMissing,  String imageFilename)
	{
		String imagePath = null;
		if (!isInsideFolder(issue._getIssueFolder()+"/products", imageFilename))
		{
			Helper.oppLog(Log.ERROR, TAG, "Invalid product image filename " + imageFilename);
			return null;
		}
		String localPath = issue._getIssueFolder()+"/products/"+imageFilename;
		
		if (FileUtilities.fileExistsAndIsNotZeroBytes(localPath, true))
		{
			if(returnImage)
				imagePath = localPath;
		}
		else
		{
			if(downloadMissing)
			{
				// The name is URL-encoded only for the request URL; the file is saved under the
				// raw name, so localPath still matches.
				String escapedFilename;
				try {
					escapedFilename = URLEncoder.encode(imageFilename, "UTF-8");
				}
				catch(Exception ex) {
					Helper.oppLog(Log.DEBUG, TAG, ex.toString());
					return null;
				}
				
				// formulate the url
				String url = formatter.formatProductContentURL(issue.pubID, issue.issueID, this.productID, escapedFilename);
				
				Helper.oppLog(Log.DEBUG,"Downloading Product Image", escapedFilename);
				String productsFolder = issue._getIssueFolder()+"/products";
				String route = "DownloadProductImage";
				boolean success = FileUtilities.streamFileFromCloudToStorage(url, productsFolder, imageFilename, route, null, false);
				if(!success)
				{
					Helper.oppLog(Log.DEBUG, TAG, "Download Product Image Failed"+imageFilename);
				}
				else if(returnImage && FileUtilities.fileExistsAndIsNotZeroBytes(localPath, true))
				{
					imagePath = localPath;
				}
			}
		}									
		
		
		return imagePath;
	}
	
	/**
	 * Canonical paths resolve ".." and links before the prefix test. For example, "../ecommerce"
	 * under /x/products becomes /x/ecommerce and fails. Requiring the separator after the base
	 * rejects the folder itself and sibling folders such as /x/products2, and an IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String filename)
	{
		if (filename == null)
			return false;
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, filename).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch(IOException e) {
			return false;
		}
	}
	
	/**
	 * URLEncoder produces form encoding with '+' for spaces, so the replace turns it into %20: "a
	 * b&c" becomes "a%20b%26c". On an unsupported charset the error is logged and the input comes
	 * back unchanged.
	 */
	public static String encodeString(String url, String format)
	{
		try {
			url = URLEncoder.encode(url,format);
			
			url = url.replaceAll("\\+","%20");
		}
		catch(UnsupportedEncodingException e) {
			Helper.oppLog(Log.ERROR, "encodeString", "failed to encode url" + url);
		}
		
		return url;
	}
}
