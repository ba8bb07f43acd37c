/* Stand-in for the maker's server wrapper library: the transaction displaying a review record's control data. */
package com.velsanix.hatwrapper.item.display;

import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.Transaction;

/**
 * Displays a review record by its title control number: IU, date cataloged Im, number of
 * volumes IC, cataloging library N3 and load report N4.
 */
public class Display1ItemReviewRecord
		extends Transaction
{
	private String m_flexKey;

	private String m_callNumber;

	public Display1ItemReviewRecord()
	{
		super(null, "DR", "DR", 0);
	}

	public void setCatalogFlexibleKey(String flexKey)
	{
		m_flexKey = flexKey;
	}

	public void setCallNumber(String callNumber)
	{
		m_callNumber = callNumber;
	}

	protected void addToRequest(Request req)
	{
		req.addNode("IU", m_flexKey);
		req.addNode("IQ", m_callNumber);
	}
}
