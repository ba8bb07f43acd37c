/* Stand-in for the mseries date field library (mseries.ui.MDateEntryField), which Maven Central
 * does not serve: a JFormattedTextField for dates, without the pull-down calendar. */
package mseries.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

import mseries.Calendar.MDefaultPullDownConstraints;
import mseries.Calendar.MFieldListener;

/**
 * A field that holds a date (or none, when empty) shown in its date format. Text that does not
 * parse is reverted on focus loss.
 */
public class MDateEntryField
		extends JFormattedTextField
{
	public MDateEntryField(int columns)
	{
		setColumns(columns);
		setDateFormatter(DateFormat.getDateInstance(DateFormat.SHORT));
	}

	/** Shows and reads the date in the given format. */
	public void setDateFormatter(MSimpleDateFormat format)
	{
		setDateFormatter((DateFormat) format);
	}

	private void setDateFormatter(DateFormat format)
	{
		Object value = getValue();
		setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(format)
		{
			public Object stringToValue(String text) throws ParseException
			{
				return text == null || text.trim().length() == 0 ? null : super.stringToValue(text);
			}

			public String valueToString(Object value) throws ParseException
			{
				return value == null ? "" : super.valueToString(value);
			}
		}));
		setValue(value);
	}

	/** Shows the date; null empties the field. */
	public void setValue(Date date)
	{
		super.setValue(date);
	}

	/** Takes the pull-down calendar settings (this stand-in draws no calendar, so it ignores them). */
	public void setConstraints(MDefaultPullDownConstraints constraints)
	{
	}

	/** The listener hears the user enter the field and leave it. */
	public void addMFieldListener(final MFieldListener l)
	{
		addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				l.fieldEntered(e);
			}

			public void focusLost(FocusEvent e)
			{
				l.fieldExited(e);
			}
		});
	}
}
