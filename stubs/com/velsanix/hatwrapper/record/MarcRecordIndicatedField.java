/* Stand-in for the maker's record model library (hatwrapper record): what data and coded fields share. */
package com.velsanix.hatwrapper.record;

/**
 * A field with a tag, two indicators and contents split into sub-fields.
 */
abstract class MarcRecordIndicatedField
	extends MarcRecordField
{
	MarcRecordIndicatedField( String tag, FieldContents contents )
	{
		super( new MarcRecordFieldTag( tag ), new MarcRecordFieldIndicators( 2 ), contents );
	}

	public MarcRecordFieldIndicators getIndicators( )
	{
		return (MarcRecordFieldIndicators) m_children.get( 1 );
	}

	public MarcRecordFieldIndicator getIndicator( int index )
	{
		return (MarcRecordFieldIndicator) getIndicators( ).getElement( index );
	}

	public int getIndicatorCount( )
	{
		return getIndicators( ).getElementCount( );
	}

	public int getSubFieldCount( )
	{
		return ( (AbstractRecordElement) getContents( )).getElementCount( );
	}
}
