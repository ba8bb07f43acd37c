/* Stand-in for the maker's record model library (hatwrapper record): common base of the elements. */
package com.velsanix.hatwrapper.record;

import java.util.ArrayList;
import java.util.List;

import com.velsanix.hatwrapper.record.event.CatalogRecordAddElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordModifyElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordRemoveElementEvent;

/**
 * Base of all elements: a leaf holds its value, a composite computes it from its parts.
 */
abstract class AbstractRecordElement
	implements CatalogRecordElement
{
	CatalogRecordElement m_parent;
	String m_value = "";
	/** The parts, null for a leaf. */
	List<AbstractRecordElement> m_children;

	public CatalogRecordElement getParent( )
	{
		return m_parent;
	}

	public CatalogRecord getRecord( )
	{
		for (CatalogRecordElement e = this; e != null; e = e.getParent( ))
		{
			if (e instanceof CatalogRecord)
				return (CatalogRecord) e;
		}
		return null;
	}

	public CatalogRecordField getField( )
	{
		for (CatalogRecordElement e = this; e != null; e = e.getParent( ))
		{
			if (e instanceof CatalogRecordField)
				return (CatalogRecordField) e;
		}
		return null;
	}

	public String getValue( )
	{
		if (m_children == null)
			return m_value;
		StringBuilder sb = new StringBuilder( );
		for (AbstractRecordElement e : m_children)
			sb.append( e.getValue( ) );
		return sb.toString( );
	}

	/** The value: the editor's cells show elements through toString. */
	public String toString( )
	{
		return getValue( );
	}

	public void setValue( String value )
	{
		setValue( value, true );
	}

	public void setValue( String value, boolean notify )
	{
		if (value == null)
			value = "";
		AbstractRecord record = (AbstractRecord) getRecord( );
		CatalogRecordModifyElementEvent event = null;
		if (notify && record != null)
		{
			event = new CatalogRecordModifyElementEvent( this, getValue( ), value );
			if ( !record.fireBefore( event ))
				return;
		}
		assign( value );
		if (m_parent instanceof AbstractRecordElement)
			( (AbstractRecordElement) m_parent ).childChanged( this );
		if (event != null)
			record.fireAfter( event );
	}

	public int getElementCount( )
	{
		return m_children == null ? 0 : m_children.size( );
	}

	public CatalogRecordElement getElement( int index )
	{
		return index >= 0 && index < getElementCount( ) ? m_children.get( index ) : null;
	}

	/** Puts in a value without events: a leaf keeps it, a composite re-splits. */
	void assign( String value )
	{
		m_value = value;
	}

	/** Called after a part changed; composites whose parts depend on the whole re-split. */
	void childChanged( AbstractRecordElement child )
	{
	}

	/** True when the part can take the other part's value in place. */
	boolean sameShape( AbstractRecordElement other )
	{
		return getClass( ) == other.getClass( );
	}

	/** Takes new parts; keeps the present ones (and so their identity) when the shape is the same. */
	void setParts( List<? extends AbstractRecordElement> parts )
	{
		if (m_children != null && m_children.size( ) == parts.size( ))
		{
			boolean same = true;
			for (int i = 0; i < parts.size( ) && same; i++)
				same = m_children.get( i ).sameShape( parts.get( i ));
			if (same)
			{
				for (int i = 0; i < parts.size( ); i++)
					m_children.get( i ).assign( parts.get( i ).getValue( ));
				return;
			}
		}
		m_children = new ArrayList<AbstractRecordElement>( parts );
		for (AbstractRecordElement e : m_children)
			e.m_parent = this;
	}

	/** Inserts a part with events. */
	void insertPart( AbstractRecordElement part, int index, boolean notify )
	{
		index = Math.max( 0, Math.min( index, getElementCount( )));
		part.m_parent = this;
		AbstractRecord record = (AbstractRecord) getRecord( );
		CatalogRecordAddElementEvent event = null;
		if (notify && record != null)
		{
			event = new CatalogRecordAddElementEvent( part, index );
			if ( !record.fireBefore( event ))
			{
				part.m_parent = null;
				return;
			}
		}
		if (m_children == null)
			m_children = new ArrayList<AbstractRecordElement>( );
		m_children.add( index, part );
		partsChanged( );
		if (event != null)
			record.fireAfter( event );
	}

	/** Removes a part with events. */
	void removePart( AbstractRecordElement part, boolean notify )
	{
		int index = m_children == null ? -1 : m_children.indexOf( part );
		if (index < 0)
			return;
		AbstractRecord record = (AbstractRecord) getRecord( );
		CatalogRecordRemoveElementEvent event = null;
		if (notify && record != null)
		{
			event = new CatalogRecordRemoveElementEvent( part, index );
			if ( !record.fireBefore( event ))
				return;
		}
		m_children.remove( index );
		partsChanged( );
		if (event != null)
			record.fireAfter( event );
	}

	/** Called after a part was added or removed. */
	void partsChanged( )
	{
	}
}
