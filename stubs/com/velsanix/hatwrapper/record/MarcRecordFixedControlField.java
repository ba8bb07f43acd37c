/* Stand-in for the maker's record model library (hatwrapper record): a MARC fixed control field. */
package com.velsanix.hatwrapper.record;

/**
 * A control field split into positions (006, 007, 008; the leader).
 */
public class MarcRecordFixedControlField
	extends MarcRecordControlField
{
	MarcRecordFixedControlField( String tag )
	{
		super( tag, new MarcRecordFixedControlFieldContents( ));
		( (AbstractRecordElement) getContents( )).assign( "" );
	}

	/** @return the position holding the offset of the contents, null if none. */
	public MarcRecordFieldPosition getPosition( int offset )
	{
		MarcRecordFixedControlFieldContents contents = (MarcRecordFixedControlFieldContents) getContents( );
		for (int i = 0; i < contents.getElementCount( ); i++)
		{
			MarcRecordFieldPosition p = (MarcRecordFieldPosition) contents.getElement( i );
			if (offset >= p.getStart( ) && offset < p.getStart( ) + Math.max( 1, p.getLength( )))
				return p;
		}
		return null;
	}

	void childChanged( AbstractRecordElement child )
	{
		// a new tag means a new layout
		if (child instanceof MarcRecordFieldTag)
			( (AbstractRecordElement) getContents( )).assign( getContents( ).getValue( ));
	}
}
