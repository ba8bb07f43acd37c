/* Stand-in for the maker's policy library: which charges of an item to display (a value list of policies.txt). */
package com.velsanix.hatwrapper.policies.item;

import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.PolicyItem;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices of which charges of an item to display; its code goes to the server.
 */
public class DisplayCharges
		extends PolicyItem
{
	private static final Policy s_values = values("DisplayCharges", DisplayCharges::new);

	/** Shows no charges. */
	public static final DisplayCharges NO_CHARGES = (DisplayCharges) s_values.find("NONE");

	private DisplayCharges(String code, String value)
	{
		super(code, value);
	}

	/** All values, in a new list. */
	public static List getAvailableValues()
	{
		return new ArrayList(s_values);
	}
}
