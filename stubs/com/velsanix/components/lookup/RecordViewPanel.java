/* Stand-in for the maker's lookup components: a read-only label/value view of one record. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.DisplayPolicyElement;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.ReadOnlyTextField;
import com.velsanix.uiextensions.utils.JPanelEx;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows, for each DisplayPolicyElement of its display policy, the element's translated name and
 * the value of the element's field code in the record last given to update.
 */
public class RecordViewPanel
		extends JPanelEx
{
	private List m_displayPolicy = new ArrayList();

	private List<ReadOnlyTextField> m_fields = new ArrayList<ReadOnlyTextField>();

	private DataList m_data;

	public RecordViewPanel()
	{
		setLayout(new GridBagLayout());
	}

	/**
	 * @param displayPolicy the DisplayPolicyElement rows
	 * @param data the record shown first, or null
	 * @param title the title of a border around the rows, or null for none
	 */
	public RecordViewPanel(List displayPolicy, DataList data, String title)
	{
		this();
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(Translation.translate(title)));
		setDisplayPolicy(displayPolicy);
		update(data);
	}

	/**
	 * Sets the rows, keeping the record shown.
	 */
	public void setDisplayPolicy(List displayPolicy)
	{
		m_displayPolicy = (displayPolicy != null) ? displayPolicy : new ArrayList();
		removeAll();
		m_fields.clear();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < m_displayPolicy.size(); i++)
		{
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(getName(i)), c);
			ReadOnlyTextField field = new ReadOnlyTextField("");
			m_fields.add(field);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(field, c);
		}
		c.gridy = m_displayPolicy.size();
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		add(new JPanel(), c);
		update(m_data);
		revalidate();
	}

	private String getName(int i)
	{
		return Translation.translate(((DisplayPolicyElement)m_displayPolicy.get(i)).getName());
	}

	/**
	 * Shows the record (a DataSpace or a list entry); null clears the values.
	 */
	public void update(DataList data)
	{
		m_data = data;
		for (int i = 0; i < m_fields.size(); i++)
		{
			String code = ((DisplayPolicyElement)m_displayPolicy.get(i)).getCode();
			String text = (data != null) ? data.getString(code) : null;
			m_fields.get(i).setText(text != null ? text : "");
			m_fields.get(i).setCaretPosition(0);
			addListeners(getName(i), text, m_fields.get(i));
		}
	}

	/**
	 * Clears the values.
	 */
	public void clear()
	{
		update((DataList)null);
	}

	/**
	 * Called for each row when a record is shown; subclasses may listen to the row's field.
	 * @param key the row's translated name
	 * @param text the value shown, or null
	 */
	protected void addListeners(String key, String text, ReadOnlyTextField field)
	{
	}
}
