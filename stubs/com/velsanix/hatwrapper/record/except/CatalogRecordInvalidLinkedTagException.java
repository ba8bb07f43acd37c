/* Stand-in for the maker's record model library (hatwrapper record exceptions): a tag a linked field cannot take. */
package com.velsanix.hatwrapper.record.except;

/**
 * Thrown when a linked field is given a tag that is not a variable data field tag.
 */
public class CatalogRecordInvalidLinkedTagException
	extends RuntimeException
{
	public CatalogRecordInvalidLinkedTagException( )
	{
		super( "$<only_variable_data_fields_may_be_linked>" );
	}
}
