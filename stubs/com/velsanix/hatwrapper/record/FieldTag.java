/* Stand-in for the maker's record model library (hatwrapper record): a plain field tag. */
package com.velsanix.hatwrapper.record;

/**
 * A field tag, a leaf.
 */
class FieldTag
	extends AbstractRecordElement
	implements CatalogRecordFieldTag
{
	FieldTag( String tag )
	{
		m_value = tag == null ? "" : tag;
	}
}
