package com.sellanix.scrubber;

import com.sellanix.SimpleIssue;

/**
 * One issue in the GalleryScrubber / VerticalGalleryScrubber: the same entry as the front
 * scrubber's, under the name these scrubbers use.
 */
public class ScrubberEntry extends FrontScrubberEntry {

    public ScrubberEntry(int ind, SimpleIssue content) {
        super(ind, content);
    }
}
