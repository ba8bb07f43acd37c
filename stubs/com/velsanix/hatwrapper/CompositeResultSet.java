/* Stand-in for the maker's server wrapper library: a record set read from a reply. */
package com.velsanix.hatwrapper;

import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.SimpleData;

import java.util.List;

/**
 * Records read from a reply into a cache, indexed from 0. A subclass says how to read them by
 * putting DataList records into the cache in readDataSpace.
 */
public abstract class CompositeResultSet
{
	protected CachedMap cache = new CachedMap(0);

	private int m_count;

	private List m_displayPolicy;

	public CompositeResultSet(DataSpace ds)
	{
		m_count = readDataSpace(ds);
	}

	/**
	 * Reads the records of the reply into the cache.
	 * 
	 * @return the number of records read
	 */
	protected abstract int readDataSpace(DataSpace ds);

	public int getCount()
	{
		return m_count;
	}

	public int getLowerBound()
	{
		return 0;
	}

	public IRecordSetElement getAt(int index)
	{
		Object data = cache.get(index);
		return data instanceof DataList ? new Element((DataList)data) : null;
	}

	/**
	 * Removes a record; the records after it move up one index.
	 */
	public IRecordSetElement removeAt(int index)
	{
		IRecordSetElement element = getAt(index);
		if (element != null) {
			for (int i = index; i < m_count - 1; i++) {
				cache.put(i, cache.get(i + 1));
			}
			cache.remove(--m_count);
		}
		return element;
	}

	public void setDisplayPolicy(List displayPolicy)
	{
		m_displayPolicy = displayPolicy;
	}

	/**
	 * @return the DisplayPolicyElement columns to show
	 */
	public List getDisplayPolicy()
	{
		return m_displayPolicy;
	}

	/**
	 * A record backed by a data list.
	 */
	public static class Element
			implements IRecordSetElement
	{
		private DataList m_data;

		public Element(DataList data)
		{
			m_data = data;
		}

		public DataList getData()
		{
			return m_data;
		}

		public String getField(String code)
		{
			String value = m_data.getString(code);
			return value != null ? value : "";
		}

		public void setField(String code, String value)
		{
			m_data.addSimpleData(new SimpleData(code, value));
		}
	}
}
