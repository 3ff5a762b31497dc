package com.sellanix.gp;

import java.io.Serializable;

/**
 * Base of the media items (GPPicture) kept in the library.
 */
public class GPItem implements Serializable
{
	static final long serialVersionUID = 1L;

	public GPItem()
	{
	}
}
