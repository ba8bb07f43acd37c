/* Stand-in for the maker's record model library (hatwrapper record exceptions): Indicators of the wrong length. */
package com.velsanix.hatwrapper.record.except;

import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;

/**
 * Indicators of the wrong length.
 */
public class MarcRecordInvalidIndicatorsLengthException
	extends CatalogRecordEventVetoException
{
	public MarcRecordInvalidIndicatorsLengthException( CatalogRecordEvent event, String tag, String value, int length )
	{
		super( event, "$<invalid_indicators_length>: " + tag + " \"" + value + "\" (" + length + ")" );
	}
}
