/* Stand-in for the maker's server wrapper library: the base of every server transaction. */
package com.velsanix.hatwrapper;

import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.StackSpace;

/**
 * A server transaction: a subclass adds its settings as request nodes in addToRequest, and
 * sendAndReceive sends them under the header code.
 */
public abstract class Transaction
		implements Cloneable
{
	private StackSpace m_params;

	private String m_headerCode;

	private String m_name;

	private int m_version;

	/**
	 * @param params the caller's stack space, may be null
	 * @param headerCode the code the request is sent under
	 * @param name the transaction's name
	 * @param version the transaction's version
	 */
	protected Transaction(StackSpace params, String headerCode, String name, int version)
	{
		m_params = params;
		m_headerCode = headerCode;
		m_name = name;
		m_version = version;
	}

	/**
	 * Adds the transaction's settings to the request.
	 */
	protected abstract void addToRequest(Request req);

	public DataSpace sendAndReceive()
			throws HatWrapperException
	{
		Request req = new Request(m_params, m_headerCode);
		addToRequest(req);
		return req.sendAndReceive();
	}

	/**
	 * Equal when of the same class, header code, name and version.
	 */
	public boolean equals(Object o)
	{
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		Transaction t = (Transaction)o;
		return m_headerCode.equals(t.m_headerCode) && m_name.equals(t.m_name) && m_version == t.m_version;
	}

	public int hashCode()
	{
		return m_headerCode.hashCode();
	}

	public Object clone()
	{
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
