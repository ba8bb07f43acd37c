/* Stand-in for the maker's lookup components: a table of one list of a reply, with display options and a detail view. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.CompositeResultSet;
import com.velsanix.hatwrapper.DisplayPolicy;
import com.velsanix.hatwrapper.DisplayPolicyElement;
import com.velsanix.hatwrapper.IRecordSetElement;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.panels.TablePanel;
import com.velsanix.uiextensions.utils.JPanelEx;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the entries of the list with the list code of a reply as table rows, one column per
 * element of the main display policy. Above the table are the display options' controls (a
 * change of an option reaches the action listeners with this viewer as the source, so that they
 * send a new request and call update); below it, with a view policy, the fields of the selected
 * entry.
 */
public class ListDataViewer
		extends JPanelEx
{
	private List m_mainPolicy;
	private String m_listCode;
	private BasicDisplayOptions m_displayOptions;
	private RecordViewPanel m_detailPanel;
	private List<IRecordSetElement> m_rows = new ArrayList<IRecordSetElement>();
	private JTable m_table;
	private AbstractTableModel m_tableModel;

	/**
	 * @param mainPolicy DisplayPolicyElement columns of the table
	 * @param listCode the code of the list shown
	 * @param displayOptions the options above the table, or null
	 * @param viewPolicy DisplayPolicyElement rows of the detail view, or null for none
	 * @param dividerName not used
	 */
	public ListDataViewer(List mainPolicy, String listCode, BasicDisplayOptions displayOptions, List viewPolicy, String dividerName)
	{
		m_mainPolicy = (mainPolicy != null) ? mainPolicy : new ArrayList();
		m_listCode = listCode;
		m_displayOptions = displayOptions;
		initialize(viewPolicy);
	}

	public ListDataViewer(String[] codes, String listCode)
	{
		this(DisplayPolicy.createDisplayPolicy(codes), listCode, null, null, null);
	}

	public ListDataViewer(String[] codes, String listCode, BasicDisplayOptions displayOptions)
	{
		this(DisplayPolicy.createDisplayPolicy(codes), listCode, displayOptions, null, null);
	}

	public ListDataViewer(String[] codes, String listCode, BasicDisplayOptions displayOptions, String[] detailCodes)
	{
		this(DisplayPolicy.createDisplayPolicy(codes), listCode, displayOptions,
				(detailCodes != null) ? DisplayPolicy.createDisplayPolicy(detailCodes) : null, null);
	}

	private void initialize(List viewPolicy)
	{
		setLayout(new BorderLayout());
		if (m_displayOptions != null)
		{
			List controls = new ArrayList();
			m_displayOptions.addControls(controls, 0, 0, 0, true);
			TablePanel optionsPanel = new TablePanel();
			optionsPanel.init(new String[] { "$<display_options>" }, controls);
			add(optionsPanel, BorderLayout.NORTH);
			m_displayOptions.addActionListener(this);
		}
		m_tableModel = new AbstractTableModel()
		{
			public int getRowCount()
			{
				return m_rows.size();
			}

			public int getColumnCount()
			{
				return m_mainPolicy.size();
			}

			public String getColumnName(int col)
			{
				return Translation.translate(((DisplayPolicyElement)m_mainPolicy.get(col)).getName());
			}

			public Object getValueAt(int row, int col)
			{
				return m_rows.get(row).getField(((DisplayPolicyElement)m_mainPolicy.get(col)).getCode());
			}
		};
		m_table = new JTable(m_tableModel);
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
					viewSelectedRecord();
			}
		});
		JScrollPane tableScroll = new JScrollPane(m_table);
		if (viewPolicy != null)
		{
			m_detailPanel = new RecordViewPanel(viewPolicy, null, null);
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, new JScrollPane(m_detailPanel));
			split.setResizeWeight(0.5);
			add(split, BorderLayout.CENTER);
		}
		else
			add(tableScroll, BorderLayout.CENTER);
	}

	public String getListCode()
	{
		return m_listCode;
	}

	/**
	 * @return the display options, or null
	 */
	public BasicDisplayOptions getDisplayOptions()
	{
		return m_displayOptions;
	}

	/**
	 * Shows the entries of the viewer's list in the reply; a null reply or a reply without the
	 * list empties the table.
	 */
	public void update(DataSpace ds)
	{
		m_table.clearSelection();
		m_rows.clear();
		ListData list = (ds != null) ? ds.findlist(m_listCode) : null;
		for (int i = 0; list != null && i < list.size(); i++)
			m_rows.add(new CompositeResultSet.Element(list.getEntry(i)));
		m_tableModel.fireTableDataChanged();
		if (m_detailPanel != null)
			m_detailPanel.clear();
	}

	/**
	 * @return the entry of the selected row, or null
	 */
	public DataList getSelected()
	{
		int row = m_table.getSelectedRow();
		return (row >= 0 && row < m_rows.size()) ? m_rows.get(row).getData() : null;
	}

	/**
	 * Called when the selected row changes: shows the details (getData) of the selected row.
	 */
	protected void viewSelectedRecord()
	{
		if (m_detailPanel != null)
		{
			int row = m_table.getSelectedRow();
			m_detailPanel.update((row >= 0 && row < m_rows.size()) ? getData(m_rows.get(row)) : null);
		}
	}

	/**
	 * @return the fields shown in the detail view for a row; by default the row's own entry
	 */
	protected DataList getData(IRecordSetElement record)
	{
		return record.getData();
	}
}
