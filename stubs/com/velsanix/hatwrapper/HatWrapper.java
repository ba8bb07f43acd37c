/* Stand-in for the maker's server wrapper library: the entry point to the library's policies. */
package com.velsanix.hatwrapper;

import com.velsanix.hatwrapper.policies.Policies;
import com.velsanix.platform.dataspace.StackSpace;

/**
 * Gives the policies, loaded once from policies.txt on the class path.
 */
public class HatWrapper
{
	private static Policies s_policies;

	public static synchronized Policies getPolicies()
	{
		if (s_policies == null)
			s_policies = new Policies(HatWrapper.class.getResourceAsStream("/policies.txt"));
		return s_policies;
	}

	/** The policies; the stack space of the caller is not needed to reach them. */
	public static Policies getPolicies(StackSpace stackSpace)
	{
		return getPolicies();
	}
}
