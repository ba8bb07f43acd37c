/* Stand-in for the maker's record model library (hatwrapper record events): a value changed. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;

/**
 * The value of an element changed from the old to the new value.
 */
public class CatalogRecordModifyElementEvent
	extends CatalogRecordEvent
{
	private final String m_oldValue;
	private final String m_newValue;

	public CatalogRecordModifyElementEvent( CatalogRecordElement element, String oldValue, String newValue )
	{
		super( element );
		m_oldValue = oldValue;
		m_newValue = newValue;
	}

	public String getOldValue( )
	{
		return m_oldValue;
	}

	public String getNewValue( )
	{
		return m_newValue;
	}
}
