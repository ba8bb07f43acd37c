/* Stand-in for the maker's record model library (hatwrapper record exceptions): a vetoed change. */
package com.velsanix.hatwrapper.record.except;

import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;

/**
 * Thrown by a listener to stop a change; the message is a $<...> translation key, maybe
 * followed by the offending value.
 */
public class CatalogRecordEventVetoException
	extends RuntimeException
{
	public CatalogRecordEventVetoException( CatalogRecordEvent event, String key )
	{
		super( key );
	}
}
