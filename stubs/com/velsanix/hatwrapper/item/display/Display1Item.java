/* Stand-in for the maker's server wrapper library: the transaction displaying a title with its call numbers and items. */
package com.velsanix.hatwrapper.item.display;

import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.item.DisplayItemOptions;
import com.velsanix.hatwrapper.item.ItemTransaction;

/**
 * Displays the identified title: its fields (IU, IB, IA, IF, IQ, NQ, IS, ...), list LN with one
 * entry per item (or per call number without items), the accountability fields gE.. when the
 * title has them, and as the options ask list Lo (bound with) and LT (MARC entries). With a
 * partial call number lookup, a call number matches any call number starting with it.
 */
public class Display1Item
		extends ItemTransaction
{
	private DisplayItemOptions m_options = new DisplayItemOptions();

	private boolean m_partialCallNumberLookup = true;

	public Display1Item()
	{
		super("D1");
	}

	public DisplayItemOptions getDisplayOptions()
	{
		return m_options;
	}

	public void setDisplayOptions(DisplayItemOptions options)
	{
		m_options = options != null ? options : new DisplayItemOptions();
	}

	public void setPartialCallNumberLookup(boolean partial)
	{
		m_partialCallNumberLookup = partial;
	}

	protected void addToRequest(Request req)
	{
		super.addToRequest(req);
		m_options.addToRequest(req);
		req.addNode("PL", m_partialCallNumberLookup ? "Y" : "N");
	}
}
