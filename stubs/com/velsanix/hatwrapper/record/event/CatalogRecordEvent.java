/* Stand-in for the maker's record model library (hatwrapper record events): a record change. */
package com.velsanix.hatwrapper.record.event;

import java.util.EventObject;

import com.velsanix.hatwrapper.record.CatalogRecordElement;

/**
 * A change of a record element; the source is the element.
 */
public class CatalogRecordEvent
	extends EventObject
{
	public CatalogRecordEvent( CatalogRecordElement element )
	{
		super( element );
	}

	public CatalogRecordElement getElement( )
	{
		return (CatalogRecordElement) getSource( );
	}
}
