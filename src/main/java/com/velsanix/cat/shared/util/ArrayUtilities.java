package com.velsanix.cat.shared.util;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Array helpers.
 */
public class ArrayUtilities
{
	private ArrayUtilities()
	{
	}

	/**
	 * The length of array, 0 for null.
	 */
	public static int length(Object[] array)
	{
		return (array != null) ? array.length : 0;
	}

	/**
	 * The collection's elements in array (or in a new array of its type if it is too small).
	 */
	public static Object[] asArray(Collection collection, Object[] array)
	{
		return collection.toArray(array);
	}

	/**
	 * A changeable map of { key, value } pairs, in the pairs' order; pairs with fewer than two
	 * entries are skipped.
	 */
	public static Map asMap(Object[][] pairs)
	{
		return asMap(pairs, false);
	}

	/**
	 * A map of { key, value } pairs, in the pairs' order; unmodifiable when readOnly is true.
	 */
	public static Map asMap(Object[][] pairs, boolean readOnly)
	{
		Map map = new LinkedHashMap();
		for (int i = 0; pairs != null && i < pairs.length; i++)
		{
			if (pairs[i] != null && pairs[i].length >= 2)
			{
				map.put(pairs[i][0], pairs[i][1]);
			}
		}
		return readOnly ? Collections.unmodifiableMap(map) : map;
	}
}
