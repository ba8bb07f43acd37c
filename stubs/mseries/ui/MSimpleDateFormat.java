/* Stand-in for the mseries date field library (mseries.ui.MSimpleDateFormat), which Maven
 * Central does not serve. */
package mseries.ui;

import java.text.SimpleDateFormat;

/**
 * The date format of a {@link MDateEntryField}: a SimpleDateFormat of the given pattern.
 */
public class MSimpleDateFormat
		extends SimpleDateFormat
{
	public MSimpleDateFormat(String pattern)
	{
		super(pattern);
	}
}
