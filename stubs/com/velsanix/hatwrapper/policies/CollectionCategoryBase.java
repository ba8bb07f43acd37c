/* Stand-in for the maker's policy library: the defaults of a collection exchange category. */
package com.velsanix.hatwrapper.policies;

import com.velsanix.platform.subroutine.ConfigLib;
import com.velsanix.platform.translation.Translation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Periods (with units: indexes into PERIODS) and performance limits of a collection category.
 */
public class CollectionCategoryBase
		extends PolicyItem
{
	/** The period units: days, weeks, months, years. */
	public static final String[] PERIODS = { Translation.translate("$<days>"), Translation.translate("$<weeks>"),
			Translation.translate("$<months>"), Translation.translate("$<years>") };

	private static final int[] CALENDAR_FIELDS = { Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH,
			Calendar.YEAR };

	/** new material period, unit, exempt period, unit, non-return period, unit, min, max, performance period, unit */
	private int[] m_defaults = new int[10];

	CollectionCategoryBase(String code, String value, String[] f, int first)
	{
		super(code, value);
		for (int i = 0; i < m_defaults.length; i++)
			m_defaults[i] = Integer.parseInt(f[first + i]);
	}

	/**
	 * The end of the new material period of an item created on the given date (internal yyyyMMdd
	 * or the configured pattern; today when it does not parse).
	 */
	public Date getNewMaterialEndDate(String dateCreated)
	{
		Calendar cal = Calendar.getInstance();
		String[] patterns = { "yyyyMMdd", ConfigLib.getConfigDatePattern() };
		for (int i = 0; i < patterns.length; i++)
		{
			try
			{
				cal.setTime(new SimpleDateFormat(patterns[i]).parse(dateCreated));
				break;
			}
			catch (ParseException | RuntimeException e)
			{
			}
		}
		cal.add(CALENDAR_FIELDS[m_defaults[1]], m_defaults[0]);
		return cal.getTime();
	}

	public int getExemptPeriod()
	{
		return m_defaults[2];
	}

	public int getExemptPeriodUnit()
	{
		return m_defaults[3];
	}

	public int getNonReturnPeriod()
	{
		return m_defaults[4];
	}

	public int getNonReturnPeriodUnit()
	{
		return m_defaults[5];
	}

	public int getMinPerformance()
	{
		return m_defaults[6];
	}

	public int getMaxPerformance()
	{
		return m_defaults[7];
	}

	public int getPerformancePeriod()
	{
		return m_defaults[8];
	}

	public int getPerformancePeriodUnit()
	{
		return m_defaults[9];
	}
}
