/* Stand-in for the mseries date field library (mseries.Calendar.MDefaultPullDownConstraints),
 * which Maven Central does not serve. */
package mseries.Calendar;

/**
 * Settings of a date field's pull-down calendar.
 */
public class MDefaultPullDownConstraints
{
	/** First day of the week, 1 = Sunday as in java.util.Calendar. */
	public int firstDay = 1;

	/** The style of the month changer. */
	public int changerStyle = 0;
}
