/* Stand-in for the maker's policy library: a material type an 006 can add. */
package com.velsanix.hatwrapper.policies;

/**
 * An 006 form of material: its code (006/00) and description.
 */
public class AddedMaterialTypes006
		extends PolicyItem
{
	AddedMaterialTypes006(String[] f)
	{
		super(f[0], f[1]);
	}

	public String getCodes()
	{
		return m_code;
	}

	public String getDescription()
	{
		return m_value;
	}
}
