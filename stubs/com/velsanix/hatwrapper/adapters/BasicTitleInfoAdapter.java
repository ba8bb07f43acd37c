/* Stand-in for the maker's server wrapper library: the control data of a title for the control and holdings panes. */
package com.velsanix.hatwrapper.adapters;

import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.item.edit.EditItemPartB;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.SimpleData;

/**
 * A title's control data from an EditItemPartA reply: control number IU, catalog key IK, record
 * format IF, created by Ib, modified by Io, previously modified by Ip, dates created Ic,
 * cataloged Im, modified In (internal form yyyyMMdd), review status Ir and review date Iv,
 * cataloging library N3, load report N4, number of volumes IC, review record IR.
 */
public class BasicTitleInfoAdapter
		extends DataSpaceAdapter
{
	/** The fields the server saves. */
	private static final String[] SAVED = { "IU", "IF", "Ib", "Io", "Ir", "Im" };

	private DataList m_values = new DataList(null);

	private DataList m_saved;

	public BasicTitleInfoAdapter(DataSpace dataSpace)
	{
		super(dataSpace);
		for (Object node : m_dataSpace.getNodes()) {
			if (node instanceof SimpleData) {
				m_values.add(new SimpleData(((SimpleData)node).getCode(), ((SimpleData)node).getData()));
			}
		}
		m_saved = new DataList(m_values);
	}

	private String get(String code)
	{
		return getStringSafe(m_values, code);
	}

	private void set(String code, String value)
	{
		m_values.addSimpleData(new SimpleData(code, value != null ? value : ""));
	}

	public boolean isReviewRecord()
	{
		return "Y".equals(get("IR"));
	}

	public String getTitleControlNumber()
	{
		return get("IU");
	}

	public void setTitleControlNumber(String value)
	{
		set("IU", value);
	}

	public String getCatalogKey()
	{
		return get("IK");
	}

	public String getRecordFormat()
	{
		return get("IF");
	}

	public void setRecordFormat(String value)
	{
		set("IF", value);
	}

	public String getCreatedBy()
	{
		return get("Ib");
	}

	public void setCreatedBy(String value)
	{
		set("Ib", value);
	}

	public String getModifiedBy()
	{
		return get("Io");
	}

	public void setModifiedBy(String value)
	{
		set("Io", value);
	}

	public String getPreviouslyModifiedBy()
	{
		return get("Ip");
	}

	public String getDateCreated()
	{
		return get("Ic");
	}

	public String getDateModified()
	{
		return get("In");
	}

	public String getDateCataloged()
	{
		return get("Im");
	}

	public void setDateCataloged(String value)
	{
		set("Im", value);
	}

	public String getReviewStatus()
	{
		return get("Ir");
	}

	public void setReviewStatus(String value)
	{
		set("Ir", value);
	}

	public String getReviewDateModified()
	{
		return get("Iv");
	}

	public String getCatalogingLibrary()
	{
		return get("N3");
	}

	public void setCatalogingLibrary(String value)
	{
		set("N3", value);
	}

	public String getLoadReport()
	{
		return get("N4");
	}

	public void setLoadReport(String value)
	{
		set("N4", value);
	}

	public short getNumberOfVolumes()
	{
		return getShortSafe(m_values, "IC");
	}

	public void setNumberOfVolumes(short value)
	{
		set("IC", Short.toString(value));
	}

	/**
	 * Sends the changed fields (EditItemPartB), the modifier as the cataloger.
	 */
	public String sendModificationsToServer()
	{
		EditItemPartB partB = new EditItemPartB();
		partB.setItemIdentifier(m_itemIdentifier);
		partB.setCatModName(get("Io"));
		for (int i = 0; i < SAVED.length; i++) {
			if (!get(SAVED[i]).equals(getStringSafe(m_saved, SAVED[i]))) {
				partB.setField(SAVED[i], get(SAVED[i]));
			}
		}
		try {
			DataSpace reply = partB.sendAndReceive();
			set("In", getStringSafe(reply, "In"));
			m_saved = new DataList(m_values);
			return "";
		}
		catch (HatWrapperException e) {
			return e.getMessage();
		}
	}
}
