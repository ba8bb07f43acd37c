/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.panels). */
package com.velsanix.uiextensions.panels;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.utils.JPanelEx;
import com.velsanix.util.tablelayout.TableLayout;

/**
 * A panel of label/control pairs on a {@link TableLayout}. {@link #init(String[], List)} builds
 * the grid from {@link Control}s: each control has a half (column 0 left, 1 right, ...), a row
 * and a group; the groups are stacked in order, each inside a titled border, and a group holds
 * the rows from its lowest to its highest. The columns are: margin, border inset, then per half
 * label, gap, control (halves apart by a gap), border inset, margin.
 */
public class TablePanel
		extends JPanelEx
{
	/** Spacing of the Java look and feel design guidelines. */
	public static class JlfSpacing
	{
		/** A guideline space of the given pixels, scaled to the label font size. */
		public int getSpace(int pixels)
		{
			Font font = UIManager.getFont("Label.font");
			return font == null ? pixels : Math.round(pixels * Math.max(12, font.getSize()) / 12f);
		}
	}

	/** A control and its label for {@link TablePanel#init(String[], List)}. */
	public static class Control
	{
		Component m_control;
		String m_label;
		String m_mnemonic;
		String m_tooltip;
		boolean m_bEditable;
		int m_half;
		int m_row;
		int m_group;
		int m_span;

		/**
		 * @param control the control
		 * @param label the label text (translated)
		 * @param mnemonic the label mnemonic (translated; used when a single character)
		 * @param tooltip the control's tool tip (translated), "" for none
		 * @param bEditable true if the user edits the control: only then is the mnemonic set
		 * @param half 0 for the left half, 1 for the right half
		 * @param row the row, counted over the whole panel
		 * @param group the index of the group (border) the control belongs to
		 * @param span 1 for a label cell and a control cell; 2 for a control that takes both
		 *            cells, a button then shows the label as its own text
		 */
		public Control(Component control, String label, String mnemonic, String tooltip,
				boolean bEditable, int half, int row, int group, int span)
		{
			m_control = control;
			m_label = label;
			m_mnemonic = mnemonic;
			m_tooltip = tooltip;
			m_bEditable = bEditable;
			m_half = half;
			m_row = row;
			m_group = group;
			m_span = span;
		}
	}

	/** Cell coordinates written as a TableLayout constraint "col1, row1, col2, row2". */
	public static class TableCoordinates
	{
		private final int m_col1;
		private final int m_row1;
		private final int m_col2;
		private final int m_row2;

		/** The coordinates are kept inside the panel's table. */
		public TableCoordinates(TablePanel panel, int col1, int row1, int col2, int row2)
		{
			TableLayout tl = (TableLayout) panel.getLayout();
			m_col1 = Math.max(0, Math.min(col1, tl.getNumColumn() - 1));
			m_row1 = Math.max(0, Math.min(row1, tl.getNumRow() - 1));
			m_col2 = Math.max(m_col1, Math.min(col2, tl.getNumColumn() - 1));
			m_row2 = Math.max(m_row1, Math.min(row2, tl.getNumRow() - 1));
		}

		public String toString()
		{
			return m_col1 + ", " + m_row1 + ", " + m_col2 + ", " + m_row2;
		}
	}

	/** Guideline spacing. */
	protected final JlfSpacing m_jlf = new JlfSpacing();

	public TablePanel()
	{
		setLayout(new TableLayout(new double[][] { {}, {} }));
	}

	/** Sets a table of the given column and row sizes. */
	public void init(double[][] size)
	{
		setLayout(new TableLayout(size));
	}

	/**
	 * Builds the grid for the controls, one titled border per group that has controls.
	 *
	 * @param groupTitles the border titles by group index (translated)
	 * @param controls the {@link Control}s
	 */
	public void init(String[] groupTitles, List controls)
	{
		int halves = 1;
		int groups = groupTitles == null ? 0 : groupTitles.length;
		for (Object o : controls)
		{
			Control c = (Control) o;
			halves = Math.max(halves, c.m_half + 1);
			groups = Math.max(groups, c.m_group + 1);
		}
		List<Double> cols = new ArrayList<Double>();
		cols.add((double) m_jlf.getSpace(12));
		cols.add((double) m_jlf.getSpace(11));
		for (int h = 0; h < halves; h++)
		{
			if (h > 0)
			{
				cols.add((double) m_jlf.getSpace(17));
			}
			cols.add(TableLayout.PREFERRED);
			cols.add((double) m_jlf.getSpace(12));
			cols.add(TableLayout.FILL);
		}
		cols.add((double) m_jlf.getSpace(11));
		cols.add((double) m_jlf.getSpace(12));

		// rows: top margin; per group title, rows apart by spacers, inset; gap between groups
		List<Double> rows = new ArrayList<Double>();
		rows.add((double) m_jlf.getSpace(12));
		int[] first = new int[groups];
		int[] last = new int[groups];
		int[] rowBase = new int[groups];
		int[] top = new int[groups];
		Arrays.fill(first, Integer.MAX_VALUE);
		Arrays.fill(last, -1);
		for (Object o : controls)
		{
			Control c = (Control) o;
			first[c.m_group] = Math.min(first[c.m_group], c.m_row);
			last[c.m_group] = Math.max(last[c.m_group], c.m_row);
		}
		for (int g = 0; g < groups; g++)
		{
			if (last[g] < 0)
			{
				continue;
			}
			if (rows.size() > 1)
			{
				rows.add((double) m_jlf.getSpace(5));
			}
			top[g] = rows.size();
			rows.add((double) m_jlf.getSpace(20));
			rowBase[g] = rows.size();
			for (int r = first[g]; r <= last[g]; r++)
			{
				if (r > first[g])
				{
					rows.add((double) m_jlf.getSpace(5));
				}
				rows.add(TableLayout.PREFERRED);
			}
			rows.add((double) m_jlf.getSpace(11));
		}
		rows.add((double) m_jlf.getSpace(12));

		double[][] size = new double[2][];
		size[0] = toArray(cols);
		size[1] = toArray(rows);
		setLayout(new TableLayout(size));

		for (Object o : controls)
		{
			Control c = (Control) o;
			int row = rowBase[c.m_group] + 2 * (c.m_row - first[c.m_group]);
			int labelCol = 2 + 4 * c.m_half;
			if (c.m_span > 1)
			{
				if (c.m_control instanceof AbstractButton
						&& ((AbstractButton) c.m_control).getText().length() == 0)
				{
					((AbstractButton) c.m_control).setText(Translation.translate(c.m_label));
				}
				setTooltip(c.m_control, c.m_tooltip);
				add(c.m_control, labelCol + ", " + row + ", " + (labelCol + 2) + ", " + row);
			}
			else
			{
				addLabelControlPair(c.m_control, c.m_label, c.m_mnemonic, c.m_tooltip,
						labelCol + ", " + row + ", L, C", c.m_bEditable, (labelCol + 2) + ", " + row);
			}
		}
		for (int g = 0; g < groups; g++)
		{
			if (last[g] >= 0)
			{
				addBorder(groupTitles != null && g < groupTitles.length ? groupTitles[g] : "", "1, " + top[g] + ", "
						+ (cols.size() - 2) + ", " + (rowBase[g] + 2 * (last[g] - first[g]) + 1));
			}
		}
	}

	/**
	 * Adds a control and its label at the given TableLayout constraints.
	 *
	 * @param bEditable true if the user edits the control: only then is the mnemonic set
	 */
	public void addLabelControlPair(Component control, String label, String mnemonic,
			String tooltip, String labelConstraint, boolean bEditable, String controlConstraint)
	{
		JLabel lb = new JLabel(Translation.translate(label));
		lb.setLabelFor(control);
		String key = mnemonic == null ? "" : Translation.translate(mnemonic);
		if (bEditable && key.length() == 1)
		{
			lb.setDisplayedMnemonic(Character.toUpperCase(key.charAt(0)));
		}
		setTooltip(control, tooltip);
		add(lb, labelConstraint);
		add(control, controlConstraint);
	}

	/**
	 * Adds a titled border around the cells of the constraint; it lies under the controls added
	 * before it.
	 */
	public void addBorder(String title, String constraint)
	{
		JPanel border = new JPanel();
		border.setOpaque(false);
		border.setBorder(BorderFactory.createTitledBorder(Translation.translate(title)));
		add(border, constraint);
	}

	/** Sizes the given column to the preferred width of its controls. */
	public void setControlColumnWidth(int column)
	{
		((TableLayout) getLayout()).setColumn(column, TableLayout.PREFERRED);
		revalidate();
	}

	/** Borders lie under controls, so children overlap. */
	public boolean isOptimizedDrawingEnabled()
	{
		return false;
	}

	private static void setTooltip(Component control, String tooltip)
	{
		if (control instanceof JComponent && tooltip != null && tooltip.length() > 0)
		{
			((JComponent) control).setToolTipText(Translation.translate(tooltip));
		}
	}

	private static double[] toArray(List<Double> list)
	{
		double[] a = new double[list.size()];
		for (int i = 0; i < a.length; i++)
		{
			a[i] = list.get(i);
		}
		return a;
	}
}
