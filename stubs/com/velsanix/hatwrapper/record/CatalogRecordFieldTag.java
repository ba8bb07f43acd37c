/* Stand-in for the maker's record model library (hatwrapper record): a field tag. */
package com.velsanix.hatwrapper.record;

/**
 * The tag of a field.
 */
public interface CatalogRecordFieldTag
	extends CatalogRecordFieldElement
{
}
