/* Stand-in for the maker's policy library: which library a charge is listed by (a value list of policies.txt). */
package com.velsanix.hatwrapper.policies.item;

import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.PolicyItem;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices of which library a charge is listed by; its code goes to the server.
 */
public class ChargesLibraryType
		extends PolicyItem
{
	private static final Policy s_values = values("ChargesLibraryType", ChargesLibraryType::new);

	/** The library of the checkout. */
	public static final ChargesLibraryType CHECKOUT_LIB = (ChargesLibraryType) s_values.find("CHECKOUT");

	private ChargesLibraryType(String code, String value)
	{
		super(code, value);
	}

	/** All values, in a new list. */
	public static List getAvailableValues()
	{
		return new ArrayList(s_values);
	}

	/** The value of a code, or null. */
	public static ChargesLibraryType get(String code)
	{
		return (ChargesLibraryType) s_values.find(code);
	}
}
