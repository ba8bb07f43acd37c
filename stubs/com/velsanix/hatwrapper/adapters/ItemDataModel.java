/* Stand-in for the maker's server wrapper library: the editable data of an item. */
package com.velsanix.hatwrapper.adapters;

import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.ItemPartBCore;
import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.hatwrapper.item.edit.EditItemPartB;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.DefaultRecord;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;

/**
 * An item entry of a Display1Item reply being edited: the item fields (ItemPartBCore), copy
 * number IS, library NS, current location IX, media desk MD, comments (list Lx as a record),
 * collection exchange info, and whether any of them changed.
 */
public class ItemDataModel
{
	private DataList m_entry;

	private ItemIdentifier m_itemIdentifier;

	private ItemPartBCore m_itemOld;

	private ItemPartBCore m_item;

	private String m_copyNumber;

	private EditableValue m_library;

	private EditableValue m_currentLocation;

	private EditableValue m_mediaDesk;

	private DefaultRecord m_comments;

	private EditItemPartB.CollectionExchangeItemInfo m_ceInfo;

	private boolean m_modified;

	public ItemDataModel(DataList entry)
	{
		m_entry = entry;
		m_itemOld = new ItemPartBCore(entry);
		reset();
	}

	/**
	 * @return the item's identifier as shown (the pane may change its item ID)
	 */
	public ItemIdentifier getItemIdentifier()
	{
		return m_itemIdentifier;
	}

	/**
	 * @return the item as read
	 */
	public ItemPartBCore getItemOld()
	{
		return m_itemOld;
	}

	/**
	 * @return the item being edited
	 */
	public ItemPartBCore getItem()
	{
		return m_item;
	}

	public String getCopyNumber()
	{
		return m_copyNumber;
	}

	public void setCopyNumber(String copyNumber)
	{
		m_copyNumber = copyNumber;
	}

	public boolean isCopyNumberModified()
	{
		return !DataSpaceAdapter.getStringSafe(m_entry, "IS").equals(m_copyNumber);
	}

	public EditableValue getItemLibrary()
	{
		return m_library;
	}

	public void setItemLibrary(String library)
	{
		m_library.setValue(library);
	}

	public boolean isLibraryModified()
	{
		return m_library.isModified();
	}

	public String getCurrentLocation()
	{
		return m_currentLocation.getValue();
	}

	public void setCurrentLocation(String location)
	{
		m_currentLocation.setValue(location);
	}

	public String getMediaDesk()
	{
		return m_mediaDesk.getValue();
	}

	public void setMediaDesk(String mediaDesk)
	{
		m_mediaDesk.setValue(mediaDesk);
	}

	/**
	 * @return how many times the item was charged (CH), null when not known
	 */
	public String getNumberOfCharges()
	{
		String charges = m_entry.getString("CH");
		return charges != null && charges.length() > 0 ? charges : null;
	}

	public DefaultRecord getComments()
	{
		return m_comments;
	}

	public void setComments(DefaultRecord comments)
	{
		m_comments = comments;
	}

	public boolean isCommentsModified()
	{
		ListData read = m_entry.findlist("Lx");
		return !String.valueOf(commentsText(getCommentEntries())).equals(String.valueOf(commentsText(read)));
	}

	private static String commentsText(ListData entries)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; entries != null && i < entries.size(); i++) {
			text.append(entries.getEntry(i).getString("ET")).append('\t').append(entries.getEntry(i).getString("EC")).append('\n');
		}
		return text.toString();
	}

	/**
	 * @return the comments as entries Lx (ET tag, EC contents)
	 */
	public ListData getCommentEntries()
	{
		ListData entries = new ListData("Lx", null);
		for (int i = 0; i < m_comments.getFieldCount(); i++) {
			DataList entry = new DataList(null);
			entry.add(new SimpleData("ET", m_comments.getField(i).getTag().getValue()));
			entry.add(new SimpleData("EI", ""));
			entry.add(new SimpleData("EC", m_comments.getField(i).getContents().getValue()));
			entries.add(entry);
		}
		return entries;
	}

	public EditItemPartB.CollectionExchangeItemInfo getCEInfo()
	{
		return m_ceInfo;
	}

	public boolean isCEInfoModified()
	{
		return !m_ceInfo.equals(new EditItemPartB.CollectionExchangeItemInfo(m_entry));
	}

	/**
	 * @return null: the server checks item IDs when they are saved
	 */
	public String getBarcodeErrorMessage()
	{
		return null;
	}

	public void updateModified()
	{
		m_modified = !m_item.equals(m_itemOld) || isCopyNumberModified() || m_library.isModified()
			|| m_currentLocation.isModified() || m_mediaDesk.isModified() || isCommentsModified() || isCEInfoModified();
	}

	public boolean isModified()
	{
		return m_modified;
	}

	/**
	 * Back to the item as read.
	 */
	public void reset()
	{
		m_itemIdentifier = new ItemIdentifier(m_entry);
		m_item = (ItemPartBCore)m_itemOld.clone();
		m_copyNumber = DataSpaceAdapter.getStringSafe(m_entry, "IS");
		m_library = new EditableValue(m_entry.getString("NS"));
		m_currentLocation = new EditableValue(m_entry.getString("IX"));
		m_mediaDesk = new EditableValue(m_entry.getString("MD"));
		m_ceInfo = new EditItemPartB.CollectionExchangeItemInfo(m_entry);
		m_comments = new DefaultRecord();
		ListData entries = m_entry.findlist("Lx");
		for (int i = 0; entries != null && i < entries.size(); i++) {
			CatalogRecordField field = m_comments.addField(entries.getEntry(i).getString("ET"), i);
			field.getContents().setValue(entries.getEntry(i).getString("EC"));
		}
		m_modified = false;
	}

	/**
	 * @return false for a charged item (Jl "Y"), which cannot be edited
	 */
	public boolean getIsEditable()
	{
		return !"Y".equals(m_entry.getString("Jl"));
	}

	/**
	 * Sends the display request for this item.
	 */
	public DataSpace getDisplay2ItemDataSpace(Display2Item display2Item)
			throws HatWrapperException
	{
		return display2Item.sendAndReceive();
	}
}
