/* Stand-in for the maker's policy library: a display variation of a tag. */
package com.velsanix.hatwrapper.policies;

/**
 * The label a tag shows with the given indicators ('*' any).
 */
public class Display
		extends PolicyItem
{
	private String m_indicator1;
	private String m_indicator2;

	/** f: set, tag, indicator 1, indicator 2, label */
	Display(String[] f)
	{
		super(f[1], f[4]);
		m_indicator1 = Policies.blanks(f[2]);
		m_indicator2 = Policies.blanks(f[3]);
	}

	public String getIndicator1()
	{
		return m_indicator1;
	}

	public String getIndicator2()
	{
		return m_indicator2;
	}

	public String getLabel()
	{
		return m_value;
	}
}
