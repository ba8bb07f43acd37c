/* Stand-in for the maker's record model library (hatwrapper record): fixed control field contents. */
package com.velsanix.hatwrapper.record;

import java.util.ArrayList;
import java.util.List;

import com.velsanix.hatwrapper.record.standard.MarcStandard;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

/**
 * The contents of a fixed control field (leader, 006, 007, 008), split into positions by the
 * field's layout for its material type.
 */
public class MarcRecordFixedControlFieldContents
	extends MarcRecordControlFieldContents
	implements CatalogRecordCompositeElement
{
	MarcRecordFixedControlFieldContents( )
	{
		m_children = new ArrayList<AbstractRecordElement>( );
	}

	void assign( String value )
	{
		MarcRecordFixedControlField field = (MarcRecordFixedControlField) getField( );
		MarcStandard.Position[] layout = field == null ? null : MarcRecordUtilities.getFixedFieldPositions( field,
				MarcRecordUtilities.getFixedFieldMaterialTypeDependency( field, value ));
		setParts( split( layout, value, null ));
		if (field instanceof MarcRecordLeader && field.getRecord( ) != null)
		{
			// the 008 layout follows leader/06-07
			CatalogRecord record = field.getRecord( );
			for (int i = 0; i < record.getFieldCount( ); i++)
			{
				CatalogRecordField f = record.getField( i );
				if (f instanceof MarcRecordFixedControlField && !( f instanceof MarcRecordLeader ))
					( (AbstractRecordElement) f.getContents( )).assign( f.getContents( ).getValue( ));
			}
		}
	}

	void childChanged( AbstractRecordElement child )
	{
		assign( getValue( ));
	}

	/**
	 * Splits a value at the positions; text past the layout (or all of it without a layout) is
	 * one more position. An empty value without a layout has no positions.
	 */
	static List<AbstractRecordElement> split( MarcStandard.Position[] layout, String value, String code )
	{
		List<AbstractRecordElement> parts = new ArrayList<AbstractRecordElement>( );
		int end = 0;
		for (int i = 0; layout != null && i < layout.length; i++)
		{
			int start = layout[ i ].getStart( ), length = layout[ i ].getLength( );
			String v = value.substring( Math.min( start, value.length( )), Math.min( start + length, value.length( )));
			parts.add( code == null ? new MarcRecordFieldPosition( start, length, v ) : new MarcRecordCodedFieldPosition( start, length, v ));
			end = start + length;
		}
		if (value.length( ) > end)
		{
			String v = value.substring( Math.min( end, value.length( )));
			parts.add( code == null ? new MarcRecordFieldPosition( end, v.length( ), v ) : new MarcRecordCodedFieldPosition( end, v.length( ), v ));
		}
		return parts;
	}
}
