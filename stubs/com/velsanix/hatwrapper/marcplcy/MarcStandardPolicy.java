/* Stand-in for the maker's MARC policy library: the standard MARC policy (fields, indicators,
 * subfields and positions), answered from the MARC formats of policies.txt. */
package com.velsanix.hatwrapper.marcplcy;

import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.policies.Coded;
import com.velsanix.hatwrapper.policies.Entry;
import com.velsanix.hatwrapper.policies.Fixed;
import com.velsanix.hatwrapper.policies.Format;
import com.velsanix.hatwrapper.policies.Policies;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Standard MARC information by MARC format number. Valid values are "description;value^..."
 * strings; the database form writes the MARC fill character '|' as '!' and unknown date digits as
 * '?' (MARC-8, shown as 'u').
 */
public class MarcStandardPolicy
{
	private static MarcStandardPolicy s_instance;

	private Policies m_policies = HatWrapper.getPolicies();

	/** The policy; it is read from the class path, not from the installed directory. */
	public static synchronized MarcStandardPolicy getInstance(String installedDirectory)
	{
		if (s_instance == null)
			s_instance = new MarcStandardPolicy();
		return s_instance;
	}

	public static String ReplacePipeSymbolsDbToUi(String value)
	{
		return value == null ? null : value.replace('!', '|');
	}

	public static String ReplaceDateSymbolsMARC8ToUi(String value)
	{
		return value == null ? null : value.replace('?', 'u');
	}

	/** The code of the first format of the MARC format number, else of the first MARC 21 format. */
	private String format(int marcFormat)
	{
		Format found = null;
		for (Iterator i = m_policies.getPolicyList("FORMAT").iterator(); i.hasNext();)
		{
			Format format = (Format) i.next();
			if (format.getMarcFormat() == marcFormat)
				return format.getCode();
			if (found == null && "MARC21".equals(format.getRecordType()))
				found = format;
		}
		return found == null ? null : found.getCode();
	}

	private Entry entry(int marcFormat, String tag) throws HatWrapperException
	{
		return m_policies.getEntryFormat(format(marcFormat), tag);
	}

	/** "description;value^..." as pairs {description, value}. */
	private static List values(String values)
	{
		List pairs = new ArrayList();
		String[] tokens = values == null || values.length() == 0 ? new String[0] : values.split("\\^");
		for (int i = 0; i < tokens.length; i++)
		{
			String[] pair = tokens[i].split(";", 2);
			pairs.add(new String[] { pair[0], ReplacePipeSymbolsDbToUi(pair.length > 1 ? pair[1] : "") });
		}
		return pairs;
	}

	private static String describe(String values, String value)
	{
		for (Iterator i = values(values).iterator(); i.hasNext();)
		{
			String[] pair = (String[]) i.next();
			if (pair[1].equals(value))
				return pair[0];
		}
		return null;
	}

	public Info getTagInfo(int marcFormat, String tag) throws HatWrapperException
	{
		Entry e = entry(marcFormat, tag);
		return e == null ? null
				: new Info(e.getDescription(), e.getLongDescription(), e.getRepeatable(), false, !e.getEditable(), -1, -1);
	}

	public InfoIdPair[] getTags(int marcFormat) throws HatWrapperException
	{
		List pairs = new ArrayList();
		for (Iterator i = m_policies.getFormatList(format(marcFormat), "ul").iterator(); i.hasNext();)
		{
			String tag = ((Entry) i.next()).getEntryId();
			pairs.add(new InfoIdPair(tag, getTagInfo(marcFormat, tag)));
		}
		return (InfoIdPair[]) pairs.toArray(new InfoIdPair[pairs.size()]);
	}

	/** A subfield described but not valid for the tag is obsolete; '*' after a code: repeatable. */
	public Info getSubFieldInfo(int marcFormat, String tag, String code) throws HatWrapperException
	{
		Entry e = entry(marcFormat, tag);
		if (e == null || code == null || code.length() != 1)
			return null;
		String valid = e.getValidSubfields() == null ? "" : e.getValidSubfields();
		int at = valid.indexOf(code.charAt(0));
		String label = describe(e.getSubfieldDescriptions(), code);
		if (at < 0 && label == null)
			return null;
		boolean repeatable = at >= 0 && at + 1 < valid.length() && valid.charAt(at + 1) == '*';
		return new Info(label, label, repeatable, at < 0, false, -1, -1);
	}

	public InfoIdPair[] getSubFields(int marcFormat, String tag) throws HatWrapperException
	{
		Entry e = entry(marcFormat, tag);
		List pairs = new ArrayList();
		String valid = e == null || e.getValidSubfields() == null ? "" : e.getValidSubfields();
		for (int i = 0; i < valid.length(); i++)
		{
			String code = valid.substring(i, i + 1);
			if (!code.equals("*"))
				pairs.add(new InfoIdPair(code, getSubFieldInfo(marcFormat, tag, code)));
		}
		return (InfoIdPair[]) pairs.toArray(new InfoIdPair[pairs.size()]);
	}

	public Info getIndicatorInfo(int marcFormat, String tag, int indicator) throws HatWrapperException
	{
		Entry e = entry(marcFormat, tag);
		if (e == null || (indicator == 1 ? e.getValidIndicators1() : e.getValidIndicators2()) == null)
			return null;
		String label = indicator == 1 ? e.getDescIndicator1() : e.getDescIndicator2();
		return new Info(label, label, false, false, false, -1, -1);
	}

	/** A value described but not among the valid indicator values is obsolete. */
	public Info getIndicatorValueInfo(int marcFormat, String tag, int indicator, String value)
			throws HatWrapperException
	{
		Entry e = entry(marcFormat, tag);
		if (e == null || value == null)
			return null;
		String valid = indicator == 1 ? e.getValidIndicators1() : e.getValidIndicators2();
		String label = describe(indicator == 1 ? e.getValidValuesIndicator1() : e.getValidValuesIndicator2(), value);
		boolean obsolete = valid == null || !valid.startsWith("*") && valid.indexOf(value) < 0;
		return label == null ? null : new Info(label, label, false, obsolete, false, -1, -1);
	}

	public InfoIdPair[] getIndicatorValues(int marcFormat, String tag, int indicator) throws HatWrapperException
	{
		Entry e = entry(marcFormat, tag);
		List pairs = new ArrayList();
		for (Iterator i = values(e == null ? null
				: indicator == 1 ? e.getValidValuesIndicator1() : e.getValidValuesIndicator2()).iterator(); i.hasNext();)
		{
			String value = ((String[]) i.next())[1];
			pairs.add(new InfoIdPair(value, getIndicatorValueInfo(marcFormat, tag, indicator, value)));
		}
		return (InfoIdPair[]) pairs.toArray(new InfoIdPair[pairs.size()]);
	}

	/** The positions of a fixed field (subField null) or of a coded subfield, at their standard starts. */
	private List positions(int marcFormat, String tag, String subField, String dependency) throws HatWrapperException
	{
		List positions = new ArrayList();
		for (Iterator i = m_policies.getFormatList(format(marcFormat), "uk").iterator(); i.hasNext();)
		{
			Fixed fixed = (Fixed) i.next();
			if (fixed.getTag().equals(tag) && (subField != null) == (fixed instanceof Coded)
					&& fixed.appliesTo(subField != null ? subField : dependency))
				positions.add(fixed);
		}
		return positions;
	}

	private Fixed position(int marcFormat, String tag, String subField, int start, String dependency)
			throws HatWrapperException
	{
		for (Iterator i = positions(marcFormat, tag, subField, dependency).iterator(); i.hasNext();)
		{
			Fixed fixed = (Fixed) i.next();
			if (fixed.getPosition() == start)
				return fixed;
		}
		return null;
	}

	private static Info info(Fixed fixed, String label, String description)
	{
		return new Info(label, description, false, false, false, fixed.getPosition(),
				fixed.getPosition() + fixed.getLength() - 1);
	}

	public Info getPositionInfo(int marcFormat, String tag, String subField, int start, String dependency)
			throws HatWrapperException
	{
		Fixed fixed = position(marcFormat, tag, subField, start, dependency);
		return fixed == null ? null : info(fixed, fixed.getFixedName(), fixed.getDescription());
	}

	public InfoIdPair[] getPositions(int marcFormat, String tag, String subField, String dependency)
			throws HatWrapperException
	{
		List pairs = new ArrayList();
		for (Iterator i = positions(marcFormat, tag, subField, dependency).iterator(); i.hasNext();)
		{
			Fixed fixed = (Fixed) i.next();
			pairs.add(new InfoIdPair(Integer.valueOf(fixed.getPosition()),
					info(fixed, fixed.getFixedName(), fixed.getDescription())));
		}
		return (InfoIdPair[]) pairs.toArray(new InfoIdPair[pairs.size()]);
	}

	public Info getPositionValueInfo(int marcFormat, String tag, String subField, int start, String value,
			String dependency) throws HatWrapperException
	{
		Fixed fixed = position(marcFormat, tag, subField, start, dependency);
		String label = fixed == null ? null : describe(fixed.getValidValues(), value);
		return label == null ? null : info(fixed, label, label);
	}

	public InfoIdPair[] getPositionValues(int marcFormat, String tag, String subField, int start, String dependency)
			throws HatWrapperException
	{
		Fixed fixed = position(marcFormat, tag, subField, start, dependency);
		List pairs = new ArrayList();
		for (Iterator i = values(fixed == null ? null : fixed.getValidValues()).iterator(); i.hasNext();)
		{
			String[] pair = (String[]) i.next();
			pairs.add(new InfoIdPair(pair[1], info(fixed, pair[0], pair[0])));
		}
		return (InfoIdPair[]) pairs.toArray(new InfoIdPair[pairs.size()]);
	}

	/**
	 * What the standard says of a field, indicator, subfield or position; the range (inclusive) only
	 * for positions, else -1.
	 */
	public static class Info
	{
		private String m_label;
		private String m_description;
		private boolean m_repeatable;
		private boolean m_obsolete;
		private boolean m_readOnly;
		private int m_rangeStart;
		private int m_rangeEnd;

		Info(String label, String description, boolean repeatable, boolean obsolete, boolean readOnly,
				int rangeStart, int rangeEnd)
		{
			m_label = label;
			m_description = description;
			m_repeatable = repeatable;
			m_obsolete = obsolete;
			m_readOnly = readOnly;
			m_rangeStart = rangeStart;
			m_rangeEnd = rangeEnd;
		}

		public String getLabel()
		{
			return m_label;
		}

		public String getDescription()
		{
			return m_description;
		}

		public boolean isRepeatable()
		{
			return m_repeatable;
		}

		public boolean isObsolete()
		{
			return m_obsolete;
		}

		public boolean isReadOnly()
		{
			return m_readOnly;
		}

		public int getRangeStart()
		{
			return m_rangeStart;
		}

		public int getRangeEnd()
		{
			return m_rangeEnd;
		}
	}

	/** An Info with the id (tag, code, value or Integer start) it describes. */
	public static class InfoIdPair
	{
		private Object m_id;
		private Info m_info;

		InfoIdPair(Object id, Info info)
		{
			m_id = id;
			m_info = info;
		}

		public Object getId()
		{
			return m_id;
		}

		public Info getInfo()
		{
			return m_info;
		}
	}
}
