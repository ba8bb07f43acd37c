/* Stand-in for the maker's record model library (hatwrapper record): a MARC data field. */
package com.velsanix.hatwrapper.record;

import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

/**
 * A variable data field: tag, indicators, sub-fields. Paired with an 880 field through $6
 * ("880-01" in the first field, "245-01" in the second).
 */
public class MarcRecordDataField
	extends MarcRecordIndicatedField
{
	MarcRecordDataField( String tag )
	{
		super( tag, new MarcRecordDataFieldContents( ));
	}

	public MarcRecordFieldSubField getSubField( int index )
	{
		return (MarcRecordFieldSubField) contents( ).getElement( index );
	}

	public int getSubFieldIndex( MarcRecordFieldSubField subField )
	{
		return contents( ).m_children.indexOf( subField );
	}

	/** Adds an empty sub-field with the code at the index (fires add events). */
	public MarcRecordFieldSubField addSubField( String code, int index )
	{
		MarcRecordFieldSubField subField = new MarcRecordFieldSubField( MarcRecordUtilities.getSubFieldDelimiter( null ) + ( code == null ? "" : code ));
		contents( ).insertPart( subField, index, true );
		return subField;
	}

	public void removeSubField( MarcRecordFieldSubField subField )
	{
		contents( ).removePart( subField, true );
	}

	MarcRecordDataFieldContents contents( )
	{
		return (MarcRecordDataFieldContents) getContents( );
	}

	/** The $6 sub-field, null if none. */
	MarcRecordFieldSubField get6( )
	{
		for (int i = 0; i < getSubFieldCount( ); i++)
		{
			if ("6".equals( getSubField( i ).getCode( )))
				return getSubField( i );
		}
		return null;
	}

	/** The occurrence number of $6 ("01" of "880-01"), null if none. */
	String occurrence( )
	{
		MarcRecordFieldSubField s6 = get6( );
		String data = s6 == null ? "" : s6.getData( );
		return data.length( ) >= 6 && data.charAt( 3 ) == '-' && !data.startsWith( "00", 4 ) ? data.substring( 4, 6 ) : null;
	}

	boolean first( )
	{
		return get6( ).getData( ).startsWith( "880" );
	}

	boolean paired( )
	{
		return getRecord( ) instanceof MarcRecord && ( (MarcRecord) getRecord( )).pairedFieldsAllowed( );
	}

	public CatalogRecordField getLinked( )
	{
		String occurrence = paired( ) ? occurrence( ) : null;
		if (occurrence == null)
			return null;
		CatalogRecord record = getRecord( );
		for (int i = 0; i < record.getFieldCount( ); i++)
		{
			CatalogRecordField f = record.getField( i );
			if (f != this && f instanceof MarcRecordDataField && occurrence.equals( ( (MarcRecordDataField) f ).occurrence( ))
					&& ( (MarcRecordDataField) f ).first( ) != first( ))
				return f;
		}
		return null;
	}

	public int getLinkType( )
	{
		return getLinked( ) == null ? 0 : first( ) ? 1 : 2;
	}

	/** True when this field and the next one are unlinked data fields. */
	public boolean canLink( )
	{
		CatalogRecord record = getRecord( );
		int index = record == null ? -1 : record.getFieldIndex( this );
		CatalogRecordField next = index < 0 ? null : record.getField( index + 1 );
		return paired( ) && getLinkType( ) == 0 && next instanceof MarcRecordDataField && next.getLinkType( ) == 0;
	}

	/**
	 * Pairs this field (type 1) with the next field (type 2) through new $6 sub-fields (sub-field
	 * add events).
	 */
	public void link( )
	{
		if ( !canLink( ))
			return;
		CatalogRecord record = getRecord( );
		int max = 0;
		for (int i = 0; i < record.getFieldCount( ); i++)
		{
			String o = record.getField( i ) instanceof MarcRecordDataField ? ( (MarcRecordDataField) record.getField( i )).occurrence( ) : null;
			max = Math.max( max, o != null && o.matches( "\\d\\d" ) ? Integer.parseInt( o ) : 0 );
		}
		String occurrence = String.format( "%02d", max + 1 );
		MarcRecordDataField next = (MarcRecordDataField) record.getField( record.getFieldIndex( this ) + 1 );
		set6( "880-" + occurrence );
		next.set6( getTag( ).getValue( ) + "-" + occurrence );
	}

	/** Removes the $6 sub-fields of this field and its partner (sub-field remove events). */
	public void unlink( )
	{
		CatalogRecordField linked = getLinked( );
		if (linked == null)
			return;
		set6( null );
		( (MarcRecordDataField) linked ).set6( null );
	}

	/** Replaces the $6 sub-field by a first one with the data (none for null), with sub-field events. */
	void set6( String data )
	{
		MarcRecordFieldSubField s6 = get6( );
		if (s6 != null)
			removeSubField( s6 );
		if (data != null)
			contents( ).insertPart( new MarcRecordFieldSubField( MarcRecordUtilities.getSubFieldDelimiter( null ) + "6" + data ), 0, true );
	}

	/** In the second field of a pair, puts the partner's tag into $6. */
	public void adjust$6LinkingTag( )
	{
		CatalogRecordField linked = getLinked( );
		if (linked == null || first( ))
			return;
		MarcRecordFieldSubField s6 = get6( );
		s6.setValue( "|6" + linked.getTag( ).getValue( ) + s6.getData( ).substring( 3 ), false );
	}
}
