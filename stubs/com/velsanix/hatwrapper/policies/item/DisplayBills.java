/* Stand-in for the maker's policy library: which bills of an item to display (a value list of policies.txt). */
package com.velsanix.hatwrapper.policies.item;

import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.PolicyItem;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices of which bills of an item to display; its code goes to the server.
 */
public class DisplayBills
		extends PolicyItem
{
	private static final Policy s_values = values("DisplayBills", DisplayBills::new);

	/** Shows no bills. */
	public static final DisplayBills NO_BILLS = (DisplayBills) s_values.find("NONE");

	private DisplayBills(String code, String value)
	{
		super(code, value);
	}

	/** All values, in a new list. */
	public static List getAvailableValues()
	{
		return new ArrayList(s_values);
	}
}
