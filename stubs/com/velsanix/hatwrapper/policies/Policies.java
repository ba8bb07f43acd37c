/* Stand-in for the maker's policy library: the library's policies, read once from the data file
 * policies.txt (see its header for the line format). */
package com.velsanix.hatwrapper.policies;

import com.velsanix.hatwrapper.HatWrapperException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The policies: record formats with their entries, fixed and coded positions and displays, 007
 * categories and layouts, 006 material types, and the lists of libraries, locations, item types,
 * ... Lists are returned as new Policy objects holding the shared entries. The data is read once,
 * so the "cached" flags of the list getters change nothing.
 */
public class Policies
{
	/** list name (the kind of line, with the entry set for format-bound kinds) -> entries */
	private Map m_lists = new HashMap();

	public Policies(InputStream in)
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			for (String line; (line = reader.readLine()) != null;)
			{
				if (line.length() > 0 && line.charAt(0) != '#')
				{
					String[] f = line.split("\\|", -1);
					add(f[0], Arrays.copyOfRange(f, 1, f.length));
				}
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private void add(String kind, String[] r)
	{
		switch (kind)
		{
		case "FORMAT":
			list(kind).add(new Format(r));
			break;
		case "E":
			list("E" + r[0]).add(new Entry(r));
			break;
		case "I":
			((Entry) list("E" + r[0]).find(r[1])).setIndicator(Integer.parseInt(r[2]),
					new String[] { blanks(r[3]), blanks(r[4]), r[5], blanks(r[6]) });
			break;
		case "S":
			((Entry) list("E" + r[0]).find(r[1])).setSubfields(r[2], r[3]);
			break;
		case "X":
			list("X" + r[0]).add(new Display(r));
			break;
		case "F":
			list("F" + r[0]).add(new Fixed(r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9]));
			break;
		case "C":
			list("F" + r[0]).add(new Coded(r));
			break;
		case "P7":
			if (r[0].indexOf('B') >= 0)
				list(kind).add(new PhysicalDescription007(r));
			if (r[0].indexOf('C') >= 0)
				list("P7C").add(new PhysicalDescription007ForCommInfo(r));
			break;
		case "L7":
			if (r[0].indexOf('B') >= 0)
				list(kind).add(new Layout(r));
			if (r[0].indexOf('C') >= 0)
				list("L7C").add(new LayoutCommInfo(r));
			break;
		case "M6":
			list(kind).add(new AddedMaterialTypes006(r));
			break;
		case "LIBRARY":
			list(kind).add(new LibraryInfo(r[1], r[0], "Y".equals(r[2])));
			break;
		case "LOCATION":
			list(kind).add(new Location(r));
			break;
		case "CMTYPE":
			list(kind).add(new CollectionMaterialType(r));
			break;
		case "CCAT":
			list(kind).add(new CollectionCategory(r));
			break;
		case "CMCAT":
			list(kind).add(new CollectionMaterialCategory(r, (CollectionCategory) list("CCAT").find(r[1])));
			break;
		default:
			list(kind).add(new PolicyItem(r[0], r[1]));
		}
	}

	private Policy list(String name)
	{
		Policy list = (Policy) m_lists.get(name);
		if (list == null)
			m_lists.put(name, list = new Policy());
		return list;
	}

	/** '#' in the data stands for a blank. */
	static String blanks(String s)
	{
		return s == null ? null : s.replace('#', ' ');
	}

	/** A copy of the named list (the kind of its lines in the data file); empty when there is none. */
	public Policy getPolicyList(String name)
	{
		Policy list = (Policy) m_lists.get(name);
		return list == null ? new Policy() : new Policy(list);
	}

	private Policy copy(String name) throws HatWrapperException
	{
		if (!m_lists.containsKey(name))
			throw new HatWrapperException("$<policy_not_found> " + name);
		return getPolicyList(name);
	}

	/** The entry set of the format. */
	private String set(String formatCode) throws HatWrapperException
	{
		Format format = getFormat(formatCode);
		if (format == null)
			throw new HatWrapperException("$<format_not_found> " + formatCode);
		return format.getEntrySet();
	}

	/** The name of a field code in the field dictionary (FIELD lines), or the code when it has none. */
	public String getFieldName(String code)
	{
		PolicyItem field = (PolicyItem) list("FIELD").find(code);
		return field == null ? code : field.getValue();
	}

	// Record formats

	public Format getFormat(String formatCode)
	{
		return (Format) list("FORMAT").find(formatCode);
	}

	/** The formats of a purpose, e.g. "PURPOSE|CATALOG". */
	public Policy getFormatList(String selection)
	{
		Policy formats = new Policy();
		String purpose = selection.substring(selection.indexOf('|') + 1);
		for (Iterator i = list("FORMAT").iterator(); i.hasNext();)
		{
			Format format = (Format) i.next();
			if (format.getPurpose().equals(purpose))
				formats.add(format);
		}
		return formats;
	}

	/**
	 * A list of the format: "uk" fixed and coded positions (Fixed, Coded), "ul" entries (Entry),
	 * "un" displays (Display).
	 */
	public Policy getFormatList(String formatCode, String listCode) throws HatWrapperException
	{
		int kind = Arrays.asList("uk", "ul", "un").indexOf(listCode);
		if (kind < 0)
			throw new HatWrapperException("$<policy_not_found> " + listCode);
		return getPolicyList("FEX".charAt(kind) + set(formatCode));
	}

	/** Adds to a list the entries of another that it lacks. */
	public void addPolicy(Policy policy, Policy added)
	{
		for (Iterator i = added.iterator(); i.hasNext();)
		{
			Object item = i.next();
			if (!policy.contains(item))
				policy.add(item);
		}
	}

	public Entry getEntryFormat(String formatCode, String tag) throws HatWrapperException
	{
		return (Entry) list("E" + set(formatCode)).find(tag);
	}

	/**
	 * The policy of a fixed-field position.
	 * @param position the position (for the leader the older Velsanix leader position)
	 * @param materialType the material type the field's positions depend on
	 */
	public Fixed getFixedFormat(String formatCode, String tag, int position, String materialType)
			throws HatWrapperException
	{
		return find(list("F" + set(formatCode)), tag, position, materialType, false);
	}

	public Fixed getFixedFormat(String formatCode, String tag, String materialType, String position)
			throws HatWrapperException
	{
		return getFixedFormat(formatCode, tag, Integer.parseInt(position), materialType);
	}

	public Coded getCodedFormat(String formatCode, String tag, String subfield, int position)
			throws HatWrapperException
	{
		return (Coded) find(list("F" + set(formatCode)), tag, position, subfield, true);
	}

	/** The position of a fixed field, or of a coded subfield (materialType: the subfield code). */
	private static Fixed find(Policy fixedList, String tag, int position, String materialType, boolean coded)
	{
		for (Iterator i = fixedList.iterator(); i.hasNext();)
		{
			Fixed fixed = (Fixed) i.next();
			if (fixed instanceof Coded == coded && fixed.matches(tag, position, materialType))
				return fixed;
		}
		return null;
	}

	/** The display variations of a tag. */
	public Display[] getDisplayFormat(String formatCode, String tag) throws HatWrapperException
	{
		List displays = new ArrayList();
		for (Iterator i = list("X" + set(formatCode)).iterator(); i.hasNext();)
		{
			Display display = (Display) i.next();
			if (display.getCode().equals(tag))
				displays.add(display);
		}
		return (Display[]) displays.toArray(new Display[displays.size()]);
	}

	// 007 categories and layouts ("" bibliographic, "C" community information), 006 types

	private PhysicalDescription007 category(String scope, String idOrCode)
	{
		for (Iterator i = list("P7" + scope).iterator(); i.hasNext();)
		{
			PhysicalDescription007 pd = (PhysicalDescription007) i.next();
			if (pd.getCode().equals(idOrCode) || pd.getMaterialId().equals(idOrCode))
				return pd;
		}
		return null;
	}

	private char code(String scope, String materialId)
	{
		PhysicalDescription007 pd = category(scope, materialId);
		return pd == null ? '\0' : pd.getCode().charAt(0);
	}

	private String id(String scope, char code)
	{
		PhysicalDescription007 pd = category(scope, String.valueOf(code));
		return pd == null ? null : pd.getMaterialId();
	}

	private String name(String scope, char code)
	{
		PhysicalDescription007 pd = category(scope, String.valueOf(code));
		return pd == null ? null : pd.getName();
	}

	/** The layouts of a category given by its code or material id. */
	private Policy layouts(String scope, String material)
	{
		PhysicalDescription007 pd = category(scope, material);
		Policy layouts = new Policy();
		for (Iterator i = list("L7" + scope).iterator(); pd != null && i.hasNext();)
		{
			Layout layout = (Layout) i.next();
			if (layout.getCategory().equals(pd.getCode()))
				layouts.add(layout);
		}
		return layouts;
	}

	private Layout layout(String scope, String material, String name, int position)
	{
		for (Iterator i = layouts(scope, material).iterator(); i.hasNext();)
		{
			Layout layout = (Layout) i.next();
			if (name != null ? name.equals(layout.getLayoutName()) : layout.getStart() == position)
				return layout;
		}
		return null;
	}

	public Policy getPhysicalDescription007List() throws HatWrapperException
	{
		return copy("P7");
	}

	public PhysicalDescription007 getPhysicalDescription007(String materialId)
	{
		return category("", materialId);
	}

	public char getPhysicalDescription007MaterialCodeFromId(String materialId)
	{
		return code("", materialId);
	}

	public String getPhysicalDescription007MaterialIdFromCode(char code)
	{
		return id("", code);
	}

	public String getPhysicalDescription007NameFromCode(char code)
	{
		return name("", code);
	}

	public Policy getLayoutList(String material)
	{
		return layouts("", material);
	}

	public Policy getLayoutList(char code)
	{
		return layouts("", String.valueOf(code));
	}

	public Layout getLayout(String material, String name)
	{
		return layout("", material, name, 0);
	}

	public Layout getLayout(String material, int position)
	{
		return layout("", material, null, position);
	}

	public Layout getLayout(char code, String name)
	{
		return layout("", String.valueOf(code), name, 0);
	}

	public Layout getLayout(char code, int position)
	{
		return layout("", String.valueOf(code), null, position);
	}

	public Policy getPhysicalDescription007ForCommInfoList() throws HatWrapperException
	{
		return copy("P7C");
	}

	public PhysicalDescription007ForCommInfo getPhysicalDescription007ForCommInfo(String materialId)
	{
		return (PhysicalDescription007ForCommInfo) category("C", materialId);
	}

	public char getPhysicalDescription007ForCommInfoMaterialCodeFromId(String materialId)
	{
		return code("C", materialId);
	}

	public String getPhysicalDescription007ForCommInfoMaterialIdFromCode(char code)
	{
		return id("C", code);
	}

	public String getPhysicalDescription007ForCommInfoNameFromCode(char code)
	{
		return name("C", code);
	}

	public Policy getCommInfoLayoutList(String material)
	{
		return layouts("C", material);
	}

	public Policy getCommInfoLayoutList(char code)
	{
		return layouts("C", String.valueOf(code));
	}

	public LayoutCommInfo getCommInfoLayout(String material, String name)
	{
		return (LayoutCommInfo) layout("C", material, name, 0);
	}

	public LayoutCommInfo getCommInfoLayout(String material, int position)
	{
		return (LayoutCommInfo) layout("C", material, null, position);
	}

	public LayoutCommInfo getCommInfoLayout(char code, String name)
	{
		return (LayoutCommInfo) layout("C", String.valueOf(code), name, 0);
	}

	public LayoutCommInfo getCommInfoLayout(char code, int position)
	{
		return (LayoutCommInfo) layout("C", String.valueOf(code), null, position);
	}

	public Policy getAddedMaterialTypes006List() throws HatWrapperException
	{
		return copy("M6");
	}

	// Lists of the wizard panes

	public Policy getUserAccessList() throws HatWrapperException
	{
		return copy("USERACCESS");
	}

	public Policy getReviewStatusList() throws HatWrapperException
	{
		return copy("REVIEWSTATUS");
	}

	public Policy getLocationList() throws HatWrapperException
	{
		return copy("LOCATION");
	}

	public Policy getItemTypeList() throws HatWrapperException
	{
		return copy("ITEMTYPE");
	}

	public Policy getItemCategory1List() throws HatWrapperException
	{
		return copy("ITEMCAT1");
	}

	public Policy getItemCategory2List() throws HatWrapperException
	{
		return copy("ITEMCAT2");
	}

	public Policy getMediaDeskList() throws HatWrapperException
	{
		return copy("MEDIADESK");
	}

	public Policy getShelvingSchemeList() throws HatWrapperException
	{
		return copy("SHELVING");
	}

	/** The libraries (LibraryInfo), groups first; listCode names the purpose (e.g. "uD" charges). */
	public Policy getAvailableLibraries(String listCode, boolean cached) throws HatWrapperException
	{
		return copy("LIBRARY");
	}

	public Policy getCollectionMaterialTypeList(boolean cached) throws HatWrapperException
	{
		return copy("CMTYPE");
	}

	public Policy getCollectionCategoryList(boolean cached) throws HatWrapperException
	{
		return copy("CCAT");
	}

	public CollectionMaterialCategoryPolicy getCollectionMaterialCategoryList(boolean cached)
			throws HatWrapperException
	{
		return new CollectionMaterialCategoryPolicy(copy("CMCAT"));
	}

	public Policy getCollectionMaterialCategoryList(String materialTypeCode, boolean cached)
			throws HatWrapperException
	{
		return getCollectionMaterialCategoryList(cached)
				.getMaterialCategories((CollectionMaterialType) list("CMTYPE").find(materialTypeCode));
	}
}
