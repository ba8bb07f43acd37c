/* Stand-in for the maker's server wrapper library: the transaction duplicating a title. */
package com.velsanix.hatwrapper.item.duplicate;

import com.velsanix.hatwrapper.item.create.AddItem;

/**
 * Creates a copy of the identified title's record with a first call number and copy, set as in
 * AddItem. The reply is the new title as EditItemPartA gives it.
 */
public class DuplicateItemPartB
		extends AddItem
{
	public DuplicateItemPartB()
	{
		super("DU");
		setCreateType("CALL");
		setNewCopyNumber("1");
	}
}
