/* Stand-in for the maker's server wrapper library: the base of the adapters between replies and panes. */
package com.velsanix.hatwrapper.adapters;

import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;

/**
 * Holds a server reply for a pane and sends the pane's changes back.
 */
public abstract class DataSpaceAdapter
{
	protected DataSpace m_dataSpace;

	protected ItemIdentifier m_itemIdentifier;

	/**
	 * @param dataSpace the reply; its IQ and NQ identify what the changes are sent for
	 */
	protected DataSpaceAdapter(DataSpace dataSpace)
	{
		m_dataSpace = dataSpace != null ? dataSpace : new DataSpace();
		m_itemIdentifier = new ItemIdentifier(m_dataSpace);
	}

	public DataSpace getDataSpace()
	{
		return m_dataSpace;
	}

	public ItemIdentifier getItemIdentifier()
	{
		return m_itemIdentifier;
	}

	public void setItemIdentifier(ItemIdentifier itemIdentifier)
	{
		m_itemIdentifier = itemIdentifier;
	}

	/**
	 * @return "" when the changes were saved, else the error to show
	 */
	public abstract String sendModificationsToServer();

	/**
	 * @return the field's value, "" when the field or the data is missing
	 */
	public static String getStringSafe(DataList data, String code)
	{
		String value = data != null ? data.getString(code) : null;
		return value != null ? value : "";
	}

	/**
	 * @return the field's value as a number, 0 when missing or not a number
	 */
	public static short getShortSafe(DataList data, String code)
	{
		try {
			return Short.parseShort(getStringSafe(data, code).trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the reply's message MA, "" when there is none
	 */
	public static String getMessageFromDataSpace(DataSpace dataSpace)
	{
		return getStringSafe(dataSpace, "MA");
	}
}
