/* Stand-in for the maker's server wrapper library: one record of a hit list. */
package com.velsanix.hatwrapper;

import com.velsanix.platform.dataspace.DataList;

/**
 * One record of a record set, e.g. a hit-list title or a MARC holdings record.
 */
public interface IRecordSetElement
{
	/**
	 * @return the record's fields, changed in place by setField
	 */
	public DataList getData();

	/**
	 * @return the value of the field with the two-letter code, or "" when missing
	 */
	public String getField(String code);

	public void setField(String code, String value);
}
