/* Stand-in for the maker's policy library: a collection exchange category. */
package com.velsanix.hatwrapper.policies;

/**
 * A collection category with its general defaults.
 */
public class CollectionCategory
		extends CollectionCategoryBase
{
	/** f: code, description, defaults */
	CollectionCategory(String[] f)
	{
		super(f[0], f[1], f, 2);
	}
}
