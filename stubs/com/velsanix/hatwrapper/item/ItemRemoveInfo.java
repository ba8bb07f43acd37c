/* Stand-in for the maker's server wrapper library: what a remove transaction knows of the title and item. */
package com.velsanix.hatwrapper.item;

import com.velsanix.hatwrapper.Request;
import com.velsanix.platform.dataspace.DataList;

/**
 * The title (its control number IU) and the item (its ID NQ) a removal is meant for; the server
 * refuses a removal whose item does not belong to that title.
 */
public class ItemRemoveInfo
{
	private String m_titleControlNumber;

	private String m_itemID;

	/**
	 * @param titleData the title's Display1Item reply, may be null
	 */
	public void initializeTitleInfo(DataList titleData)
	{
		m_titleControlNumber = titleData != null ? titleData.getString("IU") : null;
	}

	public void initializeItemInfo(DataList itemData)
	{
		m_itemID = itemData.getString("NQ");
	}

	public void resetItemInfo()
	{
		m_itemID = null;
	}

	public void addToRequest(Request req)
	{
		req.addNode("TU", m_titleControlNumber);
		req.addNode("TN", m_itemID);
	}
}
