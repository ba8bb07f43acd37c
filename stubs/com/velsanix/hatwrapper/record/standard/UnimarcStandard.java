/* Stand-in for the maker's record model library (hatwrapper record): the UNIMARC structure (public standard). */
package com.velsanix.hatwrapper.record.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers from the UNIMARC structure: control fields 00X without positions, coded data fields
 * (100, 105, 106, 110, 115) whose sub-field $a holds positions.
 */
public class UnimarcStandard
	extends MarcStandard
{
	private static final Map<String, int[]> CODED = new HashMap<String, int[]>( );

	static
	{
		// general processing data, books, form of item, serials, visual projections
		CODED.put( "100a", new int[] { 8, 1, 4, 4, 3, 1, 1, 3, 1, 4, 4, 2 } );
		CODED.put( "105a", new int[] { 4, 4, 1, 1, 1, 1, 1 } );
		CODED.put( "106a", new int[] { 1 } );
		CODED.put( "110a", new int[] { 1, 1, 1, 1, 3, 1, 1, 1, 1 } );
		CODED.put( "115a", new int[] { 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4 } );
	}

	private static final int[] LEADER = { 5, 1, 1, 1, 1, 1, 1, 1, 5, 1, 1, 1, 4 };

	public boolean isCodedFieldTag( String recordFormat, String tag )
	{
		return tag != null && CODED.containsKey( tag + "a" );
	}

	public boolean isFixedFieldTag( String recordFormat, String tag )
	{
		return isLeaderTag( recordFormat, tag );
	}

	public long getFieldAttributes( int marcFormat, String recordFormat, String tag )
	{
		return isLeaderTag( recordFormat, tag ) ? DEFAULT_FIXED | FIXED_LENGTH : 0;
	}

	boolean isRepeatable( String tag )
	{
		return !( "001".equals( tag ) || "005".equals( tag ) || "100".equals( tag ));
	}

	public boolean canRemoveField( String recordFormat, String tag )
	{
		return !isLeaderTag( recordFormat, tag ) && !"001".equals( tag ) && !"100".equals( tag );
	}

	public Position[] getCodedPositions( String tag, String code )
	{
		return toPositions( CODED.get( tag + code ));
	}

	int[] getLayout( String recordFormat, String tag, String material )
	{
		return isLeaderTag( recordFormat, tag ) ? LEADER : null;
	}
}
