/*
 * Shows one selected issue cover at a large size, with its title, description, price and the
 * download, buy, view, delete and pause controls, plus optional tabs that switch a scrubber
 * between all issues and special issues. Control enters through showCover, which waits for a
 * layout pass, measures the screen and calls drawView; drawView picks the selected issue and then
 * draws the top bar, the background, the tabs and the banner before showMainIssue renders the
 * cover. The layout holds two copies of the buttons and progress views, and rightshowing, set from
 * the cover's shape, decides which copy the accessor methods return. Selection lives in static
 * fields that other classes also read, and a cover missing on disk is fetched by
 * DownloadCoverTask, which calls showCover again when it ends.
 */
package com.sellanix.newstorelayout;

import Helpers.ConnectivityHelper;
import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;
import Helpers.MySize;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.banner.BannerView;
import com.sellanix.gp.GPEdition;
import com.sellanix.scrubber.FrontGalleryScrubber;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.views.GalleryImage;
import com.zennenex.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNewStoreGalleryImage extends GalleryImage {

  /**
   * drawOverBanner resets this to false on each call and sets it true only when the banner JSON is
   * processed successfully.
   */
  public static boolean containsOverBanner = false;
  /**
   * Static initialisers run in the order they are written, so this must stay declared above the
   * page heights that subtract it.
   */
  public static double IPAD_TAB_HEIGHT = 49.0;
  /**
   * The custom tab sizes are passed with screen_scale into MySize in drawTabs; the _P pair is used
   * in portrait and the _L pair in landscape.
   */
  public static double CUSTOM_TAB_HEIGHT_P = 30.0;
  public static double CUSTOM_TAB_WIDTH_P = 200.0;
  public static double CUSTOM_TAB_HEIGHT_L = 30.0;
  public static double CUSTOM_TAB_WIDTH_L = 150.0;

  // Tab height gets subtracted from the page size
  public static double PAGEWIDTH_PORTRAIT = BasePageViewController.PAGEWIDTH_PORTRAIT;
  public static double PAGEHEIGHT_PORTRAIT = BasePageViewController.PAGEHEIGHT_PORTRAIT
      - IPAD_TAB_HEIGHT;

  public static double PAGEWIDTH_LANDSCAPE = BasePageViewController.PAGEWIDTH_LANDSCAPE;
  public static double PAGEHEIGHT_LANDSCAPE = BasePageViewController.PAGEHEIGHT_LANDSCAPE
      - IPAD_TAB_HEIGHT;

  /**
   * Holds the issue currently on show and is shared by every instance; setSelectedContent and
   * changeSelectedIssueContent assign it and point its view field back at this gallery.
   */
  public static SimpleIssue selected_content = null;
  /**
   * A value of -1 means no issue has been chosen; otherwise setSelectedContent uses it to find the
   * same issue again in coverList after a redraw.
   */
  public static int selected_issue_id = -1;
  /**
   * Holds the most recently constructed instance, assigned in the constructor; the layout listener
   * in showCover goes through it.
   */
  public static BaseNewStoreGalleryImage self = null;
  /**
   * When true, drawTopBar picks a design or a production bar image according to the "localtesting"
   * preference.
   */
  public static boolean isdesignersapp = false;

  /**
   * Chooses which copy of the buttons and progress views the accessors at the end of the class
   * return; showLeft sets it false and showRight sets it true.
   */
  public boolean rightshowing = true;

  // we have two sets of buttons and progressbars and text

  protected LinearLayout mainbackground;

  /**
   * calculateScreenScale always leaves this at 1.0; drawTabs passes it to MySize when it sizes the
   * tabs.
   */
  protected double screen_scale = 1.0;
  /**
   * calculateScreenScale sets both device sizes and drawMainBackground reads them, so the
   * calculation has to run first.
   */
  protected double device_screen_width = 0.0;
  protected double device_screen_height = 0.0;

  // Declare buttons
  protected Button loginButton;

  protected ImageView topBar;
  protected Button downloadButtonL;
  protected Button buyButtonL;
  protected Button viewButtonL;
  protected Button deleteButtonL;
  protected Button pauseButtonL;

  protected Button loginButtonL;
  protected Button subscribeButtonL;
  protected ProgressBar progBarL;
  protected LinearLayout progressBackL;
  protected TextView progTextL;
  protected TextView title;
  protected TextView latesttext;
  protected FrontGalleryScrubber scrubber;

  /**
   * buttonsection is the right-hand button area and buttonsectionLeft the left placeholder;
   * showLeft, showRight and showNothing toggle them.
   */
  protected View buttonsection;
  protected View buttonsectionLeft;
  protected LinearLayout galleryimagebackground;

  /**
   * Computed at the start of drawView; drawTabs hides the whole tab container when it is false.
   */
  protected boolean contains_special_issues;

  /**
   * Width over height of the portrait page once the tab height is removed; showMainIssue divides
   * the cover cell width by it to get the cell height. LAND_RATIO at 1.0 gives landscape covers a
   * square cell.
   */
  public static double PORT_RATIO = PAGEWIDTH_PORTRAIT / PAGEHEIGHT_PORTRAIT;
  public static double LAND_RATIO = 1.0;

  /**
   * Tab views in display order; assigntabFilters binds index 0 to all issues and index 1 to the
   * specials.
   */
  protected ArrayList<View> tablist = new ArrayList<View>();

  public BaseNewStoreGalleryImage(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    self = this;
  }

  @Override
  public void setGalleryLayout() {

    // The scrubber is looked up here, so this must run before drawView, showAllIssues or
    // showSpecialIssues touch it.
    galleryLayout = (LinearLayout) View.inflate(getContext(), R.layout.front_gallery_image, null);
    scrubber = (FrontGalleryScrubber) galleryLayout.findViewById(R.id.newindexscroller);
  }

  protected void drawView() {

    contains_special_issues = areThereAnySpecials();

    boolean landscape = false;

    if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE)
      landscape = true;

    setSelectedContent();
    drawTopBar();
    drawMainBackground(landscape);
    showUpdate();
    showOptionalButtons();

    drawTabs(landscape);
    drawOverBanner();
    setCustomUI();
    scrubber.initNewContentScrubber(BaseNewStoreFrontView.allissues);
    showMainIssue();

  }

  /**
   * getDimension returns pixels; dividing by the density gives density-independent units, so a 24
   * px margin at density 2.0 becomes 12.
   */
  public double getResourceDim(int resid) {
    double dim = this.getResources().getDimension(resid);
    dim /= GraphicsHelper.GetDensity(); // not scaled
    return dim;
  }

  /**
   * Half the screen width minus both side margins. For example, a screen width of 800 with margins
   * of 20 and 20 gives 400 - 40 = 360.
   */
  public double getImageMaxWidth() {

    // dp
    double margin_1 = this.getResourceDim(R.dimen.front_gallery_image_left_margin);
    double margin_2 = this.getResourceDim(R.dimen.front_gallery_image_right_margin);

    double width = BaseGPApplication.getScreenWidth() / 2.0;
    width = width - (margin_1 + margin_2);

    return width;
  }

  /**
   * Empty hook that drawView calls after the tabs and banner are drawn; subclasses override it to
   * adjust the interface.
   */
  protected void setCustomUI() {

    // unless we change for particular apps.

  }

  /**
   * With no selection or no edition it blanks the view and adds the no-editions message. Otherwise
   * it sizes the web view from getImageMaxWidth: the height is the width divided by PORT_RATIO, or
   * by LAND_RATIO when the file name contains "frontL". If PORT_RATIO were 0.75, a width of 360
   * would give a height of 480. It then builds HTML for the cover or a placeholder and sets the
   * texts, the button state and the price.
   */
  public void showMainIssue() {

    String base_url = "file:///android_res/drawable/";

    if (selected_content == null || selected_content.ed == null) {

      showNothing();
      showNoEditions();

    } else {
      double imgCellWidth = getImageMaxWidth();
      double imgCellHeight = imgCellWidth / PORT_RATIO;

      if (selected_content.filename.contains("frontL"))
        imgCellHeight = imgCellWidth / LAND_RATIO;
      imageWebView.setLayoutParams(new RelativeLayout.LayoutParams((int) imgCellWidth, (int) imgCellHeight));

      imageWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      imageWebView.setScrollbarFadingEnabled(true);
      imageWebView.setVerticalScrollBarEnabled(false);
      imageWebView.setHorizontalScrollBarEnabled(false);
      imageWebView.setVisibility(View.VISIBLE);

      // A cover that is missing or zero bytes starts loadCover in the background and shows a
      // placeholder meanwhile; the task's completion calls showCover, which redraws.
      boolean showblank = false;
      if (FileUtilities.fileExistsAndIsNotZeroBytes(selected_content.ed._getIssueFolder(),
          selected_content.filename, true)) {
        showblank = false;
      } else {
        showblank = true;
        loadCover(selected_content.ed, selected_content.filename);
      }

      // Only the image bounds are read. A cover wider than tall puts the controls on the left; any
      // other cover puts them on the right.
      BitmapFactory.Options ops =
          GraphicsHelper.getBitmapOptionsImageSize(selected_content.ed._getIssueFolder() + "/"
              + selected_content.filename);
      double w = ops.outWidth;
      double h = ops.outHeight;

      if (w > h)
        showLeft();
      else
        showRight();

      // Runs again after the side is chosen so the badge reflects the current selection.
      showUpdate();

      title = (TextView) galleryLayout.findViewById(R.id.latesttitle);
      latesttext = (TextView) galleryLayout.findViewById(R.id.latesttext);

      // Needs title and latesttext looked up just above, because customiseFonts skips views that
      // are null.
      customiseFonts();

      // Set after showLeft or showRight because progBar() and getProgText() return the copy for
      // the current side.
      progBar().setProgress(selected_content.currentprogress);

      if (selected_content.progressmsg != null)
        getProgText().setText(selected_content.progressmsg);
      else
        getProgText().setText("");

      String html;

      if (!showblank) {
        html = buildHTMLString(selected_content.filename, (int) imgCellWidth, (int) imgCellHeight);
        // The base URL becomes the issue folder so the relative file name in the HTML resolves to
        // the downloaded cover; in the placeholder branch base_url stays pointed at the app's
        // drawable resources.
        base_url = "file:///" + selected_content.ed._getIssueFolder() + "/";
        Helper.oppLog(Log.DEBUG, TAG, base_url + selected_content.filename);
        // blankLoaded and coverLoaded record which image the web view now holds.
        blankLoaded = false;
        coverLoaded = true;
      } else {

        if (selected_content.filename.contains("frontL"))
          html = buildHTMLString("nocoverl.png", (int) imgCellWidth, (int) imgCellHeight);
        else
          html = buildHTMLString("nocover.png", (int) imgCellWidth, (int) imgCellHeight);

        blankLoaded = true;
        coverLoaded = false;
      }

      // A colour of 0 makes the background transparent; clearing the cache makes a cover file that
      // was replaced under the same name get read again.
      imageWebView.setBackgroundColor(0);
      imageWebView.clearCache(true);
      imageWebView.loadDataWithBaseURL(base_url, html, "text/html", "UTF-8", null);
      imageWebView.invalidate();

      title.setText(selected_content.ed.name);
      latesttext.setText(getTextFromMetadata(selected_content));
      latesttext.setTextColor((int) BaseGPApplication.GALLERY_TEXT_COLOUR);
      title.setTextColor((int) BaseGPApplication.GALLERY_TEXT_COLOUR);

      // Runs after the side is chosen so that the Show methods reveal controls on the correct
      // side.
      setButtonState(selected_content.ed.downloadState);
      updatePrice();

    }

  }

  public void hideTopBar() {

    if (topBar != null)
      topBar.setVisibility(View.INVISIBLE);

  }

  public boolean areThereAnySpecials() {

    return BaseNewStoreFrontView.specials.size() > 0;

  }

  /**
   * Parses the edition's metadata as JSON and returns its "description" value. A JSONException,
   * thrown for malformed JSON or a missing key, yields an empty string.
   */
  public String getTextFromMetadata(SimpleIssue content) {

    String toRet = "";
    String metadata = "";
    JSONObject jobject;

    metadata = content.ed.metadata;

    try {
      jobject = new JSONObject(metadata);
      toRet = (String) jobject.get("description");
      if (toRet == null)
        toRet = "";
    } catch (JSONException e) {
      toRet = "";
    }
    return toRet;

  }

  /**
   * The showblank argument does not steer this path; showMainIssue decides again from the file on
   * disk. The listener removes itself on its first call, so each showCover leads to a single
   * drawView.
   */
  @Override
  /**
   * Waits for the next layout pass, then recalculates the screen size and redraws the view.
   */
  public void showCover(Boolean showblank) {
    this.requestLayout();

    ViewTreeObserver vto = this.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {

        Helper.oppLog(Log.INFO, "Laid out", "show cover");

        ViewTreeObserver obs = self.getViewTreeObserver();
        obs.removeGlobalOnLayoutListener(this);

        calculateScreenScale();

        // Now draw view goes here, we have a width.
        drawView();
      }
    });
  }

  /**
   * The height loses 64 units of tab bar converted to pixels by the density. A screen height of
   * 1280 at density 2.0 gives 1280 - 128 = 1152.
   */
  private void calculateScreenScale() {

    int tab_height = 64;

    device_screen_width = BaseGPApplication.getScreenWidth();

    device_screen_height =
        BaseGPApplication.getScreenHeight() - (tab_height * GraphicsHelper.GetDensity());

    screen_scale = 1.0;

  }

  /**
   * Always makes the bar visible; it swaps the image only in the designer app, choosing by
   * preference and by orientation.
   */
  public void drawTopBar() {

    topBar = (ImageView) galleryLayout.findViewById(R.id.topBar);
    topBar.setVisibility(View.VISIBLE);

    if (BaseNewStoreGalleryImage.isdesignersapp) {

      Boolean designModeOn = PrefsHelper.getBooleanPref("localtesting", false);

      if (designModeOn) {

        if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE)
          topBar.setImageDrawable(getResources().getDrawable((R.drawable.designerl)));
        else
          topBar.setImageDrawable(getResources().getDrawable((R.drawable.designerp)));

      } else {

        if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE)
          topBar.setImageDrawable(getResources().getDrawable((R.drawable.productionl)));
        else
          topBar.setImageDrawable(getResources().getDrawable((R.drawable.productionp)));

      }

    }
  }

  /**
   * The badge is hidden first and shown again only when offline display is allowed or the device
   * is connected, the selection has an edition, its product ID is neither "subscribebutton" nor
   * "scrapbookcover", the edition has changed and the inherited update field is null.
   */
  @Override
  public void showUpdate() {
    updatebadge = (ImageView) galleryLayout.findViewById(R.id.updatebadge);

    if (updatebadge != null)
      updatebadge.setVisibility(View.INVISIBLE);

    if ((BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE == false)
        || ConnectivityHelper.isConnected()) {
      if (selected_content != null && selected_content.ed != null
          && !selected_content.productID.equalsIgnoreCase("subscribebutton")
          && !selected_content.productID.equalsIgnoreCase("scrapbookcover")
          && selected_content.ed.hasChanged && update == null) {
        updatebadge.setVisibility(View.VISIBLE);
      }
    }

  }

  /**
   * An empty TAB_NAMES returns null, so drawTabs falls back to its defaults. Otherwise the names
   * are split on "|", escaped because split takes a regular expression, so "A|B" gives ["A", "B"].
   */
  public String[] getTabList() {

    String[] tablist = {};

    if (BaseGPApplication.TAB_NAMES.equalsIgnoreCase("")) {
      return null;
    } else {
      tablist = BaseGPApplication.TAB_NAMES.split("\\|");
      return tablist;
    }
  }

  protected void drawTabs(boolean landscape) {

    MySize tabsize;

    if (landscape) {
      tabsize = new MySize(screen_scale, CUSTOM_TAB_WIDTH_L, CUSTOM_TAB_HEIGHT_L);
    } else {
      tabsize = new MySize(screen_scale, CUSTOM_TAB_WIDTH_P, CUSTOM_TAB_HEIGHT_P);
    }

    LinearLayout tabcontainer = (LinearLayout) galleryLayout.findViewById(R.id.tabs);
    // Clears the old tabs so repeated draws do not stack duplicates.
    tabcontainer.removeAllViews();

    // Each tab gets the fixed width from tabsize and fills the container's height.
    LinearLayout.LayoutParams tabparams =
        new LinearLayout.LayoutParams((int) tabsize.width, LinearLayout.LayoutParams.FILL_PARENT);

    // With no specials the container is removed from layout and the method returns before tablist
    // is rebuilt or any click filters are bound.
    if (contains_special_issues) {
      tabcontainer.setVisibility(View.VISIBLE);
    } else {
      tabcontainer.setVisibility(View.GONE);
      return;
    }

    String[] tabnames = getTabList();

    // if there is no tab, up to you guys to put custom ui in here!

    if (tabnames == null) {

      final String[] deftabnames = {"REGULAR ISSUES", "SPECIAL ISSUES"};
      tabnames = deftabnames;

    }

    // A fresh list on each draw keeps its indices in line with the views just added to the
    // container.
    tablist = new ArrayList<View>();

    // we should check the tab count etc. or is it best to just setup the custom ui

    if (tabnames != null) {
      for (int i = 0; i < tabnames.length; i++) {
        TextView tab = new TextView(getContext());

        tab.setLayoutParams(tabparams);
        setTabTextNumberOfLines(tab);
        tab.setText(tabnames[i]);
        setTabTextGravity(tab);
        setTabTextSize(tab);
        setTabTextColour(tab);
        // Only index 0 starts with the "on" background, which matches assigntabFilters showing all
        // issues first.
        setTabBackground(i, tab);

        tablist.add(tab);
        tabcontainer.addView(tab);
      }
    }

    assigntabFilters();

  }

  /**
   * Normal and small screens get size 10 and large screens get 12; any other size class keeps the
   * TextView default.
   */
  protected void setTabTextSize(TextView tab) {

    if (Helper.getSizeName().equalsIgnoreCase("normal") || Helper.getSizeName().equalsIgnoreCase("small"))
      tab.setTextSize(10);
    else if (Helper.getSizeName().equalsIgnoreCase("large"))
      tab.setTextSize(12);
  }

  protected void setTabTextColour(TextView tab) {

    tab.setTextColor(BaseGPApplication.TAB_TEXT_COLOUR);

  }

  protected void setTabTextNumberOfLines(TextView tab) {
    tab.setMaxLines(1);
  }

  protected void setTabTextGravity(TextView tab) {

    tab.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

  }

  protected void setTabBackground(int i, TextView tab) {

    if (i == 0)
      tab.setBackgroundResource(R.drawable.tab_buttons_on);
    else
      tab.setBackgroundResource(R.drawable.tab_buttons_off);
  }

  /**
   * Requires tablist to hold at least two entries, since index 1 is the specials tab.
   */
  protected void selectSpecialsTab() {

    highlightSelectedTab(tablist.get(1));
    showSpecialIssues();

  }

  /**
   * Resets the scrubber to all issues, then binds the first tab to all issues and the second to
   * the specials; it expects at least two tabs whenever the list is not empty.
   */
  public void assigntabFilters() {

    super.assigntabFilters();
    showAllIssues();

    if (tablist.size() > 0) {

      tablist.get(0).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          highlightSelectedTab(v);
          showAllIssues();
        }
      });

      tablist.get(1).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          highlightSelectedTab(v);
          showSpecialIssues();
        }
      });

    }
  }

  /**
   * Every other tab is set to "off" before the selected one is turned "on", so exactly one tab is
   * highlighted.
   */
  public void highlightSelectedTab(View selectedtab) {

    super.highlightSelectedTab(selectedtab);

    for (View tab : tablist) {
      if (tab != selectedtab)
        tab.setBackgroundResource(R.drawable.tab_buttons_off);
    }

    selectedtab.setBackgroundResource(R.drawable.tab_buttons_on);
  }

  /**
   * The superclass call runs only for its effects and its result is discarded; tabs are wanted
   * exactly when the specials list is not empty.
   */
  public boolean ShouldWeShowTabs() {

    super.ShouldWeShowTabs();
    return BaseNewStoreFrontView.specials.size() != 0;

  }

  /**
   * jumpTo(0) runs only when the list holds items, so an empty list just reinitialises the
   * scrubber.
   */
  protected void showAllIssues() {
    scrubber.initNewContentScrubber(BaseNewStoreFrontView.allissues);
    if (BaseNewStoreFrontView.allissues != null && BaseNewStoreFrontView.allissues.size() > 0)
      scrubber.jumpTo(0);
  }

  protected void showSpecialIssues() {
    scrubber.initNewContentScrubber(BaseNewStoreFrontView.specials);
    if (BaseNewStoreFrontView.specials != null && BaseNewStoreFrontView.specials.size() > 0)
      scrubber.jumpTo(0);
  }

  public void clearText() {

    title = (TextView) galleryLayout.findViewById(R.id.latesttitle);
    title.setText("");
    latesttext = (TextView) galleryLayout.findViewById(R.id.latesttext);
    latesttext.setText("");

  }

  /**
   * If custom fonts are specified, try and use them here.
   */
  protected void customiseFonts() {

    Typeface tf;

    if (BaseGPApplication.ISSUE_TITLE_FONTNAME.length() > 0) {

      if (title != null) {

        tf =
            Typeface.createFromAsset(BaseGPApplication.context.getAssets(),
                BaseGPApplication.ISSUE_TITLE_FONTNAME);

        if (tf != null)
          title.setTypeface(tf);

      }
    }

    if (BaseGPApplication.ISSUE_DESCRIPTION_FONTNAME.length() > 0) {

      if (latesttext != null) {

        tf =
            Typeface.createFromAsset(BaseGPApplication.context.getAssets(),
                BaseGPApplication.ISSUE_DESCRIPTION_FONTNAME);

        if (tf != null)
          latesttext.setTypeface(tf);

      }
    }

  }

  // Unfortunately code needs to get done twice
  public void assignProgressLeft() {
    // These left-hand copies are what the accessors return while rightshowing is false.
    progBarL = (ProgressBar) galleryLayout.findViewById(R.id.progressBarLeft);
    progTextL = (TextView) galleryLayout.findViewById(R.id.progressTextLeft);
    progressBackL = (LinearLayout) galleryLayout.findViewById(R.id.progBackLeft);
  }

  /**
   * The right-hand copies are assigned by the superclass; this fills the matching left-hand fields
   * and the left placeholder.
   */
  public void assignLeftButtons() {
    downloadButtonL = (Button) galleryLayout.findViewById(R.id.downloadbuttonLeft);
    buyButtonL = (Button) galleryLayout.findViewById(R.id.buybuttonLeft);
    viewButtonL = (Button) galleryLayout.findViewById(R.id.viewbuttonLeft);
    deleteButtonL = (Button) galleryLayout.findViewById(R.id.deletebuttonLeft);
    pauseButtonL = (Button) galleryLayout.findViewById(R.id.pausebuttonLeft);

    buttonsectionLeft = galleryLayout.findViewById(R.id.left_button_placeholder);

    assignSubscribeButtonLeft();
    assignLoginButtonLeft();

  }

  protected void assignSubscribeButtonLeft() {
    subscribeButtonL = (Button) galleryLayout.findViewById(R.id.subscribebuttonLeft);
  }

  protected void assignLoginButtonLeft() {

    loginButtonL = (Button) galleryLayout.findViewById(R.id.loginbuttonLeft);

    // A click does nothing while BaseNewStoreFrontView.self is null.
    loginButtonL.setOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        if (BaseNewStoreFrontView.self != null) {
          loginClicked();
        }
      }

    });

  }

  /**
   * Hook that subclasses can override; by default it broadcasts the login message.
   */
  protected void loginClicked() {

    sendLoginMessage();
  }

  protected void logoutClicked() {
    sendLogoutMessage();
  }

  /**
   * Uses the accessors, so only the copy on the current side shows the queued state.
   */
  public void showQueing() {
    getProgressBack().setVisibility(View.VISIBLE);
    ShowButtonPause();
    progBar().setVisibility(View.VISIBLE);
    getProgText().setVisibility(View.VISIBLE);
    getProgText().setTextColor((int) BaseGPApplication.GALLERY_TEXT_COLOUR);
    getProgText().setText("Queueing......");
  }

  /**
   * Acts only for an unpurchased edition with a non-empty product ID while a purchase module
   * exists. It rechecks ownership through ownItem, stores the answer on the edition, and shows or
   * hides the buy button to match. setPriceText runs afterwards, so a price returned by the module
   * replaces the "Free" text.
   */
  public void updatePrice() {

    if (selected_content != null && selected_content.ed != null
        && BaseGPApplication.purchaseModule != null) {

      if (selected_content.ed.purchased == false) {
        if (selected_content.ed.productID != null) {
          if (selected_content.ed.productID.length() != 0) {

            if (selected_content.ed.productID.equalsIgnoreCase("free")) {
              setPriceTextToFree();
            }

            if (selected_content.ed != null) {
              selected_content.ed.purchased = ownItem(selected_content.ed);

              if (selected_content.ed.purchased) {
                HideButtonBuy();
              } else {
                getBuyButton().setVisibility(View.VISIBLE);
              }

            }

            setPriceText();

          }
        }
      }
    }
  }

  protected void setPriceText() {
    String price_string = BaseGPApplication.purchaseModule.getItemPrice(selected_content.ed.productID);
    if (price_string != null)
      getBuyButton().setText(price_string);
  }

  /**
   * An edition counts as owned when its product ID is null, empty or "FREE" in any case, when
   * there is no purchase module, or when all content is free. Otherwise the module is asked by
   * product ID and date, then by the edition itself.
   */
  public boolean ownItem(GPEdition icontent) {

    boolean owned = false;

    if (icontent.productID != null) {
      if (icontent.productID.length() != 0 && !icontent.productID.equalsIgnoreCase("FREE")) {
        if (BaseGPApplication.purchaseModule == null)
          owned = true;
        else if (BaseGPApplication.purchaseModule.isAllContentFree()) {
          owned = true;
        } else {
          if (BaseGPApplication.purchaseModule.isItemPurchased(icontent.productID, icontent.date))
            owned = true;
          else if (BaseGPApplication.purchaseModule.isItemPurchased(icontent))
            owned = true;
        }
      } else {
        owned = true;
      }
    } else {
      owned = true;
    }

    return owned;
  }

  /**
   * Returns false only when the product ID is not exactly "FREE", the edition is unpurchased and
   * billing is enabled; a missing edition counts as free.
   */
  protected Boolean isfree() {

    if (selected_content.ed == null) {
      return true;
    } else {
      if (!selected_content.ed.productID.equals("FREE") && !selected_content.ed.purchased
          && BaseGPApplication.BILLING_ENABLED) {
        return false;
      }
    }

    return true;

  }

  /**
   * Each Hide method acts on both copies, so nothing from the other side stays visible.
   */
  public void HideAll() {

    HideButtonDownload();
    HideButtonBuy();
    HideButtonView();
    HideButtonDelete();
    HideButtonPause();
    HideProgressBack();
    HideProgBar();
    HideButtonSubscribe();
    HideButtonLogin();

  }

  public void setInitialButtonState(GPEdition edition) {

    // doesnt work in this gallery

  }

  /**
   * Everything is hidden first, then the state chooses what to show. 1 shows the progress and
   * pause controls, 5 shows download, 3 shows view and delete, and 0 shows download or buy through
   * isfree, or the refresh spinner while the issue is being deleted. For example, state 0 on a
   * paid, unpurchased edition with billing on shows buy.
   */
  public void setButtonState(int state) {

    showUpdate();

    HideAll();

    // Dummy entries and an empty selection end with every control hidden.
    if (selected_content != null && !IsDummy) {

      if (BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY)
        ShowButtonSubscribe();

      if (BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE)
        ShowButtonLogin();

      if (state == 1) {

        ShowProgressBack();
        ShowProgBar();
        ShowButtonPause();
      } else if (state == 5) {

        ShowButtonDownload();
      } else {
        if (state == 3) {

          ShowButtonView();
          ShowButtonDelete();
        } else {
          if (state == 0 || state == 5) {

            if (!selected_content.deleting) {
              if (isfree()) {
                ShowButtonDownload();

              } else {
                ShowButtonBuy();
              }

              refreshProgress.setVisibility(View.INVISIBLE);
            } else {
              refreshProgress.setVisibility(View.VISIBLE);
            }
          }
        }

        // these shouldn't interact with the scrubber stuff until the end of
        // the function
        // we could keep a track of them, and refresh them later

        if (forceShowBuy == true) {

          HideButtonDownload();
          ShowButtonBuy();

        }

        if (forceHideBuy == true) {

          ShowButtonDownload();
          HideButtonBuy();
        }
      }
    }

  }

  /**
   * The right-hand login button gets its own click handler; the left-hand copies are assigned
   * afterwards.
   */
  public void assignButtons() {
    super.assignButtons();
    buttonsection = galleryLayout.findViewById(R.id.buttonsection);
    loginButton = (Button) this.galleryLayout.findViewById(R.id.loginbutton);

    loginButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        loginClicked();
      }

    });

    assignLeftButtons();

  }

  /**
   * Broadcasts an intent with the MSG_TYPE action and msg_type 17; logout below uses 18. Handling
   * is left to whichever receiver listens for that action.
   */
  protected void sendLoginMessage() {
    Intent intent = new Intent(BaseStoreViewController.MSG_TYPE);
    intent.putExtra("msg_type", 17);
    BaseGPApplication.getAppContext().sendBroadcast(intent);
  }

  protected void sendLogoutMessage() {
    Intent intent = new Intent(BaseStoreViewController.MSG_TYPE);
    intent.putExtra("msg_type", 18);
    BaseGPApplication.getAppContext().sendBroadcast(intent);
  }

  public void assignProgress() {

    super.assignProgress();

    // we also have to get the data for the left buttons
    assignProgressLeft();

  }

  /**
   * The right-hand progress background is hidden explicitly here, because the accessors will now
   * return the left copy.
   */
  public void showLeft() {

    rightshowing = false;

    buttonsectionLeft.setVisibility(View.VISIBLE);
    progressBack.setVisibility(View.INVISIBLE);
    buttonsection.setVisibility(View.INVISIBLE);

  }

  public void showRight() {

    rightshowing = true;

    buttonsectionLeft.setVisibility(View.INVISIBLE);
    progressBack.setVisibility(View.VISIBLE);
    buttonsection.setVisibility(View.VISIBLE);

  }

  /**
   * Clears the visible cover, both button areas, the progress background for the current side, the
   * badge and both texts.
   */
  public void showNothing() {

    imageWebView.setVisibility(View.INVISIBLE);
    buttonsectionLeft.setVisibility(View.INVISIBLE);
    buttonsection.setVisibility(View.INVISIBLE);
    getProgressBack().setVisibility(View.INVISIBLE);
    updatebadge.setVisibility(View.INVISIBLE);
    title.setText("");
    latesttext.setText("");

  }

  /**
   * Adds a new centred TextView on every call; the layout params set after addView still take
   * effect at the next layout.
   */
  protected void showNoEditions() {

    // add hard coded text view

    RelativeLayout middle = (RelativeLayout) galleryLayout.findViewById(R.id.middle);
    TextView txt = new TextView(BaseNewStoreFrontView.context);
    txt.setText("There are no editions to display");
    setNoEditionsTextSize(txt);
    setNoEditionsTextColour(txt);

    if (middle != null)
      middle.addView(txt);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    txt.setLayoutParams(params);

  }

  protected void setNoEditionsTextSize(TextView txt) {

    txt.setTextSize(BaseGPApplication.NEW_STORE_NOEDITIONS_TEXT_SIZE);

  }

  protected void setNoEditionsTextColour(TextView txt) {

    txt.setTextColor((int) BaseGPApplication.NEW_STORE_NOEDITIONS_TEXT_COLOUR);

  }

  public int NumberInRow() {
    return 1;
  }

  /**
   * Redraws only when the refreshed issue is the one on show.
   */
  public void refreshImage(int issueid) {

    if (selected_issue_id == issueid) {
      showMainIssue();
    }

  }

  /**
   * Clears the old selection's link to this view so only the current issue points here. When the
   * new content has no edition, selected_issue_id keeps its previous value. frontCoverList is
   * replaced with the single new item before the redraw.
   */
  public void changeSelectedIssueContent(SimpleIssue icontent) {

    super.changeSelectedIssueContent(icontent);

    if (selected_content != null)
      selected_content.view = null;

    if (icontent.ed != null) {

      selected_issue_id = icontent.ed.issueID;

    }

    selected_content = icontent;
    selected_content.view = this;

    BaseStoreViewController.frontCoverList.clear();
    BaseStoreViewController.frontCoverList.add(selected_content);

    calculateScreenScale();
    showMainIssue();

  }

  /**
   * Relies on device sizes from calculateScreenScale, which showCover runs before drawView.
   */
  protected void drawMainBackground(boolean landscape) {

    mainbackground = (LinearLayout) galleryLayout.findViewById(R.id.mainbackground);
    mainbackground.getLayoutParams().height = (int) device_screen_height;
    mainbackground.getLayoutParams().width = (int) device_screen_width;
    mainbackground.setBackgroundColor(BaseGPApplication.GALLERY_BACKGROUND_COLOUR);

  }

  /**
   * The banner view is stored on the front view before processBannerJSON runs, so that call can
   * see it. The top bar is hidden only when the banner is enabled for the current orientation.
   */
  protected void drawOverBanner() {

    containsOverBanner = false;

    BaseNewStoreFrontView.context.OverBanner =
        (BannerView) galleryLayout.findViewById(R.id.overbanner);

    boolean result = BaseNewStoreFrontView.context.processBannerJSON();

    if (result) {

      containsOverBanner = true;

      BaseNewStoreFrontView.context.OverBanner.setVisibility(View.VISIBLE);
      BaseNewStoreFrontView.context.InitialiseBannerAttachments();

      if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT
          && BaseNewStoreFrontView.context.showportbanner == true) {
        hideTopBar();
        BaseNewStoreFrontView.context.setActivebanner(BaseNewStoreFrontView.context.OverBanner);
      } else if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE
          && BaseNewStoreFrontView.context.showlandbanner == true) {
        hideTopBar();
        BaseNewStoreFrontView.context.setActivebanner(BaseNewStoreFrontView.context.OverBanner);
      }

    }

  }

  /**
   * First tries to keep the previous issue by finding selected_issue_id in coverList. Failing that
   * it takes the first cover, or the inherited content when coverList is empty, and updates the id
   * from it. For example, id 42 not found among the covers makes index 0 the selection and takes
   * its issueID. frontCoverList always ends up holding just the selection.
   */
  public void setSelectedContent() {

    boolean gatheredNewSelectedContent = false;

    if (selected_issue_id != -1) {

      for (SimpleIssue icontent : BaseNewStoreFrontView.coverList) {
        if (icontent.ed != null && selected_issue_id == icontent.ed.issueID) {
          selected_content = icontent;
          selected_content.view = this;
          gatheredNewSelectedContent = true;
          break;
        }
      }

      if (gatheredNewSelectedContent) {

        BaseStoreViewController.frontCoverList.clear();
        BaseStoreViewController.frontCoverList.add(selected_content);

        return;

      }

    }

    if (BaseNewStoreFrontView.coverList.size() > 0) {
      selected_content = BaseNewStoreFrontView.coverList.get(0);
      selected_content.view = this;
      selected_issue_id = -1;

      if (selected_content != null && selected_content.ed != null) {
        selected_issue_id = selected_content.ed.issueID;
      }

    } else {
      selected_content = content;
      selected_content.view = this;
      selected_issue_id = -1;

      if (selected_content != null && selected_content.ed != null) {
        selected_issue_id = selected_content.ed.issueID;
      }
    }

    BaseStoreViewController.frontCoverList.clear();
    BaseStoreViewController.frontCoverList.add(selected_content);

  }

  /**
   * The second button row is shown when either the login option or the fake subscription option is
   * on, and is removed from layout otherwise.
   */
  protected void showOptionalButtons() {

    boolean showoptional = false;

    if (BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE)
      showoptional = true;

    if (BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY)
      showoptional = true;

    ViewGroup optionalButtons = (ViewGroup) galleryLayout.findViewById(R.id.buttonsection2);

    if (showoptional) {
      optionalButtons.setVisibility(View.VISIBLE);
    } else {
      optionalButtons.setVisibility(View.GONE);
    }

  }

  /**
   * Editions are compared by reference, so progress for any issue other than the one on show is
   * ignored.
   */
  public void showProgressAndText(SimpleIssue content) {

    Helper.oppLog(Log.ERROR, "showProgressAndText", "current progress = "
        + content.currentprogress);
    Helper.oppLog(Log.ERROR, "showProgressAndText", "current progress text = "
        + content.progressmsg);

    if (content.ed == selected_content.ed) {

      progBar().setVisibility(View.VISIBLE);
      getProgText().setVisibility(View.VISIBLE);
      getProgText().setTextColor(BaseGPApplication.GALLERY_TEXT_COLOUR);

      progBar().setProgress(content.currentprogress);
      getProgText().setText(content.progressmsg);

    }
  }

  public void hideProgressAndText(SimpleIssue content) {

    if (content.ed == selected_content.ed) {

      progBar().setVisibility(View.INVISIBLE);
      getProgText().setVisibility(View.INVISIBLE);

    }
  }

  /**
   * Rebuilds the buttons from the edition's current download state when the issue shown matches.
   */
  public void refreshDownloadState(int issueID) {

    if (selected_content.ed.issueID == issueID) {
      setButtonState(selected_content.ed.getDownloadState());
    }

  }

  // Async cover loading

  BaseNewStoreGalleryImage.DownloadCoverTask newStoreTask = new BaseNewStoreGalleryImage.DownloadCoverTask();

  /**
   * Cancels a task that is still running and then points the same task object at the new edition
   * and file before starting it; exceptions from execute are only logged.
   */
  public void loadCover(GPEdition ed, String fname) {
    if (newStoreTask.getStatus() == AsyncTask.Status.RUNNING) {
      newStoreTask.cancel(true);
    }
    newStoreTask.ed = ed;
    newStoreTask.fname = fname;

    try {
      newStoreTask.execute();
    } catch (Exception e) {
      Helper.oppLog(Log.ERROR, "load Cover", e.getMessage());
    }

  }

  /**
   * The work runs off the UI thread: it downloads the cover only when it is missing or empty, then
   * checks the file again. onPostExecute runs on the UI thread and calls showCover, which redraws
   * whatever the result.
   */
  protected class DownloadCoverTask extends AsyncTask<Void, Void, Void> {
    Boolean flag;
    public GPEdition ed;
    public String fname;
    public String portraitUrl = "";
    public Boolean coverDownloaded = false;
    public GalleryImage g;



    protected void onPreExecute() {
      super.onPreExecute();

    }

    protected Void doInBackground(Void... params) {
      // Runs in turn with any other block that synchronises on the same edition object.
      synchronized (this.ed) {
        if (!FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), this.fname, true)) {
          portraitUrl =
              BaseGPApplication.getURLFormatter().formatDocumentURL(this.fname, this.ed.getPath(),
                ed.getPubID(), ed.getIssueID());

          Helper.oppLog(Log.INFO, "DownloadCoverTask", "Downloading Cover (newstore) " + portraitUrl);

          FileUtilities.FileToStorage(portraitUrl, ed._getIssueFolder(), this.fname, null, false);

          // Success is judged by the file on disk, not by the return of FileToStorage.
          if (FileUtilities.fileExistsAndIsNotZeroBytes(ed._getIssueFolder(), this.fname, true)) {
            coverDownloaded = true;
          }

        } else {
          coverDownloaded = true;
          Helper.oppLog(Log.INFO, "DownloadCoverTask", "Cover already exists (newstore) "
              + ed._getIssueFolder() + this.fname);
        }
      }
      return null;
    }

    protected void onPostExecute(Void result) {

      if (coverDownloaded) {

        showCover(false);

      } else {

        showCover(true);

      }

      flag = false;
    }

  }

  /**
   * Each accessor returns the right-hand view while rightshowing is true and the left-hand copy
   * otherwise.
   */
  public ProgressBar progBar() {
    return rightshowing ? progBar : progBarL;
  }

  public TextView getProgText() {
    return rightshowing ? progText : progTextL;
  }

  public Button getDownloadButton() {
    return rightshowing ? downloadButton : downloadButtonL;
  }

  public Button getBuyButton() {
    return rightshowing ? buyButton : buyButtonL;
  }

  public Button getViewButton() {
    return rightshowing ? viewButton : viewButtonL;
  }

  public Button getDeleteButton() {
    return rightshowing ? deleteButton : deleteButtonL;
  }

  public Button getPauseButton() {
    return rightshowing ? pauseButton : pauseButtonL;
  }

  public Button getSubscribeButton() {
    return rightshowing ? subscribeButton : subscribeButtonL;
  }

  public Button getLoginButton() {
    return rightshowing ? loginButton : loginButtonL;
  }

  public LinearLayout getProgressBack() {
    return rightshowing ? progressBack : progressBackL;
  }

  /*
   * The enable functions
   */

  protected void SetButtonBuyTextColour() {
    getBuyButton().setTextColor(Color.WHITE);
  }

  protected void UpdateButtonBuyPrice() {
    updatePrice();
  }

  /**
   * Hide methods act on both copies; Show methods act only on the copy for the current side.
   */
  protected void HideProgBar() {

    progBar.setVisibility(View.INVISIBLE);
    progBarL.setVisibility(View.INVISIBLE);

  }

  protected void ShowProgBar() {
    progBar().setVisibility(View.VISIBLE);
  }

  protected void HideProgressBack() {

    progressBack.setVisibility(View.INVISIBLE);
    progressBackL.setVisibility(View.INVISIBLE);

  }

  protected void ShowProgressBack() {
    getProgressBack().setVisibility(View.VISIBLE);
  }

  protected void HideButtonSubscribe() {

    subscribeButton.setVisibility(View.INVISIBLE);
    subscribeButtonL.setVisibility(View.INVISIBLE);

  }

  /**
   * Hiding both copies first means only the current side's button ends up visible.
   */
  protected void ShowButtonSubscribe() {

    HideButtonSubscribe();

    getSubscribeButton().setVisibility(View.VISIBLE);
  }

  protected void HideButtonBuy() {

    buyButton.setVisibility(View.INVISIBLE);
    buyButtonL.setVisibility(View.INVISIBLE);

  }

  protected void setPriceTextToFree() {
    getBuyButton().setText("Free");
  }

  /**
   * The colour and price are applied before the button becomes visible; the price comes through
   * updatePrice.
   */
  protected void ShowButtonBuy() {

    HideButtonBuy();
    SetButtonBuyTextColour();
    UpdateButtonBuyPrice();
    getBuyButton().setVisibility(View.VISIBLE);
  }

  protected void HideButtonLogin() {

    loginButtonL.setVisibility(View.INVISIBLE);
    loginButton.setVisibility(View.INVISIBLE);

  }

  protected void ShowButtonLogin() {

    HideButtonLogin();

    getLoginButton().setVisibility(View.VISIBLE);
  }

  protected void HideButtonDelete() {

    deleteButton.setVisibility(View.INVISIBLE);
    deleteButtonL.setVisibility(View.INVISIBLE);

  }

  protected void ShowButtonDelete() {

    HideButtonDelete();
    getDeleteButton().setVisibility(View.VISIBLE);
  }

  protected void HideButtonView() {

    viewButton.setVisibility(View.INVISIBLE);
    viewButtonL.setVisibility(View.INVISIBLE);
  }

  protected void ShowButtonView() {

    HideButtonView();
    getViewButton().setVisibility(View.VISIBLE);
  }

  protected void HideButtonDownload() {

    downloadButton.setVisibility(View.INVISIBLE);
    downloadButtonL.setVisibility(View.INVISIBLE);
  }

  protected void ShowButtonDownload() {

    HideButtonDownload();
    getDownloadButton().setVisibility(View.VISIBLE);
  }

  protected void HideButtonPause() {

    pauseButton.setVisibility(View.INVISIBLE);
    pauseButtonL.setVisibility(View.INVISIBLE);
  }

  protected void ShowButtonPause() {

    HideButtonPause();

    getPauseButton().setVisibility(View.VISIBLE);
  }

}
