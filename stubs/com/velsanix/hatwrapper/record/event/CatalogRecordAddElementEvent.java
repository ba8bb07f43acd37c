/* Stand-in for the maker's record model library (hatwrapper record events): an element added. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;

/**
 * An element (field, sub-field) added at an index of its parent.
 */
public class CatalogRecordAddElementEvent
	extends CatalogRecordEvent
{
	private final int m_index;

	public CatalogRecordAddElementEvent( CatalogRecordElement element, int index )
	{
		super( element );
		m_index = index;
	}

	public int getIndex( )
	{
		return m_index;
	}
}
