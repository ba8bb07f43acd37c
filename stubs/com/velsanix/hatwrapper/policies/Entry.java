/* Stand-in for the maker's policy library: the policy of one entry (tag) of a format. */
package com.velsanix.hatwrapper.policies;

/**
 * An entry policy: tag, labels, flags, lengths, indicators and subfields. Valid values are
 * "description;value^..." strings; valid subfields are codes, '*' after a code: repeatable.
 */
public class Entry
		extends PolicyItem
{
	private String[] m_f;
	/** per indicator: valid values, default, description, described values */
	private String[][] m_ind = new String[2][4];
	private String m_validSubfields;
	private String m_subfieldDescriptions;

	/** f: set, tag, number, label, long description, flags, entry type, data type, min, max, default */
	Entry(String[] f)
	{
		super(f[1], f[3]);
		m_f = f;
	}

	void setIndicator(int indicator, String[] values)
	{
		m_ind[indicator - 1] = values;
	}

	void setSubfields(String valid, String descriptions)
	{
		m_validSubfields = valid;
		m_subfieldDescriptions = descriptions;
	}

	public String getEntryId()
	{
		return m_code;
	}

	/** 0 for the leader. */
	public int getEntryNumber()
	{
		return Integer.parseInt(m_f[2]);
	}

	public String getDescription()
	{
		return m_value;
	}

	public String getLongDescription()
	{
		return m_f[4];
	}

	public boolean getRepeatable()
	{
		return m_f[5].indexOf('R') >= 0;
	}

	public boolean getRequired()
	{
		return m_f[5].indexOf('Q') >= 0;
	}

	public boolean getEditable()
	{
		return m_f[5].indexOf('E') >= 0;
	}

	public String getEntryType()
	{
		return m_f[6];
	}

	public String getDataType()
	{
		return m_f[7];
	}

	public int getMinimumSize()
	{
		return Integer.parseInt(m_f[8]);
	}

	public int getMaximumSize()
	{
		return Integer.parseInt(m_f[9]);
	}

	public String getDefaultValue()
	{
		return Policies.blanks(m_f[10]);
	}

	public String getValidSubfields()
	{
		return m_validSubfields;
	}

	public String getSubfieldDescriptions()
	{
		return m_subfieldDescriptions;
	}

	public String getValidIndicators1()
	{
		return m_ind[0][0];
	}

	public String getValidIndicators2()
	{
		return m_ind[1][0];
	}

	public String getDefaultIndicator1()
	{
		return m_ind[0][1];
	}

	public String getDefaultIndicator2()
	{
		return m_ind[1][1];
	}

	public String getDescIndicator1()
	{
		return m_ind[0][2];
	}

	public String getDescIndicator2()
	{
		return m_ind[1][2];
	}

	public String getValidValuesIndicator1()
	{
		return m_ind[0][3];
	}

	public String getValidValuesIndicator2()
	{
		return m_ind[1][3];
	}
}
