/* Stand-in for the maker's record model library (hatwrapper record events): the listener adapter. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;

/**
 * Accepts every change and hands each finished one to the matching after... method.
 */
public class CatalogRecordEventAdapter
	implements CatalogRecordEventListener
{
	private boolean m_enabled = true;

	public boolean beforeChange( CatalogRecordEvent event )
	{
		return true;
	}

	public void afterChange( CatalogRecordEvent event )
	{
		CatalogRecordElement element = event.getElement( );
		if (event instanceof CatalogRecordAddElementEvent && element instanceof CatalogRecordField)
			afterAddField( (CatalogRecordAddElementEvent) event, (CatalogRecordField) element, ( (CatalogRecordAddElementEvent) event ).getIndex( ));
		else if (event instanceof CatalogRecordRemoveElementEvent && element instanceof CatalogRecordField)
			afterRemoveField( (CatalogRecordRemoveElementEvent) event, (CatalogRecordField) element,
					( (CatalogRecordRemoveElementEvent) event ).getIndex( ));
		else if (event instanceof CatalogRecordMoveElementEvent && element instanceof CatalogRecordField)
			afterMoveField( (CatalogRecordMoveElementEvent) event, (CatalogRecordField) element, ( (CatalogRecordMoveElementEvent) event ).getNewIndex( ));
		else if (event instanceof CatalogRecordModifyElementEvent)
			afterModifyElement( (CatalogRecordModifyElementEvent) event );
		else if (event instanceof CatalogRecordPropertyChangeEvent)
		{
			CatalogRecordPropertyChangeEvent e = (CatalogRecordPropertyChangeEvent) event;
			afterModifyProperty( e, element, e.getPropertyName( ), e.getOldValue( ), e.getNewValue( ));
		}
	}

	public boolean isEnabled( )
	{
		return m_enabled;
	}

	public void setEnabled( boolean enabled )
	{
		m_enabled = enabled;
	}

	public void afterAddField( CatalogRecordAddElementEvent event, CatalogRecordField field, int index )
	{
	}

	public void afterRemoveField( CatalogRecordRemoveElementEvent event, CatalogRecordField field, int index )
	{
	}

	public void afterMoveField( CatalogRecordMoveElementEvent event, CatalogRecordField field, int index )
	{
	}

	public void afterModifyElement( CatalogRecordModifyElementEvent event )
	{
	}

	public void afterModifyProperty( CatalogRecordPropertyChangeEvent event, CatalogRecordElement element, String name, Object oldValue,
			Object newValue )
	{
	}
}
