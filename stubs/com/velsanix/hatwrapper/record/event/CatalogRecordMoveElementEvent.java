/* Stand-in for the maker's record model library (hatwrapper record events): a field moved. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;

/**
 * A field moved to another index.
 */
public class CatalogRecordMoveElementEvent
	extends CatalogRecordEvent
{
	private final int m_newIndex;

	public CatalogRecordMoveElementEvent( CatalogRecordElement element, int newIndex )
	{
		super( element );
		m_newIndex = newIndex;
	}

	public int getNewIndex( )
	{
		return m_newIndex;
	}
}
