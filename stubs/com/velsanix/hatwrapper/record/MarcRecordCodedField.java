/* Stand-in for the maker's record model library (hatwrapper record): a UNIMARC coded field. */
package com.velsanix.hatwrapper.record;

import java.util.Collections;
import java.util.Enumeration;

import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

/**
 * A UNIMARC coded data field (100, 105, ...): tag, indicators, coded sub-fields with positions.
 */
public class MarcRecordCodedField
	extends MarcRecordIndicatedField
{
	MarcRecordCodedField( String tag )
	{
		super( tag, new MarcRecordCodedFieldContents( ));
	}

	MarcRecordCodedFieldContents contents( )
	{
		return (MarcRecordCodedFieldContents) getContents( );
	}

	public MarcRecordFieldCodedSubField getSubField( int index )
	{
		return (MarcRecordFieldCodedSubField) contents( ).getElement( index );
	}

	public int getSubFieldIndex( MarcRecordFieldCodedSubField subField )
	{
		return contents( ).m_children.indexOf( subField );
	}

	public Enumeration getSubFields( )
	{
		return Collections.enumeration( contents( ).m_children );
	}

	/** Adds a coded sub-field with the code, its positions blank, at the index (fires add events). */
	public MarcRecordFieldCodedSubField addSubField( String code, int index )
	{
		char delimiter = MarcRecordUtilities.getSubFieldDelimiter( null );
		MarcRecordFieldCodedSubField subField = contents( ).newSubField( delimiter + code );
		int length = 0;
		for (MarcRecordCodedFieldPosition p : subField.getPositions( ))
			length += p.getLength( );
		subField.assign( delimiter + code + " ".repeat( length ));
		contents( ).insertPart( subField, index, true );
		return subField;
	}

	public void removeSubField( MarcRecordFieldCodedSubField subField )
	{
		contents( ).removePart( subField, true );
	}

	/** @return the position of the first sub-field with the code that holds the offset, or null. */
	public MarcRecordCodedFieldPosition getPosition( String code, int offset )
	{
		for (int i = 0; i < getSubFieldCount( ); i++)
		{
			if ( !getSubField( i ).getSubFieldCode( ).equals( code ))
				continue;
			for (MarcRecordCodedFieldPosition p : getSubField( i ).getPositions( ))
			{
				if (offset >= p.getStart( ) && offset < p.getStart( ) + Math.max( 1, p.getLength( )))
					return p;
			}
		}
		return null;
	}
}
