/* Stand-in for the maker's record model library (hatwrapper record): the MARC leader. */
package com.velsanix.hatwrapper.record;

/**
 * The leader (tag 000), split into its positions.
 */
public class MarcRecordLeader
	extends MarcRecordFixedControlField
{
	MarcRecordLeader( String tag )
	{
		super( tag );
	}
}
