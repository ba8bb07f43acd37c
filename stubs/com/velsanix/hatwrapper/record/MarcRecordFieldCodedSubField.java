/* Stand-in for the maker's record model library (hatwrapper record): a coded sub-field. */
package com.velsanix.hatwrapper.record;

import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

/**
 * A sub-field of a UNIMARC coded field: delimiter, code and positions by the layout of the
 * field's tag and the code. A new value re-splits the positions.
 */
public class MarcRecordFieldCodedSubField
	extends AbstractRecordElement
	implements CatalogRecordCompositeElement, CatalogRecordFieldElement
{
	private String m_code = "";

	public String getSubFieldCode( )
	{
		return m_code;
	}

	public MarcRecordCodedFieldPosition[] getPositions( )
	{
		return m_children == null ? new MarcRecordCodedFieldPosition[ 0 ] : m_children.toArray( new MarcRecordCodedFieldPosition[ 0 ] );
	}

	public String getValue( )
	{
		return MarcRecordUtilities.getSubFieldDelimiter( null ) + m_code + super.getValue( );
	}

	void assign( String value )
	{
		char delimiter = MarcRecordUtilities.getSubFieldDelimiter( null );
		String code = MarcRecordUtilities.getSubFieldCode( value, delimiter, 2 );
		String data = MarcRecordUtilities.getSubFieldData( value, delimiter, 2 );
		if ( !code.equals( m_code ))
			m_children = null;
		m_code = code;
		CatalogRecordField field = getField( );
		MarcRecord record = (MarcRecord) getRecord( );
		setParts( MarcRecordFixedControlFieldContents.split( record == null || field == null ? null
				: record.getMarcStandard( ).getCodedPositions( field.getTag( ).getValue( ), code ), data, code ));
	}

	boolean sameShape( AbstractRecordElement other )
	{
		return super.sameShape( other ) && m_code.equals( ( (MarcRecordFieldCodedSubField) other ).m_code );
	}
}
