/* Stand-in for the maker's server wrapper library: builds display policies. */
package com.velsanix.hatwrapper;

import java.util.ArrayList;

/**
 * Builds the list of columns a viewer shows.
 */
public final class DisplayPolicy
{
	private DisplayPolicy()
	{
	}

	/**
	 * @return one DisplayPolicyElement per code, in order
	 */
	public static ArrayList createDisplayPolicy(String[] codes)
	{
		ArrayList<DisplayPolicyElement> list = new ArrayList<DisplayPolicyElement>();
		for (int i = 0; i < codes.length; i++) {
			list.add(new DisplayPolicyElement(codes[i]));
		}
		return list;
	}
}
