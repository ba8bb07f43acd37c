/* Stand-in for the maker's lookup components: an item (copy) element of the volume/copy tree. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.translation.Translation;

/**
 * An item: item ID NQ, copy number IS, item status Jl, library of its last charge Jc, and the
 * notes SN (staff) and PN (public) shown when the viewer defaults ask for them.
 */
public class CatalogingTreeItemElement
		extends CatalogingTreeElement
{
	private static final int SHOW_STAFF_NOTE = 0x01;
	private static final int SHOW_PUBLIC_NOTE = 0x02;

	private boolean m_bShowItemID = true;

	private int m_nViewerDefaults;

	public CatalogingTreeItemElement(DataList data)
	{
		super(data);
	}

	public int getType()
	{
		return ITEM;
	}

	public String getItemID()
	{
		return getData("NQ");
	}

	public String getCopyNumber()
	{
		return getData("IS");
	}

	public String getChargeLibrary()
	{
		return getData("Jc");
	}

	/**
	 * @return the item ID with the call number of the parent element
	 */
	public ItemIdentifier createItemIdentifier()
	{
		String callNumber = (m_parent instanceof CatalogingTreeCallNumberElement) ?
				((CatalogingTreeCallNumberElement)m_parent).getCallNumber() : getData("IQ");
		return new ItemIdentifier(getItemID(), callNumber);
	}

	public boolean isItemIDShown()
	{
		return m_bShowItemID;
	}

	public void setShowItemID(boolean bShow)
	{
		m_bShowItemID = bShow;
	}

	void setViewerDefaults(int nDefaults)
	{
		m_nViewerDefaults = nDefaults;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder(Translation.translate("$<copy:u>"));
		sb.append(' ').append(safe(getCopyNumber())).append(": ");
		sb.append(m_bShowItemID ? safe(getItemID()) : Translation.translate("$<new_item>"));
		appendNote(sb, SHOW_STAFF_NOTE, "SN");
		appendNote(sb, SHOW_PUBLIC_NOTE, "PN");
		return sb.toString();
	}

	private void appendNote(StringBuilder sb, int nFlag, String code)
	{
		String note = getData(code);
		if ((m_nViewerDefaults & nFlag) != 0 && note != null && note.length() > 0)
			sb.append(" - ").append(note);
	}
}
