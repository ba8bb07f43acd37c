/* Stand-in for the maker's record model library (hatwrapper record): a non-MARC record (tag and contents per field). */
package com.velsanix.hatwrapper.record;

/**
 * A record of tag/contents fields, such as item comments.
 */
public class DefaultRecord
	extends AbstractRecord
{
	AbstractRecordField createField( String tag )
	{
		return new DefaultRecordField( tag );
	}
}
