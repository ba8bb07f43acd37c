/* Stand-in for the maker's record model library (hatwrapper record): an element made of parts. */
package com.velsanix.hatwrapper.record;

/**
 * An element whose value is made of its parts, in order.
 */
public interface CatalogRecordCompositeElement
	extends CatalogRecordElement
{
	int getElementCount( );

	CatalogRecordElement getElement( int index );
}
