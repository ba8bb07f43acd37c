/* Stand-in for the maker's record model library (hatwrapper record): common base of the records. */
package com.velsanix.hatwrapper.record;

import java.util.ArrayList;
import java.util.List;

import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventListener;
import com.velsanix.hatwrapper.record.event.CatalogRecordMoveElementEvent;

/**
 * Base of the records: fields in order, listeners, event firing.
 */
abstract class AbstractRecord
	extends AbstractRecordElement
	implements CatalogRecord
{
	private final List<CatalogRecordEventListener> m_listeners = new ArrayList<CatalogRecordEventListener>( );

	AbstractRecord( )
	{
		m_children = new ArrayList<AbstractRecordElement>( );
	}

	/** Makes a field of the class its tag calls for. */
	abstract AbstractRecordField createField( String tag );

	public CatalogRecord getRecord( )
	{
		return this;
	}

	void assign( String value )
	{
		// a record's value is only the sum of its fields
	}

	public int getFieldCount( )
	{
		return m_children.size( );
	}

	public CatalogRecordField getField( int index )
	{
		return (CatalogRecordField) getElement( index );
	}

	public int getFieldIndex( CatalogRecordField field )
	{
		return m_children.indexOf( field );
	}

	public int getElementIndex( CatalogRecordElement element )
	{
		return m_children.indexOf( element );
	}

	public CatalogRecordField addField( String tag, int index )
	{
		AbstractRecordField field = createField( tag );
		insertPart( field, index, true );
		return field;
	}

	public void removeField( CatalogRecordField field )
	{
		removePart( (AbstractRecordElement) field, true );
	}

	public void removeField( int index )
	{
		CatalogRecordField field = getField( index );
		if (field != null)
			removeField( field );
	}

	public void moveField( CatalogRecordField field, int index )
	{
		int old = getFieldIndex( field );
		if (old < 0 || index < 0 || index >= getFieldCount( ) || old == index)
			return;
		CatalogRecordMoveElementEvent event = new CatalogRecordMoveElementEvent( field, index );
		if ( !fireBefore( event ))
			return;
		m_children.remove( old );
		m_children.add( index, (AbstractRecordElement) field );
		fireAfter( event );
	}

	public void addEventListener( CatalogRecordEventListener listener )
	{
		if (listener != null && !m_listeners.contains( listener ))
			m_listeners.add( listener );
	}

	public void removeEventListener( CatalogRecordEventListener listener )
	{
		m_listeners.remove( listener );
	}

	public boolean isEventListener( CatalogRecordEventListener listener )
	{
		return m_listeners.contains( listener );
	}

	public int getEventListenerCount( )
	{
		return m_listeners.size( );
	}

	public CatalogRecordEventListener getEventListener( int index )
	{
		return m_listeners.get( index );
	}

	/**
	 * Asks the enabled listeners in order; a veto exception escapes to the caller.
	 * @return false when a listener refused the change.
	 */
	boolean fireBefore( CatalogRecordEvent event )
	{
		for (CatalogRecordEventListener l : new ArrayList<CatalogRecordEventListener>( m_listeners ))
		{
			if (l.isEnabled( ) && !l.beforeChange( event ))
				return false;
		}
		return true;
	}

	/** Tells the enabled listeners in order that the change is done. */
	void fireAfter( CatalogRecordEvent event )
	{
		for (CatalogRecordEventListener l : new ArrayList<CatalogRecordEventListener>( m_listeners ))
		{
			if (l.isEnabled( ))
				l.afterChange( event );
		}
	}
}
