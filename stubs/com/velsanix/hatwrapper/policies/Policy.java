/* Stand-in for the maker's policy library: a list of policy entries. */
package com.velsanix.hatwrapper.policies;

import com.velsanix.hatwrapper.ICodeValuePair;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list of policy entries (ICodeValuePair), searchable by code.
 */
public class Policy
		extends ArrayList
{
	public Policy()
	{
	}

	public Policy(Collection items)
	{
		super(items);
	}

	/** The entry whose code is the given one, or null. */
	public ICodeValuePair find(String code)
	{
		for (Iterator i = iterator(); i.hasNext();)
		{
			ICodeValuePair pair = (ICodeValuePair) i.next();
			if (code != null && code.equals(pair.getCode()))
				return pair;
		}
		return null;
	}

	/** As find, else the entry whose description is the given text. */
	public ICodeValuePair findCodeValuePair(String codeOrValue)
	{
		ICodeValuePair pair = find(codeOrValue);
		for (Iterator i = iterator(); pair == null && i.hasNext();)
		{
			ICodeValuePair p = (ICodeValuePair) i.next();
			if (codeOrValue != null && codeOrValue.equals(p.getValue()))
				pair = p;
		}
		return pair;
	}
}
