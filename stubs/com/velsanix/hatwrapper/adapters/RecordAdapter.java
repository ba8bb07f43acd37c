/* Stand-in for the maker's server wrapper library: a title's MARC record built from a reply's entries. */
package com.velsanix.hatwrapper.adapters;

import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.policies.Format;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordField;
import com.velsanix.hatwrapper.record.MarcRecordCodedField;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;

/**
 * The record of a reply's MARC entries LT (ET tag, EI indicators, EC contents, EN entry number),
 * in the record format IF, with the MARC format number of that format's policy. The record is
 * built once and changed in place by the editor.
 */
public abstract class RecordAdapter
		extends DataSpaceAdapter
{
	/** The field property holding the entry number. */
	private static final String ENTRY_NUMBER = "entryNumber";

	private MarcRecord m_record;

	private boolean m_pairedFieldsMissingText;

	protected RecordAdapter(DataSpace dataSpace)
	{
		super(dataSpace);
	}

	public CatalogRecord getRecord()
	{
		if (m_record == null) {
			Format format = HatWrapper.getPolicies(null).getFormat(getRecordFormat());
			m_record = new MarcRecord(format != null ? format.getMarcFormat() : 1, getRecordFormat());
			ListData entries = m_dataSpace.findlist("LT");
			for (int i = 0; entries != null && i < entries.size(); i++) {
				DataList entry = entries.getEntry(i);
				MarcRecordField field = m_record.addField(entry.getString("ET"), entry.getString("EI"), entry.getString("EC"), i);
				if (entry.getString("EN") != null) {
					field.setProperty(ENTRY_NUMBER, Short.valueOf(entry.getString("EN")));
				}
			}
		}
		return m_record;
	}

	public String getRecordFormat()
	{
		return getStringSafe(m_dataSpace, "IF");
	}

	/**
	 * @return true when the record may hold paired (880) fields
	 */
	public boolean pairedFieldsAllowed()
	{
		return ((MarcRecord)getRecord()).pairedFieldsAllowed();
	}

	public boolean getPairedFieldsMissingText()
	{
		return m_pairedFieldsMissingText;
	}

	public void setPairedFieldsMissingText(boolean missing)
	{
		m_pairedFieldsMissingText = missing;
	}

	/**
	 * @return the field's entry number, or -1 for a field added since the record was read
	 */
	public static short getFieldIdAsShort(CatalogRecordField field)
	{
		Object number = field.getProperty(ENTRY_NUMBER);
		return number instanceof Short ? ((Short)number).shortValue() : -1;
	}

	/**
	 * @return the record's fields as entries LT; sets the paired-fields-missing-text flag when an
	 *         880 field holds nothing but its link
	 */
	protected ListData getEntries()
	{
		CatalogRecord record = getRecord();
		ListData entries = new ListData("LT", null);
		m_pairedFieldsMissingText = false;
		for (int i = 0; i < record.getFieldCount(); i++) {
			CatalogRecordField field = record.getField(i);
			DataList entry = new DataList(null);
			String tag = field.getTag().getValue();
			String contents = field.getContents().getValue();
			entry.add(new SimpleData("ET", tag));
			String indicators = "";
			if (field instanceof MarcRecordDataField) {
				indicators = ((MarcRecordDataField)field).getIndicators().getValue();
			}
			else if (field instanceof MarcRecordCodedField) {
				indicators = ((MarcRecordCodedField)field).getIndicators().getValue();
			}
			entry.add(new SimpleData("EI", indicators));
			entry.add(new SimpleData("EC", contents));
			if (getFieldIdAsShort(field) >= 0) {
				entry.add(new SimpleData("EN", getFieldIdAsShort(field)));
			}
			if (tag.equals("880") && contents.replaceAll("\\|6[^|]*", "").replace("|", "").trim().length() <= 1) {
				m_pairedFieldsMissingText = true;
			}
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * @return the entries of the first list followed by those of the second whose tag and
	 *         contents it lacks, or null when either is null
	 */
	public static ListData mergeEntries(ListData entries, ListData more)
	{
		if (entries == null || more == null) {
			return null;
		}
		ListData result = new ListData(entries.getCode(), entries);
		for (int i = 0; i < more.size(); i++) {
			DataList entry = more.getEntry(i);
			boolean found = false;
			for (int j = 0; j < entries.size() && !found; j++) {
				found = entry.getString("ET").equals(entries.getEntry(j).getString("ET"))
					&& entry.getString("EC").equals(entries.getEntry(j).getString("EC"));
			}
			if (!found) {
				result.add(new DataList(entry));
			}
		}
		return result;
	}

	/**
	 * Sets the invalid ISBN and ISSN flags of the record's fields from a save reply's entries LT,
	 * one for each entry sent, whose EV names the number found invalid.
	 */
	protected void setInvalidISXNs(ListData checked)
	{
		CatalogRecord record = getRecord();
		for (int i = 0; checked != null && i < checked.size() && i < record.getFieldCount(); i++) {
			String invalid = checked.getEntry(i).getString("EV");
			record.getField(i).setInvalidISBN("ISBN".equals(invalid));
			record.getField(i).setInvalidISSN("ISSN".equals(invalid));
		}
	}

	protected void releaseRecord()
	{
		m_record = null;
	}
}
