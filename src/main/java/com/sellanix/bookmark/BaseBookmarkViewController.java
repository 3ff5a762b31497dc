/*
 * Shows a bookmark menu that slides up from the bottom of the screen, with one ListView that shows
 * bookmarks, sections or the pages of a section by swapping its adapter according to mode. init
 * must run first. It stores this instance and the page controller in static fields, finds the
 * child views, builds the three adapters over the lists it is given and wires row clicks. showmenu
 * and hidemenu animate the static mainmenu and toggle the static showing flag, and uiInit puts the
 * menu back into bookmark mode. The edit buttons work with BookmarkAdapter, which reports
 * selection counts back through showDeleteAndCancel. Delete removes the selected bookmarks and
 * asks the page controller to save them.
 */
package com.sellanix.bookmark;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;
import java.util.Random;

public class BaseBookmarkViewController extends RelativeLayout {


    /**
     * Values for mode: the row-click listener in init and the back button in listenForClicks
     * branch on them.
     */
    public static final int BOOKMARKS = 1;
    public static final int SECTIONS = 2;
    public static final int PAGES = 3;
    /**
     * Shared by all instances and read by the static hidemenu methods, so a second show or hide
     * call does nothing until the state flips.
     */
    public static Boolean showing = false;

    /**
     * Set in init and read by the static hide methods, so init must run before any show or hide
     * call gets past the showing check.
     */
    public static RelativeLayout mainmenu = null;
    /**
     * Last instance passed through init; hidemenu uses it to put the list back on bookmarks.
     */
    public static BaseBookmarkViewController self;
    public ArrayList<BookmarkItem> bookmarkcontent;
    public ArrayList<SectionItem> sectioncontent;
    public ArrayList<BookmarkItem> pagecontent;
    public ListView bookmarklist;
    public BookmarkAdapter bookmarklist_adapter;
    public SectionAdapter sectionlist_adapter;
    public PageAdapter pagelist_adapter;
    public RelativeLayout topbar = null;
    public RelativeLayout botbar = null;
    public RelativeLayout main = null;
    public RelativeLayout triangle = null;
    public RelativeLayout sections = null;
    public LinearLayout bookmarks = null;
    public TextView maintitle = null;
    public TextView plusbtn = null;
    public TextView editbtn = null;
    public TextView selectallbtn = null;

    public TextView deselectallbtn = null;
    public TextView cancelbtn = null;
    public TextView deletebtn = null;
    public TextView backstepbtn = null;
    /**
     * Which list the shared bookmarklist currently shows; showBookmarks, showSections and
     * showPages set it.
     */
    public int mode = BOOKMARKS;
    /**
     * Static so BookmarkAdapter rows can navigate through it without holding the controller.
     */
    public static BasePageViewController parentactivity;

    public BaseBookmarkViewController(Context context) {
        super(context);
    }

    public BaseBookmarkViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBookmarkViewController(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * uiInit sets showing to false, so showing must be set back to true after it. The slide runs
     * from the screen height up to just above the menu bar, e.g. screen 1920, menu 600, bar 100
     * gives an end of 1220, a 700 px move in 300 ms.
     */
    public void showmenu() {
        if (!showing) {
            uiInit();
            mainmenu.setVisibility(View.VISIBLE);
            showing = true;
            float startpos = BaseGPApplication.getScreenHeight();
            float endpos = BaseGPApplication.getScreenHeight()
                    - mainmenu.getMeasuredHeight()
                    - BasePageViewController.basePageViewControllerContext.getMenuBarHeight();
            // Slide the menu up from the bottom of the screen
            ObjectAnimator animY = ObjectAnimator.ofFloat(mainmenu, "y",
                    startpos, endpos);
            AnimatorSet myanimSet = new AnimatorSet();
            myanimSet.play(animY);
            myanimSet.setDuration(300);
            myanimSet.start();
        }
    }

    /**
     * Static so rows and the page controller can close the menu. The list is reset to bookmarks
     * first, so the next open starts there. The slide runs the reverse of showmenu.
     */
    public static void hidemenu() {
        if (showing) {
            if (self != null) {
                self.showBookmarks();
            }
            showing = false;
            float startpos = BaseGPApplication.getScreenHeight()
                    - mainmenu.getMeasuredHeight()
                    - BasePageViewController.basePageViewControllerContext.getMenuBarHeight();
            float endpos = BaseGPApplication.getScreenHeight();
            // Slide the menu down off the screen
            ObjectAnimator animY = ObjectAnimator.ofFloat(mainmenu, "y",
                    startpos, endpos);
            AnimatorSet myanimSet = new AnimatorSet();
            myanimSet.play(animY);
            myanimSet.setDuration(300);
            myanimSet.start();
            animY.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {

                }

                // The view only goes GONE when the slide finishes, so it stays visible while it
                // moves off the screen.
                public void onAnimationEnd(Animator animation) {

                    mainmenu.setVisibility(View.GONE);

                }

                public void onAnimationCancel(Animator animation) {

                }

                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
    }

    /**
     * Unlike hidemenu, this skips the animation and leaves the list in its current mode.
     */
    public static void hidemenuinstant() {
        if (showing) {
            showing = false;
            mainmenu.setVisibility(View.GONE);

        }
    }

    /**
     * The cast needs this view's layout params to be RelativeLayout.LayoutParams, and menu needs
     * an id for the ABOVE rule. The lists are kept by reference and shared with the adapters, so
     * deleteAllMarked changes the same list the bookmark adapter shows.
     */
    public void init(BasePageViewController activity, LinearLayout menu,
                     ArrayList<BookmarkItem> b, ArrayList<SectionItem> s, ArrayList<BookmarkItem> p) {
        self = this;
        parentactivity = activity;
        // now position ourself above the menu bar
        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.addRule(ABOVE, menu.getId());
        // now set up our layouts
        bookmarkcontent = b;
        sectioncontent = s;
        pagecontent = p;
        // Keeps the menu bar drawn over this view while the menu slides behind it.
        menu.bringToFront();
        triangle = (RelativeLayout) findViewById(R.id.triangle);
        mainmenu = (RelativeLayout) findViewById(R.id.bookmarkmenu);
        topbar = (RelativeLayout) findViewById(R.id.topbar);
        backstepbtn = (TextView) topbar.findViewById(R.id.stepbackbtn);
        maintitle = (TextView) topbar.findViewById(R.id.maintitle);
        selectallbtn = (TextView) topbar.findViewById(R.id.selectAllButton);
        deselectallbtn = (TextView) topbar.findViewById(R.id.deselectAllButton);
        botbar = (RelativeLayout) findViewById(R.id.botbar);
        plusbtn = (TextView) botbar.findViewById(R.id.plusbtn);
        editbtn = (TextView) botbar.findViewById(R.id.editbtn);
        cancelbtn = (TextView) botbar.findViewById(R.id.cancelbtn);
        deletebtn = (TextView) botbar.findViewById(R.id.deletebtn);
        main = (RelativeLayout) findViewById(R.id.maincontent);
        sections = (RelativeLayout) main.findViewById(R.id.sections);
        bookmarks = (LinearLayout) findViewById(R.id.bookmarks);
        // INVISIBLE rather than GONE keeps the view in layout, so showmenu can read a measured
        // height.
        mainmenu.setVisibility(View.INVISIBLE);
        bookmarklist = (ListView) bookmarks.findViewById(R.id.list);
        bookmarklist_adapter = new BookmarkAdapter(bookmarkcontent, this);
        sectionlist_adapter = new SectionAdapter(sectioncontent, this);
        pagelist_adapter = new PageAdapter(pagecontent, this);
        // Sets the starting offset; if the margin is already 0, the early return means no new
        // layout is requested.
        moveTriangleByLeftMargin(0);
        // uiInit uses the adapters, so it must come after they are created.
        uiInit();
        bookmarklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes the list that belongs to the current adapter. Bookmark rows are
                // ignored here because each row handles its own view and select buttons.
                switch (mode) {
                    case SECTIONS:
                        showPages(sectioncontent.get(position).sectionname);
                        break;
                    case BOOKMARKS:
                        break;
                    case PAGES:
                        jumpToPage(pagecontent.get(position).documentPage, pagecontent.get(position).documentSegment);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Example: a margin of 40 sets the params and lays the triangle out again; a second call with
     * 40 returns at once.
     */
    public void moveTriangleByLeftMargin(int leftMargin) {
        LayoutParams tri_params = (LayoutParams) triangle.getLayoutParams();
        // called on every layout pass of the reader: a new layout only when the margin changes
        if (tri_params.leftMargin == leftMargin) return;
        tri_params.setMargins(leftMargin, 0, 0, 0);
        triangle.setLayoutParams(tri_params);
    }

    /**
     * Returns to a known state: no selection, edit-mode buttons hidden, bookmark list shown and
     * listeners registered again. It also clears showing, which showmenu then sets again.
     */
    public void uiInit() {
        showing = false;
        mode = BOOKMARKS;
        // deselectAll also notifies the adapter, which resizes the list.
        bookmarklist_adapter.deselectAll();
        hideSelectAll();
        hidedeSelectAll();
        hideDelete();
        hideCancel();
        listenForClicks();
        showBookmarks();
    }

    /**
     * Slides the menu away and resets it to bookmarks before navigating.
     */
    public void jumpToPage(int page, int segment) {
        hidemenu();
        // This runs while the slide-off animation is still going, so buttons and selection reset
        // as the menu leaves.
        uiInit();
        parentactivity.jumpToPage(page, segment);
    }

    /**
     * The sections row stays visible only in this mode and is the way into the sections list.
     */
    public void showBookmarks() {
        maintitle.setText("Bookmarks");
        backstepbtn.setVisibility(View.GONE);
        mode = BOOKMARKS;
        sections.setVisibility(View.VISIBLE);
        bookmarklist.setAdapter(bookmarklist_adapter);
        bookmarklist_adapter.notifyDataSetChanged();
        cancelbtn.setVisibility(View.GONE);
        deletebtn.setVisibility(View.GONE);
        plusbtn.setVisibility(View.VISIBLE);
        editbtn.setVisibility(View.VISIBLE);
    }

    /**
     * The bookmark adapter leaves edit mode so that returning to bookmarks shows view buttons, not
     * selection toggles.
     */
    public void showSections() {
        hideSelectAll();
        hidedeSelectAll();
        bookmarklist_adapter.setNormalMode();
        maintitle.setText("Sections");
        backstepbtn.setVisibility(View.VISIBLE);
        backstepbtn.setText("< Bookmarks");
        mode = SECTIONS;
        cancelbtn.setVisibility(View.GONE);
        deletebtn.setVisibility(View.GONE);
        editbtn.setVisibility(View.GONE);
        editbtn.setVisibility(View.GONE);
        plusbtn.setVisibility(View.GONE);
        editbtn.setVisibility(View.GONE);
        sections.setVisibility(View.GONE);
        bookmarklist.setAdapter(sectionlist_adapter);
        sectionlist_adapter.notifyDataSetChanged();
    }

    public void showPages(String sectiontitle) {


        // The pages adapter shows pagecontent as given to init, so the rows shown here are
        // whatever that list holds after this call.
        BasePageViewController.populateSectionPages(sectiontitle);

        maintitle.setText(sectiontitle);
        backstepbtn.setVisibility(View.VISIBLE);
        backstepbtn.setText("< Sections");
        mode = PAGES;
        cancelbtn.setVisibility(View.GONE);
        deletebtn.setVisibility(View.GONE);
        plusbtn.setVisibility(View.GONE);
        editbtn.setVisibility(View.GONE);
        sections.setVisibility(View.GONE);
        bookmarklist.setAdapter(pagelist_adapter);
        pagelist_adapter.notifyDataSetChanged();
    }

    public void showEdit() {
        editbtn.setVisibility(View.VISIBLE);
    }

    public void hideEdit() {
        editbtn.setVisibility(View.INVISIBLE);
    }

    public void showSelectAll() {
        selectallbtn.setVisibility(View.VISIBLE);
    }

    public void hideSelectAll() {
        selectallbtn.setVisibility(View.INVISIBLE);
    }

    public void showdeSelectAll() {
        deselectallbtn.setVisibility(View.VISIBLE);
    }

    public void hidedeSelectAll() {
        deselectallbtn.setVisibility(View.INVISIBLE);
    }

    private void showDelete() {
        deletebtn.setVisibility(View.VISIBLE);
    }

    /**
     * Example: a count of 3 labels the button "Delete (3)".
     */
    private void showDelete(int deletecount) {
        deletebtn.setText("Delete (" + deletecount + ")");
        showDelete();
    }

    /**
     * Puts cancel back at a 10 px right margin, its place when delete is hidden.
     */
    public void hideDeleteAndCancel() {
        LayoutParams lp = (LayoutParams) cancelbtn.getLayoutParams();
        lp.rightMargin = 10;
        cancelbtn.setLayoutParams(lp);
        hideCancel();
        hideDelete();
    }

    /**
     * Called after each selection change. With a count of 0, only cancel shows at its normal
     * place. When every item is selected, select all is swapped for deselect all. Otherwise cancel
     * moves to a 120 px margin to make room for delete. Example: 5 items and 5 selected shows
     * deselect all, "Delete (5)" and the moved cancel.
     */
    public void showDeleteAndCancel(int deletecount, int contentsize) {
        if (deletecount == 0) {
            hideDeleteAndCancel();
            showCancel();
        } else {
            if (deletecount == contentsize) {
                showdeSelectAll();
                hideSelectAll();
            }
            showCancel();
            showDelete(deletecount);
            LayoutParams lp = (LayoutParams) cancelbtn.getLayoutParams();
            lp.rightMargin = 120;
            cancelbtn.setLayoutParams(lp);
        }
    }

    public void hideDelete() {
        deletebtn.setVisibility(View.INVISIBLE);
    }

    private void showCancel() {
        cancelbtn.setVisibility(View.VISIBLE);
    }

    private void hideCancel() {
        cancelbtn.setVisibility(View.INVISIBLE);
    }

    public void deleteAllMarked() {
        // Walking from the end lets removals happen without shifting items not yet checked. With
        // two selected items, a forward walk would skip the second.
        for (int i = bookmarkcontent.size() - 1; i >= 0; i--) {
            if (bookmarkcontent.get(i).selected) {
                bookmarkcontent.remove(i);
            }
        }
        // Also shrinks the list height to the remaining item count.
        bookmarklist_adapter.notifyDataSetChanged();
    }

    public int getRand() {
        Random rand = new Random();

        int i = 1;
        int j = 100;

        int result = rand.nextInt(j);
        result += i;
        return result;

    }

    /**
     * Runs on every uiInit and replaces the listeners. While the bookmark dialog is showing, the
     * earlier listeners stay in place.
     */
    public void listenForClicks() {
        if (!BaseBookmarkDlg.IsShowing()) {
            backstepbtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    switch (mode) {
                        case BOOKMARKS:
                            backstepbtn.setVisibility(View.GONE);
                            showBookmarks();
                            break;
                        case SECTIONS:
                            showBookmarks();
                            break;
                        case PAGES:
                            showSections();
                            break;
                        default:
                            break;
                    }
                }
            });
            sections.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    showSections();
                }
            });
            plusbtn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    BasePageViewController.basePageViewControllerContext.showBookmarkDlg();

                }
            });
            // setEditMode clears any earlier selection before the toggles appear.
            editbtn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    hideEdit();
                    showCancel();
                    showSelectAll();
                    bookmarklist_adapter.setEditMode();
                }
            });
            cancelbtn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    showEdit();
                    hideDeleteAndCancel();
                    hideSelectAll();
                    bookmarklist_adapter.setNormalMode();
                }
            });
            selectallbtn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    hideSelectAll();
                    showdeSelectAll();
                    // selectAll reports the new count back through showDeleteAndCancel, which
                    // updates delete and cancel.
                    bookmarklist_adapter.selectAll();
                }
            });
            deselectallbtn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    showSelectAll();
                    hidedeSelectAll();
                    bookmarklist_adapter.deselectAll();
                    // hideDeleteAndCancel hides cancel too, so it is shown again to keep a way out
                    // of edit mode.
                    hideDeleteAndCancel();
                    showCancel();
                }
            });
            deletebtn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    hideDelete();
                    // The list stays in edit mode after deleting; only the delete button is
                    // hidden.
                    deleteAllMarked();
                    BasePageViewController.basePageViewControllerContext.saveBookMarksFileForThisIssue();
                }
            });
        }
    }

}
