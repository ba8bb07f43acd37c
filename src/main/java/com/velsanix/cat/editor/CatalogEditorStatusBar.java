package com.velsanix.cat.editor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * <code>CatalogEditorStatusBar</code> is a simple status bar implementation, providing an
 * optional insert state indicator and description information relevant to the currently
 * selected editor component.
 */
public class CatalogEditorStatusBar
		extends JPanel
{

	/**
	 * m_cells holds CELL_COUNT labels. An index at or above CELL_COUNT has no label, and the
	 * accessors treat it as invalid.
	 */
	public static final int CELL_COUNT = 1;

	public static final int DESCRIPTION_CELL = 0;

	public static final int INSERT_STATE_CELL = 1;

	protected JLabel[] m_cells;

	protected static final int CELL_X_MARGIN = 4;
	protected static final int CELL_Y_MARGIN = 0;

	public CatalogEditorStatusBar(JComponent parentComponent)
	{

		/*
			CatalogEditorStatusBar() creates a new status bar, using parentComponent's size
			properties to set up the status bar's information cells.
		*/

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		m_cells = new JLabel[CELL_COUNT];
		for (int cellIndex = 0; cellIndex < m_cells.length; cellIndex++)
		{
			JLabel cell = new JLabel();
			cell.setBorder(createCellBorder());
			switch (cellIndex)
			{
				case DESCRIPTION_CELL :
					// A single space keeps the label one text line tall; an empty JLabel's
					// preferred height is only its insets.
					cell.setText(" ");
					// The very wide maximum width lets BoxLayout give this cell all spare
					// horizontal room, while the height stays the label's own.
					cell.setMaximumSize(new Dimension(Short.MAX_VALUE,
							cell.getMaximumSize().height));
					break;
				case INSERT_STATE_CELL :
					cell.setText("<Insert State>");
					break;
			}
			add(cell, null);
			m_cells[cellIndex] = cell;
		}
		Insets borderInsets =
				m_cells[DESCRIPTION_CELL].getBorder().getBorderInsets(
						m_cells[DESCRIPTION_CELL]);
		// Height is one text line plus the border's top and bottom insets. For example, a font
		// height of 15 plus bevel insets of 2 and 2 (the margin adds 0 vertically) gives 19.
		int height =
				getFontMetrics(getFont()).getHeight() +
						borderInsets.top + borderInsets.bottom;
		// Widths follow parentComponent, which must not be null. The height is fixed so the bar
		// does not grow vertically.
		setMinimumSize(new Dimension(parentComponent.getMinimumSize().width, height));
		setMaximumSize(new Dimension(parentComponent.getMaximumSize().width, height));
		setPreferredSize(new Dimension(parentComponent.getPreferredSize().width, height));
	}

	public String getCellValue(int cell)
	{

		/*
			getCellValue() returns the value of a cell, or "" if the cell index is invalid.
		*/

		return m_cells != null && cell >= 0 && cell < m_cells.length ?
				m_cells[cell].getText() : "";
	}

	public void setCellValue(int cell, String value)
	{

		/*
			setCellValue() assigns value to the cell.
		*/

		if (m_cells == null || cell < 0 || cell >= m_cells.length)
		{
			return;
		}
		m_cells[cell].setText(value != null ? value : "");
	}

	protected Border createCellBorder()
	{

		/*
			createCellBorder() returns a new cell border.
		*/

		return
				BorderFactory.createCompoundBorder(
						BorderFactory.createLoweredBevelBorder(),
						BorderFactory.createEmptyBorder(CELL_Y_MARGIN, CELL_X_MARGIN,
								CELL_Y_MARGIN, CELL_X_MARGIN));
	}

	/**
	 * Call only once the bar has a parent and after its font changes, because the parent's sizes
	 * are read without a null check.
	 */
	public void updateFont()
	{

		/*
			updateFont() synchronizes the status bar's cell sizes to the current font.
		*/

		Container parent = getParent();
		Insets borderInsets =
				m_cells[DESCRIPTION_CELL].getBorder().getBorderInsets(
						m_cells[DESCRIPTION_CELL]);
		int height =
				getFontMetrics(getFont()).getHeight() +
						borderInsets.top + borderInsets.bottom;
		for (int cellIndex = 0; cellIndex < m_cells.length; cellIndex++)
		{
			m_cells[cellIndex].setMinimumSize(
					new Dimension(parent.getMinimumSize().width, height));
			m_cells[cellIndex].setMaximumSize(
					new Dimension(parent.getMaximumSize().width, height));
			m_cells[cellIndex].setPreferredSize(
					new Dimension(parent.getPreferredSize().width, height));
		}
		setMinimumSize(
				new Dimension(parent.getMinimumSize().width, height));
		setMaximumSize(
				new Dimension(parent.getMaximumSize().width, height));
		setPreferredSize(
				new Dimension(parent.getPreferredSize().width, height));
	}
}
