/* Stand-in for the maker's wizard default properties: values set for this process over the wizard's settings. */
package com.velsanix.platform.property;

import java.util.HashMap;
import java.util.Map;

/**
 * Default values of a wizard's display options, keyed by property name.
 */
public class DefaultProperties
{
	private final Map<String, String> m_values = new HashMap<String, String>();

	/** Returns the value set here, else the wizard property, else null. */
	public String getValue(String name)
	{
		return m_values.containsKey(name) ? m_values.get(name) : WizardProperties.getProperty(name, null);
	}

	/** Sets a value for this process. */
	public void setValue(String name, String value)
	{
		m_values.put(name, value);
	}
}
