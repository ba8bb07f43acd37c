/* Stand-in for the maker's policy library: dates as stored (yyyyMMdd) and as shown, with the named
 * dates of policies.txt (e.g. NEVER for 0). */
package com.velsanix.hatwrapper.policies.item;

import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.policies.Policy;
import com.velsanix.hatwrapper.policies.PolicyItem;
import com.velsanix.platform.subroutine.ConfigLib;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Converts dates between the server's form and the configured date pattern.
 */
public class GeneralDates
		extends PolicyItem
{
	private static final Policy s_values = values("GeneralDates", GeneralDates::new);

	private static final String INTERNAL_PATTERN = "yyyyMMdd";

	private GeneralDates(String code, String value)
	{
		super(code, value);
	}

	/** The names of the named dates, which a date field offers besides typed dates. */
	public static List getAvailableValues()
	{
		List names = new ArrayList();
		for (Iterator i = s_values.iterator(); i.hasNext();)
			names.add(((GeneralDates) i.next()).getValue());
		return names;
	}

	/** A stored date as shown; unknown forms are returned unchanged. */
	public static String convertDateFromInternal(String date)
	{
		ICodeValuePair named = s_values.find(date);
		return named != null ? named.getValue() : convert(date, INTERNAL_PATTERN, ConfigLib.getConfigDatePattern());
	}

	/** A shown date as stored; unknown forms are returned unchanged. */
	public static String convertDateToInternal(String date)
	{
		ICodeValuePair named = s_values.findCodeValuePair(date);
		return named != null ? named.getCode() : convert(date, ConfigLib.getConfigDatePattern(), INTERNAL_PATTERN);
	}

	private static String convert(String date, String fromPattern, String toPattern)
	{
		try
		{
			SimpleDateFormat from = new SimpleDateFormat(fromPattern);
			from.setLenient(false);
			return new SimpleDateFormat(toPattern).format(from.parse(date));
		}
		catch (ParseException | RuntimeException e)
		{
			return date;
		}
	}
}
