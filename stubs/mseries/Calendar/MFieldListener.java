/* Stand-in for the mseries date field library (mseries.Calendar.MFieldListener), which Maven
 * Central does not serve. */
package mseries.Calendar;

import java.awt.event.FocusEvent;
import java.util.EventListener;

/**
 * Hears the user enter and leave a date field.
 */
public interface MFieldListener
		extends EventListener
{
	public void fieldEntered(FocusEvent e);

	public void fieldExited(FocusEvent e);
}
