/* Stand-in for the platform's data space library: a named list of entries. */
package com.velsanix.platform.dataspace;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries (each a DataList) under a two-letter list code, e.g. "LE" checkouts.
 */
public class ListData
{
	private String m_code;

	private List<DataList> m_entries = new ArrayList<DataList>();

	/**
	 * @param code the list code
	 * @param source a list whose entries are copied, or null for an empty list
	 */
	public ListData(String code, ListData source)
	{
		m_code = code;
		if (source != null) {
			for (DataList entry : source.m_entries) {
				m_entries.add(new DataList(entry));
			}
		}
	}

	public String getCode()
	{
		return m_code;
	}

	public int size()
	{
		return m_entries.size();
	}

	public DataList getEntry(int index)
	{
		return m_entries.get(index);
	}

	public DataList get(int index)
	{
		return m_entries.get(index);
	}

	public void add(DataList entry)
	{
		m_entries.add(entry);
	}

	public void remove(DataList entry)
	{
		m_entries.remove(entry);
	}

	public String toString()
	{
		return m_code + m_entries;
	}
}
