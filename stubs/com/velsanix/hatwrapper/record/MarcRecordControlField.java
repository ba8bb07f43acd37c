/* Stand-in for the maker's record model library (hatwrapper record): a MARC control field. */
package com.velsanix.hatwrapper.record;

/**
 * A control field: tag and contents, no indicators.
 */
public class MarcRecordControlField
	extends MarcRecordField
{
	MarcRecordControlField( String tag )
	{
		this( tag, new MarcRecordControlFieldContents( ));
	}

	MarcRecordControlField( String tag, MarcRecordControlFieldContents contents )
	{
		super( new MarcRecordFieldTag( tag ), contents );
	}
}
