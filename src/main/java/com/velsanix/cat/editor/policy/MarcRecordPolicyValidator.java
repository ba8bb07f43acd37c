package com.velsanix.cat.editor.policy;

import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.editor.util.MarcEditorUtilities;
import com.velsanix.cat.shared.util.ArrayUtilities;
import com.velsanix.cat.shared.util.RegexUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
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
import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;
import com.velsanix.hatwrapper.record.event.MarcRecordStandardValidator;
import com.velsanix.hatwrapper.record.except.CatalogRecordInvalidContentsLengthException;
import com.velsanix.hatwrapper.record.except.CatalogRecordInvalidTagException;
import com.velsanix.hatwrapper.record.except.MarcRecordInvalidIndicatorException;
import com.velsanix.hatwrapper.record.except.MarcRecordInvalidIndicatorsLengthException;
import com.velsanix.hatwrapper.record.except.MarcRecordInvalidPositionException;
import com.velsanix.hatwrapper.record.except.MarcRecordInvalidSubFieldCodeException;
import com.velsanix.hatwrapper.record.standard.MarcStandard;
import com.velsanix.hatwrapper.record.util.CatalogRecordUtilities;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;

/**
 * This class performs MARC record validation using a MARC record editor
 * policy.
 */
public class MarcRecordPolicyValidator
	extends MarcRecordStandardValidator
{
	/**
	 * Constant for the MARC leader/directory (000) field tag value.
	 */

	private static final String FIELD_TAG_000 = "000";

	/**
	 * Constant for the fixed field (006) field tag value.
	 */

	private static final String FIELD_TAG_006 = "006";

	/**
	 * Constant for the physical description (007) field tag value.
	 */

	private static final String FIELD_TAG_007 = "007";

	/**
	 * Constant for the fixed field (008) field tag value.
	 */

	private static final String FIELD_TAG_008 = "008";

	/**
	 * This instance member variable holds the MARC record editor policy.
	 */

	private MarcRecordPolicy m_policy;

	/**
	 * This is the public constructor for this class.
	 * 
	 * @param policy The MARC record editor policy.
	 */

	public MarcRecordPolicyValidator( MarcRecordPolicy policy )
	{
		super();

		setPolicy( policy );
	}

	/**
	 * This method returns the MARC record editor policy.
	 * 
	 * @return The MARC record editor policy.
	 */

	public MarcRecordPolicy getPolicy( )
	{
		return m_policy;
	}

	/**
	 * This method sets the MARC record editor policy.
	 * 
	 * @param policy The MARC record editor policy.
	 */

	public void setPolicy( MarcRecordPolicy policy )
	{
		// A validator always has a policy; every check below reads it without a null test.
		if (policy == null)
			throw new IllegalArgumentException( "policy is null" );

		m_policy = policy;
	}

	/**
	 * @see com.velsanix.hatwrapper.record.event.MarcRecordStandardValidator#validateTag(com.velsanix.hatwrapper.record.event.CatalogRecordEvent,
	 *      com.velsanix.hatwrapper.record.CatalogRecordFieldTag, java.lang.String)
	 */

	public void validateTag( CatalogRecordEvent event, CatalogRecordFieldTag tag, String value )
	{
		// The standard's own tag checks run first; the policy can only narrow what the standard
		// allows.
		super.validateTag( event, tag, value );

		validateTag( event, value );
	}

	/**
	 * @see com.velsanix.hatwrapper.record.event.MarcRecordStandardValidator#validatePosition(com.velsanix.hatwrapper.record.event.CatalogRecordEvent,
	 *      com.velsanix.hatwrapper.record.MarcRecordFieldPosition, java.lang.String)
	 */

	public void validatePosition( CatalogRecordEvent event, MarcRecordFieldPosition position, String value )
	{
		super.validatePosition( event, position, value );

		String fieldTag = position.getField( ).getTag( ).getValue( );
		int start = position.getStart( );
		// The position is assumed to belong to a fixed control field; any other field type fails
		// this cast.
		MarcRecordFixedControlField field = (MarcRecordFixedControlField) position.getField( );
		// The material type is taken from the contents with the new value put in at start, so an
		// edit that changes the material type is checked against the new type, not the old one.
		String materialType = MarcRecordUtilities.getFixedFieldMaterialTypeDependency( field, StringUtilities.replace(
				field.getContents( ).getValue( ), value, start ) );

		validatePosition( event, fieldTag, value, start, position.getLength( ), materialType );
		validateContentsType( event, fieldTag, value );
	}

	/**
	 * @see com.velsanix.hatwrapper.record.event.MarcRecordStandardValidator#validateIndicator(com.velsanix.hatwrapper.record.event.CatalogRecordEvent,
	 *      com.velsanix.hatwrapper.record.MarcRecordFieldIndicator, java.lang.String)
	 */

	public void validateIndicator( CatalogRecordEvent event, MarcRecordFieldIndicator indicator, String value )
	{
		super.validateIndicator( event, indicator, value );

		validateIndicator( event, indicator.getField( ).getTag( ).getValue( ), value, indicator.getPosition( ) );
	}

	/**
	 * This method validates the MARC record data field indicators.
	 * 
	 * @param event The catalog record component event.
	 * @param indicators The MARC record data field indicators.
	 * @param value The MARC record data field indicators contents.
	 */

	public void validateIndicators( CatalogRecordEvent event, MarcRecordFieldIndicators indicators, String value )
	{
		String fieldTag = indicators.getField( ).getTag( ).getValue( );

		// The length check comes first, so each indicator is validated against contents of the
		// expected size.
		validateIndicatorsLength( event, fieldTag, value );
		// The field's current indicators are passed as the baseline, so unchanged indicators are
		// not validated.
		validateIndicators( event, fieldTag, value, indicators.getValue( ) );
	}

	/**
	 * @see com.velsanix.hatwrapper.record.event.MarcRecordStandardValidator#validateSubField(com.velsanix.hatwrapper.record.event.CatalogRecordEvent,
	 *      com.velsanix.hatwrapper.record.MarcRecordFieldSubField, java.lang.String)
	 */

	public void validateSubField( CatalogRecordEvent event, MarcRecordFieldSubField field, String value )
	{
		super.validateSubField( event, field, value );

		String fieldTag = field.getField( ).getTag( ).getValue( );

		// The code and the data are both split out of the raw value; the data goes to the type
		// check without its code.
		validateSubFieldCode( event, fieldTag, getSubFieldCode( field, value ) );
		validateContentsType( event, fieldTag, getSubFieldData( field, value ) );
	}

	/**
	 * @see com.velsanix.hatwrapper.record.event.MarcRecordStandardValidator#validateContents(com.velsanix.hatwrapper.record.event.CatalogRecordEvent,
	 *      com.velsanix.hatwrapper.record.MarcRecordControlFieldContents,
	 *      java.lang.String)
	 */

	public void validateContents( CatalogRecordEvent event, MarcRecordControlFieldContents contents, String value )
	{
		super.validateContents( event, contents, value );

		String fieldTag = contents.getField( ).getTag( ).getValue( );

		validateContentsType( event, fieldTag, value );
		validateContentsLength( event, fieldTag, value );
	}

	/**
	 * @see com.velsanix.hatwrapper.record.event.MarcRecordStandardValidator#validateContents(com.velsanix.hatwrapper.record.event.CatalogRecordEvent,
	 *      com.velsanix.hatwrapper.record.MarcRecordFixedControlFieldContents,
	 *      java.lang.String)
	 */

	public void validateContents( CatalogRecordEvent event, MarcRecordFixedControlFieldContents contents, String value )
	{
		super.validateContents( event, contents, value );

		MarcRecordFixedControlField field = (MarcRecordFixedControlField) contents.getField( );
		String fieldTag = field.getTag( ).getValue( );

		// The length is checked before the positions are walked.
		validateContentsLength( event, fieldTag, value );

		String materialType = MarcRecordUtilities.getFixedFieldMaterialTypeDependency( field, value );
		MarcStandard.Position[] positions = MarcRecordUtilities.getFixedFieldPositions( field, materialType );
		// The missing position value depends on the record, so it is looked up for each call.
		char missingValue = MarcRecordUtilities.getMissingPositionValue( (MarcRecord) contents.getRecord( ) );

		// The new value is compared against the current contents, so only changed positions are
		// validated.
		validatePositions( event, fieldTag, value, contents.getValue( ), positions, materialType, missingValue );
	}

	/**
	 * @see com.velsanix.hatwrapper.record.event.MarcRecordStandardValidator#validateContents(com.velsanix.hatwrapper.record.event.CatalogRecordEvent,
	 *      com.velsanix.hatwrapper.record.MarcRecordDataFieldContents,
	 *      java.lang.String)
	 */

	public void validateContents( CatalogRecordEvent event, MarcRecordDataFieldContents contents, String value )
	{
		super.validateContents( event, contents, value );

		String fieldTag = contents.getField( ).getTag( ).getValue( );

		validateContentsLength( event, fieldTag, value );

		MarcRecord record = (MarcRecord) contents.getRecord( );
		char delimiter = MarcRecordUtilities.getSubFieldDelimiter( record );
		int identifierLength = MarcRecordUtilities.getMarcStandard( record ).getSubFieldIdentifierLength( );

		// The current contents serve as the baseline, so only added or changed sub-fields are
		// validated.
		validateSubFields( event, fieldTag, value, contents.getValue( ), delimiter, identifierLength );
	}

	/**
	 * This method validates the MARC record (fixed) tag value.
	 * 
	 * @param event The catalog record component event.
	 * @param value The MARC record (fixed) tag value.
	 */

	protected void validateTag( CatalogRecordEvent event, String value )
	{
		if ( !isValidFieldTag( value ) )
			throw new CatalogRecordInvalidTagException( event, value );
	}

	/**
	 * This method validates a MARC record indicator value.
	 * 
	 * @param event The catalog record component event.
	 * @param fieldTag The MARC record field tag.
	 * @param value The MARC record indicator value.
	 * @param position The MARC record indicator position.
	 */

	protected void validateIndicator( CatalogRecordEvent event, String fieldTag, String value, int position )
	{
		if ( !isValidIndicatorValue( fieldTag, value, position ) )
		{
			// A single blank is accepted even when the policy does not list it.
			if ( !value.equals( " " ) )
				throw new MarcRecordInvalidIndicatorException( event, fieldTag, value, position );
		}
	}

	/**
	 * This method validates a MARC record position value.
	 * 
	 * @param event The catalog record component event.
	 * @param fieldTag The MARC record field tag.
	 * @param value The MARC record position value.
	 * @param start The MARC record position start.
	 * @param length The MARC record position length.
	 * @param materialType The material type dependency.
	 */

	protected void validatePosition( CatalogRecordEvent event, String fieldTag, String value, int start, int length, String materialType )
	{
		// Setting the system value recordeditorvalidation_global to "N" turns off position checks;
		// otherwise only the 000, 006, 007 and 008 fields are checked against the policy.
		if ( !Clib.strEqual( ConfigLib.getSystem( "recordeditorvalidation_global" ), "N" ) )
		{
			if ( fieldTag.equals( FIELD_TAG_000 ) || fieldTag.equals( FIELD_TAG_006 ) || fieldTag.equals( FIELD_TAG_007 )
					|| fieldTag.equals( FIELD_TAG_008 ) )
			{
				if ( !isValidPositionValue( fieldTag, value, start, length, materialType ) )
					throw new MarcRecordInvalidPositionException( event, fieldTag, value, start, length );
			}
		}
	}

	/**
	 * This method validates the MARC record data field indicators contents.
	 * 
	 * @param event The catalog record component event.
	 * @param fieldTag The MARC record field tag.
	 * @param value The MARC record data field indicators contents.
	 * @param currentValue The current MARC record data field indicators
	 *          contents; unchanged indicators are not validated.
	 */

	protected void validateIndicators( CatalogRecordEvent event, String fieldTag, String value, String currentValue )
	{
		int length = StringUtilities.length( value );

		for (int i = 0; i < length; i++)
		{
			// Only indicators changed from the current contents are checked, and a blank at index
			// 0 or 1 is never checked. From index 2 on, the two-blank string is out of range, so a
			// blank there is still validated.
			if ( !value.regionMatches( i, currentValue, i, 1 ) && !value.regionMatches( i, "  ", i, 1 ) )
				validateIndicator( event, fieldTag, value.substring( i, i + 1 ), i );
		}
	}

	/**
	 * This method validates the MARC record data field indicators length.
	 * 
	 * @param event The catalog record component event.
	 * @param fieldTag The MARC record field tag.
	 * @param value The MARC record data field indicators contents.
	 */

	protected void validateIndicatorsLength( CatalogRecordEvent event, String fieldTag, String value )
	{
		// The MARC record data field indicators contents length must be
		// equal to the
		// number of indicators in the corresponding MARC record field.

		int valueLength = StringUtilities.length( value );
		int indicatorCount = getMarcStandard( event.getElement( ) ).getFieldIndicatorCount( );

		int expectedLength = 0;

		for (int i = 1; i <= indicatorCount; i++)
		{
			if ( m_policy.getIndicatorPolicyInfo( fieldTag, i ) != null || i == 1 )
				expectedLength++;
		}

		expectedLength = indicatorCount;

		// The contents must be exactly as long as the standard's indicator count; with two
		// indicators, "1 " passes while "1" or "1  " throws, whatever the policy holds for each
		// indicator.
		if ( valueLength != expectedLength )
			throw new MarcRecordInvalidIndicatorsLengthException( event, fieldTag, value, expectedLength );
	}

	/**
	 * This method validates the MARC record fixed field contents positions.
	 * 
	 * @param event The catalog record component event.
	 * @param fieldTag The MARC record field tag.
	 * @param contentsValue The MARC record fixed field contents.
	 * @param currentValue The current MARC record fixed field contents;
	 *          unchanged positions are not validated.
	 * @param positions The MARC record fixed field positions.
	 * @param materialType The material type dependency.
	 * @param missingPositionValue The MARC record missing position value.
	 */

	protected void validatePositions( CatalogRecordEvent event, String fieldTag, String contentsValue, String currentValue, MarcStandard.Position[] positions, String materialType, char missingPositionValue )
	{
		// validate positions

		if (ArrayUtilities.length( positions ) == 0) return;

		// the 000, 006, 007 and 008 fields are skipped only when global validation is disabled
		if ( !( fieldTag.equals( FIELD_TAG_000 ) || fieldTag.equals( FIELD_TAG_006 ) || fieldTag.equals( FIELD_TAG_007 )
				|| fieldTag.equals( FIELD_TAG_008 ) )
				|| !Clib.strEqual( ConfigLib.getSystem( "recordeditorvalidation_global" ), "N" ) )
		{
			int contentsLength = StringUtilities.length( contentsValue );

			// j is the running offset into the contents, built from the position lengths alone,
			// not from getStart(). Null entries do not advance it, so with lengths 1, 2 and 3 the
			// slices are [0,1), [1,3) and [3,6).
			for (int i = 0, j = 0; i < positions.length; i++)
			{
				MarcStandard.Position position = positions[ i ];

				if (position != null)
				{
					int positionLength = position.getLength( );

					// Positions whose text is unchanged from the current contents are skipped. A
					// slice reaching past the end of the current contents never matches, so it is
					// always validated.
					if ( !contentsValue.regionMatches( j, currentValue, j, positionLength ) )
					{
						int positionStart = position.getStart( );
						int endIndex = j + positionLength;
						String positionValue = contentsValue.substring( j, Math.min( endIndex, contentsLength ) );

						// The contents are too short for this position; the exception carries the
						// truncated text, so for a 4-character contents and a slice [3,6) it
						// reports one character.
						if (endIndex > contentsLength)
							throw new MarcRecordInvalidPositionException( event, fieldTag, positionValue, positionStart, positionLength );

						// A value equal to the record's missing position value is accepted without
						// checking the policy.
						if ( !StringUtilities.equals( positionValue, missingPositionValue ) )
						{
							validatePosition( event, fieldTag, positionValue, positionStart, positionLength, materialType );
							validateContentsType( event, fieldTag, positionValue );
						}
					}

					j += positionLength;
				}
			}
		}
	}

	/**
	 * This method validates the MARC record data field contents sub-fields.
	 * 
	 * @param event The catalog record component event.
	 * @param fieldTag The MARC record field tag.
	 * @param subFieldsValue The MARC record data field contents sub-fields.
	 * @param currentValue The current MARC record data field contents
	 *          sub-fields; unchanged sub-fields are not validated.
	 * @param delimiter The MARC record sub-field delimiter.
	 * @param identifierLength The MARC record sub-field identifier length.
	 */

	protected void validateSubFields( CatalogRecordEvent event, String fieldTag, String subFieldsValue, String currentValue, char delimiter, int identifierLength )
	{
		String[] tokens = CatalogRecordUtilities.parseTokens( subFieldsValue, delimiter, true );
		int length = ArrayUtilities.length( tokens );

		if (length == 0) return;

		String[] currentTokens = CatalogRecordUtilities.parseTokens( currentValue, delimiter, true );
		int currentLength = ArrayUtilities.length( currentTokens );

		for (int i = 0; i < length; i++)
		{
			String value = tokens[ i ];

			// Empty tokens, such as the text before the first delimiter, are skipped.
			if (StringUtilities.length( value ) == 0) continue;

			value = value.trim( );

			boolean unchanged = false;

			// A sub-field counts as unchanged when its trimmed text equals any trimmed current
			// sub-field, in any order, so a duplicate of an existing sub-field is not validated.
			for (int j = 0; j < currentLength; j++)
			{
				String currentToken = currentTokens[ j ];

				if (StringUtilities.length( currentToken ) == 0) continue;

				if ( StringUtilities.equals( currentToken.trim( ), value ) )
				{
					unchanged = true;
					break;
				}
			}

			if ( !unchanged )
			{
				String subFieldCode = MarcRecordUtilities.getSubFieldCode( value, delimiter, identifierLength );
				String subFieldData = MarcRecordUtilities.getSubFieldData( value, delimiter, identifierLength );

				validateSubFieldCode( event, fieldTag, subFieldCode );
				validateContentsType( event, fieldTag, subFieldData );
			}
		}
	}

	/**
	 * This method validates the MARC record data field sub-field code.
	 * 
	 * @param event The catalog record component event.
	 * @param fieldTag The MARC record field tag.
	 * @param value The MARC record data field sub-field code.
	 */

	protected void validateSubFieldCode( CatalogRecordEvent event, String fieldTag, String value )
	{
		if ( !isValidSubFieldCode( fieldTag, value ) )
			throw new MarcRecordInvalidSubFieldCodeException( event, fieldTag, value );
	}

	/**
	 * This method validates the catalog record component contents value type.
	 * 
	 * @param event The catalog record component event.
	 * @param fieldTag The MARC record field tag.
	 * @param value The catalog record component contents value.
	 */

	protected void validateContentsType( @SuppressWarnings("unused")CatalogRecordEvent event, @SuppressWarnings("unused")String fieldTag, @SuppressWarnings("unused")String value )
	{
		// do nothing
	}

	/**
	 * This method validates the catalog record component contents value length.
	 * 
	 * @param event The catalog record component event.
	 * @param fieldTag The MARC record field tag.
	 * @param value The catalog record component contents value.
	 */

	protected void validateContentsLength( CatalogRecordEvent event, String fieldTag, String value )
	{
		CatalogRecordPolicy.PolicyInfo policyInfo = m_policy.getFieldPolicyInfo( fieldTag );

		// Fields without a field policy, or with some other kind of policy info, have no length
		// rule.
		if ( ! ( policyInfo instanceof CatalogRecordPolicy.FieldPolicyInfo ) ) return;

		int minimumLength = ( (CatalogRecordPolicy.FieldPolicyInfo) policyInfo ).getMinimumLength( );
		int maximumLength = ( (CatalogRecordPolicy.FieldPolicyInfo) policyInfo ).getMaximumLength( );
		int length = StringUtilities.length( value );

		// A negative bound means no limit on that side. With a minimum of 0 and a maximum of 10, a
		// length of 11 throws; with a maximum of -1, any length passes.
		if ( minimumLength >= 0 && length < minimumLength || maximumLength >= 0 && length > maximumLength )
			throw new CatalogRecordInvalidContentsLengthException( event, fieldTag, value, minimumLength, maximumLength );
	}

	/**
	 * This method determines if the specified field tag value passes validation.
	 * 
	 * @param value The field tag value.
	 * 
	 * @return True, if the field tag passes validation; otherwise, false.
	 */

	protected boolean isValidFieldTag( String value )
	{
		return isValidValue( value, m_policy.getValidFieldTags( ), false );
	}

	/**
	 * This method determines if the specified indicator value passes validation.
	 * 
	 * @param fieldTag The field tag.
	 * @param indicatorValue The indicator value.
	 * @param indicatorPosition The indicator position.
	 * 
	 * @return True, if the indicator value passes validation; otherwise, false.
	 */

	protected boolean isValidIndicatorValue( String fieldTag, String indicatorValue, int indicatorPosition )
	{
		// Indicator positions are 0-based here, but the policy numbers them from 1.
		return isValidValue( indicatorValue, m_policy.getValidIndicatorValues( fieldTag, indicatorPosition + 1 ), false );
	}

	/**
	 * This method determines if the specified field tag and position value
	 * passes validation.
	 * 
	 * @param fieldTag The field tag.
	 * @param positionValue The position value.
	 * @param positionStart The position start index.
	 * @param positionLength The position length.
	 * @param materialType The position material type dependency.
	 * 
	 * @return True, if the position value passes validation; otherwise, false.
	 */

	protected boolean isValidPositionValue( String fieldTag, String positionValue, int positionStart, int positionLength, String materialType )
	{
		return RegexUtilities.matches( MarcEditorUtilities.getValidPositionValuesRegex( m_policy, fieldTag, positionStart, materialType ),
				positionValue );
	}

	/**
	 * This method determines if the specified field tag and sub-field code
	 * passes validation.
	 * 
	 * @param fieldTag The field tag.
	 * @param subFieldCode The sub-field code.
	 * 
	 * @return True, if the sub-field code passes validation; otherwise, false.
	 */

	protected boolean isValidSubFieldCode( String fieldTag, String subFieldCode )
	{
		String[] validSubFieldCodes = m_policy.getValidSubFieldCodes( fieldTag );

		// When the policy lists no codes for the field, every sub-field code is accepted.
		if (validSubFieldCodes == null || validSubFieldCodes.length == 0)
			return true;

		return isValidValue( subFieldCode, validSubFieldCodes, false );
	}

	/**
	 * This method determines it the specified value passes validation in the
	 * specified array of valid values.
	 * 
	 * @param value The value.
	 * @param validValues The array of valid values.
	 * @param detectPatterns Set to true is values may be patterns.
	 * 
	 * @return True, if the value passes validation; otherwise, false.
	 */

	protected static boolean isValidValue( String value, String[] validValues, boolean detectPatterns )
	{
		// A null value or a null list never passes, so a field tag or indicator with no policy
		// list is rejected.
		if (value == null || validValues == null)
			return false;

		// validate the data value

		for (int i = 0; i < validValues.length; i++)
		{
			String validValue = validValues[ i ];
			boolean pattern = false;

			// Every call in this class passes false, so entries are compared only literally.
			if (detectPatterns)
			{
				if ( CatalogEditorUtilities.isNumericValuePattern( validValue ) )
				{
					pattern = true;

					if ( CatalogEditorUtilities.isNumericValue( value, validValue ) )
						return true;
				}

				if ( CatalogEditorUtilities.isAlphaNumericValuePattern( validValue ) )
				{
					pattern = true;

					if ( CatalogEditorUtilities.isAlphaNumericValue( value, validValue ) )
						return true;
				}
			}

			// An entry recognised as a pattern is never compared literally, even when it does not
			// match.
			if ( !pattern && value.equals( validValue ) )
				return true;
		}

		return false;
	}
}
