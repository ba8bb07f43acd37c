/* Stand-in for the maker's server wrapper library: the editable fields of a call number. */
package com.velsanix.hatwrapper.item;

import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.Request;
import com.velsanix.platform.dataspace.DataList;

/**
 * Call number text, classification scheme, shelving key and shadow flag; the fields set are sent
 * as request nodes NC, CL, SK and SC.
 */
public class CallNumber
		implements Cloneable
{
	private String m_newCallNumber;

	private String m_classification;

	private String m_shelvingKey;

	private Flag m_shadow;

	public CallNumber()
	{
	}

	/**
	 * Reads a call number entry of a Display1Item reply (IQ, CL, SK, SC).
	 */
	public CallNumber(DataList data)
	{
		m_newCallNumber = data.getString("IQ");
		m_classification = data.getString("CL");
		m_shelvingKey = data.getString("SK");
		m_shadow = Flag.valueOf(data.getString("SC"));
	}

	public String getNewCallNumber()
	{
		return m_newCallNumber;
	}

	public void setNewCallNumber(String callNumber)
	{
		m_newCallNumber = callNumber;
	}

	public String getCallNumberClassification()
	{
		return m_classification;
	}

	public void setCallNumberClassification(String classification)
	{
		m_classification = classification;
	}

	public String getCallNumberShelvingKey()
	{
		return m_shelvingKey;
	}

	public void setCallNumberShelvingKey(String shelvingKey)
	{
		m_shelvingKey = shelvingKey;
	}

	public Flag getCallNumberShadow()
	{
		return m_shadow;
	}

	public void setCallNumberShadow(Flag shadow)
	{
		m_shadow = shadow;
	}

	public void addToRequest(Request req)
	{
		req.addNode("NC", m_newCallNumber);
		req.addNode("CL", m_classification);
		req.addNode("SK", m_shelvingKey);
		if (m_shadow != null) {
			req.addNode("SC", m_shadow.getCode());
		}
	}

	public boolean equals(Object o)
	{
		return o instanceof CallNumber && toString().equals(o.toString());
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public String toString()
	{
		return m_newCallNumber + "|" + m_classification + "|" + m_shelvingKey + "|" + m_shadow;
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
