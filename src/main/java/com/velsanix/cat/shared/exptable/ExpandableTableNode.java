package com.velsanix.cat.shared.exptable;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree behind an ExpandableTableModel. Every node below the root stands for one
 * table row, in depth-first order; a node's children are the rows shown under it while it is
 * expanded. The node holds a user value and a link type (0 none, 1 first of a linked pair, 2
 * second) for its row.
 */
public class ExpandableTableNode
{
	private Object m_value;

	private int m_linkType;

	private boolean m_expanded;

	private ExpandableTableNode m_parent;

	private List m_children = new ArrayList();

	/**
	 * A collapsed node holding value, not linked.
	 */
	public ExpandableTableNode(Object value)
	{
		this(value, 0);
	}

	/**
	 * A collapsed node holding value with the given link type.
	 */
	public ExpandableTableNode(Object value, int linkType)
	{
		m_value = value;
		m_linkType = linkType;
	}

	public Object getValue()
	{
		return m_value;
	}

	public void setValue(Object value)
	{
		m_value = value;
	}

	public int getLinkType()
	{
		return m_linkType;
	}

	public void setLinkType(int linkType)
	{
		m_linkType = linkType;
	}

	public boolean isExpanded()
	{
		return m_expanded;
	}

	public void setExpanded(boolean expanded)
	{
		m_expanded = expanded;
	}

	/**
	 * The parent node, null for a root or a detached node.
	 */
	public ExpandableTableNode getParent()
	{
		return m_parent;
	}

	/**
	 * The number of ancestors: 0 for the root, 1 for its children (the top-level rows).
	 */
	public int getLevel()
	{
		int level = 0;
		for (ExpandableTableNode node = m_parent; node != null; node = node.m_parent)
		{
			level++;
		}
		return level;
	}

	public int getChildCount()
	{
		return m_children.size();
	}

	public ExpandableTableNode getChild(int index)
	{
		return (ExpandableTableNode)m_children.get(index);
	}

	/**
	 * The index of child among this node's children, -1 when it is not one of them.
	 */
	public int getChildIndex(ExpandableTableNode child)
	{
		return m_children.indexOf(child);
	}

	/**
	 * The number of nodes below this one, at every depth.
	 */
	public int getDescendantCount()
	{
		int count = m_children.size();
		for (int i = 0; i < m_children.size(); i++)
		{
			count += getChild(i).getDescendantCount();
		}
		return count;
	}

	/**
	 * Appends child, taking it from any earlier parent.
	 */
	public void addChild(ExpandableTableNode child)
	{
		if (child.m_parent == this)
		{
			removeChild(child);
		}
		addChild(child, m_children.size());
	}

	/**
	 * Inserts child at index, taking it from any earlier parent.
	 */
	public void addChild(ExpandableTableNode child, int index)
	{
		if (child.m_parent != null)
		{
			child.m_parent.removeChild(child);
		}
		m_children.add(index, child);
		child.m_parent = this;
	}

	/**
	 * Removes the child at index.
	 */
	public void removeChild(int index)
	{
		ExpandableTableNode child = (ExpandableTableNode)m_children.remove(index);
		child.m_parent = null;
	}

	/**
	 * Removes child if it is one of this node's children.
	 */
	public void removeChild(ExpandableTableNode child)
	{
		int index = m_children.indexOf(child);
		if (index >= 0)
		{
			removeChild(index);
		}
	}

	/**
	 * Removes every child.
	 */
	public void clearChildren()
	{
		while (!m_children.isEmpty())
		{
			removeChild(m_children.size() - 1);
		}
	}

	/**
	 * The node at index in the depth-first order of this node's descendants (0 is the first
	 * child), null when there is none.
	 */
	ExpandableTableNode getDescendant(int index)
	{
		for (int i = 0; i < m_children.size() && index >= 0; i++)
		{
			ExpandableTableNode child = getChild(i);
			if (index == 0)
			{
				return child;
			}
			int count = child.getDescendantCount();
			if (index <= count)
			{
				return child.getDescendant(index - 1);
			}
			index -= count + 1;
		}
		return null;
	}
}
