/* Stand-in for the maker's server wrapper library: the bibliographic record of a title for the editor pane. */
package com.velsanix.hatwrapper.adapters;

import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.IRecordSetElement;
import com.velsanix.hatwrapper.item.edit.EditItemPartB;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.property.StationPreference;

/**
 * The title's MARC record (EditItemPartA or create reply) and its shadow flag SH; saved with
 * EditItemPartB.
 */
public class ItemRecordAdapter
		extends RecordAdapter
{
	private boolean m_shadowTitle;

	/**
	 * @param record the hit-list record the title was loaded from, or null
	 */
	public ItemRecordAdapter(DataSpace dataSpace, IRecordSetElement record)
	{
		super(dataSpace);
		m_shadowTitle = "Y".equals(getStringSafe(dataSpace, "SH"));
	}

	/**
	 * For a new title: with paired fields included, each field whose tag is in the list of
	 * entries to pair (e.g. "100,245") gets an empty 880 field linked to it by subfield 6.
	 */
	public ItemRecordAdapter(DataSpace dataSpace, IRecordSetElement record, boolean create, boolean includePairedFields,
		String entriesToPair)
	{
		this(dataSpace, record);
		CatalogRecord rec = getRecord();
		if (create && includePairedFields && entriesToPair != null && pairedFieldsAllowed()) {
			int link = 0;
			for (int i = 0; i < rec.getFieldCount(); i++) {
				CatalogRecordField field = rec.getField(i);
				String tag = field.getTag().getValue();
				if (field instanceof MarcRecordDataField && !tag.equals("880") && entriesToPair.indexOf(tag) >= 0) {
					String occurrence = String.format("%02d", ++link);
					String indicators = ((MarcRecordDataField)field).getIndicators().getValue();
					field.getContents().setValue("|6880-" + occurrence + field.getContents().getValue());
					((MarcRecord)rec).addField("880", indicators, "|6" + tag + "-" + occurrence + "|a", rec.getFieldCount());
				}
			}
		}
	}

	public boolean isShadowTitle()
	{
		return m_shadowTitle;
	}

	public void setShadowTitle(boolean shadow)
	{
		m_shadowTitle = shadow;
	}

	/**
	 * Sends the record's entries and the shadow flag; the station's user is the modifier. The
	 * fields whose ISBN or ISSN the server found invalid are flagged.
	 */
	public String sendModificationsToServer()
	{
		EditItemPartB partB = new EditItemPartB();
		partB.setItemIdentifier(m_itemIdentifier);
		partB.setCatModName(StationPreference.getUserAccess());
		partB.setEntries(getEntries());
		partB.setField("SH", m_shadowTitle ? "Y" : "N");
		try {
			setInvalidISXNs(partB.sendAndReceive().findlist("LT"));
			return "";
		}
		catch (HatWrapperException e) {
			return e.getMessage();
		}
	}

	public void cleanup()
	{
		releaseRecord();
	}
}
