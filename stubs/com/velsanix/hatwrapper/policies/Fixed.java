/* Stand-in for the maker's policy library: the policy of a fixed-field position. */
package com.velsanix.hatwrapper.policies;

/**
 * A fixed-field position (leader, 006, 008): name, start, length, default and valid values
 * ("description;value^..."), for the material types its pattern matches.
 */
public class Fixed
		extends PolicyItem
{
	private String m_tag;
	private int m_key;
	private int m_start;
	private int m_length;
	private String[] m_materials;
	private String m_description;
	private String m_default;
	private String m_validValues;

	/**
	 * @param key the position the policy is looked up by (for the leader the older Velsanix
	 * position)
	 * @param materials comma-separated regular expressions of the material types it applies to,
	 * empty for all
	 */
	Fixed(String tag, String key, String start, String length, String materials, String name, String description,
			String defaultValue, String validValues)
	{
		super(key, name);
		m_tag = tag;
		m_key = Integer.parseInt(key);
		m_start = Integer.parseInt(start);
		m_length = Integer.parseInt(length);
		m_materials = materials.length() == 0 ? null : materials.split(",");
		m_description = description;
		m_default = Policies.blanks(defaultValue);
		m_validValues = Policies.blanks(validValues);
	}

	/** Whether this is the policy of tag at key position for the material type. */
	boolean matches(String tag, int key, String material)
	{
		return m_tag.equals(tag) && m_key == key && appliesTo(material);
	}

	/** Whether the position belongs to the fields of the material type. */
	public boolean appliesTo(String material)
	{
		for (int i = 0; m_materials != null && i < m_materials.length; i++)
			if (material != null && material.matches(m_materials[i]))
				return true;
		return m_materials == null;
	}

	public String getTag()
	{
		return m_tag;
	}

	public String getFixedName()
	{
		return m_value;
	}

	public String getDescription()
	{
		return m_description;
	}

	public String getFixedDefault()
	{
		return m_default;
	}

	public int getPosition()
	{
		return m_start;
	}

	public int getLength()
	{
		return m_length;
	}

	public String getValidValues()
	{
		return m_validValues;
	}
}
