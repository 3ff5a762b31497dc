package com.velsanor;

import com.sellanix.gp.GPEdition;

import java.util.ArrayList;

/**
 * Contract for issue scrubbers: rebuild from a list, then move to one issue.
 */
public interface IIssueViewer
{
    // used to perform initial setup and subsequent changes
    public void initNewContentScrubber(ArrayList<GPEdition> source);
    public void moveScrubberToIssue(GPEdition issue);

}
