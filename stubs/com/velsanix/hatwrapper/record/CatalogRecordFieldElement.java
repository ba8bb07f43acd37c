/* Stand-in for the maker's record model library (hatwrapper record): a part of a field. */
package com.velsanix.hatwrapper.record;

/**
 * A part of a field (tag, indicators, contents, sub-field, position).
 */
public interface CatalogRecordFieldElement
	extends CatalogRecordElement
{
	CatalogRecordField getField( );
}
