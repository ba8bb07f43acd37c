/* Stand-in for the maker's record model library (hatwrapper record): a position of a fixed field. */
package com.velsanix.hatwrapper.record;

/**
 * A position of a fixed field or coded sub-field: start, length and value.
 */
public class MarcRecordFieldPosition
	extends AbstractRecordElement
	implements CatalogRecordFieldElement
{
	private final int m_start;
	private final int m_length;

	MarcRecordFieldPosition( int start, int length, String value )
	{
		m_start = start;
		m_length = length;
		m_value = value;
	}

	public int getStart( )
	{
		return m_start;
	}

	public int getLength( )
	{
		return m_length;
	}

	boolean sameShape( AbstractRecordElement other )
	{
		return super.sameShape( other ) && ( (MarcRecordFieldPosition) other ).m_start == m_start
				&& ( (MarcRecordFieldPosition) other ).m_length == m_length;
	}
}
