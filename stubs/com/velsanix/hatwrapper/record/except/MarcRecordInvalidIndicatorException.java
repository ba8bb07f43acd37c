/* Stand-in for the maker's record model library (hatwrapper record exceptions): An indicator value not allowed. */
package com.velsanix.hatwrapper.record.except;

import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;

/**
 * An indicator value not allowed.
 */
public class MarcRecordInvalidIndicatorException
	extends CatalogRecordEventVetoException
{
	public MarcRecordInvalidIndicatorException( CatalogRecordEvent event, String tag, String value, int position )
	{
		super( event, "$<invalid_indicator>: " + tag + " " + ( position + 1 ) + " \"" + value + "\"" );
	}
}
