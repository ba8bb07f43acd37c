/* Stand-in for the maker's table layout (com.velsanix.util.tablelayout): hands on to the
 * served info.clearthought TableLayout. */
package com.velsanix.util.tablelayout;

/**
 * A table layout of absolute, fill and preferred column and row sizes.
 */
public class TableLayout
		extends info.clearthought.layout.TableLayout
{
	/**
	 * @param size the column sizes, then the row sizes
	 */
	public TableLayout(double[][] size)
	{
		super(size);
	}
}
