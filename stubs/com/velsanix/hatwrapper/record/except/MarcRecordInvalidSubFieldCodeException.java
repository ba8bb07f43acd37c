/* Stand-in for the maker's record model library (hatwrapper record exceptions): A sub-field code not allowed. */
package com.velsanix.hatwrapper.record.except;

import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;

/**
 * A sub-field code not allowed.
 */
public class MarcRecordInvalidSubFieldCodeException
	extends CatalogRecordEventVetoException
{
	public MarcRecordInvalidSubFieldCodeException( CatalogRecordEvent event, String tag, String code )
	{
		super( event, "$<invalid_subfield_code>: " + tag + " " + code );
	}
}
