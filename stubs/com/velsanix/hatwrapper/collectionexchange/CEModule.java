/* Stand-in for the maker's server wrapper library: the collection exchange transaction listing exchange locations. */
package com.velsanix.hatwrapper.collectionexchange;

import com.velsanix.hatwrapper.HatWrapperException;
import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.Transaction;
import com.velsanix.hatwrapper.exchangelibrary.ExchangeLibraryHeading;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.StackSpace;

/**
 * Lists the exchange locations (reply list LX: key xK, name xN, library name xL).
 */
public class CEModule
		extends Transaction
{
	private boolean m_includeInactive;

	private ExchangeLibraryHeading[] m_locations;

	private CEModule(StackSpace params, boolean includeInactive)
	{
		super(params, "CE", "CE", 0);
		m_includeInactive = includeInactive;
	}

	/**
	 * @return the module holding every exchange location
	 */
	public static CEModule getExchangeLocationList(StackSpace params)
			throws HatWrapperException
	{
		return getExchangeLocationList(params, true);
	}

	/**
	 * @param includeInactive false to leave out locations no longer in use
	 */
	public static CEModule getExchangeLocationList(StackSpace params, boolean includeInactive)
			throws HatWrapperException
	{
		CEModule module = new CEModule(params, includeInactive);
		ListData list = module.sendAndReceive().findlist("LX");
		module.m_locations = new ExchangeLibraryHeading[list != null ? list.size() : 0];
		for (int i = 0; i < module.m_locations.length; i++) {
			DataList entry = list.getEntry(i);
			module.m_locations[i] = new ExchangeLibraryHeading(Integer.parseInt(entry.getString("xK")),
				entry.getString("xN"), entry.getString("xL"));
		}
		return module;
	}

	public ExchangeLibraryHeading[] getLocations()
	{
		return m_locations;
	}

	protected void addToRequest(Request req)
	{
		req.addNode("xA", m_includeInactive ? "Y" : "N");
	}
}
