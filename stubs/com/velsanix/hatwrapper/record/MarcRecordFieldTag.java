/* Stand-in for the maker's record model library (hatwrapper record): a MARC field tag. */
package com.velsanix.hatwrapper.record;

/**
 * The tag of a MARC field.
 */
public class MarcRecordFieldTag
	extends FieldTag
{
	MarcRecordFieldTag( String tag )
	{
		super( tag );
	}
}
