/* Stand-in for the maker's server wrapper library: a collection exchange location. */
package com.velsanix.hatwrapper.exchangelibrary;

/**
 * An exchange location: its key, its name and the library it belongs to.
 */
public class ExchangeLibraryHeading
{
	private int m_key;

	private String m_name;

	private String m_libraryName;

	public ExchangeLibraryHeading(int key, String name, String libraryName)
	{
		m_key = key;
		m_name = name;
		m_libraryName = libraryName;
	}

	public int getKey()
	{
		return m_key;
	}

	public String getName()
	{
		return m_name;
	}

	public String getLibraryName()
	{
		return m_libraryName;
	}

	public String toString()
	{
		return m_name;
	}
}
