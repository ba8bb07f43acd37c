/* Stand-in for the maker's record model library (hatwrapper record): data field contents. */
package com.velsanix.hatwrapper.record;

import java.util.ArrayList;
import java.util.List;

import com.velsanix.hatwrapper.record.util.CatalogRecordUtilities;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

/**
 * The contents of a data field, split into sub-fields at the delimiter.
 */
public class MarcRecordDataFieldContents
	extends FieldContents
	implements CatalogRecordCompositeElement
{
	MarcRecordDataFieldContents( )
	{
		m_children = new ArrayList<AbstractRecordElement>( );
	}

	void assign( String value )
	{
		List<AbstractRecordElement> parts = new ArrayList<AbstractRecordElement>( );
		for (String token : CatalogRecordUtilities.parseTokens( value, MarcRecordUtilities.getSubFieldDelimiter( null ), true ))
		{
			if (token.length( ) > 0)
				parts.add( new MarcRecordFieldSubField( token ));
		}
		setParts( parts );
	}

	void childChanged( AbstractRecordElement child )
	{
		// a sub-field given a delimiter inside becomes several
		assign( getValue( ));
	}

	/** True if a sub-field holds a URL. */
	public boolean hasURL( )
	{
		for (AbstractRecordElement e : m_children)
		{
			if (( (MarcRecordFieldSubField) e ).hasURL( ))
				return true;
		}
		return false;
	}
}
