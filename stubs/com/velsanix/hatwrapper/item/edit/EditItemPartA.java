/* Stand-in for the maker's server wrapper library: the transaction reading a title for editing. */
package com.velsanix.hatwrapper.item.edit;

import com.velsanix.hatwrapper.Flag;
import com.velsanix.hatwrapper.Request;
import com.velsanix.hatwrapper.item.ItemTransaction;

/**
 * Reads the identified title: its control fields (IU, IB, IA, IF, dates, users, ...), the
 * identified call number and item (IQ, NQ, NB copy number, NS library, IG, IL), the MARC holdings
 * list Lz, the MARC entries as list LT (all entries, or those of the tags in the entry list) and
 * with display comments the item's comments as list Lx.
 */
public class EditItemPartA
		extends ItemTransaction
{
	private String m_entryList;

	private Flag m_displayComments = Flag.NO;

	private Flag m_displayFixedFields = Flag.YES;

	private Flag m_emptyTags = Flag.NO;

	private boolean m_sort880s;

	public EditItemPartA()
	{
		super("EA");
	}

	/**
	 * @param entryList "ALL", or tags separated by commas, e.g. a template "245,100,650"
	 */
	public void setEntryList(String entryList)
	{
		m_entryList = entryList;
	}

	public void setDisplayComments(Flag flag)
	{
		m_displayComments = flag;
	}

	public void setDisplayFixedFields(Flag flag)
	{
		m_displayFixedFields = flag;
	}

	/**
	 * With YES, every tag of the entry list that the title lacks comes as an empty entry.
	 */
	public void setEmptyTagForTitleRecord(Flag flag)
	{
		m_emptyTags = flag;
	}

	/**
	 * Each 880 entry comes right after the entry it is paired with.
	 */
	public void setSort880s()
	{
		m_sort880s = true;
	}

	protected void addToRequest(Request req)
	{
		super.addToRequest(req);
		req.addNode("EL", m_entryList);
		req.addNode("DM", m_displayComments.getCode());
		req.addNode("DF", m_displayFixedFields.getCode());
		req.addNode("ET", m_emptyTags.getCode());
		req.addNode("S8", m_sort880s ? "Y" : "N");
	}
}
