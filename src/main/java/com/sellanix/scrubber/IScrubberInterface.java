package com.sellanix.scrubber;

import com.sellanix.SimpleIssue;

/**
 * The owner of a cover scrubber; a tap on a cover selects that issue through it.
 */
public interface IScrubberInterface {
    public void changeSelectedIssueContent(SimpleIssue simpleIssue);
}
