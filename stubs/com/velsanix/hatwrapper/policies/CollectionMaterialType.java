/* Stand-in for the maker's policy library: a collection exchange material type. */
package com.velsanix.hatwrapper.policies;

/**
 * A collection exchange material type.
 */
public class CollectionMaterialType
		extends PolicyItem
{
	CollectionMaterialType(String[] f)
	{
		super(f[0], f[1]);
	}
}
