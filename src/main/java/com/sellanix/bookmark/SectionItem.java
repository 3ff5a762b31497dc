package com.sellanix.bookmark;

/**
 * A section of the issue in the bookmark menu's section list.
 */
public class SectionItem
{
	public String sectionname;

	public SectionItem(String sectionname)
	{
		this.sectionname = sectionname;
	}
}
