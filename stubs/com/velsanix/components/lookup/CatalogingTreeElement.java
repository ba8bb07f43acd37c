/* Stand-in for the maker's lookup components: the data behind one node of the title / call number / item tree. */
package com.velsanix.components.lookup;

import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.SimpleData;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree element: its type (0 title, 1 call number, 2 item), its fields and its child elements.
 */
public abstract class CatalogingTreeElement
{
	static final int TITLE = 0;
	static final int CALL_NUMBER = 1;
	static final int ITEM = 2;

	protected DataList m_data;

	protected CatalogingTreeElement m_parent;

	protected List<CatalogingTreeElement> m_children = new ArrayList<CatalogingTreeElement>();

	protected CatalogingTreeElement(DataList data)
	{
		m_data = (data != null) ? data : new DataList(null);
	}

	/**
	 * @return TITLE, CALL_NUMBER or ITEM
	 */
	public abstract int getType();

	/**
	 * @return the element's fields
	 */
	public DataList getData()
	{
		return m_data;
	}

	/**
	 * @return the value of the field, or null when missing
	 */
	public String getData(String code)
	{
		return m_data.getString(code);
	}

	/**
	 * Sets the field, or removes it for a null value.
	 */
	public void setData(String code, String value)
	{
		if (value == null)
			m_data.remove(code);
		else
			m_data.addSimpleData(new SimpleData(code, value));
	}

	public int getNumberOfChildren()
	{
		return m_children.size();
	}

	public CatalogingTreeElement getChildElement(int index)
	{
		return m_children.get(index);
	}

	void addChild(CatalogingTreeElement child)
	{
		child.m_parent = this;
		m_children.add(child);
	}

	void removeChild(CatalogingTreeElement child)
	{
		m_children.remove(child);
	}

	static String safe(String s)
	{
		return (s == null) ? "" : s;
	}
}
