/* Stand-in for the maker's record model library (hatwrapper record exceptions): A fixed-field position value not allowed. */
package com.velsanix.hatwrapper.record.except;

import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;

/**
 * A fixed-field position value not allowed.
 */
public class MarcRecordInvalidPositionException
	extends CatalogRecordEventVetoException
{
	public MarcRecordInvalidPositionException( CatalogRecordEvent event, String tag, String value, int start, int length )
	{
		super( event, "$<invalid_position>: " + tag + "/" + start + " \"" + value + "\" (" + length + ")" );
	}
}
