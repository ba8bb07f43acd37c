/* Stand-in for the maker's server wrapper library: the transaction creating a title. */
package com.velsanix.hatwrapper.item.create;

import com.velsanix.hatwrapper.Request;

/**
 * Creates a title of a record format (from the format's template record) with a first call
 * number and copy, set as in AddItem. The reply is the new title as EditItemPartA gives it.
 */
public class CreateItemPartB
		extends AddItem
{
	private String m_recordFormat;

	public CreateItemPartB()
	{
		super("CB");
		setCreateType("CALL");
		setNewCopyNumber("1");
	}

	public void setRecordFormat(String format)
	{
		m_recordFormat = format;
	}

	protected void addToRequest(Request req)
	{
		super.addToRequest(req);
		req.addNode("IF", m_recordFormat);
	}
}
