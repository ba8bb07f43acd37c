/* Stand-in for the maker's policy library: the policy of a coded position (UNIMARC coded subfields). */
package com.velsanix.hatwrapper.policies;

/**
 * A position within a coded subfield, for example UNIMARC 100 $a/08.
 */
public class Coded
		extends Fixed
{
	/** f: set, tag, subfield, start, length, name, description, default, valid values */
	Coded(String[] f)
	{
		super(f[1], f[3], f[3], f[4], f[2], f[5], f[6], f[7], f[8]);
	}

	public String getCodedDefault()
	{
		return getFixedDefault();
	}
}
