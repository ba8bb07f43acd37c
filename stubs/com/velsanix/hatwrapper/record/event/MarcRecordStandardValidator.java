/* Stand-in for the maker's record model library (hatwrapper record validators): checks against the MARC standard. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordControlFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordDataFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicator;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicators;
import com.velsanix.hatwrapper.record.MarcRecordFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordLeader;
import com.velsanix.hatwrapper.record.except.CatalogRecordEventVetoException;
import com.velsanix.hatwrapper.record.except.CatalogRecordInvalidContentsLengthException;
import com.velsanix.hatwrapper.record.except.CatalogRecordInvalidTagException;
import com.velsanix.hatwrapper.record.except.MarcRecordInvalidIndicatorException;
import com.velsanix.hatwrapper.record.except.MarcRecordInvalidIndicatorsLengthException;
import com.velsanix.hatwrapper.record.except.MarcRecordInvalidPositionException;
import com.velsanix.hatwrapper.record.except.MarcRecordInvalidSubFieldCodeException;
import com.velsanix.hatwrapper.record.standard.MarcStandard;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

/**
 * Checks changes against the record's MARC standard: tags, indicator and position lengths,
 * sub-field codes, fixed-field lengths, fields that may be added or removed.
 */
public class MarcRecordStandardValidator
	extends MarcRecordValidator
{
	protected MarcStandard getMarcStandard( CatalogRecordElement element )
	{
		return MarcRecordUtilities.getMarcStandard( element.getRecord( ));
	}

	protected String getSubFieldCode( MarcRecordFieldSubField subField, String value )
	{
		return MarcRecordUtilities.getSubFieldCode( value, MarcRecordUtilities.getSubFieldDelimiter( subField.getRecord( )),
				getMarcStandard( subField ).getSubFieldIdentifierLength( ));
	}

	protected String getSubFieldData( MarcRecordFieldSubField subField, String value )
	{
		return MarcRecordUtilities.getSubFieldData( value, MarcRecordUtilities.getSubFieldDelimiter( subField.getRecord( )),
				getMarcStandard( subField ).getSubFieldIdentifierLength( ));
	}

	private static String format( CatalogRecordElement element )
	{
		return element.getRecord( ) instanceof MarcRecord ? ( (MarcRecord) element.getRecord( )).getRecordFormat( ) : null;
	}

	/** A tag has three letters or digits; only the leader has 000, and it keeps it. */
	public void validateTag( CatalogRecordEvent event, CatalogRecordFieldTag tag, String value )
	{
		MarcStandard standard = getMarcStandard( tag );
		int type = standard.getFieldType( format( tag ), value );
		if (type == 0 || ( type == 1 ) != ( tag.getField( ) instanceof MarcRecordLeader ))
			throw new CatalogRecordInvalidTagException( event, value );
	}

	public void validateIndicators( CatalogRecordEvent event, MarcRecordFieldIndicators indicators, String value )
	{
		int count = getMarcStandard( indicators ).getFieldIndicatorCount( );
		if (value.length( ) != count)
			throw new MarcRecordInvalidIndicatorsLengthException( event, indicators.getField( ).getTag( ).getValue( ), value, count );
	}

	public void validateIndicator( CatalogRecordEvent event, MarcRecordFieldIndicator indicator, String value )
	{
		if (value.length( ) != 1)
			throw new MarcRecordInvalidIndicatorException( event, indicator.getField( ).getTag( ).getValue( ), value, indicator.getPosition( ));
	}

	public void validateSubField( CatalogRecordEvent event, MarcRecordFieldSubField subField, String value )
	{
		String code = getSubFieldCode( subField, value );
		if (code.length( ) != getMarcStandard( subField ).getSubFieldIdentifierLength( ) - 1 || !Character.isLetterOrDigit( code.charAt( 0 )))
			throw new MarcRecordInvalidSubFieldCodeException( event, subField.getField( ).getTag( ).getValue( ), code );
	}

	public void validatePosition( CatalogRecordEvent event, MarcRecordFieldPosition position, String value )
	{
		if (position.getLength( ) > 0 && value.length( ) != position.getLength( ))
			throw new MarcRecordInvalidPositionException( event, position.getField( ).getTag( ).getValue( ), value, position.getStart( ),
					position.getLength( ));
	}

	public void validateContents( CatalogRecordEvent event, MarcRecordControlFieldContents contents, String value )
	{
	}

	/** A fixed field has the length of its layout (empty contents pass). */
	public void validateContents( CatalogRecordEvent event, MarcRecordFixedControlFieldContents contents, String value )
	{
		MarcRecordFixedControlField field = (MarcRecordFixedControlField) contents.getField( );
		int length = MarcRecordUtilities.getFixedFieldLength( field, MarcRecordUtilities.getFixedFieldMaterialTypeDependency( field, value ));
		if (value.length( ) > 0 && length > 0 && value.length( ) != length)
			throw new CatalogRecordInvalidContentsLengthException( event, field.getTag( ).getValue( ), value, length, length );
	}

	public void validateContents( CatalogRecordEvent event, MarcRecordDataFieldContents contents, String value )
	{
	}

	public void validateAddField( CatalogRecordAddElementEvent event, CatalogRecordField field, int index )
	{
		String tag = field.getTag( ).getValue( );
		if ( !getMarcStandard( event.getElement( )).canAddField( format( field ), tag, field.getInstance( )))
			throw new CatalogRecordInvalidTagException( event, tag );
	}

	public void validateMoveField( CatalogRecordMoveElementEvent event, CatalogRecordField field, int index )
	{
	}

	public void validateRemoveField( CatalogRecordRemoveElementEvent event, CatalogRecordField field )
	{
		if ( !getMarcStandard( field ).canRemoveField( format( field ), field.getTag( ).getValue( )))
			throw new CatalogRecordEventVetoException( event, "$<field_cannot_be_removed>: " + field.getTag( ).getValue( ));
	}
}
