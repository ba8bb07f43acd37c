/* Stand-in for the maker's record model library (hatwrapper record): a position of a coded sub-field. */
package com.velsanix.hatwrapper.record;

/**
 * A position of a UNIMARC coded sub-field; its parent is the coded sub-field.
 */
public class MarcRecordCodedFieldPosition
	extends MarcRecordFieldPosition
{
	MarcRecordCodedFieldPosition( int start, int length, String value )
	{
		super( start, length, value );
	}

	public String getSubFieldCode( )
	{
		return ( (MarcRecordFieldCodedSubField) getParent( )).getSubFieldCode( );
	}
}
