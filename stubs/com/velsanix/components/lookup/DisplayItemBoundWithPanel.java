/* Stand-in for the maker's lookup components: the bound-with view of an item. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.DisplayPolicy;
import com.velsanix.hatwrapper.item.display.DisplayItemBoundWithLinksGroup;
import com.velsanix.platform.dataspace.DataList;
import com.velsanix.platform.dataspace.DataSpace;
import com.velsanix.platform.dataspace.ListData;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * The parent of a bound-with group above a table of the items bound with it.
 */
public class DisplayItemBoundWithPanel
		extends JPanel
{
	private static final String[] DEFAULT_CODES = { "IQ", "NQ", "IB", "IA" };

	/**
	 * @param group the bound-with links
	 * @param columns the DisplayPolicyElement columns, empty for call number, item ID, title, author
	 */
	public DisplayItemBoundWithPanel(DisplayItemBoundWithLinksGroup group, List columns)
	{
		super(new BorderLayout());
		List policy = (columns != null && !columns.isEmpty()) ? columns : DisplayPolicy.createDisplayPolicy(DEFAULT_CODES);
		add(new RecordViewPanel(policy, group.getParent(), "$<bound_with_parent>"), BorderLayout.NORTH);
		ListDataViewer children = new ListDataViewer(policy, "Lo", null, null, null);
		DataSpace ds = new DataSpace();
		ListData list = new ListData("Lo", null);
		for (DataList entry : group.getChildren())
			list.add(entry);
		ds.addListData(list);
		children.update(ds);
		add(children, BorderLayout.CENTER);
	}
}
