/* Stand-in for the platform's data space library: a whole request or reply. */
package com.velsanix.platform.dataspace;

/**
 * The fields and lists of a server reply or request.
 */
public class DataSpace
		extends DataList
{
	public DataSpace()
	{
		super(null);
	}

	/**
	 * A copy of another data space (lists copied deeply).
	 */
	public DataSpace(DataSpace source)
	{
		super(source);
	}

	/**
	 * @return the data space as one data list, e.g. the details of a Display1Selection reply
	 */
	public DataList getDataList()
	{
		return this;
	}
}
