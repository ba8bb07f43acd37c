/* Stand-in for the maker's platform shell library: opens documents and URLs on this machine. */
package com.velsanix.platform.subroutine;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Runs commands and opens documents through the desktop.
 */
public class ShellLib
{
	/** Runs a command line; failures are printed. */
	public static void executeCommand(String command)
	{
		try
		{
			Runtime.getRuntime().exec(command);
		}
		catch (Exception e)
		{
			Subroutine.printException(e);
		}
	}

	/** Opens a URL in the browser or a file with its application; failures are printed. */
	public static void openDocument(String document)
	{
		if (document == null || document.trim().length() == 0)
			return;
		String doc = document.trim();
		try
		{
			File file = new File(doc);
			if (file.exists())
				Desktop.getDesktop().open(file);
			else
				Desktop.getDesktop().browse(new URI(doc.indexOf(':') > 0 ? doc : "http://" + doc));
		}
		catch (Exception e)
		{
			Subroutine.printException(e);
		}
	}
}
