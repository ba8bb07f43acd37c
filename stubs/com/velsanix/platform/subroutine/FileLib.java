/* Stand-in for the maker's platform file library. */
package com.velsanix.platform.subroutine;

import java.io.File;

/**
 * File path helpers.
 */
public class FileLib
{
	/** Returns the path of a file in a directory under the installed directory. */
	public static String makeInstalledPath(String directory, String fileName)
	{
		return new File(new File(Subroutine.installedDirectory(), directory), fileName).getPath();
	}
}
