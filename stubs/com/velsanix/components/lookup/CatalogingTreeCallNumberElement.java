/* Stand-in for the maker's lookup components: a call number element of the volume/copy tree. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.translation.Translation;

/**
 * A call number: call number IQ, library DX, the item ID NQ that identifies it to the server
 * (its first item's), call status Jk. Its children are its items.
 */
public class CatalogingTreeCallNumberElement
		extends CatalogingTreeElement
{
	private boolean m_bShowCallNumber = true;

	public CatalogingTreeCallNumberElement(DataList data)
	{
		super(data);
	}

	public int getType()
	{
		return CALL_NUMBER;
	}

	public String getCallNumber()
	{
		return getData("IQ");
	}

	public String getLibrary()
	{
		return getData("DX");
	}

	/**
	 * @return the identifier of the call number: its identifying item ID and the call number
	 */
	public ItemIdentifier createItemIdentifier()
	{
		return new ItemIdentifier(getData("NQ"), getCallNumber());
	}

	/**
	 * Forgets the identifying item ID, e.g. when the call number's last item was removed.
	 */
	public void resetItemId()
	{
		setData("NQ", null);
	}

	public boolean isCallNumberShown()
	{
		return m_bShowCallNumber;
	}

	public void setShowCallNumber(boolean bShow)
	{
		m_bShowCallNumber = bShow;
	}

	public String toString()
	{
		String lib = getLibrary();
		String text = m_bShowCallNumber ? safe(getCallNumber()) : Translation.translate("$<new_call_number>");
		return text + ((lib != null && lib.length() > 0) ? " (" + lib + ")" : "");
	}
}
