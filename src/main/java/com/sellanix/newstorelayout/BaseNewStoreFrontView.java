package com.sellanix.newstorelayout;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.banner.BannerView;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.views.GalleryImage;
import com.velsanor.Build13MessageHelper;

import java.util.ArrayList;

/**
 * Store front shown through BaseNewStoreGalleryImage: the grid store's list split into the
 * regular and the special issues, and the banner drawn over the gallery.
 */
public class BaseNewStoreFrontView extends BaseStoreViewController {

	/** The regular issues, in list order. */
	public static ArrayList<SimpleIssue> allissues = new ArrayList<SimpleIssue>();
	/** The issues whose metadata marks them special. */
	public static ArrayList<SimpleIssue> specials = new ArrayList<SimpleIssue>();
	/** The list the gallery's scrubber currently shows. */
	public static ArrayList<SimpleIssue> coverList = new ArrayList<SimpleIssue>();

	public static Context self = null;
	public static BaseNewStoreFrontView context = null;

	public BannerView OverBanner = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		context = this;
	}

	/**
	 * Runs on a worker thread; the new lists are swapped in whole, so the gallery never sees a
	 * half-built one.
	 */
	@Override
	public void BuildFrontCoverList() {
		super.BuildFrontCoverList();
		ArrayList<SimpleIssue> regular = new ArrayList<SimpleIssue>();
		ArrayList<SimpleIssue> special = new ArrayList<SimpleIssue>();
		for (SimpleIssue s : frontCoverList) {
			if (isSpecial(s.ed)) special.add(s);
			else regular.add(s);
		}
		allissues = regular;
		specials = special;
		coverList = regular;
	}

	/**
	 * The screen is one BaseNewStoreGalleryImage filling it: the whole front, whose own strip picks the
	 * issue it shows, so the grid's one cell per entry is not drawn.
	 */
	@Override
	public void AfterDrawWindow(boolean mRefreshFromServerAfterDraw) {
		ViewGroup holder = (ViewGroup) findViewById(R.id.mainbackground);
		if (holder != null && !frontCoverList.isEmpty()) {
			GalleryImage front = createGalleryImage();
			front.setGallery(frontCoverList.get(0));
			holder.addView(front, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			wireGalleryButtons(front);
		}
		if (mRefreshFromServerAfterDraw) {
			Build13MessageHelper.sendMessageToRefreshIssuesFromServer();
		}
	}

	/** Its cells are the new-store front gallery. */
	@Override
	protected GalleryImage createGalleryImage() {
		return new BaseNewStoreGalleryImage(this, null);
	}

	/**
	 * Starts the given banner on this orientation's list of banners.
	 */
	public void setActivebanner(BannerView banner) {
		if (banner != null) {
			banner.initialise(portBannerData, landBannerData, this, typeAnimation, duration);
		}
	}
}
