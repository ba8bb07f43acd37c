/* Stand-in for the maker's record model library (hatwrapper record events): the MARC listener adapter. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecordFieldCodedSubField;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;

/**
 * Adds the sub-field and coded sub-field additions and removals to the adapter.
 */
public class MarcRecordEventAdapter
	extends CatalogRecordEventAdapter
{
	public void afterChange( CatalogRecordEvent event )
	{
		super.afterChange( event );
		CatalogRecordElement element = event.getElement( );
		if (event instanceof CatalogRecordAddElementEvent)
		{
			int index = ( (CatalogRecordAddElementEvent) event ).getIndex( );
			if (element instanceof MarcRecordFieldSubField)
				afterAddSubField( (CatalogRecordAddElementEvent) event, (MarcRecordFieldSubField) element, index );
			else if (element instanceof MarcRecordFieldCodedSubField)
				afterAddCodedSubField( (CatalogRecordAddElementEvent) event, (MarcRecordFieldCodedSubField) element, index );
		}
		else if (event instanceof CatalogRecordRemoveElementEvent)
		{
			int index = ( (CatalogRecordRemoveElementEvent) event ).getIndex( );
			if (element instanceof MarcRecordFieldSubField)
				afterRemoveSubField( (CatalogRecordRemoveElementEvent) event, (MarcRecordFieldSubField) element, index );
			else if (element instanceof MarcRecordFieldCodedSubField)
				afterRemoveCodedSubField( (CatalogRecordRemoveElementEvent) event, (MarcRecordFieldCodedSubField) element, index );
		}
	}

	public void afterAddSubField( CatalogRecordAddElementEvent event, MarcRecordFieldSubField element, int index )
	{
	}

	public void afterRemoveSubField( CatalogRecordRemoveElementEvent event, MarcRecordFieldSubField element, int index )
	{
	}

	public void afterAddCodedSubField( CatalogRecordAddElementEvent event, MarcRecordFieldCodedSubField element, int index )
	{
	}

	public void afterRemoveCodedSubField( CatalogRecordRemoveElementEvent event, MarcRecordFieldCodedSubField element, int index )
	{
	}

	/** Called by the editor when a field's link state or its partner changed. */
	public void afterModifyField( CatalogRecordField field )
	{
	}
}
