/* Stand-in for the maker's record model library (hatwrapper record): a field of a non-MARC record. */
package com.velsanix.hatwrapper.record;

/**
 * A field of a default record: tag and contents.
 */
public class DefaultRecordField
	extends AbstractRecordField
{
	DefaultRecordField( String tag )
	{
		super( new FieldTag( tag ), new FieldContents( ));
	}
}
