package com.sellanix.database_access;

import java.io.Serializable;

/**
 * Download bookkeeping stored with each edition in the library file.
 */
public class downloadInfo implements Serializable
{
	static final long serialVersionUID = 1L;
}
