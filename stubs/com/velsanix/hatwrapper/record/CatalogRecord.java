/* Stand-in for the maker's record model library (hatwrapper record): a record. */
package com.velsanix.hatwrapper.record;

import com.velsanix.hatwrapper.record.event.CatalogRecordEventListener;

/**
 * A catalog record: fields in order and the listeners told of changes.
 */
public interface CatalogRecord
	extends CatalogRecordCompositeElement
{
	int getFieldCount( );

	CatalogRecordField getField( int index );

	int getFieldIndex( CatalogRecordField field );

	int getElementIndex( CatalogRecordElement element );

	/** Adds an empty field with the tag at the index (fires add events). */
	CatalogRecordField addField( String tag, int index );

	void removeField( CatalogRecordField field );

	void removeField( int index );

	/** Moves the field to the index (fires move events). */
	void moveField( CatalogRecordField field, int index );

	void addEventListener( CatalogRecordEventListener listener );

	void removeEventListener( CatalogRecordEventListener listener );

	boolean isEventListener( CatalogRecordEventListener listener );

	int getEventListenerCount( );

	CatalogRecordEventListener getEventListener( int index );
}
