/* Stand-in for the maker's server wrapper library: what a Display1Item reply includes. */
package com.velsanix.hatwrapper.item;

import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.Request;

/**
 * Display1Item options: bound-with links (BW), bound-with parent (BP), the view of records (VR,
 * "ALL" adds the title's MARC entries as list LT).
 */
public class DisplayItemOptions
{
	private Flag m_boundWithLinks = Flag.NO;

	private Flag m_boundWithParent = Flag.NO;

	private String m_viewOfRecords;

	public void setDisplayBoundWithLinks(Flag flag)
	{
		m_boundWithLinks = flag;
	}

	public void setDisplayBoundWithParent(Flag flag)
	{
		m_boundWithParent = flag;
	}

	public void setViewOfRecords(String view)
	{
		m_viewOfRecords = view;
	}

	public void addToRequest(Request req)
	{
		req.addNode("BW", m_boundWithLinks.getCode());
		req.addNode("BP", m_boundWithParent.getCode());
		req.addNode("VR", m_viewOfRecords);
	}
}
