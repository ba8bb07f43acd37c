/* Stand-in for the maker's policy library: the list of collection categories by material type. */
package com.velsanix.hatwrapper.policies;

import java.util.Collection;
import java.util.Iterator;

/**
 * A Policy of CollectionMaterialCategory entries of all material types.
 */
public class CollectionMaterialCategoryPolicy
		extends Policy
{
	CollectionMaterialCategoryPolicy(Collection items)
	{
		super(items);
	}

	/** The categories of the material type (empty for null). */
	public Policy getMaterialCategories(CollectionMaterialType type)
	{
		Policy categories = new Policy();
		for (Iterator i = iterator(); type != null && i.hasNext();)
		{
			CollectionMaterialCategory c = (CollectionMaterialCategory) i.next();
			if (c.getTypeCode().equals(type.getCode()))
				categories.add(c);
		}
		return categories;
	}

	/** The category of the material type, or null. */
	public CollectionMaterialCategory getCollectionMaterialCategory(CollectionMaterialType type,
			CollectionCategory category)
	{
		for (Iterator i = getMaterialCategories(type).iterator(); i.hasNext();)
		{
			CollectionMaterialCategory c = (CollectionMaterialCategory) i.next();
			if (c.getCollectionCategory() == category)
				return c;
		}
		return null;
	}
}
