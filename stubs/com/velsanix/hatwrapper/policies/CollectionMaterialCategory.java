/* Stand-in for the maker's policy library: a collection category offered for a material type. */
package com.velsanix.hatwrapper.policies;

/**
 * A collection category of one material type, with the defaults for that type.
 */
public class CollectionMaterialCategory
		extends CollectionCategoryBase
{
	private String m_typeCode;
	private CollectionCategory m_category;

	/** f: material type code, category code, defaults */
	CollectionMaterialCategory(String[] f, CollectionCategory category)
	{
		super(category.getCode(), category.getValue(), f, 2);
		m_typeCode = f[0];
		m_category = category;
	}

	String getTypeCode()
	{
		return m_typeCode;
	}

	public CollectionCategory getCollectionCategory()
	{
		return m_category;
	}
}
