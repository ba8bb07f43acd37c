/* Stand-in for the maker's policy library: the common part of every policy entry. */
package com.velsanix.hatwrapper.policies;

import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.ICodeValuePair;
import java.util.Iterator;
import java.util.function.BiFunction;

/**
 * A policy entry: the code the server stores and the description the user reads.
 */
public class PolicyItem
		implements ICodeValuePair
{
	protected String m_code;
	protected String m_value;

	public PolicyItem(String code, String value)
	{
		m_code = code;
		m_value = value;
	}

	public String getCode()
	{
		return m_code;
	}

	public String getValue()
	{
		return m_value;
	}

	/** The description, as combo boxes show it. */
	public String toString()
	{
		return m_value;
	}

	/** The entries of a value list of the data file, made by maker from code and description. */
	protected static Policy values(String listName, BiFunction<String, String, PolicyItem> maker)
	{
		Policy values = new Policy();
		for (Iterator i = HatWrapper.getPolicies().getPolicyList(listName).iterator(); i.hasNext();)
		{
			ICodeValuePair pair = (ICodeValuePair) i.next();
			values.add(maker.apply(pair.getCode(), pair.getValue()));
		}
		return values;
	}
}
