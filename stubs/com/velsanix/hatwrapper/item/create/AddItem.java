/* Stand-in for the maker's server wrapper library: the transaction adding a call number or a copy. */
package com.velsanix.hatwrapper.item.create;

import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.item.CallNumber;
import com.velsanix.hatwrapper.item.ItemPartBCore;
import com.velsanix.hatwrapper.item.ItemTransaction;

/**
 * Adds a call number ("CALL") or a copy ("COPY") to the identified title. The reply holds the
 * new call number IQ, item ID NQ (none for a call number without copies) and copy number IS.
 */
public class AddItem
		extends ItemTransaction
{
	private CallNumber m_callNumber = new CallNumber();

	private ItemPartBCore m_core = new ItemPartBCore();

	private String m_createType = "COPY";

	private String m_newCopyNumber;

	private String m_itemLibrary;

	private String m_mediaDesk;

	private String m_ceOrigLibrary;

	private boolean m_availableSoon;

	public AddItem()
	{
		this("AI");
	}

	protected AddItem(String headerCode)
	{
		super(headerCode);
	}

	public CallNumber getCallNumber()
	{
		return m_callNumber;
	}

	public ItemPartBCore getCore()
	{
		return m_core;
	}

	public void setCreateType(String type)
	{
		m_createType = type;
	}

	public String getCreateType()
	{
		return m_createType;
	}

	/**
	 * @param copyNumber the new copy's number, or "NO" for a call number without copies
	 */
	public void setNewCopyNumber(String copyNumber)
	{
		m_newCopyNumber = copyNumber;
	}

	public String getNewCopyNumber()
	{
		return m_newCopyNumber;
	}

	public void setItemLibrary(String library)
	{
		m_itemLibrary = library;
	}

	public void setMediaDesk(String mediaDesk)
	{
		m_mediaDesk = mediaDesk;
	}

	public void setCEOrigLibrary(String library)
	{
		m_ceOrigLibrary = library;
	}

	/**
	 * The new copy is put in the available-soon location.
	 */
	public void setAvailableSoon()
	{
		m_availableSoon = true;
	}

	protected void addToRequest(Request req)
	{
		super.addToRequest(req);
		req.addNode("CT", m_createType);
		req.addNode("CN", m_newCopyNumber);
		req.addNode("NS", m_itemLibrary);
		req.addNode("MD", m_mediaDesk);
		req.addNode("CO", m_ceOrigLibrary);
		req.addNode("AS", m_availableSoon ? "Y" : "N");
		m_callNumber.addToRequest(req);
		m_core.addToRequest(req);
	}
}
