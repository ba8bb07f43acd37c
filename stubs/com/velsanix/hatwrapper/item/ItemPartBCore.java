/* Stand-in for the maker's server wrapper library: the editable fields of an item. */
package com.velsanix.hatwrapper.item;

import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.Request;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.SimpleData;

import java.util.Map;
import java.util.TreeMap;

/**
 * Item fields by their request codes: NI new item ID, SF/PF item ID subformat and prefix, IG
 * type, IL home location, PR price, PE permanent, RC circulate, SI shadow, I1/I2 categories, NP
 * pieces, TC total charges, CR creation date (read only). Only the fields set are sent.
 */
public class ItemPartBCore
		implements Cloneable
{
	private static final String[] CODES = { "IG", "IL", "PR", "PE", "RC", "SI", "I1", "I2", "NP", "TC", "CR" };

	private TreeMap<String, String> m_fields = new TreeMap<String, String>();

	public ItemPartBCore()
	{
	}

	/**
	 * Reads an item entry of a Display1Item reply (empty fields as not set); its item ID NQ
	 * becomes the new item ID.
	 */
	public ItemPartBCore(DataList item)
	{
		set("NI", item.getString("NQ"));
		for (int i = 0; i < CODES.length; i++) {
			String value = item.getString(CODES[i]);
			set(CODES[i], value != null && value.length() > 0 ? value : null);
		}
	}

	private void set(String code, String value)
	{
		if (value != null) {
			m_fields.put(code, value);
		}
		else {
			m_fields.remove(code);
		}
	}

	private String get(String code)
	{
		return m_fields.get(code);
	}

	private Flag getFlag(String code)
	{
		return get(code) != null ? Flag.valueOf(get(code)) : null;
	}

	private short getShort(String code)
	{
		try {
			return Short.parseShort(get(code));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getNewItemID()
	{
		return get("NI");
	}

	public void setNewItemID(String itemID)
	{
		set("NI", itemID);
	}

	public void setNewItemSubformat(String subformat)
	{
		set("SF", subformat);
	}

	public void setNewItemPrefix(String prefix)
	{
		set("PF", prefix);
	}

	public String getItemType()
	{
		return get("IG");
	}

	public void setItemType(String type)
	{
		set("IG", type);
	}

	public String getHomeLocation()
	{
		return get("IL");
	}

	public void setHomeLocation(String location)
	{
		set("IL", location);
	}

	public String getItemPrice()
	{
		return get("PR");
	}

	public void setItemPrice(String price)
	{
		set("PR", price);
	}

	public Flag getPermanence()
	{
		return getFlag("PE");
	}

	public void setPermanence(Flag flag)
	{
		set("PE", flag.getCode());
	}

	public Flag getRecirculation()
	{
		return getFlag("RC");
	}

	public void setRecirculation(Flag flag)
	{
		set("RC", flag.getCode());
	}

	public Flag getCopyShadow()
	{
		return getFlag("SI");
	}

	public void setCopyShadow(Flag flag)
	{
		set("SI", flag.getCode());
	}

	public String getItemCategory1()
	{
		return get("I1");
	}

	public void setItemCategory1(String category)
	{
		set("I1", category);
	}

	public String getItemCategory2()
	{
		return get("I2");
	}

	public void setItemCategory2(String category)
	{
		set("I2", category);
	}

	public short getItemNumberOfPieces()
	{
		return getShort("NP");
	}

	public void setItemNumberOfPieces(short pieces)
	{
		set("NP", Short.toString(pieces));
	}

	public short getTotalCharges()
	{
		return getShort("TC");
	}

	public void setTotalCharges(short charges)
	{
		set("TC", Short.toString(charges));
	}

	/**
	 * @return the creation date, internal form yyyyMMdd
	 */
	public String getCreationDate()
	{
		return get("CR");
	}

	public void addToRequest(Request req)
	{
		for (Map.Entry<String, String> field : m_fields.entrySet()) {
			if (!field.getKey().equals("CR")) {
				req.addNode(new SimpleData(field.getKey(), field.getValue()));
			}
		}
	}

	public boolean equals(Object o)
	{
		return o instanceof ItemPartBCore && m_fields.equals(((ItemPartBCore)o).m_fields);
	}

	public int hashCode()
	{
		return m_fields.hashCode();
	}

	public Object clone()
	{
		ItemPartBCore copy = new ItemPartBCore();
		copy.m_fields.putAll(m_fields);
		return copy;
	}
}
