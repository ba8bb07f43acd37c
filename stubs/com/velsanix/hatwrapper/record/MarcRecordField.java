/* Stand-in for the maker's record model library (hatwrapper record): a MARC field. */
package com.velsanix.hatwrapper.record;

/**
 * A field of a MARC record; its tag is a MarcRecordFieldTag.
 */
public abstract class MarcRecordField
	extends AbstractRecordField
{
	MarcRecordField( AbstractRecordElement... parts )
	{
		super( parts );
	}
}
