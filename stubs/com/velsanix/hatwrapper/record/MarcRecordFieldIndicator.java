/* Stand-in for the maker's record model library (hatwrapper record): one indicator. */
package com.velsanix.hatwrapper.record;

/**
 * One indicator of a data or coded field ("" when unset).
 */
public class MarcRecordFieldIndicator
	extends AbstractRecordElement
	implements CatalogRecordFieldElement
{
	private final int m_position;

	MarcRecordFieldIndicator( int position )
	{
		m_position = position;
	}

	/** @return the 0-based indicator position. */
	public int getPosition( )
	{
		return m_position;
	}
}
