/* Stand-in for the platform's verify list library: verify lists answered from the policies. */
package com.velsanix.platform.verifylist;

import com.velsanix.hatwrapper.HatWrapper;
import com.velsanix.hatwrapper.policies.LibraryInfo;
import com.velsanix.platform.dataspace.StackSpace;
import com.velsanix.platform.translation.Translation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Verify lists, built once per name. A name is made of parts separated by "||": "+display;value"
 * adds one entry, any other part (a flow such as "FLOW:Wizards.shared.LookupLibraryItemModify"
 * or the policy list "*LIBR") adds the libraries of the policies, groups left out.
 */
public class VerifyListCache
{
	private static final Map s_lists = new HashMap();

	/** A new list of the entries (VerifyItem) of the named list; the stack space is not needed. */
	public static synchronized List get(StackSpace stackSpace, String name)
	{
		List list = (List) s_lists.get(name);
		if (list == null)
		{
			list = new ArrayList();
			String[] parts = name.split("\\|\\|");
			for (int p = 0; p < parts.length; p++)
			{
				if (parts[p].startsWith("+"))
				{
					String[] entry = parts[p].substring(1).split(";", 2);
					list.add(new VerifyItem(Translation.translate(entry[0]), entry.length > 1 ? entry[1] : entry[0]));
					continue;
				}
				for (Iterator i = HatWrapper.getPolicies().getPolicyList("LIBRARY").iterator(); i.hasNext();)
				{
					LibraryInfo library = (LibraryInfo) i.next();
					if (!library.isLibGroup())
						list.add(new VerifyItem(library.getValue(), library.getCode()));
				}
			}
			s_lists.put(name, list);
		}
		return new ArrayList(list);
	}
}
