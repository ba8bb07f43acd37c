/* Stand-in for the maker's server wrapper library: the record cache of a result set. */
package com.velsanix.hatwrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Records of a result set by index, for a fixed number of indexes.
 */
public class CachedMap
{
	private int m_size;

	private Map<Integer, Object> m_map = new HashMap<Integer, Object>();

	public CachedMap(int size)
	{
		m_size = size;
	}

	public int cacheSize()
	{
		return m_size;
	}

	public void put(int index, Object value)
	{
		m_map.put(Integer.valueOf(index), value);
	}

	public Object get(int index)
	{
		return m_map.get(Integer.valueOf(index));
	}

	public Object remove(int index)
	{
		return m_map.remove(Integer.valueOf(index));
	}
}
