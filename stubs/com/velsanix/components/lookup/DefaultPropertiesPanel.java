/* Stand-in for the maker's lookup components: binds display option combos to default properties. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.platform.property.DefaultProperties;
import com.velsanix.uiextensions.controls.JComboBoxEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Keeps combos and default properties in step: a mapped combo shows the stored value of its key,
 * and each selection the user makes is stored under the key (the entry's code, or its text).
 */
public class DefaultPropertiesPanel
{
	private DefaultProperties m_properties;

	public DefaultPropertiesPanel(DefaultProperties properties)
	{
		m_properties = properties;
	}

	public void mapControl(final String key, final JComboBoxEx combo)
	{
		String value = m_properties.getValue(key);
		if (value != null)
		{
			int nOld = combo.getSelectedIndex();
			combo.selectValue(value);
			if (combo.getSelectedIndex() < 0)
				combo.setSelectedIndex(nOld);
		}
		combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Object item = combo.getSelectedItem();
				if (item != null)
					m_properties.setValue(key, (item instanceof ICodeValuePair) ? ((ICodeValuePair)item).getCode() : item.toString());
			}
		});
	}
}
