package com.ralrotro.algorithm.layout.jlayout.routing.constraints;

import java.util.Collections;
import java.util.List;

/**
 * Represents a list of items with an associated index
 */
public class IndexedList
{

	/**
	 * Starts as the shared immutable empty list, so adding to it before setItems throws
	 * UnsupportedOperationException.
	 */
	private List items = Collections.EMPTY_LIST;

	private int index = 0;

	/**
	 * Gets the list of items.
	 */
	public List getItems()
	{
		return items;
	}

	public void setItems(List items)
	{
		// Keeps the given reference; later changes to that list show here.
		this.items = items;
	}

	/**
	 * Gets the index associated with the list of items.
	 */
	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
}
