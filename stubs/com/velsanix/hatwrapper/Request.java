/* Stand-in for the maker's server wrapper library: a request packet to the library server. */
package com.velsanix.hatwrapper;

import com.velsanix.hatwrapper.server.LibraryServer;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;
import com.velsanix.platform.dataspace.SimpleData;
import com.velsanix.platform.dataspace.StackSpace;

/**
 * A header code (the transaction, e.g. "DD") and its nodes, sent to the in-process server.
 */
public class Request
{
	private String m_headerCode;

	private DataSpace m_nodes = new DataSpace();

	/**
	 * @param params the caller's stack space (not used by the stand-in server), may be null
	 * @param headerCode the transaction code
	 */
	public Request(StackSpace params, String headerCode)
	{
		m_headerCode = headerCode;
	}

	public String getHeaderCode()
	{
		return m_headerCode;
	}

	/**
	 * Adds a node; a null value is not sent.
	 */
	public void addNode(String code, String value)
	{
		if (value != null) {
			m_nodes.add(new SimpleData(code, value));
		}
	}

	public void addNode(SimpleData data)
	{
		addNode(data.getCode(), data.getData());
	}

	public void addList(ListData list)
	{
		m_nodes.addListData(list);
	}

	/**
	 * @return the nodes sent
	 */
	public DataSpace getNodes()
	{
		return m_nodes;
	}

	/**
	 * Sends the request and waits for the reply.
	 */
	public DataSpace sendAndReceive()
			throws HatWrapperException
	{
		return LibraryServer.getInstance().process(this);
	}
}
