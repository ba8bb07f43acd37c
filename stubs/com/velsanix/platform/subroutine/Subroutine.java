/* Stand-in for the maker's platform subroutine library: the application frame, the base stack space and the installed directory. */
package com.velsanix.platform.subroutine;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.velsanix.platform.dataspace.StackSpace;

/**
 * Process-wide services of the host application.
 */
public class Subroutine
{
	private static final Application s_application = new Application();
	private static StackSpace s_baseStackSpace;

	/**
	 * The host application; its frame is the first showing JFrame, else a hidden frame.
	 */
	public static class Application
	{
		private JFrame m_hiddenFrame;

		public synchronized JFrame getApplicationFrame()
		{
			for (Frame frame : Frame.getFrames())
			{
				if (frame instanceof JFrame && frame.isShowing())
					return (JFrame) frame;
			}
			if (m_hiddenFrame == null)
				m_hiddenFrame = new JFrame();
			return m_hiddenFrame;
		}
	}

	/** Returns the host application. */
	public static Application getApplicationFrame()
	{
		return s_application;
	}

	/** Returns the frame holding the component, else the application frame. */
	public static Frame findApplicationFrame(Component component)
	{
		Component c = (component instanceof Frame) ? component
			: (component == null) ? null : SwingUtilities.getAncestorOfClass(Frame.class, component);
		return (c != null) ? (Frame) c : s_application.getApplicationFrame();
	}

	/** Returns the root stack space that transactions' stack spaces are built on. */
	public static synchronized StackSpace getBaseStackSpace()
	{
		if (s_baseStackSpace == null)
			s_baseStackSpace = new StackSpace((StackSpace) null);
		return s_baseStackSpace;
	}

	/** Prints an exception to standard error. */
	public static void printException(Throwable e)
	{
		e.printStackTrace();
	}

	/**
	 * Returns the installed directory: the classpath directory holding settings.properties,
	 * else the working directory.
	 */
	public static String installedDirectory()
	{
		URL url = Subroutine.class.getResource("/settings.properties");
		try
		{
			if (url != null && "file".equals(url.getProtocol()))
				return new File(url.toURI()).getParent();
		}
		catch (Exception e)
		{
			printException(e);
		}
		return System.getProperty("user.dir");
	}
}
