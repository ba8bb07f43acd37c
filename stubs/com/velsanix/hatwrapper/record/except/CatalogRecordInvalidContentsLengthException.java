/* Stand-in for the maker's record model library (hatwrapper record exceptions): Contents too short or too long. */
package com.velsanix.hatwrapper.record.except;

import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;

/**
 * Contents too short or too long.
 */
public class CatalogRecordInvalidContentsLengthException
	extends CatalogRecordEventVetoException
{
	public CatalogRecordInvalidContentsLengthException( CatalogRecordEvent event, String tag, String value, int minimumLength, int maximumLength )
	{
		super( event, "$<invalid_contents_length>: " + tag + " (" + ( value == null ? 0 : value.length( )) + "; " + minimumLength + "-" + maximumLength + ")" );
	}
}
