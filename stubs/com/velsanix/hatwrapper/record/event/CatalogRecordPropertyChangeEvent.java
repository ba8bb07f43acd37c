/* Stand-in for the maker's record model library (hatwrapper record events): a property changed. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;

/**
 * A property of an element (such as a field's "HideField") changed.
 */
public class CatalogRecordPropertyChangeEvent
	extends CatalogRecordEvent
{
	private final String m_name;
	private final Object m_oldValue;
	private final Object m_newValue;

	public CatalogRecordPropertyChangeEvent( CatalogRecordElement element, String name, Object oldValue, Object newValue )
	{
		super( element );
		m_name = name;
		m_oldValue = oldValue;
		m_newValue = newValue;
	}

	public String getPropertyName( )
	{
		return m_name;
	}

	public Object getOldValue( )
	{
		return m_oldValue;
	}

	public Object getNewValue( )
	{
		return m_newValue;
	}
}
