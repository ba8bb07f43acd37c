package com.velsanix.cat.shared.exptable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.DefaultTableModel;

/**
 * A DefaultTableModel whose rows form a tree. The root node has no row; every node below it
 * stands for one row, in depth-first order, so a node's row is followed by the rows of its
 * children. Callers keep the two in step: they add or remove a node's children together with
 * its rows (insertRow, removeRow), and expandNode and collapseNode do that for a subclass.
 * As an ActionListener the model takes expand actions (from an
 * ExpandableTableLabelCellEditor) whose command is the row, and expands or collapses it.
 */
public abstract class ExpandableTableModel
		extends DefaultTableModel
		implements ActionListener
{
	private final ExpandableTableNode m_rootNode = new ExpandableTableNode(null);

	public ExpandableTableModel()
	{
		super();
	}

	/**
	 * The root node, whose children are the top-level rows.
	 */
	public ExpandableTableNode getRootNode()
	{
		return m_rootNode;
	}

	/**
	 * The node of row, null when no node stands for it.
	 */
	public ExpandableTableNode getNodeAt(int row)
	{
		return (row < 0) ? null : m_rootNode.getDescendant(row);
	}

	/**
	 * True when row's node is expanded.
	 */
	public boolean isRowExpanded(int row)
	{
		ExpandableTableNode node = getNodeAt(row);
		return node != null && node.isExpanded();
	}

	/**
	 * Expands the node of the row given as the action command, or collapses it if it is
	 * expanded.
	 */
	public void actionPerformed(ActionEvent event)
	{
		int row;
		try
		{
			row = Integer.parseInt(event.getActionCommand());
		}
		catch (NumberFormatException e)
		{
			return;
		}
		ExpandableTableNode node = getNodeAt(row);
		if (node == null)
		{
			return;
		}
		if (node.isExpanded())
		{
			collapseNode(node, row, node.getLevel());
		}
		else
		{
			expandNode(node, row, node.getLevel());
		}
		if (row < getRowCount())
		{
			fireTableRowsUpdated(row, row);
		}
	}

	/**
	 * Expands node, the node of row at the given level (1 for a top-level row): adds its children
	 * and their rows below row and marks it expanded.
	 */
	protected abstract void expandNode(ExpandableTableNode node, int row, int level);

	/**
	 * Collapses node, the node of row at the given level: removes its children and their rows and
	 * marks it collapsed.
	 */
	protected abstract void collapseNode(ExpandableTableNode node, int row, int level);
}
