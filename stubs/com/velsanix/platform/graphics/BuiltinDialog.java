/* Stand-in for the maker's built-in dialogs: real JOptionPane dialogs. Messages are non-modal so they never hold up the caller; questions are modal and answer "$<yes:u>", "$<no:u>" or "$<cancel:u>". */
package com.velsanix.platform.graphics;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.velsanix.platform.translation.Translation;

/**
 * Message and question dialogs; titles and texts are translated.
 */
public class BuiltinDialog
{
	private static final String YES = "$<yes:u>";
	private static final String NO = "$<no:u>";
	private static final String CANCEL = "$<cancel:u>";

	/** Shows an information message. */
	public static void displayMessage(Component parent, String message)
	{
		displayMessage(parent, "$<Message>", message);
	}

	/** Shows an information message with a title. */
	public static void displayMessage(Component parent, String title, String message)
	{
		show(parent, title, message, JOptionPane.INFORMATION_MESSAGE);
	}

	/** Shows an error message. */
	public static void displayErrorMessage(Component parent, String title, String message)
	{
		show(parent, title, message, JOptionPane.ERROR_MESSAGE);
	}

	/** Shows a warning message. */
	public static void displayWarningMessage(Component parent, String title, String message)
	{
		show(parent, title, message, JOptionPane.WARNING_MESSAGE);
	}

	private static void show(Component parent, String title, String message, int type)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			System.err.println(Translation.translate(title) + ": " + Translation.translate(message));
			return;
		}
		JOptionPane pane = new JOptionPane(Translation.translate(message), type);
		JDialog dialog = pane.createDialog(parent, Translation.translate(title));
		dialog.setModal(false);
		dialog.setVisible(true);
	}

	/** Asks a yes/no question; closing the dialog answers no. */
	public static String displayYesNoMessage(Component parent, String title, String message)
	{
		return displayYesNoMessage(parent, title, message, false);
	}

	/** Asks a yes/no(/cancel) question; closing the dialog answers cancel (no without cancel). */
	public static String displayYesNoMessage(Component parent, String title, String message, boolean withCancel)
	{
		String[] answers = withCancel ? new String[] { YES, NO, CANCEL } : new String[] { YES, NO };
		String closed = withCancel ? CANCEL : NO;
		if (GraphicsEnvironment.isHeadless())
			return closed;
		String[] labels = new String[answers.length];
		for (int i = 0; i < answers.length; i++)
			labels[i] = Translation.translate(answers[i]);
		JOptionPane pane = new JOptionPane(Translation.translate(message), JOptionPane.QUESTION_MESSAGE,
			JOptionPane.DEFAULT_OPTION, null, labels, labels[0]);
		displayOptionDialog(parent, pane, title, null);
		int index = getOptionSelectedButton(pane);
		return (index >= 0) ? answers[index] : closed;
	}

	/** Creates an option pane with the look and feel's buttons for the option type. */
	public static JOptionPane createOptionDialog(String message, int messageType, int optionType)
	{
		return new JOptionPane(message, messageType, optionType);
	}

	/** Shows the pane in a modal dialog and returns when it is closed. */
	public static void displayOptionDialog(Component parent, JOptionPane pane, String title, String helpId)
	{
		JDialog dialog = pane.createDialog(parent, Translation.translate(title));
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Returns the chosen button: its index among the pane's options, or the option value
	 * (JOptionPane.YES_OPTION...) for a pane without options; CLOSED_OPTION when closed.
	 */
	public static int getOptionSelectedButton(JOptionPane pane)
	{
		Object value = pane.getValue();
		Object[] options = pane.getOptions();
		if (options != null)
		{
			for (int i = 0; i < options.length; i++)
			{
				if (options[i].equals(value))
					return i;
			}
			return JOptionPane.CLOSED_OPTION;
		}
		return (value instanceof Integer) ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;
	}
}
