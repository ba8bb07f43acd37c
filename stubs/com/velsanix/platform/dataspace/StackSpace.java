/* Stand-in for the platform's data space library: a data space stacked on a parent one. */
package com.velsanix.platform.dataspace;

/**
 * A data space whose fields not set here are looked up in its parent.
 */
public class StackSpace
		extends DataSpace
{
	private StackSpace m_parent;

	public StackSpace(StackSpace parent)
	{
		m_parent = parent;
	}

	public SimpleData finddata(String code)
	{
		SimpleData data = super.finddata(code);
		return (data == null && m_parent != null) ? m_parent.finddata(code) : data;
	}
}
