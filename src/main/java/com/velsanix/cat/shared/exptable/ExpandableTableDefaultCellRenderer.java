package com.velsanix.cat.shared.exptable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell of an ExpandableTableModel's tree column: an expand button showing whether the
 * row's node is expanded (top-level rows only) and a label with the cell value, indented by the
 * node's depth. The returned component is a panel; its foreground goes to the label.
 */
public class ExpandableTableDefaultCellRenderer
		implements TableCellRenderer
{
	private static final int INDENT = 8;

	JButton m_expandButton;

	private JLabel m_cellComponent;

	private JPanel m_panel;

	public ExpandableTableDefaultCellRenderer()
	{
		m_cellComponent = new JLabel();
		m_expandButton = new JButton();
		m_expandButton.setFocusable(false);
		m_expandButton.setContentAreaFilled(false);
		m_expandButton.setBorderPainted(false);
		m_expandButton.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		m_panel = new CellPanel();
		m_panel.add(m_expandButton, BorderLayout.LINE_START);
		m_panel.add(m_cellComponent, BorderLayout.CENTER);
		sizeExpandButton();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		m_cellComponent.setText((value != null) ? value.toString() : "");
		m_cellComponent.setFont(table.getFont());
		m_panel.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		m_panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		m_panel.setComponentOrientation(table.getComponentOrientation());

		ExpandableTableNode node = getNode(table, row);
		int state = getExpandState(table, node);
		m_expandButton.setIcon((state < 0) ? null
			: UIManager.getIcon((state > 0) ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
		int indent = (node != null) ? Math.max(node.getLevel() - 1, 0) * INDENT : 0;
		boolean leftToRight = table.getComponentOrientation().isLeftToRight();
		m_panel.setBorder(BorderFactory.createEmptyBorder(0, leftToRight ? indent : 0, 0, leftToRight ? 0 : indent));
		return m_panel;
	}

	/**
	 * The label that shows the cell value.
	 */
	public JComponent getCellComponent()
	{
		return m_cellComponent;
	}

	public void setExpandButtonVisible(boolean visible)
	{
		m_expandButton.setVisible(visible);
	}

	public void setCellComponentVisible(boolean visible)
	{
		m_cellComponent.setVisible(visible);
	}

	/**
	 * Takes the panel and the expand button to the current look and feel (the label is left to
	 * the caller).
	 */
	public void updateUI()
	{
		m_panel.updateUI();
		m_expandButton.updateUI();
		sizeExpandButton();
	}

	/**
	 * Drops the last cell's text and icon.
	 */
	public void cleanup()
	{
		m_cellComponent.setText("");
		m_expandButton.setIcon(null);
	}

	/**
	 * The node of the table's view row, null when the model is not an ExpandableTableModel.
	 */
	static ExpandableTableNode getNode(JTable table, int row)
	{
		if (table == null || row < 0 || row >= table.getRowCount()
			|| !(table.getModel() instanceof ExpandableTableModel))
		{
			return null;
		}
		return ((ExpandableTableModel)table.getModel()).getNodeAt(table.convertRowIndexToModel(row));
	}

	/**
	 * 1 for an expanded node, 0 for a collapsed top-level node, -1 for a node that does not
	 * expand.
	 */
	static int getExpandState(JTable table, ExpandableTableNode node)
	{
		if (node == null)
		{
			return -1;
		}
		if (node.isExpanded())
		{
			return 1;
		}
		return (node.getParent() == ((ExpandableTableModel)table.getModel()).getRootNode()) ? 0 : -1;
	}

	/**
	 * Gives the button the width of the widest tree icon, so labels line up with or without one.
	 */
	private void sizeExpandButton()
	{
		int width = Math.max(iconWidth("Tree.expandedIcon"), iconWidth("Tree.collapsedIcon")) + 4;
		m_expandButton.setPreferredSize(new Dimension(width, 1));
	}

	private static int iconWidth(String key)
	{
		Icon icon = UIManager.getIcon(key);
		return (icon != null) ? icon.getIconWidth() : 9;
	}

	/**
	 * The cell panel: passes its foreground on to the label.
	 */
	private class CellPanel
			extends JPanel
	{
		CellPanel()
		{
			super(new BorderLayout());
		}

		/**
		 * As wide as its contents, like a label renderer, so a column can be sized to fit it.
		 */
		public Dimension getMaximumSize()
		{
			return getPreferredSize();
		}

		public void setForeground(Color color)
		{
			super.setForeground(color);
			if (m_cellComponent != null)
			{
				m_cellComponent.setForeground(color);
			}
		}
	}
}
