/* Stand-in for the maker's record model library (hatwrapper record validators): MARC validator base. */
package com.velsanix.hatwrapper.record.event;

import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordCodedFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordControlFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordDataFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicator;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicators;
import com.velsanix.hatwrapper.record.MarcRecordFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlFieldContents;

/**
 * Hands MARC element changes (indicators, sub-fields, fixed-field positions, contents by kind)
 * to their validate... methods; positions of coded sub-fields go to none.
 */
public abstract class MarcRecordValidator
	extends AbstractRecordValidator
{
	protected void validateElement( CatalogRecordEvent event, CatalogRecordElement element, String value )
	{
		if (element instanceof MarcRecordFieldIndicators)
			validateIndicators( event, (MarcRecordFieldIndicators) element, value );
		else if (element instanceof MarcRecordFieldIndicator)
			validateIndicator( event, (MarcRecordFieldIndicator) element, value );
		else if (element instanceof MarcRecordFieldSubField)
			validateSubField( event, (MarcRecordFieldSubField) element, value );
		else if (element instanceof MarcRecordFieldPosition && !( element instanceof MarcRecordCodedFieldPosition ))
			validatePosition( event, (MarcRecordFieldPosition) element, value );
	}

	public void validateContents( CatalogRecordEvent event, CatalogRecordFieldContents contents, String value )
	{
		if (contents instanceof MarcRecordFixedControlFieldContents)
			validateContents( event, (MarcRecordFixedControlFieldContents) contents, value );
		else if (contents instanceof MarcRecordControlFieldContents)
			validateContents( event, (MarcRecordControlFieldContents) contents, value );
		else if (contents instanceof MarcRecordDataFieldContents)
			validateContents( event, (MarcRecordDataFieldContents) contents, value );
	}

	public abstract void validateIndicators( CatalogRecordEvent event, MarcRecordFieldIndicators indicators, String value );

	public abstract void validateIndicator( CatalogRecordEvent event, MarcRecordFieldIndicator indicator, String value );

	public abstract void validateSubField( CatalogRecordEvent event, MarcRecordFieldSubField subField, String value );

	public abstract void validatePosition( CatalogRecordEvent event, MarcRecordFieldPosition position, String value );

	public abstract void validateContents( CatalogRecordEvent event, MarcRecordControlFieldContents contents, String value );

	public abstract void validateContents( CatalogRecordEvent event, MarcRecordFixedControlFieldContents contents, String value );

	public abstract void validateContents( CatalogRecordEvent event, MarcRecordDataFieldContents contents, String value );
}
