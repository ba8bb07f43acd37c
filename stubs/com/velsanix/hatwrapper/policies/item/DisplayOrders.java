/* Stand-in for the maker's policy library: which orders of a title to display (a value list of policies.txt). */
package com.velsanix.hatwrapper.policies.item;

import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.PolicyItem;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices of which orders of a title to display; its code goes to the server.
 */
public class DisplayOrders
		extends PolicyItem
{
	private static final Policy s_values = values("DisplayOrders", DisplayOrders::new);

	/** Shows no orders. */
	public static final DisplayOrders NO_ORDERS = (DisplayOrders) s_values.find("NONE");

	private DisplayOrders(String code, String value)
	{
		super(code, value);
	}

	/** All values, in a new list. */
	public static List getAvailableValues()
	{
		return new ArrayList(s_values);
	}
}
