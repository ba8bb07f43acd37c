/* Stand-in for the platform's data space library: an ordered group of fields and lists. */
package com.velsanix.platform.dataspace;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered group of nodes: fields (SimpleData) and nested lists (ListData). A list entry and a
 * whole reply (DataSpace) are both data lists.
 */
public class DataList
{
	protected List<Object> m_nodes = new ArrayList<Object>();

	/**
	 * @param source a data list whose nodes are copied (lists deeply), or null for an empty one
	 */
	public DataList(DataList source)
	{
		if (source != null) {
			for (Object node : source.m_nodes) {
				if (node instanceof SimpleData) {
					m_nodes.add(new SimpleData(((SimpleData)node).getCode(), ((SimpleData)node).getData()));
				}
				else {
					m_nodes.add(new ListData(((ListData)node).getCode(), (ListData)node));
				}
			}
		}
	}

	/**
	 * Appends a field, even when one with the same code exists.
	 */
	public void add(SimpleData data)
	{
		if (data != null) {
			m_nodes.add(data);
		}
	}

	/**
	 * Sets a field: replaces the first field with the same code, or appends it.
	 */
	public void addSimpleData(SimpleData data)
	{
		if (data == null) {
			return;
		}
		for (int i = 0; i < m_nodes.size(); i++) {
			Object node = m_nodes.get(i);
			if (node instanceof SimpleData && ((SimpleData)node).getCode().equals(data.getCode())) {
				m_nodes.set(i, data);
				return;
			}
		}
		m_nodes.add(data);
	}

	public void addListData(ListData list)
	{
		if (list != null) {
			m_nodes.add(list);
		}
	}

	/**
	 * @return the first field with the code, or null
	 */
	public SimpleData finddata(String code)
	{
		for (Object node : m_nodes) {
			if (node instanceof SimpleData && ((SimpleData)node).getCode().equals(code)) {
				return (SimpleData)node;
			}
		}
		return null;
	}

	/**
	 * @return the first list with the code, or null
	 */
	public ListData findlist(String code)
	{
		for (Object node : m_nodes) {
			if (node instanceof ListData && ((ListData)node).getCode().equals(code)) {
				return (ListData)node;
			}
		}
		return null;
	}

	/**
	 * Removes every field with the code.
	 */
	public void remove(String code)
	{
		for (int i = m_nodes.size() - 1; i >= 0; i--) {
			Object node = m_nodes.get(i);
			if (node instanceof SimpleData && ((SimpleData)node).getCode().equals(code)) {
				m_nodes.remove(i);
			}
		}
	}

	/**
	 * Removes every field with the code of the given field.
	 */
	public void removeData(SimpleData data)
	{
		if (data != null) {
			remove(data.getCode());
		}
	}

	public void removeList(ListData list)
	{
		m_nodes.remove(list);
	}

	/**
	 * @return the value of the first field with the code, or null
	 */
	public String getString(String code)
	{
		SimpleData data = finddata(code);
		return data != null ? data.getData() : null;
	}

	/**
	 * @return the fields and lists in order
	 */
	public List<Object> getNodes()
	{
		return m_nodes;
	}

	public String toString()
	{
		return m_nodes.toString();
	}
}
