/* Stand-in for the maker's record model library (hatwrapper record validators): base validator. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldContents;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;

/**
 * Hands each change before it is made to the matching validate... method.
 */
public abstract class AbstractRecordValidator
	implements CatalogRecordValidator
{
	private boolean m_enabled = true;

	public boolean beforeChange( CatalogRecordEvent event )
	{
		CatalogRecordElement element = event.getElement( );
		if (event instanceof CatalogRecordModifyElementEvent)
		{
			String value = ( (CatalogRecordModifyElementEvent) event ).getNewValue( );
			if (element instanceof CatalogRecordFieldTag)
				validateTag( event, (CatalogRecordFieldTag) element, value );
			else if (element instanceof CatalogRecordFieldContents)
				validateContents( event, (CatalogRecordFieldContents) element, value );
			else
				validateElement( event, element, value );
		}
		else if (element instanceof CatalogRecordField)
		{
			if (event instanceof CatalogRecordAddElementEvent)
				validateAddField( (CatalogRecordAddElementEvent) event, (CatalogRecordField) element, ( (CatalogRecordAddElementEvent) event ).getIndex( ));
			else if (event instanceof CatalogRecordMoveElementEvent)
				validateMoveField( (CatalogRecordMoveElementEvent) event, (CatalogRecordField) element,
						( (CatalogRecordMoveElementEvent) event ).getNewIndex( ));
			else if (event instanceof CatalogRecordRemoveElementEvent)
				validateRemoveField( (CatalogRecordRemoveElementEvent) event, (CatalogRecordField) element );
		}
		return true;
	}

	public void afterChange( CatalogRecordEvent event )
	{
	}

	public boolean isEnabled( )
	{
		return m_enabled;
	}

	public void setEnabled( boolean enabled )
	{
		m_enabled = enabled;
	}

	/** Other elements (indicators, sub-fields, positions): none here. */
	protected void validateElement( CatalogRecordEvent event, CatalogRecordElement element, String value )
	{
	}

	public abstract void validateTag( CatalogRecordEvent event, CatalogRecordFieldTag tag, String value );

	public abstract void validateContents( CatalogRecordEvent event, CatalogRecordFieldContents contents, String value );

	public abstract void validateAddField( CatalogRecordAddElementEvent event, CatalogRecordField field, int index );

	public abstract void validateMoveField( CatalogRecordMoveElementEvent event, CatalogRecordField field, int index );

	public abstract void validateRemoveField( CatalogRecordRemoveElementEvent event, CatalogRecordField field );
}
