/* Stand-in for the maker's record model library (hatwrapper record): common base of the fields. */
package com.velsanix.hatwrapper.record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.velsanix.hatwrapper.record.event.CatalogRecordPropertyChangeEvent;

/**
 * Base of the fields: parts tag, (indicators,) contents; properties; no links.
 */
abstract class AbstractRecordField
	extends AbstractRecordElement
	implements CatalogRecordField
{
	private final Map<String, Object> m_properties = new HashMap<String, Object>( );
	private boolean m_invalidISBN;
	private boolean m_invalidISSN;

	/** Takes the parts in order; the first is the tag, the last the contents. */
	AbstractRecordField( AbstractRecordElement... parts )
	{
		m_children = new ArrayList<AbstractRecordElement>( );
		for (AbstractRecordElement e : parts)
		{
			e.m_parent = this;
			m_children.add( e );
		}
	}

	void assign( String value )
	{
		// a field's value is only the sum of its parts
	}

	public CatalogRecordFieldTag getTag( )
	{
		return (CatalogRecordFieldTag) m_children.get( 0 );
	}

	public CatalogRecordFieldContents getContents( )
	{
		return (CatalogRecordFieldContents) m_children.get( m_children.size( ) - 1 );
	}

	public int getLinkType( )
	{
		return 0;
	}

	public CatalogRecordField getLinked( )
	{
		return null;
	}

	public boolean canLink( )
	{
		return false;
	}

	public boolean isLinked( )
	{
		return getLinkType( ) != 0;
	}

	public void link( )
	{
	}

	public void unlink( )
	{
	}

	public int getInstance( )
	{
		CatalogRecord record = getRecord( );
		String tag = getTag( ).getValue( );
		int n = 0;
		for (int i = 0; record != null && i < record.getFieldCount( ); i++)
		{
			CatalogRecordField f = record.getField( i );
			if (tag.equals( f.getTag( ).getValue( )))
				n++;
			if (f == this)
				return n;
		}
		return n + 1;
	}

	public Object getProperty( String name )
	{
		return m_properties.get( name );
	}

	public void setProperty( String name, Object value )
	{
		Object old = m_properties.get( name );
		AbstractRecord record = (AbstractRecord) getRecord( );
		CatalogRecordPropertyChangeEvent event = null;
		if (record != null)
		{
			event = new CatalogRecordPropertyChangeEvent( this, name, old, value );
			if ( !record.fireBefore( event ))
				return;
		}
		m_properties.put( name, value );
		if (event != null)
			record.fireAfter( event );
	}

	public boolean getInvalidISBN( )
	{
		return m_invalidISBN;
	}

	public void setInvalidISBN( boolean invalid )
	{
		m_invalidISBN = invalid;
	}

	public boolean getInvalidISSN( )
	{
		return m_invalidISSN;
	}

	public void setInvalidISSN( boolean invalid )
	{
		m_invalidISSN = invalid;
	}
}
