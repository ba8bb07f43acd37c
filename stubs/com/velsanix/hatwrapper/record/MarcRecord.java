/* Stand-in for the maker's record model library (hatwrapper record): a MARC record. */
package com.velsanix.hatwrapper.record;

import com.velsanix.hatwrapper.record.standard.MarcStandard;
import com.velsanix.hatwrapper.record.standard.UnimarcStandard;

/**
 * A MARC record: leader, control, data and (UNIMARC) coded fields in order. The element
 * classes of a field follow from its tag.
 */
public class MarcRecord
	extends AbstractRecord
{
	private final int m_marcFormat;
	private final String m_recordFormat;
	private final MarcStandard m_standard;

	/**
	 * @param marcFormat the MARC format; 2 is UNIMARC, any other MARC 21.
	 * @param recordFormat the record format code of the policies.
	 */
	public MarcRecord( int marcFormat, String recordFormat )
	{
		m_marcFormat = marcFormat;
		m_recordFormat = recordFormat;
		m_standard = marcFormat == 2 ? new UnimarcStandard( ) : new MarcStandard( );
	}

	public MarcStandard getMarcStandard( )
	{
		return m_standard;
	}

	public int getMarcFormat( )
	{
		return m_marcFormat;
	}

	public String getRecordFormat( )
	{
		return m_recordFormat;
	}

	public MarcRecordField getMarcField( int index )
	{
		return (MarcRecordField) getField( index );
	}

	/** Paired (880) fields: MARC 21 only. */
	public boolean pairedFieldsAllowed( )
	{
		return !( m_standard instanceof UnimarcStandard );
	}

	/**
	 * Adds a field with indicators (null or "" for none) and contents, firing add events.
	 */
	public MarcRecordField addField( String tag, String indicators, String contents, int index )
	{
		MarcRecordField field = (MarcRecordField) createField( tag );
		field.m_parent = this;
		if (field instanceof MarcRecordIndicatedField)
			( (MarcRecordIndicatedField) field ).getIndicators( ).setValue( indicators, false );
		( (AbstractRecordElement) field.getContents( )).assign( contents == null ? "" : contents );
		field.m_parent = null;
		insertPart( field, index, true );
		return field;
	}

	AbstractRecordField createField( String tag )
	{
		switch (m_standard.getFieldType( m_recordFormat, tag ))
		{
		case 1:
			return new MarcRecordLeader( tag );
		case 2:
			return new MarcRecordControlField( tag );
		case 3:
			return new MarcRecordFixedControlField( tag );
		case 5:
			return new MarcRecordCodedField( tag );
		default:
			return new MarcRecordDataField( tag );
		}
	}
}
