/* Stand-in for the maker's server wrapper library: a title's collection exchange settings for the CE pane. */
package com.velsanix.hatwrapper.adapters;

import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.item.edit.EditItemPartB;
import com.velsanix.platform.dataspace.DataSpace;

/**
 * The collection exchange settings of a title (EditItemPartA reply, fields cT..cp), edited in
 * place through getBibInfo and saved with EditItemPartB.
 */
public class CollectionExchangeTitleInfoAdapter
		extends DataSpaceAdapter
{
	private EditItemPartB.CollectionExchangeBibInfo m_bibInfo;

	public CollectionExchangeTitleInfoAdapter(DataSpace dataSpace)
	{
		super(dataSpace);
		m_bibInfo = new EditItemPartB.CollectionExchangeBibInfo(m_dataSpace);
	}

	public EditItemPartB.CollectionExchangeBibInfo getBibInfo()
	{
		return m_bibInfo;
	}

	/**
	 * @return the title's creation date, internal form yyyyMMdd
	 */
	public String getDateCreated()
	{
		return getStringSafe(m_dataSpace, "Ic");
	}

	public String sendModificationsToServer()
	{
		EditItemPartB partB = new EditItemPartB();
		partB.setItemIdentifier(m_itemIdentifier);
		partB.setCEBibInfo(m_bibInfo);
		try {
			partB.sendAndReceive();
			return "";
		}
		catch (HatWrapperException e) {
			return e.getMessage();
		}
	}
}
