/* Stand-in for the maker's policy library: a record format policy. */
package com.velsanix.hatwrapper.policies;

/**
 * A record format: code, description, record type ("MARC21", "UNIMARC", ...), the MARC format
 * number of its records and the set of entries (tags) it uses.
 */
public class Format
		extends PolicyItem
{
	private String m_recordType;
	private int m_marcFormat;
	private String m_entrySet;
	private String m_purpose;

	Format(String[] f)
	{
		super(f[0], f[1]);
		m_recordType = f[2];
		m_marcFormat = Integer.parseInt(f[3]);
		m_entrySet = f[4];
		m_purpose = f[5];
	}

	public String getRecordType()
	{
		return m_recordType;
	}

	/** The MARC format number of the records in this format. */
	public int getMarcFormat()
	{
		return m_marcFormat;
	}

	String getEntrySet()
	{
		return m_entrySet;
	}

	String getPurpose()
	{
		return m_purpose;
	}
}
