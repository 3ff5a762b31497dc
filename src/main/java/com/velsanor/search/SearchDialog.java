/*
 * Shows a floating, untitled search box at a given window position. Submitting a query runs a
 * network search in the background and fills a list under the box with the hits. The query path is
 * searchMe, then search, which starts SearchTask. Its doInBackground replaces searchResults with
 * StoreSearch's list, and onPostExecute calls showResults to size the results area and attach a
 * fresh adapter. The static showing flag stops show from opening a second time while one is up.
 */
package com.velsanor.search;

import Helpers.GraphicsHelper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.sellanix.R;
import com.sellanix.gp.GPEdition;

import java.util.ArrayList;

public class SearchDialog extends Dialog
{
  public int maxItemsShown = 3 ;
  public int itemHeight = 150 ;
  /**
   * Static, so it is shared by every SearchDialog; dismiss and hide reset it, and show only
   * proceeds while it is false.
   */
  public static boolean showing = false ;
  /**
   * Replaced wholesale by SearchTask on the worker thread and read by showResults on the UI
   * thread.
   */
  ArrayList<SearchEntryItem> searchResults = new ArrayList<SearchEntryItem>() ;

  public Context caller ;

  @Override
  public void show() {
    if (!showing) {
      showing = true ;
      super.show();
    }
  }

  @Override
  public void dismiss() {
    showing = false ;
    super.dismiss();
  }

  @Override
  public void hide() {
    hideSearchResults();
    showing = false ;
    super.hide();
  }

  public void setMaxHeightForResults(int numItems)
  {

    // We don't want to have too many items being shown.  Set an upper limit
    RelativeLayout r = (RelativeLayout)findViewById(R.id.searchResultsWrapper) ;
    double d = 0;
    // Caps the area at maxItemsShown rows: with 3 and 150, five hits give 450 and two hits give
    // 300.
    if (numItems >= maxItemsShown) {
      d = maxItemsShown * itemHeight;
    } else {
      d = numItems * itemHeight ;
    }
    // The row total is in dp and is scaled by density, so 450 at density 2.0 becomes 900 px.
    r.getLayoutParams().height = (int)(d * GraphicsHelper.GetDensity());
    r.requestLayout();
  }

  protected void searchMe (String s, GPEdition ed)  {
    search(s, ed);
    // After each submit, focus leaves the search field and moves to the dialog's root layout.
    restoreFocusToDialog() ;
    showSearchResults();
  }

  private void restoreFocusToDialog() {
    SearchView et = (SearchView)findViewById(R.id.searchtext);
    et.clearFocus() ;

    LinearLayout l = (LinearLayout)findViewById(R.id.searchDialog) ;
    l.requestFocus() ;

  }

  public SearchDialog(Context context, int themeResId, final GPEdition ed, int posx, int posy, int gravity)  {
    super(context, themeResId) ;
    this.caller = context ;

    // The attributes are edited before content is set; x and y are offsets measured from the given
    // gravity.
    WindowManager.LayoutParams wmlp = getWindow().getAttributes();

    wmlp.gravity = gravity ;
    wmlp.y = posy ;
    wmlp.x = posx ;

    // Setup the window
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Removing the dim flag and using a transparent background leaves the screen behind the dialog
    // visible and undimmed.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    setContentView(R.layout.build13_search_bar_dlg);
    final SearchView et = (SearchView) findViewById(R.id.searchtext);

    et.setQueryHint("Search");
    et.requestFocus();
    et.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String s) {
        // Returning false leaves the SearchView's default submit handling in place after the
        // search starts.
        searchMe(et.getQuery().toString(), ed) ;
        return false;
      }

      @Override
      public boolean onQueryTextChange(String s) {
        return false;
      }
    });
  }


  protected void search (String s, GPEdition ed)
  {
    final String searchstr = s ;

    // A null query is turned into "" before being sent to the server.
    if (searchstr == null || searchstr.length() == 0) {
      s = "" ;
    }

    searchResults.clear();
    // Shows the empty list at once, so the results area shrinks to zero height while the new
    // search runs.
    showResults() ;
		new SearchTask(s, ed).execute();

  }

  protected void showResults()
  {
    // Set the size of the results
    setMaxHeightForResults(searchResults.size());
    showSearchResults();
    ListView lv = (ListView) findViewById(R.id.searchResults);
    SearchEntryAdapter adapter = new SearchEntryAdapter(caller, searchResults);
    lv.setAdapter(adapter);
  }

  private void showSearchResults()
  {
    RelativeLayout searchResultsWrapper = (RelativeLayout)findViewById(R.id.searchResultsWrapper) ;
    if (searchResultsWrapper.getVisibility() != View.VISIBLE) {
      searchResultsWrapper.setVisibility(View.VISIBLE);
    }
  }

  private void hideSearchResults()
  {
    RelativeLayout searchResultsWrapper = (RelativeLayout)findViewById(R.id.searchResultsWrapper) ;
    if (searchResultsWrapper.getVisibility() == View.VISIBLE) {
      searchResultsWrapper.setVisibility(View.INVISIBLE);
    }
  }

  private class SearchTask extends AsyncTask<Void, Void, Void>
  {
    private String searchString = "" ;
    private GPEdition searchEdition = null ;
    public SearchTask(String searchstr, GPEdition ed) {
      searchString = searchstr ;
      searchEdition = ed ;
    }

    @Override
    protected Void doInBackground(Void... padding) {
      if (searchEdition == null) {
        // With no edition, the search covers the store: -1 marks no issue, and 1 resolves
        // follow-issue hits to portrait.
        searchResults = StoreSearch.doSearch(searchString, -1, 1) ;
      }
      else
      {
        searchResults = StoreSearch.doSearch(searchString, searchEdition.getIssueID(), searchEdition.orientation) ;
      }
      return null ;
    }

    @Override
    protected void onPostExecute(Void o){
      super.onPostExecute(o);

      // With no hits nothing is redrawn, so the area keeps the zero height set when the search
      // started.
      if (searchResults.size() > 0) {
        showResults();
      }

    }


  }

}
