/* Stand-in for the maker's policy library: a 007 layout of the community information format. */
package com.velsanix.hatwrapper.policies;

/**
 * A Layout of the community information format.
 */
public class LayoutCommInfo
		extends Layout
{
	LayoutCommInfo(String[] f)
	{
		super(f);
	}
}
