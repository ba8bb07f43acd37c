/* Stand-in for the maker's record model library (hatwrapper record): a record field. */
package com.velsanix.hatwrapper.record;

/**
 * A field of a catalog record: tag, (indicators,) contents.
 */
public interface CatalogRecordField
	extends CatalogRecordCompositeElement
{
	CatalogRecordFieldTag getTag( );

	CatalogRecordFieldContents getContents( );

	/** @return 0 unlinked, 1 first field of a pair, 2 second field of a pair. */
	int getLinkType( );

	CatalogRecordField getLinked( );

	boolean canLink( );

	boolean isLinked( );

	void link( );

	void unlink( );

	/** @return the 1-based occurrence of this field's tag in the record. */
	int getInstance( );

	Object getProperty( String name );

	/** Sets a property and fires a property change event. */
	void setProperty( String name, Object value );

	/** True when the server flagged the field's ISBN as invalid. */
	boolean getInvalidISBN( );

	void setInvalidISBN( boolean invalid );

	/** True when the server flagged the field's ISSN as invalid. */
	boolean getInvalidISSN( );

	void setInvalidISSN( boolean invalid );
}
