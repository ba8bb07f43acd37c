/* Stand-in for the maker's server wrapper library: the transaction updating a title's catalog codes. */
package com.velsanix.hatwrapper.item.edit;

/**
 * Rebuilds the dynamic index (catalog codes) of the identified title; the reply holds a message
 * MA with what was indexed.
 */
public class EditItemPartD
		extends com.velsanix.hatwrapper.item.ItemTransaction
{
	public EditItemPartD()
	{
		super("ED");
	}
}
