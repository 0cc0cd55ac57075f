/*
 * Serializable pair of a filter text and a viewArchived flag, both fixed at construction and read
 * only through getters.
 */
package com.lorlerel.manager.models;

import java.io.Serializable;

public class CollectionFilter implements Serializable
{
	private String filter;
	boolean viewArchived;

	public CollectionFilter(String filter, boolean viewArchived)
	{
		this.filter = filter;
		this.viewArchived = viewArchived;
	}

	public String getFilter()
	{
		return filter;
	}

	public boolean isViewArchived()
	{
		return viewArchived;
	}
}
