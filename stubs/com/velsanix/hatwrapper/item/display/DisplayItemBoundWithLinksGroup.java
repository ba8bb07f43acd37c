/* Stand-in for the maker's server wrapper library: the bound-with links of an item. */
package com.velsanix.hatwrapper.item.display;

import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.ListData;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound-with list Lo of a Display1Item reply: the parent (the entry with BP "Y") and the
 * items bound with it. Each entry holds IQ call number, NQ item ID, IB title, IA author.
 */
public class DisplayItemBoundWithLinksGroup
{
	private DataList m_parent;

	private List<DataList> m_children = new ArrayList<DataList>();

	/**
	 * @param boundWith list Lo, may be null when the item is not bound with others
	 */
	public DisplayItemBoundWithLinksGroup(ListData boundWith)
	{
		for (int i = 0; boundWith != null && i < boundWith.size(); i++) {
			DataList entry = boundWith.getEntry(i);
			if ("Y".equals(entry.getString("BP"))) {
				m_parent = entry;
			}
			else {
				m_children.add(entry);
			}
		}
	}

	/**
	 * @return the parent entry, or null
	 */
	public DataList getParent()
	{
		return m_parent;
	}

	/**
	 * @return the DataList entries bound with the parent
	 */
	public List<DataList> getChildren()
	{
		return m_children;
	}
}
