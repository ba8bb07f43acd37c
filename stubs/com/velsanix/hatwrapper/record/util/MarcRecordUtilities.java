/* Stand-in for the maker's record model library (hatwrapper record utilities): MARC record helpers. */
package com.velsanix.hatwrapper.record.util;

import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlField;
import com.velsanix.hatwrapper.record.MarcRecordLeader;
import com.velsanix.hatwrapper.record.standard.MarcStandard;

/**
 * Static helpers for MARC records. Sub-fields are held and shown as "|a...".
 */
public class MarcRecordUtilities
{
	private static final MarcStandard MARC21 = new MarcStandard( );

	public static char getSubFieldDelimiter( CatalogRecord record )
	{
		return '|';
	}

	public static String getDefaultSubFieldCode( CatalogRecord record )
	{
		return "a";
	}

	/** Blank. */
	public static char getDefaultIndicatorValue( CatalogRecord record )
	{
		return ' ';
	}

	/** Blank. */
	public static char getDefaultPositionValue( CatalogRecord record )
	{
		return ' ';
	}

	/** The fill character: no attempt to code. */
	public static char getMissingPositionValue( CatalogRecord record )
	{
		return '|';
	}

	public static MarcStandard getMarcStandard( CatalogRecord record )
	{
		return record instanceof MarcRecord ? ( (MarcRecord) record ).getMarcStandard( ) : MARC21;
	}

	/** The code of "|aData" (identifier length 2): "a"; "" if the text does not start with the delimiter. */
	public static String getSubFieldCode( String value, char delimiter, int identifierLength )
	{
		if (value == null || value.length( ) == 0 || value.charAt( 0 ) != delimiter)
			return "";
		return value.substring( 1, Math.min( Math.max( identifierLength, 1 ), value.length( )));
	}

	/** The data of "|aData": "Data"; the whole text if it does not start with the delimiter. */
	public static String getSubFieldData( String value, char delimiter, int identifierLength )
	{
		if (value == null)
			return "";
		if (value.length( ) == 0 || value.charAt( 0 ) != delimiter)
			return value;
		return value.substring( Math.min( Math.max( identifierLength, 1 ), value.length( )));
	}

	/** The sub-field that holds the offset of the field's contents (the last one past the end), or null. */
	public static MarcRecordFieldSubField getSubFieldAt( int offset, MarcRecordDataField field )
	{
		int start = 0;
		int count = field == null ? 0 : field.getSubFieldCount( );
		for (int i = 0; i < count; i++)
		{
			MarcRecordFieldSubField subField = field.getSubField( i );
			start += subField.getValue( ).length( );
			if (offset < start || i == count - 1)
				return subField;
		}
		return null;
	}

	/**
	 * The material type dependency of a fixed field for the given contents: leader/06-07 for 008
	 * (such as "am"), position 00 for 006 and 007, "" otherwise.
	 */
	public static String getFixedFieldMaterialTypeDependency( MarcRecordFixedControlField field, String contents )
	{
		String tag = field.getTag( ).getValue( );
		if ("006".equals( tag ) || "007".equals( tag ))
			return contents == null || contents.length( ) == 0 ? "" : contents.substring( 0, 1 );
		CatalogRecord record = field.getRecord( );
		if ("008".equals( tag ) && record != null)
		{
			for (int i = 0; i < record.getFieldCount( ); i++)
			{
				if (record.getField( i ) instanceof MarcRecordLeader)
				{
					String leader = record.getField( i ).getContents( ).getValue( );
					return leader.length( ) >= 8 ? leader.substring( 6, 8 ) : leader.length( ) > 6 ? leader.substring( 6 ) : "";
				}
			}
		}
		return "";
	}

	public static String getFixedFieldMaterialTypeDependency( MarcRecordFixedControlField field )
	{
		return getFixedFieldMaterialTypeDependency( field, field.getContents( ).getValue( ));
	}

	public static MarcStandard.Position[] getFixedFieldPositions( MarcRecordFixedControlField field, String materialType )
	{
		MarcRecord record = (MarcRecord) field.getRecord( );
		return getMarcStandard( record ).getFixedFieldPositions( record == null ? 0 : record.getMarcFormat( ),
				record == null ? null : record.getRecordFormat( ), field.getTag( ).getValue( ), materialType );
	}

	public static int getFixedFieldLength( MarcRecordFixedControlField field, String materialType )
	{
		MarcRecord record = (MarcRecord) field.getRecord( );
		return getMarcStandard( record ).getFixedFieldLength( record == null ? 0 : record.getMarcFormat( ),
				record == null ? null : record.getRecordFormat( ), field.getTag( ).getValue( ), materialType );
	}

	public static int getFixedFieldLength( MarcRecordFixedControlField field )
	{
		return getFixedFieldLength( field, getFixedFieldMaterialTypeDependency( field ));
	}
}
