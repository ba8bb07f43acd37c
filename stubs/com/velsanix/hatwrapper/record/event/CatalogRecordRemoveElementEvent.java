/* Stand-in for the maker's record model library (hatwrapper record events): an element removeed. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;

/**
 * An element (field, sub-field) removeed at an index of its parent.
 */
public class CatalogRecordRemoveElementEvent
	extends CatalogRecordEvent
{
	private final int m_index;

	public CatalogRecordRemoveElementEvent( CatalogRecordElement element, int index )
	{
		super( element );
		m_index = index;
	}

	public int getIndex( )
	{
		return m_index;
	}
}
