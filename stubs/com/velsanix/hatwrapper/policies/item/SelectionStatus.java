/* Stand-in for the maker's policy library: which selections to display, by status (a value list of policies.txt). */
package com.velsanix.hatwrapper.policies.item;

import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.PolicyItem;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices of which selections to display, by status; its code goes to the server.
 */
public class SelectionStatus
		extends PolicyItem
{
	private static final Policy s_values = values("SelectionStatus", SelectionStatus::new);

	private SelectionStatus(String code, String value)
	{
		super(code, value);
	}

	/** All values, in a new list. */
	public static List getAvailableValues()
	{
		return new ArrayList(s_values);
	}
}
