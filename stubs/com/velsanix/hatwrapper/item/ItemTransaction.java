/* Stand-in for the maker's server wrapper library: a transaction about one title, call number or item. */
package com.velsanix.hatwrapper.item;

import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.Transaction;

/**
 * A transaction whose first nodes identify the title, call number or item (IQ, NQ).
 */
public abstract class ItemTransaction
		extends Transaction
{
	private ItemIdentifier m_itemIdentifier;

	protected ItemTransaction(String headerCode)
	{
		super(null, headerCode, headerCode, 0);
	}

	public void setItemIdentifier(ItemIdentifier itemIdentifier)
	{
		m_itemIdentifier = itemIdentifier;
	}

	public ItemIdentifier getItemIdentifier()
	{
		return m_itemIdentifier;
	}

	protected void addToRequest(Request req)
	{
		if (m_itemIdentifier != null) {
			m_itemIdentifier.addToRequest(req);
		}
	}
}
