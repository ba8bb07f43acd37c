/* Stand-in for the maker's record model library (hatwrapper record utilities): record helpers. */
package com.velsanix.hatwrapper.record.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for catalog records.
 */
public class CatalogRecordUtilities
{
	/**
	 * Splits at the delimiter: "|aX|bY" gives "", "|aX", "|bY" with the delimiter kept, "", "aX",
	 * "bY" without. Null gives no tokens.
	 */
	public static String[] parseTokens( String value, char delimiter, boolean keepDelimiter )
	{
		List<String> tokens = new ArrayList<String>( );
		if (value == null)
			return new String[ 0 ];
		int start = 0;
		for (int i = 0; i <= value.length( ); i++)
		{
			if (i == value.length( ) || value.charAt( i ) == delimiter && i > 0)
			{
				String token = value.substring( start, i );
				if ( !keepDelimiter && token.length( ) > 0 && token.charAt( 0 ) == delimiter)
					token = token.substring( 1 );
				tokens.add( token );
				start = i;
			}
			else if (i == 0 && value.charAt( 0 ) == delimiter)
				tokens.add( "" );
		}
		return tokens.toArray( new String[ 0 ] );
	}
}
