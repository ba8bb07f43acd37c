/* Stand-in for the maker's policy library: a 007 category of the community information format. */
package com.velsanix.hatwrapper.policies;

/**
 * A PhysicalDescription007 of the community information format.
 */
public class PhysicalDescription007ForCommInfo
		extends PhysicalDescription007
{
	PhysicalDescription007ForCommInfo(String[] f)
	{
		super(f);
	}
}
