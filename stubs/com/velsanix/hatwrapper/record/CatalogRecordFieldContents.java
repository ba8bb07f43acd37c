/* Stand-in for the maker's record model library (hatwrapper record): field contents. */
package com.velsanix.hatwrapper.record;

/**
 * The contents of a field.
 */
public interface CatalogRecordFieldContents
	extends CatalogRecordFieldElement
{
}
