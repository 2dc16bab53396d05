package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A reference to the order lists.
 * 
 * The order lists can be shared by other algorithms.
 * 
 */
public class OrderingConfig extends AlgorithmResult
{

	/**
	 * Whether the ordering configuration is enabled.
	 */
	private boolean enabled = true;

	/**
	 * Primary list of order objects.
	 */
	private List primaryList = null;

	/**
	 * Second list of order objects, used for the same purpose as the primary
	 * list.
	 */
	private List secondaryList = null;

	/**
	 * Gets the primary list.
	 */
	public List getPrimaryList()
	{
		return primaryList;
	}

	public void setPrimaryList(List primaryList)
	{
		// Keeps the reference, so algorithms sharing the list see each other's changes.
		this.primaryList = primaryList;
	}

	/**
	 * Gets the secondary list.
	 */
	public List getSecondaryList()
	{
		return secondaryList;
	}

	public void addToSecondaryList(List list)
	{
		// Copy items from given list to secondaryList

		if(null == secondaryList && null != list && list.size() > 0) // Make new secondary list if it is null
		{
			// Created only for a non-empty input, so getSecondaryList may return null until then.
			secondaryList = new ArrayList();
		}
		if((null != secondaryList) && (null != list) && list.size() > 0)
		{
			// Elements are copied in; later changes to the argument list do not reach
			// secondaryList, though the elements are shared.
			secondaryList.addAll(list);
		}
	}

	/**
	 * Sets whether or not the ordering config is enabled.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Predicate that returns whether or not the ordering config is enabled.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

}
