package com.sellanix.gp;

import java.util.Comparator;

/**
 * Orders editions newest first, so index 0 of a sorted issue list is the latest issue.
 */
public class DateComparator implements Comparator<GPEdition>
{
	public int compare(GPEdition lhs, GPEdition rhs)
	{
		return rhs.compareIssueDates(lhs);
	}
}
