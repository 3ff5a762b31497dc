/*
 * Holds one row of the file browser: the text shown and whether the row is drawn as a directory.
 */
package com.sellanix;

public class FileItem {
    public FileItem(String pathName, boolean bIsDirectory) {
        path = pathName;
        isDir = bIsDirectory;
    }

    public String path = "";
    public boolean isDir = false;
}
