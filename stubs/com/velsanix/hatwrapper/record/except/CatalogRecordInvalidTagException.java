/* Stand-in for the maker's record model library (hatwrapper record exceptions): A tag the standard or policy does not allow. */
package com.velsanix.hatwrapper.record.except;

import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;

/**
 * A tag the standard or policy does not allow.
 */
public class CatalogRecordInvalidTagException
	extends CatalogRecordEventVetoException
{
	public CatalogRecordInvalidTagException( CatalogRecordEvent event, String tag )
	{
		super( event, "$<invalid_tag>: " + tag );
	}
}
