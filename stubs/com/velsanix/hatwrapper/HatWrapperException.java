/* Stand-in for the maker's server wrapper library: the error a transaction reports. */
package com.velsanix.hatwrapper;

/**
 * A transaction or policy lookup failed; the message is meant for the user.
 */
public class HatWrapperException
		extends Exception
{
	private int m_errorCode;

	public HatWrapperException(String message)
	{
		this(message, 0);
	}

	/**
	 * @param errorCode the server's message number, e.g. 19480 for an item ID already in use
	 */
	public HatWrapperException(String message, int errorCode)
	{
		super(message);
		m_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}
}
