/* Stand-in for the maker's record model library (hatwrapper record): the MARC 21 structure (public standard). */
package com.velsanix.hatwrapper.record.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers from the MARC 21 structure: tags, indicators, sub-field identifiers, fixed-field
 * layouts (leader, 006, 007 by category, 008 by material type) and field attributes.
 */
public class MarcStandard
{
	/** Field types. */
	static final int INVALID = 0, LEADER = 1, CONTROL = 2, FIXED_CONTROL = 3, DATA = 4, CODED = 5;

	/** Attribute bits: 1 default fixed field, 2 fixed length, 4 category dependent, 8 material dependent. */
	static final long DEFAULT_FIXED = 1, FIXED_LENGTH = 2, CATEGORY = 4, MATERIAL = 8;

	/** Layouts as lengths of consecutive positions. */
	private static final Map<String, int[]> LAYOUTS = new HashMap<String, int[]>( );

	static
	{
		put( "000", 5, 1, 1, 1, 1, 1, 1, 1, 5, 1, 1, 1, 1, 1, 1, 1 );
		// 008/18-34 and 006/01-17 by material: books, computer files, maps, music,
		// continuing resources, visual materials, mixed materials
		put( "BK", 4, 1, 1, 4, 1, 1, 1, 1, 1, 1, 1 );
		put( "CF", 4, 1, 1, 2, 1, 1, 1, 6 );
		put( "MP", 4, 2, 1, 1, 2, 1, 1, 1, 1, 1, 2 );
		put( "MU", 2, 1, 1, 1, 1, 6, 2, 1, 1, 1 );
		put( "CR", 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 3, 1, 1 );
		put( "VM", 3, 1, 1, 5, 1, 1, 3, 1, 1 );
		put( "MX", 5, 1, 11 );
		put( "??", 17 );
		// whole 008 of authority and holdings records
		put( "008z", 6, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 4, 1, 1 );
		put( "008u", 6, 1, 4, 1, 3, 1, 1, 3, 1, 1, 3, 1, 6 );
		// 007 by category of material
		put( "007a", 1, 1, 1, 1, 1, 1, 1, 1 );
		put( "007c", 1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1 );
		put( "007d", 1, 1, 1, 1, 1, 1 );
		put( "007f", 1, 1, 1, 2, 1, 3, 1 );
		put( "007g", 1, 1, 1, 1, 1, 1, 1, 1, 1 );
		put( "007h", 1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1 );
		put( "007k", 1, 1, 1, 1, 1, 1 );
		put( "007m", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 6 );
		put( "007o", 1, 1 );
		put( "007q", 1, 1 );
		put( "007r", 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 );
		put( "007s", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 );
		put( "007t", 1, 1 );
		put( "007v", 1, 1, 1, 1, 1, 1, 1, 1, 1 );
		put( "007z", 1, 1 );
	}

	static void put( String key, int... lengths )
	{
		LAYOUTS.put( key, lengths );
	}

	/**
	 * A position of a fixed field: start offset and length.
	 */
	public static class Position
	{
		private final int m_start;
		private final int m_length;

		public Position( int start, int length )
		{
			m_start = start;
			m_length = length;
		}

		public int getStart( )
		{
			return m_start;
		}

		public int getLength( )
		{
			return m_length;
		}
	}

	public boolean isLeaderTag( String recordFormat, String tag )
	{
		return "000".equals( tag );
	}

	public boolean isControlFieldTag( String recordFormat, String tag )
	{
		return isTag( tag ) && tag.startsWith( "00" ) && !isLeaderTag( recordFormat, tag );
	}

	public boolean isDataFieldTag( String recordFormat, String tag )
	{
		return getFieldType( recordFormat, tag ) == DATA;
	}

	/** True for a UNIMARC coded data field (none in MARC 21). */
	public boolean isCodedFieldTag( String recordFormat, String tag )
	{
		return false;
	}

	/** True for a control field split into positions. */
	public boolean isFixedFieldTag( String recordFormat, String tag )
	{
		return isLeaderTag( recordFormat, tag ) || "006".equals( tag ) || "007".equals( tag ) || "008".equals( tag );
	}

	/**
	 * @return 0 invalid tag, 1 leader, 2 control field, 3 fixed control field, 4 variable data
	 *         field, 5 coded data field.
	 */
	public int getFieldType( String recordFormat, String tag )
	{
		if ( !isTag( tag ))
			return INVALID;
		if (isLeaderTag( recordFormat, tag ))
			return LEADER;
		if (tag.startsWith( "00" ))
			return isFixedFieldTag( recordFormat, tag ) ? FIXED_CONTROL : CONTROL;
		return isCodedFieldTag( recordFormat, tag ) ? CODED : DATA;
	}

	/**
	 * Field attributes: bit 1 default fixed field (leader, 008), bit 2 fixed length, bit 4 layout
	 * by category (007), bit 8 layout by material type (006, 008). A supplementary fixed field
	 * would have bits 2, 8 and 0x100000; MARC 21 has none.
	 */
	public long getFieldAttributes( int marcFormat, String recordFormat, String tag )
	{
		if (isLeaderTag( recordFormat, tag ))
			return DEFAULT_FIXED | FIXED_LENGTH;
		if ("008".equals( tag ))
			return DEFAULT_FIXED | FIXED_LENGTH | MATERIAL;
		if ("006".equals( tag ))
			return FIXED_LENGTH | MATERIAL;
		if ("007".equals( tag ))
			return FIXED_LENGTH | CATEGORY;
		return 0;
	}

	/** Tags that occur at most once. */
	boolean isRepeatable( String tag )
	{
		return !( "001".equals( tag ) || "003".equals( tag ) || "005".equals( tag ) || "008".equals( tag ));
	}

	/**
	 * @param instance the 1-based occurrence the field would have.
	 * @return true if a field with the tag may be added (never the leader).
	 */
	public boolean canAddField( String recordFormat, String tag, int instance )
	{
		int type = getFieldType( recordFormat, tag );
		return type != INVALID && type != LEADER && ( instance <= 1 || isRepeatable( tag ));
	}

	/** The leader, 001 and 008 stay. */
	public boolean canRemoveField( String recordFormat, String tag )
	{
		return !isLeaderTag( recordFormat, tag ) && !"001".equals( tag ) && !"008".equals( tag );
	}

	public int getFieldIndicatorCount( )
	{
		return 2;
	}

	/** Delimiter plus code. */
	public int getSubFieldIdentifierLength( )
	{
		return 2;
	}

	/** Leader/06, type of record. */
	public Position getRecordTypePosition( )
	{
		return new Position( 6, 1 );
	}

	/**
	 * @param material the dependency from MarcRecordUtilities.getFixedFieldMaterialTypeDependency:
	 *          leader/06-07 for 008, position 00 for 006 and 007.
	 * @return the length of the fixed field, 0 if unknown (a 007 category that does not exist).
	 */
	public int getFixedFieldLength( int marcFormat, String recordFormat, String tag, String material )
	{
		int[] layout = getLayout( recordFormat, tag, material );
		int length = 0;
		for (int i = 0; layout != null && i < layout.length; i++)
			length += layout[ i ];
		return length;
	}

	/** @return the positions of the fixed field, null if it has no layout. */
	public Position[] getFixedFieldPositions( int marcFormat, String recordFormat, String tag, String material )
	{
		return toPositions( getLayout( recordFormat, tag, material ));
	}

	/** @return the positions of a coded sub-field, null if unknown. */
	public Position[] getCodedPositions( String tag, String code )
	{
		return null;
	}

	int[] getLayout( String recordFormat, String tag, String material )
	{
		String m = material == null ? "" : material;
		if (isLeaderTag( recordFormat, tag ))
			return LAYOUTS.get( "000" );
		if ("007".equals( tag ))
			return m.length( ) == 0 ? null : LAYOUTS.get( "007" + m.charAt( 0 ));
		if ("006".equals( tag ))
			return m.length( ) == 0 ? null : join( new int[] { 1 }, LAYOUTS.get( materialOf( m.charAt( 0 ), ' ', true )), null );
		if ("008".equals( tag ))
		{
			char type = m.length( ) > 0 ? m.charAt( 0 ) : ' ';
			if (type == 'z')
				return LAYOUTS.get( "008z" );
			if ("uvxy".indexOf( type ) >= 0)
				return LAYOUTS.get( "008u" );
			return join( new int[] { 6, 1, 4, 4, 3 }, LAYOUTS.get( materialOf( type, m.length( ) > 1 ? m.charAt( 1 ) : ' ', false )),
					new int[] { 3, 1, 1 } );
		}
		return null;
	}

	/** The material configuration of a type of record (006/00 or leader/06 with leader/07). */
	static String materialOf( char type, char level, boolean field006 )
	{
		if (type == 'a' && "bis".indexOf( level ) >= 0 || field006 && type == 's')
			return "CR";
		if (type == 'a' || type == 't')
			return "BK";
		if (type == 'm')
			return "CF";
		if (type == 'e' || type == 'f')
			return "MP";
		if ("cdij".indexOf( type ) >= 0)
			return "MU";
		if ("gkor".indexOf( type ) >= 0)
			return "VM";
		return type == 'p' ? "MX" : "??";
	}

	static int[] join( int[] a, int[] b, int[] c )
	{
		int[] r = new int[ a.length + b.length + ( c == null ? 0 : c.length ) ];
		System.arraycopy( a, 0, r, 0, a.length );
		System.arraycopy( b, 0, r, a.length, b.length );
		if (c != null)
			System.arraycopy( c, 0, r, a.length + b.length, c.length );
		return r;
	}

	static Position[] toPositions( int[] layout )
	{
		if (layout == null)
			return null;
		Position[] p = new Position[ layout.length ];
		for (int i = 0, start = 0; i < layout.length; start += layout[ i++ ])
			p[ i ] = new Position( start, layout[ i ] );
		return p;
	}

	static boolean isTag( String tag )
	{
		if (tag == null || tag.length( ) != 3)
			return false;
		for (int i = 0; i < 3; i++)
		{
			if ( !Character.isLetterOrDigit( tag.charAt( i )))
				return false;
		}
		return true;
	}
}
