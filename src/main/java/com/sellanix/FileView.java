/*
 * Browses the app's data directory, the parent of its files directory, as a list. getFiles
 * rebuilds the rows each time: two fixed rows for going to the root and going up one level, then
 * one row per child entry. Clicking a directory opens it. Clicking a file whose path contains
 * ".jpg" or ".png" shows that image in a dialog. selected holds the last clicked entry, or null at
 * the root, and goUpOneLevel navigates from it.
 */
package com.sellanix;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanix.youtube.ImageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileView extends ListActivity {

    /**
     * Row indexes match list positions; positions 0 and 1 are always the two navigation rows.
     */
    private List<FileItem> items = null;
    /**
     * The last clicked file or directory, or null at the root.
     */
    public File selected = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.mainfile);
        getRoot();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // For an ArrayAdapter the item id equals the position, so the id can be used as an index
        // into items.
        int i = (int) id;

        if (i == 0) {
            getRoot();
        } else if (i == 1) {
            goUpOneLevel();
        } else {
            // Indexes 2 and above are real entries holding full paths.
            File file = new File(items.get(i).path);
            if (file.isDirectory()){
                selected = file;
                getFiles(file.listFiles());
            }
            else {
                selected = file;

                //show image files to the user in a dialog
                String imagePath = file.getPath();
                // This is a case-sensitive substring test, so a name such as "a.jpg.bak" also
                // matches, while "A.JPG" does not.
                if (imagePath.contains(".jpg") || imagePath.contains(".png")) {
                    ImageDialog imageDlg = new ImageDialog(this);
                    imageDlg.setImage(imagePath);
                    imageDlg.setCancelable(true);
                    imageDlg.show();
                }
            }
        }
    }

    /**
     * Draws each FileItem as a row, styled differently for directories and files.
     */
    public class ListAdapter extends ArrayAdapter<FileItem> {

        public ListAdapter(Context context, int textViewResourceId, List<FileItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row view is reused when one is passed in, and a new one is inflated only
            // when none is available.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.file_list_row, null);
            }

            FileItem o = (FileItem) getItem(position);

            if (o != null) {
                TextView textViewTitle = (TextView) v.findViewById(R.id.text1);
                ViewGroup vwParentRow = (ViewGroup)v.findViewById(R.id.rowback);
                if (textViewTitle != null) {
                    // Directories, including the two navigation rows, use bold 20 on black; files
                    // use normal 18 on dark gray.
                    if (o.isDir) {
                        textViewTitle.setTypeface(null, Typeface.BOLD);
                        textViewTitle.setTextSize(20);
                        vwParentRow.setBackgroundColor(Color.BLACK);
                    } else {
                        textViewTitle.setTypeface(null, Typeface.NORMAL);
                        textViewTitle.setTextSize(18);
                        vwParentRow.setBackgroundColor(Color.DKGRAY);
                    }
                    // The full path is shown, not just the file name.
                    textViewTitle.setText(o.path);
                }
            }
            return v;
        }
    }


    /**
     * Does nothing when selected is null. Example: with selected at the files directory, the
     * parent is the data directory, so selected becomes null and the root is listed again.
     */
    public void goUpOneLevel()
    {
        if(selected != null)
        {
            File parent = selected.getParentFile();
            // the data folder is the top: "up" from there does nothing
            selected = parent.equals(getApplicationContext().getFilesDir().getParentFile()) ? null : parent;
            File[] files = parent.listFiles();
            getFiles(files);
        }
    }

    public void getRoot()
    {
        // The root is the parent of getFilesDir(), so the browser can list the app's other folders
        // beside files.
        File rootFolder = this.getApplicationContext().getFilesDir().getParentFile();
        selected = null;
        File[] files = rootFolder.listFiles();
        getFiles(files);
    }

    private void getFiles(File[] files) {
        // A new list and a new adapter are built on each call, so items always matches the adapter
        // that is showing.
        items = new ArrayList<FileItem>();
        items.add(new FileItem(getString(R.string.goto_root), true));
        items.add(new FileItem(getString(R.string.up_one), true));

        // Entries appear in the order listFiles returns them, with no sorting.
        for (File file : files) {
            if (file.isDirectory()) {
                FileItem fileitem = new FileItem(file.getPath(), true);
                items.add(fileitem);
            } else {
                items.add(new FileItem(file.getPath(), false));
            }
        }

        ListAdapter fileList = new ListAdapter(this, R.layout.file_list_row, items);
        setListAdapter(fileList);
    }

}
