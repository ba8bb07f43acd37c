/* Stand-in for the maker's server wrapper library: the transaction displaying an item's circulation and a title's acquisitions lists. */
package com.velsanix.hatwrapper.item.display;

import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.ItemTransaction;
import com.velsanix.hatwrapper.policies.item.DisplayBills;
import com.velsanix.hatwrapper.policies.item.DisplayCharges;
import com.velsanix.hatwrapper.policies.item.DisplayHolds;
import com.velsanix.hatwrapper.policies.item.DisplayOrders;
import com.velsanix.hatwrapper.policies.item.SelectionStatus;

/**
 * Displays the identified item (its glossary and circulation fields, title IB/IA) with the lists
 * asked for: LE checkouts, LF bills, LD holds, Lc bookings of the item; LL orders, Ln serial
 * controls, l0 selections of the title. Each list option's code goes to the server ("NONE"
 * leaves the list out, "ALL" keeps every entry, another code the entries of that status); a
 * library narrows a list to entries of that library.
 */
public class Display2Item
		extends ItemTransaction
{
	private ICodeValuePair m_bills;

	private ICodeValuePair m_charges;

	private ICodeValuePair m_holds;

	private ICodeValuePair m_orders;

	private ICodeValuePair m_selectionStatus;

	private String m_billsLibrary;

	private String m_chargeLibrary;

	private boolean m_displayChargeLibrary;

	private String m_acquisitionsLibrary;

	private boolean m_booking = true;

	private boolean m_comment;

	private boolean m_serialControls = true;

	public Display2Item(ItemIdentifier itemIdentifier)
	{
		super("D2");
		setItemIdentifier(itemIdentifier);
	}

	public void setDisplayBills(DisplayBills bills)
	{
		m_bills = bills;
	}

	public void setBillsLibrary(String library)
	{
		m_billsLibrary = library;
	}

	public void setDisplayCharges(DisplayCharges charges)
	{
		m_charges = charges;
	}

	/**
	 * @param checkoutLibrary true to match the charge library against the checkout library
	 *        rather than the item's library
	 */
	public void setDisplayChargeLibrary(boolean checkoutLibrary)
	{
		m_displayChargeLibrary = checkoutLibrary;
	}

	public void setChargeLibrary(String library)
	{
		m_chargeLibrary = library;
	}

	public void setDisplayHolds(DisplayHolds holds)
	{
		m_holds = holds;
	}

	public void setDisplayOrders(DisplayOrders orders)
	{
		m_orders = orders;
	}

	public void setAcquisitionsLibrary(String library)
	{
		m_acquisitionsLibrary = library;
	}

	public void setSelectionStatus(SelectionStatus status)
	{
		m_selectionStatus = status;
	}

	public void setDisplayBooking(boolean display)
	{
		m_booking = display;
	}

	public void setDisplayComment(boolean display)
	{
		m_comment = display;
	}

	public void setDisplaySerialControls(boolean display)
	{
		m_serialControls = display;
	}

	private static String codeOf(ICodeValuePair value)
	{
		return value != null ? value.getCode() : null;
	}

	protected void addToRequest(Request req)
	{
		super.addToRequest(req);
		req.addNode("DB", codeOf(m_bills));
		req.addNode("BL", m_billsLibrary);
		req.addNode("DC", codeOf(m_charges));
		req.addNode("CB", m_chargeLibrary);
		req.addNode("CK", m_displayChargeLibrary ? "Y" : "N");
		req.addNode("DH", codeOf(m_holds));
		req.addNode("DO", codeOf(m_orders));
		req.addNode("SS", codeOf(m_selectionStatus));
		req.addNode("AL", m_acquisitionsLibrary);
		req.addNode("BK", m_booking ? "Y" : "N");
		req.addNode("CM", m_comment ? "Y" : "N");
		req.addNode("SR", m_serialControls ? "Y" : "N");
	}
}
