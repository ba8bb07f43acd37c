/* Stand-in for the maker's server wrapper library: identifies a title by one of its call numbers and items. */
package com.velsanix.hatwrapper.item;

import com.velsanix.hatwrapper.Request;
import com.velsanix.platform.dataspace.DataList;

/**
 * A call number ("IQ") and optionally an item ID ("NQ"); either one also identifies the title
 * they belong to.
 */
public class ItemIdentifier
		implements Cloneable
{
	private String m_itemID;

	private String m_callNumber;

	public ItemIdentifier()
	{
	}

	public ItemIdentifier(String itemID, String callNumber)
	{
		m_itemID = itemID;
		m_callNumber = callNumber;
	}

	/**
	 * Reads "NQ" and "IQ" of a reply or a hit-list record.
	 */
	public ItemIdentifier(DataList data)
	{
		this(data.getString("NQ"), data.getString("IQ"));
	}

	public String getItemID()
	{
		return m_itemID;
	}

	public void setItemID(String itemID)
	{
		m_itemID = itemID;
	}

	public String getCallNumber()
	{
		return m_callNumber;
	}

	public void setCallNumber(String callNumber)
	{
		m_callNumber = callNumber;
	}

	/**
	 * @return true when a call number or an item ID is set
	 */
	public boolean isValid()
	{
		return (m_callNumber != null && m_callNumber.length() > 0) || (m_itemID != null && m_itemID.length() > 0);
	}

	/**
	 * Adds "IQ" and "NQ" (when set) to the request.
	 */
	public void addToRequest(Request req)
	{
		req.addNode("IQ", m_callNumber);
		if (m_itemID != null && m_itemID.length() > 0) {
			req.addNode("NQ", m_itemID);
		}
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof ItemIdentifier)) {
			return false;
		}
		ItemIdentifier other = (ItemIdentifier)o;
		return same(m_itemID, other.m_itemID) && same(m_callNumber, other.m_callNumber);
	}

	private static boolean same(String a, String b)
	{
		return (a == null || a.length() == 0) ? (b == null || b.length() == 0) : a.equals(b);
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public Object clone()
	{
		return new ItemIdentifier(m_itemID, m_callNumber);
	}

	/**
	 * @return the item ID, or the call number when there is no item ID (the key of a tree node)
	 */
	public String toString()
	{
		return (m_itemID != null && m_itemID.length() > 0) ? m_itemID : String.valueOf(m_callNumber);
	}
}
