/* Stand-in for the maker's record model library (hatwrapper record events): the listener. */
package com.velsanix.hatwrapper.record.event;

/**
 * Told before (may veto by exception, or refuse by returning false) and after each change.
 */
public interface CatalogRecordEventListener
{
	boolean beforeChange( CatalogRecordEvent event );

	void afterChange( CatalogRecordEvent event );

	boolean isEnabled( );

	void setEnabled( boolean enabled );
}
