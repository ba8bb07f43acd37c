/* Stand-in for the maker's record model library (hatwrapper record): plain field contents. */
package com.velsanix.hatwrapper.record;

/**
 * Field contents kept whole, a leaf.
 */
class FieldContents
	extends AbstractRecordElement
	implements CatalogRecordFieldContents
{
}
