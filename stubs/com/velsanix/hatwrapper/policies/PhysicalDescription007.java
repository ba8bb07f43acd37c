/* Stand-in for the maker's policy library: a 007 category of material. */
package com.velsanix.hatwrapper.policies;

/**
 * A 007 category: its code (007/00), material id, name and the template of a new 007 ('?' unset).
 */
public class PhysicalDescription007
		extends PolicyItem
{
	private String m_materialId;
	private String m_description;
	private String m_template;

	/** f: scope, code, material id, name, description, template */
	PhysicalDescription007(String[] f)
	{
		super(f[1], f[3]);
		m_materialId = f[2];
		m_description = f[4];
		m_template = Policies.blanks(f[5]);
	}

	String getMaterialId()
	{
		return m_materialId;
	}

	public String getTypeCode()
	{
		return m_code;
	}

	public String getName()
	{
		return m_value;
	}

	public String getDescription()
	{
		return m_description;
	}

	public String getFieldTemplate()
	{
		return m_template;
	}

	public int getFieldLength()
	{
		return m_template.length();
	}
}
