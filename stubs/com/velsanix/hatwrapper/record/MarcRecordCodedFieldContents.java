/* Stand-in for the maker's record model library (hatwrapper record): coded field contents. */
package com.velsanix.hatwrapper.record;

import java.util.ArrayList;
import java.util.List;

import com.velsanix.hatwrapper.record.util.CatalogRecordUtilities;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

/**
 * The contents of a UNIMARC coded field, split into coded sub-fields.
 */
public class MarcRecordCodedFieldContents
	extends FieldContents
	implements CatalogRecordCompositeElement
{
	MarcRecordCodedFieldContents( )
	{
		m_children = new ArrayList<AbstractRecordElement>( );
	}

	void assign( String value )
	{
		List<AbstractRecordElement> parts = new ArrayList<AbstractRecordElement>( );
		for (String token : CatalogRecordUtilities.parseTokens( value, MarcRecordUtilities.getSubFieldDelimiter( null ), true ))
		{
			if (token.length( ) > 0)
				parts.add( newSubField( token ));
		}
		setParts( parts );
	}

	MarcRecordFieldCodedSubField newSubField( String value )
	{
		MarcRecordFieldCodedSubField subField = new MarcRecordFieldCodedSubField( );
		subField.m_parent = this;
		subField.assign( value );
		return subField;
	}

	void childChanged( AbstractRecordElement child )
	{
		assign( getValue( ));
	}
}
