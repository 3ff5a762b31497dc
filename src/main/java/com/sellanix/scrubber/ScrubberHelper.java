package com.sellanix.scrubber;

import Helpers.ConnectivityHelper;

import android.view.View;

import com.sellanix.BaseGPApplication;

/**
 * Shared code of the cover scrubbers.
 */
public class ScrubberHelper {

    /**
     * Shows the entry's update badge when its edition has changed, as GalleryImage.showUpdate does
     * (only while online if ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE is set); hides it otherwise.
     */
    public static void showUpdate(ScrubberEntry entry) {
        if (entry.updatebadge == null)
            return;
        entry.updatebadge.setVisibility(View.INVISIBLE);
        if ((!BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE || ConnectivityHelper.isConnected()) && entry.content != null && entry.content.ed != null && entry.content.ed.hasChanged) {
            entry.updatebadge.setVisibility(View.VISIBLE);
        }
    }
}
