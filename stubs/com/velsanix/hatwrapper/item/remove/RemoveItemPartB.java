/* Stand-in for the maker's server wrapper library: the transaction removing an item, call number or title. */
package com.velsanix.hatwrapper.item.remove;

import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.item.ItemRemoveInfo;
import com.velsanix.hatwrapper.item.ItemTransaction;

/**
 * Removes the identified item, or the call number when no item ID is given (with its items). A
 * call number left without items goes too when the title has others. With remove title the
 * whole title goes. The reply's MN says what went: 171 item, 172 call number, 173 title.
 */
public class RemoveItemPartB
		extends ItemTransaction
{
	private boolean m_removeTitle;

	private ItemRemoveInfo m_removeInfo;

	public RemoveItemPartB()
	{
		super("RB");
	}

	public void setRemoveTitle(boolean removeTitle)
	{
		m_removeTitle = removeTitle;
	}

	public void setRemoveInfo(ItemRemoveInfo removeInfo)
	{
		m_removeInfo = removeInfo;
	}

	protected void addToRequest(Request req)
	{
		super.addToRequest(req);
		req.addNode("RT", m_removeTitle ? "Y" : "N");
		if (m_removeInfo != null) {
			m_removeInfo.addToRequest(req);
		}
	}
}
