/* Stand-in for the maker's record model library (hatwrapper record): any part of a catalog record. */
package com.velsanix.hatwrapper.record;

/**
 * A part of a catalog record: the record, a field or a part of a field.
 */
public interface CatalogRecordElement
{
	String getValue( );

	/** Sets the value and notifies the record's listeners. */
	void setValue( String value );

	/** Sets the value; notify false fires no events. */
	void setValue( String value, boolean notify );

	CatalogRecord getRecord( );

	CatalogRecordElement getParent( );
}
