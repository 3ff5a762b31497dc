/*
 * Library screen built on the store gallery controller that lists only editions CanShowIssue
 * accepts. BuildFrontCoverList walks the first publication of the global library and updates
 * frontCoverList in place: delete flags are set first, existing entries are reused by position,
 * new ones are appended, and the flag cleanup runs on every exit path. The static context refers
 * to the live instance between onCreate and onDestroy. resetContentView hides the empty-library
 * text and AfterDrawWindow shows it again when there is nothing to list.
 */
package com.sellanix.newstorelayout;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.util.ArrayList;

public class BaseLibraryView extends BaseStoreViewController {

	public static Context context = null;

	private View emptytext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	public void onDestroy() {
		// Another instance's onCreate may already have replaced context, so only this instance's
		// own reference is cleared.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.library_gallery_layout);
	}

	/**
	 * The position argument is not used; only the download state decides.
	 */
	@Override
	public boolean CanShowIssue(GPEdition issue, int pos) {
		// only fully downloaded issues are shown in the library
		if (issue.downloadState == 3)
			return true;
		else
			return false;
	}

	@Override
	public void registerExtraUI() {
		hideTopBarIfContainsBanner();
	}

	public void hideTopBarIfContainsBanner() {
		ImageView topBar = (ImageView) findViewById(R.id.topBar);

		// Top bar is hidden whenever that static flag is true.
		if (BaseNewStoreGalleryImage.containsOverBanner == true) {
			topBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void SetBackGroundColour() {
		mainback = (LinearLayout) findViewById(R.id.mainbackground);
		if (mainback != null) {
			mainback.setBackgroundColor(BaseGPApplication.LIBRARY_BACKGROUND_COLOUR);
		}
	}

	protected void setLayoutFile() {
		setContentView(R.layout.library_gallery_layout);
	}

	@Override
	public void resetContentView() {

		setContentView();
		// Depends on the layout having an R.id.empty view.
		emptytext = (View) this.findViewById(R.id.empty);
		emptytext.setVisibility(View.GONE);
		SetBackGroundColour();
		this.registerExtraUI();
	}

	@Override
	public void AfterDrawWindow(boolean mRefreshFromServerAfterDraw) {
		// The incoming flag is ignored and false is always passed up.
		super.AfterDrawWindow(false);
	
		// A single entry with no edition also counts as empty.
		if (frontCoverList == null || frontCoverList.size() == 0 || (frontCoverList.size() == 1 && frontCoverList.get(0).ed == null)) {
			emptytext.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void BuildFrontCoverList() {
		SimpleIssue s;

		// Entries reused or created below get deleteFlag false again, so the closing cleanup call
		// sees only entries not matched this pass.
		setDeleteFlags(frontCoverList);

		if (BaseGPApplication.library != null) {

			ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();

			if (mypubs == null || mypubs.size() == 0) {
				clearSimpleIssuesThatAreSetToDelete(frontCoverList);
				return;
			}

			// Only the first publication's issues are listed.
			publicationList = mypubs.get(0).getIssueList();

			if (publicationList == null) {
				clearSimpleIssuesThatAreSetToDelete(frontCoverList);
				return;
			}

			/* build array of SimpleIssue */
			int index = 0;
			// issuecount advances for every non-null edition, shown or not, while index advances
			// only for shown ones.
			int issuecount = 0;
			for (GPEdition ed : publicationList) {

				if (ed != null) {

					if (CanShowIssue(ed, issuecount)) {
						issuecount++;
						// With two existing entries and three shown issues, the first two are
						// renamed in place and the third is appended.
						if (index >= frontCoverList.size()) { // need to create new object
					          s = new SimpleIssue(ed.getName(),ed.getProductID());
							frontCoverList.add(s);
						} else { // if exists for this index then update it
							s = frontCoverList.get(index);
							s.setIssueName(ed.getName());
						}
					} else {
						issuecount++;
						continue;
					}

					String defaultCoverFilename = GPEdition.getValidCoverExtension("frontP.jpg");

					// The landscape cover is chosen only for editions that support landscape and
					// not portrait.
					Boolean landscape = ed.supportsOrientation(true);
					Boolean portrait = ed.supportsOrientation(false);

					if (!portrait && landscape) {
						defaultCoverFilename = GPEdition.getValidCoverExtension("frontL.jpg");
					}

					s.ed = ed;
					s.productID = ed.getProductID();
					s.setFilename(defaultCoverFilename);
					s.issuefolder = ed._getIssueFolder();
					s.deleteFlag = false;
					// Records the entry's position within the shown list, which matches its slot
					// in frontCoverList.
					s.index = index;
					
					index++;

				} // end if

			} 
		}

		clearSimpleIssuesThatAreSetToDelete(frontCoverList);
	}

}
