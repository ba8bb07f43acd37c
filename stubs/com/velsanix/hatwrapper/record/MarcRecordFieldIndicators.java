/* Stand-in for the maker's record model library (hatwrapper record): the indicators of a field. */
package com.velsanix.hatwrapper.record;

import java.util.ArrayList;

/**
 * The indicators of a field, one part per indicator; a change of the whole sets each one.
 */
public class MarcRecordFieldIndicators
	extends AbstractRecordElement
	implements CatalogRecordCompositeElement, CatalogRecordFieldElement
{
	MarcRecordFieldIndicators( int count )
	{
		m_children = new ArrayList<AbstractRecordElement>( );
		for (int i = 0; i < count; i++)
		{
			MarcRecordFieldIndicator indicator = new MarcRecordFieldIndicator( i );
			indicator.m_parent = this;
			m_children.add( indicator );
		}
	}

	void assign( String value )
	{
		for (int i = 0; i < m_children.size( ); i++)
			m_children.get( i ).assign( i < value.length( ) ? value.substring( i, i + 1 ) : "" );
	}
}
