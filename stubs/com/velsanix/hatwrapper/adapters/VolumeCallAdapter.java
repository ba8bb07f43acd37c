/* Stand-in for the maker's server wrapper library: a call number with its items for the volume/copy pane. */
package com.velsanix.hatwrapper.adapters;

import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.item.ItemIdentifier;
import com.velsanix.hatwrapper.item.ItemRemoveInfo;
import com.velsanix.hatwrapper.item.display.Display1Item;
import com.velsanix.hatwrapper.item.edit.EditItemCopyNumber;
import com.velsanix.hatwrapper.item.edit.EditItemPartB;
import com.velsanix.hatwrapper.item.remove.RemoveItemPartB;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.property.StationPreference;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data models of one call number and its items, read with Display1Item (the LN entries of
 * the call number and library of the identifier), saved with EditItemPartB and
 * EditItemCopyNumber, removed with RemoveItemPartB.
 */
public class VolumeCallAdapter
{
	private ItemIdentifier m_callIdentifier;

	private CallNumberDataModel m_callModel;

	private Map<String, ItemDataModel> m_items;

	/**
	 * @param callIdentifier the call number, with the ID of one of its items when it has any
	 */
	public VolumeCallAdapter(ItemIdentifier callIdentifier)
	{
		m_callIdentifier = (ItemIdentifier)callIdentifier.clone();
	}

	private void load()
	{
		m_items = new LinkedHashMap<String, ItemDataModel>();
		m_callModel = null;
		try {
			Display1Item display = new Display1Item();
			display.setItemIdentifier(m_callIdentifier);
			display.setPartialCallNumberLookup(false);
			ListData entries = display.sendAndReceive().findlist("LN");
			String library = null;
			for (int i = 0; entries != null && i < entries.size(); i++) {
				DataList entry = entries.getEntry(i);
				String itemID = entry.getString("NQ");
				if (library == null && entry.getString("IQ").equals(m_callIdentifier.getCallNumber())
					&& (m_callIdentifier.getItemID() == null || m_callIdentifier.getItemID().equals(itemID))) {
					library = entry.getString("DX");
				}
			}
			for (int i = 0; library != null && i < entries.size(); i++) {
				DataList entry = entries.getEntry(i);
				if (entry.getString("IQ").equals(m_callIdentifier.getCallNumber()) && library.equals(entry.getString("DX"))) {
					if (m_callModel == null) {
						m_callModel = new CallNumberDataModel(entry);
					}
					if ("1".equals(entry.getString("IZ"))) {
						m_items.put(entry.getString("NQ"), new ItemDataModel(entry));
					}
				}
			}
		}
		catch (HatWrapperException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the model of the item with the identifier's item ID, or null
	 */
	public ItemDataModel getItemDataModel(ItemIdentifier itemIdentifier)
	{
		if (m_items == null || !m_items.containsKey(itemIdentifier.getItemID())) {
			load();
		}
		return m_items.get(itemIdentifier.getItemID());
	}

	public CallNumberDataModel getCallNumberDataModel()
	{
		if (m_callModel == null) {
			load();
		}
		return m_callModel;
	}

	private EditItemPartB newPartB(ItemIdentifier itemIdentifier)
	{
		EditItemPartB partB = new EditItemPartB();
		partB.setItemIdentifier(itemIdentifier);
		partB.setCatModName(StationPreference.getUserAccess());
		CallNumberDataModel callModel = getCallNumberDataModel();
		callModel.updateModified();
		if (callModel.isModified()) {
			partB.setCallNumber(callModel.getCallNumber());
			partB.setField("DX", callModel.getLibrary().getValue());
		}
		return partB;
	}

	/**
	 * Saves the item's changes (and its call number's). The identifier then holds the saved item
	 * ID and call number, and the models are read again.
	 * 
	 * @return true when saved
	 */
	public boolean saveItem(ItemIdentifier itemIdentifier)
			throws HatWrapperException
	{
		ItemDataModel model = getItemDataModel(itemIdentifier);
		if (model == null) {
			throw new HatWrapperException("Item ID " + itemIdentifier.getItemID() + " not found", 111);
		}
		model.updateModified();
		EditItemPartB partB = newPartB(itemIdentifier);
		partB.setItem(model.getItem());
		if (model.getItemLibrary().isModified()) {
			partB.setField("NS", model.getItemLibrary().getValue());
		}
		partB.setField("IX", model.getCurrentLocation());
		partB.setField("MD", model.getMediaDesk());
		if (model.isCommentsModified()) {
			partB.setEntries(model.getCommentEntries());
		}
		if (model.isCEInfoModified()) {
			partB.setCEItemInfo(model.getCEInfo());
		}
		String callNumber = getCallNumberDataModel().getCallNumber().getNewCallNumber();
		partB.sendAndReceive();
		ItemIdentifier saved = new ItemIdentifier(model.getItem().getNewItemID(), callNumber);
		if (model.isCopyNumberModified()) {
			EditItemCopyNumber copy = new EditItemCopyNumber();
			copy.setItemIdentifier(saved);
			copy.setNewCopyNumber(model.getCopyNumber());
			copy.sendAndReceive();
		}
		itemIdentifier.setItemID(saved.getItemID());
		itemIdentifier.setCallNumber(callNumber);
		m_callIdentifier = (ItemIdentifier)saved.clone();
		m_items = null;
		return true;
	}

	/**
	 * Saves the call number's changes; the identifier then holds the saved call number.
	 * 
	 * @return true when saved
	 */
	public boolean saveCallNumber(ItemIdentifier itemIdentifier)
			throws HatWrapperException
	{
		newPartB(itemIdentifier).sendAndReceive();
		itemIdentifier.setCallNumber(getCallNumberDataModel().getCallNumber().getNewCallNumber());
		m_callIdentifier = (ItemIdentifier)itemIdentifier.clone();
		m_items = null;
		m_callModel = null;
		return true;
	}

	public boolean remove(ItemIdentifier itemIdentifier, ItemRemoveInfo removeInfo)
			throws HatWrapperException
	{
		return remove(itemIdentifier, false, removeInfo);
	}

	/**
	 * Removes the item, or the call number when the identifier has no item ID.
	 * 
	 * @param removeTitle true to remove the whole title with it
	 * @return true when removed
	 */
	public boolean remove(ItemIdentifier itemIdentifier, boolean removeTitle, ItemRemoveInfo removeInfo)
			throws HatWrapperException
	{
		RemoveItemPartB remove = new RemoveItemPartB();
		remove.setItemIdentifier(itemIdentifier);
		remove.setRemoveTitle(removeTitle);
		remove.setRemoveInfo(removeInfo);
		remove.sendAndReceive();
		if (m_items != null) {
			m_items.remove(itemIdentifier.getItemID());
		}
		return true;
	}
}
