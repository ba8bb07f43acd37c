/* Stand-in for the maker's record model library (hatwrapper record): a sub-field of a data field. */
package com.velsanix.hatwrapper.record;

import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

/**
 * A sub-field: its value is delimiter, code and data (such as "|aTitle").
 */
public class MarcRecordFieldSubField
	extends AbstractRecordElement
	implements CatalogRecordFieldElement
{
	MarcRecordFieldSubField( String value )
	{
		m_value = value;
	}

	public String getCode( )
	{
		return MarcRecordUtilities.getSubFieldCode( getValue( ), MarcRecordUtilities.getSubFieldDelimiter( null ), 2 );
	}

	public String getData( )
	{
		return MarcRecordUtilities.getSubFieldData( getValue( ), MarcRecordUtilities.getSubFieldDelimiter( null ), 2 );
	}

	/** True for a $u (URI) sub-field. */
	public boolean hasURL( )
	{
		return "u".equals( getCode( )) && getData( ).trim( ).length( ) > 0;
	}
}
