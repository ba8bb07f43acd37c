/* Stand-in for the maker's server wrapper library: the transaction saving changes to a title, call number or item. */
package com.velsanix.hatwrapper.item.edit;

import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.collectionexchange.CEModule;
import com.velsanix.hatwrapper.exchangelibrary.ExchangeLibraryHeading;
import com.velsanix.hatwrapper.item.CallNumber;
import com.velsanix.hatwrapper.item.ItemPartBCore;
import com.velsanix.hatwrapper.item.ItemTransaction;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;

import java.util.TreeMap;

/**
 * Saves what is set: title fields, MARC entries (LT), the identified call number or item, their
 * collection exchange info, or the removal of a MARC holdings record. The title's date modified
 * and modified-by (the cataloger's name) are stamped; the reply holds them as In and Io.
 */
public class EditItemPartB
		extends ItemTransaction
{
	private String m_catModName;

	private Flag m_removeHoldings = Flag.NO;

	private String m_holdingsRecordID;

	private DataList m_fields = new DataList(null);

	private ItemPartBCore m_item;

	private CallNumber m_callNumber;

	private CollectionExchangeItemInfo m_ceItemInfo;

	private CollectionExchangeBibInfo m_ceBibInfo;

	public EditItemPartB()
	{
		super("EB");
	}

	/**
	 * @param name the cataloger recorded as modified-by
	 */
	public void setCatModName(String name)
	{
		m_catModName = name;
	}

	public void setRemoveHoldings(Flag flag)
	{
		m_removeHoldings = flag;
	}

	/**
	 * @param recordID the key (nU) of the MARC holdings record to remove
	 */
	public void setHoldingsRecordID(String recordID)
	{
		m_holdingsRecordID = recordID;
	}

	/**
	 * Sets a title, call number or item field by its code, e.g. IF record format, SH shadow
	 * title, NS item library, DX call library, MD media desk, IX current location.
	 */
	public void setField(String code, String value)
	{
		m_fields.addSimpleData(new SimpleData(code, value != null ? value : ""));
	}

	/**
	 * @param entries the MARC entries LT replacing the title's record, or the comment entries Lx
	 *        replacing the item's comments
	 */
	public void setEntries(ListData entries)
	{
		m_fields.addListData(entries);
	}

	public void setItem(ItemPartBCore item)
	{
		m_item = item;
	}

	public void setCallNumber(CallNumber callNumber)
	{
		m_callNumber = callNumber;
	}

	public void setCEItemInfo(CollectionExchangeItemInfo info)
	{
		m_ceItemInfo = info;
	}

	public void setCEBibInfo(CollectionExchangeBibInfo info)
	{
		m_ceBibInfo = info;
	}

	protected void addToRequest(Request req)
	{
		super.addToRequest(req);
		req.addNode("Io", m_catModName);
		req.addNode("RH", m_removeHoldings.getCode());
		req.addNode("HR", m_holdingsRecordID);
		for (Object node : m_fields.getNodes()) {
			if (node instanceof SimpleData) {
				req.addNode((SimpleData)node);
			}
			else {
				req.addList((ListData)node);
			}
		}
		if (m_item != null) {
			m_item.addToRequest(req);
		}
		if (m_callNumber != null) {
			m_callNumber.addToRequest(req);
		}
		if (m_ceItemInfo != null) {
			m_ceItemInfo.addToRequest(req);
		}
		if (m_ceBibInfo != null) {
			m_ceBibInfo.addToRequest(req);
		}
	}

	/**
	 * Collection exchange settings of a title: exchange type cT and category cC, end of new
	 * material date cD, non-return period cN/cn, exemption period cE/ce, performance min cm, max
	 * cM, period cP/cp. Periods and units are -1 when not set; a unit is an index into
	 * CollectionCategoryBase.PERIODS.
	 */
	public static class CollectionExchangeBibInfo
	{
		static final String[] CODES = { "cT", "cC", "cD", "cN", "cn", "cE", "ce", "cm", "cM", "cP", "cp" };

		protected TreeMap<String, String> m_values = new TreeMap<String, String>();

		public CollectionExchangeBibInfo()
		{
		}

		/**
		 * Reads the settings of a title from a reply.
		 */
		public CollectionExchangeBibInfo(DataList data)
		{
			this(data, CODES);
		}

		protected CollectionExchangeBibInfo(DataList data, String[] codes)
		{
			for (int i = 0; i < codes.length; i++) {
				set(codes[i], data.getString(codes[i]));
			}
		}

		protected String get(String code)
		{
			return m_values.get(code);
		}

		protected void set(String code, String value)
		{
			if (value != null && value.length() > 0 && !value.equals("-1")) {
				m_values.put(code, value);
			}
			else {
				m_values.remove(code);
			}
		}

		protected int getInt(String code)
		{
			try {
				return Integer.parseInt(get(code));
			}
			catch (NumberFormatException e) {
				return -1;
			}
		}

		public String getExchangeType()
		{
			return get("cT");
		}

		public void setExchangeType(String type)
		{
			set("cT", type);
		}

		public String getExchangeCategory()
		{
			return get("cC");
		}

		public void setExchangeCategory(String category)
		{
			set("cC", category);
		}

		public String getEndOfNewMaterialDate()
		{
			return get("cD");
		}

		public void setEndOfNewMaterialDate(String date)
		{
			set("cD", date);
		}

		public int getNonReturnPeriod()
		{
			return getInt("cN");
		}

		public void setNonReturnPeriod(int period)
		{
			set("cN", Integer.toString(period));
		}

		public int getNonReturnPeriodUnit()
		{
			return getInt("cn");
		}

		public void setNonReturnPeriodUnit(int unit)
		{
			set("cn", Integer.toString(unit));
		}

		public int getExemptPeriod()
		{
			return getInt("cE");
		}

		public void setExemptPeriod(int period)
		{
			set("cE", Integer.toString(period));
		}

		public int getExemptPeriodUnit()
		{
			return getInt("ce");
		}

		public void setExemptPeriodUnit(int unit)
		{
			set("ce", Integer.toString(unit));
		}

		public int getMinPerformance()
		{
			return getInt("cm");
		}

		public void setMinPerformance(int value)
		{
			set("cm", Integer.toString(value));
		}

		public int getMaxPerformance()
		{
			return getInt("cM");
		}

		public void setMaxPerformance(int value)
		{
			set("cM", Integer.toString(value));
		}

		public int getPerformancePeriod()
		{
			return getInt("cP");
		}

		public void setPerformancePeriod(int period)
		{
			set("cP", Integer.toString(period));
		}

		public int getPerformancePeriodUnit()
		{
			return getInt("cp");
		}

		public void setPerformancePeriodUnit(int unit)
		{
			set("cp", Integer.toString(unit));
		}

		/**
		 * Sends the settings; one not set is sent empty so the server clears it.
		 */
		public void addToRequest(Request req)
		{
			for (int i = 0; i < CODES.length; i++) {
				String value = m_values.get(CODES[i]);
				req.addNode(CODES[i], value != null ? value : "");
			}
		}

		public boolean equals(Object o)
		{
			return o instanceof CollectionExchangeBibInfo && m_values.equals(((CollectionExchangeBibInfo)o).m_values);
		}

		public int hashCode()
		{
			return m_values.hashCode();
		}
	}

	/**
	 * Collection exchange settings of an item: those of a title, each group of which can follow
	 * the title's ("use bib" flags cu: T type and category, D date, N non-return, E exemption, P
	 * performance), and status cS, deposited date cd, transactions cX, current, next and
	 * originating exchange location IDs cL, cx, cO, set number cs of cz, rotates cR.
	 */
	public static class CollectionExchangeItemInfo
			extends CollectionExchangeBibInfo
	{
		static final String[] ITEM_CODES = { "cT", "cC", "cD", "cN", "cn", "cE", "ce", "cm", "cM", "cP", "cp", "cu", "cS",
				"cd", "cX", "cL", "cx", "cO", "cs", "cz", "cR" };

		private static final String GROUPS = "cT=T cC=T cD=D cN=N cn=N cE=E ce=E cm=P cM=P cP=P cp=P";

		private CollectionExchangeBibInfo m_bib;

		public CollectionExchangeItemInfo(DataList item)
		{
			super(item, ITEM_CODES);
		}

		/**
		 * A setting whose group follows the title comes from the title's settings.
		 */
		protected String get(String code)
		{
			int at = GROUPS.indexOf(code + "=");
			if (at >= 0 && m_bib != null && useBib(GROUPS.charAt(at + 3))) {
				return m_bib.get(code);
			}
			return super.get(code);
		}

		private boolean useBib(char group)
		{
			String flags = m_values.get("cu");
			return flags != null && flags.indexOf(group) >= 0;
		}

		private void setUseBib(char group, boolean use)
		{
			String flags = m_values.containsKey("cu") ? m_values.get("cu") : "";
			flags = flags.replace(String.valueOf(group), "") + (use ? String.valueOf(group) : "");
			set("cu", flags);
		}

		public void setBibCEInfo(CollectionExchangeBibInfo bib)
		{
			m_bib = bib;
		}

		public boolean getUseBibExchangeType()
		{
			return useBib('T');
		}

		public void setUseBibExchangeType(boolean use)
		{
			setUseBib('T', use);
		}

		public boolean getUseBibEndOfNewMaterialDate()
		{
			return useBib('D');
		}

		public void setUseBibEndOfNewMaterialDate(boolean use)
		{
			setUseBib('D', use);
		}

		public boolean getUseBibNonReturnPeriod()
		{
			return useBib('N');
		}

		public void setUseBibNonReturnPeriod(boolean use)
		{
			setUseBib('N', use);
		}

		public boolean getUseBibExemptionPeriod()
		{
			return useBib('E');
		}

		public void setUseBibExemptionPeriod(boolean use)
		{
			setUseBib('E', use);
		}

		public boolean getUseBibPerformance()
		{
			return useBib('P');
		}

		public void setUseBibPerformance(boolean use)
		{
			setUseBib('P', use);
		}

		public String getStatus()
		{
			return get("cS") != null ? get("cS") : "";
		}

		public String getDepositedDate()
		{
			return get("cd") != null ? get("cd") : "";
		}

		public int getTxnCounter()
		{
			return Math.max(0, getInt("cX"));
		}

		public int getSetNumber()
		{
			return getInt("cs");
		}

		public int getSetCount()
		{
			return getInt("cz");
		}

		public boolean isRotate()
		{
			return "Y".equals(get("cR"));
		}

		public void setRotate(boolean rotate)
		{
			set("cR", rotate ? "Y" : "N");
		}

		public void setCECurrentLocationID(int id)
		{
			set("cL", Integer.toString(id));
		}

		public void setCEOriginatingLocationID(int id)
		{
			set("cO", Integer.toString(id));
		}

		public int getOriginatingExchangeLibID()
		{
			return getInt("cO");
		}

		public String getCurrentExchangeLibName()
				throws HatWrapperException
		{
			return locationName(getInt("cL"));
		}

		public String getNextExchangeLibName()
				throws HatWrapperException
		{
			return locationName(getInt("cx"));
		}

		public String getOriginatingExchangeLibName()
				throws HatWrapperException
		{
			return locationName(getInt("cO"));
		}

		private static String locationName(int key)
				throws HatWrapperException
		{
			ExchangeLibraryHeading[] locations = CEModule.getExchangeLocationList(null).getLocations();
			for (int i = 0; i < locations.length; i++) {
				if (locations[i].getKey() == key) {
					return locations[i].getName();
				}
			}
			return "";
		}

		public void addToRequest(Request req)
		{
			for (int i = 0; i < ITEM_CODES.length; i++) {
				String value = m_values.get(ITEM_CODES[i]);
				req.addNode(ITEM_CODES[i], value != null ? value : "");
			}
		}
	}
}
