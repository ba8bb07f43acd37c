/* Stand-in for the maker's record model library (hatwrapper record validators): a validating listener. */
package com.velsanix.hatwrapper.record.event;

/**
 * A listener that checks changes before they are made and vetoes bad ones by exception.
 */
public interface CatalogRecordValidator
	extends CatalogRecordEventListener
{
}
