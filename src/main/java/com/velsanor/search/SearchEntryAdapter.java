/*
 * Turns each search hit into a list row with a title, an HTML-rendered snippet and a cover
 * thumbnail. A tap on the row opens the matching store or page entry. getView fills in the text at
 * once but waits on the cover: a one-shot layout listener fires once the cover ImageView has a
 * measured size and then starts DrawCoverTask, which fetches a bitmap of that size off the main
 * thread. Rows are recycled, so the row's tag under the cover id holds the item it currently
 * shows. Both the listener and the task drop their work when the tag no longer matches.
 */
package com.velsanor.search;

import Helpers.GraphicsHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsanor.Build13MessageHelper;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;

import java.util.ArrayList;

public class SearchEntryAdapter extends ArrayAdapter<SearchEntryItem> {

  private ArrayList<SearchEntryItem> items;

  private LayoutInflater vi;

  public SearchEntryAdapter(Context context, ArrayList<SearchEntryItem> items) {
    super(context, 0, items);
    this.items = items;
    vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    // Positions past the end return the recycled view unchanged, or null when there is none.
    if (items.size() > position) {
      final SearchEntryItem si = items.get(position) ;

      if (si != null) {
        if (v == null) {
          // A new row is inflated only when the list offers no view to reuse.
          v = vi.inflate(R.layout.search_list_item_entry, null);
        }

        String textToShow = si.text ;
        // Fallback for an empty hit text: the description when the match was there, otherwise
        // "Found in keywords"; if neither flag is set the snippet stays empty.
        if (textToShow.length() <= 0)  {
          if (si.inDescription) {
            textToShow = si.description ;
          }
          else if (si.inKeywords) {
            textToShow = "Found in keywords" ;
          }
        }
        {
          String editionName = si.issueName;
          // Cuts off the " - iPad" marker and the rest, so "Spring Issue - iPad Edition" becomes
          // "Spring Issue".
          int pos = editionName.indexOf(" - iPad");
          if (pos != -1) {
            editionName = si.issueName.substring(0, pos);
          } else {
            editionName = si.issueName;
          }
          // Html.fromHtml collapses raw newlines, so they become <br/> to keep their line breaks.
          textToShow = textToShow.replace("\n", "<br/>") ;
          final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
          title.setText(String.format("%s - %s", editionName, si.title));
          title.setBackgroundColor(0);
        // Adjust sizes for the screen density.
          double titleSize = BaseGPApplication.getAppContext().getResources().getDimension(R.dimen.search_title_size);
          // getDimension gives pixels, and setTextSize takes sp, so 36 px at density 2.0 becomes a
          // size of 18.
          titleSize = titleSize / GraphicsHelper.GetDensity() ;
          title.setTextSize((int)titleSize);
          title.setTypeface(null, Typeface.BOLD);

        }

        {
          final TextView description = (TextView) v.findViewById(R.id.list_item_entry_description);
          description.setText(Html.fromHtml(textToShow));
          description.setBackgroundColor(0);
          double descriptionSize = BaseGPApplication.getAppContext().getResources().getDimension(R.dimen.search_description_size);
          descriptionSize = descriptionSize / GraphicsHelper.GetDensity() ;
          description.setTextSize((int)descriptionSize);
        }
        v.setOnClickListener(new View.OnClickListener() {
            // Both IDs are parsed when the row is bound, so a non-numeric docID or issueID throws
            // out of getView.
            final int doc_id = Integer.parseInt(si.docID);
            final int issue_id = Integer.parseInt(si.issueID);
            public void onClick(View view) {
              if (si.calledFromStore) {
                Build13MessageHelper.sendMessageJumpToStoreFromSearch(issue_id, doc_id);
              }
              else {
                Build13MessageHelper.sendMessageJumpToPageFromSearch(issue_id, doc_id);
              }
            }
        });

        {
          // Get the cover
          ImageView rowCover = (ImageView) v.findViewById(R.id.list_item_entry_cover);
          // Clears the previous item's cover so a recycled row does not show it while the new one
          // loads.
          rowCover.setImageDrawable(null);
          // Marks which item this row now shows; the listener and DrawCoverTask compare against
          // this tag.
          v.setTag(R.id.list_item_entry_cover, si);
          v.requestLayout();
          v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                int oldTop, int oldRight, int oldBottom) {
              // The row was rebound to another item before layout, so this listener removes itself
              // without loading anything.
              if (v.getTag(R.id.list_item_entry_cover) != si) {
                v.removeOnLayoutChangeListener(this);
                return;
              }
              ImageView cover = (ImageView) v.findViewById(R.id.list_item_entry_cover);
              cover.setBackgroundColor(0);
              // Read after layout, so these are the measured pixel sizes that getCover will adjust
              // and request.
              int w = cover.getWidth();
              int h = cover.getHeight();
              // The thread pool lets several covers download in parallel rather than one after
              // another.
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new DrawCoverTask(v, si, w, h).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
              } else {
                new DrawCoverTask(v, si, w, h).execute();
              }
              // Removed after the first layout so each binding starts at most one download.
              v.removeOnLayoutChangeListener(this);

            }
          });
        }
      }
    }
    return v;
  }

  public class DrawCoverTask extends AsyncTask<Void, Void, Bitmap> {

    private final View v;
    private final SearchEntryItem si;
    private final int w;
    private final int h;

    public DrawCoverTask(View v, SearchEntryItem si, int w, int h) {
      this.v = v;
      this.si = si;
      this.w = w;
      this.h = h;
    }

    @Override
    protected void onPreExecute() {
      ProgressBar spinner = (ProgressBar) v.findViewById(R.id.progress);
      spinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
      return si.getCover(w, h);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      // The row was recycled during the download, so the late bitmap is dropped instead of landing
      // on another item.
      if (v.getTag(R.id.list_item_entry_cover) != si) {
        return;
      }
      if (result != null) {
        ImageView cover = (ImageView) v.findViewById(R.id.list_item_entry_cover);
        cover.setImageBitmap(result);
      }
      ProgressBar spinner = (ProgressBar) v.findViewById(R.id.progress);
      // The spinner is hidden even when no bitmap came back, leaving the cover empty.
      spinner.setVisibility(View.GONE);
    }
  }
}
