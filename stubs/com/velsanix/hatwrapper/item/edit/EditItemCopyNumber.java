/* Stand-in for the maker's server wrapper library: the transaction changing an item's copy number. */
package com.velsanix.hatwrapper.item.edit;

import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.item.ItemTransaction;

/**
 * Gives the identified item a new copy number (CN).
 */
public class EditItemCopyNumber
		extends ItemTransaction
{
	private String m_copyNumber;

	public EditItemCopyNumber()
	{
		super("EC");
	}

	public void setNewCopyNumber(String copyNumber)
	{
		m_copyNumber = copyNumber;
	}

	/**
	 * @return true for a whole number from 1 to 30000
	 */
	public static boolean isValidCopyNumber(String copyNumber)
	{
		try {
			int n = Integer.parseInt(copyNumber.trim());
			return n >= 1 && n <= 30000;
		}
		catch (RuntimeException e) {
			return false;
		}
	}

	protected void addToRequest(Request req)
	{
		super.addToRequest(req);
		req.addNode("CN", m_copyNumber);
	}
}
