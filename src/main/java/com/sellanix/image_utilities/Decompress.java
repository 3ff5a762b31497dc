/*
 * Extracts zip archives into the target folder given at construction. Both unzip and unZipStore
 * walk the entries in order, skip any whose path resolves outside the target through _isInside,
 * create parent folders, then copy each file's bytes in 2048-byte chunks. Errors are logged, not
 * thrown, so extraction stops at the failing entry and the streams are closed in finally blocks.
 */
package com.sellanix.image_utilities;

import Helpers.Helper;

import android.content.res.AssetManager;
import android.util.Log;

import com.sellanix.BaseGPApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	public static String TAG = "com.sellanix.image_utilities.Decompress";
	
	/**
	 * Target folder; every extracted path is built under it.
	 */
	private String _location;

	private String _zipFile;
    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        // An empty name makes the target folder itself before anything is extracted.
        _dirChecker("");
    }

    /**
     * Reads the archive named by _zipFile. The inner catch ends the loop, so entries after a
     * failing one are not extracted.
     */
    public void unzip() {
    	FileInputStream fin = null;
    	ZipInputStream zin = null;
		FileOutputStream fout = null;
		BufferedOutputStream bos = null;
		try  { 
		     fin = new FileInputStream(_zipFile);
		     zin = new ZipInputStream(fin);
		     ZipEntry ze = null;
		     try {
		    	 byte[] buffer = new byte[2048];
		     
				    while ((ze = zin.getNextEntry()) != null) {
				        Helper.oppLog(Log.DEBUG, TAG,"BEGIN_Unzipping :"+ze.getName());
				        // Entry names come from the archive, so a name such as ../x is checked
				        // before any folder or file is made for it.
				        if (!_isInside(_location, ze.getName())) {
				            Helper.oppLog(Log.DEBUG, TAG, "Skipping entry outside target folder :"+ze.getName());
				            continue;
				        }
				        File file = new File(_location, ze.getName());
				        File dir = file.getParentFile();
				        // Parent folders are made for every entry, so a file is written even when
				        // the archive lists no entry for its folder.
				        dir.mkdirs();
				        
			            // Need to create directories if not exists, or
			            // it will generate an Exception...
			            if (ze.isDirectory()) {
			                _dirChecker(ze.getName());
			            } else {
			            	
				           fout = new FileOutputStream(_location+"/"+ze.getName());
				            
				            bos = new BufferedOutputStream(fout, buffer.length);
				            int size;
				            // read returns -1 at the end of the current entry, not the archive, so
				            // this copies exactly one entry.
				            while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
				                bos.write(buffer, 0, size);
				            }
				 
				            // Closing and nulling here keeps the finally block from closing the
				            // same streams again; they stay set only if a copy failed midway.
				            if (bos != null) {
				                bos.flush();
				                bos.close();
				                bos = null;
				            }
				            if (fout != null) {
				            	fout.close();
				            	fout = null;
				            }
			            } 
				        Helper.oppLog(Log.DEBUG,TAG, "END_Unzipping :"+ze.getName());
				    } 
		     } catch(Exception e) {
				Helper.oppLog(6,"Exception", e.toString());
		     } finally {
	    		if (bos != null) {
	                bos.flush();
	                bos.close();
	            }
	            if (fout != null) {
	            	fout.flush();
	            	fout.close();
	            }
	 
	            if (zin != null) {
	                // Only the current entry is closed here; the archive stream itself is closed
	                // by the outer finally.
	                zin.closeEntry();
	            }
		     }
			   
			} catch(Exception e) {
				Helper.oppLog(6,"Decompress", e.toString());
			} finally {
			    // Runs whatever the inner blocks threw, closing the zip stream before the file
			    // stream.
			    try  {
		            if (zin != null) {
		                zin.close();
		            }
		            if (fin != null) {
		            	fin.close();
		            }
			    }catch(Exception ez){
			    	ez.printStackTrace();
			    }
			  
			}
        
    }
    /*
	 * Unzips inZip, or the bundled default.zip asset when inZip does not exist.
	 * */
    public void unZipStore(File inZip, File folderLocation) {

		FileInputStream fin = null;
		ZipInputStream zin = null;
		FileOutputStream fout = null;
		BufferedOutputStream bos = null;
		
		try{
			// When inZip is missing, fin stays null and the asset stream is wrapped directly; the
			// closing code below handles either source.
			if (inZip.exists()) {
				fin = new FileInputStream(inZip);
				BufferedInputStream bis = new BufferedInputStream(fin);
				zin = new ZipInputStream(bis);
			} else {// fall back to the bundled asset
				AssetManager assets = BaseGPApplication.getAppContext().getAssets();
				InputStream is = assets.open("default.zip");
				zin = new ZipInputStream(is);
			}
		 
		    ZipEntry entry = null;
		    // Same 2048-byte chunk size as unzip, used for both the read buffer and the output
		    // buffer.
		    int BUF_SIZE = 2048; // 2kbytes
		    byte[] buffer = new byte[BUF_SIZE];
		    
		    try{
		        while ((entry = zin.getNextEntry()) != null) {
		            Helper.oppLog(Log.DEBUG,TAG, "BEGIN_Unzipping :"+entry.getName());
		            // Checked against both roots before the parent folder and the file are
		            // created under _location.
		            if (!_isInside(folderLocation.getPath(), entry.getName())
		                    || !_isInside(_location, entry.getName())) {
		                Helper.oppLog(Log.DEBUG, TAG, "Skipping entry outside target folder :"+entry.getName());
		                continue;
		            }
		            // Files are written under _location; folderLocation only narrows which entries
		            // pass the check above.
		            File file = new File(_location, entry.getName());
			        File dir = file.getParentFile();
			        
			        dir.mkdirs();
			        
			     // Need to create directories if not exists, or
			            // it will generate an Exception...
			            if (entry.isDirectory()) {
			                _dirChecker(entry.getName());
			            } else {
			            	
				           fout = new FileOutputStream(_location+"/"+entry.getName());
				            
				            bos = new BufferedOutputStream(fout, buffer.length);
				            int size;
				            while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
				                bos.write(buffer, 0, size);
				            }
				 
				            // Nulled after closing so the finally block only closes streams left
				            // open by a failed copy.
				            if (bos != null) {
				                bos.flush();
				                bos.close();
				                bos = null;
				            }
				            if (fout != null) {
				            	fout.close();
				            	fout = null;
				            }
			            } 
		            
		            Helper.oppLog(Log.DEBUG,TAG,"END_Unzipping :"+entry.getName());
		        }
		    }catch(Exception ze){
		    	Helper.oppLog(6,"Exception", ze.toString());
	    	 }finally{
				if (bos != null) {
	                bos.flush();
	                bos.close();
	            }
	            if (fout != null) {
	            	fout.flush();
	            	fout.close();
	            }
	 
	            // Closes just the current entry; the archive and the asset or file stream are
	            // closed in the outer finally.
	            if (zin != null) {
	                zin.closeEntry();
	            }
	    		}
		}catch (Exception e) {
			Helper.oppLog(6,"Decompress",e.toString());
		}
		finally{
			try{
				if(zin!=null)
					zin.close();
				if(fin!=null)
					fin.close();
				
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}
    
    /**
     * Compares canonical paths, so dot segments and links are resolved first. The trailing
     * separator keeps sibling names apart: with base /data/out, the name ../x becomes /data/x and
     * is rejected, and ../outside/x becomes /data/outside/x, which fails too because the prefix is
     * /data/out/.
     */
    private boolean _isInside(String base, String name) throws IOException {
        String basePath = new File(base + "/").getCanonicalPath();
        String target = new File(base + "/" + name).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.equals(basePath) || target.startsWith(prefix);
    }

    /**
     * Creates the folder under _location for a directory entry; a folder that already exists is
     * left as it is.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location+"/"+dir);
 
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
    
}
