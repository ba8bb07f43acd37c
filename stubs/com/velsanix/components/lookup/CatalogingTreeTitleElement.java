/* Stand-in for the maker's lookup components: the title element of the volume/copy tree. */
package com.velsanix.components.lookup;

import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.SimpleData;

/**
 * The title of the tree: title IB, author IA and title control number IU, taken from the
 * display-item data space it was built from.
 */
public class CatalogingTreeTitleElement
		extends CatalogingTreeElement
{
	private DataSpace m_ds;

	public CatalogingTreeTitleElement(DataSpace ds)
	{
		super(new DataList(null));
		m_ds = (ds != null) ? ds : new DataSpace();
		setData("IB", m_ds.getString("IB"));
		setData("IA", m_ds.getString("IA"));
		setData("IU", m_ds.getString("IU"));
	}

	public int getType()
	{
		return TITLE;
	}

	public String getTitle()
	{
		return getData("IB");
	}

	public void setTitle(String title)
	{
		setData("IB", title);
	}

	public String getAuthor()
	{
		return getData("IA");
	}

	public void setAuthor(String author)
	{
		setData("IA", author);
	}

	public String getTitleControlNumber()
	{
		return getData("IU");
	}

	public void setTitleControlNumber(String control)
	{
		setData("IU", control);
	}

	/**
	 * @return the display-item data space the tree was built from
	 */
	public DataSpace getDisplayItemDataSpace()
	{
		return m_ds;
	}

	/**
	 * Sets a field of the display-item data space.
	 */
	public void setDataInAssocDataSpace(String code, String value)
	{
		m_ds.addSimpleData(new SimpleData(code, safe(value)));
	}

	public String toString()
	{
		String author = getAuthor();
		return safe(getTitle()) + ((author != null && author.length() > 0) ? " / " + author : "");
	}
}
