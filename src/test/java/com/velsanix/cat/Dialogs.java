package com.velsanix.cat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test support: answers the modal dialogs that the code under test opens, as a user would, by
 * clicking a button of the next showing dialog from another thread.
 */
public final class Dialogs
{
	private Dialogs()
	{
	}

	/**
	 * Starts a thread that waits (up to ten seconds) for a showing dialog with a button whose
	 * text is buttonText, clicks it, and records the texts of the dialog's labels in the list
	 * returned.
	 */
	public static List<String> answer(final String buttonText)
	{
		final List<String> seen = new ArrayList<String>();
		onNext(window -> {
			AbstractButton button = find(window, buttonText, seen);
			if (button != null) {
				SwingUtilities.invokeLater(button::doClick);
			}
			return button != null;
		});
		return seen;
	}

	/**
	 * Starts a thread that offers each showing dialog to handler, every 50 ms for up to ten
	 * seconds, until handler (run on that thread) returns true.
	 */
	public static void onNext(Predicate<Window> handler)
	{
		Thread thread = new Thread(() -> {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && handler.test(window)) {
						return;
					}
				}
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static AbstractButton find(Container container, String text, List<String> seen)
	{
		AbstractButton found = null;
		for (Component child : container.getComponents()) {
			if (child instanceof javax.swing.JLabel) {
				seen.add(((javax.swing.JLabel)child).getText());
			}
			if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())) {
				found = (AbstractButton)child;
			}
			else if (child instanceof Container && found == null) {
				found = find((Container)child, text, seen);
			}
		}
		return found;
	}
}
