/* Stand-in for the maker's server wrapper library: the transaction displaying one acquisitions selection. */
package com.velsanix.hatwrapper.item.display;

import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.Transaction;

/**
 * Displays all fields of the selection with the control number A1.
 */
public class Display1Selection
		extends Transaction
{
	private String m_controlNumber;

	public Display1Selection(String controlNumber)
	{
		super(null, "DS", "DS", 0);
		m_controlNumber = controlNumber;
	}

	protected void addToRequest(Request req)
	{
		req.addNode("A1", m_controlNumber);
	}
}
