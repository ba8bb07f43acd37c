/* Stand-in for the maker's policy library: which holds of an item to display (a value list of policies.txt). */
package com.velsanix.hatwrapper.policies.item;

import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.PolicyItem;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices of which holds of an item to display; its code goes to the server.
 */
public class DisplayHolds
		extends PolicyItem
{
	private static final Policy s_values = values("DisplayHolds", DisplayHolds::new);

	/** Shows no holds. */
	public static final DisplayHolds NO_HOLDS = (DisplayHolds) s_values.find("NONE");

	private DisplayHolds(String code, String value)
	{
		super(code, value);
	}

	/** All values, in a new list. */
	public static List getAvailableValues()
	{
		return new ArrayList(s_values);
	}
}
