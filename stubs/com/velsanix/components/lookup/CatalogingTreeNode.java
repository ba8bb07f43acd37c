/* Stand-in for the maker's lookup components: a node of the volume/copy tree. */
package com.velsanix.components.lookup;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node whose user object is a CatalogingTreeElement; it shows the element's text.
 */
public class CatalogingTreeNode
		extends DefaultMutableTreeNode
{
	public CatalogingTreeNode(CatalogingTreeElement element)
	{
		super(element);
	}
}
